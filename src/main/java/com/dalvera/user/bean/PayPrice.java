/*
 * Holds the amount to pay and two discount amounts as doubles, read through getters; the sample
 * above gives whole numbers for each.
 */
package com.dalvera.user.bean;

public class PayPrice {


    /**
     * pay_money : 214
     * online_money_discount : 0
     * card_discount : 0
     */

    public double pay_money;
    public double online_money_discount;
    public double card_discount;

    public double getCard_discount() {
        return card_discount;
    }

    public double getOnline_money_discount() {
        return online_money_discount;
    }

    public double getPay_money() {
        return pay_money;
    }
}
