package com.daldanex.event;

public interface EventHandler {
	/**
	 * Handler should not throw any exception , it may cause other handlers not called afterwards when a exception occurred.
	 * @param event
	 */
	void handle(ApplicationEvent event);
	
}
