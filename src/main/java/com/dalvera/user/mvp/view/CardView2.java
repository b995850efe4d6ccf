package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 批量支付选卡页
 */
public interface CardView2 {
    /** card_list 的 JSON 文本 */
    void showCards(String cardList);

    /** 没有可用的卡 */
    void showEmpty(String msg);

    /** 选卡后的金额 */
    void onJsonLoaded(JSONObject jo);

    void onError(String msg);
}
