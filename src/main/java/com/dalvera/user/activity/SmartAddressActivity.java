/*
 * A delivery-address form that returns the chosen address, room, contact name, phone and location
 * to its caller. Its fields can start from intent extras. The address and location can come from
 * GetLocationActivity and the name and phone from the PhoneBook picker. All of them can also be
 * filled by posting free text to the discern-address endpoint, which returns them already split
 * into fields. The five string fields hold state shared by onCreate, onActivityResult,
 * discernAddress and the confirm branch. Confirm checks the view text and returns everything with
 * result code 2028.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.bean.SmartAddressBean;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.AppUtils;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.http.ApiRequest;

import java.util.HashMap;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartAddressActivity extends SwipeBackActivity {

    /**
     * ButterKnife fills these fields in onCreate after setContentView; they are null before that
     * call.
     */
    @BindView(R.id.btn_back)
    RelativeLayout btnBack;
    @BindView(R.id.tv_area)
    EditText tvArea;
    @BindView(R.id.btn_conserline)
    TextView btnConserline;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_room)
    EditText tvRoom;
    @BindView(R.id.tv_person)
    EditText tvPerson;
    @BindView(R.id.tv_phone)
    EditText tvPhone;
    @BindView(R.id.ll_contact)
    LinearLayout llContact;
    @BindView(R.id.ll_address)
    RelativeLayout llAddress;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    private SwipeBackLayout swipeBackLayout;
    /**
     * The five values start empty and are overwritten by intent extras, picker results or the
     * recognition response; confirm reads the four text values back from the views.
     */
    private String location = "";
    private String address = "";
    private String subAddress = "";
    private String name = "";
    private String phone = "";
    /**
     * Holds the most recent successful recognition result parsed from the response data.
     */
    private SmartAddressBean addressBean;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location branch is chosen by resultCode 2018 whatever the request code, while the
        // contact branch is chosen by requestCode 1688, the code used to start PhoneBook.
        if (resultCode == 2018 && data != null) {
            ProjectLocation projectLocation = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
            // The latitude and longitude are turned into strings by concatenation and combined
            // into the location text by AppUtils.formatLatLngJson.
            location = AppUtils.formatLatLngJson(projectLocation.lat + "", projectLocation.lng + "");
            // The shown address is the place name directly followed by its street address, with no
            // separator.
            address = projectLocation.poiname + projectLocation.address;
            tvAddress.setText(address);
        } else if (requestCode == 1688 && data != null) {
            // Both the stored fields and the two views are updated, so confirm sees the picked
            // contact unless the user edits it.
            name = data.getStringExtra("name");
            phone = data.getStringExtra("phone");
            tvPerson.setText(name);
            tvPhone.setText(phone);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window to keep the focused field visible above the keyboard instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_smart_address);
        ButterKnife.bind(this);
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        // Swipe-to-go-back responds only to drags that start at the left edge.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // Each extra is applied only when non-empty, so a missing one leaves the default field
        // value and the layout's text.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("selected_address"))) {
            address = getIntent().getStringExtra("selected_address");
            tvAddress.setText(address);
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("selected_name"))) {
            name = getIntent().getStringExtra("selected_name");
            tvPerson.setText(name);
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("selected_mobile"))) {
            phone = getIntent().getStringExtra("selected_mobile");
            tvPhone.setText(phone);
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("selected_sub_address"))) {
            subAddress = getIntent().getStringExtra("selected_sub_address");
            tvRoom.setText(subAddress);
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("selected_location"))) {
            // The location has no view and is only carried along to the result.
            location = getIntent().getStringExtra("selected_location");
        }
    }

    /**
     * ButterKnife routes clicks on these five views to this method.
     */
    @OnClick({R.id.btn_back, R.id.btn_conserline, R.id.btn_confirm, R.id.ll_contact, R.id.ll_address})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Confirm re-reads the four text values from the views, so manual edits override
                // stored values; location is not re-read and keeps its last set value.
                address = tvAddress.getText().toString().trim();
                subAddress = tvRoom.getText().toString().trim();
                name = tvPerson.getText().toString().trim();
                phone = tvPhone.getText().toString().trim();
                // The form is rejected while the address view still holds exactly this fixed text.
                if (address.equals("\u586b\u5199\u6536\u8d27\u5730\u5740")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                if (TextUtils.isEmpty(subAddress)) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShortToast(this, "\u8bf7\u8f93\u5165\u6536\u8d27\u4eba");
                    return;
                }

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShortToast(this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
                    return;
                }
                // Numbers shorter than 11 characters are rejected, so 10 digits fail while 11 or
                // more pass.
                if (phone.length() < 11) {
                    ToastUtils.showShortToast(this, "\u624b\u673a\u53f7\u4e0d\u80fd\u5c0f\u4e8e11\u4f4d!");
                    return;
                }
                intent.putExtra("selected_address", address);
                intent.putExtra("selected_name", name);
                intent.putExtra("selected_mobile", phone);
                intent.putExtra("selected_sub_address", subAddress);
                intent.putExtra("selected_location", location);
                // The result uses the same extra keys that onCreate reads, so a caller can pass
                // the returned intent's values back in to pre-fill the form.
                setResult(2028, intent);
                finish();
                break;
            case R.id.btn_conserline:
                // The trimmed text typed in the area field is sent for recognition.
                discernAddress(tvArea.getText().toString().trim());
                break;
            case R.id.ll_address:
                intent.setClass(SmartAddressActivity.this, GetLocationActivity.class);
                intent.putExtra("type", 2);
                // The picker is started with request code 2025 and type 2; its answer is taken by
                // the resultCode 2018 branch in onActivityResult.
                startActivityForResult(intent, 2025);
                break;
            case R.id.ll_contact:
                // On API 23 and above the contacts picker opens only when READ_CONTACTS is already
                // granted; otherwise this tap just requests the permission with request code 1.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(SmartAddressActivity.this,
                            "android.permission.READ_CONTACTS")
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SmartAddressActivity.this,
                                new String[]{"android.permission.READ_CONTACTS"},
                                1);
                    } else {
                        startActivityForResult(new Intent(SmartAddressActivity.this, PhoneBook.class), 1688);
                    }
                } else {
                    startActivityForResult(new Intent(SmartAddressActivity.this, PhoneBook.class), 1688);
                }
                break;
        }
    }

    /* 智能识别地址 */
    private void discernAddress(String addressStr) {
        HashMap<String, String> params = new HashMap<>();
        // The token defaults to "0" here when the "key" preference is unset.
        String key = AppUtils.PrefsHelper.getString("key", "0");
        params.put("access_token", key);
        params.put("address_info", addressStr);

        final String url = ApiConfig.apiV1 + "user-address/discern-address";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject mainObject = new JSONObject(result);
                    String code = mainObject.optString("code");
                    String message = mainObject.optString("message");
                    // With code "0" and a data object present, fastjson parses it into
                    // SmartAddressBean and all five fields are overwritten; four of them are also
                    // shown in views.
                    if (code.equals("0")) {
                        if (mainObject.optJSONObject("data") != null) {
                            addressBean = JSON.parseObject(mainObject.optString("data"), SmartAddressBean.class);
                            address = addressBean.getAddress();
                            subAddress = addressBean.getSub_address();
                            name = addressBean.getF_name();
                            phone = addressBean.getMobile();
                            location = addressBean.getLocation();

                            tvAddress.setText(address);
                            tvRoom.setText(subAddress);
                            tvPerson.setText(name);
                            tvPhone.setText(phone);
                        } else {
                            // A success code without a data object is logged via uploadErrorLog
                            // and the server's message is shown.
                            DeviceUtils.uploadErrorLog(url, params.toString(), result);
                            ToastUtils.showShortToast(SmartAddressActivity.this, message);
                        }
                    } else {
                        // Any non-zero code shows a fixed message and leaves the form unchanged.
                        ToastUtils.showShortToast(SmartAddressActivity.this, "\u6536\u8d27\u5730\u5740\u65e0\u6cd5\u8bc6\u522b\uff0c\u8bf7\u624b\u52a8\u641c\u7d22\uff01");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                // Request failures show the message the callback receives, and the form is left as
                // it was.
                ToastUtils.showShortToast(SmartAddressActivity.this, message);
            }
        });
    }
}
