/*
 * Adapts a name and phone entry to the WheelItem interface: getDisplayInfo returns the nickname,
 * getItemForIndex the full name and getNumber the phone number.
 */
package com.dalvera.user.bean;

import app.callback.WheelItem;

public class PhoneItem implements WheelItem {

    private String nickName;
    private String fullName;
    private String phoneNumber;

    /**
     * The second argument becomes fullName through setFullName and the third becomes phoneNumber;
     * none of the arguments is checked for null.
     */
    public PhoneItem(String nickName, String getPhoneNumber, String phone) {
        this.nickName = nickName;
        setFullName(getPhoneNumber);
        this.phoneNumber = phone;
    }

    @Override
    public String getDisplayInfo() {
        return nickName;
    }

    public String getFullName() {
        return fullName;
    }

    @Override
    public String getItemForIndex() {
        return fullName;
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public String getNumber() {
        return phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void getPhoneNumber(String fullName) {
        this.fullName = fullName;
    }
}
