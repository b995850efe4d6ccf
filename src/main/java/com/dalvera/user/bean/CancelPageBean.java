/*
 * Models a response with a code, message, name, duration and status, plus a DataBean holding trip
 * and provider details for the cancel page. DataBean in turn holds a list of ScheduleBean
 * name/value pairs. Every field is private with plain accessors, and no method computes, validates
 * or cross-checks anything. A caller gets to the details through getData(), then reads fields or
 * walks getSchedule(). Either call can return null when the value was never set, so both need null
 * checks.
 */
package com.dalvera.user.bean;

import java.util.List;

public class CancelPageBean {

    /**
     * code and status are two separate int fields. Both read as 0 when never set, so a 0 cannot be
     * told apart from a missing value.
     */
    private int code;
    private String message;
    private String name;
    /**
     * Stored as a double with no unit attached in this class. Nothing here converts or checks it.
     */
    private double duration;
    private int status;
    /**
     * Null until setData runs. Every read of trip details goes through this reference, so callers
     * must check it first.
     */
    private CancelPageBean.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be created on its own without an outer instance. Most values
     * are strings, even coordinates and amounts. Only trip_status (int) and estimate_distance
     * (double) are numeric.
     */
    public static class DataBean {

        private String can_call; // 是否可以拨打电话
        private String license_plate;
        private String provider_photo; // 配送员logo
        private String provider_star; // 服务星级
        private String provider_address; // 配送员地址
        private String provider_mobile; // 配送员电话
        private String order_no; // 订单号
        private String order_time; // 下单时间
        private String order_type;
        /**
         * A primitive int, so a trip whose status was never set reads as 0.
         */
        private int trip_status; // 状态
        private String start_address; // 起始地址
        /**
         * The coordinates stay in one string, and this class neither splits nor parses them. The
         * same holds for end_location.
         */
        private String start_location; // 起始地址经纬度
        private String end_address; // 结束地址
        private String end_location; // 结束地址经纬度
        /**
         * The plain amount and its unit-bearing text are set separately. Changing one does not
         * update the other.
         */
        private String estimate_amount; // 预计金额
        private String estimate_amount_text; // 预计金额带单位
        private String cancel_message; // 提示文案
        private String provider_name;
        /**
         * The only double in DataBean. It is set through either of two overloads, and its display
         * text lives separately in estimate_distance_text.
         */
        private double estimate_distance;
        private String estimate_distance_text;
        private String cancel_type;
        /**
         * Null until setSchedule runs. Both the getter and the setter pass the list by reference.
         */
        private List<ScheduleBean> schedule;

        public String getCan_call() {
            return can_call;
        }

        public String getCancel_message() {
            return cancel_message;
        }


        public String getCancel_type() {
            return cancel_type;
        }


        public String getEnd_address() {
            return end_address;
        }

        public String getEnd_location() {
            return end_location;
        }

        public String getEstimate_amount() {
            return estimate_amount;
        }

        public String getEstimate_amount_text() {
            return estimate_amount_text;
        }

        public double getEstimate_distance() {
            return estimate_distance;
        }

        public String getEstimate_distance_text() {
            return estimate_distance_text;
        }

        public String getLicense_plate() {
            return license_plate;
        }

        public String getOrder_no() {
            return order_no;
        }

        public String getOrder_time() {
            return order_time;
        }

        public String getOrder_type() {
            return order_type;
        }

        public String getProvider_address() {
            return provider_address;
        }

        public String getProvider_mobile() {
            return provider_mobile;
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

        /**
         * Returns the stored list, which may be null. Changes made through it show up in this
         * bean.
         */
        public List<ScheduleBean> getSchedule() {
            return schedule;
        }

        public String getStart_address() {
            return start_address;
        }

        public String getStart_location() {
            return start_location;
        }

        public int getTrip_status() {
            return trip_status;
        }

        public void setCan_call(String can_call) {
            this.can_call = can_call;
        }

        public void setCancel_message(String cancel_message) {
            this.cancel_message = cancel_message;
        }


        public void setCancel_type(String cancel_type) {
            this.cancel_type = cancel_type;
        }

        public void setEnd_address(String end_address) {
            this.end_address = end_address;
        }

        public void setEnd_location(String end_location) {
            this.end_location = end_location;
        }

        public void setEstimate_amount(String estimate_amount) {
            this.estimate_amount = estimate_amount;
        }

        public void setEstimate_amount_text(String estimate_amount_text) {
            this.estimate_amount_text = estimate_amount_text;
        }

        /**
         * The int overload widens its argument to double, so passing 3 stores 3.0. A call with an
         * int argument picks this overload, since it matches exactly.
         */
        public void setEstimate_distance(int estimate_distance) {
            this.estimate_distance = estimate_distance;
        }

        public void setLicense_plate(String license_plate) {
            this.license_plate = license_plate;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public void setOrder_time(String order_time) {
            this.order_time = order_time;
        }

        public void setOrder_type(String order_type) {
            this.order_type = order_type;
        }

        public void setProvider_address(String provider_address) {
            this.provider_address = provider_address;
        }

        public void setProvider_mobile(String provider_mobile) {
            this.provider_mobile = provider_mobile;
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

        public void setSchedule(List<ScheduleBean> schedule) {
            this.schedule = schedule;
        }

        public void setStart_address(String start_address) {
            this.start_address = start_address;
        }

        public void setStart_location(String start_location) {
            this.start_location = start_location;
        }

        public void setTrip_status(int trip_status) {
            this.trip_status = trip_status;
        }

        /**
         * The double overload keeps fractional values. Passing 2.5 stores 2.5, while a call with 2
         * goes to the int overload instead, and both end up in the same field.
         */
        public void setEstimate_distance(double estimate_distance) {
            this.estimate_distance = estimate_distance;
        }

        /**
         * One row of the schedule list: a name paired with a value, both plain strings with no
         * checks.
         */
        public static class ScheduleBean {

            private String name; // 名字
            private String value; // 值

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
