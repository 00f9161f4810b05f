/*
 * Teacher reply carrying typed content, with an int length in remarks.
 */
package com.rendaria.lovelearn.bean;

public class TeacherReply {
    public String gid;
    public String tgid;
    public String content;
    public Integer remarks;
    public String addtime;
    public int lstatus;
    public int type;//0 文字 1 语音  3图片不知道如何加载地址 -1删除

    /**
     * remarks / 100 is integer division done before dividing by 10.0, so 2345 gives 2.3; a null
     * remarks throws on unboxing and yields 0.
     */
    public float getTimeLen() {
        float timeLen = 0;
        try {
            timeLen = remarks / 100 / 10.0F;
        } catch (Exception e) {

        }
        return timeLen;
    }
}
