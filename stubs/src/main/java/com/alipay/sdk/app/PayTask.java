package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (hands an order to Alipay and waits for the payment).
 * No Alipay is installed and nothing is paid: pay() returns at once the result of a payment
 * cancelled by the user (resultStatus 6001), unless a test has called setTestPaid(true), which
 * makes it return a paid result (9000).
 */
public class PayTask {

	private static volatile boolean sTestPaid;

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
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
