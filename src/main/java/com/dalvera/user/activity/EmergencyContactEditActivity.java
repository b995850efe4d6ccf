/*
 * Edits or deletes one emergency contact, which is stored as an address record identified by the
 * addr_id extra. initData fills the two inputs from the name and mobile extras. The save click
 * checks the current input and posts it to the update endpoint with empty address fields. The
 * delete button asks for confirmation in a ContactDelDialog before posting the id to the delete
 * endpoint. Both requests finish the screen on code "0" and otherwise only show the server
 * message.
 */
package com.dalvera.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvera.user.R;
import com.dalvera.user.customizedialog.ContactDelDialog;
import com.dalvera.user.utils.ActivityStackManager;
import com.dalvera.user.utils.AppUtils;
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
 * 紧急联系人编辑
 */
public class EmergencyContactEditActivity extends SwipeBackActivity implements View.OnClickListener {

    private EditText et_contact_phone;//联系人号码
    private EditText et_contact_name;//联系人名称
    /**
     * Set from the extras in initData. The save click reads the EditTexts into locals of the same
     * names instead of using these fields.
     */
    private String contactName = "";//联系人名称
    private String contactMobile = "";//联系人号码
    /**
     * Record id taken from the addr_id extra; both the update and the delete request send it as
     * id.
     */
    private String addressId = "";//地址id

    private TextView tv_period_validity;//提示文本
    private TextView tv_period_distance;//提示文本
    private LinearLayout ll_contact_share;//共享是否

    private ToggleButton tog_kqxx_1;//共享是否
    private ToggleButton tog_kqxx_2;//共享是否
    private ToggleButton tog_kqxx_3;//共享是否

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact_edit);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        setStatusBar(getResources().getColor(R.color.white));
        // initView below must run before initData, which writes into the EditTexts that initView
        // finds.
        ActivityStackManager.getInstance().addActivity(this);

        //初始化view
        initView();
        //初始化数据
        initData();
    }
    /**
     * 删除地址
     */
    private void deleteAddress(String id) {
        // Posts the contact's id to the delete endpoint. On code "0" it shows the message and
        // closes the screen; any other code only shows the message. onError does nothing, so the
        // screen stays open without feedback on a network failure.
        Map<String, String> param = new HashMap<>();
        param.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        param.put("id", id);
        String url = ApiConfig.apiV1 + "user-address/delete-address";
        ApiRequest.postWithRetry(url, param, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                //解析数据
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");

                    if(code.equals("0")){
                        ToastUtils.showShortToast(EmergencyContactEditActivity.this, message);
                        finish();
                    }else{
                        ToastUtils.showShortToast(EmergencyContactEditActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {

            }
        });
    }


    /**
     * The name and mobile extras must be present: their lengths are used to place the cursor at
     * the end of each field, so a missing extra throws a NullPointerException here.
     */
    private void initData() {
        //获取数据初始化─数据
        addressId = getIntent().getStringExtra("addr_id");
        contactName = getIntent().getStringExtra("name");
        contactMobile = getIntent().getStringExtra("mobile");
        et_contact_name.setText(contactName);
        et_contact_phone.setText(contactMobile);
        et_contact_name.setSelection(contactName.length());
        et_contact_phone.setSelection(contactMobile.length());
    }

    private void initView() {//初始化界面组件
        tog_kqxx_1 = findViewById(R.id.tog_kqxx_1);
        tog_kqxx_2 = findViewById(R.id.tog_kqxx_2);
        tog_kqxx_3 = findViewById(R.id.tog_kqxx_3);

        ll_contact_share=findViewById(R.id.ll_contact_share);//共享地址布局

        tv_period_validity=findViewById(R.id.tv_period_validity);
        tv_period_distance=findViewById(R.id.tv_period_distance);

        et_contact_phone=findViewById(R.id.et_contact_phone);//联系人号码
        et_contact_name=findViewById(R.id.et_contact_name);//联系人名称
        findViewById(R.id.tv_contact_save).setOnClickListener(this);//保存
        findViewById(R.id.tv_contact_delete).setOnClickListener(this);//删除
        findViewById(R.id.iv_back).setOnClickListener(this);//返回
        tv_period_validity.setOnClickListener(this);
        tv_period_distance.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.tv_contact_save://保存
                // These locals shadow the fields, so the current edits are checked and sent rather
                // than the values from the extras. The checks follow the add screen's order: both
                // empty, then phone under 11 characters, then empty name.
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
                //保存数据
                updateAddress(contactName,contactMobile);
                break;
            case R.id.tv_contact_delete://删除
                // Deleting needs confirmation. Only the right button ("确认删除") calls deleteAddress;
                // the left button's handler is empty.
                ContactDelDialog contactDelDialog = new ContactDelDialog(EmergencyContactEditActivity.this, "确认删除",
                        "删除后遇到紧急情况时平台将无法主动通知紧急联系人", "我再想想", "确认删除",
                        new ContactDelDialog.ContactDelDialogListener() {
                            @Override
                            public void onRightClick() {
                                //删除数据
                                deleteAddress(addressId);
                            }

                            @Override
                            public void onLeftClick() { }
                        });
                contactDelDialog.show();
                break;
        }
    }
    /**
     * 修改用户地址
     */
    private void updateAddress(String contactName, String contactMobile) {
        // Sends the id plus the edited mobile and linkman; all address fields go as empty strings.
        // On code "0" it shows the message and finishes. Any other code only shows the message,
        // and onError does nothing.
        Map<String, String> param = new HashMap<>();
        param.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        param.put("id", addressId);
        param.put("city", "");
        param.put("city_id", "");
        param.put("address", "");
        param.put("location", "");
        param.put("mobile", contactMobile);
        param.put("linkman", contactName);
        param.put("sub_address", "");
        param.put("is_default", "");

        String url = ApiConfig.apiV1 + "user-address/update-address";

        ApiRequest.postWithRetry(url, param, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                //解析数据
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");

                    if(code.equals("0")) {
                        ToastUtils.showShortToast(EmergencyContactEditActivity.this,message);
                        finish();
                    } else {
                        ToastUtils.showShortToast(EmergencyContactEditActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {

            }
        });
    }

}
