/*
 * Describes one nearby shop or provider: icon, name, phone, an integer sex code, category id,
 * distance as raw value and as text, location, provider id and a minimum-time text. Nearly all
 * fields are strings, so numeric-looking values must be parsed before arithmetic.
 */
package com.dalvera.user.bean;

public class NearShopBean {

    /**
     * "provider_id": "1",
     * "location": "123.123,123.123",
     * "sex": 1,
     * "cate_id": "1",
     * "distance": 1000,
     * "distance_text": "1千米"
     */

    public String shop_icon;
    public String name;
    public String mobile;
    public int sex;
    public String cate_id;
    /**
     * Kept as a String although the sample above shows the number 1000; distance_text carries the
     * same distance already worded, here as 1 kilometre.
     */
    public String distance;
    public String distance_text;
    /**
     * One string holding two comma-separated coordinates, as in the sample, so it must be split
     * before either part is used as a number.
     */
    public String location;
    public String provider_id;
    public String min_time_text;

    public String getCate_id() {
        return cate_id;
    }

    public String getDistance() {
        return distance;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public String getLocation() {
        return location;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getShop_icon() {
        return shop_icon;
    }

    public void setShop_icon(String shop_icon) {
        this.shop_icon = shop_icon;
    }

}
