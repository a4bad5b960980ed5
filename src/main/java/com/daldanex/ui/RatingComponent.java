/*
 * Drives a five-star rating row built from five link buttons supplied by the caller. After
 * construction, initialize must be called: it tags each button with its star number, attaches a
 * press listener to every button, and subscribes two handlers to the application event bus. One
 * handler, a RatingEventHandler, repaints the stars on rating changes from the rating held in the
 * selected photograph. The other repaints them on image or rating changes from the selected
 * photo's record reloaded from the database. Both handlers share the same five buttons and change
 * only their icons.
 */
package com.daldanex.ui;

import com.daldanex.db.DBHelper;
import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventHandler;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;

import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentTooltipListener;
import org.apache.pivot.wtk.LinkButton;

public class RatingComponent {
	
	protected LinkButton twoStarBtn;
	protected LinkButton oneStarBtn;
	protected LinkButton threeStarBtn;
	protected LinkButton fourStarBtn;
	protected LinkButton fiveStarBtn;
	
	/**
	 * Arguments run from the one-star button to the five-star button, and that order matters
	 * because every handler maps star counts onto these fields.
	 */
	public RatingComponent(LinkButton oneStarBtn, LinkButton twoStarBtn, LinkButton threeStarBtn, LinkButton fourStarBtn, LinkButton fiveStarBtn) {
		this.twoStarBtn = twoStarBtn;
		this.oneStarBtn = oneStarBtn;
		this.threeStarBtn = threeStarBtn;
		this.fourStarBtn = fourStarBtn;
		this.fiveStarBtn = fiveStarBtn;
		
	}

	/**
	 * setUserData runs before addListener, so each button already carries its RATING_VALUE when
	 * its press listener is attached.
	 */
	public void initialize() {
		setUserData();
		addListener();
		addEventHandlers();
		this.addHandlersForRetrievedImage();		
		
		fiveStarBtn.getComponentTooltipListeners().add(new ComponentTooltipListener() {
			
			public void tooltipTriggered(Component component, int x, int y) {
				
			}
			
		});			
	}

	/**
	 * One anonymous handler is subscribed to both CURRENT_IMAGE_CHANGED and CURRENT_RATING_CHANGE,
	 * so both selecting another photo and changing a rating repaint the stars.
	 */
	protected void addHandlersForRetrievedImage() {
		// everytime a new image is selected display its rating
		EventManager.getInstance().listenToEventType(new EventHandler() {

			@Override
			public void handle(ApplicationEvent event) {
				Photograph currentlySelectedImage = ModelLocator.getInstance().getCurrentlySelectedImage();
				// With no selected image the stars keep whatever state they had.
				if (currentlySelectedImage == null) {
					return;
				}
				
				// The rating is read back from the database record rather than from the in-memory
				// photograph, so the row shows the stored value; for example, a stored 3 turns
				// stars one to three green and four and five white.
				Integer rating = DBHelper.getInstance().selectImage(currentlySelectedImage.getPhotoId()).getRatingValue();
				// Each case sets all five buttons explicitly, so the result does not depend on the
				// previous state. Both -1 and 0 clear every star, while values outside -1 to 5
				// match no case and leave the stars unchanged.
				switch(rating) {
				case 5: 
					RatingEventHandler.setColor(oneStarBtn, true);
					RatingEventHandler.setColor(twoStarBtn, true);
					RatingEventHandler.setColor(threeStarBtn, true);
					RatingEventHandler.setColor(fourStarBtn, true);
					RatingEventHandler.setColor(fiveStarBtn, true);
					break;
				case 1: 
					RatingEventHandler.setColor(oneStarBtn, true);
					RatingEventHandler.setColor(twoStarBtn, false);
					RatingEventHandler.setColor(threeStarBtn, false);
					RatingEventHandler.setColor(fourStarBtn, false);
					RatingEventHandler.setColor(fiveStarBtn, false);
					break;
				case 2: 
					RatingEventHandler.setColor(oneStarBtn, true);
					RatingEventHandler.setColor(twoStarBtn, true);
					RatingEventHandler.setColor(threeStarBtn, false);
					RatingEventHandler.setColor(fourStarBtn, false);
					RatingEventHandler.setColor(fiveStarBtn, false);
					break;
				case 3: 
					RatingEventHandler.setColor(oneStarBtn, true);
					RatingEventHandler.setColor(twoStarBtn, true);
					RatingEventHandler.setColor(threeStarBtn, true);
					RatingEventHandler.setColor(fourStarBtn, false);
					RatingEventHandler.setColor(fiveStarBtn, false);
					break;
				case 4: 
					RatingEventHandler.setColor(oneStarBtn, true);
					RatingEventHandler.setColor(twoStarBtn, true);
					RatingEventHandler.setColor(threeStarBtn, true);
					RatingEventHandler.setColor(fourStarBtn, true);
					RatingEventHandler.setColor(fiveStarBtn, false);
					break;
				case -1:
				case 0: 
					RatingEventHandler.setColor(oneStarBtn, false);
					RatingEventHandler.setColor(twoStarBtn, false);
					RatingEventHandler.setColor(threeStarBtn, false);
					RatingEventHandler.setColor(fourStarBtn, false);
					RatingEventHandler.setColor(fiveStarBtn, false);
					break;
				}
			}
			
		}, EventType.CURRENT_IMAGE_CHANGED, EventType.CURRENT_RATING_CHANGE);
	}

	/**
	 * Rating changes also reach a RatingEventHandler that works on the same five buttons.
	 */
	protected void addEventHandlers() {
		EventManager.getInstance().listenToEventType(EventType.CURRENT_RATING_CHANGE, new RatingEventHandler(oneStarBtn, twoStarBtn, threeStarBtn, fourStarBtn, fiveStarBtn));
	}

	/**
	 * Each button gets its own RatingButtonListener instance.
	 */
	protected void addListener() {
		oneStarBtn.getButtonPressListeners().add(new RatingButtonListener());
		twoStarBtn.getButtonPressListeners().add(new RatingButtonListener());
		threeStarBtn.getButtonPressListeners().add(new RatingButtonListener());
		fourStarBtn.getButtonPressListeners().add(new RatingButtonListener());
		fiveStarBtn.getButtonPressListeners().add(new RatingButtonListener());
	}

	/**
	 * Stores the star number under the key RATING_VALUE in each button's user data, from 1 for the
	 * one-star button to 5 for the five-star button.
	 */
	protected void setUserData() {
		oneStarBtn.getUserData().put("RATING_VALUE",1);
		twoStarBtn.getUserData().put("RATING_VALUE",2);
		threeStarBtn.getUserData().put("RATING_VALUE",3);
		fourStarBtn.getUserData().put("RATING_VALUE",4);
		fiveStarBtn.getUserData().put("RATING_VALUE",5);
	}

}
