/*
 * Publishes one event to two handlers of its type, the first of which throws while nothing has
 * been received. The other handler must get the event exactly once, without publishEvent throwing.
 */
package com.daldanex.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventManagerTest {

	@Test
	public void aFailingHandlerDoesNotKeepTheEventFromTheLaterOnes() {
		final List<ApplicationEvent> received = new ArrayList<ApplicationEvent>();
		EventManager.getInstance().listenToEventType(EventType.VIEW_MODE_CHANGED, new EventHandler() {
			public void handle(ApplicationEvent event) {
				// Throws only while the list is empty, that is before the other handler has run.
				if (received.isEmpty()) {
					throw new IllegalStateException("failed");
				}
			}
		});
		EventManager.getInstance().listenToEventType(EventType.VIEW_MODE_CHANGED, new EventHandler() {
			public void handle(ApplicationEvent event) {
				received.add(event);
			}
		});
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.VIEW_MODE_CHANGED));
		assertEquals(1, received.size());
	}
}
