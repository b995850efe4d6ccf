/*
 * Side-menu screen for a major-client account: it fills a profile header, the balance and today's
 * order counts from the server, and sends each menu tap to another screen. initData shows the
 * stored photo and asks for the side-bar settings. onStart asks for the account info and day stats
 * each time the screen becomes visible. Every request sends the stored access key, treats code "0"
 * as success and toasts the server message for any other code. Values fetched here are kept in
 * fields or preferences and read later by onClick, such as downloadCode for saving the invite
 * image and the stored is_biz flag for the merchant switch.
 */
package com.dalvera.user.activity.majorclient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvera.user.R;
import com.dalvera.user.activity.AllMaretingActivity;
import com.dalvera.user.activity.GalraNix.ApplyBizActivity;
import com.dalvera.user.activity.GalraNix.BizLekActivity;
import com.dalvera.user.activity.GalraNix.GalraNixInstallActivity;
import com.dalvera.user.activity.CommonProblemActivity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.UserInfoActivity;
import com.dalvera.user.activity.majorclient.order.MajorOrderIndexActivity;
import com.dalvera.user.activity.trucks.trucksOrder.TrucksOrderIndexActivity;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.LinkBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.InvitationDialog;
import com.dalvera.user.customizeview.CircleImageView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.BitmapSaver;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/******
 * 大客户侧边栏
 *******/
public class MajorUserLeftActivity extends BaseStatusBarActivity implements View.OnClickListener {

    private RelativeLayout trucksLayout;
    private RelativeLayout orderLayout;//我的订单
    private RelativeLayout bizCardLayout;//商送卡兑换记录
    private RelativeLayout invitationLayout;//邀请有礼
    private RelativeLayout serviceLayout;//帮助与服务
    private RelativeLayout installLayout;//上门安装
    private TextView uncountText;//未支付单量
    private TextView bizTypeText;//商家类型
    private TextView totalText;//总单量
    private TextView countText;//已支付单量
    private TextView changeText;//切换跑腿
    private TextView joinText;//加入商送
    private TextView balanceText;//余额
    private TextView rechargeText;//充值
    private TextView nameText;//姓名
    private ImageView rechargeImage;//充值
    private ImageView finishImage;//关闭
    private LinearLayout moneyDetailLayout;//零钱明细
    /**
     * Account values from the latest get-major-info reply; loadMajorInfo also writes each one to
     * preferences under its own key.
     */
    private String userMoney;
    private String majorName;
    private String majorMobile;
    private String cardCount;
    private CircleImageView headImage;
    /**
     * Image address taken from the get-code reply and loaded by the save-image action; it is set
     * only after showInviteCode succeeds.
     */
    private String downloadCode;
    private String userPhoto = "";
    /**
     * Opened on the "user" preferences file in initData and used only to read the stored photo;
     * the other stored values go through AppUtils.PrefsHelper.
     */
    private SharedPreferences prefs;
    /**
     * Taken from the second entry of the side-bar link list, and only when that list has exactly
     * two entries.
     */
    private String linkUrl;
    private List<LinkBean> linkList = new ArrayList<>();
    /**
     * Built once in initView and reused on every invite tap; showInviteCode shows it and fills its
     * QR image.
     */
    private InvitationDialog qrDialog;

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

    @Override
    protected int getLayoutID() {
        return R.layout.activity_major_user_left;
    }

    @Override
    protected void initData() {
        prefs = getSharedPreferences("user", MODE_PRIVATE);
        userPhoto = prefs.getString("userphoto", "");
        // Both branches use the same placeholder drawable; with no stored photo an empty address
        // is passed along with it.
        if (!userPhoto.equals("")) {
            // headImage must already be bound by initView at this point, because the photo is
            // loaded straight into it.
            ImageLoaderUtils.displayImageWithPlaceholder(userPhoto, headImage, this, R.drawable.personal_center_gr);
        } else {
            ImageLoaderUtils.displayImageWithPlaceholder("", headImage, this, R.drawable.personal_center_gr);
        }
        // The side-bar settings are fetched once here, while the account info and stats reload in
        // onStart.
        loadSideBar();
    }

