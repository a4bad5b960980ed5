package com.daldanex.editing;

import com.daldanex.db.DBHelper;
import com.daldanex.model.ImageHolder;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;
import com.mivano.io.ImageImporter;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Applies an edit to the full image of the current photograph and saves the result, so that
 * edits add up and survive a restart.
 */
public class RotationHandler {
	private ModelLocator model = ModelLocator.getInstance();

	public ImageHolder rotateLeft() {
		model.getOrLoadImageProcessor().rotateLeft();
		return save();
	}

	public ImageHolder rotateRight() {
		model.getOrLoadImageProcessor().rotateRight();
		return save();
	}

	public ImageHolder flipHorizontal() {
		model.getOrLoadImageProcessor().flipHorizontal();
		return save();
	}

	public ImageHolder flipVertical() {
		model.getOrLoadImageProcessor().flipVertical();
		return save();
	}

	public ImageHolder fixWB() {
		model.getOrLoadImageProcessor().autoWhiteBalance();
		return save();
	}

	/**
	 * @param rectangle
	 *            the region on the original image
	 */
	public ImageHolder cropImage(Rectangle rectangle) {
		model.setImageProcessor(model.getOrLoadImageProcessor().crop(rectangle.x, rectangle.y, rectangle.width, rectangle.height));
		return save();
	}

	/**
	 * Points the current photograph back at its original files and announces it again.
	 */
	public void revertToOriginal() {
		Photograph current = model.getCurrentlySelectedImage();
		Photograph original = DBHelper.getInstance().restoreOriginal(current.getPhotoId());
		current.setRawFilePath(original.getRawFilePath());
		current.setPreviewImagePath(original.getPreviewImagePath());
		current.setThumbnailPath(original.getThumbnailPath());
		current.setMasterId(original.getMasterId());
		model.setImageProcessor(null);
		model.setCurrentlySelectedImage(current);
	}

	private ImageHolder save() {
		BufferedImage image = model.getOrLoadImageProcessor().createImage();
		ImageHolder imageHolder = new ImageHolder();
		imageHolder.setPreviewImage(ImageImporter.scaleImage(image, ImageImporter.PREVIEW_WIDTH, ImageImporter.PREVIEW_HEIGHT));
		imageHolder.setThumbnailImage(ImageImporter.scaleImage(image, ImageImporter.THUMBNAIL_WIDTH, ImageImporter.THUMBNAIL_HEIGHT));
		model.setCurrentImageHolder(imageHolder);
		model.updateCurrentImage();
		return imageHolder;
	}
}
