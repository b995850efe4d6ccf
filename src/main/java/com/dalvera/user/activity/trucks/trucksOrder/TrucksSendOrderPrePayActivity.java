/*
 * Shows the detail of a truck order that still has to be paid, and lets the user pay for it or
 * delete it. onCreate runs initView, which reads the order number and card id from the Intent and
 * builds the dialogs; then initData, which asks TruckOrderPresenter for the detail; then
 * addListener. The presenter answers through showOrderDetail, which fills the views and stores the
 * payable amount, the photos and the start location that later clicks rely on. Paying goes from
 * setOrderPremium through the premium and pay-method dialogs to requestPrePayment, then to
 * balance, Alipay or WeChat Pay. Success leaves through finishToOrderIndex, and an EventBus event
 * can trigger the same exit.
 */
package com.dalvera.user.activity.trucks.trucksOrder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.dalvera.user.R;
import com.dalvera.user.activity.CollectionWorkDetailActivity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.PhotoViewActivity;
import com.dalvera.user.activity.SwipeBackActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.HelpWorkCalulation;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.TrucksOrderDetailBean;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OrderDeleteDialog;
import com.dalvera.user.customizedialog.PremiumPriceDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.mvp.view.TrucksOrderDetailView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.callback.ResultCallback;
import app.presenter.TruckOrderPresenter;
import app.http.ApiRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单支付
 */

public class TrucksSendOrderPrePayActivity extends SwipeBackActivity implements TrucksOrderDetailView, View.OnClickListener {

    private SwipeBackLayout swipeBackLayout;
    private RelativeLayout closeLayout;
    private TextView orderNoText;
    private TextView orderCreateTimeText;
    private TextView orderCommentText;
    private TextView starAddressText;
    private TextView endAddressText;
    private TextView useTimeText;
    private TextView orderMoneyText;
    private TextView orderDelText;
    private TextView orderPayText;
    private LinearLayout strategyLayout;
    private RelativeLayout qibuLayout;
    private TextView qibuText;
    private TextView qibuPriceText;
    private RelativeLayout lichengLayout;
    private TextView lichengText;
    private TextView lichengPriceText;
    private RelativeLayout premiumLayout;
    private TextView premiumPriceText;
    private TextView premiumText;
    private RelativeLayout discountLayout;
    private TextView discountText;
    private TextView ruleText;
    /**
     * Order number taken from the "orderid" Intent extra in initView; the detail load, premium
     * check, prepayment and delete requests all use it.
     */
    private String orderId = "";
    private TruckOrderPresenter orderPresenter;
    private SelectPayDialog selectPayDialog;
    private OrderDeleteDialog deleteConfirmDialog;
    /**
     * Parsed in showOrderDetail; stays null until the presenter delivers the detail.
     */
    private TrucksOrderDetailBean orderDetail;
    private RelativeLayout feeLayout;
    private TextView feeText;
    /**
     * Card id from the "card_id" Intent extra, sent unchanged as card_id with every prepayment
     * request.
     */
    private String cardId = "";
    private ImageView image1, image2, image3;
    /**
     * Receipt photos parsed in showOrderDetail; onClick reads it by index to open the 1st, 2nd or
     * 3rd image.
     */
    private List<UploadPhoto> photoList = new ArrayList<>();
    private TextView displayToggleText;
    private LinearLayout displayLayout;
    /**
     * True while displayLayout is visible; each tv_display click flips it along with the layout
     * visibility and the arrow drawable.
     */
    private Boolean displayExpanded = true;
    private TextView truckTypeText;
    private TextView addedServiceText;
    private LinearLayout addedServiceLayout;
    private LinearLayout orderNotesLayout;
    private TextView signText;
    private TextView signEnterText;
    private TextView orderNotesText;
    /**
     * Created and registered in initView, then used by startWeChatPay to send payReq.
     */
    private IWXAPI wxApi;
    private PayReq payReq;
    private PremiumPriceDialog premiumPriceDialog;
    /**
     * Amount that startWeChatPay checks before sending a WeChat request. showOrderDetail sets it
     * from amount_payable, and setOrderPremium replaces it with amount_payable_newsum when a
     * premium applies.
     */
    private String payableAmount = "";
    /**
     * Price detail returned by fetchOrderPrice; its html field is what the rule screen displays.
     */
    private HelpWorkCalulation workCalculation;
    /**
     * Set only by a tv_rule click, so that a successful price fetch opens the rule screen; a fetch
     * clears it only when the reply code is "0".
     */
    private boolean showRuleAfterFetch = false;
    /**
     * Built from start_location at the end of showOrderDetail; while null, fetchOrderPrice returns
     * without a request.
     */
    private LatLonPoint startLocation;
    private LinearLayout receivePhotoLayout;

