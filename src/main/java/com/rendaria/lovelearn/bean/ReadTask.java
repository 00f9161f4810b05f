/*
 * Serializable task holding a list of ReadWeekTask entries, string fields and a headType row
 * marker that defaults to 1.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ReadTask implements Serializable {
    public int headType = 1;//1第一行 2-X 第X行  3-N 第N行
    public ArrayList<ReadWeekTask> list = new ArrayList<ReadWeekTask>();
    public String ksrq;
    public String jsrq;
    public String gid;
    public String tupian;
}
