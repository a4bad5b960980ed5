/*
 * Provides the window bound from the BXML layout. initialize attaches one shared key listener to
 * boxPane and to every component nested in it. It also attaches a press handler to pushButton that
 * clears keyboard focus. The listener prints each key press with the receiving component's name
 * and never consumes the event. initialize relies on the serializer having injected both @BXML
 * fields first.
 */
package thomas;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.beans.Bindable;
import org.apache.pivot.collections.Map;
import org.apache.pivot.util.Resources;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentKeyListener;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Keyboard;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Window;

public class FocusableImageViewWindow extends Window implements Bindable {
	/**
	 * Pads the event name to 20 characters and the key code to 8, so printed lines stay aligned.
	 */
	public final static String KEYPRESSED_MESSAGE = "Event:%-20s KeyCode:%-8d Focused Component:%s"; //$NON-NLS-1$
	@BXML
	private BoxPane boxPane = null;
	@BXML
	private PushButton pushButton = null;

	public FocusableImageViewWindow() {
		this(null);
	}

	public FocusableImageViewWindow(Component content) {
		super( content );
	}

	@Override
	public void initialize( Map<String, Object> namespace, URL location, Resources resources) {
		// Add listeners to all Components we have declared in the BXML
		for (final Component c : getComponents(boxPane)) {
			c.getComponentKeyListeners().add( LISTENER );
		}
		
		pushButton.getButtonPressListeners().add( new ButtonPressListener() {
			@Override
			public void buttonPressed(Button button) {
				// Clear the focus.
				Component.clearFocus();
			}
		});
	}
	
	/**
	 * Field initializers run during construction, before the serializer calls initialize, so this
	 * listener is already set when initialize adds it.
	 */
	private final ComponentKeyListener LISTENER = new ComponentKeyListener.Adapter() {
		@Override
		public boolean keyPressed(Component component, int keyCode, Keyboard.KeyLocation keyLocation) {
			final String msg = String.format( KEYPRESSED_MESSAGE, "keyPressed", keyCode, component.getName() ); //$NON-NLS-1$
			System.out.println( msg );
			// An extra blank line follows boxPane's output line, separating groups of printed
			// events.
			if ( component == boxPane ) {
				System.out.println();
			}
			
			// Returning false leaves the key event unconsumed.
			return false;
		}
	};

	// =================================================================================================================
	private static List<Component> getComponents(Component root) {
		final List<Component> components = new ArrayList<Component>();
		getComponents(root, components);
		return components;
	}

	private static void getComponents(Component root, List<Component> list) {
		list.add(root);
		// Non-container components are leaves and end the recursion.
		if (root instanceof Container) {
			final Iterator<Component> iterator = ((Container) root).iterator();
			while (iterator.hasNext()) {
				final Component child = iterator.next();
				getComponents(child, list);
			}
		}
	}
	
	
}
