/*
 * Login screen that hosts the login and register fragments, an agreement checkbox and a WeChat
 * login entry. onCreate builds the views, reads the app version and push client id, registers with
 * EventBus and shows the login fragment. A MessageEvent with state code 3333 starts a two-step
 * chain. First, login posts the session token to site/user-login and, for a known account, stores
 * the profile in preferences. Then goToHome uses the stored token to query user/side-bar and opens
 * one of three home screens. Accounts with is_register set go to GetCodeActivity instead. The
 * agreement choice lives in the agreed field and the "isAgreement" preference, and it gates WeChat
 * login.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.amap.api.navi.NaviSetting;
import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.BizLekActivity;
import com.dalvera.user.activity.majorclient.MajorHomeActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.BindphoneInfo;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.ShopLoginData;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.AppUtils.LogUtils;
import com.dalvera.user.utils.SharedPreferenceHelper;
import com.dalvera.user.utils.ToastUtils;
import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.login.LoginFragment;
import app.login.RegisterFragment;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class UserLoginActivity extends FragmentActivity implements View.OnClickListener {
    public TextView registerButton;
    public TextView loginButton;
    public ImageView thirdLoginButton;
    private ImageView closeImage;
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    private TextView userProtocolView;
    private TextView privateProtocolView;
    public CheckBox agreementCheckBox;
    private ShopLoginData loginData;
    /**
     * Mirrors the agreement checkbox and the "isAgreement" preference; WeChat login is refused
     * while it is false.
     */
    public boolean agreed ;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Set in initView and used in initData, so initView must run first.
     */
    private SharedPreferences userPrefs;
    private String username;//用来登陆的用户名
    private String versionName;
    /**
     * Push client id, empty until initData reads it from the push SDK; it is sent with the login
     * request.
     */
    private String clientId = "";
    public LinearLayout thirdLoginLayout;
    private String password;//用来登陆的密码
    private IWXAPI wxApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.helper.addActivity(this); // 将此activity加入到堆中
        // The push SDK is initialised here, before initData asks it for the client id.
        PushManager.getInstance().initialize(this.getApplicationContext());
        setContentView(R.layout.activity_main_login);//登录注册layout布局
        this.fragmentManager = this.getSupportFragmentManager();
        // Fragments are looked up by tag so that, after the activity is recreated, showFragment
        // reuses the existing ones instead of adding them again.
        loginFragment = (LoginFragment) this.fragmentManager.findFragmentByTag("login");
        registerFragment = (RegisterFragment) this.fragmentManager.findFragmentByTag("register");
        NaviSetting.updatePrivacyShow(UserLoginActivity.this, true, true);
        NaviSetting.updatePrivacyAgree(UserLoginActivity.this, true);
        //隐藏手机状态栏
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window myWindow = this.getWindow();
        myWindow.setFlags(flag, flag);
         // initView must run before initData, which uses the preferences opened in initView.
         initView();
        initData();
        //注册事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.showFragment(0);
        // Restores the saved agreement. setChecked fires the listener from initView when the state
        // changes, which writes the same value back.
        agreed = AppUtils.PrefsHelper.getBoolean("isAgreement", false);
        LogUtils.log("isAgreement>>>>>>" + agreed);
        if (agreed) {
            agreementCheckBox.setChecked(true);
        } else {
            agreementCheckBox.setChecked(false);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        App.helper.removeActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent message) {
        // Only state code 3333 starts the login request; other events are ignored.
        if (message.getStateCode() == 3333) {
            AppUtils.LogUtils.log("");
            login();
        }
    }


    private void login() {
        // The progress dialog is dismissed on both the success path and the error path.
        Buffer_CircleDialog.showProgressWithTouch(this,"",true, false, null);
        final String url = ApiConfig.apiV1 + "site/user-login";
        HashMap<String, String> map = new HashMap<>();
        // The session token is sent as the "code" field.
        map.put("code", ApiConfig.sessionToken);
        // Only whether a token is present is logged, shown as "***", never its value.
        Log.d("UserLoginActivity", "MyConfig.code: -------->" + (TextUtils.isEmpty(ApiConfig.sessionToken) ? "" : "***") + "\n");
        map.put("app_type", "2");
        map.put("app_version", versionName);
        map.put("client_id", clientId);
        map.put("push_type", "1");
        map.put("type", "2");
        //请求登录
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Buffer_CircleDialog.dismissProgress();
                    JSONObject jsonObject = new JSONObject(response);
                    String resultcode = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    // A code of "0" means success. Any other code uploads the URL, parameters and
                    // response as an error log and shows the server message.
                    if (resultcode.equals("0")) {
                        // A success response without data stops here.
                        if (TextUtils.isEmpty(jsonObject.optString("data"))) {
                            ToastUtils.showShortToast(UserLoginActivity.this,"");
                            return;
                        }
                        BindphoneInfo bindInfo = new BindphoneInfo();
                        // The data object is first read as BindphoneInfo, and its openid becomes
                        // ApiConfig.sessionKey.
                        bindInfo = JSON.parseObject(jsonObject.optString("data"), bindInfo.getClass());
                        ApiConfig.sessionKey= bindInfo.openid;
                        // A non-empty is_register sends the user to GetCodeActivity with type 1
                        // and the openid. Otherwise the same data is read again as ShopLoginData
                        // and stored.
                        if (!TextUtils.isEmpty(bindInfo.is_register)) {
                            ToastUtils.showShortToast(UserLoginActivity.this, message);
                            Intent intent = new Intent(UserLoginActivity.this, GetCodeActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("open_id",bindInfo.openid);
                            startActivity(intent);
                        } else {
                            loginData = JSON.parseObject(jsonObject.optString("data"), ShopLoginData.class);
                            AppUtils.PrefsHelper.putString("expire",  loginData.expire);
                            AppUtils.PrefsHelper.putString("birthday",  loginData.birthday);
                            AppUtils.PrefsHelper.putString("",  loginData.sex);
                            AppUtils.PrefsHelper.putString("nickname",  loginData.nickname);
                            AppUtils.PrefsHelper.putString("user_id",  loginData.user_id);
                            AppUtils.PrefsHelper.putString("",  loginData.user_id);
                            AppUtils.PrefsHelper.putString("userphoto",  loginData.avatar);
                            // The access token is stored under "key", which goToHome reads back,
                            // so it must be written before goToHome runs.
                            AppUtils.PrefsHelper.putString("key", loginData.access_token);
                            AppUtils.PrefsHelper.putString("mobile", loginData.mobile);
                            AppUtils.PrefsHelper.putString("is_pay", loginData.is_pay);
                            AppUtils.PrefsHelper.putString("lgname", username);
                            AppUtils.PrefsHelper.putString("username", username);
                            CrashReport.setUserId(username);//设置bugly上报的用户id
                            goToHome();
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url, map.toString(), response);
                        ToastUtils.showShortToast(UserLoginActivity.this, message);
                    }
                } catch (Exception e) {
                    ToastUtils.showShortToast(UserLoginActivity.this,"");
                }
            }
            @Override
            public void onError(final String s) {
                Buffer_CircleDialog.dismissProgress();
                ToastUtils.showShortToast(getApplicationContext(),s);
            }
        });
    }
    /**
     * 进入首页   跳转页面业务在此处处理
     */
    private void goToHome() {
        // Second step of login: posts the token stored by login to user/side-bar, then opens the
        // home screen matching the returned flags and finishes this screen.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("api_version", "1.0");
        String url = ApiConfig.apiV1 + "user/side-bar";
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Intent intent = new Intent();
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String delivery = data.optString("");
                        String major = data.optString("is_major");
                        AppUtils.PrefsHelper.putString("", delivery);
                        AppUtils.PrefsHelper.putString("is_major", major);
                        // is_major "1" takes precedence; otherwise delivery "1" picks
                        // BizLekActivity and any other value LegworkActivity. For example,
                        // is_major "0" with delivery "1" opens BizLekActivity.
                        if (major.equals("1")) {
                            intent.setClass(UserLoginActivity.this, MajorHomeActivity.class);
                        } else {
                            if (delivery.equals("1")) {
                                intent.setClass(UserLoginActivity.this, BizLekActivity.class);
                            } else {
                                intent.setClass(UserLoginActivity.this, LegworkActivity.class);
                            }
                        }
                        startActivity(intent);
                        // finish removes the login screen so Back does not return to it.
                        finish();
                    } else {
                        DeviceUtils.uploadErrorLog(url, map.toString(), response);
                        ToastUtils.showShortToast(UserLoginActivity.this, jsonObject.optString("message"));
                    }

                } catch (JSONException e) {
                    // Parse errors are only printed; no screen change or toast follows.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                ToastUtils.showShortToast(UserLoginActivity.this, s);
            }
        });

    }

    protected void initData() {
        // A missing package info gives an empty version name, so the login request never carries
        // null for app_version.
        PackageInfo info = getAppPackageInfo();
        if (info == null) {
            versionName = "";
        } else {
            versionName = info.versionName;
        }
        userPrefs.edit();
        //判断是否是通过外部URl进入登录界面
        getIntent().getIntExtra("enterType", 0);
        // Read after onCreate has initialised the push SDK.
        clientId = PushManager.getInstance().getClientid(this);
        Log.e("UserLoginActivity", "clientid: " + clientId);
    }


    protected void initView() {
        this.loginButton = (TextView) findViewById(R.id.btn_login);
        this.registerButton = (TextView) findViewById(R.id.btn_register);
        this.thirdLoginButton = (ImageView) findViewById(R.id.img_thirdLogin);//微信登录
        this.closeImage = (ImageView) findViewById(R.id.img_login_close);
        this.userProtocolView = (TextView) findViewById(R.id.user_protocol);
        this.privateProtocolView = (TextView) findViewById(R.id.private_protocol);
        this.agreementCheckBox = (CheckBox) findViewById(R.id.cb_check_agreement);
        this.thirdLoginLayout = (LinearLayout) findViewById(R.id.ll_third_login);
        // Every change of the checkbox updates agreed and persists it under "isAgreement".
        this.agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreed = isChecked;
                AppUtils.PrefsHelper.putBoolean("isAgreement", agreed);
                LogUtils.log("isAgreement>>>>>>" + agreed);
            }
        });
        this.thirdLoginButton.setOnClickListener(this);
        this.closeImage.setOnClickListener(this);
        this.userProtocolView.setOnClickListener(this);
        this.privateProtocolView.setOnClickListener(this);

        SharedPreferenceHelper sph = new SharedPreferenceHelper(this);
        // Opening this screen marks the user as logged out in SharedPreferenceHelper.
        sph.setLoggedIn(false);
        userPrefs = this.getSharedPreferences("user", 0);
        userPrefs.getString("username", "");
        userPrefs.getString("password", "");
        Typeface.createFromAsset(getAssets(), "");

    }

    //显示fragment
    public void showFragment(int indexFragment) {
        // Each call hides both fragments, then adds the requested one if it does not exist yet or
        // shows it if it does, and a single commit applies it all. Index 0 is login and 1 is
        // register; any other index only hides both.
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        switch (indexFragment) {
            case 0: //登陆
                if (loginFragment == null) {
                    // A fresh instance is added under the tag "login" so findFragmentByTag finds
                    // it after recreation.
                    loginFragment = LoginFragment.newInstance();
                    if (!loginFragment.isAdded()) {
                        Log.e("UserLoginActivity", "");
                        fragmentTransaction.add(R.id.id_content, loginFragment, "login");
                    } else {
                        Log.e("UserLoginActivity", "");
                    }
                } else {
                    fragmentTransaction.show(loginFragment);
                }
                break;
            case 1:
                if (registerFragment == null) {
                    registerFragment = RegisterFragment.getInstance();
                    fragmentTransaction.add(R.id.id_content, registerFragment, "register");
                } else {
                    fragmentTransaction.show(registerFragment);
                }
                break;
        }
        fragmentTransaction.commit();
    }


    /**
     * Null fragments are skipped because they were never added.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction2) {
        if (loginFragment != null) {
            fragmentTransaction2.hide(loginFragment);
        }
        if (registerFragment != null) {
            fragmentTransaction2.hide(registerFragment);
        }
    }

    /**
     * Returns null when the package manager lookup throws; initData handles that case.
     */
    public PackageInfo getAppPackageInfo() {

        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    // 登陆微信
    public void loginWeChat() {
        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.registerApp("");
        // Without the WeChat app installed only a toast is shown; otherwise an auth request with
        // scope snsapi_userinfo and state wx_login is sent to it.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showShortToast(UserLoginActivity.this, "你还没有安装微信客户端！");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wx_login";
            wxApi.sendReq(req);
        }
    }


    @Override
    public void onBackPressed() {
        super .onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // One intent is shared by the branches that start another screen.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Restyles the tab labels, giving the active one the larger text, and shows the login
            // fragment.
            case R.id.btn_login:
                loginButton.setTextColor(Color.parseColor(""));
                registerButton.setTextColor(Color.parseColor(""));
                loginButton.setTextSize(18);
                registerButton.setTextSize(16);
                showFragment(0);
                break;
            case R.id.img_thirdLogin://微信第三方登录
                // WeChat login needs the agreement checkbox to be ticked.
                if (!agreed) {
                    ToastUtils.showShortToast(UserLoginActivity.this, "");
                    return;
                } else {
                    loginWeChat();
                }
                break;
            case R.id.img_login_close:
                // Closing the login screen goes to LegworkActivity and finishes this one.
                intent.setClass(UserLoginActivity.this, LegworkActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.user_protocol:
                // Both protocol links open Html_Text_Activity and differ only in the String extra
                // enterType: "15" for the user protocol view and "16" for the private one.
                intent.setClass(UserLoginActivity.this, Html_Text_Activity.class);
                intent.putExtra("enterType", "15");
                startActivity(intent);
                break;
            case R.id.private_protocol:
                intent.setClass(UserLoginActivity.this, Html_Text_Activity.class);
                intent.putExtra("enterType", "16");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
