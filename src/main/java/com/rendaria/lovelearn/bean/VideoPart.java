/*
 * Six public strings for one video item, with no behaviour.
 */
package com.rendaria.lovelearn.bean;

public class VideoPart {
	public String gid;
	public String mcheng;
	public String lstp;
	public String list;
	public String sj;
	public String zhanghao;
}
