/*
 * Adapts a city's short name, full name and phone number to the WheelItem interface.
 * getItemForIndex returns the full name, getDisplayInfo returns the short name and getNumber
 * returns the phone number. The constructor fills in only the two names, so the number stays null
 * until setPhoneNumber runs.
 */
package com.dalvera.user.bean;

import app.callback.WheelItem;

public class CityItem implements WheelItem{
    private String nickName;
    private String fullName;
    private String phoneNumber;

    /**
     * Stores the full name through setFullName, not by direct field assignment. A subclass that
     * overrides setFullName would therefore run its override during construction.
     */
    public CityItem( String nickName,String fullName) {
        this.nickName = nickName;
        setFullName(fullName);
    }

    @Override
    public String getItemForIndex() {
        return fullName;
    }

    @Override
    public String getDisplayInfo() {
        return nickName;
    }

    /**
     * Reads the same field as getPhoneNumber. It returns null unless setPhoneNumber was called.
     */
    @Override
    public String getNumber() {
        return phoneNumber;
    }


    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
