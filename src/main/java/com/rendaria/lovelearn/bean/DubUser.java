package com.rendaria.lovelearn.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * API地址：/lovelearn/api/dubed/see
 * 
 * 请求参数：
 * 
 * 参数 说明 dlgid 配音编号 begin 开始页 end 结束页
 * 
 * 配音 { gid = 对话配音编号, dlgid = 对话编号, name = 用户名称, nickname,
 * 用户昵称picture=头像, ]
 * 
 * 该接口作为配音中间类，返回配音用户列表，可包含其具体配音详情，满足人机同台。
 * 
 *
 */
public class DubUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 对话配音编号 */
	public String gid;

	/** 用户名称 */
	public String name;

	/** 头像 */
	public String picture;


	/**
	 * The flags marked serialize = false are left out of fastjson output. isPlay has no such mark,
	 * so it is written.
	 */
	@JSONField(serialize = false)
	public boolean isDubRolePlay = false;// 是否进行配音

	@JSONField(serialize = false)
	public boolean isUpload = false;// 是否加入我的配音上传


	@JSONField(serialize = false)
	public boolean isJoinDialog = false;// 是否加入我的配音上传

	/** 是否播放运动的音符 */
	public boolean isPlay;

	/** 记录混音文件地址 */
	@JSONField(serialize = false)
	public String audioMixPath;

	@JSONField(serialize = false)
	public String dubSrtJsonArray;

	/**
	 * 当有人点击收藏的时候,该变量就与对应
	 * */
	@JSONField(serialize = false)
	public boolean isSelectUpload;

	/** The role picked in the save dialog; one at a time. */
	@JSONField(serialize = false)
	public boolean isSelect;

	public DubUser() {

	}

	public DubUser(String gid, String name) {
		this.gid = gid;
		this.name = name;
	}

	/**
	 * Equality rests on gid alone, so name and the flags are ignored. Two instances whose gid is
	 * null compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (!(o instanceof DubUser))
			return false;

		boolean r = false;

		DubUser kcool = (DubUser) o;

		if (TextUtils.equals(gid, kcool.gid))
			r = true;

		return r;
	}
}
