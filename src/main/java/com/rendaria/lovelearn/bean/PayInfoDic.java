/*
 * Public string fields let a JSON parser fill it by name; no value is checked or converted here.
 */
package com.rendaria.lovelearn.bean;

/**
 * The WeChat Pay order fields the server returns with an order (PayInfo.Pay.dic), passed on
 * unchanged to the payment request.
 */
public class PayInfoDic {

	public String total_fee;
	public String nonce_str;
	public String trade_type;
	public String spbill_create_ip;
	public String appid;
	public String mch_id;
}
