/*
 * Lets the user top up a wallet, either with one of the preset amounts the server returns or with
 * a custom amount, and pay through the WeChat SDK or the PayUtils path. On create, a request to
 * "wallet/biz-recharge-index" loads the presets into a three-column grid and preselects the first
 * one. Picking a grid cell updates amount, rechargeId and isPresetAmount. Confirming requires the
 * agreement checkbox and, for custom amounts, a multiple of 10 between 10 and 10000. It then opens
 * a pay-method dialog whose confirm button calls confirmRecharge for presets or
 * startBalanceRecharge for custom amounts. Payment replies arrive in showPayData or showPayResult,
 * and success, or EventBus event 2027, opens RechargeSuccessActivity and finishes this screen.
 */
package com.dalvera.user.activity.GalraNix;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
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
import com.dalvera.user.activity.RechargeSuccessActivity;
import com.dalvera.user.activity.WebViewActivity;
import com.dalvera.user.adapter.GalraNixRechargeAdapter;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.RechargeBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PayMethodDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.mvp.view.WalletRechargeView;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.AppUtils.PrefsHelper;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.presenter.RechargePresenter;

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

public class GalraNixRechargeActivity extends AppCompatActivity implements WalletRechargeView, GalraNixRechargeAdapter.OnRechargeAmountClickListener, View.OnClickListener {

