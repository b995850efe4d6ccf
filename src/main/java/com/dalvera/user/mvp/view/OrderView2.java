/*
 * Help-fetch ordering contract: categories, chosen time, created order, a premium price when
 * required, or an error.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 帮取下单
 */
public interface OrderView2 {
    void onCatesLoaded(JSONObject json);

    void showOrderTime(String time);

    void onOrderCreated(JSONObject json);

    /** 需要支付溢价（64019） */
    void onPremiumPriceLoaded(JSONObject json);

    void showError(String errMsg);
}
