/*
 * Runs a conversion with user.home pointed at a local home folder and checks that a file already
 * in that folder's tmp directory survives.
 */
package com.mivano.io;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class RawConverterTest {

	@Test
	public void aConversionKeepsTheOtherFilesOfTheHomeTmpFolder() throws Exception {
		File home = new File("home").getAbsoluteFile();
		File kept = new File(home, "tmp/kept.txt");
		FileUtils.write(kept, "the user's own file", "UTF-8");
		File raw = new File(home, "photo.CR2");
		// Only the CR2 name marks this file as raw. Its content is plain text.
		FileUtils.write(raw, "raw", "UTF-8");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		try {
			new RawConverter().convertRawFiles(raw, home);
		} finally {
			// Restored in finally, so later tests see the real home even if the conversion throws.
			System.setProperty("user.home", userHome);
		}
		assertTrue(kept.isFile());
	}
}
