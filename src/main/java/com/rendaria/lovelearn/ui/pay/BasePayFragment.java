/*
 * Abstract dialog base that starts WeChat and Alipay payments for its subclasses. onCreate must
 * run before either WeChat method, because it creates and registers the msgApi their callbacks
 * use. Both WeChat methods build a GetPrepayIdTask, and when it produces a PayReq they hand it to
 * the WeChat app. The Alipay method runs PayTask.pay on a new thread and sends the result string
 * to a Handler, which shows a toast and passes a code to the subclass's resultPayAliPay.
 */
package com.rendaria.lovelearn.ui.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.rendaria.lovelearn.widget.ToastViewUtil;

import java.math.BigDecimal;

import net.sourceforge.simcpux.GetPrepayIdTask;
import net.sourceforge.simcpux.WXPayResultListener;

public abstract class BasePayFragment extends DialogFragment {

	private static final String PAY_APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Null until onCreate runs.
	 */
	private IWXAPI msgApi;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.msgApi = WXAPIFactory.createWXAPI(getActivity(), PAY_APP_ID);
		this.msgApi.registerApp(PAY_APP_ID);
	}

	protected void payWeiPayInfo(String body, String out_trade_no, String notify_url, String total_fee) {
		try {
			// Converts yuan to cents, e.g. "12.34" gives 1234; intValue drops anything past two
			// decimals, so "0.015" gives 1. A total that is not a number throws and is caught, so
			// no task starts.
			BigDecimal bTotal = new BigDecimal(total_fee);
			int price = bTotal.multiply(new BigDecimal(100)).intValue();
			GetPrepayIdTask task = new GetPrepayIdTask(getActivity(), body, out_trade_no, notify_url, price + "",
					new WXPayResultListener() {
						@Override
						public void RequestFinish(PayReq req) {
							msgApi.sendReq(req);
						}

						@Override
						public void RequestFailed() {

						}
					});
			task.execute();
		} catch (Exception e) {
		}
	}

	/**
	 * Variant for an order whose fields are already prepared; total_fee is passed on as given,
	 * with no conversion to cents.
	 */
	protected void payWeiPayInfo(final String body, String out_trade_no, String notify_url, String total_fee,
			String nonce_str, String trade_type, String spbill_create_ip, String appid, String mch_id, String sign) {
		try {
			GetPrepayIdTask task = new GetPrepayIdTask(getActivity(), body, out_trade_no, notify_url, total_fee,
					nonce_str, trade_type, spbill_create_ip, appid, mch_id, sign, new WXPayResultListener() {
						@Override
						public void RequestFinish(PayReq req) {
							msgApi.sendReq(req);
						}

						@Override
						public void RequestFailed() {

						}
					});
			task.execute();
		} catch (Exception e) {
		}
	}

	protected void payAliPayInfo(final String payInfo) {
		// Handler() binds to the calling thread's Looper, so this method must be called on a
		// thread that has one, such as the main thread, and handleMessage runs there.
		final Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				try {
					switch (what) {
					case 1: {
						PayResult payResult = new PayResult((String) msg.obj);
						String resultStatus = payResult.getResultStatus();
						// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
						if (TextUtils.equals(resultStatus, "9000")) {
							ToastViewUtil.showToastSuccess("支付成功");
							// Only status 9000 reports 200; 8000 (still being confirmed) reports
							// nothing, while 6001 and every other status report -1.
							resultPayAliPay(200);
						} else if (TextUtils.equals(resultStatus, "8000")) {
							ToastViewUtil.showToastSuccess("支付结果确认中");
						} else if (TextUtils.equals(resultStatus, "6001")) {
							ToastViewUtil.showToastSuccess("用户取消");
							resultPayAliPay(-1);
						} else {
							ToastViewUtil.showToastError("支付失败");
							resultPayAliPay(-1);
						}
						break;
					}
					}
				} catch (Exception ex) {
				}
			}
		};

		Thread payThread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					PayTask alipay = new PayTask(getActivity());
					// pay blocks until Alipay returns, which is why it runs on its own thread
					// rather than the handler's.
					String result = alipay.pay(payInfo);

					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = "支付宝异常，请联系支付宝客服";
				}
			}
		};
		payThread.start();
	}

	/**
	 * Called with 200 on success or -1 on cancel or failure.
	 */
	abstract void resultPayAliPay(int code);
}
