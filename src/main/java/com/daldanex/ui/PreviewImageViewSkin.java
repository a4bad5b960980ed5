/*
 * Skin for the preview view that adds crop drawing and coordinate conversion on top of the
 * inherited image painting. Each paint method renders the base skin into an off-screen RGB buffer
 * the size of the component, draws the extra shapes on it, and copies the buffer to the given
 * Graphics in one drawImage. Component coordinates become preview pixels through the inherited
 * imageX, imageY, scaleX and scaleY, and preview pixels become original-image pixels through
 * ratios the caller supplies.
 */
package com.daldanex.ui;

import com.daldanex.ui.component.BorderImageSkin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Dimensions;
import org.apache.pivot.wtk.ImageView;

public class PreviewImageViewSkin extends BorderImageSkin {

	public void paintCropRectange(Graphics2D g, int startX, int startY,
			int endX, int endY) {

		int w = getWidth();
		int h = getHeight();

		BufferedImage imageBuffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = (Graphics2D) imageBuffer.getGraphics();

		super.paint(g2d);

		int rectX = 0;
		int rectY = 0;
		int rectWidth = 0;
		int rectHeight = 0;

		// Keeps the drag end from passing the image's right edge before the rectangle is built.
		if (endX > (imageSize.width + imageX)) {
			endX = imageX + imageSize.width;
		}

		// Orders the corners, e.g. start (100,50) and end (60,90) give a 40 by 40 rectangle at
		// (60,50).
		if (endX > startX) {
			rectWidth = endX - startX;
			rectX = startX;
		} else {
			rectWidth = startX - endX;
			rectX = endX;
		}

		if (endY > startY) {
			rectHeight = endY - startY;
			rectY = startY;
		} else {
			rectHeight = startY - endY;
			rectY = endY;
		}

		if ((rectX + rectWidth) > (imageX + imageSize.width)) {
			rectWidth = (imageX + imageSize.width - rectX);
		}
		if (rectX < imageX) {
			rectX = imageX;
		}

		try {

			g2d.drawRect(rectX, rectY, rectWidth, rectHeight);
			g2d.dispose();

			g.drawImage(imageBuffer, 0, 0, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void paintCropSelectionRectange(Graphics2D g, int startX, int startY,
			int originalCropRectW, int originalCropRectH,
			BufferedImage resizedCropedImage) {

		Dimensions dimension = ((ImageView) this.getComponent()).getImage()
				.getSize();
		int w = getWidth();
		int h = getHeight();

		BufferedImage imageBuffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

		Graphics2D g2d = (Graphics2D) imageBuffer.getGraphics();

		try {
			super.paint(g2d);

			g2d.setPaint(new Color(255, 255, 255, 95));

			// A translucent white fill (alpha 95) over the displayed image area dims it, and the
			// crop drawn next stays at full opacity.
			g2d.fillRect(imageX - 2, imageY - 2, (int) (dimension.width * scaleX),
					(int) (dimension.height * scaleY));

			g2d.setPaint(new Color(255, 255, 255, 0));

			g2d.drawImage(resizedCropedImage, startX, startY, null);

			g2d.dispose();

			g.drawImage(imageBuffer, 0, 0, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Rectangle getCropRectangleOnPreviewImage(int startX, int startY,
			int originalCropRectW, int originalCropRectH, Component component) {

		// Casts truncate; e.g. imageX 20, scaleX 0.5 and startX 120 give (120-20)/0.5 = 200.
		int x = (int) ((startX - imageX) / scaleX);
		int y = (int) ((startY - imageY) / scaleY);
		int w = (int) (originalCropRectW / scaleX);
		int h = (int) (originalCropRectH / scaleY);

		return new Rectangle(x, y, w, h);
	}

	public Rectangle getCropRectangleOnOriginalImage(int startX, int startY,
			int originalCropRectW, int originalCropRectH, float scaleX,
			float scaleY) {

		// No offset is subtracted, since the inputs are already preview pixels rather than
		// component coordinates.
		int x = (int) (startX / scaleX);
		int y = (int) (startY / scaleY);
		int w = (int) (originalCropRectW / scaleX);
		int h = (int) (originalCropRectH / scaleY);

		return new Rectangle(x, y, w, h);
	}

	public void repaintDoubleBuffered(Graphics2D g2d) {
		BufferedImage imageBuffer = new BufferedImage(this.getWidth(),
				this.getHeight(), BufferedImage.TYPE_INT_RGB);

		Graphics2D bufferGraphics = (Graphics2D) imageBuffer.getGraphics();

		try {

			super.paint(bufferGraphics);
			bufferGraphics.dispose();

			g2d.drawImage(imageBuffer, 0, 0, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
