/*
 * Lets the user search for a place by keyword within a city and returns the chosen place to the
 * calling screen as a ProjectLocation. initView reads the "city", "type" and optional "list"
 * extras, falls back to the stored "city" preference, and binds the list to a SuggestionAdapter.
 * Each edit of the search box posts the keyword and city to map/search, and the reply's pois are
 * turned into maps in the shared results list, which the adapter shows and onItemClick reads back.
 * The "type" extra picks the result code passed to setResult. Tapping the city opens CityActivity,
 * and its reply replaces the city used by later searches.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.adapter.SuggestionAdapter;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.GdAddressBean;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来搜索地址信息的
 */
public class GetLocationActivity extends BaseStatusBarActivity implements View.OnClickListener {

    private TextView selectCityView, noResultView;
    private EditText locationEdit;
    private ImageView clearView, finishView;

    private SuggestionAdapter addressAdapter;

    /**
     * Rows of the suggestion list, read back by onItemClick at the tapped position. Rows built by
     * searchAddress hold city, name, address, longitude and latitude, and searchAddress clears and
     * refills this same list object in place.
     */
    private List<Map<String, Object>> results;
    private ListView listView;

    /**
     * City sent with every search. It comes from the intent, then the stored "city" preference, or
     * later from CityActivity's reply.
     */
    private String city = "";
    private SwipeBackLayout swipeBackLayout;
    /**
     * Identifies the caller. onItemClick maps values 0 to 6 to a result code, and any other value,
     * including the default -1, sets no result.
     */
    private int type = -1;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_get_location;
    }

    /**
     * True when ColorUtils.calculateLuminance gives 0.5 or more for the colour. The answer picks
     * dark or light status bar icons.
     */
    private boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    //用来检索后的数据
    private List<GdAddressBean> addressList = new ArrayList<>();

    @Override
    protected void initView() {

        // White counts as light in isLightColor, so on API 23+ setStatusBar also switches to dark
        // status bar icons.
        setStatusBar(getResources().getColor(R.color.white));

        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        // Only a swipe that starts at the left edge closes the screen.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);


        results = new ArrayList<>();

        noResultView = (TextView) findViewById(R.id.tv_none_result);
        locationEdit = (EditText) findViewById(R.id.et_location_show);
        listView = (ListView) findViewById(R.id.mListView);
        selectCityView = (TextView) findViewById(R.id.tv_select_city);
        clearView = (ImageView) findViewById(R.id.iv_clear);
        finishView = (ImageView) findViewById(R.id.tv_finish);

        city = getIntent().getStringExtra("city");
        type = getIntent().getIntExtra("type", -1);

        // With no city extra, use the city saved in preferences, or "" when none is stored.
        if (city == null) {
            city = AppUtils.PrefsHelper.getString("city", "");
        }

        selectCityView.setText(city);

        try {
            // A list passed by the caller is shown at once. If the extra is not an ArrayList the
            // cast throws, and the catch below skips the adapter setup.
            results = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("list");

            // With no list extra, start empty so the adapter and the later clear() have a list to
            // work on.
            if (results == null) {
                results = new ArrayList<>();
            }

            getLActivity();

            addressAdapter = new SuggestionAdapter(GetLocationActivity.this, results);
            listView.setAdapter(addressAdapter);
        } catch (Exception e) {

        }

    }

    @Override
    protected void initData() {

    }

    @Override
    public void setStatusBar(int color) {
        // Below API 23 the status bar keeps its theme settings, since light status bar icons need
        // API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);
            if (isLightColor(color)) {
                // A light background gets dark icons so they stay readable. Passing a single flag
                // here replaces any other system UI visibility flags already set.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    /**
     * Swaps the "no result" view in when results is null or empty, and the list otherwise. It is
     * called after each parsed search reply.
     */
    private void updateEmptyView() {
        if (results == null || results.size() == 0) {
            noResultView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noResultView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void listener() {

        selectCityView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        finishView.setOnClickListener(this);

        locationEdit.addTextChangedListener(textWatcher);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The values are read back with the types searchAddress stored them in: Double for
                // the coordinates and String for the rest.
                Map<String, Object> map = results.get(i);

                Double lat = (Double) map.get("latitude");
                Double lng = (Double) map.get("longitude");
                String poiname = map.get("name").toString();
                String address = map.get("address").toString();

                ProjectLocation projectLocation = new ProjectLocation();
                projectLocation.lat = lat;
                projectLocation.lng = lng;
                projectLocation.poiname = poiname;
                projectLocation.address = address;

                // A row whose city is "" falls back to the city being searched.
                String pCity = map.get("city").toString();
                if (pCity != null && !pCity.equals("")) {
                    projectLocation.city = pCity;
                } else {
                    projectLocation.city = city;
                }


                Intent intent = new Intent();
                intent.putExtra("selectd_location_key", projectLocation);


                // Result codes by type: 0 gives 12345, 1 gives 1600, 2 gives 2018, 3 gives 2025, 4
                // and 5 give 2001, and 6 gives 2002. Any other type leaves the screen open with no
                // result.
                if (type == 0) {
                    GetLocationActivity.this.setResult(12345, intent);
                    GetLocationActivity.this.finish();
                } else if (type == 1) {
                    GetLocationActivity.this.setResult(1600, intent);
                    GetLocationActivity.this.finish();
                } else if (type == 2) {
                    GetLocationActivity.this.setResult(2018, intent);
                    GetLocationActivity.this.finish();
                } else if (type == 3) {
                    GetLocationActivity.this.setResult(2025, intent);
                    GetLocationActivity.this.finish();
                } else if (type == 4) {
                    GetLocationActivity.this.setResult(2001, intent);
                    GetLocationActivity.this.finish();
                } else if (type == 5) {
                    GetLocationActivity.this.setResult(2001, intent);
                    GetLocationActivity.this.finish();
                } else if (type == 6) {
                    GetLocationActivity.this.setResult(2002, intent);
                    GetLocationActivity.this.finish();
                }
            }
        });
    }

    /**
     * Only afterTextChanged acts. It toggles the clear icon and starts a search for the whole
     * current text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon shows from two characters on. With one character or none it is
            // INVISIBLE, so it keeps its space in the layout.
            if (locationEdit.getText().toString().length() > 1) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.INVISIBLE);
            }

            // city can be null or "" when no extra or preference was there, or when CityActivity
            // returned no city. The preference is read again before each search.
            if (city == null || city.equals("")) {
                city = AppUtils.PrefsHelper.getString("city", "");
            }


            // A search is posted on every edit, including clearing the box to "". The reply
            // handled last decides what the list shows.
            searchAddress(city, s.toString());
        }
    };

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        switch (arg0) {
            // 1683 is the request code used when opening CityActivity. A reply without data leaves
            // the city unchanged, and one without a "city" extra sets city to null, which
            // afterTextChanged then refills from preferences.
            case 1683:
                if (arg2 != null) {
                    city = arg2.getStringExtra("city");
                    selectCityView.setText(city);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_select_city:// 选择城市
                // Both branches open CityActivity the same way and pass type on.
                if (type == 1) {
                    intent.setClass(this, CityActivity.class);
                    intent.putExtra("type", type);
                    startActivityForResult(intent, 1683);
                } else {
                    intent.setClass(this, CityActivity.class);
                    intent.putExtra("type", type);
                    startActivityForResult(intent, 1683);
                }
                break;
            case R.id.iv_clear:
                // Setting "" fires afterTextChanged, which hides the clear icon and searches with
                // an empty keyword.
                locationEdit.setText("");// 清空搜索框
                break;
            case R.id.tv_finish:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks for page 1 with at most 15 places. A reply with code "0" rebuilds results from
     * data.pois, and any other code toasts the server message.
     */
    private void searchAddress(String city, String keywords) {
        HashMap<String, String> params = new HashMap<>();
        params.put("city", city);
        params.put("keywords", keywords);
        params.put("limit", "15");
        params.put("page", "1");

        String url = ApiConfig.apiV1 + "map/search";

        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onError(String errorMsg) {
                ToastUtils.showShortToast(GetLocationActivity.this, errorMsg);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    org.json.JSONObject object = new org.json.JSONObject(response);
                    String code = object.optString("code");
                    String msg = object.optString("message");
                    org.json.JSONObject data = object.optJSONObject("data");

                    // optString turns a numeric code into text, so both 0 and "0" in the JSON
                    // match here.
                    if (code.equals("0")) {

                        String pois = data == null ? "" : data.optString("pois");

                        // When pois is missing or empty, this toasts and returns before clearing,
                        // so the previous suggestions stay on screen.
                        if (TextUtils.isEmpty(pois)) {
                            ToastUtils.showShortToast(GetLocationActivity.this, "附近无该地址数据!");
                            return;
                        }

                        if (results != null) {
                            results.clear();
                        }

                        // fastjson parses pois as an array of GdAddressBean.
                        addressList = JSON.parseArray(data.optString("pois"), GdAddressBean.class);

                        if (addressList == null) {
                            return;
                        }

                        int size = addressList.size();


                        for (int i = 0; i < size; i++) {
                            // Places without a name are left out of the list.
                            if (addressList.get(i).name == null) {
                                continue;
                            }

                            String pName = addressList.get(i).name;
                            String address = addressList.get(i).address;
                            String pCity = addressList.get(i).cityname;

                            // location holds "longitude,latitude". For example, "116.40,39.90"
                            // gives longitude 116.40 and latitude 39.90.
                            String[] location = addressList.get(i).location.split(",");
                            double longitude = Double.parseDouble(location[0]);
                            double latitude = Double.parseDouble(location[1]);

                            Map<String, Object> map = new HashMap<>();
                            // A missing city is stored as "", and concatenating with "" makes the
                            // other fields non-null Strings, which onItemClick relies on when it
                            // calls toString.
                            map.put("city", pCity == null ? "" : pCity);
                            map.put("name", "" + pName);
                            map.put("address", "" + address);
                            map.put("longitude", longitude);
                            map.put("latitude", latitude);
                            results.add(map);
                        }

                        // The empty view and the adapter are refreshed only after a reply has been
                        // parsed in full.
                        updateEmptyView();
                        addressAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShortToast(GetLocationActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
