package net.ixvetor.app.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.ixvetor.app.AppManager;

/**
 * Base of the support-library activities: each one is kept in the AppManager stack while it
 * lives.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
