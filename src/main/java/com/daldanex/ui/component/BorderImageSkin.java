package com.daldanex.ui.component;

import java.awt.Color;
import java.awt.Graphics2D;

import org.apache.pivot.wtk.Dimensions;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.media.Image;
import org.apache.pivot.wtk.skin.ImageViewSkin;

/**
 * Fits the image into the component, keeping its aspect ratio, and draws a border round it.
 */
public class BorderImageSkin extends ImageViewSkin {
	/**
	 * The drawn size of the image, its offset in the component and its scale.
	 */
	protected Dimensions imageSize = new Dimensions(0, 0);
	protected int imageX = 0;
	protected int imageY = 0;
	protected float scaleX = 1.0f;
	protected float scaleY = 1.0f;

	@Override
	public void layout() {
		Image image = ((ImageView) getComponent()).getImage();
		if (image != null) {
			Dimensions size = image.getSize();
			scaleX = Math.min((float) getWidth() / size.width, (float) getHeight() / size.height);
			scaleY = scaleX;
			imageSize = new Dimensions((int) (size.width * scaleX), (int) (size.height * scaleY));
			imageX = (getWidth() - imageSize.width) / 2;
			imageY = (getHeight() - imageSize.height) / 2;
		}
	}

	@Override
	public void paint(Graphics2D graphics) {
		Image image = ((ImageView) getComponent()).getImage();
		if (image != null) {
			Graphics2D imageGraphics = (Graphics2D) graphics.create();
			imageGraphics.translate(imageX, imageY);
			imageGraphics.scale(scaleX, scaleY);
			image.paint(imageGraphics);
			imageGraphics.dispose();

			graphics.setColor(Color.GRAY);
			graphics.drawRect(imageX, imageY, imageSize.width - 1, imageSize.height - 1);
		}
	}
}
