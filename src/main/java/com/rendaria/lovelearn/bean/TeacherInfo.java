/*
 * Serializable teacher record of seven string fields; it shares the Row, jshao and tupian field
 * names with PictureBook and HistoryInfo.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

/***********************************
 * 
 * desrcption:老师信息
 * 
 **********************************/

public class TeacherInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String gid;
	public String Row;
	public String jshao;
	public String tupian;
	public String zhanghao;
	public String shouji;
	public String fubiao;
}