    @Override
    protected void initView() {
        headImage = (CircleImageView) findViewById(R.id.img_head);
        nameText = (TextView) findViewById(R.id.tv_name);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        rechargeImage = (ImageView) findViewById(R.id.img_recharge);
        rechargeText = (TextView) findViewById(R.id.tv_recharge);
        moneyDetailLayout = (LinearLayout) findViewById(R.id.ll_money_detail);
        orderLayout = (RelativeLayout) findViewById(R.id.ll_order);
        bizCardLayout = (RelativeLayout) findViewById(R.id.ll_galranix_card);
        invitationLayout = (RelativeLayout) findViewById(R.id.ll_invitaion);
        serviceLayout = (RelativeLayout) findViewById(R.id.ll_service);
        installLayout = (RelativeLayout) findViewById(R.id.ll_install);
        trucksLayout = (RelativeLayout) findViewById(R.id.ll_trucks);
        changeText = (TextView) findViewById(R.id.tv_change);
        joinText = (TextView) findViewById(R.id.tv_join);
        finishImage = (ImageView) findViewById(R.id.img_finish);
        bizTypeText = (TextView) findViewById(R.id.tv_biz_type);
        totalText = (TextView) findViewById(R.id.tv_total);
        countText = (TextView) findViewById(R.id.tv_count);
        uncountText = (TextView) findViewById(R.id.tv_uncount);

        // The dialog's save view and invitation text report their taps to this activity's onClick,
        // so their cases are handled there with the menu items.
        qrDialog = new InvitationDialog(this, true);
        qrDialog.saveView.setOnClickListener(this);
        qrDialog.invitationText.setOnClickListener(this);

    }

    @Override
    protected void listener() {
        // Every clickable view shares this activity as its listener, and onClick tells them apart
        // by view id.
        orderLayout.setOnClickListener(this);
        bizCardLayout.setOnClickListener(this);
        invitationLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        installLayout.setOnClickListener(this);
        trucksLayout.setOnClickListener(this);
        changeText.setOnClickListener(this);
        joinText.setOnClickListener(this);
        rechargeImage.setOnClickListener(this);
        finishImage.setOnClickListener(this);
        moneyDetailLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
    }

    /**
     * Fetches the balance, name, mobile, card count and address fields, stores them in preferences
     * and shows the balance and name. With no stored key the token sent is "0".
     */
    private void loadMajorInfo() {

        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("api_version", "1.0");
        String url = ApiConfig.apiV1 + "user/get-major-info";

        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {

                // Any progress dialog still open through Buffer_CircleDialog is closed before the
                // reply is handled, whatever the outcome.
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                // If the views are not bound yet, initView binds them so the setText calls below
                // have targets.
                if (balanceText == null) {
                    initView();
                }
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    String msg = object.optString("message");
                    // Only code "0" counts as success; on any other code the server message is
                    // toasted and nothing is stored.
                    if (code.equals("0")) {
                        JSONObject dataObject = object.optJSONObject("data");
                        userMoney = dataObject.optString("user_money");
                        majorName = dataObject.optString("major_name");
                        majorMobile = dataObject.optString("mobile");
                        cardCount = dataObject.optString("card_count");
                        // Values are saved as the raw strings from the reply, so a missing key is
                        // saved as the empty string that optString returns.
                        AppUtils.PrefsHelper.putString("major_name", majorName);
                        AppUtils.PrefsHelper.putString("biz_user_money", userMoney);
                        AppUtils.PrefsHelper.putString("major_mobile", majorMobile);
                        AppUtils.PrefsHelper.putString("biz_card_count", cardCount);
                        AppUtils.PrefsHelper.putString("major_address", dataObject.optString("major_address"));
                        AppUtils.PrefsHelper.putString("major_address_ext", dataObject.optString("major_address_ext"));
                        balanceText.setText(userMoney);
                        nameText.setText(majorName);

                    } else {
                        ToastUtils.showShortToast(MajorUserLeftActivity.this, msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onError(String errorCode) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(MajorUserLeftActivity.this, errorCode);
            }

        });
    }

