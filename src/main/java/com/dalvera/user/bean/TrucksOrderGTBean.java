/*
 * Carries one order update as a flat set of fields: the order number, the provider's id, name,
 * phone and photo, the target and role of the push, a message text, a log time, a truck status and
 * a url. Each field is public and has a plain getter and setter, and the int fields read 0 until
 * assigned.
 */
package com.dalvera.user.bean;

public class TrucksOrderGTBean {

    /**
     * An int with no initial value, so reading it before it is set gives 0.
     */
    public int glx;
    public String inform_content;
    public String log_time;
    public String order_no;
    /**
     * An int here, while TrucksOrderDetailBean keeps its provider_id as a string, so comparing the
     * two needs a conversion.
     */
    public int provider_id;
    public String provider_mobile;
    public String provider_name;
    public String provider_photo;
    public String push_role;
    /**
     * push_user_id and user_id are separate ints; both read 0 until set.
     */
    public int push_user_id;
    public String to;
    public String truck_status;
    public String url;
    public int user_id;

    public int getGlx() {
        return glx;
    }

    public String getInform_content() {
        return inform_content;
    }

    public String getLog_time() {
        return log_time;
    }

    public String getOrder_no() {
        return order_no;
    }

    public int getProvider_id() {
        return provider_id;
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

    public String getPush_role() {
        return push_role;
    }

    public int getPush_user_id() {
        return push_user_id;
    }

    public String getTo() {
        return to;
    }

    public String getTruck_status() {
        return truck_status;
    }

    /**
     * Returns the stored url text unchanged, or null if it was never set.
     */
    public String getUrl() {
        return url;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setGlx(int glx) {
        this.glx = glx;
    }

    public void setInform_content(String inform_content) {
        this.inform_content = inform_content;
    }

    public void setLog_time(String log_time) {
        this.log_time = log_time;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setProvider_id(int provider_id) {
        this.provider_id = provider_id;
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

    public void setPush_role(String push_role) {
        this.push_role = push_role;
    }

    public void setPush_user_id(int push_user_id) {
        this.push_user_id = push_user_id;
    }

    /**
     * Stores the target value as given, with no check that it names a known recipient.
     */
    public void setTo(String to) {
        this.to = to;
    }

    public void setTruck_status(String truck_status) {
        this.truck_status = truck_status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
