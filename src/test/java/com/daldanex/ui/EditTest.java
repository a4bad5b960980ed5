/*
 * Runs edits, reverts, preview generation and export against the started window with a one-photo
 * folder. Actions go through Library.perform by name, or straight to the preview view's handler
 * when a test needs the result at once. Work done in the background is awaited with waitUntil,
 * mostly by polling the photograph's database row. Edits store their result under new paths and
 * keep the original file, recorded in a backup, for revert.
 */
package com.daldanex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.daldanex.db.DBHelper;
import com.daldanex.model.BackupMaster;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.pivot.wtk.ActivityIndicator;
import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.effects.OverlayDecorator;
import org.junit.Before;
import org.junit.Test;

public class EditTest {
	private MainWindow window;
	private ModelLocator model = ModelLocator.getInstance();
	private DBHelper db = DBHelper.getInstance();

	@Before
	public void start() throws Exception {
		window = Library.start();
	}

	/**
	 * Imports a folder of one photo and makes that photo current.
	 */
	private Photograph importOne(File photo) throws Exception {
		// The folder comes from newPhotoFolder(0) and holds only this photo, so choosing it makes
		// the photo current.
		Library.importByPath(photo.getParentFile());
		Library.chooseFolder(photo.getParentFile());
		return model.getCurrentlySelectedImage();
	}

	private Photograph importPlain(int width, int height, Color color) throws Exception {
		File folder = Library.newPhotoFolder(0);
		File photo = new File(folder, "plain.jpg");
		Library.writeJpeg(photo, width, height, color, Library.day(2020, 4, 6));
		return importOne(photo);
	}

	private Photograph importWithExif() throws Exception {
		File photo = new File(Library.newPhotoFolder(0), "exif.jpg");
		FileUtils.copyURLToFile(getClass().getResource("/exif.jpg"), photo);
		return importOne(photo);
	}

