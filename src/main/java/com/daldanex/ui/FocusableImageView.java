/*
 * A clickable image view that shows a hand cursor and uses the skin the theme maps to its class.
 * On a click it passes the Photograph kept in its user data to ModelLocator, either as the single
 * selected image or as an addition to a multi-selection, depending on the current select mode.
 */
package com.daldanex.ui;

import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;

import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.media.Image;

public class FocusableImageView extends ImageView {

	/**
	 * Whoever fills the view must put its Photograph under this key; with nothing stored, the
	 * click passes null.
	 */
	public static final String IMAGE_DATA_KEY = "IMAGE";

	public FocusableImageView() {
		this(null);
	}
	
	public FocusableImageView(Image image) {
		super(image);
		
		installSkin(FocusableImageView.class);
		setCursor(Cursor.HAND);
		
		getComponentMouseButtonListeners().add(new MouseButtonListener());
	}
	
	private final class MouseButtonListener implements ComponentMouseButtonListener{

		public boolean mouseClick(Component component, Mouse.Button button, int x,	int y, int count) {
			
			Photograph p = (Photograph)component.getUserData().get(IMAGE_DATA_KEY);
			if(ModelLocator.getInstance().getCurrentSelectMode().equals(ModelLocator.ModeFlag.SelectMode.SINGLE)){
				ModelLocator.getInstance().setCurrentlySelectedImage(p);
			}else{
					ModelLocator.getInstance().addToMultiselectImages(p);
			}
			// Returning false leaves the click unconsumed.
			return false;
		}

		public boolean mouseDown(Component component, Mouse.Button button, int x, int y) {
			return false;
		}

		public boolean mouseUp(Component component, Mouse.Button button, int x, int y) {
			return false;
		}
		
	}

	

	
}
