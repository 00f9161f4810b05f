/*
 * Ties each subclass's resume and pause to JPush's session reporting, calling JPush only after the
 * base class has run its own lifecycle step.
 */
package com.rendaria.lovelearn.ui;

import cn.jpush.android.api.JPushInterface;

import net.ixvetor.app.base.BaseFragmentActivity;

/**
 * A FragmentActivity that reports its resume and pause to JPush. It sets no content view, so a
 * subclass may still request window features after super.onCreate.
 */
public class BaseJPushFragmentActivity extends BaseFragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