    /**
     * Sends the delete request for the given order number with the stored access token (default
     * "0" if none is saved). Only a reply code of "0" counts as success; any other code toasts the
     * server message.
     */
    private void deleteOrder(String orderid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderid);
        ApiRequest.request(ApiConfig.apiV1 + "truck/user-delete", params, new StringCallback() {

            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject jb = new JSONObject(t);
                    String code = jb.optString("code");
                    String msg = jb.optString("message");
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(TrucksSendOrderPrePayActivity.this, "删除订单成功");
                        // Tells EventBus subscribers that the order list changed, then opens
                        // OrderIndexActivity and closes this screen.
                        EventBus.getDefault().post(new MessageEvent(2019));
                        Intent i = new Intent(TrucksSendOrderPrePayActivity.this, OrderIndexActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        ToastUtils.showShortToast(TrucksSendOrderPrePayActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String t) {
                ToastUtils.showShortToast(TrucksSendOrderPrePayActivity.this, t);
            }
        });
    }


    /**
     * initView must run before initData, because it sets orderId, which loadOrderDetail needs; it
     * also builds the dialogs that the click handlers use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trucks_order_pre_pay);
        initView();
        initData();
        addListener();
    }

    /**
     * Unregisters from EventBus if initView registered this activity, so onMoonEvent is not
     * delivered to a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * The load is asynchronous; the result comes back through showOrderDetail.
     */
    private void initData() {
        orderPresenter = new TruckOrderPresenter(this);
        orderPresenter.loadOrderDetail(orderId);
    }

