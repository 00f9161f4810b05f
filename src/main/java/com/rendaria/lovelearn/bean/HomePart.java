/*
 * One positioned item on a home unit map, holding relative x and y values, display strings and,
 * for knowledge points, a word list. setPointInfo turns the relative position into pixel start
 * points that fastjson leaves out of serialized output.
 */
package com.rendaria.lovelearn.bean;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomePart implements Serializable {
    private static final long serialVersionUID = 1L;
    public float x;
    public float y;
    public float tipX;
    public String gid;
    public String name;
    public String explain;
    public String num;
    public String path;
    /**
     * Default type 3 stays on slots that HomeUnit.initData does not match to a knowledge point,
     * word or dialog part.
     */
    public int type = 3;
    public String rmb;
    public String target;
    public int sort;
    /** The words of a knowledge-point part. */
    public List<WordUnit> list = new ArrayList<WordUnit>();
    @JSONField(serialize = false)
    public String zuobiao;
    @JSONField(serialize = false)
    public float startPontX;
    @JSONField(serialize = false)
    public float startPontY;

    /**
     * Scales x and y by the view size, centres the item horizontally and lifts it by six sevenths
     * of its height. With width 1000, x 0.5 and an item width of 100, startPontX is 500 - 50 =
     * 450.0, and zuobiao joins both values with an underscore.
     */
    public void setPointInfo(Context context, float width, float height) {
        startPontX = width * x - HomeUnit.getUnitItemWidth(context) / 2;
        startPontY = height * y - HomeUnit.getUnitItemHeight(context) * 6 / 7;

        zuobiao = startPontX + "_" + startPontY;
    }
}
