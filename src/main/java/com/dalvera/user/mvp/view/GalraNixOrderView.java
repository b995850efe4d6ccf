/*
 * Merchant payment contract whose callbacks all take strings: order data, balance success, Alipay
 * or WeChat parameters, card-payment result, pending status or an error.
 */
package com.dalvera.user.mvp.view;

/**
 * 商家订单支付
 */
public interface GalraNixOrderView {
    /** 订单详情（JSON 文本） */
    void showOrderData(String data);

    /** 余额支付成功 */
    void showPaid(String orderId);

    /** 支付宝支付参数 */
    void showPayPending(String data);

    /** 微信支付参数 */
    void showPayCode(String data);

    /** 用卡支付的结果 */
    void showCardPayResult(String data);

    /** 待支付信息 */
    void showOrderStatus(String data);

    void showError(String msg);
}
