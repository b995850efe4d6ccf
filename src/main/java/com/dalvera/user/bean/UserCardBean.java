/*
 * Holds one user card or coupon: validity times, name, money, rule, limit, price, type and
 * discount fields as strings, plus a nullable checked flag. isChecked turns a missing flag into
 * false, setChecked stores a non-null value, and toString prints the fields.
 */
package com.dalvera.user.bean;

public class UserCardBean {
    public String start_time;
    public String end_time;
    public String card_name;
    public String card_money;
    public String user_card_id;
    public String card_type;
    public String card_rule;
    public String card_limit;
    public String rule;
    public String price;
    public String name;
    public String extend;
    public String card_id;
    public String type_name;
    public String type;
    public String num;
    public String belong_type;
    public String discount;
    public String typeid;
    /**
     * A Boolean object, so it has three states: null until set, then true or false.
     */
    public Boolean checked;
    public String max_price;

    /**
     * For example, null gives false and Boolean.TRUE gives true.
     */
    public boolean isChecked() {
        // an unset flag counts as not checked
        return checked != null && checked;
    }

    /**
     * The primitive parameter is boxed when stored, so after this call the flag holds a non-null
     * value.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Lists the fields in declaration order up to checked, leaving out max_price; an unset string
     * prints as null inside quotes, while checked prints without quotes.
     */
    @Override
    public String toString() {
        return "UserCardBean{" +
                "start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", card_name='" + card_name + '\'' +
                ", card_money='" + card_money + '\'' +
                ", user_card_id='" + user_card_id + '\'' +
                ", card_type='" + card_type + '\'' +
                ", card_rule='" + card_rule + '\'' +
                ", card_limit='" + card_limit + '\'' +
                ", rule='" + rule + '\'' +
                ", price='" + price + '\'' +
                ", name='" + name + '\'' +
                ", extend='" + extend + '\'' +
                ", card_id='" + card_id + '\'' +
                ", type_name='" + type_name + '\'' +
                ", type='" + type + '\'' +
                ", num='" + num + '\'' +
                ", belong_type='" + belong_type + '\'' +
                ", discount='" + discount + '\'' +
                ", typeid='" + typeid + '\'' +
                ", checked=" + checked +
                '}';
    }
}
