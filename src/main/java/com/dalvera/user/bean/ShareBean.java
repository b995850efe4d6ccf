package com.dalvera.user.bean;

public class ShareBean {
    /**
     * share_title   : 分享标题
     * share_pic     : 分享图片
     * share_content : 分享内容
     * share_url     : 分享链接
     * is_share      : 是否允许分享，0-禁止分享，1-允许分享
     */
    public static final int NO_SHARE = 0;//不允许分享
    public static final int IS_SHARE = 1;//允许分享

    public String share_title;   //分享标题
    public String share_pic;     //分享图片
    public String share_content; //分享内容
    public String share_url;     //分享链接

    /**
     * Compare with NO_SHARE and IS_SHARE. An unset int reads 0, which equals NO_SHARE, so sharing
     * is off by default.
     */
    public int is_share;

    public int getIs_share() {
        return is_share;
    }

    public String getShare_content() {
        return share_content;
    }

    public String getShare_pic() {
        return share_pic;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_url() {
        return share_url;
    }
}
