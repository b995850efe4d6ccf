/*
 * Holds one coupon record as eight text fields. Each field can be read directly, since all are
 * public, or through a matching getter and setter. Nothing is validated or converted, so amounts,
 * limits and times stay strings, and any parsing is up to the caller.
 */
package com.dalvera.user.bean;

public class UserCouponsBean {
    /**
     * Every value is kept as a String, including the ones that look numeric, and a null field
     * stays null through its getter.
     */
    public String card_limit;
    public String card_money;
    public String card_name;
    public String card_rule;
    public String card_type;
    public String end_time;
    public String start_time;
    public String user_card_id;


    public String getCard_limit() {
        return card_limit;
    }

    public String getCard_money() {
        return card_money;
    }

    public String getCard_name() {
        return card_name;
    }

    public String getCard_rule() {
        return card_rule;
    }

    public String getCard_type() {
        return card_type;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getUser_card_id() {
        return user_card_id;
    }

    /**
     * Setters only assign the value; no check, trim or format is applied.
     */
    public void setCard_limit(String card_limit) {
        this.card_limit = card_limit;
    }

    public void setCard_money(String card_money) {
        this.card_money = card_money;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public void setCard_rule(String card_rule) {
        this.card_rule = card_rule;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setUser_card_id(String user_card_id) {
        this.user_card_id = user_card_id;
    }
}
