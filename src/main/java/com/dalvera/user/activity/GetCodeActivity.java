/*
 * Runs a two-field form, phone number and SMS code, in one of two modes chosen by the "type"
 * extra: 0 resets a password and 1 binds a phone to a WeChat openId. The code button posts the
 * phone to a mode-specific endpoint. On a zero result code, the 60-second CodeCountDownTimer
 * starts and codeSent becomes true, and every submit path checks codeSent first. In mode 0,
 * submitting hands the phone and code to ResetPasswordActivity. In mode 1, the server validates
 * the code first, and then the flow either hands off to ResetPasswordActivity or binds directly,
 * saves the returned profile to preferences and opens LegworkActivity.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.PhoneValidator;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

import app.config.ApiConfig;
import app.http.ObservableApi;
import app.http.RxSubscriber;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on its own buttons are routed to onClick. The text and focus listeners attached in
 * setListeners only restyle views. The submit logic is reached both from the next button and from
 * the keyboard's done action.
 */
public class GetCodeActivity extends AppCompatActivity implements View.OnClickListener {

    private FrameLayout rootLayout;

    //顶部关闭button
    private LinearLayout closeLayout;

    //顶部标题
    private TextView titleText;

    //手机号label
    private TextView phoneLabel;
    //手机号edittext
    private EditText phoneEdit;
    //手机号删除layout
    private LinearLayout phoneDeleteLayout;

    //手机号底部分割线
    private View phoneLine;

    //验证码label
    private TextView codeLabel;
    //验证码edittext
    private EditText codeEdit;
    //验证码删除layout
    private LinearLayout codeDeleteLayout;
    //获取验证码
    private TextView getCodeText;

    //验证码底部分割线
    private View codeLine;
    //下一步按钮
    private Button nextButton;

    //验证码倒计时计时器
    private CodeCountDownTimer countDownTimer;
    //验证码是否已经发出
    private boolean codeSent;

    /**
     * 0: 重置密码。
     * 1: 微信登录 绑定手机号
     */
    private int type;

    /**
     * Built in initView over the root layout and passed to every RxSubscriber here. Its message
     * starts as 登录中..., and requestResetCode replaces that text before sending its request.
     */
    private LoadingView loadingView;

    //微信openId
    private String openId;

