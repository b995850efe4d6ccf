/*
 * Lists a large-account customer's orders in five tabs and runs the batch payment of their unpaid
 * orders. selectTab and switchFragment keep one fragment visible in fl_content at a time, creating
 * each tab's fragment lazily and reusing tagged ones the FragmentManager restored. Payment starts
 * from the tv_topay click: requestPayInfo fills and opens PayMethodDialog, then submitPayment
 * settles by balance or hands the server's data to payWithAlipay or payWithWechat. Balance
 * payments, Alipay success and the PAY_SUCCESS_ACTION broadcast all end in onPaySuccess. EventBus
 * events, GeTui pushes relayed through handler, and onResume reload the lists and the tab badges
 * through refreshOrderCounts.
 */
package com.dalvera.user.activity.majorclient.order;

import android.annotation.TargetApi;
import android.app.Activity;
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
import com.dalvera.user.activity.GalraNixCreateOrder;
import com.dalvera.user.activity.majorclient.MajorUserLeftActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.ActDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PayMethodDialog;
import com.dalvera.user.getui.GeTuiListenerHolder;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.ToastUtils;
import com.igexin.sdk.message.GTTransmitMessage;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.config.ApiUrls;
import app.http.ApiRequest;
import app.major.status.MajorOrderFragment;
import app.major.status.MajorStatusFragment;
import app.major.status.MajorStatusFragment2;

import androidx.core.graphics.ColorUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:大单客户订单列表界面
 */
public class MajorOrderIndexActivity extends FragmentActivity implements View.OnClickListener ,TransmitMessageListener {

    /**
     * Index of the visible tab, 0 to 4 as set by selectTab. switchFragment reads it as the "from"
     * tab to hide before selectTab overwrites it. It starts at 0, so the first selectTab(0) in
     * initView hides nothing.
     */
    private int currentTab = 0;  // 表示当前选中的tab

    /**
     * Opened anew by each selectTab call and passed to switchFragment, so hiding the old tab and
     * showing the new one are committed together.
     */
    public FragmentTransaction transaction;

    /**
     * initView looks up fragments by the same tags that selectTab uses when adding them, which
     * lets recreated activities pick up restored instances.
     */
    public FragmentManager fragmentManager;

    /**
     * 切换标签的按钮
     **/
    private TextView issueText;     //  显示"待接单的

    private TextView haveInHandText;    //  显示"进行中的

    private TextView finishText;   //  显示"待确认成交

    private TextView cancelText;   //  显示"已结束

    private TextView titleText;    //  显示订单文字

    private TextView arriveCountText;      //  显示当前订单的数量

    private TextView arriveMoneyText;

    private TextView toPayText;

    private LinearLayout payOrderLayout; //  待支付Layout

    private RelativeLayout createOrderLayout;   //  创建订单Layout

    private RelativeLayout returnUserLayout;

    private ImageView underline0;

    private ImageView underline1;

    private ImageView underline2;

    private ImageView underline3;

    private ImageView underline4;

    private TextView orderText;   // 显示所有订单

    /**
     * Created by selectTab(0) under tag "all_order". initView looks for that tag first, so a
     * restored instance is reused instead of a second one being added.
     */
    private MajorStatusFragment allOrderFragment;   // 总订单

    public MajorStatusFragment2 ongoingFragment;  // 进行中

    public MajorStatusFragment2 finishedFragment; // 待确认

    public MajorStatusFragment2 cancelledFragment;  // 已结单

    public MajorStatusFragment2 payFragment;  // 支付成功后刷新

    /**
     * Reloaded through refreshOrders(), while the MajorStatusFragment2 tabs use refresh().
     */
    public MajorOrderFragment issueFragment; // 待接单

    private RelativeLayout backLayout;

    private LinearLayout tabLayout;

    private TextView selectText;

    private ActDialog evaluateDialog;

    /**
     * Built once in initView. requestPayInfo fills and shows it, and its rows and buttons send
     * their clicks to onClick.
     */
    private PayMethodDialog payDialog;

    private ArrayList<Activity> activityList = new ArrayList<Activity>();

    /**
     * Created and registered in initView; payWithWechat sends each PayReq through it.
     */
    private IWXAPI wxApi;

    /**
     * Built anew for each WeChat payment in payWithWechat.
     */
    private PayReq payReq;

    /**
     * Number of unpaid orders, from order_num in requestPayInfo. Confirming payment is refused
     * while this is below 1, and the value is passed to the card picker as order_count.
     */
    private int orderCount;

    /**
     * Deduction read by requestPayInfo. It is also passed to the card picker under the extra
     * "discount".
     */
    private double discount;

