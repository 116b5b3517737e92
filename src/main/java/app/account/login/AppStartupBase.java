/*
 * Declares the empty shared superclass of the startup service.
 */
package app.account.login;

import app.ui.platform.BaseService;

public class AppStartupBase extends BaseService {

    public AppStartupBase() {
    }

}
