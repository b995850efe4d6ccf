/*
 * Shows a map for booking a substitute driver. At start it locates the user once, centres the map,
 * fills the start address and loads a weather tip; each time the screen resumes it reloads the
 * unfinished-order ticker. Start and destination come back from picker screens through
 * onActivityResult, or from the saved last destination. Once both address texts are non-empty, the
 * payment screen opens with both coordinates, both addresses and the city. The start and end
 * fields are shared state written by location callbacks, picker results and the history shortcut,
 * so whichever ran last supplies the values sent on.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvera.user.R;
import com.dalvera.user.adapter.UnfinishOrderMarqueeAdapter;
import com.dalvera.user.bean.NearShopBean;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.bean.UnfinishOrderBean;
import com.dalvera.user.bean.WeatherBean;
import com.dalvera.user.customizeview.MTView;
import com.dalvera.user.mvp.view.LocationCallbackView;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.SounceUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.ActivityStackManager;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.getui.GeTuiListenerHolder;
import com.dalvera.user.getui.TransmitMessageListener;
import com.igexin.sdk.message.GTTransmitMessage;
import com.stx.xmarqueeview.XMarqueeView;

import app.config.ApiConfig;
import app.callback.LocationCallback;
import app.callback.StringCallback;
import app.http.ApiRequest;
import app.presenter.LocationPresenter2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the view callback target for LocationPresenter2 (camera
 * moves, nearby drivers, reverse geocoding) and as a push-message listener.
 */
public class SubstituteDriverActivity extends SwipeBackActivity implements View.OnClickListener, LocationCallbackView, TransmitMessageListener {

    private MapView mapView;
    private AMap aMap;
    /**
     * Tracks whether the weather tip text is currently shown; flipped on each tap of the weather
     * icon.
     */
    private Boolean weatherVisible = false;
    private MTView weatherTip;
    private WeatherBean weatherInfo;
    private ImageView weatherIcon;
    private RelativeLayout weatherLayout;
    private TextView timeText;
    private TextView locationText;
    private TextView startAddressText;
    private TextView endAddressText;
    private TextView historyAddressText; //历史地址
    private AMapLocationUtils locationUtils;
    /**
     * Keeps the instance that makes the first location request, because locationUtils is replaced
     * right after that request and onDestroy must still stop this one.
     */
    private AMapLocationUtils firstLocationUtils;
    private LatLng currentLatLng;
    private ProjectLocation poiLocation;
    /**
     * Rebuilt as an empty list on every nearby-driver refresh; markers go straight onto the map
     * instead.
     */
    private List<MarkerOptions> markerOptions;
    private LocationPresenter2 presenter;
    private XMarqueeView marquee;
    private UnfinishOrderMarqueeAdapter orderAdapter;
    /**
     * The adapter gets this same list instance, so it is cleared and refilled in place rather than
     * reassigned; reassigning would leave the adapter holding the old list.
     */
    private List<UnfinishOrderBean> unfinishOrders = new ArrayList<>();
    private RelativeLayout orderingLayout;
    /**
     * Replaced wholesale with each parsed provider list, after being cleared.
     */
    private List<NearShopBean> nearShops = new ArrayList<>();
    /**
     * Start and end values begin empty and are overwritten by location fixes, picker results or
     * the history shortcut; the *Location strings hold the output of AppUtils.formatLatLngJson.
     */
    private String startAddress = "";
    private String startLocation = "";
    private String endAddress = "";
    private String endLocation = "";
    /**
     * Stays null until the first location fix or reverse-geocode result arrives, so a picker
     * opened earlier receives a null city extra.
     */
    private String city;
    /**
     * Last chosen destination, read from preferences in initData and written again whenever a new
     * destination is picked.
     */
    private String historyEndLocation = "";
    private String historyEndAddress = "";
    /**
     * Counter bumped on every nearby-driver refresh; each image load captures the value it started
     * with and adds its marker only if no newer refresh has begun since.
     */
    private int providerGeneration = 0;

