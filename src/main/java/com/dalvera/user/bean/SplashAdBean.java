/*
 * Holds one splash ad: a title, a picture URL, an integer open type and an open link.
 */
package com.dalvera.user.bean;

public class SplashAdBean {
    /**
     * title     : 广告名称
     * pic_url   : 广告图片
     * open_type : 打开类型
     * open_link : 打开链接
     */

    private String title;
    private String pic_url;
    private int open_type;
    private String open_link;

    /**
     * Sets all four fields in declaration order; none of the arguments is checked.
     */
    public SplashAdBean(String title, String pic_url, int open_type, String open_link) {
        this.title = title;
        this.pic_url = pic_url;
        this.open_type = open_type;
        this.open_link = open_link;

    }

    /**
     * Leaves the strings null and open_type 0, for filling through the setters or a parser.
     */
    public SplashAdBean() {

    }

    public String getOpen_link() {
        return open_link;
    }

    public int getOpen_type() {
        return open_type;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getTitle() {
        return title;
    }

    public void setOpen_link(String open_link) {
        this.open_link = open_link;
    }

    public void setOpen_type(int open_type) {
        this.open_type = open_type;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
