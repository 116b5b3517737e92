package app.task2;

/**
 * Per-task completion hook; the exception is null when the task finished normally.
 */
public interface TaskCallback {
    void onFinish(PriorityTask task, Exception e);
}
