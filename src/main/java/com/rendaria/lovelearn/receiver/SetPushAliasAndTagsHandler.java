/*
 * Passes a server-given alias to JPush using the application context, and logs whether JPush
 * accepted it. The handler acts as its own callback, so each setAlias request is answered by one
 * logged gotResult on this same object.
 */
package com.rendaria.lovelearn.receiver;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rendaria.lovelearn.common.LOG;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * Registers the alias the server gave this user with JPush, so pushes can be addressed to the
 * user, and logs JPush's answer.
 */
public class SetPushAliasAndTagsHandler implements TagAliasCallback {

	private Context mContext;

	public SetPushAliasAndTagsHandler(Activity activity) {
		// The application context outlives the activity that asked.
		mContext = activity.getApplicationContext();
	}

	/**
	 * An empty alias is not sent.
	 */
	public void setAlias(String alias) {
		if (TextUtils.isEmpty(alias)) {
			return;
		}
		// The answer comes back later through gotResult on this object, not as a return value.
		JPushInterface.setAlias(mContext, alias, this);
	}

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		// 0 means JPush accepted the alias.
		if (code == 0) {
			LOG.v("JPush alias set: " + alias);
		} else {
			LOG.e("JPush alias failed, code " + code + ": " + alias);
		}
	}
}
