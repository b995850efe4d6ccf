/*
 * Wallet screen that loads, in one request, the account's balance, income, spending, extension
 * earnings and a list of offers, then shows them and opens the recharge or income-detail screens.
 * onCreate binds the views first, then reads the recharge type from the launch intent and starts
 * the request, and only then attaches the click listeners. The request callback writes straight
 * into the bound views and appends offers to contentList, which feeds the rolling text view.
 */
package com.dalvera.user.activity.majorclient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.GalraNixIncomeDetailActivity;
import com.dalvera.user.application.App;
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

/******
 * 钱包
 *******/
public class MajorWalletActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout incomeDetailLayout;//收支明细
    private RelativeLayout backLayout;//返回
    private Button rechargeButton;//充值按钮
    private TextView balanceText;//余额
    private TextView incomeText;//总收入
    private TextView expandText;//总支出
    private TextView extendText;//总收益
    private TextView contentText;//优惠信息
    private VerticalRollingTextView rollingView;//VerticalRollingTextView
    private String money = "";
    private String income = "";
    private String expend = "";
    private String contentTemp = "";
    /**
     * Filled from major_special in loadWallet and never cleared, so it is built once per screen,
     * since loadWallet runs only from initData.
     */
    private List<String> contentList = new ArrayList<>();
    /**
     * Taken from the launch intent's "type" extra and passed unchanged to the recharge screen; it
     * is null if the caller set none.
     */
    private String rechargeType = "";//充值页面类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_wallet);
        // initView must run before initData, because the wallet reply writes into the views it
        // binds.
        initView();
        initData();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.helper.removeActivity(this);
    }

    private void initData() {
        rechargeType = getIntent().getStringExtra("type");
        loadWallet();
    }

    private void initView() {
        backLayout = (RelativeLayout) findViewById(R.id.btn_back);
        incomeDetailLayout = (RelativeLayout) findViewById(R.id.layout_szmx);
        rechargeButton = (Button) findViewById(R.id.btn_recharge);
        balanceText = (TextView) findViewById(R.id.tv_ye);
        incomeText = (TextView) findViewById(R.id.tv_income);
        expandText = (TextView) findViewById(R.id.tv_expand);
        extendText = (TextView) findViewById(R.id.tv_extend);
        contentText = (TextView) findViewById(R.id.tv_content);
        rollingView = (VerticalRollingTextView) findViewById(R.id.verticalRollingView);
    }

    private void setListeners() {
        backLayout.setOnClickListener(this);
        incomeDetailLayout.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
    }

    /**
     * The response must carry "extend". Without "info", "total" or "major_special", those parts
     * keep their layout values or show the no-offers text. Only malformed JSON is caught.
     */
    private void loadWallet() {
        //基本参数设置
        ParamMap<String, String> params = new ParamMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        String url = ApiConfig.apiV1 + "wallet/biz-wallet";

        HttpClient.getInstance().postRequest(
                url,
                params,
                new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject dataObject = new JSONObject(data);

                            JSONObject infoObject = dataObject.optJSONObject("info");
                            JSONObject extendObject = dataObject.optJSONObject("extend");
                            // extend.html is read up front but shown only when total.num is not
                            // zero.
                            String extend = extendObject.optString("html");

                            if (infoObject != null) {
                                money = infoObject.optString("money");
                                income = infoObject.optString("income");
                                expend = infoObject.optString("expend");
                                balanceText.setText(money);
                                incomeText.setText(income);
                                expandText.setText(expend);
                            }
                            JSONObject extendTotalObject = extendObject.optJSONObject("total");
                            // A missing total counts as 0 and leaves the earnings text as it is. A
                            // total without num gives NaN from optDouble, which is not 0, so the
                            // text is still set.
                            double extendNum = extendTotalObject != null ? extendTotalObject.optDouble("num") : 0;
                            if (extendNum != 0) {
                                extendText.setText(TagSoupHtml.fromHtml(extend));
                            }

                            // Offers are shown only when major_special is a non-empty array; a
                            // missing or empty array shows the no-offers text instead.
                            if (dataObject.optJSONArray("major_special") != null && !dataObject.optJSONArray("major_special").toString().equals("[]")) {
                                JSONArray subArray = dataObject.optJSONArray("major_special");
                                for (int i = 0; i < subArray.length(); i++) {
                                    JSONObject infoObjectSon = (JSONObject) subArray.get(i);
                                    // Each element's content is added as it is, so an element with
                                    // no content adds an empty string.
                                    contentTemp = infoObjectSon.optString("content");
                                    contentList.add(contentTemp);
                                }

                                // The adapter hands each offer string to the rolling view
                                // unchanged, and run then starts the scrolling.
                                rollingView.setDataSetAdapter(new DataSetAdapter<String>(contentList) {
                                    @Override
                                    protected String text(String data) {
                                        return plainText(data);
                                    }

                                    protected String plainText(String data) {
                                        return data;
                                    }
                                });
                                rollingView.run();
                            } else {
                                contentText.setVisibility(View.VISIBLE);
                                contentText.setText("暂无优惠信息");
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }


                    @Override
                    public void onError(String errorCode) {
                        // Errors are only logged, so the views keep their layout values.
                        Log.e("MajorWalletActivity", "errorCode: " + errorCode);
                    }

                }
        );

    }


    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_recharge://充值
                intent.setClass(MajorWalletActivity.this, MajorRechargeActivity.class);
                // Forwards the type this screen was opened with, which is "1" when it is opened
                // from the major side bar.
                intent.putExtra("type", rechargeType);
                startActivity(intent);
                break;
            case R.id.layout_szmx://收支明细
                intent.setClass(MajorWalletActivity.this, GalraNixIncomeDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

}
