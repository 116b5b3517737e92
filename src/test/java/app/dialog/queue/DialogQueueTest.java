/*
 * Checks DialogQueue through DialogDispatcher.show with a type, its data and two flags. Queued
 * dialogs show one at a time, and the next waits until the current one closes. A notice's button
 * follows its tag link. A request that cannot show a dialog still lets the next one show. Stopping
 * and restarting the worker under the queue lock ends the old thread. Each test resets the queue
 * so its worker and pending items do not reach the next test.
 */
package app.dialog.queue;

import static app.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.app.client.R;
import com.app.client.ui.activity.UiRegisiterGroup;
import com.brasaNex.core.uiBase.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.core.base.AppContext;
import app.dialogs.DetailDialog;
import app.dialogs.WithdrawResultDialog;
import app.model.ButtonConfig;
import app.startup.ActivityStack;

@RunWith(RobolectricTestRunner.class)
public class DialogQueueTest {

    @Test
    public void queuedDialogsShowOneAfterAnotherAndANoticesLinkOpensItsPage() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ButtonConfig notice = new ButtonConfig();
        // Type 1, message, button name and button tag are the fields the detail dialog reads;
        // btnTag is a scheme tag name.
        notice.type = 1;
        notice.msg = "Your withdrawal is on its way";
        notice.btnName = "Log in";
        notice.btnTag = "open_login";

        // the way MessageDispatcher queues them: a withdrawal result (2), then a message (5)
        DialogDispatcher.show(2, 1, false, false);
        DialogDispatcher.show(5, notice, false, false);

        // The queue shows dialogs from its worker through the main thread, so the test polls until
        // the first appears.
        until(() -> ShadowDialog.getShownDialogs().size() == 1);
        Dialog first = ShadowDialog.getShownDialogs().get(0);
        assertEquals(WithdrawResultDialog.class, first.getClass());
        assertEquals("Withdrawal Successful", ((WithdrawResultDialog) first).titleView.getText().toString());
        // Gives the worker time to try the next dialog, then runs the main looper; the count
        // staying 1 shows the second waited.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // the result banner closes itself after 3 s, which lets the next one show
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until(() -> ShadowDialog.getShownDialogs().size() == 2);
        DetailDialog second = (DetailDialog) ShadowDialog.getShownDialogs().get(1);
        assertEquals(notice.msg, ((TextView) second.root.findViewById(R.id.tv_dialog_text)).getText().toString());
        // The button follows btnTag, so the login screen starts from the activity.
        second.actionButton.performClick();
        assertEquals(UiRegisiterGroup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Stops the worker and clears the queue for the other tests.
        DialogQueue.reset();
    }

    @Test
    public void aDialogThatCannotShowLetsTheNextOneShow() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // a result arrives while no screen is open; the main looper is not run until one opens
        ActivityStack.activities.clear();
        DialogDispatcher.show(2, 1, false, false);
        // Polls up to 1000 times 10 ms, about 10 s, until the worker is parked waiting with no
        // screen to show on.
        for (int i = 0; i < 1000 && DialogQueue.getInstance().worker.getState() != Thread.State.WAITING; i++)
            Thread.sleep(10);
        // Pushing a screen gives the waiting worker somewhere to show.
        ActivityStack.push(activity);
        // a message without a notice, then another result
        DialogDispatcher.show(5, null, false, false);
        DialogDispatcher.show(2, 0, false, false);

        // Only one dialog appears: the message with a null notice shows none, and the result with
        // data 0 shows as failed.
        until(() -> ShadowDialog.getShownDialogs().size() == 1);
        assertEquals("Withdrawal Failed", ((WithdrawResultDialog) ShadowDialog.getShownDialogs().get(0)).titleView.getText().toString());
        DialogQueue.reset();
    }

    @Test
    public void aStoppedWorkerEndsWhenANewOneStarts() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        DialogQueue queue = DialogQueue.getInstance();
        queue.startWorker();
        Thread old = queue.worker;
        for (int i = 0; i < 1000 && old.getState() != Thread.State.WAITING; i++)
            Thread.sleep(10);
        // the idle check stops the worker, and the next request starts another
        synchronized (queue.lock) {
            queue.stopWorker();
            queue.startWorker();
        }
        // Waits up to 2 s for the old thread to end.
        old.join(2000);
        assertFalse(old.isAlive());
        DialogQueue.reset();
    }
}
