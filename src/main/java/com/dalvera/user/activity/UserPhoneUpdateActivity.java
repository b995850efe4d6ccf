/*
 * Lets a logged-in user move the account to a new phone number through three server calls. Tapping
 * the code link checks the new number and compares the current-number field with the username
 * stored through PrefsHelper. checkPhoneExists then posts to member/exist, and only on status
 * 20004 does requestSmsCode ask for an SMS code and start a 60 s CodeCountDownTimer that locks the
 * link. Tapping the bind button re-reads all three fields, shows a progress dialog and calls
 * submitPhoneUpdate, which posts them with the stored key; on success the saved login fields are
 * blanked and the app relaunches. phoneTextWatcher enables the bind button only while every field
 * has text.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils.PrefsHelper;
import com.dalvera.user.utils.StatusBarUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;

import lib.statusbar.ActivityUtils;

import org.json.JSONObject;

/**
 * 修改手机号
 */
public class UserPhoneUpdateActivity extends Activity implements View.OnClickListener {

    private RelativeLayout backButton;
    /**
     * onClick fills these and the request methods read them later, so each request sends the
     * values captured at the last click, not the live field text.
     */
    private String currentPhone, newPhone;
    private String verifyCode; // 验证码
    private EditText currentPhoneEdit, verifyCodeEdit, newPhoneEdit;
    private Button bindButton; // 绑定按钮
    private TextView getCodeText;  // 获取验证码
    private String currentUsername; // 当前用户名
    /**
     * Null until the first successful code request; each later success replaces it with a new
     * timer.
     */
    private CodeCountDownTimer countDownTimer; // 60s倒计时

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_binding: // 确认换绑
                // Each check returns early with a toast, so the dialog and request start only when
                // every check passes. The length check is only a minimum: any trimmed entry of 11
                // or more characters passes.
                currentPhone = currentPhoneEdit.getText().toString().trim();
                if (currentPhone.equals("")) {
                    showToast("请输入当前手机号");
                    return;
                }
                if (currentPhone.length() < 11) {
                    showToast("当前手机号不正确");
                    return;
                }

                newPhone = newPhoneEdit.getText().toString().trim();
                if (newPhone.equals("")) {
                    showToast("请输入新的手机号");
                    return;
                }
                if (newPhone.length() < 11) {
                    showToast("新的手机号不正确");
                    return;
                }
                verifyCode = verifyCodeEdit.getText().toString().trim();
                if (verifyCode.equals("")) {
                    showToast("请输入验证码");
                    return;
                }
                // The dialog cannot be cancelled; either callback of submitPhoneUpdate dismisses
                // it.
                Buffer_CircleDialog.showProgress(this, "处理中……", false, null);
                submitPhoneUpdate();
                break;
            case R.id.tv_hqyzm: // 获取验证码

                // Unlike the bind branch, these reads are not trimmed, so surrounding spaces count
                // toward the 11-character minimum and take part in the username comparison.
                newPhone = newPhoneEdit.getText().toString();
                if (newPhone.equals("")) {
                    showToast("请输入新的手机号码");
                    return;
                }
                if(newPhone.length() < 11) {
                    showToast("新的手机号码不正确");
                    return;
                }
                String currentAccount = currentPhoneEdit.getText().toString();
                // currentUsername is loaded in initListeners; the request goes ahead only when the
                // typed current number matches it exactly.
                if(!currentUsername.equals(currentAccount)){
                    showToast("当前账号有误");
                    return;
                }
                // checkPhoneExists opens its own progress dialog, so none is shown here.
                checkPhoneExists();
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
        setContentView(R.layout.user_phone_update);
        // Registered with App.helper here and removed in onDestroy, so the helper holds this
        // instance only while it is alive.
        App.helper.addActivity(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel stops further ticks, but it does not run onFinish, so onFinish is called by hand
        // to restore the link's text, colour and enabled state.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        App.helper.removeActivity(this);
    }

    // 请求验证码
    private void requestSmsCode(){
        HashMap<String,String> params = new HashMap<>();
        // The code is sent to the new number captured in onClick.
        params.put("user",newPhone);
        ApiRequest.postWithToken(ApiConfig.userApiInverse+"/member/getsmscode", params, new StringCallback() {
            @Override
            public void onSuccess(String response)  {
                Buffer_CircleDialog.dismissProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    // On status "0" the link is greyed and disabled, and the timer runs 60000 ms
                    // with 1000 ms ticks, so the label counts down to 1 before onFinish re-enables
                    // it.
                    if(status.equals("0")){
                        showToast("验证码已发送");
                        countDownTimer = new CodeCountDownTimer(60000, 1000); // 60s
                        countDownTimer.start();
                        getCodeText.setTextColor(getResources().getColor(R.color.gray80));
                        getCodeText.setEnabled(false);
                    }else{
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("获取数据失败");
                }
            }
            @Override
            public void onError(String exception) {
                Buffer_CircleDialog.dismissProgress();
                ToastUtils.showShortToast(UserPhoneUpdateActivity.this,"网络异常,请检查网络");
            }
        });
    }

