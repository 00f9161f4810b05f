/*
 * Serializable record of five string fields, with no logic of its own.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

public class LLSrt implements Serializable{
	private static final long serialVersionUID = 1L;

	public String kssj;
	public String jssj;
	public String yw;
	public String zw;
	public String px;

}
