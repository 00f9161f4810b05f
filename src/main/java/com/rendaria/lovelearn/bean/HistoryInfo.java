/*
 * Browsing-history record for a book, stored by xUtils as rows of the HistoryInfo table with one
 * column per field.
 */
package com.rendaria.lovelearn.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/***********************************
 * 
 * desrcption:图书浏览记录
 * 
 **********************************/
@Table(name = "HistoryInfo")
public class HistoryInfo
{
	/**
	 * lygid is marked as the table's id column, so it identifies each stored record.
	 */
	@Column(name = "lygid",isId = true)
	public String lygid;
	@Column(name = "Row")
	public String Row;
	@Column(name = "url")
	public String url;
	/**
	 * //0、图片 名称簿 1、词库簿  2、儿歌，3复述，4趣味
	 */
	@Column(name = "lx")
	public int lx;
	@Column(name = "jshao")
	public String jshao;
	@Column(name = "tupian")
	public String tupian;
	@Column(name = "fwl")
	public String fwl;
	@Column(name = "mcheng")
	public String mcheng;
}
