package com.daldanex.ui.component;

import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventHandler;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;
import com.daldanex.ui.FocusableImageView;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.FlowPane;
import org.apache.pivot.wtk.media.Picture;

/**
 * The grid of thumbnails of the images the model shows.
 */
public class ThumbnailPanel extends FlowPane {

	public ThumbnailPanel() {
		// The events also come from import tasks, so the grid is changed on the UI thread.
		EventManager.getInstance().listenToEventType(new EventHandler() {
			public void handle(final ApplicationEvent event) {
				ApplicationContext.queueCallback(new Runnable() {
					public void run() {
						if (event.getType() == EventType.ALL_SHOWING_IMAGE_CHANGED) {
							removeAll();
						}
						addMissingThumbnails();
					}
				});
			}
		}, EventType.ALL_SHOWING_IMAGE_CHANGED, EventType.IMAGE_IMPORTED);
	}

	/**
	 * Adds a thumbnail for each shown image that the grid does not hold yet.
	 */
	private void addMissingThumbnails() {
		List<Photograph> images = ModelLocator.getInstance().getAllShowingImage();
		for (int i = getLength(); i < images.size(); i++) {
			Photograph photograph = images.get(i);
			FocusableImageView thumbnail = new FocusableImageView();
			thumbnail.getUserData().put(FocusableImageView.IMAGE_DATA_KEY, photograph);
			try {
				thumbnail.setImage(new Picture(ImageIO.read(new File(photograph.getThumbnailPath()))));
			} catch (Exception e) {
				e.printStackTrace();
			}
			add(thumbnail);
		}
	}
}
