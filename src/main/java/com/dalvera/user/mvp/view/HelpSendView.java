/*
 * Help-send ordering contract: category list, chosen send time, created order, premium-price
 * prompt and error toasts.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 帮送下单
 */
public interface HelpSendView {
    void showCateList(JSONObject data);

    void setSendTime(String time);

    void onOrderCreated(JSONObject data);

    /** 需要支付溢价（64019） */
    void showPremiumPrice(JSONObject data);

    void showErrorToast(String message);
}
