/*
 * Recharge screen that loads preset amounts from the server into a three-column grid and lets the
 * user pick one or type a custom amount. After that it opens a payment dialog and hands the
 * request to WalletRechargePresenter. The presenter answers through showPayData, which passes a
 * payment string to PayUtils and turns its result code into toasts, or through showPayResult,
 * which builds a WeChat PayReq and sends it through wxApi. A PayUtils result of 9000, or an
 * EventBus event with state 2027, leads to goToSuccess. The fields amount, rechargeId,
 * customAmount and payType carry the choices from the grid and the dialog to the final confirm.
 */
package com.dalvera.user.activity.majorclient;

import android.content.Intent;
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
import app.presenter.WalletRechargePresenter;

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
 *
 * 大商户 -- 充值
 */
public class MajorRechargeActivity extends AppCompatActivity implements WalletRechargeView,GalraNixRechargeAdapter.OnRechargeAmountClickListener,View.OnClickListener {

    private RelativeLayout backButton;
    private LinearLayout readRuleLayout,otherMoneyLayout;
    private ImageView readRuleCheck;
    private TextView protocolText,couponText,confirmButton;
    private EditText otherMoneyEdit;

    private List<RechargeBean> rechargeList = new ArrayList<>();
    private RecyclerView recyclerView;
    private GalraNixRechargeAdapter rechargeAdapter;
    /**
     * True while a preset grid entry is chosen, so payment goes by rechargeId. False after the
     * extra grid cell past the presets is tapped, so the typed amount is checked and paid instead.
     */
    private boolean customAmount = true;
    private WalletRechargePresenter payPresenter;
    /**
     * Read from the launching intent's "type" extra and only logged here.
     */
    private String rechargeType = "";
    /**
     * Amount as text. It is set from the first preset on load, from a tapped preset, or from the
     * edit box on confirm in custom mode, and it is also read by showPayResult to compute cents.
     */
    private String amount;

    /**
     * Id of the chosen preset. It is sent only when customAmount is true.
     */
    private String rechargeId;
    /**
     * "4" while WeChat is selected in the dialog and "3" for Alipay. initView sets it to "4" to
     * match the WeChat icon it preselects.
     */
    private String payType;
    private PayMethodDialog payDialog;

    private IWXAPI wxApi;
    private PayReq payReq;

