/*
 * Dated entry of a reading task, with its ReadWeekTaskItem list and display-only fields that
 * fastjson does not serialize. riqi is read and written in yyyy-MM-dd form, and setFinishPercent
 * derives finishPercent from the items.
 */
package com.rendaria.lovelearn.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReadWeekTask implements Serializable {

    private static final long serialVersionUID = 1L;
    @JSONField(format = "yyyy-MM-dd")
    public Date riqi;
    public String gid;
    public List<ReadWeekTaskItem> list = new ArrayList<ReadWeekTaskItem>();
    @JSONField(serialize = false)
    public int isTimeOut = 0;//0 按时，1 是过时
    @JSONField(serialize = false)
    public String dayOfWeek;
    @JSONField(serialize = false)
    public int finishPercent;//本周任务完成百分比
    @JSONField(serialize = false)
    public boolean isSelect;
    @JSONField(serialize = false)
    public boolean isEnAdd;//拼读卡时 顶部的加号显示不显示
    public int px;

    /**
     * Counts items whose cishu is at most wccs, then stores count over size, rounded half-even to
     * two decimals, times 100. So 2 of 3 gives 0.67 and 67, and 1 of 3 gives 33. With no finished
     * items, or an empty list, finishPercent is left unchanged, which also avoids dividing by
     * zero.
     */
    public void setFinishPercent() {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            ReadWeekTaskItem bean = list.get(i);
            if (bean.cishu <= bean.wccs) {
                count++;
            }
        }
        if (count != 0) {
            BigDecimal countDecimal = new BigDecimal(count);
            BigDecimal listDecimal = new BigDecimal(list.size());
            BigDecimal allDecimal = new BigDecimal(100);
            // 获得完成任务的百分比
            BigDecimal percentDecimal = countDecimal.divide(listDecimal, 2, BigDecimal.ROUND_HALF_EVEN);
            finishPercent = percentDecimal.multiply(allDecimal).intValue();
        }
    }
}
