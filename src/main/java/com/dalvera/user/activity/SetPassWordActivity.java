/*
 * Collects a password entered twice and, when both entries match, posts the verification code,
 * mobile number and open id read from its intent to the site/wechat-band-mobile endpoint. A
 * success reply with non-empty data is parsed into ShopLoginData, whose profile fields and access
 * token are written to shared preferences; the crash reporter is then tagged with the login name
 * and LegworkActivity replaces this screen. Server codes other than "0" and request errors are
 * shown as toasts, and mismatched entries show an inline tip without sending anything.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.bean.ShopLoginData;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPassWordActivity extends Activity implements View.OnClickListener {

    private EditText passwordInput;
    private Button confirmButton;
    private EditText confirmInput;
    private TextView tipsText;
    private ShopLoginData loginData;
    private String confirmPassword;
    private String password;
    /**
     * username, verifyCode and openId are filled in readIntentExtras; username is later stored as
     * the login name.
     */
    private String username;
    private String verifyCode;
    private String loginName;
    private String loginPassword;
    private String openId;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_confirm) {
            password = passwordInput.getText().toString().trim();
            confirmPassword = confirmInput.getText().toString().trim();
            // Entries are compared after trim with no length check, so two empty entries count as
            // a match and go straight to the request.
            if (!password.equals(confirmPassword)) {
                tipsText.setVisibility(View.VISIBLE);
            } else {
                // Sends the verifyCode, username and openId values read from the intent.
                bindWechatMobile(verifyCode, username, openId);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass_word);
        initViews();
        // initViews runs first so the views and click listener exist; readIntentExtras calls
        // getExtras() without a null check, so this screen must be started with extras.
        readIntentExtras();
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        // Read under the keys username, verifyCode and open_id.
        username = bundle.getString("username");
        verifyCode = bundle.getString("verifyCode");
        openId = bundle.getString("open_id");

        PackageInfo pi = getAppPackageInfo();
        if (pi != null) {
            String phoneplat_version = pi.versionName;
        }
        getIntent().getIntExtra("enterType", 0);
    }

    private void initViews() {
        passwordInput = (EditText) findViewById(R.id.input_psd);
        confirmInput = (EditText) findViewById(R.id.confirm_psd);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        confirmButton.setOnClickListener(this);
    }

    private void bindWechatMobile(String code, String mobile, String openid) {
        Map<String, String> map = new HashMap<>();
        // The open id is logged only as *** or as an empty string, never in full.
        Log.e("SetPassWordActivity", "code:-----> " + code + "\n"
                + "mobile:-----> " + mobile + "\n"
                + "openId:-----> " + (TextUtils.isEmpty(openid) ? "" : "***") + "\n");
        map.put("code", code);
        map.put("mobile", mobile);
        map.put("openid", openid);
        String url = ApiConfig.apiV1 + "site/wechat-band-mobile";
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    // The isProgressShowing check avoids dismissing when no dialog is up.
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    // The reply is parsed again for each field; getString throws JSONException
                    // when code, message or data is missing, which lands in the catch below and
                    // shows the failure toast.
                    String code = new JSONObject(msg).getString("code");
                    String message = new JSONObject(msg).getString("message");
                    if (code.equals("0")) {
                        // An empty data string is treated as a failed login even though code is
                        // "0".
                        if (TextUtils.isEmpty(new JSONObject(msg).getString("data"))) {
                            ToastUtils.showShortToast(SetPassWordActivity.this, "获取登录信息失败!");
                            return;
                        } else {
                            loginData = JSON.parseObject(new JSONObject(msg).getString("data"), ShopLoginData.class);
                            // The access token is masked in this log line.
                            Log.d("SetPassWordActivity", ""
                                    + "birthday:-------> " + loginData.birthday + "\n"
                                    + "sex:-------> " + loginData.sex + "\n"
                                    + "nickname:-------> " + loginData.nickname + "\n"
                                    + "birthday:-------> " + loginData.birthday + "\n"
                                    + "mobile:-------> " + loginData.mobile + "\n"
                                    + "user_id:-------> " + loginData.user_id + "\n"
                                    + "userphoto:-------> " + loginData.avatar + "\n"
                                    + "key:-------> " + (TextUtils.isEmpty(loginData.access_token) ? "" : "***") + "\n"
                                    + "expire:-------> " + loginData.expire + "\n"
                                    + "is_pay:-------> " + loginData.is_pay + "\n");

                            AppUtils.prefsHelper.putString("expire", loginData.expire);
                            AppUtils.prefsHelper.putString("birthday", loginData.birthday);
                            AppUtils.prefsHelper.putString("sex", loginData.sex);
                            AppUtils.prefsHelper.putString("nickname", loginData.nickname);
                            AppUtils.prefsHelper.putString("user_id", loginData.user_id);
                            // user_id is written under both "user_id" and "id", and the token
                            // under "key", the same key ServiceDetailActivity and
                            // SetObjectActivity read as their session key.
                            AppUtils.prefsHelper.putString("id", loginData.user_id);
                            AppUtils.prefsHelper.putString("userphoto", loginData.avatar);
                            AppUtils.prefsHelper.putString("key", loginData.access_token);
                            AppUtils.prefsHelper.putString("mobile", loginData.mobile);
                            AppUtils.prefsHelper.putString("is_pay", loginData.is_pay);

                            loginName = username;
                            loginPassword = password;
                            // The login name is saved as both lgname and username and set as the
                            // crash-report user id.
                            AppUtils.prefsHelper.putString("lgname", loginName);
                            AppUtils.prefsHelper.putString("username", loginName);
                            CrashReport.setUserId(loginName);
                            Toast.makeText(SetPassWordActivity.this, "绑定手机成功", Toast.LENGTH_SHORT)
                                    .show();
                            Intent intent = new Intent(SetPassWordActivity.this, LegworkActivity.class);
                            startActivity(intent);
                            // finish removes this screen, so back from LegworkActivity doesn't
                            // return here.
                            finish();
                        }
                    } else {
                        ToastUtils.showShortToast(SetPassWordActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(SetPassWordActivity.this, "获取登录信息失败!");
                }
            }

            @Override
            public void onError(String message) {
                // Request failures close any open progress dialog and toast the message as given.
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(SetPassWordActivity.this, message);
            }
        });
    }

    /**
     * 获取当前手机应用应用版本信息
     */
    public PackageInfo getAppPackageInfo() {
        // Returns null when the package lookup throws; the exception is only printed.
        PackageInfo pi = null;
        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(getPackageName(), 0);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
}
