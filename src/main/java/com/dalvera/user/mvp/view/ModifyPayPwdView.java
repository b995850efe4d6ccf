/*
 * Pay-password change contract: the server's JSON on success, otherwise an error text.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 修改支付密码
 */
public interface ModifyPayPwdView {
    void onModifySuccess(JSONObject data);

    void showError(String error);
}
