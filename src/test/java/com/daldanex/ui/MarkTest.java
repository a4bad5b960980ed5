/*
 * Checks the marks a user puts on photos: the current photo and multi-selection by thumbnail
 * clicks, star ratings, rating filters, reject and select toggles, and the two delete actions.
 * Each test imports a fresh folder through Library and chooses it in the folder tree, then drives
 * buttons, keys or ModelLocator calls. Results are read back both from the model and from the
 * database. The window, model and database are shared by all tests, and the filter test ends with
 * its filter off.
 */
package com.daldanex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.daldanex.db.DBHelper;
import com.daldanex.model.Catalog;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;
import com.daldanex.ui.component.SelectButton;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Keyboard;
import org.apache.pivot.wtk.Label;
import org.junit.Before;
import org.junit.Test;

public class MarkTest {
	private MainWindow window;
	private ModelLocator model = ModelLocator.getInstance();
	private DBHelper db = DBHelper.getInstance();

	@Before
	public void start() throws Exception {
		window = Library.start();
	}

	/**
	 * Imports the folder and then chooses it, so the model's list for the current folder is this
	 * folder's photos.
	 */
	private List<Photograph> photosIn(File folder) throws Exception {
		Library.importByPath(folder);
		Library.chooseFolder(folder);
		return model.getAllPhotographsOfFolder();
	}

	/**
	 * Reloads the row by id, so assertions see what was persisted rather than the in-memory
	 * object. The result is null once the row is deleted.
	 */
	private Photograph stored(Photograph photograph) {
		return db.selectImage(photograph.getPhotoId());
	}

	/**
	 * A plain click makes photo 1 current and shows its file name in the preview pane's label. A
	 * click with Control held adds photo 2 to the multi-selection and leaves photo 1 current.
	 */
	@Test
	public void clickingAThumbnailMakesItsPhotoCurrentAndCtrlClicksAddToTheSelection() throws Exception {
		List<Photograph> photos = photosIn(Library.newPhotoFolder(3));
		Library.click(window.tnailGrid.get(1));
		assertSame(photos.get(1), model.getCurrentlySelectedImage());
		assertEquals(photos.get(1).getFileName(), ((Label) window.thumbnailPreviewPane.get(1)).getText());

		// The press and release reach the folder tree's key listeners, which the test expects to
		// track the Control key for the next click.
		Library.pressKey(KeyEvent.VK_CONTROL);
		Library.click(window.tnailGrid.get(2));
		Library.releaseKey(KeyEvent.VK_CONTROL);
		assertSame(photos.get(1), model.getCurrentlySelectedImage());
		assertTrue(model.getMultiSelectedImages().contains(photos.get(2)));

		Library.click(window.tnailGrid.get(0));
		assertSame(photos.get(0), model.getCurrentlySelectedImage());
	}

	/**
	 * With both image files deleted, clicking the photo must show a 16 pixel wide image in the
	 * preview pane.
	 */
	@Test
	public void aPhotoWhoseFilesAreGoneShowsThePlaceholder() throws Exception {
		List<Photograph> photos = photosIn(Library.newPhotoFolder(2));
		FileUtils.forceDelete(new File(photos.get(1).getThumbnailPath()));
		FileUtils.forceDelete(new File(photos.get(1).getPreviewImagePath()));
		Library.click(window.tnailGrid.get(1));
		assertEquals(16, ((ImageView) window.thumbnailPreviewPane.get(0)).getImage().getWidth());
	}

	/**
	 * Pressing a star stores that rating and turns the stars up to it green in both rows. Pressing
	 * the same star again resets the rating to 0, and the 5 key rates 5.
	 */
	@Test
	public void theStarsAndTheNumberKeysRateTheCurrentPhoto() throws Exception {
		List<Photograph> photos = photosIn(Library.newPhotoFolder(1));
		Library.press(window.threeStarTnailBtn);
		assertEquals(Integer.valueOf(3), stored(photos.get(0)).getRatingValue());
		for (Button star : new Button[] { window.oneStarTnailBtn, window.threeStarTnailBtn, window.threeStarBtn }) {
			assertTrue(Library.isGreen(star));
		}
		assertFalse(Library.isGreen(window.fourStarTnailBtn) || Library.isGreen(window.fourStarBtn));

		Library.press(window.threeStarTnailBtn);
		assertEquals(Integer.valueOf(0), stored(photos.get(0)).getRatingValue());
		assertFalse(Library.isGreen(window.oneStarTnailBtn) || Library.isGreen(window.oneStarBtn));

		Library.pressKey(Keyboard.KeyCode.N5);
		assertEquals(Integer.valueOf(5), stored(photos.get(0)).getRatingValue());
		assertTrue(Library.isGreen(window.fiveStarBtn));
	}

