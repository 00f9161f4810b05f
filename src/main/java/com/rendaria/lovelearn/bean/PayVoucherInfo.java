package com.rendaria.lovelearn.bean;

//购买商品 ：图书，听力包， 视频会议 类
public class PayVoucherInfo {
	public String picture;
	public String name;
	public String rmb;
	/**
	 * price and original_cost are strings; parse them before any arithmetic.
	 */
	public String price;
	public String original_cost;
	public String addtime;
	public String show; //是否显示 1 显示  2 不显示
	public String sort;
	public String gid;
	public boolean isSelect =false;
}
