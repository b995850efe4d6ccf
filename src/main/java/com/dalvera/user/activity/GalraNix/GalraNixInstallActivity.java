/*
 * Settings screen for the same-city delivery section. initView binds the views and reads the
 * is_biz extra, and listener sends all nine views to onClick. initData then fills the version
 * label from the package's versionName, with a beta or dev prefix chosen from
 * ApiConfig.userApiAlt. Most rows open other GalraNix screens, and is_biz is forwarded to the shop
 * info and shop type screens. The clear-cache row reuses one lazily built ClearAppDialog, the
 * version row shows a shared progress dialog and posts to site/check-version, and the exit button
 * blanks stored login fields before returning to UserLoginActivity.
 */
package com.dalvera.user.activity.GalraNix;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvera.user.R;
import com.dalvera.user.activity.UpdateAppActvity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.ClearAppDialog;
import com.dalvera.user.customizedialog.UpdateDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.CacheUtil;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同城送-设置
 */

public class GalraNixInstallActivity extends BaseStatusBarActivity implements View.OnClickListener {


    private RelativeLayout btn_back;
    private Button btn_exit;
    /**
     * Clickable rows, each wired to onClick in listener, where its view id selects the matching
     * case.
     */
    private RelativeLayout ll_shop_data, ll_shop_type, ll_money_rule, ll_feed_back, ll_law_list, ll_clean, ll_version;
    /**
     * Built on the first clear-cache tap and reused after that, so its button listeners are
     * attached only once.
     */
    private ClearAppDialog cdialog;
    private TextView tv_version;
    /**
     * Raw is_biz extra from the launching intent, which is null if the extra is absent; it is
     * passed on unchanged to the shop info and shop type screens.
     */
    private String type;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_galranix_install;
    }

    @Override
    protected void initData() {
        String version;
        PackageInfo info = getPackageInfo();
        // Needs tv_version to be bound by initView first. When package info can't be read, the
        // label shows a failure text and none of the prefix logic runs.
        if (info == null) {
            version = "";
            tv_version.setText("获取版本号失败");
            return;
        } else {
            // Version names of three characters or fewer are shown as "200", so "1.0" displays as
            // v200, while "2.3.1" displays as v2.3.1.
            if (info.versionName.length() <= 3) {
                version = "200";
            } else {
                version = info.versionName;
            }

        }
        // The API host string picks the label: one containing beta gives "beta:v2.3.1", one
        // containing dev gives "dev:v2.3.1", and anything else, including null, gives "v2.3.1".
        // Beta is checked first, so a host containing both words is labelled beta.
        if (ApiConfig.userApiAlt != null && ApiConfig.userApiAlt.contains("beta")) {
            tv_version.setText("beta:v" + version);
        } else if (ApiConfig.userApiAlt != null && ApiConfig.userApiAlt.contains("dev")) {
            tv_version.setText("dev:v" + version);
        } else {
            tv_version.setText("v" + version);
        }
    }

    @Override
    protected void initView() {
        btn_back = findViewById(R.id.btn_back);
        ll_shop_data = findViewById(R.id.ll_shop_data);
        ll_shop_type = findViewById(R.id.ll_shop_type);
        ll_money_rule = findViewById(R.id.ll_money_rule);
        ll_feed_back = findViewById(R.id.ll_feed_back);
        ll_law_list = findViewById(R.id.ll_law_list);
        ll_clean = findViewById(R.id.ll_clean);
        ll_version = findViewById(R.id.ll_version);
        btn_exit = findViewById(R.id.btn_exit);

        tv_version = findViewById(R.id.tv_version);
        // Read before any click can happen, so onClick always forwards the extra as it arrived.
        type = getIntent().getStringExtra("is_biz");

    }

    @Override
    protected void listener() {

        btn_back.setOnClickListener(this);
        ll_shop_data.setOnClickListener(this);
        ll_shop_type.setOnClickListener(this);
        ll_money_rule.setOnClickListener(this);
        ll_feed_back.setOnClickListener(this);
        ll_law_list.setOnClickListener(this);
        ll_clean.setOnClickListener(this);
        ll_version.setOnClickListener(this);
        btn_exit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // One Intent is shared by whichever case runs; cases that don't navigate leave it unused.
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;


            case R.id.ll_shop_data:
                intent.setClass(GalraNixInstallActivity.this, GalraNixInfoActivity.class);
                intent.putExtra("is_biz", type);
                startActivity(intent);
                break;


            case R.id.ll_shop_type://商户分类
                intent.setClass(GalraNixInstallActivity.this, GalraNixShopTypeActivity.class);
                intent.putExtra("is_biz", type);
                startActivity(intent);

                break;


            case R.id.ll_money_rule:
                intent.setClass(GalraNixInstallActivity.this, GalraNixMoneyDetail.class);
                startActivity(intent);
                break;

            case R.id.ll_feed_back:
                intent.setClass(GalraNixInstallActivity.this, GalraNixFeedBackActivity.class);
                intent.putExtra("pageType", 7);
                startActivity(intent);

                break;

            case R.id.ll_law_list:
                intent.setClass(GalraNixInstallActivity.this, GalraNixLawListActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_clean:
                if (cdialog == null) {
                    cdialog = new ClearAppDialog(GalraNixInstallActivity.this, true);
                    cdialog.cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cdialog.dismiss();
                        }
                    });
                    cdialog.confirmText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cdialog.dismiss();
                            CacheUtil.clearAllCache(GalraNixInstallActivity.this);
                            ToastUtils.showLongToast(GalraNixInstallActivity.this, "清除缓存成功");
                        }
                    });
                }
                // The size text is recomputed on every open, so it reflects the current cache. If
                // computing it throws, the error is only printed and the dialog still shows with
                // whatever bottom text it had before.
                try {
                    cdialog.setBottomText("清除缓存：" + CacheUtil.getTotalCacheSize(GalraNixInstallActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cdialog.show();
                break;

            case R.id.ll_version:
                // This progress dialog is dismissed by checkVersion's callback, on success and on
                // error alike.
                Buffer_CircleDialog.showProgress(this, "加载中...", true, null);
                checkVersion();
                break;

            case R.id.btn_exit:
                // Logout writes empty strings to six stored profile keys, then starts the login
                // screen with no extra flags and finishes this screen.
                AppUtils.PrefsHelper.putString("id", "");
                AppUtils.PrefsHelper.putString("password", "");
                AppUtils.PrefsHelper.putString("nickname", "");
                AppUtils.PrefsHelper.putString("sex", "");
                AppUtils.PrefsHelper.putString("key", "");
                AppUtils.PrefsHelper.putString("userphoto", "");
                intent.setClass(this, UserLoginActivity.class);
                startActivity(intent);
                this.finish();

                break;
        }
    }

    /**
     * Returns this app's own PackageInfo, or null if the lookup throws, in which case the
     * exception is only printed. initData relies on that null to show its failure label.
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

    private void checkVersion() {
        // The request sends the version stored in preferences under "version" (empty if never
        // stored), not the installed versionName shown on screen, along with fixed api_version and
        // app_type values.
        HashMap<String, String> params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("version", AppUtils.PrefsHelper.getString("version", ""));
        params.put("app_type", "2");
        ApiRequest.postWithToken(ApiConfig.apiV1 + "site/check-version", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The spinner is cleared before parsing, so a malformed body, which only
                    // prints a JSONException, still leaves the screen usable.
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject obj = new JSONObject(response);
                    JSONObject either;
                    final String code = obj.optString("code");
                    final String message = obj.optString("message");
                    // Only code "0" with a data object reaches the update logic. Any other code,
                    // or a missing data object, shows the server message as a toast.
                    if (code.equals("0")) {
                        either = obj.optJSONObject("data");
                        if (either != null) {
                            final int update = either.optInt("update");
                            final String url = either.optString("url");
                            final String title = either.optString("title");
                            final String content = either.optString("content");
                            // An update value of 0 only shows an up-to-date toast. Any other value
                            // opens the update dialog, which can't be closed by tapping outside
                            // it.
                            if (update != 0) {
                                UpdateDialog.showUpdate(GalraNixInstallActivity.this, message, title, update, false, null);

                                UpdateDialog.setOutsideCancelable(false);
                                UpdateDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // With update 1, cancel does nothing, so the dialog stays
                                        // until confirm is pressed. With 2, cancel closes it. Any
                                        // other non-zero value also leaves it open.
                                        if (update == 1) {
                                            return;
                                        } else if (update == 2) {
                                            UpdateDialog.dismissUpdate();
                                        }
                                    }
                                });
                                UpdateDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UpdateDialog.dismissUpdate();
                                        // Confirm always closes the dialog. An empty url ends
                                        // there; otherwise UpdateAppActvity receives the url, plus
                                        // the update value as whetherForceUpdates.
                                        if (url == null || url.isEmpty()) {
                                            return;
                                        } else {
                                            Intent i = new Intent(GalraNixInstallActivity.this, UpdateAppActvity.class);
                                            i.putExtra("url", url);
                                            i.putExtra("whetherForceUpdates", update);
                                            startActivity(i);
                                        }
                                    }
                                });
                            } else {
                                ToastUtils.showShortToast(GalraNixInstallActivity.this, "已是最新版本");
                            }
                        } else {
                            showToast(message);
                        }
                    } else {
                        showToast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // On request failure the spinner is cleared and the failure text from the request
                // layer is shown.
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                showToast(msg);
            }
        });


    }

    private void showToast(String message) {
        ToastUtils.showShortToast(GalraNixInstallActivity.this, message);
    }
}
