/*
 * Callbacks for choosing a card on an order: the card list arrives as text and the discounted
 * amount as JSON.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 订单选卡
 */
public interface GalraNixCardView {
    void showCards(String data);

    /** 没有可用的卡 */
    void showNoCards(String content);

    /** 提示信息 */
    void showShareResult(String content);

    /** 用卡后的金额 */
    void onDiscountLoaded(JSONObject object);
}
