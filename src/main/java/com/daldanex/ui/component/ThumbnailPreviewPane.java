package com.daldanex.ui.component;

import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventHandler;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;
import com.daldanex.ui.MainWindow;

import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.apache.pivot.collections.Map;
import org.apache.pivot.util.Resources;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.media.Picture;

/**
 * A component which is used to show a selected tnail image in a grande scale.
 */
public class ThumbnailPreviewPane extends BoxPane {
	/**
	 * Both fields are looked up by id in the namespace during initialize, not injected.
	 */
	private ImageView tnailPreviewImage;
	private Label fileNameLabel;

	public void initialize(Map<String, Object> namespace, URL location, Resources resources) {
		tnailPreviewImage = (ImageView) namespace.get("tnailPreviewImage");
		fileNameLabel = (Label) namespace.get("fileNameLabel");

		EventManager.getInstance().listenToEventType(EventType.CURRENT_IMAGE_CHANGED, new EventHandler() {
			public void handle(ApplicationEvent event) {
				Photograph currentImage = ModelLocator.getInstance().getCurrentlySelectedImage();
				// With no current image, the name is blanked and the noImage placeholder is shown.
				if (currentImage == null) {
					fileNameLabel.setText("");
					URL resource = MainWindow.class.getClassLoader().getResource("com/daldanex/ui/noImage.png");
					tnailPreviewImage.setImage(resource);
					return;
				}
				fileNameLabel.setText(currentImage.getFileName());
				try {
					if (currentImage.getPreviewImagePath() != null) {
						// The preview image is preferred over the thumbnail.
						try {
							tnailPreviewImage.setImage(new Picture(ImageIO.read(new File(currentImage.getPreviewImagePath()))));
						} catch (Exception e) {
							// the preview image could not be rendered,
							// clear its path and fall back to the thumbnail
							currentImage.setPreviewImagePath(null);
							// The preview path was cleared above, so later changes go straight to
							// the thumbnail. If this read fails too, the outer catch logs it and
							// shows the placeholder.
							tnailPreviewImage.setImage(new Picture(ImageIO.read(new File(currentImage.getThumbnailPath()))));
						}
					} else {
						// With neither a preview nor a thumbnail path, the placeholder is shown.
						if (currentImage.getThumbnailPath() != null)
							tnailPreviewImage.setImage(new Picture(ImageIO.read(new File(currentImage.getThumbnailPath()))));
						else {
							URL resource = MainWindow.class.getClassLoader().getResource("com/daldanex/ui/noImage.png");
							tnailPreviewImage.setImage(resource);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					tnailPreviewImage.setImage(MainWindow.class.getClassLoader().getResource("com/daldanex/ui/noImage.png"));
				}
			}
		});
	}
}
