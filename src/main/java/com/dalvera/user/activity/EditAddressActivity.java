/*
 * Shows the signed-in user's saved addresses in a list and lets the user pick, edit, delete or add
 * one. The list is fetched from the address-list endpoint on every onResume, so coming back from
 * the add or edit screen reloads it. Deleting posts to the delete endpoint and then reloads. Both
 * requests send the stored "key" preference as access_token. The adapter is built in onCreate
 * around addressList, which the callbacks clear and refill before calling notifyDataSetChanged, so
 * the adapter must exist before loadAddressList first runs. Picking a row returns its fields as
 * the activity result and, depending on the add_type extra, also opens one of the order screens.
 */
package com.dalvera.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.activity.dispatchOrder.HelpBuyActivity;
import com.dalvera.user.activity.dispatchOrder.HelpGetActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendActivity;
import com.dalvera.user.activity.dispatchOrder.HelpWorkActivity;
import com.dalvera.user.adapter.AddAddressAdapter;
import com.dalvera.user.bean.AddAddressBean;
import com.dalvera.user.customizedialog.OrderMessageDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//地址列表

public class EditAddressActivity extends SwipeBackActivity implements View.OnClickListener, AddAddressAdapter.OnItemClickListener, AddAddressAdapter.OnItemEditListener,AddAddressAdapter.OnItemDeleteListener{

    private RecyclerView recyclerView;//recyclerView控件
    private LinearLayoutManager layoutManager;//recyclerView 布局管理
    /**
     * Passed to the adapter in onCreate; loads clear and refill this same list object in place and
     * then notify the adapter, rather than assigning a new list.
     */
    public List<AddAddressBean> addressList = new ArrayList<>();//地址列表数据
    public AddAddressAdapter addressAdapter;//地址adapter

    private RelativeLayout backButton;
    private LinearLayout addAddressButton;

    private SwipeBackLayout swipeBackLayout;//支持全屏侧滑

