/*
 * Holds two strings, list and pictureurl, and has no behaviour.
 */
package com.rendaria.lovelearn.bean;

/**
 * 进入页面基础数据
 *
 */
public class BaseDataList {

	public String list;

	public String pictureurl;

}
