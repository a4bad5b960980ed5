/*
 * Provides the shared test harness. start launches the program once per JVM after removing earlier
 * settings, database and photo folders, and every test class reuses the same MainWindow. UI work
 * is pushed through onUi, and waits either poll with waitUntil or block on an event with waitFor,
 * each for up to 60 seconds. Photo folders are generated as small JPEGs under photos/N with a
 * chosen modification time. The input helpers call the components' listeners directly instead of
 * posting real mouse or key events.
 */
package com.daldanex.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.daldanex.db.DBHelper;
import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventHandler;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;
import com.daldanex.model.Folder;
import com.daldanex.model.ModelLocator;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentKeyListener;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.Keyboard;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.Window;
import org.apache.pivot.wtk.content.ButtonData;
import org.apache.pivot.wtk.media.Picture;

/**
 * Starts the program once, as MainFrame.main does, in the tests' working directory, and drives it
 * on the UI thread.
 */
public class Library {
	/**
	 * Set once by start and read by the helpers that reach into the window's components.
	 */
	static MainWindow window;
	/**
	 * Counts the folders made in this JVM, so each newPhotoFolder call gets a fresh photos/N
	 * directory.
	 */
	private static int folders = 0;

	/**
	 * synchronized together with the null check, so repeated or concurrent calls launch the
	 * program only once.
	 */
	public static synchronized MainWindow start() throws Exception {
		if (window == null) {
			// Removes anything in the working directory whose name starts with jphoto-manager,
			// plus the generated photos folder, so the first start begins with no settings,
			// database or thumbnails.
			for (File file : new File(".").getAbsoluteFile().listFiles()) {
				if (file.getName().startsWith("jphoto-manager") || file.getName().equals("photos")) {
					FileUtils.forceDelete(file);
				}
			}
			MainFrame.main(new String[0]);
			// Polls until the first display holds at least one window, and that first window is
			// then taken as the main window.
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return ApplicationContext.getDisplays().getLength() > 0 && ApplicationContext.getDisplays().get(0).getLength() > 0;
				}
			});
			window = (MainWindow) ApplicationContext.getDisplays().get(0).get(0);
			// Drains anything the window queued while opening.
			onUi(null);
		}
		return window;
	}

	/**
	 * Runs the code on the UI thread after what is queued there, then what the code queues.
	 */
	static void onUi(Runnable runnable) throws Exception {
		// The first invokeAndWait runs the code after everything already queued. The second runs
		// after anything that code queued with invokeLater, because the AWT queue is first in,
		// first out.
		Runnable nothing = new Runnable() {
			public void run() {
			}
		};
		EventQueue.invokeAndWait(runnable == null ? nothing : runnable);
		EventQueue.invokeAndWait(nothing);
	}

	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms, and the assertion fails with timed out once the 60 second deadline
		// passes. A met condition is followed by draining the UI queue.
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(50);
		}
		onUi(null);
	}

	/**
	 * Runs the code on the UI thread and waits until the event is published.
	 */
	static void waitFor(EventType type, Runnable runnable) throws Exception {
		final CountDownLatch latch = new CountDownLatch(1);
		// The listener is registered before the code runs, so an event published during that code
		// is still counted.
		EventManager.getInstance().listenToEventType(type, new EventHandler() {
			public void handle(ApplicationEvent event) {
				latch.countDown();
			}
		});
		onUi(runnable);
		// Fails if the event has not arrived within 60 seconds. The last onUi lets UI work queued
		// by the event's handlers finish.
		assertTrue(type + " published", latch.await(60, TimeUnit.SECONDS));
		onUi(null);
	}

	static long day(int year, int month, int date) {
		// Month is zero-based as in Calendar, and the time is noon local time. For example,
		// day(2020, Calendar.MAY, 6) is 12:00 on 6 May 2020 in milliseconds.
		return new GregorianCalendar(year, month, date, 12, 0).getTimeInMillis();
	}

	/**
	 * A new folder of plain JPEGs photo0.jpg, photo1.jpg ... dated 6 May 2020.
	 */
	static File newPhotoFolder(int count) throws IOException {
		return newPhotoFolder(count, day(2020, Calendar.MAY, 6));
	}

	static File newPhotoFolder(int count, long date) throws IOException {
		// With count 0 nothing is written and the directory is not created, so callers that write
		// into it create it themselves.
		File folder = new File("photos/" + (++folders)).getAbsoluteFile();
		for (int i = 0; i < count; i++) {
			// The red value steps through 0, 40 and so on up to 200, then repeats every six
			// photos, so neighbouring files differ in content.
			writeJpeg(new File(folder, "photo" + i + ".jpg"), 64, 48, new Color(40 * (i % 6), 90, 200), date);
		}
		return folder;
	}

	static void writeJpeg(File file, int width, int height, Color color, long date) throws IOException {
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(Color.WHITE);
		// Paints a white block over the top-left quarter of the fill.
		graphics.fillRect(0, 0, width / 4, height / 4);
		graphics.dispose();
		ImageIO.write(image, "jpg", file);
		// Set after writing, as the modification time. ImportTest expects the import to file these
		// EXIF-less photos under that day.
		file.setLastModified(date);
	}

	/**
	 * Imports through the ImportFolder action and its dialog, as a user does.
	 */
	static void importByPath(final File folder) throws Exception {
		// The action opens the dialog. waitFor then enters the path, confirms it and blocks until
		// IMPORT_COMPLETE, after which window.dialog must close.
		perform("ImportFolder");
		waitFor(EventType.IMPORT_COMPLETE, enterPath(folder.getPath(), true));
		waitUntilOpen(window.dialog, false);
	}

	/**
	 * Types the path into the "Import folder by path" dialog and closes it with the given result.
	 */
	static Runnable enterPath(final String path, final boolean result) {
		return new Runnable() {
			public void run() {
				window.folderPathToImport.setText(path);
				window.importDialog.close(result);
			}
		};
	}

	/**
	 * Polls isOpen until it equals open, so the same helper waits either for opening or for
	 * closing.
	 */
	static void waitUntilOpen(final Window sheet, final boolean open) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return sheet.isOpen() == open;
			}
		});
	}

	static Folder folderOf(File folder) {
		// Looked up by absolute path, so a relative File still matches the stored row.
		Folder stored = DBHelper.getInstance().getFolderByPath(folder.getAbsolutePath());
		assertNotNull(folder + " imported", stored);
		return stored;
	}

	/**
	 * Chooses the folder in the folder tree.
	 */
	static void chooseFolder(File folder) throws Exception {
		// Finds the folder's index in the model's list, the last match if there are several. The
		// tree's top-level paths are assumed to follow the same order.
		int found = -1;
		List<Folder> allFolders = ModelLocator.getInstance().getAllFolders();
		for (int i = 0; i < allFolders.size(); i++) {
			if (allFolders.get(i).getLocalPath().equals(folder.getAbsolutePath())) {
				found = i;
			}
		}
		final int index = found;
		onUi(new Runnable() {
			public void run() {
				// Tab 1 holds the folder tree. Clearing the selection first makes the new path the
				// only one selected.
				window.leftTabPane.setSelectedIndex(1);
				window.folderTree.clearSelection();
				window.folderTree.setSelectedPath(new Sequence.Tree.Path(index));
			}
		});
	}

	/**
	 * Performs the named action and waits until a sheet that it opens has slid open.
	 */
	static void perform(final String action) throws Exception {
		onUi(new Runnable() {
			public void run() {
				// Runs the action with a null source component. The sleep below is a fixed 500 ms
				// rather than a check on any sheet.
				Action.getNamedActions().get(action).perform(null);
			}
		});
		Thread.sleep(500);
	}

	static void press(final Button button) throws Exception {
		onUi(new Runnable() {
			public void run() {
				button.press();
			}
		});
	}

	/**
	 * Calls mouseClick on each listener directly with the left button at (1, 1) and a click count
	 * of 1. No real mouse event is posted.
	 */
	static void click(final Component component) throws Exception {
		onUi(new Runnable() {
			public void run() {
				for (ComponentMouseButtonListener listener : component.getComponentMouseButtonListeners()) {
					listener.mouseClick(component, Mouse.Button.LEFT, 1, 1, 1);
				}
			}
		});
	}

	/**
	 * A key pressed while the folder tree has the focus.
	 */
	static void pressKey(final int keyCode) throws Exception {
		// Calls the folder tree's key listeners directly, and releaseKey below does the same for
		// keyReleased.
		onUi(new Runnable() {
			public void run() {
				for (ComponentKeyListener listener : window.folderTree.getComponentKeyListeners()) {
					listener.keyPressed(window.folderTree, keyCode, Keyboard.KeyLocation.STANDARD);
				}
			}
		});
	}

	static void releaseKey(final int keyCode) throws Exception {
		onUi(new Runnable() {
			public void run() {
				for (ComponentKeyListener listener : window.folderTree.getComponentKeyListeners()) {
					listener.keyReleased(window.folderTree, keyCode, Keyboard.KeyLocation.STANDARD);
				}
			}
		});
	}

	static boolean isGreen(Button button) {
		Picture icon = (Picture) ((ButtonData) button.getButtonData()).getIcon();
		// Reads the icon pixel at (8, 8) and drops its alpha byte before comparing the colour.
		return (icon.getBufferedImage().getRGB(8, 8) & 0xffffff) == 0x00a000;
	}
}
