/*
 * A unit with gid, name, price and two DubUnitItem lists, Dialog and KnowledgePoint, both starting
 * empty.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DubUnit implements Serializable {

    private static final long serialVersionUID = 1L;
    public String gid;

    public String name;
    public ArrayList<DubUnitItem> Dialog = new ArrayList<DubUnitItem>();

    public ArrayList<DubUnitItem> KnowledgePoint = new ArrayList<DubUnitItem>();

    public String rmb;
    public int buy;

    public boolean getBuyState() {

        // Only exactly 1 counts as bought; 0, 2 or any other value returns false.
        return buy == 1;
    }
}
