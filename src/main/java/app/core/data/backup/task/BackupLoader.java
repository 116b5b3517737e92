package app.core.data.backup.task;

import app.account.login.LoginActions;
import app.session.UserSession;

/**
 * Loads the signed-in user's record from the server when none is stored locally: type 1 is the
 * base info, any other type the full details. Each saves the record and posts event 170 (171),
 * on which the profile header refreshes.
 */
public class BackupLoader {

    /**
     * force reaches only the base-info load.
     */
    public static void getBackupItems(final int type, boolean background, final boolean force) {
        Runnable load = new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    LoginActions.loadUserInfo(UserSession.userId, force);
                } else {
                    LoginActions.fetchUser(UserSession.userId);
                }
            }
        };
        // Only background runs off the caller's thread; otherwise the caller waits for the load.
        if (background) {
            new Thread(load).start();
        } else {
            load.run();
        }
    }
}
