/*
 * Runs imports end to end against the shared window from Library.start and checks the stored rows,
 * the copied files and the catalog days through DBHelper. Each test makes its own numbered folder
 * of generated JPEGs. Rows from earlier tests stay in the database, so the checks look only at
 * that folder or at one day's catalog. Imports go through either the path dialog or the file
 * browser sheet, and most tests wait for IMPORT_COMPLETE or for the dialog to close before
 * asserting.
 */
package com.daldanex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daldanex.db.DBHelper;
import com.daldanex.event.EventType;
import com.daldanex.model.Catalog;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.Container;
import org.junit.Before;
import org.junit.Test;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.exif.ExifThumbnailDirectory;

public class ImportTest {
	private MainWindow window;

	@Before
	public void start() throws Exception {
		window = Library.start();
	}

	/**
	 * Reads the folder's photos by its stored id. folderOf fails the test if the folder was never
	 * imported.
	 */
	private List<Photograph> photosOf(File folder) {
		return DBHelper.getInstance().getAllPhotographsOfFolder(Library.folderOf(folder).getFolderId(), true);
	}

	/**
	 * Catalogs keep the year minus 1900 and a zero-based month, so photosOfDay(2021, 2, 4) matches
	 * year 121, month 2, date 4, which is the day stored under 2021/03/04. Only the first matching
	 * catalog is read.
	 */
	private List<Photograph> photosOfDay(int year, int month, int date) {
		for (Catalog catalog : DBHelper.getInstance().getAllCatalogs()) {
			if (catalog.getCatalogYear() == year - 1900 && catalog.getCatalogMonth() == month && catalog.getCatalogDate() == date) {
				return DBHelper.getInstance().getAllPhotographsOfCatalog(catalog.getCatalogId());
			}
		}
		throw new AssertionError("no catalog for " + year + "-" + month + "-" + date);
	}

	/**
	 * The folder holds photo0.jpg from newPhotoFolder, a copy of the exif.jpg resource one level
	 * down, and a text file. The plain photo is filed under its modification day 2020/05/06, and
	 * its 64 pixel source still yields a 160 wide thumbnail and a 1280 wide preview. The EXIF
	 * photo's thumbnail file is byte for byte the thumbnail embedded in its metadata, and that
	 * photo gets no preview.
	 */
	@Test
	public void importByPathCopiesEachPhotoIntoItsDayFolderWithThumbnailAndPreview() throws Exception {
		File folder = Library.newPhotoFolder(1);
		File exif = new File(folder, "sub/exif.jpg");
		FileUtils.copyURLToFile(getClass().getResource("/exif.jpg"), exif);
		FileUtils.write(new File(folder, "notes.txt"), "not a photo", "UTF-8");
		Library.importByPath(folder);

		Photograph plain = photosOf(folder).get(0);
		assertTrue(plain.getRawFilePath().endsWith("jphoto-manager/tnails/2020/05/06/photo0.jpg"));
		assertTrue(new File(plain.getRawFilePath()).isFile());
		assertEquals(160, ImageIO.read(new File(plain.getThumbnailPath())).getWidth());
		assertEquals(1280, ImageIO.read(new File(plain.getPreviewImagePath())).getWidth());
		assertEquals(Integer.valueOf(0), plain.getRatingValue());
		assertFalse(plain.isRejected() || plain.isSelected());

		// The subfolder is stored as a folder of its own, so its photo is looked up through sub
		// rather than through the top folder.
		Photograph withExif = photosOf(exif.getParentFile()).get(0);
		assertTrue(withExif.getRawFilePath().endsWith("jphoto-manager/tnails/2021/03/04/exif.jpg"));
		byte[] exifThumbnail = ImageMetadataReader.readMetadata(exif).getOrCreateDirectory(ExifThumbnailDirectory.class).getThumbnailData();
		assertArrayEquals(exifThumbnail, FileUtils.readFileToByteArray(new File(withExif.getThumbnailPath())));
		assertNull(withExif.getPreviewImagePath());

		// The day 2021-03-04 is passed with month 2, the zero-based form the catalogs keep.
		assertEquals(withExif.getPhotoId(), photosOfDay(2021, 2, 4).get(0).getPhotoId());
		// The check is at least one rather than exactly one, since other tests also file photos
		// under 6 May 2020.
		assertTrue(photosOfDay(2020, 4, 6).size() >= 1);
		// The meter and the status label keep these values after the import has completed.
		assertTrue(window.meter.getPercentage() > 0);
		assertTrue(window.importStatusLabel.getText().startsWith("Importing"));
		Library.waitUntilOpen(window.dialog, false);
	}

