package app.task2;

/**
 * Single hook called on both success (null exception) and failure despite its name.
 */
public abstract class TaskListener {
    public abstract void onError(PriorityTask q, Exception e);
}
