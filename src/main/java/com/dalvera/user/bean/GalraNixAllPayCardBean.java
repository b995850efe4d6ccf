/*
 * Holds one card option as public strings. Money, limit, count, dates and even the selected flag
 * are text, so callers must parse them.
 */
package com.dalvera.user.bean;

public class GalraNixAllPayCardBean {

    public String card_count;
    public String card_limit;
    public String card_money;
    public String card_name;
    public String card_rule;
    public String card_type;
    public String end_time;
    public String start_time;
    public String parent_id;
    public String selected;

}
