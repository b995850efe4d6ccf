/*
 * Signs a user in with a mobile number and a code sent by text message. onCreate inflates the
 * layout, and initView finds the views, makes the activity their click listener and reads the app
 * version. The text watchers and focus listeners only restyle the inputs and the confirm button.
 * Tapping the verify text requests a code and starts a 60-second countdown. Confirm posts the
 * number and code to the login endpoint and saves the returned user fields in prefs.
 * navigateAfterLogin then fetches the side-bar flags to choose the home screen. phone and code are
 * fields that onClick writes before either request method reads them.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.BizLekActivity;
import com.dalvera.user.activity.majorclient.MajorHomeActivity;
import com.dalvera.user.bean.ShopLoginData;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoginActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView returnLogin;
    private View line1;
    private View line2;
    private EditText phoneInput;
    private EditText validateInput;

    private TextView verifyText;
    private RelativeLayout clearPhone;
    private Button confirmButton;
    private TextView userProtocolView;
    private TextView privateProtocolView;
    /**
     * Null until a code request succeeds; cancelled in onDestroy so its ticks stop updating views.
     */
    private CodeCountDownTimer timer;
    /**
     * Filled from the input by onClick; login and requestVerifyCode read this field, not the
     * EditText, so the click must set it first.
     */
    private String phone = "";
    private String code = "";
    private String password;
    private String clientId = "";
    private String appVersion = "";
    /**
     * The most recently parsed login response; its fields are copied into prefs straight after
     * parsing.
     */
    private ShopLoginData loginData;


    private void showToast(String msg){
        ToastUtils.showShortToast(this,msg);
    }

    private void initView(){
        confirmButton = findViewById(R.id.btn_confirm);
        phoneInput = findViewById(R.id.tv_phone);
        validateInput = findViewById(R.id.tv_validate);
        verifyText = findViewById(R.id.tv_verify);
        clearPhone = findViewById(R.id.rl_del);
        returnLogin = findViewById(R.id.return_login);
        line1 = findViewById(R.id.line_1);
        line2 = findViewById(R.id.line_2);
        userProtocolView = findViewById(R.id.user_protocol);
        privateProtocolView = findViewById(R.id.private_protocol);

        clearPhone.setOnClickListener(this);
        returnLogin.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        verifyText.setOnClickListener(this);
        userProtocolView.setOnClickListener(this);
        privateProtocolView.setOnClickListener(this);

        // A null package info leaves appVersion empty, and the login request still sends that
        // empty string as app_version.
        PackageInfo info = getAppPackageInfo();
        if (info == null) {
            appVersion = "";
        } else {
            appVersion = info.versionName;
        }

    }

    private void bindFocusListeners() {
        // The focused field's underline turns orange and the other one light grey; losing focus
        // greys both.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    line1.setBackgroundColor(0xFFFF691E);
                    line2.setBackgroundColor(0xFFF0ECE9);
                }else {
                    line1.setBackgroundColor(0xFFF0ECE9);
                    line2.setBackgroundColor(0xFFF0ECE9);
                }
            }
        });

        validateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    line1.setBackgroundColor(0xFFF0ECE9);
                    line2.setBackgroundColor(0xFFFF691E);
                }else {
                    line1.setBackgroundColor(0xFFF0ECE9);
                    line2.setBackgroundColor(0xFFF0ECE9);
                }
            }
        });
    }

    private void login(){
        // The progress dialog shown here is dismissed in both callbacks below, so a request that
        // never calls back leaves it on screen.
        Buffer_CircleDialog.showProgressWithTouch(this,"",true,false,null);
        HashMap<String,String> params = new HashMap<>();
        // Captured by the callback so a failed response can be logged together with this url and
        // the params.
        String url = ApiConfig.apiV1 + "site/user-login";
        params.put("mobile",phone);
        params.put("code",code);
        params.put("app_type","2");
        params.put("app_version",appVersion);
        params.put("client_id",clientId);
        params.put("push_type","1");
        //手机快捷登录 = 3
        params.put("type","3");
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try{
                    // Dismissed before parsing, so a malformed response that jumps to the catch
                    // still removes the dialog.
                    Buffer_CircleDialog.dismissProgress() ;
                    JSONObject object = new JSONObject(result);
                    // getString throws when code or message is missing, which ends in the catch
                    // with the generic failure toast; this local code hides the field of the same
                    // name.
                    String code = object.getString("code");
                    String message = object.getString("message");
                    if(code.equals("0")){
                        // A missing or empty data value stops here with a toast, and no prefs are
                        // written.
                        if (TextUtils.isEmpty(object.optString("data"))){
                            ToastUtils.showShortToast(QuickLoginActivity.this,"获取登录信息失败!");
                            return;
                        }

                        loginData = JSON.parseObject(object.optString("data"), ShopLoginData.class);

                        // The token goes under "key", and navigateAfterLogin reads it back from
                        // prefs, so these writes must come before that call; user_id is also
                        // stored as "id", and phone as both "lgname" and "username".
                        AppUtils.PrefsHelper.putString("expire",loginData.expire);
                        AppUtils.PrefsHelper.putString("birthday",loginData.birthday);
                        AppUtils.PrefsHelper.putString("sex",loginData.sex);
                        AppUtils.PrefsHelper.putString("nickname",loginData.nickname);
                        AppUtils.PrefsHelper.putString("is_pay",loginData.is_pay);
                        AppUtils.PrefsHelper.putString("shops_message",loginData.shops_message);
                        AppUtils.PrefsHelper.putString("user_id",loginData.user_id);
                        AppUtils.PrefsHelper.putString("id", loginData.user_id);
                        AppUtils.PrefsHelper.putString("userphoto", loginData.avatar);
                        AppUtils.PrefsHelper.putString("key", loginData.access_token);
                        AppUtils.PrefsHelper.putString("lgname", phone);
                        AppUtils.PrefsHelper.putString("username", phone);
                        AppUtils.PrefsHelper.putString("mobile",loginData.mobile);
                        // Tags later crash reports with the phone number that was entered, not the
                        // mobile value the server returned.
                        CrashReport.setUserId(phone);

                        navigateAfterLogin();

                    } else {
                        // On a non-zero code the url, params and raw response are uploaded before
                        // the server's message is shown.
                        DeviceUtils.uploadErrorLog(url,params.toString(),result);
                        ToastUtils.showShortToast(QuickLoginActivity.this,message);
                    }
                }catch (Exception err) {
                    ToastUtils.showShortToast(QuickLoginActivity.this,"获取数据失败！");
                }
            }

            @Override
            public void onError(String errorInfo) {
                Buffer_CircleDialog.dismissProgress() ;
                ToastUtils.showShortToast(getApplicationContext(),errorInfo);
            }
        });
    }

    /**
     * Reads the access token from prefs instead of from loginData, which only works because login
     * stored it under "key" just before.
     */
    private void navigateAfterLogin() {
        HashMap<String,String> params = new HashMap<>();
        params.put("access_token",AppUtils.PrefsHelper.getString("key",""));
        params.put("api_version","1.0");
        String url = ApiConfig.apiV1 + "user/side-bar";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Intent intent = new Intent();
                    JSONObject obj = new JSONObject(result);
                    String code = obj.optString("code");
                    String message = obj.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = obj.optJSONObject("data");
                        String is_biz = data.optString("is_biz");
                        String is_major = data.optString("is_major");
                        AppUtils.PrefsHelper.putString("is_biz",is_biz);
                        AppUtils.PrefsHelper.putString("is_major",is_major);
                        // is_major is checked first: with both flags "1" the user goes to
                        // MajorHomeActivity, and with neither equal to "1" to LegworkActivity.
                        if (is_major.equals("1")) {
                            intent.setClass(QuickLoginActivity.this, MajorHomeActivity.class);
                        } else if (is_biz.equals("1")) {
                            intent.setClass(QuickLoginActivity.this, BizLekActivity.class);
                        } else {
                            intent.setClass(QuickLoginActivity.this, LegworkActivity.class);
                        }
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack once a home
                        // screen has been started.
                        finish();
                    } else {
                        DeviceUtils.uploadErrorLog(url,params.toString(),result);
                        ToastUtils.showShortToast(QuickLoginActivity.this,message);
                    }
                } catch (Exception e) {
                    // A failure here is only printed, so the user stays on this screen with no
                    // message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorInfo) {
                // No dialog to dismiss here: login's onSuccess already closed it before calling
                // this method.
                ToastUtils.showShortToast(QuickLoginActivity.this,errorInfo);
            }
        });
    }

    /**
     * Shows no progress dialog itself, but its callbacks dismiss one if it is showing.
     */
    private void requestVerifyCode(){
        String url = ApiConfig.apiV1 + "site/get-login-code";
        HashMap<String,String> params = new HashMap<>();
        params.put("mobile", phone);
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()){
                        Buffer_CircleDialog.dismissProgress();
                    }
                    // A missing code or message key throws into the catch below, so no toast
                    // appears and no countdown starts.
                    String code = new JSONObject(result).getString("code");
                    String message = new JSONObject(result).getString("message");
                    if (code.equals("0")){
                        ToastUtils.showShortToast(QuickLoginActivity.this,"验证码已发送");
                        // 60000 ms counted down in 1000 ms ticks. Disabling the verify text stops
                        // a second request, and so a second timer, until onFinish enables it
                        // again.
                        timer = new CodeCountDownTimer(60000, 1000);
                        timer.start();
                        verifyText.setEnabled(false);
                    } else {
                        DeviceUtils.uploadErrorLog(url,params.toString(),result);
                        ToastUtils.showShortToast(QuickLoginActivity.this,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorInfo) {
                if (Buffer_CircleDialog.isProgressShowing()){
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(QuickLoginActivity.this,errorInfo);
            }
        });
    }

    private void bindTextWatchers(){
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the phone field has text.
                if (s.toString().length()>0) {
                    clearPhone.setVisibility(View.VISIBLE);
                }else {
                    clearPhone.setVisibility(View.GONE);
                }
                // A length above 10 means at least 11 characters; the verify text turns orange
                // then.
                if (phoneInput.getText().length()>10) {
                    verifyText.setTextColor(Color.parseColor("#FF691E"));
                }

                // Only the button's look changes: 11 digits with a 6-character code gets the solid
                // background, while 11 digits with a 5-character code keeps the transparent one.
                // onClick does its own checks.
                if (phoneInput.getText().length()>10 && validateInput.getText().length()>5){
                    confirmButton.setBackgroundResource(R.drawable.btn_round);
                }else {
                    confirmButton.setBackgroundResource(R.drawable.btn_transparent_round);
                }
            }
        });
        validateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same test as in the phone watcher, so typing in either field keeps the button's
                // look current.
                if (phoneInput.getText().length()>10 && validateInput.getText().length()>5){
                    confirmButton.setBackgroundResource(R.drawable.btn_round);
                }else {
                    confirmButton.setBackgroundResource(R.drawable.btn_transparent_round);
                }
            }
        });
    }

    /**
     * Returns null when the lookup throws; initView then uses an empty version.
     */
    public PackageInfo getAppPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onClick(View view) {
        // Pre-targeted at UserLoginActivity; the protocol cases retarget it with setClass, and
        // rl_del never uses it.
        Intent intent = new Intent(this, UserLoginActivity.class);
        switch (view.getId()){
            case R.id.rl_del:
                phoneInput.setText("");
                break;
            case R.id.return_login:
                intent.setClass(QuickLoginActivity.this, UserLoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_confirm:
                // The phone number is trimmed but the code is not, so spaces typed in the code are
                // sent as they are.
                phone = phoneInput.getText().toString().trim();
                code = validateInput.getText().toString();
                if(phone.equals("")) {
                    showToast("请填写手机号码！");
                    return;
                }
                if (code.equals("")) {
                    showToast("请填写验证码");
                    return;
                }
                // Only a lower bound is enforced: a 10-digit number gets this toast, while 12
                // digits go on to login.
                if (phone.length()<11){
                    ToastUtils.showShortToast(this,"手机号不能小于11位!");
                }else {
                    login();
                }
                break;
            case R.id.tv_verify:
                phone = phoneInput.getText().toString().trim();
                if (phone.equals("")) {
                    showToast("请输入手机号");
                    return;
                }
                if (phone.length()<11){
                    ToastUtils.showShortToast(this,"手机号不能小于11位!");
                }else {
                    requestVerifyCode();
                }
                break;
            case R.id.user_protocol:
                intent.setClass(QuickLoginActivity.this,Html_Text_Activity.class);
                intent.putExtra("enterType", "16");
                startActivity(intent);
                break;
            case R.id.private_protocol:
                intent.setClass(QuickLoginActivity.this,Html_Text_Activity.class);
                intent.putExtra("enterType", "21");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_login);
        // Sets full screen through window flags after the layout is in place.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run first: the watchers and focus listeners bound next use the view fields it
        // assigns.
        initView();
        bindTextWatchers();
        bindFocusListeners();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    //验证码倒计时器
    class CodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to #start() until the countdown is done and #onFinish() is called.
         * countDownInterval 表示间隔 millisInFuture 总计时长
         * @param countDownInterval The interval along the way to receive onTick(long) callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the verify text so the user can ask for a new code, and greys its color.
            verifyText.setEnabled(true);
            verifyText.setText("重新获取");
            verifyText.setTextColor(Color.parseColor("#CCC8C6"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45300 ms remaining shows 45.
            verifyText.setText("已发送("+millisUntilFinished/1000+")");
            verifyText.setTextColor(Color.parseColor("#FF691E"));
        }
    }
}
