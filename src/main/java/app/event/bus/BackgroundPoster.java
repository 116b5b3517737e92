/*
 * Delivers queued events one after another on a single executor task; the executing flag, set and
 * cleared under this object's lock, keeps it to one task at a time.
 */
package app.event.bus;

import com.brasaNex.platform.tools.AppLogs;

/**
 * Posts events in background.
 * 
 */
public final class BackgroundPoster implements Runnable {

	public final EventQueue queue;
	public final EventBus bus;

	public volatile boolean executing;

	public BackgroundPoster(EventBus bus) {
		this.bus = bus;
		queue = new EventQueue();
	}

	public void enqueue(PostedEvent event) {
		synchronized (this) {
			queue.enqueue(event);
			if (!executing) {
				executing = true;
				bus.getExecutor().execute(this);
			}
		}
	}

	@Override
	public void run() {
		try {
			try {
				while (true) {
					// Waits up to one second for more work; the second poll under the lock closes
					// the gap where enqueue sees executing still true just as the loop stops.
					PostedEvent event = queue.pollTimeout(1000);
					if (event == null) {
						synchronized (this) {
							event = queue.poll();
							if (event == null) {
								executing = false;
								return;
							}
						}
					}
					bus.invokeDirect(event);
				}
			} catch (InterruptedException e) {
				if (bus.logInterruptions) {
                    AppLogs.logWarnWithThrowable("Event","" + Thread.currentThread().getName() + " was interruppted", e);
				}
			}            
		} finally {
			executing = false;
		}
	}
}
