/*
 * Shows an unpaid help-buy errand order and lets the user pay it, accept a premium surcharge, view
 * attached photos, copy the order number or delete the order. onCreate runs initView (views,
 * dialogs, pay receiver, WeChat API, EventBus), then initData, which asks the presenter to load
 * the task, then bindListeners. The loaded order arrives through the ErrandOrderView2 callback
 * showTask, which fills the price rows and photos and sets the shared orderNo, amountPayable and
 * startLocation that the later actions read. Tapping confirm calls setOrderPremium, which opens
 * the pay dialog or the premium dialog first; the chosen channel goes to the presenter, and
 * startWxPay, startAliPay or an EventBus event end in onPaySuccess.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dalvera.user.activity.SetPwdActivity;
import com.dalvera.user.activity.SwipeBackActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.HelpBuyOrderDetailBean;
import com.dalvera.user.bean.HelpWorkCalulation;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OrderDeleteDialog;
import com.dalvera.user.customizedialog.OrderPriceDialog;
import com.dalvera.user.customizedialog.PremiumPriceDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.customizedialog.SetOrderDialog;
import com.dalvera.user.mvp.view.ErrandOrderView2;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.StringUtils;
import com.dalvera.user.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.presenter.ErrandOrderPresenter2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
 * One onClick handles both the activity's own views and every dialog button, telling them apart by
 * view id; the ErrandOrderView2 methods receive the presenter's results.
 */
public class HelpBuyOrderPrePayActivity extends SwipeBackActivity implements View.OnClickListener, ErrandOrderView2 {

    private RelativeLayout weightLayout;
    private TextView weightText;
    private TextView weightPriceText;
    private RelativeLayout bulkLayout;
    private TextView bulkText;
    private TextView bulkPriceText;
    private RelativeLayout qibuLayout;
    private TextView qibuText;
    private TextView qibuPriceText;
    private RelativeLayout distanceLayout;
    private TextView distanceText;
    private TextView distancePriceText;
    private RelativeLayout premiumLayout;
    private TextView premiumPriceText;
    private TextView premiumText;
    private RelativeLayout discountLayout;
    private TextView discountText;
    private RelativeLayout feeLayout;
    private TextView feeText;
    private RelativeLayout dispatchLayout;
    private TextView dispatchText;
    private TextView ruleText;
    private RelativeLayout topLayout;
    private TextView orderMoneyText;
    private TextView confirmOrderText;
    private TextView contentText;
    private TextView orderNoText;
    private TextView createTimeText;
    private TextView startAddressText;
    private TextView endAddressText;
    private TextView serviceGetTimeText;
    private TextView servicePriceText;
    private TextView serviceTimeText;
    private TextView tipText;

    private LinearLayout orderBtnLayout;


    private TextView deleteOrderText;

    private LinearLayout receivePhoneLayout;
    private RelativeLayout closeLayout;

    private TextView displayToggle;
    private ImageView photo1View;
    private ImageView photo2View;
    private ImageView photo3View;
    private LinearLayout displayLayout;
    private LinearLayout receivePhotoLayout;
    private TextView copyOrderNumText;

    /**
     * Filled from order_img_ids in showTask; the img_1 to img_3 click cases check its size before
     * indexing, so a tap on an empty slot does nothing.
     */
    private List<UploadPhoto> photoList = new ArrayList<>();
    private SelectPayDialog payDialog;
    /**
     * Read from the "card_id" extra and passed unchanged to every payWithCard call; it becomes
     * null when the launching intent omits that extra.
     */
    private String cardId = "";
    private OrderDeleteDialog deleteDialog;
    private IWXAPI wxApi;
    private PayReq payReq;
    private ErrandOrderPresenter2 orderPresenter;

