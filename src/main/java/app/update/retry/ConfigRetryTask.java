/*
 * Retries the app config sync with growing pauses. After each failure it sleeps (retryCount² + 1)
 * seconds and tries again, up to maxRetries more times, so it makes at most 4 tries with waits of
 * 1, 2 and 5 seconds.
 */
package app.update.retry;

import android.os.SystemClock;

import app.account.login.AppStartupService;
import app.task.BaseTask;

public class ConfigRetryTask extends BaseTask {
    public int failureCount = 0;
    public int retryCount = 0;

    public final boolean attempt() {
        if ((Boolean) AppStartupService.syncAppConfig(false).getFirst()) {
            return true;
        } else {
            failureCount++;
        }
        return false;
    }

    public int maxRetries = 3;

    @Override
    public void execute() {
        if (attempt()) return;
        if (retryCount < maxRetries) {
            SystemClock.sleep((retryCount * retryCount) * 1000 + 1000);
            retryCount++;
            execute();
        }
    }
}