    /**
     * Reads the Intent extras, binds every view, and builds the pay-method, delete-confirm and
     * premium dialogs, with this activity as the click listener for their buttons.
     */
    private void initView() {
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        orderId = getIntent().getStringExtra("orderid");
        cardId = getIntent().getStringExtra("card_id");
        closeLayout = (RelativeLayout) findViewById(R.id.rl_closse);
        orderNoText = (TextView) findViewById(R.id.tv_order_no);
        orderCreateTimeText = (TextView) findViewById(R.id.tv_order_create_time);
        orderCommentText = (TextView) findViewById(R.id.tv_order_conment);
        starAddressText = (TextView) findViewById(R.id.tv_star_address);
        endAddressText = (TextView) findViewById(R.id.tv_end_address);
        useTimeText = (TextView) findViewById(R.id.tv_use_time);
        orderMoneyText = (TextView) findViewById(R.id.tv_order_money);
        orderDelText = (TextView) findViewById(R.id.tv_order_del);
        orderPayText = (TextView) findViewById(R.id.tv_order_pay);
        strategyLayout = (LinearLayout) findViewById(R.id.ll_strategy);
        ruleText = (TextView) findViewById(R.id.tv_rule);
        qibuLayout = (RelativeLayout) findViewById(R.id.rl_qibu);
        qibuText = (TextView) findViewById(R.id.qibu_text);
        qibuPriceText = (TextView) findViewById(R.id.tv_qibu_price);
        lichengLayout = (RelativeLayout) findViewById(R.id.rl_licheng);
        lichengText = (TextView) findViewById(R.id.licheng_text);
        lichengPriceText = (TextView) findViewById(R.id.tv_licheng_price);
        truckTypeText = (TextView) findViewById(R.id.tv_truck_type);
        addedServiceText = (TextView) findViewById(R.id.tv_added_service);
        addedServiceLayout = (LinearLayout) findViewById(R.id.ll_added_service);
        orderNotesLayout = (LinearLayout) findViewById(R.id.ll_order_notes);
        signText = (TextView) findViewById(R.id.tv_sign);
        signEnterText = (TextView) findViewById(R.id.tv_sign_enter);
        orderNotesText = (TextView) findViewById(R.id.tv_order_notes);
        premiumLayout = (RelativeLayout) findViewById(R.id.rl_premium);
        premiumPriceText = (TextView) findViewById(R.id.tv_premium_price);
        premiumText = (TextView) findViewById(R.id.premium_text);
        discountText = (TextView) findViewById(R.id.tv_discount);
        discountLayout = (RelativeLayout) findViewById(R.id.rl_discount);
        feeLayout = (RelativeLayout) findViewById(R.id.rl_fee);
        feeText = (TextView) findViewById(R.id.tv_fee);
        image1 = (ImageView) findViewById(R.id.img_1);
        image2 = (ImageView) findViewById(R.id.img_2);
        image3 = (ImageView) findViewById(R.id.img_3);
        displayToggleText = (TextView) findViewById(R.id.tv_display);
        displayLayout = (LinearLayout) findViewById(R.id.ll_display);
        receivePhotoLayout = (LinearLayout) findViewById(R.id.ll_receive_photo);
        ruleText = (TextView) findViewById(R.id.tv_rule);

        // One SelectPayDialog instance is reused; its balance, Alipay, WeChat and cancel rows all
        // send their clicks to onClick.
        selectPayDialog = new SelectPayDialog(TrucksSendOrderPrePayActivity.this);
        selectPayDialog.balanceLayout.setOnClickListener(this);
        selectPayDialog.alipayLayout.setOnClickListener(this);
        selectPayDialog.cancelText.setOnClickListener(this);
        selectPayDialog.wechatLayout.setOnClickListener(this);

        deleteConfirmDialog = new OrderDeleteDialog(this, true);
        deleteConfirmDialog.contentText.setText("确定删除订单？");
        deleteConfirmDialog.confirmText.setText("确定");
        deleteConfirmDialog.cancelText.setText("取消");
        deleteConfirmDialog.confirmText.setOnClickListener(this);
        deleteConfirmDialog.cancelText.setOnClickListener(this);

        premiumPriceDialog = new PremiumPriceDialog(this);
        premiumPriceDialog.noText.setOnClickListener(this);
        premiumPriceDialog.yesText.setOnClickListener(this);
        // The same id is used to create and to register the API, so wxApi can send payReq in
        // startWeChatPay.
        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
        wxApi.registerApp("WECHAT_APP_ID");
        // Guarded so that a second initView call does not register this activity twice; onDestroy
        // undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Only views in the main layout are wired here; the dialog buttons were wired in initView.
     */
    private void addListener() {
        closeLayout.setOnClickListener(this);
        orderDelText.setOnClickListener(this);
        orderPayText.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        displayToggleText.setOnClickListener(this);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
    }

    /**
     * Fetches the price breakdown for the order's start location, used to show the pricing rule
     * screen.
     */
    private void fetchOrderPrice() {
        // Nothing is fetched until bindOrderDetail has parsed start_location, because that is
        // the only place startLocation is set. The location is sent as "[lon,lat]".
        if (startLocation == null) {
            return;
        }
        String content = "[" + startLocation.getLongitude() + "," + startLocation.getLatitude() + "]";
        HashMap<String, String> prams = new HashMap<>();
        prams.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        prams.put("api_version", "1.0");
        prams.put("cate_id", "136");
        prams.put("location", content);
        ApiRequest.request(ApiConfig.apiV1 + "errand-send/get-order-price-detail", prams, new StringCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject object = new JSONObject(t);
                    String code = object.optString("code");
                    String msg = object.optString("message");
                    if (code.equals("0")) {
                        // The "data" field is parsed with fastjson into HelpWorkCalulation, whose
                        // html is handed to the rule screen.
                        workCalculation = JSON.parseObject(object.optString("data").toString(), HelpWorkCalulation.class);
                        // The rule screen opens only when a tv_rule click asked for it; the flag
                        // is then reset.
                        if (showRuleAfterFetch) {
                            CollectionWorkDetailActivity.launch(TrucksSendOrderPrePayActivity.this, workCalculation.html);
                        }
                        showRuleAfterFetch = false;
                    } else {
                        ToastUtils.showShortToast(TrucksSendOrderPrePayActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String t) {

            }
        });
    }

    //设置保价
    public void setOrderPremium(String orderNo) {
        // Checks the premium for the order before payment; the reply decides which dialog opens
        // next.
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("order_no", orderNo);
        ApiRequest.request(ApiConfig.apiV1 + "errand-send/set-order-premium", map, new StringCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject jb = new JSONObject(t);
                    String code = jb.optString("code");
                    String msg = jb.optString("message");
                    JSONObject jsonObject = jb.optJSONObject("data");
                    // Code "0" means no premium change, so the pay-method dialog opens directly.
                    if (code.equals("0")) {
                        selectPayDialog.show();
                    } else if (code.equals("64019")) {
                        premiumPriceDialog.show();
                        premiumPriceDialog.orderPriceText.setText("¥" + jsonObject.optString("amount_payable_oldsum"));
                        premiumPriceDialog.premiumPriceText.setText("¥" + jsonObject.optString("difference_price"));
                        premiumPriceDialog.needPayPriceText.setText("¥" + jsonObject.optString("amount_payable_newsum"));
                        premiumPriceDialog.weatherText.setText(jsonObject.optString("premium_typeid_text"));
                        // Stores the new total, so a later WeChat payment checks the amount that
                        // includes the premium.
                        payableAmount = jsonObject.optString("amount_payable_newsum");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String t) {
                ToastUtils.showShortToast(TrucksSendOrderPrePayActivity.this, t);
            }
        });
    }


