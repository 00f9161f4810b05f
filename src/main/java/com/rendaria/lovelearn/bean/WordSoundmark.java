/*
 * Serializable data holder of seven public fields and no methods.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

/**
 * 单词音标
 * 
 * 
 */
public class WordSoundmark implements Serializable {

	private static final long serialVersionUID = 1L;
	public String gid;
	public String wgid;
	public String name;
	public String psname;
	public int sort;
	public String path;
	public String addtime;

}
