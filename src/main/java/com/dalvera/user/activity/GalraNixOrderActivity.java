/*
 * Hosts a five-tab order screen: each tab is a fragment in fl_content that switchTab creates on
 * first visit, then shows while it hides the previous one, with currentTab recording which one is
 * visible. Badge counts come from the order-num endpoint and are reloaded on resume and after most
 * refresh triggers. Paying runs from the to-pay button to loadPayInfo, which fills and opens the
 * payment dialog, then to submitPay, which settles by balance, Alipay or WeChat; each success
 * route ends in onPaySuccess. paymentId, amountPayable, orderCount and discount are shared between
 * the dialog clicks, the card-selection result and submitPay. Order lists are also refreshed by
 * push payloads (onTransmitMessage to messageHandler), EventBus events and the pay-success
 * broadcast.
 */
package com.dalvera.user.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.GalraNixAllCardActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.ActDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PayMethodDialog;
import com.dalvera.user.getui.GeTuiListenerHolder;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.AppUtils.LogUtils;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.ToastUtils;
import com.igexin.sdk.message.GTTransmitMessage;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.galranix.status.GalraNixOrderFragment;
import app.galranix.status.GalraNixStatusFragment;
import app.galranix.status.OrderStatusFragment;
import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.config.ApiUrls;
import app.http.ApiRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for its own views and for the payment dialog's views, told
 * apart by view id in onClick, and as the push listener that receives pass-through payloads.
 */
public class GalraNixOrderActivity extends FragmentActivity implements View.OnClickListener, TransmitMessageListener {

    // 订单
    private TextView orderTab;
    /**
     * Opens BizUserLeftActivity when tapped.
     */
    private RelativeLayout returnUserLayout;
    /**
     * Closes this activity when tapped.
     */
    private RelativeLayout backLayout;
    // 创建订单
    private RelativeLayout createOrderLayout;
    /**
     * Its activated state flips on each tap of tabSelectLayout, driven by tabExpanded.
     */
    private TextView tabSelectText;
    private TextView issueTab;
    // 进行中
    private TextView haveInHandTab;
    // 已完成
    private TextView finishTab;
    // 已结束
    private TextView cancelTab;
    private TextView confirmHelpText;

    //Tab 底下对应的图片
    private ImageView tabUnderline0;
    /**
     * Underlines 0 to 4 match switchTab ids 0 to 4; switchTab makes exactly one of them visible
     * for ids in that range.
     */
    private ImageView tabUnderline1;
    private ImageView tabUnderline2;
    private ImageView tabUnderline3;
    private ImageView tabUnderline4;

    /**
     * Tapping it toggles tabSelectText's activated state.
     */
    private LinearLayout tabSelectLayout;
    /**
     * Rebuilt on every switchTab call, so it only holds the transaction of the latest switch.
     */
    public FragmentTransaction fragmentTransaction;
    public FragmentManager fragmentManager;
    // 订单、发单碎片
    private OrderStatusFragment publishFragment;
    /**
     * Found by tag "issue" after recreation or created on the first visit to tab 1; refreshed by
     * most push types and events.
     */
    public GalraNixOrderFragment issueFragment;
    // 进行中，已完成和已结束碎片
    public GalraNixStatusFragment haveInHandFragment;
    public GalraNixStatusFragment finishFragment;
    public GalraNixStatusFragment cancelFragment;
    public GalraNixStatusFragment extraFragment;
    /**
     * Built once in initView; its close, method, card, detail and confirm views all route to
     * onClick.
     */
    private PayMethodDialog paymentDialog;
    // 评价弹框
    private ActDialog evaluateDialog;


    //待到达
    private TextView arriveCountText;
    private TextView arriveMoneyText;
    //去支付
    private TextView toPayText;
    // 单子数量
    private TextView redPoint1Text;
    // 单子数量
    private TextView redPoint2Text;
    // 单子数量
    private TextView redPoint3Text;
    /**
     * Hidden by switchTab for tabs 1 to 4; tab 0 leaves its visibility as it was.
     */
    private LinearLayout payOrderLayout;

    private TextView titleText;

    /**
     * Created and registered in initView; startWxPay sends its request through it.
     */
    private IWXAPI wxApi;
    /**
     * Holds the last WeChat request built by startWxPay.
     */
    private PayReq payReq;
    /**
     * Tab whose fragment is currently shown; hideTabFragment reads it to know what to hide before
     * switchTab overwrites it.
     */
    private int currentTab = 0;
    /**
     * Server value from pay info; the string "0" makes the dialog hide the balance option and
     * preselect WeChat.
     */
    private String balancePay;
    /**
     * Discount from pay info, forwarded to the card-selection screen.
     */
    private double discount;
    /**
     * Pending order count from pay info; confirming payment is refused while it is below 1.
     */
    private int orderCount;
    /**
     * Selected method: "1" balance, "3" Alipay, "4" WeChat. The dialog clicks set it and submitPay
     * sends it, forcing "1" when amountPayable is 0.
     */
    private String paymentId = "1";
    /**
     * Set by loadPayInfo or by the card-selection result; submitPay and startWxPay read it.
     */
    private double amountPayable = 0.0;
    /**
     * Tab hint read from the "unfinished_order" extra in initView.
     */
    private String unfinishedOrderType = "";
    /**
     * The latest push payload. messageHandler reads the payload carried by each message.
     */
    private JSONObject pushData;

