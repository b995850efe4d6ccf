/*
 * Pay-password setup contract: the code-sent reply, the set-password reply, or a message.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 设置支付密码
 */
public interface PayPwdView {
    void onCodeSent(JSONObject responseObj);

    void onSetPwdSuccess(JSONObject responseObj);

    void showMessage2(String message);
}
