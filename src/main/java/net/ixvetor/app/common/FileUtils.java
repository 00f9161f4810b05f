/*
 * Static path and deletion helpers. Only getAppPath needs the Context that init stores, so init
 * must run before it; the other methods work on any path. clearFileWithPath and deleteDirectory
 * walk folders depth first, deleting children before their parent.
 */
package net.ixvetor.app.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * File helpers working under the app's own storage folder. The Application calls init(Context)
 * in onCreate; getAppPath() is the app's external files folder, or its internal files folder
 * when there is no external storage.
 */
public class FileUtils {

	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * The app's storage root, without a trailing "/".
	 */
	public static String getAppPath() {
		// Null when external storage is not available.
		File dir = appContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = appContext.getFilesDir();
		}
		// Made when missing, before its path is returned to callers.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static boolean checkFilePathExists(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return new File(path).exists();
	}

	/**
	 * Deletes one file; true when it is gone afterwards.
	 */
	public static boolean deleteFileWithPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File f = new File(path);
		// A folder is never deleted here: an existing folder gives false, and a path with nothing
		// at it gives true.
		if (f.isFile()) {
			return f.delete();
		}
		return !f.exists();
	}

	/**
	 * Deletes the file at path when a path is given (an empty one is skipped).
	 */
	public static void deleteBlankPath(String path) {
		if (!TextUtils.isEmpty(path)) {
			deleteFileWithPath(path);
		}
	}

	/**
	 * Empties a folder: everything in it goes, the folder itself stays.
	 */
	public static void clearFileWithPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			deleteDirectory(f);
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir == null || !dir.exists()) {
			return false;
		}
		// Null for a plain file, which is then deleted directly.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDirectory(f);
			}
		}
		// Only this top-level delete decides the result; a folder whose contents could not all be
		// removed is not empty, so its delete returns false.
		return dir.delete();
	}

	/**
	 * The folder part of a path, up to and including the last "/" ("" when there is none).
	 */
	public static String getFilePath(String path) {
		// Example: "a/b/c.txt" gives "a/b/", and "c.txt" gives "" because lastIndexOf returns -1.
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	/**
	 * The name after the last "/".
	 */
	public static String getFileName(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		// Example: "a/b/c.txt" gives "c.txt"; a path ending in "/" gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
