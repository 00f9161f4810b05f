package com.rendaria.lovelearn.bean;

import java.io.Serializable;

/**
 * 优惠券
 * 
 */
public class VoucherInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String gid;
	public String mcheng;// 名称
	public String tupian;// 图片
	public int yhqlx;// 优惠券类型 1为百分比，2为值
	/**
	 * jiage is text. Read it as a percentage when yhqlx is 1 and as an amount when it is 2.
	 */
	public String jiage;// 金额或折扣
	public String quanhao;// 折扣券号
	public String Row;
	public int zt;// 状态 1为可用，0为不可用

}
