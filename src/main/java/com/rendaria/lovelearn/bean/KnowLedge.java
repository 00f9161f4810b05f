/*
 * Plain data holder for a knowledge point, with four string fields and no behaviour.
 */
package com.rendaria.lovelearn.bean;

/***********************************
 * 
 * desrcption:知识点
 * 
 **********************************/

public class KnowLedge
{
	public String gid;
	public String zsd;
	public String px;
	public String islock;
}
