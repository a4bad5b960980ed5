/*
 * Builds the application's main window from BXML-bound components and connects them to the shared
 * model and event bus. The constructor registers named actions for cropping, rotation, white
 * balance, deletion, export and preview generation in the global Action map. initialize then hands
 * the namespace to child components, attaches tab, rating and cancel listeners, loads the saved
 * library on a background task and finally publishes INITIALIZATION_COMPLETE. Most user actions
 * work on the ModelLocator singleton's current folder or image rather than on state held in this
 * class. The task field is shared between the preview-generation action and the cancel button.
 */
package com.daldanex.ui;

import com.mivano.io.ImageImporter;
import com.daldanex.db.DBHelper;
import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventHandler;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;
import com.daldanex.ui.action.AutoWBAction;
import com.daldanex.ui.action.CropAction;
import com.daldanex.ui.action.ImportAction;
import com.daldanex.ui.action.ImportFolderAction;
import com.daldanex.ui.action.RotateAction;
import com.daldanex.ui.component.CatalogTreeView;
import com.daldanex.ui.component.FilterPanel;
import com.daldanex.ui.component.FolderTreeView;
import com.daldanex.ui.component.PreviewImagePane;
import com.daldanex.ui.component.PreviewNavContainer;
import com.daldanex.ui.component.ThumbnailPanel;
import com.daldanex.ui.component.ThumbnailPreviewPane;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.beans.Bindable;
import org.apache.pivot.collections.Map;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.util.Resources;
import org.apache.pivot.util.Vote;
import org.apache.pivot.util.concurrent.Task;
import org.apache.pivot.util.concurrent.TaskExecutionException;
import org.apache.pivot.util.concurrent.TaskListener;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.FileBrowserSheet;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.LinkButton;
import org.apache.pivot.wtk.MenuBar;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Meter;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.SheetCloseListener;
import org.apache.pivot.wtk.SheetStateListener;
import org.apache.pivot.wtk.SplitPane;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TabPaneSelectionListener;
import org.apache.pivot.wtk.TaskAdapter;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.Window;

public class MainWindow extends Window implements Bindable{

	public static String TNAIL_DIR = "/home/home/tnails/";

	@BXML ThumbnailPanel tnailGrid = null;

	MenuBar menuBar = null;
	@BXML FileBrowserSheet fileBrowserSheet;
	@BXML FolderTreeView folderTree;
	@BXML ThumbnailPreviewPane thumbnailPreviewPane;
	@BXML CatalogTreeView catalogTree;
	@BXML TabPane previewPane;
	@BXML Sheet dialog;
	@BXML Sheet importDialog;
	@BXML Meter meter;
	@BXML PreviewImageView previewImage;
	@BXML PreviewImageView fullImage;
	@BXML CardPane cardPane;
	@BXML LinkButton fullButton;
	@BXML LinkButton previewButton;
	@BXML LinkButton twoStarBtn;
	@BXML LinkButton oneStarBtn;
	@BXML LinkButton threeStarBtn;
	@BXML LinkButton fourStarBtn;
	@BXML LinkButton rejectTnailBtn;
	@BXML LinkButton oneStarTnailFilterBtn;
	@BXML LinkButton twoStarTnailFilterBtn;
	@BXML LinkButton threeStarTnailFilterBtn;
	@BXML LinkButton fourStarTnailFilterBtn;
	@BXML LinkButton fiveStarTnailFilterBtn;
	@BXML LinkButton fiveStarBtn;
	@BXML TabPane leftTabPane;
	@BXML SplitPane splitPane;
	@BXML Label importStatusLabel;
	@BXML LinkButton oneStarTnailBtn;
	@BXML LinkButton twoStarTnailBtn;
	@BXML LinkButton threeStarTnailBtn;
	@BXML LinkButton fourStarTnailBtn;
	@BXML LinkButton fiveStarTnailBtn;
	@BXML PreviewImagePane previewImagePane;
	@BXML TextInput folderPathToImport;

	@BXML
	private Sheet feedbackDialog;
	
	@BXML private FilterPanel filter;

	/**
	 * Both import actions are created with the window but get their namespace only in initialize;
	 * the cancel button calls abortImport on both of them.
	 */
	private ImportAction importAction = new ImportAction();
	private ImportFolderAction importFolderAction = new ImportFolderAction();