	/**
	 * Polls the database row until its raw path differs from before, which is how a finished
	 * background edit shows.
	 */
	private void waitForNewFile(final Photograph photo, final String before) throws Exception {
		Library.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !before.equals(db.selectImage(photo.getPhotoId()).getRawFilePath());
			}
		});
	}

	private BufferedImage rawImage(Photograph photo) throws Exception {
		// Reads the file the row points at now, not the path held by the test's object.
		return ImageIO.read(new File(db.selectImage(photo.getPhotoId()).getRawFilePath()));
	}

	private void showPreviewTab(final int index) throws Exception {
		Library.onUi(new Runnable() {
			public void run() {
				window.previewPane.setSelectedIndex(index);
			}
		});
	}

	@Test
	public void generatePreviewsMakesThePreviewsThatAreMissing() throws Exception {
		final Photograph photo = importWithExif();
		Library.perform("GeneratePreview");
		Library.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return db.selectImage(photo.getPhotoId()).getPreviewImagePath() != null;
			}
		});
		// The generated preview is expected to be 1280 pixels wide.
		assertEquals(1280, ImageIO.read(new File(db.selectImage(photo.getPhotoId()).getPreviewImagePath())).getWidth());
	}

	@Test
	public void thePreviewTabShowsThePreviewMakingItWhenMissing() throws Exception {
		Photograph photo = importWithExif();
		// Choosing tab 1 must create the missing preview and show it at once; tab 0 is chosen
		// again at the end.
		showPreviewTab(1);
		assertNotNull(db.selectImage(photo.getPhotoId()).getPreviewImagePath());
		assertEquals(1280, window.previewImage.getImage().getWidth());
		showPreviewTab(0);
	}

	@Test
	public void rotatingSavesNewFilesAndKeepsABackupOfTheOriginal() throws Exception {
		Photograph photo = importPlain(64, 48, Color.BLUE);
		String original = photo.getRawFilePath();
		// Rotating 64 by 48 clockwise gives 48 by 64 in a new file, with new preview and thumbnail
		// files, while the original file stays and the backup holds its path.
		Library.perform("rotate_right");
		waitForNewFile(photo, original);

		Photograph edited = db.selectImage(photo.getPhotoId());
		assertEquals(48, rawImage(photo).getWidth());
		assertEquals(64, rawImage(photo).getHeight());
		assertTrue(new File(edited.getPreviewImagePath()).isFile() && new File(edited.getThumbnailPath()).isFile());
		BackupMaster backup = db.getBackup(edited);
		assertEquals(original, backup.getRawFilePath());
		assertTrue(new File(original).isFile());
	}

	@Test
	public void aDragInCropModeAndApplyCropCropTheDraggedRegion() throws Exception {
		final Photograph photo = importPlain(400, 300, Color.GREEN);
		showPreviewTab(1);
		Library.perform("crop");
		// the preview is drawn fitted and centred in the view
		int width = window.previewImage.getWidth();
		int height = window.previewImage.getHeight();
		// For a 640 by 600 view the scale is 0.5, left 0, top 60 and step 160, so the drag runs
		// from (160,220) to (480,380).
		float scale = Math.min(width / 1280f, height / 960f);
		final int left = (int) (width - 1280 * scale) / 2;
		final int top = (int) (height - 960 * scale) / 2;
		// the preview is 3.2 times the photo: the drag covers 100 to 300 by 100 to 200 of the photo
		final int step = (int) (320 * scale);
		Library.onUi(new Runnable() {
			public void run() {
				// Each registered mouse listener gets the press and the release directly, with no
				// moves between them.
				for (ComponentMouseButtonListener listener : window.previewImage.getComponentMouseButtonListeners()) {
					listener.mouseDown(window.previewImage, Mouse.Button.LEFT, left + step, top + step);
					listener.mouseUp(window.previewImage, Mouse.Button.LEFT, left + 3 * step, top + 2 * step);
				}
			}
		});
		Library.perform("apply_crop");
		waitForNewFile(photo, photo.getRawFilePath());
		// The delta of 3 allows for the truncated scale, offsets and step.
		assertEquals(200, rawImage(photo).getWidth(), 3);
		assertEquals(100, rawImage(photo).getHeight(), 3);
		showPreviewTab(0);
	}

	@Test
	public void applyCropWithoutADragCropsNothingAndEndsCropMode() throws Exception {
		Photograph photo = importPlain(64, 48, Color.YELLOW);
		// no selection yet, as after a start
		Field selection = PreviewImageView.class.getDeclaredField("roiRect");
		selection.setAccessible(true);
		selection.set(window.previewImage, null);
		Library.perform("crop");
		Library.perform("apply_crop");
		// Crop mode ends and the raw path is unchanged, so nothing was saved.
		assertEquals(ModelLocator.ModeFlag.CropMode.NO_CROP, model.getCurrentMode().cropMode);
		assertEquals(photo.getRawFilePath(), db.selectImage(photo.getPhotoId()).getRawFilePath());
	}

	@Test
	public void aFailedWhiteBalanceStopsTheBusyIndicator() throws Exception {
		Photograph photo = importPlain(64, 48, Color.PINK);
		// With the raw file gone the white balance cannot load the image; the test passes only
		// once the busy indicator stops.
		FileUtils.forceDelete(new File(photo.getRawFilePath()));
		Library.perform("AutoWB");
		// The indicator is child 0 of the overlay on the first decorator of the preview view.
		final ActivityIndicator indicator = (ActivityIndicator) ((Container) ((OverlayDecorator) window.previewImage
				.getDecorators().get(0)).getOverlay()).get(0);
		Library.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !indicator.isActive();
			}
		});
	}

	@Test
	public void theFullSizeProcessorIsNotThePreviewOne() throws Exception {
		importPlain(64, 48, Color.ORANGE);
		// The preview processor works on the 1280 wide preview, while the full processor, which
		// the edit handler uses, holds the 64 wide raw image.
		assertEquals(1280, model.getOrLoadImagePreviewProcessor().createImage().getWidth());
		assertEquals(64, model.getOrLoadImageProcessor().createImage().getWidth());
	}

	@Test
	public void autoWhiteBalanceEvensOutAColourCast() throws Exception {
		// Channel means of about 200, 140 and 90 give a gray of 143.3 and gains of about 0.72,
		// 1.02 and 1.59, which bring each channel to about 143.
		Photograph photo = importPlain(64, 48, new Color(200, 140, 90));
		// Called directly on this thread, so the test reads the file right after without waiting.
		window.previewImage.handler.fixWB();
		BufferedImage balanced = rawImage(photo);
		int pixel = balanced.getRGB(40, 30);
		int red = (pixel >> 16) & 0xff, green = (pixel >> 8) & 0xff, blue = pixel & 0xff;
		// The allowance of 20 leaves room for stored values that are not exact.
		assertTrue(Math.abs(red - blue) < 20 && Math.abs(red - green) < 20);
	}

	@Test
	public void revertBringsBackTheOriginalAndRemovesTheEditedFiles() throws Exception {
		Photograph photo = importPlain(64, 48, Color.RED);
		String original = db.selectImage(photo.getPhotoId()).getRawFilePath();
		// Each direct edit saves new files at once, so the row read after it holds that edit's
		// paths.
		window.previewImage.handler.flipHorizontal();
		Photograph firstEdit = db.selectImage(photo.getPhotoId());
		window.previewImage.handler.flipVertical();
		Photograph secondEdit = db.selectImage(photo.getPhotoId());
		Library.perform("revert_to_original");

		// Revert must bring the original path back in both the database and the model, delete the
		// files of each edit, and keep the original file.
		assertEquals(original, db.selectImage(photo.getPhotoId()).getRawFilePath());
		assertEquals(original, model.getCurrentlySelectedImage().getRawFilePath());
		for (Photograph edit : new Photograph[] { firstEdit, secondEdit }) {
			assertFalse(new File(edit.getRawFilePath()).exists() || new File(edit.getPreviewImagePath()).exists()
					|| new File(edit.getThumbnailPath()).exists());
		}
		assertTrue(new File(original).isFile());
	}

	@Test
	public void revertStillWorksAfterThePreviewsAreGenerated() throws Exception {
		final Photograph photo = importPlain(64, 48, Color.MAGENTA);
		String original = db.selectImage(photo.getPhotoId()).getRawFilePath();
		window.previewImage.handler.flipHorizontal();
		// Generating previews replaces the preview path with one ending in .preview.jpg; revert
		// runs only after that path is stored and the dialog has closed.
		Library.perform("GeneratePreview");
		Library.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return db.selectImage(photo.getPhotoId()).getPreviewImagePath().endsWith(".preview.jpg");
			}
		});
		Library.waitUntilOpen(window.dialog, false);
		Library.perform("revert_to_original");
		assertEquals(original, db.selectImage(photo.getPhotoId()).getRawFilePath());
	}

	@Test
	public void exportCopiesTheOriginalOrThePreviewIntoTheChosenFolder() throws Exception {
		final Photograph photo = importPlain(64, 48, Color.CYAN);
		for (final String action : new String[] { "ExportImage", "ExportPreview" }) {
			// Each action exports into its own folder under photos in the working directory, and
			// the copy keeps the name plain.jpg.
			final File target = new File("photos/" + action).getAbsoluteFile();
			target.mkdirs();
			Library.perform(action);
			Library.onUi(new Runnable() {
				public void run() {
					window.fileBrowserSheet.setSelectedFile(target);
					window.fileBrowserSheet.close(true);
				}
			});
			Library.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return new File(target, "plain.jpg").isFile();
				}
			});
			// The image export must match the raw file byte for byte, and the preview export the
			// preview file.
			String source = action.equals("ExportImage") ? photo.getRawFilePath() : photo.getPreviewImagePath();
			assertTrue(FileUtils.contentEquals(new File(source), new File(target, "plain.jpg")));
		}
	}

	@Test
	public void aCancelledExportCopiesNothingAndAFailedOneIsShown() throws Exception {
		Photograph photo = importPlain(64, 48, Color.GRAY);
		final File target = new File("photos/failedExport").getAbsoluteFile();
		target.mkdirs();
		// The first pass cancels the sheet and then deletes the raw file; the second pass
		// confirms, but with nothing to copy the export fails, and that failure must show an
		// Alert.
		for (final boolean result : new boolean[] { false, true }) {
			Library.perform("ExportImage");
			Library.onUi(new Runnable() {
				public void run() {
					window.fileBrowserSheet.setSelectedFile(target);
					window.fileBrowserSheet.close(result);
				}
			});
			// Waits for the sheet to close before checking that no file was written.
			Library.waitUntilOpen(window.fileBrowserSheet, false);
			assertFalse(new File(target, "plain.jpg").exists());
			FileUtils.deleteQuietly(new File(photo.getRawFilePath()));
		}
		Alert alert = null;
		for (Component shown : window.getDisplay()) {
			if (shown instanceof Alert) {
				alert = (Alert) shown;
			}
		}
		assertNotNull(alert);
		alert.close();
	}
}
