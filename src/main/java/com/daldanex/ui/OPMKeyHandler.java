/*
 * Translates key presses on a component into ModelLocator calls. The arrow keys move between
 * images, R and S toggle the current image's rejected and selected flags, and the digit keys 0 to
 * 5 set its rating. Holding Control switches to multiple selection until the key is released. All
 * three handlers return false, so none of them consumes the key event and other listeners still
 * receive it.
 */
package com.daldanex.ui;

import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;

import java.awt.event.KeyEvent;

import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentKeyListener;
import org.apache.pivot.wtk.Keyboard;

public class OPMKeyHandler implements ComponentKeyListener {

	@Override
	public boolean keyTyped(Component component, char character) {
		return false;
	}

	@Override
	public boolean keyPressed(Component component, int keyCode,
			Keyboard.KeyLocation keyLocation) {

		// Read before the switch, so R and S toggle according to the image that was selected when
		// the key went down.
		Photograph lastSelected = ModelLocator.getInstance().getCurrentlySelectedImage();
		switch(keyCode)
		{
		case Keyboard.KeyCode.LEFT:
		{
			ModelLocator.getInstance().prevImage();
			break;
		}
		case Keyboard.KeyCode.RIGHT:
			ModelLocator.getInstance().nextImage();
            break;
		case Keyboard.KeyCode.R:
			if(lastSelected.isRejected())
				ModelLocator.getInstance().unRejectImage();
			else
				ModelLocator.getInstance().rejectImage();
			break;
		case Keyboard.KeyCode.S :
			if(lastSelected.isSelected())
				ModelLocator.getInstance().unSelectImage();
			else
				ModelLocator.getInstance().selectImage();
			break;
		case Keyboard.KeyCode.N0:
			ModelLocator.getInstance().changeRating(0);
			break;
		case Keyboard.KeyCode.N1:
			ModelLocator.getInstance().changeRating(1);
			break;
		case Keyboard.KeyCode.N2:
			ModelLocator.getInstance().changeRating(2);
			break;
		case Keyboard.KeyCode.N3:
			ModelLocator.getInstance().changeRating(3);
			break;
		case Keyboard.KeyCode.N4:
			ModelLocator.getInstance().changeRating(4);
			break;
		case Keyboard.KeyCode.N5:
			ModelLocator.getInstance().changeRating(5);
			break;
			
		// Press and release work as a pair: pressing Control sets MULTIPLE here, and keyReleased
		// sets SINGLE again.
		case KeyEvent.VK_CONTROL:
			ModelLocator.getInstance().setCurrentSelectMode(ModelLocator.ModeFlag.SelectMode.MULTIPLE);
			break;
		}

		return false;
	}


	@Override
	public boolean keyReleased(Component component, int keyCode,
			Keyboard.KeyLocation keyLocation) {
		
		if(keyCode == KeyEvent.VK_CONTROL){
			ModelLocator.getInstance().setCurrentSelectMode(ModelLocator.ModeFlag.SelectMode.SINGLE);
		}
		
		return false;
	}
	

}
