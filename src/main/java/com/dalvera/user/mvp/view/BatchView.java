package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 商家叫人取货的批次页
 */
public interface BatchView {
    /** 批次信息 */
    void onOrderUpdate(JSONObject object);

    /** 批次信息获取失败 */
    void onCancelError(String message);

    /** 批次状态 */
    void onCancelResponse(JSONObject object);

    /** 批次状态获取失败 */
    void onFailure(String message);
}
