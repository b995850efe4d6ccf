/*
 * Screen contract for a help-buy order. Detail arrives as parsed JSON, the cancel and confirm
 * steps each report a message, and payment ends in balance success, third-party launch parameters
 * or a password error.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 帮买订单：详情、取消、确认、商品费用支付、支付密码
 */
public interface ErrandOrderView2 {
    /** 订单详情 */
    void showTask(JSONObject data);

    void showError(String message);

    void onCancelSuccess(String message);

    void onConfirmSuccess(String message);

    void onCancelFlowSuccess(String message);

    /** 余额支付成功 */
    void onPaySuccess(String orderNo);

    void startAliPay(String orderInfo);

    void startWxPay(String payParams);

    void showPayError(String message);

    /** 支付密码校验失败，"20000" 为账号异常 */
    void showPayPasswordError(String passType);

    /** 支付密码错误，重新输入 */
    void showPasswordRetry(String message);
}
