/*
 * Exercises EventBus delivery through SubscriptionRegistry objects: the choice of thread by thread
 * mode, unregistering, and registering during a delivery. Recorder subscribers capture the thread,
 * event id and payload of their last call, and a latch lets a test wait for a background delivery.
 * Public event numbers are converted to bus ids with EventBus.toInternalId, and a subscribed
 * Recorder receives the posted number plus EventBus.POST_ADDRESS.
 */
package app.event.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brasaNex.platform.events.piping.ThreadMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /** Remembers the last delivery and the thread it ran on. */
    static class Recorder implements EventSubscriber {
        /**
         * The latch counts down on the first delivery, so await returns true as soon as any event
         * reaches this recorder.
         */
        final CountDownLatch delivered = new CountDownLatch(1);
        volatile Thread thread;
        volatile Integer event;
        volatile Object payload;

        @Override
        public void onEvent(Integer event, Object payload, Object extra) {
            this.thread = Thread.currentThread();
            this.event = event;
            this.payload = payload;
            delivered.countDown();
        }
    }

    @Test
    public void eventReachesItsSubscriberOnTheThreadModeItAskedFor() throws Exception {
        EventBus bus = new EventBus();
        Recorder onMain = new Recorder();
        Recorder inBackground = new Recorder();
        SubscriptionRegistry registry = new SubscriptionRegistry();
        // subscribe takes the public number directly, while addSubscription needs the id already
        // converted and an explicit ThreadMode.
        registry.subscribe(170, onMain);
        registry.addSubscription(EventBus.toInternalId(171), ThreadMode.BACKGROUND, inBackground);
        bus.register(registry);

        // MAIN, posted from a worker: queued until the main looper runs
        Thread worker = new Thread(() -> bus.postEvent(170, "refresh"));
        worker.start();
        worker.join();
        // The worker has finished posting, yet nothing has run: a MAIN delivery waits in the main
        // looper's queue until idle drains it.
        assertNull(onMain.thread);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), onMain.thread);
        assertEquals("refresh", onMain.payload);
        // The subscriber receives the posted number offset by POST_ADDRESS, here 170 +
        // POST_ADDRESS, not 170 itself.
        assertEquals(Integer.valueOf(170 + EventBus.POST_ADDRESS), onMain.event);

        // BACKGROUND, posted from the main thread: runs off it
        bus.postEvent(171, "order");
        assertTrue(inBackground.delivered.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), inBackground.thread);
        assertEquals("order", inBackground.payload);
    }

    @Test
    public void unregisteredSubscriberGetsNothingWhileOthersStillDo() {
        EventBus bus = new EventBus();
        Recorder page = new Recorder();
        Recorder tab = new Recorder();
        SubscriptionRegistry pageRegistry = new SubscriptionRegistry();
        pageRegistry.subscribe(174, page);
        SubscriptionRegistry tabRegistry = new SubscriptionRegistry();
        tabRegistry.subscribe(174, tab);
        bus.register(pageRegistry);
        bus.register(tabRegistry);

        bus.unregister(pageRegistry);
        bus.postEvent(174, "trade");
        assertNull(page.payload);
        assertEquals("trade", tab.payload);

        bus.unregister(tabRegistry);
        // Once no registry holds a subscriber for 174, postEvent returns 0.
        assertEquals(0, bus.postEvent(174, "again"));
    }

    @Test
    public void subscriberAddedDuringDeliveryLeavesTheOthersTheirEvent() {
        EventBus bus = new EventBus();
        Recorder tab = new Recorder();
        SubscriptionRegistry chart = new SubscriptionRegistry();
        chart.addSubscription(EventBus.toInternalId(175), ThreadMode.POSTING, (event, payload, extra) -> {});
        SubscriptionRegistry page = new SubscriptionRegistry();
        // The page handler registers chart while event 175 is being delivered; tab was registered
        // after page and must still get the event, so adding to the bus mid-delivery must not
        // disturb the delivery in progress.
        page.addSubscription(EventBus.toInternalId(175), ThreadMode.POSTING, (event, payload, extra) -> bus.register(chart));
        SubscriptionRegistry tabRegistry = new SubscriptionRegistry();
        tabRegistry.addSubscription(EventBus.toInternalId(175), ThreadMode.POSTING, tab);
        bus.register(page);
        bus.register(tabRegistry);

        bus.postEvent(175, "price");
        assertEquals("price", tab.payload);
    }
}
