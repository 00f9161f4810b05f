/*
 * Lets the user choose a picture from the camera or the gallery and turns it into a small
 * thumbnail file. The chooser dialog starts one of two activities for a result. onActivityResult
 * gets a bitmap, either straight from the camera's extras or by decodeScaled from the gallery's
 * uri. saveThumbnail then shrinks it and writes it out, and only a saved path reaches theThumbnail
 * and getImgByChoose.
 */
package net.ixvetor.app.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.rendaria.lovelearn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import net.ixvetor.app.common.FileUtils;

/**
 * An activity that lets the user pick a picture (camera or gallery) for an avatar. A tap on a
 * view with editerClickListener offers both; the picture is scaled down to at most THUMB_SIZE
 * pixels a side, saved as a PNG under the app folder's "thumbnail" folder, kept in theThumbnail
 * and handed to getImgByChoose.
 */
public abstract class BaseImageChooseActivity extends BaseFragmentActivity {

	/**
	 * The two request codes only tell the camera result apart from the gallery result in
	 * onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 0x3101;
	private static final int REQUEST_GALLERY = 0x3102;
	/**
	 * Limit for the longer side of the saved thumbnail, in pixels.
	 */
	private static final int THUMB_SIZE = 300;

	/** The path of the last chosen picture's thumbnail, or null. */
	protected String theThumbnail;

	protected View.OnClickListener editerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] items = new String[] { getString(R.string.base_choose_camera),
					getString(R.string.base_choose_gallery) };
			new AlertDialog.Builder(BaseImageChooseActivity.this)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 0 matches the first entry in items, which is the camera.
							if (which == 0) {
								// Without EXTRA_OUTPUT the camera hands back a small bitmap.
								startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
							} else {
								Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								intent.setType("image/*");
								startActivityForResult(intent, REQUEST_GALLERY);
							}
						}
					}).show();
		}
	};

	/**
	 * Receives the path of the chosen picture's thumbnail.
	 */
	public abstract void getImgByChoose(String theThumbnail);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled choice, or a result with no data, returns here and leaves theThumbnail
		// unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == REQUEST_CAMERA) {
			if (data.getExtras() != null) {
				// The camera puts its small bitmap under the "data" extra; when the extras are
				// missing, the bitmap stays null and the failure toast follows.
				bitmap = (Bitmap) data.getExtras().get("data");
			}
		} else if (requestCode == REQUEST_GALLERY) {
			bitmap = decodeScaled(data.getData());
		} else {
			// Results for other request codes belong to something else and are ignored.
			return;
		}
		String path = saveThumbnail(bitmap);
		// A null path covers a missing bitmap, a failed decode and a failed write alike.
		if (path == null) {
			Toast.makeText(this, R.string.base_choose_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		theThumbnail = path;
		getImgByChoose(path);
	}

	/**
	 * Reads the picture behind uri at a size near THUMB_SIZE.
	 */
	private Bitmap decodeScaled(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass reads only the picture's size, without decoding any pixels.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int sample = 1;
			// The sample doubles while both sides would still stay at least THUMB_SIZE. For
			// example, 4000x3000 gives 2 (2000x1500), then 4, then 8 (500x375), and it stops
			// because 4000/16 is 250.
			while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
				sample *= 2;
			}
			// Fresh options clear inJustDecodeBounds, so this second pass decodes the pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// Any failure to open or decode returns null, which leads to the failure toast.
			return null;
		}
	}

	/**
	 * Scales the bitmap to at most THUMB_SIZE a side and writes it as PNG; the file's path, or
	 * null on failure.
	 */
	private String saveThumbnail(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// For example, 500x375 gives 300/500 = 0.6, so the thumbnail is 300x225; pictures
			// already within 300 a side keep scale 1 and are not rescaled.
			float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(w, h));
			// Math.max(1, ...) keeps very thin pictures at least one pixel wide and one pixel
			// high.
			Bitmap thumb = scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)),
					Math.max(1, (int) (h * scale)), true) : bitmap;
			File dir = new File(FileUtils.getAppPath() + "/thumbnail");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// A time-stamped name gives each choice a new file, so earlier thumbnails are not
			// overwritten.
			File file = new File(dir, "thumb_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}
}
