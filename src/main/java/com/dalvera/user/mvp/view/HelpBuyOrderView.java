/*
 * Help-buy detail and goods-fee payment contract: detail arrives as JSON, followed by balance
 * success, Alipay or WeChat parameters, or a failure text.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 帮买订单详情和商品费用支付
 */
public interface HelpBuyOrderView {
    void onOrderLoaded(JSONObject jsonObject);

    void onRequestFailed(String message);

    void onPaySuccess(String orderNo);

    /** 支付宝支付参数 */
    void onAlipayResult(String payResult);

    /** 微信支付参数 */
    void onWxPayParams(String jsonStr);

    void onPayError(String error);
}
