/*
 * Serializable teacher record with a list of TeacherCard entries; the one-argument constructor
 * builds a placeholder carrying only a gid and a fixed name.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**********************************
 * 
 * desrcption:老师信息
 * 
 *********************************/

public class MineTeacher implements Serializable{

	private static final long serialVersionUID = 1L;
	public List<TeacherCard> TPicture = new ArrayList<MineTeacher.TeacherCard>();
	public String address;
	public String gid;
	public String name;
	public String num;
	public String picture;
	public String t_age;
	public String t_rmb;
	public String unit_name;
	
	public Integer type;
	
	public MineTeacher(){
		
	}
	public MineTeacher(String gid) {
		this.gid = gid;
		this.name = "ING老师";
	}
	/**
	 * Non-static inner class, so each card holds a reference to its MineTeacher, and Java
	 * serialization writes that teacher along with it.
	 */
	public class TeacherCard implements Serializable {
		public String name;
		public String lstatus;//领取状态：0未领取，1已领取, 2已售完,3未开放
		public int type;//卡片类型0图片，1口语表达，2听力监测，3拼读卡片
	}
}
