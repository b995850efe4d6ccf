/*
 * Driving-safety screen with rows for emergency contacts, recording, number masking, fees and
 * cover, and certification, plus share and police buttons, all handled by one onClick. Each time
 * the screen resumes it fetches the user's address list, keeps only entries without a city as
 * emergency contacts, and stores them in beanList. That list decides whether the emergency hint
 * text is hidden and which screen the emergency row opens. The four info rows all open
 * SafetyGuardActivity and differ only in the type extra they pass.
 */
package com.dalvera.user.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.bean.AddAddressBean;
import com.dalvera.user.customizedialog.DriverTripShareDialog;
import com.dalvera.user.utils.ActivityStackManager;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 替驾安全
 */
public class SubstituteDriverSafetyActivity extends SwipeBackActivity implements View.OnClickListener {
    //紧急联系人
    private  TextView emergencyText;
    //录音监听
    private  TextView recordingText;
    //电话号码隐号
    private  TextView numberText;
    //费用和保障
    private  TextView insuranceText;
    //认证
    private  TextView certificationText;

    /**
     * Starts empty and is replaced on each successful fetch, so a tap on the emergency row before
     * the first response opens the add-contact screen.
     */
    private List<AddAddressBean> beanList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substitute_driver_safety);
        // The base onCreate opens left, right and bottom swipe edges; this narrows swipe-to-close
        // to the left edge only, and must follow super.onCreate, which creates the swipe layout.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        setStatusBar(getResources().getColor(R.color.white));
        ActivityStackManager.getInstance().addActivity(this);
        initView();
        initData();
    }

    private void initData() {

    }

    private void initView() {
        //紧急联系人
        emergencyText= findViewById(R.id.tv_safety_emergency);
        //录音监听
        recordingText= findViewById(R.id.tv_safety_recording);
        //电话号码隐号
        numberText= findViewById(R.id.tv_safety_number);
        //费用和保障
        insuranceText=findViewById(R.id.tv_safety_insurance);
        //认证
        certificationText=findViewById(R.id.tv_safety_certification);




        // Clicks are wired to the row containers, not to the text views found above; every id here
        // needs a matching case in onClick.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_safety_share).setOnClickListener(this);
        findViewById(R.id.tv_safety_police).setOnClickListener(this);
        findViewById(R.id.rl_safety_emergency).setOnClickListener(this);
        findViewById(R.id.rl_safety_recording).setOnClickListener(this);
        findViewById(R.id.rl_safety_number).setOnClickListener(this);
        findViewById(R.id.rl_safety_insurance).setOnClickListener(this);
        findViewById(R.id.rl_safety_certification).setOnClickListener(this);
    }

    /**
     * 获取亲友联系人信息
     */
    private void loadAddressList() {
        final HashMap<String, String> map = new HashMap<>();
        // The token stored in preferences under "key" is sent as the access_token parameter.
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        String url = ApiConfig.apiV1+"user-address/address-list";
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    // Only code "0" counts as success; any other code, including a missing one,
                    // sends the URL, parameters and raw body to uploadErrorLog.
                    if (code.equals("0")) {
                        JSONArray  data = object.optJSONArray("data");
                        // With no data array, the previous beanList and hint visibility stay as
                        // they were.
                        if (data !=null){
                            // fastjson maps each array element to an AddAddressBean, and the
                            // result replaces the whole list.
                            beanList = JSON.parseArray(data.toString(),AddAddressBean.class);
                            Iterator<AddAddressBean> it = beanList.iterator();
                            // 遍历迭代器，删除带有城市的地址，只保留亲友联系人
                            while (it.hasNext()) {
                              AddAddressBean bean = it.next();
                                // TextUtils.isEmpty treats null and empty alike, so the beans that
                                // remain are those with no city; for example, three entries where
                                // one has a city leave two contacts.
                                if (!TextUtils.isEmpty(bean.city)) {
                                    // Removing through the iterator avoids the
                                    // ConcurrentModificationException that list.remove inside a
                                    // for-each loop would throw.
                                    it.remove();
                                }
                            }
                            // The hint is hidden once at least one contact exists and shown when
                            // none do.
                            if (beanList.size()>0){
                                emergencyText.setVisibility(View.GONE);
                            }else {
                                emergencyText.setVisibility(View.VISIBLE);
                            }

                        }


                    } else {
                        DeviceUtils.uploadErrorLog(url, map.toString(), s);
                    }
                } catch (JSONException e1) {
                    // A malformed body is only printed; beanList and the hint keep their previous
                    // state.
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        // One Intent is built per click and aimed by whichever case runs; cases that start no
        // activity ignore it.
        Intent intent =new Intent();
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_safety_share:
                DriverTripShareDialog.createAndShow(this);
                DriverTripShareDialog.setOutsideTouchCancelable(true);
                break;
            //紧急联系人
            case R.id.rl_safety_emergency:
                // With contacts present the contact list opens; otherwise the add-contact screen
                // opens.
                if (beanList.size() > 0){
                    intent.setClass(this,SafetyEmergencyContactActivity.class);
                    startActivity(intent);
                }else {
                    intent.setClass(this,EmergencyContactAddActivity.class);
                    // Only reached when beanList is empty, so the size extra is always 0 here.
                    intent.putExtra("size",beanList.size());
                    startActivity(intent);
                }

                break;
            //报警
            case R.id.tv_safety_police:
                // Dials only when CALL_PHONE is already granted; otherwise it asks for the
                // permission with request code 0 and shows a toast, and no call is placed on this
                // tap.
                if (PermissionDialog.hasPermission(SubstituteDriverSafetyActivity.this, Manifest.permission.CALL_PHONE)) {
                    Intent intent1 = new Intent();
                    intent1.setAction(Intent.ACTION_CALL);
                    intent1.setData(Uri.parse(""));
                    startActivity(intent1);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                    ToastUtils.showShortToast(this, "请到设置中打开通话权限!");
                }

                break;
            //录音监听
            case R.id.rl_safety_recording:
                // The four info rows share SafetyGuardActivity; the type extra ("recording",
                // "number", "insurance", "certification") is the only thing that differs between
                // them.
                intent.setClass(this,SafetyGuardActivity.class);
                intent.putExtra("type","recording");
                startActivity(intent);
                break;
            //电话号码隐号
            case R.id.rl_safety_number:
                intent.setClass(this,SafetyGuardActivity.class);
                intent.putExtra("type","number");
                startActivity(intent);
                break;
            //费用和保障
            case R.id.rl_safety_insurance:
                intent.setClass(this,SafetyGuardActivity.class);
                intent.putExtra("type","insurance");
                startActivity(intent);
                break;
            //认证
            case R.id.rl_safety_certification:
                intent.setClass(this,SafetyGuardActivity.class);
                intent.putExtra("type","certification");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up contacts added or removed on the screens opened from
        // the emergency row.
        loadAddressList();
    }
}
