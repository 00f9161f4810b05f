/*
 * A subtitle line with start_time and end_time text. parseSrt turns that text into millisecond
 * begin and end times on each element, and getTimeLen derives the line's length from those times.
 * DubUserList nests further lines of the same type and starts empty.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DubLevelSrt implements Serializable {

    private static final long serialVersionUID = 1L;

    public String drgid;

    public String dlgid;

    public String gid;

    public Integer sort;

    public String cn_caption;
    
    public String path;

    public String en_caption;

    public String start_time;

    public String end_time;

    public String url;

    public String picture;

    public String nickname;
    
    public boolean isSeleted = false;
    
    public List<DubLevelSrt> DubUserList = new ArrayList<DubLevelSrt>();

    /**
     *  开始时间
     */
    private int beginTime;

    /**
     * 结束时间
     **/
    private int endTime;

    /**
     *  音频时长
     * **/
    private int timeLen;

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

    public int getTimeLen() {
        // Returns 0 when begin is negative, end is not positive, or end is before begin. Otherwise
        // it caches and returns the difference, for example 1500 to 4000 gives 2500.
        if (beginTime < 0 || endTime <= 0 || endTime < beginTime)
            return 0;
        timeLen = endTime - beginTime;
        return timeLen;
    }

    /**
     * 解析字幕，获取其录音开起始时间
     */
    public static List<DubLevelSrt> parseSrt(List<DubLevelSrt> srtList) {
        DubLevelSrt tmp;
        // Updates each element in place and returns the same list. A null or malformed time throws
        // out of the loop, leaving earlier elements already updated.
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
        // Reads fixed positions for the layout HH:MM:SS,mmm and never checks the separators. For
        // example, "00:01:02,500" gives (0 + 60 + 2) * 1000 + 500 = 62500. A shorter string or
        // non-digits throws.
        int begin_hour = Integer.parseInt(timeTotime.substring(0, 2));
        int begin_mintue = Integer.parseInt(timeTotime.substring(3, 5));
        int begin_scend = Integer.parseInt(timeTotime.substring(6, 8));
        // Everything after index 9 is read as milliseconds, so ",5" counts as 5 ms, not 500.
        int begin_mills = Integer.parseInt(timeTotime.substring(9, timeTotime.length()));

        int beginTime = (begin_hour * 3600 + begin_mintue * 60 + begin_scend) * 1000 + begin_mills;
        return beginTime;
    }

}
