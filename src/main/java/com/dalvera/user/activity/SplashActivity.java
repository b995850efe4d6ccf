/*
 * Runs the launch screen: an optional privacy dialog, then push and preference setup, then a
 * choice between a guide screen, a timed ad and direct entry. onCreate shows the dialog until the
 * user agrees; otherwise it calls initialize at once. initialize posts a handler message that runs
 * goToGuide on a first run and showAd after that. It also starts the ad and config requests. The
 * ad countdown ends in enterApp, as does the skip area or returning from an ad link. enterApp
 * sends users with no stored key to login; otherwise loadSideBar asks the server which home screen
 * to open.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.BizLekActivity;
import com.dalvera.user.activity.majorclient.MajorHomeActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.HotCityBean;
import com.dalvera.user.bean.SplashAdBean;
import com.dalvera.user.customizedialog.PrivacyProtocolDialog;
import com.dalvera.user.customizeview.SplashView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.SharedPreferenceHelper;
import com.dalvera.user.utils.SplashAdManager;
import com.dalvera.user.utils.ToastUtils;
import com.igexin.sdk.PushManager;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页
 */
public class SplashActivity extends Activity implements View.OnClickListener {

    /**
     * Set in initialize, so it stays null while the privacy dialog is open; the timer callbacks
     * and ad clicks depend on initialize having run.
     */
    private SplashView splashView;
    private SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * Set only by showAd when at least one ad is cached, and null otherwise, which is why every
     * cancel is guarded.
     */
    private SplashCountDownTimer countDownTimer;

    /**
     * Never null after initialize, because it falls back to the stored value with an empty-string
     * default.
     */
    private String clientId;
    private String versionName;

    private PrivacyProtocolDialog privacyDialog;

    boolean isFirstIn = false;

    boolean isFirstPrivate = false;

    /**
     * Non-null means showAd picked an ad; onRestart relies on this to enter the app when the user
     * comes back from the ad's link.
     */
    private SplashAdBean splashAd = null;

    /**
     * Maps message codes to steps: 1000 shows the ad, 1001 opens the guide, 1992 enters the app,
     * and 1991 and 1990 both run initialize. Posting the step runs it on a later pass of the main
     * loop, not inside initialize.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1991:// 初始化
                    initialize();
                    break;
                case 1992:// 进入app
                   enterApp();
                    break;
                case 1000:
                    showAd();
                    break;
                case 1001:
                    goToGuide();
                    break;
                case 1990:
                    initialize();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * An empty stored "key" counts as logged out and goes to login. Any other value is checked by
     * the server in loadSideBar, which finishes this activity itself.
     */
    private void enterApp() {
            if (AppUtils.prefsHelper.getString("key", "").equals("")){
                Intent intent = new Intent(this, UserLoginActivity.class);
                startActivity(intent);
                finish();
            } else{
                loadSideBar();
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 已被带到前台时直接结束，不重复启动
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_guide);

        // The dialog is built on every launch because the rl_agree branch of onClick dismisses it;
        // only its agree layout is wired to this activity.
        privacyDialog = new PrivacyProtocolDialog(SplashActivity.this,false);
        privacyDialog.agreeLayout.setOnClickListener(this);

        // Defaults to true, so a fresh install shows the dialog and holds off initialize until the
        // user taps agree.
        isFirstPrivate = AppUtils.prefsHelper.getBoolean("isFirstPrivate", true);
        if (isFirstPrivate){
            privacyDialog.showDialog();
        } else{
            initialize();
        }

    }

    /**
     * 初始化函数
     */
    private void initialize() {
        splashView = (SplashView) findViewById(R.id.img_guide);
        splashView.setOnClickListener(this);
        splashView.getLinearLayout().setOnClickListener(this);

        // Full screen is applied here, so it takes effect only once the privacy dialog has been
        // accepted or skipped.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sharedPreferenceHelper = new SharedPreferenceHelper(
                getApplicationContext());
        // Resets the "backstage" flag in the "user" preferences file on each start; apply writes
        // it asynchronously.
        SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
        editor.putBoolean("backstage", false);
        editor.apply();

