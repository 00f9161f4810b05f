/*
 * Serializable holder of mostly text fields, plus an int payzt and a selection flag for the UI.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

public class AudioData implements Serializable{

    private static final long serialVersionUID = 1L;
    public String Row;
    public String mcheng;
    public String gid;
    public String xxmc;
    public String lsmc;
    public String kemu;
    public String nianji;
    public String fwl;
    public String jshao;
    public String lujing;
    public String tupian;
    public String jiage;
    public String yuanjia;
    public String zan;
    public String sc;
    /**
     * payzt is an int here, so a non-numeric value cannot be stored in it.
     */
    public int payzt;
    public String jibie;
    public String wnurl;
    public String ddgid;
    public String url;
    public String diandu;
    /**
     * Starts false, so a newly built item shows as unselected.
     */
    public boolean isSelect = false;

}
