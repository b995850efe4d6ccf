/*
 * Holds a logged-in user's profile and session data: nickname, id, expiry, access token, avatar,
 * score, phone, shop status fields, birthday, sex and two integer payment flags.
 */
package com.dalvera.user.bean;

public class ShopLoginData {
    /**
     * {"nickname":null,"user_id":"1","expire":0,
     * "avatar":null,"is_pay":0,"is_pay_password":1,"sex":null,"birthday":null,"score":"0",
     * "shops_status":"1","shops_cancel_status":"0","shops_message":"","is_shops":"1"}
     */
    public String nickname;
    public String user_id;
    /**
     * A String, although the sample shows the bare number 0.
     */
    public String expire;
    public String access_token;
    public String avatar;
    public String score;
    public String mobile;
    public String shops_status;
    public String shops_message;
    //User_apply_status: "审核状态（1通过，0等待审核中 2不通过）"
    public String is_shops;
    public String birthday;
    public String sex;

    public int is_pay_password;//是否设置过支付密码 1已设置
    public int is_pay;//是否开通支付通道
}
