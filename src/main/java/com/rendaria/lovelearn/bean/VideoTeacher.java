/*
 * Teacher and video record whose two helpers join stored strings into full URLs.
 */
package com.rendaria.lovelearn.bean;

public class VideoTeacher {
	public String gid;
	public String zhanghao;
	public String mcheng;
	public String lstp;
	public String sj;
	public String jshao;
	public String sptp;
	public String tbkturl;
	public String fwl;// 下载率
	public String zwurl;
	public String ywurl;
	public String fwq;// 服务器地址
	public String lstpurl;
	public String sc;// 老师资格
	public String tupianurl;

	public String getVideoUrl() {
		// Plain concatenation with no separator added; a null fwq yields the text null in front of
		// ywurl.
		return fwq + ywurl;
	}

	public String getTeaImgUrl() {
		return tupianurl + lstp;
	}
}