    /**
     * Filled in initData from the package info, or left empty when the lookup fails. It is only
     * read by the log line after a successful bind.
     */
    private String versionName="";
    /**
     * Not reassigned in this class; bindWechatAccount stores this value under both the lgpass and
     * password keys.
     */
    private String password = "";
    /**
     * Holds the profile parsed from a successful bind response and is read only inside that
     * response handler.
     */
    private ShopLoginData loginData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_code);
        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.WHITE);
        }
        // Views must be bound before setListeners attaches watchers to them and before initData
        // writes the mode's title and label into them.
        initView();
        setListeners();
        initData();

    }

    /**
     * 初始化数据
     */
    private void initData() {

        // getAppPackageInfo returns null on any lookup failure, in which case the version stays an
        // empty string.
        PackageInfo pkg = getAppPackageInfo();
        if (pkg == null) {
            versionName = "";
        } else {
            versionName = pkg.versionName;
        }
        // A missing type defaults to 0, the password-reset mode. open_id stays null unless the
        // caller supplies it, and it is only used on the mode 1 paths.
        type = getIntent().getIntExtra("type", 0);
        openId = getIntent().getStringExtra("open_id");
        // 60 000 ms in total with a 1 000 ms interval gives roughly sixty onTick calls, each
        // showing the whole seconds left.
        countDownTimer = new CodeCountDownTimer(60000, 1000);

        // Any type other than 0 or 1 keeps the layout's default title and label, and the code and
        // next buttons then do nothing because every dispatch checks only these two values.
        switch (type) {
            case 0:
                titleText.setText("重置密码");
                phoneLabel.setText("手机号");
                break;

            case 1:
                titleText.setText("绑定手机");
                phoneLabel.setText("绑定手机号");
                break;

        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        rootLayout = findViewById(R.id.get_code_root);
        closeLayout = findViewById(R.id.get_code_close);
        titleText = findViewById(R.id.get_code_title);

        phoneLabel = findViewById(R.id.get_code_phone_text);
        phoneEdit = findViewById(R.id.get_code_phone_edit);
        phoneDeleteLayout = findViewById(R.id.get_code_phone_edit_delete);
        phoneLine = findViewById(R.id.get_code_line0);

        codeLabel = findViewById(R.id.get_code_code_text);
        codeEdit = findViewById(R.id.get_code_code_edit);
        codeDeleteLayout = findViewById(R.id.get_code_code_edit_delete);
        getCodeText = findViewById(R.id.get_code_get);

        codeLine = findViewById(R.id.get_code_line1);
        nextButton = findViewById(R.id.get_code_next);

        closeLayout.setOnClickListener(this);
        phoneDeleteLayout.setOnClickListener(this);
        codeDeleteLayout.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        phoneDeleteLayout.setVisibility(View.GONE);
        codeDeleteLayout.setVisibility(View.GONE);

        // The loading overlay attaches to the same root layout found above, and every request in
        // this screen reuses it.
        LoadingView.Builder builder = new LoadingView.Builder(this, (ViewGroup) findViewById(R.id.get_code_root));
        builder.setMessage("登录中...");
        loadingView = builder.build();

    }

    /**
     * Keeps the delete icons, the code-button color and the next-button background in step with
     * the typed text. Highlights the focused field's underline. Wires the keyboard's done action
     * to the same submit path as the next button.
     */
    private void setListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon shows only while its field has text; clearing the field through
                // the icon fires this watcher again and hides it.
                if (s.toString().length() > 0) {
                    phoneDeleteLayout.setVisibility(View.VISIBLE);
                } else {
                    phoneDeleteLayout.setVisibility(View.GONE);
                }
                // Only the active orange is set here, once the phone has 11 or more characters;
                // the grey #CCC8C6 is applied by the timer's onFinish.
                if(s.toString().length() > 10){
                    getCodeText.setTextColor(Color.parseColor("#FF691E"));
                }
                // The next button looks active only with at least 11 phone characters and at least
                // 6 code characters, so 11 and 5 stays grey. This is styling only; the real checks
                // run on submit.
                if (phoneEdit.getText().length() > 10 && codeEdit.getText().length() > 5) {
                    nextButton.setBackgroundResource(R.drawable.btn_transparent_round);
                } else {
                    nextButton.setBackgroundResource(R.drawable.btn_transparent_round_gray);
                }
            }

        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    codeDeleteLayout.setVisibility(View.VISIBLE);
                } else {
                    codeDeleteLayout.setVisibility(View.GONE);
                }
                // Same rule as in the phone watcher, repeated so that an edit in either field
                // refreshes the button.
                if (phoneEdit.getText().length() > 10 && codeEdit.getText().length() > 5) {
                    nextButton.setBackgroundResource(R.drawable.btn_transparent_round);
                } else {
                    nextButton.setBackgroundResource(R.drawable.btn_transparent_round_gray);
                }
            }
        });

        // Gaining focus colors this field's underline orange and the other light; losing focus
        // resets both to the light color.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    phoneLine.setBackgroundColor(Color.parseColor("#FF691E"));
                    codeLine.setBackgroundColor(Color.parseColor("#F0ECE9"));
                } else {
                    phoneLine.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    codeLine.setBackgroundColor(Color.parseColor("#F0ECE9"));
                }
            }
        });

        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    codeLine.setBackgroundColor(Color.parseColor("#FF691E"));
                    phoneLine.setBackgroundColor(Color.parseColor("#F0ECE9"));
                } else {
                    phoneLine.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    codeLine.setBackgroundColor(Color.parseColor("#F0ECE9"));
                }

            }
        });

        // Both fields are handed to the helper, and its done callback dispatches by type exactly
        // like the next button does in onClick.
        ImeActionHelper imeHelper = new ImeActionHelper();
        imeHelper.bindEditTexts(phoneEdit, codeEdit);
        imeHelper.setOnDoneListener(new ImeActionHelper.OnDoneListener() {
            @Override
            public void onDone() {
                if (type == 0) {
                    goToResetPassword();
                } else if (type == 1) {
                    validateBindMobile();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //手机号输入删除button
            case R.id.get_code_phone_edit_delete:
                phoneEdit.setText("");
                break;
            //验证码输入删除button
            case R.id.get_code_code_edit_delete:
                codeEdit.setText("");
                break;

            //关闭按钮
            case R.id.get_code_close:
                finish();
                break;

            //发送验证码
            case R.id.get_code_get:
                // The mode decides which endpoint sends the code. Once a request succeeds, the
                // timer's onTick makes this view unclickable until onFinish, which blocks repeat
                // requests during the countdown.
                if (type == 0) {
                    requestResetCode();
                } else if (type == 1) {
                    requestBindCode();
                }
                break;

            // Same dispatch as the keyboard's done action set up in setListeners.
            case R.id.get_code_next:
                if (type == 0) {
                    goToResetPassword();
                } else if (type == 1) {
                    validateBindMobile();
                }
                break;
        }
    }
    //验证码重新获取的倒计时
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Runs once after the full interval. Re-enables phone editing and its delete icon, greys
         * the button text, and makes it clickable again so a new code can be requested.
         */
        @Override
        public void onFinish() {
            phoneEdit.setEnabled(true);
            phoneDeleteLayout.setEnabled(true);
            getCodeText.setTextColor(Color.parseColor("#CCC8C6"));

            getCodeText.setText("重新获取");
            getCodeText.setClickable(true);
        }

        /**
         * Runs on each interval while counting. Locks the phone field so the number the code went
         * to can't be edited, and shows whole seconds left by integer division, e.g. 42 500 ms
         * left shows 已发送(42).
         */
        @Override
        public void onTick(long millisUntilFinished) {
            phoneEdit.setEnabled(false);
            phoneDeleteLayout.setEnabled(false);
            getCodeText.setTextColor(Color.parseColor("#FF691E"));

            getCodeText.setText("已发送(" + (millisUntilFinished / 1000) + ")");
            getCodeText.setClickable(false);
        }
    }

    /**
     * 跳转至重置密码界面
     */
    private void goToResetPassword() {
        // The checks run in order: empty phone, phone format via PhoneValidator, a code requested
        // at least once, and exactly 6 characters in the code field. The first failure shows a
        // toast and returns.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtils.showShortToast(this, "请输入手机号码!");
            return;
        }
        if (!PhoneValidator.isPhoneNumber(phoneEdit.getText().toString())) {
            ToastUtils.showShortToast(this, "请输入正确的手机号码!");
            return;
        }
        // codeSent is never reset, so once any code request succeeds this check passes for the
        // rest of this activity's life.
        if (!codeSent) {
            ToastUtils.showShortToast(this, "请先获取验证码!");
            return;
        }

        if (TextUtils.isEmpty(codeEdit.getText().toString()) || codeEdit.getText().toString().length() != 6) {
            ToastUtils.showShortToast(this, "验证码格式错误！");
            return;
        }

        Intent moveIntent = new Intent(GetCodeActivity.this, ResetPasswordActivity.class);
        moveIntent.putExtra("phone", phoneEdit.getText().toString());
        moveIntent.putExtra("code", codeEdit.getText().toString());
        // Request code 1 is matched in onActivityResult, which lets the reset screen close this
        // one as well.
        startActivityForResult(moveIntent,1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with a true isFinish extra forwards the same result to this
        // activity's caller and closes it; any other result leaves this screen open. Both
        // ResetPasswordActivity launches use request code 1, so both hand-offs end here.
        if(requestCode == 1 && resultCode == 1 && data!=null){
            boolean isFinish = data.getBooleanExtra("isFinish",false);
            if(isFinish){
                Intent intent = new Intent();
                intent.putExtra("isFinish", true);
                setResult(1, intent);
                finish();
            }
        }
    }

    /**
     * 微信账号绑定手机号并登录
     */
    private void bindWechatAccount() {
        // The same four input checks run again here, against whatever the fields hold when
        // validateBindMobile's response arrives.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtils.showShortToast(this, "请输入手机号码!");
            return;
        }
        if (!PhoneValidator.isPhoneNumber(phoneEdit.getText().toString())) {

            ToastUtils.showShortToast(this, "请输入正确的手机号码!");
            return;
        }

        if (!codeSent) {
            ToastUtils.showShortToast(this, "请先获取验证码!");
            return;
        }

        if (TextUtils.isEmpty(codeEdit.getText().toString()) || codeEdit.getText().toString().length() != 6) {
            ToastUtils.showShortToast(this, "验证码格式错误！");
            return;
        }

        // Sends the code, the mobile and the openId; openId is the open_id extra read in initData.
        final String url = ApiConfig.apiV1 + "site/wechat-band-mobile";

        HashMap<String, String> params = new HashMap<>();
        params.put("code", codeEdit.getText().toString());
        params.put("mobile", phoneEdit.getText().toString());
        params.put("openid", openId);

        ObservableApi.subscribe(ObservableApi.getInstance().request(url, params), new RxSubscriber(loadingView) {
            @Override
            protected void onSuccess(Object o) {
                Log.e("GetCodeActivity", "o=" + o.toString());
                try {

                    JSONObject object = new JSONObject(o.toString());

                    // A missing code field reads as -1 and therefore takes the error branch.
                    int resultcode = object.optInt("code", -1);

                    String message = object.optString("message");

                    if (resultcode == 0) {

                        // The data object is parsed twice: first as BindphoneInfo, whose openid
                        // becomes ApiConfig.sessionKey, then as ShopLoginData for the profile.
                        // Either parse returning null stops with a toast, but the session key set
                        // by the first parse stays set.
                        BindphoneInfo info = JSON.parseObject(object.optString("data"),
                                BindphoneInfo.class);
                        if (info == null) {
                            ToastUtils.showShortToast(GetCodeActivity.this,"获取登录信息失败!");
                            return;
                        }
                        ApiConfig.sessionKey = info.openid;
                        loginData = JSON.parseObject(object.optString("data"), ShopLoginData.class);
                        
                        if (loginData == null) {
                            
                            ToastUtils.showShortToast(GetCodeActivity.this,"获取登录信息失败!");
                            return;
                        }

                        Log.d("GetCodeActivity", "birthday:-------> " + loginData.birthday +
                                "\nsex:-------> " + loginData.sex +
                                "\nnickname:-------> " + loginData.nickname +
                                "\nbirthday:-------> " + loginData.birthday +
                                "\nmobile:-------> " + loginData.mobile +
                                "\nuser_id:-------> " + loginData.user_id +
                                "\nuserphoto:-------> " + loginData.avatar +
                                "\nexpire:-------> " + loginData.expire +
                                "\nis_pay:-------> " + loginData.is_pay +
                                "\nversionName:-------> " + versionName +"\n"
                        );

                        // Each profile field goes to preferences. The mobile is stored under
                        // mobile, lgname and username, user_id under both user_id and id, and the
                        // access token under key.
                        AppUtils.PrefsHelper.putString("expire", loginData.expire);
                        AppUtils.PrefsHelper.putString("birthday", loginData.birthday);
                        AppUtils.PrefsHelper.putString("sex", loginData.sex);
                        AppUtils.PrefsHelper.putString("nickname", loginData.nickname);
                        AppUtils.PrefsHelper.putString("user_id", loginData.user_id);
                        AppUtils.PrefsHelper.putString("id", loginData.user_id);
                        AppUtils.PrefsHelper.putString("userphoto", loginData.avatar);
                        AppUtils.PrefsHelper.putString("key", loginData.access_token);
                        AppUtils.PrefsHelper.putString("mobile", loginData.mobile);
                        AppUtils.PrefsHelper.putString("is_pay", loginData.is_pay);
                        AppUtils.PrefsHelper.putString("lgname", loginData.mobile);
                        AppUtils.PrefsHelper.putString("lgpass", password);
                        AppUtils.PrefsHelper.putString("password", password);
                        AppUtils.PrefsHelper.putString("username", loginData.mobile);
                        // Tags later Bugly crash reports with the bound mobile number.
                        CrashReport.setUserId(loginData.mobile);
                        
                        Intent intent = new Intent(GetCodeActivity.this, LegworkActivity.class);
                        startActivity(intent);
                        // Finishing removes this form from the back stack, so going back from
                        // LegworkActivity does not return here.
                        GetCodeActivity.this.finish();
                        
                    } else {
                        // On a non-zero result, the URL, the params and the raw response are
                        // uploaded through DeviceUtils, and the server's message is shown as a
                        // toast.
                        DeviceUtils.uploadErrorLog(url, params.toString(), o.toString());
                        ToastUtils.showShortToast(GetCodeActivity.this, "" + message);
                    }
                } catch (JSONException e) {
                    // A malformed response only prints a stack trace here, so the user sees no
                    // toast.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 验证绑定手机的验证码
     */
    private void validateBindMobile() {
        // Runs the same four checks, then asks the server only whether the code is valid; the
        // actual binding happens afterwards in one of two ways.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtils.showShortToast(this, "请输入手机号码!");
            return;
        }
        if (!PhoneValidator.isPhoneNumber(phoneEdit.getText().toString())) {

            ToastUtils.showShortToast(this, "请输入正确的手机号码!");
            return;
        }

        if (!codeSent) {
            ToastUtils.showShortToast(this, "请先获取验证码!");
            return;
        }

        if (TextUtils.isEmpty(codeEdit.getText().toString()) || codeEdit.getText().toString().length() != 6) {
            ToastUtils.showShortToast(this, "验证码格式错误！");
            return;
        }

        final String url = ApiConfig.apiV1 + "site/wechat-bind-mobile-validate";

        HashMap<String, String> params = new HashMap<>();
        params.put("code", codeEdit.getText().toString());
        params.put("mobile", phoneEdit.getText().toString());

        ObservableApi.subscribe(ObservableApi.getInstance().request(url, params), new RxSubscriber(loadingView) {
            @Override
            protected void onSuccess(Object o) {
                Log.e("GetCodeActivity", "o=" + o.toString());
                try {

                    JSONObject object = new JSONObject(o.toString());

                    int resultcode = object.optInt("code", -1);

                    String message = object.optString("message");

                    if (resultcode == 0) {

                        // data is parsed as a nested JSON string. If it is absent, optString gives
                        // an empty string, this constructor throws JSONException, and the catch
                        // below only prints it.
                        JSONObject obj = new JSONObject(object.optString("data"));
                        // A missing need_setting_pwd reads as 0 and takes the direct-bind branch.
                        // With 1, ResetPasswordActivity receives type 1 plus code, mobile and
                        // open_id to finish the bind there; otherwise bindWechatAccount posts the
                        // bind request itself.
                        int needSet = obj.optInt("need_setting_pwd");

                        if (needSet == 1) {
                            Intent intent = new Intent(GetCodeActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("code", codeEdit.getText().toString());
                            intent.putExtra("mobile", phoneEdit.getText().toString());
                            intent.putExtra("open_id", openId);
                            // Request code 1 routes this screen's result through onActivityResult,
                            // the same as in the reset flow.
                            startActivityForResult(intent, 1);

                        } else {
                            bindWechatAccount();
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), o.toString());
                        ToastUtils.showShortToast(GetCodeActivity.this, "" + message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 获取验证码
     */
    private void requestResetCode() {

        // Needs only a valid phone. Sends the mobile plus a fixed api_version of 1.0 to the
        // reset-code endpoint.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtils.showShortToast(this, "请输入手机号码!");
            return;
        }

        if (!PhoneValidator.isPhoneNumber(phoneEdit.getText().toString())) {

            ToastUtils.showShortToast(this, "请输入正确的手机号码!");
            return;
        }

        final String url = ApiConfig.apiV1 + "site/find-password-code";

        HashMap<String, String> params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("mobile", phoneEdit.getText().toString());
        // Replaces the loading message set in initView; nothing in this class sets it back for
        // later requests.
        loadingView.getTextView().setText("正在获取...");

        ObservableApi.subscribe(ObservableApi.getInstance().request(url, params), new RxSubscriber(loadingView) {
            @Override
            protected void onSuccess(Object o) {
                Log.e("GetCodeActivity", "o=" + o.toString());
                try {

                    JSONObject object = new JSONObject(o.toString());

                    int resultcode = object.optInt("code", -1);

                    String message = object.optString("message");

                    if (resultcode == 0) {
                        ToastUtils.showShortToast(GetCodeActivity.this, "获取验证码成功!");
                        // The timer starts and codeSent is set only on code 0, so after a failed
                        // request the button stays clickable and submits stay blocked.
                        countDownTimer.start();
                        codeSent = true;

                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), o.toString());
                        ToastUtils.showShortToast(GetCodeActivity.this, "" + message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取微信绑定验证码
     */
    private void requestBindCode() {

        // Mirrors requestResetCode for mode 1, with a different endpoint, no api_version parameter
        // and no change to the loading message.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtils.showShortToast(this, "请输入手机号码!");
            return;
        }

        if (!PhoneValidator.isPhoneNumber(phoneEdit.getText().toString())) {

            ToastUtils.showShortToast(this, "请输入正确的手机号码!");
            return;
        }

        final String url = ApiConfig.apiV1 + "site/get-band-code";

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phoneEdit.getText().toString());

        ObservableApi.subscribe(ObservableApi.getInstance().request(url, params), new RxSubscriber(loadingView) {
            @Override
            protected void onSuccess(Object o) {
                Log.e("GetCodeActivity", "o=" + o.toString());
                try {

                    JSONObject object = new JSONObject(o.toString());

                    int resultcode = object.optInt("code", -1);

                    String message = object.optString("message");

                    if (resultcode == 0) {
                        ToastUtils.showShortToast(GetCodeActivity.this, "获取验证码成功!");
                        countDownTimer.start();
                        codeSent = true;

                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), o.toString());
                        ToastUtils.showShortToast(GetCodeActivity.this, "" + message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from touching the views of a destroyed activity. The null
        // check covers a destroy that happens before initData has created the timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Looks up this app's own package with flags 0. Any exception is printed and turned into a
     * null return, which initData treats as an empty version.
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
}
