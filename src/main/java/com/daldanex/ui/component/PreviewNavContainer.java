/*
 * Holds a previous and a next button that move the model one image back or forward. After each
 * CURRENT_IMAGE_CHANGED event, each button is enabled only when the model allows that move. Both
 * start enabled, as nothing sets their state before the first event.
 */
package com.daldanex.ui.component;

import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventHandler;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;
import com.daldanex.model.ModelLocator;
import com.daldanex.ui.MainWindow;
import com.daldanex.ui.UIComponent;

import java.net.URL;

import org.apache.pivot.collections.Map;
import org.apache.pivot.util.Resources;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.PushButton;

/**
 * Buttons that move to the previous and the next image of the folder.
 */
public class PreviewNavContainer extends BoxPane implements UIComponent {
	private PushButton previousButton = new PushButton("<");
	private PushButton nextButton = new PushButton(">");

	public void initialize(Map<String, Object> namespace, URL location, Resources resources, MainWindow mainWindow) {
		// Previous is child 0 and next is child 1; tests pick the buttons by this order.
		add(previousButton);
		add(nextButton);
		previousButton.getButtonPressListeners().add(new ButtonPressListener() {
			public void buttonPressed(Button button) {
				ModelLocator.getInstance().prevImage();
			}
		});
		nextButton.getButtonPressListeners().add(new ButtonPressListener() {
			public void buttonPressed(Button button) {
				ModelLocator.getInstance().nextImage();
			}
		});

		EventManager.getInstance().listenToEventType(EventType.CURRENT_IMAGE_CHANGED, new EventHandler() {
			public void handle(ApplicationEvent event) {
				// Read from the model on every change, so the buttons keep no state of their own.
				previousButton.setEnabled(ModelLocator.getInstance().isPreviousAllowed());
				nextButton.setEnabled(ModelLocator.getInstance().isNextAllowed());
			}
		});
	}
}
