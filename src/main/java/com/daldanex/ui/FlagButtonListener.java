package com.daldanex.ui;

import com.daldanex.model.ModelLocator;

import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;

/**
 * Pressing a button bound to this listener toggles the rejected flag of the current image, as the
 * R key does.
 */
public class FlagButtonListener implements ButtonPressListener{

	public void buttonPressed(Button button) {
		if(ModelLocator.getInstance().getCurrentlySelectedImage().isRejected())
			ModelLocator.getInstance().unRejectImage();
		else
			ModelLocator.getInstance().rejectImage();
	}

}
