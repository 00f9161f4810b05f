/*
 * Keeps one process-wide stack of live activities, so code anywhere can finish every screen of one
 * class, or all of them. The single instance is created lazily under a lock. The stack changes
 * only through the base activities' onCreate and onDestroy and through the two finish methods.
 */
package net.ixvetor.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The stack of open activities. The base activities add themselves in onCreate and remove
 * themselves in onDestroy.
 */
public class AppManager {

	private static AppManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	/**
	 * Synchronized so that two threads calling at once never create two instances.
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Forgets an activity that is being destroyed, without finishing it again.
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Finishes every open activity of the given class.
	 */
	public void finishActivity(Class<?> cls) {
		// A copy, because finishing changes the stack once the activity is destroyed.
		List<Activity> list = new ArrayList<Activity>(activityStack);
		for (Activity activity : list) {
			if (activity.getClass().equals(cls)) {
				// Removed before finish, so the removeActivity that later comes from onDestroy
				// finds nothing left to remove.
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		List<Activity> list = new ArrayList<Activity>(activityStack);
		// Emptied first, so the stack is already clear while the copied activities are being
		// finished.
		activityStack.clear();
		for (Activity activity : list) {
			// Activities that are already finishing are skipped rather than finished twice.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
