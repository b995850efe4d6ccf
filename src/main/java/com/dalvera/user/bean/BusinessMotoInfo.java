/*
 * Holds merchant information behind public fields that also have getters and setters. Every field
 * is a string except shops_location, which is a list of Double values. Range and other
 * numeric-looking values stay as text, so callers must parse them. No method checks the contents
 * or the size of the location list.
 */
package com.dalvera.user.bean;

import java.util.List;

/**
 * 商户信息
 */
public class BusinessMotoInfo {
    public String baidu;
    public String cateid;
    public String catename;
    public String dengji;
    public String photo;
    public String range;
    public String shops_id;
    public String shops_mobile;
    public String shops_name;
    /**
     * The bean does not fix which element means what or how many there are. Code that reads get(0)
     * or get(1) must check that the list is non-null and long enough first.
     */
    public List<Double> shops_location;
    public String getBaidu() {
        return baidu;
    }

    public String getCateid() {
        return cateid;
    }

    public String getCatename() {
        return catename;
    }

    public String getDengji() {
        return dengji;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRange() {
        return range;
    }

    public String getShops_id() {
        return shops_id;
    }

    /**
     * Returns the stored list itself, so edits made through it change this bean.
     */
    public List<Double> getShops_location() {
        return shops_location;
    }

    public String getShops_mobile() {
        return shops_mobile;
    }

    public String getShops_name() {
        return shops_name;
    }

    public void setBaidu(String baidu) {
        this.baidu = baidu;
    }

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public void setCatename(String catename) {
        this.catename = catename;
    }

    public void setDengji(String dengji) {
        this.dengji = dengji;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setShops_id(String shops_id) {
        this.shops_id = shops_id;
    }

    /**
     * Keeps the caller's list by reference, with no copy and no size check.
     */
    public void setShops_location(List<Double> shops_location) {
        this.shops_location = shops_location;
    }

    public void setShops_mobile(String shops_mobile) {
        this.shops_mobile = shops_mobile;
    }

    public void setShops_name(String shops_name) {
        this.shops_name = shops_name;
    }
}
