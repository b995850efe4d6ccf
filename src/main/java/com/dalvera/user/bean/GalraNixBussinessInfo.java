/*
 * Holds one business profile as public strings. Ids and their names sit in pairs (tag_id and
 * tag_name, area_id and area_name, city_id and city_name), but nothing here keeps each pair
 * consistent. Location, times and status are text as well.
 */
package com.dalvera.user.bean;

public class GalraNixBussinessInfo {
    public String id;
    public String user_id;
    public String create_time;
    public String update_time;
    public String tag_name;
    public String biz_name;
    public String biz_address;
    public String biz_location;
    public String biz_address_ext;
    public String biz_mobile;
    public String head_img;
    public String enter_time;
    public String default_content;
    public String introduction;
    public String status;
    public String tag_id;
    public String area_id;
    public String city_id;
    public String area_name;
    public String city_name;
}
