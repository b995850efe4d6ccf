/*
 * Holds one coupon card record as nine String fields plus a boxed checked flag, with a getter and
 * setter pair for each field except belong_type. All fields are public, so callers can also read
 * or write them directly; belong_type can only be reached that way.
 */
package com.dalvera.user.bean;

public class CouponCardBean {

    public String user_card_id;
    public String card_name;
    public String card_type;
    public String card_money;
    public String card_limit;
    public String end_time;
    public String num;
    public String belong_type;
    public String start_time;

    /**
     * Boxed Boolean, so it starts as null rather than false; isChecked unboxes it, so setChecked
     * or a direct assignment must run first.
     */
    public Boolean checked;

    public String getCard_limit() {
        return card_limit;
    }

    public void setCard_limit(String card_limit) {
        this.card_limit = card_limit;
    }

    public String getCard_money() {
        return card_money;
    }

    public void setCard_money(String card_money) {
        this.card_money = card_money;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getUser_card_id() {
        return user_card_id;
    }

    public void setUser_card_id(String user_card_id) {
        this.user_card_id = user_card_id;
    }

    /**
     * setChecked takes a primitive, so once it has run the field is never null and this call
     * returns the stored value.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
