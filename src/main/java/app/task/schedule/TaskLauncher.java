package app.task.schedule;

import com.alibaba.fastjson.JSONObject;

import app.account.login.LoginActions;
import app.session.UserSession;
import app.task.TaskManager;
import app.update.retry.TripleRetryTask;

/**
 * Reloads the user's data from the server on TaskScheduler's thread, by type: 1 the user's base
 * info, 2 the user's details (both stored by RecordStore), 3 the KYC and withdraw-account status.
 * Other types have no load.
 */
public class TaskLauncher {

    public static void launch(final int type, final boolean force) {
        // Loads run one at a time on TaskScheduler's single thread, in the order scheduled. Loads
        // still waiting at shutdown never run.
        TaskScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // userId is read when the load runs, not when it was scheduled.
                switch (type) {
                    case 1:
                        // force reaches only the base-info load; types 2 and 3 ignore it.
                        LoginActions.loadUserInfo(UserSession.userId, force);
                        break;
                    case 2:
                        LoginActions.fetchUser(UserSession.userId);
                        break;
                    case 3:
                        LoginActions.fetchKycStatus();
                        break;
                }
            }
        });
    }

    /**
     * With loggedInOnly set, nothing is scheduled while no user is logged in.
     */
    public static void scheduleChecked(int type, boolean force, boolean loggedInOnly) {
        // A userId above 0 is taken to mean a user is logged in.
        if (!loggedInOnly || UserSession.userId > 0) {
            launch(type, force);
        }
    }

    /**
     * The other flags and the data have no use in the loads above.
     */
    public static void scheduleWithData(int type, boolean force, boolean a, boolean loggedInOnly, boolean b,
                                        JSONObject data) {
        scheduleChecked(type, force, loggedInOnly);
    }

    /**
     * After a login: the share texts, which carry the user's invite code.
     */
    public static void requestShareTexts() {
        TaskManager.getInstance().addTask(new TripleRetryTask());
    }
}