    /**
     * Text taken from the pay response and handed to the success screen under the "conment" extra.
     */
    private String successContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pan mode keeps the layout size and shifts the window so the focused amount field stays
        // above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galranix_recharge);
        initView();
        initData();
        bindClickListeners();

    }

    /**
     * Matches the register in initView, so the bus stops delivering events to this finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The recharge request is started before the adapter is built. showRechargeList calls
     * rechargeAdapter, so the adapter must be set by the time the response is handled.
     */
    private void initData() {
        loadRechargeIndex();
        rechargeAdapter = new GalraNixRechargeAdapter(this,rechargeList);
        rechargeAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(rechargeAdapter);
        rechargeType = getIntent().getStringExtra("type");
        Log.e("GalraNixRechargeActivity", "type: " + rechargeType );

    }

    private void initView() {
        // EventBus throws if the same subscriber registers twice, hence the check.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        payPresenter = new WalletRechargePresenter(this);
        new SelectPayDialog(this);
        payDialog = new PayMethodDialog(this,true);
        // Hides the card, balance and detail parts of the shared payment dialog, leaving the
        // WeChat and Alipay choices, the amount and the confirm button. The balance row is
        // INVISIBLE rather than GONE, so it still takes up space.
        payDialog.moneyDetailLayout.setVisibility(View.GONE);
        payDialog.selectCardLayout.setVisibility(View.GONE);
        payDialog.moneyDetailText.setVisibility(View.GONE);
        payDialog.selectBalanceLayout.setVisibility(View.INVISIBLE);
        payDialog.lineView.setVisibility(View.GONE);

        // Dialog controls report to this activity's onClick, which is why onClick also handles
        // ll_close, ll_select_wx, ll_select_alipy and tv_comfirm_pay.
        payDialog.closeLayout.setOnClickListener(this);
        payDialog.selectWxLayout.setOnClickListener(this);
        payDialog.selectAlipayLayout.setOnClickListener(this);
        payDialog.confirmPayText.setOnClickListener(this);

        backButton = (RelativeLayout)findViewById(R.id.btn_back);
        confirmButton = (TextView)findViewById(R.id.tv_comfirm);
        readRuleLayout = (LinearLayout)findViewById(R.id.ll_read_rule);
        readRuleCheck = (ImageView)findViewById(R.id.img_seleted);
        protocolText = (TextView)findViewById(R.id.tv_protocol);
        couponText = (TextView)findViewById(R.id.tv_biz_coupon);
        readRuleCheck.setSelected(false);

        otherMoneyLayout = (LinearLayout)findViewById(R.id.ll_others_money);
        otherMoneyEdit = (EditText)findViewById(R.id.edit_other_money);
        recyclerView = (RecyclerView)findViewById(R.id.my_recyclerv);
        GridLayoutManager manager = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(manager);
        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.registerApp("");
        payDialog.wxImage.setSelected(true);
        payType = "4";
        payDialog.alipayImage.setSelected(false);
    }



    /**
     * Posts the saved token. Code "0" with a data object fills the grid, and code "0" without one
     * toasts the message. Any other code uploads the url, the params and the raw reply through
     * DeviceUtils before toasting the message. A reply that cannot be parsed is only printed, so
     * the grid stays empty.
     */
    private void loadRechargeIndex() {

        HashMap<String,String>params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key",""));
        String url = ApiConfig.apiV1+ "wallet/major-recharge-index";

        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if(code.equals("0")) {
                        JSONObject dataObject = object.optJSONObject("data");
                        if(dataObject!=null) {
                            showRechargeList(dataObject);
                        } else {
                            showError(message);
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url,params.toString(),data);
                        showError(message);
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

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        readRuleLayout.setOnClickListener(this);
        protocolText.setOnClickListener(this);
    }

    /**
     * Passes type "2" and the server's success text on to the success screen, then finishes so
     * Back skips this screen.
     */
    private void goToSuccess() {
        Intent intent = new Intent(this,RechargeSuccessActivity.class);
        intent.putExtra("conment",successContent);
        intent.putExtra("type","2");
        startActivity(intent);
        finish();
    }

    /**
     * Closes the progress shown at confirm, starts the payment with the reply's "data" string, and
     * registers a result listener on the PayUtils singleton. Each branch goes through
     * runOnUiThread before touching the progress dialog or toasts.
     */
    @Override
    public void showPayData(JSONObject data) {
        if(Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        successContent = data.optString("success_content");
        PayUtils.pay2(this,data.optString("data"));
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String code) {
                // Only 9000 counts as paid and moves on to the success screen. 4000, 6001, 6002
                // and 8000 toast and keep the user here, and any other code gives no feedback at
                // all.
                if ("9000".equals(code)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(MajorRechargeActivity.this, "");
                            goToSuccess();
                        }
                    });

                } else if ("4000".equals(code)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(MajorRechargeActivity.this, "");
                        }
                    });

                } else if (code.equals("6001")) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(MajorRechargeActivity.this, "用户中途取消!");
                        }
                    });
                } else if (code.equals("6002")) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(MajorRechargeActivity.this, "网络连接出错!");
                        }
                    });
                } else if (code.equals("8000")) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showLongToast(MajorRechargeActivity.this,"正在处理中，支付结果未知!");
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies the server's prepay fields into a PayReq and sends it through wxApi, using the
     * server's sign as given. If any field is missing, getString throws a JSONException, which is
     * only printed, so no request is sent.
     */
    @Override
    public void showPayResult(JSONObject data) {
        try {
            if(Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            successContent = data.optString("success_content");
            JSONObject object = data.optJSONObject("data");

            String appId = object.getString("appid");
            String nonceStr = object.getString("noncestr");
            String packageValue = object.getString("package");
            String partnerId = object.getString("partnerid");
            String prepayId = object.getString("prepayid");
            String timeStamp = object.getString("timestamp");
            String sign = object.getString("sign");

            // Rounds the amount to two places and then converts yuan to cents; for example, "100"
            // becomes 100.00 and then 10000. A result of 0 or less shows a toast instead of
            // sending the request.
            int factPrice = (int) (roundMoney(Double.parseDouble(amount))*100);
            if(factPrice>0) {
                App.startCount = 9;
                payReq = new PayReq();
                payReq.appId = appId;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.packageValue =  packageValue;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;

                List<NameValuePair> signParams = new LinkedList<>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));

                payReq.sign = sign;
                wxApi.sendReq(payReq);
            } else {
                ToastUtils.showShortToast(this,"");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_comfirm:
                // The agreement tick is checked before anything about the amount.
                if(!readRuleCheck.isSelected()) {
                    ToastUtils.showShortToast(this,"");
                    return;
                }
                String other_money = otherMoneyEdit.getText().toString().trim();
                // In custom mode the typed value must be a multiple of 10 from 10 to 10000. For
                // example, 25 fails the multiple test and 20000 fails the maximum, and each
                // failure clears the field. In preset mode these checks are skipped and the amount
                // from the grid is kept.
                if(!customAmount) {
                    amount = other_money;
                    if (TextUtils.isEmpty(amount)) {
                        ToastUtils.showShortToast(this, "");
                        return;
                    } else if(Double.parseDouble(amount) % 10 != 0) {
                        ToastUtils.showShortToast(this, "");
                        otherMoneyEdit.setText("");
                        return;
                    } else if(Double.parseDouble(amount)<10) {
                        ToastUtils.showShortToast(this, "最低金额为10元!");
                        otherMoneyEdit.setText("");
                        return;
                    } else if(Double.parseDouble(amount)>10000) {
                        ToastUtils.showShortToast(this, "最高金额为10000元!");
                        otherMoneyEdit.setText("");
                        return;
                    }
                }
                // Stops a preset-mode confirm when no amount was ever set, for example when the
                // grid failed to load.
                if(TextUtils.isEmpty(amount)) {
                    ToastUtils.showShortToast(this,"");
                    return;
                }
                payDialog.moneyText.setText(amount);
                payDialog.show();
                break;
            case R.id.ll_read_rule:
                if(readRuleCheck.isSelected()) {
                    readRuleCheck.setSelected(false);
                } else {
                    readRuleCheck.setSelected(true);
                }
                break;
            case R.id.tv_protocol:
                intent.setClass(this,WebViewActivity.class);
                intent.putExtra("url",AppUtils.PrefsHelper.getString("web_view_domain","")+"/protocol/index?doc=recharge_rule");
                intent.putExtra("type","20");
                startActivity(intent);
                break;
            case R.id.ll_close:
                payDialog.dismiss();
                break;
            case R.id.ll_select_wx:
                payDialog.wxImage.setSelected(true);
                payDialog.alipayImage.setSelected(false);
                payType = "4";
                break;
            case R.id.ll_select_alipy:
                payDialog.wxImage.setSelected(false);
                payDialog.alipayImage.setSelected(true);
                payType = "3";
                break;
            case R.id.tv_comfirm_pay:
                payDialog.dismiss();
                // The progress stays up until showPayData, showPayResult or showError dismisses
                // it.
                Buffer_CircleDialog.showProgress(this,"",true,null);
                // A preset choice pays by rechargeId, and a custom entry pays the checked amount.
                if(customAmount){
                    payPresenter.rechargeMajorCoupon(rechargeId,payType);
                }else{
                    payPresenter.rechargeBalance(amount,payType);
                }

                break;

        }
    }

    /**
     * Delivered on the main thread. State code 2027 also leads to the success screen, and every
     * other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        switch (event.getStateCode()) {
            case 2027:
                goToSuccess();
                break;
        }
    }

    /**
     * Locks the amount field after every resume, including the first one. Typing therefore needs
     * another tap on the extra grid cell, while customAmount keeps its last value.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        otherMoneyEdit.setEnabled(false);
    }

    /**
     * Replaces the list and preselects the first entry, copying its amount, id and discount into
     * the shared fields, so confirming without a tap pays that preset. A missing or "[]" list
     * leaves the old entries cleared with no message; a list that parses to nothing shows a toast.
     */
    public void showRechargeList(JSONObject object) {
        if(Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        rechargeList.clear();
        if(!TextUtils.isEmpty(object.optString("list"))&&!object.optString("list").equals("[]")) {
            List<RechargeBean>_rechargeList = new ArrayList<>();
            _rechargeList = JSON.parseArray(object.optString("list"),RechargeBean.class);
            if (_rechargeList != null && _rechargeList.size() >= 1) {
                rechargeList.addAll(_rechargeList);
                rechargeAdapter.notifyDataSetChanged();
                rechargeAdapter.setSelectedPosition(0);
                RechargeBean bean = rechargeList.get(0);
                amount = bean.amount;
                rechargeId = bean.recharge_id;
                otherMoneyEdit.setText(amount);
                couponText.setText(bean.discount);
            } else {
                ToastUtils.showShortToast(this, "");
            }
        }

    }

    @Override
    public void showError(String error) {
        if(Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, error);
    }

    /**
     * A position equal to the list size is the extra cell after the presets; for example, with 5
     * presets it is position 5, and it switches to custom entry with a hint and an empty, editable
     * field. Any other position selects that preset and locks the field on its amount.
     */
    @Override
    public void onItemClick(int position) {
        if(rechargeList.size()==position) {
            customAmount = false;
            SpannableString ss = new SpannableString("请输入金额，要求10的整数倍");   //定义hint的值
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14,true);   //设置字体大小 true表示单位是dp
            ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            otherMoneyEdit.setHint(new SpannedString(ss));
            otherMoneyEdit.setText("");
            otherMoneyEdit.setEnabled(true );
            couponText.setText("");
        } else {
            RechargeBean bean = rechargeList.get(position);
            rechargeId = bean.recharge_id;
            customAmount = true;
            amount = bean.amount;
            otherMoneyEdit.setText(amount);
            otherMoneyEdit.setEnabled(false);
            couponText.setText(bean.discount);
        }

        rechargeAdapter.selectPosition(position);
    }

    /**
     * Rounds to two decimals by formatting and then parsing again; for example, 99.999 formats as
     * "100.00" and returns 100.0. The US symbols keep a dot as the decimal separator, so
     * Double.valueOf can parse the text whatever the device locale is.
     */
    public static double roundMoney(double value) {

        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(decimalFormat.format(value));

    }
}
