package com.daldanex.imageimport;

import com.daldanex.db.DBHelper;
import com.daldanex.model.Folder;

import java.io.File;

public class FolderImporter {
	/**
	 * import an entire folder
	 * @param folder
	 * @param recursive
	 * @return the stored folder
	 */
	public static Folder importFolder(File folder,boolean recursive) {
		return DBHelper.getInstance().getOrCreateFolder(folder.getAbsolutePath());
	}

}
