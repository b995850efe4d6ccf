/*
 * Flat holder of a help-buy order, with the rating nested in EvaluateBean. It holds no logic and
 * has no setters; the fields are read directly.
 */
package com.dalvera.user.bean;

/**
 * A help-buy order as the order detail and task screens show it. Amounts are strings such as
 * "0.00", except the numbers total_fee_payable and third_payment_fee; the locations are
 * "[lng,lat]".
 */
public class HelpBuyOrderDetailBean {
    public String order_no;
    /**
     * A string, so status checks compare text with equals and not numbers.
     */
    public String errand_status;
    public String robbed;
    public String cancel_type;
    public String can_evaluate;
    public String content;
    public String start_linkman;
    public String start_mobile;
    public String start_address;
    public String start_location;
    public String end_linkman;
    public String end_mobile;
    public String end_address;
    public String end_location;
    public String service_time;
    public String service_time_text;
    public String service_price;
    public String first_fee;
    public String range_init_price;
    public String range_init_text;
    public String km_price;
    public String km_price_text;
    public String order_weight;
    public String order_weight_price;
    public String order_bulkd;
    public String order_bulkd_price;
    public String premium_price;
    public String premium_type_text;
    public String order_approval_price;
    public String discount;
    public String total_fee_new;
    public String terrace_money;
    public String amount_payable;
    public String payment_id;
    /**
     * As a boxed Double it can hold null. Unboxing a null into a double throws
     * NullPointerException, so it must be checked before any arithmetic.
     */
    public Double total_fee_payable;
    public String total_fee_pay_status;
    /**
     * Boxed like total_fee_payable, so the same null check applies before it is used as a number.
     */
    public Double third_payment_fee;
    public String bills_img;
    public String goods_img;
    public String shop_img;
    public String create_time;
    public String publish_time;
    public String robbed_time;
    public String begin_time;
    public String finish_time;
    public String cancel_time;
    public String payment_time;
    public String payment_type;
    public String provider_id;
    public String provider_name;
    public String provider_mobile;
    public String provider_sex;
    public String provider_photo;
    public String provider_location;
    public String provider_address;
    /**
     * A nested object, so evaluate must be non-null before eval_star or eval_content is read.
     */
    public EvaluateBean evaluate;

    /**
     * eval_star is a string; it needs parsing before use as a numeric rating.
     */
    public static class EvaluateBean {
        public String eval_star;
        public String eval_content;
    }
}
