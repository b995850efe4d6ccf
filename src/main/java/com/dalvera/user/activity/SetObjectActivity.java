/*
 * Lets the user enter an item's weight and volume and returns both to the calling screen. onCreate
 * binds the views, then prefills both fields from the weight and bulk extras, starts an AMap
 * location request and installs input watchers on the two fields. Each location fix sends the
 * coordinates, the session key and a category id chosen by the is_biz extra to the errand-send
 * default weight/bulk endpoint, and a successful reply fills the two labels beside the fields. The
 * watchers cap weight at one decimal place and volume at three and block digits after a leading
 * zero. On confirm, the values are checked against limits of 25 kg and 3 m³ and returned with
 * result code 2018.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.LocationSource;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvera.user.R;
import com.dalvera.user.bean.DefaultWbInfo;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.LocationCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class SetObjectActivity extends SwipeBackActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private EditText weightInput;
    private EditText bulkInput;
    private Button confirmButton;
    private TextView weightText;
    private TextView bulkText;

    private SwipeBackLayout swipeBackLayout;
    private String weight = "";
    private String bulk = "";
    /**
     * Holds the latest parsed reply from loadDefaultWbData.
     */
    private DefaultWbInfo wbInfo;
    private AMapLocationUtils locationUtils;
    /**
     * Read from the is_biz int extra in initView, 0 when absent; 2 selects category 145 and any
     * other value selects 138.
     */
    private int bizType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_object);
        // initView must run before initData: initData writes to the input views, and the location
        // callback it starts reads bizType, which initView sets.
        initView();
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationUtils is created in initData, which onCreate always runs before this can be
        // reached.
        locationUtils.stopLocation();
    }

    private void loadDefaultWbData(final String location) {
        Map<String, String> params = new HashMap<>();
        // Falls back to "0" as the token when no session key was saved.
        params.put("access_token", AppUtils.prefsHelper.getString("key", "0"));
        if (bizType == 2) {
            params.put("cate_id", "145");
        } else {
            params.put("cate_id", "138");
        }
        // location is the "[longitude,latitude]" string built in initData, e.g. "[116.4,39.9]".
        params.put("location", location);
        final String url = ApiConfig.apiV1 + "errand-send/get-default-wb-data";
        ApiRequest.postWithRetry(url, params, new StringCallback() {

            // onError does nothing, so a failed request leaves the labels as they were.
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject js = new JSONObject(msg);
                    String code = js.optString("code");
                    String message = js.optString("message");
                    // Code "0" means success; the data field is then parsed with fastjson into
                    // DefaultWbInfo before the labels are set.
                    if (code.equals("0")) {
                        JSONObject obj = new JSONObject(msg);
                        String data = obj.optString("data");
                        DefaultWbInfo wbInfo = JSON.parseObject(data, DefaultWbInfo.class);
                        SetObjectActivity.this.wbInfo = wbInfo;
                        SetObjectActivity.this.weightText.setText(wbInfo.getInit_weight_text());
                        SetObjectActivity.this.bulkText.setText(wbInfo.getInit_bulkd_text());
                    } else {
                        // Non-zero codes upload the URL, the parameters and the raw reply through
                        // DeviceUtils and then show the server's message.
                        DeviceUtils.uploadErrorLog(url, params.toString(), msg);
                        ToastUtils.showShortToast(SetObjectActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initData() {
        Intent intent = getIntent();
        weight = intent.getStringExtra("weight");
        bulk = intent.getStringExtra("bulk");
        weightInput.setText(weight);
        // Puts the cursor after the prefilled weight so typing continues at the end.
        weightInput.setSelection(weightInput.getText().length());
        bulkInput.setText(bulk);
        locationUtils = new AMapLocationUtils(getApplicationContext());
        // Each location fix starts a new request; updates are stopped when onRegeocodeResult is
        // called or the screen is destroyed.
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener onLocationChangedListener, String address) {
                String location = "[" + aMapLocation.getLongitude() + "," + aMapLocation.getLatitude() + "]";
                loadDefaultWbData(location);
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String s) {
                locationUtils.stopLocation();
            }

            @Override
            public void onError(String message) {

            }
        });

    }

    private void initView() {
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        // Swipe-to-close is tracked from the left edge only.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        backLayout = (RelativeLayout) findViewById(R.id.btn_back);
        weightInput = (EditText) findViewById(R.id.et_input_weight);
        bulkInput = (EditText) findViewById(R.id.et_input_bulk);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        weightText = (TextView) findViewById(R.id.tv_weight);
        bulkText = (TextView) findViewById(R.id.tv_bulk);
        bizType = getIntent().getIntExtra("is_biz", 0);
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        weightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than one digit after the dot is cut to one: "2.35" has its dot at index 1
                // and length 4, 4-1-1=2 > 1, so the text becomes subSequence(0,3), "2.3", with the
                // cursor at the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
                        weightInput.setText(s);
                        weightInput.setSelection(s.length());
                    }
                }
                // substring(0) is the whole trimmed text, so this matches a lone "." and turns it
                // into "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    weightInput.setText(s);
                    weightInput.setSelection(2);
                }
                // A leading zero followed by anything but a dot keeps only the zero: "07" becomes
                // "0", so whole numbers can't start with 0 while "0.5" is left alone.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        weightInput.setText(s.subSequence(0, 1));
                        weightInput.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        bulkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Same rules as the weight field but with three decimals: "1.23456" has
                    // 7-1-1=5 digits after the dot, above 3, so it is cut to subSequence(0,5),
                    // "1.234".
                    if (s.length() - 1 - s.toString().indexOf(".") > 3) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 4);
                        bulkInput.setText(s);
                        bulkInput.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    bulkInput.setText(s);
                    bulkInput.setSelection(2);
                }
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        bulkInput.setText(s.subSequence(0, 1));
                        bulkInput.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        int id = v.getId();
        if (id == R.id.btn_back) {
            // Back finishes without setResult, so the caller receives the default canceled result
            // rather than 2018.
            finish();
        } else if (id == R.id.btn_confirm) {
            // Values are re-read from the fields at confirm time; the extras only served as
            // starting text.
            weight = weightInput.getText().toString().trim();
            bulk = bulkInput.getText().toString().trim();
            if (weight.equals("")) {
                ToastUtils.showShortToast(SetObjectActivity.this, "输入重量");
                return;
            }
            if (bulk.equals("")) {
                ToastUtils.showShortToast(SetObjectActivity.this, "输入体积");
                return;
            }
            // Limits are inclusive: 25 and 3 pass, while 25.1 or 3.001 is rejected with a toast.
            if (Double.parseDouble(weight) > 25) {
                ToastUtils.showShortToast(SetObjectActivity.this, "重量不能超过25kg!");
                return;
            }
            if (Double.parseDouble(bulk) > 3) {
                ToastUtils.showShortToast(SetObjectActivity.this, "体积不能超过3m³!");
                return;
            }
            intent.putExtra("weight", weight);
            intent.putExtra("bulk", bulk);
            // Result code 2018 is used instead of RESULT_OK, so the caller has to test for that
            // exact value to read the weight and bulk extras.
            setResult(2018, intent);
            finish();
        }
    }
}
