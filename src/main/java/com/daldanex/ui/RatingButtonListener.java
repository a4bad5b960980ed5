/*
 * Sets the current photo's rating from a button's RATING_VALUE, remembering the last applied value
 * in the button's user data so a repeat press sets the rating to 0.
 */
package com.daldanex.ui;

import com.daldanex.model.ModelLocator;

import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;

public class RatingButtonListener implements ButtonPressListener {

	public RatingButtonListener() {
	}

	@Override
	public void buttonPressed(Button button) {
		try {
			
			Integer current = (Integer)button.getUserData().get("RATING_VALUE");
			Integer previous = (Integer)button.getUserData().get("PREVIOUS_RATING_VALUE");
			
			// Pressing the same rating again clears it
			if(previous == current){
				button.getUserData().put("PREVIOUS_RATING_VALUE", 0);
				ModelLocator.getInstance().changeRating(0);
			} else {
				button.getUserData().put("PREVIOUS_RATING_VALUE", current);
				ModelLocator.getInstance().changeRating(current);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
