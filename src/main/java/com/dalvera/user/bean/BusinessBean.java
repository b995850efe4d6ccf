/*
 * Holds a shop's name, id, location, range and phone number. The fields are public and have
 * getters but no setters, so values are written by direct assignment.
 */
package com.dalvera.user.bean;

public class BusinessBean {

    public String shops_name;
    public String shops_id;
    public String shops_location;
    public String range;
    public String mobile;

    public String getMobile() {
        return mobile;
    }

    public String getRange() {
        return range;
    }

    public String getShops_id() {
        return shops_id;
    }

    public String getShops_location() {
        return shops_location;
    }

    public String getShops_name() {
        return shops_name;
    }

}
