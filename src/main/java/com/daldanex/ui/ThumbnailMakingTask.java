/*
 * Imports every photo under a folder as a background Pivot task, building a thumbnail and a
 * photograph record for each file. The constructor collects the files once; execute clears the
 * showing-image list, announces that change, then walks the files. It adds only the first page's
 * worth of photos to the workspace and posts progress to the meter and label on the UI thread. An
 * abort returns without committing; otherwise the database is committed after the loop.
 */
package com.daldanex.ui;

import com.mivano.io.ImageImporter;
import com.daldanex.db.DBHelper;
import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;
import com.daldanex.model.Folder;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.pivot.util.concurrent.Task;
import org.apache.pivot.util.concurrent.TaskExecutionException;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.Meter;

public class ThumbnailMakingTask extends Task<Void>{
	protected int fileCounter = 0;
	protected File directory;
	protected List<File> listFiles;
	protected double percentage = 0.0;
	protected Meter meter;
	protected Label label;
	protected Folder folder;
	
	public ThumbnailMakingTask() {}
	
	public ThumbnailMakingTask(Meter statsProgress,
			Label statsText, Folder rootFolder) {
		this.folder = rootFolder;
		
		// Searches the folder and all its subfolders once, at construction, so files added later
		// are not seen by execute.
		this.listFiles = new ArrayList<File>(FileUtils.listFiles(new File(rootFolder.getLocalPath()), SupportedFileFilter.SUPPORTED_FILE_EXTENSION, true));
		this.meter = statsProgress;
		this.label = statsText;
	}
	
	
	@Override
	public Void execute() throws TaskExecutionException {
		int size = listFiles.size();
		// An empty folder ends the task at once, before the workspace list is cleared.
		if (size == 0){
			return null;
		}
		
		percentage = (double)fileCounter / size;
		
		if (fileCounter > size){
			return null;
		}
		
		ModelLocator.getInstance().getAllShowingImage().clear();
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.ALL_SHOWING_IMAGE_CHANGED));
		for (final File file : listFiles) {
			try {
				if (abort){
					return null;
				}
				
				// Incremented before importing, so the first file counts as 1 and the file
				// numbered MAX_IMAGE_PER_PAGE is still put into the workspace.
				fileCounter++;
				final Photograph photograph = createThumbnail(file);
				// only the first 100 images are put into the workspace
				if (fileCounter <= ModelLocator.MAX_IMAGE_PER_PAGE)
					ModelLocator.getInstance().importImageToWorkspace(photograph);
				
				// Pivot components must be updated on the UI thread, so progress is queued there;
				// the callback reads the percentage field when it runs rather than a value
				// captured now.
				ApplicationContext.queueCallback(new Runnable() {
					
					@Override
					public void run() {
						if  (meter != null && meter.isVisible()){
							meter.setPercentage(percentage);
							label.setText("Importing " + file.getName());
						}
					}
				});
				

				// For example, with 50 files, after the tenth file this becomes 10 / 50 = 0.2.
				percentage = (double)fileCounter / size;
			} catch (Exception e) {
				// A failing file is logged and skipped, but it has already been counted toward
				// progress and the page limit.
				e.printStackTrace();
			}
		}
		
		DBHelper.getInstance().commit();
		return null;
	}


	/**
	 * Delegates to ImageImporter with MainWindow.TNAIL_DIR as the thumbnail directory.
	 */
	protected Photograph createThumbnail(File file) {
		return ImageImporter.importFile(MainWindow.TNAIL_DIR, file);
	}

}
