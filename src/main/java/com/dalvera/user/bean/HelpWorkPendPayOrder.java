package com.dalvera.user.bean;

/**
 * The difference still to pay on a help-work order after a premium was added.
 */
public class HelpWorkPendPayOrder {
    public String order_no;
    public String order_id;
    public String amount_payable_oldsum;
    public String difference_price;
    public String amount_payable_newsum;
    public String premium_typeid_text;
}
