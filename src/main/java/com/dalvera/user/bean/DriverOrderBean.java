/*
 * Holds one order record as read from JSON, with a getter and setter for every field.
 * objectFromData is the entry point: Gson fills the private fields by matching each JSON key to
 * the field of the same name and leaves absent keys at their defaults. Field types follow the JSON
 * shape: most values are Strings, flags and statuses are ints, several are untyped Object, and the
 * two id lists are List<?>. The bean holds no logic beyond storage, so every setter overwrites its
 * field without checks.
 */
package com.dalvera.user.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable lets the whole record go through Java serialization, which only succeeds when every
 * non-null Object and List value it holds is itself Serializable.
 */
public class DriverOrderBean implements Serializable{

    /**
     * Key names matter: Gson binds JSON keys to these field names as written, so renaming a field
     * without an annotation stops that key from being filled.
     */
    private String order_no;
    /**
     * start_linkman, start_location, start_address and start_mobile form one group, and
     * end_linkman, end_location, end_address and end_mobile form a matching group further down;
     * each field is filled independently.
     */
    private String start_linkman;
    private String start_location;
    private String start_address;
    private String start_mobile;
    private String end_address;
    private String content;
    /**
     * int fields such as errand_status, provider_id, robbed, order_status and order_approval_price
     * read 0 when the key is absent, so a stored 0 and a missing key look the same.
     */
    private int errand_status;
    private String service_time;
    /**
     * premium_type_text and premium_price are separate Strings; neither is computed from the other
     * here.
     */
    private String premium_type_text;
    private String premium_price;
    private String create_time;
    private String payment_time;
    private int provider_id;
    private int is_biz;
    /**
     * spend_time is an int, so Gson needs a JSON number or a numeric string for it; a value such
     * as "abc" makes parsing fail with an exception.
     */
    private int spend_time;
    private String provider_name;
    private String provider_photo;
    private String provider_star;
    private String provider_sex;
    private int robbed;
    private String publish_time;
    private String robbed_time;
    private String payment_type;
    private String provider_address;
    private String provider_location;
    private String provider_mobile;
    private String user_mobile;
    private String receiver_mobile;
    private String service_time_text;
    private String service_price;
    private String end_linkman;
    private String end_location;
    private String end_mobile;
    private int must_photo_signing;
    /**
     * Typed as Object, so Gson picks the Java type from the JSON value: a number becomes a Double,
     * text becomes a String, an object becomes a map, and null stays null. Callers must check with
     * instanceof before casting.
     */
    private Object finish_time;
    private String amount_payable;
    /**
     * Because the element type is unknown, Gson fills this list using the same Object mapping, so
     * an id of 7 arrives as the Double 7.0.
     */
    private List<?> order_img_ids;
    private List<?> photo_signing_img_ids;
    private Object begin_time;
    private Object cancel_time;
    /**
     * order_weight, order_weight_price, order_bulkd and order_bulkd_price are Object too, so a
     * weight of 3 in the JSON reads back as the Double 3.0, while a quoted "3" reads back as a
     * String.
     */
    private Object order_weight;
    private Object order_weight_price;
    private Object order_bulkd;
    private Object order_bulkd_price;
    /**
     * Money values such as order_amount, km_price, discount and total_fee are Strings, so any sum
     * needs parsing first; for example, new BigDecimal("12.50").add(new BigDecimal("3")) gives
     * 15.50.
     */
    private String order_amount;
    private String km_price;
    private String km_price_text;
    private String range_init_price;
    private String range_init_text;
    private String distance_text;
    private String discount;
    private String total_fee;
    private String order_time;
    private String order_type;
    /**
     * photo_url is also Object, so a JSON string gives a String and a missing key gives null.
     */
    private Object photo_url;
    private int order_status;
    private int order_approval_price;

