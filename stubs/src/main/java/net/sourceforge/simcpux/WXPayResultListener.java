/*
 * Receives the outcome of GetPrepayIdTask, whose execute() only ever calls RequestFinish.
 */
package net.sourceforge.simcpux;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat Pay demo's listener of GetPrepayIdTask: given the PayReq to send to
 * WeChat, or told that no prepay id was had.
 */
public interface WXPayResultListener {

	void RequestFinish(PayReq req);

	void RequestFailed();
}
