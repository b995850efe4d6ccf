package com.dalvera.user.bean;

/**
 * Holds only the amount, id and number; the amount is text, not a number.
 */
public class CreateGalraNixOrder {

    public String amount_payable; //订单金额
    public String order_id; //订单id
    public String order_no; //true string 订单编号

}
