/*
 * Keeps only outTradeNo, notifyUrl and listener from its constructor arguments, sets only prepayId
 * ("prepay_" plus outTradeNo) on the PayReq, and never calls RequestFailed.
 */
package net.sourceforge.simcpux;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Stand-in for the WeChat Pay demo's GetPrepayIdTask (asks WeChat's unified-order service for
 * a prepay id, then builds the PayReq). There is no WeChat service here: execute() builds the
 * PayReq from the order it was given, with a local prepay id, and hands it to the listener on
 * the main thread, and hands the order with its notify_url to the WeChat Pay stand-in
 * (WXAPIFactory.unifiedOrder). Whether it is paid is up to that stand-in, which answers cancelled.
 */
public class GetPrepayIdTask {

	private final String outTradeNo;
	private final String notifyUrl;
	private final WXPayResultListener listener;

	public GetPrepayIdTask(Context context, String body, String outTradeNo, String notifyUrl,
			String totalFee, WXPayResultListener listener) {
		this(context, body, outTradeNo, notifyUrl, totalFee, null, null, null, null, null, null,
				listener);
	}

	public GetPrepayIdTask(Context context, String body, String outTradeNo, String notifyUrl,
			String totalFee, String nonceStr, String tradeType, String spbillCreateIp, String appId,
			String mchId, String sign, WXPayResultListener listener) {
		this.outTradeNo = outTradeNo;
		this.notifyUrl = notifyUrl;
		this.listener = listener;
	}

	public void execute() {
		final PayReq req = new PayReq();
		req.prepayId = "prepay_" + outTradeNo;
		WXAPIFactory.unifiedOrder(req.prepayId, notifyUrl, outTradeNo);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.RequestFinish(req);
			}
		});
	}
}
