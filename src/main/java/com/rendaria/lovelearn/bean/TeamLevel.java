/*
 * Serializable team level with DubUser and warnUser entry lists, a like count and the current
 * user's like state.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;

import net.ixvetor.app.common.BaseStringUtils;

public class TeamLevel implements Serializable {

	private static final long serialVersionUID = 1L;
	//数据
	public String usergid;
	public String durl;
	public String nickname;
	public String gid;
	public String path;
	public int dz;//点赞数量
	/**
	 * Formats addtime through BaseStringUtils.getTimeFormater on each call rather than caching the
	 * result.
	 */
	public String getTime() {
		String time = BaseStringUtils.getTimeFormater(addtime);
		return time;
	}
	
	public String addtime;
	public ArrayList<TeamDialog> DubUser = new ArrayList<TeamDialog>();
	public int page_view;
	//辅助类型
	public int userdz; //当前用户对此评论状态
	/**
	 * 当前用户是否点赞
	 * @return
	 */
	public boolean isPraise() {
		// Any nonzero userdz value counts as liked, including negative ones.
		return userdz!=0;
	}
	
	public ArrayList<TeamDialog> warnUser = new ArrayList<TeamDialog>();
}
