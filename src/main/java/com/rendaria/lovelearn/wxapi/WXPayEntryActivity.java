/*
 * Activity that receives WeChat SDK callbacks. Each incoming intent, whether at creation or on
 * reuse, goes to api.handleIntent, which calls back onReq or onResp. onResp closes the activity,
 * reports the payment outcome through ToastViewUtil and, on success, posts events on the default
 * EventBus.
 */
package com.rendaria.lovelearn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.widget.ToastViewUtil;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent() current when the activity is reused instead of
		// recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// The activity finishes before reporting. The toasts come from ToastViewUtil's toast,
		// which is built on the application context rather than on this activity.
		finish();
		// 5: WeChat pay command
		if (resp.getType() == 5) {
			// errCode 0 is success: it posts RefreshUser, and WXPAYSuccess for the open pay dialog.
			// -1 is an error and -2 a user cancel. Any other code shows errStr with the code appended.
			if (resp.errCode == 0) {
				ToastViewUtil.showToastSuccess("微信支付成功！");
				EventBus.getDefault().post(
						new AppActionEvent(AppActionEvent.EventType.RefreshUser));
				EventBus.getDefault().post(
						new AppActionEvent(AppActionEvent.EventType.WXPAYSuccess));
			} else if (resp.errCode == -1) {
				ToastViewUtil
						.showToastError("微信支付错误（可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等）！");
			} else if (resp.errCode == -2) {
				ToastViewUtil.showToastSuccess("你已取消微信支付");
			} else {
				// For example, errCode -3 with errStr "x" formats pay_result_callback_msg with
				// "x;code=-3".
				ToastViewUtil.showToastError(getString(
						R.string.pay_result_callback_msg, resp.errStr + ";code="
								+ String.valueOf(resp.errCode)));
			}
		} else {
			// Responses of any type other than 5 show only their toString() text, as an error.
			ToastViewUtil.showToastError(resp.toString());
		}
	}
}
