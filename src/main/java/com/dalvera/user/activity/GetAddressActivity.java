/*
 * Lets the user choose an address on a map, fill in a detail line, contact name and mobile, and
 * then either return the choice to the caller or post it to the server as a new saved address.
 * initView binds the views, creates the map and the location helper. initData reads the intent
 * extras, centres the camera on the passed point or on the device location, builds the two tab
 * fragments and loads history addresses, so it relies on initView having run first. Camera moves
 * go to the presenter, which reports back through onCameraChanged and, after a POI search,
 * onRegeocodeResult and onShowNearPoi. The flags poiSelected, ignoreNextLocate, hasSelectedPoi,
 * autoSelectFirst and locationPickerOpened are shared across these callbacks and decide whether
 * the next automatic POI result may overwrite the location label.
 */
package com.dalvera.user.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvera.user.R;
import com.dalvera.user.adapter.AddressSelectAdapter;
import com.dalvera.user.adapter.HistoryAddressAdapter;
import com.dalvera.user.adapter.FragmentListAdapter;
import com.dalvera.user.base.BaseFragment;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.HistoryAddressBean;
import com.dalvera.user.bean.NearShopBean;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.mvp.view.AddressView;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.AppUtils;

import app.config.ApiConfig;
import app.callback.GenericCallback;
import app.callback.StringCallback;
import app.callback.LocationCallback;
import app.order.AddressEmptyFragment;
import app.order.AddressFragment;
import app.http.ApiRequest;
import app.presenter.LocationPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAddressActivity extends BaseStatusBarActivity implements AddressView, View.OnClickListener {
    private LatLng currentLatLng;
    private AMapLocationUtils locationUtils;
    private AMap aMap;
    private MapView mapView;
    private ImageView centerImage;
    private TextView locationText;
    private ImageView clearButton;
    private EditText detailAddressEdit;
    private RelativeLayout closeButton;
    private LinearLayout contactLayout;
    private EditText nameEdit, mobileEdit;
    private TextView cityText;
    private TextView submitButton;
    private String currentCity;
    private String poiTitle = "";
    private RelativeLayout defaultLayout;
    private RelativeLayout addLayout;
    private LinearLayout bakeToMeLayout;

    /**
     * Read from the intent in initData. When it is 0, onCameraChanged leaves the label to the POI
     * list; any other value makes it show the reverse-geocoded address.
     */
    private int enterType = 0;
    private int addressId = 0;
    private List<NearShopBean> nearShops = new ArrayList<>();
    /**
     * Holds the point and names returned to the caller on submit. onCameraChanged writes into it
     * without a null check, so it must exist before the first camera callback; initData creates
     * it.
     */
    private ProjectLocation selectedLocation;
    private TextView nearbyTab, historyTab;
    private View nearbyIndicator, historyIndicator;
    private ViewPager viewPager;
    private List<BaseFragment> fragments;

    /**
     * Starts true and is set to false by the first non-empty POI list. While it is true,
     * onCameraChanged (with enterType 0) blanks the label and onLocating does not show the loading
     * text.
     */
    private boolean hasSelectedPoi = true;
    private boolean addressPicked;
    private String selectedCity;
    private LocationPresenter presenter;
    private AddressSelectAdapter nearPoiAdapter;
    private List<Map<String, Object>> nearPoiList;
    private List<MarkerOptions> markers;
    /**
     * Cleared by a tap in the nearby list so that one later auto-fill leaves the tapped name in
     * the label. onShowNearPoi sets it back to true after that.
     */
    private boolean autoSelectFirst = true;
    private boolean poiSelected = false; // 搜索列表是否选择
    // 为false时，忽略下一次附近POI的自动填充
    private boolean ignoreNextLocate = true;
    private boolean historySelected;
    private String receiveName = "";
    private String receiveMobile = "";
    private String addressText = "";
    private String subAddress = "";
    private String locationString = "";
    // 地址是否是选择后的
    private boolean locationPickerOpened;


    private SwipeBackLayout swipeBackLayout;

    /**
     * Position 0 highlights the nearby tab and any other value highlights the history tab, each
     * time also switching the pager. The page-change listener calls this as well, so swiping and
     * tapping keep the tabs in step.
     */
    private void selectTab(int pos) {
        if (pos == 0) {
            nearbyTab.setTextColor(getResources().getColor(R.color.txt_orange));
            nearbyIndicator.setBackgroundColor(getResources().getColor(R.color.txt_orange));
            historyTab.setTextColor(getResources().getColor(R.color.gray20));
            historyIndicator.setBackgroundColor(Color.TRANSPARENT);
            viewPager.setCurrentItem(0);
        } else {
            nearbyTab.setTextColor(getResources().getColor(R.color.gray20));
            nearbyIndicator.setBackgroundColor(Color.TRANSPARENT);
            historyTab.setTextColor(getResources().getColor(R.color.txt_orange));
            historyIndicator.setBackgroundColor(getResources().getColor(R.color.txt_orange));
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Starts a locate with the address text and location string taken from the intent. Results
     * come back through this activity's AddressView callbacks.
     */
    private void loadAddressInfo() {
        presenter.locateCurrent(GetAddressActivity.this, addressText, locationString);
    }


    /**
     * Turns off the built-in zoom controls, location button and location layer, so the centre pin
     * is the only marker of the chosen point. Camera change events go to the presenter.
     */
    private void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);// 是否可触发定位并显示定位层
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // 定位样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnCameraChangeListener(presenter);
    }

    @Override
    protected int getLayoutID() {
        // Adjust-pan moves the window up when the keyboard opens instead of resizing the layout
        // that holds the map.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return R.layout.activity_select_address_news;
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Returns early when the window's soft input mode is state-hidden or nothing has focus,
        // because the hide call needs the focused view's window token.
        if (!(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)) {
            if (getWindow().getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void initData() {

        markers = new ArrayList<>();
        new ArrayList<>();
        // Defaults to 0 when the caller passes no enterType.
        enterType = getIntent().getIntExtra("enterType", 0);
        if (selectedLocation == null) {
            selectedLocation = new ProjectLocation();
        }
        // The activity is passed both as the context and as the AddressView that receives the
        // presenter's callbacks.
        presenter = new LocationPresenter(this, this, enterType);
        selectedCity = getIntent().getStringExtra("city");
        // The saved city from preferences, or "" if none is stored. It is what the city label
        // shows and what submit sends.
        currentCity = AppUtils.PrefsHelper.getString("city", "");

        addressText = getIntent().getStringExtra("address");
        subAddress = getIntent().getStringExtra("sub_address");
        receiveName = getIntent().getStringExtra("name");
        receiveMobile = getIntent().getStringExtra("mobile");
        locationString = getIntent().getStringExtra("location");
        Log.e("GetAddressActivity", "receive_location: " + locationString);
        // An empty location string means the caller gave no point, so the device is located and
        // the camera moves there. Otherwise the fields are filled from the extras and the camera
        // moves to the parsed point.
        if (locationString.equals("")) {
            locationUtils.requestLocation(new LocationCallback() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener listener, String adCode) {
                    currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
                }

                @Override
                public void onError(String error) {
                    ToastUtils.showShortToast(GetAddressActivity.this, error);

                }

                @Override
                public void onRegeocodeResult(RegeocodeResult result, String cityCode) {
                    // Location is stopped once the first reverse-geocode result arrives, so this
                    // is a one-shot fix.
                    locationUtils.stopLocation();
                }
            });

        } else {
            locationText.setText(addressText);
            detailAddressEdit.setText(subAddress);
            nameEdit.setText(receiveName);
            mobileEdit.setText(receiveMobile);
            Log.e("GetAddressActivity", "receive_location: " + locationString);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AppUtils.parseLatLng(locationString), 16));
        }


        fragments = new ArrayList<>();
        // Index 0 is the nearby POI list and index 1 is the history list. onShowNearPoi, the
        // history callback and selectTab all use these indexes.
        fragments.add(new AddressEmptyFragment());
        fragments.add(new AddressFragment());
        cityText.setText(currentCity);
        loadAddressInfo();
        viewPager.setAdapter(new FragmentListAdapter<>(getSupportFragmentManager(), fragments));
        presenter.loadHistoryAddresses(new GenericCallback<List<HistoryAddressBean>>() {
            @Override
            public void onError(String message) {
                if (!TextUtils.isEmpty(message)) {
                    showMessage(message);
                }
            }

            @Override
            public void onSuccess(final List<HistoryAddressBean> addresses, String message) {
                // A null or empty history leaves the history tab without an adapter.
                if (addresses == null || addresses.size() <= 0) {
                    return;
                }

                ListView lv = ((AddressFragment) fragments.get(1)).getListView();
                // The fragment's list view can still be null if its view has not been created yet;
                // in that case the history list is not bound.
                if (lv == null) {
                    return;
                }
                getLActivity();
                lv.setAdapter(new HistoryAddressAdapter(GetAddressActivity.this, addresses));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            String address = addresses.get(position).address;
                            String ext_address = addresses.get(position).ext_address;
                            addressId = addresses.get(position).addr_id;
                            // history_location is a JSON array in [lng, lat] order. For example,
                            // "[116.4,39.9]" gives lat 39.9 from index 1 and lng 116.4 from index
                            // 0.
                            JSONArray array = new JSONArray(addresses.get(position).history_location);
                            double lat = array.getDouble(1);
                            double lng = array.getDouble(0);
                            selectedLocation.poiname = address;
                            selectedLocation.lat = lat;
                            selectedLocation.lng = lng;
                            locationText.setText(address);
                            addressPicked = true;
                            poiSelected = true;
                            historySelected = true;
                            detailAddressEdit.setText(ext_address);
                            hideKeyboard();
                            LatLng latLng = new LatLng(lat, lng);
                            // Moving the camera leads to another POI list. Setting this to false
                            // makes onShowNearPoi skip that next auto-fill, so the history address
                            // stays in the label.
                            ignoreNextLocate = false;
                            moveToLatLng(latLng.latitude, latLng.longitude);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initView() {
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.mMapView);
        // 创建地图
        mapView.onCreate(null);
        aMap = mapView.getMap();
        //去除logo
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup container = (ViewGroup) mapView.getChildAt(0);
                View containers = container.getChildAt(1);
                //找到logo控件，并将其隐藏
                containers.setVisibility(View.GONE);
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        initMap();
        // The application context is used so the location helper does not hold this activity.
        locationUtils = new AMapLocationUtils(getApplicationContext());
        closeButton = (RelativeLayout) findViewById(R.id.rl_closse);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        centerImage = (ImageView) findViewById(R.id.iv_center);

        viewPager = (ViewPager) findViewById(R.id.vp_content);
        historyTab = (TextView) findViewById(R.id.tv_history_show);
        nearbyTab = (TextView) findViewById(R.id.tv_nearby_show);
        cityText = (TextView) findViewById(R.id.tv_city);
        nearbyIndicator = findViewById(R.id.view_line_1);
        historyIndicator = findViewById(R.id.view_line_2);

        mapView = (MapView) findViewById(R.id.mMapView);
        nearPoiList = new ArrayList<>();
        centerImage = (ImageView) findViewById(R.id.iv_center);
        locationText = (TextView) findViewById(R.id.tv_location_show);

        detailAddressEdit = (EditText) findViewById(R.id.et_address_show);
        contactLayout = (LinearLayout) findViewById(R.id.ll_contact);
        mobileEdit = (EditText) findViewById(R.id.et_receive_mobile);
        nameEdit = (EditText) findViewById(R.id.et_receive_name);

        defaultLayout = (RelativeLayout) findViewById(R.id.ll_default);
        addLayout = (RelativeLayout) findViewById(R.id.rl_plus);
        bakeToMeLayout = (LinearLayout) findViewById(R.id.ll_bake_to_me);

    }

    @Override
    public void onNearShopsLoaded(JSONObject result) {
        if (result == null) {
            return;
        }
        try {
            // Clears the map overlays and the marker list before the new shop list is read.
            aMap.clear();
            markers.clear();
            nearShops = JSON.parseArray(result.optString("list"), NearShopBean.class);
            if (nearShops == null) {
                return;
            }
            for (int i = 0; i < nearShops.size(); i++) {
                String original_location = nearShops.get(i).location;
                JSONArray array = new JSONArray(original_location);
                double lat = array.getDouble(1);
                double lng = array.getDouble(0);
                LatLng latLng = new LatLng(lat, lng);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void listener() {
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        historyTab = (TextView) findViewById(R.id.tv_history_show);
        nearbyTab.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        historyTab.setOnClickListener(this);
        locationText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        // Registers the presenter as the camera listener again. The presenter is only assigned in
        // initData, so this registration points at it only if that has already run.
        aMap.setOnCameraChangeListener(presenter);
        contactLayout.setOnClickListener(this);
        defaultLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        bakeToMeLayout.setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the location picker started with request code 12345. The chosen
        // ProjectLocation replaces the current one, the detail line is cleared and the camera
        // moves to the chosen point.
        if (requestCode == 12345 && data != null) {
            try {
                selectedLocation = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
                locationText.setText(selectedLocation.poiname);
                poiSelected = true;
                detailAddressEdit.setText("");
                currentCity = selectedLocation.city;
                hideKeyboard();
                LatLng latLng = new LatLng(selectedLocation.lat, selectedLocation.lng);
                // Keeps the POI list produced by this camera move from overwriting the picked
                // name.
                ignoreNextLocate = false;
                moveToLatLng(latLng.latitude, latLng.longitude);
                // locationString is rebuilt from the picked coordinates, so submitAddress posts
                // the new point and not the one from the intent.
                locationString = AppUtils.formatLatLngJson(selectedLocation.lat + "", selectedLocation.lng + "");
            } catch (Exception e) {
                //强行捕获
            }
        } else if (requestCode == 1685 && data != null) {
            String city = data.getStringExtra("city");
            currentCity = city;
        } else if (requestCode == 1688 && data != null) {
            String phoneResult = data.getStringExtra("name");
            String mobile = data.getStringExtra("phone");
            nameEdit.setText(phoneResult);
            mobileEdit.setText(mobile);

        } else if (resultCode == 2020 && data != null) {
            addressText = data.getStringExtra("selected_address");
            locationString = data.getStringExtra("selected_location");
            receiveName = data.getStringExtra("selected_name");
            receiveMobile = data.getStringExtra("selected_mobile");
            subAddress = data.getStringExtra("selected_sub_address");
            locationText.setText(addressText);
            detailAddressEdit.setText(subAddress);
            mobileEdit.setText(receiveMobile);
            nameEdit.setText(receiveName);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AppUtils.parseLatLng(locationString), 16));

        }

    }

    @Override
    public void onClick(View view) {
        // One intent is shared by the cases that start the picker or the edit screen. The other
        // cases ignore it.
        Intent it = new Intent();
        switch (view.getId()) {
            case R.id.rl_closse:
                finish();
                break;

            case R.id.tv_history_show:
                selectTab(1);
                break;

            case R.id.tv_nearby_show:
                selectTab(0);
                break;

            case R.id.tv_location_show:
                getLActivity();
                it.setClass(this, GetLocationActivity.class);
                it.putExtra("address", poiTitle);
                it.putExtra("city", selectedCity);
                // The current nearby POI list is passed to the picker. Lists built in
                // onRegeocodeResult are ArrayLists of HashMaps, so they can be sent as a
                // Serializable extra.
                it.putExtra("list", (Serializable) nearPoiList);
                it.putExtra("type", 0);
                startActivityForResult(it, 12345);
                // Passing 0 for both animations opens the picker without a transition.
                overridePendingTransition(0, 0);
                // 地址是否是选择后的
                locationPickerOpened = true;
                break;

            case R.id.iv_clear:
                locationText.setText("");
                locationText.setHint("");
                break;

            case R.id.img_request:
                presenter.locateCurrent(GetAddressActivity.this, addressText, locationString);
                break;

            case R.id.ll_contact:
                // On Android M and later, a missing contacts permission triggers a permission
                // request and returns without opening the contacts screen, so the user has to tap
                // again once the permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(GetAddressActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                                this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                1);
                        return;
                    }
                }
                getLActivity();
                startActivityForResult(new Intent(this, PhoneBook.class), 1688);
                break;
            case R.id.ll_default:
                it.setClass(this, EditAddressActivity.class);
                startActivityForResult(it, 2020);
                break;
            // Checks the fields in a fixed order: address, detail, mobile empty, mobile length,
            // then name. Only the first failure is shown. A 10-digit mobile such as "1380013800"
            // is rejected; 11 or more characters pass.
            case R.id.rl_plus:
                String address = locationText.getText().toString().trim();
                String sub_address = detailAddressEdit.getText().toString().trim();
                String mobile = mobileEdit.getText().toString().trim();
                String name = nameEdit.getText().toString().trim();
                if (address.equals("")) {
                    ToastUtils.showShortToast(this, "请输入地址！");
                } else if (sub_address.equals("")) {
                    ToastUtils.showShortToast(this, "");
                } else if (mobile.equals("")) {
                    ToastUtils.showShortToast(this, "请输入手机号！");
                } else if (mobile.length() < 11) {
                    ToastUtils.showShortToast(this, "手机号不能小于11位!");
                } else if (name.equals("")) {
                    ToastUtils.showShortToast(this, "请输入联系人！");
                } else {
                    submitAddress(address, sub_address, mobile, name);
                }
                break;
            // Returns the chosen address to the caller instead of saving it. Name, mobile, mobile
            // length and detail are checked in that order, and a point is required; latitude and
            // longitude are boxed values, so null means no point was set.
            case R.id.tv_submit: {
                hideKeyboard();
                String subAddressInput = detailAddressEdit.getText().toString();
                receiveName = nameEdit.getText().toString();
                receiveMobile = mobileEdit.getText().toString();
                if (receiveName.equals("")) {
                    ToastUtils.showShortToast(this, "请输入联系人");
                    return;
                }
                if (receiveMobile.equals("")) {
                    ToastUtils.showShortToast(this, "请输入手机号");
                    return;
                }
                if (receiveMobile.length() < 11) {
                    ToastUtils.showShortToast(this, "手机号不能小于11位!");
                    return;
                }
                if (subAddressInput.length() <= 0) {
                    showMessage("");
                    return;
                }
                if (selectedLocation != null && selectedLocation.lng != null && selectedLocation.lat != null) {
                    String locationName = locationText.getText().toString();
                    if (!TextUtils.isEmpty(locationName) && !locationName.startsWith("")
                            && !locationName.contains("正在获取位置")) {
                        Intent result = new Intent();
                        if (subAddressInput.equals("")) {
                            selectedLocation.address = locationText.getText().toString();
                        } else {
                            // Joins the label and the detail line, for example "Park Plaza" and
                            // "Room 5" become "Park Plaza - Room 5".
                            selectedLocation.address = locationText.getText().toString() + " - " + subAddressInput;
                            selectedLocation.sub_address = subAddressInput;
                        }
                        selectedLocation.city = currentCity;
                        result.putExtra("selectd_location_key", selectedLocation);
                        result.putExtra("addr_id", addressId);
                        result.putExtra("city", currentCity);
                        result.putExtra("receive_name", receiveName);
                        result.putExtra("receive_mobile", receiveMobile);
                        // The result code 12345 is set here, and the caller receives the location,
                        // the history address id (0 unless a history item was picked), the city,
                        // name and mobile.
                        setResult(12345, result);
                        finish();
                        break;
                    }
                    ToastUtils.showShortToast(this, "");
                }
                return;
            }
            case R.id.ll_bake_to_me:
                // Locates the device once and recentres the camera at zoom 16. The resulting
                // camera change refreshes the label and the POI list through the presenter.
                locationUtils.requestLocation(new LocationCallback() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener listener, String adCode) {
                        currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtils.showShortToast(GetAddressActivity.this, error);

                    }

                    @Override
                    public void onRegeocodeResult(RegeocodeResult result, String cityCode) {
                        locationUtils.stopLocation();
                    }
                });
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location helper is stopped before the map is destroyed, so no late location callback
        // touches a destroyed map.
        locationUtils.stopLocation();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView has to receive the activity's lifecycle calls to pause and resume its rendering.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void showError(String error) {
        // A null error falls back to the generic service error string.
        if (error == null) {
            showMessage(getString(R.string.service_errer));
        } else {
            showMessage(error);
        }
    }

    @Override
    public void onLocating() {
        if (poiSelected) {
            poiSelected = false;
            return;
        }
        if (!hasSelectedPoi) {
            locationText.setText("正在获取位置...");
        }
    }

    @Override
    public void onShowNearPoi(final List<Map<String, Object>> list) {
        Log.e("GetAddressActivity", "onShowNearPoi: " + list);
        if (list == null || list.size() < 1) {
            return;
        }
        hasSelectedPoi = false;
        nearPoiList = list;
        ListView lv = ((AddressEmptyFragment) fragments.get(0)).getListView();
        nearPoiAdapter = new AddressSelectAdapter(this, list);
        lv.setAdapter(nearPoiAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedLocation == null) {
                    selectedLocation = new ProjectLocation();
                }
                poiSelected = true;
                autoSelectFirst = false;
                addressPicked = true;
                // The keys "name", "latitude" and "longitude" are the ones onRegeocodeResult
                // writes. The coordinates are stored as Double and read back through their string
                // form.
                String poiname = list.get(position).get("name").toString();
                double lat = Double.valueOf(list.get(position).get("latitude").toString());
                double lng = Double.valueOf(list.get(position).get("longitude").toString());
                selectedLocation.poiname = poiname;
                selectedLocation.lat = lat;
                selectedLocation.lng = lng;
                selectedLocation.city = currentCity;
                locationText.setText(poiname);
                historySelected = true;
                LatLng latLng = new LatLng(lat, lng);
                // Together with the cleared autoSelectFirst, this keeps the tapped name through
                // the lists that follow the camera move.
                ignoreNextLocate = false;
                moveToLatLng(latLng.latitude, latLng.longitude);
                hideKeyboard();
            }
        });
        // Consumes a one-time skip set after a history, list or picker choice. Returning here also
        // leaves locationPickerOpened unchanged.
        if (!ignoreNextLocate) {
            ignoreNextLocate = true;
            return;
        }
        // The first POI becomes the selected location unless the picker was just opened, so a
        // plain camera move always keeps selectedLocation in step with the nearest POI.
        if (list.size() > 0 && !locationPickerOpened) {
            if (selectedLocation == null) {
                selectedLocation = new ProjectLocation();
            }
            String poiname = list.get(0).get("name").toString();
            double lat = Double.valueOf(list.get(0).get("latitude").toString());
            double lng = Double.valueOf(list.get(0).get("longitude").toString());
            selectedLocation.poiname = poiname;
            selectedLocation.lat = lat;
            selectedLocation.lng = lng;
            selectedLocation.city = currentCity;
            // hasSelectedPoi was cleared at the top of this method, so while autoSelectFirst is
            // true the label gets the first POI name. The flag is then reset to true, which means
            // only one list after a tap leaves the label alone.
            if (autoSelectFirst) {
                if (hasSelectedPoi) {
                    locationText.setText("");
                    locationText.setHint("");
                    hasSelectedPoi = false;
                } else {
                    locationText.setText(poiname + "");
                }
            }
            autoSelectFirst = true;
        }
        // Reached only when the list was not skipped above, so one picker launch suppresses
        // exactly one auto-fill.
        locationPickerOpened = false;
    }

    @Override
    public void onCameraChanged(final LatLng target, CameraPosition position, final String regeoAddress,
                                final String city) {
        // Recentres on the reported target at zoom 16 and copies its coordinates into the selected
        // location before anything else reads them.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 16));
        selectedLocation.lat = target.latitude;
        selectedLocation.lng = target.longitude;
        aMap.clear();
        centerImage.setVisibility(View.VISIBLE);
        if (enterType == 0) {
            if (hasSelectedPoi) {
                locationText.setText("");
                locationText.setHint("");
            }
        } else {
            locationText.setText(regeoAddress);
        }
        // Only the part before the first "-" is used as the search keyword. For example,
        // "Chaoyang-Road 1" searches "Chaoyang" around the new point.
        if (regeoAddress.contains("-")) {
            String[] splited = regeoAddress.split("-");
            presenter.searchPoi(splited[0], selectedLocation.lat, selectedLocation.lng);
        } else {
            presenter.searchPoi(regeoAddress, selectedLocation.lat, selectedLocation.lng);
        }
    }

    @Override
    public void onRegeocodeResult(RegeocodeResult result) {
        try {
            if (nearPoiList != null) {
                // The old list is cleared in place before a new list object is built.
                nearPoiList.clear();
            }
            List<Map<String, Object>> nearPoi = new ArrayList<>();
            List<PoiItem> poiList = result.getRegeocodeAddress().getPois();
            if (poiList != null && poiList.size() > 0) {
                // The first POI title is kept as the default text passed to the location picker.
                poiTitle = poiList.get(0).getTitle();
                for (int i = 0; i < poiList.size(); i++) {
                    // A single POI without coordinates stops the whole conversion, so no list is
                    // shown for that result.
                    if (poiList.get(i).getLatLonPoint() == null) {
                        return;
                    }
                    String poiname = poiList.get(i).getTitle();
                    String mcity = poiList.get(i).getCityName();
                    StringBuilder sb = new StringBuilder();
                    // City and snippet are joined with no separator; for example "Beijing" and "1
                    // Main St" give "Beijing1 Main St".
                    sb.append(mcity + "").append(poiList.get(i).getSnippet());
                    String address = sb.toString();
                    double lng = poiList.get(i).getLatLonPoint().getLongitude();
                    double lat = poiList.get(i).getLatLonPoint().getLatitude();
                    Map<String, Object> map = new HashMap<>();
                    map.put("city", mcity + "");
                    map.put("name", poiname + "");
                    map.put("address", address + "");
                    map.put("longitude", lng);
                    map.put("latitude", lat);
                    nearPoi.add(map);
                }
                onShowNearPoi(nearPoi);

            }
        } catch (Exception e) {

        }
    }


    private void moveToLatLng(double latitude, double longitude) {
        // Overlays are cleared first. The camera move that follows reaches the presenter through
        // the registered camera listener, like a user drag.
        aMap.clear();
        if (aMap != null) {
            LatLng mLatLng = new LatLng(latitude, longitude);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 16));
        }
    }

    /**
     * Posts the entered address as a new saved address. The token comes from the "key" preference,
     * defaulting to "0". The location field is the current locationString (from the intent, a
     * history pick or the picker), not the map centre. city_id and is_default are sent as fixed
     * values.
     */
    private void submitAddress(String address, String sub_address, String mobile, String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("address", address);
        map.put("sub_address", sub_address);
        map.put("location", locationString);
        map.put("mobile", mobile);
        map.put("linkman", name);
        map.put("city", currentCity);
        map.put("city_id", "95");
        map.put("is_default", "0");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user-address/add-address", map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // The server message is shown whether or not the code is "0". A body that is
                    // not JSON is only logged, and a request error is ignored.
                    String code = jo.optString("code");
                    String result = jo.optString("message");
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(GetAddressActivity.this, result);
                    } else {
                        ToastUtils.showShortToast(GetAddressActivity.this, result);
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
