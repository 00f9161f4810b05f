/*
 * Stores string values under string keys in one private SharedPreferences file that outlives the
 * process. Every instance reads and writes the same file, so a value set through one instance is
 * seen by all the others.
 */
package net.ixvetor.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A key-value store that the app keeps between runs (e.g. the "HomeUnitList" offline cache),
 * held in the SharedPreferences file "base_app_config".
 */
public class BaseAppConfig {

	private static final String PREFS_NAME = "base_app_config";

	private final SharedPreferences prefs;

	private BaseAppConfig(Context context) {
		// Taking the application context means the store never holds on to the activity it was
		// created from.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A view of the store through the given context's application (Android caches the
	 * preferences file itself, so nothing is kept here).
	 */
	public static BaseAppConfig getAppConfig(Context context) {
		return new BaseAppConfig(context);
	}

	/**
	 * The stored value, or null when the key was never set.
	 */
	public String get(String key) {
		return prefs.getString(key, null);
	}

	public void set(String key, String value) {
		// commit writes synchronously, so the value is on disk when set returns, and the call
		// blocks the calling thread while it writes.
		prefs.edit().putString(key, value).commit();
	}
}
