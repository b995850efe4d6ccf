/*
 * Help-buy ordering contract covering order creation, token errors, opening the created task, the
 * chosen time and premium pricing.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 帮买下单
 */
public interface HelpBuyView {
    void onOrderCreated(JSONObject data);

    /** 错误提示，"20000" 为账号异常 */
    void onTokenError(String msg);

    void openOrderTask(String orderId);

    void setTimeText(String time);

    /** 需要支付溢价（64019） */
    void showPremiumPrice(JSONObject data);
}
