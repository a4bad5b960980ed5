package com.daldanex.model;

/**
 * An imported folder of the file system.
 */
public class Folder {

	private Long folderId;

	/**
	 * Absolute path of the folder on disk
	 */
	private String localPath;

	public Folder() {
	}

	public Folder(String localPath) {
		this.localPath = localPath;
	}

	public Long getFolderId() {
		return folderId;
	}

	public void setFolderId(Long folderId) {
		this.folderId = folderId;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
