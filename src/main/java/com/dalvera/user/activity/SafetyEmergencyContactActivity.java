/*
 * Shows the user's emergency contacts in a list and leads to the add and edit screens. onCreate
 * finds the views and attaches the adapter over addressList. Every onResume clears that list and
 * refills it from the user-address/address-list endpoint, so contacts added or edited elsewhere
 * appear when the user returns. Tapping a row sends that contact's id, name and mobile to the edit
 * screen, and the add row sends the current contact count.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.adapter.EmergencyContactAdapter;
import com.dalvera.user.bean.AddAddressBean;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.HighlightUtils;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.ActivityStackManager;
import com.dalvera.user.utils.AppUtils;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafetyEmergencyContactActivity extends SwipeBackActivity implements View.OnClickListener, EmergencyContactAdapter.ContactCallListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EmergencyContactAdapter adapter;
    /**
     * Backing list given to the adapter. The code here clears and refills it in place rather than
     * reassigning it, and calls notifyDataSetChanged after each change.
     */
    public List<AddAddressBean> addressList = new ArrayList<>();
    private TextView tipView;
    /**
     * Must run after initView, since it uses recyclerView and tipView, and before the first
     * onResume, which uses adapter.
     */
    private void initData() {
        layoutManager = new LinearLayoutManager(SafetyEmergencyContactActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EmergencyContactAdapter(SafetyEmergencyContactActivity.this, addressList);
        adapter.setCallListener(this);
        recyclerView.setAdapter(adapter);
        String tip = "仅在使用110报警或紧急情况下，会主动通知紧急联系人";
        String htext = "";
        tipView.setText(HighlightUtils.highlight(0xFFEA483A, tip, htext));
    }
    private void initView() {
        recyclerView = findViewById(R.id.rv_emergency_contact);
        tipView = findViewById(R.id.tv_content_tip);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_add_emergency_contact).setOnClickListener(this);
    }
    private void loadAddressList() {
        // Clearing and notifying first empties the screen while the request is pending, so
        // repeated resumes don't stack duplicate rows.
        addressList.clear();
        adapter.notifyDataSetChanged();
        HashMap map = new HashMap<String, String>();
        // The request is authorized by the token stored in preferences under "key".
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        String url = ApiConfig.apiV1 + "user-address/address-list";
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String mesage = jsonObject.optString("message");
                    // Only code "0" counts as success; any other code, including a missing one,
                    // takes the error branch.
                    if (code.equals("0")) {
                        JSONArray array = jsonObject.optJSONArray("data");
                        // A success with no data array still notifies, which leaves the list
                        // empty.
                        if(array!=null){
                            List<AddAddressBean> infos = JSON.parseArray(array.toString(), AddAddressBean.class);
                            addressList.addAll(infos);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A failure logs the URL, the request parameters and the raw response,
                        // then shows the server's message.
                        DeviceUtils.uploadErrorLog(url, map.toString(), result);
                        ToastUtils.showShortToast(SafetyEmergencyContactActivity.this, mesage);
                    }
                } catch (JSONException e1) {
                    // Malformed JSON is only printed, and the list stays cleared.
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {
                ToastUtils.showShortToast(SafetyEmergencyContactActivity.this, result);
            }
        });

    }

    //EmergencyContactAdapter.ContactCallListener
    @Override
    public void onContactClick(int position) {
        Intent intent = new Intent();
        intent.setClass(SafetyEmergencyContactActivity.this, EmergencyContactEditActivity.class);
        // position indexes addressList directly, so it must match the adapter's row order.
        intent.putExtra("addr_id", addressList.get(position).id);
        intent.putExtra("name", addressList.get(position).linkman);
        intent.putExtra("mobile", addressList.get(position).mobile);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_add_emergency_contact:
                intent.setClass(SafetyEmergencyContactActivity.this, EmergencyContactAddActivity.class);
                // The add screen receives the number of contacts currently loaded.
                intent.putExtra("size",addressList.size());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_emergency_contact_list);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        setStatusBar(getResources().getColor(R.color.white));
        ActivityStackManager.getInstance().addActivity(this);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume: the first one after onCreate and each return from the add or
        // edit screens.
        loadAddressList();
    }
}
