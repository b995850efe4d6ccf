/*
 * Holds one advertisement record as plain mutable fields with getters and setters, plus a nested
 * type for its image entries. No method validates or converts anything, so every field reads as
 * null until its setter runs. The nested static class AdImageBean differs from the outer
 * ADImageBean only in letter case, and the image list holds the nested type, not the outer one.
 */
package com.dalvera.user.bean;

import java.util.List;

public class ADImageBean {

    private String key;
    private String name;
    private String ad_title;
    private String client_type;
    private String jump_type;
    private String jump_url;
    private String miniapp_appid;
    private String miniapp_original_id;
    private String miniapp_page_path;
    private String ad_id;
    private String token_append;
    /**
     * Holds entries of the nested static class declared below, as the getter's
     * ADImageBean.AdImageBean signature makes plain. It is null until setAd_image runs.
     */
    private List<AdImageBean> ad_image;
    /**
     * Typed only as Object, so a reader must check its runtime type before casting. Nothing here
     * limits what the setter accepts.
     */
    private Object ad_content;

    public Object getAd_content() {
        return ad_content;
    }

    public void setAd_content(Object ad_content) {
        this.ad_content = ad_content;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAd_title() {
        return ad_title;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
    }

    public String getClient_type() {
        return client_type;
    }

    public void setClient_type(String client_type) {
        this.client_type = client_type;
    }

    public String getJump_type() {
        return jump_type;
    }

    public void setJump_type(String jump_type) {
        this.jump_type = jump_type;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public String getMiniapp_appid() {
        return miniapp_appid;
    }

    public void setMiniapp_appid(String miniapp_appid) {
        this.miniapp_appid = miniapp_appid;
    }

    public String getMiniapp_original_id() {
        return miniapp_original_id;
    }

    public void setMiniapp_original_id(String miniapp_original_id) {
        this.miniapp_original_id = miniapp_original_id;
    }

    public String getMiniapp_page_path() {
        return miniapp_page_path;
    }

    public void setMiniapp_page_path(String miniapp_page_path) {
        this.miniapp_page_path = miniapp_page_path;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getToken_append() {
        return token_append;
    }

    public void setToken_append(String token_append) {
        this.token_append = token_append;
    }

    /**
     * Returns the stored list itself, not a copy, so any change made through it shows up in this
     * bean.
     */
    public List<ADImageBean.AdImageBean> getAd_image() {
        return ad_image;
    }

    /**
     * Stores the caller's list by reference, so the caller and this bean share it from then on.
     */
    public void setAd_image(List<ADImageBean.AdImageBean> ad_image) {
        this.ad_image = ad_image;
    }

    /**
     * Static nested class, so it can be created without an outer ADImageBean instance. Each entry
     * pairs an id with a url, both plain strings.
     */
    public static class AdImageBean {

        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
