package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;


/**
 * Stand-in for the JPush (Jiguang) push SDK. There is no push service here: the device has a
 * fixed registration id, no message ever arrives, alias and tags are accepted (the callback is
 * told success on the main thread) and the lifecycle calls do nothing.
 */
public class JPushInterface {

	private static final String REGISTRATION_ID = "jpush-standin-0001";

	public static String getRegistrationID(Context context) {
		return REGISTRATION_ID;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Every alias gets 0 here, however malformed; JPush answers invalid aliases with a nonzero
	 * code.
	 */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		if (callback == null) {
			return;
		}
		// 0: set successfully.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, null);
			}
		});
	}
}
