package com.daldanex.editing;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Holds an image and edits it: rotations and flips change the held image, crop gives a new
 * processor of a region.
 */
public class JPEGImageProcessor {
	private BufferedImage image;

	private JPEGImageProcessor(BufferedImage image) {
		this.image = image;
	}

	public static JPEGImageProcessor createImageProcessor(BufferedImage image) {
		return new JPEGImageProcessor(image);
	}

	/**
	 * The region is first limited to the image.
	 */
	public JPEGImageProcessor crop(int x, int y, int width, int height) {
		Rectangle region = new Rectangle(x, y, width, height).intersection(new Rectangle(image.getWidth(), image.getHeight()));
		return new JPEGImageProcessor(image.getSubimage(region.x, region.y, region.width, region.height));
	}

	public BufferedImage createImage() {
		return image;
	}

	/**
	 * 90 degrees counterclockwise: the top right corner becomes the top left one.
	 */
	public void rotateLeft() {
		transform(image.getHeight(), image.getWidth(), new AffineTransform(0, -1, 1, 0, 0, image.getWidth()));
	}

	/**
	 * 90 degrees clockwise: the top left corner becomes the top right one.
	 */
	public void rotateRight() {
		transform(image.getHeight(), image.getWidth(), new AffineTransform(0, 1, -1, 0, image.getHeight(), 0));
	}

	public void flipHorizontal() {
		transform(image.getWidth(), image.getHeight(), new AffineTransform(-1, 0, 0, 1, image.getWidth(), 0));
	}

	public void flipVertical() {
		transform(image.getWidth(), image.getHeight(), new AffineTransform(1, 0, 0, -1, 0, image.getHeight()));
	}

	/**
	 * Gray world white balance: red, green and blue are scaled so that their means meet at the
	 * mean of all three.
	 */
	public void autoWhiteBalance() {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		double[] sums = new double[3];
		for (int pixel : pixels) {
			sums[0] += (pixel >> 16) & 0xff;
			sums[1] += (pixel >> 8) & 0xff;
			sums[2] += pixel & 0xff;
		}
		double gray = (sums[0] + sums[1] + sums[2]) / 3;
		double[] gains = new double[3];
		for (int i = 0; i < 3; i++) {
			gains[i] = sums[i] == 0 ? 1 : gray / sums[i];
		}
		for (int i = 0; i < pixels.length; i++) {
			int red = (int) Math.min(255, Math.round(((pixels[i] >> 16) & 0xff) * gains[0]));
			int green = (int) Math.min(255, Math.round(((pixels[i] >> 8) & 0xff) * gains[1]));
			int blue = (int) Math.min(255, Math.round((pixels[i] & 0xff) * gains[2]));
			pixels[i] = (red << 16) | (green << 8) | blue;
		}
		BufferedImage balanced = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		balanced.setRGB(0, 0, width, height, pixels, 0, width);
		image = balanced;
	}

	private void transform(int width, int height, AffineTransform transform) {
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = result.createGraphics();
		graphics.drawImage(image, transform, null);
		graphics.dispose();
		image = result;
	}
}
