package com.daldanex.ui.component;

import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.media.Image;

/**
 * Customized image view that installs its own skin, which draws a border
 * around the image
 */
public class BorderImage extends ImageView {
	public BorderImage() {
        // A null image is allowed, giving an empty view.
        this(null);
    }

    public BorderImage(Image image) {
        super(image);
        // Installs the skin mapped to BorderImage in place of the plain ImageView skin.
        installSkin(BorderImage.class);
    }
}
