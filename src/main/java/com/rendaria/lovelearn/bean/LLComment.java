/*
 * Serializable comment record of four string fields, with no behaviour.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

public class LLComment implements Serializable {

    private static final long serialVersionUID = 1L;
    public String nicheng;
    public String nrong;
    public String tupian;
    public String rukusj;
}
