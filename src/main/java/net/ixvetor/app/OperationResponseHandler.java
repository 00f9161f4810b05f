/*
 * Carries one backend call's callbacks together with its optional loading dialog. The constructors
 * open the dialog at once, before the request starts, and dismissLoading closes it after the
 * dispatcher has delivered the outcome. showErrorMessage is read by the dispatcher to decide
 * whether the user sees the failure text. Subclasses override only the callbacks they need.
 */
package net.ixvetor.app;

import android.content.Context;

import net.ixvetor.app.widget.LoadingDialog;

/**
 * Receives the outcome of one backend call. The dispatcher calls, on the main thread,
 * onSuccess(code, data) for result 200, onFailure(code, message) for other results and
 * network errors (code -1), then onFinish() and dismissLoading(). Default bodies do nothing.
 */
public class OperationResponseHandler {

	private final Context mContext;
	private final boolean showErrorMessage;
	/**
	 * Null when no dialog was asked for, when the context could not create one, or after
	 * dismissLoading.
	 */
	private LoadingDialog mLoadingDialog;

	public OperationResponseHandler(Context context, boolean showLoading) {
		// Failure messages are shown by default.
		this(context, showLoading, true);
	}

	/**
	 * showErrorMessage false is for calls made in the background (user refresh, push id): the
	 * dispatcher then shows no failure message to the user.
	 */
	public OperationResponseHandler(Context context, boolean showLoading, boolean showErrorMessage) {
		this.mContext = context;
		this.showErrorMessage = showErrorMessage;
		if (showLoading) {
			// Opened here, in the constructor, so the dialog is already visible before the request
			// is sent.
			showLoading(null);
		}
	}

	/**
	 * Shows a loading dialog with the given text at once.
	 */
	public OperationResponseHandler(Context context, String loadText) {
		this.mContext = context;
		this.showErrorMessage = true;
		showLoading(loadText);
	}

	private void showLoading(String loadText) {
		// A context that cannot host a dialog (detached fragment, finished activity) just
		// leaves the call without one.
		try {
			mLoadingDialog = new LoadingDialog(mContext);
			if (loadText != null) {
				mLoadingDialog.setLoadText(loadText);
			}
			mLoadingDialog.show();
		} catch (Exception e) {
			// Clearing the field makes dismissLoading a no-op for this call.
			mLoadingDialog = null;
		}
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Whether the dispatcher shows the server's failure message to the user.
	 */
	public boolean isShowErrorMessage() {
		return showErrorMessage;
	}

	public void dismissLoading() {
		try {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				// A dismiss that fails because the window has already gone is swallowed, so
				// onFinish processing is never interrupted.
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
		}
		// Cleared in every case, so calling dismissLoading a second time does nothing.
		mLoadingDialog = null;
	}

	public void onSuccess(int code, String data) throws Exception {
	}

	public void onFailure(int code, String msg) {
	}

	public void onFinish() {
	}
}
