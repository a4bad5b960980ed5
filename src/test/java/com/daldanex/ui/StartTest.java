/*
 * Checks a first and a later start of the shared program. The first start writes the properties
 * file, the thumbnail folder and the database, and opens the window on tab 1. A later settings
 * read restores TNAIL_DIR from the file and keeps imported data.
 */
package com.daldanex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.daldanex.db.DBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

public class StartTest {

	@Test
	public void firstStartWritesTheSettingsAndTheSchemaAndOpensTheWindow() throws Exception {
		MainWindow window = Library.start();
		Properties properties = new Properties();
		properties.load(new FileInputStream("jphoto-manager.properties"));
		assertEquals("./jphoto-manager/tnails", properties.getProperty("TNAIL_DIR"));
		assertTrue(new File("jphoto-manager/tnails").isDirectory());
		assertTrue(new File("jphoto-manager.h2.db").isFile());
		assertNotNull(DBHelper.getInstance().getAllCatalogs());
		assertTrue(window.isOpen());
		assertEquals(1, window.leftTabPane.getSelectedIndex());
	}

	@Test
	public void laterStartReadsTheSettingsBackAndKeepsTheData() throws Exception {
		Library.start();
		File folder = Library.newPhotoFolder(1);
		Library.importByPath(folder);
		// Cleared so the assertion below can only pass if checkDBExists reads the value back from
		// the properties file.
		MainWindow.TNAIL_DIR = null;
		MainFrame.checkDBExists();
		assertEquals("./jphoto-manager/tnails", MainWindow.TNAIL_DIR);
		assertEquals(1, DBHelper.getInstance().getAllPhotographsOfFolder(Library.folderOf(folder).getFolderId()).size());
	}
}
