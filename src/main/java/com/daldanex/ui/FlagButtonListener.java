package com.daldanex.ui;

import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;

/**
 * Pressing a button bound to this listener changes no state.
 */
public class FlagButtonListener implements ButtonPressListener{

	public void buttonPressed(Button button) {

	}

}
