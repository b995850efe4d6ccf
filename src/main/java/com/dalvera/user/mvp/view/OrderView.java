/*
 * Motorbike-taxi order contract with separate failure callbacks for loading the detail and for
 * deleting it.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 摩的订单详情和删除
 */
public interface OrderView {
    void showOrderDetail(JSONObject data);

    void showLoadError(String message);

    void showDeleteSuccess(String message);

    void showDeleteError(String message);
}