    /**
     * Fetches today's order totals and shows the total, paid and unpaid counts in the three stat
     * views. Unlike loadMajorInfo, it opens and closes no progress dialog.
     */
    private void loadDayStats() {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("api_version", "1.0");
        String url = ApiConfig.apiV1 + "major/major-day-data";
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    String msg = object.optString("message");
                    // data is read before the code check but is used only on the success branch.
                    JSONObject dataObject = object.optJSONObject("data");
                    if (code.equals("0")) {
                        totalText.setText("" + dataObject.optString("orderCount"));
                        countText.setText("" + dataObject.optString("paidCount"));
                        uncountText.setText("" + dataObject.optString("noPaidCount"));

                    } else {
                        ToastUtils.showShortToast(MajorUserLeftActivity.this, msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onError(String errorCode) {
                ToastUtils.showShortToast(MajorUserLeftActivity.this, errorCode);
            }

        });
    }


    //加载接口
    private void loadSideBar() {
        // With no stored access key no request is made, so the join label and linkUrl keep their
        // defaults.
        if (TextUtils.isEmpty(AppUtils.PrefsHelper.getString("key", ""))) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("api_version", "1.0");
        String url = ApiConfig.apiV1 + "user/side-bar";
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    String msg = object.optString("message");
                    if (code.equals("0")) {
                        JSONObject dataObject = object.optJSONObject("data");
                        // An account whose is_biz is anything other than "1" gets the apply label;
                        // a merchant account keeps the label from the layout.
                        if (!dataObject.optString("is_biz").equals("1")) {
                            joinText.setText("申请商家版");

                        }
                        // The link field is a JSON array string that fastjson parses into LinkBean
                        // items, replacing the initial empty list.
                        linkList = JSON.parseArray(dataObject.optString("link"), LinkBean.class);
                        // With exactly two links, linkUrl takes the second one: for [a, b] it
                        // becomes b's link_url. Any other count leaves linkUrl unchanged.
                        if (linkList != null && linkList.size() == 2) {
                            linkUrl = linkList.get(1).link_url;
                        }
                    } else {
                        ToastUtils.showShortToast(MajorUserLeftActivity.this, msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onError(String errorCode) {
                ToastUtils.showShortToast(MajorUserLeftActivity.this, errorCode);
            }

        });
    }

    /**
     * Opens a progress dialog, requests the invite code from the uploadApiV1 base and, on success,
     * shows qrDialog with the code image. On error it only closes the progress dialog, with no
     * message.
     */
    public void showInviteCode() {
        Buffer_CircleDialog.showProgressWithTouch(MajorUserLeftActivity.this, "", true, false, null);
        HashMap<String, String> map = new HashMap<>();
        map.put("api_version", "1.0");
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        String url = ApiConfig.uploadApiV1 + "user/get-code";
        ApiRequest.postWithRetry(
                url,
                map,
                new StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        try {
                            JSONObject object = new JSONObject(result);
                            String code = object.optString("code");
                            String msg = object.optString("message");
                            if (code.equals("0")) {
                                JSONObject dataObject = object.optJSONObject("data");
                                // show_code is the image shown in the dialog, with the white color
                                // as placeholder; download_code is kept for the save action.
                                qrDialog.showDialog();
                                ImageLoaderUtils.displayImageWithPlaceholder(dataObject.optString("show_code"), qrDialog.qrCodeImage, MajorUserLeftActivity.this, R.color.white);
                                downloadCode = dataObject.optString("download_code");
                            } else {
                                ToastUtils.showShortToast(MajorUserLeftActivity.this, msg);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorCode) {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                    }
                }
        );
    }

