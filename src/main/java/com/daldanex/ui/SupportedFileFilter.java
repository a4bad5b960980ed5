/*
 * Accepts files whose lower-cased path ends in jpg, jpeg or cr2; the extension array is used
 * separately, by ThumbnailMakingTask, for recursive file listing.
 */
package com.daldanex.ui;

import java.io.File;
import java.io.FileFilter;

public class SupportedFileFilter implements FileFilter {
	public static final String[] SUPPORTED_FILE_EXTENSION = { "jpg", "jpeg", "JPG", "JPEG" , "CR2", "cr2", "NEF", "nef"};
	
	@Override
	public boolean accept(File f) {
		if(f.getPath().toLowerCase().endsWith("jpg") 
			|| f.getPath().toLowerCase().endsWith("jpeg")
			|| f.getPath().toLowerCase().endsWith("cr2"))
		return true;
		else {
			return false;
		}
	}
};
