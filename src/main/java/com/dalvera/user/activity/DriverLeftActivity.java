/*
 * Drives the side panel shown in driver mode. It shows the user's avatar, name, balance, order
 * badges, a banner of ads and a list of links from the server, and routes taps to other screens.
 * onCreate binds the views, then reads the stored session "key" and profile values. The banner and
 * side-bar requests run only when that key is set, while onResume refreshes the order counts on
 * every return to the screen. loadBanner fills five parallel lists that OnBannerClick reads by
 * slide position. loadInvitationCode stores the download_code that saveQrImage later loads, and
 * the mode-switch taps write "user_mode" before finishing this screen.
 */
package com.dalvera.user.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.ApplyBizActivity;
import com.dalvera.user.activity.GalraNix.BizLekActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.ADImageBean;
import com.dalvera.user.bean.LinkBean;
import com.dalvera.user.bean.OrderNumBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.InvitationDialog;
import com.dalvera.user.utils.GlideImageLoader;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.BitmapSaver;
import com.dalvera.user.utils.ActivityStackManager;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The five banner lists (imageUrls, jumpUrls, miniappIds, miniappPaths, jumpTypes) are always
 * appended together in loadBanner, so index i in each list describes the same slide; they are
 * never cleared, so a second loadBanner call would append after the first set.
 */
public class DriverLeftActivity extends SwipeBackActivity implements View.OnClickListener , OnBannerListener {
    private TextView tvDriverChange, tvDriverName;
    private TextView tvDriverBalance, tvOrderNum, tvOrderReleaseNum, tvOrderOngoingNum;
    private ImageView iconHead;
    private LinearLayout llUserLeft;
    private InvitationDialog codeDialog;
    private Banner banner;
    private String userPhoto, nickname;
    private String mobile, downloadCode;
    private SharedPreferences preferences;
    /**
     * Raw list of image URL strings handed straight to banner.setImages; its order is the slide
     * order that click positions refer to.
     */
    private List imageUrls = new ArrayList();
    private List<String> jumpUrls = new ArrayList<>();
    /**
     * Holds only the image bean of the most recently parsed ad; each loop pass in loadBanner
     * overwrites it.
     */
    private ADImageBean.AdImageBean adImage;
    /**
     * Replaced wholesale by each side-bar response and rendered by renderLinks.
     */
    private List<LinkBean> links = new ArrayList<>();
    private List<String> miniappIds = new ArrayList<>();
    private List<String> miniappPaths = new ArrayList<>();
    private List<String> jumpTypes = new ArrayList<>();
    /**
     * Recreated on every mini program launch rather than kept from onCreate.
     */
    private IWXAPI wxApi;

    /**
     * Hands the URL to whichever installed app handles ACTION_VIEW for its scheme, so the page
     * opens outside this app, unlike openWebView.
     */
    private void openBrowser(String jumpUrl) {
        Intent intent = new Intent();
        Uri url = Uri.parse(jumpUrl);
        Intent intent1 = new Intent(Intent.ACTION_VIEW, url);
        startActivity(intent1);
    }

    /**
     * Opens the link inside the app; WebViewActivity receives it under the "url" extra.
     */
    private void openWebView(String jumpUrl) {
        Intent intent = new Intent();
        intent.setClass(this,WebViewActivity.class);
        intent.putExtra("url",jumpUrl);
        startActivity(intent);
    }

