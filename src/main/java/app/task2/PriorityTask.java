/*
 * Base for units of work run on TaskExecutor's pool: subclasses supply doWork and getName, and
 * priority orders waiting tasks in the executor's queue. run calls doWork and then reports to the
 * listener the executor installs and to an optional per-task callback, passing the exception on
 * failure and null on success. order also acts as a state: only 0 marks success, and 3 reads as
 * canceled.
 */
package app.task2;

import com.brasaNex.platform.tools.AppLogs;

public abstract class PriorityTask implements Runnable, Comparable<PriorityTask> {

    public int priority = 5;
    public String name = "";
    public boolean succeeded = false;
    public int order = 0;
    public TaskCallback callback = null;
    public TaskListener listener = null;

    public PriorityTask() {

    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setListener(TaskListener theListener) {
        this.listener = theListener;
    }

    public int getPriority() {
        return this.priority;
    }

    public abstract String getName();

    // higher priority sorts first
    @Override
    public int compareTo(PriorityTask otherTask) {
        // The queue hands out the smallest element first, so returning 1 when this priority is
        // lower puts priority 9 ahead of 5.
        if (this.getPriority() < otherTask.getPriority()) {
            return 1;
        } else if (this.getPriority() > otherTask.getPriority()) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public void run() {

        try {
            this.doWork();

            // A nonzero order leaves succeeded false even when doWork returns normally.
            if (this.order == 0) {
                this.succeeded = true;
            }

            // listener is used without a null check, so the task must go through
            // TaskExecutor.execute, which sets it, or have setListener called first.
            this.listener.onFinish(this, null);
            if (this.callback != null) {
                this.callback.onFinish(this, null);
            }

        } catch (Exception ex) {

            AppLogs.logException(ex);
            this.succeeded = false;

            // On failure the callback is told before the listener; on success the order is
            // reversed.
            if (this.callback != null) {
                this.callback.onFinish(this, ex);
            }

            listener.onFinish(this, ex);
        }
    }

    public abstract void doWork();

    public boolean isSucceeded() {
        return this.succeeded;
    }


    public boolean isCanceled() {
        return this.order == 3;
    }

}
