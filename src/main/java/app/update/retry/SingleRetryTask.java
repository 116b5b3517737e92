/*
 * Syncs the session and tries at most twice. Each failure sleeps (retryCount² + 1) seconds before
 * maxRetries is checked, so two failures sleep 1 s and then 2 s, the second with no further try.
 */
package app.update.retry;

import android.os.SystemClock;

import app.account.login.AppStartupService;
import app.task.BaseTask;

public class SingleRetryTask extends BaseTask {
    public int failureCount = 0;
    public int retryCount = 0;

    public final boolean attempt() {
        if ((Boolean) AppStartupService.syncSession().getFirst()) {
            return true;
        } else {
            failureCount++;
        }
        return false;
    }

    public int maxRetries = 1;

    @Override
    public void execute() {
        if (attempt()) return;
        SystemClock.sleep((retryCount * retryCount) * 1000 + 1000);
        if (retryCount < maxRetries) {
            retryCount++;
            execute();
        }
    }
}
