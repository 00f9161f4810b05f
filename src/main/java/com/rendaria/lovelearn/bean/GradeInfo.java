/*
 * A grade option held as key and value, with an isSelect flag that starts false.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

/**
 * 年级
 */
public class GradeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String value;
    public String key;

    public boolean isSelect = false;

}
