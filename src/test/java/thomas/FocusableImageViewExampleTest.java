/*
 * Opens the example's window from its BXML on the display of the program started by Library. It
 * sends a mouse down and then a key press through the listeners on the UI thread, and checks the
 * focus, the printed message and how the image is painted. System.out is captured around the UI
 * work and restored, with the window closed, in a finally block.
 */
package thomas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.daldanex.ui.FocusableImageView;
import com.daldanex.ui.Library;
import com.daldanex.ui.component.BorderImageSkin;

import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.pivot.beans.BXMLSerializer;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentKeyListener;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.Keyboard;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.Theme;
import org.junit.After;
import org.junit.Test;

public class FocusableImageViewExampleTest {

	/**
	 * Runs after each test, so later tests get BorderImageSkin for FocusableImageView whatever the
	 * theme was given during this one.
	 */
	@After
	public void restoreTheLibrarysSkin() {
		Theme.getTheme().set(FocusableImageView.class, BorderImageSkin.class);
	}

	@Test
	public void aMouseDownFocusesAnImageViewAndAKeyPressedPrintsItsName() throws Exception {
		final Display display = Library.start().getDisplay();
		// Constructed before the BXML is read and not used afterwards.
		new FocusableImageViewExample();
		final FocusableImageViewWindow window = (FocusableImageViewWindow) new BXMLSerializer().readObject(
				FocusableImageViewExample.class, "focusable_image_view_example.bxml");
		BoxPane content = (BoxPane) window.getContent();
		final FocusableImageView image = (FocusableImageView) ((BoxPane) content.get(0)).get(0);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The PrintStream flushes on each println, so printed holds the output once invokeAndWait
		// returns.
		System.setOut(new PrintStream(printed, true));
		try {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					window.open(display);
					for (ComponentMouseButtonListener listener : image.getComponentMouseButtonListeners()) {
						listener.mouseDown(image, Mouse.Button.LEFT, 1, 1);
					}
					// The key goes to whichever component holds focus after the mouse down, so the
					// message only names firstImage if the mouse down moved focus there.
					Component focused = Component.getFocusedComponent();
					for (ComponentKeyListener listener : focused.getComponentKeyListeners()) {
						listener.keyPressed(focused, Keyboard.KeyCode.A, Keyboard.KeyLocation.STANDARD);
					}
				}
			});
			assertSame(image, Component.getFocusedComponent());
		} finally {
			System.setOut(out);
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					window.close();
				}
			});
		}
		// Builds the expected line from the window's own message pattern, with the key code and
		// the image's name.
		assertTrue(printed.toString().contains(String.format(FocusableImageViewWindow.KEYPRESSED_MESSAGE, "keyPressed",
				Keyboard.KeyCode.A, "firstImage")));

		// the 16 pixel image is centred in its 64 pixel view
		image.setSize(64, 64);
		// Lays out the image at the new size before painting it into an offscreen 64 by 64 buffer.
		image.validate();
		BufferedImage painted = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = painted.createGraphics();
		image.paint(graphics);
		graphics.dispose();
		// The corner pixel is black, which is also what an unpainted TYPE_INT_RGB pixel holds. The
		// centre pixel, from the image, is grey 0x808080.
		assertEquals(0, painted.getRGB(4, 4) & 0xffffff);
		assertEquals(0x808080, painted.getRGB(32, 32) & 0xffffff);
	}
}
