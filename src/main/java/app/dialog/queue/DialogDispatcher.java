/*
 * Wraps a dialog type and payload in a DialogRequest for the shared DialogQueue. When the queue
 * worker takes the request back, types 1 to 6 go to a new DialogTask for display.
 */
package app.dialog.queue;

public class DialogDispatcher {
    // Types 1 to 6 are the ones DialogTask knows how to show.
    public static boolean showWithDelay(int type, Object payload, boolean forceShow, boolean skipDelay) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                DialogTask dialogTask = DialogTask.createAndMark(type, payload);
                if (null != dialogTask && forceShow) {
                    // A forced request waits 1500 ms on the main looper before showing; other
                    // requests show at once.
                    dialogTask.setDelay(1500L);
                }
                dialogTask.scheduleShow();
                // Returning true makes drainQueue block until wakeWorker releases it; any other
                // type returns false, so the worker moves straight on.
                return true;
            }
            default:
                return false;
        }
    }

    public static void show(int type, Object payload, boolean force, boolean priority) {
        enqueue(type, payload, force, priority, false);
    }

    public static void enqueue(int type, Object payload, boolean force, boolean priority, boolean skipDelay) {
        DialogRequest dialogRequest = new DialogRequest();
        dialogRequest.type = type;
        dialogRequest.payload = payload;
        dialogRequest.forceShow = force;
        dialogRequest.skipDelay = skipDelay;
        DialogQueue.getInstance().enqueue(dialogRequest, priority);
    }
}
