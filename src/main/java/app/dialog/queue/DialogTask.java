/*
 * Shows one dialog of a given type on the main thread. scheduleShow either posts showOnUiThread to
 * the main looper after delayMillis or calls it directly. showOnUiThread picks an Activity as
 * context and moves to the UI thread, where showDialog builds the dialog that fits the type and
 * payload. On several paths where nothing is shown, it wakes the DialogQueue worker so the queue
 * moves on; a finishing activity or an exception while building resets the queue instead.
 */
package app.dialog.queue;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brasaNex.platform.tools.AppLogs;

import app.core.base.AppContext;
import app.model.ButtonConfig;
import app.startup.ActivityStack;
import app.dialogs.ConfirmDialog;
import app.dialogs.DetailDialog;
import app.dialogs.PromoteDialog;
import app.dialogs.PromptDialog;
import app.dialogs.TextDialog;
import app.dialogs.WithdrawResultDialog;

public class DialogTask {
    /**
     * Cast per type in showDialog: Integer for 2, String for 3, 4 and 6, ButtonConfig for 5;
     * passed uncast for 1.
     */
    public Object payload;
    /**
     * -1 means no type is set; showDialog shows nothing for it, and neither does any type outside
     * 1 to 6.
     */
    public int type = -1;
    public Context context = null;
    /**
     * Main-looper handler, created by scheduleShow for a delayed show or in showOnUiThread's
     * non-Activity branch.
     */
    public Handler handler;

    public static DialogTask newTask(int type, Object payload) {
        DialogTask dialogTask = new DialogTask();
        dialogTask.type = type;
        dialogTask.payload = payload;
        return dialogTask;
    }

    /**
     * Same as newTask but sets releaseQueueOnFail; DialogDispatcher builds its tasks this way.
     */
    public static DialogTask createAndMark(int type, Object payload) {
        DialogTask dialogTask = newTask(type, payload);
        dialogTask.releaseQueueOnFail = true;
        return dialogTask;
    }

    /**
     * Context order: the app context if useAppContext is set, otherwise the current activity, then
     * the app context, then AppContext.getContext(). A dialog needs an activity's window, so if
     * none of these is an Activity, it returns without showing.
     */
    public final void showOnUiThread() {
        if (context == null) {
            if (useAppContext) {
                context = AppContext.getInstance().context;
            } else {
                context = (Activity) ActivityStack.getCurrent();
                if (context == null) {
                    context = AppContext.getInstance().context;
                }
            }
        }
        if (context == null) {
            context = AppContext.getContext();
        }
        if (!(context instanceof Activity)) {
            // Without this wake, the queue worker would stay blocked waiting for a dialog that
            // never shows.
            if (releaseQueueOnFail) {
                DialogQueue.getInstance().wakeWorker();
            }
            return;
        }
        try {
            // Dialogs must be built on the main thread. The context is an Activity by now, so
            // runOnUiThread posts it and the handler branch below is no longer reached.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogTask.runDialog(DialogTask.this);
                        }
                    });
                } else {
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogTask.runDialog(DialogTask.this);
                        }
                    });
                }
            } else {
                showDialog();
            }
        } catch (Exception e) {
            AppLogs.logException(e);
            // A failure while posting releases the worker in the same way.
            if (releaseQueueOnFail) {
                DialogQueue.getInstance().wakeWorker();
            }
        }
    }

    /**
     * Static bridge for the posted runnables; it runs showDialog on the main thread.
     */
    public static void runDialog(DialogTask dialogTask) {
        dialogTask.showDialog();
    }

    /**
     * Casts context to Activity, which showOnUiThread has checked.
     */
    public final void showDialog() {
        try {
            // A finishing activity cannot host a dialog, so reset stops the worker and drops the
            // instance, and wakeWorker on the new instance starts a fresh worker with an empty
            // pending list.
            if (((Activity) context).isFinishing()) {
                DialogQueue.getInstance();
                DialogQueue.reset();
                DialogQueue.getInstance().wakeWorker();
                return;
            }
            if (type != -1) {
                switch (type) {
                    case 2: {
                        WithdrawResultDialog withdrawResultDialog = new WithdrawResultDialog(context);
                        // A payload that is not an Integer throws ClassCastException and reaches
                        // the catch below, which resets the queue.
                        withdrawResultDialog.showResult((Integer) payload);
                        withdrawResultDialog.show();
                        return;
                    }
                    case 5:
                        // Type 5 shows only a ButtonConfig whose type is 2 (prompt) or 1 (detail).
                        // Any other payload shows nothing and wakes the queue worker.
                        if (null != payload) {
                            if (payload instanceof ButtonConfig) {
                                if (((ButtonConfig) payload).type == 2) {
                                    PromptDialog promptDialog = new PromptDialog(context);
                                    promptDialog.bindItem((ButtonConfig) payload);
                                    promptDialog.show();
                                } else if (((ButtonConfig) payload).type == 1) {
                                    DetailDialog detailDialog = new DetailDialog(context);
                                    detailDialog.bindItem((ButtonConfig) payload);
                                    detailDialog.show();
                                } else DialogQueue.getInstance().wakeWorker();
                            } else DialogQueue.getInstance().wakeWorker();
                            return;
                        } else {
                            DialogQueue.getInstance().wakeWorker();
                            return;
                        }
                    case 3: {
                        // Types 3 and 4 both show a TextDialog with a String payload and differ
                        // only in the second argument, 1 or 2.
                        TextDialog textDialog = new TextDialog(context);
                        textDialog.setContent((String) payload, 1);
                        textDialog.show();
                        return;
                    }
                    case 4: {
                        TextDialog textDialog = new TextDialog(context);
                        textDialog.setContent((String) payload, 2);
                        textDialog.show();
                        return;
                    }
                    case 6: {
                        PromoteDialog promoteDialog = new PromoteDialog(context);
                        promoteDialog.setPromoteType((String) payload);
                        promoteDialog.show();
                        return;
                    }
                    case 1: {
                        // ConfirmDialog receives the payload uncast.
                        ConfirmDialog confirmDialog = new ConfirmDialog(context);
                        confirmDialog.setData(payload);
                        confirmDialog.show();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while building or showing clears pending requests, then resets and
            // restarts the queue so the worker is not left waiting.
            DialogQueue.getInstance().clear();
            DialogQueue.getInstance();
            DialogQueue.reset();
            DialogQueue.getInstance().wakeWorker();
        }
    }

    /**
     * When true, showOnUiThread starts from AppContext.getInstance().context instead of the
     * current activity.
     */
    public boolean useAppContext = false;
    /**
     * Set by createAndMark; decides whether failures in showOnUiThread call wakeWorker.
     */
    public boolean releaseQueueOnFail = false;

    /**
     * Zero shows at once; DialogDispatcher sets 1500 for forced requests.
     */
    public long delayMillis = 0;

    public void scheduleShow() {
        // A positive delay posts the show to the main looper, so it runs on the UI thread after
        // delayMillis. Otherwise showOnUiThread runs on the calling thread and makes the switch
        // itself.
        if (delayMillis > 0) {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runShow(DialogTask.this);
                }
            }, delayMillis);
        } else {
            showOnUiThread();
        }
    }

    public static void runShow(DialogTask dialogTask) {
        dialogTask.showOnUiThread();
    }

    public void setDelay(long delay) {
        this.delayMillis = delay;
    }

}
