/*
 * Serializable dub entry of a team level; the default constructor makes a normal entry of type 1.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

public class TeamDialog implements Serializable {

	private static final long serialVersionUID = 1L;

	public String picture;
	public String nickname;
	public String drgid;
	public String levelId;
	public boolean isPlay;
	public String dpicture;
	//type 0：上传，1：子单元
	public int type =1;
	//界面显示辅助类型
	public boolean isSelect;
	
	public TeamDialog() {
		
	}
	/**
	 * Builds an upload entry of type 0, taking dpicture from dub only when dub is not null.
	 */
	public TeamDialog(String levelId,String drgid,DubUser dub) {
		this.type = 0;
		this.levelId =levelId;
		this.drgid = drgid;
		if (dub != null) {
			dpicture = dub.picture;
		}
		
	}
}
