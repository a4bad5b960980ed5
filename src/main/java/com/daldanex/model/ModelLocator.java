/*
 * Central state for browsing and editing images: folder and catalog lists and selections, the
 * photos of the current folder or catalog, the page of up to 100 of them on show, the selected
 * image and its index, mode flags and editing state. Selecting a folder or catalog loads its
 * photos through DBHelper, which rebuilds page 1 and selects its first image, each step publishing
 * an event through EventManager. Editing uses processors loaded lazily from the current image's
 * files plus an ImageHolder. Setting the holder marks the model dirty, and updateCurrentImage
 * writes the files, updates the database and clears that state.
 */
package com.daldanex.model;

import com.mivano.io.ImageImporter;
import com.daldanex.db.DBHelper;
import com.daldanex.editing.JPEGImageProcessor;
import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * This is a singleton class which holds all the important states
 * of this program. Changes are announced through events.
 */
public class ModelLocator {
	private static final Logger LOGGER = Logger.getLogger(ModelLocator.class);

	/**
	 * Max # of images to be shown on browser mode
	 */
	public static final int MAX_IMAGE_PER_PAGE = 100;

	/**
	 * Created eagerly when the class loads, so getInstance always returns this same object.
	 */
	private static ModelLocator instance = new ModelLocator();

	/**
	 * All folders in backend
	 */
	private List<Folder> allFolders = new ArrayList<Folder>();

	/**
	 * Currently selected folder
	 */
	private Folder currentlySelectedFolder = null;

	/**
	 * All photographs inside the currently selected folder
	 */
	private List<Photograph> allPhotographsOfFolder = new ArrayList<Photograph>();

	/**
	 * The current page's slice of allPhotographsOfFolder, at most MAX_IMAGE_PER_PAGE entries. This
	 * list object is never reassigned, only cleared and refilled in place.
	 */
	private List<Photograph> allShowingImage = new ArrayList<Photograph>();

	/**
	 * The image that is currently selected
	 */
	private Photograph currentlySelectedImage = null;

	/**
	 * Position of the selected image in the whole folder list, not in the page. indexOf gives -1
	 * when the image is absent.
	 */
	private int currentlySelectedIndex;

	/**
	 * For paging purpose
	 */
	private int currentPage = 1;

	/**
	 * For paging purpose
	 */
	private int totalNumOfPagesPossible = 1;

	/**
	 * All catalogs in backend
	 */
	private List<Catalog> allCatalogs = new ArrayList<Catalog>();

	/**
	 * Currently selected catalog
	 */
	private Catalog currentlySelectedCatalog = null;

	/**
	 * multi selected images
	 */
	private List<Photograph> multiSelectedImages = new ArrayList<Photograph>();

	/**
	 * The mode flags are public mutable fields. The setters below change them in place, and only
	 * some of them publish VIEW_MODE_CHANGED.
	 */
	private ModeFlag currentMode = new ModeFlag();

	/**
	 * Full-size editing processor. It is loaded lazily from the raw file and set to null when
	 * another image is selected or after saving.
	 */
	private JPEGImageProcessor imageProcessor = null;

	/**
	 * Preview-size processor. It is loaded lazily from the preview file and dropped together with
	 * imageProcessor.
	 */
	private JPEGImageProcessor imagePreviewProcessor = null;

	/**
	 * if there are any unsaved changes on the image
	 */
	private boolean isDirty = false;

	/**
	 * holding currently edited image data
	 */
	private ImageHolder currentImageHolder = null;

	public static ModelLocator getInstance() {
		return instance;
	}

	/**
	 * Singleton
	 */
	private ModelLocator() {
	}

	/**
	 * @return the currentlySelectedImage
	 */
	public Photograph getCurrentlySelectedImage() {
		return currentlySelectedImage;
	}

