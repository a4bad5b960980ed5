/*
 * Background task that builds previews for every photograph of the current folder from
 * ModelLocator. Raw files are skipped; any other file is read with ImageIO and passed to
 * ImageImporter to create its preview. Progress goes to the inherited meter and label through
 * queued UI callbacks, the abort flag is checked before each photo, and the database is committed
 * once after the loop.
 */
package com.daldanex.ui;

import com.mivano.io.ImageImporter;
import com.daldanex.db.DBHelper;
import com.daldanex.model.Folder;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pivot.util.concurrent.TaskExecutionException;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.Meter;

public class PreviewMakingTask extends ThumbnailMakingTask {

	public PreviewMakingTask(Meter _meter, Label _label, Folder _folder) {
		meter = _meter;
		label = _label;
	}

	@Override
	public Void execute() throws TaskExecutionException {

		List<Photograph> photographs = ModelLocator.getInstance()
				.getAllPhotographsOfFolder();
		// With an empty list this is 0 divided by 0.0, giving NaN, but the loop then does not run.
		percentage = (double) fileCounter / (photographs.size());

		if (label != null) {
			label.setText("Creating preview");
		} else {
			System.out.println("Label is null");
		}

		if (meter != null)
			meter.setPercentage(0.0);

		for (Photograph photo : photographs) {
			try {
				// Aborting returns before the commit at the end of execute.
				if (abort)
					return null;

				fileCounter++;

				File file = new File(photo.getRawFilePath());

				if (!ImageImporter.isRawFile(file)) {
					ImageImporter.createPreviewImageForViewedItems(
							photo, ImageIO.read(file));
					
					// The callback reads percentage when it runs, so it may show the value already
					// advanced below.
					ApplicationContext.queueCallback(new Runnable() {

						@Override
						public void run() {
							if (meter != null && meter.isVisible()) {
								meter.setPercentage(percentage);
								label.setText("Creating preview for "
										+ photo.getFileName());
							}
						}
					});

					// Only non-raw files advance the shown fraction, though fileCounter counts
					// every photo; e.g. after two of four photos it is 0.5.
					percentage = (double) fileCounter / (photographs.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		DBHelper.getInstance().commit();
		return null;
	}

}
