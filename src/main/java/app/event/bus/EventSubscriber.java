/*
 * Receives each delivered event with its internal id, payload and extra.
 */
package app.event.bus;

import java.util.EventListener;

public interface EventSubscriber extends EventListener {
	void onEvent(Integer event, Object payload, Object extra);
}
