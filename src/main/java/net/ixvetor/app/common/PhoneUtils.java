/*
 * Static helper that hands a phone number to the system dialer.
 */
package net.ixvetor.app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtils {

	/**
	 * Opens the dialer with the number filled in; the user places the call.
	 */
	public static void CallPhone(Context context, String number) {
		// ACTION_DIAL needs no call permission, since it only fills in the dialer.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		context.startActivity(intent);
	}
}
