/*
 * Panel with five star-rating filter links, an image counter and previous/next page links, all
 * wired up in initialize once the host window hands over its namespace. Each star link carries its
 * RATING_VALUE in user data and its own FilterButtonListener, and changeRating redraws the stars
 * and records which link holds the active rating under PREVIOUS_RATING_VALUE. Application events
 * drive the rest: a folder or catalog change resets the rating to zero, a change in the shown or
 * all images refreshes the counter, and a shown-images change also enables or disables the page
 * links from the model.
 */
package com.daldanex.ui.component;

import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventHandler;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;
import com.daldanex.model.ModelLocator;
import com.daldanex.ui.FilterButtonListener;
import com.daldanex.ui.MainWindow;
import com.daldanex.ui.NamespaceHelper;
import com.daldanex.ui.UIComponent;

import java.net.URL;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.Map;
import org.apache.pivot.util.Resources;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.LinkButton;
import org.apache.pivot.wtk.content.ButtonData;

/**
 * A component with the star rating filter buttons, the image counter and the page navigation.
 */
public class FilterPanel extends Border implements UIComponent {

	@BXML
	private LinkButton oneStarTnailFilterBtn;
	@BXML
	private LinkButton twoStarTnailFilterBtn;
	@BXML
	private LinkButton threeStarTnailFilterBtn;
	@BXML
	private LinkButton fourStarTnailFilterBtn;
	@BXML
	private LinkButton fiveStarTnailFilterBtn;

	@BXML
	private Label counterLabel;

	@BXML
	private LinkButton prevPage;
	@BXML
	private LinkButton nextPage;

	/**
	 * Icon for a star inside the active rating; unselected is the icon that changeRating first
	 * gives every star.
	 */
	URL resource = MainWindow.class.getClassLoader().getResource("com/daldanex/ui/green_star.png");
	URL unselected = MainWindow.class.getClassLoader().getResource("com/daldanex/ui/white_star.png");
	MainWindow mainWindow;

	public void initialize(Map<String, Object> namespace, URL location, Resources resources, MainWindow mainWindow) {
		NamespaceHelper.initialize(namespace, this);
		this.mainWindow = mainWindow;

		// Every star link gets a separate listener instance built around this panel.
		oneStarTnailFilterBtn.getButtonPressListeners().add(new FilterButtonListener(this));
		twoStarTnailFilterBtn.getButtonPressListeners().add(new FilterButtonListener(this));
		threeStarTnailFilterBtn.getButtonPressListeners().add(new FilterButtonListener(this));
		fourStarTnailFilterBtn.getButtonPressListeners().add(new FilterButtonListener(this));
		fiveStarTnailFilterBtn.getButtonPressListeners().add(new FilterButtonListener(this));

		// reset the rating filter when the current folder or catalog changes
		EventManager.getInstance().listenToEventType(new EventHandler() {
			// Rating zero leaves every star unlit and every PREVIOUS_RATING_VALUE at 0, so a new
			// folder or catalog starts with no star lit.
			public void handle(ApplicationEvent event) {
				changeRating(0);
				updateNumberOfImageText();
			}
		}, EventType.CURRENT_FOLDER_CHANGED, EventType.CURRENT_CATALOG_CHANGED);

		// update the counter when the shown images change
		EventManager.getInstance().listenToEventType(new EventHandler() {
			public void handle(ApplicationEvent event) {
				updateNumberOfImageText();
			}
		}, EventType.ALL_SHOWING_IMAGE_CHANGED, EventType.ALL_IMAGE_CHANGED);

		// The rating each link stands for, kept in the same user data map where changeRating
		// writes PREVIOUS_RATING_VALUE.
		oneStarTnailFilterBtn.getUserData().put("RATING_VALUE", 1);
		twoStarTnailFilterBtn.getUserData().put("RATING_VALUE", 2);
		threeStarTnailFilterBtn.getUserData().put("RATING_VALUE", 3);
		fourStarTnailFilterBtn.getUserData().put("RATING_VALUE", 4);
		fiveStarTnailFilterBtn.getUserData().put("RATING_VALUE", 5);

		prevPage.getButtonPressListeners().add(new ButtonPressListener() {

			@Override
			public void buttonPressed(Button button) {
				ModelLocator.getInstance().previousPage();
			}
		});

		nextPage.getButtonPressListeners().add(new ButtonPressListener() {

			@Override
			public void buttonPressed(Button button) {
				ModelLocator.getInstance().nextPage();
			}
		});

		// Registered apart from the counter handler above, so both handlers run on a shown-images
		// change; this one only sets the page links from the model's availability checks.
		EventManager.getInstance().listenToEventType(EventType.ALL_SHOWING_IMAGE_CHANGED, new EventHandler() {
			public void handle(ApplicationEvent event) {
				ModelLocator locator = ModelLocator.getInstance();
				nextPage.setEnabled(locator.isNextPageAvailable());
				prevPage.setEnabled(locator.isPreviousPageAvailable());
			}

		});
	}

