/*
 * Gives each post its own executor task; each run delivers the queue's lowest-priority-value
 * event, which need not be the one its post added.
 */
package app.event.bus;

import com.brasaNex.platform.tools.AppLogs;

public class AsyncPoster implements Runnable {

	public final EventQueue queue;
	public final EventBus bus;

	public AsyncPoster(EventBus bus) {
		this.bus = bus;
		queue = new EventQueue();
	}

	public void post(PostedEvent event) {
		queue.enqueue(event);
		bus.getExecutor().execute(this);
	}

	@Override
	public void run() {
		PostedEvent event = queue.poll();
		if (event != null) {
			bus.invokeDirect(event);
		} else {
			if (bus.logInterruptions) {
				AppLogs.logException(new IllegalStateException("No pending post available"));
			}
		}
	}
}
