package com.dalvera.user.bean;

/**
 * An address used before; history_location is "[lng,lat]".
 */
public class HistoryAddressBean {
    public int addr_id;
    public String address;
    public String ext_address;
    public String history_location;
}