	@BXML private PreviewNavContainer previewNavBar;

	/**
	 * Holds the most recent preview-generation run so the cancel button can abort it; it stays
	 * null until GeneratePreview is first performed, and each later run replaces it.
	 */
	private PreviewMakingTask task;
	@BXML private PushButton cancelTask;



	/**
	 * Entries go into Pivot's process-wide named-action map, so a later put under the same name
	 * replaces the earlier entry, and every MainWindow constructed registers all of them again.
	 */
	public MainWindow() {
		Action.getNamedActions().put("crop",       new CropAction());
		// apply_crop is a RotateAction carrying CROP_IMAGE, like the rotate, flip and revert
		// entries below, which differ only in the event type they are given.
		Action.getNamedActions().put("apply_crop", new RotateAction(EventType.CROP_IMAGE));

		Action.getNamedActions().put("rotate_right", new RotateAction(EventType.ROTATE_RIGHT));
		Action.getNamedActions().put("rotate_left",  new RotateAction(EventType.ROTATE_LEFT));
		Action.getNamedActions().put("flip_horizontal", new RotateAction(EventType.FLIP_HORIZONTAL));
		Action.getNamedActions().put("flip_vertical", new RotateAction(EventType.FLIP_VERTICAL));
		Action.getNamedActions().put("revert_to_original", new RotateAction(EventType.REVERT_TO_ORIGINAL));
		
		Action.getNamedActions().put("AutoWB",     new AutoWBAction());
		
		Action.getNamedActions().put("DeleteFolder", new Action() {
			
			@Override
			public void perform(Component source) {
				ModelLocator.getInstance().deleteCurrentFolder();
			}
		});
		// true exports the raw original and false the generated preview; both branches of
		// ExportAction write under the same destination file name.
		Action.getNamedActions().put("ExportImage",    new ExportAction(true));
		Action.getNamedActions().put("ExportPreview",    new ExportAction(false));
		
		Action.getNamedActions().put("DeleteRejected",     new Action() {
			
			@Override
			public void perform(Component source) {
				ImageImporter.deleteAllRejected();
			}
		});
		
		Action.getNamedActions().put("GeneratePreview",   new Action() {
			public void perform(Component source)
			{
				// open a dialog box showing progress bar
				dialog.open(MainWindow.this);
				// The currently selected folder is captured when the action runs, and the task is
				// stored in the field so that the cancel button can abort it.
				task = new PreviewMakingTask(meter,importStatusLabel,
						ModelLocator.getInstance().
						getCurrentlySelectedFolder());

				// Both outcomes close the dialog, so a failed run does not leave the sheet over
				// the window. The adapter runs the listener on the UI thread.
				task.execute(new TaskAdapter<Void>(new TaskListener<Void>() {

					@Override
					public void executeFailed(Task<Void> task) {

						dialog.close();
					}

					@Override
					public void taskExecuted(Task<Void> task) {

						dialog.close();


					}
				}));
			}
		});

	}



