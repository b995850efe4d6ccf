/*
 * Holds one date choice as a value plus its display name.
 */
package com.dalvera.user.bean;

public class ModiScheBean {
    public String value;//日期/时间戳
    public String name;//日期描述
}
