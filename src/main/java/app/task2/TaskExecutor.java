/*
 * Runs PriorityTasks on a thread pool built on first use, with a queue that orders waiting tasks
 * by priority, and forwards every finish to one settable callback.
 */
package app.task2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    /**
     * These settings are read only when initExecutor builds the pool, so changes after the first
     * execute have no effect.
     */
    public int corePoolSize = 4;
    public int maxPoolSize = 12;
    public int keepAliveSeconds = 3;
    /**
     * 64 is only the initial capacity, since PriorityBlockingQueue grows; tasks handed straight to
     * a new core thread skip the queue, so priority orders only tasks that wait.
     */
    public BlockingQueue<Runnable> workQueue = new PriorityBlockingQueue<>(64);

    public ThreadPoolExecutor executor;

    public TaskCallback callback = null;
    public TaskListener listener = null;

    public static TaskCallback getCallback(TaskExecutor taskExecutor) {
        return taskExecutor.callback;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public final void initExecutor() {

        this.executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, workQueue);

        this.listener = new TaskListener() {
            @Override
            public void onFinish(PriorityTask task, Exception e) {

                // pass the finished task on to the executor's callback, with or without an error
                if (TaskExecutor.getCallback(TaskExecutor.this) != null)
                    TaskExecutor.getCallback(TaskExecutor.this).onFinish(task, e);

            }
        };
    }


    /**
     * Synchronized so concurrent first calls build a single pool; execute rather than submit keeps
     * the PriorityTask itself in the queue, where compareTo can order it.
     */
    public synchronized void execute(PriorityTask task) {
        if (this.executor == null) {
            initExecutor();
        }
        task.setListener(listener);
        this.executor.execute(task);
    }
}
