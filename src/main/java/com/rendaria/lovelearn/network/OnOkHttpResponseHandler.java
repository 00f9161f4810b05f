package com.rendaria.lovelearn.network;

import android.content.Context;

import net.ixvetor.app.widget.LoadingDialog;

/**
 * Base responder whose callbacks do nothing by default. When isShowLoading is true, a dialog is
 * shown on construction and dismissed in onFinish.
 */
public class OnOkHttpResponseHandler {

	private boolean isShowLoading = false;
	private LoadingDialog load;

	public OnOkHttpResponseHandler(Context context, boolean isShowLoading) {
		this.isShowLoading = isShowLoading;
		if (isShowLoading) {
			try {
				load = new LoadingDialog(context);
				load.show();
			} catch (Exception e) {
			}
		}
	}

	public void onStartRun() throws Exception {
	};

	/**
	 * 成功
	 */
	public void onSuccess(String result) throws Exception {
	};

	public void onFailure(String errorMessage) throws Exception {
	};

	/**
	 * Called by NetManager with the result code (-1 for a network error); passes the message on
	 * to onFailure(String).
	 */
	public void onFailure(int code, String errorMessage) throws Exception {
		onFailure(errorMessage);
	};

	/**
	 * Whether NetManager shows a failure's message to the user.
	 */
	public boolean isShowErrorMessage() {
		return true;
	}

	/**
	 * Subclasses that override this must call super, or the loading dialog stays on screen.
	 */
	public void onFinish() throws Exception {
		try {
			if (isShowLoading && load != null) {
				load.dismiss();
			}
		} catch (Exception e) {
		}
	};

}
