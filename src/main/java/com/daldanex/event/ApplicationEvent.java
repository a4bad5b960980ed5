package com.daldanex.event;

/**
 * An event published through the EventManager; handlers tell events apart by their type.
 */
public class ApplicationEvent {
	private EventType type;

	public ApplicationEvent(EventType type) {
		this.type = type;
	}

	public EventType getType() {
		return type;
	}
}
