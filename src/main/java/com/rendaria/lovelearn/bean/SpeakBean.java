/*
 * Chat message record with sender and reply fields; getTimeLen turns the remark string into a
 * length.
 */
package com.rendaria.lovelearn.bean;

import android.text.TextUtils;

public class SpeakBean {
    public String StudentName;
    public int Type;//0学生发送，1老师发送，2老师改错，3中文过改，4英文过改，5小程序改发 6基础发的
    public String ReplayName;
    public String gid;
    public String remark;//录音长度
    public String Content;
    public String StudentID;
    public String ReplayStudentID;
    public String SpeakStudentID;
    public String CreateTime;
    public String StudentHead;
    
    /**
     * Parses remark and divides by 1000, so "2345" gives 2.345; an empty or non-numeric remark
     * yields 0.
     */
    public float getTimeLen()
	{
		float tLen = 0;
		if (!TextUtils.isEmpty(remark))
		{
			try
			{
				tLen = Float.parseFloat(remark)/100/10;
			} catch (Exception e)
			{

			}
		}
		return tLen;
	}
}
