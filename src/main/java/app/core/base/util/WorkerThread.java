package app.core.base.util;

/**
 * A thread whose run loop checks alive; quit clears it so the loop ends after its current pass.
 */
public class WorkerThread extends Thread {

    /**
     * Volatile so that quit, called from another thread, is seen by the loop.
     */
    public volatile boolean alive = true;

    public void quit() {
        alive = false;
    }

    @Override
    public void run() {
        super.run();
    }
}
