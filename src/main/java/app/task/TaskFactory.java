package app.task;

import app.update.retry.ConfigRetryTask;
import app.update.retry.LimitedRetryTask;
import app.update.retry.SingleRetryTask;
import app.update.retry.UserPushUpdateTask;

/**
 * The retry tasks: the user sync after a login or a user push (createTaskB), the withdraw types
 * after the config sync succeeded (createSuccessTask), the config sync again after it failed
 * (createTaskRunner), and the push-token upload (scheduleDefaultTask).
 */
public class TaskFactory {

    public static BaseTask createTaskB() {
        return new SingleRetryTask();
    }

    public static BaseTask createSuccessTask() {
        return new LimitedRetryTask();
    }

    public static BaseTask createTaskRunner() {
        return new ConfigRetryTask();
    }

    public static void scheduleDefaultTask() {
        TaskManager.getInstance().addTask(new UserPushUpdateTask());
    }
}
