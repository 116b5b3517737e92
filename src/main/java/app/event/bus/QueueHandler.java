/*
 * Delivers queued events on the given Looper in batches bounded by maxTimeMillis, so one message
 * never holds that thread long. enqueueEvent sends a message only when none is pending, tracked by
 * handlerActive under this object's lock.
 */
package app.event.bus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.brasaNex.platform.tools.AppLogs;

public final class QueueHandler extends Handler {
	public final EventBus bus;
	public final EventQueue queue;
	public final int maxTimeMillis;
	public boolean handlerActive;

	public QueueHandler(EventBus bus, Looper looper, int maxTimeMillis) {
		super(looper);
		this.bus = bus;
		this.maxTimeMillis = maxTimeMillis;
		queue = new EventQueue();
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			long s = SystemClock.uptimeMillis();
			while (true) {
				PostedEvent evt = queue.poll();
				if (evt == null) {
					synchronized (this) {
						evt = queue.poll();
						if (evt == null) {
							handlerActive = false;
							return;
						}
					}
				}
				bus.invokeDirect(evt);
				long timeInMethod = SystemClock.uptimeMillis() - s;
				// With the bus's 10 ms budget and events taking 4 ms each, the batch ends after
				// the third event at 12 ms and a new message resumes the drain.
				if (timeInMethod >= maxTimeMillis) {
					if (!sendMessage(obtainMessage()) && bus.logHandlerFailures) {
						AppLogs.logWarn("Event","Could not send handler message");
					}
					handlerActive = true;
					return;
				}
			}
		} catch (Throwable t) {
			// Clearing the flag lets the next enqueueEvent send a fresh message after a failure.
			handlerActive = false;
			throw t;
		}
	}

	public void enqueueEvent(PostedEvent evt) {
		synchronized (this) {
			queue.enqueue(evt);
			if (!handlerActive) {
				handlerActive = true;
				if (!sendMessage(obtainMessage()) && bus.logHandlerFailures) {
					AppLogs.logWarn("Event","Could not send handler message");
				}
			}
		}
	}
}
