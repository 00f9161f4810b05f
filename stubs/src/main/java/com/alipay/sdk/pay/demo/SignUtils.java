package com.alipay.sdk.pay.demo;

/**
 * Stand-in for the Alipay demo's order helper: builds the order string handed to
 * PayTask.pay. There is no merchant account or key here, so the order is not signed.
 */
public class SignUtils {

	public static String getPayInfo(String subject, String body, String price, String orderNo,
			String notifyUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(orderNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		// Alipay's order string also needs partner, seller_id, sign and sign_type; none are
		// appended.
		return sb.toString();
	}
}
