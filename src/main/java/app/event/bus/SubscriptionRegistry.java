/*
 * Builds one subscription per internal event id, for EventBus.register and unregister to merge or
 * remove.
 */
package app.event.bus;

import com.brasaNex.platform.events.piping.ThreadMode;

import java.util.HashMap;

/**
 * Collects subscriptions keyed by internal event id, to be registered on an
 * {@link EventBus}.
 */
public class SubscriptionRegistry {

	public HashMap<Integer, Subscription> subscriptions = new HashMap();

	public HashMap<Integer, Subscription> getSubscriptions() {
		return subscriptions;
	}

	/**
	 * Public ids are shifted by the bus offset, e.g. 5 becomes 6881398, and always use main-thread
	 * delivery.
	 */
	public void subscribe(int eventId, EventSubscriber subscriber) {
		addSubscription(EventBus.toInternalId(eventId), ThreadMode.MAIN, subscriber);
	}

	public void addSubscription(int eventId, ThreadMode threadMode, EventSubscriber subscription) {
		// Ids of 0 or below and null subscribers are ignored; a second subscription to the same id
		// replaces the first.
		if (eventId <= 0 || subscription == null) {
			return;
		}
		Subscription entry = new Subscription();
		entry.eventId = eventId;
		entry.threadMode = threadMode;
		entry.subscriber = subscription;
		subscriptions.put(eventId, entry);
	}
}
