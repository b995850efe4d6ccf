/*
 * Lets the user top up a wallet balance by picking a fixed package from a three-column grid or by
 * typing a custom amount, then paying through Alipay or WeChat. onCreate builds the views, starts
 * the package request and wires the listeners. The response fills rechargeList and preselects the
 * first item. The confirm button checks the agreement and the amount before the pay dialog opens,
 * and the chosen channel sends either the package id or the typed amount to the presenter. Order
 * data arrives through the CouponRechargeView methods. A "9000" Alipay result or a MessageEvent
 * with state code 2015 opens RechargeSuccessActivity.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.adapter.RechargeAdapter;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.RechargeBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.mvp.view.CouponRechargeView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.presenter.CouponRechargePresenter;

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
 * amount, rechargeId and isFixedAmount are shared by the grid listener, the confirm checks and the
 * pay-channel handlers, so all three must be updated together whenever the selection changes.
 */
public class RechargeBalanceActivity extends AppCompatActivity implements View.OnClickListener, CouponRechargeView {

    private TextView topTitleView, confirmView, couponView, protocolView;
    private RelativeLayout backView;
    private RecyclerView amountRecyclerView;
    private CouponRechargePresenter payManager;
    /**
     * The adapter's backing list is cleared and refilled in place, never replaced, so the adapter
     * built in initData keeps seeing the same instance.
     */
    private List<RechargeBean> rechargeList = new ArrayList<>();
    private RechargeAdapter amountAdapter;
    /**
     * Package id sent with a fixed-amount payment; it is set from the first item on load and from
     * each clicked package.
     */
    private String rechargeId;
    private LinearLayout ruleLayout, otherMoneyLayout;
    private EditText otherMoneyEdit;
    private SelectPayDialog payDialog;
    /**
     * Amount in yuan as a string, copied from the selected package or overwritten with the typed
     * text when confirm is pressed in custom mode; handleWxPayOrder parses it again to check it is
     * above zero.
     */
    private String amount;
    private IWXAPI wxApi;
    private PayReq payReq;
    //true: 选择的固定金额
    //false: 输入的其他金额
    private boolean isFixedAmount = true;
    /**
     * Taken from the order response's success_content and handed to the success screen under the
     * "conment" extra.
     */
    private String successContent;
    private String rechargeContent;
    private ImageView agreeImage;

    /**
     * The adapter is created right after the request is started, and showRechargeList relies on
     * amountAdapter being set by the time the response is handled.
     */
    private void initData() {
        loadRechargeData();
        amountAdapter = new RechargeAdapter(this, rechargeList);
        amountRecyclerView.setAdapter(amountAdapter);
    }

