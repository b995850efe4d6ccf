/*
 * Wallet screen. On start it posts the stored access token to the wallet endpoint. The response
 * fills the balance, income and expense labels, an optional HTML note and a vertically rolling
 * list of offer texts. Clicks open the income detail screen from either the detail row or the bill
 * label, or open the recharge screen. HttpClient's callback updates the views directly from the
 * parsed response.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.GalraNixIncomeDetailActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.utils.AppUtils;
import com.xiaosu.DataSetAdapter;
import com.xiaosu.VerticalRollingTextView;

import app.config.ApiConfig;
import app.network.api.HttpClient;
import app.html.TagSoupHtml;
import common.collection.ParamMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends BaseStatusBarActivity implements View.OnClickListener {
    //返回按钮

    private RelativeLayout backLayout;
    //收支明细按钮

    private RelativeLayout detailLayout;
    //充值按钮

    private Button rechargeButton;

    //余额
    private TextView balanceView;
    //总收入
    private TextView incomeView;
    //总支出
    private TextView expendView;
    private TextView extendView;
    //提示信息
    private TextView contentView;
    //滚动字
    private VerticalRollingTextView rollingView;


    @Override
    protected void initData() {
        String type = getIntent().getStringExtra("type");
        loadWalletInfo();
    }

    private String money = "";
    private String income = "";
    private String expend = "";
    private String specialText = "";
    /**
     * Collects each offer's content text from the response, in response order, for the rolling
     * view's adapter.
     */
    private List<String> specialList = new ArrayList<>();

    private void loadWalletInfo() {
        ParamMap<String, String> map = new ParamMap<>();
        // Sends "0" as the token when none is stored.
        map.put("access_token", AppUtils.prefsHelper.getString("key", "0"));
        map.put("api_version", "1.0");
        String reqUri = ApiConfig.apiV1 + "wallet/biz-wallet";
        HttpClient.getInstance().postRequest(reqUri, map, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject infoObj = jsonObject.optJSONObject("info");
                    JSONObject extendObj = jsonObject.optJSONObject("extend");

                    // The extend.html note is rendered through TagSoupHtml only when extend is
                    // present and total.num is not zero; a missing total object counts as 0, so
                    // extendView is left unchanged.
                    if (extendObj != null && !extendObj.toString().equals("[]")) {
                        String htmlString = extendObj.optString("html");
                        JSONObject totalObj = extendObj.optJSONObject("total");
                        double num = totalObj != null ? totalObj.optDouble("num") : 0;
                        if (num != 0) {
                            extendView.setText(TagSoupHtml.fromHtml(htmlString));
                        }
                    }

                    // optString gives an empty string for any missing key, so a partial info
                    // object leaves those labels blank instead of throwing.
                    if (infoObj != null) {
                        money = infoObj.optString("money");
                        income = infoObj.optString("income");
                        expend = infoObj.optString("expend");
                        balanceView.setText(money);
                        incomeView.setText(income);
                        expendView.setText(expend);
                    }
                    // A missing or empty user_special array shows the "暂无优惠信息" placeholder instead
                    // of the rolling text.
                    if (jsonObject.optJSONArray("user_special") == null || jsonObject.optJSONArray("user_special").toString().equals("[]")) {
                        contentView.setVisibility(View.VISIBLE);
                        contentView.setText("暂无优惠信息");
                    } else {
                        JSONArray array = jsonObject.optJSONArray("user_special");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject specialObj = (JSONObject) array.get(i);
                            // Only each element's content string is kept; specialText ends up
                            // holding the last one.
                            specialText = specialObj.optString("content");
                            specialList.add(specialText);
                        }
                        // The adapter shows each string as is; run starts the rolling display only
                        // after the data is attached.
                        rollingView.setDataSetAdapter(new DataSetAdapter<String>(specialList) {
                            @Override
                            protected String text(String data) {
                                return data;
                            }
                        });
                        rollingView.run();
                    }

                } catch (JSONException e) {
                    // A parse error is only logged; labels already set earlier in the try block
                    // keep their new values.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode) {
                // Network errors are only logged; the labels keep what the layout shows.
                Log.e("WalletActivity", "errorCode: " + errorCode);
            }
        });
    }

    @Override
    protected void initView() {
        // Colors the status bar to match the wallet header before the views are bound.
        setStatusBar(getResources().getColor(R.color.txt_EF6E06));
        backLayout = findViewById(R.id.btn_back);
        detailLayout = findViewById(R.id.layout_szmx);

        rechargeButton = findViewById(R.id.btn_recharge);
        balanceView = findViewById(R.id.tv_ye);
        incomeView = findViewById(R.id.tv_income);
        expendView = findViewById(R.id.tv_expand);
        extendView = findViewById(R.id.tv_extend);
        contentView = findViewById(R.id.tv_content);
        rollingView = findViewById(R.id.verticalRollingView);
    }

    @Override
    protected void listener() {
        backLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        findViewById(R.id.tv_bill).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // The detail row and the bill label both open the same income detail screen.
            case R.id.layout_szmx:
            case R.id.tv_bill:
                intent.setClass(this, GalraNixIncomeDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_recharge:
                intent.setClass(this, RechargeBalanceActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes this activity from the app's activity helper after the base class cleanup.
        App.helper.removeActivity(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.wallet_index;
    }
}
