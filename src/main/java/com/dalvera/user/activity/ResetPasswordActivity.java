/*
 * Lets the user type a new password twice and submit it in one of two modes, chosen by the integer
 * "type" intent extra. Mode 0 resets a password through site/find-password using the "phone" and
 * "code" extras. Mode 1 posts to site/wechat-band-mobile using the "code", "mobile" and "open_id"
 * extras. The OK button and the keyboard done action both check the mode and call resetPassword or
 * bindWechatMobile, and each of those first runs validatePasswords and sends nothing if it fails.
 * Mode 0 ends by returning a result to the caller, while mode 1 stores the returned login data in
 * preferences and opens LegworkActivity.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.bean.BindphoneInfo;
import com.dalvera.user.bean.ShopLoginData;
import com.dalvera.user.customizeview.ImeActionHelper;
import com.dalvera.user.customizeview.LoadingView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

import app.config.ApiConfig;
import app.http.ObservableApi;
import app.http.RxSubscriber;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private FrameLayout rootLayout;
    private LinearLayout closeLayout;
    private TextView titleView;
    private TextView passwordLabel;
    private EditText passwordEdit;
    private LinearLayout clearPasswordLayout;
    private View passwordLine;
    private TextView confirmLabel;
    private EditText confirmEdit;
    private LinearLayout clearConfirmLayout;
    private View confirmLine;
    private Button okButton;

    /**
     * Built in initView with the root layout as its parent, and passed to the RxSubscriber of each
     * request.
     */
    private LoadingView loadingView;

    /**
     * Set only in initData from the "phone" and "code" extras and read only by resetPassword;
     * bindWechatMobile reads its own values from the intent instead.
     */
    private String phone;
    private String code;

    /**
     * Null until a site/wechat-band-mobile call returns code 0, and read only inside that
     * callback.
     */
    private ShopLoginData loginData;

    /**
     * Looks up this app's own package with no flags; any exception is printed and turned into
     * null, which initData maps to an empty version name.
     */
    public PackageInfo getPackageInfo() {
        try {
            return this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * versionName appears only in the bind flow's debug log, password keeps the last submitted new
     * password, and actionType holds the intent mode.
     */
    private String versionName = "";
    private String password = "";
    private int actionType;

    private void initData() {
        PackageInfo packageInfo = this.getPackageInfo();
        if (packageInfo == null) {
            this.versionName = "";
        } else {
            this.versionName = packageInfo.versionName;
        }
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");

        // A missing extra gives 0, the reset mode. Any value other than 0 or 1 leaves the layout's
        // own title and label text, and makes the OK button and done action do nothing.
        actionType = getIntent().getIntExtra("type",0);
        if (actionType == 0){
            titleView.setText("重置密码");
            confirmLabel.setText("确认新密码");
        }else if (actionType == 1){
            titleView.setText("设置密码");
            confirmLabel.setText("确认密码");
        }
    }

    /**
     * Returns true only when both strings pass every check; otherwise it shows a toast for the
     * first failing check and stops. The order is fixed: empty new, empty confirm, character
     * pattern on new then confirm, length under 6 on new then confirm, and equality last. So a
     * mismatch is reported only after both fields pass on their own. Callers pass
     * getText().toString(), so the arguments are not null here.
     */
    private boolean validatePasswords(String newPassword, String confirmPassword) {
        if (newPassword.equals("") || confirmPassword.equals("")) {
            if (newPassword.equals("")) {
                ToastUtils.showShortToast(this,"密码不能为空！");
                return false;
            } else if (confirmPassword.equals("")) {
                ToastUtils.showShortToast(this,"确认密码不能为空！");
                return false;
            }
        }else {
            // Used with matches(), so the whole string must fit. Every alternative ends with a
            // letter or digit class after .*, so in effect only the last character is tested:
            // "ab#1" passes, "abc1#" fails.
            String reg = ".*[a-zA-Z].*[0-9]|.*[0-9].*[a-zA-Z]|.*[0-9]|.*[a-zA-Z]";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(newPassword);
            Matcher matcher1 = pattern.matcher(confirmPassword);
            if (!matcher.matches()) {
                ToastUtils.showShortToast(this,"密码存在非法字符！");
                return false;
            }
            if (!matcher1.matches()) {
                ToastUtils.showShortToast(this,"确认密码存在非法字符！");
                return false;
            }
            // 验证新密码
            if (newPassword.length() < 6) {
                ToastUtils.showShortToast(this,"密码不能小于6位字符");
                return false;
            } else if (confirmPassword.length() < 6) {
                ToastUtils.showShortToast(this,"确认密码不能小于6位字符");
                return false;
            } else {
                // 验证正整数
                Pattern pattern1 = Pattern.compile("[0-9]*");
                Matcher isNum = pattern1.matcher(newPassword);
                // 验证字母
                Pattern pattern2 = Pattern.compile("[a-zA-Z]*");
                Matcher isLetter = pattern2.matcher(newPassword);
                // Reached only when both strings are non-empty, pass the pattern and are at least
                // 6 long; the comparison is exact and case-sensitive.
                if (!newPassword.equals(confirmPassword)) {
                    ToastUtils.showShortToast(this,"两次输入的密码不相同,请重新输入密码");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Must run before setupListeners and initData, which use these fields.
     */
    private void initView(){
        rootLayout = findViewById(R.id.reset_password_root);
        closeLayout = findViewById(R.id.reset_password_close);
        titleView = findViewById(R.id.reset_password_title);
        passwordLabel = findViewById(R.id.reset_password_text0);
        passwordEdit = findViewById(R.id.reset_password_edit0);
        clearPasswordLayout = findViewById(R.id.reset_password_edit0_delete);
        passwordLine = findViewById(R.id.reset_password_line0);
        confirmLabel = findViewById(R.id.reset_password_text1);
        confirmEdit = findViewById(R.id.reset_password_edit1);
        clearConfirmLayout = findViewById(R.id.reset_password_edit1_delete);
        confirmLine = findViewById(R.id.reset_password_line1);
        okButton = findViewById(R.id.reset_password_ok);

        // Clear buttons start hidden; the text watchers show them once their field has text.
        clearPasswordLayout.setVisibility(View.GONE);
        clearConfirmLayout.setVisibility(View.GONE);

        closeLayout.setOnClickListener(this);
        clearPasswordLayout.setOnClickListener(this);
        clearConfirmLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);

        LoadingView.Builder builder = new LoadingView.Builder(this, (ViewGroup) findViewById(R.id.reset_password_root));
        builder.setMessage("修改中...");
        loadingView = builder.build();

    }

    /**
     * Validates the two fields, then posts code, mobile, password and openid to
     * site/wechat-band-mobile. These values come from the "code", "mobile" and "open_id" extras,
     * not from the phone and code fields, so a caller using type 1 must supply those keys; any
     * missing one goes into the map as null.
     */
    private void bindWechatMobile(){
        if (!this.validatePasswords(passwordEdit.getText().toString(),confirmEdit.getText().toString())){
            return;
        }
        String code = getIntent().getStringExtra("code");
        String mobile = getIntent().getStringExtra("mobile");
        String openid = getIntent().getStringExtra("open_id");
        password = passwordEdit.getText().toString();
        HashMap<String,String> map = new HashMap<>();

        map.put("code", code);
        map.put("mobile", mobile);
        map.put("password", password);
        map.put("openid", openid);
        ObservableApi.subscribe(ObservableApi.getInstance().request(ApiConfig.apiV1 + "site/wechat-band-mobile",map), new RxSubscriber(loadingView) {
            @Override
            protected void onSuccess(Object o) {
                Log.e("ResetPasswordActivity","o="+o.toString());
                try {
                    // A response with no "code" reads as -1 and is handled like any other failure,
                    // showing the server message. If the text is not JSON, the exception is only
                    // printed and the user sees nothing.
                    JSONObject jsonObject = new JSONObject(o.toString());
                    int code = jsonObject.optInt("code", -1);
                    String message = jsonObject.optString("message");
                    if (code == 0) {
                        // "data" is parsed twice with fastjson: once as ShopLoginData for the
                        // stored profile, and once as BindphoneInfo, whose openid becomes
                        // ApiConfig.sessionKey. A null ShopLoginData returns here, before any
                        // preference or session value is written.
                        loginData = JSON.parseObject(jsonObject.optString("data"), ShopLoginData.class);
                        if (loginData == null) {
                            ToastUtils.showShortToast(ResetPasswordActivity.this,"获取登录信息失败!");
                            return;
                        }
                        ApiConfig.sessionKey = JSON.parseObject(jsonObject.optString("data"), BindphoneInfo.class).openid;
                        Log.d("ResetPasswordActivity","birthday:-------> " + loginData.birthday + "\n" +
                                "sex:-------> " + loginData.sex + "\n" +
                                "nickname:-------> " + loginData.nickname + "\n" +
                                "birthday:-------> " + loginData.birthday + "\n" +
                                "mobile:-------> " + loginData.mobile + "\n" +
                                "user_id:-------> " + loginData.user_id + "\n" +
                                "userphoto:-------> " + loginData.avatar + "\n" +
                                "key:-------> " + "***" + "\n" +
                                "expire:-------> " + loginData.expire + "\n" +
                                "is_pay:-------> " + loginData.is_pay + "\n" +
                                "versionName:-------> " + versionName + "\n");

                        // The user id is stored under both "user_id" and "id", the mobile under
                        // "mobile", "lgname" and "username", the access token under "key", and
                        // is_pay as an int.
                        AppUtils.PrefsHelper.putString("expire", loginData.expire);
                        AppUtils.PrefsHelper.putString("birthday", loginData.birthday);
                        AppUtils.PrefsHelper.putString("sex", loginData.sex);
                        AppUtils.PrefsHelper.putString("nickname", loginData.nickname);
                        AppUtils.PrefsHelper.putString("user_id", loginData.user_id);
                        AppUtils.PrefsHelper.putString("id", loginData.user_id);
                        AppUtils.PrefsHelper.putString("userphoto", loginData.avatar);
                        AppUtils.PrefsHelper.putString("key", loginData.access_token);
                        AppUtils.PrefsHelper.putString("mobile", loginData.mobile);
                        AppUtils.PrefsHelper.putInt("is_pay", loginData.is_pay);
                        AppUtils.PrefsHelper.putString("lgname", loginData.mobile);
                        AppUtils.PrefsHelper.putString("username", loginData.mobile);
                        // Tags crash reports with the mobile number as the user id.
                        CrashReport.setUserId(loginData.mobile);

                        // This screen finishes after starting LegworkActivity, so going back does
                        // not return here.
                        Intent intent = new Intent(ResetPasswordActivity.this, LegworkActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.showShortToast(ResetPasswordActivity.this,""+message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Wires both fields the same way: each text watcher toggles its own clear button and
     * recomputes the OK background, and each focus listener recolors the two underlines.
     */
    private void setupListeners(){
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.length() > 0) {
                    clearPasswordLayout.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordLayout.setVisibility(View.GONE);
                }
                // Reads both fields, not just s, so the state stays right whichever field changes
                // last. The background only signals readiness: the button stays clickable, and
                // empty fields are caught by validatePasswords.
                if (passwordEdit.getText().length() > 0 && confirmEdit.getText().length() > 0) {
                    okButton.setBackgroundResource(R.drawable.btn_round);
                } else {
                    okButton.setBackgroundResource(R.drawable.btn_transparent_round);
                }
            }
        });

        confirmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.length() > 0) {
                    clearConfirmLayout.setVisibility(View.VISIBLE);
                } else {
                    clearConfirmLayout.setVisibility(View.GONE);
                }
                // Same rule as in the password watcher.
                if (passwordEdit.getText().length() > 0 && confirmEdit.getText().length() > 0) {
                    okButton.setBackgroundResource(R.drawable.btn_round);
                } else {
                    okButton.setBackgroundResource(R.drawable.btn_transparent_round);
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focused field's underline gets the accent color and the other gets the
                // neutral one. Losing focus resets both, so when focus moves between fields only
                // one underline ends up accented.
                if (hasFocus) {
                    passwordLine.setBackgroundColor(0xFFFF691E);
                    confirmLine.setBackgroundColor(0xFFF0ECE9);
                } else {
                    passwordLine.setBackgroundColor(0xFFF0ECE9);
                    confirmLine.setBackgroundColor(0xFFF0ECE9);
                }
            }
        });

        confirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    confirmLine.setBackgroundColor(0xFFFF691E);
                    passwordLine.setBackgroundColor(0xFFF0ECE9);
                } else {
                    passwordLine.setBackgroundColor(0xFFF0ECE9);
                    confirmLine.setBackgroundColor(0xFFF0ECE9);
                }
            }
        });

        // The done action checks actionType exactly as the OK button does, so both paths validate
        // and submit the same way.
        ImeActionHelper imeActionHelper = new ImeActionHelper();
        imeActionHelper.bindEditTexts(passwordEdit, confirmEdit);
        imeActionHelper.setOnDoneListener(new ImeActionHelper.OnDoneListener() {
            @Override
            public void onDone() {
                if (actionType == 0){
                    resetPassword();
                }else if (actionType == 1){
                    bindWechatMobile();
                }

            }
        });
    }

    /**
     * Validates, then posts mobile, code and new_password, with api_version fixed at "1.0", to
     * site/find-password. On code 0 it shows a success toast and finishes with result code 1 and
     * an "isFinish" extra of true. Any other code shows the server message and keeps the screen
     * open.
     */
    private void resetPassword() {
        if (!this.validatePasswords(passwordEdit.getText().toString(),confirmEdit.getText().toString())){
            return;
        }
        password = passwordEdit.getText().toString();
        HashMap<String, String> map = new HashMap<>();
        map.put("api_version", "1.0");
        map.put("mobile", phone);
        map.put("code", code);
        map.put("new_password", password);
        ObservableApi.subscribe(ObservableApi.getInstance().request(ApiConfig.apiV1 + "site/find-password", map), new RxSubscriber(loadingView) {
            @Override
            protected void onSuccess(Object o) {
                Log.e("ResetPasswordActivity","o="+o.toString());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    int code = jsonObject.optInt("code", -1);
                    String message = jsonObject.optString("message");
                    if (code == 0) {
                        ToastUtils.showShortToast(ResetPasswordActivity.this,"修改成功!");

                        Intent intent = new Intent();
                        intent.putExtra("isFinish", true);
                        ResetPasswordActivity.this.setResult(1, intent);
                        finish();
                    } else {
                        ToastUtils.showShortToast(ResetPasswordActivity.this,""+message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A clear button empties its field, which makes that field's watcher hide the button again
        // and switch the OK background back.
        switch (v.getId()) {
            case R.id.reset_password_close :
                finish();
                break;
            case R.id.reset_password_edit0_delete :
                passwordEdit.setText("");
                break;
            case R.id.reset_password_edit1_delete :
                confirmEdit.setText("");
                break;
            case R.id.reset_password_ok :
                if (actionType == 0){
                    resetPassword();
                }else if (actionType == 1){
                    bindWechatMobile();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // setStatusBarColor exists from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21 ) {
            Window window = getWindow();
            window.setStatusBarColor(Color.WHITE);
        }
        // Views are found first and listeners attached next; initData runs last, retitling the
        // views and setting actionType, which clicks later depend on.
        initView();
        setupListeners();
        initData();
    }

}
