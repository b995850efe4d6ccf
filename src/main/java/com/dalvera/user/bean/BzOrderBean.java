/*
 * Holds one order row as public strings. status, order_status, status_text and status_message are
 * four separate fields, and nothing here keeps them consistent with one another.
 */
package com.dalvera.user.bean;

public class BzOrderBean {

    public String status;
    public String cate_id;
    public String cate_name;
    public String order_id;
    public String order_no;
    public String status_text;
    public String status_message;
    public String order_amount;
    public String content;
    public String start_address;
    public String end_address;
    public String order_status;
    public String order_time;
}
