/*
 * Static helpers: v and e log under TAG, and String.valueOf turns a null message into the text
 * "null" instead of failing.
 */
package com.rendaria.lovelearn.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Logging shortcuts under one tag, plus a short toast.
 */
public class LOG {

	private static final String TAG = "LoveLearn";

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void toast_S(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
