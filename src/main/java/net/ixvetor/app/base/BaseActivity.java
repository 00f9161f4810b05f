/*
 * Registers each plain activity with AppManager for as long as it exists.
 */
package net.ixvetor.app.base;

import android.app.Activity;
import android.os.Bundle;

import net.ixvetor.app.AppManager;

/**
 * Base of the plain activities: each one is kept in the AppManager stack while it lives.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so the stack never holds a destroyed activity.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
