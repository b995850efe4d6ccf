/*
 * Holds one pending order for a list, as public fields. Everything is a string except isSelect.
 * Addresses, contacts, locations, prices, ids and flags all stay as text, so callers must parse
 * any numbers. Several values come in pairs (start and end, weight and weight price, bulk and bulk
 * price, amount_payable and amount_payable_new), and nothing here relates one to the other.
 */
package com.dalvera.user.bean;

public class GalraNixReadyOrderListBean {
    /**
     * A boxed Boolean that starts as false on each instance. If it is later set to null, unboxing
     * it in a condition throws NullPointerException.
     */
    public Boolean isSelect = false;
    public String order_id;
    public String order_no;
    public String order_type;
    public String order_status;
    public String order_status_desc;
    public String order_status_code;
    public String order_time_desc;
    public String order_create_img;
    public String start_address;
    public String end_address;
    public String s_end_address;
    public String start_mobile;
    public String end_mobile;
    public String content;
    public String errand_content;
    public String order_amount;
    public String user_address;
    public String user_id;
    public String user_location;
    public String user_mobile;
    /**
     * order_bulkd and order_bulkd_price are separate strings, and the price is not derived from
     * the value. The same holds for order_weight and order_weight_price.
     */
    public String order_bulkd;
    public String order_weight;
    public String approval_id;
    public String order_from;
    public String premium_typeid;
    public String premium_price;
    public String premium_text;
    public String start_location;
    public String end_location;
    public String order_bulkd_price;
    public String order_weight_price;
    public String discount;
    public String region_id;
    public String first_fee;
    public String city_id;
    public String area_id;
    public String order_distance;
    public String card_id;
    /**
     * Stored alongside amount_payable, with neither computed from the other. Code that shows a
     * payable amount must pick which field to read.
     */
    public String amount_payable_new;
    public String quick_order_text;
    public String quick_order_type;
    public String card_content;
    public String amount_payable;
    public String start_linkman;
    public String end_linkman;
    public String is_biz;
    public String start_sub_address;//始发地详细地址
    public String end_sub_address;//目的地详细地址

    public String cate_id;
    public String service_time;
    public String distance_text;
    public String create_time;
}
