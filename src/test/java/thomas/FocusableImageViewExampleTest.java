package thomas;

import static org.junit.Assert.assertTrue;

import com.daldanex.ui.FocusableImageView;
import com.daldanex.ui.component.BorderImageSkin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.pivot.beans.BXMLSerializer;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.ComponentKeyListener;
import org.apache.pivot.wtk.Keyboard;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.Theme;
import org.junit.After;
import org.junit.Test;

public class FocusableImageViewExampleTest {

	@After
	public void restoreTheLibrarysSkin() {
		Theme.getTheme().set(FocusableImageView.class, BorderImageSkin.class);
	}

	@Test
	public void aKeyPressedOnAComponentPrintsItsName() throws Exception {
		new FocusableImageViewExample();
		FocusableImageViewWindow window = (FocusableImageViewWindow) new BXMLSerializer().readObject(FocusableImageViewExample.class,
				"focusable_image_view_example.bxml");
		BoxPane content = (BoxPane) window.getContent();
		BoxPane boxPane = (BoxPane) content.get(0);
		assertTrue(boxPane.get(0) instanceof FocusableImageView);
		TextInput textInput = (TextInput) boxPane.get(2);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			for (ComponentKeyListener listener : textInput.getComponentKeyListeners()) {
				listener.keyPressed(textInput, Keyboard.KeyCode.A, Keyboard.KeyLocation.STANDARD);
			}
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains(String.format(FocusableImageViewWindow.KEYPRESSED_MESSAGE, "keyPressed",
				Keyboard.KeyCode.A, "textInput")));
	}
}
