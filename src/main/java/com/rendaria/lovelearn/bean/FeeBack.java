/*
 * A feedback entry with contact details, content, pictures and the reply with its time.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *	反馈
 */
public class FeeBack implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public String gid;
    
    public String contact_way;
    
    public String content;
    
    public String picture;//逗号分隔
    
    /**
     * Starts empty; this class does not fill it from the comma-separated picture string.
     */
    public List<String> imgList = new ArrayList<String>();

    public String reply;
    
    public String reply_time;
}
