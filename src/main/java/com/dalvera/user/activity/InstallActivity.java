/*
 * Hosts the settings screen: account, password, feedback, about, privacy, support-call,
 * cache-clearing, update-check and logout entries, all routed through one click handler. The base
 * class drives setup through getLayoutID, initView, initData and listener. initData writes into
 * versionText, so initView must have run before it. The update check is asynchronous: a click
 * shows a progress dialog, checkUpdate posts the request, and its callback dismisses that dialog
 * before showing the result or an update prompt. A static instance field exposes the live screen
 * to other code.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.ClearAppDialog;
import com.dalvera.user.customizedialog.OrderDialog;
import com.dalvera.user.customizedialog.UpdateDialog;
import com.dalvera.user.utils.CacheUtil;
import com.dalvera.user.utils.AppUtils.PrefsHelper;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallActivity extends BaseStatusBarActivity implements View.OnClickListener {
    /**
     * Set in initData and cleared in onDestroy only while it still points at this object.
     */
    public static InstallActivity instance;
    private String versionName;
    private String downloadUrl;

    private TextView versionText;

    private RelativeLayout updatePwdLayout, userInfoLayout, backLayout, aboutLayout, privateLayout, feedbackLayout, serviceLayout, updateLayout, clearCacheLayout;
    private Button exitButton;

    /**
     * Built lazily on the first cache-clear click and reused after that.
     */
    private ClearAppDialog clearCacheDialog;
    private OrderDialog exitDialog;


    private SwipeBackLayout swipeBackLayout;


    private void showToast(String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    /**
     * Posts the stored "version" preference with app_type "2" and api_version "1.0". A code of "0"
     * with a data object leads to an update prompt or a "latest version" toast. Any other reply
     * shows the server message. Parse failures show "数据解析失败".
     */
    private void checkUpdate() {
        HashMap<String, String> params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("version", PrefsHelper.getString("version", ""));
        params.put("app_type", "2");
        ApiRequest.postWithToken(ApiConfig.apiV1 + "site/check-version", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Closes the progress dialog opened by the layout_update click before any
                    // result is shown.
                    if (Buffer_CircleDialog.isProgressShowing())
                        Buffer_CircleDialog.dismissProgress();
                    JSONObject json = new JSONObject(result);
                    String code = json.optString("code");
                    String message = json.optString("message");

                    if (code.equals("0")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            int whetherForceUpdate = data.optInt("update"); //0 表示无需更新
                            String url = data.optString("url");
                            String title = data.optString("title");
                            data.optString("content");
                            // For example, update 0 only toasts "已是最新版本". Update 1 or 2 opens the
                            // prompt, which cannot be dismissed by touching outside.
                            if (whetherForceUpdate != 0) {
                                UpdateDialog.showUpdate(InstallActivity.this, message, title, whetherForceUpdate, false, null);
                                UpdateDialog.setOutsideCancelable(false);

                                //cancelButton=选择取消更新
                                UpdateDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (whetherForceUpdate == 1)
                                            return;//whetherForceUpdate=1 时不关闭对话框
                                        if (whetherForceUpdate == 2)//whetherForceUpdate=2 时关闭对话框
                                            UpdateDialog.dismissUpdate();
                                    }
                                });

                                UpdateDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UpdateDialog.dismissUpdate();
                                        // The prompt is already closed at this point, so an empty
                                        // url just ends the flow without opening the updater.
                                        if (url == null || url.isEmpty()) return;
                                        Intent updateIntent = new Intent(InstallActivity.this, UpdateAppActvity.class);
                                        updateIntent.putExtra("url", url);
                                        // Passes the update level on so the updater screen can
                                        // tell a forced update from an optional one.
                                        updateIntent.putExtra("whetherForceUpdates", whetherForceUpdate);
                                        startActivity(updateIntent);
                                    }
                                });
                            } else ToastUtils.showShortToast(InstallActivity.this, "已是最新版本");
                        } else showToast(message);
                    } else showToast(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("数据解析失败");
                }
            }

            @Override
            public void onError(String error) {
                // Closes the same progress dialog on failure, then toasts the error text.
                if (Buffer_CircleDialog.isProgressShowing()) Buffer_CircleDialog.dismissProgress();
                showToast(error);
            }
        });
    }

    @Override
    protected void initData() {
        instance = this;

        PackageInfo pi = getPackageInfo();
        if (pi == null) {
            versionText.setText("获取版本号失败");
        } else {
            int versionCode = pi.versionCode;
            // Version names of three characters or fewer are replaced by "200". For example, "1.0"
            // displays as "v200", while "1.2.3" displays as "v1.2.3".
            if (pi.versionName.length() <= 3) {
                versionName = "200";
            } else versionName = pi.versionName;
        }
        int versionCode = pi == null ? 0 : Integer.parseInt(versionName.replace(".", ""));

        // "beta" is tested before "dev", so a userApiAlt containing both gets the "beta:" prefix,
        // e.g. "beta:v1.2.3".
        if (pi == null) {
            // The failure text set above stays.
        } else if (ApiConfig.userApiAlt != null && ApiConfig.userApiAlt.contains("beta"))
            versionText.setText("beta:" + "v" + versionName);
        else if (ApiConfig.userApiAlt != null && ApiConfig.userApiAlt.contains("dev"))
            versionText.setText("dev:" + "v" + versionName);
        else
            versionText.setText("v" + versionName);

        exitDialog = new OrderDialog(this, false, "确定退出登录?", "取消", "退出");
        // Both dialog buttons feed onClick, where the tv_cancel and tv_confirm cases decide
        // between logging out and staying.
        exitDialog.cancelText.setOnClickListener(this);
        exitDialog.confirmText.setOnClickListener(this);
        exitDialog.setButtonColors(getResources().getColor(R.color.gray40), getResources().getColor(R.color.txt_green));

    }

    @Override
    protected void initView() {
        // Registers with the app-wide activity helper; onDestroy removes it again.
        App.helper.addActivity(this);
        // Swipe-back is turned off, so the left-edge tracking set next has no effect until it is
        // enabled.
        setSwipeBackEnable(false);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        backLayout = (RelativeLayout) findViewById(R.id.btn_back);
        updatePwdLayout = (RelativeLayout) findViewById(R.id.layout_update_pwd);
        feedbackLayout = (RelativeLayout) findViewById(R.id.layout_feedback);
        aboutLayout = (RelativeLayout) findViewById(R.id.layout_about);
        serviceLayout = (RelativeLayout) findViewById(R.id.layout_service);
        updateLayout = (RelativeLayout) findViewById(R.id.layout_update);
        userInfoLayout = (RelativeLayout) findViewById(R.id.layout_user_info);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.layout_clear_cahe);
        privateLayout = (RelativeLayout) findViewById(R.id.layout_private);
        versionText = (TextView) findViewById(R.id.tv_qdbbh);
        exitButton = (Button) findViewById(R.id.btn_exit);

    }

    @Override
    protected void listener() {
        backLayout.setOnClickListener(this);
        updatePwdLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        findViewById(R.id.rl_other_setting).setOnClickListener(this);

    }

    @Override
    protected int getLayoutID() {
        return R.layout.install_index;
    }


    /**
     * Returns null rather than throwing when the package manager lookup fails, which initData
     * treats as an unknown version.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_exit:
                exitDialog.show();
                break;
            // Blanks the stored id, password, nickname, sex, key and photo, then opens the login
            // screen and closes this one.
            case R.id.tv_cancel:
                PrefsHelper.putString("id", "");
                PrefsHelper.putString("password", "");
                PrefsHelper.putString("nickname", "");
                PrefsHelper.putString("sex", "");
                PrefsHelper.putString("key", "");
                PrefsHelper.putString("userphoto", "");
                intent.setClass(this, UserLoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_confirm:
                exitDialog.dismiss();
                break;
            case R.id.layout_update_pwd:
                intent.setClass(this, UserPwdUpdateActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.layout_user_info:
                intent.setClass(this, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_service:
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the dialer. An empty service_tel preference gives a
                // bare "tel:" number.
                Uri telUri = Uri.parse("tel:" + PrefsHelper.getString("service_tel", ""));
                dialIntent.setData(telUri);
                startActivity(dialIntent);
                break;
            case R.id.layout_about:
                intent.setClass(this, GetInfomationActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_private:
                intent.setClass(this, PrivateProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_clear_cahe:
                if (clearCacheDialog == null) {
                    clearCacheDialog = new ClearAppDialog(this, true);
                    clearCacheDialog.cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearCacheDialog.dismiss();
                        }
                    });
                    clearCacheDialog.confirmText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearCacheDialog.dismiss();
                            CacheUtil.clearAllCache(InstallActivity.this);
                            ToastUtils.showLongToast(InstallActivity.this, "清除缓存成功");
                        }
                    });
                }
                // The size is re-read on every open so the dialog shows the current total. If
                // reading fails, the dialog still opens with its previous text.
                try {
                    clearCacheDialog.setBottomText("清除缓存：" + CacheUtil.getTotalCacheSize(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clearCacheDialog.show();
                break;
            case R.id.layout_feedback:
                intent.setClass(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_other_setting:
                intent.setClass(this, SJsettingCommon.class);
                startActivity(intent);
                break;
            case R.id.layout_update:
                // The progress dialog stays up until checkUpdate's callback dismisses it.
                Buffer_CircleDialog.showProgress(this, "加载中...", true, null);
                checkUpdate();
                break;
            case R.id.btn_cancel:
                UpdateDialog.dismissUpdate();
                break;
            case R.id.btn_confirm:
                UpdateDialog.dismissUpdate();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(downloadUrl));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.helper.removeActivity(this);
        if (instance == this) instance = null;
    }
}
