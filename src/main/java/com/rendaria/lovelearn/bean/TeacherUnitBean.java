/*
 * Holds Dialog and Word DialogBean objects, both created eagerly so they are non-null on a new
 * instance, plus teaopen and buy flags.
 */
package com.rendaria.lovelearn.bean;

/***********************************
 * 
 * desrcption:老师单位章节
 * 
 **********************************/

public class TeacherUnitBean
{
	public DialogBean Dialog = new DialogBean();
	public DialogBean Word = new DialogBean();
	/**
	 * 是否开放
	 * 1 开放 0 选择
	 */
	public int teaopen;
	public int buy;
}
