/*
 * Holds three strings and a DubLevelSrt list that starts empty rather than null.
 */
package com.rendaria.lovelearn.bean;

import java.util.ArrayList;

/***********************************
 * 
 * desrcption:个人对话
 * 
 **********************************/

public class StudentDialog
{
	public String path;
	public String drgid;
	public String addtime;
	public ArrayList<DubLevelSrt> list = new ArrayList<>();
}
