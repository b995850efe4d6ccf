/*
 * Holds the values for a new truck order as plain strings: contact, address and location for the
 * sender, receiver and user, plus city, truck type, strategy, fees, signing options, images,
 * remark and extra services. Every field is public and also has a getter and setter that read or
 * write it directly, so both routes see the same value and neither checks nor converts it. Only
 * content and order_img_ids start non-null; every other field stays null until it is set. The
 * use_time field is reached through the service_time accessor pair, not through accessors named
 * after the field.
 */
package com.dalvera.user.bean;

/**
 * Flags such as the must_ signing options and money such as first_fee and service_price are kept
 * as strings here, unlike the int fields of the same names in TrucksOrderDetailBean, so any number
 * parsing is left to the code that reads them.
 */
public class TrucksCreateOrderBean {
    /**
     * 卡券id
     */
    public String card_id;
    /**
     * 城市
     */
    public String city_name;
    /**
     * 订单内容
     */
    public String content = "";
    /**
     * 收货人地址
     */
    public String end_address;
    /**
     * 收货人姓名
     */
    public String end_linkman;
    /**
     * 收货人位置
     */
    public String end_location;
    /**
     * 收货人手机号
     */
    public String end_mobile;
    /**
     * 起步价
     */
    public String first_fee;
    /**
     * 照片单据
     */
    public String must_photo_receipt;
    /**
     * 照片签收
     */
    public String must_photo_signing;
    /**
     * 短信签收
     */
    public String must_sms_signing;
    /**
     * 下单来源
     */
    public String order_from;
    /**
     * 订单图片
     */
    public String order_img_ids = "12345678";
    /**
     * 订单备注
     */
    public String order_remark;
    /**
     * 服务价格
     */
    public String service_price;
    /**
     * 预约时间
     */
    public String use_time;
    /**
     * 发货人地址
     */
    public String start_address;
    /**
     * 发货人姓名
     */
    public String start_linkman;
    /**
     * 发货人位置
     */
    public String start_location;
    /**
     * 发货人手机号
     */
    public String start_mobile;
    /**
     * 策略
     */
    public String strategy;
    /**
     * 车类型(货车类型)
     */
    public String truck_id;
    /**
     * 用户地址
     */
    public String user_address;
    /**
     * 用户位置
     */
    public String user_location;
    /**
     * 用户手机号
     */
    public String user_mobile;
    /**
     * 补充服务
     */
    public String added_service;

    /**
     * Getters return the stored reference unchanged, so a field that was never assigned comes back
     * null.
     */
    public String getAdded_service() {
        return added_service;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getCity_name() {
        return city_name;
    }

    /**
     * Returns an empty string, not null, when setContent was never called; after setContent(null)
     * it returns null.
     */
    public String getContent() {
        return content;
    }

    public String getEnd_address() {
        return end_address;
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

    public String getFirst_fee() {
        return first_fee;
    }

    public String getMust_photo_receipt() {
        return must_photo_receipt;
    }

    public String getMust_photo_signing() {
        return must_photo_signing;
    }

    public String getMust_sms_signing() {
        return must_sms_signing;
    }

    public String getOrder_from() {
        return order_from;
    }

    /**
     * Returns the preset initial string until setOrder_img_ids replaces it, so this getter does
     * not yield null on a fresh bean.
     */
    public String getOrder_img_ids() {
        return order_img_ids;
    }

    public String getOrder_remark() {
        return order_remark;
    }

    public String getService_price() {
        return service_price;
    }

    /**
     * Reads the use_time field; code looking for getUse_time will not find it, because the pair is
     * named getService_time and setService_time.
     */
    public String getService_time() {
        return use_time;
    }

    public String getStart_address() {
        return start_address;
    }

    public String getStart_linkman() {
        return start_linkman;
    }

    public String getStart_location() {
        return start_location;
    }

    public String getStart_mobile() {
        return start_mobile;
    }

    public String getStrategy() {
        return strategy;
    }

    public String getTruck_id() {
        return truck_id;
    }

    public String getUser_address() {
        return user_address;
    }

    public String getUser_location() {
        return user_location;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    /**
     * Setters store the argument as given, null included, with no trimming or format check on
     * phone numbers, prices or locations.
     */
    public void setAdded_service(String added_service) {
        this.added_service = added_service;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    /**
     * Passing null here drops the empty-string default, so later readers of getContent must then
     * handle null.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setEnd_address(String end_address) {
        this.end_address = end_address;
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

    public void setFirst_fee(String first_fee) {
        this.first_fee = first_fee;
    }

    /**
     * Each must_ setter takes any string; which values count as on or off is not decided in this
     * class.
     */
    public void setMust_photo_receipt(String must_photo_receipt) {
        this.must_photo_receipt = must_photo_receipt;
    }

    public void setMust_photo_signing(String must_photo_signing) {
        this.must_photo_signing = must_photo_signing;
    }

    public void setMust_sms_signing(String must_sms_signing) {
        this.must_sms_signing = must_sms_signing;
    }

    public void setOrder_from(String order_from) {
        this.order_from = order_from;
    }

    /**
     * Replaces the preset value outright; nothing appends to it.
     */
    public void setOrder_img_ids(String order_img_ids) {
        this.order_img_ids = order_img_ids;
    }

    public void setOrder_remark(String order_remark) {
        this.order_remark = order_remark;
    }

    public void setService_price(String service_price) {
        this.service_price = service_price;
    }

    /**
     * Writes use_time; the parameter keeps the field's name even though the method is named for
     * service time.
     */
    public void setService_time(String use_time) {
        this.use_time = use_time;
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public void setStart_linkman(String start_linkman) {
        this.start_linkman = start_linkman;
    }

    public void setStart_location(String start_location) {
        this.start_location = start_location;
    }

    public void setStart_mobile(String start_mobile) {
        this.start_mobile = start_mobile;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public void setTruck_id(String truck_id) {
        this.truck_id = truck_id;
    }

    public void setUser_address(String user_address) {
        this.user_address = user_address;
    }

    public void setUser_location(String user_location) {
        this.user_location = user_location;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }
}
