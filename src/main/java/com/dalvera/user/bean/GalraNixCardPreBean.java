/*
 * Holds one card preview as public strings, covering amounts, limits, type, rule and a start and
 * end time.
 */
package com.dalvera.user.bean;

public class GalraNixCardPreBean {
    public String card_count;
    public String card_id;
    public String card_limit;
    public String card_money;
    public String card_name;
    public String card_rule;
    public String card_type;
    public String end_time;
    public String start_time;
}
