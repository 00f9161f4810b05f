/*
 * Holds a single mcheng string, with no behaviour.
 */
package com.rendaria.lovelearn.bean;

/**********************************
 * 
 * desrcption:【新】基础分区
 * 
 *********************************/

public class NuresDirectory
{
	public String mcheng;
}
