/*
 * Word record with names, example sentences, and audio and picture paths, plus a PhoneticSymbol
 * list of WordSoundmark entries.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 根据自己的UnitItemId获得单词信息
 * 
 * 
 */

public class WordUnit implements Serializable {

	private static final long serialVersionUID = 1L;
	public String gid;
	public String cn_name;
	public String en_name;
	public String en_demo;
	public String cn_demo;
	public String audio_demo;
	public String en_audio;
	public String example_picture;
	public String picture;
	/**
	 * 灯塔用图片
	 * */
	public String light_picture;
	public String wpictureurl;
	public String wordurl;
	/**
	 * Starts as an empty string, so it is non-null on a fresh object.
	 */
	public String phonetic_symbol="";
	public ArrayList<WordSoundmark> PhoneticSymbol;
	
	// 自用的
	public int islock;
	
	
	public WordUnit() {
		// PhoneticSymbol begins empty; islock has no initializer and starts at 0.
		PhoneticSymbol = new ArrayList<WordSoundmark>();
	}

}
