/*
 * Dispatches application events to handlers registered per event type, through one instance shared
 * by the program. Registering appends a handler to the list kept under its type in a static map.
 * Publishing looks that list up and calls each handler in registration order, catching any
 * exception so one failing handler does not stop the rest.
 */
package com.daldanex.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class EventManager {
	private static final Logger LOGGER = Logger.getLogger(EventManager.class);
	/**
	 * Static, so every caller shares it. A handler registered twice for a type is stored twice and
	 * called twice per event.
	 */
	private static HashMap<EventType , List<EventHandler>> handlers = new HashMap<EventType , List<EventHandler>>();

	private static EventManager instance = new EventManager(); 
	
	private EventManager(){
	}

	public static EventManager getInstance(){
		return instance;
	}
	
	public void publishEvent(ApplicationEvent event){
		// No list for the type means nothing is registered, and the event is dropped with no log.
		List<EventHandler> handlers = getHandlers().get(event.getType());
		if(handlers!=null){
			/**
			 * may not throw exception if any handler throws exceptions; the later handlers still
			 * get the event
			 */
			LOGGER.debug(handlers.size() +" handlers registered for event: " + event.getType());
			for (EventHandler eventHandler : handlers) {
				try {
					long startTime = System.nanoTime();
					eventHandler.handle(event);
					long endTime = System.nanoTime();
					LOGGER.trace("EventManager.publishEvent() handler:" + eventHandler.getClass() + " finished in " + ((endTime-startTime)/1000) + " ms for event:" + event.getType());
				} catch (Exception e) {
					// Only the event type goes to the log; the stack trace goes to standard error.
					LOGGER.error(event.getType());
					e.printStackTrace();
				}
			}
		}
	}
	
	public void listenToEventType(EventType type , EventHandler handler){
		List<EventHandler> eventHandlers = getHandlers().get(type);
		// The first registration for a type creates its list. For an existing list, the put below
		// reinserts the same object.
		if(eventHandlers==null){
			eventHandlers = new ArrayList<EventHandler>();
		}
		eventHandlers.add(handler);
		getHandlers().put(type , eventHandlers);
	}
	
	public void listenToEventType(EventHandler handler , EventType... types){
		for (EventType eventType : types) {
			listenToEventType(eventType, handler);
		}
	}

	public static HashMap<EventType , List<EventHandler>> getHandlers() {
		return handlers;
	}

	private static void setHandlers(HashMap<EventType , List<EventHandler>> handlers) {
		EventManager.handlers = handlers;
	}
	
}
