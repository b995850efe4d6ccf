/*
 * Holds an order's pre-payment figures: a primitive double amount_payable, an int card_available
 * and text for the other amounts and ids.
 */
package com.dalvera.user.bean;

public class GalraNixPreBean {

    public double amount_payable;
    public String card_amount;
    public String balance_pay;
    public String online_money;
    public String discount;
    public String order_amount;
    public String payment_id;
    public String card_id;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    public int card_available;
}
