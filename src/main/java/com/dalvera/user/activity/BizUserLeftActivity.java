/*
 * Shows the side menu for a business user: account name and balance, today's order totals, badges
 * for underway orders, server-supplied shortcut links, and an invitation QR code that can be saved
 * to the gallery. onCreate binds views and listeners, loads the avatar and fires the side-bar and
 * user-info requests; onStart refreshes business info and day totals; onResume refreshes the order
 * badges. Every request sends the token stored under "key" in AppUtils.PrefsHelper, and several
 * responses are written back to PrefsHelper for later reads, such as is_major for the join button.
 * One onClick handles every tap by view id, and saving the QR code needs downloadCode, which only
 * a successful showInvitationCode sets.
 */
package com.dalvera.user.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.BizLekActivity;
import com.dalvera.user.activity.GalraNix.GalraNixInstallActivity;
import com.dalvera.user.activity.GalraNix.GalraNixRechargeActivity;
import com.dalvera.user.activity.majorclient.ApplyMajorActivity;
import com.dalvera.user.activity.majorclient.MajorHomeActivity;
import com.dalvera.user.activity.trucks.trucksOrder.TrucksOrderIndexActivity;
import com.dalvera.user.bean.LinkBean;
import com.dalvera.user.bean.OrderNumBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.InvitationDialog;
import com.dalvera.user.customizeview.CircleImageView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.BitmapSaver;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every view wired in bindClickListeners and for two views
 * inside the invitation dialog, so onClick must have a case for each id it should react to.
 */
public class BizUserLeftActivity extends SwipeBackActivity implements View.OnClickListener {


    private ImageView finishImage;
    private TextView uncountText, totalText, countText, bizTypeText;
    private TextView orderNumText, releaseNumText, ongoingNumText, confirmedNumText;
    private CircleImageView headImage;
    private TextView nameText, balanceText;
    private ImageView rechargeImage;
    private TextView rechargeText;
    private LinearLayout moneyDetailLayout;
    private FrameLayout signLayout;
    /**
     * Clickable rows of the menu; each gets this activity as listener in bindClickListeners and is
     * matched by its layout id in onClick.
     */
    private RelativeLayout orderLayout, orderReleaseLayout, orderOngoingLayout, orderConfirmedLayout, orderCompletedLayout, galraNixCardLayout, invitationLayout, serviceLayout, installLayout, trucksLayout;
    private String userPhoto = "";
    private TextView changeText, joinText;
    private LinearLayout userLeftContainer;
    private SharedPreferences prefs;
    /**
     * Filled only when the business-info response has code "0"; they are also persisted under
     * biz_* keys in PrefsHelper.
     */
    private String userMoney, bizName, bizMobile, cardCount;
    //邀请二维码的下载地址
    private String downloadCode;
    /**
     * Created once in initView and reused for every invitation request; showInvitationCode shows
     * it and loads the QR image into it.
     */
    private InvitationDialog shareDialog;
    /**
     * Replaced by the parsed side-bar links; the fallback in loadSideBar keeps it non-null so
     * renderLinks can call size() on it.
     */
    private List<LinkBean> linkList = new ArrayList<>();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:

                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Looks up every view field. It must run before bindClickListeners and before any callback
     * writes to the text views; loadBizInfo calls it again if balanceText is still null.
     */
    private void initView() {

        orderNumText = (TextView) findViewById(R.id.tv_order_num);
        releaseNumText = findViewById(R.id.tv_order_release_num);
        ongoingNumText = findViewById(R.id.tv_order_ongoing_num);
        confirmedNumText = findViewById(R.id.tv_order_confirmed_num);
        headImage = (CircleImageView) findViewById(R.id.img_head);
        nameText = (TextView) findViewById(R.id.tv_name);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        rechargeImage = (ImageView) findViewById(R.id.img_recharge);
        rechargeText = (TextView) findViewById(R.id.tv_recharge);
        moneyDetailLayout = (LinearLayout) findViewById(R.id.ll_money_detail);
        signLayout = findViewById(R.id.fl_user_left_sign);

        orderLayout = (RelativeLayout) findViewById(R.id.ll_order);
        orderReleaseLayout = (RelativeLayout) findViewById(R.id.ll_order_release);
        orderOngoingLayout = (RelativeLayout) findViewById(R.id.ll_order_ongoing);
        orderConfirmedLayout = (RelativeLayout) findViewById(R.id.ll_order_confirmed);
        orderCompletedLayout = (RelativeLayout) findViewById(R.id.ll_order_completed);
        galraNixCardLayout = (RelativeLayout) findViewById(R.id.ll_galranix_card);
        invitationLayout = (RelativeLayout) findViewById(R.id.ll_invitaion);
        serviceLayout = (RelativeLayout) findViewById(R.id.ll_service);
        installLayout = (RelativeLayout) findViewById(R.id.ll_install);
        trucksLayout = (RelativeLayout) findViewById(R.id.ll_trucks);
        changeText = (TextView) findViewById(R.id.tv_change);
        joinText = (TextView) findViewById(R.id.tv_join);

        userLeftContainer = (LinearLayout) findViewById(R.id.ll_user_left);
        finishImage = (ImageView) findViewById(R.id.img_finish);
        bizTypeText = (TextView) findViewById(R.id.tv_biz_type);
        totalText = (TextView) findViewById(R.id.tv_total);
        countText = (TextView) findViewById(R.id.tv_count);
        uncountText = (TextView) findViewById(R.id.tv_uncount);

        // The dialog is built here so that its save view and invitation text exist when their
        // listeners are attached just below.
        shareDialog = new InvitationDialog(this, true);
        shareDialog.saveView.setOnClickListener(this);
        shareDialog.invitationText.setOnClickListener(this);

    }

