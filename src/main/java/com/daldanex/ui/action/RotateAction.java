/*
 * Publishes an application event whose type is fixed at construction, so one class can back
 * several rotation commands, each instance carrying its own EventType.
 */
package com.daldanex.ui.action;

import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;

import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.Component;

/**
 * Action for performing image rotation (clockwise/countercolckwise rotation)
 */
public class RotateAction extends Action {
	/**
	 * Passed unchanged to every published event; a null value is not checked here.
	 */
	private EventType eventType;
	public RotateAction(EventType eventType) {
		this.eventType = eventType;
	}
	
	@Override
	public void perform(final Component component) {
		EventManager.getInstance().publishEvent(
				new ApplicationEvent(eventType));
	}

}