    /**
     * Must run after initView, because it uses banner, tvDriverName and iconHead, which are only
     * found there. The invitation dialog is created once here and its two views report to this
     * activity's onClick.
     */
    private void initData() {
        codeDialog = new InvitationDialog(this, true);
        codeDialog.saveView.setOnClickListener(this);
        codeDialog.invitationText.setOnClickListener(this);

        banner.setImageLoader(new GlideImageLoader());
        banner.setOnBannerListener(this);

        // Profile values default to "" so that the equals and isEmpty checks below never see null.
        preferences = DriverLeftActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);
        String integral = preferences.getString("integral", "0");
        String shop_status = preferences.getString("shops_status", "0");
        mobile = preferences.getString("mobile", "");
        nickname = preferences.getString("nickname", "");
        userPhoto = preferences.getString("userphoto", "");
        // Login is judged only by whether the stored session "key" is empty; the same key is sent
        // as access_token in every request below. When logged out, the placeholder avatar is shown
        // and no network loads start, so the banner and side bar keep their layout defaults.
        if (AppUtils.PrefsHelper.getString("key", "").equals("")) {
            tvDriverName.setText("未登陆");
            ImageLoaderUtils.displayImageWithPlaceholder("",iconHead, this, R.drawable.personal_center_gr);
        } else {
            // An empty photo path is passed as "" so the loader falls back to the
            // personal_center_gr placeholder.
            if (!userPhoto.equals("")) {
                ImageLoaderUtils.displayImageWithPlaceholder(userPhoto,iconHead, this, R.drawable.personal_center_gr);
            } else {
                ImageLoaderUtils.displayImageWithPlaceholder("",iconHead, this, R.drawable.personal_center_gr);
            }
            // The name line falls back to the mobile number when no nickname is stored.
            if (TextUtils.isEmpty(nickname)) {
                tvDriverName.setText(mobile);
            } else {
                tvDriverName.setText(nickname);
            }
            // Both requests start together and fill separate views, so their replies can arrive in
            // either order.
            loadSideBar();
            loadBanner();
        }
    }

    /**
     * Binds the views that later code writes to and routes every tappable row to onClick, where
     * the view id picks the action.
     */
    private void initView() {
        banner = findViewById(R.id.banner);
        iconHead = findViewById(R.id.icon_head);
        tvDriverChange = findViewById(R.id.tv_driver_change);
        tvDriverName = findViewById(R.id.tv_driver_name);
        tvDriverBalance = findViewById(R.id.tv_driver_balance);
        llUserLeft = findViewById(R.id.ll_user_left);
        tvOrderNum = findViewById(R.id.tv_order_num);
        tvOrderReleaseNum = findViewById(R.id.tv_order_release_num);
        tvOrderOngoingNum = findViewById(R.id.tv_order_ongoing_num);
        findViewById(R.id.fl_driver_left_sign).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.icon_head).setOnClickListener(this);
        findViewById(R.id.ll_driver_wellt).setOnClickListener(this);
        findViewById(R.id.ll_driver_recharge).setOnClickListener(this);
        findViewById(R.id.ll_order_release).setOnClickListener(this);
        findViewById(R.id.ll_order_ongoing).setOnClickListener(this);
        findViewById(R.id.ll_order_cancel).setOnClickListener(this);
        findViewById(R.id.ll_order_complete).setOnClickListener(this);
        findViewById(R.id.ll_driver_card).setOnClickListener(this);
        findViewById(R.id.ll_driver_invitaion).setOnClickListener(this);
        findViewById(R.id.ll_driver_install).setOnClickListener(this);
        findViewById(R.id.ll_driver_service).setOnClickListener(this);
        findViewById(R.id.tv_driver_change).setOnClickListener(this);
        findViewById(R.id.tv_driver_user).setOnClickListener(this);
    }

    //轮播广告图查询
    private void loadBanner() {
        // ad_position selects the banner slot to query; the location string and the session key go
        // along with it.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_type", "1");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("app_version", "1.0");
        params.put("location", AppUtils.getLocationString());
        params.put("ad_position", "center_index_banner");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "site/ad-list", params, new StringCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // Only code "0" counts as success; any other code hides the banner entirely.
                    if (code.equals("0")) {
                        // optString returns "" when "data" is missing, so an absent list stops
                        // here and leaves the banner as the layout set it.
                        if (jsonObject.optString("data").equals("")){
                            return;
                        }
                        JSONArray datalist = jsonObject.optJSONArray("data");
                        Log.e("TAG", "datalist: "+datalist);
                        // Each ad contributes exactly one slide, built from the first entry of its
                        // ad_image array. For example, two ads yield imageUrls of size 2, and
                        // banner positions 0 and 1 index all five lists.
                        for (int i = 0; i < datalist.length(); i++) {
                            JSONObject data = (JSONObject) datalist.get(i);
                            JSONArray ad_image = data.optJSONArray("ad_image");
                            adImage = JSON.parseObject(ad_image.get(0).toString(), ADImageBean.AdImageBean.class);
                            imageUrls.add(adImage.getUrl());
                            String jumpUrl = data.optString("jump_url");
                            jumpUrls.add(jumpUrl);

                            // Missing fields come back as "" from optString, so handleBannerJump
                            // receives empty strings rather than null.
                            String original_id = data.optString("miniapp_original_id");
                            miniappIds.add(original_id);
                            String jumpType = data.optString("jump_type");
                            jumpTypes.add(jumpType);
                            String pagePath =data.optString("miniapp_page_path");
                            miniappPaths.add(pagePath);
                        }
                        // Slides advance every 5000 ms; the images must be set before start() is
                        // called.
                        banner.setVisibility(View.VISIBLE);
                        banner.setDelayTime(5000);
                        banner.setImages(imageUrls);
                        banner.start();
                    } else {
                        banner.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    //查询订单统计
    private void loadOrderCount() {
        // Unlike the other requests, the key here defaults to "0", and the request is sent even
        // when no user is logged in.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.3");
        params.put("is_biz", "3");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/get-underway-order", params, new StringCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String code = jsonObject.optString("code");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // The data object is re-serialised and bound to OrderNumBean by fastjson; its
                    // show_data entries are then matched by their name text.
                    if (data != null) {
                        OrderNumBean orderNumBean = JSON.parseObject(String.valueOf(data), OrderNumBean.class);
                        if (orderNumBean != null && orderNumBean.getShow_data().size() > 0) {
                            for (int i = 0; i < orderNumBean.getShow_data().size(); i++) {
                                // The "发布中" entry feeds tvOrderNum and the "进行中" entry feeds
                                // tvOrderReleaseNum. A sum of "0" hides the badge, and any other
                                // string is shown as it is, e.g. sum "3" shows "3". Entries with
                                // other names are ignored, and tvOrderOngoingNum is never set
                                // here.
                                if ("发布中".equals(orderNumBean.getShow_data().get(i).getName())) {
                                    if (orderNumBean.getShow_data().get(i).getSum().equals("0")) {
                                        tvOrderNum.setVisibility(View.GONE);
                                    } else {
                                        tvOrderNum.setText(orderNumBean.getShow_data().get(i).getSum());
                                        tvOrderNum.setVisibility(View.VISIBLE);
                                    }
                                } else if ("进行中".equals(orderNumBean.getShow_data().get(i).getName())) {
                                    if (orderNumBean.getShow_data().get(i).getSum().equals("0")) {
                                        tvOrderReleaseNum.setVisibility(View.GONE);
                                    } else {
                                        tvOrderReleaseNum.setText(orderNumBean.getShow_data().get(i).getSum());
                                        tvOrderReleaseNum.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Guards again on the session key so that a direct call while logged out sends nothing.
     */
    private void loadSideBar() {
        if (TextUtils.isEmpty(AppUtils.PrefsHelper.getString("key", ""))) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.0");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/side-bar", params, new StringCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String is_biz = data.optString("is_biz");
                        String is_major = data.optString("is_major");
                        // Persists the business flags; the tv_driver_change branch of onClick
                        // reads is_biz from here, so until this reply arrives that branch sees an
                        // earlier stored value or "".
                        AppUtils.PrefsHelper.putString("is_biz", is_biz);
                        AppUtils.PrefsHelper.putString("is_major", is_major);
                        tvDriverBalance.setText(data.optString("user_balance"));
                        // The label switches to the apply-for-business text only when the user is
                        // not already a business (is_biz other than "1"); otherwise the layout's
                        // text stays.
                        if(!is_biz.equals("1")){
                            tvDriverChange.setText("申请商家版");
                        }
                        // A null parse result is replaced with an empty list so renderLinks can
                        // call size() and simply clear the container.
                        links = JSON.parseArray(data.optString("link"), LinkBean.class);
                        if (links == null) {
                            links = new ArrayList<>();
                        }
                        renderLinks(links);
                    } else {
                        ToastUtils.showShortToast(DriverLeftActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Network failures surface the error text as a toast, unlike the banner and order
                // requests, which stay silent.
                ToastUtils.showShortToast(DriverLeftActivity.this, error);
            }
        });
    }

    /**
     * Needs both storage permission and a downloadCode, which only a successful loadInvitationCode
     * sets; without either it returns without loading anything.
     */
    private void saveQrImage() {
        if (!PermissionDialog.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            ToastUtils.showShortToast(this, "请到设置中打开文件存储权限");
            return;
        }
        if (TextUtils.isEmpty(downloadCode)) return;
        Observable<Bitmap> observable = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> emitter) {
                try {
                    // Glide's into(width, height).get() blocks until a 375x490 bitmap is ready,
                    // which is why this runs inside an Observable instead of on the caller's
                    // thread.
                    Bitmap bitmap = Glide.with(DriverLeftActivity.this)
                            .asBitmap()
                            .load(downloadCode)
                            .into(375, 490)
                            .get();
                    // Emits one bitmap and completes; an ExecutionException or
                    // InterruptedException is routed to onError, which shows the failure toast.
                    emitter.onNext(bitmap);
                    emitter.onCompleted();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
        Observer<Bitmap> subscriber = new Observer<Bitmap>() {

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShortToast(DriverLeftActivity.this, "图片保存失败");
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(Bitmap bitmap) {
                // The boolean from saveToGallery alone decides which toast appears.
                if (BitmapSaver.saveToGallery(DriverLeftActivity.this, bitmap)) {
                    ToastUtils.showShortToast(DriverLeftActivity.this, "图片保存成功");
                } else {
                    ToastUtils.showShortToast(DriverLeftActivity.this, "图片保存失败");
                }
            }
        };

        // Loading runs on the io scheduler and the observer runs on the main thread, so the
        // gallery save and the toasts happen on the UI thread.
        observable.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Cases 0 to 4 and default all do the same thing: they read the parallel banner lists at the
     * clicked position and pass those entries on.
     */
    @Override
    public void OnBannerClick(int position) {
        switch (position){
            case 0:
                handleBannerJump(jumpTypes.get(0),miniappIds.get(0),miniappPaths.get(0),jumpUrls.get(0));
                break;
            case 1:
                handleBannerJump(jumpTypes.get(1),miniappIds.get(1),miniappPaths.get(1),jumpUrls.get(1));
                break;
            case 2:
                handleBannerJump(jumpTypes.get(2),miniappIds.get(2),miniappPaths.get(2),jumpUrls.get(2));
                break;
            case 3:
                handleBannerJump(jumpTypes.get(3),miniappIds.get(3),miniappPaths.get(3),jumpUrls.get(3));
                break;
            case 4:
                handleBannerJump(jumpTypes.get(4),miniappIds.get(4),miniappPaths.get(4),jumpUrls.get(4));
                break;
            default:
                handleBannerJump(jumpTypes.get(position),miniappIds.get(position),miniappPaths.get(position),jumpUrls.get(position));
                break;
        }
    }

    /**
     * Back does not return to the previous screen; it always starts SubstituteDriverActivity and
     * closes this one. The btn_back tap also comes through here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, SubstituteDriverActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * A single Intent is created per tap and retargeted by each branch. Branches wrapped in
     * App.helper.checkLogin start their screen only when that call returns true; wallet, recharge,
     * service, the marketing page and the mode switches are not wrapped.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            //签到
            case R.id.fl_driver_left_sign:
                if(App.helper.checkLogin(this)) {
                    intent.setClass(this, SignInActivity.class);
                    startActivity(intent);
                }
                break;
            //头像
            case R.id.icon_head:
                if(App.helper.checkLogin(this)) {
                    intent.setClass(this, UserInfoActivity.class);
                    // Started for a result with request code 5050.
                    startActivityForResult(intent, 5050);
                }
                break;
            //余额
            case R.id.ll_driver_wellt:
                intent.setClass(this, WalletActivity.class);
                intent.putExtra("type", "0");
                startActivity(intent);
                break;
            //充值
            case R.id.ll_driver_recharge:
                intent.setClass(this, RechargeBalanceActivity.class);
                intent.putExtra("type", "0");
                startActivity(intent);
                break;
            // The release row sends "ongoing" and the ongoing row sends "waitConfirm"; each order
            // row passes its filter under "unfinished_order" along with is_driver "139".
            case R.id.ll_order_release:
                if(App.helper.checkLogin(this)) {
                    intent.setClass(this, OrderIndexActivity.class);
                    intent.putExtra("unfinished_order", "ongoing");
                    intent.putExtra("is_driver", "139");
                    startActivity(intent);
                }
                break;
            //进行中
            case R.id.ll_order_ongoing:
                if(App.helper.checkLogin(this)) {
                    intent.setClass(this, OrderIndexActivity.class);
                    intent.putExtra("unfinished_order", "waitConfirm");
                    intent.putExtra("is_driver", "139");
                    startActivity(intent);
                }
                break;
            //已取消
            case R.id.ll_order_cancel:
                if(App.helper.checkLogin(this)) {
                    intent.setClass(this, OrderIndexActivity.class);
                    intent.putExtra("unfinished_order", "cancel");
                    intent.putExtra("is_driver", "139");
                    startActivity(intent);
                }
                break;
            //已完成
            case R.id.ll_order_complete:
                if(App.helper.checkLogin(this)) {
                    intent.setClass(this, OrderIndexActivity.class);
                    intent.putExtra("unfinished_order", "finished");
                    intent.putExtra("is_driver", "139");
                    startActivity(intent);
                }
                break;
            //优惠卡
            case R.id.ll_driver_card:
                if(App.helper.checkLogin(this)) {
                    intent.setClass(this, CouponHistoryActivity.class);
                    startActivity(intent);
                }
                break;
            //保存邀请二维码图片
            case R.id.ll_save_view:
                // Does nothing until an invitation code request has stored download_code.
                saveQrImage();
                break;
            //邀请
            case R.id.ll_driver_invitaion:
                // Fetches the code first; the dialog opens only after a successful reply.
                loadInvitationCode();
                break;
            //营销活动页
            case R.id.tv_invitation:
                // The page URL is the stored web_view_domain followed by a fixed path, with the
                // session key as session_key; if both are empty, the URL is just the path.
                String redirectUrl = AppUtils.PrefsHelper.getString("web_view_domain", "") + "/market/user-index?session_key=" + AppUtils.PrefsHelper.getString("key", "");
                intent.setClass(this, AllMaretingActivity.class);
                intent.putExtra("url", redirectUrl);
                startActivity(intent);
                break;
            case R.id.ll_driver_install:
                if(App.helper.checkLogin(this)) {
                    intent.setClass(this, InstallActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_driver_service:
                startActivity(new Intent(this,CommonProblemActivity.class));
                break;
            //切换商家版
            case R.id.tv_driver_change:
                // is_biz "1" comes from the last side-bar reply. In business mode the personal
                // home screen is closed, then BizLekActivity and BizUserLeftActivity are started
                // in that order, so the side panel opens on top of the business home. After that
                // the debug flag is set, user_mode becomes "1" and this screen finishes.
                if (AppUtils.PrefsHelper.getString("is_biz", "").equals("1")) {
                    if (com.blankj.utilcode.util.ActivityUtils.isActivityAlive(this)) {
                        com.blankj.utilcode.util.ActivityUtils.finishActivity(LegworkActivity.class);
                    }
                    intent.setClass(this, BizLekActivity.class);
                    startActivity(intent);
                    intent.setClass(this, BizUserLeftActivity.class);
                    startActivity(intent);
                    ApiConfig.debugFlag = true;
                    AppUtils.PrefsHelper.putString("user_mode", "1");
                    finish();
                } else {
                    // Users without the business flag are sent to the application form instead.
                    intent.setClass(this, ApplyBizActivity.class);
                    startActivity(intent);
                }
                break;
            //切换个人版
            case R.id.tv_driver_user:
                // Mirror of the business switch: it closes the business home, opens
                // LegworkActivity with UserLeftActivity on top and stores user_mode "0".
                // ApiConfig.debugFlag is left unchanged here.
                if (com.blankj.utilcode.util.ActivityUtils.isActivityAlive(this)) {
                    com.blankj.utilcode.util.ActivityUtils.finishActivity(BizLekActivity.class);
                }
                intent.setClass(this, LegworkActivity.class);
                startActivity(intent);
                intent.setClass(this, UserLeftActivity.class);
                startActivity(intent);
                AppUtils.PrefsHelper.putString("user_mode", "0");
                finish();
                break;
        }
    }

    /**
     * The order matters: setContentView must come before initView's lookups, and initView before
     * initData, which uses the found views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_left);
        ActivityStackManager.getInstance().addActivity(this);
        initStatusBar();
        initView();
        initData();
    }

    /**
     * Runs after onCreate as well, so order counts load on first show and again each time the
     * screen returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadOrderCount();
    }

    /**
     * Clears the container first, so a later side-bar reply replaces the previous links instead of
     * adding to them. Each link becomes a TextView whose icon arrives asynchronously and is
     * attached above the text once loaded.
     */
    private void renderLinks(List<LinkBean> links) {
        llUserLeft.removeAllViews();
        if (links.size() > 0) {
            for (int i = 0; i < links.size(); i++) {
                TextView textView = new TextView(this);
                final int index = i;
                // index is copied to a final local so the click listener below opens the link at
                // this row's position.
                Glide.with(this).asBitmap().load(links.get(i).link_img).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
                        // The icon is scaled to a square whose side is the x66 dimension converted
                        // to whole pixels; setBounds is needed because setCompoundDrawables uses
                        // the drawable's bounds as given.
                        drawable.setBounds(0, 0,  (int)getResources().getDimension(R.dimen.x66),  (int)getResources().getDimension(R.dimen.x66));
                        textView.setCompoundDrawables(null,drawable,null,null);
                        textView.setCompoundDrawablePadding(20);
                    }
                });
                // Every item except the last gets a 40 px right margin, e.g. with 3 links the
                // first two are spaced and the last keeps default layout params.
                if (i != links.size() - 1) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0,0,40,0); //4个参数按顺序分别是左上右下
                    textView.setLayoutParams(layoutParams);
                }
                textView.setText(links.get(i).link_name);
                textView.setTextColor(Color.parseColor("#000000"));
                textView.setTextSize(12);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(DriverLeftActivity.this, UserLeftWebActivity.class);
                        // Reads from the list passed to this method, which is the same list
                        // loadSideBar stores in the field.
                        intent.putExtra("url", links.get(index).link_url);
                        startActivity(intent);
                    }
                });
                llUserLeft.addView(textView);
            }
        }
    }
    /**
     * Shows a progress dialog, then dismisses it on both success and error before handling the
     * reply. Uses the uploadApiV1 base rather than apiV1.
     */
    public void loadInvitationCode() {
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        HashMap<String, String> params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));

        ApiRequest.postWithRetry(ApiConfig.uploadApiV1 + "user/get-code", params, new StringCallback() {
            @Override
            public void onSuccess(String t) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // The dialog opens first and the show_code image loads into it with a
                        // white placeholder; download_code is kept for a later saveQrImage.
                        codeDialog.showDialog();
                        ImageLoaderUtils.displayImageWithPlaceholder(data.optString("show_code"),codeDialog.qrCodeImage, DriverLeftActivity.this, R.color.white);
                        downloadCode = data.optString("download_code");
                    } else {
                        ToastUtils.showShortToast(DriverLeftActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Errors only dismiss the progress dialog; no message is shown to the user.
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
            }
        });
    }

    /**
     * Applies only on API 21 and above, where setStatusBarColor exists: a transparent status bar
     * with light-mode icons.
     */
    public void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            com.dalvera.user.utils.StatusBarUtils.setLightStatusBar(this);
        }
    }

    /**
     * type "1" opens jumpUrl in an outside browser, "2" opens it in the in-app web view, and "3"
     * launches a WeChat mini program with userName as its original id. Any other type, or an empty
     * target, does nothing. Values from loadBanner come through optString, so they are "" rather
     * than null.
     */
    private void handleBannerJump(String type,String userName,String path,String jumpUrl) {
        if (type.equals("1")) {
            //跳转URL
            if (jumpUrl != null && !jumpUrl.equals("")){
                openBrowser(jumpUrl);
            }
        }else if (type.equals("2")){
            //打开内部链接
            if (jumpUrl != null && !jumpUrl.equals("")) {
                openWebView(jumpUrl);
            }
        }else if (type.equals("3")) {
            //打开小程序
            if (userName != null && !userName.equals("")){
                launchMiniProgram(userName,path);
            }
        }
    }


    /**
     * If WeChat is not installed, only a toast is shown. Otherwise the request carries the
     * original id, the page path and the release program type and is sent through the WeChat SDK.
     */
    private void launchMiniProgram(String userName,String path) {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showShortToast(this, "你还没有安装微信客户端！");
        } else {
            req.userName = userName; //小程序原始id
            req.path = path;            //拉起小程序页面的路径
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            wxApi.sendReq(req);
        }
    }
}