    /**
     * 给按键设置监听器
     */
    private void initListeners() {
        backButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        // Read once during setup; the code-request branch of onClick compares the current-number
        // field against this value.
        currentUsername = PrefsHelper.getString("username", "");
        // One watcher serves all three fields, so editing any of them re-evaluates the bind
        // button.
        currentPhoneEdit.addTextChangedListener(phoneTextWatcher);
        newPhoneEdit.addTextChangedListener(phoneTextWatcher);
        verifyCodeEdit.addTextChangedListener(phoneTextWatcher);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        newPhoneEdit = (EditText) findViewById(R.id.edit_phone);
        currentPhoneEdit = (EditText) findViewById(R.id.edit_phone_dq);
        verifyCodeEdit = (EditText) findViewById(R.id.edit_verifycode);
        getCodeText = (TextView) findViewById(R.id.tv_hqyzm);
        bindButton = (Button) findViewById(R.id.btn_binding);
        initListeners();
    }

    /**
     * A field initializer, so the watcher already exists when initListeners attaches it during
     * onCreate.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The checks trim the text, so a field holding only spaces counts as empty and keeps
            // the button disabled.
            if (currentPhoneEdit.getText().toString().trim().equals("") ||
                    newPhoneEdit.getText().toString().trim().equals("") ||
                    verifyCodeEdit.getText().toString().trim().equals("")) {
                bindButton.setBackgroundResource(R.drawable.btn_gray);
                bindButton.setEnabled(false);
            } else {
                bindButton.setBackgroundResource(R.drawable.ssa);
                bindButton.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void submitPhoneUpdate() {
        // Mode 0 is MODE_PRIVATE; the same "user" file supplies the key here and is cleared on
        // success.
        final SharedPreferences prefs = getSharedPreferences("user", 0);
        String key = prefs.getString("key","");
        HashMap<String,String> params = new HashMap<>();
        params.put("key",key);
        params.put("mobile",currentPhone);
        params.put("mobile2",newPhone);
        params.put("code",verifyCode);
        ApiRequest.postWithToken(ApiConfig.userApiInverse+"/member/update_mobile", params, new StringCallback() {
            @Override
            public void onSuccess(String response)  {
                Buffer_CircleDialog.dismissProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    // On status "0" the login fields are overwritten with empty strings and
                    // committed synchronously. The activity then finishes and starts the app's
                    // launch intent with FLAG_ACTIVITY_CLEAR_TOP, so the user must log in again.
                    if (status.equals("0")) {
                        showToast("修改成功后需要重新登录");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("id", "");
                        editor.putString("password", "");
                        editor.putString("nickname", "");
                        editor.putString("username", "");
                        editor.putString("sex", "");
                        editor.putString("key", "");
                        editor.commit();
                        finish();
                        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("获取数据失败");
                }

            }
            @Override
            public void onError(String exception) {
                Buffer_CircleDialog.dismissProgress();
                ToastUtils.showShortToast(UserPhoneUpdateActivity.this,"网络异常,请检查网络");
            }
        });
    }

    /**
     * 验证手机号码是否已经存在
     */
    private void checkPhoneExists() {
        // This dialog can be cancelled, unlike the one on the bind path.
        Buffer_CircleDialog.showProgress(this, "", true, null);
        HashMap<String,String> params = new HashMap<>();
        params.put("user",newPhone);
        ApiRequest.postWithToken(ApiConfig.userApiInverse+"/member/exist", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                Buffer_CircleDialog.dismissProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    // The dialog has already been dismissed, so requestSmsCode runs without one;
                    // any status other than "20004" shows the server msg instead.
                    if(status.equals("20004")){
                        requestSmsCode();
                    }else{
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("数据获取失败");
                }
            }
            @Override
            public void onError(String exception) {
                Buffer_CircleDialog.dismissProgress();
                ToastUtils.showShortToast(UserPhoneUpdateActivity.this,"网络异常,请检查网络");
            }
        });
    }

    private void showToast(final String content){
        ToastUtils.showShortToast(UserPhoneUpdateActivity.this,content);
    }

    /**
     * 验证码倒计时类
     */
    class CodeCountDownTimer extends CountDownTimer{
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Runs at the end of the countdown and is also called directly from onDestroy. It
         * re-enables the link and relabels it for another request.
         */
        @Override
        public void onFinish() {
            getCodeText.setEnabled(true);
            getCodeText.setText("重新获取");
            getCodeText.setTextColor(getResources().getColor(R.color.top_color));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45800 ms left shows 45.
            getCodeText.setText("重新获取(" +(millisUntilFinished/1000) + ")");
        }
    }

}
