/*
 * Lets the user change the login password. initView wires the back and confirm buttons and one
 * watcher that enables confirm only while all three fields hold text; initData then opens the
 * "user" preferences and their editor. onClick trims and checks the input, shows a progress dialog
 * and calls submitPasswordUpdate, which posts the old and new passwords with the stored key as
 * access_token. On code "0" the saved login fields are blanked and the login screen opens.
 * Otherwise the request, minus the token and passwords, goes to DeviceUtils.uploadErrorLog and the
 * server message is shown.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.StatusBarUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;

import lib.statusbar.ActivityUtils;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONObject;

public class UserPwdUpdateActivity extends SwipeBackActivity implements View.OnClickListener {

    private RelativeLayout backButton;
    private EditText currentPwdEdit, newPwdEdit, confirmPwdEdit;
    private Button confirmButton;
    private String currentPwd, newPwd, confirmPwd;
    private SwipeBackLayout swipeBackLayout;
    private SharedPreferences prefs;
    /**
     * Created once in initData and reused by the success callback.
     */
    private SharedPreferences.Editor prefsEditor;

    private void showToast(final String content){
        ToastUtils.showShortToast(UserPwdUpdateActivity.this,content);
    }

    private void initData(){
        getIntent().getIntExtra("type", 0);
        // Set after initView has run, but only the submit path reads these, and it can start only
        // after a click, once onCreate has returned.
        prefs = getSharedPreferences("user", 0);
        prefsEditor = prefs.edit();
    }

    private void initView(){
        // Swipe-back is tracked from the left edge only.
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        currentPwdEdit = (EditText) findViewById(R.id.edit_pwd_dq);
        newPwdEdit = (EditText) findViewById(R.id.edit_pwd1);
        confirmPwdEdit = (EditText) findViewById(R.id.edit_pwd2);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // All three fields share this watcher, so the button state updates when any of them
        // changes. The watcher checks untrimmed text, but onClick trims.
        TextWatcher pwdWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A field holding only spaces enables the button here but is rejected as empty in
                // onClick.
                if (newPwdEdit.getText().toString().equals("") ||
                        currentPwdEdit.getText().toString().equals("") ||
                        confirmPwdEdit.getText().toString().equals("")){
                    confirmButton.setBackgroundColor(getResources().getColor(R.color.gray80));
                    confirmButton.setEnabled(false);
                }else{
                    confirmButton.setBackgroundColor(getResources().getColor(R.color.top_color));
                    confirmButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        currentPwdEdit.addTextChangedListener(pwdWatcher);
        newPwdEdit.addTextChangedListener(pwdWatcher);
        confirmPwdEdit.addTextChangedListener(pwdWatcher);
    }

    private void submitPasswordUpdate() {
        // api_version is fixed at "1.0", and the stored key is sent as access_token.
        String key = prefs.getString("key", "");
        HashMap<String,String> params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("access_token", key);
        params.put("past_password", currentPwd);
        params.put("new_password", newPwd);
        // Declared final so the callback can reuse the URL when it uploads the error log.
        final String url = ApiConfig.apiV1 + "security/login-password";
        ApiRequest.postWithToken(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                Buffer_CircleDialog.dismissProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString returns an empty string for a missing key, so a body without code
                    // falls into the error branch instead of throwing; only a body that is not
                    // JSON reaches the catch.
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    if (code.equals("0")) {
                        showToast("修改成功，需要重新登录");
                        // id, password, nickname, sex and key are blanked while username is kept,
                        // and commit writes synchronously before the login screen starts.
                        prefsEditor.putString("id", "");
                        prefsEditor.putString("password", "");
                        prefsEditor.putString("nickname", "");
                        prefsEditor.putString("sex", "");
                        prefsEditor.putString("key", "");
                        prefsEditor.commit();
                        Intent intent = new Intent();
                        intent.setClass(UserPwdUpdateActivity.this,
                                UserLoginActivity.class);
                        intent.putExtra("enterType", 1);
                        startActivity(intent);
                        finish();
                    } else {
                        // keep the token and passwords out of the error log
                        HashMap<String,String> logParams = new HashMap<>(params);
                        logParams.remove("access_token");
                        logParams.remove("past_password");
                        logParams.remove("new_password");
                        DeviceUtils.uploadErrorLog(url,logParams.toString(),response);
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("获取数据失败！");
                }
            }
            @Override
            public void onError(String exception) {
                Buffer_CircleDialog.dismissProgress();
                // Network failures show the same toast as a parse failure.
                showToast("获取数据失败！");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                // All three are trimmed before the checks, so surrounding spaces never become part
                // of the submitted passwords.
                currentPwd = currentPwdEdit.getText().toString().trim();
                newPwd = newPwdEdit.getText().toString().trim();
                confirmPwd = confirmPwdEdit.getText().toString().trim();
                if (currentPwd.equals("")) {
                    showToast("请输入当前密码");
                    return;
                }
                if (newPwd.equals("")) {
                    showToast("请输入新密码");
                    return;
                }
                if (confirmPwd.equals("")) {
                    showToast("请输入确认密码");
                    return;
                }
                // A mismatch is reported before length, so "12345" against "12346" gets the
                // mismatch toast rather than the length one.
                if (!confirmPwd.equals(newPwd)) {
                    showToast("新密码和确认密码不一致");
                    return;
                }
                // The length counts trimmed characters: "abc12" (5) fails and "abc123" (6) passes.
                if(newPwd.length() < 6){
                    showToast("密码最少6位数");
                    return;
                }
                // confirmPwd equals newPwd at this point, so this compares the new password with
                // the current one.
                if (confirmPwd.equals(currentPwd)) {
                    showToast("新密码不能和当前密码一致");
                    return;
                }
                // The dialog cannot be cancelled; onSuccess or onError dismisses it.
                Buffer_CircleDialog.showProgress(this, "处理中。。。", false, null);
                submitPasswordUpdate();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 23 the status bar is made transparent; from API 23 on it is white and
        // StatusBarUtils.setLightStatusBar is applied.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ){
            ActivityUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        } else {
            ActivityUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
            StatusBarUtils.setLightStatusBar(this);
        }
        setContentView(R.layout.user_password_update);
        // Registered with App.helper here and removed again in onDestroy.
        App.helper.addActivity(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.helper.removeActivity(this);
    }
}
