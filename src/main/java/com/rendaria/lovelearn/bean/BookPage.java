/*
 * One page of a book: its page number as text, its picture, a base url and the BookPageItem
 * regions placed on it.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 所有书本内容
 */
public class BookPage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 页码 */
	public String page;
	/** 书页图片地址 */
	public String picture;
	/** 文件下载地址 */
	public String url;

	public ArrayList<BookPageItem> list = new ArrayList<BookPageItem>();

	public int getPageIndex() {
		// page must hold a decimal integer; null or other text makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(page);
	}

	public String getPageImgUrl() {
		// Plain concatenation, so url must already end with any separator the picture path needs.
		return url + picture;
	}

}