	/**
	 * Photo 0 is rated 2, photo 1 is rated 4, and photo 2 keeps the 0 it got at import. The
	 * three-star filter leaves only photo 1, and a second press shows all three again. In catalog
	 * mode the two-star filter leaves photos 0 and 1.
	 */
	@Test
	public void theFilterStarsShowOnlyPhotosRatedAtLeastThatMuchInFolderAndCatalogMode() throws Exception {
		File folder = Library.newPhotoFolder(3, Library.day(2018, Calendar.JULY, 9));
		List<Photograph> photos = photosIn(folder);
		Photograph rated = photos.get(1);
		// changeRating acts on the current photo, so each rating is set right after that photo is
		// made current.
		model.setCurrentlySelectedImage(photos.get(0));
		model.changeRating(2);
		model.setCurrentlySelectedImage(rated);
		model.changeRating(4);

		Library.press(window.threeStarTnailFilterBtn);
		assertEquals(1, model.getAllShowingImage().size());
		assertEquals(rated.getPhotoId(), model.getAllShowingImage().get(0).getPhotoId());
		assertTrue(Library.isGreen(window.threeStarTnailFilterBtn));
		Library.press(window.threeStarTnailFilterBtn);
		assertEquals(3, model.getAllShowingImage().size());

		Library.onUi(new Runnable() {
			public void run() {
				// Tab 0 switches to catalog mode.
				window.leftTabPane.setSelectedIndex(0);
			}
		});
		for (Catalog catalog : model.getAllCatalogs()) {
			// Year 118 and month 6 are July 2018 in the catalogs' year-minus-1900, zero-based
			// month form, the month of the day given to newPhotoFolder.
			if (catalog.getCatalogYear() == 118 && catalog.getCatalogMonth() == 6) {
				model.setCurrentlySelectedCatalog(catalog);
			}
		}
		Library.press(window.twoStarTnailFilterBtn);
		assertEquals(2, model.getAllShowingImage().size());
		Library.press(window.twoStarTnailFilterBtn);
		assertEquals(3, model.getAllShowingImage().size());

		// choosing a folder clears the filter, and the same star then filters again
		Library.press(window.twoStarTnailFilterBtn);
		Library.chooseFolder(folder);
		assertFalse(Library.isGreen(window.twoStarTnailFilterBtn));
		Library.press(window.twoStarTnailFilterBtn);
		assertEquals(2, model.getAllShowingImage().size());
		// Turns the filter off so later tests on the shared window see every photo.
		Library.press(window.twoStarTnailFilterBtn);
	}

	/**
	 * R rejects the photo and the reject button clears the mark. S toggles the select mark on each
	 * press. The SelectButton also toggles it and is green while the photo is selected.
	 */
	@Test
	public void theKeysAndButtonsToggleTheRejectAndSelectMarks() throws Exception {
		Photograph photo = photosIn(Library.newPhotoFolder(1)).get(0);
		Library.pressKey(Keyboard.KeyCode.R);
		assertTrue(stored(photo).isRejected());
		Library.press(window.rejectTnailBtn);
		assertFalse(stored(photo).isRejected());

		Library.pressKey(Keyboard.KeyCode.S);
		assertTrue(stored(photo).isSelected());
		Library.pressKey(Keyboard.KeyCode.S);
		assertFalse(stored(photo).isSelected());

		Button select = selectButton();
		Library.press(select);
		assertTrue(stored(photo).isSelected());
		assertTrue(Library.isGreen(select));
		Library.press(select);
		assertFalse(stored(photo).isSelected());
	}

	/**
	 * Finds the SelectButton among the reject button's siblings, the last one if there are
	 * several, and returns null if there is none.
	 */
	private Button selectButton() {
		Button select = null;
		for (Component component : window.rejectTnailBtn.getParent()) {
			if (component instanceof SelectButton) {
				select = (Button) component;
			}
		}
		return select;
	}

	/**
	 * Photo 0 is selected, then the Right key makes photo 1 current and the button loses its
	 * green. Pressing the button then selects photo 1, while photo 0 stays selected.
	 */
	@Test
	public void theSelectButtonFollowsTheCurrentPhoto() throws Exception {
		List<Photograph> photos = photosIn(Library.newPhotoFolder(2));
		Button select = selectButton();
		Library.press(select);
		Library.pressKey(Keyboard.KeyCode.RIGHT);
		assertFalse(Library.isGreen(select));
		Library.press(select);
		assertTrue(stored(photos.get(1)).isSelected());
		assertTrue(Library.isGreen(select));
		assertTrue(stored(photos.get(0)).isSelected());
	}

	@Test
	public void deleteRejectedRemovesTheRejectedPhotosFilesAndRows() throws Exception {
		File folder = Library.newPhotoFolder(2);
		List<Photograph> photos = photosIn(folder);
		Photograph rejected = photos.get(0);
		Photograph kept = photos.get(1);
		// Rejects the current photo, which the test takes to be photo 0 once the folder is chosen.
		model.rejectImage();
		Library.perform("DeleteRejected");
		assertNull(stored(rejected));
		// Both the raw copy and the thumbnail of the rejected photo are gone. The kept photo's
		// copy remains, and its folder has one row left.
		assertFalse(new File(rejected.getRawFilePath()).exists() || new File(rejected.getThumbnailPath()).exists());
		assertTrue(new File(kept.getRawFilePath()).exists());
		assertEquals(1, db.getAllPhotographsOfFolder(Library.folderOf(folder).getFolderId(), true).size());
	}

	/**
	 * The photo is dated 1 March 2017, so its catalogs can be found afterwards through year 117.
	 */
	@Test
	public void deleteFolderRemovesItsPhotosAndCatalogLinksAndChoosesTheNextFolder() throws Exception {
		File folder = Library.newPhotoFolder(1, Library.day(2017, Calendar.MARCH, 1));
		Photograph photo = photosIn(folder).get(0);
		Long folderId = Library.folderOf(folder).getFolderId();
		Library.perform("DeleteFolder");
		assertNull(db.getFolderByPath(folder.getAbsolutePath()));
		assertNull(stored(photo));
		for (Catalog catalog : db.getAllCatalogs()) {
			if (catalog.getCatalogYear() == 117) {
				assertTrue(db.getAllPhotographsOfCatalog(catalog.getCatalogId()).isEmpty());
			}
		}
		// The deleted folder is no longer current, and the first remaining folder in the model's
		// list is.
		assertFalse(folderId.equals(model.getCurrentlySelectedFolder().getFolderId()));
		assertSame(model.getAllFolders().get(0), model.getCurrentlySelectedFolder());
	}
}
