/*
 * One exam question with its text, type, image, answer type and ExerAnswer options in a list that
 * starts empty. isAnswerTrue defaults to false.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 考试题
 * 
 */
public class ExerData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String gid;

	/** 题目 */
	public String timu;

	/** 类型 */
	public String lx;

	/** 备注 */
	public String beizhu;

	/** 图片路径 */
	public String url;

	/** 答案类型 */
	public int dalx;

	public String px;

	/** 答案 */
	public List<ExerAnswer> list = new ArrayList<ExerAnswer>();
	
	/** 检测答案是否正确 */
	public boolean isAnswerTrue;

}
