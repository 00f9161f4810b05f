package com.rendaria.lovelearn.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 英语角列表
 */
public class EngCorner {

	/**
	 * gid : 1 dlgid : 1 name : 第4单元 unitName : 智能产品-mp3 mynum : 0 dubno : 16 dubok :
	 * 1
	 */
	public String gid;

	public String name;

	public String grade;

	public int sort;

	public List<DubDialog> Dialog = new ArrayList<DubDialog>();

	/**
	 * gid : 1 dlgid : 1 name : 第4单元 unitName : 智能产品-mp3 mynum : 0 dubno : 16 dubok :
	 * 1
	 */
	public class DubDialog {
		public String gid;

		public String name;

		public String picture;

		public String mynum;

		public String dubno;

		public String dubok;
	}


	/**
	 * Returns the first dialog, or null when the list is null or empty.
	 */
	public DubDialog getDialog() {
		if (Dialog != null && Dialog.size() > 0) {
			return Dialog.get(0);
		} else return null;
	}
}
