/*
 * Pairs a tag id with its display name, both as strings.
 */
package com.dalvera.user.bean;

public class BizTypeBean {
    public String tag_id;
    public String tag_name;
}