    private RechargePresenter payPresenter;
    private RecyclerView rechargeRecycler;
    private GalraNixRechargeAdapter rechargeAdapter;
    private PayMethodDialog payDialog;
    /**
     * The adapter is given this same list instance in initData, so it must be cleared and refilled
     * in place, never reassigned, or the grid would stop showing updates.
     */
    private List<RechargeBean> rechargeList = new ArrayList<>();
    private LinearLayout otherMoneyLayout,readRuleLayout;
    private EditText otherMoneyEdit;
    private TextView confirmText,discountText, protocolText;
    private ImageView agreementCheck;
    /**
     * True while a server preset is chosen, which sends confirmRecharge with rechargeId; false
     * after the custom cell is picked, which sends startBalanceRecharge with the typed amount.
     */
    private boolean isPresetAmount = true;
    private RelativeLayout backLayout;
    /**
     * amount is the value confirmed and paid, as text, and is filled by showRechargeList,
     * onItemClick or the custom field; payType is "4" when the wx option is chosen and "3" for the
     * alipay option; successContent is taken from the payment reply and passed to the success
     * page.
     */
    private String amount,payType,rechargeId,successContent,rechargeType="";
    private IWXAPI wxApi;
    private PayReq payReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The soft input mode is set before super.onCreate so it is in place when the window is
        // set up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galranix_recharge);
        this.setStatusBar(this.getResources().getColor(R.color.white));
        // initView must come first: it registers for EventBus and finds the views that initData
        // and bindListeners use.
        initView();
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        loadRechargeIndex();
        // The adapter wraps the shared rechargeList, which stays empty until showRechargeList
        // fills it.
        rechargeAdapter = new GalraNixRechargeAdapter(this, rechargeList);
        rechargeAdapter.setOnItemClickListener(this);
        rechargeRecycler.setAdapter(rechargeAdapter);
        rechargeType = getIntent().getStringExtra("type");
        Log.e("GalraNixRechargeActivity","type: " + rechargeType);
    }

    private void initView() {
        // Registration is guarded so a second call does not register twice; the matching
        // unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        payPresenter = new RechargePresenter(this);
        SelectPayDialog selectPayDialog = new SelectPayDialog(this);
        // One pay-method dialog is built up front and reused. The money detail, card, line and
        // balance views are hidden (balance with INVISIBLE, so its space stays), and its close,
        // wx, alipay and confirm views all send clicks to onClick.
        payDialog = new PayMethodDialog(this, true);
        payDialog.moneyDetailLayout.setVisibility(View.GONE);
        payDialog.selectCardLayout.setVisibility(View.GONE);
        payDialog.moneyDetailText.setVisibility(View.GONE);
        payDialog.selectBalanceLayout.setVisibility(View.INVISIBLE);
        payDialog.lineView.setVisibility(View.GONE);
        payDialog.closeLayout.setOnClickListener(this);
        payDialog.selectWxLayout.setOnClickListener(this);
        payDialog.selectAlipayLayout.setOnClickListener(this);
        payDialog.confirmPayText.setOnClickListener(this);
        backLayout = findViewById(R.id.btn_back);
        confirmText = findViewById(R.id.tv_comfirm);
        readRuleLayout = findViewById(R.id.ll_read_rule);
        agreementCheck = findViewById(R.id.img_seleted);
        protocolText = findViewById(R.id.tv_protocol);
        discountText = findViewById(R.id.tv_biz_coupon);
        agreementCheck.setSelected(false);
        otherMoneyLayout = findViewById(R.id.ll_others_money);
        otherMoneyEdit = findViewById(R.id.edit_other_money);
        rechargeRecycler = findViewById(R.id.my_recyclerv);
        // Three columns, so the presets wrap three per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        rechargeRecycler.setLayoutManager(manager);
        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.registerApp("");
        // The wx option is marked selected and payType is set to "4", so the default payment type
        // matches the option the dialog shows as chosen.
        payDialog.wxImage.setSelected(true);
        payType = "4";
        payDialog.alipayImage.setSelected(false);
    }

    /**
     * 判断设置了状态来的颜色是否属于浅色的
     *
     * @param color The color
     * @return true if the color is light
     */
    private boolean isLightColor(int color) {
        // calculateLuminance returns 0 to 1. For example, white gives 1.0 and counts as light,
        // while black gives 0.0 and does not.
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * Posts the access token and api_version 1.2 with retry. Code "0" with a "data" object fills
     * the grid; code "0" without data only shows the message; any other code uploads an error log
     * with the URL, params and body and then shows the message.
     */
    private void loadRechargeIndex(){
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", PrefsHelper.getString("key",""));
        params.put("api_version", "1.2");

        final String url = ApiConfig.apiV1 + "wallet/biz-recharge-index";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String responseText) {
                try {
                    JSONObject responseJson = new JSONObject(responseText);
                    String resultCode = responseJson.optString("code");
                    String resultMessage = responseJson.optString("message");
                    if (resultCode.equals("0")) {
                        JSONObject result = responseJson.optJSONObject("data");
                        if (result != null) {
                            showRechargeList(result);
                        } else {
                            showError(resultMessage);
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), responseText);
                        showError(resultMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                showError(error);

            }
        });
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        readRuleLayout.setOnClickListener(this);
        protocolText.setOnClickListener(this);
    }

    /**
     * The success text from the payment reply goes under the "conment" key with type "1".
     * Finishing here means back navigation from the success page skips this screen.
     */
    private void openSuccessPage(){
        Intent intent = new Intent(this, RechargeSuccessActivity.class);
        intent.putExtra("conment",successContent);
        intent.putExtra("type","1");
        startActivity(intent);
        finish();

    }

    /**
     * Handles the reply that carries a payment string in "data": it keeps success_content for the
     * success page, hands the string to PayUtils.pay2 and then listens for the result code.
     */
    @Override
    public void showPayData(JSONObject jsonObject) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        successContent = jsonObject.optString("success_content");
        final String aliPaymentParams = jsonObject.optString("data");

        PayUtils.pay2(this, aliPaymentParams);
        // The listener is set on the PayUtils singleton after pay2 is called. Each branch does its
        // UI work through runOnUiThread so the dialog, toasts and activity finish run on the main
        // thread.
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String resultCode) {
                // Only "9000" leads to the success page. "4000", "6001", "6002" and "8000" just
                // close the spinner and show a toast, and any other code does nothing.
                if ("9000".equals(resultCode)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(GalraNixRechargeActivity.this, "");
                            openSuccessPage();
                        }
                    });
                } else if ("4000".equals(resultCode)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(GalraNixRechargeActivity.this, "");
                        }
                    });
                } else if (resultCode.equals("6001")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(GalraNixRechargeActivity.this, "用户中途取消!");
                        }
                    });
                } else if (resultCode.equals("6002")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(GalraNixRechargeActivity.this, "网络连接出错!");
                        }
                    });
                } else if (resultCode.equals("8000")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(GalraNixRechargeActivity.this, "正在处理中，支付结果未知!");
                        }
                    });
                }
            }
        });
    }

    /**
     * Handles the reply for the wx path: it reads seven fields from "data" into a PayReq and sends
     * it through wxApi. If any of these keys is missing, getString throws and the JSONException
     * handler prints it, so no request is sent.
     */
    @Override
    public void showPayResult(JSONObject jsonObject) {
        try {
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            successContent = jsonObject.optString("success_content");
            JSONObject data = jsonObject.optJSONObject("data");
            final String appId = data.getString("appid");
            final String nonceStr = data.getString("noncestr");
            final String packageValue = data.getString("package");
            final String partnerId = data.getString("partnerid");
            final String prepayId = data.getString("prepayid");
            final String timeStamp = data.getString("timestamp");
            final String sign = data.getString("sign");

            // The amount is rounded to cents and converted to an integer. For example, "50"
            // becomes 50.00 × 100 = 5000, which is positive and sends the request, while "0" gives
            // 0 and only shows a toast.
            int millionPrice = (int) (roundToTwoDecimals(Double.parseDouble(amount)) * 100);
            if (millionPrice > 0) {
                App.startCount = 9;
                payReq = new PayReq();
                payReq.appId = appId;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.packageValue = packageValue;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                // The sign is taken as sent by the server, not computed on the device.
                payReq.sign = sign;
                wxApi.sendReq(payReq);
            } else {
                ToastUtils.showShortToast(this, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the screen buttons and the pay dialog views. Confirm validates and opens the dialog,
     * and the dialog's confirm button starts the request.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_comfirm:
                // The agreement check, toggled by ll_read_rule, must be on before any amount is
                // checked.
                if (!agreementCheck.isSelected()) {
                    ToastUtils.showShortToast(this,"");
                    return;
                }

                String otherMoney = otherMoneyEdit.getText().toString().trim();
                // Custom amounts are checked in this order: empty, then a multiple of 10, then at
                // least 10, then at most 10000. For example, 25 fails the multiple check, 0 passes
                // it but fails the minimum, and 20000 fails only the maximum. Each failure after
                // the empty check also clears the field.
                if (!isPresetAmount) {
                    amount = otherMoney;
                    if (TextUtils.isEmpty(otherMoney)) {
                        ToastUtils.showShortToast(this, "");
                        return;
                    }
                    if (Double.parseDouble(amount) % 10 != 0) {
                        ToastUtils.showShortToast(this, "");
                        otherMoneyEdit.setText("");
                        return;
                    }
                    if (Double.parseDouble(amount)<10) {
                        ToastUtils.showShortToast(this, "最低金额为10元!");
                        otherMoneyEdit.setText("");
                        return;
                    }

                    if (Double.parseDouble(amount)>10000) {
                        ToastUtils.showShortToast(this, "最高金额为10000元!");
                        otherMoneyEdit.setText("");
                        return;
                    }
                }
                // In preset mode, amount comes from the selected preset, so this catches the case
                // where no preset has been loaded yet.
                if (TextUtils.isEmpty(amount)) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                payDialog.moneyText.setText(amount);
                payDialog.show();
                break;
            case R.id.tv_comfirm_pay:
                payDialog.dismiss();
                // This spinner is closed by showPayData, showPayResult or showError.
                Buffer_CircleDialog.showProgress(this,"",true,null);
                // isPresetAmount decides which request is sent: a preset sends its rechargeId, and
                // a custom amount sends the typed value, both with the chosen payType.
                if (isPresetAmount) {
                    payPresenter.confirmRecharge(rechargeId, payType);
                }
                else {
                    payPresenter.startBalanceRecharge(amount, payType);
                }
                break;
            case R.id.tv_protocol:
                intent.setClass(this,WebViewActivity.class);
                // The protocol page address is the "web_view_domain" preference followed by a
                // fixed path, opened in WebViewActivity with type "20".
                intent.putExtra("url", PrefsHelper.getString("web_view_domain", "") + "/protocol/index?doc=recharge_rule");
                intent.putExtra("type", "20");
                startActivity(intent);
                break;
            case R.id.ll_read_rule:
                if(agreementCheck.isSelected()){
                    agreementCheck.setSelected(false);
                } else{
                    agreementCheck.setSelected(true);
                }
                break;
            case R.id.ll_close:
                payDialog.dismiss();
                break;
            case R.id.ll_select_wx:
                payDialog.wxImage.setSelected(true);
                payDialog.alipayImage.setSelected(false);
                // Selecting an option updates both check images and payType, so the dialog's
                // highlight and the type that is sent always match.
                payType = "4";
                break;
            case R.id.ll_select_alipy:
                payDialog.wxImage.setSelected(false);
                payDialog.alipayImage.setSelected(true);
                payType = "3";
                break;
        }
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN. Only state code 2027 is handled, by
     * opening the success page; all other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        switch (event.getStateCode()){
            case 2027:
                openSuccessPage();
                break;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The custom field is disabled every time the screen resumes and is enabled again only
        // when the custom cell is picked in onItemClick.
        otherMoneyEdit.setEnabled(false);
    }

    /**
     * Fills the grid from the "list" JSON array and preselects its first entry. That entry's
     * amount, recharge id and discount become the current choice and are shown in the field and
     * the discount text.
     */
    public void showRechargeList(JSONObject result) {
        if (Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
        // The shared list is cleared before the "list" checks, so an absent, empty or unparsable
        // list leaves no old presets behind.
        rechargeList.clear();
        if (TextUtils.isEmpty(result.optString("list"))){
            return;
        }
        List<RechargeBean> rechargeList = new ArrayList<>();
        // fastjson parses into a local list, which is then appended to the field list the adapter
        // holds; the field list is never reassigned.
        rechargeList = JSON.parseArray(result.optString("list"), RechargeBean.class);
        if (rechargeList == null || rechargeList.size() < 1) {
            ToastUtils.showShortToast(this, "");
            return;
        }
        this.rechargeList.addAll(rechargeList);
        rechargeAdapter.notifyDataSetChanged();
        // Preselecting position 0 keeps the highlighted cell in step with the amount and
        // rechargeId set just below.
        rechargeAdapter.setSelectedPosition(0);
        RechargeBean rechargeBean = this.rechargeList.get(0);
        amount = rechargeBean.amount;
        rechargeId = rechargeBean.recharge_id;
        otherMoneyEdit.setText(amount);
        discountText.setText(rechargeBean.discount);
    }

    /**
     * 设置状态栏颜色
     */
    protected void setStatusBar(int color) {
        // Only API 23 and above get a colour here: the translucent status flag is cleared, the bar
        // colour is set, and dark icons are used on light colours. Below API 23 the window is left
        // as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);
            if (isLightColor(color)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Closes any spinner before showing the message, because errors can end both the index load
     * and the payment requests.
     */
    @Override
    public void showError(String error) {
        if (Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, error);
    }

    /**
     * The position one past the last preset is the custom-amount cell. For example, with 5
     * presets, position 5 clears and enables the field, sets its hint at 14 sp and clears the
     * discount, while positions 0 to 4 select that preset and lock the field.
     */
    @Override
    public void onItemClick(int position) {
        if (rechargeList.size() == position) {
            isPresetAmount = false;
            SpannableString myHint = new SpannableString("请输入金额，要求10的整数倍");
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(14, true);
            myHint.setSpan(absoluteSizeSpan, 0, myHint.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            otherMoneyEdit.setHint(new SpannedString(myHint));
            otherMoneyEdit.setText("");
            otherMoneyEdit.setEnabled(true);
            discountText.setText("");
        } else {
            RechargeBean rechargeBean = rechargeList.get(position);
            rechargeId = rechargeBean.recharge_id;
            isPresetAmount = true;
            amount = rechargeBean.amount;
            otherMoneyEdit.setText(amount);
            otherMoneyEdit.setEnabled(false);
            discountText.setText(rechargeBean.discount);
        }
        // The adapter highlights the tapped cell in both branches, including the custom cell.
        rechargeAdapter.selectPosition(position);
    }

    /**
     * 保留两位小数
     */
    public static double roundToTwoDecimals(double value) {
        // Locale.US symbols keep a dot as the decimal separator, which Double.valueOf can parse; a
        // locale that uses a comma would make the string unparsable. For example, 7 formats as
        // "7.00" and returns 7.0, and 1.006 becomes "1.01".
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(df.format(value));
    }
}
