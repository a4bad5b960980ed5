package com.daldanex.ui;

import com.daldanex.db.DBMigrationRunner;
import com.daldanex.ui.component.BorderImage;
import com.daldanex.ui.component.BorderImageSkin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.apache.pivot.beans.BXMLSerializer;
import org.apache.pivot.collections.Map;
import org.apache.pivot.wtk.Application;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.DesktopApplicationContext;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.Keyboard;
import org.apache.pivot.wtk.Theme;

/**
 * Application entry point that also receives keys no component handled.
 */
public class MainFrame implements Application, Application.UnprocessedKeyHandler{
	private OPMKeyHandler opmKeyHandler;
	private MainWindow window = null;
	
	public MainFrame() {
		opmKeyHandler = new OPMKeyHandler();
	}

	public static void main( String[] args ) {
	    
		// Must run before the application starts so that TNAIL_DIR is set and the schema exists
		// before the window loads.
		checkDBExists();
		// Theme mappings must be registered before main_window.xml builds the components that
		// install these skins.
		Theme.getTheme().set(FocusableImageView.class, BorderImageSkin.class);
		Theme.getTheme().set(PreviewImageView.class, PreviewImageViewSkin.class);
		Theme.getTheme().set(BorderImage.class, BorderImageSkin.class);
		// Tasks, and the event handlers they publish to, change components off the UI thread.
		Container.setEventDispatchThreadChecker(null);
		
		
		
		
		DesktopApplicationContext.main(MainFrame.class, args);
	}
	
	/**
	 * On startup, check if the DB actually exists.
	 */
	public static void checkDBExists(){
		// Both paths are relative to the working directory.
		File dbFile = new File( "./jphoto-manager.h2.db");
		File configFile = new File("./jphoto-manager.properties");
	
		// An existing config supplies the TNAIL_DIR property. A missing key yields null, and a
		// load failure is printed and leaves TNAIL_DIR unchanged.
		if(configFile.exists()){
			try (FileInputStream in = new FileInputStream(configFile)) {
				Properties properties = new Properties();
				properties.load(in);
				MainWindow.TNAIL_DIR = properties.getProperty("TNAIL_DIR");
			}catch(Exception e){e.printStackTrace();}
		}else{
			// First run: create the thumbnail directory and write it to a new config file.
			File tnailDir = new File("./jphoto-manager/tnails");
			tnailDir.mkdirs();
			MainWindow.TNAIL_DIR = "./jphoto-manager/tnails";
			Properties prop = new Properties();
			prop.put("TNAIL_DIR", MainWindow.TNAIL_DIR);
			
			try (FileWriter writer = new FileWriter(configFile)) {
				prop.store(writer, "");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// The schema is created only when the database file is absent.
		if(!dbFile.exists()){
			DBMigrationRunner.createSchema();
		}
	}

    public void resume() throws Exception {
    	
    }

    public boolean shutdown(boolean optional) throws Exception {
        if (window != null) {
            window.close();
        }
        // False lets the shutdown proceed.
        return false;
    }

    public void startup(Display display, Map<String, String> properties) throws Exception {
    	
    	// The root element of main_window.xml must be a MainWindow; any other type throws
    	// ClassCastException.
    	window = (MainWindow)new BXMLSerializer().readObject(MainFrame.class, "main_window.xml");
    	window.open(display);
    	
    }

    public void suspend() throws Exception {
    }

	public void keyTyped(char character) {
		
	}

	public void keyPressed(int keyCode, Keyboard.KeyLocation keyLocation) {
		// Unhandled key presses are forwarded with no source component.
		opmKeyHandler.keyPressed(null, keyCode, keyLocation);
	}

	public void keyReleased(int keyCode, Keyboard.KeyLocation keyLocation) {
		opmKeyHandler.keyReleased(null, keyCode, keyLocation);
	}
}
