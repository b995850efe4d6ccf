/*
 * Holds one quick-order record as public fields. isCopy is the only field with an initializer.
 */
package com.dalvera.user.bean;

public class BizOneKeyOrderBean {

    public int order_num;
    public String quick_order_text;
    public String mobile;
    public String img_src;
    public String must_photo_signing;
    public String mark_msg;
    public String order_create_img_id;
    /**
     * Starts as false on each new instance and changes only by direct assignment, since the class
     * has no methods.
     */
    public boolean isCopy=false;

}
