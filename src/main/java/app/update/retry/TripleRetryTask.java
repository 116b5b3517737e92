/*
 * Loads the share config and tries up to four times. Each failure sleeps (retryCount² + 1) seconds
 * before the limit is checked, giving sleeps of 1, 2, 5 and 10 s, the last after the fourth
 * failure with no further try.
 */
package app.update.retry;

import android.os.SystemClock;

import app.account.login.AppStartupService;
import app.task.BaseTask;

public class TripleRetryTask extends BaseTask {
    public int failureCount = 0;
    public int retryCount = 0;

    /**
     * True when the share config loads; otherwise failureCount increases.
     */
    public final boolean attempt() {
        if ((Boolean) AppStartupService.loadShareConfig().getFirst()) return true;
        else failureCount++;
        return false;
    }

    public int maxRetries = 3;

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
