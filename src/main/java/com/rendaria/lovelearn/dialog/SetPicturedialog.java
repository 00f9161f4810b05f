/*
 * Dialog shell only: the constructor removes the title bar and inflates dialog_set_picture, and
 * all listeners and values are left to the code that creates it.
 */
package com.rendaria.lovelearn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.rendaria.lovelearn.R;

/**
 * Picture-book play settings: the auto page-turn interval (radio0-2), rb_1/rb_2 and the screen
 * brightness (brightness_seekbar, 0-255). The caller looks the views up and wires them.
 */
public class SetPicturedialog extends Dialog {

	public SetPicturedialog(Context context, int theme) {
		super(context, theme);
		// This must come before setContentView, which throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set here so the caller can find the views as soon as the dialog exists.
		setContentView(R.layout.dialog_set_picture);
	}
}