    /**
     * Builds a fresh bean from a JSON string; a null argument gives null, and malformed JSON or a
     * type mismatch makes Gson throw JsonSyntaxException instead of returning a partial bean.
     */
    public static DriverOrderBean objectFromData(String str) {

        // A new Gson instance per call keeps no state between calls; the class literal tells Gson
        // which fields to fill.
        return new Gson().fromJson(str, DriverOrderBean.class);
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getStart_linkman() {
        return start_linkman;
    }

    public String getStart_location() {
        return start_location;
    }

    public String getStart_address() {
        return start_address;
    }

    public String getStart_mobile() {
        return start_mobile;
    }

    public String getEnd_address() {
        return end_address;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns 0 both for a real 0 and for a key that was absent from the JSON.
     */
    public int getErrand_status() {
        return errand_status;
    }

    public String getService_time() {
        return service_time;
    }

    public String getPremium_type_text() {
        return premium_type_text;
    }

    public String getPremium_price() {
        return premium_price;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getPayment_time() {
        return payment_time;
    }

    public int getProvider_id() {
        return provider_id;
    }

    public int getIs_biz() {
        return is_biz;
    }

    public int getSpend_time() {
        return spend_time;
    }

    public String getProvider_name() {
        return provider_name;
    }

    public String getProvider_photo() {
        return provider_photo;
    }

    public String getProvider_star() {
        return provider_star;
    }

    public String getProvider_sex() {
        return provider_sex;
    }

    public int getRobbed() {
        return robbed;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public String getRobbed_time() {
        return robbed_time;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getProvider_address() {
        return provider_address;
    }

    public String getProvider_location() {
        return provider_location;
    }

    public String getProvider_mobile() {
        return provider_mobile;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public String getReceiver_mobile() {
        return receiver_mobile;
    }

    public String getService_time_text() {
        return service_time_text;
    }

    public String getService_price() {
        return service_price;
    }

    public String getEnd_linkman() {
        return end_linkman;
    }

    public String getEnd_location() {
        return end_location;
    }

    public String getEnd_mobile() {
        return end_mobile;
    }

    public int getMust_photo_signing() {
        return must_photo_signing;
    }

    /**
     * Returns whatever Gson or setFinish_time stored, so its runtime type can differ between
     * records.
     */
    public Object getFinish_time() {
        return finish_time;
    }

    public String getAmount_payable() {
        return amount_payable;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this bean; it
     * is null when the key was absent.
     */
    public List<?> getOrder_img_ids() {
        return order_img_ids;
    }

    public List<?> getPhoto_signing_img_ids() {
        return photo_signing_img_ids;
    }

    public Object getBegin_time() {
        return begin_time;
    }

    public Object getCancel_time() {
        return cancel_time;
    }

    /**
     * Returns the raw Object; convert it with ((Number) value).doubleValue() only after checking
     * that it is a Number.
     */
    public Object getOrder_weight() {
        return order_weight;
    }

    public Object getOrder_weight_price() {
        return order_weight_price;
    }

    public Object getOrder_bulkd() {
        return order_bulkd;
    }

    public Object getOrder_bulkd_price() {
        return order_bulkd_price;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public String getKm_price() {
        return km_price;
    }

    public String getKm_price_text() {
        return km_price_text;
    }

    public String getRange_init_price() {
        return range_init_price;
    }

    public String getRange_init_text() {
        return range_init_text;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public String getDiscount() {
        return discount;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getOrder_type() {
        return order_type;
    }

    public Object getPhoto_url() {
        return photo_url;
    }

    public int getOrder_status() {
        return order_status;
    }

    public int getOrder_approval_price() {
        return order_approval_price;
    }

    /**
     * Setters assign straight to the field with no validation or formatting, so a value set here
     * is exactly what the matching getter returns.
     */
    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setStart_linkman(String start_linkman) {
        this.start_linkman = start_linkman;
    }

    public void setStart_location(String start_location) {
        this.start_location = start_location;
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public void setStart_mobile(String start_mobile) {
        this.start_mobile = start_mobile;
    }

    public void setEnd_address(String end_address) {
        this.end_address = end_address;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setErrand_status(int errand_status) {
        this.errand_status = errand_status;
    }

    public void setService_time(String service_time) {
        this.service_time = service_time;
    }

    public void setPremium_type_text(String premium_type_text) {
        this.premium_type_text = premium_type_text;
    }

    public void setPremium_price(String premium_price) {
        this.premium_price = premium_price;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setPayment_time(String payment_time) {
        this.payment_time = payment_time;
    }

    public void setProvider_id(int provider_id) {
        this.provider_id = provider_id;
    }

    public void setIs_biz(int is_biz) {
        this.is_biz = is_biz;
    }

    public void setSpend_time(int spend_time) {
        this.spend_time = spend_time;
    }

    public void setProvider_name(String provider_name) {
        this.provider_name = provider_name;
    }

    public void setProvider_photo(String provider_photo) {
        this.provider_photo = provider_photo;
    }

    public void setProvider_star(String provider_star) {
        this.provider_star = provider_star;
    }

    public void setProvider_sex(String provider_sex) {
        this.provider_sex = provider_sex;
    }

    public void setRobbed(int robbed) {
        this.robbed = robbed;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public void setRobbed_time(String robbed_time) {
        this.robbed_time = robbed_time;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public void setProvider_address(String provider_address) {
        this.provider_address = provider_address;
    }

    public void setProvider_location(String provider_location) {
        this.provider_location = provider_location;
    }

    public void setProvider_mobile(String provider_mobile) {
        this.provider_mobile = provider_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public void setReceiver_mobile(String receiver_mobile) {
        this.receiver_mobile = receiver_mobile;
    }

    public void setService_time_text(String service_time_text) {
        this.service_time_text = service_time_text;
    }

    public void setService_price(String service_price) {
        this.service_price = service_price;
    }

    public void setEnd_linkman(String end_linkman) {
        this.end_linkman = end_linkman;
    }

    public void setEnd_location(String end_location) {
        this.end_location = end_location;
    }

    public void setEnd_mobile(String end_mobile) {
        this.end_mobile = end_mobile;
    }

    public void setMust_photo_signing(int must_photo_signing) {
        this.must_photo_signing = must_photo_signing;
    }

    /**
     * Accepts any Object; a value that is not Serializable breaks Java serialization of the whole
     * bean.
     */
    public void setFinish_time(Object finish_time) {
        this.finish_time = finish_time;
    }

    public void setAmount_payable(String amount_payable) {
        this.amount_payable = amount_payable;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getOrder_img_ids.
     */
    public void setOrder_img_ids(List<?> order_img_ids) {
        this.order_img_ids = order_img_ids;
    }

    public void setPhoto_signing_img_ids(List<?> photo_signing_img_ids) {
        this.photo_signing_img_ids = photo_signing_img_ids;
    }

    public void setBegin_time(Object begin_time) {
        this.begin_time = begin_time;
    }

    public void setCancel_time(Object cancel_time) {
        this.cancel_time = cancel_time;
    }

    /**
     * Replacing the Gson-built value with another type, such as a String, is allowed; readers then
     * see that type.
     */
    public void setOrder_weight(Object order_weight) {
        this.order_weight = order_weight;
    }

    public void setOrder_weight_price(Object order_weight_price) {
        this.order_weight_price = order_weight_price;
    }

    public void setOrder_bulkd(Object order_bulkd) {
        this.order_bulkd = order_bulkd;
    }

    public void setOrder_bulkd_price(Object order_bulkd_price) {
        this.order_bulkd_price = order_bulkd_price;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public void setKm_price(String km_price) {
        this.km_price = km_price;
    }

    public void setKm_price_text(String km_price_text) {
        this.km_price_text = km_price_text;
    }

    public void setRange_init_price(String range_init_price) {
        this.range_init_price = range_init_price;
    }

    public void setRange_init_text(String range_init_text) {
        this.range_init_text = range_init_text;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public void setPhoto_url(Object photo_url) {
        this.photo_url = photo_url;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    /**
     * Takes an int, so unlike the Object fields this value can never be null.
     */
    public void setOrder_approval_price(int order_approval_price) {
        this.order_approval_price = order_approval_price;
    }
}
