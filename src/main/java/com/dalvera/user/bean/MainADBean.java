package com.dalvera.user.bean;

/**
 * The home pop-up ad; show "0" means it is not shown.
 */
public class MainADBean {
    public String pic_url;
    public String show;
    public String open_link;
}
