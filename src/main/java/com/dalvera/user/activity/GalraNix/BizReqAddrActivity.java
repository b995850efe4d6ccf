/*
 * Map screen where the user picks an address and returns it to the caller. On creation it requests
 * the device's position, shows that address and centres the map at zoom 16. The user can replace
 * the choice through the search screen (request 12345), change the city through the city picker
 * (request 1685), or jump back to the current position. Reverse-geocode results from
 * LocationPresenter overwrite the choice with the first nearby POI. Submit returns the location,
 * addr_id and city with result code 12345.
 */
package com.dalvera.user.activity.GalraNix;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvera.user.R;
import com.dalvera.user.activity.CityActivity;
import com.dalvera.user.activity.GetLocationActivity;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.mvp.view.AddressView;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.LocationCallback;
import app.presenter.LocationPresenter;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 地图选点
 */

public class BizReqAddrActivity extends AppCompatActivity implements AddressView, View.OnClickListener {
    /**
     * closeLayout, submitView, searchView, locationView, cityView and myLocationLayout are routed
     * to onClick by bindListeners.
     */
    private RelativeLayout closeLayout, myLocationLayout;
    private ImageView searchView, centerImage;
    private TextView submitView, cityView, locationView;
    /**
     * Last coordinate the camera was moved to by a location callback.
     */
    private LatLng latLng;
    private MapView mapView;
    private AMap aMap;
    private String cityName;
    /**
     * Passed to the search screen as its "address" extra.
     */
    private String address = "";
    /**
     * The address being built; the location callback, the search result and onRegeocodeResult all
     * write it, and submit returns it.
     */
    private ProjectLocation location;
    /**
     * Read from the intent and handed on to LocationPresenter.
     */
    private int enterType = 0;
    /**
     * City from the caller's intent; it only feeds the search screen, while cityName is what gets
     * shown and returned.
     */
    private String initialCity;
    /**
     * Nothing in this class changes it, so submit returns addr_id as 0.
     */
    private int addressId = 0;
    private LocationPresenter mapPresenter;
    private AMapLocationUtils locationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_req_addr);
        //沉浸式状态栏
        setStatusBar(getResources().getColor(R.color.white));
        // Order matters: initData uses locationUtils, locationView and aMap, which initView sets,
        // and bindListeners hands the map the mapPresenter that initData creates.
        initView();
        initData();
        bindListeners();
    }



    private void initView() {
        mapView = findViewById(R.id.mMapView);

        // MapView needs the activity lifecycle forwarded to it; passing null restores no saved map
        // state.
        mapView.onCreate(null);

        aMap = mapView.getMap();

        // Runs after the first layout pass and hides the second child of the map's first child
        // group. It then removes itself so it runs only once. The casts assume that view
        // structure; a different one would throw here.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ((ViewGroup) mapView.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Needs aMap, so it must follow getMap.
        setupMap();

        locationUtils = new AMapLocationUtils(getApplicationContext());

        closeLayout = findViewById(R.id.rl_closse);
        searchView = findViewById(R.id.iv_search);
        submitView = findViewById(R.id.tv_submit);
        centerImage = findViewById(R.id.iv_center);
        cityView = findViewById(R.id.tv_city);
        mapView = findViewById(R.id.mMapView);

        centerImage = findViewById(R.id.iv_center);
        locationView = findViewById(R.id.tv_location_show);
        myLocationLayout = findViewById(R.id.ll_bake_to_me);
    }

    /**
     * Luminance runs from 0.0 to 1.0; white gives 1.0, so a white bar counts as light and gets
     * dark icons.
     */
    private boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    private void bindListeners() {
        closeLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        locationView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        // Camera moves go to the presenter, which reports back through AddressView callbacks such
        // as onRegeocodeResult; setupMap's earlier registration ran before mapPresenter existed.
        aMap.setOnCameraChangeListener(mapPresenter);
        myLocationLayout.setOnClickListener(this);
    }

    private void initData() {
        enterType = getIntent().getIntExtra("enterType", 0);
        // Ensures the location callback below has an object to fill even before any search result
        // arrives.
        if (location == null) {
            location = new ProjectLocation();
        }
        mapPresenter = new LocationPresenter(this, this, enterType);
        initialCity = getIntent().getStringExtra("city");
        // cityName starts from the saved "city" preference, or empty when none is saved.
        cityName = AppUtils.PrefsHelper.getString("city", "");
        // The first fix fills address and coordinates, shows the address and centres the map at
        // zoom 16. Updates stop only when a reverse-geocode result arrives.
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener mOnLocationChangedListener, String cityCode) {
                location.address = aMapLocation.getAddress();
                locationView.setText(location.address);
                location.lng = aMapLocation.getLongitude();
                location.lat = aMapLocation.getLatitude();
                latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            }

            @Override
            public void onError(String errorInfo) {
                ToastUtils.showShortToast(BizReqAddrActivity.this, errorInfo);
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult result, String msg) {
                locationUtils.stopLocation();
            }
        });
        cityView.setText(cityName);
        loadData();
    }

    private void loadData() {
    }

    /**
     * clear removes every marker and overlay from the map before the camera moves to lat and lng
     * at zoom 16.
     */
    private void moveToLatLng(double lat, double lng) {
        aMap.clear();
        if (aMap != null) {
            LatLng cameraSposition = new LatLng(lat, lng);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraSposition, 16));
        }
    }

    /**
     * The built-in zoom controls, location button and location marker are all turned off, so
     * position is shown only by where the camera points.
     */
    private void setupMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyleNew = new MyLocationStyle();
        myLocationStyleNew.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyleNew);
        aMap.setOnCameraChangeListener(mapPresenter);
    }

    /**
     * Hides the soft keyboard only when the window is not already set to keep it hidden and some
     * view has focus, since the window token comes from that view.
     */
    public void hideKeyboard() {
        InputMethodManager mInputKeyBoard = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getWindow().getCurrentFocus() != null) {
                mInputKeyBoard.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 12345 is the search screen; a null data intent, as on cancel, is ignored.
        if (requestCode == 12345 && data != null) {
            try {
                // location is replaced before anything that can fail, so a missing extra leaves it
                // null with the exception swallowed, and submit then returns without a result.
                location = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
                locationView.setText(location.address);
                // The searched place's city becomes the city returned on submit.
                cityName = location.city;
                hideKeyboard();
                LatLng latLng = new LatLng(location.lat, location.lng);
                moveToLatLng(latLng.latitude, latLng.longitude);
            } catch (Exception ignored) {
            }
        } else if (requestCode == 1685 && data != null) {
            // Request 1685 is the city picker; only cityName changes here, so neither cityView nor
            // the map is updated.
            cityName = data.getStringExtra("city");
        }
    }

    @Override
    public void onClick(View view) {
        Intent mIntent = new Intent();
        switch (view.getId()) {
            case R.id.iv_search:
                mIntent.setClass(this, GetLocationActivity.class);
                mIntent.putExtra("address", address);
                mIntent.putExtra("city", initialCity);
                mIntent.putExtra("type", 0);
                // 12345 is matched in onActivityResult; overridePendingTransition(0, 0) turns off
                // the open animation.
                startActivityForResult(mIntent, 12345);
                overridePendingTransition(0, 0);
                break;
            case R.id.rl_closse:
                finish();
                break;
            case R.id.tv_submit:
                hideKeyboard();
                // Submit needs coordinates; without them it returns silently.
                if (location == null || location.lng == null || location.lat == null) {
                    return;
                }
                String address = locationView.getText().toString();
                // Rejects empty text and the placeholder prompts shown while the address is still
                // loading.
                if (TextUtils.isEmpty(address) || address.startsWith("请稍等") || address.contains("正在获取位置")) {
                    ToastUtils.showShortToast(this, "请选择地址!");
                    return;
                }
                mIntent = new Intent();
                // Copies the city picker's choice into the returned location, so it overrides the
                // city the search result set.
                location.city = cityName;
                mIntent.putExtra("selectd_location_key", location);
                mIntent.putExtra("addr_id", addressId);
                mIntent.putExtra("city", cityName);
                // Result code 12345 rather than RESULT_OK, so the caller must check for this
                // value.
                setResult(12345, mIntent);
                finish();
                break;
            case R.id.tv_city:
                mIntent = new Intent();
                mIntent.setClass(this, CityActivity.class);
                mIntent.putExtra("type", 0);
                startActivityForResult(mIntent, 1685);
                break;
            case R.id.ll_bake_to_me:
                // Only recentres the camera at zoom 16; location and the shown address are left
                // for the presenter's reverse-geocode result to update.
                locationUtils.requestLocation(new LocationCallback() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener mOnLocationChangedListener, String cityCode) {
                        latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    }

                    @Override
                    public void onError(String errorInfo) {
                        ToastUtils.showShortToast(BizReqAddrActivity.this, errorInfo);
                    }

                    @Override
                    public void onRegeocodeResult(RegeocodeResult result, String msg) {
                        locationUtils.stopLocation();
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates still running if no reverse-geocode result arrived, then forwards
        // destroy to the MapView.
        locationUtils.stopLocation();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onNearShopsLoaded(JSONObject jo) {
    }

    @Override
    public void onShowNearPoi(List<Map<String, Object>> list) {
    }

    @Override
    public void showError(String result) {
    }

    /**
     * Takes the first nearby POI as the choice, using its snippet as the address and its own
     * coordinates rather than the camera centre; an empty or null POI list leaves location
     * unchanged.
     */
    @Override
    public void onRegeocodeResult(RegeocodeResult regeocodeResult) {
        List<PoiItem> poiItemList = regeocodeResult.getRegeocodeAddress().getPois();
        if (poiItemList != null && poiItemList.size() > 0) {
            location.address = poiItemList.get(0).getSnippet();
            locationView.setText(location.address);
            location.lng = poiItemList.get(0).getLatLonPoint().getLongitude();
            location.lat = poiItemList.get(0).getLatLonPoint().getLatitude();
        }
    }

    @Override
    public void onLocating() {
    }

    @Override
    public void onCameraChanged(LatLng latLng, CameraPosition currentPosition, String ProvinceName, String CityName) {
    }

    /**
     * Applies only on API 23 and above; lower versions keep the default bar. Setting the
     * visibility flags replaces any others on the decor view. White, for example, selects the
     * light-bar flag for dark icons.
     */
    public void setStatusBar(int color) {
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);
            if (isLightColor(color)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }
}
