/*
 * Follows one white pixel through each rotation, each flip and a crop, checking the new size and
 * where the pixel lands.
 */
package com.daldanex.editing;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class JPEGImageProcessorTest {

	/**
	 * A black 4 by 2 image whose top left pixel is white.
	 */
	private JPEGImageProcessor marked() {
		BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, Color.WHITE.getRGB());
		return JPEGImageProcessor.createImageProcessor(image);
	}

	private void assertMarkAt(JPEGImageProcessor processor, int width, int height, int x, int y) {
		BufferedImage image = processor.createImage();
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
		assertEquals(Color.WHITE.getRGB(), image.getRGB(x, y));
	}

	@Test
	public void rotationsAndFlipsMoveTheCornersTheirWay() {
		JPEGImageProcessor processor = marked();
		processor.rotateRight();
		// 4 by 2 turns into 2 by 4; the top left pixel goes to the top right, and after rotateLeft
		// to the bottom left.
		assertMarkAt(processor, 2, 4, 1, 0);
		processor = marked();
		processor.rotateLeft();
		assertMarkAt(processor, 2, 4, 0, 3);
		processor = marked();
		processor.flipHorizontal();
		assertMarkAt(processor, 4, 2, 3, 0);
		processor = marked();
		processor.flipVertical();
		assertMarkAt(processor, 4, 2, 0, 1);
	}

	@Test
	public void aCropIsLimitedToTheImage() {
		// The region from (-1,-1) of 3 by 10 meets the 4 by 2 image in x 0 to 2 and y 0 to 2, a 2
		// by 2 crop still holding the mark at (0,0).
		assertMarkAt(marked().crop(-1, -1, 3, 10), 2, 2, 0, 0);
	}
}
