package app.task2;

/**
 * Single hook called on both success (null exception) and failure.
 */
public abstract class TaskListener {
    public abstract void onFinish(PriorityTask task, Exception e);
}
