/*
 * Wraps the cause of a failed backend request in a checked exception, built only through
 * network(), and can show the user a fixed network-error toast that never reveals the cause.
 */
package net.ixvetor.app;

import android.content.Context;
import android.widget.Toast;

import com.rendaria.lovelearn.R;

/**
 * A request to the backend that failed on the way (no connection, timeout, bad address); the
 * cause is kept.
 */
public class AppException extends Exception {

	private AppException(Exception cause) {
		super(cause);
	}

	public static AppException network(Exception e) {
		return new AppException(e);
	}

	/**
	 * Tells the user that the network request failed.
	 */
	public void makeToast(Context ctx) {
		Toast.makeText(ctx, R.string.base_network_error, Toast.LENGTH_SHORT).show();
	}
}
