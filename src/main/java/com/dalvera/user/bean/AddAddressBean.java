/*
 * Holds one address record as public string fields with no accessors. Flags and counts such as
 * is_default and usenum are text too, so callers must parse them themselves.
 */
package com.dalvera.user.bean;

public class AddAddressBean {

    public String id;
    public String uid;
    public String city_id;
    public String linkman;
    public String address;
    public String sub_address;
    public String mobile;
    public String location;
    public String is_default;
    public String use_time;
    public String create_time;
    public String city;
    public String usenum;

}
