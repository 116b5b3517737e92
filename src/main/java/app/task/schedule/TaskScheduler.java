package app.task.schedule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thread that runs TaskLauncher's loads one after another; shutdown (at logout) drops the
 * loads still waiting, and the next schedule starts a new thread.
 */
public class TaskScheduler {
    public static ExecutorService executor;

    public static synchronized void schedule(Runnable load) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(load);
    }

    public static synchronized void shutdown() {
        if (executor != null) {
            // shutdownNow interrupts the running load and discards queued ones. Clearing the field
            // lets the next schedule start a fresh executor.
            executor.shutdownNow();
            executor = null;
        }
    }
}
