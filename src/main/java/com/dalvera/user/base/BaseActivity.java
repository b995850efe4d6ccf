/*
 * Abstract screen base that fixes the startup order: setting the layout, then initView, initData
 * and listener. Subclasses can find views in initView and use them in the later steps. It also
 * gives a short toast helper and a dialog for an expired login, and it ignores Getui transparent
 * messages unless a subclass overrides onTransmitMessage.
 */
package com.dalvera.user.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvera.user.activity.SwipeBackActivity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.customizedialog.ExitAppDialog;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 页面基类：依次设置布局、initView、initData、listener。
 * 可以接收个推透传消息；不处理推送的页面忽略它们。
 */
public abstract class BaseActivity extends SwipeBackActivity implements TransmitMessageListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, so that findViewById in subclasses finds the
        // views.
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

    /**
     * 登录失效：提示后清除保存的密码和 key，打开登录页并关闭当前页
     */
    protected void showExitDialog(final Activity activity, String msg) {
        final ExitAppDialog dialog = ExitAppDialog.getInstance(activity);
        dialog.setupAndShow(msg, true, null);
        // The confirm listener is attached after the dialog is shown. It stores empty strings for
        // both keys rather than removing them.
        dialog.exit_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                AppUtils.PrefsHelper.putString("password", "");
                AppUtils.PrefsHelper.putString("key", "");
                // Acts on the activity passed in, which need not be this one. That activity starts
                // the login screen and then finishes itself.
                activity.startActivity(new Intent(activity, UserLoginActivity.class));
                activity.finish();
            }
        });
    }

    @Override
    public void onTransmitMessage(GTTransmitMessage message) {
    }
}
