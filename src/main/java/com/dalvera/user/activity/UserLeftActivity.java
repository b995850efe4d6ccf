/*
 * Builds the user's personal-center screen: it fills the header from cached login data, then asks
 * the server for side-bar info, ad banners, order counts and the user profile, and sends taps on
 * to other screens. onCreate must call initView before initData, because initData writes into the
 * views initView looks up, and bindClickListeners creates the invitation dialog that
 * showInvitationCode later fills. loadAdBanners fills the banner image list plus four parallel
 * lists that OnBannerClick reads by position and hands to handleBannerJump. loadSideBar stores
 * is_biz and is_major in preferences for onClick's mode switches, and showInvitationCode stores
 * downloadCode for saveQrCodeImage.
 */
package com.dalvera.user.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.ApplyBizActivity;
import com.dalvera.user.activity.GalraNix.BizLekActivity;
import com.dalvera.user.activity.majorclient.ApplyMajorActivity;
import com.dalvera.user.activity.majorclient.MajorHomeActivity;
import com.dalvera.user.activity.trucks.trucksOrder.TrucksOrderIndexActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.ADImageBean;
import com.dalvera.user.bean.LinkBean;
import com.dalvera.user.bean.OrderNumBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.InvitationDialog;
import com.dalvera.user.customizedialog.SelectShareDialog;
import com.dalvera.user.customizeview.CircleImageView;
import com.dalvera.user.utils.ActivityStackManager;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.BitmapSaver;
import com.dalvera.user.utils.GlideImageLoader;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:我的
 */

public class UserLeftActivity extends SwipeBackActivity implements View.OnClickListener, OnBannerListener {
    /**
     * Side-bar link entries from the last loadSideBar response; replaced wholesale on each success
     * and never left null, because a null parse result becomes an empty list.
     */
    private List<LinkBean> linkBeans = new ArrayList<>();
    private LinearLayout llUserLeft;
    private Banner banner;
    private ADImageBean.AdImageBean adImageBean;
    /**
     * Banner image URLs in display order; index i here matches index i in the four lists below,
     * which is what OnBannerClick relies on.
     */
    private List bannerImages = new ArrayList();
    /**
     * Per-banner jump data, filled in the same loop as bannerImages: target URL, mini program id,
     * mini program path and jump type ("1", "2" or "3" as read by handleBannerJump).
     */
    private List<String> bannerUrls = new ArrayList<>();
    private List<String> bannerMiniappIds = new ArrayList<>();
    private List<String> bannerMiniappPaths = new ArrayList<>();
    private List<String> bannerJumpTypes = new ArrayList<>();
    // IWXAPI 是第三方app和微信通信的openApi接口
    private IWXAPI wxApi;
    /**
     * Created once in bindClickListeners and reused on every showInvitationCode call, so it must
     * exist before the invitation row can be tapped.
     */
    private InvitationDialog shareCodeDialog;
    /**
     * URL of the downloadable QR image from the last get-code response; stays null until that
     * request succeeds, and saveQrCodeImage does nothing while it is empty.
     */
    private String downloadCode;

