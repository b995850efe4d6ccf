package com.dalvera.user.bean;

/**
 * A state push for a help-work order; order_data is the order as it now stands.
 */
public class HelpWorkStateUpdate {
    public int glx;
    public String inform_content;
    public String order_no;
    public String url;
    public String cancel_type;
    public HelpWorkOrderDetail order_data;
}
