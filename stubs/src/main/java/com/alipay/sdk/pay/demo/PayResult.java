package com.alipay.sdk.pay.demo;

import android.text.TextUtils;

/**
 * Stand-in for the Alipay demo's PayResult: parses the result string of PayTask.pay,
 * "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// Only resultStatus is kept; the Alipay demo also parses memo and result.
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			}
		}
	}

	// The text between "key={" and the closing "}".
	private static String valueOf(String content, String key) {
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
