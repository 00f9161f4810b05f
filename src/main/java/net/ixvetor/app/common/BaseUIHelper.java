/*
 * Static helper that shows short toasts.
 */
package net.ixvetor.app.common;

import android.content.Context;
import android.widget.Toast;

/**
 * UI helpers shared by the app's UIHelper.
 */
public class BaseUIHelper {

	/**
	 * Shows a short toast.
	 */
	public static void ToastMessage(Context cont, String msg) {
		// A null context or message shows nothing instead of throwing.
		if (cont == null || msg == null) {
			return;
		}
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}
}
