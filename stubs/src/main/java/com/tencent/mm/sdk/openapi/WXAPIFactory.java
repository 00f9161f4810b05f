package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind it (WeChat Pay).
 * No WeChat is installed and nothing is paid: sendReq of a PayReq answers at once as WeChat
 * would, by starting the app's <package>.wxapi.WXPayEntryActivity with a pay response whose
 * errCode is -2 (cancelled by the user), unless a test has called setTestPaid(true), which makes
 * it answer 0 (paid), after doing what WeChat Pay's server does for a paid order: it notifies the
 * notify_url of the prepaid order (the merchant's backend, kept by unifiedOrder) with the order's
 * out_trade_no. handleIntent hands such a response to the handler's onResp.
 */
public class WXAPIFactory {

	// Keys of the response in the intent, as the WeChat SDK names them.
	private static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
	private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";

	private static volatile boolean sTestPaid;

	// WeChat Pay's server side: the prepaid orders, prepay id -> {notify_url, out_trade_no}.
	private static final Map<String, String[]> sPrepaid = new ConcurrentHashMap<String, String[]>();

	/**
	 * Stand-in of WeChat Pay's unified-order service (called by the GetPrepayIdTask stand-in): keeps
	 * the order that prepayId stands for, to be notified once it is paid.
	 */
	public static void unifiedOrder(String prepayId, String notifyUrl, String outTradeNo) {
		sPrepaid.put(prepayId, new String[] { notifyUrl, outTradeNo });
	}

	// The notification to the merchant's backend: the order is paid (field order_no).
	private static void notifyPaid(String prepayId) {
		String[] order = sPrepaid.remove(prepayId);
		if (order == null) {
			return;
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(order[0]).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(("order_no=" + URLEncoder.encode(order[1], "UTF-8")).getBytes("UTF-8"));
			out.close();
			c.getInputStream().close();
		} catch (IOException e) {
			throw new IllegalStateException("payment notification failed: " + order[0], e);
		}
	}

	/**
	 * Test hook: true makes later payments answer paid (errCode 0); false (the default) answers
	 * cancelled (errCode -2).
	 */
	public static void setTestPaid(boolean paid) {
		sTestPaid = paid;
	}

	/**
	 * appId is not kept and registerApp always answers true; the SDK's API keeps the id and
	 * registers it with the installed WeChat app.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Requests other than PayReq give false here, while the SDK hands share, login and
				// other requests on to WeChat.
				if (!(req instanceof PayReq)) {
					return false;
				}
				// No checkArgs here: a PayReq with empty fields is still answered, unlike the SDK,
				// whose sendReq returns false when checkArgs fails.
				PayReq payReq = (PayReq) req;
				// WeChat answers the pay request by opening the app's pay entry screen.
				String pkg = context.getPackageName();
				Intent intent = new Intent();
				intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra(KEY_COMMAND_TYPE, payReq.getType());
				if (sTestPaid) {
					notifyPaid(payReq.prepayId);
					intent.putExtra(KEY_ERR_CODE, 0);
				} else {
					intent.putExtra(KEY_ERR_CODE, -2);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(KEY_COMMAND_TYPE, 0) != 5) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(KEY_ERR_CODE, 0);
				resp.errStr = intent.getStringExtra(KEY_ERR_STR);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
