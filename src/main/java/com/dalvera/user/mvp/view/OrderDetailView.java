/*
 * Merchant and key-account order contract: parsed detail, a delete confirmation, or an error
 * message.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 商家、大客户订单详情和删除
 */
public interface OrderDetailView {
    void showDetail(JSONObject data);

    void onDeleteSuccess(String message);

    void showError(String message);
}
