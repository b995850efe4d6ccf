/*
 * Finished-order screen contract: parsed detail, a delete confirmation message, or an error toast.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 已完成订单详情和删除
 */
public interface HelpOrderView {
    void showOrderDetail(JSONObject data);

    void onDeleteSuccess(String message);

    void showErrorToast(String message);
}
