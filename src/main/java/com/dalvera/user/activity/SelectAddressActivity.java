/*
 * Edits or deletes one saved address. onCreate fills the inputs from intent extras, and
 * bindListeners then wires the buttons and the default switch, whose state is kept in isDefault.
 * Picking a location opens a map screen, and onActivityResult stores the city, coordinates and
 * text it returns. Picking from contacts fills the name and mobile. Saving checks the fields and
 * posts them, with the stored city, coordinates and default flag, to user-address/update-address.
 * Deleting asks for confirmation and posts to user-address/delete-address. Both successes, like
 * the back button, open EditAddressActivity and finish this screen.
 */
package com.dalvera.user.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dalvera.user.R;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.customizedialog.OrderMessageDialog;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.AppUtils;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.http.ApiRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout backButton, addressLayout, phoneListLayout, deleteLayout;
    private TextView saveButton, addressText;
    private EditText nameInput, mobileInput, subAddressInput;

    private Switch defaultSwitch;
    private String contactName = "";
    private String contactMobile = "";
    private String address = "";
    private String subAddress = "";
    private String city = "";
    /**
     * Sent with every update as it stands; nothing in this class changes it.
     */
    private String cityId = "95";
    private String isDefault = "0";
    /**
     * location and city change only when the map screen returns. Otherwise the update sends the
     * intent's location and city as initialised.
     */
    private String location = "";
    /**
     * Identifies the address for update and delete; taken from the "addr_id" extra.
     */
    private String addressId = "";


    /**
     * The server's message is shown in both outcomes, but only code "0" leaves the screen.
     */
    private void deleteAddress(String addrId) {
        HashMap map = new HashMap<String, String>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("", addrId);
        String url = ApiConfig.apiV1 + "user-address/delete-address";
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String mesage = jsonObject.optString("message");
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(SelectAddressActivity.this, mesage);
                        Intent intent = new Intent(SelectAddressActivity.this, EditAddressActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.showShortToast(SelectAddressActivity.this, mesage);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {

            }
        });

    }

    private void initData() {
        Intent intent = getIntent();
        addressId = intent.getStringExtra("addr_id");
        contactName = intent.getStringExtra("name");
        contactMobile = intent.getStringExtra("mobile");
        subAddress = intent.getStringExtra("sub_address");
        location = intent.getStringExtra("location");
        address = intent.getStringExtra("address");
        // If the extra is missing, isDefault becomes null and stays so unless the switch is
        // toggled.
        isDefault = intent.getStringExtra("is_default");
        // The switch listener isn't attached yet, so this setChecked leaves isDefault at the
        // extra's value.
        if (!TextUtils.isEmpty(isDefault) && isDefault.equals("1")) {
            defaultSwitch.setChecked(true);
        }
        nameInput.setText(contactName);
        mobileInput.setText(contactMobile);
        addressText.setText(address);
        subAddressInput.setText(subAddress);

    }

    private void initView() {
        nameInput = findViewById(R.id.et_input_name);
        mobileInput = findViewById(R.id.et_input_mobile);
        addressText = findViewById(R.id.tv_address);
        subAddressInput = findViewById(R.id.et_input_sub_address);
        saveButton = findViewById(R.id.tv_save_address);
        addressLayout = findViewById(R.id.ll_address);
        backButton = findViewById(R.id.btn_back);
        defaultSwitch = findViewById(R.id.switch_btn);
        phoneListLayout = findViewById(R.id.rl_phonelist);
        deleteLayout = findViewById(R.id.rl_del);
        // Starts unchecked; only an is_default extra of "1" turns it on.
        defaultSwitch.setChecked(false);
    }

    /**
     * calculateLuminance returns 0 to 1. White gives 1.0 and counts as light; black gives 0.0 and
     * does not.
     */
    private boolean isLightColor(int i) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(i) >= 0.5;
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        phoneListLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isDefault = "1";
                } else {
                    isDefault = "0";
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从地图页返回
        if (resultCode == 2025 && data != null) {
            ProjectLocation property = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
            // lat and lng become strings by concatenation before formatting; for example, 31.2 and
            // 121.5 become "31.2" and "121.5".
            location = AppUtils.formatLatLngJson(property.lat + "", property.lng + "");
            city = property.getCity();
            // The POI name and the street address are joined with no separator, so "Plaza" and
            // "No. 8 Road" give "PlazaNo. 8 Road". The save step later reads back this displayed
            // text.
            address = property.poiname + property.address;
            addressText.setText(address);
        } else if (requestCode == 1688&&data!=null) {
                String name = data.getStringExtra("name");
                String phone = data.getStringExtra("phone");
                nameInput.setText(name);
                mobileInput.setText(phone);
        }
    }


    @Override
    public void onClick(View v) {
        final Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_address:
                intent.setClass(SelectAddressActivity.this, GetLocationActivity.class);
                intent.putExtra("type", 3);
                startActivityForResult(intent, 2025);
                break;
            case R.id.btn_back:
                intent.setClass(SelectAddressActivity.this, EditAddressActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_save_address:
                /*   保存数据并提交服务器  */
                contactName = nameInput.getText().toString().trim();
                contactMobile = mobileInput.getText().toString().trim();
                // The address is read from the displayed text, so it is either the intent's
                // address or the one chosen on the map.
                address = addressText.getText().toString().trim();
                subAddress = subAddressInput.getText().toString().trim();
                // The checks run in order and stop at the first failure, each showing a toast.
                if (TextUtils.isEmpty(contactName)) {
                    ToastUtils.showShortToast(SelectAddressActivity.this, "");
                    return;
                }
                if (TextUtils.isEmpty(contactMobile)) {
                    ToastUtils.showShortToast(SelectAddressActivity.this, "");
                    return;
                }
                // Only a minimum is enforced: "1380013800" (10 characters) is rejected, anything
                // of 11 or more passes, and digits aren't checked.
                if (contactMobile.length() < 11) {
                    ToastUtils.showShortToast(SelectAddressActivity.this, "手机号不能小于11位!");
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    ToastUtils.showShortToast(SelectAddressActivity.this, "");
                    return;
                }
                /*   提交数据 */
                updateAddress(contactName, contactMobile, address, subAddress);
                break;
            case R.id.rl_phonelist:
                // From API 23, contacts access needs a runtime grant. Without it, this tap only
                // requests the permission with request code 1 and returns without opening the
                // phone book.
                if (Build.VERSION.SDK_INT >= 23) {
                    //验证是否许可权限
                    if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        //申请权限
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                        return;
                    }
                    //这里就是已经授权过了
                    startActivityForResult(new Intent(SelectAddressActivity.this, PhoneBook.class), 1688);
                } else {
                    // Below API 23 no runtime check is made and the phone book opens directly.
                    startActivityForResult(new Intent(SelectAddressActivity.this, PhoneBook.class), 1688);
                }
                break;
            case R.id.rl_del:
                // Deletion runs only on the dialog's right button; the left button's handler does
                // nothing here.
                Dialog msgDialog=new OrderMessageDialog(SelectAddressActivity.this, "确定要删除该地址吗？", "", "", new OrderMessageDialog.ButtonListener() {
                    @Override
                    public void onRightClick() {
                        deleteAddress(addressId);
                    }
                    @Override
                    public void onLeftClick() {
                    }
                });
                msgDialog.setCancelable(false);//点击外部不可dismiss
                msgDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address_uni);
        // Called before initView. With white, the luminance check selects a light status bar.
        setStatusBar(Color.WHITE);
        // The order matters: initView finds the views, initData fills them, and bindListeners
        // comes last so that prefilling the switch does not fire its listener.
        initView();
        initData();
        bindListeners();
    }

    public void setStatusBar(int statusBarColor) {
        // Below API 23 the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusBarColor);

            // setSystemUiVisibility replaces all UI flags, so each branch sets exactly one; a
            // light color gets dark status-bar icons.
            if (isLightColor(statusBarColor)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    //更改地址信息
    private void updateAddress(String name, String mobile, String address, String subAddress) {
        // Only name, mobile, address and subAddress come from the arguments. addressId, city,
        // cityId, location and isDefault are read from fields at call time.
        HashMap map = new HashMap<String, String>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("", addressId);
        map.put("city", city);
        map.put("city_id", cityId);
        map.put("address", address);
        map.put("location", location);
        map.put("mobile", mobile);
        map.put("linkman", name);
        map.put("sub_address", subAddress);
        map.put("is_default", isDefault);
        String url = ApiConfig.apiV1 + "user-address/update-address";
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String mesage = jsonObject.optString("message");
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(SelectAddressActivity.this, mesage);
                        Intent intent = new Intent(SelectAddressActivity.this, EditAddressActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.showShortToast(SelectAddressActivity.this, mesage);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {

            }
        });

    }
}
