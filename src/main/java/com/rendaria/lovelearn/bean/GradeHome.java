/*
 * A grade entry with key, value, explanation, sort order and a GradeHomeUnit list that starts
 * empty.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GradeHome implements Serializable {
    private static final long serialVersionUID = 1L;

    public String key;
    public String value;
    public String explain;
    public int sort;

    public List<GradeHomeUnit> Unit = new ArrayList<GradeHomeUnit>();
}
