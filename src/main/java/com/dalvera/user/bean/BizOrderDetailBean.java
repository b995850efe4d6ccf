/*
 * Holds one order's details behind private fields with getters and setters. Money values stay as
 * strings, while cate_id and order_id are ints. No method derives one amount from another, so
 * amount_payable need not match order_amount, discount and tips_fee unless whoever fills the bean
 * makes it match.
 */
package com.dalvera.user.bean;

public class BizOrderDetailBean {

    /**
     * The payable amount is stored as given, not computed. For example, with an order_amount of 20
     * and a discount of 5, this field holds whatever was set, not 15.
     */
    private String amount_payable;
    /**
     * As a primitive int it reads as 0 when never set, so an unset id looks the same as an id of
     * 0.
     */
    private int cate_id;
    private String discount;
    private String order_amount;
    private int order_id;
    private String order_name;
    private String order_no;
    private String order_time;
    /**
     * Tip fee as text, with no parsing here. A caller must handle null or non-numeric values
     * before doing arithmetic with it.
     */
    private String tips_fee;

    public String getAmount_payable() {
        return amount_payable;
    }

    public int getCate_id() {
        return cate_id;
    }

    public String getDiscount() {
        return discount;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public int getOrder_id() {
        return order_id;
    }

    public String getOrder_name() {
        return order_name;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getTips_fee() {
        return tips_fee;
    }

    public void setAmount_payable(String amount_payable) {
        this.amount_payable = amount_payable;
    }

    public void setCate_id(int cate_id) {
        this.cate_id = cate_id;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public void setTips_fee(String tips_fee) {
        this.tips_fee = tips_fee;
    }
}
