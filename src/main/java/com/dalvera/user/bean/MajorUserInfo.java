package com.dalvera.user.bean;

/**
 * The sending details of a major client; major_location is "[lng,lat]".
 */
public class MajorUserInfo {
    public String city_name;
    public String major_name;
    public String mobile;
    public String major_address;
    public String major_address_ext;
    public String major_location;
    public String tag_name;
}
