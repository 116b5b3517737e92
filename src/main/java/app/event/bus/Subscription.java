package app.event.bus;

import com.brasaNex.platform.events.piping.ThreadMode;

import java.util.ArrayList;

/**
 * priority is copied into every PostedEvent; threadMode decides where subscribers run.
 */
public class Subscription {
	
	public int priority = 0;

	public int eventId = -1;

	public ThreadMode threadMode = ThreadMode.POSTING;

	public EventSubscriber subscriber = null;
	
	//la gestione di più callback attacate allo stesso evento è gestito dall'EventBus
	public ArrayList<EventSubscriber> subscribers = null;

	public ArrayList<EventSubscriber> getSubscribers() {
		return subscribers;
	}


}
