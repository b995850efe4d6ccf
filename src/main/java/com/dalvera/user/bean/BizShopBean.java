/*
 * Holds one shop or provider summary as public string fields. Star rating, status and order count
 * are text as well.
 */
package com.dalvera.user.bean;

public class BizShopBean {
     public String order_num;
     public String provider_address;
     public String starting_distance_label;
     public String provider_name;
     public String provider_photo;
     public String provider_star;
     public String tmp_status;
     public String provider_mobile;
     public String create_time;
}
