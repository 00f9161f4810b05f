/*
 * One item of a unit with a type code, cover, sort order, price, purchase flag and a WordUnit list
 * that starts empty.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DubUnitItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String gid;
    public String name;
    /** 单元信息ID */
    public String unitgid;

    public String unitName;
    /** type (1:大厅,2:单词图片,3:对话,4:积违卟吠耗，99，单元点读。) */
    public int type = -1;
    public String explain;
    /** 封面 */
    public String path;
    public int sort;
    /** 单词 */
    public ArrayList<WordUnit> list = new ArrayList<WordUnit>();

    public String rmb;

    /**
     * A plain flag that defaults to false and is not derived from rmb.
     */
    public boolean isBuy;



}
