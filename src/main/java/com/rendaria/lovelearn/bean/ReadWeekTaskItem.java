package com.rendaria.lovelearn.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ReadWeekTaskItem implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * gid defaults to an empty string rather than null.
     */
    public String gid = "";
    public int lx;//1-绘本 2-词库 3-对话 4-儿歌 5-复述 6-趣味 0-删除 -1-新增（no.7)
    public int cishu;//当前阅读任务次数
    public String kssj;//开始日期
    public String jssj;//结束日期
    public String rw;//阅读类型 - 名称簿（no.8） ，图片簿(no.7)
    /**
     * ReadWeekTask counts this item finished once wccs is at least cishu.
     */
    public int wccs;//完成次数
    public String spgid;//外键 绘本单位gid，  词库单位gid，儿歌/复述/趣味视频的gid
    @JSONField(serialize = false)
    public int isTimeOut = 0;//0 按时，1 是过时
    @JSONField(serialize = false)
    public String rwDesc;
    @JSONField(serialize = false)
    public BookInfo mBookInfo;
}