    /**
     * Posts the row's id to the delete endpoint. On code "0" it shows the server message and
     * reloads the list; any other code only shows the message. onError does nothing, so a failed
     * request leaves the list as it was, and a body that is not JSON is only printed.
     */
    private void deleteAddress(String id){
        Map<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("id",id);

        String op_addr = ApiConfig.apiV1 + "user-address/delete-address";

        ApiRequest.postWithRetry(op_addr, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");

                    // optString turns a missing code into an empty string, which takes the else
                    // branch like any non-zero code.
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(EditAddressActivity.this,message);
                        addressList.clear();
                        loadAddressList();
                    }else {
                        ToastUtils.showShortToast(EditAddressActivity.this,message);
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
     * Enables swipe-to-go-back from the left edge and looks up the two buttons. This must run
     * before setListeners, which attaches click handlers to these views.
     */
    private void initView() {
        setSwipeBackEnable(true);//设置 支持全屏侧滑
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);// 边缘设置支持全屏，默认支持左边滑动返回

        backButton = findViewById(R.id.btn_back);
        addAddressButton = findViewById(R.id.add_address);
    }

    private void initData() {
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        addAddressButton.setOnClickListener(this);
    }

    /**
     * 加载地址列表
     */
    private void loadAddressList() {
        // Clears the rows and refreshes the adapter before the request, so stale rows are gone
        // while it is in flight. addressAdapter must already be set, which onCreate does before
        // onResume calls this.
        addressList.clear();
        addressAdapter.notifyDataSetChanged();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        final String url = ApiConfig.apiV1 + "user-address/address-list";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                /**
                 * 解析地址列表
                 */
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");

                    // On code "0" the data array is parsed with fastjson into AddAddressBean
                    // objects and appended. A missing data array leaves the list empty but still
                    // refreshes the adapter, so the screen shows no rows.
                    if (code.equals("0")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if(jsonArray!=null){
                            List<AddAddressBean> addressBean = JSON.parseArray(jsonArray.toString(),AddAddressBean.class);
                            addressList.addAll(addressBean);
                        }
                        addressAdapter.notifyDataSetChanged();
                    }else {
                        // The request parameters, except access_token, and the raw response are
                        // uploaded as an error log.
                        Map<String, String> logParams = new HashMap<>(params);
                        logParams.remove("access_token");
                        DeviceUtils.uploadErrorLog(url,logParams.toString(),result);
                        ToastUtils.showShortToast(EditAddressActivity.this,message);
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
     * 地址 点击选项
     */
    @Override
    public void onItemClick(int position) {
        // One Intent carries the five fields of the chosen row. It is used as the activity result
        // and, for known add_type values, also as the start intent of the next screen.
        Intent result = new Intent();

        String address = addressList.get(position).address; // 地址
        String location = addressList.get(position).location; // 坐标
        String linkman = addressList.get(position).linkman; // 联系人姓名
        String mobile = addressList.get(position).mobile; // 联系人号码
        String sub_address = addressList.get(position).sub_address; // 详细门牌号

        result.putExtra("selected_name", linkman);
        result.putExtra("selected_address", address);
        result.putExtra("selected_location", location);
        result.putExtra("selected_mobile", mobile);
        result.putExtra("selected_sub_address", sub_address);
        // The caller that started this screen for a result receives code 2020 with the selected_*
        // extras once finish() runs below.
        setResult(2020, result);

        // add_type is read from the launching intent with default 0. Value 1 opens
        // HelpBuyActivity, 2 and 3 open HelpSendActivity, 4 opens HelpWorkActivity, and 5 and 6
        // open HelpGetActivity, each receiving add_type back. Any other value, including a missing
        // extra, starts nothing, so only the result is returned.
        if(4 == getIntent().getIntExtra("add_type",0)){
            result.putExtra("add_type",4);
            result.setClass(this, HelpWorkActivity.class);
            startActivity(result);
        }else if(1 == getIntent().getIntExtra("add_type",0)){
            result.putExtra("add_type",1);
            result.setClass(this, HelpBuyActivity.class);
            startActivity(result);
        }else if(2 == getIntent().getIntExtra("add_type",0)){
            result.putExtra("add_type",2);
            result.setClass(this, HelpSendActivity.class);
            startActivity(result);
        }else if(3 == getIntent().getIntExtra("add_type",0)){
            result.putExtra("add_type",3);
            result.setClass(this, HelpSendActivity.class);
            startActivity(result);
        }else if(5 == getIntent().getIntExtra("add_type",0)){
            result.putExtra("add_type",5);
            result.setClass(this, HelpGetActivity.class);
            startActivity(result);
        }else if(6 == getIntent().getIntExtra("add_type",0)){
            result.putExtra("add_type",6);
            result.setClass(this, HelpGetActivity.class);
            startActivity(result);
        }

        // Finishes in every case, so this screen closes both after a plain pick and after handing
        // off to an order screen.
        finish();
    }

    @Override
    public void onEdit(int position) {
        Intent edit = new Intent(EditAddressActivity.this, SelectAddressActivity.class);
        edit.putExtra("addr_id",addressList.get(position).id);
        edit.putExtra("name",addressList.get(position).linkman);
        edit.putExtra("mobile",addressList.get(position).mobile);
        edit.putExtra("address",addressList.get(position).address);
        edit.putExtra("sub_address",addressList.get(position).sub_address);
        edit.putExtra("location",addressList.get(position).location);
        edit.putExtra("is_default",addressList.get(position).is_default);
        startActivity(edit);
    }

    @Override
    public void onDelete(int position) {
        Dialog contactDel = new OrderMessageDialog(EditAddressActivity.this, "确定删除地址？", "取消", "确定", new OrderMessageDialog.ButtonListener() {
            @Override
            public void onRightClick() {
                deleteAddress(addressList.get(position).id);
            }

            @Override
            public void onLeftClick() {
            }
        });
        // A non-cancelable dialog cannot be closed with the back key or an outside tap, so one of
        // the two buttons must be pressed.
        contactDel.setCancelable(false);
        contactDel.show();
    }

    @Override
    public void onClick(View v) {
        // A new Intent is made on every click, but it is only used by the add case.
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;

            case R.id.add_address:
                intent.setClass(EditAddressActivity.this, AddAddressActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);

        initView();
        initData();
        setListeners();

        // The RecyclerView and adapter are set up here, after the listeners but before onResume,
        // where the first load needs addressAdapter to be non-null.
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        //recyclerView 的数据内容
        addressAdapter = new AddAddressAdapter(this,addressList);
        addressAdapter.setOnItemClickListener(this);
        addressAdapter.setOnItemEditListener(this);
        addressAdapter.setOnItemDeleteListener(this);
        //设置 Adapter
        recyclerView.setAdapter(addressAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list on first display and after
        // returning from the add, edit or delete flows.
        loadAddressList();
    }
}