    /**
     * Posts the saved token and a "[lng,lat]" location string. On code "0" with a data object it
     * parses a WeatherBean and shows the icon and tip only when an image URL is present. A missing
     * data object hides the layout, and any other code leaves the layout as it was.
     */
    private void getWeatherInfo(String location) {
        final HashMap<String, String> postUrl = new HashMap<>();
        // Falls back to "0" when no token has been saved.
        postUrl.put("access_token", AppUtils.PrefsHelper.getString("key","0"));
        postUrl.put("location",location);
        postUrl.put("api_version", "1.1");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "site/get-approval-info20", postUrl, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    String code=jsonObject.optString("code");
                    String msg=jsonObject.optString("message");
                    // optString returns an empty string when "code" is absent, so such a response
                    // is treated like a failure code.
                    if (code .equals("0")) {
                        if (jsonObject.optJSONObject("data")!=null){
                            weatherInfo = JSON.parseObject(jsonObject.optString("data"), WeatherBean.class);
                            if (weatherInfo.img!=null){
                                ImageLoaderUtils.displayImageWithPlaceholder(weatherInfo.img,weatherIcon,SubstituteDriverActivity.this,0);
                                weatherTip.setText("    "+weatherInfo.msg+"     ");
                                weatherLayout.setVisibility(View.VISIBLE);
                            }
                        }else{
                            weatherLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the weather layout keeps its current
                    // visibility.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(SubstituteDriverActivity.this,error);
            }
        });
    }

    /**
     * Needs presenter, aMap and the views to exist already, so onCreate calls it after initView
     * and setupMap.
     */
    private void initData() {
        poiLocation = new ProjectLocation();
        // Both objects are built only for their constructors' effect; no reference to either is
        // kept.
        new SounceUtils(this);
        new GeTuiListenerHolder(this);
        locationUtils = new AMapLocationUtils(getApplicationContext());
        firstLocationUtils = locationUtils;
        // First fix: moves the camera, hands the city and location to the presenter, and fills the
        // start fields. Example: latitude 30.5, longitude 114.3 gives locationjson "[114.3,30.5]",
        // with longitude first.
        locationUtils.requestLocation(new LocationCallback(){
            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener, String error) {
                String poiName = location.getPoiName();
                currentLatLng = new LatLng(location.getLatitude(),location.getLongitude());
                // Zoom level 16, the same level the relocate button uses.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,16));
                String locationjson = "[" + location.getLongitude() + "," + location.getLatitude() + "]";
                presenter.updateLocation(location.getCity(),locationjson);
                city = location.getCity();
                startLocation = AppUtils.formatLatLngJson(location.getLatitude()+"",location.getLongitude()+"");
                startAddress = location.getAddress();
                startAddressText.setText(Html.fromHtml("从<font color=\"#E95F02\">"+location.getPoiName()+"</font>出发"));
                // 获取该位置的天气图标
                if(!AppUtils.PrefsHelper.getString("key","").equals("")){
                    getWeatherInfo(locationjson);
                }
            }

            @Override
            public void onError(String result) {
                ToastUtils.showShortToast(SubstituteDriverActivity.this,result);
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String error) {
                //停止单次定位
                firstLocationUtils.stopLocation();
                // Only the first POI is used; with no POIs, poiLocation keeps its earlier values.
                List<PoiItem> poiItemList = regeocodeResult.getRegeocodeAddress().getPois();
                if(poiItemList != null && poiItemList.size() > 0){
                    PoiItem poiItem = poiItemList.get(0);
                    poiLocation.address = poiItem.getTitle();
                    LatLonPoint point = poiItem.getLatLonPoint();
                    poiLocation.lat = point.getLatitude();
                    poiLocation.lng = point.getLongitude();
                    poiLocation.poiname = poiItem.getTitle();
                }
            }
        });

        // The presenter receives camera changes; it was created in initView, which is why that
        // call must come first.
        aMap.setOnCameraChangeListener(presenter);
        // A fresh, idle instance replaces locationUtils, so later stop calls on locationUtils do
        // not touch the initial request; onDestroy stops both instances.
        locationUtils = new AMapLocationUtils(getApplicationContext());

        // 设置历史目的地
        historyEndAddress = AppUtils.PrefsHelper.getString("driver_end_address", "");
        // The saved coordinates are read only when a saved address exists, and the shortcut is
        // hidden otherwise, so a GONE view cannot be clicked with empty history.
        if (!TextUtils.isEmpty(historyEndAddress)) {
            historyEndLocation = AppUtils.PrefsHelper.getString("driver_end_location", "");
            historyAddressText.setText(historyEndAddress);
            historyAddressText.setVisibility(View.VISIBLE);
        } else {
            historyAddressText.setVisibility(View.GONE);
        }

    }

    private void initView() {
        // Created before everything else because initData registers it as the camera listener and
        // calls updateLocation on it.
        presenter = new LocationPresenter2(this,this);
        marquee = (XMarqueeView) findViewById(R.id.marquee);
        orderingLayout = (RelativeLayout) findViewById(R.id.rl_ordering);
        weatherIcon = (ImageView) findViewById(R.id.img_get_weather);
        weatherTip = (MTView) findViewById(R.id.mtview);
        weatherLayout = (RelativeLayout) findViewById(R.id.ll_get_weather);
        timeText = (TextView) findViewById(R.id.tv_time);
        locationText = (TextView) findViewById(R.id.tv_location_show);
        startAddressText = (TextView) findViewById(R.id.tv_start_address);
        endAddressText = (TextView) findViewById(R.id.tv_end_address);
        historyAddressText = findViewById(R.id.tv_history_address);
        historyAddressText.setOnClickListener(this);
        // 天气提示
        weatherIcon.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_location).setOnClickListener(this);
        findViewById(R.id.tv_driver_safety).setOnClickListener(this);
        findViewById(R.id.rl_start_address).setOnClickListener(this);
        findViewById(R.id.rl_end_address).setOnClickListener(this);
        findViewById(R.id.tv_stock_address).setOnClickListener(this);

        //创建适配器
        orderAdapter = new UnfinishOrderMarqueeAdapter(unfinishOrders,this,3);
        //绑定适配器
        marquee.setAdapter(orderAdapter);
    }

    /**
     * Turns off the map's own location layer and buttons; the activity moves the camera itself
     * from its location callbacks.
     */
    private void setupMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false); //不显示缩放控件
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * 接收请求结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result codes 2020 (address editor), 2001 (start pick) and 2002 (end
        // pick), each guarded against a null Intent.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The address editor returns a ready location string, and its address is built by
            // joining two extras, e.g. "A" + "B" gives "AB".
            if (resultCode == 2020 && data != null) {
                endLocation = data.getStringExtra("selected_location");
                endAddress = data.getStringExtra("selected_address") + data.getStringExtra("selected_sub_address");
                endAddressText.setText(endAddress);
                // 保存选择的目的地
                AppUtils.PrefsHelper.putString("driver_end_location", endLocation);
                AppUtils.PrefsHelper.putString("driver_end_address", endAddress);
                // Auto-continues to payment only when both visible address texts are non-empty;
                // otherwise the user picks the other end first.
                if (!TextUtils.isEmpty(startAddressText.getText()) && !TextUtils.isEmpty(endAddressText.getText())) {
                    // 自己调用的编辑目的地
                    Intent intent = new Intent();
                    intent.setClass(this, SubstituteDriverPayActivity.class);
                    intent.putExtra("start_location", startLocation);
                    intent.putExtra("end_location", endLocation);
                    intent.putExtra("start_address", startAddress);
                    intent.putExtra("end_address", endAddress);
                    intent.putExtra("city", city);
                    startActivity(intent);
                }
            }
            if (resultCode == 2001 && data != null) {

                // The picker returns a ProjectLocation under this key; its lat and lng are
                // formatted the same way as a location fix.
                ProjectLocation projectLocation = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
                startLocation = AppUtils.formatLatLngJson(projectLocation.lat + "", projectLocation.lng + "");
                // The display address is the POI name followed directly by its address, with no
                // separator.
                startAddress = projectLocation.poiname + projectLocation.address;
                startAddressText.setText(Html.fromHtml("从<font color=\"#E95F02\">" + startAddress + "</font>出发"));
                if (!TextUtils.isEmpty(startAddressText.getText()) && !TextUtils.isEmpty(endAddressText.getText())) {
                    Intent intent = new Intent();
                    intent.setClass(this, SubstituteDriverPayActivity.class);
                    intent.putExtra("start_location", startLocation);
                    intent.putExtra("end_location", endLocation);
                    intent.putExtra("start_address", startAddress);
                    intent.putExtra("end_address", endAddress);
                    intent.putExtra("city", city);
                    startActivity(intent);
                }
            }
            if (resultCode == 2002 && data != null) {

                ProjectLocation projectLocation = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
                endLocation = AppUtils.formatLatLngJson(projectLocation.lat + "", projectLocation.lng + "");
                // Built the same way as the start branch, then persisted like the editor branch so
                // it becomes the next history destination.
                endAddress = projectLocation.poiname + projectLocation.address;
                endAddressText.setText(endAddress);
                // 保存选择的目的地
                AppUtils.PrefsHelper.putString("driver_end_location", endLocation);
                AppUtils.PrefsHelper.putString("driver_end_address", endAddress);
                if (!TextUtils.isEmpty(startAddressText.getText()) && !TextUtils.isEmpty(endAddressText.getText())) {
                    Intent intent = new Intent();
                    intent.setClass(this, SubstituteDriverPayActivity.class);
                    intent.putExtra("start_location", startLocation);
                    intent.putExtra("end_location", endLocation);
                    intent.putExtra("start_address", startAddress);
                    intent.putExtra("end_address", endAddress);
                    intent.putExtra("city", city);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
        }

    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, DriverLeftActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by every case; only the branches that launch something set its
        // target.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.img_get_weather:
                // Shows or hides only the tip text; the icon stays visible.
                if (weatherVisible) {
                    weatherTip.setVisibility(View.GONE);
                } else {
                    weatherTip.setVisibility(View.VISIBLE);
                }
                weatherVisible = !weatherVisible;
                break;

            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_location:
                // Each tap creates a new instance and stores it in locationUtils, so the stop call
                // in its reverse-geocode callback stops the newest request. This path skips
                // presenter.updateLocation and the weather refresh.
                locationUtils = new AMapLocationUtils(getApplicationContext());
                locationUtils.requestLocation(new LocationCallback(){
                    @Override
                    public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener, String error) {
                        currentLatLng = new LatLng(location.getLatitude(),location.getLongitude());
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,16));
                        startAddressText.setText(Html.fromHtml("从<font color=\"#E95F02\">"+location.getPoiName()+"</font>出发"));
                        city = location.getCity();
                        startLocation = AppUtils.formatLatLngJson(location.getLatitude()+"",location.getLongitude()+"");
                        startAddress = location.getAddress();
                    }

                    @Override
                    public void onError(String result) {
                        ToastUtils.showShortToast(SubstituteDriverActivity.this,result);
                    }

                    @Override
                    public void onRegeocodeResult(RegeocodeResult regeocodeResult, String error) {
                        //停止单次定位
                        locationUtils.stopLocation();
                    }
                });

                break;

            case R.id.tv_driver_safety:
                intent.setClass(this, SubstituteDriverSafetyActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_start_address:
                intent.setClass(this, GetLocationActivity.class);
                intent.putExtra("city", city);
                intent.putExtra("type", 5);
                // onActivityResult treats a result code of 2001 as a new start point.
                startActivityForResult(intent, 2001);
                break;
            case R.id.rl_end_address:
                intent.setClass(this, GetLocationActivity.class);
                intent.putExtra("city", city);
                intent.putExtra("type", 6);
                // onActivityResult treats a result code of 2002 as a new destination.
                startActivityForResult(intent, 2002);
                break;
            case R.id.tv_stock_address:
                intent.setClass(this, EditAddressActivity.class);
                startActivityForResult(intent, 2020);
                break;
            case R.id.tv_history_address:
                // Copies the saved destination into the end fields, then continues to payment
                // under the same both-texts-non-empty rule as the picker results.
                endAddressText.setText(historyEndAddress);
                endAddress = historyEndAddress;
                endLocation = historyEndLocation;
                if (!TextUtils.isEmpty(startAddressText.getText()) && !TextUtils.isEmpty(endAddressText.getText())) {
                    intent.setClass(this, SubstituteDriverPayActivity.class);
                    intent.putExtra("start_location", startLocation);
                    intent.putExtra("end_location", endLocation);
                    intent.putExtra("start_address", startAddress);
                    intent.putExtra("end_address", endAddress);
                    intent.putExtra("city", city);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /*****************************************生命周期******************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: mapView.onCreate must run before getMap, and initView and setupMap must
        // run before initData uses presenter and aMap.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substitute_driver);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        mapView = (MapView) findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Runs once after the first layout. It hides the second child of the map's first child
        // view group, then removes itself so it does not run on every layout pass.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //hide map bottom control
                ViewGroup viewGroup = (ViewGroup) mapView.getChildAt(0);
                View bottomView = viewGroup.getChildAt(1);
                bottomView.setVisibility(View.GONE);
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        setupStatusBar();
        initView();
        // Registers this screen with the shared activity stack.
        ActivityStackManager.getInstance().addActivity(this);
        setupMap();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        firstLocationUtils.stopLocation();
        locationUtils.stopLocation();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }


    /**
     * 调用onResume()
     * 初始化个推
     * 加载未完成订单
     */
    @Override
    protected void onResume() {
        Log.e("---life-------", "onResume");
        super.onResume();
        mapView.onResume();
        new GeTuiListenerHolder(this);
        unfinishOrders.clear();
        loadUnfinishedOrders();
    }

    /**
     * 获取未完成订单
     */
    private void loadUnfinishedOrders() {
        final HashMap<String, String> postUrl = new HashMap<>();
        postUrl.put("access_token", AppUtils.PrefsHelper.getString("key","0"));
        postUrl.put("api_version", "1.3");
        postUrl.put("is_biz", "3");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/get-underway-order", postUrl, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    String code=jsonObject.optString("code");
                    String msg=jsonObject.optString("message");
                    if (code .equals("0")) {
                        JSONObject data=jsonObject.optJSONObject("data");
                        String show_status=data.optString("show_status");
                        JSONArray show_data=data.optJSONArray("show_data");
                        if(show_status.equals("true")){
                            orderingLayout.setVisibility(View.VISIBLE);
                            for (int i=0;i<show_data.length();i++){
                                UnfinishOrderBean order = JSON.parseObject(show_data.get(i).toString(),UnfinishOrderBean.class);
                                // Orders with a sum of "0" are left out of the ticker.
                                if (!order.getSum().equals("0") ){
                                    unfinishOrders.add(order);
                                }
                            }
                            Log.e("TAG", "unfinishOrderList: "+unfinishOrders);
                            Log.e("TAG", "unfinishOrderList.size: "+unfinishOrders.size());
                            // Must run after the list is filled so the marquee rebuilds from the
                            // new contents.
                            marquee.onChanged();//在从服务器获取到数据后再调用此函数
                            // A single order stays static; any other count, including zero, starts
                            // the flipping.
                            if (unfinishOrders.size() == 1){
                                marquee.stopFlipping();
                            }else {
                                marquee.startFlipping();
                            }
                        }else{
                            orderingLayout.setVisibility(View.GONE);
                        }
                    }else {
                        orderingLayout.setVisibility(View.GONE);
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



    private void setupStatusBar() {
        // setStatusBarColor exists only from Lollipop onward, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 透明状态栏
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // 状态栏字体设置为黑色
            com.dalvera.user.utils.StatusBarUtils.setLightStatusBar(this);
        }

    }



    @Override
    public void onCameraMoving() {
        locationText.setText("正在搜索附近代驾...");
        timeText.setVisibility(View.GONE);
    }


    @Override
    public void showNearbyProviders(JSONObject jsonObject) {
        try {
            String list = jsonObject.optString("list");
            String time_text=jsonObject.optString("min_time_text");
            String shop_icon=jsonObject.optString("shop_icon");
            if(nearShops!=null&&nearShops.size()>0){
                nearShops.clear();
            }
            if (!TextUtils.isEmpty(list)) {
                nearShops = JSON.parseArray(list, NearShopBean.class);
                Iterator<NearShopBean> iterator = nearShops.iterator();
                while (iterator.hasNext())
                {
                    NearShopBean nearShop = iterator.next();
                    // The iterator's remove is used so the list can shrink while it is being
                    // walked without a ConcurrentModificationException.
                    if (nearShop.getCate_id()!=null&&!nearShop.getCate_id().equals("144")){
                        iterator.remove();//使用迭代器的删除方法删除
                    }
                }
                // Removes every existing marker before the new set is loaded, and the generation
                // bump right after it stops loads still running from earlier refreshes from
                // re-adding stale markers.
                aMap.clear();
                providerGeneration++;
                final int generation = providerGeneration;
                markerOptions = new ArrayList<>();
                markerOptions.clear();
                if(nearShops.size()>0){
                    locationText.setText("附近有" + nearShops.size() + "位代驾");
                    timeText.setVisibility(View.VISIBLE);
                    timeText.setText(time_text);
                }else{
                    locationText.setText("附近暂无代驾");
                    timeText.setVisibility(View.GONE);
                }


                for (int i = 0; i < nearShops.size(); i++) {

                    Log.e("TAG", "photo_url: " + nearShops.get(i).getShop_icon());

                    final String temp1=  nearShops.get(i).location;
                    String temp2 = temp1;
                    // Strips quotes so quoted numbers parse, e.g. ["114.3","30.5"] becomes
                    // [114.3,30.5]: index 1 is latitude 30.5 and index 0 is longitude 114.3.
                    if(temp1.contains("\"")){
                        temp2 = temp1.replace("\"","");
                    }
                    // A location that fails to parse throws JSONException, which ends the loop;
                    // providers after it get no marker.
                    JSONArray jsonArray=new JSONArray(temp2);
                    double lat=jsonArray.getDouble(1);
                    double lng=jsonArray.getDouble(0);
                    final LatLng latLng=new LatLng(lat, lng);
                    // Glide.with rejects an activity that is already destroyed, so no load starts
                    // once this screen is finishing.
                    if(!SubstituteDriverActivity.isActivityDestroyed(this)){
                        Glide.with(this)
                                .asBitmap()
                                .load(nearShops.get(i).getShop_icon())
                                .into(new SimpleTarget<Bitmap>(102, 115) {

                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // Drops icons that finish after a newer refresh has
                                        // already cleared the map.
                                        if (generation != providerGeneration) {
                                            return;
                                        }
                                        //执行成功的返回，如果是imageview的话，直接SetImageBitmap
                                        //resource是返回的bitmap
                                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resource);
                                        //init marker
                                        final MarkerOptions marker = new MarkerOptions()
                                                .position(latLng)
                                                .icon(bitmapDescriptor)
                                                .zIndex(0)
                                                .draggable(true);
                                        //add marker
                                        aMap.addMarker(marker);
                                    }
                                });
                    }else{
                        Log.e("debug","Activity is Destroy!");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showRegeocodeResult(RegeocodeResult regeocodeResult) {
        city = regeocodeResult.getRegeocodeAddress().getCity();
        startAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        List<PoiItem> poiItemList = regeocodeResult.getRegeocodeAddress().getPois();
        if (poiItemList != null && poiItemList.size() > 0) {
            PoiItem poiItem = poiItemList.get(0);
            poiLocation.address = poiItem.getTitle();
            LatLonPoint point = poiItem.getLatLonPoint();
            poiLocation.lat = point.getLatitude();
            poiLocation.lng = point.getLongitude();
            poiLocation.poiname = poiItem.getTitle();
            startAddressText.setText(Html.fromHtml("从<font color=\"#E95F02\">" + poiItem.getTitle() + "</font>出发"));
            startLocation = AppUtils.formatLatLngJson(point.getLatitude() + "", point.getLongitude() + "");
        }
    }

    @Override
    public void onLocationChanged(String id) {

    }

    @Override
    public void onSearchFailed(String online) {

    }

    @Override
    public void onTransmitMessage(GTTransmitMessage message) {
        // A null payload is ignored. Otherwise the bytes are decoded with the platform default
        // charset and parsed as JSON, and a non-JSON payload is only logged.
        byte[] payload = message.getPayload();
        String contect="";
        if (payload != null) {
            contect= new String(payload);
            try {
                JSONObject jsonObject=new JSONObject(contect);
                String inform_content = jsonObject.optString("inform_content");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
    /**
     * Treats null, finishing or destroyed as destroyed. isDestroyed exists only from API 17, so
     * older devices rely on the isFinishing check alone.
     */
    public static boolean isActivityDestroyed(Activity activity){
        if(activity == null){
            return true;
        }
        if(activity.isFinishing()){
            return true;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            if(activity.isDestroyed()){
                return true;
            }
        }
        return false;
    }
}
