/*
 * Dialogue statistics parsed as text, with getTimeLen converting ReplayLength into seconds.
 */
package com.rendaria.lovelearn.bean;

public class DialogBean {
    /** 对话 */
    public String DialogID;
    /** 名称 */
    public String UnitName;
    /** 单元 */
    public String UnitTitle;
    /** 播放时长 */
    public String ReplayLength;
    /** 播放次数 */
    public String ReplayTime;
    /** 播放次数排名 */
    public String ReplayRadio;
    /** 已经学习 */
    public String LearnNum;
    /** 课堂表现 */
    public String UnitID;

    /** 课堂表现 */
    public boolean IsLearned;

    public float getTimeLen() {

        float flen = 0;
        try {
            // Integer division by 100 happens before the float division by 10, so "12345" becomes
            // 123 and then 12.3. Null or non-numeric text returns 0.
            flen = Integer.valueOf(ReplayLength) / 100 / 10f;
        } catch (Exception e) {

        }

        return flen;
    }
}