        //获取getui的clientid
        if (PushManager.getInstance().getClientid(this) != null) {
            // A non-null push client id is cached, so a later launch where getClientid returns
            // null can fall back to it.
            clientId = PushManager.getInstance().getClientid(this);
            AppUtils.prefsHelper.putString("clientid", clientId);
        } else {
            clientId = AppUtils.prefsHelper.getString("clientid", "");
        }
        // 储存 clientid
        if (!clientId.equals("")) {
            App.tearDown();
            sharedPreferenceHelper.setClientId(clientId);
        } else {
            App.warmUp();
            sharedPreferenceHelper.setClientId("");
        }

        // Defaults to true when absent, so a fresh install takes the guide path.
        isFirstIn = AppUtils.prefsHelper.getBoolean("isFirstIn", true);
        // A failed package lookup yields an empty version name rather than null, so the stored
        // "version" is never null.
        PackageInfo p = getPackageInfo();
        if (p == null) {
            versionName = "";
        } else {
            versionName = p.versionName;
        }

        // On a first run the ads are fetched by goToGuide instead. Otherwise showAd works from the
        // ads SplashAdManager already holds, while loadAd only rewrites that cache.
        if (isFirstIn) {
            handler.sendEmptyMessage(1001);
        } else {
            handler.sendEmptyMessage(1000);
            // 获取启动页广告
            loadAd("");
        }

