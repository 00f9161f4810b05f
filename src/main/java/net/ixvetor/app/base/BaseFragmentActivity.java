/*
 * Registers each support-library activity with AppManager for as long as it exists. It also helps
 * tabbed screens use the fragments restored after a recreation instead of stacking new copies on
 * top of them.
 */
package net.ixvetor.app.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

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

	/**
	 * After a recreation, puts the tab fragments that the fragment manager restored (tagged "tab"
	 * and their index) in place of the new ones, hidden until a tab is shown.
	 */
	protected void reuseRestoredTabs(List<Fragment> fragments) {
		FragmentTransaction restoreTrx = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			// Tags are "tab" plus the index; for example, slot 2 looks for "tab2". A slot with no
			// restored fragment keeps the fragment the caller passed in.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (restored != null) {
				fragments.set(i, restored);
				// Hidden so that no restored tab is visible until the screen shows one.
				restoreTrx.hide(restored);
			}
		}
		// All the hides go into one commit, so they take effect together.
		restoreTrx.commit();
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so the stack never holds a destroyed activity.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
