/*
 * Tracks whether a first back press happened within the last EXIT_DELAY milliseconds. The first
 * press shows a toast and posts a reset to the main thread. A second press before that reset runs
 * closes every activity through AppManager.
 */
package net.ixvetor.app.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.rendaria.lovelearn.R;

import net.ixvetor.app.AppManager;

/**
 * Back pressed twice within two seconds closes the app; the first press only tells the user so.
 */
public class DoubleClickExitHelper {

	private static final long EXIT_DELAY = 2000;

	private final Activity mActivity;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean isOnKeyBacking = false;
	private Toast mBackToast;

	/**
	 * Ends the window, so the next press counts as a first press again.
	 */
	private final Runnable onBackTimeRunnable = new Runnable() {
		@Override
		public void run() {
			isOnKeyBacking = false;
			if (mBackToast != null) {
				mBackToast.cancel();
			}
		}
	};

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Handles a back press; always consumes it.
	 */
	public boolean onBackPressed() {
		if (isOnKeyBacking) {
			// Removed so the pending reset does not run after the exit. Example: presses at 0 ms
			// and 1500 ms exit, while a second press at 2500 ms only shows the toast again.
			mHandler.removeCallbacks(onBackTimeRunnable);
			if (mBackToast != null) {
				mBackToast.cancel();
			}
			isOnKeyBacking = false;
			AppManager.getAppManager().finishAllActivity();
			// An activity that did not register with AppManager closes itself here.
			mActivity.finish();
			return true;
		}
		isOnKeyBacking = true;
		mBackToast = Toast.makeText(mActivity, R.string.base_back_exit_tips, Toast.LENGTH_SHORT);
		mBackToast.show();
		mHandler.postDelayed(onBackTimeRunnable, EXIT_DELAY);
		return true;
	}
}
