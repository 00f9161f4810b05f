/*
 * Banner entry extending BannerInfo with an int resource id and three strings; the one-argument
 * constructor sets only the resource id.
 */
package com.rendaria.lovelearn.bean;

import com.ixvetor.plugin.ui.horizontalpager.BannerInfo;

public class LLBannerInfo extends BannerInfo {

	private static final long serialVersionUID = 1L;
	public int resId;
	public String mcheng;
	public String tupian;
	public String url;

	public LLBannerInfo() {
		
	}
	public LLBannerInfo(int resId) {
		this.resId = resId;
	}
}