    private void initView() {
        // The guard avoids a second registration, which EventBus rejects with an exception;
        // onDestroy unregisters again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        topTitleView = findViewById(R.id.top_title);
        confirmView = findViewById(R.id.tv_comfirm);
        backView = findViewById(R.id.btn_back);
        amountRecyclerView = findViewById(R.id.my_recyclerv);
        otherMoneyLayout = findViewById(R.id.ll_others_money);
        otherMoneyEdit = findViewById(R.id.edit_other_money);
        ruleLayout = findViewById(R.id.ll_read_rule);
        agreeImage = findViewById(R.id.img_seleted);
        protocolView = findViewById(R.id.tv_protocol);
        couponView = findViewById(R.id.tv_user_coupon);
        // The agreement box starts unticked, so confirm is refused until the rule row has been
        // tapped.
        agreeImage.setSelected(false);
        payDialog = new SelectPayDialog(this);
        // Three columns, so the packages are laid out three per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        amountRecyclerView.setLayoutManager(manager);
        payManager = new CouponRechargePresenter(this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * 判断颜色是否为浅色
     */
    private boolean isLightColor(int color) {
        // calculateLuminance runs from 0 for black to 1 for white; white gives 1.0 and so counts
        // as light.
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * 加载充值列表
     */
    private void loadRechargeData() {
        String url = ApiConfig.apiV1 + "wallet/recharge-index";
        final HashMap<String, String> params = new HashMap<String, String>();
        String userToken = AppUtils.PrefsHelper.getString("key", "");
        params.put("access_token", userToken);
        params.put("api_version", "1.2");
        // Posts the token stored under "key" and a fixed API version. A response with code "0" and
        // a data object fills the grid. Any other code also uploads the URL, the parameters and
        // the raw body through DeviceUtils before showing the message.
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            showRechargeList(data);
                        } else {
                            showError(message);
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        showError(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                showError(e);
            }
        });
    }

    /**
     * 设置列表数据
     */
    public void showRechargeList(JSONObject data) {
        // Closes a progress dialog if one is showing, so the screen is usable once the list
        // arrives.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        rechargeList.clear();
        List<RechargeBean> rechargeBeans = new ArrayList<>();
        String listOb = data.optString("list");
        // An empty list array is handled on its own: the grid is refreshed empty and the screen
        // switches to custom-amount mode, so confirm validates whatever the user types. No package
        // is read, because get(0) would fail on an empty list.
        if (data.optJSONArray("list") != null) {
            if (data.optJSONArray("list").length() < 1) {
                amountAdapter.notifyDataSetChanged();
                amountAdapter.setSelectedPosition(0);
                isFixedAmount = false;
                return;
            }
        }
        // fastjson maps each list entry onto a RechargeBean. The first entry is then preselected,
        // and its amount, id and discount are copied into the fields and the amount box, so
        // pressing confirm at once pays for that package.
        rechargeBeans = JSON.parseArray(data.optString("list"), RechargeBean.class);
        rechargeList.addAll(rechargeBeans);
        amountAdapter.notifyDataSetChanged();
        amountAdapter.setSelectedPosition(0);
        RechargeBean bean = rechargeList.get(0);
        amount = bean.amount;
        rechargeId = bean.recharge_id;
        otherMoneyEdit.setText(amount);
        couponView.setText(bean.discount);
    }

    private void setListeners() {
        confirmView.setOnClickListener(this);
        backView.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
        protocolView.setOnClickListener(this);
        amountAdapter.setOnItemClickListener(new RechargeAdapter.OnRechargeClickListener() {
            @Override
            public void onItemClick(int amount) {
                // The argument is a grid position. A value equal to rechargeList.size() is the
                // slot after the last package and switches to custom entry, which clears and
                // enables the box and blanks the discount. A smaller value loads that package and
                // locks the box. With 5 packages, position 5 opens custom entry and position 2
                // selects the third package.
                if (rechargeList.size() == amount) {
                    isFixedAmount = false;
                    SpannableString spannableString = new SpannableString("请输入金额，要求10的整数倍");
                    // The hint gets a 14dp size span (true means dip units), so it stays small
                    // whatever the text size of the box.
                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(14, true);
                    spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    otherMoneyEdit.setHint(new SpannedString(spannableString));
                    otherMoneyEdit.setText("");
                    otherMoneyEdit.setEnabled(true);
                    couponView.setText("");
                } else {
                    RechargeBean bean = rechargeList.get(amount);
                    rechargeContent = bean.content;
                    rechargeId = bean.recharge_id;
                    isFixedAmount = true;
                    RechargeBalanceActivity.this.amount = bean.amount;
                    otherMoneyEdit.setText(bean.amount);
                    otherMoneyEdit.setEnabled(false);
                    couponView.setText(bean.discount);
                }
                // In both branches the highlight moves only after the fields have been updated.
                amountAdapter.selectPosition(amount);
            }
        });
    }

    /**
     * 去到充值成功页面
     */
    private void goToSuccess() {
        // Type "0" makes the success screen's finish button open UserLeftActivity.
        Intent intent = new Intent(this, RechargeSuccessActivity.class);
        intent.putExtra("conment", successContent);
        intent.putExtra("type", "0");
        startActivity(intent);
    }

    private void showPayDialog() {
        payDialog.show();
        // The balance row is hidden, so only Alipay, WeChat and cancel are offered, and their
        // clicks come back to onClick here.
        payDialog.balanceLayout.setVisibility(View.GONE);
        payDialog.alipayLayout.setOnClickListener(this);
        payDialog.cancelText.setOnClickListener(this);
        payDialog.wechatLayout.setOnClickListener(this);
    }

    @Override
    public void handleAliPayOrder(JSONObject data) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // successContent is saved before payment starts, so goToSuccess has it whichever way
        // success is reported.
        successContent = data.optString("success_content");
        PayUtils.pay2(RechargeBalanceActivity.this, data.optString("data"));
        // The listener receives the Alipay result status. Each handled branch posts its UI work
        // with runOnUiThread, so the toast and the dialog dismissal run on the main thread. Only
        // "9000" moves to the success screen; the other listed codes show a toast, and a code not
        // listed shows nothing.
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String status) {
                if ("9000".equals(status)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(RechargeBalanceActivity.this, "支付成功!");
                            goToSuccess();
                        }
                    });
                } else if ("4000".equals(status)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(RechargeBalanceActivity.this, "支付失败!");
                        }
                    });
                } else if (status.equals("6001")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(RechargeBalanceActivity.this, "用户中途取消!");
                        }
                    });
                } else if (status.equals("6002")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(RechargeBalanceActivity.this, "网络连接出错!");
                        }
                    });
                } else if (status.equals("8000")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(RechargeBalanceActivity.this, "正在处理中，支付结果未知!");
                        }
                    });
                }
            }
        });
    }

    @Override
    public void handleWxPayOrder(JSONObject data) {
        try {
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            successContent = data.optString("success_content");
            // getString throws JSONException if any of the seven fields is missing, and the catch
            // below only logs it, so no payment request is sent.
            JSONObject object = data.optJSONObject("data");
            String appId = object.getString("appid");
            String nonceStr = object.getString("noncestr");
            String packageValue = object.getString("package");
            String patherId = object.getString("partnerid");
            String prepayId = object.getString("prepayid");
            String timeStamp = object.getString("timestamp");
            String Sign = object.getString("sign");
            // The amount string is rounded to two decimals and turned into cents as an int. For
            // example "50" gives 50.00 and then 5000. "0.004" rounds to 0.00 and gives 0, which
            // shows the amount-error toast instead of paying.
            int totalAmount = (int) (roundToTwoDecimals(Double.parseDouble(amount)) * 100);
            if (totalAmount > 0) {
                App.startCount = 0;
                payReq = new PayReq();
                payReq.appId = appId; // 应用ID
                payReq.partnerId = patherId; // 商户号
                payReq.prepayId = prepayId; // 预支付交易会话ID
                payReq.packageValue = packageValue;// 扩展字段
                payReq.nonceStr = nonceStr;// 随机字符串
                payReq.timeStamp = timeStamp;// 时间戳
                List<BasicNameValuePair> signParams = new LinkedList<BasicNameValuePair>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                // The sign is taken unchanged from the server response, and sendReq hands the
                // request to the WeChat app; this method does not wait for the payment result.
                payReq.sign = Sign;//签名
                wxApi.sendReq(payReq);
            } else {
                ToastUtils.showShortToast(RechargeBalanceActivity.this, "金额错误,请返回重试!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // One Intent is created up front, and only the protocol case uses it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_back://返回
                finish();
                break;
            case R.id.ll_read_rule: //是否同意充值协议
                if (agreeImage.isSelected()) {
                    agreeImage.setSelected(false);
                } else {
                    agreeImage.setSelected(true);
                }
                break;
            case R.id.tv_comfirm:// 支付
                if (!agreeImage.isSelected()) {
                    ToastUtils.showShortToast(this, "请先阅读并且同意《充值协议》");
                    return;
                }
                String otherAmount = otherMoneyEdit.getText().toString().trim();
                // Custom mode copies the typed text into amount and checks it in order: not empty,
                // numeric, a multiple of 10, at least 10, at most 10000. Every failure except the
                // empty case also clears the box. For example "25" fails the multiple test, "0"
                // passes that test but fails the minimum, and "10010" fails the maximum.
                if (!isFixedAmount) {
                    amount = otherAmount;
                    if (TextUtils.isEmpty(otherAmount)) {
                        ToastUtils.showShortToast(this, "请输入正确金额!");
                        return;
                    }
                    try {
                        Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        ToastUtils.showShortToast(this, "请输入正确金额!");
                        otherMoneyEdit.setText("");
                        return;
                    }
                    //首先验证是否是10的整数倍
                    if (Double.parseDouble(amount) % 10 != 0) {
                        ToastUtils.showShortToast(this, "请输入10的整数倍金额!");
                        otherMoneyEdit.setText("");
                        return;
                    }
                    if (Double.parseDouble(amount) < 10) {
                        ToastUtils.showShortToast(this, "最低金额为10元!");
                        otherMoneyEdit.setText("");
                        return;
                    }
                    if (Double.parseDouble(amount) > 10000) {
                        ToastUtils.showShortToast(this, "最高金额为10000元!");
                        otherMoneyEdit.setText("");
                        return;
                    }
                }
                // In fixed mode amount comes from the selected package, so this catches the case
                // where no package value was ever set.
                if (TextUtils.isEmpty(amount)) {
                    ToastUtils.showShortToast(this, "数据异常,请返回重试!");
                    return;
                }
                showPayDialog();
                break;
            case R.id.tv_zfb:// 支付宝
                payDialog.dismiss();
                // The progress dialog stays up until showError, an order handler or a payment
                // result dismisses it.
                Buffer_CircleDialog.showProgress(this, "请稍等", true, null);
                // Fixed mode sends the package id and custom mode sends the typed amount. The
                // Alipay row passes "3" as the channel argument and the WeChat row below passes
                // "4".
                if (isFixedAmount) {
                    payManager.rechargeUserCoupon("3", rechargeId);
                } else {
                    payManager.rechargeBalance(amount, "3");
                }
                break;
            case R.id.tv_wx:// 微信
                payDialog.dismiss();
                Buffer_CircleDialog.showProgress(this, "请稍等", true, null);
                if (isFixedAmount) {
                    payManager.rechargeUserCoupon("4", rechargeId);
                } else {
                    payManager.rechargeBalance(amount, "4");
                }
                break;
            case R.id.tv_cancel: // 取消--关闭弹框
                payDialog.dismiss();
                break;
            case R.id.tv_protocol: // 充值协议
                intent.setClass(RechargeBalanceActivity.this, WebViewActivity.class);
                // The protocol URL is the web_view_domain preference plus a fixed path, and type
                // "20" is passed to WebViewActivity.
                intent.putExtra("url", AppUtils.PrefsHelper.getString("web_view_domain", "") + "/protocol/index?doc=recharge_rule");
                intent.putExtra("type", "20");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The soft input mode is set before super.onCreate and setContentView. Pan mode shifts the
        // window so the focused amount box stays visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_banlance);
        setStatusBar(getResources().getColor(R.color.white));
        // Order matters. initView creates the presenter, the dialog and the grid layout manager.
        // initData needs the grid and creates the adapter. setListeners needs that adapter for the
        // item listener.
        initView();
        initData();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void showError(String e) {
        // Shared by the package request and the order errors; it clears the progress dialog so the
        // screen is not left blocked.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, e);
    }

    protected void setStatusBar(int color) {
        //6.0以上修改状态栏
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);
            //浅色底色时使用深色状态栏图标
            if (isLightColor(color)) {
                // A light bar, such as the white passed from onCreate, gets dark icons.
                // setSystemUiVisibility replaces all flags, so VISIBLE in the else branch clears
                // the light flag.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Runs on the main thread. Only state code 2015 is handled: it closes the progress dialog and
     * opens the success screen with the saved successContent. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        switch (event.getStateCode()) {
            case 2015:
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                goToSuccess();
                break;
        }
    }

    public static double roundToTwoDecimals(double val) {
        // Locale.US fixes '.' as the decimal separator, so Double.valueOf can parse the output
        // under any device locale; for example 19.999 formats to "20.00" and returns 20.0.
        DecimalFormat newFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(newFormat.format(val));
    }
}
