package app.update.retry;

import android.os.SystemClock;

import app.account.login.AppStartupService;
import app.task.BaseTask;

public class LimitedRetryTask extends BaseTask {
    public int failureCount = 0;
    public int retryCount = 0;

    /**
     * Always returns true, so execute never sleeps or retries. failureCount still counts failed
     * loads.
     */
    public final boolean canRetry() {
        if ((Boolean) AppStartupService.loadModels().getResult()) {
            return true;
        }
        failureCount++;
        return true;
    }

    public int maxRetries = 1;

    @Override
    public void execute() {
        if (canRetry()) return;
        // Backoff is retryCount² s + 1 s: 1 s, then 2 s.
        SystemClock.sleep((retryCount * retryCount) * 1000 + 1000);
        if (retryCount < maxRetries) {
            retryCount++;
            execute();
        }
    }
}
