/*
 * Keeps the Context passed at construction in a final field and offers no other members.
 */
package com.dalvera.user.mvp.model.imple;

import android.content.Context;

/**
 * 设置支付密码的数据层，持有调用页面的 Context
 */
public class SellSetPwdImp {

    private final Context context;

    public SellSetPwdImp(Context context) {
        this.context = context;
    }
}
