/*
 * Shows one submit button that asks the server for the user's application status and moves to the
 * screen that matches it. The layout, view lookup and listener binding are supplied through
 * base-class hooks; listener uses the button that initView finds, so initView has to run first. A
 * status check only leaves this screen when the server answers with code "0" and a status of 0, 2
 * or 3, and it then finishes this activity so Back does not return to it.
 */
package com.dalvera.user.activity.majorclient;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.ApplyingGalraNixActivity;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.http.ApiRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 大客户申请入口，按申请状态跳转
 */
public class ApplyMajorActivity extends BaseStatusBarActivity implements View.OnClickListener {

    private Button submitButton;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_apply_major;
    }

    @Override
    protected void initView() {
        submitButton = (Button)findViewById(R.id.btn_summit);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void listener() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_summit) {
            checkApplyStatus();
        }
    }

    /**
     * Posts the saved access token, sending "0" when none is stored, and branches on the reply.
     * Status 0 opens the in-progress screen, and both 2 and 3 open the application form. Status 1,
     * any other status and any non-"0" code keep the user here with no message.
     */
    private void checkApplyStatus() {
        String url = ApiConfig.apiV1+"major/major-apply-check";
        HashMap<String,String>params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key","0"));
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    String code = object.optString("code");
                    JSONObject dataObject = object.optJSONObject("data");
                    if(code.equals("0")) {
                        Intent intent = new Intent();
                        String status = dataObject.optString("status");
                        if(status.equals("0")) {			//申请中
                            intent.setClass(ApplyMajorActivity.this,ApplyingGalraNixActivity.class);
                            startActivity(intent);
                            finish();
                        } else if(status.equals("1")) {		//状态 1 不跳转

                        } else if(status.equals("2")) {
                            intent.setClass(ApplyMajorActivity.this,ApplyBigCustomerActivity.class);
                            startActivity(intent);
                            finish();
                        } else if(status.equals("3")) {
                            intent.setClass(ApplyMajorActivity.this,ApplyBigCustomerActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(ApplyMajorActivity.this,"数据解析失败");
                }
            }
            @Override
            public void onError(String error) {
                // Transport or server errors show their text as they arrive, with no retry from
                // this screen.
                ToastUtils.showShortToast(ApplyMajorActivity.this,error);
            }
        });
    }


}
