package app.task;

import app.task2.PriorityTask;

/**
 * A task that TaskManager runs: a PriorityTask whose work is execute() and whose name is getTag().
 */
public abstract class BaseTask extends PriorityTask {

    public abstract void execute();

    /**
     * The simple class name by default; getName reports whatever this returns, so an override
     * renames the task.
     */
    public String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void doWork() {
        execute();
    }

    @Override
    public String getName() {
        return getTag();
    }
}
