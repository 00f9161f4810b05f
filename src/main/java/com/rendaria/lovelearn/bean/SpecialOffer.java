/*
 * Serializable offer entry holding an image string, a url string and a zt status code.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

/**********************************
 * 
 * desrcption:特惠
 * 
 *********************************/

public class SpecialOffer implements Serializable{

	private static final long serialVersionUID = 1L;
	public String hdimg;
	public String hdurl;
	public int zt;//0 开启  1 未开启
}
