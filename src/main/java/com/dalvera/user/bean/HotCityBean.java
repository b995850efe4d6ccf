package com.dalvera.user.bean;

/**
 * A hot city.
 */
public class HotCityBean {
    public String city_name;
}
