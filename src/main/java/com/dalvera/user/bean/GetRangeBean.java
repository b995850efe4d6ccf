/*
 * Holds a pricing result: an int code and distance, plus price, weight, bulk, order and card
 * amounts as Strings, with plain getters and setters. terrace_money and min_time_text are public;
 * min_time_text has no accessor and can only be reached as a field.
 */
package com.dalvera.user.bean;

public class GetRangeBean {

    /**
     * code is an int, so a fresh bean returns 0 from getCode.
     */
    private int code;
    private String price;
    private String init_price;
    /**
     * The initializer runs in the constructor, so getTerrace_money returns "0" until set, while
     * every other String field starts as null.
     */
    public String terrace_money = "0";
    /**
     * An int, unlike distance_text, so an unset distance reads 0; the text form is a separate
     * field and is not derived from this number.
     */
    private int distance;
    private String weight;
    private String weight_price;
    private String bulkd;
    private String bulkd_price;
    private String order_price;
    private String card_price;
    private String distance_text;
    public String min_time_text;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getInit_price() {
        return init_price;
    }

    public void setInit_price(String init_price) {
        this.init_price = init_price;
    }

    public String getTerrace_money() {
        return terrace_money;
    }

    public void setTerrace_money(String terrace_money) {
        this.terrace_money = terrace_money;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeight_price() {
        return weight_price;
    }

    public void setWeight_price(String weight_price) {
        this.weight_price = weight_price;
    }

    public String getBulkd() {
        return bulkd;
    }

    public void setBulkd(String bulkd) {
        this.bulkd = bulkd;
    }

    public String getBulkd_price() {
        return bulkd_price;
    }

    public void setBulkd_price(String bulkd_price) {
        this.bulkd_price = bulkd_price;
    }

    public String getOrder_price() {
        return order_price;
    }

    public void setOrder_price(String order_price) {
        this.order_price = order_price;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public String getCard_price() {
        return card_price;
    }

    public void setCard_price(String card_price) {
        this.card_price = card_price;
    }
}
