/*
 * Data holder for one of the user's dialogs, with string fields and an optional RecordDialog.
 */
package com.rendaria.lovelearn.bean;

/***********************************
 * 
 * desrcption:我的对话
 * 
 **********************************/

public class MineDialog
{
	public String drgid;
	public String name;
	public String picture;
	public String path;
	public String record;
	public String dname;
	
	public RecordDialog mRecord;
	
	/**
	 * Returns mRecord as the caller set it; unlike MineWord, it never parses the record string.
	 */
	public RecordDialog getRecordDialog()
	{
		return mRecord;
	}
}
