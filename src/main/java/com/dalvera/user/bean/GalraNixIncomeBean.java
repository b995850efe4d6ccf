/*
 * Plain holder for one income line. All six fields are strings, read and written only through
 * matching getter and setter pairs.
 */
package com.dalvera.user.bean;

/**
 * One line of the merchant income detail; create_time is in Unix seconds.
 */
public class GalraNixIncomeBean {
    private String id;
    private String title;
    private String type2;
    /**
     * show_time and show_money hold text ready for display. create_time is a string, so it must be
     * parsed into a number before any date arithmetic.
     */
    private String show_time;
    private String show_money;
    /**
     * A string, so the value needs parsing first, for example with Long.parseLong, before it is
     * multiplied into milliseconds.
     */
    private String create_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getShow_time() {
        return show_time;
    }

    public void setShow_time(String show_time) {
        this.show_time = show_time;
    }

    public String getShow_money() {
        return show_money;
    }

    public void setShow_money(String show_money) {
        this.show_money = show_money;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
