/*
 * Derives the names of the files made for each image, the base name plus ".thumb.jpg",
 * ".preview.jpg" or ".orig.jpg", and can pull the JPEG embedded in a raw file with the external
 * dcraw tool. convertRawFiles copies the source into a fresh folder under ~/tmp and runs dcraw -e
 * on the copy. It scales the extracted image into a preview in the destination and copies it there
 * under the ".orig.jpg" name; the temporary folder is deleted whether or not this worked.
 * isRawFileSupported returns false, which ImageImporter uses to skip previews for raw files.
 */
package com.mivano.io;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class RawConverter {

	
	private static final Logger LOGGER = Logger.getLogger(RawConverter.class);
	/**
	 * Executable run by convertRawFiles.
	 */
	private String DCRAW_PATH = "/home/jdoe/Downloads/dcraw";
	
	// Raw files are currently not supported
	public static boolean isRawFileSupported() {
		return false;
	}
	
	public void convertRawFiles(File sourceFile, File destinationFolder) {
		String sUserHome = System.getProperty("user.home");
		// A folder of this conversion's own under ~/tmp, deleted as a whole in the finally block.
		File tempFolder = new File(sUserHome + "/tmp", UUID.randomUUID().toString());
		File destinationTempFile = new File(tempFolder, sourceFile.getName());

		try {

			FileUtils.copyFile(sourceFile, destinationTempFile);

			// Extract the embedded JPG with dcraw
			Process process = Runtime.getRuntime().exec(new String[] { DCRAW_PATH, "-e", destinationTempFile.getPath() });
			BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));

			// Both streams are read to the end before waitFor, and their lines go only to the
			// debug log.
			String ln = null;
			while ((ln = input.readLine()) != null) {
				LOGGER.debug(ln);
			}
			while ((ln = error.readLine()) != null) {
				LOGGER.debug(ln);
			}
			input.close();
			error.close();
			process.waitFor();

			// dcraw -e writes the embedded image beside its input under the ".thumb.jpg" name,
			// which is why the thumbnail name is used here.
			File pathOfThumbFile = new File(tempFolder, getFilenameForThumbnail(sourceFile));

			// Let us convert this thumbnail to a preview file
			BufferedImage img = ImageIO.read(pathOfThumbFile);
			File filePreviewJpg = new File(destinationFolder, getFilenameForPreviewJPG(sourceFile));
			ImageImporter.createScaledImage(filePreviewJpg, img, ImageImporter.PREVIEW_WIDTH, ImageImporter.PREVIEW_HEIGHT);

			// Copy the extracted JPG to the destination
			File destinationFile = new File(destinationFolder, getFilenameForOriginalJPG(sourceFile));
			FileUtils.copyFile(pathOfThumbFile, destinationFile);
			LOGGER.info("Copying original file " + sourceFile.getName() + " to " + destinationFolder.getAbsolutePath());

		} catch (Exception e) {
			// Failures are only printed, so the caller gets no signal; the finally block still
			// removes the temporary folder.
			e.printStackTrace();
		} finally {
			try {
				FileUtils.deleteDirectory(tempFolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static String getFilenameWithoutExtension(File file) {
		return getFilenameWithoutExtension(file.getName());
	}
	
	public static String getFilenameWithoutExtension(String  filename) {
		// Cuts at the last dot: "IMG.CR2" gives "IMG" and "a.b.jpg" gives "a.b"; with no dot,
		// lastIndexOf returns -1 and substring throws.
		return filename.substring(0, filename.lastIndexOf("."));
	}


	public static String getFilenameForThumbnail(File sourceFile) {
		// For example, "IMG.CR2" becomes "IMG.thumb.jpg".
		return getFilenameWithoutExtension(sourceFile) + ".thumb" + ".jpg";
	}

	public static String getFilenameForPreviewJPG(File sourceFile) {
		return getFilenameWithoutExtension(sourceFile) + ".preview" + ".jpg";
	}

	public static String getFilenameForOriginalJPG(File sourceFile) {
		return getFilenameWithoutExtension(sourceFile) + ".orig" + ".jpg";
	}
	
	public static String getPathWithoutFileName(String folderName) {
		// Cuts at the last '/': "/a/b/c.jpg" gives "/a/b"; a string with no '/' throws.
		return folderName.substring(0, folderName.lastIndexOf("/"));
	}

	public static void main(String[] args) {
	}

}
