/*
 * Recharge record of four string fields, with no behaviour.
 */
package com.rendaria.lovelearn.bean;

public class RechargeInfo {
    public String rechargermb;
    public String newrmb;
    public String rechargeTime;
    public String remark;
}
