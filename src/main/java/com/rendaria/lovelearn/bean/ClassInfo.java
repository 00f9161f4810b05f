package com.rendaria.lovelearn.bean;

import java.io.Serializable;

/** 首页信息顶  部抵挡等 */
public class ClassInfo implements Serializable{
    
    /**
     * All values, including flags such as fubiao and payzt, are Strings; compare them as text, for
     * example "1" for enrolled.
     */
    private static final long serialVersionUID = 1L;
    
    public String Row;
    /** 名称 */
    public String mcheng;
    /** 集团gid */
    public String gid;
    /** 学校 */
    public String xxmc ;
    /** 老师 */
    public String lsmc ;
    /** 科目 */
    public String kemu ;
    /** 年纪 */
    public String nianji ;
    /** 粉丝量 */
    public String fwl ;
    /** 简介 */
    public String jshao ;
    /** 图片 */
    public String tupian ;
    /** 路径 */
    public String lujing;
    /** 报名标识（0未报名，1已报名） */
    public String fubiao;
    /** 课程费用 */
    public String jiage;
    /** 原价 */
    public String yuanjia;
    /** 赞 */
    public String zan ;
    /** 收藏 */
    public String sc ;
    /** 3=课程 */
    public String payzt ;
    /** 级别 A,*/
    public String jibie;
    public String wnurl ;
    /** 答对个数 */
    public String ddgid ;
    /** 跳转地址 */
    public String url ;
    /** 点读名称 */
    public String diandu ;
}
