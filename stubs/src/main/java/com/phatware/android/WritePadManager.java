package com.phatware.android;

import android.content.Context;

/**
 * Stand-in for PhatWare WritePad's WritePadManager (native handwriting recogniser set-up).
 * There is no recogniser engine here: text "written" into recotest.InkView by a call is what
 * gets recognised, so choosing the language and freeing the engine do nothing.
 */
public class WritePadManager {

	public static void setLanguage(Context context) {
	}

	public static void recoFree() {
	}
}
