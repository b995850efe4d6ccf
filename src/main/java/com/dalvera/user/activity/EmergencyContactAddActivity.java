/*
 * Collects a name and mobile number for an emergency contact and saves them through the
 * add-address endpoint, sending empty or fixed values for the address fields. Text watchers on
 * both inputs switch the save button's background as the input becomes complete. The save click
 * runs its own checks before sending the request. The "size" extra, read in initData, decides
 * whether a successful save first opens SafetyEmergencyContactActivity before this screen
 * finishes.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.utils.ActivityStackManager;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.HighlightUtils;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 紧急联系人添加
 */
public class EmergencyContactAddActivity extends SwipeBackActivity implements View.OnClickListener{

    private EditText et_contact_phone;//联系人手机号
    private EditText et_contact_name;//联系人姓名
    private TextView tv_content_tip;//文案
    private TextView tv_contact_save;//保存
    /**
     * Comes from the "size" extra with default 0. Zero means the contact list screen is opened
     * after a successful save.
     */
    private int sizeData;//数据大小
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact_add);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        setStatusBar(getResources().getColor(R.color.white));

        ActivityStackManager.getInstance().addActivity(this);
        //初始化view
        initView();
        // initView must run first, because initData attaches watchers to the EditText fields and
        // writes the tip into the TextView found there.
        initData();
    }

    private void initData() {
        //绑定输入事件
        bindTextWatchers();
        sizeData = getIntent().getIntExtra("size", 0);
        String text = "仅在使用110报警或紧急情况下，会主动通知紧急联系人";
        int color = 0xFFEA483A;
        // HighlightUtils colours the "110报警" substring inside the tip text with the given colour
        // value.
        tv_content_tip.setText(HighlightUtils.highlight(color, text, "110报警"));
    }

    private void initView() {
        et_contact_phone = (EditText)findViewById(R.id.et_contact_phone);
        et_contact_name = (EditText)findViewById(R.id.et_contact_name);
        tv_content_tip = (TextView) findViewById(R.id.tv_content_tip);
        tv_contact_save = (TextView) findViewById(R.id.tv_contact_save);
        // The save view is looked up again here to attach the listener; the same view is also kept
        // in tv_contact_save for the background changes.
        findViewById(R.id.tv_contact_save).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }


    /**
     * 绑定输入事件
     */
    private void bindTextWatchers() {
        // Both watchers apply the same rule. The save button gets the active background only when
        // the phone has more than 10 characters and the name is non-empty, for example 11 digits
        // and one name character. Anything less restores the inactive background. Only the look
        // changes; clicks still reach onClick either way.
        et_contact_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et_contact_phone.getText().length() > 10 && et_contact_name.getText().length() > 0) {
                    tv_contact_save.setBackgroundResource(R.drawable.main_new_work_bg);
                } else {
                    tv_contact_save.setBackgroundResource(R.drawable.bg_set_mobile_numble);
                }
            }
        });

        et_contact_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the phone watcher, so editing either field re-checks both.
                if (et_contact_name.getText().length() > 0 && et_contact_phone.getText().length() > 10) {
                    tv_contact_save.setBackgroundResource(R.drawable.main_new_work_bg);
                } else {
                    tv_contact_save.setBackgroundResource(R.drawable.bg_set_mobile_numble);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.tv_contact_save://添加
                // Checks run in this order. If both fields are empty, the phone prompt is shown.
                // Otherwise a phone shorter than 11 characters is rejected, so an empty phone with
                // a name set gets the length message. Only after that is an empty name reported.
                String contactName = et_contact_name.getText().toString();
                String contactMobile = et_contact_phone.getText().toString();
                //判断手机号不能为空
                if (TextUtils.isEmpty(contactName) && TextUtils.isEmpty(contactMobile)) {
                    ToastUtils.showShortToast(this, "请输入紧急联系人手机号码");
                    return;
                }
                //判断手机号不能位数不对
                if (contactMobile.length() < 11) {
                    ToastUtils.showShortToast(this, "手机号不能小于11位!");
                    return;
                }
                //判断名称
                if (TextUtils.isEmpty(contactName)) {
                    ToastUtils.showShortToast(this, "请输入紧急联系人姓名");
                    return;
                }
                //保存添加
                addContact(contactName,contactMobile);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the contact as an address record: only mobile and linkman carry input, and the other
     * fields are fixed strings. On code "0" it shows the message and finishes. Other codes only
     * show the message, and a network error shows the error text.
     */
    private void addContact(String contactName,String contactMobile) {
        Map<String, String> param = new HashMap<>();
        param.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        param.put("city", "");
        param.put("city_id", "null");
        param.put("address", "");
        param.put("location", "");
        param.put("mobile", contactMobile);
        param.put("linkman", contactName);
        param.put("sub_address", "");
        param.put("is_default", "");
        String url = ApiConfig.apiV1 + "user-address/add-address";
        ApiRequest.postWithRetry(url, param, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                //解析数据
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");

                    if(code.equals("0")) {
                        ToastUtils.showShortToast(EmergencyContactAddActivity.this,message);
                        // With size 0 the list screen is opened before finishing, so the user
                        // lands there. Otherwise finish() simply returns to the screen that
                        // started this one.
                        if (sizeData == 0) {
                            Intent contactIntent = new Intent();
                            contactIntent.setClass(EmergencyContactAddActivity.this, SafetyEmergencyContactActivity.class);
                            startActivity(contactIntent);
                        }
                        finish();
                    } else {
                        ToastUtils.showShortToast(EmergencyContactAddActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(EmergencyContactAddActivity.this,error);
            }
        });
    }
}
