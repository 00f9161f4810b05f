/*
 * Sends POST requests to the app's API on a worker thread and delivers the outcome to an
 * OnOkHttpResponseHandler on the calling thread. The shorter onPost overloads fill in nulls and
 * pass to the five-argument one. GradeGet and UserUp are endpoint helpers that call it with a
 * relative URL and optional form fields or multipart body. The worker packs the server's result
 * code (or -1 for any failure) and its payload or error into a Message. A Handler then runs the
 * success, code-300 or failure branch, shows toasts through ToastMessage, and always ends with
 * onFinish.
 */
package com.rendaria.lovelearn.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.ixvetor.app.ApiHttpClient;
import net.ixvetor.app.AppException;
import net.ixvetor.app.AppManager;
import net.ixvetor.app.bean.Result;
import net.ixvetor.app.common.FileUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetManager {

	private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

	public static void onPost(final Context context, String partUrl, final OnOkHttpResponseHandler mResponder) {
		onPost(context, partUrl, null, mResponder);
	}

	public static void onPost(final Context context, String partUrl, Map<String, String> params,
			final OnOkHttpResponseHandler mResponder) {
		onPost(context, partUrl, null, params, mResponder);
	}

	public static void onPost(final Context context, String partUrl, MultipartBody.Builder requestBody,
			Map<String, String> params, final OnOkHttpResponseHandler mResponder) {
		// The no-argument Handler binds to the calling thread's Looper, so onPost must be called
		// from a Looper thread such as the UI thread, and every callback runs there.
		final Handler mHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					if (mResponder != null) {
						try {
							mResponder.onSuccess(msg.obj.toString());
						} catch (Exception e) {
						}
					}
					break;
				// Code 300 never reaches onSuccess or onFailure: it shows the payload, clears the
				// stored user and finishes all activities known to AppManager, then still calls
				// onFinish.
				case 300:
					ToastMessage(context, msg.obj);
					AppContext.getInstance().setUser("");
					AppManager.getAppManager().finishAllActivity();
					break;
				default:
					// With no responder the error is always shown, and a responder can silence it
					// by returning false from isShowErrorMessage.
					if (mResponder == null || mResponder.isShowErrorMessage()) {
						ToastMessage(context, msg.obj);
					}
					if (mResponder != null) {
						try {
							mResponder.onFailure(msg.what, msg.obj.toString());
						} catch (Exception e) {
						}
					}
					break;
				}
				// Runs after every branch, so a loading dialog opened by the responder is
				// dismissed whatever the result code; callback exceptions are swallowed so they
				// cannot stop this step.
				try {
					if (mResponder != null) {
						mResponder.onFinish();
					}
				} catch (Exception e) {
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Response execute = ApiHttpClient.okHttpPost(context, partUrl, requestBody, params);
					if (execute != null && execute.isSuccessful()) {
						String resBody = execute.body().string();
						Result res = JSON.parseObject(resBody, Result.class);
						msg.what = res.result;
						msg.obj = res.data;
					} else {
						// A null or non-2xx response is reported as a network failure with the
						// same -1 code.
						msg.what = -1;
						msg.obj = context.getString(R.string.network_not_connected);
					}
				} catch (AppException e) {
					msg.what = -1;
					// The exception itself becomes the payload so ToastMessage can use its own
					// makeToast, while onFailure receives its toString().
					msg.obj = e;
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.network(e);
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Only AppException and String payloads produce a toast; any other object type, or a null
	 * context, shows nothing.
	 */
	private static void ToastMessage(Context cont, Object obj) {
		if (cont != null) {
			if (obj instanceof AppException) {
				((AppException) obj).makeToast(cont);
			} else if (obj instanceof String) {
				Toast.makeText(cont, obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void GradeGet(Context context, OnOkHttpResponseHandler mResponder) {
		onPost(context, "api.ashx?apiname=GradeGet&usergid=", mResponder);
	}

	public static void UserUp(Context context, String grade, String sex, String nickname, String real_name,
			String mobile, String address, String picturepath, OnOkHttpResponseHandler mResponder) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("grade", grade);
		params.put("sex", sex);
		params.put("nickname", nickname);
		params.put("real_name", real_name);
		params.put("mobile", mobile);
		params.put("address", address);

		MultipartBody.Builder requestBody = new MultipartBody.Builder();
		requestBody.setType(MultipartBody.FORM);
		// The picture part is added only for a non-empty path and is always sent as image/png
		// under the field name picture.
		if (!TextUtils.isEmpty(picturepath)) {
			String filename = FileUtils.getFileName(picturepath);
			requestBody.addFormDataPart("picture", filename, RequestBody.create(MEDIA_TYPE_PNG, new File(picturepath)));
		}

		onPost(context, "api.ashx?apiname=UserUp&usergid=", requestBody, params, mResponder);
	}
}
