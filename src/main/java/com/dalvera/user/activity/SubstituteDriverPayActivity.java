/*
 * Lets the user review, price and pay for a point-to-point driving service order on a map. Start
 * and end points arrive in the launching Intent as JSON coordinate arrays; initData turns them
 * into map markers, a nearby-provider request, a price request and a drive route search. Picking
 * new points, a coupon, a reward or a time in child screens comes back through onActivityResult,
 * which refreshes the shared price and location fields and repeats the same three requests.
 * Confirming takes a fresh location fix, builds the order bean, submits it, and only after the
 * server returns an order number does the pay dialog send prePayment through balance, Alipay or
 * WeChat.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.GalraNixMyCouponActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.HelpBuyCreateOrderBean;
import com.dalvera.user.bean.MarkerEventBean;
import com.dalvera.user.bean.NearShopBean;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PremiumPriceDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.customizedialog.TimeLoopPickDialog;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.ActivityStackManager;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ClickFilter;
import com.dalvera.user.utils.DecimalFormatter;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.DialogUtils;
import com.dalvera.user.utils.DriveRouteOverlay;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.config.ApiConfig;
import app.callback.InfoCallback;
import app.callback.LocationCallback;
import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.http.ApiRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubstituteDriverPayActivity extends SwipeBackActivity
        implements RouteSearch.OnRouteSearchListener, View.OnClickListener {
    /**
     * Replaced wholesale by the parsed list on each successful loadNearbyShops response; only its
     * size is read, to choose the text for minTimeText.
     */
    private List<NearShopBean> shopList = new ArrayList<>();
    /**
     * Holds exactly the start and end marker beans after each successful nearby-provider response,
     * rebuilt from empty each time so repeated loads never add duplicates.
     */
    private List<MarkerEventBean> markerEvents = new ArrayList<>();
    /**
     * Map markers created by showMarkers, each carrying its MarkerEventBean as its object so the
     * click listener can tell start from end.
     */
    private List<Marker> markers = new ArrayList<>();

    /**
     * Server order number, empty until submitOrder succeeds; prePayment and openOrderDetail both
     * rely on it being set first.
     */
    private String orderNo = "";
    private String startAddress = "";
    /**
     * Location strings are JSON arrays with longitude at index 0 and latitude at index 1, e.g.
     * "[116.40,39.90]" gives latitude 39.90 and longitude 116.40.
     */
    private String startLocation = "";
    private String endAddress = "";
    private String endLocation = "";

    private PayReq payRequest;
    private IWXAPI wxApi;
    private SelectPayDialog payDialog;
    private PremiumPriceDialog premiumDialog;
    private TimeLoopPickDialog timePickDialog;
    private String city;

    private MapView mapView;
    private AMap aMap;
    private RouteSearch routeSearch;
    /**
     * "0" stands for no coupon: the coupon result branch treats any other id as applied and resets
     * cardMoney to "0" otherwise.
     */
    private String cardId = "0";
    private String cardMoney = "0";

    /**
     * Reward amount from RewardActivity; rewardMoneyText is its formatted copy and stays "0" until
     * a reward is chosen, which is how fetchDrivePrice decides whether to add it to the shown
     * total.
     */
    private double rewardMoney = 0;
    private String rewardMoneyText = "0";
    /**
     * Price returned by the get-range20 request; it excludes the reward, and WeChat payment checks
     * it before paying.
     */
    private double servicePrice = 0;
    private String pricingModeA = "1";
    private String pricingModeB = "2";
    private TextView priceText, couponText, feeText, timeText, contentText;
    private MarkerEventBean startMarker;
    private MarkerEventBean endMarker;
    private AMapLocationUtils locationUtils;
    private LatLng currentLatLng;
    private LatLonPoint startPoint, endPoint;
    /**
     * Provider arrival text from loadNearbyShops, drawn on the start marker and passed to the
     * route overlay.
     */
    private String minTimeText = "";
    private String orderId;
    HelpBuyCreateOrderBean orderBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views and the RouteSearch must exist before initData fires requests whose
        // callbacks write to views and call routeSearch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substitute_driver_pay);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        mapView = findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Runs once after the first layout: it hides the map's built-in zoom view, the second
        // child of the map's first child, then unregisters itself so later layouts skip it.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup rl = (ViewGroup) mapView.getChildAt(0);
                View zoomView = rl.getChildAt(1);
                zoomView.setVisibility(View.GONE); //隐藏
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        initStatusBar();
        initView();
        ActivityStackManager.getInstance().addActivity(this);
        initMapSettings();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationUtils is only created when a location button is tapped, so it can still be null
        // here.
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
    }

    /**
     * Reads the four location and address extras plus the city, fills the start and end marker
     * beans, and starts the provider, price and route requests; a malformed location string throws
     * JSONException, skipping all three requests but still creating the dialogs and WeChat API
     * below.
     */
    private void initData() {
        startMarker = new MarkerEventBean();
        endMarker = new MarkerEventBean();
        startLocation = getIntent().getStringExtra("start_location");
        endLocation = getIntent().getStringExtra("end_location");
        startAddress = getIntent().getStringExtra("start_address");
        endAddress = getIntent().getStringExtra("end_address");
        city = getIntent().getStringExtra("city");
        try {
            // Index 1 is latitude and index 0 is longitude, so LatLonPoint receives (lat, lng) in
            // that order.
            JSONArray endLoc = new JSONArray(endLocation);
            endPoint = new LatLonPoint(endLoc.getDouble(1), endLoc.getDouble(0));
            new LatLng(endLoc.getDouble(1), endLoc.getDouble(0));
            JSONArray startLoc = new JSONArray(startLocation);
            startPoint = new LatLonPoint(startLoc.getDouble(1), startLoc.getDouble(0));
            new LatLng(startLoc.getDouble(1), startLoc.getDouble(0));
            startMarker.setEventCount(startAddress);
            startMarker.setLatitude(startLoc.getDouble(1) + "");
            startMarker.setLongitude(startLoc.getDouble(0) + "");
            endMarker.setEventCount(endAddress);
            endMarker.setLatitude(endLoc.getDouble(1) + "");
            endMarker.setLongitude(endLoc.getDouble(0) + "");
            // Three independent asynchronous requests; their callbacks may come back in any order
            // and each touches different fields or views.
            loadNearbyShops(startLocation);
            fetchDrivePrice(startLocation, endLocation, cardId, pricingModeA, pricingModeB);
            planDriveRoute(startPoint, endPoint);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        orderBean = new HelpBuyCreateOrderBean();
        premiumDialog = new PremiumPriceDialog(this);
        // The activity is the click listener for both dialogs, so their buttons are handled by the
        // shared onClick switch.
        premiumDialog.noText.setOnClickListener(this);
        premiumDialog.yesText.setOnClickListener(this);

        payDialog = new SelectPayDialog(this);
        payDialog.balanceLayout.setOnClickListener(this);
        payDialog.alipayLayout.setOnClickListener(this);
        payDialog.cancelText.setOnClickListener(this);
        payDialog.wechatLayout.setOnClickListener(this);
        // The WeChat API object must be registered here before startWeChatPay can send a PayReq
        // through it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    /**
     * 路径规划结果回调
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Only errorCode 1000 with a non-null, non-empty path list is drawn; any other result
        // leaves the map unchanged without a message.
        if (errorCode == 1000 && result != null && result.getPaths() != null) {
            if (result.getPaths().size() > 0) {
                // Only the first returned path is shown.
                final DrivePath drivePath = result.getPaths().get(0);
                if (drivePath == null) {
                    return;
                }
                DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(this, aMap, drivePath,
                        result.getStartPos(),
                        result.getTargetPos(), null);
                // Clears whatever this new overlay tracks before configuring it, then addToMap
                // draws it with plain lines, no node icons and the start and end icons,
                // minTimeText and the two addresses.
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.setNodeIconVisible(false);
                drivingRouteOverlay.setColorfulLine(false);
                drivingRouteOverlay.setMarkerInfo(R.drawable.start_send_gps_icon, R.drawable.end_send_gps_icon,
                        "", minTimeText, endAddress, startAddress);
                drivingRouteOverlay.addToMap();

            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * 规划驾车路线
     */
    public void planDriveRoute(LatLonPoint startLatlng, LatLonPoint endLatlng) {
        // A null start point skips the search; the end point is passed as is.
        if (startLatlng == null) {
            return;
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startLatlng, endLatlng);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                13,
                null, null, null);
        // Asynchronous: the result arrives in onDriveRouteSearched through the listener set in
        // initMapSettings.
        routeSearch.calculateDriveRouteAsyn(query);
    }

    /**
     * Draws one marker per bean, using a custom view from createMarkerView as the icon, and
     * installs a click listener that opens the location picker for the tapped point.
     */
    private void showMarkers(List<MarkerEventBean> markerEvents) {
        // Only the list is emptied; map markers are removed by the aMap.clear() calls made by the
        // callers that reload.
        markers.clear();
        Marker marker;
        for (int i = 0; i < markerEvents.size(); i++) {
            MarkerEventBean markerEvent = markerEvents.get(i);
            final MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromView(createMarkerView(this, markerEvent)))
                    .draggable(false);
            markerOptions.position(new LatLng(Double.parseDouble(markerEvent.getLatitude()),
                    Double.parseDouble(markerEvent.getLongitude())));
            marker = aMap.addMarker(markerOptions);
            marker.showInfoWindow();
            marker.setObject(markerEvent);
            markers.add(marker);
        }
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                MarkerEventBean markerEvent = (MarkerEventBean) marker.getObject();
                // An empty event time marks the end marker, so it opens the picker with type 6 and
                // request 2002; the start marker, which has the provider time, uses type 5 and
                // request 2001, and onActivityResult matches on these codes as result codes.
                if (TextUtils.isEmpty(markerEvent.getEventTime())){
                    Intent intent = new Intent();
                    intent.setClass(SubstituteDriverPayActivity.this, GetLocationActivity.class);
                    intent.putExtra("city", city);
                    intent.putExtra("type", 6);
                    startActivityForResult(intent, 2002);

                }else {
                    Intent intent = new Intent();
                    intent.setClass(SubstituteDriverPayActivity.this, GetLocationActivity.class);
                    intent.putExtra("city", city);
                    intent.putExtra("type", 5);
                    startActivityForResult(intent, 2001);
                }
                // Returning false keeps the map's default marker-click behaviour.
                return false;
            }
        });
    }

    private void initView() {
        priceText = (TextView) findViewById(R.id.tv_pay_price);
        couponText = (TextView) findViewById(R.id.tv_pay_coupon);
        feeText = (TextView) findViewById(R.id.tv_pay_fee);
        timeText = (TextView) findViewById(R.id.tv_pay_time);
        contentText = (TextView) findViewById(R.id.tv_pay_content);

        findViewById(R.id.tv_confirm_payment).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.iv_pay_location).setOnClickListener(this);
        findViewById(R.id.rl_pay_price).setOnClickListener(this);
        findViewById(R.id.ll_pay_coupon).setOnClickListener(this);
        findViewById(R.id.rl_pay_fee).setOnClickListener(this);
        findViewById(R.id.tv_driver_safety).setOnClickListener(this);
        findViewById(R.id.rl_pay_time).setOnClickListener(this);
        findViewById(R.id.rl_pay_content).setOnClickListener(this);
    }


    private void initStatusBar() {
        // Transparent status bars need API 21 and up; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            com.dalvera.user.utils.StatusBarUtils.setLightStatusBar(this);
        }
    }

    /**
     * 初始化AMap对象
     */
    private void initMapSettings() {

        // Disables the built-in zoom and my-location controls and hides the location dot; location
        // is requested on demand through AMapLocationUtils instead.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        final MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 14));
        Context mContext = getApplicationContext();
        try {
            // RouteSearch creation can throw AMapException; if it does, routeSearch stays null and
            // planDriveRoute cannot run.
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }

    }


    /**
     * 支付宝
     *
     * @param aliPayInfo 支付宝支付信息
     */
    public void startAliPay(String aliPayInfo) {
        PayUtils.pay2(this, aliPayInfo);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(final String resultInfo) {
                // "9000" goes to the success path, which opens the order detail; "6001" is the
                // cancel path and any other value the failure path, and both of those close this
                // screen.
                if ("9000".equals(resultInfo)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showShortToast(SubstituteDriverPayActivity.this, "支付成功！");
                            openOrderDetail(orderNo);
                        }
                    });

                } else if (resultInfo.equals("6001")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showShortToast(SubstituteDriverPayActivity.this, "用户中途取消");
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showShortToast(SubstituteDriverPayActivity.this, "支付失败");
                            finish();
                        }
                    });
                }
            }
        });
    }


    /**
     * 微信支付
     */
    public void startWeChatPay(String payinfo) {
        try {
            // The progress dialog from submitOrder is closed before any early exit, so a parse
            // failure does not leave it spinning.
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            JSONObject jsonObject = new JSONObject(payinfo);
            String appId = jsonObject.getString("appid");
            final String noncestr = jsonObject.getString("noncestr");
            final String prepackage = jsonObject.getString("package");
            final String partnerId = jsonObject.getString("partnerid");
            final String prepayId = jsonObject.getString("prepayid");
            final String timestamp = jsonObject.getString("timestamp");
            final String sign = jsonObject.getString("sign");
            // Converts yuan to whole cents after rounding to two places: 0.004 formats to "0.00",
            // gives 0 and shows the amount error; 12.3 gives 1230 and proceeds.
            int fee = (int) (formatPrice(servicePrice) * 100);
            if (fee > 0) {
                // App.startCount is set to 4 before the request is sent.
                App.startCount = 4;
                payRequest = new PayReq();
                payRequest.appId = appId;
                payRequest.partnerId = partnerId;
                payRequest.prepayId = prepayId;
                payRequest.packageValue = prepackage;
                payRequest.nonceStr = noncestr;
                payRequest.timeStamp = timestamp;
                List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                signParams.add(new BasicNameValuePair("appid", payRequest.appId));
                signParams.add(new BasicNameValuePair("noncestr", payRequest.nonceStr));
                signParams.add(new BasicNameValuePair("package", payRequest.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payRequest.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payRequest.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payRequest.timeStamp));
                // The signature comes straight from the server response; the request is sent with
                // it unchanged.
                payRequest.sign = sign;
                wxApi.sendReq(payRequest);
            } else {
                ToastUtils.showShortToast(this, "金额错误,请返回重试!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * One handler for the screen's own buttons and both dialogs; the Intent is created up front
     * and only used by the branches that start another screen.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_zfb:
                payDialog.dismiss();
                // The third argument is the payment id: "3" for Alipay, "4" for WeChat and "1" for
                // balance, matching the branches in prePayment.
                prePayment(orderNo, cardId, "3");
                break;
            case R.id.tv_wx:
                payDialog.dismiss();
                prePayment(orderNo, cardId, "4");
                break;
            case R.id.tv_ye:
                payDialog.dismiss();
                prePayment(orderNo, cardId, "1");
                break;
            // Cancelling payment leaves the created order unpaid and opens the order list with the
            // wait_pay flag.
            case R.id.tv_cancel:
                payDialog.dismiss();
                intent.setClass(SubstituteDriverPayActivity.this, OrderIndexActivity.class);
                intent.putExtra("WaitPay", "wait_pay");
                startActivity(intent);
                break;
            case R.id.tv_driver_safety:
                intent.setClass(this, SubstituteDriverSafetyActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_pay_location:
                // A new location helper is created on each tap; the fix recentres the camera at
                // zoom 14 and aMap.clear() removes the route and markers, and the helper stops
                // once reverse geocoding returns.
                locationUtils = new AMapLocationUtils(getApplicationContext());
                locationUtils.requestLocation(new LocationCallback() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener mListener, final String citycode) {
                        currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 14));
                        aMap.clear();

                    }

                    @Override
                    public void onRegeocodeResult(RegeocodeResult poiResult, String errorMsg) {
                        locationUtils.stopLocation();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        ToastUtils.showShortToast(SubstituteDriverPayActivity.this, errorMsg);
                    }
                });
                break;
            case R.id.tv_confirm_payment:
                // Rapid repeat taps are rejected before a new location request, so one burst
                // cannot submit several orders.
                if (ClickFilter.isFastClick()) {
                    ToastUtils.showShortToast(this, "请勿连续点击!");
                    return;
                }
                locationUtils = new AMapLocationUtils(getApplicationContext());
                locationUtils.requestLocation(new LocationCallback() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener mListener, String citycode) {
                        // Stops after the first fix, so this callback builds and submits the order
                        // only once per tap.
                        locationUtils.stopLocation();
                        orderBean.city_name = city;
                        orderBean.order_from = "1";
                        orderBean.user_mobile = AppUtils.PrefsHelper.getString("mobile", "");
                        // The user's current position goes into user_location, while start and end
                        // keep the chosen points.
                        orderBean.user_location = AppUtils.formatLatLngJson("" + aMapLocation.getLatitude(), "" + aMapLocation.getLongitude());
                        orderBean.user_address = "";
                        orderBean.start_location = startLocation;
                        orderBean.start_address = startAddress;
                        orderBean.start_mobile = AppUtils.PrefsHelper.getString("mobile", "");
                        orderBean.start_linkman = AppUtils.PrefsHelper.getString("nickname", "");
                        orderBean.end_location = endLocation;
                        orderBean.end_address = endAddress;
                        orderBean.end_mobile = AppUtils.PrefsHelper.getString("mobile", "");
                        orderBean.end_linkman = AppUtils.PrefsHelper.getString("nickname", "");
                        // An empty content box falls back to a fixed default description.
                        if (TextUtils.isEmpty(contentText.getText().toString())) {
                            orderBean.content = "示例代驾";
                        } else {
                            orderBean.content = contentText.getText().toString();
                        }
                        // Uses the time saved by applyPickedTime; when none was saved the default
                        // is the current time in epoch seconds, so the value can take either form.
                        orderBean.service_time = AppUtils.PrefsHelper.getString("order_time", "" + (System.currentTimeMillis() / 1000));
                        orderBean.weight = "";
                        orderBean.weight_price = "";
                        orderBean.bulkd = "";
                        orderBean.bulkd_price = "";
                        orderBean.card_id = cardId;
                        // Reward and coupon values are sent as strings alongside servicePrice,
                        // which excludes the reward.
                        orderBean.first_fee = rewardMoney + "";
                        orderBean.card_price = cardMoney;
                        orderBean.service_price = servicePrice + "";
                        orderBean.order_img_ids = null;
                        submitOrder(orderBean);
                    }

                    @Override
                    public void onRegeocodeResult(RegeocodeResult poiResult, String errorMsg) {
                    }

                    @Override
                    public void onError(String errorMsg) {
                        ToastUtils.showShortToast(SubstituteDriverPayActivity.this, errorMsg);
                    }
                });
                break;
            // Confirming the premium resubmits the same bean with whatever servicePrice holds now,
            // which the re-price request started on 64019 may already have updated.
            case R.id.premium_btn_yes:
                premiumDialog.dismiss();
                orderBean.service_price = "" + servicePrice;
                submitOrder(orderBean);
                break;
            case R.id.premium_btn_no:
                premiumDialog.dismiss();
                break;
            case R.id.ll_pay_coupon:
                // The shown price is the string set by fetchDrivePrice or onActivityResult; "0.00"
                // is the only value blocked here.
                String money = priceText.getText().toString().trim();
                if (money.equals("0.00")) {
                    ToastUtils.showShortToast(SubstituteDriverPayActivity.this, "金额小于0");
                    return;
                }
                intent.setClass(SubstituteDriverPayActivity.this, GalraNixMyCouponActivity.class);
                // Rebuilds the amount the coupon screen sees: shown 27.00 plus coupon 5 gives
                // 32.0, minus reward 2.00 gives 30.0.
                if (!cardMoney.equals("")) {
                    money = String.valueOf(Double.parseDouble(money) + Double.parseDouble(cardMoney));
                }
                if (!rewardMoneyText.equals("0")) {
                    money = String.valueOf(Double.parseDouble(money) - Double.parseDouble(rewardMoneyText));
                }
                Log.e("TAG", "money: " + money);
                intent.putExtra("total_money", money);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 2015);
                break;
            case R.id.rl_pay_price:
                intent.setClass(SubstituteDriverPayActivity.this, PriceDetailActivity.class);
                intent.putExtra("start_location", startLocation);
                intent.putExtra("end_location", endLocation);
                intent.putExtra("card_id", cardId);
                intent.putExtra("fee", rewardMoney + "");
                intent.putExtra("card_money", cardMoney);
                intent.putExtra("order_type", "139");
                startActivity(intent);
                break;
            case R.id.rl_pay_fee:
                intent.setClass(SubstituteDriverPayActivity.this, RewardActivity.class);
                // Passes the reward-free service price to RewardActivity; its chosen amount
                // returns through request 3003.
                intent.putExtra("moneys", servicePrice);
                startActivityForResult(intent, 3003);
                break;
            case R.id.rl_pay_time:
                // The picker reports a day label plus hour and minute strings, handled by
                // applyPickedTime.
                TimeLoopPickDialog.Builder builder = new TimeLoopPickDialog.Builder(this);
                builder.setTimeListener(new InfoCallback() {
                    @Override
                    public void onInfo(String date, String hours, String minute) {
                        applyPickedTime(date, hours, minute);
                    }
                });
                timePickDialog = builder.create();
                timePickDialog.show();
                break;
            case R.id.rl_pay_content:
                showContentDialog(SubstituteDriverPayActivity.this);
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Each branch re-derives dependent state; the whole body sits in a catch-all, so a missing
     * extra or null data fails without changing the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The reward branch checks request 3003 and result 3004; with servicePrice 20 and
            // reward 5 the sum 25.0 is formatted for the price view, and with no price yet only
            // the reward is shown.
            if (requestCode == 3003 && resultCode == 3004) {
                rewardMoney = data.getDoubleExtra("money", 0);//打赏的钱
                rewardMoneyText = DecimalFormatter.formatTwoDecimals(rewardMoney + "");
                if (servicePrice != 0) {
                    Double totalPrice = servicePrice + rewardMoney;
                    priceText.setText(DecimalFormatter.formatTwoDecimals(totalPrice + ""));
                } else {
                    priceText.setText(rewardMoneyText);

                }
                feeText.setText("¥" + rewardMoneyText);
            } else if (resultCode == 2015 && data != null) {
                cardId = data.getStringExtra("card_id");
                cardMoney = data.getStringExtra("card_money");
                // Any card id other than "0" is shown as an applied discount; "0" restores the
                // hint and zeroes cardMoney.
                if (!cardId.equals("0")) {
                    couponText.setText("已优惠 -" + cardMoney);
                    couponText.setTextColor(Color.parseColor("#E95F02"));
                } else {
                    couponText.setText("点击此处查询优惠券");
                    couponText.setTextColor(Color.parseColor("#9E9B9C"));
                    cardMoney = "0";
                }
                // Re-prices with the new coupon id so the server applies it to servicePrice.
                fetchDrivePrice(startLocation, endLocation, cardId, pricingModeA, pricingModeB);
            } else if (resultCode == 2001 && data != null) {  //选取起始位置
                final ProjectLocation currentLocation = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
                // The picked point is turned into the same JSON array form and parsed back exactly
                // as in initData, keeping startPoint and startMarker in step with startLocation.
                startLocation = AppUtils.formatLatLngJson("" + currentLocation.lat, "" + currentLocation.lng);
                startAddress = currentLocation.poiname + currentLocation.address;
                try {
                    JSONArray startLoc = new JSONArray(startLocation);
                    startPoint = new LatLonPoint(startLoc.getDouble(1), startLoc.getDouble(0));
                    new LatLng(startLoc.getDouble(1), startLoc.getDouble(0));
                    startMarker.setEventCount(startAddress);
                    startMarker.setLatitude(startLoc.getDouble(1) + "");
                    startMarker.setLongitude(startLoc.getDouble(0) + "");
                } catch (JSONException e) {
                }
                // The map is cleared before the provider and route requests redraw markers and the
                // route for the new point.
                aMap.clear();
                loadNearbyShops(startLocation);
                fetchDrivePrice(startLocation, endLocation, cardId, pricingModeA, pricingModeB);
                planDriveRoute(startPoint, endPoint);
            } else if (resultCode == 2002 && data != null) {  //选取终点位置
                final ProjectLocation currentLocation = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
                endLocation = AppUtils.formatLatLngJson("" + currentLocation.lat, "" + currentLocation.lng);
                endAddress = currentLocation.poiname + currentLocation.address;
                try {
                    JSONArray endLoc = new JSONArray(endLocation);
                    endPoint = new LatLonPoint(endLoc.getDouble(1), endLoc.getDouble(0));
                    new LatLng(endLoc.getDouble(1), endLoc.getDouble(0));
                    endMarker.setEventCount(endAddress);
                    endMarker.setLatitude(endLoc.getDouble(1) + "");
                    endMarker.setLongitude(endLoc.getDouble(0) + "");
                } catch (JSONException e) {
                }
                aMap.clear();
                // Providers are reloaded around the start point even when only the end point
                // changed, since the provider search uses the start location.
                loadNearbyShops(startLocation);
                fetchDrivePrice(startLocation, endLocation, cardId, pricingModeA, pricingModeB);
                planDriveRoute(startPoint, endPoint);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns the picker's day label into a date string and saves "date HH:mm:00" under order_time
     * for the order submit to read.
     */
    private void applyPickedTime(String date, String hours, String minute) {
        String dateOrder = "";
        switch (date) {
            case "今天":
                dateOrder = AppUtils.formatDate(System.currentTimeMillis());
                Calendar cd = Calendar.getInstance();
                int hoursInt = Integer.parseInt(hours);
                int minuteInt = Integer.parseInt(minute);
                int timeHour = cd.get(Calendar.HOUR_OF_DAY);
                int timeMinute = cd.get(Calendar.MINUTE);
                // For today the time must be strictly later than now: at 14:30, picking 14:30 is
                // rejected and 14:31 accepted.
                if (timeHour > hoursInt || ((timeHour == hoursInt) && timeMinute >= minuteInt)) {
                    ToastUtils.showShortToast(this, "请选择正确时间！");
                    return;
                }
                break;
            case "明天":
                // Tomorrow and the day after add 86,400,000 and 172,800,000 ms; both products fit
                // in an int before they are added to the long time.
                dateOrder = AppUtils.formatDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
                break;
            case "后天":
                dateOrder = AppUtils.formatDate(System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000);
                break;
            // An unknown label leaves dateOrder empty, so the saved value starts with a space.
            default:
                break;
        }
        timeText.setText(date + hours + ":" + minute);
        AppUtils.PrefsHelper.putString("order_time", dateOrder + " " + hours + ":" + minute + ":00");
    }

    /**
     * Posts the start location to the provider-nearby endpoint and, on code "0" with a data
     * object, rebuilds the two markers and draws them.
     */
    public void loadNearbyShops(String startLocation) {
        Map<String, Object> params = new HashMap<>();
        params.put("api_version", "1.4");

        params.put("user_location", startLocation);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "map/provider-nearby", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    markerEvents.clear();
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        JSONObject dataobject = object.optJSONObject("data");
                        if (dataobject != null) {
                            String list = dataobject.optString("list");
                            if (shopList != null && shopList.size() > 0) {
                                shopList.clear();
                            }
                            // An empty list string leaves minTimeText as it was, so the previous
                            // arrival text is reused.
                            if (!TextUtils.isEmpty(list)) {
                                List<NearShopBean> shopBeanList = JSON.parseArray(list, NearShopBean.class);
                                shopList = shopBeanList;
                                // With providers present the server's min_time_text is used; an
                                // empty list gets a fixed no-rider text instead.
                                if (shopList.size() > 0) {
                                    minTimeText = dataobject.optString("min_time_text");
                                } else {
                                    minTimeText = "暂无骑手";
                                }
                            }
                            // A non-empty event time is what marks the start marker in
                            // createMarkerView and the click listener; an empty minTimeText would
                            // make the start marker render and act like the end marker.
                            startMarker.setEventTime(minTimeText);
                            markerEvents.add(startMarker);
                            markerEvents.add(endMarker);
                            showMarkers(markerEvents);
                        }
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
     * Shows a bottom dialog with a text box; its confirm button copies the text into contentText,
     * which the order submit reads.
     */
    public AlertDialog showContentDialog(Activity activity) {
        View view = View.inflate(activity, R.layout.dialog_pay_content, null);
        final EditText editText = view.findViewById(R.id.edit_content);
        final AlertDialog dialog = DialogUtils.showDialog(activity, view, Gravity.BOTTOM, 0.95f);
        Window window = dialog.getWindow();
        // Clearing these flags lets the dialog's EditText take focus and bring up the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        view.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                contentText.setText("" + content);
                dialog.cancel();
            }
        });
        view.findViewById(R.id.iv_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * Asks the server to prepare payment of an existing order; on code "0" balance payment ("1")
     * is complete and goes straight to the detail screen, while "3" and "4" pass the returned data
     * to the Alipay or WeChat flow.
     */
    public void prePayment(final String orderNo, String cardId, final String paymentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderNo);
        params.put("card_id", cardId);
        params.put("payment_id", paymentId);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-take/pre-payment20", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("code").equals("0")) {
                        if (paymentId.equals("1")) {
                            openOrderDetail(orderNo);
                        } else if (paymentId.equals("3")) {
                            startAliPay(jsonObject.optString("data"));
                        } else if (paymentId.equals("4")) {
                            startWeChatPay(jsonObject.optString("data"));
                        }
                    } else if (jsonObject.optString("code").equals("60003")) {
                        ToastUtils.showShortToast(SubstituteDriverPayActivity.this, "余额不足支付失败！");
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
     * Opens the order screen with the field orderNo under the "orderid" extra and closes this
     * screen.
     */
    public void openOrderDetail(String order_no) {
        Intent intent = new Intent(this, SubstituteDriverOrderActivity.class);
        intent.putExtra("orderid", orderNo);
        startActivity(intent);
        finish();
    }

    /**
     * 获取代驾费用
     */
    private void fetchDrivePrice(String startLocation, String endLocation,
                                 String cardId,
                                 String pricingModeA, String pricingModeB) {
        // Falls back to "0" when no access token is stored.
        String access_token = AppUtils.PrefsHelper.getString("key", "0");
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("api_version", "2.3");
        params.put("start_location", startLocation);
        params.put("end_location", endLocation);
        params.put("weight", "");
        params.put("bulkd", "");
        params.put("card_id", cardId);
        String url = ApiConfig.apiV1 + "drive-send/get-range20";
        ApiRequest.postWithRetry(url, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            String message = jsonObject.optString("message");
                            // On code "0" the server price replaces servicePrice and the view
                            // shows it plus the reward when one is set; other codes upload the
                            // request and response to the error log and show the server's message.
                            if (code.equals("0")) {
                                JSONObject object = jsonObject.optJSONObject("data");
                                String distance_text = object.optString("distance_text"); //里程
                                // optDouble returns NaN when the price key is missing.
                                servicePrice = object.optDouble("price");
                                if (!rewardMoneyText.equals("0")) {
                                    Double allPrice = Double.parseDouble(rewardMoneyText) + servicePrice;
                                    priceText.setText(DecimalFormatter.formatTwoDecimals(allPrice + ""));
                                } else {
                                    priceText.setText(DecimalFormatter.formatTwoDecimals(servicePrice + ""));

                                }
                            } else {
                                DeviceUtils.uploadErrorLog(url, params.toString(), result);
                                ToastUtils.showShortToast(SubstituteDriverPayActivity.this, message);
                            }

                        } catch (Exception e) {
                            Log.e("--e--", e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
    }

    /**
     * Shows a progress dialog, posts every bean field to the create20 endpoint and branches on the
     * response code; the progress dialog is closed on success, on error and on any response before
     * it is parsed.
     */
    public void submitOrder(HelpBuyCreateOrderBean orderBean) {
        Buffer_CircleDialog.showProgressWithTouch(SubstituteDriverPayActivity.this,
                "", true, false, null);
        Map<String, Object> params = new HashMap<>();
        params.put("api_version", "2.3");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("city_name", orderBean.city_name);
        params.put("order_from", orderBean.order_from);
        params.put("user_mobile", orderBean.user_mobile);
        params.put("user_location", orderBean.user_location);
        params.put("user_address", orderBean.user_address);
        params.put("start_location", orderBean.start_location);
        params.put("start_address", orderBean.start_address);
        params.put("start_linkman", orderBean.start_linkman);
        params.put("start_mobile", orderBean.start_mobile);
        params.put("end_location", orderBean.end_location);
        params.put("end_address", orderBean.end_address);
        params.put("end_linkman", orderBean.end_linkman);
        params.put("end_mobile", orderBean.end_mobile);
        params.put("service_time", orderBean.service_time);
        params.put("content", orderBean.content);
        params.put("service_price", orderBean.service_price);
        params.put("weight", orderBean.weight);
        params.put("weight_price", orderBean.weight_price);
        params.put("bulkd", orderBean.bulkd);
        params.put("bulkd_price", orderBean.bulkd_price);
        params.put("card_id", orderBean.card_id);
        params.put("first_fee", orderBean.first_fee);
        params.put("card_price", orderBean.card_price);
        params.put("order_img_ids", orderBean.order_img_ids);
        String url = ApiConfig.apiV1 + "drive-send/create20";
        ApiRequest.postWithRetry(url, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            String message = jsonObject.optString("message");
                            // On success the order number and id are stored first, so the pay
                            // dialog's buttons can pass orderNo to prePayment.
                            if (code.equals("0")) {
                                JSONObject object = jsonObject.optJSONObject("data");
                                orderNo = object.optString("order_no");
                                orderId = object.optString("order_id");
                                payDialog.show();
                            } else if (code.equals("64019")) {
                                JSONObject object = jsonObject.optJSONObject("data");
                                premiumDialog.show();
                                premiumDialog.orderPriceText.setText("¥" + object.optString("amount_payable_oldsum"));
                                premiumDialog.premiumPriceText.setText("¥" + object.optString("difference_price"));
                                premiumDialog.needPayPriceText.setText("¥" + object.optString("amount_payable_newsum"));
                                premiumDialog.weatherText.setText("" + object.optString("premium_typeid_text"));
                                fetchDrivePrice(startLocation, endLocation, cardId, pricingModeA, pricingModeB);
                            } else {
                                // Other codes are only uploaded to the error log; the user sees no
                                // message.
                                DeviceUtils.uploadErrorLog(url, params.toString(), response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                    }
                });
    }

    /**
     * 将小数格式化为两位小数的double类型
     */
    public static double formatPrice(double priceValue) {
        // US symbols force a '.' separator so Double.valueOf can parse the text under any device
        // locale: 12.3 becomes "12.30" and then 12.3.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return java.lang.Double.valueOf(decimalFormat.format(priceValue));
    }


    /**
     * Builds the marker icon view; an empty event time gives the end icon with the time hidden,
     * otherwise the start icon with the time shown, and both show the address held in eventCount.
     */
    public static View createMarkerView(Context context, MarkerEventBean EventBean) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_map_info_window, null);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        TextView locationShow = (TextView) view.findViewById(R.id.tv_location_show);
        ImageView locationIcon = (ImageView) view.findViewById(R.id.iv_gps_icon);
        if (TextUtils.isEmpty(EventBean.getEventTime())) {
            tvTime.setVisibility(View.GONE);
            locationShow.setText(EventBean.getEventCount());
            locationIcon.setImageResource(R.drawable.end_send_gps_icon);
        } else {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(EventBean.getEventTime());
            locationShow.setText(EventBean.getEventCount());
            locationIcon.setImageResource(R.drawable.start_send_gps_icon);
        }
        return view;
    }


}