	/**
	 * Builds the counter from the photographs of the current folder and the page size. With more
	 * than one page, the range runs from (page - 1) * limit to page * limit capped at the total:
	 * with a limit of 100, 250 images and page 3, it reads 200-250 of 250, and page 0 gives 0-0.
	 * With a single page or fewer, the total appears three times, so 40 images read 40-40 of 40
	 * and none read 0-0 of 0.
	 */
	private void updateNumberOfImageText() {
		int size = ModelLocator.getInstance().getAllPhotographsOfFolder().size();
		int limit = ModelLocator.MAX_IMAGE_PER_PAGE;
		if (size > limit) {
			int pageNumber = ModelLocator.getInstance().getCurrentPage();
			int start = Math.max(0, (pageNumber - 1) * limit);
			int end = Math.min(pageNumber * limit, size);
			counterLabel.setText(String.format("Showing %d-%d of %d", start, end, size));
		} else
			counterLabel.setText(String.format("Showing %d-%d of %d", size, size, size));
	}

	/**
	 * Any value outside 1 to 5 leaves every star unlit after the reset. Any value outside 0 to 5
	 * also leaves the PREVIOUS_RATING_VALUE entries as they were.
	 */
	public void changeRating(int rating) {
		resetColor(unselected, oneStarTnailFilterBtn, twoStarTnailFilterBtn, threeStarTnailFilterBtn, fourStarTnailFilterBtn, fiveStarTnailFilterBtn);

		// Fall-through is intentional
		switch (rating) {
		// Each case lights its own star and falls into the lower ones, so rating 3 lights three,
		// two and one.
		case 5:
			resetColor(resource, fiveStarTnailFilterBtn);
		case 4:
			resetColor(resource, fourStarTnailFilterBtn);
		case 3:
			resetColor(resource, threeStarTnailFilterBtn);
		case 2:
			resetColor(resource, twoStarTnailFilterBtn);
		case 1:
			resetColor(resource, oneStarTnailFilterBtn);
			break;
		}

		// Only the link of the active rating keeps a non-zero PREVIOUS_RATING_VALUE, equal to that
		// rating.
		switch (rating) {
		case 1:
			oneStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 1);
			twoStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			threeStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			fourStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			fiveStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			break;
		case 2:
			oneStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			twoStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 2);
			threeStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			fourStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			fiveStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			break;
		case 3:
			oneStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			twoStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			threeStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 3);
			fourStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			fiveStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			break;
		case 4:
			oneStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			twoStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			threeStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			fourStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 4);
			fiveStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			break;
		case 5:
			oneStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			twoStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			threeStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			fourStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			fiveStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 5);
			break;
		case 0:
			oneStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			twoStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			threeStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			fourStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			fiveStarTnailFilterBtn.getUserData().put("PREVIOUS_RATING_VALUE", 0);
			break;
		}
	}

	/******************************************************************************
	 * Panel Management Helper Functions
	 *****************************************************************************/

	private void resetColor(URL resource, LinkButton... linkList) {
		// The button data must be a ButtonData or the cast fails; each link is repainted right
		// after its icon changes.
		for (LinkButton button : linkList) {
			ButtonData buttonData = (ButtonData) button.getButtonData();
			buttonData.setIcon(resource);
			button.repaint();
		}
	}
}
