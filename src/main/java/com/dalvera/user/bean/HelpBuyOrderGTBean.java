package com.dalvera.user.bean;

/**
 * A state push for an errand order.
 */
public class HelpBuyOrderGTBean {
    public String errand_status;
    public String task_time;
    public String provider_name;
    public String provider_mobile;
    public String inform_content;
}
