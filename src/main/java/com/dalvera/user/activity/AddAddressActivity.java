/*
 * Collects a contact name, phone, map-picked address and house-number detail, then posts them as a
 * new user address. Tapping the address row opens GetLocationActivity for a result, and its
 * location, city and address text are kept in fields. The contacts row opens PhoneBook to fill in
 * the name and phone; on Android M and later it first checks READ_CONTACTS. Saving re-reads the
 * inputs, checks them in order, and submitAddress sends them with the stored city, city_id,
 * location and isDefault; a reply with code "0" opens EditAddressActivity and closes this screen.
 */
package com.dalvera.user.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalvera.user.R;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.AppUtils;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends  SwipeBackActivity  implements View.OnClickListener {

    private RelativeLayout llAddress;
    private TextView saveButton;
    private Switch defaultSwitch;

    private RelativeLayout backButton;

    private TextView addressText;
    private EditText nameInput,mobileInput,subAddressInput;
    private RelativeLayout phoneListLayout;
    private SwipeBackLayout swipeBackLayout;


    //填写地址数据
    private String 	name 			="";
    private String 	mobile			="";
    private String 	address 		="";
    private String sub_address 		="";
    private String 	city 		="";
    /**
     * Starts as "95", and nothing in this class changes it, so every submission sends that value.
     */
    private String 	city_id 		="95";
    private String isDefault = "0"; //是否为默认地址
    /**
     * Holds the string AppUtils.formatLatLngJson builds from the picked latitude and longitude; it
     * stays empty, and is sent empty, if no location result has arrived.
     */
    private String 	location         ="";



    /**
     * Swipe-back is limited to the left edge; the switch starts unchecked to match the initial
     * isDefault of "0".
     */
    private void initView(){
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        //ui设置
        nameInput = (EditText) findViewById(R.id.et_input_name);
        mobileInput = (EditText) findViewById(R.id.et_input_mobile);
        addressText = (TextView) findViewById(R.id.tv_address);
        subAddressInput =  (EditText) findViewById(R.id.et_input_sub_address);
        saveButton = (TextView) findViewById(R.id.tv_save_address);
        llAddress = (RelativeLayout) findViewById(R.id.ll_address);
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        phoneListLayout = (RelativeLayout) findViewById(R.id.rl_phonelist);

        defaultSwitch = (Switch) findViewById(R.id.switch_btn);
        defaultSwitch.setChecked(false);

    }

    /**
     * 点击事件监听初始化
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        llAddress.setOnClickListener(this);
        phoneListLayout.setOnClickListener(this);
        // Keeps isDefault in step with the switch, so the value sent as is_default is always "1"
        // or "0".
        defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // 开关状态决定是否为默认地址
                if(b == true){
                    isDefault = "1";
                }else {
                    isDefault = "0";
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location branch is chosen by result code 2025, the value the address row also uses
        // as its request code; the contacts branch is chosen by request code 1688.
        if (resultCode == 2025 && data != null) {
            ProjectLocation projectLocation = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
            location = AppUtils.formatLatLngJson(projectLocation.lat + "", projectLocation.lng + "");
            city = projectLocation.getCity();
            // The POI name and street address are joined with no separator, e.g. "Park" + "1 Main
            // St" gives "Park1 Main St"; this shown text is what the save step re-reads.
            address = projectLocation.poiname + projectLocation.address;
            addressText.setText(address);
        } else if (requestCode == 1688 && data != null) {
            String name = data.getStringExtra("name");
            String phone = data.getStringExtra("phone");
            nameInput.setText(name);
            mobileInput.setText(phone);
        }
    }


    @Override
    public void onClick(View view) {
        Intent i = new Intent();
        switch (view.getId()) {
            case R.id.btn_back:
                // Back opens EditAddressActivity explicitly and then finishes this screen, rather
                // than only popping back.
                i.setClass(this, EditAddressActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.ll_address:
                i.setClass(this, GetLocationActivity.class);
                i.putExtra("type", 3);
                startActivityForResult(i, 2025);
                break;
            case R.id.rl_phonelist:
                //手机系统区分
                int REQUEST_CODE = 1688;

                // Below Android M permissions are granted at install time, so PhoneBook opens
                // directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startActivityForResult(new Intent(this, PhoneBook.class), REQUEST_CODE);
                } else {
                    //判断是否有这个权限
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // This branch only asks for the permission with request code 1; PhoneBook
                        // opens from a later tap on the row once the permission is held.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                    } else {
                        startActivityForResult(new Intent(this, PhoneBook.class), REQUEST_CODE);
                    }
                }
                break;
            case R.id.tv_save_address:
                // Inputs are trimmed, so whitespace-only entries count as empty; the checks run in
                // order and stop at the first failure with a toast.
                name = nameInput.getText().toString().trim();
                mobile = mobileInput.getText().toString().trim();
                address = addressText.getText().toString().trim();
                sub_address = subAddressInput.getText().toString().trim();

                //姓名检测
                if(TextUtils.isEmpty(name)){
                    ToastUtils.showShortToast(this, "请输入联系人姓名" );
                    return;
                }
                //电话检测
                if(TextUtils.isEmpty(mobile)){
                    ToastUtils.showShortToast(this, "请输入联系人电话" );
                    return;
                }
                //地址检测
                if(TextUtils.isEmpty(address)){
                    ToastUtils.showShortToast(this, "" );
                    return;
                }
                //门牌号码地址检测
                if(TextUtils.isEmpty(sub_address)){
                    ToastUtils.showShortToast(this, "" );
                    return;
                }

                // Only the minimum length is checked: a 10-character entry is rejected, while 11
                // or more characters pass whether or not they are digits.
                if(mobile.length()<11){
                    ToastUtils.showShortToast(this, "手机号不能小于11位!");
                    return;
                }
                submitAddress(name,mobile,address,sub_address);

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        initView();
        setListeners();
    }

    /**
     * 提交填写信息
     */

    private void submitAddress(String name,String mobile,String address,String sub_address) {
        // The access token comes from the "key" preference; city, city_id, location and isDefault
        // come from fields set earlier, not from the arguments.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("city", city);
        params.put("city_id", city_id);
        params.put("address", address);
        params.put("location", location);
        params.put("mobile", mobile);
        params.put("linkman", name);
        params.put("sub_address", sub_address);
        params.put("is_default", isDefault);
        String url = ApiConfig.apiV1 + "user-address/add-address";
        // The reply is parsed as JSON: code "0" means success, and the server message is toasted
        // in both cases; a parse failure is only printed.
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("code");
                    String result = obj.optString("message");
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(AddAddressActivity.this, result);
                        // On success the address list screen is opened and this one finished, so
                        // back does not return to the filled form.
                        Intent i = new Intent(AddAddressActivity.this, EditAddressActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        ToastUtils.showShortToast(AddAddressActivity.this, result);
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
