/*
 * Thread-safe priority queue of posted events, with a bounded blocking poll for BackgroundPoster.
 */
package app.event.bus;

import java.util.Comparator;
import java.util.PriorityQueue;

public final class EventQueue {
	// the event with the lowest priority value is polled first
	public PriorityQueue<PostedEvent> queue = new PriorityQueue<PostedEvent>(30, new Comparator<PostedEvent>() {

		// Equal priorities compare as 0, and PriorityQueue keeps no insertion order among them.
		@Override
		public int compare(PostedEvent lhs, PostedEvent rhs) {
			if (lhs.getPriority() < rhs.getPriority()) {
				return -1;
			} else if (lhs.getPriority() > rhs.getPriority()) {
				return 1;
			} else {
				return 0;
			}
		}

	});

	/**
	 * Waits at most timeout milliseconds and only when empty; enqueue's notifyAll ends the wait
	 * early, and null comes back if nothing arrived.
	 */
	public synchronized PostedEvent pollTimeout(int timeout) throws InterruptedException {
		if (queue.isEmpty()) {
			wait(timeout);
		}
		return poll();
	}

	public synchronized void enqueue(PostedEvent event) {
		if (event == null) {
			return;
		}
		queue.offer(event);
		notifyAll();
	}

	public synchronized PostedEvent poll() {
		return queue.poll();
	}

}
