/*
 * Five public String fields, all null until assigned; no methods.
 */
package com.dalvera.user.bean;

public class EventInfo {

    public String pic_url;
    public String title;
    public String show;
    public String open_link;
    public String special_link;
}
