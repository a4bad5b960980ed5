/*
 * Drives the window from Library.start through browsing. Each test imports a generated folder of
 * photos and picks a folder or a catalog day. It then checks the grid, the page counter and page
 * buttons, and moving between images by keys and by the navigation buttons. Components are found
 * by their child index, so a change in the order of the filter bar or of the navigation buttons
 * breaks these tests.
 */
package com.daldanex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.daldanex.model.Catalog;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;
import com.daldanex.ui.component.PreviewNavContainer;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.apache.pivot.collections.Sequence;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Keyboard;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;
import org.junit.Before;
import org.junit.Test;

public class BrowseTest {
	private MainWindow window;
	private ModelLocator model = ModelLocator.getInstance();

	@Before
	public void start() throws Exception {
		window = Library.start();
	}

	/**
	 * The filter bar holds the filter stars, then the counter and the page buttons.
	 */
	private Component filterBar(int index) {
		// Index 6 is the counter, 7 the previous page button and 8 the next page button, as the
		// paging test uses them.
		return window.oneStarTnailFilterBtn.getParent().get(index);
	}

	private String counter() {
		return ((Label) filterBar(6)).getText();
	}

	private Photograph shownPhoto(int index) {
		// The photograph that the grid's thumbnail at this index carries under IMAGE_DATA_KEY.
		return (Photograph) window.tnailGrid.get(index).getUserData().get(FocusableImageView.IMAGE_DATA_KEY);
	}

	@Test
	public void choosingAFolderShowsItsPhotosInTheGrid() throws Exception {
		File folder = Library.newPhotoFolder(3);
		Library.importByPath(folder);
		Library.chooseFolder(folder);
		assertEquals(folder.getAbsolutePath(), model.getCurrentlySelectedFolder().getLocalPath());
		assertEquals(3, window.tnailGrid.getLength());
		// The grid shows the model's photos in the same order and as the same objects.
		assertSame(model.getAllShowingImage().get(2), shownPhoto(2));
		assertEquals(Library.folderOf(folder).getFolderId(), shownPhoto(2).getFolderId());
		assertEquals("Showing 3-3 of 3", counter());
	}

	@Test
	public void aFolderOfMoreThanAHundredPhotosIsShownAPageAtATime() throws Exception {
		File folder = Library.newPhotoFolder(101);
		Library.importByPath(folder);
		Library.chooseFolder(folder);
		// With 101 photos the first page holds 100, counted as 0-100 of 101, and the previous page
		// button is off.
		assertEquals(100, window.tnailGrid.getLength());
		assertEquals("Showing 0-100 of 101", counter());
		assertFalse(filterBar(7).isEnabled());

		Library.press((Button) filterBar(8));
		// The second page holds only photo 100, and the next page button is off there.
		assertEquals(1, window.tnailGrid.getLength());
		assertSame(model.getAllPhotographsOfFolder().get(100), shownPhoto(0));
		assertEquals("Showing 100-101 of 101", counter());
		assertFalse(filterBar(8).isEnabled());

		Library.press((Button) filterBar(7));
		assertEquals(100, window.tnailGrid.getLength());
		assertSame(model.getAllPhotographsOfFolder().get(0), shownPhoto(0));
	}

	@Test
	public void choosingADayInTheCatalogTreeShowsThatDaysPhotos() throws Exception {
		// Its two photos are dated 3 February 2019, which the tree lists under 2019, FEB, 3.
		File folder = Library.newPhotoFolder(2, Library.day(2019, Calendar.FEBRUARY, 3));
		Library.importByPath(folder);
		Library.onUi(new Runnable() {
			public void run() {
				window.leftTabPane.setSelectedIndex(0);
			}
		});
		final Sequence.Tree.Path day = path(window.catalogTree.getTreeData(), "2019", "FEB", "3");
		Library.onUi(new Runnable() {
			public void run() {
				window.catalogTree.setSelectedPath(day);
			}
		});
		Catalog catalog = model.getCurrentlySelectedCatalog();
		// The catalog keeps the year less 1900, 119 for 2019, and counts months from 0, so
		// February is 1.
		assertEquals(Integer.valueOf(119), catalog.getCatalogYear());
		assertEquals(Integer.valueOf(1), catalog.getCatalogMonth());
		assertEquals(2, window.tnailGrid.getLength());
		assertEquals(Library.folderOf(folder).getFolderId(), shownPhoto(1).getFolderId());
		assertEquals(ModelLocator.ModeFlag.NavigationMode.CATALOG, model.getNavigationMode());
		Library.chooseFolder(folder);
	}

	/**
	 * Follows the texts level by level, taking the first node whose text matches and going into it
	 * when it is a branch; a text that is not found runs the index past the end and get throws.
	 */
	private Sequence.Tree.Path path(org.apache.pivot.collections.List<?> nodes, String... texts) {
		Sequence.Tree.Path path = new Sequence.Tree.Path();
		for (String text : texts) {
			int index = 0;
			while (!((TreeNode) nodes.get(index)).getText().equals(text)) {
				index++;
			}
			path.add(index);
			if (nodes.get(index) instanceof TreeBranch) {
				nodes = (TreeBranch) nodes.get(index);
			}
		}
		return path;
	}

	@Test
	public void arrowKeysAndTheNavigationButtonsMoveThroughTheFolder() throws Exception {
		File folder = Library.newPhotoFolder(3);
		Library.importByPath(folder);
		Library.chooseFolder(folder);
		List<Photograph> photos = model.getAllPhotographsOfFolder();
		assertSame(photos.get(0), model.getCurrentlySelectedImage());

		// The right arrow moves to the next photo.
		Library.pressKey(Keyboard.KeyCode.RIGHT);
		assertSame(photos.get(1), model.getCurrentlySelectedImage());

		Container navigation = null;
		// The navigation buttons sit beside the preview button; child 0 is previous and child 1 is
		// next.
		for (Component component : (Container) window.previewButton.getParent()) {
			if (component instanceof PreviewNavContainer) {
				navigation = (Container) component;
			}
		}
		Library.press((Button) navigation.get(1));
		assertSame(photos.get(2), model.getCurrentlySelectedImage());
		// On the last photo, next is off.
		assertFalse(navigation.get(1).isEnabled());

		Library.pressKey(Keyboard.KeyCode.LEFT);
		// The left arrow goes back to photo 1 and the previous button to photo 0, where previous
		// is off and next is on again.
		Library.press((Button) navigation.get(0));
		assertSame(photos.get(0), model.getCurrentlySelectedImage());
		assertFalse(navigation.get(0).isEnabled());
		assertTrue(navigation.get(1).isEnabled());
	}
}
