/*
 * Holds one static name-to-Typeface map for the whole process; entries are added on first request
 * and never removed.
 */
package com.rendaria.lovelearn.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Fonts shipped in assets/fonts.
 */
public class TypefaceUtil {

	/**
	 * Loads assets/fonts/NAME.ttf once and keeps it, as each Typeface.createFromAsset call would
	 * otherwise read the file again. Returns null when the font cannot be read.
	 */
	public static class FontCache {

		private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

		public static Typeface get(String name, Context context) {
			Typeface tf = fontCache.get(name);
			if (tf == null) {
				try {
					tf = Typeface.createFromAsset(context.getAssets(), "fonts/"
							+ name + ".ttf");
				} catch (Exception e) {
					// A failed load is not cached, so each later call tries the asset again.
					return null;
				}
				fontCache.put(name, tf);
			}
			return tf;
		}
	}
}
