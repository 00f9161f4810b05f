/*
 * Single shared instance that asks the backend for the newest version and shows the outcome.
 * checkAppUpdate reads the installed versionCode, posts it from a new thread, and hands the parsed
 * reply to showResult on the main thread through a main-looper Handler. showResult opens a dialog
 * only when the reply names a higher versionCode; otherwise it shows a toast, and only for a check
 * the user started.
 */
package net.ixvetor.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.R;

import java.util.HashMap;
import java.util.Map;

import net.ixvetor.app.ApiHttpClient;
import net.ixvetor.app.bean.Result;

import okhttp3.Response;

/**
 * Asks the backend whether a newer version of the app exists and tells the user; nothing is
 * downloaded. Request: form field "version" = this app's versionCode. Reply data:
 * {"versionCode":N,"versionName":"x","content":"what is new"}.
 */
public class UpdateManager {

	private static UpdateManager updateManager;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private UpdateManager() {
	}

	/**
	 * Synchronized so that two threads asking at the same moment cannot make two instances.
	 */
	public static synchronized UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * Runs the check on a worker thread and answers on the main thread. showNoUpdateMsg: the
	 * user asked, so "up to date" and failures are told too.
	 */
	public void checkAppUpdate(final Context context, final String partUrl, final boolean showNoUpdateMsg) {
		// Read on the calling thread before the worker starts.
		final int curVersionCode = getVersionCode(context);
		new Thread() {
			@Override
			public void run() {
				Result res = null;
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("version", String.valueOf(curVersionCode));
					Response response = ApiHttpClient.okHttpPost(context, partUrl, params);
					// A reply that is not a success, or any thrown exception, leaves res null,
					// which showResult treats as a failed check.
					if (response != null && response.isSuccessful()) {
						res = JSON.parseObject(response.body().string(), Result.class);
					}
				} catch (Exception e) {
					res = null;
				}
				final Result result = res;
				// Dialogs and toasts must be shown on the main thread, hence the post.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showResult(context, curVersionCode, result, showNoUpdateMsg);
					}
				});
			}
		}.start();
	}

	private void showResult(Context context, int curVersionCode, Result result, boolean showNoUpdateMsg) {
		// A dialog on the window of a finishing activity would fail to show, so the answer is
		// dropped.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		JSONObject info = null;
		if (result != null && result.OK() && result.data != null) {
			try {
				// data holds the JSON text of the reply object; text that cannot be parsed ends in
				// the catch and counts as a failed check.
				info = JSON.parseObject(result.data);
			} catch (Exception e) {
				info = null;
			}
		}
		if (info == null) {
			if (showNoUpdateMsg) {
				Toast.makeText(context, R.string.base_update_check_failed, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// fastjson's getIntValue gives 0 for a missing key, so such a reply never counts as newer.
		// Example: backend 12 and installed 11 opens the dialog, while backend 11 counts as up to
		// date.
		if (info.getIntValue("versionCode") > curVersionCode) {
			String versionName = info.getString("versionName");
			String content = info.getString("content");
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.base_update_title, versionName == null ? "" : versionName))
					.setMessage(content == null ? "" : content)
					.setPositiveButton(R.string.base_update_ok, null)
					.show();
		} else if (showNoUpdateMsg) {
			Toast.makeText(context, R.string.base_update_none, Toast.LENGTH_SHORT).show();
		}
	}

	private static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// 0 when the package info cannot be read, so any positive backend code then counts as
			// newer.
			return 0;
		}
	}
}
