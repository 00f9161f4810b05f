/*
 * Word entry with name, picture and path strings plus an isPlay flag.
 */
package com.rendaria.lovelearn.bean;

public class StudentWord
{
	public String addtime;
	public String cn_name;
	public String en_name;
	public String picture;
	public String path;
	
	public boolean isPlay;
}
