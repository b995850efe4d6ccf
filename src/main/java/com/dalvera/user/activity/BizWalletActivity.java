/*
 * Shows a business wallet. On create it colours the status bar, binds the views, reads the "type"
 * extra and posts once to the wallet endpoint. The response fills the balance, income and expense
 * texts, shows the "extend" HTML only when its total number is non-zero, and shows the "special"
 * entries in a vertical rolling text view or a no-offers tip. Clicks lead to the income detail
 * screen or to recharge, and recharge receives the same "type" extra.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.GalraNixIncomeDetailActivity;
import com.dalvera.user.activity.GalraNix.GalraNixRechargeActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.utils.AppUtils;
import com.xiaosu.DataSetAdapter;
import com.xiaosu.VerticalRollingTextView;

import app.config.ApiConfig;
import app.html.TagSoupHtml;
import app.network.api.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业钱包
 */
public class BizWalletActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout backButton;
    private Button rechargeButton;
    private RelativeLayout detailLayout;
    private TextView balanceText;
    private TextView incomeText;
    private TextView expandText;
    private TextView extendText;
    /**
     * These strings hold the last values read from the "info" object of the response.
     */
    private String money = "";
    private String income = "";
    private String expend = "";
    private String content = "";
    private TextView contentText;

    /**
     * Gathers the content of every "special" entry and backs the rolling text adapter.
     */
    private List<String> specialList = new ArrayList<>();
    private VerticalRollingTextView rollingTextView;

    /**
     * Taken from the intent in `initData` and passed unchanged to the recharge screen;
     * `getStringExtra` gives null when the extra is absent.
     */
    private String type = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_wallet);
        setStatusBar(getResources().getColor(R.color.txt_EF6E06));

        initView();
        initData();
        setListeners();
    }

    private void initData() {
        type = getIntent().getStringExtra("type");
        loadWalletInfo();
    }

    private void initView() {
        backButton =  findViewById(R.id.btn_back);
        detailLayout = findViewById(R.id.layout_szmx);
        rechargeButton =  findViewById(R.id.btn_recharge);
        balanceText =  findViewById(R.id.tv_ye);
        incomeText =  findViewById(R.id.tv_income);
        expandText =  findViewById(R.id.tv_expand);
        extendText =  findViewById(R.id.tv_extend);
        contentText =  findViewById(R.id.tv_content);
        rollingTextView =  findViewById(R.id.verticalRollingView);
    }

    /**
     * 判断颜色是亮色还是暗色的辅助方法
     */
    private boolean isLightColor(int color) {
        // 颜色亮度计算
        double luminance = androidx.core.graphics.ColorUtils.calculateLuminance(color);
        // `calculateLuminance` returns a value from 0 to 1. White gives 1.0 and counts as light
        // (dark status bar icons), while black gives 0 and counts as dark.
        return luminance >= 0.5;
    }



    private void setListeners() {
        backButton.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);

        // The bill text has no field; it shares the detail row's click target in `onClick`.
        findViewById(R.id.tv_bill).setOnClickListener(this);
    }

    private void loadWalletInfo() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        // Unlike the other screens, a missing token is sent here as "0".
        params.put("access_token", AppUtils.prefs.getString("key", "0"));
        params.put("api_version", "1.0");
        String url = ApiConfig.apiV1 + "wallet/biz-wallet";
        HttpClient.getInstance().postRequest(url, params, new HttpClient.HttpCallback() {
            @Override
            public void onError(String error) {
                Log.e("BizWalletActivity", "errorCode: " + error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject info = jsonObject.optJSONObject("info");
                    JSONObject extend = jsonObject.optJSONObject("extend");


                    // "extend" is skipped when it is absent or its text is "[]". A missing "total"
                    // object counts as 0, which also leaves `extendText` untouched.
                    if(extend != null && !extend.toString().equals("[]")){
                        String html = extend.optString("html");
                        JSONObject total = extend.optJSONObject("total");
                        double num = total != null ? total.optDouble("num") : 0;
                        if(num != 0){
                            // The HTML string is turned into styled text through
                            // `TagSoupHtml.fromHtml`.
                            extendText.setText(TagSoupHtml.fromHtml(html));
                        }
                    }


                    // Without an "info" object the three amount texts keep whatever the layout
                    // shows.
                    if (info != null) {
                        money = info.optString("money");
                        income = info.optString("income");
                        expend = info.optString("expend");
                        balanceText.setText(money);
                        incomeText.setText(income);
                        expandText.setText(expend);
                    }

                    // A missing or empty "special" array shows the no-offers tip and does not
                    // start the rolling view.
                    if(jsonObject.optJSONArray("special") == null || jsonObject.optJSONArray("special").toString().equals("[]")){
                        contentText.setVisibility(View.VISIBLE);
                        contentText.setText("暂无优惠信息");
                    } else{
                        JSONArray special = jsonObject.optJSONArray("special");
                        for (int i = 0; i < special.length(); i++) {
                            // Each entry is cast to `JSONObject`; `get` throws `JSONException` for
                            // a bad index, which the outer catch handles.
                            JSONObject jsonObject1 = (JSONObject) special.get(i);
                            content = jsonObject1.optString("content");
                            specialList.add(content);
                        }

                        // `text()` returns each string as stored, because `formatText` returns its
                        // input unchanged.
                        rollingTextView.setDataSetAdapter(new DataSetAdapter(specialList) {
                            @Override
                            protected String text(Object mEntity) {
                                String s = (String) mEntity;
                                formatText(s);
                                return s;
                            }

                            protected String formatText(String text){
                                return text;
                            }
                        });
                        // The rolling starts only after the adapter with the collected strings is
                        // set.
                        rollingTextView.run();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.layout_szmx:
            case R.id.tv_bill:
                intent.setClass(BizWalletActivity.this, GalraNixIncomeDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_recharge:
                intent.setClass(BizWalletActivity.this, GalraNixRechargeActivity.class);
                // Forwards the value read in `initData`, which may be null.
                intent.putExtra("type",type);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes this activity to `App.helper.removeActivity` after the framework teardown.
        App.helper.removeActivity(this);
    }

    /**
     * 设置状态栏颜色和图标颜色
     */
    protected void setStatusBar(int color) {
        // Runs only on API 23 and above, where light status bar icons are available; older devices
        // keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            // `setStatusBarColor` only takes effect when the window draws the system bar
            // backgrounds and the translucent status flag is off.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);

            // 判断颜色亮暗性
            boolean isLightColor = isLightColor(color);
            // 设置状态栏图标颜色
            if (isLightColor) {
                // Setting the visibility replaces all system UI flags, not only the light status
                // bar bit.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(0);
            }
        }

    }
}
