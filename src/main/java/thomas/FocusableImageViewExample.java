/*
 * Sets up and launches an Apache Pivot desktop demo. The constructor maps FocusableImageView to
 * FocusableImageViewSkin in the current theme. startup then reads the BXML layout and opens its
 * root window on the display. Startup fails unless that root is a FocusableImageViewWindow.
 */
package thomas;

import com.daldanex.ui.FocusableImageView;
import com.daldanex.ui.FocusableImageViewSkin;

import org.apache.pivot.beans.BXMLSerializer;
import org.apache.pivot.collections.Map;
import org.apache.pivot.wtk.Application;
import org.apache.pivot.wtk.DesktopApplicationContext;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.Keyboard;
import org.apache.pivot.wtk.Theme;

public class FocusableImageViewExample implements  Application,  Application.UnprocessedKeyHandler {
	 private static final String BXML_FILE = "focusable_image_view_example.bxml";
	    private static final Class<?> EXPECTED_ROOT_CLASS = FocusableImageViewWindow.class;
	
	/**
	 * The skin mapping is set here, before startup reads the BXML, so FocusableImageView instances
	 * built by the serializer pick up this skin.
	 */
	public FocusableImageViewExample() {
		final Theme currentTheme  = Theme.getTheme();
		
		currentTheme.set( FocusableImageView.class, FocusableImageViewSkin.class );
	}

	
	@Override
	public void startup(Display display, Map<String, String> properties) throws Exception {
		final BXMLSerializer serializer = new BXMLSerializer();
		// The BXML file name is resolved as a resource relative to this class.
		final Object root = serializer.readObject( FocusableImageViewExample.class, BXML_FILE );
		
		// The null check comes first so getClass is never called on null; subclasses of the
		// expected window type also pass.
		if ( root == null || !EXPECTED_ROOT_CLASS.isAssignableFrom( root.getClass() ) ) {
			final String msg = String.format( "Incorrect GUI root object type. '%s' was expected, but '%s' was found.",
					EXPECTED_ROOT_CLASS.getName(), root == null ? "[null]" : root.getClass().getName() );
			throw new IllegalStateException( msg );
		}
		final FocusableImageViewWindow window = ( FocusableImageViewWindow )root;
		window.open( display );
	}

	@Override
	public boolean shutdown(boolean optional) throws Exception {
		
		return false;
	}

	@Override
	public void suspend() throws Exception {
		
		
	}

	@Override
	public void resume() throws Exception {
		
		
	}

	@Override
	public void keyPressed(int keyCode, Keyboard.KeyLocation keyLocation) {
		
		
	}

	@Override
	public void keyReleased(int keyCode, Keyboard.KeyLocation keyLocation) {
		
		
	}

	@Override
	public void keyTyped(char key) {
		
		
	}
	
	
	
    // main()
    public static void main(String[] args) {
        // DesktopApplicationContext creates this application from its class, which needs the
        // public no-argument constructor, and then calls startup.
        DesktopApplicationContext.main(FocusableImageViewExample.class, args);
    }
}
