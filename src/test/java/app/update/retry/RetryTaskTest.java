/*
 * Checks ConfigRetryTask's failure and retry counts against the server replacement, once while the
 * server answers and once after it is stopped. Because Robolectric's clock passes the task's
 * sleeps at once, the total wait can be checked exactly through SystemClock.uptimeMillis.
 */
package app.update.retry;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.server.LocalServers;

/**
 * The retry tasks wait by SystemClock.sleep, which Robolectric's clock passes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class RetryTaskTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void syncThatSucceedsRunsOnceAndOneThatFailsIsRetriedUpToItsLimit() throws Exception {
        ConfigRetryTask succeeding = new ConfigRetryTask();
        succeeding.execute();
        assertEquals(0, succeeding.failureCount);
        assertEquals(0, succeeding.retryCount);

        servers.server.stop();
        ConfigRetryTask failing = new ConfigRetryTask();
        // The elapsed clock time should be 1000 + 2000 + 5000 = 8000 ms, one wait before each of
        // three retries.
        long start = SystemClock.uptimeMillis();
        failing.execute();
        // 1, 2 and 5 s before the three retries, none after the last
        assertEquals(8000, SystemClock.uptimeMillis() - start);
        // The first attempt and each of the maxRetries retries all fail, so the failures exceed
        // the retries by exactly one.
        assertEquals(failing.maxRetries + 1, failing.failureCount);
        assertEquals(failing.maxRetries, failing.retryCount);
    }
}
