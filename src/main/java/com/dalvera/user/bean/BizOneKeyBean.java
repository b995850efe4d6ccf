/*
 * Holds one quick-order entry: an int order count, an image source and id, and text content, all
 * as public fields.
 */
package com.dalvera.user.bean;

public class BizOneKeyBean {

    public int order_num;
    public String img_src;
    public String img_id;
    public String content;

}
