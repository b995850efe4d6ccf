/*
 * Holds one order record as public fields, with a nested Evaluate type for ratings. Most values
 * are strings, but a few are numeric. amount_payable is a primitive double, order_amount is a
 * boxed Double, and payment_status and auto_over_time are ints. Evaluate and its nested Tag are
 * inner, not static, classes.
 */
package com.dalvera.user.bean;

import java.util.List;

public class GalraNixOrderBean {

    /**
     * A primitive, so it reads 0.0 when never set.
     */
    public double amount_payable;
    public String robbed;
    public String distance_text;
    public String order_time;
    public String begin_time;
    /**
     * A boxed Double that can be null. Unboxing it into a double while it is null throws
     * NullPointerException.
     */
    public Double order_amount;
    public String order_no;
    public String can_evaluate;
    public String discount;
    public String content;
    public String errand_status;
    public Evaluate evaluate;
    public String provider_address;
    public String service_time;
    public String provider_star;
    public String photo_url;
    public String payment_type;
    public String finish_time;
    public String provider_mobile;
    public String provider_photo;
    public String card_id;
    /**
     * Reads 0 when never set, like auto_over_time.
     */
    public int payment_status;
    public String cancel_time;
    public String start_address;
    public String end_address;
    public int auto_over_time;
    public String cancel_type;
    public String robbed_time;
    public String publish_time;
    public String receiver_mobile;
    public String total_fee;
    public String user_mobile;
    public String order_type;
    public String service_price;
    public String spend_time;
    public String provider_name;

    /**
     * An inner class, so each Evaluate must be created through an enclosing GalraNixOrderBean
     * instance. Tag likewise needs an enclosing Evaluate.
     */
    public class Evaluate {

        public String eval_content;
        public String eval_star;
        public String eval_star_content;
        public List<Tag> eval_tag;

        public class Tag {

            public String tag_name;
        }
    }
}
