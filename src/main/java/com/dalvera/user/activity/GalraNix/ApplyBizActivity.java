/*
 * Shows the entry screen for applying as a merchant and, when the submit button is tapped, asks
 * the server for this account's application state and routes by it. initView stores the submit
 * button and wires the back view, and listener then attaches this activity to that button, so
 * listener needs initView to have run first. checkApplyStatus posts the stored access token to the
 * apply-check endpoint. Its callback parses the JSON reply and then opens the pending screen,
 * opens the info form, stays put, or shows the server message as a toast.
 */
package com.dalvera.user.activity.GalraNix;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请商家入口
 */
public class ApplyBizActivity extends BaseStatusBarActivity implements View.OnClickListener {

    /**
     * Assigned in initView and read in listener; it is null until initView has run.
     */
    private Button submitButton;

    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        // Only the submit button is dispatched here; the back view has its own lambda in initView,
        // so any other id falls through with no action.
        switch (v.getId()){
            case R.id.btn_summit:
                checkApplyStatus();
                break;

        }
    }

    private void checkApplyStatus() {

        HashMap<String,String> map = new HashMap<>();
        // The token is read under the preference name "key", with "0" passed as the default
        // argument.
        map.put("access_token", AppUtils.PrefsHelper.getString("key","0"));

        ApiRequest.postWithRetry(ApiConfig.apiV1+ "biz-send/apply-check", map, new StringCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    Intent intent = new Intent();
                    JSONObject jsonObject = new JSONObject(data);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONObject value = jsonObject.optJSONObject("data");
                    // Only a code of "0" counts as success; optString returns "" for a missing
                    // field, so an absent code also falls to the message toast.
                    if (code.equals("0")){
                        // optString also turns a numeric JSON status into text, so a status of 0
                        // sent as a number still matches "0" below.
                        String status = value.optString("status");
                        Log.e("ApplyBizActivity", "status: " + status );
                        if (status.equals("0")){
                            //待审核
                            intent.setClass(ApplyBizActivity.this,ApplyingGalraNixActivity.class);
                            startActivity(intent);
                            // finish drops this screen, so backing out of the pending screen does
                            // not return here.
                            finish();
                        }else if (status.equals("1")){
                            //不做处理

                        }else if (status.equals("2")){
                            // Statuses "2" and "3" both open the same info form and close this
                            // screen; "1" leaves the user here, and any other value shows the
                            // message.
                            intent.setClass(ApplyBizActivity.this,WriteBizInfoActivity.class);
                            startActivity(intent);
                            finish();
                        }else if (status.equals("3")){
                            intent.setClass(ApplyBizActivity.this,WriteBizInfoActivity.class);
                            startActivity(intent);
                            finish();
                        }else {
                            ToastUtils.showShortToast(ApplyBizActivity.this,message);
                        }
                    }else {
                        ToastUtils.showShortToast(ApplyBizActivity.this,message);
                    }

                } catch (JSONException e) {
                    // Parse failures are printed and a short toast is shown.
                    e.printStackTrace();
                    ToastUtils.showShortToast(ApplyBizActivity.this,"数据解析失败");
                }
            }

            @Override
            public void onError(String error) {
                // Request failures show the callback's error text as it is.
                ToastUtils.showShortToast(ApplyBizActivity.this,error);
            }
        });


    }

    @Override
    public void setStatusBar(int color) {
        // The color argument is ignored: 0 is always passed to the base class, and then the window
        // is made full screen.
        super.setStatusBar(0);
        DeviceUtils.setFullScreen(this);
    }

    /**
     * 获得LayoutId
     */
    @Override
    protected int getLayoutID() {
        return R.layout.activity_apply_biz;
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {

        submitButton = findViewById(R.id.btn_summit);

        // Back closes the activity without calling the server.
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

    }

    /**
     * 监听事件
     */
    @Override
    protected void listener() {

        submitButton.setOnClickListener(this);
    }
}
