/*
 * Holds one user card as public strings: limit, name, money, count, type, validity dates, rule and
 * ids, with no checks.
 */
package com.dalvera.user.bean;

public class GalraNixCardBean {
    public String card_limit;
    public String card_name;
    public String card_money;
    public String user_card_id;
    public String card_count;
    public String card_type;
    public String start_time;
    public String end_time;
    public String card_rule;
    public String parent_id;
}