	/**
	 * Opens the file browser through the Import action, then chooses and confirms the folder on
	 * the UI thread while waiting for IMPORT_COMPLETE.
	 */
	@Test
	public void importFromTheFileBrowserImportsTheChosenFolder() throws Exception {
		final File folder = Library.newPhotoFolder(2);
		Library.perform("Import");
		Library.waitFor(EventType.IMPORT_COMPLETE, new Runnable() {
			public void run() {
				window.fileBrowserSheet.setSelectedFile(folder);
				window.fileBrowserSheet.close(true);
			}
		});
		assertEquals(2, photosOf(folder).size());
	}

	/**
	 * Imports one photo first, then reruns the path dialog with an empty path and then with the
	 * same path. Neither run may add a folder row or a second photo row.
	 */
	@Test
	public void anEmptyPathOrAFolderImportedBeforeImportsNothing() throws Exception {
		final File folder = Library.newPhotoFolder(1);
		Library.importByPath(folder);
		final int folders = DBHelper.getInstance().getallImportedFolders().size();
		for (final String path : new String[] { "", folder.getPath() }) {
			Library.perform("ImportFolder");
			// Confirms the dialog. No IMPORT_COMPLETE is awaited here, only the closing of
			// window.dialog.
			Library.onUi(Library.enterPath(path, true));
			Library.waitUntilOpen(window.dialog, false);
		}
		assertEquals(folders, DBHelper.getInstance().getallImportedFolders().size());
		assertEquals(1, photosOf(folder).size());
	}

	/**
	 * Both the path dialog and the file browser are closed with false.
	 */
	@Test
	public void aCancelledDialogImportsNothing() throws Exception {
		final File folder = Library.newPhotoFolder(1);
		Library.perform("ImportFolder");
		Library.onUi(Library.enterPath(folder.getPath(), false));
		Library.perform("Import");
		Library.onUi(new Runnable() {
			public void run() {
				window.fileBrowserSheet.setSelectedFile(folder);
				window.fileBrowserSheet.close(false);
			}
		});
		// A fixed pause gives any import that might have started time to store the folder before
		// the check.
		Thread.sleep(1000);
		assertNull(DBHelper.getInstance().getFolderByPath(folder.getAbsolutePath()));
	}

	/**
	 * Folders that hold only a text file, with the workspace cleared first, must still publish
	 * IMPORT_COMPLETE through both the path dialog and the file browser. waitFor fails after 60
	 * seconds otherwise.
	 */
	@Test
	public void aFolderWithoutPhotosCompletesTheImportWhenNothingIsShown() throws Exception {
		final File byPath = Library.newPhotoFolder(0);
		final File byBrowser = Library.newPhotoFolder(0);
		for (File folder : new File[] { byPath, byBrowser }) {
			FileUtils.write(new File(folder, "notes.txt"), "not a photo", "UTF-8");
		}
		Library.onUi(new Runnable() {
			public void run() {
				ModelLocator.getInstance().clearWorkspace();
			}
		});
		Library.importByPath(byPath);
		Library.perform("Import");
		Library.waitFor(EventType.IMPORT_COMPLETE, new Runnable() {
			public void run() {
				window.fileBrowserSheet.setSelectedFile(byBrowser);
				window.fileBrowserSheet.close(true);
			}
		});
		assertTrue(photosOf(byBrowser).isEmpty());
	}

	@Test
	public void aPhotoWithAnExifThumbnailButNoDateTakenIsNotStored() throws Exception {
		File folder = Library.newPhotoFolder(0);
		byte[] bytes = IOUtils.toByteArray(getClass().getResource("/exif.jpg"));
		// the DateTimeOriginal tag (0x9003, ASCII) becomes DateTimeDigitized (0x9004)
		for (int i = 0; i + 3 < bytes.length; i++) {
			// Every occurrence of the four bytes is rewritten, not only the first, and the edited
			// bytes are then written out as a new file.
			if (bytes[i] == (byte) 0x90 && bytes[i + 1] == 3 && bytes[i + 2] == 0 && bytes[i + 3] == 2) {
				bytes[i + 1] = 4;
			}
		}
		FileUtils.writeByteArrayToFile(new File(folder, "undated.jpg"), bytes);
		Library.importByPath(folder);
		assertTrue(photosOf(folder).isEmpty());
	}

	/**
	 * Sixty photos make the import last long enough for the press to land while it runs. The
	 * assertion only requires that fewer than all 60 were stored.
	 */
	@Test
	public void cancelStopsTheImport() throws Exception {
		final File folder = Library.newPhotoFolder(60);
		Library.perform("ImportFolder");
		Library.onUi(Library.enterPath(folder.getPath(), true));
		Library.waitUntilOpen(window.dialog, true);
		// Presses the third child of the dialog's content, which must be a Button for the cast to
		// pass.
		Library.press((Button) ((Container) window.dialog.getContent()).get(2));
		Library.waitUntilOpen(window.dialog, false);
		// the import's listener goes on after the dialog closes
		Thread.sleep(1000);
		// Any count below 60 passes, including zero.
		assertTrue(photosOf(folder).size() < 60);
	}
}