    /**
     * Starts the Alipay flow with the order string that truck/pre-payment returned, and listens
     * for its result status.
     */
    public void startAlipay(String orderinfo) {
        PayUtils.pay2(TrucksSendOrderPrePayActivity.this, orderinfo);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String resultStatus) {
                // The code treats only the status "9000" as success; every other status shows the
                // failure toast.
                if ("9000".equals(resultStatus)) {
                    // The result is posted to the UI thread because the handler dismisses a
                    // dialog, shows a toast and starts an activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(TrucksSendOrderPrePayActivity.this, "支付成功!");
                            finishToOrderIndex(orderId);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(TrucksSendOrderPrePayActivity.this, "支付失败!");
                        }
                    });
                }
            }
        });
    }

    /**
     * Handles clicks for both the page and its dialogs, told apart by view id. The Intent and URL
     * list are built on every click but are only used by the three image cases.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        ArrayList<String> pictureUrlList = new ArrayList<>();
        pictureUrlList.clear();
        switch (v.getId()) {
            // Each image case opens PhotoViewActivity with a one-item list holding just that
            // photo, so position is always 0.
            case R.id.img_1:
                if (photoList.size() > 0) {
                    pictureUrlList.add(photoList.get(0).url);
                    intent.putExtra("pictureList", pictureUrlList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            // Image 2 opens only when two or three photos were loaded, matching when
            // showOrderDetail makes image2 visible.
            case R.id.img_2:
                if (photoList.size() == 2 || photoList.size() == 3) {
                    pictureUrlList.add(photoList.get(1).url);
                    intent.putExtra("pictureList", pictureUrlList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            // Image 3 needs exactly three photos, the only case in which showOrderDetail shows it.
            case R.id.img_3:
                if (photoList.size() == 3) {
                    pictureUrlList.add(photoList.get(2).url);
                    intent.putExtra("pictureList", pictureUrlList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            // Declining the premium closes the dialog and posts the same 2019 event that
            // deleteOrder sends, without paying.
            case R.id.premium_btn_no:
                premiumPriceDialog.dismiss();
                EventBus.getDefault().post(new MessageEvent(2019));
                break;
            // Accepting the premium leads to the pay-method dialog, as a "0" reply from
            // setOrderPremium does.
            case R.id.premium_btn_yes:
                premiumPriceDialog.dismiss();
                selectPayDialog.show();
                break;
            // Collapses or expands displayLayout and swaps the arrow image to match the new state.
            case R.id.tv_display:
                if (displayExpanded) {
                    displayLayout.setVisibility(View.GONE);
                    displayToggleText.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    displayLayout.setVisibility(View.VISIBLE);
                    displayToggleText.setBackgroundResource(R.drawable.arrow_up);
                }
                displayExpanded = !displayExpanded;
                break;
            case R.id.rl_closse:
                finish();
                break;
            // Cancel button id of the delete dialog; it only closes the dialog.
            case R.id.tv_order_cancel_del:
                deleteConfirmDialog.dismissDialog();
                break;
            case R.id.tv_order_del:
                deleteConfirmDialog.showDialog();
                break;
            // Payment always starts with the premium check, not with the pay-method dialog.
            case R.id.tv_order_pay:
                setOrderPremium(orderId);
                break;
            // Requests the price detail and asks for the rule screen to open when it arrives;
            // nothing happens while the start location is still unknown.
            case R.id.tv_rule:
                showRuleAfterFetch = true;
                fetchOrderPrice();
                break;
            // The payment_id sent by each choice decides how requestPrePayment handles the reply:
            // "4" is WeChat, "1" is balance and "3" is Alipay.
            case R.id.tv_wx:
                selectPayDialog.dismiss();
                requestPrePayment(orderId, cardId, "4");
                break;
            case R.id.tv_ye:
                //余额支付
                selectPayDialog.dismiss();
                requestPrePayment(orderId, cardId, "1");
                break;
            case R.id.tv_zfb:
                selectPayDialog.dismiss();
                requestPrePayment(orderId, cardId, "3");
                break;
            // The confirm button closes the dialog before the delete request is sent.
            case R.id.tv_confirm_del:
                deleteConfirmDialog.dismissDialog();
                deleteOrder(orderId);
                break;
            case R.id.tv_cancel:
                //取消
                selectPayDialog.dismiss();
                break;
        }
    }

    // 预付款
    public void requestPrePayment(final String orderNo, String cardId, final String paymentId) {
        // Asks the server to prepay the order with the chosen card and payment method. paymentId
        // is final because the callback reads it to pick the next step.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderNo);
        params.put("card_id", cardId);
        params.put("payment_id", paymentId);
        ApiRequest.request(ApiConfig.apiV1 + "truck/pre-payment", params, new StringCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject jb = new JSONObject(t);
                    String code = jb.optString("code");
                    String des = jb.optString("message");
                    // Only code "0" continues; any other code shows the server message and the
                    // order stays unpaid.
                    if (jb.optString("code").equals("0")) {
                        // A balance payment ("1") is settled by this request alone, so the screen
                        // exits at once.
                        if (paymentId.equals("1")) {
                            finishToOrderIndex(orderNo);
                        } else if (paymentId.equals("3")) {
                            // For Alipay ("3") and WeChat ("4"), the data field holds the payload
                            // the payment SDK needs.
                            startAlipay(jb.optString("data"));
                        } else if (paymentId.equals("4")) {
                            startWeChatPay(jb.optString("data"));
                        }
                    } else {
                        ToastUtils.showShortToast(TrucksSendOrderPrePayActivity.this, des);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String t) {
                ToastUtils.showShortToast(TrucksSendOrderPrePayActivity.this, t);
            }
        });
    }

    /**
     * Fills the page from the order detail returned by the presenter. Sets payableAmount,
     * photoList and startLocation, which later clicks rely on.
     */
    @Override
    public void showOrderDetail(JSONObject data) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // fastjson maps the JSON fields onto TrucksOrderDetailBean; the raw data object is still
        // used below for order_img_ids.
        orderDetail = JSON.parseObject(data.toString(), TrucksOrderDetailBean.class);
        orderNoText.setText(orderDetail.order_no);
        // The strategy block shows only when strategy equals 1.
        if (orderDetail.strategy == 1) {
            strategyLayout.setVisibility(View.VISIBLE);
        } else {
            strategyLayout.setVisibility(View.GONE);
        }
        starAddressText.setText(orderDetail.start_address + "\n" + orderDetail.start_linkman + "  " + orderDetail.start_mobile);
        // Added services are joined with a leading space each, so ["A","B"] becomes " A B". An
        // empty list hides the row.
        if (orderDetail.added_service.size() == 0) {
            addedServiceLayout.setVisibility(View.GONE);
        } else {
            String services = "";
            for (int i = 0; i < orderDetail.added_service.size(); i++) {
                services += " " + orderDetail.added_service.get(i);
            }
            addedServiceText.setText(services);
        }
        endAddressText.setText(orderDetail.end_address + "\n" + orderDetail.end_linkman + "  " + orderDetail.end_mobile);

        int must_photo_receipt = orderDetail.must_photo_receipt;
        int must_photo_signing = orderDetail.must_photo_signing;
        int must_sms_signing = orderDetail.must_sms_signing;
        String signMethod = "";
        // Each sign-off flag equal to 1 appends its label. With no flags set, the entry arrow is
        // hidden and "   无" is shown instead.
        if (must_photo_receipt == 1) {
            signMethod += " 拍照回单";
        }
        if (must_photo_signing == 1) {
            signMethod += " 拍照签收";
        }
        if (must_sms_signing == 1) {
            signMethod += " 收货码签收";
        }
        if (signMethod.equals("")) {
            signEnterText.setVisibility(View.GONE);
            signText.setText("   无");
        } else {
            signText.setText(signMethod);
        }
        useTimeText.setText(orderDetail.use_time + "");
        orderMoneyText.setText("¥" + orderDetail.order_amount);
        if (TextUtils.isEmpty(orderDetail.order_remark)) {
            orderNotesLayout.setVisibility(View.GONE);
        } else {
            orderNotesLayout.setVisibility(View.VISIBLE);
        }
        orderNotesText.setText(orderDetail.order_remark + "");
        orderCreateTimeText.setText(orderDetail.create_time);
        truckTypeText.setText(orderDetail.truck_type);
        // Each price row is shown only when its text differs from exactly "0.00"; the rows are
        // never hidden again here.
        if (!orderDetail.range_init_price.equals("0.00")) {
            qibuLayout.setVisibility(View.VISIBLE);
            qibuText.setText("(含" + orderDetail.range_init_text + ")");
            qibuPriceText.setText("¥" + orderDetail.range_init_price);
        }
        if (!orderDetail.km_price.equals("0.00")) {
            lichengLayout.setVisibility(View.VISIBLE);
            lichengText.setText("(" + orderDetail.km_price_text + ")");
            lichengPriceText.setText("¥" + orderDetail.km_price);
        }
        if (!orderDetail.premium_price.equals("0.00")) {
            premiumLayout.setVisibility(View.VISIBLE);
            premiumPriceText.setText("¥" + orderDetail.premium_price);
            premiumText.setText("(" + orderDetail.premium_type_text + ")");
        }
        if (!orderDetail.card_price.equals("0.00")) {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText("¥ -" + orderDetail.card_price);
        }
        if (!orderDetail.total_fee.equals("0.00")) {
            feeLayout.setVisibility(View.VISIBLE);
            feeText.setText("¥" + orderDetail.total_fee);
        }
        // Overwrites the order_amount set above, so the amount shown is amount_payable, the same
        // value stored for the WeChat amount check.
        orderMoneyText.setText("¥" + orderDetail.amount_payable);
        payableAmount = orderDetail.amount_payable;
        // The photo row is hidden only when the field is exactly the text "[]".
        if (data.optString("order_img_ids").equals("[]")) {
            receivePhotoLayout.setVisibility(View.GONE);
        } else {
            receivePhotoLayout.setVisibility(View.VISIBLE);
            // Photos are appended to photoList, and up to three are loaded into image1 to image3,
            // with image2 and image3 made visible as needed.
            List<UploadPhoto> uploadPhotoList = JSON.parseArray(data.optString("order_img_ids"), UploadPhoto.class);
            photoList.addAll(uploadPhotoList);
            if (photoList.size() == 1) {
                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(0).url, image1, this, R.drawable.personal_center_gr);
            } else if (photoList.size() == 2) {
                image2.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(0).url, image1, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(1).url, image2, this, R.drawable.personal_center_gr);
            } else if (photoList.size() == 3) {
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(0).url, image1, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(1).url, image2, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(2).url, image3, this, R.drawable.personal_center_gr);
            }
        }

        try {
            // start_location is read as a JSON array [longitude, latitude], and LatLonPoint takes
            // latitude first, so the indices are swapped. On a parse error startLocation stays
            // null.
            JSONArray startLocationArray = new JSONArray(orderDetail.start_location);
            startLocation = new LatLonPoint(startLocationArray.getDouble(1), startLocationArray.getDouble(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread. Only state code 2046 is handled; it sends the user to the
     * truck order list like a completed payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
        if (messageEvent.getStateCode() == 2046) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishToOrderIndex(orderId);
                }
            });
        }
    }

    /**
     * Posts the 2016 event, opens TrucksOrderIndexActivity and closes this screen. The orderId
     * parameter is not read.
     */
    public void finishToOrderIndex(String orderId) {
        EventBus.getDefault().post(new MessageEvent(2016));
        Intent intent = new Intent(TrucksSendOrderPrePayActivity.this, TrucksOrderIndexActivity.class);
        startActivity(intent);
        TrucksSendOrderPrePayActivity.this.finish();
    }

    // 启动微信支付
    public void startWeChatPay(String data) {
        // Builds a WeChat PayReq from the prepayment data and sends it only when payableAmount,
        // rounded to cents, is positive.
        try {
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            JSONObject jb = new JSONObject(data);
            String appid = jb.getString("appid");
            String noncestr = jb.getString("noncestr");
            String packageStr = jb.getString("package");
            String partnerid = jb.getString("partnerid");
            String prepayid = jb.getString("prepayid");
            String timestamp = jb.getString("timestamp");
            String sign = jb.getString("sign");
            // payableAmount is rounded to two decimals and turned into cents, e.g. "19.999" rounds
            // to 20.00, which gives 2000.
            int amount = (int) (100 * roundToTwoDecimals(Double.parseDouble(payableAmount)));
            if (amount > 0) {
                App.startCount = 12;
                payReq = new PayReq();
                payReq.appId = appid;
                payReq.partnerId = partnerid;
                payReq.prepayId = prepayid;
                payReq.packageValue = packageStr;
                payReq.nonceStr = noncestr;
                payReq.timeStamp = timestamp;
                List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                // The signature comes from the server reply as it is; the signParams list is not
                // used to build it.
                payReq.sign = sign;
                // sendReq hands the request to the WeChat app; this method waits for no result.
                wxApi.sendReq(payReq);
            } else {
                ToastUtils.showShortToast(TrucksSendOrderPrePayActivity.this, "金额错误,请返回重试!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //两位小数
    public static double roundToTwoDecimals(final double d) {
        // Locale.US fixes '.' as the decimal separator, so Double.valueOf can parse the formatted
        // text whatever the device locale; "0.00" always gives two decimals.
        final DecimalFormat twoDForm = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }

    @Override
    public void showCancelFlowSuccess(String unpaid) {

    }

    @Override
    public void showFeeAdded(JSONObject data) {

    }

    @Override
    public void showCancelSuccess(String status) {

    }

    @Override
    public void showConfirmSuccess(String message) {

    }

    @Override
    public void showError(String msg) {

    }
}