        //记录版本号，使用SharedPreferences保存一个版本好
        AppUtils.prefsHelper.putString("version", versionName);
        // 应用环境配置
        loadConfig();
    }



    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Tapping the ad stops the countdown and opens its link. open_type 0 opens it in
            // WebViewActivity and 1 uses the system ACTION_VIEW handler; other types do nothing.
            // This activity stays open, so onRestart enters the app when the user returns.
            case R.id.img_guide:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (splashAd != null && splashAd.getOpen_link() != null) {
                    if (splashAd.getOpen_type() == 0) {
                        intent.setClass(this, WebViewActivity.class);
                        intent.putExtra("url", splashAd.getOpen_link());
                        startActivity(intent);
                    } else if (splashAd.getOpen_type() == 1) {
                        Uri uri = Uri.parse(splashAd.getOpen_link());
                        Intent intent_ = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent_);
                    }
                }
                break;
            // Cancelling first stops onFinish from calling enterApp a second time after this skip.
            case R.id.ll_finish:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                enterApp();
                break;

            // Agreeing is stored so later launches go straight to initialize, and then the same
            // setup runs as on an already-accepted start.
            case R.id.rl_agree:
                AppUtils.prefsHelper.putBoolean("isFirstPrivate",false);

                privacyDialog.dialog.dismiss();

                initialize();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps a queued 1000 or 1001 from running showAd or goToGuide
        // on a destroyed activity; the timer is cancelled for the same reason.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back after an ad link was opened skips the rest of the countdown and enters the
        // app; with no chosen ad, a restart does nothing.
        if (splashAd != null) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            enterApp();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // 获取启动页广告
    private void loadAd(String ad_position) {
        // Fetches start-screen ads and replaces the local cache only when the list is non-empty,
        // so an empty response keeps the previous ads. Any code-0 reply sets startup_ad to "1",
        // which showAd needs before it shows an image. Errors and parse failures are silently
        // dropped.
        String url = ApiConfig.apiV1 + "site/ad-list";
        //配置POST请求的URL
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The access token is sent only when a login key is stored.
        if (!AppUtils.prefsHelper.getString("key", "").equals(""))
            params.put("access_token", AppUtils.prefsHelper.getString("key", ""));
        params.put("app_type", "2");
        params.put("app_version", "1.0");
        // The method's argument fills the location parameter, while ad_position is fixed to the
        // start-screen slot; both callers here pass an empty string.
        params.put("location", ad_position);
        params.put("ad_position", "start_app");
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String returnData) {
                try {
                    JSONObject GetReturnMessage = new JSONObject(returnData);
                    String code = GetReturnMessage.getString("code");
                    if (code.equals("0")) {
                        List<SplashAdBean> list = new ArrayList<SplashAdBean>();
                        list = JSON.parseArray(GetReturnMessage.optString("data"), SplashAdBean.class);
                        if (list != null && list.size() > 0) {
                            SplashAdManager.getInstance().clearAll();
                            SplashAdManager.getInstance().saveAll(list);
                        }
                        // 记录启动页广告标识（0：不需展示；1：需要展示）
                        AppUtils.prefsHelper.putString("startup_ad", "1");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String returnData) {
            }
        });
    }

    /**
     * 初始化应用程序一些配置信息
     */
    private void loadConfig() {
        // Copies service settings from the reply's data object into preferences for other screens.
        // A non-zero code uploads an error log and shows the server message; any exception or
        // request error shows a generic failure toast.
        String url = ApiConfig.apiV1 + "site/user-config";
        //配置POST请求的URL
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("api_version", "1.0");
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String returnData) {
                try {
                    JSONObject GetReturnMessage = new JSONObject(returnData);
                    String code = GetReturnMessage.optString("code");
                    String message = GetReturnMessage.optString("message");
                    if (code.equals("0")) {

                        // optJSONObject gives null when data is missing; the next line then
                        // throws, and the catch below turns that into the failure toast.
                        JSONObject dataObj = GetReturnMessage.optJSONObject("data");
                        AppUtils.prefsHelper.putString("service_tel", dataObj.optString("platform_phone"));//平台电话
                        AppUtils.prefsHelper.putString("service_time", dataObj.optString("service_time"));//服务时间
                        AppUtils.prefsHelper.putString("web_view_domain", dataObj.optString("web_view_domain"));//网页域名
                        AppUtils.prefsHelper.putString("chat_link", dataObj.optString("chat_link"));//聊天链接
                        AppUtils.prefsHelper.putString("check_evaluate_share", dataObj.optString("check_evaluate_share"));
                        AppUtils.prefsHelper.putString("is_invited", dataObj.optString("is_invited"));

                        List<HotCityBean> hotCityList = new ArrayList<>();
                        hotCityList = JSON.parseArray(dataObj.optString("hot_city"), HotCityBean.class);
                        AppUtils.prefsHelper.putList("hot_city", hotCityList);//热点城市
                    } else {
                        DeviceUtils.uploadErrorLog(url,params.toString(),returnData);
                        ToastUtils.showShortToast(SplashActivity.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(SplashActivity.this, "获取基础配置信息失败!");
                }
            }

            @Override
            public void onError(String returnData) {
                ToastUtils.showShortToast(SplashActivity.this, "获取基础配置信息失败!");
            }
        });
    }

    /**
     * Asks the server which home screen this account uses and stores is_biz and is_major for later
     * screens. A non-zero code wipes the stored credentials, uploads an error log and opens login.
     * A network error shows a toast and closes the activity without opening another screen.
     */
    private void loadSideBar() {
        // 获取用户类型，决定进入的页面
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppUtils.prefsHelper.getString("key", ""));
        params.put("api_version", "1.0");

        String url = ApiConfig.apiV1 + "user/side-bar";
        // 配置POST请求的URL
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String returnData) {
                try {
                    Intent intent = new Intent();
                    JSONObject GetReturnMessage = new JSONObject(returnData);
                    String code = GetReturnMessage.optString("code");
                    String message = GetReturnMessage.optString("message");
                    // Routing: is_major "1" goes to MajorHomeActivity. Otherwise, is_biz "1" goes
                    // to LegworkActivity when user_mode is "0", else to BizLekActivity. Everything
                    // else goes to LegworkActivity.
                    if (code.equals("0")) {
                        JSONObject dataObj = GetReturnMessage.optJSONObject("data");
                        String is_biz = dataObj.optString("is_biz");
                        String is_major = dataObj.optString("is_major");

                        AppUtils.prefsHelper.putString("is_biz", is_biz);
                        AppUtils.prefsHelper.putString("is_major", is_major);

                        if (is_major.equals("1")) {
                            // 跳转中心端
                            intent.setClass(SplashActivity.this,
                                    MajorHomeActivity.class);
                        } else {
                            if (is_biz.equals("1")) {
                                // user_mode defaults to "1", so a business account with no stored
                                // mode opens BizLekActivity.
                                if (AppUtils.prefsHelper.getString("user_mode", "1").equals("0")) {
                                    // 跳转到闪送端
                                    intent.setClass(SplashActivity.this,
                                            LegworkActivity.class);
                                } else {
                                    // 默认跳转业务端
                                    intent.setClass(SplashActivity.this,
                                            BizLekActivity.class);
                                }
                            }else{
                                intent.setClass(SplashActivity.this,
                                        LegworkActivity.class);
                            }
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        // Clearing "key" here makes the next enterApp treat the user as logged
                        // out.
                        AppUtils.prefsHelper.putString("id", "");
                        AppUtils.prefsHelper.putString("password", "");
                        AppUtils.prefsHelper.putString("nickname", "");
                        AppUtils.prefsHelper.putString("sex", "");
                        AppUtils.prefsHelper.putString("key", "");
                        AppUtils.prefsHelper.putString("userphoto", "");
                        DeviceUtils.uploadErrorLog(url,params.toString(),returnData);
                        Intent intent_ = new Intent(SplashActivity.this,
                                UserLoginActivity.class);
                        startActivity(intent_);
                        finish();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so this activity stays open and opens no
                    // other screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String returnData) {
                ToastUtils.showShortToast(SplashActivity.this, "网络请求失败，请稍后重试!");
                finish();
            }
        });
    }

    /**
     * Counts down the ad display, showing whole seconds left on the splash view and entering the
     * app when the time runs out.
     */
    class SplashCountDownTimer extends CountDownTimer {

        public SplashCountDownTimer(long millisInFuture,
                                    long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // A view set to GONE takes no clicks, so the skip area can no longer trigger a second
            // enterApp.
            splashView.getLinearLayout().setVisibility(View.GONE);
            enterApp();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the time left: 3999 ms shows "3" and 999 ms shows "0", so
            // the label reads one less than the seconds rounded up.
            splashView.getTextView().setText(
                    millisUntilFinished / 1000 + "");
        }

    }

    // 进入引导页
    private void goToGuide() {
        // 获取启动页广告
        loadAd("");
        // Ads are still requested on this path so the cache is filled for the next launch, then
        // the guide screen replaces this one.
        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    // 展示启动页广告
    private void showAd() {
        List<SplashAdBean> list = new ArrayList<SplashAdBean>();
        list = SplashAdManager.getInstance().loadAll();
        // With no cached ads the ad step is skipped and the app is entered at once.
        if (list == null || list.size() <= 0) {
            enterApp();
        } else {
            // A 4000 ms total with a tick every 1000 ms drives the countdown label.
            countDownTimer = new SplashCountDownTimer(4000, 1000);
            // 随机取出列表中的某一广告
            splashAd = list.get(new Random().nextInt(list.size()));
            // The image appears only when the ad has a URL and a past loadAd set startup_ad to
            // "1"; otherwise nothing is shown, but the countdown below still runs.
            if (!TextUtils.isEmpty(splashAd.getPic_url()) && AppUtils.prefsHelper.getString("startup_ad", "0").equals("1")) {
                // Memory and disk caching are both turned off, so the image is loaded again on
                // every launch.
                splashView.setVisibility(View.VISIBLE);
                // 显示广告图片
                Glide.with(this).load(splashAd.getPic_url()).apply(new RequestOptions().skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(splashView.getImageView());
            }
            countDownTimer.start();
        }
    }

    /**
     * 获取应用包信息
     */
    public PackageInfo getPackageInfo() {
        // Returns null instead of throwing when the lookup fails, and initialize turns that into
        // an empty version name.
        PackageInfo pi = null;
        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(getPackageName(), 0);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
