package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's PayReq: asks WeChat to pay a prepaid order.
 */
public class PayReq extends BaseReq {

	/**
	 * The only field here; the SDK's PayReq also carries appId, partnerId, nonceStr, timeStamp,
	 * packageValue and sign.
	 */
	public String prepayId;

	public int getType() {
		// WeChat's pay command.
		return 5;
	}
}
