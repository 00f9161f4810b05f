/*
 * Serializable record holding a like count dz, view and time text, a userdz flag and a ranking
 * list of DubLevelUser that starts empty.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DubLevel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String gid;

	public int dz;

	public String page_view;

	public String addtime;

	public int userdz;// 1 可以点赞, 其他配音过

	/** 排名列表 */
	public List<DubLevelUser> list = new ArrayList<DubLevelUser>();

}
