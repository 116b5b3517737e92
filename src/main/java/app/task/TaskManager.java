package app.task;

import app.task2.TaskExecutor;

/**
 * The app's one TaskExecutor; addTask runs a task on its pool.
 */
public class TaskManager extends TaskExecutor {
    public static TaskManager instance;

    /**
     * Synchronized so that two threads making the first call cannot create two managers.
     */
    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void addTask(BaseTask task) {
        execute(task);
    }
}
