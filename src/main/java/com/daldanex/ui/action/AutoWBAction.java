/*
 * Publishes an AUTO_WHITE_BALANCE application event through the shared event manager; the image
 * work is left to whatever listens for that event.
 */
package com.daldanex.ui.action;

import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;

import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.Component;

/**
 * Action for perfoming auto white balance
 */
public class AutoWBAction extends Action {

	@Override
	public void perform(final Component component) {
		EventManager.getInstance().publishEvent(
				new ApplicationEvent(EventType.AUTO_WHITE_BALANCE));
	}
}