    private SetOrderDialog orderConfirmDialog;
    private SmartRefreshLayout refreshLayout;
    private LatLonPoint startLocation;
    /**
     * Read from the "orderid" extra and used only to load the order; actions such as pay, delete
     * and copy use orderNo, which comes from the server in showTask.
     */
    private String orderId = "";
    private HelpWorkCalulation workCalculation;
    private HelpBuyOrderDetailBean detailBean;
    /**
     * The action that registerPayReceiver filters on and that onReceive compares against.
     */
    private String payAction = "DISPATCH_ORDER_WX";
    private String orderNo = "";
    /**
     * Set by a tap on the rule text; loadPriceDetail opens the rule page only while this is true
     * and then clears it, so background price loads never open a page.
     */
    private boolean ruleRequested = false;
    /**
     * Starts true, matching the photo area being shown; the tv_display case reads it to pick hide
     * or show and then flips it.
     */
    private Boolean photoExpanded = true;
    /**
     * Amount in yuan as a string: showTask sets it from amount_payable, a premium response
     * replaces it with the new total, and startWxPay parses it to check the charge is above zero.
     */
    private String amountPayable = "";
    private SwipeBackLayout swipeBackLayout;
    private PremiumPriceDialog premiumDialog;

    /**
     * Created while the activity's fields are initialised, so the no-argument Handler binds to the
     * main thread's looper; loadOrderDetail sends it message 2019.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2019:

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };
    private HelpBuyOrderDetailBean orderDetail;

    /**
     * Posts order_no to errand-buy/user-delete. Code "0" toasts success, posts MessageEvent 2019
     * so other screens can react, opens the order list and closes this page; any other code toasts
     * the server message, and a body that is not JSON only prints a stack trace.
     */
    private void deleteOrder(String order_no) {

        Map<String, String> params = new HashMap<String, String>();
        // The token is read from preferences under "key", falling back to "0" when nothing is
        // stored.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", order_no);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-buy/user-delete", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");

                    if (code.equals("0")) {
                        ToastUtils.showShortToast(HelpBuyOrderPrePayActivity.this, "删除订单成功");
                        EventBus.getDefault().post(new MessageEvent(2019));

                        Intent intent = new Intent(HelpBuyOrderPrePayActivity.this, OrderIndexActivity.class);

                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.showShortToast(HelpBuyOrderPrePayActivity.this, msg);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(HelpBuyOrderPrePayActivity.this, error);
            }

        });
    }

    /**
     * Depends on initView having set orderPresenter and orderId, so onCreate must call it
     * afterwards.
     */
    private void initData() {
        orderPresenter.loadTaskDetail(orderId);

    }

    /**
     * Registers the pay receiver, EventBus and the activity helper here; onDestroy undoes each
     * one. Must run before initData and bindListeners, which use the presenter and views found
     * here.
     */
    private void initView() {
        App.helper.addActivity(this);
        registerPayReceiver();
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // A missing extra replaces the "" default with null.
        orderId = getIntent().getStringExtra("orderid");
        cardId = getIntent().getStringExtra("card_id");
        AppUtils.PrefsHelper.getString("service_tel", "");

        orderPresenter = new ErrandOrderPresenter2(this);


        closeLayout = (RelativeLayout) findViewById(R.id.rl_closse);

        createTimeText = (TextView) findViewById(R.id.tv_order_create_time);
        startAddressText = (TextView) findViewById(R.id.tv_star_address);
        endAddressText = (TextView) findViewById(R.id.tv_end_address);
        servicePriceText = (TextView) findViewById(R.id.tv_service_price);
        orderMoneyText = (TextView) findViewById(R.id.tv_order_money);
        confirmOrderText = (TextView) findViewById(R.id.tv_comform_order);
        contentText = (TextView) findViewById(R.id.tv_content);
        deleteOrderText = (TextView) findViewById(R.id.tv_order_del);
        serviceGetTimeText = (TextView) findViewById(R.id.tv_service_gettime);
        tipText = (TextView) findViewById(R.id.tv_text1);
        orderNoText = (TextView) findViewById(R.id.tv_order_no);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.mRefreshLayout);
        refreshLayout.setEnableLoadMore(false);

        serviceTimeText = (TextView) findViewById(R.id.tv_service_time);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);

        receivePhoneLayout = (LinearLayout) findViewById(R.id.ll_recieve_phone);

        orderBtnLayout = (LinearLayout) findViewById(R.id.ll_order_btn);


        qibuLayout = (RelativeLayout) findViewById(R.id.rl_qibu);
        qibuText = (TextView) findViewById(R.id.qibu_text);
        qibuPriceText = (TextView) findViewById(R.id.tv_qibu_price);

        distanceLayout = (RelativeLayout) findViewById(R.id.rl_licheng);
        distanceText = (TextView) findViewById(R.id.licheng_text);
        distancePriceText = (TextView) findViewById(R.id.tv_licheng_price);

        weightLayout = (RelativeLayout) findViewById(R.id.rl_weight);
        weightText = (TextView) findViewById(R.id.tv_weight);
        weightPriceText = (TextView) findViewById(R.id.tv_weight_price);

        bulkLayout = (RelativeLayout) findViewById(R.id.rl_bulk);
        bulkText = (TextView) findViewById(R.id.tv_bulk);
        bulkPriceText = (TextView) findViewById(R.id.tv_bulk_price);

        premiumLayout = (RelativeLayout) findViewById(R.id.rl_premium);
        premiumPriceText = (TextView) findViewById(R.id.tv_premium_price);
        premiumText = (TextView) findViewById(R.id.premium_text);

        discountText = (TextView) findViewById(R.id.tv_discount);
        discountLayout = (RelativeLayout) findViewById(R.id.rl_discount);

        feeLayout = (RelativeLayout) findViewById(R.id.rl_fee);
        feeText = (TextView) findViewById(R.id.tv_fee);


        dispatchLayout = (RelativeLayout) findViewById(R.id.rl_dispatch);
        dispatchText = (TextView) findViewById(R.id.tv_dispatch);


        photo1View = (ImageView) findViewById(R.id.img_1);
        photo2View = (ImageView) findViewById(R.id.img_2);
        photo3View = (ImageView) findViewById(R.id.img_3);

        displayToggle = (TextView) findViewById(R.id.tv_display);
        displayLayout = (LinearLayout) findViewById(R.id.ll_display);
        receivePhotoLayout = (LinearLayout) findViewById(R.id.ll_receive_photo);
        ruleText = (TextView) findViewById(R.id.tv_rule);
        copyOrderNumText = (TextView) findViewById(R.id.tv_copy_order_num);

        new OrderPriceDialog(this);
        // Only dismissed, in the order_confirm click case.
        orderConfirmDialog = new SetOrderDialog(this, false);

        // Each pay option in this dialog reports to onClick, where its view id selects the payment
        // channel.
        payDialog = new SelectPayDialog(this);
        payDialog.wechatLayout.setOnClickListener(this);
        payDialog.alipayLayout.setOnClickListener(this);

        payDialog.cancelText.setOnClickListener(this);
        payDialog.balanceLayout.setOnClickListener(this);
        // Confirm and cancel are routed to onClick, so deleting happens only after the user
        // confirms here.
        deleteDialog = new OrderDeleteDialog(this, true);
        deleteDialog.contentText.setText("确定删除订单？");
        deleteDialog.confirmText.setText("确定");
        deleteDialog.cancelText.setText("取消");
        deleteDialog.confirmText.setOnClickListener(this);
        deleteDialog.cancelText.setOnClickListener(this);

        // Its yes and no buttons go to onClick: yes opens the pay dialog, no skips payment.
        premiumDialog = new PremiumPriceDialog(this);

        premiumDialog.noText.setOnClickListener(this);
        premiumDialog.yesText.setOnClickListener(this);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it already holds.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Ends whichever indicator is active; load-more is disabled in initView, so in practice only
     * the refresh branch runs.
     */
    private void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Needs the views found in initView. Pull-to-refresh reloads through loadOrderDetail, a direct
     * request, not through the presenter.
     */
    private void bindListeners() {
        closeLayout.setOnClickListener(this);
        confirmOrderText.setOnClickListener(this);
        deleteOrderText.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        displayToggle.setOnClickListener(this);
        photo1View.setOnClickListener(this);
        photo2View.setOnClickListener(this);
        photo3View.setOnClickListener(this);
        copyOrderNumText.setOnClickListener(this);


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(RefreshLayout refreshLayout) {

                                loadOrderDetail();

                            }


                        }
        );

    }

    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(payAction);
        registerReceiver(payReceiver, filter);
    }

    /**
     * Needs startLocation from showTask; until the order is loaded, it clears the rule flag and
     * returns, so an early tap on the rule text does nothing. On code "0" it stores the price
     * rules and, only if the tap asked for it, opens their HTML page.
     */
    private void loadPriceDetail() {

        if (startLocation == null) {
            ruleRequested = false;
            return;
        }
        // Longitude first, then latitude, e.g. longitude 116.4 and latitude 39.9 give
        // "[116.4,39.9]", the same order showTask reads from start_location.
        String lnglatString = "[" + startLocation.getLongitude() + "," + startLocation.getLatitude() + "]";
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("cate_id", "135");
        params.put("location", lnglatString);

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-buy/get-order-price-detail", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {


                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");

                    if (code.equals("0")) {


                        // Kept in workCalculation so the html field can be passed to
                        // CollectionWorkDetailActivity.
                        workCalculation = JSON.parseObject(jsonObject.optString("data").toString(), HelpWorkCalulation.class);
                        if (ruleRequested) {
                            CollectionWorkDetailActivity.launch(HelpBuyOrderPrePayActivity.this, workCalculation.html);
                        }
                        ruleRequested = false;

                    } else {
                        ToastUtils.showShortToast(HelpBuyOrderPrePayActivity.this, msg);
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
     * Run before any payment. Code "0" opens the pay dialog at once; code "64019" shows the
     * premium dialog with the old total, the difference and the new total from data, and stores
     * the new total in amountPayable so the WeChat amount check uses it; other codes toast the
     * message.
     */
    public void setOrderPremium(String order_no) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", order_no);


        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/set-order-premium", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {


                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");

                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");


                    if (code.equals("0")) {

                        payDialog.show();


                    } else if (code.equals("64019")) {

                        premiumDialog.show();
                        // Each figure is shown with a ¥ prefix and taken as the server's string,
                        // with no local arithmetic.
                        premiumDialog.orderPriceText.setText("¥" + jsonObject1.optString("amount_payable_oldsum"));//总计
                        premiumDialog.premiumPriceText.setText("¥" + jsonObject1.optString("difference_price"));//	差价
                        premiumDialog.needPayPriceText.setText("¥" + jsonObject1.optString("amount_payable_newsum"));//新总计
                        premiumDialog.weatherText.setText(jsonObject1.optString("premium_typeid_text"));
                        amountPayable = jsonObject1.optString("amount_payable_newsum");
                    } else {
                        ToastUtils.showShortToast(HelpBuyOrderPrePayActivity.this, msg);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(HelpBuyOrderPrePayActivity.this, error);
            }

        });
    }


    /**
     * Direct request with api_version 1.4; both outcomes first end the pull-to-refresh animation.
     * Only code "0" with non-empty data replaces detailBean and signals messageHandler; other
     * codes are dropped silently.
     */
    public void loadOrderDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderId);
        params.put("api_version", "1.4");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-buy/user-task", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                stopRefresh();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");


                    if (code.equals("0")) {
                        String data = jsonObject.optString("data");
                        // Empty data leaves detailBean as it was.
                        if (TextUtils.isEmpty(data)) {

                        } else {
                            detailBean = JSON.parseObject(jsonObject.optString("data"), HelpBuyOrderDetailBean.class);
                            if (HelpBuyOrderPrePayActivity.this.messageHandler != null) {
                                HelpBuyOrderPrePayActivity.this.messageHandler.sendEmptyMessage(2019);
                            }
                        }


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {

                stopRefresh();
                // An error response also closes the progress dialog if it is open.
                if (Buffer_CircleDialog.isProgressShowing()) {

                    Buffer_CircleDialog.dismissProgress();

                }

            }

        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();

    }

    /**
     * The photo viewer intent and its list are built on every click but used only by the three
     * photo cases.
     */
    @Override
    public void onClick(View v) {
        Intent imageIntent = new Intent(HelpBuyOrderPrePayActivity.this, PhotoViewActivity.class);
        ArrayList<String> list = new ArrayList<>();
        list.clear();
        switch (v.getId()) {
            case R.id.order_confirm:
                this.orderConfirmDialog.dismissDialog();
                this.finish();
                break;
            case R.id.rl_closse:
                this.finish();
                break;
            // Confirm first checks for a premium surcharge; payment options appear only after
            // setOrderPremium answers.
            case R.id.tv_comform_order:


                setOrderPremium(orderNo);
                break;
            // Each pay option closes the dialog and passes orderNo, cardId and its own channel
            // code to the presenter, which reports back through startWxPay, startAliPay,
            // showPayError or showPayPasswordError.
            case R.id.tv_wx:
                payDialog.dismiss();
                orderPresenter.payWithCard(orderNo, cardId, "4");
                break;
            case R.id.tv_zfb:
                payDialog.dismiss();
                orderPresenter.payWithCard(orderNo, cardId, "3");
                break;
            case R.id.tv_ye:
                payDialog.dismiss();
                orderPresenter.payWithCard(orderNo, cardId, "1");
                break;
            case R.id.tv_order_del:
                deleteDialog.showDialog();
                break;
            case R.id.tv_cancel:
                payDialog.dismiss();
                break;
            case R.id.tv_order_cancel_del:
                deleteDialog.dismissDialog();
                break;
            // Uses orderNo from showTask, so the order must be loaded before a delete is sent.
            case R.id.tv_confirm_del:

                deleteDialog.dismissDialog();

                deleteOrder(orderNo);

                break;

            // Declining the premium posts MessageEvent 2019 and leaves the page open without
            // paying.
            case R.id.premium_btn_no:
                premiumDialog.dismiss();
                EventBus.getDefault().post(new MessageEvent(2019));
                break;
            // amountPayable already holds the new total from the premium response, so a WeChat
            // payment is checked against that sum.
            case R.id.premium_btn_yes:
                premiumDialog.dismiss();
                payDialog.show();
                break;
            case R.id.tv_rule:
                ruleRequested = true;
                loadPriceDetail();

                break;
            // While expanded, a tap hides the photos and shows the down arrow; otherwise it shows
            // them with the up arrow.
            case R.id.tv_display:
                if (photoExpanded) {
                    displayLayout.setVisibility(View.GONE);
                    displayToggle.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    displayLayout.setVisibility(View.VISIBLE);
                    displayToggle.setBackgroundResource(R.drawable.arrow_up);
                }
                photoExpanded = !photoExpanded;
                break;
            // Each thumbnail opens the viewer with a one-item list at position 0, only if that
            // photo exists, e.g. with two photos img_2 opens photoList[1] and img_3 does nothing.
            case R.id.img_1:
                if (photoList.size() > 0) {
                    list.add(photoList.get(0).url);
                    imageIntent.putExtra("pictureList", list);
                    imageIntent.putExtra("position", 0);
                    startActivity(imageIntent);
                }
                break;
            case R.id.img_2:
                if (photoList.size() == 2 || photoList.size() == 3) {
                    list.add(photoList.get(1).url);
                    imageIntent.putExtra("pictureList", list);
                    imageIntent.putExtra("position", 0);
                    startActivity(imageIntent);
                }
                break;
            case R.id.img_3:
                if (photoList.size() == 3) {
                    list.add(photoList.get(2).url);
                    imageIntent.putExtra("pictureList", list);
                    imageIntent.putExtra("position", 0);
                    startActivity(imageIntent);
                }
                break;

            // Copies the server order number, not the orderid extra, under a null label.
            case R.id.tv_copy_order_num:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 将文本内容放到系统剪贴板里。
                if (cm != null) {
                    cm.setPrimaryClip(ClipData.newPlainText(null, orderNo));
                    ToastUtils.showShortToast(HelpBuyOrderPrePayActivity.this, "复制成功");
                }

                break;


            default:
                break;
        }
    }

    /**
     * The order initView, initData, bindListeners matters: the load needs the presenter, and the
     * listeners need the views found in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_buy_order_pre_pay);
        initView();
        initData();
        bindListeners();
    }

    /**
     * Pairs with initView: the receiver, the EventBus subscription and the helper entry are each
     * released once here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payReceiver);
        EventBus.getDefault().unregister(this);
        App.helper.removeActivity(this);

    }

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean paySuccess = intent.getBooleanExtra("paysuccess", false);
            if (action.equals(payAction)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 500);
            }
        }
    };

    /**
     * Runs on the main thread. Only code 2028 is handled, as a finished payment; the 2019 and 2016
     * events this class posts also arrive here and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        if (event.getStateCode() == 2028) {
            AppUtils.LogUtils.log("wx回调了");
            onPaySuccess(orderNo);
        }
    }

    @Override
    public void showError(String result) {

    }

    @Override
    public void onCancelFlowSuccess(String result) {

    }

    @Override
    public void showPasswordRetry(String result) {

    }

    @Override
    public void onCancelSuccess(String result) {

    }

    @Override
    public void onConfirmSuccess(String result) {

    }

    /**
     * Opens the password screen with type "0" and the pass type the presenter passed in.
     */
    @Override
    public void showPayPasswordError(String passType) {
        Intent setPayPsdIntent = new Intent(this, SetPwdActivity.class);
        setPayPsdIntent.putExtra("type", "0");
        setPayPsdIntent.putExtra("passType", passType);
        startActivity(setPayPsdIntent);
    }

    /**
     * Closes any progress dialog, parses the order and fills the page. orderNo and amountPayable
     * set here are read later by the pay, delete and copy actions. Each optional price row becomes
     * visible only when its string value is not the literal "0.00", e.g. km_price "12.50" shows
     * the mileage row with "¥12.50". Rows are never hidden again here.
     */
    @Override
    public void showTask(JSONObject result) {
        if (Buffer_CircleDialog.isProgressShowing()) {

            Buffer_CircleDialog.dismissProgress();

        }
        orderDetail = JSON.parseObject(result.toString(), HelpBuyOrderDetailBean.class);
        String orderStatus = orderDetail.errand_status;
        String transStatusName = orderDetail.robbed;//接没接单
        orderNo = orderDetail.order_no;
        orderNoText.setText(orderNo);



        startAddressText.setText(orderDetail.start_address);
        // Destination block: address on one line, then contact name and phone on the next.
        endAddressText.setText(orderDetail.end_address + "\n" + orderDetail.end_linkman + "  " + orderDetail.end_mobile);
        serviceGetTimeText.setText(orderDetail.service_time);

        servicePriceText.setText("¥" + orderDetail.service_price);
        String content = StringUtils.replaceDoubleSlash(orderDetail.content);


        contentText.setText(content);
        String mobile = orderDetail.provider_id;


        createTimeText.setText(orderDetail.create_time);



        if (!orderDetail.range_init_price.equals("0.00")) {
            qibuLayout.setVisibility(View.VISIBLE);
            qibuText.setText("(含" + orderDetail.range_init_text + ")");
            qibuPriceText.setText("¥" + orderDetail.range_init_price);
        }

        if (!orderDetail.km_price.equals("0.00")) {
            distanceLayout.setVisibility(View.VISIBLE);
            distanceText.setText("(" + orderDetail.km_price_text + ")");
            distancePriceText.setText("¥" + orderDetail.km_price);
        }
        if (orderDetail.order_weight_price != null&&!orderDetail.order_weight_price.equals("0.00")) {
            weightLayout.setVisibility(View.VISIBLE);
            weightText.setText("(" + orderDetail.order_weight + "kg)");
            weightPriceText.setText("¥" + orderDetail.order_weight_price);
        }
        if (orderDetail.order_bulkd_price != null&&!orderDetail.order_bulkd_price.equals("0.00")) {
            bulkLayout.setVisibility(View.VISIBLE);
            bulkText.setText("(" + orderDetail.order_bulkd + "m³)");
            bulkPriceText.setText("¥" + orderDetail.order_bulkd_price);
        }

        if (!orderDetail.premium_price.equals("0.00")) {
            premiumLayout.setVisibility(View.VISIBLE);
            premiumPriceText.setText("¥" + orderDetail.order_approval_price);
            premiumText.setText("(" + orderDetail.premium_type_text + ")");
        }


        if (orderDetail.discount!=null&&!orderDetail.discount.equals("0.00")) {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText("¥" + orderDetail.discount);
        }

        //跑腿费
        if (orderDetail.total_fee_new!=null&&!orderDetail.total_fee_new.equals("0.00")) {
            feeLayout.setVisibility(View.VISIBLE);
            feeText.setText("¥" + orderDetail.total_fee_new);
        }

        //平台远程调度费
        if (!orderDetail.terrace_money.equals("0")) {
            dispatchLayout.setVisibility(View.VISIBLE);
            dispatchText.setText("¥" + orderDetail.terrace_money);
        }


        orderMoneyText.setText("¥" + orderDetail.amount_payable);
        // Reset from the order on every load, replacing any premium total stored earlier.
        amountPayable = orderDetail.amount_payable;
        // The literal "[]" means no photos. Otherwise the first thumbnail is filled, and the
        // second and third are made visible only when the list holds two or three entries.
        if (result.optString("order_img_ids").equals("[]")) {
            displayLayout.setVisibility(View.GONE);
        } else {
            displayLayout.setVisibility(View.VISIBLE);
            List<UploadPhoto> werePhotos = JSON.parseArray(result.optString("order_img_ids"), UploadPhoto.class);
            photoList.addAll(werePhotos);
            if (photoList.size() == 1) {

                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(0).url, photo1View, this, R.drawable.personal_center_gr);

            } else if (photoList.size() == 2) {
                photo2View.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(0).url, photo1View, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(1).url, photo2View, this, R.drawable.personal_center_gr);

            } else if (photoList.size() == 3) {
                photo2View.setVisibility(View.VISIBLE);
                photo3View.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(0).url, photo1View, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(1).url, photo2View, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(2).url, photo3View, this, R.drawable.personal_center_gr);
            }

        }



        // start_location is a JSON array of longitude then latitude, so index 1 is latitude and
        // index 0 is longitude. A parse failure leaves startLocation unchanged, and the rule tap
        // then does nothing.
        try {
            JSONArray jsonArrayLatlng = new JSONArray(orderDetail.start_location);
            Double startlat = jsonArrayLatlng.getDouble(1);
            Double startlon = jsonArrayLatlng.getDouble(0);
            startLocation = new LatLonPoint(startlat, startlon);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Reads the prepay fields the server signed. getString throws on any missing key, which is
     * caught and printed, so no request is sent. The amount check converts amountPayable to fen:
     * "12.5" rounds to 12.50 and becomes 1250, which is sent, while "0.00" gives 0 and shows an
     * error toast.
     */
    @Override
    public void startWxPay(String result) {

        try {
            if (Buffer_CircleDialog.isProgressShowing()) {

                Buffer_CircleDialog.dismissProgress();

            }
            JSONObject jsonObject = new JSONObject(result);
            String appId = jsonObject.getString("appid");
            String noncestr = jsonObject.getString("noncestr");
            String packageValue = jsonObject.getString("package");
            String partnerId = jsonObject.getString("partnerid");
            String prepayId = jsonObject.getString("prepayid");
            String timestamp = jsonObject.getString("timestamp");
            String sign = jsonObject.getString("sign");

            double douPayMoney = Double.parseDouble(amountPayable);
            double aDouble = roundPrice(douPayMoney);
            // The cast truncates toward zero after the multiply.
            int fen_price = (int) (aDouble * 100);
            if (fen_price > 0) {
                App.startCount = 3;
                payReq = new PayReq();
                payReq.appId = appId;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.packageValue = packageValue;
                payReq.nonceStr = noncestr;
                payReq.timeStamp = timestamp;

                List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));

                // The server's signature is used as given; the request goes to WeChat only with
                // the fields set above.
                payReq.sign = sign;
                wxApi.sendReq(payReq);
            } else {
                ToastUtils.showShortToast(this, "金额错误,请返回重试!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * pay2 starts the Alipay flow before the listener is set on the shared PayUtils instance. The
     * handlers run through runOnUiThread, so the toast and navigation run on the main thread
     * whatever thread delivers the result.
     */
    @Override
    public void startAliPay(String str) {
        PayUtils.pay2(this, str);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String rsp) {
                // Only the result string "9000" counts as success; any other value shows the
                // failure toast and keeps the page open.
                if ("9000".equals(rsp)) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(HelpBuyOrderPrePayActivity.this, "支付成功!");

                            HelpBuyOrderPrePayActivity.this.onPaySuccess(orderNo);


                        }
                    });
                } else {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(HelpBuyOrderPrePayActivity.this, "支付失败!");
                        }
                    });
                }


            }
        });
    }

    /**
     * Rounds to two decimals by formatting and parsing back, with DecimalFormat's default
     * half-even mode, e.g. 3.14159 gives "3.14" and then 3.14. Locale.US fixes '.' as the
     * separator, which Double.valueOf requires; a locale using ',' would make the parse fail.
     */
    public static double roundPrice(double price) {
        //构造方法的字符格式这里如果小数不足2位,会以0补足.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String p = decimalFormat.format(price);//format 返回的是字符串
        return Double.valueOf(p);
    }

    @Override
    public void showPayError(String info) {
        ToastUtils.showShortToast(this, info);
    }

    /**
     * Reached from Alipay success, the 2028 event or the presenter. It posts MessageEvent 2016,
     * opens the order list and closes this page.
     */
    @Override
    public void onPaySuccess(String order_id) {
        EventBus.getDefault().post(new MessageEvent(2016));
        startActivity(new Intent(HelpBuyOrderPrePayActivity.this, OrderIndexActivity.class));
        this.finish();
    }
}
