/*
 * Registration screen. It checks the phone, a six-digit SMS code, the password and the agreement
 * box, then waits for one location fix and posts a sign-up request with the city and coordinates.
 * When sign-up succeeds it logs in at once with the same phone and password, stores the returned
 * profile and token in shared preferences, and opens LegworkActivity. A separate button requests
 * the SMS code and starts a 60-second CodeCountDownTimer that keeps that button disabled until the
 * count ends. onClick captures phone, password, verifyCode and inviteCode into fields, and the
 * asynchronous registerAccount and login callbacks read those fields later.
 */
package com.dalvera.user.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.LocationSource;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.ShopLoginData;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PermissionDialog;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.SharedPreferenceHelper;
import com.dalvera.user.utils.ToastUtils;
import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;

import app.callback.LocationCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UserRegisterActivity extends BaseStatusBarActivity implements View.OnClickListener {
    private ShopLoginData loginData;
    private TextView agreementView;//协议文字
    private TextView sendCodeView;//获取验证码按钮
    private EditText phoneEdit;//手机号
    private EditText pwdEdit;//密码
    private EditText verifyCodeEdit;//验证码
    private Button registerButton;//注册按钮
    private RelativeLayout backLayout;//返回按钮
    private LinearLayout checkLayout;//同意协议按钮
    private ImageView checkImage;//是否同意处理的图标
    /**
     * Starts true, and initView shows the checked drawable to match, so the agreement counts as
     * accepted until the user taps the check layout.
     */
    private boolean agreeChecked = true;//注册时是否同意处理
    private String phone;//手机号
    private String password;//输入的密码
    private String verifyCode;//输入的验证码
    private LinearLayout inviteLayout;//邀请码
    private EditText inviteEdit;//邀请码输入框
    private View inviteLine;//邀请码线
    private String inviteCode;
    private ImageView eyeImage;//密码可见性控制
    /**
     * True while pwdEdit shows plain text; the eye image click flips it and picks the matching
     * input type and icon.
     */
    private boolean pw_status = false;//密码是否可见

    private Context context;

    /**
     * Created in initView; location updates are stopped in both location callbacks and again in
     * onDestroy.
     */
    private AMapLocationUtils mapLocation;
    private PermissionDialog dialog;

    private void showToast(String tip) {
        ToastUtils.showShortToast(this, tip);
    }

    // 登录
    private void login() {

        // Runs only after a successful sign-up. The push client ID is saved through
        // SharedPreferenceHelper before it is checked, so whatever value comes back, null
        // included, is what gets stored.
        clientId = PushManager.getInstance().getClientid(this);
        new SharedPreferenceHelper(this).setClientId(clientId);
        // A null ID is turned into the empty string so that one equals check covers both cases;
        // without an ID the login stops with a network hint before any progress dialog appears.
        if (clientId == null) {
            clientId = "";
        }
        if (clientId.equals("")) {
            showToast("获取个推ID失败,请检查网络");
            return;
        }
        // If PackageInfo cannot be read, app_version is sent as an empty string and the request
        // still goes ahead.
        PackageInfo info = getAppPackageInfo();
        if (info == null) {
            versionName = "";
        } else {
            versionName = info.versionName;
        }
        // Both callbacks below dismiss this dialog first.
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);

        HashMap<String, String> map = new HashMap<>();
        map.put("api_version", "1.0");
        map.put("account", phone);
        map.put("password", password);
        map.put("app_type", "2");
        map.put("app_version", versionName);
        map.put("client_id", clientId);
        map.put("push_type", "1");
        // The callback receives the raw response text. A code of "0" means success; any other code
        // shows the server's message field.
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "site/user-login", map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Dismissed before parsing, so the dialog closes even when the JSON is
                    // malformed and the catch block runs.
                    Buffer_CircleDialog.dismissProgress();
                    JSONObject object = new JSONObject(result);

                    String status = object.getString("code"); //状态码
                    String message = object.getString("message"); //提示信息

                    if (status.equals("0")) {
                        // An empty or missing data field is treated as a failed login even when
                        // code is "0".
                        if (TextUtils.isEmpty(object.optString("data"))) {
                            ToastUtils.showShortToast(UserRegisterActivity.this, "获取登录信息失败!");
                            return;
                        }
                        // fastjson maps the data object onto ShopLoginData. Its fields are then
                        // copied into preferences: key holds access_token, and both user_id and id
                        // get the same user_id value.
                        loginData = JSON.parseObject(object.optString("data"), ShopLoginData.class);

                        AppUtils.prefsHelper.putString("expire", loginData.expire);
                        AppUtils.prefsHelper.putString("birthday", loginData.birthday);
                        AppUtils.prefsHelper.putString("sex", loginData.sex);
                        AppUtils.prefsHelper.putString("nickname", loginData.nickname);
                        AppUtils.prefsHelper.putString("is_pay", loginData.is_pay);
                        AppUtils.prefsHelper.putString("shops_message", loginData.shops_message);
                        AppUtils.prefsHelper.putString("user_id", loginData.user_id);
                        AppUtils.prefsHelper.putString("id", loginData.user_id);
                        AppUtils.prefsHelper.putString("userphoto", loginData.avatar);  //头像地址
                        AppUtils.prefsHelper.putString("key", loginData.access_token);
                        // lgname and username both take the phone the user typed, not a value from
                        // the server.
                        AppUtils.prefsHelper.putString("lgname", phone);
                        AppUtils.prefsHelper.putString("username", phone);  //用户名
                        AppUtils.prefsHelper.putString("mobile", loginData.mobile);
                        //Bugly设置用户ID
                        CrashReport.setUserId(phone);

                        // The app's activity helper finishes UserLoginActivity before
                        // LegworkActivity opens and this screen closes.
                        App.helper.finishActivity(UserLoginActivity.class);
                        // 创建一个指定要打开的Activity
                        Intent intent = new Intent(UserRegisterActivity.this, LegworkActivity.class);
                        // 启动执行
                        startActivity(intent);
                        finish();

                    } else {
                        ToastUtils.showShortToast(UserRegisterActivity.this, message);
                    }
                } catch (Exception e) {
                    // Any exception ends here with a generic toast, including a missing code or
                    // message key and a failed profile parse.
                    ToastUtils.showShortToast(UserRegisterActivity.this, "获取数据失败！");
                }
            }

            @Override
            public void onError(String error) {
                // Sign-up has already succeeded by this point, so a failed login sends the user to
                // UserLoginActivity with enterType 1 instead of keeping them on the registration
                // form.
                Buffer_CircleDialog.dismissProgress();
                ToastUtils.showShortToast(getApplicationContext(), "获取数据失败！");

                Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
                intent.putExtra("enterType", 1);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * A new timer is created for each successful code request; onDestroy cancels whichever one is
     * current.
     */
    private CodeCountDownTimer countDownTimer;

    // 获取验证码
    private void sendVerifyCode() {
        // Requests an SMS code for the phone captured in onClick. The progress dialog was opened
        // by the click handler, so each callback dismisses it only if it is still showing.
        HashMap<String, String> map = new HashMap<>();
        map.put("api_version", "1.0");
        map.put("mobile", phone);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "site/sign-up-code", map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) Buffer_CircleDialog.dismissProgress();
                    String status = new JSONObject(result).getString("code"); //状态码
                    String message = new JSONObject(result).getString("message");//提示信息
                    if (status.equals("0")) {
                        ToastUtils.showShortToast(UserRegisterActivity.this, "验证码已发送");
                        // 60*1000 ms with 1000 ms ticks: about 60 onTick calls count the label
                        // down, then onFinish re-enables the button.
                        countDownTimer = new CodeCountDownTimer(60*1000, 1000);
                        countDownTimer.start();

                        // Disabled so no second code can be requested until the timer's onFinish
                        // runs.
                        sendCodeView.setEnabled(false);
                    } else {
                        ToastUtils.showShortToast(UserRegisterActivity.this, message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if (Buffer_CircleDialog.isProgressShowing()) Buffer_CircleDialog.dismissProgress();
                ToastUtils.showShortToast(UserRegisterActivity.this, error);

            }
        });
    }

    /**
     * Non-static inner class, so the timer can update sendCodeView directly.
     */
    class CodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    总的时间，单位毫秒
         * @param countDownInterval 间隔，单位毫秒
         */
        CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //计时完毕时触发
        @Override
        public void onFinish() {
            sendCodeView.setEnabled(true);
            sendCodeView.setText("重新获取");
        }

        //计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates; for example, 59400 ms left shows "(59)".
            sendCodeView.setText("重新获取(" + millisUntilFinished / 1000 + ")");
        }
    }

    /**
     * The invite row and its divider are shown only when the stored is_invited value parses to 1;
     * the default "0" hides them.
     */
    private void updateInviteVisibility() {
        //是否输入邀请码
        if (Integer.valueOf(AppUtils.prefsHelper.getString("is_invited", "0")) == 1) {
            //显示邀请码
            inviteLayout.setVisibility(View.VISIBLE);
            inviteLine.setVisibility(View.VISIBLE);
        } else {
            //隐藏邀请码
            inviteLayout.setVisibility(View.GONE);
            inviteLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // Uses registerButton and sendCodeView, so the views must already be bound in initView.
        registerButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);

        updateInviteVisibility();

    }

    /**
     * Filled in by login from PackageInfo, or left empty if that lookup fails.
     */
    private String versionName = "";
    /**
     * Set by login from the push manager and sent as client_id.
     */
    private String clientId = "";

    @Override
    protected void initView() {
        context = this;
        getSharedPreferences("user", 0);

        mapLocation = new AMapLocationUtils(getApplicationContext());

        agreementView = findViewById(R.id.textView2);
        // setFlags replaces every paint flag with underline alone; it does not add underline to
        // the existing flags.
        agreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        sendCodeView = findViewById(R.id.tv_hqyzm);
        sendCodeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //同意协议
        checkImage = findViewById(R.id.ck);
        // Matches the initial agreeChecked value of true.
        checkImage.setImageDrawable(this.getResources().getDrawable(R.drawable.choice_y));
        checkLayout = findViewById(R.id.check);
        checkLayout.setOnClickListener(this);
        eyeImage = findViewById(R.id.img_eye);
        eyeImage.setOnClickListener(this);

        backLayout = findViewById(R.id.btn_back);

        phoneEdit = findViewById(R.id.edit_phone);
        pwdEdit = findViewById(R.id.edit_pwd);
        verifyCodeEdit = findViewById(R.id.edit_verifycode);
        registerButton = findViewById(R.id.btn_register);
        inviteEdit = findViewById(R.id.edit_invate);
        inviteEdit.setHintTextColor(getResources().getColor(R.color.gray40));
        inviteLayout = findViewById(R.id.ll_invate);
        // The invite row starts hidden; initData then decides from the is_invited preference
        // whether to show it.
        inviteLayout.setVisibility(View.GONE);
        inviteLine = findViewById(R.id.view_invate);
        inviteLine.setVisibility(View.GONE); 
    }

    @Override
    protected void listener() {
        backLayout.setOnClickListener(this);
    }

    // 获取版本号
    public PackageInfo getAppPackageInfo() {
        try {
            // Flags 0 is enough to read versionName; any lookup failure is caught and null is
            // returned.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_register:
                // Only the invite code is trimmed. Phone, code and password are taken as typed, so
                // spaces count toward their checks.
                inviteCode = inviteEdit.getText().toString().trim();
                phone = phoneEdit.getText().toString();

                if (phone.equals("")) {
                    showToast("请输入手机号");
                    return;
                }

                verifyCode = verifyCodeEdit.getText().toString();//输入框获取验证码
                if (verifyCode.equals("")) {
                    showToast("请输入验证码");
                    return;
                }
                // The code must be exactly 6 characters; both 5 and 7 are rejected.
                if (verifyCode.length() != 6) {
                    ToastUtils.showShortToast(this, "验证码是6位数哦!");
                    return;
                }

                password = pwdEdit.getText().toString();
                if (password.equals("")) {
                    showToast("请输入密码");
                    return;
                }
                // The length checks read the EditText, which holds the same text as password, so 6
                // to 16 characters pass; for example, 5 or 17 characters stop here.
                if (pwdEdit.length() < 6) {
                    showToast("密码最少6位数");
                    return;
                }
                if (pwdEdit.length() > 16) {
                    showToast("密码最多16位数");
                    return;
                }
                if (!agreeChecked) {
                    showToast("请先阅读《示例服务协议》");
                    return;
                }

                // Checked after the length and agreement checks, so a 5-character password
                // containing a space reports the length error first.
                if (password.contains(" ")) {
                    ToastUtils.showShortToast(this, "密码不能包含空格!");
                    return;
                }
                // This dialog stays up through the location lookup and sign-up; the location
                // onError or the sign-up callbacks dismiss it.
                Buffer_CircleDialog.showProgressWithTouch(this, "处理中...", true, false, null);

                // Registration waits for a location fix. The first fix stops further updates,
                // formats latitude and longitude into a JSON string through AppUtils, and passes
                // that string with the city to registerAccount.
                mapLocation.requestLocation(new LocationCallback() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener listener, String city) {
                        mapLocation.stopLocation();
                        String loacation_json = AppUtils.formatLatLngJson(aMapLocation.getLatitude() + "", aMapLocation.getLongitude() + "");
                        registerAccount(aMapLocation.getCity(), loacation_json);

                    }

                    @Override
                    public void onError(String error) {
                        // On a location error the sign-up request is never sent; the dialog closes
                        // and the error text is shown.
                        mapLocation.stopLocation();

                        if (Buffer_CircleDialog.isProgressShowing()) Buffer_CircleDialog.dismissProgress();
                        ToastUtils.showShortToast(UserRegisterActivity.this, error);
                    }

                    @Override
                    public void onRegeocodeResult(RegeocodeResult regeocodeResult, String error) {

                    }
                });

                break;
            case R.id.btn_back://返回按钮
                finish();
                break;
            case R.id.img_eye:
                // Switching between the visible-password and password variations of
                // TYPE_CLASS_TEXT shows or masks the text without clearing it.
                if (!pw_status) {
                    pw_status = true;
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeImage.setImageResource(R.drawable.eye_right);

                } else {
                    pw_status = false;
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeImage.setImageResource(R.drawable.eye);
                }
                break;
            case R.id.tv_hqyzm:
                // Only checks that the phone is non-empty and at least 11 characters long; longer
                // input or non-digits are left for the server to judge.
                phone = phoneEdit.getText().toString();
                if (phone.equals("")) {
                    showToast("请输入手机号");
                    return;
                }
                int phoneSize = phone.length();
                if (phoneSize < 11) {
                    showToast("手机号不正确");
                    return;
                }
                Buffer_CircleDialog.showProgress(this, "", true, null);

                sendVerifyCode();
                break;
            case R.id.check:  //是否同意处理
                // Turning the box on also opens the agreement page in WebViewActivity, at the
                // stored web_view_domain plus a fixed protocol path; turning it off only swaps the
                // icon.
                agreeChecked = !agreeChecked;
                if (agreeChecked) {
                    checkImage.setImageDrawable(this.getResources().getDrawable(R.drawable.choice_y));
                    intent = new Intent(this, WebViewActivity.class);
                    String webViewDomain = AppUtils.prefsHelper.getString("web_view_domain","");
                    intent.putExtra("url", webViewDomain + "/protocol/index?doc=wy_declaration");
                    startActivity(intent);
                } else {
                    checkImage.setImageDrawable(this.getResources().getDrawable(R.drawable.choice_n));
                }
                break;
            case R.id.permission_cancel:
                if (dialog != null) dialog.dismissDialog();
                break;
            case R.id.permission_confirm:
                if (dialog != null) dialog.dismissDialog();
                // The confirm button opens the system settings screen so the user can change
                // permissions there.
                intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapLocation.stopLocation();
        if (countDownTimer != null) {
            // cancel stops further ticks; the explicit onFinish call then re-enables the send
            // button and sets its label to "重新获取".
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    /**
     * Called from the location callback with the city name and the formatted coordinate JSON;
     * reads the phone, password, verifyCode and inviteCode that onClick stored.
     */
    private void registerAccount(String cityName, String userCoordinate) {
        HashMap<String, String> map = new HashMap<>();
        map.put("api_version", "1.0");
        map.put("mobile", phone);
        map.put("password", this.password);
        map.put("code", verifyCode);
        map.put("invite_code", this.inviteCode);
        map.put("user_location", userCoordinate);
        map.put("city_name", cityName);
        map.put("register_src", "2");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "site/sign-up", map, new StringCallback() {
            @Override
            public void onSuccess(String result) {

                // Dismissed before parsing; login opens its own progress dialog if it gets that
                // far.
                Buffer_CircleDialog.dismissProgress();
                try {
                    Log.i("result", result);
                    String status = new JSONObject(result).getString("code"); //状态码
                    String message = new JSONObject(result).getString("message");//提示信息
                    if (status.equals("0")) {
                        // A successful sign-up leads straight into login with the same phone and
                        // password.
                        login();
                    } else {
                        ToastUtils.showShortToast(UserRegisterActivity.this, message);
                    }
                } catch (JSONException e) {
                    // A malformed response is logged and reported with a generic toast; login is
                    // not attempted.
                    e.printStackTrace();
                    ToastUtils.showShortToast(UserRegisterActivity.this, "获取数据失败！");
                }
            }

            @Override
            public void onError(String error) {

                ToastUtils.showShortToast(UserRegisterActivity.this, error);
                Buffer_CircleDialog.dismissProgress();

            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.user_register;
    }
}
