/*
 * Holds a price breakdown: distance, weight and volume with their prices, starting and
 * per-kilometre prices, premium, order and card prices, a total, unit and new price, and several
 * display texts. Every field except distance is a String, and the sample above shows most already
 * formatted with a currency sign or units, so they must be parsed before any arithmetic.
 */
package com.dalvera.user.bean;

public class PriceDetailBean {

    /**
     * distance : 996
     * weight : 1kg
     * bulkd : 0平方立方米
     * distance_text : 约900米/1.5千米
     * weight_price : 已免费
     * bulkd_price : 0.00
     * init_price : ￥-22.00/首重2千米
     * km_price : ￥20
     * km_price_text : ￥2/千米
     * premium_price : 0.00
     * order_price : ￥000.00
     * card_price : ￥0.00
     * price : 25.00
     * unit_price : ￥999.00
     * price_new : ￥123.00
     */

    private int distance;
    private String weight;
    private String bulkd;
    private String distance_text;
    private String weight_price;
    private String bulkd_price;
    private String init_price;
    private String km_price;
    private String km_price_text;
    private String premium_price;
    private String order_price;
    private String card_price;
    /**
     * Unlike the neighbouring ￥-prefixed fields, the sample gives price as a bare decimal string
     * (25.00), so it parses as a number without stripping a currency sign.
     */
    private String price;
    private String unit_price;
    private String price_new;
    /**
     * range_init_text, min_time_text and premium_type_text do not appear in the sample and hold
     * null until a setter or parser writes them.
     */
    private String range_init_text;
    private String min_time_text;
    /**
     * The only field with an initial value: unless something writes another value,
     * getTerrace_money returns "0" rather than null.
     */
    private String terrace_money = "0";//配送服务费
    private String premium_type_text;

    public String getBulkd() {
        return bulkd;
    }

    public String getBulkd_price() {
        return bulkd_price;
    }

    public String getCard_price() {
        return card_price;
    }

    public int getDistance() {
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

    public String getMin_time_text() {
        return min_time_text;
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

    public String getPrice() {
        return price;
    }

    public String getPrice_new() {
        return price_new;
    }

    public String getRange_init_text() {
        return range_init_text;
    }

    /**
     * Returns "0" when no value was ever written, unlike the other String getters here, which
     * return null in that case.
     */
    public String getTerrace_money() {
        return terrace_money;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public String getWeight() {
        return weight;
    }

    public String getWeight_price() {
        return weight_price;
    }

    public void setBulkd(String bulkd) {
        this.bulkd = bulkd;
    }

    public void setBulkd_price(String bulkd_price) {
        this.bulkd_price = bulkd_price;
    }

    public void setCard_price(String card_price) {
        this.card_price = card_price;
    }

    public void setDistance(int distance) {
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

    public void setMin_time_text(String min_time_text) {
        this.min_time_text = min_time_text;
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

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrice_new(String price_new) {
        this.price_new = price_new;
    }

    public void setRange_init_text(String range_init_text) {
        this.range_init_text = range_init_text;
    }

    /**
     * Accepts null, which replaces the "0" default, so getTerrace_money can return null after such
     * a call.
     */
    public void setTerrace_money(String terrace_money) {
        this.terrace_money = terrace_money;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setWeight_price(String weight_price) {
        this.weight_price = weight_price;
    }
}
