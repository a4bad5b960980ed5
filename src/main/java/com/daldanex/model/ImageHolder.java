/*
 * Carries the edited thumbnail and preview renditions of the current image, which
 * ModelLocator.updateCurrentImage writes to disk before dropping the holder.
 */
package com.daldanex.model;

import java.awt.image.BufferedImage;

public class ImageHolder {
    private BufferedImage thumbnailImage;

    private BufferedImage previewImage;

    public BufferedImage getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(BufferedImage thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    public BufferedImage getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(BufferedImage previewImage) {
        this.previewImage = previewImage;
    }
}
