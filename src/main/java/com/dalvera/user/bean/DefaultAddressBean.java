/*
 * Public-field record of one saved address; every value, including is_default and usenum, is kept
 * as a String.
 */
package com.dalvera.user.bean;

public class DefaultAddressBean {

    public String id;
    public String uid;
    public String city;
    public String city_id;
    public String location;
    public String address;
    public String sub_address;
    public String create_time;
    public String use_time;
    public String usenum;
    public String is_default;
    public String mobile;
    public String linkman;
}
