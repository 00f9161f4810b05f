/*
 * Payment response holder; pay and its dic are created eagerly, so both are non-null on a new
 * instance.
 */
package com.rendaria.lovelearn.bean;

public class PayInfo {

    public Pay pay = new Pay();
    public String url;
    public String order_no;
    public String pay_amount;
    public  class Pay{
        public PayInfoDic dic = new PayInfoDic();
        public String api_key;
        public String sign;
    }

}
