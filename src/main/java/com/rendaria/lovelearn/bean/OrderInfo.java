/*
 * Order record whose fields are all strings except pay_status, a boxed Integer that is null until
 * set, so using it as an int without a null check throws.
 */
package com.rendaria.lovelearn.bean;

public class OrderInfo {
	    public Integer pay_status;
        public String pay_type;
        public String pay_time;
        public String pay_amount;
        public String gid;
        public String usergid;
        public String buygid;
        public String amount;
        public String price;
        public String trade_no;
        public String order_no;
        public String name;
        public String addtime;
        public String remarks;
        public String coupon_number;
        public String coupon_price;
        public String user_cash;
        public String lsystem;
}
