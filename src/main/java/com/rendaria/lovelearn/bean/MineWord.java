/*
 * Word record whose getRecordDialog lazily turns the JSON in record into a RecordDialog with a
 * full path.
 */
package com.rendaria.lovelearn.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;

/***********************************
 * 
 * desrcption:我的单词
 * 
 **********************************/

public class MineWord
{
	public String cn_name;
	public String en_name;
	public String en_audio;
	public String picture;
	public String gid;
	public String explain;
	
	public String record;
	
	public String unitgid;
	
	public boolean isPlay;
	
	public RecordDialog mRecord;
	
	/**
	 * Parses only while mRecord is null and record is non-empty, then prefixes path with the dub
	 * base URL. A parse failure is swallowed and leaves mRecord null, so the next call tries
	 * again.
	 */
	public RecordDialog getRecordDialog()
	{
		try
		{
			if (mRecord == null && !TextUtils.isEmpty(record))
			{
				mRecord = JSON.parseObject(record, RecordDialog.class);
				mRecord.path = AppContext.getInstance().getBaseURLs().duburl + mRecord.path;

			}
		} catch (Exception e)
		{

		}
		return mRecord;
	}
}
