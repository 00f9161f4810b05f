/*
 * Serializable record with a payment status code, a double jiage, an int grade and string fields;
 * the codes are listed beside payzt.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

/**********************************
 * 
 * desrcption:幼儿园信息
 * 
 *********************************/

public class NurseryInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String gid;
	public String mcheng;
	public String tupian;
	public int payzt;// 0 还没上传汇款成功截图，1 已经收到，2已经发放 3，已撤回,4 审核失败
	public double jiage;
	public String url;//钥匙
	public int nianji;//年级
	public String yuanjia;
}
