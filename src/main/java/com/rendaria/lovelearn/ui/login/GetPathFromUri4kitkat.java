/*
 * Resolves a Uri to a file path according to its kind. Document Uris are handled by provider
 * authority. External storage ids map straight to a path. Download ids become a downloads content
 * Uri, and media ids become a MediaStore table plus a row id; both of these are then looked up
 * through getDataColumn. Other content Uris are queried directly, file Uris give their own path,
 * and any unmatched case falls through to null.
 */
package com.rendaria.lovelearn.ui.login;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked content Uri into a file path: document Uris of the external storage, downloads
 * and media providers (Android 4.4 and later), plain content Uris and file Uris. Null when the
 * Uri names no file.
 */
public class GetPathFromUri4kitkat {

	public static String getPath(final Context context, final Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// "primary:DCIM/a.jpg" is a path on the primary external storage.
				final String[] split = DocumentsContract.getDocumentId(uri).split(":");
				// Only the primary volume is handled; ids on other volumes fall through to null.
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				final String id = DocumentsContract.getDocumentId(uri);
				// An id with the raw: prefix carries the path itself, so raw:/sdcard/a.pdf gives
				// /sdcard/a.pdf.
				if (id.startsWith("raw:")) {
					return id.substring(4);
				}
				final Uri contentUri;
				try {
					contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
				} catch (NumberFormatException e) {
					return null;
				}
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// "image:42" names row 42 of the images table.
				final String[] split = DocumentsContract.getDocumentId(uri).split(":");
				Uri contentUri = null;
				// Any other type leaves contentUri null, and getDataColumn then returns null.
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// The row id is passed as a selection argument, not written into the selection
				// text.
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * The _data column of the first row the query gives, or null.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		if (uri == null) {
			return null;
		}
		Cursor cursor = null;
		final String column = MediaStore.MediaColumns.DATA;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
			// Only the first row is read; a query with no rows gives null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} finally {
			// The finally block closes the cursor on every path, including the early return and a
			// query that throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