    /**
     * Hands the URL to the system with ACTION_VIEW, so whichever app handles that URI scheme opens
     * it rather than this app.
     */
    private void openUrlInBrowser(String url) {
        Intent intent = new Intent();
        Uri content_url = Uri.parse(url);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * 打开应用内 WebView
     */
    private void openWebView(String url) {
        Intent intent = new Intent();
        // The target screen reads the address from the "url" extra.
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Refreshes the header from the "user" preferences and, only when a login key is saved, loads
     * the side bar and banners; it runs again from onActivityResult, so each step must tolerate
     * repeat calls.
     */
    private void initData() {
        Time now;
        now = new Time();
        now.setToNow();
        // Kept in the prefs field; mobile, nickname and userPhoto come from here, while the login
        // key comes from AppUtils.PrefsHelper instead.
        prefs = this.getSharedPreferences("user", MODE_PRIVATE);
        this.getSharedPreferences("shops", MODE_PRIVATE);
        prefs.getString("integral", "0");
        prefs.getString("shops_status", "0");
        mobile = prefs.getString("mobile", "");
        nickname = prefs.getString("nickname", "");
        userPhoto = prefs.getString("userphoto", "");
        prefs.getInt("currentDay", 0);
        String key = AppUtils.PrefsHelper.getString("key", "");
        // An empty key means no login: the header shows the not-logged-in state and neither
        // loadSideBar nor loadAdBanners is called, so the banner and link row keep whatever they
        // last showed.
        if (key.equals("")) {
            showNotLoggedIn();
        } else {
            //用户头像显示
            if (!userPhoto.equals("")){
                // Both branches use the same placeholder; with userPhoto empty, "" is passed as
                // the address.
                ImageLoaderUtils.displayImageWithPlaceholder(userPhoto, iconHead, this, R.drawable.personal_center_gr);
            }else {
                ImageLoaderUtils.displayImageWithPlaceholder("", iconHead, this, R.drawable.personal_center_gr);
            }
            // Falls back to the phone number when no nickname is saved, e.g. nickname "" and
            // mobile "138..." shows the number.
            if (TextUtils.isEmpty(nickname)) {
                tvUname.setText(mobile);
            } else {
                tvUname.setText(nickname);
            }
            //获取侧边栏信息
            loadSideBar();
            loadAdBanners();
        }
        // Runs whether or not a key exists; the request then sends "0" as the token.
        checkGalraNixApply();
    }


    /**
     * Must run before initData and bindClickListeners, which both use these fields.
     */
    private void initView() {
        iconHead = findViewById(R.id.icon_head);
        tvRecharge = findViewById(R.id.tv_recharge);
        tvUname = findViewById(R.id.tv_uname);
        tvBalance = findViewById(R.id.tv_balance);
        llUserLeft = findViewById(R.id.ll_user_left);
        btnBack = findViewById(R.id.btn_back);
        tvOrderNum = findViewById(R.id.tv_order_num);
        tvOrderReleaseNum = findViewById(R.id.tv_order_release_num);
        tvOrderOngoingNum = findViewById(R.id.tv_order_ongoing_num);
        llOrder = findViewById(R.id.ll_order);
        llOrderRelease = findViewById(R.id.ll_order_release);
        llOrderOngoing = findViewById(R.id.ll_order_ongoing);
        llOrderComplete = findViewById(R.id.ll_order_complete);
        llGalranixCard = findViewById(R.id.ll_galranix_card);
        llInvitation = findViewById(R.id.ll_invitaion);
        llService = findViewById(R.id.ll_service);
        llInstall = findViewById(R.id.ll_install);
        llTrucks = findViewById(R.id.ll_trucks);
        tvChange = findViewById(R.id.tv_change);
        tvJoin = findViewById(R.id.tv_join);
        flUserLeftSign = findViewById(R.id.fl_user_left_sign);

        banner = findViewById(R.id.banner);
        // The loader and click listener are set before any images arrive, so loadAdBanners only
        // has to supply URLs and call start.
        banner.setImageLoader(new GlideImageLoader());
        banner.setOnBannerListener(this);
    }

    /**
     * Requests the ads for the "center_index_banner" position and rebuilds the banner from them.
     */
    private void loadAdBanners() {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_type", "1");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("app_version", "1.0");
        params.put("location", AppUtils.getLocationString());
        params.put("ad_position", "center_index_banner");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "site/ad-list", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // Any code other than "0" hides the banner; a JSON parse failure leaves it as
                    // it was.
                    if (code.equals("0")) {
                        // An empty or missing "data" returns early, keeping the previous banner
                        // images and visibility.
                        if (jsonObject.optString("data").equals("")){
                            return;
                        }
                        JSONArray datalist = jsonObject.optJSONArray("data");
                        Log.e("UserLeftActivity", "datalist: " + datalist);
                        // All five lists are cleared together before refilling, so they stay the
                        // same length after the loop and a reload never appends duplicates.
                        bannerImages.clear();
                        bannerUrls.clear();
                        bannerMiniappIds.clear();
                        bannerJumpTypes.clear();
                        bannerMiniappPaths.clear();
                        for (int i = 0; i < datalist.length(); i++) {
                            JSONObject dataItem = (JSONObject) datalist.get(i);

                            JSONArray ad_image = dataItem.optJSONArray("ad_image");
                            // Only the first image of each ad's ad_image array is used;
                            // adImageBean holds the last ad's image after the loop.
                            adImageBean = JSON.parseObject(ad_image.get(0).toString(), ADImageBean.AdImageBean.class);

                            bannerImages.add(adImageBean.getUrl());

                            // optString turns a missing field into "", so the lists never hold
                            // null and handleBannerJump can call equals on the jump type.
                            String appUrl = dataItem.optString("jump_url");
                            bannerUrls.add(appUrl);
                            String miniapp_original_id = dataItem.optString("miniapp_original_id");
                            bannerMiniappIds.add(miniapp_original_id);
                            String jump_type = dataItem.optString("jump_type");
                            bannerJumpTypes.add(jump_type);
                            String miniapp_page_path = dataItem.optString("miniapp_page_path");
                            bannerMiniappPaths.add(miniapp_page_path);
                        }

                        banner.setVisibility(View.VISIBLE);
                        // Slides advance every 5000 ms, i.e. every 5 seconds.
                        banner.setDelayTime(5000);
                        banner.setImages(bannerImages);
                        banner.start();
                    } else {
                        // Hidden with GONE, so the banner takes no layout space.
                        banner.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Posts the saved key, or "0" when none is saved, and reads data.status only when code is "0".
     */
    private void checkMajorApply() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "major/major-apply-check", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    JSONObject data = jsonObject.optJSONObject("data");

                    if (code.equals("0")) {
                        String status = data.optString("status");
                        if (status.equals("0")) {

                        } else if (status.equals("1")) {

                        } else if (status.equals("2")) {

                        } else if (status.equals("3")) {

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: views are looked up, then filled, then listeners and the invitation
        // dialog are set up before any network reply can use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_left);
        setStatusBar(getResources().getColor(R.color.txt_FDF2EC));
        initView();
        initData();
        bindClickListeners();
        //将此页面加入页面管理器
        ActivityStackManager.getInstance().addActivity(this);
        // Its result is only cached in preferences, not shown here.
        fetchUserInfo();
        checkMajorApply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //将此页面移除页面管理器
        ActivityStackManager.getInstance().removeActivity(this);
    }

    /**
     * Counts are fetched on every resume, so they refresh when the user comes back from an order
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        //获取订单统计数据
        loadOrderCounts();
    }


    /**
     * Rebuilds the link row from the list: each entry becomes a TextView with its icon above the
     * text, and tapping it opens UserLeftWebActivity with that entry's link_url.
     */
    private void addLinkButtons(final List<LinkBean> list) {
        // Removing old views first keeps repeat calls from stacking duplicate links; an empty list
        // leaves the row empty.
        llUserLeft.removeAllViews();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TextView tv = new TextView(this);
                final int finalI = i;

                // The icon arrives asynchronously, so the text may show briefly without it; the
                // drawable is sized to a square of the x66 dimension.
                Glide.with(this).asBitmap().load(list.get(i).link_img).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
                        drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.x66), (int) getResources().getDimension(R.dimen.x66));
                        tv.setCompoundDrawables(null, drawable, null, null);
                        tv.setCompoundDrawablePadding(20);
                    }
                });
                // Every view except the last gets a 40 px right margin; with three links, the
                // first two are spaced and the last keeps default parameters.
                if (i == list.size() - 1) {

                } else {
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearParams.setMargins(0, 0, 40, 0);
                    tv.setLayoutParams(linearParams);
                }

                tv.setText(list.get(i).link_name);
                tv.setTextColor(Color.parseColor("#000000"));
                tv.setTextSize(12);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(UserLeftActivity.this, UserLeftWebActivity.class);
                        // finalI captures the loop index so each listener reads its own entry when
                        // clicked later.
                        intent.putExtra("url", list.get(finalI).link_url);
                        startActivity(intent);
                    }
                });
                llUserLeft.addView(tv);
            }
        }
    }

    /**
     * Sends every listed view to this activity's onClick, so each id must have a case there to do
     * anything.
     */
    private void bindClickListeners() {
        iconHead.setOnClickListener(this);
        tvRecharge.setOnClickListener(this);
        tvBalance.setOnClickListener(this);
        flUserLeftSign.setOnClickListener(this);
        llOrder.setOnClickListener(this);
        llOrderRelease.setOnClickListener(this);
        llOrderOngoing.setOnClickListener(this);
        llOrderComplete.setOnClickListener(this);
        llGalranixCard.setOnClickListener(this);
        llInvitation.setOnClickListener(this);
        llService.setOnClickListener(this);
        llInstall.setOnClickListener(this);
        //sendTrucks
        llTrucks.setOnClickListener(this);
        tvChange.setOnClickListener(this);
        tvJoin.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // The dialog's save view and invitation text also report to onClick, so onClick must not
        // assume the clicked view is in this layout.
        shareCodeDialog = new InvitationDialog(this, true);
        shareCodeDialog.saveView.setOnClickListener(this);
        shareCodeDialog.invitationText.setOnClickListener(this);

        findViewById(R.id.tv_driver).setOnClickListener(this);
        SelectShareDialog selectShareDialog = new SelectShareDialog(this);
    }


    /**
     * Shows the fixed "未登陆" label and the default avatar placeholder.
     */
    private void showNotLoggedIn() {
        tvUname.setText("未登陆");
        ImageLoaderUtils.displayImageWithPlaceholder("", iconHead, this, R.drawable.personal_center_gr);
    }
    /**
     * Profile values read from the "user" preferences in initData and shown in the header.
     */
    String mobile;
    private String nickname;
    String userPhoto;
    private CircleImageView iconHead;

    //用户昵称
    TextView tvUname;
    //订单总数
    private TextView tvOrderNum;
    //发布中订单数量
    private TextView tvOrderReleaseNum;
    //进行中订单数量
    private TextView tvOrderOngoingNum;

    //设置存储本地数据的全局变量
    private SharedPreferences prefs;

    /**
     * Tappable rows in the layout; each is routed through onClick by its id.
     */
    private RelativeLayout llOrder;
    private RelativeLayout llOrderRelease;
    private RelativeLayout llOrderOngoing;
    private RelativeLayout llOrderComplete;
    private RelativeLayout llGalranixCard;
    private RelativeLayout llInvitation;
    private RelativeLayout llService;
    private RelativeLayout llInstall;
    private RelativeLayout llTrucks;
    private FrameLayout flUserLeftSign;
    private RelativeLayout btnBack;

    //充值
    TextView tvRecharge;
    //余额
    TextView tvBalance;

    private TextView tvChange;
    private TextView tvJoin;

    /**
     * Downloads the QR image at 375×490 on an IO thread and saves it to the gallery, reporting the
     * outcome with a toast on the main thread.
     */
    private void saveQrCodeImage() {
        // Without storage permission it only shows a toast and returns; the permission is not
        // requested here.
        if (!PermissionDialog.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToastUtils.showShortToast(this,"请到设置中打开文件存储权限");
            return;
        }

        // No download URL is known until showInvitationCode has succeeded.
        if (TextUtils.isEmpty(downloadCode)) {
            return;
        }
        Observable<Bitmap> observable = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> emitter) {
                try {
                    // futureTarget.get() blocks until Glide finishes, which is why the observable
                    // is subscribed on the IO scheduler below.
                    FutureTarget<Bitmap> futureTarget =
                            Glide.with(UserLeftActivity.this)
                                    .asBitmap()
                                    .load(downloadCode)
                                    .into(375, 490);
                    emitter.onNext(futureTarget.get());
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
        // A false result from BitmapSaver and a load error both end in the same failure toast.
        Observer subscriber = new Observer<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                if (BitmapSaver.saveToGallery(UserLeftActivity.this,  bitmap)){
                    ToastUtils.showShortToast(UserLeftActivity.this, "图片保存成功");
                } else {
                    ToastUtils.showShortToast(UserLeftActivity.this, "图片保存失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShortToast(UserLeftActivity.this, "图片保存失败");
            }

            @Override
            public void onCompleted() {

            }
        };
        // Work runs on the IO pool and results are delivered on the main thread, where toasts can
        // be shown.
        observable.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void OnBannerClick(int position) {
        // Each position indexes the same slot in the four parallel banner lists, so they must stay
        // the same length and order.
        switch (position) {
            // Cases 0 to 4 read the same slot the default branch would, so every position p uses
            // index p of each list.
            case 0:
                handleBannerJump(bannerJumpTypes.get(0), bannerMiniappIds.get(0), bannerMiniappPaths.get(0), bannerUrls.get(0));
                break;
            case 1:
                handleBannerJump(bannerJumpTypes.get(1), bannerMiniappIds.get(1), bannerMiniappPaths.get(1), bannerUrls.get(1));
                break;
            case 2:
                handleBannerJump(bannerJumpTypes.get(2), bannerMiniappIds.get(2), bannerMiniappPaths.get(2), bannerUrls.get(2));
                break;
            case 3:
                handleBannerJump(bannerJumpTypes.get(3), bannerMiniappIds.get(3), bannerMiniappPaths.get(3), bannerUrls.get(3));
                break;
            case 4:
                handleBannerJump(bannerJumpTypes.get(4), bannerMiniappIds.get(4), bannerMiniappPaths.get(4), bannerUrls.get(4));
                break;
            default:
                handleBannerJump(bannerJumpTypes.get(position), bannerMiniappIds.get(position), bannerMiniappPaths.get(position), bannerUrls.get(position));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 5051 reloads the header; the request code is not checked, so any screen
        // returning 5051 triggers it.
        if (resultCode == 5051) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is created per click and given a target class by whichever case matches.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.icon_head:
                //用户头像
                if (App.helper.checkLogin(this)){
                    intent.setClass(this, UserInfoActivity.class);
                    startActivityForResult(intent, 5050);
                }
                break;
            case R.id.tv_recharge:
                intent.setClass(this, RechargeBalanceActivity.class);
                intent.putExtra("type","0");
                startActivity(intent);
                break;
            case R.id.tv_balance:
                intent.setClass(this, WalletActivity.class);
                intent.putExtra("type","0");
                startActivity(intent);
                break;
            case R.id.fl_user_left_sign:
                if (App.helper.checkLogin(this)){
                    intent.setClass(this, SignInActivity.class);
                    startActivity(intent);
                }
                break;
            // The four order rows open the same list screen and differ only in the
            // unfinished_order extra: "pubilish", "ongoing", "waitConfirm" or "finished".
            case R.id.ll_order:
                if (App.helper.checkLogin(this)){
                    intent.setClass(this, OrderIndexActivity.class);
                    intent.putExtra("unfinished_order", "pubilish");
                    startActivity(intent);
                }
                break;
            case R.id.ll_order_release:
                if (App.helper.checkLogin(this)){
                    intent.setClass(this, OrderIndexActivity.class);
                    intent.putExtra("unfinished_order", "ongoing");
                    startActivity(intent);
                }
                break;
            case R.id.ll_order_ongoing:
                if (App.helper.checkLogin(this)){
                    intent.setClass(this, OrderIndexActivity.class);
                    intent.putExtra("unfinished_order", "waitConfirm");
                    startActivity(intent);
                }
                break;
            case R.id.ll_order_complete:
                if (App.helper.checkLogin(this)){
                    intent.setClass(this, OrderIndexActivity.class);
                    intent.putExtra("unfinished_order", "finished");
                    startActivity(intent);
                }
                break;
            case R.id.ll_galranix_card:
                if (App.helper.checkLogin(this)){
                    intent.setClass(this, CouponHistoryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_install:
                if (App.helper.checkLogin(this)){
                    intent.setClass(this, InstallActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_invitaion:
                showInvitationCode();
                break;
            case R.id.ll_service:
                startActivity(new Intent(this, CommonProblemActivity.class));
                break;
            case R.id.ll_save_view:
                saveQrCodeImage();
                break;
            case R.id.ll_trucks:
                if (App.helper.checkLogin(this)){
                    intent.setClass(this, TrucksOrderIndexActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_change:
                // is_biz is the value loadSideBar last stored; before that reply it reads as ""
                // and the apply screen opens.
                if (AppUtils.PrefsHelper.getString("is_biz", "").equals("1")) {
                    if(com.blankj.utilcode.util.ActivityUtils.isActivityAlive(this)){
                        com.blankj.utilcode.util.ActivityUtils.finishActivity(LegworkActivity.class);
                    }
                    // The same Intent is retargeted after the first launch, so both screens are
                    // started in turn before this one finishes.
                    intent.setClass(this, BizLekActivity.class);
                    startActivity(intent);
                    intent.setClass(this, BizUserLeftActivity.class);
                    startActivity(intent);
                    // The business mode is also recorded as user_mode "1" before this screen
                    // closes.
                    ApiConfig.debugFlag = true;

                    AppUtils.PrefsHelper.putString("user_mode", "1");
                    finish();

                } else {
                    intent.setClass(UserLeftActivity.this, ApplyBizActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_join:
                // Unlike the business switch, this stores user_mode "2" and keeps this screen
                // open.
                if (AppUtils.PrefsHelper.getString("is_major", "").equals("1")) {
                    intent.setClass(UserLeftActivity.this, MajorHomeActivity.class);
                    startActivity(intent);
                    AppUtils.PrefsHelper.putString("user_mode", "2");
                } else {
                    intent.setClass(UserLeftActivity.this, ApplyMajorActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_driver:
                intent.setClass(UserLeftActivity.this, DriverLeftActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_invitation:
                // Builds the marketing page address from the saved web domain plus the session key
                // as a query parameter.
                String url = AppUtils.PrefsHelper.getString("web_view_domain", "") +
                        "/market/user-index?session_key=" + AppUtils.PrefsHelper.getString("key", "");
                intent.setClass(this, AllMaretingActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            default:
                break;
        }
    }

    /**
     * Fetches unfinished-order counts as a non-business user and updates the three badges.
     */
    private void loadOrderCounts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.3");
        params.put("is_biz", "0");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/get-underway-order", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    JSONObject data = jsonObject.optJSONObject("data");

                    // A reply without a data object returns early, leaving the badges as they
                    // were.
                    if (data == null) {
                        return;
                    }
                    OrderNumBean orderNumBean = JSON.parseObject(String.valueOf(data), OrderNumBean.class);
                    if (orderNumBean == null) {
                        return;
                    }
                    // Rows are matched by their Chinese status name; names other than the three
                    // below are ignored.
                    if (orderNumBean.getShow_data().size() > 0) {
                        for (int i = 0; i < orderNumBean.getShow_data().size(); i++) {
                            if ("待支付".equals(orderNumBean.getShow_data().get(i).getName())) {
                                // A sum of "0" hides the badge; any other value, e.g. "3", is
                                // shown as text and made visible.
                                if (orderNumBean.getShow_data().get(i).getSum().equals("0")) {
                                    tvOrderNum.setVisibility(View.GONE);
                                } else {
                                    tvOrderNum.setText(orderNumBean.getShow_data().get(i).getSum());
                                    tvOrderNum.setVisibility(View.VISIBLE);
                                }
                            } else if ("发布中".equals(orderNumBean.getShow_data().get(i).getName())) {
                                if (orderNumBean.getShow_data().get(i).getSum().equals("0")) {
                                    tvOrderReleaseNum.setVisibility(View.GONE);
                                } else {
                                    tvOrderReleaseNum.setText(orderNumBean.getShow_data().get(i).getSum());
                                    tvOrderReleaseNum.setVisibility(View.VISIBLE);
                                }
                            } else if ("进行中".equals(orderNumBean.getShow_data().get(i).getName())) {
                                if (orderNumBean.getShow_data().get(i).getSum().equals("0")) {
                                    tvOrderOngoingNum.setVisibility(View.GONE);
                                } else {
                                    tvOrderOngoingNum.setText(orderNumBean.getShow_data().get(i).getSum());
                                    tvOrderOngoingNum.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Loads balance, role flags and link entries; does nothing without a saved key.
     */
    private void loadSideBar() {
        if(TextUtils.isEmpty(AppUtils.PrefsHelper.getString("key",""))){
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.0");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/side-bar", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");

                        String is_biz = data.optString("is_biz");
                        String is_major = data.optString("is_major");
                        // Stored so onClick can choose between switching modes and opening an
                        // apply screen.
                        AppUtils.PrefsHelper.putString("is_biz", is_biz);
                        AppUtils.PrefsHelper.putString("is_major", is_major);
                        //余额
                        String userBalance = data.optString("user_balance");
                        tvBalance.setText(userBalance);
                        // When the flag is "1" the label keeps its layout text; otherwise it
                        // becomes the apply prompt.
                        if (!is_biz.equals("1")) {
                            tvChange.setText("申请商家版");
                        }
                        if (!is_major.equals("1")) {
                            tvJoin.setText("申请大客户");
                        }

                        // "link" is parsed as a JSON array of LinkBean; an absent field is turned
                        // into an empty list just below.
                        linkBeans = JSON.parseArray(data.optString("link"), LinkBean.class);
                        if (linkBeans == null) {
                            linkBeans = new ArrayList<>();
                        }
                        addLinkButtons(linkBeans);
                    } else {
                        // Both a non-zero code and a request error show the server's message as a
                        // toast.
                        ToastUtils.showShortToast(UserLeftActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String message) {
                ToastUtils.showShortToast(UserLeftActivity.this, message);
            }
        });


    }


    /**
     * Posts the saved key, or "0" when none is saved, and reads data.status only when code is "0".
     */
    private void checkGalraNixApply() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "biz-send/apply-check", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    JSONObject data = jsonObject.optJSONObject("data");

                    if (code.equals("0")) {
                        String status = data.optString("status");
                        if (status.equals("0")) {

                        } else if (status.equals("1")) {

                        } else if (status.equals("2")) {

                        } else if (status.equals("3")) {

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Shows a progress dialog, fetches the user's share code, then opens the invitation dialog
     * with the QR image.
     */
    public void showInvitationCode() {
        // The progress dialog is dismissed in both the success and error callbacks, before the
        // reply is parsed.
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        HashMap<String, String> param = new HashMap<>();
        param.put("api_version", "1.0");
        param.put("access_token", AppUtils.PrefsHelper.getString("key", ""));

        // This endpoint uses the uploadApiV1 base rather than apiV1 like the other requests here.
        ApiRequest.postWithRetry(ApiConfig.uploadApiV1 + "user/get-code", param, new StringCallback() {
            @Override
            public void onSuccess(String response) {

                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");

                        // The dialog is shown first and its QR image is then loaded from
                        // show_code, with white as the placeholder.
                        shareCodeDialog.showDialog();
                        ImageLoaderUtils.displayImageWithPlaceholder(data.optString("show_code"), shareCodeDialog.qrCodeImage, UserLeftActivity.this, R.color.white);
                        // Kept so the dialog's save action can download this separate image.
                        downloadCode = data.optString("download_code");
                    } else {
                        ToastUtils.showShortToast(UserLeftActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
            }
        });
    }

    /**
     * 获取个人信息
     */
    public void fetchUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/get-user-info", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when "code" or "message" is missing, so such a reply ends
                    // in the catch block and nothing is cached.
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if (code.equals("0")) {
                        // The whole raw response is cached under "userInfoBean" for other screens
                        // to read.
                        AppUtils.PrefsHelper.putString("userInfoBean", response);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Picks the target by jump type: "1" opens the URL in an outside browser, "2" in the in-app
     * WebView, "3" opens a WeChat mini program; any other type, or an empty URL or id, does
     * nothing.
     */
    private void handleBannerJump(String jumpType, String miniappId, String miniappPath, String url) {
        if (jumpType.equals("1")) {
            if (url != null && !url.equals("")) {
                openUrlInBrowser(url);
            }
        } else if (jumpType.equals("2")) {
            if (url != null && !url.equals("")) {
                openWebView(url);
            }
        } else if (jumpType.equals("3")) {
            // 打开小程序
            if (miniappId != null && !miniappId.equals("")) {
                launchMiniProgram(miniappId, miniappPath);
            }
        }
    }

    /**
     * Creates the WeChat API object on every call and stores it in wxApi before checking that
     * WeChat is installed.
     */
    private void launchMiniProgram(String id, String path) {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();

        // 检查是否安装了微信
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showShortToast(this, "你还没有安装微信客户端！");
        } else {
            req.userName = id; // 填小程序原始id
            req.path = path;   // 填小程序页面路径
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            wxApi.sendReq(req);
        }
    }
}
