/*
 * Lets the user pick a folder in a file browser sheet and imports it in two stages: FolderImporter
 * records the folder's photographs, then a ThumbnailMakingTask builds thumbnails in the background
 * while a progress sheet shows its meter and label. initialize must run before perform, since
 * perform opens sheets on the stored window. On success the saved database is reloaded, the first
 * showing photograph is selected and IMPORT_COMPLETE is published.
 */
package com.daldanex.ui.action;

import com.daldanex.db.DBHelper;
import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;
import com.daldanex.imageimport.FolderImporter;
import com.daldanex.model.Folder;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;
import com.daldanex.ui.MainWindow;
import com.daldanex.ui.NamespaceHelper;
import com.daldanex.ui.ThumbnailMakingTask;
import com.daldanex.ui.UIComponent;

import java.io.File;
import java.net.URL;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.Map;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.util.Filter;
import org.apache.pivot.util.Resources;
import org.apache.pivot.util.concurrent.Task;
import org.apache.pivot.util.concurrent.TaskListener;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.FileBrowserSheet;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.Meter;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.SheetCloseListener;
import org.apache.pivot.wtk.TaskAdapter;

/**
 * Action for importing images and folders; importing involves two
 * tasks:assignimg various metadata (folders, tags, etc.) for photographs and
 * generating thumbnails for images
 */
public class ImportAction extends Action implements UIComponent {

	private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger
			.getLogger(ImportAction.class);

	@BXML
	FileBrowserSheet fileBrowserSheet;

	private MainWindow window;
	@BXML
	Sheet dialog;
	@BXML
	Meter meter;
	@BXML
	Label importStatusLabel;

	/**
	 * Static, so it is shared by all instances and by direct importFolder calls; it holds only the
	 * most recently started task, which is the one abortImport stops.
	 */
	private static ThumbnailMakingTask task;

	public ImportAction() {
		// Registers this instance under the name "Import" so markup and other code can find it by
		// that name.
		Action.getNamedActions().put("Import", this);
	}

	@Override
	public void initialize(Map<String, Object> namespace, URL location,
			Resources resources, MainWindow mainWindow) {
		NamespaceHelper.initialize(namespace, this);
		this.window = mainWindow;
	}

	@Override
	public void perform(Component source) {
		fileBrowserSheet.setMode(FileBrowserSheet.Mode.SAVE_TO);
		// filter jpg
		fileBrowserSheet.setDisabledFileFilter(new Filter<File>() {

			@Override
			public boolean include(File item) {
				// Returning true disables an entry, so directories and files ending in .jpg or
				// .jpeg in any case, such as PHOTO.JPEG, stay selectable and everything else is
				// greyed out.
				if (item.isDirectory()) {
					return false;
				}
				if (item.getName().toLowerCase().endsWith(".jpg")
						|| item.getName().toLowerCase().endsWith(".jpeg")) {
					return false;
				} else {
					return true;
				}
			}

		});

		this.fileBrowserSheet.open(window, new SheetCloseListener() {
			@Override
			public void sheetClosed(Sheet sheet) {
				Sequence<File> selectedFiles = fileBrowserSheet
						.getSelectedFiles();
				// Only a single selection is imported; cancel, or zero or several selected files,
				// do nothing.
				if (sheet.getResult() && selectedFiles.getLength() == 1) {
					importFolder(selectedFiles.get(0), dialog, window, meter,
							importStatusLabel);
				}
			}

		});
	}

	public static void importFolder(final File f, final Sheet progressDialog,
			final MainWindow window, Meter meter, Label importStatusLabel) {
		if (f == null) {
			return;
		}
		// A folder already stored under this absolute path is skipped with a warning, before any
		// dialog opens or task starts.
		if (DBHelper.getInstance().getFolderByPath(f.getAbsolutePath()) != null) {
			LOGGER.warn(f.getAbsolutePath() + " already exists");
			return;
		}

		if (progressDialog != null) {
			progressDialog.open(window);
		}

		// Runs on the calling thread and must finish before the task is built, because the task
		// receives the Folder it returns.
		Folder folder = FolderImporter.importFolder(f, false);
		task = new ThumbnailMakingTask(meter, importStatusLabel, folder);
		// The adapter runs the listener on the UI thread.
		task.execute(new TaskAdapter<Void>(new TaskListener<Void>() {
			@Override
			public void taskExecuted(Task<Void> task) {
				if (progressDialog != null) {
					progressDialog.close();
				}
				// Reloads the saved database so the new photographs show, then selects the first
				// showing image; with none showing, the selection is left unchanged.
				MainWindow.loadSavedDB();
				Photograph firstPhoto = ModelLocator.getInstance().getAllShowingImage()
						.isEmpty() ? null : ModelLocator.getInstance().getAllShowingImage().get(0);
				if (firstPhoto != null) {
					ModelLocator.getInstance().setCurrentlySelectedImage(
							firstPhoto);
				}
				EventManager.getInstance().publishEvent(
						new ApplicationEvent(EventType.IMPORT_COMPLETE));
			}

			@Override
			public void executeFailed(Task<Void> task) {
				// On failure only the dialog closes: no reload, selection change or completion
				// event follows.
				if (progressDialog != null) {
					progressDialog.close();
				}
			}
		}));
	}

	public void abortImport() {
		if (task != null) {
			task.abort();
		}
	}
}
