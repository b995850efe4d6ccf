/*
 * Legal and account screen. Three rows open Html_Text_Activity with different enterType extras,
 * one row opens a confirmation dialog for cancelling the account, and a label shows the app
 * version. initView binds the views and enables left-edge swipe-back, listener routes taps to
 * onClick, and initData builds the dialog with this activity as its button listener before filling
 * the version label. onClick therefore handles both the screen's rows and the dialog's buttons by
 * view id.
 */
package com.dalvera.user.activity.GalraNix;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.activity.CancelAccountActivity;
import com.dalvera.user.activity.Html_Text_Activity;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.customizedialog.OrderDialog;

import app.config.ApiConfig;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class GalraNixLawListActivity extends BaseStatusBarActivity implements View.OnClickListener {


    private RelativeLayout rl_user_tip, rl_recharge_tip, rl_wybb_tip, btn_back,cancel_account;
    TextView tv_version;
    private SwipeBackLayout mSwipeBackLayout;
    /**
     * Created once in initData, with both of its buttons using this activity as their click
     * listener.
     */
    private OrderDialog cancelDialog;


    private String  versionName;



    @Override
    protected int getLayoutID() {
        return R.layout.activity_galranix_law;
    }

    @Override
    protected void initData() {
        // Built before the version lookup, so the early return after a failed lookup still leaves
        // the dialog ready for the cancel-account row.
        cancelDialog = new OrderDialog(this, false, "确定要申请注销账号?", "取消", "确定");
        cancelDialog.cancelText.setOnClickListener(this);
        cancelDialog.confirmText.setOnClickListener(this);
        cancelDialog.setButtonColors(getResources().getColor(R.color.gray40), getResources().getColor(R.color.txt_green));

        PackageInfo info = getPackageInfo();
        if (info == null) {
            tv_version.setText("获取版本号失败");
            return;
        } else {
            int code = info.versionCode;
            // Same rule as the settings screen: a versionName of three characters or fewer, such
            // as "1.0", is shown as 200.
            if (info.versionName.length() <= 3) {
                versionName = "200";
            } else {
                versionName = info.versionName;
            }
        }

        // Beta and dev hosts get prefixed labels such as "beta:v200". Any other host shows the
        // bare version with no v, so "2.3.1" shows as "2.3.1".
        if (ApiConfig.userApiAlt != null && ApiConfig.userApiAlt.contains("beta")) {
            tv_version.setText("beta:v" + versionName);
        } else if (ApiConfig.userApiAlt != null && ApiConfig.userApiAlt.contains("dev")) {
            tv_version.setText("dev:v" + versionName);
        } else {
            tv_version.setText("" + versionName);
        }


    }

    @Override
    protected void initView() {
        // Swipe-back gestures are tracked from the left edge only.
        setSwipeBackEnable(true);
        mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        rl_user_tip = findViewById(R.id.rl_user_tip);
        rl_recharge_tip = findViewById(R.id.rl_recharge_tip);
        rl_wybb_tip = findViewById(R.id.rl_wybb_tip);
        btn_back = findViewById(R.id.btn_back);
        cancel_account = findViewById(R.id.cancel_account);
        tv_version = findViewById(R.id.tv_version);

    }

    @Override
    protected void listener() {
        rl_user_tip.setOnClickListener(this);
        rl_recharge_tip.setOnClickListener(this);
        rl_wybb_tip.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        cancel_account.setOnClickListener(this);
    }

    /**
     * Returns null when the package lookup throws, and initData then shows the failure label.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo pi = null;

        try {
            PackageManager pm = this.getPackageManager();
            pi = pm.getPackageInfo(this.getPackageName(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;


            case R.id.rl_user_tip:
                // The three policy rows differ only in the enterType string passed to
                // Html_Text_Activity.
                intent.setClass(this, Html_Text_Activity.class);
                intent.putExtra("enterType", "16");
                startActivity(intent);

                break;


            case R.id.rl_recharge_tip:
                intent.setClass(this, Html_Text_Activity.class);
                intent.putExtra("enterType", "20");
                startActivity(intent);
                break;

            case R.id.rl_wybb_tip:
                intent.setClass(this, Html_Text_Activity.class);
                intent.putExtra("enterType", "15");
                startActivity(intent);
                break;

            case R.id.cancel_account:
                cancelDialog.show();
                break;


            case R.id.tv_cancel:
                // Both dialog buttons close it with dismiss, and only tv_cancel continues on to
                // CancelAccountActivity.
                cancelDialog.dismiss();
                intent.setClass(this, CancelAccountActivity.class);
                startActivity(intent);

                break;

            case R.id.tv_confirm:
                cancelDialog.dismiss();
                break;


        }
    }

}
