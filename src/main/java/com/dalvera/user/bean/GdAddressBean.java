package com.dalvera.user.bean;

/**
 * One place from a place search; location is "lng,lat".
 */
public class GdAddressBean {
    public String name;
    public String address;
    public String cityname;
    public String location;
}
