/*
 * A snapshot of a photograph's id and its raw, preview and thumbnail paths. The copying
 * constructor fills it from a Photograph; the empty constructor and the setters let it be filled
 * field by field.
 */
package com.daldanex.model;

/**
 * The paths of a photograph's files before its first edit, so that the original can be restored.
 */
public class BackupMaster {

	/**
	 * Stays null until it is set; the copying constructor leaves it unset.
	 */
	private Long backupId;
	private Long photoId;
	private String rawFilePath;
	private String previewImagePath;
	private String thumbnailPath;

	public BackupMaster() {
	}

	/**
	 * Copies only the id and the three paths; the folder, file name and marks of the photograph
	 * are not taken.
	 */
	public BackupMaster(Photograph photograph) {
		photoId = photograph.getPhotoId();
		rawFilePath = photograph.getRawFilePath();
		previewImagePath = photograph.getPreviewImagePath();
		thumbnailPath = photograph.getThumbnailPath();
	}

	public Long getBackupId() {
		return backupId;
	}

	public void setBackupId(Long backupId) {
		this.backupId = backupId;
	}

	public Long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}

	public String getRawFilePath() {
		return rawFilePath;
	}

	public void setRawFilePath(String rawFilePath) {
		this.rawFilePath = rawFilePath;
	}

	public String getPreviewImagePath() {
		return previewImagePath;
	}

	public void setPreviewImagePath(String previewImagePath) {
		this.previewImagePath = previewImagePath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
}
