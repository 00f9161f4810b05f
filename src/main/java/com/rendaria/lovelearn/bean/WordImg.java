/*
 * Picture word with English and Chinese names and two result flags.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

/**
 * 单词图片
 * 
 * 
 */
public class WordImg implements Serializable {

	private static final long serialVersionUID = 1L;

	public String picture;
	public String en_name;
	public String cn_name;
	public int isResult = 0;// 是否是结果 1为结果
	public boolean isShowResult = false;// 是否显示结果
	
	public WordImg() {
	}

	/**
	 * Only this constructor sets isResult to 1; the empty constructor leaves it at 0.
	 */
	public WordImg(String url, String name, String cn_name) {
		this.picture = url;
		this.en_name = name;
		this.cn_name = cn_name;
		this.isResult = 1;
	}
}
