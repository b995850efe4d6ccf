package com.dalvera.user.bean;

/**
 * A place searched before.
 */
public class HistoryPoiAddress {
    private String businesscicle;
    private String street;

    public String getBusinesscicle() {
        return businesscicle;
    }

    public void setBusinesscicle(String businesscicle) {
        this.businesscicle = businesscicle;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
