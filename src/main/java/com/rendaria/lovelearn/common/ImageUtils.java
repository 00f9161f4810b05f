/*
 * Both writers share getCacheDir, an images folder in the external cache, or in the internal cache
 * when external storage is unavailable, and share close, which swallows close errors. Failures
 * never reach the callers: the launcher method returns null and the thumbnail method falls back to
 * the original path.
 */
package com.rendaria.lovelearn.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image files the app writes: the launcher picture for sharing and thumbnails of picked photos.
 */
public class ImageUtils {

	/**
	 * Returns the path of a PNG copy of the app's launcher icon, written to the cache folder on
	 * first use; null when it cannot be written.
	 */
	public static String getLauncherImage(Context context) {
		File file = new File(getCacheDir(context), "launcher.png");
		// The cached file is reused as it is; a changed icon is not written again while the file
		// remains.
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		FileOutputStream out = null;
		try {
			Drawable d = context.getPackageManager().getApplicationIcon(
					context.getApplicationInfo());
			// Intrinsic size is -1 for drawables that have none, so it is clamped to 1 to keep
			// createBitmap from failing.
			int w = Math.max(1, d.getIntrinsicWidth());
			int h = Math.max(1, d.getIntrinsicHeight());
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			d.setBounds(0, 0, w, h);
			d.draw(canvas);
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		} finally {
			close(out);
		}
	}

	/**
	 * Writes a JPEG copy of the image at filePath whose longer side is at most maxPx, with the
	 * given quality, and returns its path. Returns filePath itself when the image cannot be read
	 * or written, so the caller still sends the original.
	 */
	public static String createImageThumbnail(Context context, String filePath,
			int maxPx, int quality) {
		FileOutputStream out = null;
		try {
			// First pass reads only the size, to pick a power-of-two sample.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return filePath;
			}
			int sample = 1;
			// Doubles the sample while the halved longer side still reaches maxPx, so the decoded
			// image stays at least maxPx; for example 4000 px with maxPx 1000 gives sample 4 and
			// decodes 1000 px.
			while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxPx) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bmp = BitmapFactory.decodeFile(filePath, opts);
			if (bmp == null) {
				return filePath;
			}
			// Then scale exactly so the longer side equals maxPx.
			int longer = Math.max(bmp.getWidth(), bmp.getHeight());
			if (longer > maxPx) {
				float scale = (float) maxPx / longer;
				Bitmap scaled = Bitmap.createScaledBitmap(bmp,
						Math.max(1, Math.round(bmp.getWidth() * scale)),
						Math.max(1, Math.round(bmp.getHeight() * scale)), true);
				// createScaledBitmap can return the same bitmap, which must not be recycled before
				// it is written.
				if (scaled != bmp) {
					bmp.recycle();
				}
				bmp = scaled;
			}
			// Names combine the time and the hash of the source name, so thumbnails are not reused
			// between calls.
			File file = new File(getCacheDir(context), "thumb_"
					+ System.currentTimeMillis() + "_"
					+ new File(filePath).getName().hashCode() + ".jpg");
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			bmp.recycle();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return filePath;
		} catch (OutOfMemoryError e) {
			return filePath;
		} finally {
			close(out);
		}
	}

	private static File getCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir = new File(dir, "images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private static void close(FileOutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}
}