	@Override
	public void initialize(Map<String, Object> namespace, URL location,
			Resources resources) {
		// Child views and both import actions get this window's namespace, location and resources;
		// some of them also receive the window itself.
		folderTree.initialize(namespace, location, resources, this);
		importAction.initialize(namespace, location, resources, this);
		importFolderAction.initialize(namespace, location, resources, this);
		filter.initialize(namespace, location, resources, this);

		// Pressing the preview link shows card 0 of the card pane.
		previewButton.getButtonPressListeners().add(new ButtonPressListener() {

			@Override
			public void buttonPressed(Button button) {

				cardPane.setSelectedIndex(0);
			}
		});
		// Two separate rating rows are built, one from the five preview star buttons and one from
		// the five thumbnail star buttons.
		new RatingComponent(oneStarBtn,twoStarBtn,threeStarBtn,fourStarBtn,fiveStarBtn).
			initialize();

		new RatingComponent(oneStarTnailBtn,twoStarTnailBtn,threeStarTnailBtn,
				fourStarTnailBtn,fiveStarTnailBtn).initialize();
		rejectTnailBtn.getButtonPressListeners().add(new FlagButtonListener());

		previewPane.getTabPaneSelectionListeners().add(new PreviewTabPaneSelectionListener());

		initializeTabPanes();
		
		catalogTree.initialize(namespace, location, resources, this);

		new LeftNavComponent(this).initialize();

		previewImagePane.initialize(namespace, location, resources);


		thumbnailPreviewPane.initialize(namespace, location, resources);
		// The database is read off the UI thread so startup does not wait for it. A failed read
		// leaves the lists null and is shown to the user.
		new Task<Void>(){

			@Override
			public Void execute() throws TaskExecutionException {
				// This runs on Pivot's background thread, so loadSavedDB writes the folder and
				// catalog lists into ModelLocator from outside the UI thread.
				loadSavedDB();
				if (ModelLocator.getInstance().getAllFolders() == null || ModelLocator.getInstance().getAllCatalogs() == null)
					throw new TaskExecutionException("The library could not be read");
				return null;
			}

		}.execute(new TaskAdapter<Void>(new TaskListener<Void>() {

			public void executeFailed(Task<Void> task) {
				Alert.alert(MessageType.ERROR, task.getFault().getMessage(), MainWindow.this);
			}

			@Override
			public void taskExecuted(Task<Void> task) {


			}

		}));
		// A change of the current folder or catalog returns the preview tab pane to tab 0; when it
		// was on another tab, PreviewTabPaneSelectionListener then switches the image mode to
		// THUMBNAIL.
		EventManager.getInstance().listenToEventType(new EventHandler() {

			@Override
			public void handle(ApplicationEvent event) {
				previewPane.setSelectedIndex(0);
			}

		}, EventType.CURRENT_FOLDER_CHANGED,EventType.CURRENT_CATALOG_CHANGED);

		previewNavBar.initialize(namespace,location,resources,this);

		cancelTask.getButtonPressListeners().add(new ButtonPressListener() {

			@Override
			public void buttonPressed(Button button) {
				System.out.println("Aborting the task");
				// All three possible jobs are aborted whichever one is running; task is null until
				// preview generation has been started once, hence the check.
				importAction.abortImport();
				if(task != null) {
					task.abort();
				}
				importFolderAction.abortImport();
			}
		});
		// A sheet closed while it still slides open only slides back, so the progress dialog is
		// closed again once it is open.
		dialog.getSheetStateListeners().add(new SheetStateListener.Adapter() {
			@Override
			public void sheetCloseVetoed(Sheet sheet, Vote reason) {
				// The retry runs 400 ms later on the UI thread; if that close is vetoed again,
				// this listener fires again and schedules another retry.
				ApplicationContext.scheduleCallback(new Runnable() {
					public void run() {
						dialog.close();
					}
				}, 400);
			}
		});
		// This is published right after the library load is started, not after it ends, so
		// listeners cannot rely on the folder and catalog lists being set yet.
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.INITIALIZATION_COMPLETE));
	}

	/**
	 * Static and free of UI calls, so it can run from the background task in initialize; it
	 * replaces both ModelLocator lists, folders first, then catalogs.
	 */
	public static void loadSavedDB() {

		long startTime = System.nanoTime();
		//load all list of folders 
		ModelLocator.getInstance().setAllFolders(DBHelper.getInstance().getallImportedFolders());
		//load all catalogs
		ModelLocator.getInstance().setAllCatalogs(DBHelper.getInstance().getAllCatalogs());
		long endTime = System.nanoTime(); 
		// The nanosecond difference is divided by 1,000,000 with integer division, so 2,750,000 ns
		// prints as 2 ms.
		System.out.println("MainWindow.loadSavedDB() finished in " + ((endTime-startTime)/1000000L) + " ms");
	}

	private void initializeTabPanes() {
		leftTabPane.getTabPaneSelectionListeners().add(new TabPaneSelectionListener() {

			@Override
			public Vote previewSelectedIndexChange(TabPane tabPane,
					int selectedIndex) {
				return Vote.APPROVE;
			}

			@Override
			public void selectedIndexChangeVetoed(TabPane tabPane, Vote reason) {

			}

			@Override
			public void selectedIndexChanged(TabPane tabPane,
					int previousSelectedIndex) {

				// Index -1 means no left tab is selected; the split then shrinks to 0.02 so the
				// left pane is nearly hidden, and any selection restores 0.15.
				if(tabPane.getSelectedIndex() == -1) {
					splitPane.setSplitRatio(0.02f);
				} else {
					splitPane.setSplitRatio(0.15f);
				}

				// Tab 0 selects catalog navigation and tab 1 folder navigation; any other index,
				// including -1, leaves the previous navigation mode in place.
				switch(tabPane.getSelectedIndex()) {
				case 0:
					ModelLocator.getInstance().
					setNavigationMode(ModelLocator.ModeFlag.NavigationMode.CATALOG);
					break;
				case 1:
					ModelLocator.getInstance().
					setNavigationMode(ModelLocator.ModeFlag.NavigationMode.FOLDER);
					break;
				}
			}
		});
	}
	////////////////////////////////////////////////////////////////////
	///////////////////   Inner Class Definitions   ////////////////////
	///////////////////////////////////////////////////////////////////


	interface UserFeedbackAction {

		void execute();
	}

	private final class ExportAction extends Action
	{
		private boolean exportOriginal = false;
		
		public ExportAction(boolean original)
		{
			this.exportOriginal = original;
		}
		
		/**
		 * Opens a save-to file browser over the window; the copy itself happens in the close
		 * listener, after the user has chosen a target.
		 */
		@Override
		public void perform(Component source) {

			fileBrowserSheet.setMode(FileBrowserSheet.Mode.SAVE_TO); 

			fileBrowserSheet.open(MainWindow.this,new SheetCloseListener() {

				@Override
				public void sheetClosed(Sheet sheet) {
					// A copy happens only when the sheet is not cancelled, exactly one entry is
					// chosen and it is a directory. Anything else closes the sheet without copying.
					Sequence<File> selectedFiles = fileBrowserSheet.getSelectedFiles();
					if(sheet.getResult() && selectedFiles.getLength() ==1) { 
						File folder = selectedFiles.get(0);
						if(folder.isDirectory()) {
							// The image is read when the sheet closes, not when the action was
							// performed, so a selection change while the sheet is open changes
							// what is exported.
							Photograph selectedPhoto = ModelLocator.getInstance().getCurrentlySelectedImage();
							try {
								// Both branches use getFileName() for the destination, so the
								// original and the preview land at the same path in a given
								// folder, and commons-io copyFile overwrites an existing file
								// there.
								if(exportOriginal)
								FileUtils.copyFile(new File(selectedPhoto.getRawFilePath()),  new File(folder,selectedPhoto.getFileName()));
								else 
									FileUtils.copyFile(new File(selectedPhoto.getPreviewImagePath()),  new File(folder,selectedPhoto.getFileName()));
							} catch (Exception e) {
								e.printStackTrace();
								// Any failure during the copy is printed and shown to the user in
								// an error alert; the sheet is already closed at this point.
								Alert.alert(MessageType.ERROR, "Export failed: " + e.getMessage(), MainWindow.this);
							}
						}
					}
				}

			});
		}
		
	}
	
	/**
	 * Keeps ModelLocator's image view mode in step with the preview tab pane: tab 1 means full
	 * view, and every other index, including -1 when nothing is selected, means thumbnails.
	 */
	private final class PreviewTabPaneSelectionListener implements
	TabPaneSelectionListener {

		@Override
		public Vote previewSelectedIndexChange(TabPane tabPane,
				int selectedIndex) {
			// Never vetoes, so every tab change goes through and reaches selectedIndexChanged.
			return Vote.APPROVE;
		}

		@Override
		public void selectedIndexChangeVetoed(TabPane tabPane, Vote reason) {

		}

		@Override
		public void selectedIndexChanged(TabPane tabPane,
				int previousSelectedIndex) {

			if(tabPane.getSelectedIndex()==1)
				ModelLocator.getInstance().setCurrentImageMode(ModelLocator.ModeFlag.ImageViewMode.FULL_VIEW);
			else
				ModelLocator.getInstance().setCurrentImageMode(ModelLocator.ModeFlag.ImageViewMode.THUMBNAIL);


		}
	}

}
