package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Alipay SDK's PayTask (hands an order to Alipay and waits for the payment).
 * No Alipay is installed and nothing is paid: pay() returns at once the result of a payment
 * cancelled by the user (resultStatus 6001), unless a test has called setTestPaid(true), which
 * makes it return a paid result (9000) after doing what Alipay's server does for a paid order:
 * it notifies the order's notify_url (the merchant's backend) with the order's out_trade_no.
 */
public class PayTask {

	private static volatile boolean sTestPaid;

	/**
	 * The activity is ignored here; Alipay uses it to show its payment screens.
	 */
	public PayTask(Activity activity) {
	}

	/**
	 * Test hook: true makes later payments answer paid (9000); false (the default) answers
	 * cancelled (6001).
	 */
	public static void setTestPaid(boolean paid) {
		sTestPaid = paid;
	}

	public String pay(String orderInfo) {
		// Alipay's result string: resultStatus={..};memo={..};result={..}
		if (sTestPaid) {
			// A failed notification throws IllegalStateException out of pay() here; Alipay's pay()
			// reports outcomes only in its result string.
			notifyPaid(field(orderInfo, "notify_url"), field(orderInfo, "out_trade_no"));
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	// The value of key="value" in the order string.
	private static String field(String orderInfo, String key) {
		int from = orderInfo.indexOf(key + "=\"") + key.length() + 2;
		return orderInfo.substring(from, orderInfo.indexOf('"', from));
	}

	/** The payment provider's notification to the merchant's backend: order_no is paid. */
	private static void notifyPaid(String notifyUrl, String orderNo) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(("order_no=" + URLEncoder.encode(orderNo, "UTF-8")).getBytes("UTF-8"));
			out.close();
			c.getInputStream().close();
		} catch (IOException e) {
			throw new IllegalStateException("payment notification failed: " + notifyUrl, e);
		}
	}
}
