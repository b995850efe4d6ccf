/*
 * Older address-entry screen: a city is chosen through CityActivity, and each change to the place
 * field queries the map/search endpoint for up to 15 matches, which fill a list. Tapping a match
 * stores its name and coordinates, hides the list and shows the house-number form. Submitting
 * checks the city, place and house number are non-empty and posts them to /member/saveaddress with
 * the phone stored in preferences. City, address, poiList and locationArray are shared across
 * these steps, so a city must be picked before any search runs and a list item tapped before the
 * address and location are set.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dalvera.user.R;
import com.dalvera.user.adapter.PlaceSuggestionAdapter;
import com.dalvera.user.bean.GdAddressBean;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.StatusBarUtils;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.statusbar.ActivityUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加地址
 */
@Deprecated
public class Add_Address extends Activity implements View.OnClickListener,TextWatcher, AdapterView.OnItemClickListener, PoiSearch.OnPoiSearchListener {
    private String address;
    private String mobile;
    private FrameLayout searchPanel;
    private LinearLayout resultLayout, cityLayout;
    private ListView poiListView;
    private EditText cityInput,poiInput,phoneInput,houseNumberInput; //城市名称输入框、地名搜索输入框、电话输入框、楼号输入框
    private Button submitButton;
    private double longitude,latitude;
    /**
     * Each list tap appends longitude then latitude as strings, and its JSON text, e.g.
     * ["116.4","39.9"], is sent as location.
     */
    private JSONArray locationArray = new JSONArray();

