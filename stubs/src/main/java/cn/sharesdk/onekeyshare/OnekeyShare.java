package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's OnekeyShare (the share editor and platform picker). There is no
 * network and no share platform here: show() shows nothing and reports the share as cancelled
 * (onCancel with no platform) on the main thread. The parameters of the last show() are kept
 * for tests (getLastShare).
 */
public class OnekeyShare {

	// ShareSDK's action code of a share.
	private static final int ACTION_SHARE = 9;

	private static HashMap<String, Object> sLastShare;

	private final HashMap<String, Object> params = new HashMap<String, Object>();

	public void setText(String text) {
		params.put("text", text);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	/**
	 * Silent and platform are only recorded here; in ShareSDK, a set platform with silent true
	 * shares straight away without the editor, but here show() still cancels.
	 */
	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setFilePath(String filePath) {
		params.put("filePath", filePath);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void show(Context context) {
		sLastShare = new HashMap<String, Object>(params);
		// No platform can be picked, as if the user closed the picker.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onCancel(null, ACTION_SHARE);
			}
		});
	}

	/**
	 * Test hook: the parameters (text, title, titleUrl, url, imageUrl, ...) of the last share
	 * shown, or null.
	 */
	public static HashMap<String, Object> getLastShare() {
		return sLastShare;
	}

	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
	}

	public void onError(Platform platform, int action, Throwable t) {
	}

	public void onCancel(Platform platform, int action) {
	}
}
