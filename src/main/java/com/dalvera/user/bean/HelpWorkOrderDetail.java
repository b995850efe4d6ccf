/*
 * Flat holder of a help-work order. Unlike the other order holders, its status flags and booked
 * quantity are ints and service_price is a double, while the other amounts stay strings. The
 * rating is nested in EvaluateBean.
 */
package com.dalvera.user.bean;

/**
 * A help-work order. errand_status, robbed and can_evaluate are numbers; service_qty is the hours
 * booked at service_price each.
 */
public class HelpWorkOrderDetail {
    public String order_no;
    public String order_type;
    /**
     * As an int it is 0 when never set, so 0 cannot be told apart from a missing status.
     */
    public int errand_status;
    public String order_status;
    public int robbed;
    public String cancel_type;
    public String cancel_content;
    public int can_evaluate;
    public String content;
    public String user_mobile;
    public String platform_phone;
    public String start_linkman;
    public String start_mobile;
    public String start_address;
    public String start_location;
    public String end_location;
    public String service_location;
    public String service_time;
    public String service_time_text;
    /**
     * An int with default 0, so an order with no quantity set reads as zero hours.
     */
    public int service_qty;
    /**
     * A double, so products and sums can carry binary rounding (0.1 + 0.2 gives
     * 0.30000000000000004). It should be formatted before display.
     */
    public double service_price;
    public String first_fee;
    /**
     * A string, unlike service_price, so it needs parsing before any sum with it.
     */
    public String order_amount;
    public String premium_price;
    public String order_approval_price;
    public String discount;
    public String total_fee;
    public String terrace_money;
    public String amount_payable;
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
    public String provider_star;
    public String provider_location;
    public String provider_address;
    /**
     * A nested object, so it must be checked for null before its fields are read.
     */
    public EvaluateBean evaluate;

    public static class EvaluateBean {
        public String eval_star;
        public String eval_content;
    }
}
