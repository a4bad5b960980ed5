/*
 * Paints the rating stars by swapping each button's icon between a green and a white star image
 * loaded from the classpath. As an event handler it reads the rating of the currently selected
 * photograph, whitens all five stars and then turns green those up to the rating. The static
 * helpers are also called from RatingComponent to set a single star; they work on whatever button
 * is passed in and keep no state.
 */
package com.daldanex.ui;

import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventHandler;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;

import java.net.URL;

import org.apache.pivot.wtk.LinkButton;
import org.apache.pivot.wtk.content.ButtonData;

public class RatingEventHandler implements EventHandler {
	
	LinkButton twoStarBtn;
	LinkButton oneStarBtn;
	LinkButton threeStarBtn;
	LinkButton fourStarBtn;
	LinkButton fiveStarBtn;
	
	public RatingEventHandler(LinkButton oneStarBtn, LinkButton twoStarBtn, LinkButton threeStarBtn, LinkButton fourStarBtn, LinkButton fiveStarBtn) {
		this.twoStarBtn = twoStarBtn;
		this.oneStarBtn = oneStarBtn;
		this.threeStarBtn = threeStarBtn;
		this.fourStarBtn = fourStarBtn;
		this.fiveStarBtn = fiveStarBtn;
	}

	@Override
	public void handle(ApplicationEvent event) {
		// Icons are resolved through MainWindow's class loader on every event; a resource that
		// cannot be found gives a null URL.
		ClassLoader classLoader = MainWindow.class.getClassLoader();
		URL greenStarIconPath = classLoader.getResource("com/daldanex/ui/green_star.png");
		// Uses the in-memory selected photograph, whereas RatingComponent's handler rereads the
		// rating from the database.
		Photograph currentSelectedImage = ModelLocator.getInstance().getCurrentlySelectedImage();
		Integer displayStar = currentSelectedImage.getRatingValue();
		// Clearing first means that lowering a rating, say from 4 to 2, leaves stars three and
		// four white instead of keeping their old green.
		resetAllStars();
		// fall through so every star up to the rating is coloured
		switch(displayStar) {
			case 5:
				changeStarColor(greenStarIconPath, fiveStarBtn );
			case 4:
				changeStarColor(greenStarIconPath, fourStarBtn );
			case 3:
				changeStarColor(greenStarIconPath, threeStarBtn );
			case 2:
				changeStarColor(greenStarIconPath, twoStarBtn);
			case 1:
				changeStarColor(greenStarIconPath, oneStarBtn);
			break;
		}
	}

	private void resetAllStars() {
		ClassLoader classLoader = MainWindow.class.getClassLoader();
		URL whiteStarIconPath = classLoader.getResource("com/daldanex/ui/white_star.png");
		changeStarColor(whiteStarIconPath, fiveStarBtn);
		changeStarColor(whiteStarIconPath, fourStarBtn);
		changeStarColor(whiteStarIconPath, threeStarBtn);
		changeStarColor(whiteStarIconPath, twoStarBtn);
		changeStarColor(whiteStarIconPath, oneStarBtn);
	}
	
	/**
	 * Replaces the icon on the button's existing data object and repaints. The button data must be
	 * a ButtonData, or the cast throws ClassCastException.
	 */
	public static void changeStarColor(URL starImage, LinkButton star) {
		ButtonData starData = (ButtonData) star.getButtonData();
		starData.setIcon(starImage);
		star.repaint();
	}
	
	/**
	 * True paints the star green and false paints it white; both icon URLs are looked up on every
	 * call.
	 */
	public static void setColor(LinkButton star, boolean color){
		ClassLoader classLoader = MainWindow.class.getClassLoader();
		URL greenStarIconPath = classLoader.getResource("com/daldanex/ui/green_star.png");
		URL whiteStarIconPath = classLoader.getResource("com/daldanex/ui/white_star.png");
		
		if(color){
			changeStarColor(greenStarIconPath, star);
			
		}else{
			changeStarColor(whiteStarIconPath, star);	
		}
	
	}

}
