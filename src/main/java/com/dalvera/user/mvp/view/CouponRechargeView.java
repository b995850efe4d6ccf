/*
 * Receives recharge payment data for the channel picked by payment_id, or an error text.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 用户充值
 */
public interface CouponRechargeView {
    /** 支付宝（payment_id 3） */
    void handleAliPayOrder(JSONObject data);

    /** 微信（payment_id 4） */
    void handleWxPayOrder(JSONObject data);

    void showError(String e);
}
