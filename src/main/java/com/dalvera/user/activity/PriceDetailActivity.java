/*
 * Shows an order's price breakdown next to a map of its route. On create it reads the order's
 * start and end coordinates, weight, volume, coupon, tip and order type from the launching intent.
 * It then starts a route search, whose callback draws a riding or driving overlay, and posts a
 * price request, whose response fills in and reveals the fee rows. The order type picks both the
 * route mode and the price endpoint, and order type "144" also sends a truck id and strategy.
 * Tapping the rule text fetches a detail page that opens only while a pending flag is still set.
 */
package com.dalvera.user.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dalvera.user.R;
import com.dalvera.user.bean.HelpWorkCalulation;
import com.dalvera.user.bean.PriceDetailBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.DriveRouteOverlay;
import com.dalvera.user.utils.AppUtils.PrefsHelper;
import com.dalvera.user.utils.RideRouteOverlay;
import com.dalvera.user.utils.ToastUtils;

import app.callback.LocationCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceDetailActivity extends SwipeBackActivity implements RouteSearch.OnRouteSearchListener{
  private AMap aMap;
    private MapView mapView;
    private RouteSearch routeSearch;
    private ProgressDialog progressDialog = null;
    private AMapLocationUtils locationUtils;
    private SwipeBackLayout swipeBackLayout;
    private LatLng startLatLng;
    /**
     * Route mode passed to planRoute. It stays 2 (riding) unless initData sets it to 3 for order
     * type "144" or to 4 for "139".
     */
    private int routeType = 2;
    private String startLocation = "";
    private String endLocation = "";
    private String weight = "";
    private String bulkd = "";
    private String cardId = "";
    /**
     * These defaults are replaced in initData by intent extras, and getStringExtra yields null for
     * any extra the intent lacks.
     */
    private String cardMoney = "0";
    private String fee = "0.00";
    /**
     * Holds the last ride result that had at least one path, from which the overlay's start and
     * target points are read.
     */
    private RideRouteResult rideRouteResult;
    private Context appContext;
  /**
   * Filled only by a successful price response in loadPriceRange, and read only inside that same
   * callback.
   */
  private PriceDetailBean priceDetail;
    @BindView(R.id.btn_back)
    RelativeLayout btnBack;
    @BindView(R.id.rel_weather)
    RelativeLayout relWeather;
    @BindView(R.id.rel_long)
    RelativeLayout relLong;
    @BindView(R.id.rel_weight)
    RelativeLayout relWeight;
    @BindView(R.id.rel_volume)
    RelativeLayout relVolume;
    @BindView(R.id.rel_coupon)
    RelativeLayout relCoupon;
    @BindView(R.id.tv_weather_detail)
    TextView tvWeatherDetail;
    @BindView(R.id.tv_weather_price)
    TextView tvWeatherPrice;
    @BindView(R.id.tv_weight_price)
    TextView tvWeightPrice;
    @BindView(R.id.tv_volume_price)
    TextView tvVolumePrice;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.tv_allprice)
    TextView tvAllprice;
    @BindView(R.id.tv_licheng)
    TextView tvLicheng;
    @BindView(R.id.tv_licheng_price)
    TextView tvLichengPrice;
  @BindView(R.id.rel_price)
  RelativeLayout relPrice;
  @BindView(R.id.rel_service)
  RelativeLayout relService;
  @BindView(R.id.tv_qibu)
  TextView tvQibu;
  @BindView(R.id.tv_qibu_price)
  TextView tvQibuPrice;
  @BindView(R.id.tv_service)
  TextView tvService;
  @BindView(R.id.rel_service_time)
  RelativeLayout relServiceTime;
  @BindView(R.id.tv_service_time)
  TextView tvServiceTime;
  @BindView(R.id.top_rule)
  TextView topRule;
  private String serviceTime;
  /**
   * Looked up by hand in onCreate rather than bound by ButterKnife, so it is usable only after
   * those findViewById calls.
   */
  RelativeLayout dispatchPriceLayout;
  TextView dispatchPriceText;
  private String orderType="";
  @BindView(R.id.rel_tip)
  RelativeLayout relTip;
  @BindView(R.id.tv_tip_price)
  TextView tvTipPrice;
  private HelpWorkCalulation workCalculation;
  /**
   * Set by a tap on the rule text and cleared when the detail request succeeds or errors, so the
   * html page opens once per tap.
   */
  private boolean pendingHtmlOpen = false;
  private String strategy;
  private String truckId;
  /**
   * Formats prices with exactly two decimals, for example 22.5 becomes "22.50".
   */
  private DecimalFormat priceFormat = new DecimalFormat("0.00");
  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_detail);
        ButterKnife.bind(this);
        // The MapView must receive onCreate with the saved state before getMap is called, or the
        // map is not ready.
        mapView =  findViewById(R.id.mMapView);
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Waits for the first layout because the map's child views only exist then; the listener
        // removes itself so the hiding runs once.
        ViewTreeObserver viewTreeObserver = mapView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Hides the second child of the map's first inner group, which depends on the
                // MapView's own child layout.
                ViewGroup innergroup = (ViewGroup) mapView.getChildAt(0);
                View controlView = innergroup.getChildAt(1);
                controlView.setVisibility(View.GONE);
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        //开启右滑手势
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        appContext = getApplicationContext();
        dispatchPriceLayout = (RelativeLayout) findViewById(R.id.rel_dispatch_p);
        dispatchPriceText = (TextView) findViewById(R.id.tv_dispatch_price);
        // initMap must run before initData, because initData calls planRoute, which uses the
        // routeSearch created in initMap.
        initMap();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume, pause and destroy forwarded to it to manage its
        // rendering.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        // locationUtils is created in initData during onCreate, so it exists by the time the
        // activity is destroyed.
        locationUtils.stopLocation();
        super.onDestroy();
    }

    /**
     * 初始化
     */
    private void initData() {
        locationUtils = new AMapLocationUtils(getApplicationContext());
        // The location callback only recenters the camera on the device at zoom 16; the route
        // itself is planned from the intent coordinates, not from this fix.
        locationUtils.requestLocation(new LocationCallback(){
            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener mListener, String mLocationPayload) {
                startLatLng = new LatLng(location.getLatitude(),location.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng,16));

            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String mLocationPayload) {

            }

            @Override
            public void onError(String mLocationPayload) {

            }
        });
      startLocation = getIntent().getStringExtra("start_location");
      endLocation = getIntent().getStringExtra("end_location");
      weight = getIntent().getStringExtra("weight");
      bulkd = getIntent().getStringExtra("bulkd");
      cardId = getIntent().getStringExtra("card_id");
      fee = getIntent().getStringExtra("fee");
      cardMoney = getIntent().getStringExtra("card_money");
      orderType = getIntent().getStringExtra("order_type");
      // The intent must carry "order_type", because equals is called on it directly here and in
      // later methods.
      if(orderType.equals("144")){
        routeType = 3;
        // Only truck orders read a truck id and strategy; planRoute and loadPriceRange use
        // strategy for this type.
        truckId = getIntent().getStringExtra("truck_id");
        strategy = getIntent().getStringExtra("strategy");
      }
      if(orderType.equals("139")){
        routeType = 4;
      }
      serviceTime = getIntent().getStringExtra("service_time");
        try {
            // Each location is a JSON array ordered longitude, latitude, so "[116.40,39.90]"
            // becomes LatLonPoint(39.90, 116.40).
            JSONArray startJson = new JSONArray(startLocation);
            JSONArray endJson = new JSONArray(endLocation);
            LatLonPoint latLonPoint = new LatLonPoint(startJson.getDouble(1), startJson.getDouble(0));
            LatLonPoint latLonPoint1 = new LatLonPoint(endJson.getDouble(1), endJson.getDouble(0));
            planRoute(routeType,0,latLonPoint,latLonPoint1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadPriceRange(startLocation,endLocation,weight,bulkd, cardId, orderType);
    }

    //初始化AMap对象
    private void initMap() {


        // Hides the zoom and my-location controls and the blue location dot, so the map shows only
        // the route overlay.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        try {
            // The RouteSearch constructor can throw AMapException; in that case routeSearch stays
            // null.
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }

    }
    /**
     * 显示进度框
     */
    private void showProgress() {
        // Skips showing when the activity is closing, since a dialog cannot attach to a finishing
        // window.
        if (isFinishing()) {
            return;
        }
        // One dialog is reused across searches and closed by dismissProgress in the route
        // callbacks.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("正在搜索");
        progressDialog.show();
    }
    /**
     * 隐藏进度条
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
  private void requestOrderPriceDetail() {
    if(orderType.equals("135")
        || orderType.equals("136")
        || orderType.equals("142")
        || orderType.equals("137")
        || orderType.equals("138")
        || orderType.equals("144")) {
    } else if(orderType.equals("145")){
    }
    // Unlike loadPriceRange, this request sends api_version 1.1 and only the start location, plus
    // either the truck id or the order type as cate_id.
    Map<String, String> params = new HashMap<>();
    params.put("access_token", PrefsHelper.getString("key", "0"));
    params.put("api_version", "1.1");
    params.put("location", startLocation);
    if (orderType.equals("144")) {
      params.put("truck_id", truckId);
    } else {
      params.put("cate_id", orderType);
    }
    // A response counts as successful when its "code" is "0"; its "data" string is parsed into the
    // calculation bean holding the html.
    ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/get-order-price-detail", params, new StringCallback() {
      @Override
      public void onSuccess(String response) {
        try {
          JSONObject responseObject = new JSONObject(response);
          String code = responseObject.optString("code");
          String message = responseObject.optString("message");
          if (code.equals("0")) {
            String dataKey = responseObject.optString("data");
            workCalculation = JSON.parseObject(dataKey.toString(), HelpWorkCalulation.class);
            // Opens the rule page only if the user's tap is still pending, then clears the flag.
            if (pendingHtmlOpen) {
              CollectionWorkDetailActivity.launch(PriceDetailActivity.this, workCalculation.html);
            }
            pendingHtmlOpen = false;
          } else {
            ToastUtils.showShortToast(PriceDetailActivity.this, message);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onError(String error) {
        // Clears the flag so a later success cannot open the page without a new tap.
        pendingHtmlOpen = false;
        ToastUtils.showShortToast(PriceDetailActivity.this, error);
      }
    });
  }

  @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Clearing first removes the previous route and markers, so each result replaces the old
        // drawing.
        aMap.clear();// 清理地图上的所有覆盖物
        dismissProgress();

        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {

                // Only the first returned path is drawn; a null first path leaves the map empty.
                DrivePath drivePath = result.getPaths().get(0);
                if (drivePath == null) {
                    return;
                }
                DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(this, aMap, drivePath,
                        result.getStartPos(),
                        result.getTargetPos(), null);

                // Removing before adding keeps this overlay from being drawn twice.
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.setColorfulLine(false);
                drivingRouteOverlay.setNodeIconVisible(false);
                // Sets custom start and end icons with empty titles and snippets.
                drivingRouteOverlay.setMarkerInfo(R.drawable.start_send_gps_icon,R.drawable.end_send_gps_icon, "", "", "", "");//添加图标
                drivingRouteOverlay.addToMap();
            }
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {

        // The spinner is dismissed whatever the outcome, because planRoute showed it before the
        // search.
        dismissProgress();
        aMap.clear();// 清理地图上的所有覆盖物
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // The whole result is kept because the overlay reads its start and target
                    // positions from it.
                    rideRouteResult = result;
                    final RidePath ridePath = rideRouteResult.getPaths()
                            .get(0);
                    if (ridePath == null) {
                        return;
                    }
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                            this, aMap, ridePath,
                            rideRouteResult.getStartPos(),
                            rideRouteResult.getTargetPos());

                    rideRouteOverlay.setNodeIconVisible(false);
                    rideRouteOverlay.removeFromMap();
                    // The overlay receives the order type, which the RideRouteOverlay uses in its
                    // drawing.
                    rideRouteOverlay.setCateId(orderType);
                    rideRouteOverlay.addToMap();
                    // Zooms to 16 after drawing, matching the zoom used when centring on the
                    // device location.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16f));
                } else if (result != null && result.getPaths() == null) {
                    ToastUtils.showShortToast(appContext,"未找到路线规划");

                }

            } else {
              // Shown when the search succeeded but returned no result or no path list.
              ToastUtils.showShortToast(appContext,"未找到路线规划");
            }
        } else{
          // On failure the raw AMap error code is shown as text.
          ToastUtils.showShortToast(getApplicationContext(),errorCode+"");
        }
    }
    /**
     * planRoute never requests bus or walking routes, so these callbacks have nothing to handle.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }


    @OnClick({R.id.btn_back,R.id.top_rule})
    public void onViewClicked(View view) {
        // Back closes the screen. The rule text sets the pending flag before requesting, so the
        // response knows to open the page.
        switch (view.getId()) {
            case R.id.btn_back:
                PriceDetailActivity.this.finish();
                break;
          case R.id.top_rule:
            pendingHtmlOpen = true;
            requestOrderPriceDetail();
            break;
        }
    }

    /**
     * Parameters start with the common set at api_version 2.3. The order type then picks the
     * endpoint and can add or replace fields.
     */
    private void loadPriceRange(String start_location, String end_location, String weight, String bulkd, String cardId, final String orderType) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", PrefsHelper.getString("key", "0"));
        params.put("api_version", "2.3");
        params.put("start_location", start_location);
        params.put("end_location", end_location);
        params.put("weight", weight);
        params.put("bulkd", bulkd);
        params.put("card_id", cardId);
        // An order type matching none of the branches leaves apiUrl empty, so the request posts to
        // ApiConfig.apiV1 alone.
        String apiUrl = "";
        if(orderType.equals("135")){
            apiUrl = "errand-buy/get-range20";
        }else if(orderType.equals("136")){
            apiUrl = "errand-send/get-range20";
        } else if(orderType.equals("142")){
            apiUrl = "errand-take/get-range20";
        } else if(orderType.equals("139")){
            apiUrl = "drive-send/get-range20";
        }else if(orderType.equals("137")) {
          // Service orders also send the service quantity read from the "service_time" extra.
          params.put("service_qty",serviceTime);
          apiUrl = "errand-do/get-range20";
        } else if(orderType.equals("138")){
            apiUrl = "extra-order/get-range20";
        } else if(orderType.equals("144")){
          // The truck id is read from the intent again rather than from the truckId field; the
          // strategy comes from the field set in initData.
          String truck_id = getIntent().getStringExtra("truck_id");
          params.put("truck_id",truck_id);
          params.put("strategy",strategy);
          apiUrl = "truck/get-range";
        } else if(orderType.equals("145")){
          // The map holds one value per key, so the new version 1.2 replaces 2.3 for this
          // endpoint.
          params.remove("api_version");
          params.put("api_version", "1.2");
          apiUrl = "extra-order/get-major-range";
        }
        ApiRequest.postWithRetry(ApiConfig.apiV1 +apiUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Closes the shared circle dialog if one is still showing, on both success and
                    // error.
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject responseObject = new JSONObject(response);
                    String code = responseObject.optString("code");

                    if (code.equals("0")) {
                        String dataKey = responseObject.optString("data");
                        priceDetail = JSON.parseObject(dataKey, PriceDetailBean.class);
                        // Service orders hide the distance and start-price rows and show the
                        // service price and time instead.
                        if(orderType.equals("137")){
                          relLong.setVisibility(View.GONE);
                          relPrice.setVisibility(View.GONE);
                          relService.setVisibility(View.VISIBLE);
                          relServiceTime.setVisibility(View.VISIBLE);
                          if(priceDetail.getTerrace_money().equals("0")) {
                            priceDetail.getTerrace_money().equals("0.00");
                          }
                          // For service orders the init price is shown as the service price.
                          String start_price = priceDetail.getInit_price();
                          tvService.setText(start_price+"");
                          tvServiceTime.setText(serviceTime);
                        } else {
                          // The start price shown is price_new minus terrace_money, so "20.00" and
                          // "3.00" give 17.0, printed through Double's toString.
                          tvQibu.setText("("+priceDetail.getRange_init_text()+")");
                          if(!priceDetail.getTerrace_money().equals("0")||!priceDetail.getTerrace_money().equals("0.00")) {
                            double start_price = Double.parseDouble(priceDetail.getPrice_new()) - Double.parseDouble(priceDetail.getTerrace_money()) ;
                            tvQibuPrice.setText(start_price+"");
                          }
                        }
                        // The distance row appears only when km_price is present and not "0.00";
                        // its label comes from km_price_text.
                        if(priceDetail.getKm_price()!= null && !priceDetail.getKm_price().equals("0.00")){
                            relLong.setVisibility(View.VISIBLE);
                            tvLicheng.setText("("+priceDetail.getKm_price_text()+")");
                            tvLichengPrice.setText(priceDetail.getKm_price());
                        }
                        // The premium row appears when premium_price differs from "0.00", labelled
                        // by premium_type_text.
                        if(!priceDetail.getPremium_price().equals("0.00")){
                            relWeather.setVisibility(View.VISIBLE);
                            tvWeatherDetail.setText("("+priceDetail.getPremium_type_text()+")");
                            tvWeatherPrice.setText(priceDetail.getPremium_price());
                        }
                        // Weight and volume surcharges are not shown for service orders.
                        if(!orderType.equals("137")) {
                          if(!priceDetail.getWeight_price().equals("0.00")){
                            relWeight.setVisibility(View.VISIBLE);
                            tvWeightPrice.setText(priceDetail.getWeight_price());
                          }
                          if(!priceDetail.getBulkd_price().equals("0.00")){
                            relVolume.setVisibility(View.VISIBLE);
                            tvVolumePrice.setText(priceDetail.getBulkd_price());
                          }
                        }
                        // The tip shows the intent's fee formatted to two decimals, so "5" becomes
                        // "5.00".
                        if(!fee.equals("0.0")){
                          relTip.setVisibility(View.VISIBLE);
                          tvTipPrice.setText(priceFormat.format(Double.parseDouble(fee))+"");
                        }
                        // The dispatch row is hidden when terrace_money is "0" or "0.0" and shows
                        // that amount otherwise.
                        if(priceDetail.getTerrace_money().equals("0") || priceDetail.getTerrace_money().equals("0.0")){

                            dispatchPriceLayout.setVisibility(View.GONE);
                        }else {
                            dispatchPriceText.setText(priceDetail.getTerrace_money()+"");
                            dispatchPriceLayout.setVisibility(View.VISIBLE);
                        }
                        // Whether the coupon row appears depends on the card money from the
                        // intent, but the amount shown is the server's card_price.
                        if(!cardMoney.equals("0") && !cardMoney.equals("0.00")){
                            relCoupon.setVisibility(View.VISIBLE);
                            tvCoupon.setText(priceDetail.getCard_price());
                        }

                        // The total is the tip plus the server price, so fee "5" and price "17.5"
                        // display "22.50".
                        if(orderType.equals("137")){
                          Double servicePrice = Double.parseDouble(fee)+Double.parseDouble(priceDetail.getPrice());
                          tvAllprice.setText(""+priceFormat.format(servicePrice));
                        }else {
                          Double servicePrice = Double.parseDouble(fee)+Double.parseDouble(priceDetail.getPrice());
                          tvAllprice.setText(""+priceFormat.format(servicePrice));
                        }
                    }else {
                        // A failed response shows its numeric code rather than a message.
                        ToastUtils.showShortToast(PriceDetailActivity.this,code);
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
                ToastUtils.showShortToast(PriceDetailActivity.this, error);
            }
        });
    }


    /**
     * 路线规划
     *
     * @param routeType 路线规划的类型
     * @param mode      导航模式
     */
    public void  planRoute(int routeType, int mode, LatLonPoint endlatLng, LatLonPoint storelatLng) {

        // The first point is the route's origin; without it no search is started.
        if (endlatLng == null) {
            ToastUtils.showShortToast(appContext,"定位中，稍后再试...");
            return;
        }
        if (storelatLng == null) {
            ToastUtils.showShortToast(appContext,"终点未设置");
        }
        // The spinner shown here is dismissed in onDriveRouteSearched or onRideRouteSearched when
        // the asynchronous result arrives.
        showProgress();
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                endlatLng, storelatLng);
        // Riding uses the caller's mode, which initData passes as 0.
        if (routeType == 2) {// 骑行规划
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(
                    fromAndTo, mode);

            routeSearch.calculateRideRouteAsyn(query);// 异步路径规划骑行模式查询
        }
      // For truck orders the drive strategy depends on the strategy extra, with "1" choosing one
      // value and any other choosing the other. It needs strategy to be non-null here.
      if (routeType == 3) {// 货车查询
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
          fromAndTo, strategy.equals("1") ? 19 : 13, null, null, "");
        routeSearch.calculateDriveRouteAsyn(query);
      }
      // Driver orders use a drive query with a fixed strategy value.
      if (routeType == 4) {// 驾车规划-司机
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
          fromAndTo, 13, null, null, null);
        routeSearch.calculateDriveRouteAsyn(query);
      }
    }
}
