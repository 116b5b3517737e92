package app.event.bus;

import android.os.Looper;

import com.brasaNex.platform.events.piping.ThreadMode;
import com.brasaNex.platform.tools.AppLogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class EventBus {
	public static final EventBusConfig defaultConfig = new EventBusConfig();

	/**
	 * Offset added to a public event id to form its internal id.
	 */
	public final static int POST_ADDRESS = 6881393;

	/** Tracks if exceptions thrown while delivering to subscribers should be logged. */
	public boolean logSubscriberExceptions = true;

	/** Tracks if unknown {@link ThreadMode}s should be logged. */
	public boolean logUnknownThreadMode = true;

	/** Tracks if {@link InterruptedException} should be logged. */
	public boolean logInterruptions = true;

	/** Tracks if failures on handler messages should be logged. */
	public boolean logHandlerFailures = true;

	public final HashMap<Integer, Subscription> subscriptions = new HashMap();

	public final QueueHandler mainPoster;
	public final BackgroundPoster backgroundPoster;
	public final AsyncPoster asyncPoster;

	public final ExecutorService executor;

	/**
	 * Used to create the right event id.
	 *
	 * @param eventId The public event id.
	 * @return The internal id.
	 */
	public static int toInternalId(int eventId) {
		// Overflows silently for public ids close to Integer.MAX_VALUE.
		return POST_ADDRESS + eventId;
	}

	synchronized public void unregister(SubscriptionRegistry registry) {
		HashMap<Integer, Subscription> map = registry.getSubscriptions();
		if (map == null) {
			return;
		}
		try {
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				try {
					Subscription toUnregister = null;
					if (!subscriptions.containsKey(pair.getKey())) {
						continue;
					}
					toUnregister = subscriptions.get(pair.getKey());
					//se troviamo una chiave associata ad un'istanza agganciata, deragistriamo quella specifica istanza, se non è l'ultima ma un altra (allo stesso/altro EventId) rimane agganciata
					if (toUnregister != null && toUnregister.subscribers != null && toUnregister.subscribers.size() > 0) {
						int size = toUnregister.subscribers.size();
						for(int i = 0; i < size; i++) {
							try {
								// Subscribers are matched by hashCode, so another subscriber with
								// an equal hash would be removed too.
								if (toUnregister.subscribers.get(i).hashCode() == ((Subscription) pair.getValue()).subscriber.hashCode()) {
									toUnregister.subscribers.remove(i);
									size--;
									// Steps back after removal so the element that shifted into
									// slot i is checked.
									i--;
								}
							} catch (java.lang.Exception e) {
								//eccezione non fatale
							}
						}
					}
					// drop the event id once no subscriber is left on it
					try {
						// Once the list is empty, the whole event id is dropped, together with its
						// thread mode and priority.
						if (toUnregister != null && toUnregister.getSubscribers().size() <= 0) {
							subscriptions.remove(pair.getKey());
						}
					} catch (java.lang.Exception e) {
					}
				} catch (java.lang.Exception e) {
				}
			}
		} catch (java.lang.Exception e) {
		}
	}

	public EventBus() {
		this(defaultConfig);
	}

	public static volatile EventBus defaultInstance;

	static public EventBus getDefault() {
		if (defaultInstance == null) {
			synchronized (EventBus.class) {
				if (defaultInstance == null) {
					defaultInstance = new EventBus();
				}
			}
		}
		return defaultInstance;
	}

	public EventBus(EventBusConfig config) {
		// Main-thread events get a 10 ms budget per handler message before yielding.
		mainPoster = new QueueHandler(this, Looper.getMainLooper(), 10);
		backgroundPoster = new BackgroundPoster(this);
		asyncPoster = new AsyncPoster(this);
		this.executor = config.executor;
		logSubscriberExceptions = config.logSubscriberExceptions;
		logUnknownThreadMode = config.logUnknownThreadMode;
		logInterruptions = config.logInterruptions;
		logHandlerFailures = config.logHandlerFailures;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public int postEvent(int eventId, Object payload) {
		return postSingleArg(toInternalId(eventId), payload);
	}

	/**
	 * Exceptions in the switch are swallowed, so a failed queue post is silent.
	 */
	public final void dispatchByThreadMode(PostedEvent event, boolean isMainThread) {
		try {
			Subscription subscription = subscriptionOf(event.getEventId());
			if (subscription == null) {
				return;
			}
			switch (subscription.threadMode) {
				case POSTING:
					invokeSubscribers(subscription, event);
					break;
				case MAIN:
					if (isMainThread) {
						// thread is already in main, invoke directly
						invokeSubscribers(subscription, event);
					} else {
						// queue the event and invoke it on the main thread
						mainPoster.enqueueEvent(event);
					}
					break;
				case BACKGROUND:
					if (isMainThread) {
						// queue the event and invoke it in background
						backgroundPoster.enqueue(event);
					} else {
						// thread is already in background, invoke directly
						invokeSubscribers(subscription, event);
					}
					break;
				case ASYNC:
					// always queue a new event
					asyncPoster.post(event);
					break;
				default:
					if (logUnknownThreadMode) {
						AppLogs.logException(new IllegalStateException("Unknown thread mode: " + subscription.threadMode));
					}
					break;
			}
		} catch (java.lang.Exception e) {
		}
	}

	synchronized public void register(SubscriptionRegistry registry) {
		// Keeps the Subscription object of the first registration, so its thread mode and priority
		// win over later registrations for that id.
		boolean isFirst = subscriptions.isEmpty();
		HashMap<Integer, Subscription> values = registry.getSubscriptions();
		for (Map.Entry<Integer, Subscription> entry : values.entrySet()) {
			try {
				if (isFirst || !subscriptions.containsKey(entry.getKey())) {
					// The registry's own entry is stored, so registering one registry twice resets
					// its list.
					entry.getValue().subscribers = new ArrayList<EventSubscriber>(5);
					entry.getValue().subscribers.add(entry.getValue().subscriber);
					subscriptions.put(entry.getKey(), entry.getValue());
				} else {
					Subscription stored = subscriptions.get(entry.getKey());
					if (stored.subscribers == null) {
						stored.subscribers = new ArrayList<EventSubscriber>(5);
					}
					stored.subscribers.add(entry.getValue().subscriber);
				}
			} catch (java.lang.Exception e) {
			}
		}

	}

	public void invokeSubscribers(Subscription subscription, PostedEvent event) {
		try {
			if (subscription != null) {
				ArrayList<EventSubscriber> list = subscription.getSubscribers();
				if (list != null) {
					synchronized (this) {
						// Delivery runs over a copy, so subscribers that register or unregister
						// meanwhile leave it intact.
						list = new ArrayList<EventSubscriber>(list);
					}
					if (list != null && list.size() > 0) {
						for (EventSubscriber e: list) {
							try {
								// Subscribers receive the internal id, not the public one.
								e.onEvent(subscription.eventId, event.getPayload(), event.getExtra());
							} catch (java.lang.Exception ex) {
								// a failing subscriber does not stop the others
								AppLogs.logException(ex);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			if (logSubscriberExceptions) {
				AppLogs.logException(e);
			}
		}
	}

	/**
	 * The subscription of the id, read under the lock that register and unregister hold.
	 */
	synchronized public Subscription subscriptionOf(int eventId) {
		return subscriptions.get(eventId);
	}

	public void invokeDirect(PostedEvent event) {
		if (event == null) {
			return;
		}
		// Looks the subscription up at delivery time, so an id unregistered while queued delivers
		// nothing.
		Subscription subscription = subscriptionOf(event.getEventId());
		invokeSubscribers(subscription, event);
	}

	/**
	 * Returns the subscription's hash when dispatch is queued or non-POSTING; otherwise returns 0
	 * (no subscription, or POSTING run inline).
	 */
	public int postToSubscribers(int eventId, Object payload, Object extra) {
		Subscription subscription = subscriptionOf(eventId);
		if (subscription != null) {
			PostedEvent event = new PostedEvent();
			event.setEventId(eventId);
			event.setPriority(subscription.priority);
			event.setPayloadAndExtra(payload, extra);
			if (subscription.threadMode == ThreadMode.POSTING) {
				// POSTING runs synchronously on the caller, so the thread check is skipped.
				dispatchByThreadMode(event, false);
			} else {
				dispatchByThreadMode(event, Looper.getMainLooper() == Looper.myLooper());
				return subscription.hashCode();
			}
		}
		return 0;
	}

	public int postSingleArg(int eventId, Object payload) {
		return postToSubscribers(eventId, payload, null);
	}
}