	/**
	 * @param currentlySelectedImage
	 *            the currentlySelectedImage to set
	 */
	public void setCurrentlySelectedImage(Photograph currentlySelectedImage) {
	    // Cached processors are dropped only when the new image has a different photo id, so
	    // reselecting the same image keeps them. With no previous selection nothing is dropped; a
	    // null argument with a previous selection throws NullPointerException here.
	    if(null!=this.currentlySelectedImage && currentlySelectedImage.getPhotoId() != this.currentlySelectedImage.getPhotoId())
	        imageProcessor = imagePreviewProcessor = null;
		this.currentlySelectedImage = currentlySelectedImage;
		// The index is taken against the whole folder list, so next and previous continue from
		// this image even when it was picked on a later page.
		currentlySelectedIndex = allPhotographsOfFolder.indexOf(currentlySelectedImage);
		// Listeners are notified after both the image and the index are set, so they read
		// consistent values.
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.CURRENT_IMAGE_CHANGED));
	}

	/**
	 * Needs a loaded imageProcessor and a set currentImageHolder. It renders the full-size image
	 * from the processor and takes the preview and thumbnail from the holder.
	 */
	public void updateCurrentImage(){
		LOGGER.debug("ModelLocator.updateCurrentImage()");
		File rawFile = null;

		// A stored backup means the image was edited before and its id is reused. Otherwise a new
		// backup master is created for the photo and its id is used.
		BackupMaster backup = DBHelper.getInstance().getBackup(getCurrentlySelectedImage());
		Long masterId = null;
		if(backup==null){
			masterId = DBHelper.getInstance().creatBackupMaster(getCurrentlySelectedImage().getPhotoId());
		}else{
			masterId = backup.getBackupId();
		}

		// Rendered before the next step clears the processors.
		rawFile = ImageImporter.saveEditedImage(imageProcessor.createImage(), currentlySelectedImage);
		    
		LOGGER.debug("ModelLocator.updateCurrentImage()");
		LOGGER.debug(rawFile);
		// Clearing the processors makes the next edit reload from the newly saved files.
		imageProcessor = imagePreviewProcessor = null;
		
		File previewFile = ImageImporter.saveEditedImage(currentImageHolder.getPreviewImage(), currentlySelectedImage);
		LOGGER.debug("Saving "+previewFile);
		File tmbFile = ImageImporter.saveEditedImage(currentImageHolder.getThumbnailImage(), currentlySelectedImage);
		// With a backup kept, the files replaced here are copies from an earlier edit.
		if(backup!=null){
			// The photograph still holds its previous paths here, since they are replaced only
			// further down. On a first edit, when no backup existed, the old files stay on disk.
			FileUtils.deleteQuietly(new File(currentlySelectedImage.getRawFilePath()));
			FileUtils.deleteQuietly(new File(currentlySelectedImage.getPreviewImagePath()));
			FileUtils.deleteQuietly(new File(currentlySelectedImage.getThumbnailPath()));
		}
		DBHelper.getInstance().updatePreviewPath(getCurrentlySelectedImage().getPhotoId(), previewFile.getAbsolutePath(),rawFile.getAbsolutePath(),tmbFile.getAbsolutePath(),masterId);
		// The holder is consumed. The next edit must set a new one, which also marks the model
		// dirty again.
		currentImageHolder = null;

		// indexOf finds the entry equal to the current image. If the image is absent, it gives -1
		// and the get calls below throw.
		int indexInFolder = allPhotographsOfFolder.indexOf(currentlySelectedImage);
        currentlySelectedImage.setMasterId(masterId);

		allPhotographsOfFolder.get(indexInFolder).setPreviewImagePath(previewFile.getAbsolutePath());
		allPhotographsOfFolder.get(indexInFolder).setRawFilePath(rawFile.getAbsolutePath());
		allPhotographsOfFolder.get(indexInFolder).setThumbnailPath(tmbFile.getAbsolutePath());
		allPhotographsOfFolder.get(indexInFolder).setMasterId(masterId);
		isDirty = false;
	}

	/**
	 * Show Next image
	 */
	public void nextImage() {
		if (isNextAllowed()) {
			// Steps through the whole folder list; the page shown and allShowingImage are not
			// changed here.
			this.setCurrentlySelectedIndex(this.getCurrentlySelectedIndex() + 1);
			setCurrentlySelectedImage(this.getAllPhotographsOfFolder().get(getCurrentlySelectedIndex()));
		}
	}

	/**
	 * whether next image exist
	 */
	public boolean isNextAllowed() {
		// True while the index is below the last position. Example: 5 photos, index 3 gives 3 < 4,
		// so true; index 4 gives false. An empty list gives size-1 = -1, so false.
		if (getCurrentlySelectedIndex() < getAllPhotographsOfFolder().size() - 1)
			return true;
		else
			return false;
	}

	/**
	 * Show Prev image
	 */
	public void prevImage() {
		if (isPreviousAllowed()) {
			// isPreviousAllowed guarantees the index stays at 0 or above.
			setCurrentlySelectedIndex(getCurrentlySelectedIndex() - 1);
			setCurrentlySelectedImage(this.getAllPhotographsOfFolder().get(getCurrentlySelectedIndex()));
		}

	}

	/**
	 * whether prev image exist
	 */
	public boolean isPreviousAllowed() {
		if (getCurrentlySelectedIndex() > 0)
			return true;
		else
			return false;
	}

	/**
	 * @return the allFolders
	 */
	public List<Folder> getAllFolders() {
		return allFolders;
	}

	/**
	 * add a new folder
	 * 
	 * @param folder
	 */
	public void addFolder(Folder folder) {
		getAllFolders().add(folder);
		// Published on every add, with no duplicate check.
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.ALL_FOLDER_CHANGED));
	}

	/**
	 * remove a folder from the list only, without firing an event
	 * 
	 * @param folder
	 */
	public void removeFolder(Folder folder) {
		getAllFolders().remove(folder);
	}

	/**
	 * @return the currentlySelectedFolder
	 */
	public Folder getCurrentlySelectedFolder() {
		return currentlySelectedFolder;
	}

	/**
	 * @param currentlySelectedFolder
	 *            the currentlySelectedFolder to set
	 */
	public void setCurrentlySelectedFolder(Folder currentlySelectedFolder) {
		long beforeTime = System.nanoTime();
		this.currentlySelectedFolder = currentlySelectedFolder;
		LOGGER.trace("ModelLocator.setCurrentlySelectedFolder() finished in " + ((System.nanoTime() - beforeTime) / 1000) + " ms");
		// Published before the folder's photos are loaded, so handlers still see the previous
		// photo list and selection.
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.CURRENT_FOLDER_CHANGED));
		LOGGER.trace("ModelLocator.setCurrentlySelectedFolder() finished in " + ((System.nanoTime() - beforeTime) / 1000) + " ms");
		// Loading the photos resets paging and the selected image and publishes their events. A
		// null folder throws NullPointerException here, after the field is already set.
		this.setAllPhotographsOfFolder(DBHelper.getInstance().getAllPhotographsOfFolder(currentlySelectedFolder.getFolderId()));
		LOGGER.trace("ModelLocator.setCurrentlySelectedFolder() finished in " + ((System.nanoTime() - beforeTime) / 1000) + " ms");
	}

	/**
	 * @return the allPhotographsOfFolder
	 */
	public List<Photograph> getAllPhotographsOfFolder() {
		return allPhotographsOfFolder;
	}

	/**
	 * @param allPhotographsOfFolder
	 *            the allPhotographsOfFolder to set
	 */
	public void setAllPhotographsOfFolder(List<Photograph> allPhotographsOfFolder) {
		long startTime = System.nanoTime();
		// The list passed in is kept, not copied, so importImageToWorkspace later adds to it and
		// clearWorkspace empties it.
		this.allPhotographsOfFolder = allPhotographsOfFolder;

		allShowingImage.clear();
		LOGGER.trace("ModelLocator.setAllPhotographsOfFolder1() finished in " + ((System.nanoTime() - startTime) / 1000) + " ms");
		// The page count is the ceiling of size/100. Example: 250 photos give 250/100 = 2 with
		// remainder 50, so 3 pages, and page 1 shows indices 0 to 99. Exactly 100 photos take the
		// else branch with 1 page.
		if (allPhotographsOfFolder.size() > MAX_IMAGE_PER_PAGE) {
			allShowingImage.addAll(allPhotographsOfFolder.subList(0, MAX_IMAGE_PER_PAGE));
			totalNumOfPagesPossible = allPhotographsOfFolder.size() / MAX_IMAGE_PER_PAGE;
			if ((allPhotographsOfFolder.size() % MAX_IMAGE_PER_PAGE) > 0)
				totalNumOfPagesPossible++;
		} else {
			allShowingImage.addAll(allPhotographsOfFolder);
			totalNumOfPagesPossible = 1;
		}
		LOGGER.trace("ModelLocator.setAllPhotographsOfFolder2() finished in " + ((System.nanoTime()-startTime)/1000) + " ms");
		setCurrentPage(1);
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.ALL_IMAGE_CHANGED));
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.ALL_SHOWING_IMAGE_CHANGED));
		LOGGER.trace("ModelLocator.setAllPhotographsOfFolder3() finished in " + ((System.nanoTime()-startTime)/1000) + " ms");
		// setCurrentlySelectedImage needs an image, so for an empty list the selection is cleared
		// directly and the event is published here. The cached processors are left as they are in
		// that case.
		if (!allShowingImage.isEmpty()) {
			setCurrentlySelectedImage(allShowingImage.get(0));
		} else {
			currentlySelectedImage = null;
			currentlySelectedIndex = 0;
			EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.CURRENT_IMAGE_CHANGED));
		}
		long endTime = System.nanoTime();
		LOGGER.trace("ModelLocator.setAllPhotographsOfFolder() finished in " + ((endTime - startTime) / 1000) + " ms");
	}

	/**
	 * Works only in folder navigation mode and needs a selected folder. It deletes the folder from
	 * the database and the list, then selects the first remaining folder or empties the photo
	 * lists when none remain.
	 */
	public void deleteCurrentFolder() {
		if (this.getCurrentMode().navigationMode.equals(ModeFlag.NavigationMode.FOLDER)) {
			Folder targetFolder = currentlySelectedFolder;
			Long targetFolderId = targetFolder.getFolderId();
			DBHelper.getInstance().deleteFolder(targetFolderId);
			allFolders.remove(targetFolder);
			// Reassigning the same list is what publishes ALL_FOLDER_CHANGED.
			setAllFolders(allFolders);
			if (!allFolders.isEmpty())
				setCurrentlySelectedFolder(allFolders.get(0));
			else
				setAllPhotographsOfFolder(new ArrayList<Photograph>());
		} else {
			LOGGER.warn("Delete catalog not supported");
		}
	}

	/**
	 * @return the currentlySelectedIndex
	 */
	public int getCurrentlySelectedIndex() {
		return currentlySelectedIndex;
	}

	/**
	 * @param currentlySelectedIndex
	 *            the currentlySelectedIndex to set
	 */
	public void setCurrentlySelectedIndex(int currentlySelectedIndex) {
		this.currentlySelectedIndex = currentlySelectedIndex;
	}

	/**
	 * @return the allShowingImage
	 */
	public List<Photograph> getAllShowingImage() {
		return allShowingImage;
	}

	public void nextPage() {
		if (isNextPageAvailable()) {
			allShowingImage.clear();
			// Page p (counted from 1) covers indices (p-1)*100 up to p*100, so the next page
			// starts at currentPage*100. Example: 250 photos on page 2 give subList(200, min(300,
			// 250) = 250), 50 photos, and the page becomes 3.
			allShowingImage.addAll(allPhotographsOfFolder.subList(getCurrentPage() * MAX_IMAGE_PER_PAGE, Math.min((getCurrentPage() + 1) * MAX_IMAGE_PER_PAGE,
					allPhotographsOfFolder.size())));
			setCurrentPage(getCurrentPage() + 1);
			EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.ALL_SHOWING_IMAGE_CHANGED));
			// Selecting the first image of the new page also resets the index and may drop the
			// cached processors.
			if (!allShowingImage.isEmpty())
				setCurrentlySelectedImage(allShowingImage.get(0));
		}
	}

	public boolean isNextPageAvailable() {
		// totalNumOfPagesPossible is set only in setAllPhotographsOfFolder, so photos added by
		// importImageToWorkspace add no pages.
		if (getCurrentPage() < totalNumOfPagesPossible)
			return true;
		else
			return false;
	}

	public void previousPage() {
		if (isPreviousPageAvailable()) {
			allShowingImage.clear();
			// The previous page covers (currentPage-2)*100 up to (currentPage-1)*100. Example: on
			// page 3 this is subList(100, 200), and the page becomes 2. The max with 0 keeps the
			// start from going negative.
			allShowingImage.addAll(allPhotographsOfFolder.subList(Math.max(((getCurrentPage() - 2) * MAX_IMAGE_PER_PAGE), 0),
					Math.min((getCurrentPage() - 1) * MAX_IMAGE_PER_PAGE, allPhotographsOfFolder.size())));
			setCurrentPage(getCurrentPage() - 1);
			EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.ALL_SHOWING_IMAGE_CHANGED));
			if (!allShowingImage.isEmpty())
				setCurrentlySelectedImage(allShowingImage.get(0));
		}
	}

	public boolean isPreviousPageAvailable() {
		if (getCurrentPage() > 1)
			return true;
		else
			return false;
	}

	/**
	 * Updates the in-memory photo, then the database, then notifies. Like the status methods
	 * below, it needs a selected image.
	 */
	public void changeRating(int rating) {
		currentlySelectedImage.setRatingValue(rating);
		DBHelper.getInstance().changeRating(currentlySelectedImage.getPhotoId(), rating);
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.CURRENT_RATING_CHANGE));
	}

	public void rejectImage() {
		currentlySelectedImage.setRejected(true);
		// Rejecting uses its own database call, while the other status changes below save the
		// whole photograph through updateImage.
		DBHelper.getInstance().rejectImage(currentlySelectedImage.getPhotoId());
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.CURRENT_STATUS_CHANGE));
	}

	public void unRejectImage() {
		currentlySelectedImage.setRejected(false);
		DBHelper.getInstance().updateImage(currentlySelectedImage);
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.CURRENT_STATUS_CHANGE));
	}

	public void selectImage() {
		currentlySelectedImage.setSelected(true);
		DBHelper.getInstance().updateImage(currentlySelectedImage);
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.CURRENT_STATUS_CHANGE));
	}

	public void unSelectImage() {
		currentlySelectedImage.setSelected(false);
		DBHelper.getInstance().updateImage(currentlySelectedImage);
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.CURRENT_STATUS_CHANGE));
	}

	/**
	 * @return the allCatalogs
	 */
	public List<Catalog> getAllCatalogs() {
		return allCatalogs;
	}

	/**
	 * @param allCatalogs
	 *            the allCatalogs to set
	 */
	public void setAllCatalogs(List<Catalog> allCatalogs) {
		this.allCatalogs = allCatalogs;
		// Only the list changes; the selected catalog and the photos on show keep their values.
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.ALL_CATALOG_CHANGED));
	}

	/**
	 * @return the currentlySelectedCatalog
	 */
	public Catalog getCurrentlySelectedCatalog() {
		return currentlySelectedCatalog;
	}

	/**
	 * @param currentlySelectedCatalog
	 *            the currentlySelectedCatalog to set
	 */
	public void setCurrentlySelectedCatalog(Catalog currentlySelectedCatalog) {
		this.currentlySelectedCatalog = currentlySelectedCatalog;
		// As with folders, the event fires before the catalog's photos are loaded and paged.
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.CURRENT_CATALOG_CHANGED));
		setAllPhotographsOfFolder(DBHelper.getInstance().getAllPhotographsOfCatalog(currentlySelectedCatalog.getCatalogId()));
	}

	/**
	 * update all folders
	 * 
	 * @param allFolders
	 *            the allFolders to set
	 */
	public void setAllFolders(List<Folder> allFolders) {
		this.allFolders = allFolders;
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.ALL_FOLDER_CHANGED));
	}

	/**
	 * remove everything from workspace
	 */
	public void clearWorkspace() {
		// Only the two lists are emptied. The selected image, index, page and page count keep
		// their values, and ALL_IMAGE_CHANGED is not published.
		allShowingImage.clear();
		allPhotographsOfFolder.clear();
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.ALL_SHOWING_IMAGE_CHANGED));
	}

	/**
	 * do two things , 1. add the image to current workspace , 2. add the image
	 * to current showing image
	 * 
	 * @param photograph
	 */
	public void importImageToWorkspace(Photograph photograph) {
		// The photo joins the visible page only while it has room. Beyond 100, it goes only into
		// the folder list.
		if (allShowingImage.size() < MAX_IMAGE_PER_PAGE)
			allShowingImage.add(photograph);
		allPhotographsOfFolder.add(photograph);
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.IMAGE_IMPORTED));
	}

	public int getImageCounter() {
		// Index in the whole list of the first photo on the current page. Example: page 3 gives
		// (3-1)*100 = 200.
		return (getCurrentPage() - 1) * MAX_IMAGE_PER_PAGE;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	private void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * Update image's preview path 
	 * @param photoId
	 * @param previewPath
	 */
	public void updatePreviewPath(Long photoId, String previewPath) {
		// Updates only the first matching photo and publishes no event.
		for (Photograph photograph : allPhotographsOfFolder) {
			if (photograph.getPhotoId() == photoId) {
				photograph.setPreviewImagePath(previewPath);
				break;
			}
		}
	}

	public ModeFlag.ImageViewMode getCurrentImageMode() {
		return currentMode.currentImageMode;
	}

	/**
	 * Changing image view mode , e.g. to Preview mode
	 * 
	 * @param currentMode
	 */
	public void setCurrentImageMode(ModeFlag.ImageViewMode currentMode) {
		this.currentMode.currentImageMode = currentMode;
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.VIEW_MODE_CHANGED));
	}

	public ModeFlag.SelectMode getCurrentSelectMode() {
		return getCurrentMode().currentSelectMode;
	}

	/**
	 * @return the currentMode
	 */
	public ModeFlag getCurrentMode() {
		return currentMode;
	}

	/**
	 * Changing image selection mode, e.g. to multiple select mode
	 * 
	 * @param currentSelectMode
	 */
	public void setCurrentSelectMode(ModeFlag.SelectMode currentSelectMode) {
		// Unlike the other mode setters, this one publishes no event.
		this.getCurrentMode().currentSelectMode = currentSelectMode;
	}

	public void clearMultiSelectImages() {
		getMultiSelectedImages().clear();
	}

	/**
	 * Add a new photo to the list of images that are currently selected ,
	 * regardless whether it's actually selected
	 * 
	 * @param photograph
	 */
	public void addToMultiselectImages(Photograph photograph) {
		// The currently selected image is put in first, so a multi-selection starts with it. If
		// that image is added again, the list holds it twice.
		if (getMultiSelectedImages().isEmpty())
			getMultiSelectedImages().add(currentlySelectedImage);
		getMultiSelectedImages().add(photograph);
		LOGGER.debug(photograph.getFileName());
	}

	/**
	 * @return the multiSelectedImages
	 */
	public List<Photograph> getMultiSelectedImages() {
		return multiSelectedImages;
	}

	/**
	 * Get current navigation mode
	 */
	public ModeFlag.NavigationMode getNavigationMode() {
		return getCurrentMode().navigationMode;
	}

	/**
	 * change current navigation mode , e.g. to Catalog
	 */
	public void setNavigationMode(ModeFlag.NavigationMode navigationMode) {
		getCurrentMode().navigationMode = navigationMode;
		EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.VIEW_MODE_CHANGED));
	}

	/**
	 * @param currentMode
	 *            the currentMode to set
	 */
	public void setCurrentMode(ModeFlag currentMode) {
		// Replaces the whole flag set and publishes no event.
		this.currentMode = currentMode;
	}

	/**
	 * Return the cached image processor, loading it from the raw file of the
	 * current image if none is loaded yet.
	 */
	public JPEGImageProcessor getOrLoadImageProcessor() {
		// Loaded once and cached until the selection changes or updateCurrentImage runs.
		if (imageProcessor == null) {
			try {
				imageProcessor = JPEGImageProcessor.createImageProcessor(ImageIO.read(new File(currentlySelectedImage.getRawFilePath())));
			} catch (Exception e) {
				// Any exception from reading or building is replaced by this RuntimeException
				// naming the path. The cause is not attached.
				throw new RuntimeException("Can not read file " + currentlySelectedImage.getRawFilePath());
			}
		}
		return imageProcessor;
	}

	/**
	 * Return the cached preview processor, kept apart from the full-size one,
	 * loading it from the preview image of the current image if none is loaded yet.
	 */
	public JPEGImageProcessor getOrLoadImagePreviewProcessor() {
		if (imagePreviewProcessor == null) {
			try {
				// Read from the preview file, not the raw file, so edits on it work at preview
				// size.
				imagePreviewProcessor = JPEGImageProcessor.createImageProcessor(ImageIO.read(new File(currentlySelectedImage.getPreviewImagePath())));
			} catch (Exception e) {
				throw new RuntimeException("Can not read file " + currentlySelectedImage.getPreviewImagePath());
			}
		}
		return imagePreviewProcessor;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	public void setCurrentImageHolder(ImageHolder currentImageHolder) {
		this.currentImageHolder = currentImageHolder;
		// Setting any holder, even null, marks the model dirty; updateCurrentImage clears the
		// flag.
		this.isDirty = true;
	}

	public ImageHolder getCurrentImageHolder() {
		return currentImageHolder;
	}

    /**
     * Replaces the cached full-size processor. updateCurrentImage renders from whatever is stored
     * here.
     */
    public void setImageProcessor(JPEGImageProcessor imageProcessor) {
        this.imageProcessor = imageProcessor;
    }

    /**
	 * This state is hold for the main panel.
	 */
	public static class ModeFlag {
		/**
		 * The current mode of the image console.
		 */
		public static enum ImageViewMode {
			THUMBNAIL, PREVIEW, FULL_VIEW
		};

		public static enum NavigationMode {
			FOLDER, CATALOG
		};

		public static enum SelectMode {
			SINGLE, MULTIPLE
		};

		public static enum CropMode {
			NO_CROP, CROP_ALLOWED, CROPPING_SELECTION
		};

		/**
		 * Defaults are thumbnail view, folder navigation, single select and no crop. cropMode has
		 * no accessor in ModelLocator and is read and written as a field.
		 */
		public ModeFlag.ImageViewMode currentImageMode = ImageViewMode.THUMBNAIL;

		public ModeFlag.NavigationMode navigationMode = NavigationMode.FOLDER;

		public ModeFlag.SelectMode currentSelectMode = SelectMode.SINGLE;

		public ModeFlag.CropMode cropMode = CropMode.NO_CROP;
	}

}
