package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent. No statistics are collected or sent:
 * every call does nothing.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}
}
