/*
 * A subtitle line of a dub dialogue that fastjson reads and writes; fields marked serialize=false
 * are skipped when fastjson writes the object. parseSrt fills millisecond begin and end times from
 * the time text, and getTimeLen derives the line length from them. getRecordFilePath names the
 * recording file after gid.
 */
package com.rendaria.lovelearn.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.rendaria.lovelearn.ui.dub.DubFilePathUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;

public class DubSrt implements Serializable {

	private static final long serialVersionUID = 1L;

	public String drgid;

	public String dlgid;

	public String gid;

	public Integer sort;

	public String cn_caption;

	public String en_caption;

	public String start_time;

	public String end_time;

	@JSONField(serialize = false)
	public String url;

	@JSONField(serialize = false)
	public DubUser mDubUser;

	/** The user whose dub of this line is shown in the hot list. */
	@JSONField(serialize = false)
	public DubLevelUser mDubLevelUser;

	@JSONField(serialize = false)
	public boolean isPlay = false;

	/**
	 * 开始时间
	 */
	@JSONField(serialize = false)
	private int beginTime;

	/**
	 * 结束时间
	 **/
	@JSONField(serialize = false)
	private int endTime;

	/**
	 * 音频时长
	 * **/
	@JSONField(serialize = false)
	private int timeLen;

	/** 音频文件路径 **/
	@JSONField(serialize = false)
	private String recordFilePath;

	/** 对应录音数据长度，包含文件头8 字节 **/
	@JSONField(serialize = false)
	private int recordDataLen;

	/**
	 * 录音时长
	 */
	@JSONField(serialize = false)
	public int timeRecordLen;

	/** 对应的所有数据，包含静音头8 字节 **/
	@JSONField(serialize = false)
	private int totalDataLen;

	public int getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}

	/** 结束时间 **/
	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	/**
	 * AudioRecord 播放路径
	 * 
	 * @return String
	 */
	public String getRecordFilePath() {
		// Built on each call from the dub folder, a separator, gid's hashCode and ".mp3", so a
		// given gid always maps to the same file. A null gid throws NullPointerException.
		String recordFilePath = DubFilePathUtils.getDubPath() + File.separator
				+ (gid.hashCode()) + ".mp3";
		return recordFilePath;
	}

	public void setRecordFilePath(String recordFilePath) {
		this.recordFilePath = recordFilePath;
	}

	public int getTimeLen() {
		// Returns 0 for a negative begin, a non-positive end or an end before the begin, which
		// covers times that getTime failed to parse. Otherwise, for example, 62500 to 65000 gives
		// 2500.
		if (beginTime < 0 || endTime <= 0 || endTime < beginTime)
			return 0;
		timeLen = endTime - beginTime;
		return timeLen;
	}

	/**
	 * 解析字幕，获取其录音开起始时间
	 */
	public static List<DubSrt> parseSrt(List<DubSrt> srtList) {
		DubSrt tmp;
		// Updates each element in place and returns the same list. Because getTime catches its own
		// errors, a bad time becomes 0 instead of stopping the loop.
		for (int i = 0; i < srtList.size(); i++) {
			tmp = srtList.get(i);
			tmp.setBeginTime(getTime(tmp.start_time));
			tmp.setEndTime(getTime(tmp.end_time));
		}
		return srtList;
	}

	/**
	 * 根据字符串返回时间时长（精确到毫秒）
	 * 
	 * @param timeTotime
	 * @return
	 */
	public static int getTime(String timeTotime) {
		// Returned as 0 whenever parsing fails.
		int allTime = 0;
		try {
			// Splits on colons and on ASCII or full-width commas and periods, so "00:01:02,500"
			// and "00:01:02.500" both give 62500. Fewer than four parts or non-numeric text is
			// caught, printed and leaves 0.
			String[] fs = TextUtils.split(timeTotime,
					Pattern.compile("[。，.,:]"));
			int begin_hour = Integer.parseInt(fs[0].trim());
			int begin_mintue = Integer.parseInt(fs[1].trim());
			int begin_scend = Integer.parseInt(fs[2].trim());
			// 时间字符串被分开后 时间单位 精确到1/1000 豪妙
			int begin_mills = Integer.parseInt(fs[3].trim());

			allTime = (begin_hour * 3600 + begin_mintue * 60 + begin_scend)
					* 1000 + begin_mills;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allTime;
	}

}
