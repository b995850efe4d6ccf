/*
 * Holds a price quote for a truck order: a status code, distance and its text, a start price, a
 * per-kilometre price and its text, card, premium and order prices, and two price strings. Fields
 * are private, so the getter and setter pairs are the only way in, and each reads or writes its
 * field directly. Money and distance are strings, so arithmetic on them needs parsing first.
 */
package com.dalvera.user.bean;

public class TrucksOrderPriceBean {
    private String card_price;
    /**
     * The only int here; it reads 0 when not set, so a code of 0 and a missing code look the same.
     */
    private int code;
    private String distance;
    private String distance_text;
    private String init_price;
    private String km_price;
    private String km_price_text;
    private String order_price;
    private String premium_price;
    private String premium_type_text;
    /**
     * Object, unlike the other premium fields, so its runtime type is whatever was stored,
     * possibly null.
     */
    private Object premium_typeid;
    /**
     * price and price_new are kept side by side; neither accessor derives one from the other.
     */
    private String price;
    private String price_new;
    private String range_init_text;

    public String getCard_price() {
        return card_price;
    }

    public int getCode() {
        return code;
    }

    public String getDistance() {
        return distance;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public String getInit_price() {
        return init_price;
    }

    public String getKm_price() {
        return km_price;
    }

    public String getKm_price_text() {
        return km_price_text;
    }

    public String getOrder_price() {
        return order_price;
    }

    public String getPremium_price() {
        return premium_price;
    }

    public String getPremium_type_text() {
        return premium_type_text;
    }

    public Object getPremium_typeid() {
        return premium_typeid;
    }

    /**
     * Returns price as stored; the separate price_new field is not consulted.
     */
    public String getPrice() {
        return price;
    }

    public String getPrice_new() {
        return price_new;
    }

    public String getRange_init_text() {
        return range_init_text;
    }

    public void setCard_price(String card_price) {
        this.card_price = card_price;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public void setInit_price(String init_price) {
        this.init_price = init_price;
    }

    public void setKm_price(String km_price) {
        this.km_price = km_price;
    }

    public void setKm_price_text(String km_price_text) {
        this.km_price_text = km_price_text;
    }

    public void setOrder_price(String order_price) {
        this.order_price = order_price;
    }

    public void setPremium_price(String premium_price) {
        this.premium_price = premium_price;
    }

    public void setPremium_type_text(String premium_type_text) {
        this.premium_type_text = premium_type_text;
    }

    /**
     * Accepts any object with no type check.
     */
    public void setPremium_typeid(Object premium_typeid) {
        this.premium_typeid = premium_typeid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrice_new(String price_new) {
        this.price_new = price_new;
    }

    public void setRange_init_text(String range_init_text) {
        this.range_init_text = range_init_text;
    }
}
