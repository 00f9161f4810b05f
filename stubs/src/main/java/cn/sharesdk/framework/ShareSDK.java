package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry class. There is no share platform here: initialising does
 * nothing.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
