/*
 * Carries a registration flag and an openid as two public strings.
 */
package com.dalvera.user.bean;

public class BindphoneInfo {

    public String is_register;
    public String openid;

}
