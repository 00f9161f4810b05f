/*
 * Knowledge-point data for one unit: explanation text, image URLs, a test URL, and three lists of
 * pattern examples, dialogs and questions.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 单元信息里面的句型并知识点
 * 
 * 
 */

public class UnitKnowPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<KonwCase> ZSDDemo;
	public ArrayList<DubSrt> DialogList;
	public ArrayList<UnitExam> QB;

	public String explain;
	public String picture;
	public String pictureurl;
	public String drpictureurl;// 家长辅导图片url
	
	public String qburl;// 单元测试课文url
	public String name;
	
	
	/**
	 * All three lists begin empty, so readers can iterate them without a null check unless
	 * something later assigns null. KonwCase is a non-static inner class and needs an enclosing
	 * instance.
	 */
	public UnitKnowPoint() {
		ZSDDemo = new ArrayList<KonwCase>();
		DialogList = new ArrayList<DubSrt>();
		QB = new ArrayList<UnitExam>();
	}

	


	/**
	 * 句型案例
	 * 
	 * 
	 */
	public class KonwCase implements Serializable {

		private static final long serialVersionUID = 1L;
		public String gid;
		public String zgid;
		public String sort;
		public String show;
		public String en_caption;
		public String cn_caption;
		public String addtime;

	}
}
