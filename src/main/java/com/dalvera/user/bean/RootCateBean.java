package com.dalvera.user.bean;

import java.io.Serializable;

/**
 * Serializable. Every field, including id, is a string and stays null until assigned.
 */
public class RootCateBean implements Serializable {

    /**
     * id : 1
     * name : 美食类
     * pic : 首页分类图标
     * show : 超市便利
     */

    public String id;
    public String name;
    public String pic;
    public String show;
}
