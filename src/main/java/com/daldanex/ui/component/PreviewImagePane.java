/*
 * Keeps the preview view showing the current photograph while the view mode is FULL_VIEW. On each
 * image or mode change in that mode it queues showPreview onto the UI thread. showPreview clears
 * the view when nothing is selected, first writes a preview from the raw file when the photograph
 * has none, and then reads the preview file into the view.
 */
package com.daldanex.ui.component;

import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventHandler;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;
import com.daldanex.ui.PreviewImageView;
import com.mivano.io.ImageImporter;

import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.apache.pivot.collections.Map;
import org.apache.pivot.util.Resources;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.media.Picture;

/**
 * The preview tab: shows the preview of the current image, made on the spot if it has none.
 */
public class PreviewImagePane extends Border {
	private PreviewImageView previewImage;

	public void initialize(Map<String, Object> namespace, URL location, Resources resources) {
		// initialize must run before any event arrives, since showPreview uses this view.
		previewImage = (PreviewImageView) namespace.get("previewImage");

		// Only the shown tab loads previews, when the image changes or the tab is chosen.
		EventManager.getInstance().listenToEventType(new EventHandler() {
			public void handle(ApplicationEvent event) {
				// The mode is checked when the event arrives, not when the queued call runs.
				if (ModelLocator.getInstance().getCurrentImageMode() == ModelLocator.ModeFlag.ImageViewMode.FULL_VIEW) {
					ApplicationContext.queueCallback(new Runnable() {
						public void run() {
							showPreview(ModelLocator.getInstance().getCurrentlySelectedImage());
						}
					});
				}
			}
		}, EventType.CURRENT_IMAGE_CHANGED, EventType.VIEW_MODE_CHANGED);
	}

	private void showPreview(Photograph currentImage) {
		try {
			if (currentImage == null) {
				previewImage.setPreviewImage(null);
				return;
			}
			if (currentImage.getPreviewImagePath() == null) {
				// The whole raw file is decoded here; the next line reads the path again from the
				// same object, and if it is still null the File constructor throws.
				ImageImporter.createPreviewImageForViewedItems(currentImage, ImageIO.read(new File(currentImage.getRawFilePath())));
			}
			previewImage.setPreviewImage(new Picture(ImageIO.read(new File(currentImage.getPreviewImagePath()))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
