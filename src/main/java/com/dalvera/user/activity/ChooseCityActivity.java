/*
 * Lets the user search for a place within a chosen city and returns the picked place to the
 * caller. Typing two or more characters posts the city and keywords to a map search endpoint. The
 * reply's pois array becomes maps of name, address, city and coordinates that back the suggestion
 * list. Tapping a suggestion returns city, address and coordinates with result code 1684 and
 * closes the screen. Tapping the title opens CityActivity, and a 1682 result from it replaces the
 * city used for later searches; a member-address request sent at startup only reports failures as
 * toasts.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.dalvera.user.R;
import com.dalvera.user.adapter.PlaceSuggestionAdapter;
import com.dalvera.user.bean.GdAddressBean;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.StatusBarUtils;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.statusbar.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityActivity  extends Activity
        implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    private RelativeLayout backLayout;
    private TextView titleView;
    private EditText cityEdit;
    private ListView resultList;
    /**
     * City sent with every search; starts from the launching intent's city extra and is replaced
     * by a city picked in CityActivity.
     */
    private String selectedCity = null;
    private String selectedAddress = null;
    /**
     * Coordinates of the tapped suggestion, kept only to be written into the result intent.
     */
    private double longitude, latitude;
    private PlaceSuggestionAdapter adapter;
    /**
     * Backing list shared with the adapter; each map holds city, name, address, longitude and
     * latitude keys, and its positions match list rows.
     */
    private ArrayList<Map<String, Object>> searchResults = new ArrayList<>();

    /**
     * Beans from the last parsed search reply, replaced on each successful parse.
     */
    private List<GdAddressBean> gdAddresses = new ArrayList<GdAddressBean>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Checks the result code, not the request code: CityActivity answers with 1682 from both
        // its current-city row and its list, so either one updates the title and the search city.
        // A back press there yields RESULT_CANCELED with a null intent, which this check skips.
        if (resultCode == 1682) {
            titleView.setText(intent.getStringExtra("city"));
            selectedCity = intent.getStringExtra("city");
        }
    }

    @Override
    public void onClick(View v) {
        Intent aintent = new Intent();
        switch (v.getId()) {
            case R.id.loc_btn_back:
                onBackPressed();
                break;
            case R.id.tv_title:
                aintent.setClass(this, CityActivity.class);
                // The picker's answer arrives in onActivityResult.
                startActivityForResult(aintent, 1682);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 23 the status bar is set transparent; from 23 on it is white, with dark icons
        // from the light-status-bar helper.
        if(Build.VERSION.SDK_INT <23) {
            ActivityUtils.setStatusBarColor(ChooseCityActivity.this, getResources().getColor(R.color.transparent));
        }else {
            ActivityUtils.setStatusBarColor(ChooseCityActivity.this, getResources().getColor(R.color.white));
            StatusBarUtils.setLightStatusBar(this);
        }
        setContentView(R.layout.activity_choose_city);
        // The member-address callbacks only show toasts, so starting the request before initViews
        // is harmless.
        fetchMemberAddress();
        // initViews must run before readCityFromIntent, which writes into titleView.
        initViews();
        readCityFromIntent();
        initEmpty();
    }

    private void readCityFromIntent() {
        Intent aintent = getIntent();
        selectedCity = aintent.getStringExtra("city");
        // Type 3 locks the city by making the title unclickable. This runs after initViews because
        // setOnClickListener there makes the view clickable again.
        int atype = aintent.getIntExtra("type", 0);
        if (atype == 3)
            titleView.setClickable(false);
        titleView.setText(selectedCity);
    }

    private void initViews() {

        backLayout = (RelativeLayout) findViewById(R.id.loc_btn_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        cityEdit = (EditText) findViewById(R.id.edit_city);
        cityEdit.addTextChangedListener(this);

        backLayout.setOnClickListener(this);
        titleView.setOnClickListener(this);

        resultList = (ListView) findViewById(R.id.listinfo);
        // The adapter is given searchResults itself; the search callback refills that same list in
        // place and then notifies the adapter.
        adapter = new PlaceSuggestionAdapter(this, searchResults);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 is the row position and indexes searchResults directly, since the list has no
        // header views.
        cityEdit.setText(searchResults.get(arg2).get("name").toString());
        resultList.setVisibility(View.GONE);
        selectedAddress = searchResults.get(arg2).get("name").toString();
        // The search callback stored these as boxed Double values, so the casts hold for rows it
        // built.
        longitude = (Double) searchResults.get(arg2).get("longitude");
        latitude = (Double) searchResults.get(arg2).get("latitude");

        Intent aintent = new Intent();
        aintent.putExtra("city", searchResults.get(arg2).get("city").toString());
        aintent.putExtra("address", selectedAddress);
        // Coordinates travel as strings; 113.25 becomes "113.25" through concatenation.
        aintent.putExtra("longitude", longitude + "");
        aintent.putExtra("latitude", latitude + "");
        // Result code 1684 tells the caller a place was chosen; it reads the city, address,
        // longitude and latitude extras.
        setResult(1684, aintent);
        finish();
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // Text of zero or one character sends no request. Each later change posts the whole
        // current text.
        if (arg0.length() <= 1)
            return;
        String str = cityEdit.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            searchAddress(selectedCity,str);
        }
    }

    private void initEmpty() {

    }

    /**
     * Posts keywords within city, asking for the first page of up to 15 results, and rebuilds the
     * suggestions from the reply. Code "0" with a non-empty pois field refreshes the list; any
     * other code toasts the server message, and a network error toasts the error text.
     */
    private void searchAddress(String city, String keywords) {

        HashMap<String, String> params = new HashMap<>();
        params.put("city",city);
        params.put("keywords",keywords);
        params.put("limit","15");
        params.put("page","1");

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "map/search", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.optString("code");
                    String message = object.optString("message");

                    JSONObject ADM_object = object.optJSONObject("data");

                    if (status.equals("0")) {
                        // A missing data object or empty pois shows a toast and returns before
                        // clearing, so earlier suggestions stay on screen.
                        if (ADM_object == null || TextUtils.isEmpty(ADM_object.optString("pois"))) {
                            ToastUtils.showShortToast(ChooseCityActivity.this, "附近无该地址数据!");
                            return;
                        }
                        // Old suggestions are cleared before parsing, so a reply never appends to
                        // the previous search.
                        if (searchResults != null) {
                            searchResults.clear();
                            adapter.notifyDataSetChanged();
                        }
                        gdAddresses =
                                JSON.parseArray(ADM_object.optString("pois"), GdAddressBean.class);
                        if (gdAddresses == null)
                            return;

                        int itemCount = gdAddresses.size();

                        for (int i = 0; i < itemCount; i++) {
                            // Filling stops at the first entry with no name: rows added before it
                            // are shown, later entries are dropped, and the list's visibility is
                            // left as it was.
                            if(gdAddresses.get(i).name==null){
                                adapter.notifyDataSetChanged();
                                return;
                            }
                            String cName = gdAddresses.get(i).name;
                            String address = gdAddresses.get(i).address;
                            String cCity = gdAddresses.get(i).cityname;
                            String location = gdAddresses.get(i).location;
                            // location is "longitude,latitude"
                            String[] locs = location.split(",");
                            // Example: "113.3,23.1" gives x = 113.3 and y = 23.1; LatLng takes
                            // latitude first, so it is built as (y, x).
                            double x = Double.parseDouble(locs[0]);
                            double y = Double.parseDouble(locs[1]);
                            LatLng latLng =
                                    new LatLng(y,x);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("city", cCity);
                            map.put("name", cName);
                            map.put("address", address);
                            // Stored as separate longitude and latitude doubles, the pair
                            // onItemClick reads back.
                            map.put("longitude", latLng.longitude);
                            map.put("latitude", latLng.latitude);
                            searchResults.add(map);

                        }
                        resultList.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();

                    } else {
                        ToastUtils.showShortToast(ChooseCityActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(ChooseCityActivity.this, error);

            }
        });
    }


    /**
     * Posts the stored key preference to the member address endpoint with the user's token. Only
     * the status is checked: a status other than "0" toasts msg, a missing field or bad JSON is
     * caught and logged, and a network failure shows a fixed toast. The returned data is not read.
     */
    private void fetchMemberAddress() {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", AppUtils.PrefsHelper.getString("key", ""));
        ApiRequest.postWithToken(ApiConfig.userApiInverse + "/member/address", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String msg = object.getString("msg");
                    if (!status.equals("0")) {
                        showMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                showMessage("获取数据失败！");
            }
        });
    }

    private void showMessage(String msg) {
        ToastUtils.showShortToast(ChooseCityActivity.this, msg);
    }
}
