package app.task;

import app.update.retry.ConfigRetryTask;
import app.update.retry.LimitedRetryTask;
import app.update.retry.SingleRetryTask;
import app.update.retry.UserPushUpdateTask;

/**
 * The retry tasks: the user sync after a login or a user push (createUserSyncTask), the withdraw
 * types after the config sync succeeded (createWithdrawTypesTask), the config sync again after it
 * failed (createConfigSyncTask), and the push-token upload (schedulePushTokenUpload).
 */
public class TaskFactory {

    /**
     * Each create method returns a new task and does not run it; the caller adds it to
     * TaskManager.
     */
    public static BaseTask createUserSyncTask() {
        return new SingleRetryTask();
    }

    public static BaseTask createWithdrawTypesTask() {
        return new LimitedRetryTask();
    }

    public static BaseTask createConfigSyncTask() {
        return new ConfigRetryTask();
    }

    /**
     * Unlike the create methods, this one adds its task to TaskManager itself.
     */
    public static void schedulePushTokenUpload() {
        TaskManager.getInstance().addTask(new UserPushUpdateTask());
    }
}
