/*
 * Imports a folder whose path the user types into an import sheet. After the sheet closes with a
 * positive result, it opens a progress sheet, skips folders already in the database, records the
 * folder with FolderImporter and runs a ThumbnailMakingTask in the background. On success it
 * reloads the database, selects the first showing photograph and publishes IMPORT_COMPLETE. The
 * task is held per instance, so abortImport only stops imports started by this action.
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
import org.apache.pivot.wtk.TextInput;

/**
 * Action for importing folders
 */
public class ImportFolderAction extends Action implements UIComponent {
	private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger
			.getLogger(ImportFolderAction.class);

	@BXML
	Sheet importDialog;
	private MainWindow window;
	@BXML
	TextInput folderPathToImport;
	@BXML
	FileBrowserSheet fileBrowserSheet;
	@BXML
	Sheet dialog;
	@BXML
	Meter meter;
	@BXML
	Label importStatusLabel;
	
	private ThumbnailMakingTask task;

	public ImportFolderAction() {
		Action.getNamedActions().put("ImportFolder", this);
	}

	@Override
	public void initialize(Map<String, Object> namespace, URL location,
			Resources resources, MainWindow mainWindow) {
		NamespaceHelper.initialize(namespace, this);
		this.window = mainWindow;
	}

	@Override
	public void perform(Component source) {
		// The path is read when the sheet closes; a cancel or an empty text skips the import.
		importDialog.open(window, new SheetCloseListener() {
			@Override
			public void sheetClosed(Sheet sheet) {
				String path = folderPathToImport.getText();
				if(!sheet.getResult() || path.isEmpty()) return;
				// The text is used as typed; a relative path resolves against the working
				// directory through getAbsolutePath below.
				final File f = new File(path);
				//TODO validate the path
				
				dialog.open(window);
				
				// The progress dialog is already open at this point, so a duplicate has to close
				// it before returning.
				if(DBHelper.getInstance().getFolderByPath(f.getAbsolutePath()) != null) {
					LOGGER.warn(f.getAbsolutePath() + " already exists");
					dialog.close();
					return;
				}
				
				// Runs synchronously inside the sheet listener, before the background task starts,
				// since the task needs the Folder returned here.
				Folder folder = FolderImporter.importFolder(f, false);
				task = new ThumbnailMakingTask(meter, importStatusLabel, folder);
				// The adapter runs the listener on the UI thread.
				task.execute(new TaskAdapter<Void>(new TaskListener<Void>() {
					@Override
					public void taskExecuted(Task<Void> task) {
						// Closed first so the progress sheet is gone before the reload and the
						// completion event's listeners run.
						dialog.close();			
						MainWindow.loadSavedDB();
						Photograph firstPhoto = ModelLocator.getInstance().getAllShowingImage().isEmpty() ? null : ModelLocator.getInstance().getAllShowingImage().get(0);
						if(firstPhoto != null) {
							ModelLocator.getInstance().setCurrentlySelectedImage(firstPhoto);
						}				
						EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.IMPORT_COMPLETE));
					}
					
					@Override
					public void executeFailed(Task<Void> task) {
						// Failure only closes the dialog; no reload or completion event follows.
						dialog.close();
					}
				}));
			}
			
		});
	}
	
	public void abortImport() {
		if(task != null) {
			task.abort();
		}
	}
}