    /**
     * Sent as payment_id. "1" is balance, "3" is Alipay and "4" is WeChat, matching the dialog's
     * three select rows. requestPayInfo preselects "4" when balance_pay is "0", and submitPayment
     * forces "1" when amountPayable is 0.
     */
    private String paymentType = "1";

    private double amountPayable = 0.00;    //应付金额

    private TextView confirmHelpText;   //  确认帮送

    /**
     * Read from the launching intent's "unfinished_order" extra; initView maps it to a starting
     * tab.
     */
    private String unfinishedOrder;

    /**
     * Holds only the most recent push. Each queued message carries its own payload, so the handler
     * processes every push separately.
     */
    private JSONObject pushPayload;

    /**
     * State for the ll_selsect_tab click. While true, the next click activates selectText; each
     * click flips it.
     */
    private Boolean tabExpanded = true;

    /**
     * balance_pay from requestPayInfo; the value "0" hides the balance row and switches the
     * default to WeChat.
     */
    private String balancePay;  //是否有余额

    /**
     * Badges for the issue, ongoing and to-confirm tabs, set by refreshOrderCounts from the
     * releasing, doing and wait_confirm counts.
     */
    private TextView redPoint1, redPoint2, redPoint3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_index_order);
        //初始化沉浸式状态栏
        setStatusBar(getResources().getColor(R.color.white));

        // initView must run before bindClickListeners, because the latter sets listeners on the
        // views initView finds.
        initView();
        bindClickListeners();

        // EventBus throws when a subscriber registers twice, so the check is needed. initView has
        // already registered this activity, which makes this branch a no-op on the normal path.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    private void initView() {
        // The WeChat client is created and registered with the app id before payWithWechat can
        // send any PayReq through it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the FragmentManager restores the tab fragments. Finding
        // them by the tags selectTab uses keeps the fields pointing at those instances, so
        // selectTab shows them rather than adding duplicates.
        allOrderFragment = (MajorStatusFragment) fragmentManager.findFragmentByTag("all_order");
        issueFragment = (MajorOrderFragment) fragmentManager.findFragmentByTag("issue");
        ongoingFragment = (MajorStatusFragment2) fragmentManager.findFragmentByTag("ongoing");
        finishedFragment = (MajorStatusFragment2) fragmentManager.findFragmentByTag("finished");
        cancelledFragment = (MajorStatusFragment2) fragmentManager.findFragmentByTag("cancelled");
        // Restored tab fragments are hidden so that tab 0, selected next, is the only one visible.
        // allOrderFragment is not hidden here because selectTab(0) shows it.
        if (issueFragment != null) {
            fragmentManager.beginTransaction().hide(issueFragment).commitAllowingStateLoss();
        }
        if (ongoingFragment != null) {
            fragmentManager.beginTransaction().hide(ongoingFragment).commitAllowingStateLoss();
        }
        if (finishedFragment != null) {
            fragmentManager.beginTransaction().hide(finishedFragment).commitAllowingStateLoss();
        }
        if (cancelledFragment != null) {
            fragmentManager.beginTransaction().hide(cancelledFragment).commitAllowingStateLoss();
        }
        // Paired with unregisterReceiver in onDestroy.
        registerPayReceiver();

        //切换标签
        issueText = (TextView) findViewById(R.id.txt_issue);
        haveInHandText = (TextView) findViewById(R.id.txt_haveinhand);
        finishText = (TextView) findViewById(R.id.txt_finish);
        cancelText = (TextView) findViewById(R.id.txt_cancel);
        backLayout = (RelativeLayout) findViewById(R.id.btn_back);
        underline0 = (ImageView) findViewById(R.id.iv_uline0);
        underline1 = (ImageView) findViewById(R.id.iv_uline1);
        underline2 = (ImageView) findViewById(R.id.iv_uline2);
        underline3 = (ImageView) findViewById(R.id.iv_uline3);
        underline4 = (ImageView) findViewById(R.id.iv_uline4);

        payOrderLayout = (LinearLayout) findViewById(R.id.ll_payorder);
        titleText = (TextView) findViewById(R.id.top_title);
        arriveCountText = (TextView) findViewById(R.id.tv_arrive_count);
        arriveMoneyText = (TextView) findViewById(R.id.tv_arrive_money);
        toPayText = (TextView) findViewById(R.id.tv_topay);

        orderText = (TextView) findViewById(R.id.tv_order);
        returnUserLayout = (RelativeLayout) findViewById(R.id.return_user);
        createOrderLayout = (RelativeLayout) findViewById(R.id.ll_create_order);
        tabLayout = (LinearLayout) findViewById(R.id.ll_selsect_tab);

        selectText = findViewById(R.id.tv_select);
        confirmHelpText = findViewById(R.id.tv_confirm_help);

        redPoint1 = findViewById(R.id.tv_red_point_1);
        redPoint2 = findViewById(R.id.tv_red_point_2);
        redPoint3 = findViewById(R.id.tv_red_point_3);

        // Tab 0 is selected first. A recognised unfinished_order extra then moves to another tab,
        // and switchFragment hides the all-orders fragment again.
        selectTab(0);

        unfinishedOrder = getIntent().getStringExtra("unfinished_order");

        // The extra maps "pubilish" to tab 1, "ongoing" to 2, "waitConfirm" to 3 and "finished" to
        // 4. A null, empty or other value leaves tab 0 showing.
        if (unfinishedOrder != null && !unfinishedOrder.equals("")) {
            if (unfinishedOrder.equals("pubilish")) {

                selectTab(1);

            } else if (unfinishedOrder.equals("ongoing")) {

                selectTab(2);

            } else if (unfinishedOrder.equals("waitConfirm")) {

                selectTab(3);

            } else if (unfinishedOrder.equals("finished")) {

                selectTab(4);
            }
        }

        // The dialog is created only once, and the ids of its rows and buttons are handled in
        // onClick, such as ll_close, ll_select_wx and tv_comfirm_pay.
        if (payDialog == null) {
            payDialog = new PayMethodDialog(this, true);

            payDialog.closeLayout.setOnClickListener(this);
            payDialog.selectBalanceLayout.setOnClickListener(this);
            payDialog.selectWxLayout.setOnClickListener(this);
            payDialog.selectAlipayLayout.setOnClickListener(this);
            payDialog.confirmPayText.setOnClickListener(this);
            payDialog.selectCardLayout.setOnClickListener(this);
            payDialog.moneyDetailText.setOnClickListener(this);
        }
        AppUtils.PrefsHelper.getString("check_evaluate_share", "");

        // Hands this activity, a TransmitMessageListener, to GeTuiListenerHolder. onResume does
        // the same again, and onDestroy calls clearListener(this).
        new GeTuiListenerHolder(this);

        //注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * ColorUtils luminance runs from 0 to 1. White gives 1.0 and black 0.0, so white counts as
     * light, and 0.5 is the cut-off.
     */
    private boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    @Deprecated
    private void requestPayInfo() {
        // onClick's tv_topay case has usually already shown the spinner, so this check avoids
        // opening a second one.
        if (!Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.showProgressWithTouch(this, "请稍后...", true, false, null);
        }
        HashMap<String,Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key",""));
        params.put("api_version", "1.0");

        ApiRequest.postWithRetry(ApiUrls.MAJOR_PAY_INFO_URL,params,new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("message") ;
                    String code = jsonObject.optString("code") ;
                    if (code.equals("0")) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        balancePay = dataObj.optString("balance_pay");
                        payDialog.show();
                        payDialog.moneyDetailText.setVisibility(View.GONE);
                        payDialog.moneyDetailText.setText("计价规则");
                        // When there is no balance, the balance row is hidden and WeChat ("4") is
                        // preselected. Otherwise balance ("1") is preselected, and paymentType is
                        // kept in step with the selection marks.
                        if (balancePay.equals("0")) {
                            payDialog.noBalanceText.setVisibility(View.VISIBLE);
                            payDialog.balanceLayout.setVisibility(View.GONE);
                            paymentType = "4";
                            payDialog.balanceImage.setSelected(false);
                            payDialog.wxImage.setSelected(true);
                            payDialog.alipayImage.setSelected(false);
                        } else {
                            payDialog.noBalanceText.setVisibility(View.GONE);
                            payDialog.balanceLayout.setVisibility(View.VISIBLE);
                            paymentType = "1";
                            payDialog.balanceImage.setSelected(true);
                            payDialog.wxImage.setSelected(false);
                            payDialog.alipayImage.setSelected(false);
                        }
                        // The value is stored for submitPayment and payWithWechat, and it is shown
                        // unformatted: 25.5 appears as "25.5".
                        amountPayable = dataObj.optDouble("amount_payable");//应支付的金额
                        payDialog.moneyText.setText(""+amountPayable);

                        orderCount = dataObj.optInt("order_num");
                        payDialog.orderCountText.setText(dataObj.optString("order_num")+"单");

                        discount = dataObj.optDouble("discount");
                        // A positive discount is shown as already deducted, so 10.0 gives
                        // "已抵扣10.0元". Otherwise the card_available count, defaulting to 0, is
                        // offered: 2 gives "2张可用" and 0 gives "暂无可用".
                        if (discount > 0) {
                            payDialog.discountText.setText("已抵扣"+discount+"元");
                        } else {
                            if (dataObj.optInt("card_available", 0) > 0) {
                                payDialog.discountText.setText(dataObj.optInt("card_available", 0)+"张可用");
                            } else {
                                payDialog.discountText.setText("暂无可用");
                            }
                        }
                    } else if (code.equals("90001")) {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        ToastUtils.showShortToast(MajorOrderIndexActivity.this,"已经没有待支付订单了");
                    } else {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        ToastUtils.showShortToast(MajorOrderIndexActivity.this,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(MajorOrderIndexActivity.this, error);
            }
        });
    }

    /**
     * Posts to major/order-num and sets each tab badge. A count of "0" hides the badge, and any
     * other string is shown as its text, so "3" shows "3". It also closes the shared progress
     * dialog if it is showing. Network errors are ignored, and the badges keep their previous
     * values.
     */
    private void refreshOrderCounts() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("access_token",AppUtils.PrefsHelper.getString("key","0"));
        params.put("api_version","1.0");

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "major/order-num",params,new StringCallback() {
            @Override
            public void onSuccess(String result) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code") ;
                    jsonObject.optString("message");
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (code.equals("0")) {
                        String issueCount = dataObj.optString("releasing");
                        String haveInHandCount = dataObj.optString("doing");
                        String finishCount = dataObj.optString("wait_confirm");
                        if (issueCount.equals("0")) {
                            redPoint1.setVisibility(View.GONE);
                        } else {
                            redPoint1.setVisibility(View.VISIBLE);
                            redPoint1.setText(issueCount);
                        }
                        if (haveInHandCount.equals("0")) {
                            redPoint2.setVisibility(View.GONE);
                        } else {
                            redPoint2.setVisibility(View.VISIBLE);
                            redPoint2.setText(haveInHandCount);
                        }
                        if (finishCount.equals("0")) {
                            redPoint3.setVisibility(View.GONE);
                        } else {
                            redPoint3.setVisibility(View.VISIBLE);
                            redPoint3.setText(finishCount);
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
     * Sends the chosen payment_id to MAJOR_PAY_URL and branches on it after code "0". Balance
     * ("1") finishes locally through onPaySuccess, while Alipay ("3") and WeChat ("4") pass the
     * response's data string to payWithAlipay or payWithWechat. Any other code shows the server
     * message.
     */
    private void submitPayment () {
        if (!Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.showProgressWithTouch(this, "请稍后...", true, false, null);
        }
        HashMap<String,Object> params = new HashMap<>();

        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.0");
        // A zero amount is always sent as balance, so it takes the local success path and never
        // starts an Alipay or WeChat payment.
        if (amountPayable == 0) {
            paymentType = "1";
        }
        params.put("payment_id", paymentType);

        ApiRequest.postWithRetry(ApiUrls.MAJOR_PAY_URL,params,new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The spinner is closed on every reply before the code is read; payWithWechat
                    // checks it again for the same reason.
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("message") ;
                    String code = jsonObject.optString("code") ;
                    if (code.equals("0")) {
                        if (paymentType.equals("1")) {
                            onPaySuccess();
                        } else if (paymentType.equals("3")){
                            payWithAlipay(jsonObject.optString("data"));
                        } else if (paymentType.equals("4")){
                            payWithWechat(jsonObject.optString("data"));
                        }
                    } else {
                        ToastUtils.showShortToast(MajorOrderIndexActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(MajorOrderIndexActivity.this, error);
            }
        });
    }

    /**
     * Description:绑定各种点击事件监听器
     */
    private void bindClickListeners() {
        issueText.setOnClickListener(this);
        haveInHandText.setOnClickListener(this);
        finishText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        toPayText.setOnClickListener(this);
        returnUserLayout.setOnClickListener(this);
        orderText.setOnClickListener(this);
        createOrderLayout.setOnClickListener(this);
        tabLayout.setOnClickListener(this);
        confirmHelpText.setOnClickListener(this);
        // Badges are first loaded here, once the views are wired; onResume loads them again each
        // time the screen returns.
        refreshOrderCounts();
    }

    /**
     * Description:支付成功后的处理
     */
    private void onPaySuccess() {
        // payFragment is never created; the paid orders show under 发布中 (issueFragment).
        if (issueFragment != null) {
            // Only the issue list is reloaded, and only if that tab has been created. MessageEvent
            // 2023 then tells other subscribers that payment finished.
            issueFragment.refreshOrders();
        }
        // 发送订单支付成功消息
        EventBus.getDefault().post(new MessageEvent(2023));
        ToastUtils.showShortToast(MajorOrderIndexActivity.this, "您的订单支付完成!");
    }

    /**
     * Description:获取支付回调
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {

        // The filter holds only PAY_SUCCESS_ACTION, and this receiver runs the same onPaySuccess
        // used by balance and Alipay payments.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ApiUrls.PAY_SUCCESS_ACTION)) {
                onPaySuccess();
            }
        }
    };

    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ApiUrls.PAY_SUCCESS_ACTION);
        // RECEIVER_NOT_EXPORTED stops broadcasts from other apps from reaching this receiver, so
        // only in-app senders can trigger onPaySuccess through it.
        this.registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Description:选择当前的订单类型
     */
    public void selectTab(int index) {

        // Each call saves the index to prefs under "current_tab" before any fragment changes.
        AppUtils.PrefsHelper.putInt("current_tab", index);

        // switchFragment queues the hide of the current tab, the switch below queues the add or
        // show of the new one, and commitAllowingStateLoss applies both. It also works after
        // onSaveInstanceState, where commit() would throw.
        transaction = fragmentManager.beginTransaction();
        switchFragment(transaction, currentTab, index);
        // This must come after switchFragment, which needs the old value as its "from" argument.
        currentTab = index;

        switch (index) {
            // Example: from tab 2, selectTab(0) hides ongoingFragment, shows the tab 0 underline,
            // and colours tv_order top_color and the other labels gray87. Unlike cases 1 to 4,
            // this case leaves payOrderLayout's visibility unchanged.
            case 0:
                underline0.setVisibility(View.VISIBLE);
                underline1.setVisibility(View.INVISIBLE);
                underline2.setVisibility(View.INVISIBLE);
                underline3.setVisibility(View.INVISIBLE);
                underline4.setVisibility(View.INVISIBLE);
                orderText.setTextColor(getResources().getColor(R.color.top_color));
                issueText.setTextColor(getResources().getColor(R.color.gray87));
                haveInHandText.setTextColor(getResources().getColor(R.color.gray87));
                finishText.setTextColor(getResources().getColor(R.color.gray87));
                cancelText.setTextColor(getResources().getColor(R.color.gray87));
                if (allOrderFragment == null) {
                    allOrderFragment = MajorStatusFragment.newInstance(0);
                    transaction.add(R.id.fl_content, allOrderFragment, "all_order");
                } else {
                    transaction.show(allOrderFragment);
                }
                break;
            case 1:
                underline0.setVisibility(View.INVISIBLE);
                underline1.setVisibility(View.VISIBLE);
                underline2.setVisibility(View.INVISIBLE);
                underline3.setVisibility(View.INVISIBLE);
                underline4.setVisibility(View.INVISIBLE);
                payOrderLayout.setVisibility(View.GONE);
                orderText.setTextColor(getResources().getColor(R.color.gray87));
                issueText.setTextColor(getResources().getColor(R.color.top_color));
                haveInHandText.setTextColor(getResources().getColor(R.color.gray87));
                finishText.setTextColor(getResources().getColor(R.color.gray87));
                cancelText.setTextColor(getResources().getColor(R.color.gray87));
                // Each tab fragment is added once under its tag and only shown afterwards.
                // newInstance gets 1 for the issue tab, and 1, 2 and 3 for the ongoing, to-confirm
                // and closed tabs.
                if (issueFragment == null) {
                    issueFragment = MajorOrderFragment.newInstance(1);
                    transaction.add(R.id.fl_content, issueFragment, "issue");
                } else {
                    transaction.show(issueFragment);
                }
                break;
            case 2:
                underline0.setVisibility(View.INVISIBLE);
                underline1.setVisibility(View.INVISIBLE);
                underline2.setVisibility(View.VISIBLE);
                underline3.setVisibility(View.INVISIBLE);
                underline4.setVisibility(View.INVISIBLE);
                payOrderLayout.setVisibility(View.GONE);
                orderText.setTextColor(getResources().getColor(R.color.gray87));
                issueText.setTextColor(getResources().getColor(R.color.gray87));
                haveInHandText.setTextColor(getResources().getColor(R.color.top_color));
                finishText.setTextColor(getResources().getColor(R.color.gray87));
                cancelText.setTextColor(getResources().getColor(R.color.gray87));
                if (ongoingFragment == null) {
                    ongoingFragment = MajorStatusFragment2.newInstance(1);
                    transaction.add(R.id.fl_content, ongoingFragment, "ongoing");
                } else {
                    transaction.show(ongoingFragment);
                }
                break;
            case 3:
                underline0.setVisibility(View.INVISIBLE);
                underline1.setVisibility(View.INVISIBLE);
                underline2.setVisibility(View.INVISIBLE);
                underline3.setVisibility(View.VISIBLE);
                underline4.setVisibility(View.INVISIBLE);
                payOrderLayout.setVisibility(View.GONE);
                orderText.setTextColor(getResources().getColor(R.color.gray87));
                issueText.setTextColor(getResources().getColor(R.color.gray87));
                haveInHandText.setTextColor(getResources().getColor(R.color.gray87));
                finishText.setTextColor(getResources().getColor(R.color.top_color));
                cancelText.setTextColor(getResources().getColor(R.color.gray87));
                if (finishedFragment == null) {
                    finishedFragment = MajorStatusFragment2.newInstance(2);
                    transaction.add(R.id.fl_content, finishedFragment, "finished");
                } else {
                    transaction.show(finishedFragment);
                }
                break;
            case 4:
                underline0.setVisibility(View.INVISIBLE);
                underline1.setVisibility(View.INVISIBLE);
                underline2.setVisibility(View.INVISIBLE);
                underline3.setVisibility(View.INVISIBLE);
                underline4.setVisibility(View.VISIBLE);
                payOrderLayout.setVisibility(View.GONE);
                orderText.setTextColor(getResources().getColor(R.color.gray87));
                issueText.setTextColor(getResources().getColor(R.color.gray87));
                haveInHandText.setTextColor(getResources().getColor(R.color.gray87));
                finishText.setTextColor(getResources().getColor(R.color.gray87));
                cancelText.setTextColor(getResources().getColor(R.color.top_color));
                if (cancelledFragment == null) {
                    cancelledFragment = MajorStatusFragment2.newInstance(3);
                    transaction.add(R.id.fl_content, cancelledFragment, "cancelled");
                } else {
                    transaction.show(cancelledFragment);
                }
                break;
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the card picker started with request code 1991, and also any result whose
        // resultCode is 1001. amountPayable is replaced before the discount check, so it changes
        // even when discount is empty and the dialog text is left alone.
        if (resultCode == 1001 || requestCode == 1991) {
            if (data == null) {
                return;
            }
            String discountStr = data.getStringExtra("discount");
            amountPayable = Double.parseDouble(data.getStringExtra("amount_payable"));//应支付的金额

            if (TextUtils.isEmpty(discountStr)) {
                return;
            }


            payDialog.moneyText.setText(""+amountPayable);
            // Example: extras amount_payable "20.0" and discount "5" show "20.0" and "已抵扣5元".
            payDialog.discountText.setText("已抵扣" + discountStr + "元");
        }
    }

    @Override
    public void onClick (View v) {
        // One Intent is built per click; only the cases that start an activity use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            //返回
            case R.id.btn_back:
                finish();
                break;
            case R.id.return_user:
                //返回大单用户中心
                intent.setClass(MajorOrderIndexActivity.this, MajorUserLeftActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_order:
                selectTab(0);
                break;
            case R.id.txt_issue:
                //待接单
                selectTab(1);
                break;
            case R.id.txt_haveinhand:
                //进行中
                selectTab(2);
                break;
            case R.id.txt_finish:
                //待确认
                selectTab(3);
                break;
            case R.id.txt_cancel:
                //已结单
                selectTab(4);
                break;
            case R.id.ll_selsect_tab:
                // The first click activates selectText, the next deactivates it, and it keeps
                // alternating from there.
                if (tabExpanded) {
                    selectText.setActivated(true);
                } else {
                    selectText.setActivated(false);
                }
                tabExpanded = !tabExpanded;
                break;
            case R.id.tv_topay:
                // The spinner appears at once; requestPayInfo sees it showing and does not open a
                // second one.
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                requestPayInfo();
                break;
            case R.id.ll_close:
                payDialog.dismiss();
                break;
            case R.id.tv_comfirm_pay:
                // With no unpaid orders, the dialog stays open and no request is sent.
                if (orderCount < 1) {
                    ToastUtils.showShortToast(this, "暂无订单");
                    return;
                }
                // The dialog closes before submitPayment opens its own progress spinner.
                payDialog.dismiss();
                submitPayment();
                break;
            // The three select rows set paymentType and the selection marks together, so only the
            // row tapped last is marked and sent.
            case R.id.ll_select_balance:
                paymentType = "1";
                payDialog.balanceImage.setSelected(true);
                payDialog.wxImage.setSelected(false);
                payDialog.alipayImage.setSelected(false);
                break;
            case R.id.ll_select_wx:
                paymentType = "4";
                payDialog.balanceImage.setSelected(false);
                payDialog.wxImage.setSelected(true);
                payDialog.alipayImage.setSelected(false);
                break;
            case R.id.ll_select_alipy:
                paymentType = "3";
                payDialog.balanceImage.setSelected(false);
                payDialog.wxImage.setSelected(false);
                payDialog.alipayImage.setSelected(true);
                break;
            case R.id.ll_select_card:
                // The picker receives order_count and discount. Its result returns through
                // onActivityResult with request code 1991.
                intent.setClass(this, GalraNixAllCardActivity.class);
                intent.putExtra("order_count", orderCount);
                intent.putExtra("discount", discount);
                startActivityForResult(intent, 1991);
                break;
            case R.id.tv_btn_evaluate:
                selectTab(3);
                evaluateDialog.dismiss();
                break;
            case R.id.ll_create_order:
                intent.setClass(this, GalraNixCreateOrder.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Paired with registerPayReceiver in initView, so the receiver lives exactly as long as
        // the activity.
        unregisterReceiver(payReceiver);

        //解绑EventBus
        EventBus.getDefault().unregister(this);

        //解绑个推
        GeTuiListenerHolder.clearListener(this);
    }

    /**
     * EventBus delivers these on the main thread, so the cases can touch views and fragments
     * directly. Each code reloads the fragments it concerns, skipping those not created yet. 2016
     * and 2050 also move to tab 1 and 2034 to tab 2, and 2011, 2016, 2034, 2050 and 2051 reload
     * the badges. Codes without a case are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {

        switch (messageEvent.getStateCode()) {

            case 1001:
                ((Integer) messageEvent.getMessage1()).intValue();
                ((Integer) messageEvent.getMessage2()).intValue();
                break;

            case 2016:

                // The null checks are needed because a tab's fragment exists only once it has been
                // selected or restored.
                if (allOrderFragment != null ) {
                    allOrderFragment.refresh();
                }
                if (issueFragment != null) {
                    issueFragment.refreshOrders();
                }

                selectTab(1);
                refreshOrderCounts();

                break;
            case 2019:

                if (allOrderFragment != null ) {
                    allOrderFragment.refresh();
                }

                break;
            case 2034:

                if (issueFragment != null ) {
                    issueFragment.refreshOrders();
                }
                if (ongoingFragment != null ) {
                    ongoingFragment.refresh();
                }

                selectTab(2);
                refreshOrderCounts();

                break;
            case 2011:

                if (ongoingFragment != null) {
                    ongoingFragment.refresh();
                }
                if (finishedFragment != null) {
                    finishedFragment.refresh();
                }

                refreshOrderCounts();
                break;
            case 2012:

                if (issueFragment != null) {
                    issueFragment.refreshOrders();
                }
                if (ongoingFragment != null) {
                    ongoingFragment.refresh();
                }
                if (cancelledFragment != null) {
                    cancelledFragment.refresh();
                }
                if (finishedFragment != null) {
                    finishedFragment.refresh();
                }

                break;
            case 2050:

                if (issueFragment != null ) {
                    issueFragment.refreshOrders();
                }

                selectTab(1);
                refreshOrderCounts();
                break;
            case 2051:

                refreshOrderCounts();

                break;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Buffer_CircleDialog is used through static calls. Closing it on pause keeps a spinner
        // from this screen from staying up while the activity is not in front.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, this activity is handed to GeTuiListenerHolder again and the badges are
        // reloaded, so counts changed elsewhere appear on return.
        new GeTuiListenerHolder(this);

        refreshOrderCounts();
    }


    //沉浸式状态栏
    protected void setStatusBar(int color) {
        // The block runs only on API 23 (M) and up, where SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists.
        // Older devices keep the window's default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);

            if (isLightColor(color)) {
                // With the white passed in from onCreate, luminance is 1.0, so the light flag
                // gives dark icons on the white bar.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Description:支付宝支付
     *
     */
    private void payWithAlipay(final String orderInfo) {

        // pay2 starts the Alipay payment with the server-built orderInfo, and the listener
        // receives its result code. "9000" runs onPaySuccess, "6001" is reported as cancelled, and
        // anything else as failed. Each branch goes through runOnUiThread before touching the
        // dialog and toasts, whatever thread delivers the callback.
        PayUtils.pay2(this, orderInfo);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(final String result) {
                if ("9000".equals(result)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(MajorOrderIndexActivity.this, "支付成功!");
                            onPaySuccess();
                        }
                    });
                } else if (result.equals("6001")) {//支付取消

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(MajorOrderIndexActivity.this, "支付中途取消!");
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(MajorOrderIndexActivity.this, "支付失败!");
                        }
                    });

                }
            }
        });
    }

    /**
     * Description:微信支付
     */
    private void payWithWechat(String data) {

        // Reads the signed fields from the server's data JSON. getString throws JSONException for
        // any missing key; the exception is caught and printed, and no request is sent.
        try {
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            JSONObject json = new JSONObject(data);
            String appId = json.getString("appid");
            String noncestr = json.getString("noncestr");
            String packageValue = json.getString("package");
            String partnerId = json.getString("partnerid");
            String prepayId = json.getString("prepayid");
            String timeStamp = json.getString("timestamp");
            String sign = json.getString("sign");
            // The amount in fen comes from formatPrice, times 100, truncated to int. 25.5 gives
            // 2550 and a request is sent; 0.004 rounds to 0.00 and gives 0, which shows the amount
            // error toast instead.
            final int price = (int) (formatPrice(amountPayable) * 100);
            if (price > 0) {
                App.startCount = 8;
                payReq = new PayReq();
                payReq.appId = appId;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.packageValue = packageValue;
                payReq.nonceStr = noncestr;
                payReq.timeStamp = timeStamp;
                List <NameValuePair> signParams = new LinkedList<>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                // sign is used exactly as the server sent it and is not computed on the device.
                payReq.sign = sign;

                // sendReq hands the request to the WeChat app; this method does not handle the
                // payment's outcome.
                wxApi.sendReq(payReq);
            } else {
                ToastUtils.showShortToast(this, "金额错误,请返回重试!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 用来处理fragment这间的切换
     *
     * @param transaction
     * @param from
     * @param to
     */
    public void switchFragment(FragmentTransaction transaction, int from, int to) {
        // Only queues the hide of the tab being left. Adding or showing the target is selectTab's
        // job, and nothing is committed here. Equal indices return early so the visible fragment
        // is not hidden just before being shown. Index 5 hides payFragment.
        if (from == to) {
            return;
        }
        switch (from) {
            case 0:
                if (allOrderFragment != null) {
                    transaction.hide(allOrderFragment);
                }
                break;
            case 1:
                if (issueFragment != null) {
                    transaction.hide(issueFragment);
                }
                break;
            case 2:
                if (ongoingFragment != null) {
                    transaction.hide(ongoingFragment);
                }
                break;
            case 3:
                if (finishedFragment != null) {
                    transaction.hide(finishedFragment);
                }
                break;
            case 4:
                if (cancelledFragment != null) {
                    transaction.hide(cancelledFragment);
                }
                break;
            case 5:
                if (payFragment != null) {
                    transaction.hide(payFragment);
                }
                break;
        }
    }

    private Double formatPrice(double price) {
        // Locale.US fixes the decimal separator to '.', so Double.valueOf can parse the result;
        // under a comma locale, "12,50" would throw NumberFormatException. The "0.00" pattern pads
        // to two places, so 12.5 formats as "12.50" and returns 12.5. Rounding uses
        // DecimalFormat's default, HALF_EVEN.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足。
        return Double.valueOf(decimalFormat.format(price));//format 返回的是字符串
    }

    @Override
    public void onTransmitMessage(GTTransmitMessage gtTransmitMessage) {
        // The payload bytes are decoded with the platform default charset, parsed as JSON and
        // queued to handler as message 1995 with the JSON as obj. Null or unparsable payloads are
        // dropped. handler is created with the activity on the main thread, so the fragment
        // refreshes run on the main looper.
        byte[] payload = gtTransmitMessage.getPayload();
        if (payload != null) {
            String data = new String(payload);
            try {
                JSONObject json = new JSONObject(data);
                pushPayload = json;
                handler.sendMessage(handler.obtainMessage(1995, json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    // 按推送消息中的glx类型刷新对应列表
    private Handler handler = new Handler() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1995:
                    // Dispatch is on the glx field. "4" reloads the issue list, "2" reloads issue
                    // and ongoing and jumps to tab 2, and "3" reloads issue, ongoing and closed.
                    // "5" reloads ongoing and to-confirm, and "6" reloads ongoing only. All five
                    // reload the badges, while a missing glx reads as "" and matches none.
                    String glx = ((JSONObject) msg.obj).optString("glx");

                    // The checks are separate ifs, but the values differ, so at most one block
                    // runs per message.
                    if (glx.equals("4")) {

                        if (issueFragment != null) {
                            issueFragment.refreshOrders();
                        }

                        refreshOrderCounts();

                    }
                    if (glx.equals("2")) {

                        if (issueFragment != null) {
                            issueFragment.refreshOrders();
                        }
                        if (ongoingFragment != null) {
                            ongoingFragment.refresh();
                        }

                        selectTab(2);
                        refreshOrderCounts();

                    }
                    if (glx.equals("3")) {

                        if (issueFragment != null) {
                            issueFragment.refreshOrders();
                        }
                        if (ongoingFragment != null) {
                            ongoingFragment.refresh();
                        }
                        if (cancelledFragment != null) {
                            cancelledFragment.refresh();
                        }

                        refreshOrderCounts();

                    }
                    if (glx.equals("5")) {

                        if (ongoingFragment != null) {
                            ongoingFragment.refresh();
                        }
                        if (finishedFragment != null) {
                            finishedFragment.refresh();
                        }

                        refreshOrderCounts();

                    }
                    if (glx.equals("6")) {

                        if (ongoingFragment != null) {
                            ongoingFragment.refresh();
                        }

                        refreshOrderCounts();

                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