    /**
     * Set only from the CityActivity result, never from typing in cityInput; searches depend on
     * this field.
     */
    private String city = null;// 输入的城市名
    /**
     * Each entry has the keys city, name, address, longitude and latitude; the adapter holds this
     * same list, so clearing or adding to it plus notifyDataSetChanged updates the view.
     */
    private ArrayList<Map<String, Object>> poiList = new ArrayList<Map<String, Object>>();// 地址的列表
    private PlaceSuggestionAdapter poiAdapter;
    private List<GdAddressBean> gdAddressList= new ArrayList<GdAddressBean>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either result code 1682 or RESULT_OK is accepted, and the "city" extra fills both the
        // field and the visible input.
        if(resultCode == 1682||resultCode == RESULT_OK){
            city = data.getStringExtra("city");
            cityInput.setText(data.getStringExtra("city"));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adbutton:
                // This checks the typed text of cityInput, not the city field used by searches.
                if (cityInput.getText().toString().equals("")) {
                    showMessage("");
                    return;
                }
                if (poiInput.getText().toString().equals("")) {
                    showMessage("请选择地址！");
                    return;
                }
                if (houseNumberInput.getText().toString().equals("")) {
                    showMessage("楼号不能为空！");
                    return;
                }
                submitAddress();
                break;
            case R.id.ll_adaddress:
                Intent i = new Intent();
                i.setClass(this, CityActivity.class);
                startActivityForResult(i, 1682);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Android M the status bar is set transparent; otherwise it is white and
        // StatusBarUtils.setLightStatusBar is applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ActivityUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        } else {
            ActivityUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
            StatusBarUtils.setLightStatusBar(this);
        }
        setContentView(R.layout.add_address);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The position indexes poiList directly, which matches the rows because the adapter shares
     * that list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //将输入框的内容用地址列表的地址替代
        poiInput.setText(poiList.get(i).get("name").toString());
        // setText on the line above runs onTextChanged at once, which hides the form and starts a
        // new search if city is set, so the visibility changes below must come after it to leave
        // the form showing.
        address =  poiList.get(i).get("name").toString();
        //隐藏地址列表
        searchPanel.setVisibility(View.GONE);
        poiInput.setEnabled(false);
        //显示输入界面
        resultLayout.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        //设置经纬度
        longitude = (double) poiList.get(i).get("longitude");
        latitude = (double) poiList.get(i).get("latitude");
        locationArray.put(String.valueOf(longitude));
        locationArray.put(String.valueOf(latitude));

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Three cases: no city typed gives a toast, an empty place field restores the form and
        // search panel, and non-empty text hides the form and searches.
        String cityName = cityInput.getText().toString().trim();
        //未填写城市名称时提示
        if (cityName.length() == 0 || cityName.equals("")) {
            ToastUtils.showShortToast(getApplicationContext(), "");
        }
        else if (s.length() < 1) {
            //地址输入框无内容时：显示默认内容
            resultLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            poiInput.setEnabled(true);
            searchPanel.setVisibility(View.VISIBLE);
        }
        else {
            //地址输入框有内容时：显示地址列表内容
            if (!TextUtils.isEmpty(poiInput.getText().toString())) {
                resultLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                // A search runs only after a city has come back from CityActivity; typed text
                // alone never triggers one.
                if (!TextUtils.isEmpty(city)) {
                    searchPoi(city,s.toString());
                }
            }
        }
    }


    public void re(View v) {
        onBackPressed();

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {

    }



    private void initView() {
        houseNumberInput = (EditText) findViewById(R.id.louhao);
        searchPanel = (FrameLayout) findViewById(R.id.fffff);//搜索框的父容器
        submitButton = (Button) findViewById(R.id.adbutton);
        resultLayout = (LinearLayout) findViewById(R.id.adla); //用来搜索结果的父容器
        cityInput = (EditText) findViewById(R.id.adaddress);//城市名称
        cityLayout = (LinearLayout) findViewById(R.id.ll_adaddress);//城市选择入口
        poiInput = (EditText) findViewById(R.id.adcity);
        phoneInput = (EditText) findViewById(R.id.adphone);
        poiListView = (ListView) findViewById(R.id.adlistinfo);//搜索的地址列表
        //设置监听
        submitButton.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        poiInput.addTextChangedListener(this);
        //设置列表
        poiAdapter = new PlaceSuggestionAdapter(this, poiList);
        poiListView.setAdapter(poiAdapter);
        poiListView.setOnItemClickListener(this);
        //获取用户信息
        AppUtils.PrefsHelper.getString("key", "");
        mobile = AppUtils.PrefsHelper.getString("mobile", "");
        }


    /**
     * Requests the first page of at most 15 matches for the keyword within the city.
     */
    private void searchPoi(String city, String s) {
        Map<String, String> params = new HashMap<>();
        params.put("city", city);
        params.put("keywords", s);
        params.put("limit", "15");
        params.put("page", "1");
        String url = ApiConfig.apiV1 + "map/search";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("code");
                    String msg = obj.optString("message");
                    JSONObject data = obj.optJSONObject("data");
                    if (code.equals("0")) {
                        //检测数据
                        if(data == null || TextUtils.isEmpty(data.optString("pois"))){
                            ToastUtils.showShortToast(Add_Address.this, "附近无该地址数据!");
                            return;
                        }
                        if(poiList != null){
                            poiList.clear();
                        }

                        //开始解析gaode数据
                        gdAddressList = JSON.parseArray(data.optString("pois"), GdAddressBean.class);
                        if(gdAddressList == null ){
                            return;
                        }
                        int arraySize = gdAddressList.size();
                        for (int i = 0; i < arraySize; i++) {
                            // Entries without a name are skipped so every list row has a name to
                            // show.
                            if (gdAddressList.get(i).name ==null){
                                continue;
                            }else {
                                // 添加地址列表数据
                                String name = gdAddressList.get(i).name;
                                String addr = gdAddressList.get(i).address;
                                String cityName = gdAddressList.get(i).cityname;
                                // location is "longitude,latitude", e.g. "116.4,39.9" gives
                                // longitude 116.4 and latitude 39.9.
                                String[] split = gdAddressList.get(i).location.split(",");
                                double longitude = Double.parseDouble(split[0]);
                                double latitude =  Double.parseDouble(split[1]);
                                // LatLng takes latitude first, so the values are passed swapped
                                // from the split order and read back by name.
                                LatLng latLng = new LatLng(latitude, longitude);
                                Map<String, Object> item = new HashMap<String, Object>();
                                item.put("city", cityName);
                                item.put("name", name);
                                item.put("address", addr);
                                item.put("longitude", latLng.longitude);
                                item.put("latitude", latLng.latitude);
                                poiList.add(item);
                            }
                        }
                        poiAdapter.notifyDataSetChanged();// 数据变化

                    } else {
                        ToastUtils.showShortToast(Add_Address.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showShortToast(Add_Address.this, msg);
            }
        });
    }

    /**
     * Sends the token from the "key" preference, the stored mobile, city and address, the
     * locationArray JSON and the raw, untrimmed house number as address_bu.
     */
    private void submitAddress() {
        Map<String, String> params = new HashMap<>();
        String houseNumber =houseNumberInput.getText().toString();
        params.put("key", AppUtils.PrefsHelper.getString("key", ""));
        params.put("mobile", mobile);
        params.put("city", city);
        params.put("address", address);
        params.put("location", locationArray.toString());
        params.put("address_bu", houseNumber);
        String url = ApiConfig.userApiInverse + "/member/saveaddress";
        ApiRequest.postWithToken(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    obj.getString("status");
                    String msg = obj.getString("msg");
                    // Success is decided by msg equal to "success"; any other msg is toasted, and
                    // a missing field lands in the catch.
                    if (msg.equals("success")) {
                        showMessage("");
                        Intent i = new Intent();
                        i.setClass(Add_Address.this, EditAddressActivity.class);
                        startActivity(i);
                        // The address list is started first, then onBackPressed closes this
                        // screen.
                        onBackPressed();
                    } else {
                        showMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                showMessage("");
            }
        });
    }

    private void showMessage(String msg) {
        ToastUtils.showShortToast(this,msg);
    }
}
