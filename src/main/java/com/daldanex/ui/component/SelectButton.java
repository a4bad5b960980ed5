/*
 * Link button that toggles a select icon for the current image and keeps a SELECTED flag in its
 * user data. A press flips the flag, swaps the icon and calls the model's select or unselect
 * method. Each instance also listens for current-image and status events and resets the icon and
 * flag from the image itself.
 */
package com.daldanex.ui.component;

import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventHandler;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;
import com.daldanex.ui.MainWindow;

import java.net.URL;

import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.LinkButton;
import org.apache.pivot.wtk.content.ButtonData;

public class SelectButton extends LinkButton {

	URL unselectedResource = MainWindow.class.getClassLoader().getResource("com/daldanex/ui/select_white.png");
	URL selectedResource = MainWindow.class.getClassLoader().getResource("com/daldanex/ui/select.png");

	public SelectButton() {
		// Starts as unselected so that the first press selects; the press handler unboxes this
		// flag, so it has to be present.
		getUserData().put("SELECTED", false);
		getButtonPressListeners().add(new ButtonPressListener() {

			@Override
			public void buttonPressed(Button button) {
				ButtonData buttonData = (ButtonData) button.getButtonData();
				Boolean isSelected = (Boolean) button.getUserData().get("SELECTED");
				// The event handler below later overwrites both the icon and this flag from the
				// current image.
				if (isSelected) {
					buttonData.setIcon(unselectedResource);
					button.getUserData().put("SELECTED", false);
					ModelLocator.getInstance().unSelectImage();
				} else {
					buttonData.setIcon(selectedResource);
					button.getUserData().put("SELECTED", true);
					ModelLocator.getInstance().selectImage();
				}
				// apply force redraw!
				button.setVisible(false);
				button.setVisible(true);
			}
		});

		EventManager.getInstance().listenToEventType(new EventHandler() {
			// The icon and SELECTED follow the current image's selected flag whenever the current
			// image or its status changes. With no current image the icon shows unselected.
			public void handle(ApplicationEvent event) {
				Photograph currentImage = ModelLocator.getInstance().getCurrentlySelectedImage();
				if (currentImage == null) {
					((ButtonData) getButtonData()).setIcon(unselectedResource);
				} else if (currentImage.isSelected()) {
					((ButtonData) getButtonData()).setIcon(selectedResource);
				} else {
					((ButtonData) getButtonData()).setIcon(unselectedResource);
				}
				getUserData().put("SELECTED", currentImage != null && currentImage.isSelected());
				setVisible(false);
				setVisible(true);
			}
		}, EventType.CURRENT_IMAGE_CHANGED, EventType.CURRENT_STATUS_CHANGE);
	}
}
