/*
 * Collects a major client's name, a picked map address with its coordinates, a detail address and
 * a mobile number, and posts them to major/major-apply-save. Tapping the address row opens
 * BizReqAddrActivity, and onActivityResult stores the picked address and its "[lng,lat]" string in
 * fields that the submit branch of onClick later reads. Submit checks the inputs in a fixed order
 * and shows the first failure as a toast. On a "0" response code it moves to
 * ApplyingGalraNixActivity and closes itself; any other outcome leaves the form open.
 */
package com.dalvera.user.activity.majorclient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.ApplyingGalraNixActivity;
import com.dalvera.user.activity.GalraNix.BizReqAddrActivity;
import com.dalvera.user.activity.SwipeBackActivity;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大客户申请表: opened by ApplyMajorActivity when major/major-apply-check answers status 2 or 3.
 * It asks for the client's name, address and mobile (the fields of a major client's profile) and
 * saves them with major/major-apply-save; after that the application is under review.
 */
public class ApplyBigCustomerActivity extends SwipeBackActivity implements View.OnClickListener {
    private RelativeLayout backLayout, addressLayout;
    private EditText nameEdit, addressExtEdit, mobileEdit;
    private TextView addressText;
    private Button submitButton;

    /**
     * Start as "" rather than null so the TextUtils checks and the request parameters work before
     * anything is entered or picked.
     */
    private String majorName = "";
    private String majorAddress = "";
    private String majorLocation = "";
    private String majorAddressExt = "";
    private String mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With ADJUST_PAN the window slides up instead of resizing, so the field being typed into
        // stays above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_apply_big_customer);

        backLayout = (RelativeLayout) findViewById(R.id.btn_back);
        addressLayout = (RelativeLayout) findViewById(R.id.rl_major_addr);
        addressText = (TextView) findViewById(R.id.tv_major_addr);
        nameEdit = (EditText) findViewById(R.id.et_major_name);
        addressExtEdit = (EditText) findViewById(R.id.et_major_addr_ext);
        mobileEdit = (EditText) findViewById(R.id.et_major_mobile);
        submitButton = (Button) findViewById(R.id.btn_summit);

        // Pre-fills the mobile from the saved "mobile" preference, with "" when none is stored;
        // the user can still edit it before submitting.
        mobileEdit.setText(AppUtils.PrefsHelper.getString("mobile", ""));

        backLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 31 is the request code passed to startActivityForResult in onClick, and 12345 is the
        // result code expected from the picker; any other pair, or a null Intent, leaves the
        // address unchanged.
        if (31 == requestCode && resultCode == 12345 && null != data) {
            ProjectLocation location = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
            majorAddress = location.address;
            // Longitude comes first, so a pick at lng 116.4 and lat 39.9 gives "[116.4,39.9]",
            // which is sent as major_location.
            majorLocation = "[" + location.lng + "," + location.lat + "]";
            addressText.setText(majorAddress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_major_addr:
                Intent intent = new Intent(this, BizReqAddrActivity.class);
                intent.putExtra("enterType", 0);
                startActivityForResult(intent, 31);
                break;
            case R.id.btn_summit:
                // The three text fields are read only on submit; the address and location already
                // hold the last picker result.
                majorName = nameEdit.getText().toString().trim();
                majorAddressExt = addressExtEdit.getText().toString().trim();
                mobile = mobileEdit.getText().toString().trim();
                if (TextUtils.isEmpty(majorName)) {
                    ToastUtils.showShortToast(this, "请填写客户名称");
                    return;
                }
                // majorLocation is set only by onActivityResult, so an empty value means no
                // address has been picked yet.
                if (TextUtils.isEmpty(majorLocation)) {
                    ToastUtils.showShortToast(this, "请选择客户地址");
                    return;
                }
                if (TextUtils.isEmpty(majorAddressExt)) {
                    ToastUtils.showShortToast(this, "请填写详细地址");
                    return;
                }
                // Only the length is checked: fewer than 11 characters is rejected, while 11 or
                // more passes.
                if (mobile.length() < 11) {
                    ToastUtils.showShortToast(this, "手机号不能小于11位!");
                    return;
                }
                submitApply();
                break;
        }
    }

    private void submitApply() {
        HashMap<String, String> params = new HashMap<>();
        // Falls back to "0" for access_token and "" for city_name when those preferences are
        // missing.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("city_name", AppUtils.PrefsHelper.getString("city", ""));
        params.put("major_name", majorName);
        params.put("major_location", majorLocation);
        params.put("major_address", majorAddress);
        params.put("major_address_ext", majorAddressExt);
        params.put("mobile", mobile);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "major/major-apply-save", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    // Finishing after starting the review screen keeps the back button from
                    // returning to this filled-in form.
                    if (code.equals("0")) {
                        startActivity(new Intent(ApplyBigCustomerActivity.this, ApplyingGalraNixActivity.class));
                        finish();
                    } else {
                        ToastUtils.showShortToast(ApplyBigCustomerActivity.this, message);
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON only prints a stack trace, so the user
                    // sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(ApplyBigCustomerActivity.this, error);
            }
        });
    }
}