    /**
     * Reads the stored avatar URL from the private "user" preferences, shows it in headImage, then
     * requests the side-bar data.
     */
    private void initData() {
        prefs = getSharedPreferences("user", MODE_PRIVATE);
        userPhoto = prefs.getString("userphoto", "");
        // Both branches use the same placeholder drawable; with no stored photo the loader is
        // given an empty URL.
        if (!userPhoto.equals("")) {
            ImageLoaderUtils.displayImageWithPlaceholder(userPhoto, headImage, this, R.drawable.personal_center_gr);
        } else {
            ImageLoaderUtils.displayImageWithPlaceholder("", headImage, this, R.drawable.personal_center_gr);
        }
        //查询用户关联的外链
        loadSideBar();
    }

    /**
     * The order matters: initView fills the fields that initData, bindClickListeners and the
     * callbacks use. The network requests started here and in onStart run at the same time, so
     * their callbacks can arrive in any order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_biz_send);
        setStatusBar(0xffE7EDFF);
        initView();
        initData();
        bindClickListeners();
        loadUserInfo();
    }

    /**
     * 获取各种进行中订单数量
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadUnderwayOrderCounts();
    }

    /**
     * Runs before every onResume, including the first one after onCreate. On first launch
     * loadBizInfo and loadSideBar both write balanceText, and the response that arrives last
     * decides the shown balance.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadBizInfo();
        loadDayData();
    }

    /**
     * 获取商户信息
     */
    private void loadBizInfo() {
        Map<String, String> params = new HashMap<>();
        // The token falls back to "0" when none is stored. loadSideBar falls back to "" instead
        // and then sends no request.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/get-biz-info", params, new StringCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    // The progress dialog is reached through static calls, so this closes one
                    // opened elsewhere, for example by showInvitationCode, whenever this response
                    // arrives.
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    // Finds the views again if the fields are still unset when the response
                    // arrives.
                    if (balanceText == null) {
                        initView();
                    }
                    JSONObject jsonObject = new JSONObject(t);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");

                    // A code of "0" is success; any other code shows the server's message as a
                    // toast and leaves the views unchanged.
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        userMoney = data.optString("user_money");
                        bizName = data.optString("biz_name");
                        bizMobile = data.optString("biz_mobile");
                        cardCount = data.optString("card_count");

                        // The values are stored under biz_* keys so they stay available after this
                        // activity closes; the address fields are stored but not shown here.
                        AppUtils.PrefsHelper.putString("biz_name", bizName);
                        AppUtils.PrefsHelper.putString("biz_user_money", userMoney);
                        AppUtils.PrefsHelper.putString("biz_mobile", bizMobile);
                        AppUtils.PrefsHelper.putString("biz_card_count", cardCount);
                        AppUtils.PrefsHelper.putString("biz_address", data.optString("biz_address"));
                        AppUtils.PrefsHelper.putString("biz_address_ext", data.optString("biz_address_ext"));
                        balanceText.setText(userMoney);
                        nameText.setText(bizName);
                    } else {
                        ToastUtils.showShortToast(BizUserLeftActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(BizUserLeftActivity.this, ex);
            }
        });
    }

    /**
     * 加载用户订单,进行中的
     */
    private void loadUnderwayOrderCounts() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.3");
        params.put("is_biz", "1");

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/get-underway-order", params, new StringCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String code = jsonObject.optString("code");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        // The data object is turned back into a string so fastjson can map it onto
                        // OrderNumBean.
                        OrderNumBean orderNumBean = JSON.parseObject(String.valueOf(data), OrderNumBean.class);
                        if (orderNumBean != null) {
                            // Each show_data entry is matched to a badge by its name: pending
                            // payment, publishing, in progress, or awaiting confirmation. Names
                            // that match none are ignored. A badge whose name is missing from the
                            // response keeps its previous state. For example, an entry named "进行中"
                            // with sum "3" sets ongoingNumText to "3" and shows it.
                            if (orderNumBean.getShow_data().size() > 0) {
                                for (int i = 0; i < orderNumBean.getShow_data().size(); i++) {
                                    if ("待支付".equals(orderNumBean.getShow_data().get(i).getName())) {
                                        // The sum is compared as text: exactly "0" hides the
                                        // badge, and any other value is shown as it is.
                                        if (orderNumBean.getShow_data().get(i).getSum().equals("0")) {
                                            orderNumText.setVisibility(View.GONE);
                                        } else {
                                            orderNumText.setText(orderNumBean.getShow_data().get(i).getSum());
                                            orderNumText.setVisibility(View.VISIBLE);
                                        }
                                    } else if ("发布中".equals(orderNumBean.getShow_data().get(i).getName())) {
                                        if (orderNumBean.getShow_data().get(i).getSum().equals("0")) {
                                            releaseNumText.setVisibility(View.GONE);
                                        } else {
                                            releaseNumText.setText(orderNumBean.getShow_data().get(i).getSum());
                                            releaseNumText.setVisibility(View.VISIBLE);
                                        }
                                    } else if ("进行中".equals(orderNumBean.getShow_data().get(i).getName())) {
                                        if (orderNumBean.getShow_data().get(i).getSum().equals("0")) {
                                            ongoingNumText.setVisibility(View.GONE);
                                        } else {
                                            ongoingNumText.setText(orderNumBean.getShow_data().get(i).getSum());
                                            ongoingNumText.setVisibility(View.VISIBLE);
                                        }
                                    } else if ("待确认".equals(orderNumBean.getShow_data().get(i).getName())) {
                                        if (orderNumBean.getShow_data().get(i).getSum().equals("0")) {
                                            confirmedNumText.setVisibility(View.GONE);
                                        } else {
                                            confirmedNumText.setText(orderNumBean.getShow_data().get(i).getSum());
                                            confirmedNumText.setVisibility(View.VISIBLE);
                                        }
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
            public void onError(String ex) {
            }
        });
    }

    /**
     * 加载当日订单统计数据
     */
    private void loadDayData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.1");

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "biz-send/biz-day-data", params, new StringCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (code.equals("0")) {
                        // The "" + prefix only makes sure a String is passed; optString already
                        // returns one.
                        totalText.setText("" + data.optString("orderCount"));
                        countText.setText("" + data.optString("paidCount"));
                        uncountText.setText("" + data.optString("noPaidCount"));

                    } else {
                        ToastUtils.showShortToast(BizUserLeftActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                ToastUtils.showShortToast(BizUserLeftActivity.this, ex);
            }
        });

    }

    /**
     * 加载用户外链链接
     */
    private void loadSideBar() {
        String access_token = AppUtils.PrefsHelper.getString("key", "");
        if (TextUtils.isEmpty(access_token)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.0");
        //需要access-token进入url获取对应用户信息
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/side-bar", params, new StringCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (code.equals("0")) {
                        // Both flags are kept as strings in PrefsHelper; onClick later compares
                        // is_major with "1" to choose between the major-client home and the
                        // application screen.
                        String is_biz = data.optString("is_biz");//是否为商户
                        String is_major = data.optString("is_major");//是否为大客户
                        AppUtils.PrefsHelper.putString("is_biz", is_biz);
                        AppUtils.PrefsHelper.putString("is_major", is_major);
                        // This endpoint also returns a balance, so balanceText shows whichever of
                        // this response and the business-info response arrives last.
                        balanceText.setText(data.optString("user_balance"));
                        // The label is only set for users who are not major clients; for major
                        // clients the label from the layout stays.
                        if (!is_major.equals("1")) {
                            joinText.setText("申请大客户");
                        }

                        // link holds a JSON array as text; parseArray can return null, and the
                        // fallback keeps renderLinks from getting null.
                        linkList = JSON.parseArray(data.optString("link"), LinkBean.class);
                        if (linkList == null) {
                            linkList = new ArrayList<>();
                        }
                        renderLinks(linkList);

                    } else {
                        ToastUtils.showShortToast(BizUserLeftActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                ToastUtils.showShortToast(BizUserLeftActivity.this, ex);
            }
        });
    }

    /**
     * Sends every tap to onClick. The tv_driver view has no field, so it is looked up inline here.
     */
    private void bindClickListeners() {
        orderLayout.setOnClickListener(this);
        orderReleaseLayout.setOnClickListener(this);
        orderOngoingLayout.setOnClickListener(this);
        orderConfirmedLayout.setOnClickListener(this);
        orderCompletedLayout.setOnClickListener(this);
        galraNixCardLayout.setOnClickListener(this);
        invitationLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        installLayout.setOnClickListener(this);
        trucksLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);

        changeText.setOnClickListener(this);
        joinText.setOnClickListener(this);
        rechargeImage.setOnClickListener(this);
        finishImage.setOnClickListener(this);
        moneyDetailLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
        findViewById(R.id.tv_driver).setOnClickListener(this);
    }

    /**
     * A new Intent is built for each tap, and its target is set by the case that matches the
     * tapped view's id. Cases that only call a method or finish leave it unused.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_driver://切换到打车
                intent.setClass(this, DriverLeftActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_galranix_card:
                intent.setClass(this, BizCouponHisActivity.class);
                startActivity(intent);
                break;
            // The order rows all open GalraNixOrderActivity; only the biz_order extra differs:
            // release, ongoing, confirmed, released for the main order row, or completed.
            case R.id.ll_order_release://发布中
                intent.setClass(this, GalraNixOrderActivity.class);
                intent.putExtra("biz_order", "release");
                startActivity(intent);
                break;
            case R.id.ll_order_ongoing://进行中
                intent.setClass(this, GalraNixOrderActivity.class);
                intent.putExtra("biz_order", "ongoing");
                startActivity(intent);
                break;
            case R.id.ll_order_confirmed://待确认
                intent.setClass(this, GalraNixOrderActivity.class);
                intent.putExtra("biz_order", "confirmed");
                startActivity(intent);
                break;
            case R.id.ll_order:
                intent.setClass(this, GalraNixOrderActivity.class);
                intent.putExtra("biz_order", "released");
                startActivity(intent);
                break;
            case R.id.ll_order_completed://已完成
                intent.setClass(this, GalraNixOrderActivity.class);
                intent.putExtra("biz_order", "completed");
                startActivity(intent);
                break;
            case R.id.ll_service://常见问题
                intent.setClass(this, CommonProblemActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_install:
                intent.setClass(this, GalraNixInstallActivity.class);
                intent.putExtra("is_biz", "1");
                startActivity(intent);
                break;
            // The recharge icon and the recharge text open the same screen with the same type "1".
            case R.id.img_recharge://充值
                intent.setClass(this, GalraNixRechargeActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.ll_invitaion://获取邀请码
                showInvitationCode();
                break;
            case R.id.ll_money_detail://账户余额
                intent.setClass(this, BizWalletActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.tv_recharge://充值
                intent.setClass(this, GalraNixRechargeActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.tv_join://大客户
                // is_major comes from the last saved side-bar response. Before that response
                // arrives, a value from an earlier session or "" is read, and "" leads to the
                // application screen. user_mode "2" is stored only on the major-home path.
                if (AppUtils.PrefsHelper.getString("is_major","").equals("1")) {
                    intent.setClass(this, MajorHomeActivity.class);
                    startActivity(intent);
                    AppUtils.PrefsHelper.putString("user_mode", "2");
                } else {
                    intent.setClass(this, ApplyMajorActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.ll_trucks:
                intent.setClass(this, TrucksOrderIndexActivity.class);
                startActivity(intent);
                break;
            case R.id.img_finish:
                // The transition is overridden right after finish so the page leaves with the
                // given slide animations.
                finish();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.img_head://我的资料
                intent.setClass(this, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_save_view:
                saveDownloadedImage();
                break;
            case R.id.tv_change:// 切换角色

                // Closes BizLekActivity if this activity is still alive. It then starts
                // LegworkActivity and UserLeftActivity in turn with the same Intent; setClass
                // changes the target before the second start, so UserLeftActivity ends up on top.
                // It stores user_mode "0" and finishes this page.
                if (ActivityUtils.isActivityAlive(this)) {
                    ActivityUtils.finishActivity(BizLekActivity.class);
                }
                intent.setClass(this, LegworkActivity.class);
                startActivity(intent);
                intent.setClass(this, UserLeftActivity.class);
                startActivity(intent);
                AppUtils.PrefsHelper.putString("user_mode", "0");
                finish();
                break;
            case R.id.tv_invitation:
                String key = AppUtils.PrefsHelper.getString("key", "");
                String domain = AppUtils.PrefsHelper.getString("web_view_domain", "");
                // The stored web domain and token give the address; with domain D and key K the
                // url is D/market/user-index?session_key=K.
                String url = domain + "/market/user-index?session_key=" + key;
                intent.setClass(this, AllMaretingActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);

                break;
            case R.id.fl_user_left_sign:
                intent.setClass(this, SignInActivity.class);
                startActivity(intent);
                break;
        }
    }

    //带内容判断的保存图片
    private void saveDownloadedImage() {
        if (!PermissionDialog.hasPermission(BizUserLeftActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToastUtils.showShortToast(this, "请到设置中打开文件存储权限");
            return;
        }

        //先判断内容，再调用API
        if (TextUtils.isEmpty(downloadCode)) {
            return;
        }
        // The Observable emits one bitmap and then completes, or emits an error; nothing runs
        // until the subscribe call at the end.
        Observable<Bitmap> observable = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> emitter) {
                try {
                    // Glide's get() blocks until the bitmap is ready, so this must run on the io
                    // scheduler set below. The 375 by 490 size is the requested pixel size of the
                    // saved image. If it fails, the error is passed to the subscriber's onError,
                    // which shows the failure toast.
                    emitter.onNext(Glide.with(BizUserLeftActivity.this)
                            .asBitmap()
                            .load(downloadCode)
                            .into(375, 490)
                            .get());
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

        // Because of observeOn below, these callbacks run on the main thread, so they can show
        // toasts.
        Observer<Bitmap> subscriber = new Observer<Bitmap>() {
            //Rx操作
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShortToast(BizUserLeftActivity.this, "图片保存失败");
            }

            @Override
            public void onNext(Bitmap bitmap) {
                // The toast depends on the boolean from BitmapSaver, so a failed save and a failed
                // download both end in the same failure text.
                if (BitmapSaver.saveToGallery(BizUserLeftActivity.this, bitmap)) {
                    ToastUtils.showShortToast(BizUserLeftActivity.this, "图片保存成功");
                } else {
                    ToastUtils.showShortToast(BizUserLeftActivity.this, "图片保存失败");
                }
            }
        };

        // subscribeOn puts the blocking Glide call on the io scheduler, and observeOn returns the
        // result to the main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Opens a progress dialog and asks the upload API base, not apiV1, for the invitation codes.
     * On success it opens shareDialog, loads show_code into its QR view with a white placeholder,
     * and keeps download_code for saving. On error it only closes the progress dialog and shows no
     * message.
     */
    public void showInvitationCode() {
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        Map<String, String> params = new HashMap<>();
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
                        // The dialog opens before the QR image is loaded, so the placeholder shows
                        // until the image arrives.
                        shareDialog.showDialog();
                        ImageLoaderUtils.displayImageWithPlaceholder(data.optString("show_code"),
                                shareDialog.qrCodeImage, BizUserLeftActivity.this, R.color.white);
                        // Stored after the dialog opens; a tap on save before any successful
                        // response does nothing because downloadCode is still empty.
                        downloadCode = data.optString("download_code");
                    } else {
                        ToastUtils.showShortToast(BizUserLeftActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(String ex) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
            }
        });

    }

    //每次启动该页面保存用户最新信息
    public void loadUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/get-user-info", params, new StringCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if (code.equals("0")) {
                        AppUtils.PrefsHelper.putString("userInfoBean", t);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {

            }
        });
    }

    /**
     * Rebuilds the link row from scratch: removeAllViews runs first, so repeated side-bar
     * responses replace the links rather than add to them. Each link becomes a TextView with black
     * 12sp text, and its icon arrives later from Glide.
     */
    private void renderLinks(List<LinkBean> list) {
        userLeftContainer.removeAllViews();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TextView lintView = new TextView(this);
                // The icon loads asynchronously. The label appears at once, and the icon is added
                // above the text when the bitmap arrives, scaled to an x66 square with 20 px
                // padding.
                Glide.with(this)
                        .asBitmap()
                        .load(list.get(i).link_img)
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
                                drawable.setBounds(0, 0,
                                        (int) getResources().getDimension(R.dimen.x66),
                                        (int) getResources().getDimension(R.dimen.x66));
                                lintView.setCompoundDrawables(null, drawable, null, null);
                                lintView.setCompoundDrawablePadding(20);
                            }
                        });

                // Every link except the last gets a 40 px right margin; the last one gets the
                // container's default layout params.
                if (i != list.size() - 1) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 40, 0);
                    lintView.setLayoutParams(layoutParams);
                }

                lintView.setText(list.get(i).link_name);
                lintView.setTextColor(Color.parseColor("#000000"));
                lintView.setTextSize(12);

                // index keeps this iteration's position for the listener, which opens
                // UserLeftWebActivity with that link's URL.
                final int index = i;
                lintView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(BizUserLeftActivity.this, UserLeftWebActivity.class);
                        intent.putExtra("url", list.get(index).link_url);
                        startActivity(intent);
                    }
                });

                userLeftContainer.addView(lintView);
            }
        }
    }

}