    @Override
    public void onClick(View view) {
        // A fresh Intent is made on each tap; cases that start no screen leave it unused.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.img_head:
                intent.setClass(MajorUserLeftActivity.this, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_order://我的订单
                intent.setClass(MajorUserLeftActivity.this, MajorOrderIndexActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_invitaion://邀请有礼
                showInviteCode();
                break;
            case R.id.img_recharge://充值
                // Both recharge controls open the same page with type "1", which
                // MajorWalletActivity passes on when it is opened from here.
                intent.setClass(MajorUserLeftActivity.this, MajorRechargeActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.tv_recharge://充值
                intent.setClass(MajorUserLeftActivity.this, MajorRechargeActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.ll_install://上门安装
                intent.setClass(MajorUserLeftActivity.this, GalraNixInstallActivity.class);
                intent.putExtra("is_biz", "2");
                startActivity(intent);
                break;
            case R.id.ll_service://帮助和服务
                intent.setClass(MajorUserLeftActivity.this, CommonProblemActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_galranix_card://商送卡兑换
                intent.setClass(MajorUserLeftActivity.this, MajorCouponHisActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_trucks:
                intent.setClass(MajorUserLeftActivity.this, TrucksOrderIndexActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_change://跑腿切换
                // Switching to LegworkActivity records user_mode "0" and finishes this screen, so
                // Back does not return to it.
                intent.setClass(MajorUserLeftActivity.this, LegworkActivity.class);
                startActivity(intent);
                AppUtils.PrefsHelper.putString("user_mode", "0");
                finish();
                break;
            case R.id.tv_invitation://邀请有礼

                // The page address is the stored web_view_domain followed by /market/user-index,
                // with the access key as session_key; an empty domain leaves only the path.
                String url = AppUtils.PrefsHelper.getString("web_view_domain", "") + "/market/user-index?session_key=" + AppUtils.PrefsHelper.getString("key", "");
                intent.setClass(MajorUserLeftActivity.this, AllMaretingActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.ll_money_detail://零钱明细
                intent.setClass(MajorUserLeftActivity.this, MajorWalletActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.tv_join://切换商家
                // The choice uses the is_biz value stored in preferences, not the flag read by
                // loadSideBar. A stored "1" switches user_mode to "1" and closes this screen;
                // anything else opens the apply screen and keeps this one open.
                if (AppUtils.PrefsHelper.getString("is_biz", "").equals("1")) {
                    intent.setClass(MajorUserLeftActivity.this, BizLekActivity.class);
                    startActivity(intent);
                    AppUtils.PrefsHelper.putString("user_mode", "1");
                    finish();
                } else {
                    intent.setClass(MajorUserLeftActivity.this, ApplyBizActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.img_finish:
                finish();
                // overridePendingTransition is called right after finish so that the closing
                // animation uses these two resources.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.ll_save_view://保存图片
                try {
                    // Glide fetches downloadCode as a 375 by 490 bitmap, and the callback saves it
                    // to the gallery and toasts whether the save worked.
                    Glide.with(this)
                            .asBitmap()
                            .load(downloadCode)
                            .into(new SimpleTarget<Bitmap>(375, 490) {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    boolean result = BitmapSaver.saveToGallery(MajorUserLeftActivity.this, resource);
                                    if (result) {
                                        ToastUtils.showShortToast(MajorUserLeftActivity.this, "图片保存成功");
                                    } else {
                                        ToastUtils.showShortToast(MajorUserLeftActivity.this, "图片保存失败");
                                    }
                                    // The bitmap belongs to Glide's pool, so it is not recycled here.

                                }
                            });
                } catch (Exception e) {
                    // Only exceptions thrown while starting the load land here; the save result is
                    // reported through the toast instead.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The balance, name and day stats reload each time the screen becomes visible, so changes
        // made on a screen opened from here show on return.
        loadMajorInfo();
        loadDayStats();
    }

}
