/*
 * Holds the same field names as HelpBuyCreateOrderBean, each a public string. Unset fields stay
 * null.
 */
package com.dalvera.user.bean;

/**
 * The values posted to create a help-get order, all held as strings.
 */
public class HelpGetCreateOrderBean {
    public String city_name;
    public String order_from;
    public String user_mobile;
    public String user_location;
    public String user_address;
    public String start_location;
    public String start_address;
    public String start_linkman;
    public String start_mobile;
    public String end_location;
    public String end_address;
    public String end_linkman;
    public String end_mobile;
    public String service_time;
    public String content;
    public String service_price;
    public String weight;
    public String weight_price;
    public String bulkd;
    public String bulkd_price;
    public String card_id;
    public String first_fee;
    public String card_price;
    /**
     * One string, so several image ids have to be combined into it before posting.
     */
    public String order_img_ids;
}
