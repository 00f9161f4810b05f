/*
 * Small replacement for the FileHelper of geniusgithub's MediaPlayer library
 * (com.geniusgithub.mediaplayer.util), written here for LoveLearn.
 */
package com.geniusgithub.mediaplayer.util;

import java.io.File;

public class FileHelper {

	/** True when the path names an existing file or folder; false for null or "". */
	public static boolean fileIsExist(String filePath) {
		if (filePath == null || filePath.length() < 1) {
			return false;
		}
		return new File(filePath).exists();
	}
}
