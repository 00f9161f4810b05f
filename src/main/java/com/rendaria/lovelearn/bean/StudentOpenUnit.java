/*
 * Holds two strings, addtime and name, with no behaviour.
 */
package com.rendaria.lovelearn.bean;

/**********************************
 * 
 * desrcption:学生开启的单位
 * 
 *********************************/

public class StudentOpenUnit
{
	public String addtime;
	public String name;
}
