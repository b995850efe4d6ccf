/*
 * Binds a phone number to the account identified by the "open_id" intent extra through a two-step
 * SMS code flow. Tapping tv_verify posts the trimmed number to site/get-band-code and, when the
 * response code is "0", starts a 60-second VerifyCountDownTimer that keeps the button disabled.
 * Tapping next_step posts the code, number and open id to site/wechat-band-mobile; success parses
 * the data object into ShopLoginData, writes the login fields to preferences, sets the
 * crash-report user id and replaces this screen with LegworkActivity. Any other response code
 * uploads an error log and shows the server message.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.bean.ShopLoginData;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

import app.http.ApiRequest;
import app.callback.StringCallback;
import app.config.ApiConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class BindPhoneActivity extends Activity implements View.OnClickListener {

    private EditText phoneInput;
    private String phone;
    private String openId;
    private String clientId = "";
    private EditText verifyCodeInput;
    private TextView verifyButton;
    private Button nextButton;
    /**
     * Created anew on each successful code request and cancelled in onDestroy.
     */
    private VerifyCountDownTimer countDownTimer;
    private String verifyCode;
    private ShopLoginData loginData;
    private String versionName;

    private RelativeLayout backLayout;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.next_step:
                // The phone is trimmed but the verification code is sent exactly as typed.
                phone = phoneInput.getText().toString().trim();

                verifyCode = verifyCodeInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(BindPhoneActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    Toast.makeText(BindPhoneActivity.this, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes the open id read in initView; both inputs must be non-empty to get here.
                bindPhone(verifyCode, phone, openId);

                break;
            case R.id.tv_verify:
                phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(BindPhoneActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                requestVerifyCode();
                break;
            case R.id.btn_back:
                BindPhoneActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        if (clientId == null) {
            clientId = AppUtils.PrefsHelper.getString("clientid", "");
        }
        // versionName falls back to an empty string when the package lookup fails, since
        // getAppPackageInfo then returns null.
        PackageInfo p = getAppPackageInfo();
        if (p == null) {
            versionName = "";
        } else {
            versionName = p.versionName;
        }
        initView();
    }

    private void requestVerifyCode() {
        final String url = ApiConfig.apiV1 + "site/get-band-code";
        final Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    // The progress dialog is dismissed before parsing, so a malformed response
                    // still clears it; a missing code or message key throws JSONException, which
                    // is only printed with no toast.
                    if(Buffer_CircleDialog.isProgressShowing()){
                        Buffer_CircleDialog.dismissProgress();
                    }
                    String code = new JSONObject(result).getString("code");
                    String msg = new JSONObject(result).getString("message");
                    // The server reports success as the string "0"; any other value counts as
                    // failure.
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(BindPhoneActivity.this, "验证码已发送");
                        // 60 000 ms with 1 000 ms ticks, so the label counts down about once per
                        // second until onFinish re-enables the button.
                        countDownTimer = new VerifyCountDownTimer(60 * 1000, 1000);
                        countDownTimer.start();
                        // Disabling the button blocks a second request, and a second timer, while
                        // the countdown runs.
                        verifyButton.setEnabled(false);
                    } else {
                        // Failures send the URL, parameters and raw response to the error-log
                        // upload before showing the server message.
                        DeviceUtils.uploadErrorLog(url,params.toString(),result);
                        ToastUtils.showShortToast(BindPhoneActivity.this, msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String errMsg) {
                // Network failures also clear the progress dialog and show the error text passed
                // to the callback.
                if(Buffer_CircleDialog.isProgressShowing()){
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(BindPhoneActivity.this, errMsg);
            }
        });
    }

    private void initView() {

        // Read before the listeners are wired so it is set by the time next_step can be tapped.
        openId = getIntent().getStringExtra("open_id");
        phoneInput = findViewById(R.id.input_phone);
        verifyCodeInput = findViewById(R.id.input_verify_code);
        verifyButton = findViewById(R.id.tv_verify);
        nextButton = findViewById(R.id.next_step);
        backLayout = findViewById(R.id.btn_back);
        nextButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    /**
     * Returns this app's PackageInfo, or null if getPackageInfo throws; callers must handle null.
     */
    public PackageInfo getAppPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo applicationInfo = packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return applicationInfo;
        } catch (Exception localException) {

            localException.printStackTrace();
            return packageInfo;
        }
    }

    /**
     * 手机号绑定
     */
    private void bindPhone(String code, String phone, String openId) {
        final Map<String, String> params = new HashMap<>();
        final String url = ApiConfig.apiV1 + "site/wechat-band-mobile";
        params.put("code", code);
        params.put("mobile", phone);
        params.put("openid", openId);

        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if(Buffer_CircleDialog.isProgressShowing()){
                        Buffer_CircleDialog.dismissProgress();
                    }
                    String code = new JSONObject(result).getString("code");
                    String msg = new JSONObject(result).getString("message");
                    if (code.equals("0")) {
                        // The data member is a JSON string inside the response and is mapped onto
                        // ShopLoginData with fastjson.
                        loginData = JSON.parseObject(
                                new JSONObject(result).getString("data"),
                                ShopLoginData.class);
                        Log.d("BindPhoneActivity", "birthday:-------> " + loginData.birthday +
                                "\nsex:-------> " + loginData.sex +
                                "\nnickname:-------> " + loginData.nickname +
                                "\nbirthday:-------> " + loginData.birthday +
                                "\nmobile:-------> " + loginData.mobile +
                                "\nuser_id:-------> " + loginData.user_id +
                                "\nuserphoto:-------> " + loginData.avatar +
                                "\nexpire:-------> " + loginData.expire +
                                "" + loginData.is_pay+
                                "\nversionName:-------> " + versionName +
                                "\n"
                        );
                        // These preference keys hold the session; key stores the access token,
                        // while lgname and username get the number the user typed rather than the
                        // mobile returned by the server.
                        AppUtils.PrefsHelper.putString("expire", loginData.expire);
                        AppUtils.PrefsHelper.putString("birthday", loginData.birthday);
                        AppUtils.PrefsHelper.putString("", loginData.sex);
                        AppUtils.PrefsHelper.putString("nickname", loginData.nickname);
                        AppUtils.PrefsHelper.putString("user_id", loginData.user_id);
                        AppUtils.PrefsHelper.putString("", loginData.user_id);
                        AppUtils.PrefsHelper.putString("userphoto", loginData.avatar);
                        AppUtils.PrefsHelper.putString("key", loginData.access_token);
                        AppUtils.PrefsHelper.putString("mobile", loginData.mobile);
                        AppUtils.PrefsHelper.putString("is_pay", loginData.is_pay);
                        AppUtils.PrefsHelper.putString("lgname", BindPhoneActivity.this.phone);
                        AppUtils.PrefsHelper.putString("username", BindPhoneActivity.this.phone);
                        // Tags later crash reports with the bound phone number.
                        CrashReport.setUserId(BindPhoneActivity.this.phone);//bugly统计
                        Intent intent = new Intent(BindPhoneActivity.this, LegworkActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen so back from LegworkActivity does not
                        // return here.
                        finish();
                    } else {
                        DeviceUtils.uploadErrorLog(url,params.toString(),result);
                        ToastUtils.showShortToast(BindPhoneActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errMsg) {
                if(Buffer_CircleDialog.isProgressShowing()){
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(BindPhoneActivity.this, errMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks that would otherwise keep updating verifyButton after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Inner class so its callbacks can update verifyButton of the enclosing activity.
     */
    class VerifyCountDownTimer extends CountDownTimer {
        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            verifyButton.setEnabled(true);
            verifyButton.setText("");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45 500 ms remaining shows 45).
            verifyButton.setText(millisUntilFinished / 1000 + ")");
        }
    }

}
