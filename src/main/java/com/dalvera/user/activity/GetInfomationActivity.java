/*
 * Shows an information screen with swipe-back from the left edge, a version label, and rows that
 * open Html_Text_Activity pages or an account-cancellation confirmation dialog. initView binds the
 * views and enables swipe-back, and initData builds the version text and the dialog. bindListeners
 * then sends every row click to onClick, where the dialog's two buttons also arrive.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.customizedialog.OrderDialog;

import app.config.ApiConfig;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class GetInfomationActivity extends SwipeBackActivity implements View.OnClickListener {

    private RelativeLayout backButton;//返回按钮

    //用户协议，隐私政策，关于
    private RelativeLayout userLayout;
    private RelativeLayout declareLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout cancelAccountLayout;

    //版本号显示
    private TextView versionText;

    private String versionName;
    private OrderDialog confirmDialog;

    private SwipeBackLayout swipeBackLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_infomation);
        initView();
        initData();
        bindListeners();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // A null package info leaves versionName unset, and only the failure text 获取版本号失败 is
        // shown.
        PackageInfo pkg = getAppPackageInfo();
        if (pkg == null) {
            versionText.setText("获取版本号失败");
        } else {
            int versionCode = pkg.versionCode;
            // Version names of three characters or fewer are displayed as 200, so "1.0" becomes
            // 200 while "1.0.1" is kept as it is.
            if (pkg.versionName.length() <= 3) {
                versionName = "200";
            } else {
                versionName = pkg.versionName;
            }
        }

        // The label is prefixed beta:v or dev:v when ApiConfig.userApiAlt contains that word, with
        // beta checked first. For example, 2.3.1 on a beta base shows beta:v2.3.1; otherwise the
        // bare version is shown.
        if (pkg == null) {
            // The failure text set above stays.
        } else if (ApiConfig.userApiAlt != null && ApiConfig.userApiAlt.contains("beta")) {
            versionText.setText("beta:v" + versionName);
        } else if (ApiConfig.userApiAlt != null && ApiConfig.userApiAlt.contains("dev")) {
            versionText.setText("dev:v" + versionName);
        } else {
            versionText.setText("" + versionName);
        }

        // This activity listens to the dialog's cancel and confirm text views, so their clicks
        // land in onClick and are told apart by view id.
        confirmDialog = new OrderDialog
                (this, false, "确定要申请注销账号?", "取消", "确定");
        confirmDialog.cancelText.setOnClickListener(this);
        confirmDialog.confirmText.setOnClickListener(this);
        confirmDialog.setButtonColors(this.getResources().getColor(R.color.gray40),
                this.getResources().getColor(R.color.txt_green));
    }

    private void initView() {
        //设置滑动返回是否可用:true or false
        setSwipeBackEnable(true);
        //获取SwipeBackLayout
        swipeBackLayout = getSwipeBackLayout();
        //设置支持滑动返回的边缘
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        backButton = findViewById(R.id.btn_back);
        aboutLayout = findViewById(R.id.layout_about);
        declareLayout = findViewById(R.id.layout_declare);
        userLayout = findViewById(R.id.layout_user);
        cancelAccountLayout = findViewById(R.id.cancel_account);
        versionText = findViewById(R.id.tv_version);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        declareLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        cancelAccountLayout.setOnClickListener(this);
    }

    /**
     * Any lookup exception is printed and returned as null, which initData shows as the failure
     * text.
     */
    public PackageInfo getAppPackageInfo() {

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    @Override
    public void onClick(View view) {
        // One Intent is built per click and gets a target only in the cases that start an
        // activity. The three HTML rows differ only in their enterType extra.
        Intent intent = new Intent();
        switch (view.getId()) {

            case R.id.btn_back:
                finish();
                break;

            case R.id.cancel_account:
                confirmDialog.show();
                break;

            case R.id.layout_about:
                intent.setClass(this, Html_Text_Activity.class);
                intent.putExtra("enterType", "14");

                startActivity(intent);
                break;
            case R.id.layout_declare:
                intent.setClass(this, Html_Text_Activity.class);
                intent.putExtra("enterType", "15");

                startActivity(intent);
                break;
            case R.id.layout_user:
                intent.setClass(this, Html_Text_Activity.class);
                intent.putExtra("enterType", "16");

                startActivity(intent);
                break;

            case R.id.tv_cancel:
                confirmDialog.dismiss();
                intent.setClass(this, CancelAccountActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_confirm:
                confirmDialog.dismiss();
                break;
        }

    }
}
