/*
 * Imports image files into a library tree laid out by date and records them through DBHelper.
 * importImages walks a folder tree and passes each file that SupportedFileFilter accepts to
 * importFile. importFile picks a date, gets or creates the catalog for it and copies the file into
 * base/yyyy/MM/dd. It writes a thumbnail, plus a preview for files without an embedded thumbnail,
 * then stores the photograph, its source folder and its catalog link. Other helpers save an edited
 * image beside its original, delete the selected folder's rejected images from disk and database,
 * and create a missing preview when an image is viewed.
 */
package com.mivano.io;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.exif.ExifThumbnailDirectory;
import com.mortennobel.imagescaling.ResampleOp;
import com.daldanex.db.DBHelper;
import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;
import com.daldanex.model.Catalog;
import com.daldanex.model.Folder;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;
import com.daldanex.ui.SupportedFileFilter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ImageImporter {
	
	private static final Logger LOGGER = Logger.getLogger(ImageImporter.class);

	// some basic configuration data
	public static final int PREVIEW_HEIGHT = 800;
	public static final int PREVIEW_WIDTH = 1280;
	public static final int THUMBNAIL_HEIGHT = 120;
	public static final int THUMBNAIL_WIDTH = 160;

	/**
	 * One shared filter decides which files importImages treats as images.
	 */
	private static SupportedFileFilter filefilter = new SupportedFileFilter();

	
	/**
	 * Returns null when anything fails, including a file name with no dot, from which RawConverter
	 * cannot strip an extension.
	 */
	public static File saveEditedImage(BufferedImage img, Photograph imgSource) {
		try {
			// The edited image is written to a new file with a unique name
			// next to the original instead of overwriting it
			File fileOriginal = new File(imgSource.getRawFilePath());
			String uuid = UUID.randomUUID().toString();
			String filenameWithoutExt = RawConverter.getFilenameWithoutExtension(imgSource.getFileName());
			File fileEdited = new File(fileOriginal.getParent(), filenameWithoutExt + "_" + uuid + ".jpg");
			ImageIO.write(img, "JPG", fileEdited);
			return fileEdited;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
    /**
     * Needs a selected folder; the query includes rejected images, and isRejected then picks them
     * out. Each image's files are deleted before its database row, and deleteQuietly does not
     * throw, so a missing file does not stop the loop.
     */
    public static void deleteAllRejected() {
		Folder folder = ModelLocator.getInstance().getCurrentlySelectedFolder();
		List<Photograph> rejectedList = DBHelper.getInstance().getAllPhotographsOfFolder(folder.getFolderId(), true);
		for (Photograph rejectedImage : rejectedList) {
			if (rejectedImage.isRejected()) {
				// delete all stored files
				String sThumbPath = rejectedImage.getThumbnailPath();
				if (sThumbPath != null)
				FileUtils.deleteQuietly(new File(sThumbPath));

				String sPreviewImagePath = rejectedImage.getPreviewImagePath();
				if (sPreviewImagePath != null) {
					FileUtils.deleteQuietly(new File(sPreviewImagePath));
				}
				String sRawFile = rejectedImage.getRawFilePath();
				if(sRawFile!=null)
				FileUtils.deleteQuietly(new File(sRawFile));

				// deleteImage commits at once, so each image leaves the database on its own.
				DBHelper.getInstance().deleteImage(rejectedImage.getPhotoId());

			}
		}

	}
    
	/**
	 * Subfolders are imported recursively and their results appended, so the list follows listing
	 * order depth first; files the filter rejects are ignored.
	 */
	public static List<Photograph> importImages(File baseFolder, boolean isRoot, String destinationFolder) {
		List<Photograph> importedImages = new ArrayList<Photograph>();
		if (baseFolder.isDirectory()) {
			File[] contents = baseFolder.listFiles();
			// Now for all children, call importFile
			for (File child : contents) {
				if (child.isFile() && filefilter.accept(child)) {

					// importFile returns a photograph even when its import failed, so the list can
					// hold entries that were never stored.
					importedImages.add(importFile(destinationFolder, child));

				} else if (child.isDirectory()) {
					importedImages.addAll(importImages(child, true, destinationFolder));
				}
			}
		}
		return importedImages;
	}

	
	 public static Photograph importFile(String destinationFolder, File child) {
			Photograph importedImage = new Photograph();
			// Set before the try, so even a failed import leaves the source path and name on the
			// returned object.
			importedImage.setOriginalPath(child.getAbsolutePath());
			importedImage.setFileName(child.getName());
			try {
				Metadata metadata = ImageMetadataReader.readMetadata(child);
				ExifThumbnailDirectory thumbnailDirectory = metadata.getOrCreateDirectory(ExifThumbnailDirectory.class);
				ExifSubIFDDirectory exif = metadata.getOrCreateDirectory(ExifSubIFDDirectory.class);
				String dateText = exif.getString(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL);
				LOGGER.debug("got "+dateText + " from EXIF");
				Catalog newCatalog = null; 
				// An embedded EXIF thumbnail selects the EXIF original date and is reused as the
				// thumbnail; otherwise the file's modified time is the date, and thumbnail and
				// preview are scaled from the decoded image.
				if (thumbnailDirectory.getThumbnailData() != null) {
					if (dateText != null) {
						newCatalog = DBHelper.getInstance().getOrCreateCatalog(dateText);
						// ALL_CATALOG_CHANGED is published on every import, whether the catalog
						// was new or found.
						EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.ALL_CATALOG_CHANGED));
						File destinationDirectory = getFolderFromDate(dateText, destinationFolder);
						File thumbnailFileData = new File(destinationDirectory, RawConverter.getFilenameForThumbnail(child));

						importedImage.setThumbnailPath(thumbnailFileData.getAbsolutePath());
						// if thumbnail already exists, do not write it
						if (!thumbnailFileData.exists()) {
							LOGGER.debug("Writing thumbnail to "+destinationDirectory);
							FileUtils.writeByteArrayToFile(thumbnailFileData, thumbnailDirectory.getThumbnailData());
						}

						// Copy the original file into the newly created
						// directory structure
						File fileOriginal = new File(destinationDirectory, child.getName());
						// The source stays where it is; the copy in the date folder becomes the
						// raw file path.
						FileUtils.copyFile(child, fileOriginal);

						// Paths are stored absolute here; savePhotographs shortens them only when
						// the destination path contains "/./".
						importedImage.setRawFilePath(fileOriginal.getAbsolutePath());
					} else {
						// Nothing is copied here, so nothing is stored either.
						System.err.println("Unable to import " + child);
						return importedImage;
					}
				} else {
					// Without an embedded thumbnail, use the last modified time as the date.

					Date dateParsed = new Date(child.lastModified());

					// This overload takes the base folder first, the opposite order to the String
					// overload used above.
					File destinationDirectory = getFolderFromDate(destinationFolder, dateParsed);
					newCatalog = DBHelper.getInstance().getOrCreateCatalog(dateParsed);
					EventManager.getInstance().publishEvent(new ApplicationEvent(EventType.ALL_CATALOG_CHANGED));
					File thumbnailFileData = new File(destinationDirectory, RawConverter.getFilenameForThumbnail(child));

					// Create a thumnail for the file
					BufferedImage image = ImageIO.read(child);
					if (image != null) {
						createScaledImage(thumbnailFileData, image, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
						// Create a preview image
						createScaledImage(new File(destinationDirectory, RawConverter.getFilenameForPreviewJPG(child)), image,
								PREVIEW_WIDTH, PREVIEW_HEIGHT);

						File fileOriginal = new File(destinationDirectory, child.getName());
						FileUtils.copyFile(child, fileOriginal);
						// getPath keeps the path relative when the destination base is relative,
						// unlike the absolute paths set beside it.
						importedImage.setRawFilePath(fileOriginal.getPath());
						importedImage.setPreviewImagePath(new File(destinationDirectory, RawConverter.getFilenameForPreviewJPG(child))
								.getAbsolutePath());
						importedImage.setThumbnailPath(thumbnailFileData.getAbsolutePath());
					} else {
						throw new RuntimeException("Can not read image " + child.getAbsolutePath());
					}
				}
				// Insert into the database
				importedImage.setFolderId(DBHelper.getInstance().getOrCreateFolder(child.getParent()).getFolderId());
				DBHelper.getInstance().savePhotographs(importedImage);
				// saveCatalogAssociation reads the photo id from importedImage, so the insert
				// before it must have set that id.
				DBHelper.getInstance().saveCatalogAssociation(newCatalog, importedImage);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return importedImage;
		}

	 // Creates the preview image next to the thumbnail if missing and records its path
	 public static void createPreviewImageForViewedItems(Photograph image, BufferedImage img) {
			try {
				File thumbFile = new File(image.getThumbnailPath());
				File destinationFolder = thumbFile.getParentFile();
				File original = new File(image.getRawFilePath());
				File filePreviewJpg = new File(destinationFolder, RawConverter.getFilenameForPreviewJPG(original));
				// isRawFileSupported always returns false, so for CR2 and NEF files this returns
				// with no preview written or recorded.
				if(ImageImporter.isRawFile(original) && !RawConverter.isRawFileSupported())
					return; 
				
				// An existing preview is not rewritten, but its path is still pushed to both the
				// in-memory model and the database.
				if (!filePreviewJpg.exists()) {
					createScaledImage(filePreviewJpg, img, PREVIEW_WIDTH, PREVIEW_HEIGHT);
				}
				
				LOGGER.info("Creating thumbnail for " + image.getFileName() + " at " + filePreviewJpg.getAbsolutePath());
				ModelLocator.getInstance().updatePreviewPath(image.getPhotoId(), filePreviewJpg.getAbsolutePath());
				DBHelper.getInstance().updatePreviewPath(image.getPhotoId(), filePreviewJpg.getAbsolutePath());
			} catch (Exception e) { 
				e.printStackTrace();
			}

		}

	 
	  /**
	   * An existing file is left as it is, so a preview or thumbnail is never regenerated unless
	   * it is deleted first.
	   */
	  public static void createScaledImage(File file, BufferedImage img, int MAX_WIDTH, int MAX_HEIGHT) throws IOException {
			if(file.exists())
				return;
			ImageIO.write(scaleImage(img, MAX_WIDTH, MAX_HEIGHT), "JPG", file);
		}

	  /**
	   * Keeps the aspect ratio and fills the box edge for the orientation, scaling small images up
	   * too. For example, 3000 by 2000 gives ratio 1.5 and, in a 1280 by 800 box, 1280 by 853;
	   * 2000 by 3000 gives ratio about 0.667 and 533 by 800.
	   */
	  public static BufferedImage scaleImage(BufferedImage img, int MAX_WIDTH, int MAX_HEIGHT) {
			int height = img.getHeight();
			int width = img.getWidth();
			float ratio = (float) width / height;
			int newHeight = height;
			int newWidth = width;

			if (ratio < 1) {
				newHeight = MAX_HEIGHT;
				newWidth = (int) (ratio * MAX_HEIGHT);
			} else {
				newWidth = MAX_WIDTH;
				newHeight = (int) (MAX_WIDTH / ratio);
			}

			return new ResampleOp(newWidth, newHeight).filter(img, null);
		}

	  /**
	   * Case-insensitive check of the name's ending; only .CR2 and .NEF count as raw.
	   */
	  public static boolean isRawFile(File f) {
			return (f.getName().toUpperCase().endsWith(".CR2"))||(f.getName().toUpperCase().endsWith(".NEF"));
		}

	  /**
		 * This function returns the destination folder for any image based on its
		 * date taken
		 */
		public static File getFolderFromDate(String dateTimeOriginal, String sBaseFolder) throws ParseException {
			// Text not in the colon-separated EXIF date form throws ParseException to the caller.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
			Date dateParsed = simpleDateFormat.parse(dateTimeOriginal);
			return getFolderFromDate(sBaseFolder,dateParsed);
		}
		private static File getFolderFromDate(String sBaseFolder,Date dateParsed){
			// Folders nest as year, month and day under the base, formatted in the default time
			// zone, and missing parents are created.
			SimpleDateFormat simpleDateFormatNew = new SimpleDateFormat("yyyy/MM/dd");
			String dateFolder = simpleDateFormatNew.format(dateParsed);
			File destinationDirectory = new File(sBaseFolder + "/" + dateFolder);
			if (!destinationDirectory.exists()) {
				destinationDirectory.mkdirs();
			}
			return destinationDirectory;
		}
}
