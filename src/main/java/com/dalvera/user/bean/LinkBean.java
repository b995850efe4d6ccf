package com.dalvera.user.bean;

/**
 * A link shown in the user centre.
 */
public class LinkBean {
    public String link_name;
    public String link_img;
    public String link_url;
}
