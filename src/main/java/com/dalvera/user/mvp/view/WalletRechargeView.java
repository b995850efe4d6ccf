/*
 * Merchant and key-account recharge contract: JSON payment data for one of two channels, or an
 * error text.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 商家、大客户充值
 */
public interface WalletRechargeView {
    /** 支付宝（payment_id 3） */
    void showPayData(JSONObject data);

    /** 微信（payment_id 4） */
    void showPayResult(JSONObject data);

    void showError(String error);
}
