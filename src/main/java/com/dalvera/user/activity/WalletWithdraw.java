/*
 * Lets the user withdraw part of the available balance to the account the server returns. On
 * creation, and again on every resume after the first, loadWithdrawInfo fetches the balance, the
 * account text and the account id into fields. The confirm click checks the typed amount against
 * that balance, then submitWithdraw posts the same typed text with the account id. While the user
 * types, the watcher previews the amount split by the percentage from the "discount" intent extra,
 * and a successful submission opens WithdrawSuccess and closes this screen.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提现界面
 */
public class WalletWithdraw extends Activity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private Button confirmButton;
    private EditText amountInput;
    private TextView alipayView, withdrawTipView, detailView;
    private TextView cardTypeView;
    private TextView totalMoneyView;
    private TextView discountMoneyView;
    private LinearLayout actualLayout;
    private LinearLayout discountLayout;
    /**
     * The raw text captured by the confirm click; submitWithdraw sends this text, not the parsed
     * number.
     */
    private String amountText;
    /**
     * Null until loadWithdrawInfo succeeds, and the confirm click refuses to submit while it is
     * null.
     */
    private String availableAmount;//可提现余额
    /**
     * A fraction, not a percentage, because initViews divides the intent's value by 100.
     */
    private double discountRate = 0;
    private String bankId;//提现方式ID
    /**
     * Set by the first onResume so that only later resumes reload the data.
     */
    private boolean resumed = false;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                amountText = amountInput.getText().toString();
                //空内容判断
                if (TextUtils.isEmpty(amountText)) {
                    showToast("请填写提现金额");
                    return;
                }
                //提现金额大于可提现金额判断
                double amount;
                // Text that is not a number, such as a lone ".", gets the same prompt as an empty
                // field.
                try {
                    amount = Double.parseDouble(amountText);
                } catch (NumberFormatException e) {
                    showToast("请填写提现金额");
                    return;
                }
                // Null means the balance has not loaded yet or loading failed, so nothing is
                // compared or sent.
                if (availableAmount == null) {
                    showToast("获取数据失败！");
                    return;
                }
                double available = Double.parseDouble(availableAmount);
                // Only amounts strictly above the balance are refused: with a balance of "100.00",
                // 100 passes and 100.01 is rejected.
                if (amount > available) {
                    showToast("提现金额不能大于可提现金额");
                    return;
                }
                // The dialog stays up until one of submitWithdraw's callbacks dismisses it.
                Buffer_CircleDialog.showProgress(this, "处理中..", false, null);
                submitWithdraw();
                break;
            // Returning from the bill page resumes this screen, which reloads the balance.
            case R.id.tv_detail:
                intent.setClass(this, WalletDetailWebActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_withdraw);

        // Registration with App.helper is paired with removeActivity in onDestroy.
        App.helper.addActivity(this);
        initViews();
        // Only this first load shows a dialog; loadWithdrawInfo's callbacks dismiss it either way.
        Buffer_CircleDialog.showProgress(this, "加载中..", false, null);
        loadWithdrawInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.helper.removeActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate has already started a load, so the first resume only sets the flag; later
        // resumes refresh the balance and account.
        if (resumed) {
            loadWithdrawInfo();
        } else {
            resumed = true;
        }
    }

    private void loadWithdrawInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", AppUtils.PrefsHelper.getString("key", ""));
        ApiRequest.postWithToken(ApiConfig.apiV1 + "/wallet/shop_draw", params, new StringCallback() {
            @Override
            public void onSuccess(String responseData) {
                Buffer_CircleDialog.dismissProgress();
                try {
                    JSONObject json = new JSONObject(responseData);
                    String status = json.getString("status");
                    String msg = json.getString("msg");
                    // Status "0" fills the fields and labels; any other status shows the server's
                    // message and closes the screen.
                    if (status.equals("0")) {
                        JSONObject data = json.getJSONObject("data");
                        //可提现金额
                        availableAmount = data.getString("shops_canmoney").trim();
                        //当前提现支付宝账户
                        String zfb = data.getString("zfbnum").trim();
                        //提现账户id
                        bankId = data.getString("brankid");
                        alipayView.setText(zfb);
                        //提现账户名称
                        String zfbName = data.getString("zfbname");
                        cardTypeView.setText(zfbName);
                        withdrawTipView.setText("可提现金额 ￥" + availableAmount);
                    } else {
                        showToast(msg);
                        finish();
                    }
                } catch (Exception e) {
                    // A malformed reply only shows a toast, and the screen stays open.
                    e.printStackTrace();
                    showToast("获取数据失败！");
                }
            }

            @Override
            public void onError(String message) {
                // A network failure also leaves the screen open, and availableAmount keeps its
                // earlier value.
                Buffer_CircleDialog.dismissProgress();
                showToast("获取数据失败！");
            }
        });
    }

    private void initViews() {
        // The launching intent must carry "discount" as a numeric string, a percentage that the
        // next line turns into a fraction, so "3" becomes 0.03; a missing or non-numeric extra
        // makes parseDouble throw and onCreate fail.
        discountRate = Double.parseDouble(getIntent().getStringExtra("discount"));
        discountRate = discountRate * 0.01;
        actualLayout = (LinearLayout) findViewById(R.id.sjLayout);
        discountLayout = (LinearLayout) findViewById(R.id.yjLayout);
        totalMoneyView = (TextView) findViewById(R.id.tmoney);
        discountMoneyView = (TextView) findViewById(R.id.dmoney);
        cardTypeView = (TextView) findViewById(R.id.card_type);
        backLayout = (RelativeLayout) findViewById(R.id.btn_back);
        backLayout.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        amountInput = (EditText) findViewById(R.id.edit_txje);
        // Attached only after the rows and money views the watcher updates have been found.
        amountInput.addTextChangedListener(amountWatcher);
        alipayView = (TextView) findViewById(R.id.tv_zfb);
        withdrawTipView = (TextView) findViewById(R.id.tv_txje_ts);
        detailView = (TextView) findViewById(R.id.tv_detail);
        detailView.setOnClickListener(this);
    }

    /**
     * 提交提现申请
     */
    private void submitWithdraw() {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", AppUtils.PrefsHelper.getString("key", ""));
        // "money" carries the text exactly as typed, and "brankid" carries the id from the last
        // successful load.
        params.put("money", amountText);
        params.put("brankid", bankId);
        ApiRequest.postWithToken(ApiConfig.apiV1 + "/wallet/draw2", params, new StringCallback() {
            @Override
            public void onSuccess(String responseData) {
                Buffer_CircleDialog.dismissProgress();
                try {
                    JSONObject json = new JSONObject(responseData);
                    String status = json.getString("status");
                    String msg = json.getString("msg");
                    // Success replaces this screen with WithdrawSuccess; any other status shows
                    // the server message and keeps the form open for another try.
                    if (status.equals("0")) {
                        Intent intent = new Intent();
                        intent.setClass(WalletWithdraw.this, WithdrawSuccess.class);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("获取数据失败！");
                }
            }

            @Override
            public void onError(String message) {
                Buffer_CircleDialog.dismissProgress();
                showToast("获取数据失败！");
            }
        });
    }

    private void showToast(String message) {
        ToastUtils.showShortToast(this, message);
    }

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {//输入改变前。

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {//输入改变时

            // An empty or unparseable entry hides both preview rows rather than leaving stale
            // figures.
            if (amountInput.getText().toString().equals("")) {
                actualLayout.setVisibility(View.GONE);
                discountLayout.setVisibility(View.GONE);
            } else {
                // 输入金额
                double perSubmit;
                try {
                    perSubmit = Double.parseDouble(amountInput.getText().toString());
                } catch (NumberFormatException e) {
                    actualLayout.setVisibility(View.GONE);
                    discountLayout.setVisibility(View.GONE);
                    return;
                }
                actualLayout.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.VISIBLE);
                // mall is the amount minus the discount share and benefit is that share, each
                // rounded half-up to two places; with discount "3" and input 10 they come out as
                // 9.7 and 0.3.
                double mall = perSubmit * (1 - discountRate);
                BigDecimal b1 = new BigDecimal(mall);
                double tmall = b1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                double benefit = perSubmit * discountRate;
                BigDecimal b2 = new BigDecimal(benefit);
                double tbenefit = b2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                // Appending "" prints the double itself, so a whole result such as 95 shows as
                // "95.0" rather than with two decimals.
                totalMoneyView.setText(tmall + "");
                discountMoneyView.setText(tbenefit + "");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {//输入改变后。

        }
    };


}
