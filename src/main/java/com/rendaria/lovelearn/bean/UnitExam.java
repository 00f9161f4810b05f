/*
 * Question record holding a title, media and a QBList of options, each option with its own
 * isSelect flag. The constructor starts QBList empty. ExamRsult is a non-static inner class, so
 * each option needs and keeps a reference to an enclosing UnitExam.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 题目列表
 * 
 */
public class UnitExam implements Serializable {

	private static final long serialVersionUID = 1L;

	public int sort;
	public String gid;
	public int type;
	public String audio;
	public String picture;
	public String title;
	public String name;
	public List<ExamRsult> QBList;
	
	public UnitExam() {
		QBList = new ArrayList<ExamRsult>();
	}

	public boolean isAnResult = false;// 是否已经显示结果


	/**
	 * 选项
	 * 
	 */
	public class ExamRsult implements Serializable {

		private static final long serialVersionUID = 1L;
		public String gid;
		public int type;
		public String audio;
		public int sort;
		public String picture;
		public String name;
		public boolean isSelect;

	}
}
