/*
 * Serializable picture-book record of eight string fields, with no behaviour.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

public class PictureBook implements Serializable{

	private static final long serialVersionUID = 1L;
	public String gid;
	public String Row;
	public String jshao;
	public String tupian;
	public String fwl;
	public String fwq;
	public String mcheng;
	public String px;
}
