/*
 * Serializable record of one user's dub entry: url, picture, time, nickname, drgid and an isSelect
 * flag that defaults to false.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

/**
 * 配音等级
 */
public class DubLevelUser implements Serializable {

	private static final long serialVersionUID = 1L;

	public String url;
	public String picture;
	public String addtime;
	public String nickname;
	public String drgid;
	public boolean isSelect;

}