    // 处理个推透传消息，按 glx 刷新对应的订单列表和数量
    private Handler messageHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, so
        // push work posted here runs where views and fragments may be touched.
        @Override
        @TargetApi(17)
        public void handleMessage(Message msg) {
            // pushData is assigned in onTransmitMessage before 1995 is posted. The handler reads
            // the payload carried in the message's obj.
            if (msg.what == 1995) {
                // optString yields "" when glx is absent, which matches no branch below, so such a
                // payload changes nothing.
                String glx = ((JSONObject) msg.obj).optString("glx");
                // Each branch refreshes only the lists that type touches and then reloads the
                // badge counts; the values are distinct, so at most one branch runs.
                if (glx.equals("4")) {
                    if (issueFragment != null) {
                        issueFragment.refreshOrders();
                    }
                    loadOrderCounts();
                }
                if (glx.equals("2")) {
                    if (issueFragment != null) {
                        issueFragment.refreshOrders();
                    }
                    if (haveInHandFragment != null) {
                        haveInHandFragment.refreshOrders();
                    }
                    // Type "2" also brings the in-progress tab forward, the same as event 2034.
                    switchTab(2);
                    loadOrderCounts();
                }
                if (glx.equals("3")) {
                    if (issueFragment != null) {
                        issueFragment.refreshOrders();
                    }
                    if (haveInHandFragment != null) {
                        haveInHandFragment.refreshOrders();
                    }
                    if (cancelFragment != null) {
                        cancelFragment.refreshOrders();
                    }
                    loadOrderCounts();
                }
                // Type "5" refreshes the same lists as event 2011.
                if (glx.equals("5")) {
                    if (haveInHandFragment != null) {
                        haveInHandFragment.refreshOrders();
                    }
                    if (finishFragment != null) {
                        finishFragment.refreshOrders();
                    }
                    loadOrderCounts();
                }
                if (glx.equals("6")) {
                    if (haveInHandFragment != null) {
                        haveInHandFragment.refreshOrders();
                    }
                    loadOrderCounts();
                }
            }
            // Default Handler handling runs after the branches whatever the message code.
            super.handleMessage(msg);
        }
    };

    public GalraNixOrderActivity() {
        new ArrayList<>();
    }

    /**
     * Order matters here: fragments are looked up by tag first so that after a recreation the
     * restored instances are reused instead of added twice, and views are bound before switchTab,
     * which writes to the underlines and tab texts.
     */
    private void initView() {
        // The WeChat API object is set up here so startWxPay can send requests later in this
        // activity's life.
        wxApi = WXAPIFactory.createWXAPI(GalraNixOrderActivity.this, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
        this.fragmentManager = getSupportFragmentManager();
        // Tags match the ones switchTab passes to add(), so only fragments added by an earlier
        // instance of this screen are found.
        this.publishFragment = (OrderStatusFragment) this.fragmentManager.findFragmentByTag("publish");
        this.issueFragment = (GalraNixOrderFragment) this.fragmentManager.findFragmentByTag("issue");
        this.haveInHandFragment = (GalraNixStatusFragment) this.fragmentManager.findFragmentByTag("have_in_hand");
        this.finishFragment = (GalraNixStatusFragment) this.fragmentManager.findFragmentByTag("finish");
        this.cancelFragment = (GalraNixStatusFragment) this.fragmentManager.findFragmentByTag("cancel");
        // Restored fragments are hidden so that only the one switchTab shows stays visible; each
        // hide gets its own transaction.
        if (this.issueFragment != null) {
            this.fragmentManager.beginTransaction().hide(this.issueFragment).commitAllowingStateLoss();
        }
        if (this.haveInHandFragment != null) {
            this.fragmentManager.beginTransaction().hide(this.haveInHandFragment).commitAllowingStateLoss();
        }
        if (this.finishFragment != null) {
            this.fragmentManager.beginTransaction().hide(this.finishFragment).commitAllowingStateLoss();
        }
        if (this.cancelFragment != null) {
            this.fragmentManager.beginTransaction().hide(this.cancelFragment).commitAllowingStateLoss();
        }
        // Registered exactly once here because onDestroy unregisters without a check.
        registerPayReceiver();
        this.issueTab = findViewById(R.id.txt_issue);
        this.haveInHandTab = findViewById(R.id.txt_haveinhand);
        this.finishTab = findViewById(R.id.txt_finish);
        this.cancelTab = findViewById(R.id.txt_cancel);
        this.backLayout = findViewById(R.id.btn_back);

        this.tabUnderline0 = findViewById(R.id.iv_uline0);
        this.tabUnderline1 = findViewById(R.id.iv_uline1);
        this.tabUnderline2 = findViewById(R.id.iv_uline2);
        this.tabUnderline3 = findViewById(R.id.iv_uline3);
        this.tabUnderline4 = findViewById(R.id.iv_uline4);
        this.payOrderLayout = findViewById(R.id.ll_payorder);
        this.titleText = findViewById(R.id.top_title);

        this.arriveCountText = findViewById(R.id.tv_arrive_count);
        this.arriveMoneyText = findViewById(R.id.tv_arrive_money);
        this.toPayText = findViewById(R.id.tv_topay);
        this.orderTab = findViewById(R.id.tv_order);
        this.returnUserLayout = findViewById(R.id.return_user);
        this.createOrderLayout = findViewById(R.id.ll_create_order);
        this.tabSelectLayout = findViewById(R.id.ll_selsect_tab);
        this.tabSelectText = findViewById(R.id.tv_select);
        this.confirmHelpText = findViewById(R.id.tv_confirm_help);


        this.redPoint1Text = findViewById(R.id.tv_red_point_1);
        this.redPoint2Text = findViewById(R.id.tv_red_point_2);
        this.redPoint3Text = findViewById(R.id.tv_red_point_3);
        //订单
        switchTab(0);
        // 获取未完成订单类型
        unfinishedOrderType = getIntent().getStringExtra("unfinished_order");
        LogUtils.log("unfinished_type======:" + unfinishedOrderType);
        // A non-empty extra overrides the default tab, e.g. "waitConfirm" gives switchTab(2) and
        // "onConfirm" gives switchTab(3); unknown values keep tab 0.
        if (unfinishedOrderType != null && !unfinishedOrderType.equals("")) {
            if (unfinishedOrderType.equals("pubilish")) {
                switchTab(0);
            } else if (unfinishedOrderType.equals("ongoing")) {
                switchTab(1);
            } else if (unfinishedOrderType.equals("waitConfirm")) {
                switchTab(2);
            } else if (unfinishedOrderType.equals("finished")) {
                switchTab(4);
            } else if (unfinishedOrderType.equals("onConfirm")) {
                switchTab(3);
            }

        }
        // 根据传入的订单类型切换到相应的tab页面
        String bizOrderType = getIntent().getStringExtra("biz_order");
        // Checked after unfinished_order, so when both extras are present this one decides the
        // final tab, e.g. "completed" gives tab 4.
        if (bizOrderType != null && !bizOrderType.equals("")) {
            if (bizOrderType.equals("released")) {
                switchTab(0);
            } else if (bizOrderType.equals("release")) {
                switchTab(1);
            } else if (bizOrderType.equals("ongoing")) {
                switchTab(2);
            } else if (bizOrderType.equals("confirmed")) {
                switchTab(3);
            } else if (bizOrderType.equals("completed")) {
                switchTab(4);
            }
        }

        // The null check keeps a single dialog instance and a single set of listeners.
        if (paymentDialog == null) {
            paymentDialog = new PayMethodDialog(this, true);
            paymentDialog.closeLayout.setOnClickListener(this);
            paymentDialog.selectBalanceLayout.setOnClickListener(this);
            paymentDialog.selectWxLayout.setOnClickListener(this);
            paymentDialog.selectAlipayLayout.setOnClickListener(this);
            paymentDialog.confirmPayText.setOnClickListener(this);
            paymentDialog.selectCardLayout.setOnClickListener(this);
            paymentDialog.moneyDetailText.setOnClickListener(this);
        }
        AppUtils.PrefsHelper.getString("check_evaluate_share", "");
        // 注册推送消息通道
        new GeTuiListenerHolder(GalraNixOrderActivity.this);

        // 注册订阅者
        if (!EventBus.getDefault().isRegistered(this)) {
            // Guarded because onCreate also registers, and a second registration of the same
            // subscriber would throw.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Relative luminance runs from 0 (black) to 1 (white); white gives 1.0, so the status bar gets
     * dark icons.
     */
    private boolean isLightColor(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5;//wherever 0.5 is the number you can adjust here to your needs
    }

    /**
     * Requests the pending-payment summary and, on success, fills the payment dialog and
     * preselects a method before showing it.
     */
    private void loadPayInfo() {
        // The to-pay click has already opened a spinner, and this guard stops a second one from
        // stacking.
        if (!Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.showProgressWithTouch(this, "请稍后...", true, false, null);
        }
        final HashMap<String, Object> params = new HashMap<>();
        // Uses the token stored under "key", with an empty default when none is stored.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.0");
        ApiRequest.postWithRetry(ApiUrls.PAY_INFO_URL, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                // The spinner is dismissed first so it closes even when parsing fails further
                // down.
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject json = new JSONObject(result);
                    String message = json.optString("message");
                    String code = json.optString("code");
                    // Only "0" fills and opens the dialog; other codes just toast.
                    if (code.equals("0")) {
                        JSONObject jsonData = json.optJSONObject("data");
                        balancePay = jsonData.optString("balance_pay");
                        paymentDialog.show();
                        paymentDialog.moneyDetailText.setVisibility(View.GONE);
                        paymentDialog.moneyDetailText.setText("计价规则");
                        // Example: balance_pay "0" hides the balance row and preselects WeChat
                        // with paymentId "4"; any other value preselects balance with "1".
                        if (balancePay.equals("0")) {
                            paymentDialog.noBalanceText.setVisibility(View.VISIBLE);
                            paymentDialog.balanceLayout.setVisibility(View.GONE);
                            paymentId = "4";
                            paymentDialog.balanceImage.setSelected(false);
                            paymentDialog.wxImage.setSelected(true);
                            paymentDialog.alipayImage.setSelected(false);
                        } else {
                            paymentDialog.noBalanceText.setVisibility(View.GONE);
                            paymentDialog.balanceLayout.setVisibility(View.VISIBLE);
                            paymentId = "1";
                            paymentDialog.balanceImage.setSelected(true);
                            paymentDialog.wxImage.setSelected(false);
                            paymentDialog.alipayImage.setSelected(false);
                        }
                        // optDouble returns NaN when the field is missing, and that NaN would then
                        // reach the dialog text and submitPay.
                        amountPayable = jsonData.optDouble("amount_payable");
                        paymentDialog.moneyText.setText("" + amountPayable);
                        orderCount = jsonData.optInt("order_num");
                        // The raw string is shown while the int copy in orderCount gates the
                        // confirm button.
                        paymentDialog.orderCountText.setText(jsonData.optString("order_num") + "单");

                        discount = jsonData.optDouble("discount");

                        // A positive discount is shown as already deducted; otherwise the count of
                        // usable cards is shown, or a none-available note when that count is 0 or
                        // missing.
                        if (discount > 0) {

                            paymentDialog.discountText.setText("已抵扣" + discount + "元");

                        } else {
                            if (jsonData.optInt("card_available", 0) > 0) {
                                paymentDialog.discountText.setText(jsonData.optInt("card_available", 0) + "张可用");
                            } else {
                                paymentDialog.discountText.setText("暂无可用");
                            }

                        }

                    } else if (code.equals("90001")) {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        ToastUtils.showShortToast(GalraNixOrderActivity.this, "已经没有待支付订单了");
                    } else {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        ToastUtils.showShortToast(GalraNixOrderActivity.this, message);
                    }
                } catch (JSONException e) {
                    // A parse failure only logs, so the user sees no dialog and no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(GalraNixOrderActivity.this, errorMsg);
            }
        });
    }

    // 加载订单个数
    private void loadOrderCounts() {
        // Reloads the three tab badges from the server.
        HashMap<String, Object> params = new HashMap<>();
        // Falls back to "0" as the token when none is stored.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "biz-send/order-num", params, new StringCallback() {

            @Override
            public void onSuccess(String result) {
                // Dismisses whatever spinner is open when the response arrives, including one
                // started by another request.
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    jsonObject.optString("message");
                    // data is read before the code check but only used when code is "0", so a null
                    // data on other codes is never touched.
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if (code.equals("0")) {
                        // releasing, doing and wait_confirm feed badges 1, 2 and 3.
                        String publishNum = jsonData.optString("releasing");
                        String ongoingNum = jsonData.optString("doing");
                        String completedNum = jsonData.optString("wait_confirm");
                        // Only the exact string "0" hides a badge; a missing field gives "", which
                        // shows the badge with empty text.
                        if (publishNum.equals("0")) {
                            redPoint1Text.setVisibility(View.GONE);
                        } else {
                            redPoint1Text.setVisibility(View.VISIBLE);
                            redPoint1Text.setText(publishNum);
                        }
                        if (ongoingNum.equals("0")) {
                            redPoint2Text.setVisibility(View.GONE);
                        } else {
                            redPoint2Text.setVisibility(View.VISIBLE);
                            redPoint2Text.setText(ongoingNum);
                        }
                        if (completedNum.equals("0")) {
                            redPoint3Text.setVisibility(View.GONE);
                        } else {
                            redPoint3Text.setVisibility(View.VISIBLE);
                            redPoint3Text.setText(completedNum);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the badges keep their last values.
            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    //获取支付的所需参数之后，请求该方法，进行支付操作
    private void submitPay() {
        // Sends the chosen method and branches on it once the server accepts.
        if (!Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.showProgressWithTouch(this, "请稍后...", true, false, null);
        }
        final HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.0");
        // A zero amount always goes through the balance route, e.g. when a card covers the whole
        // bill, so no third-party payment starts and onPaySuccess runs on success.
        if (amountPayable == 0) {
            paymentId = "1";
        }
        params.put("payment_id", paymentId);
        ApiRequest.postWithRetry(ApiUrls.PAY_SUBMIT_URL, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject json = new JSONObject(result);
                    String message = json.optString("message");
                    String code = json.optString("code");
                    // On code "0" the data field is read as a string and handed to the Alipay or
                    // WeChat step; a paymentId outside "1", "3" and "4" takes no action.
                    if (code.equals("0")) {
                        // Balance payments are already settled by the server call, so success is
                        // handled straight away.
                        if (paymentId.equals("1")) { //余额支付
                            onPaySuccess();
                        } else if (paymentId.equals("3")) { // 支付宝支付
                            startAlipay(json.optString("data"));
                        } else if (paymentId.equals("4")) {  //微信支付
                            startWxPay(json.optString("data"));
                        }
                    } else {
                        ToastUtils.showShortToast(GalraNixOrderActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(GalraNixOrderActivity.this, errorMsg);
            }
        });
    }

    /**
     * Needs the views bound in initView, so it must run after it.
     */
    private void bindListeners() {
        this.issueTab.setOnClickListener(GalraNixOrderActivity.this);
        this.haveInHandTab.setOnClickListener(GalraNixOrderActivity.this);
        this.finishTab.setOnClickListener(GalraNixOrderActivity.this);
        this.cancelTab.setOnClickListener(GalraNixOrderActivity.this);
        this.backLayout.setOnClickListener(GalraNixOrderActivity.this);
        this.toPayText.setOnClickListener(GalraNixOrderActivity.this);
        this.returnUserLayout.setOnClickListener(GalraNixOrderActivity.this);
        this.orderTab.setOnClickListener(GalraNixOrderActivity.this);
        this.createOrderLayout.setOnClickListener(GalraNixOrderActivity.this);
        this.tabSelectLayout.setOnClickListener(GalraNixOrderActivity.this);
        this.confirmHelpText.setOnClickListener(GalraNixOrderActivity.this);
        // 获取各个订单数量
        loadOrderCounts();
    }

    //订单支付成功，刷新列表并发送支付成功事件
    private void onPaySuccess() {
        // extraFragment is never created; the paid orders show under 发布中 (issueFragment).
        if (this.issueFragment != null) {
            // Paid orders move into the list held by issueFragment, so only that list is
            // refreshed.
            this.issueFragment.refreshOrders();
        }
        // No case for 2023 exists in this class's onMoonEvent, so the event is only for other
        // subscribers.
        EventBus.getDefault().post(new MessageEvent(2023));
        ToastUtils.showShortToast(this, "您的订单支付完成!");
    }

    /**
     * Lets another component report a finished payment; it ends in the same onPaySuccess used by
     * the balance and Alipay routes.
     */
    private BroadcastReceiver orderPaidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter only admits this action, so the check matches whenever the receiver runs.
            if (action.equals(ApiUrls.PAY_SUCCESS_ACTION)) {
                onPaySuccess();
            }
        }

    };


    /**
     * Paired with the unregister in onDestroy.
     */
    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ApiUrls.PAY_SUCCESS_ACTION);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the system.
        this.registerReceiver(orderPaidReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * @param id 页面id
     *           切换 tab，显示对应的 Fragment，并高亮对应 tab 的文字和下划线
     */
    public void switchTab(int id) {
        // 保存当前tab到本地
        AppUtils.PrefsHelper.putInt("current_tab", id);
        // Hiding the old fragment and showing or adding the new one share one transaction, so both
        // take effect together at the single commit below.
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        // Must run before currentTab is overwritten, since it uses the old value to pick the
        // fragment to hide.
        hideTabFragment(this.fragmentTransaction, this.currentTab, id);
        this.currentTab = id;
        // Each case shows its underline, highlights its label and shows its fragment. An id
        // outside 0 to 4 still saves the id and hides the old fragment, e.g. switchTab(7) from tab
        // 2 leaves the content area empty.
        switch (id) {
            case 0:
                this.tabUnderline0.setVisibility(View.VISIBLE);
                this.tabUnderline1.setVisibility(View.INVISIBLE);
                this.tabUnderline2.setVisibility(View.INVISIBLE);
                this.tabUnderline3.setVisibility(View.INVISIBLE);
                this.tabUnderline4.setVisibility(View.INVISIBLE);
                this.orderTab.setTextColor(getResources().getColor(R.color.txt_E95F02));
                this.issueTab.setTextColor(getResources().getColor(R.color.gray60));
                this.haveInHandTab.setTextColor(getResources().getColor(R.color.gray60));
                this.finishTab.setTextColor(getResources().getColor(R.color.gray60));
                this.cancelTab.setTextColor(getResources().getColor(R.color.gray60));
                // Created on first visit and added with a tag so initView can find it after
                // recreation; later visits only show it.
                if (this.publishFragment == null) {

                    this.publishFragment = OrderStatusFragment.newInstance(0);

                    this.fragmentTransaction.add(R.id.fl_content, this.publishFragment, "publish");
                } else {
                    this.fragmentTransaction.show(this.publishFragment);
                }
                break;
            case 1:
                this.tabUnderline0.setVisibility(View.INVISIBLE);
                this.tabUnderline1.setVisibility(View.VISIBLE);
                this.tabUnderline2.setVisibility(View.INVISIBLE);
                this.tabUnderline3.setVisibility(View.INVISIBLE);
                this.tabUnderline4.setVisibility(View.INVISIBLE);
                // The pay-order bar is hidden on every tab except 0.
                this.payOrderLayout.setVisibility(View.GONE);
                this.orderTab.setTextColor(getResources().getColor(R.color.gray60));
                this.issueTab.setTextColor(getResources().getColor(R.color.txt_E95F02));
                this.haveInHandTab.setTextColor(getResources().getColor(R.color.gray60));
                this.finishTab.setTextColor(getResources().getColor(R.color.gray60));
                this.cancelTab.setTextColor(getResources().getColor(R.color.gray60));
                if (this.issueFragment == null) {
                    // 发单
                    this.issueFragment = GalraNixOrderFragment.newInstance(1);

                    this.fragmentTransaction.add(R.id.fl_content, this.issueFragment, "issue");
                } else {
                    this.fragmentTransaction.show(this.issueFragment);
                }
                break;
            case 2:
                this.tabUnderline0.setVisibility(View.INVISIBLE);
                this.tabUnderline1.setVisibility(View.INVISIBLE);
                this.tabUnderline2.setVisibility(View.VISIBLE);
                this.tabUnderline3.setVisibility(View.INVISIBLE);
                this.tabUnderline4.setVisibility(View.INVISIBLE);
                this.payOrderLayout.setVisibility(View.GONE);
                this.orderTab.setTextColor(getResources().getColor(R.color.gray60));
                this.issueTab.setTextColor(getResources().getColor(R.color.gray60));
                this.haveInHandTab.setTextColor(getResources().getColor(R.color.txt_E95F02));
                this.finishTab.setTextColor(getResources().getColor(R.color.gray60));
                this.cancelTab.setTextColor(getResources().getColor(R.color.gray60));
                if (this.haveInHandFragment == null) {
                    // 进行中
                    this.haveInHandFragment = GalraNixStatusFragment.newInstance(1);

                    this.fragmentTransaction.add(R.id.fl_content, this.haveInHandFragment, "have_in_hand");
                } else {
                    this.fragmentTransaction.show(this.haveInHandFragment);
                }
                break;
            case 3:
                this.tabUnderline0.setVisibility(View.INVISIBLE);
                this.tabUnderline1.setVisibility(View.INVISIBLE);
                this.tabUnderline2.setVisibility(View.INVISIBLE);
                this.tabUnderline3.setVisibility(View.VISIBLE);
                this.tabUnderline4.setVisibility(View.INVISIBLE);
                this.payOrderLayout.setVisibility(View.GONE);
                this.orderTab.setTextColor(getResources().getColor(R.color.gray60));
                this.issueTab.setTextColor(getResources().getColor(R.color.gray60));
                this.haveInHandTab.setTextColor(getResources().getColor(R.color.gray60));
                this.finishTab.setTextColor(getResources().getColor(R.color.txt_E95F02));
                this.cancelTab.setTextColor(getResources().getColor(R.color.gray60));
                if (this.finishFragment == null) {
                    // 已完成
                    this.finishFragment = GalraNixStatusFragment.newInstance(2);

                    this.fragmentTransaction.add(R.id.fl_content, this.finishFragment, "finish");
                } else {
                    this.fragmentTransaction.show(this.finishFragment);
                }
                break;
            case 4:
                this.tabUnderline0.setVisibility(View.INVISIBLE);
                this.tabUnderline1.setVisibility(View.INVISIBLE);
                this.tabUnderline2.setVisibility(View.INVISIBLE);
                this.tabUnderline3.setVisibility(View.INVISIBLE);
                this.tabUnderline4.setVisibility(View.VISIBLE);
                this.payOrderLayout.setVisibility(View.GONE);
                this.orderTab.setTextColor(getResources().getColor(R.color.gray60));
                this.issueTab.setTextColor(getResources().getColor(R.color.gray60));
                this.haveInHandTab.setTextColor(getResources().getColor(R.color.gray60));
                this.finishTab.setTextColor(getResources().getColor(R.color.gray60));
                this.cancelTab.setTextColor(getResources().getColor(R.color.txt_E95F02));
                if (this.cancelFragment == null) {
                    // 已结束
                    this.cancelFragment = GalraNixStatusFragment.newInstance(3);

                    this.fragmentTransaction.add(R.id.fl_content, this.cancelFragment, "cancel");
                } else {
                    this.fragmentTransaction.show(this.cancelFragment);
                }
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the switch go through even when called after state is
        // saved, such as from push or event callbacks, at the cost of the change being dropped if
        // that state is later restored.
        this.fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either condition is enough, so any result with code 1001 or any result for request 1991
        // is processed.
        if (resultCode == 1001 || requestCode == 1991) {
            if (data == null) {
                return;
            }
            String cardAmountSave = data.getStringExtra("discount");
            // amount_payable must be present and numeric; parseDouble throws on a missing or
            // malformed value. The new amount is kept even when the discount check below returns
            // early.
            amountPayable = Double.parseDouble(data.getStringExtra("amount_payable"));
            if (TextUtils.isEmpty(cardAmountSave)) {
                return;
            }
            // The dialog text is only updated when a discount string came back.
            paymentDialog.moneyText.setText("" + amountPayable);
            paymentDialog.discountText.setText("已抵扣" + cardAmountSave + "元");
        }
    }


    @Override
    public void onClick(View v) {
        // One Intent is created per click and only used by the branches that start activities.
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;
            case R.id.txt_issue:
                switchTab(1);
                break;
            case R.id.txt_haveinhand:
                switchTab(2);
                break;
            case R.id.txt_finish:
                switchTab(3);
                break;
            case R.id.txt_cancel:
                switchTab(4);
                break;
            case R.id.tv_topay:
                // Example flow: spinner, then loadPayInfo, then the dialog opens once the response
                // comes back.
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                loadPayInfo();
                break;
            case R.id.return_user:
                intent.setClass(this, BizUserLeftActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_order:
                switchTab(0);
                break;
            case R.id.ll_create_order:
                intent.setClass(this, GalraNixCreateOrder.class);
                startActivity(intent);
                break;

            case R.id.ll_selsect_tab:
                // tabExpanded starts true, so the first tap activates the text and flips the flag
                // to false; the next tap clears it.
                if (tabExpanded) {
                    tabSelectText.setActivated(true);
                } else {
                    tabSelectText.setActivated(false);

                }
                tabExpanded = !tabExpanded;
                break;
//                -----------------------------------------下拉弹框 start---------------------------------------
            case R.id.ll_close:
                paymentDialog.dismiss();
                break;
            case R.id.ll_select_card:
                //支付选卡显示减免多少，确定总价格
                intent.setClass(this, GalraNixAllCardActivity.class);
                // GalraNixAllCardActivity receives the current order count and discount. Its result
                // comes back through request code 1991 in onActivityResult.
                intent.putExtra("order_count", orderCount);
                // The result comes back to onActivityResult with request code 1991.
                intent.putExtra("discount", discount);
                startActivityForResult(intent, 1991);
                break;
            // Each method option sets paymentId and selects only its own icon, so exactly one
            // stays marked.
            case R.id.ll_select_balance:
                paymentId = "1";
                paymentDialog.balanceImage.setSelected(true);
                paymentDialog.wxImage.setSelected(false);
                paymentDialog.alipayImage.setSelected(false);

                break;
            case R.id.ll_select_wx:
                paymentId = "4";
                paymentDialog.balanceImage.setSelected(false);
                paymentDialog.wxImage.setSelected(true);
                paymentDialog.alipayImage.setSelected(false);
                break;

            case R.id.ll_select_alipy:
                paymentId = "3";
                paymentDialog.balanceImage.setSelected(false);
                paymentDialog.wxImage.setSelected(false);
                paymentDialog.alipayImage.setSelected(true);
                break;
            case R.id.tv_comfirm_pay:
                // 支付
                if (orderCount < 1) {
                    ToastUtils.showShortToast(GalraNixOrderActivity.this, "暂无订单");
                    return;
                }
                paymentDialog.dismiss();
                // The dialog is closed first so the submit spinner shows over the order screen.
                submitPay();
                break;
            case R.id.tv_btn_evaluate:
                switchTab(3);
                evaluateDialog.dismiss();
                break;
//                -----------------------------------------下拉弹框 end---------------------------------------

            default:
                break;
        }
    }



    /**************************支付宝支付，callback返回值***************************/
    private void startAlipay(String orderinfo) {
        // Starts the Alipay payment with the server's order string, then sets the listener that
        // receives the result status.
        PayUtils.pay2(this, orderinfo);
        PayUtils.getInstance().setListener(new ResultCallback() {

            @Override
            public void onResult(String resultStatus) {
                // Only "9000" counts as success; "6001" is shown as cancelled and every other
                // status as failed.
                if ("9000".equals(resultStatus)) {
                    // Each branch hops to the UI thread before touching the spinner or toasts.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(GalraNixOrderActivity.this, "支付成功!");
                            onPaySuccess();
                        }
                    });

                } else if (resultStatus.equals("6001")) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(GalraNixOrderActivity.this, "支付中途取消!");
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(GalraNixOrderActivity.this, "支付失败!");
                        }
                    });
                }
            }
        });
    }

    /**************************微信支付***************************/
    private void startWxPay(String orderinfo) {

        try {
            // The submit spinner is closed before handing over to WeChat.
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            JSONObject appInfo = new JSONObject(orderinfo);
            // getString throws when any key is missing, and the catch below then leaves the
            // request unsent.
            String appId = appInfo.getString("appid");
            String nonceStr = appInfo.getString("noncestr");
            String packageValue = appInfo.getString("package");
            String partnerId = appInfo.getString("partnerid");
            String prepayId = appInfo.getString("prepayid");
            String timeStamp = appInfo.getString("timestamp");
            String sign = appInfo.getString("sign");


            // Amount in cents after rounding to two places, e.g. 12.5 becomes 12.50 and then 1250;
            // the cast truncates any leftover fraction.
            int price = (int) (formatMoney(amountPayable) * 100.0);

            // Only a positive amount sends the request; zero or a negative value shows an error
            // toast instead.
            if (price > 0) {
                App.startCount = 8;

                PayReq req = new PayReq();
                payReq = req;
                payReq.appId = appId;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.packageValue = packageValue;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;

                List<org.apache.http.NameValuePair> signParams = new LinkedList<org.apache.http.NameValuePair>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                // The signature is used exactly as the server supplied it.
                payReq.sign = sign;
                // Hands the filled request to the WeChat app through the registered API.
                wxApi.sendReq(payReq);
            } else {
                ToastUtils.showShortToast(this, "金额错误,请返回重试!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //隐藏切换碎片，切换界面
    public void hideTabFragment(FragmentTransaction transaction, int hideCurrentTab, int id) {
        // Switching to the visible tab hides nothing, so switchTab only shows that fragment again.
        if (hideCurrentTab == id) {
            return;
        }
        switch (hideCurrentTab) {
            case 0:
                if (this.publishFragment != null) {
                    transaction.hide(this.publishFragment);
                }
                break;
            case 1:
                if (this.issueFragment != null) {
                    transaction.hide(this.issueFragment);
                }
                break;
            case 2:
                if (this.haveInHandFragment != null) {
                    transaction.hide(this.haveInHandFragment);
                }
                break;
            case 3:
                if (this.finishFragment != null) {
                    transaction.hide(this.finishFragment);
                }
                break;
            case 4:
                if (this.cancelFragment != null) {
                    transaction.hide(this.cancelFragment);
                }
                break;
            case 5:
                if (this.extraFragment != null) {
                    transaction.hide(this.extraFragment);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The US symbols fix the decimal separator to '.', which Double.valueOf needs; a locale
     * writing "12,50" would make the parse throw. Example: 3.456 formats to "3.46" and parses to
     * 3.46.
     */
    private Double formatMoney(double money) {
        // 格式化金额。保留两位小数
        return Double.valueOf(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(money));
    }

    /**
     * Starts true; flipped on each tap of tabSelectLayout.
     */
    private Boolean tabExpanded = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_send_order);
        // White is light, so setStatusBar also switches the status bar to dark icons.
        setStatusBar(getResources().getColor(R.color.white));
        // initView must come before bindListeners, which uses the views it binds.
        initView();
        bindListeners();
        // 注册订阅者
        if (!EventBus.getDefault().isRegistered(this)) {
            // initView has already registered, so this guard is what prevents a duplicate
            // registration.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the single registration made in initView.
        unregisterReceiver(orderPaidReceiver);
        EventBus.getDefault().unregister(this);
        // Detaches this activity from the push listener holder so no payloads reach it after
        // destruction.
        GeTuiListenerHolder.clearListener(this);
    }

    /**
     * Delivered on the main thread, so the fragment refreshes and tab switches below can touch the
     * UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        switch (event.getStateCode()) {
            case 1001:
                ((Integer) event.getMessage1()).intValue();
                ((Integer) event.getMessage2()).intValue();
                break;
            // Refreshes both the first two lists, brings tab 1 forward and reloads badges.
            case 2016:
                if (this.publishFragment != null) {
                    this.publishFragment.refresh();
                }
                if (this.issueFragment != null) {
                    this.issueFragment.refreshOrders();
                }
                switchTab(1);
                loadOrderCounts();
                break;
            case 2019:
                if (this.publishFragment != null) {
                    this.publishFragment.refresh();
                }
                break;
            // Same refresh and tab switch as push type "2".
            case 2034:
                if (this.issueFragment != null) {
                    this.issueFragment.refreshOrders();
                }
                if (this.haveInHandFragment != null) {
                    this.haveInHandFragment.refreshOrders();
                }
                switchTab(2);
                loadOrderCounts();
                break;
            // Same lists as push type "5".
            case 2011:
                if (this.haveInHandFragment != null) {
                    this.haveInHandFragment.refreshOrders();
                }
                if (this.finishFragment != null) {
                    this.finishFragment.refreshOrders();
                }
                loadOrderCounts();
                break;
            // Refreshes four lists but leaves the badge counts as they were.
            case 2012:
                if (this.issueFragment != null) {
                    this.issueFragment.refreshOrders();
                }
                if (this.haveInHandFragment != null) {
                    this.haveInHandFragment.refreshOrders();
                }
                if (this.cancelFragment != null) {
                    this.cancelFragment.refreshOrders();
                }
                if (this.finishFragment != null) {
                    this.finishFragment.refreshOrders();
                }
                break;
            case 2050:
                if (this.issueFragment != null) {
                    this.issueFragment.refreshOrders();
                }
                switchTab(1);
                loadOrderCounts();
                break;
            // Only the badge counts are reloaded.
            case 2051:
                loadOrderCounts();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open spinner when the screen leaves the foreground, for example when a
        // payment app takes over.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    @Override
    protected void onResume() {
        // Rebinding the push listener on each resume keeps payloads arriving after the activity
        // returns, and the badge reload picks up changes made elsewhere.
        super.onResume();
        // 绑定个推
        new GeTuiListenerHolder(GalraNixOrderActivity.this);
        // 刷新各个订单数量
        loadOrderCounts();
    }

    protected void setStatusBar(final int colorBg) {
        // Below API 23 the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android6.0以后可以对状态栏文字颜色和图标进行修改
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Translucent status must be cleared for the colour set on the next line to show.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(colorBg);
            // Light backgrounds get dark icons; dark ones clear the light flag so the icons stay
            // white.
            if (isLightColor(colorBg)) {
                //设置状态栏黑色字体与图标
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }


    /**
     * 接收透传消息
     */
    @Override
    public void onTransmitMessage(GTTransmitMessage msg) {
        // 获取透传数据 ，为json 格式，需要转换
        byte[] payload = msg.getPayload();
        // A null payload is ignored.
        if (payload != null) {
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            try {
                // Malformed JSON is only logged and nothing is posted; pushData keeps its previous
                // value.
                pushData = new JSONObject(data);
                // The parsed object rides in msg.obj with code 1995, which is the only code
                // messageHandler acts on.
                messageHandler.sendMessage(messageHandler.obtainMessage(1995, pushData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
