package app.core.sdk.task.prepare;

import app.ui.StartupHelper;

/**
 * Readies the support-chat SDK for the next user at logout: its one-time user setup
 * (StartupHelper.initialize) runs again.
 */
public class Preparer {

    public static void prepare() {
        // With the flag cleared, StartupHelper.initialize sets up the next user again.
        StartupHelper.loaded = false;
    }
}
