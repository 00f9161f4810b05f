/*
 * One answer option for an exam question: answer text, image, correctness state isnot and a
 * selection flag.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

/**
 * 考试题
 * 
 */
public class ExerAnswer implements Serializable {

	private static final long serialVersionUID = 1L;

	public String gid;

	/** 答案内容 */
	public String daan;

	/** 图片路径 */
	public String url;

	/** 状态：0装态，1正确，2错误 */
	public int isnot;
	
	/** 是否选中 */
	public boolean isSelect;

	public String px;

	public String tkgid;

	/** 入库时间 */
	public String rukusj;

}
