/*
 * One event in flight: internal id, payload and extra for subscribers, and the priority EventQueue
 * orders it by.
 */
package app.event.bus;

public final class PostedEvent {
	
	public int priority = 0;
	public Object payload = null, extra;
	/**
	 * Stays -1 until the bus sets the id.
	 */
	public int eventId = -1;
	
	public int getPriority() {
		return priority;
	}

	public Object getPayload() {
		return payload;
	}

	public int getEventId() {
		return eventId;
	}

	public void setPayloadAndExtra(Object payload, Object extra) {
		this.payload = payload;
		this.extra = extra;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public Object getExtra() {
		return extra;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	

}
