package app.bootstrap.store;

import app.config.AppConfig;
import app.task.TaskFactory;
import app.task.TaskManager;
import base.util.PrefsHelper;

/**
 * The payment methods: the server's default withdraw type (with_pms, a ResultCodes value) and
 * the withdraw-type list, loaded again for a user who logged in.
 */
public class PmsManager {

    public static boolean setWithPms(int type) {
        // Written into AppConfig's file.
        return PrefsHelper.putInt(AppConfig.getPrefsName(), "with_pms", type);
    }

    public static void refreshPms(long uid) {
        // Only queues the withdraw-types task; the list arrives after this returns.
        TaskManager.getInstance().addTask(TaskFactory.createWithdrawTypesTask());
    }
}
