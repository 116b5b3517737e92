/*
 * Checks that EventDispatcher runs a listener's unposted pass off the main thread and delivers the
 * result that pass queues back on the main thread. The listener records which thread each pass ran
 * on. The test then polls until the posted pass has stored a payload and compares both threads
 * with the main looper's thread.
 */
package app.event;

import static app.ui.Screens.until;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {
    /**
     * The dispatcher's threads write these fields and the test thread reads them, so they are
     * volatile; result stays null until the posted pass runs, which is the condition the wait
     * polls.
     */
    volatile Thread callThread, resultThread;
    volatile Payload result;

    @Test
    public void backgroundCallHandsItsResultBackOnTheMainThread() {
        final Payload answer = new Payload(Boolean.TRUE, "done");
        // the pages' pattern: the unposted pass does the call, the posted pass takes its result
        PayloadListener listener = new PayloadListener() {
            @Override
            public void onPayload(Payload payload) {
                if (!payload.posted) {
                    callThread = Thread.currentThread();
                    // The answer is queued before the handler message is scheduled, so the posted
                    // pass finds it waiting; assertSame later proves that this very object arrives
                    // as the posted payload.
                    payload.getOwnerDispatcher().addPrimary(answer);
                    payload.getOwnerDispatcher().scheduleHandlerMessage();
                } else {
                    resultThread = Thread.currentThread();
                    result = payload;
                }
            }
        };
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.setCallbacks(listener, listener);
        dispatcher.dispatchAsync();

        until(() -> result != null);
        assertSame(answer, result);
        assertNotSame(Looper.getMainLooper().getThread(), callThread);
        assertSame(Looper.getMainLooper().getThread(), resultThread);
    }
}
