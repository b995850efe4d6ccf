/*
 * Holds a name, a phone number, an address text, a location address, a location string and a
 * sub-address. There is no constructor beyond the implicit one, so every field starts null, and
 * the getters and setters only read and write fields without checks, so callers must be ready for
 * null in any of them.
 */
package com.dalvera.user.bean;

public class SmartAddressBean {

    private String f_name;
    private String mobile;
    private String address;
    private String location_address;
    private String location;
    private String sub_address;

    public String getAddress() {
        return address;
    }

    public String getF_name() {
        return f_name;
    }

    public String getLocation() {
        return location;
    }

    public String getLocation_address() {
        return location_address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSub_address() {
        return sub_address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setF_name(String f_name) {
        this.f_name = f_name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSub_address(String sub_address) {
        this.sub_address = sub_address;
    }
}
