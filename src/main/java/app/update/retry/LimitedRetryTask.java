/*
 * Loads the model list and retries once on failure. The sleep comes before the retry check, so
 * even the last failure sleeps: two failed tries are followed by 1 s and then 2 s of sleep before
 * execute returns.
 */
package app.update.retry;

import android.os.SystemClock;

import app.account.login.AppStartupService;
import app.task.BaseTask;

public class LimitedRetryTask extends BaseTask {
    public int failureCount = 0;
    public int retryCount = 0;

    /**
     * True when the model list loads; each failure increments failureCount.
     */
    public final boolean attempt() {
        if ((Boolean) AppStartupService.loadModels().getFirst()) {
            return true;
        }
        failureCount++;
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
