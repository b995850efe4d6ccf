/*
 * Abstract screen base with the same startup order as BaseActivity: setting the layout, then
 * initView, initData and listener. It adds a toast helper and has neither the push listener nor
 * the expired-login dialog.
 */
package com.dalvera.user.base;

import android.app.Activity;
import android.os.Bundle;

import com.dalvera.user.activity.SwipeBackActivity;
import com.dalvera.user.utils.ToastUtils;

/**
 * 可设置状态栏颜色的页面基类：依次设置布局、initView、initData、listener。
 * 状态栏颜色由 setStatusBar(int) 决定，子类可以重写。
 */
public abstract class BaseStatusBarActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView, so subclasses can look up views there.
        setContentView(getLayoutID());
        initView();
        initData();
        listener();
    }

    protected abstract int getLayoutID();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void listener();

    protected Activity getLActivity() {
        return this;
    }

    public void showMessage(String msg) {
        ToastUtils.showShortToast(this, msg);
    }
}
