/*
 * Loads one order's detail by the order number passed in the intent and switches the screen
 * between several display states according to the order's errand status and order status.
 * Depending on the state, it draws either a ride route from the provider to the order start or a
 * driving route from start to end, using one asynchronous RouteSearch. Each route callback clears
 * the map and draws an overlay, sharing driverOrder and durationText with the rest of the class.
 * Push messages for the same order go through a Handler that reloads the detail or shows cancel
 * dialogs, and cancel requests post to the server and then update the view state. onCreate must
 * build the views, the map and routeSearch before initData starts the first load, because every
 * callback writes into them.
 */
package com.dalvera.user.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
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
import com.dalvera.user.application.App;
import com.dalvera.user.bean.DriverOrderBean;
import com.dalvera.user.bean.HealthDataBean;
import com.dalvera.user.bean.HelpBuyOrderGTBean;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.NearShopBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.DriverOrderDialog;
import com.dalvera.user.customizedialog.OrderMessageDialog;
import com.dalvera.user.customizedialog.SetOrderDialog;
import com.dalvera.user.customizedialog.TwoLineOrderDialog;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.ActivityStackManager;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.DriveRouteOverlay;
import com.dalvera.user.utils.HighlightUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.RideRouteOverlay;
import com.dalvera.user.utils.SounceUtils;
import com.dalvera.user.utils.StringUtils;
import com.dalvera.user.utils.ToastUtils;
import com.igexin.sdk.message.GTTransmitMessage;
import com.mob.MobSDK;

import app.callback.LocationCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own route-search listener, click listener, push listener and info-window adapter, so
 * every callback reads and writes the same fields of this one instance.
 */
public class SubstituteDriverOrderActivity extends SwipeBackActivity implements RouteSearch.OnRouteSearchListener, View.OnClickListener, TransmitMessageListener, AMap.InfoWindowAdapter {
    //显示定位时间
    private LinearLayout timeShowLayout;
    /**
     * Shows the formatted route duration written by the route callbacks; updateViewState decides
     * whether it is visible.
     */
    private TextView timeText;
    //显示状态及地址
    private TextView locationShowText;
    //司机状态
    private RelativeLayout riderStateLayout;
    private TextView orderStartName;
    private TextView orderStartContent;
    //开始接驾拨打电话
    private RelativeLayout callRiderLayout;
    //底部已取消提示
    private TextView cancelSucceedText;
    //等待时间
    private TextView waitTimeText, waitTimeContentText;
    private RelativeLayout waitTimeLayout;
    //底部地址布局
    private LinearLayout addressLayout;
    private TextView startAddressText, endAddressText;
    private View viewLine;
    //底部操作按钮
    private LinearLayout bottomButtonLayout;
    //显示司机
    private LinearLayout showRiderLayout;
    private TextView riderNameText, realNameText, healthText;
    private ImageView driverHeadImage;
    private TextView levelText;
    private TextView shareDriverText, cancelDriverText;
    private GifImageView driverGifView;
    private ImageView orientationImage;
    private LinearLayout driverOrderLayout;
    private AMapLocationUtils locationUtils;
    /**
     * Last device position from a location callback; it is only used to recenter the camera.
     */
    private LatLng currentLatLng;
    private AMap aMap;
    private MapView mapView;
    /**
     * Order start point, set only by planDriveRouteToStart; onDriveRouteSearched uses it as the
     * camera target before the overlay refits the view to the whole route.
     */
    private LatLng startLatLng;
    /**
     * Created in setupMap; it stays null if the RouteSearch constructor throws AMapException, and
     * the search methods rely on it.
     */
    private RouteSearch routeSearch;
    /**
     * Order start and end as JSON array strings in [longitude, latitude] order, copied from each
     * detail response and parsed later by planDriveRouteToStart.
     */
    String startLocation;
    String endLocation;
    /**
     * Order number read from the intent extra "orderid"; it also filters incoming pushes down to
     * this order.
     */
    private String orderId;
    /**
     * Formatted duration from the latest route search, passed into the overlays as a label; a
     * drive search outside errand status 4 leaves the previous value in place.
     */
    private String durationText;
    /**
     * Latest parsed order detail. It stays null until the first detail request succeeds, yet
     * clicks, route callbacks and the info window all read it.
     */
    DriverOrderBean driverOrder;
    /**
     * Most recent cancel confirmation dialog, kept so that a successful cancelOrder can dismiss
     * it.
     */
    DriverOrderDialog cancelDialog;
    /**
     * Nearby providers from the last nearby lookup; only whether the list is empty decides what
     * the wait-time row shows.
     */
    private List<NearShopBean> nearShops = new ArrayList<>();
    private LatLonPoint startPoint = null;
    private LatLonPoint endPoint = null;
    /**
     * Text from the last push for this order, shown by the dialogs for handler messages 110 and
     * 111.
     */
    private String informContent;
    /**
     * Built in initData; handler message 1999 assumes it already exists.
     */
    private SetOrderDialog timeoutDialog;
    /**
     * Last push payload parsed as a bean; handler message 101 reads it.
     */
    private HelpBuyOrderGTBean pushBean;
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    if (pushBean.errand_status.equals("3")) {
                    }
                    // Fetches the detail again so the view state follows the status change the
                    // push reported.
                    loadOrderDetail(orderId);
                    break;
                case 110:
                    // Cancelled notice: confirming posts event 2012, then returns to
                    // LegworkActivity if it is on the activity stack, and otherwise just closes
                    // this screen.
                    TwoLineOrderDialog twoLineOrderDialog = new TwoLineOrderDialog(SubstituteDriverOrderActivity.this, true);
                    twoLineOrderDialog.topText.setText(informContent);

                    twoLineOrderDialog.showDialog();
                    twoLineOrderDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new MessageEvent(2012));
                            if (App.helper.hasActivity(LegworkActivity.class)) {
                                App.helper.backTo(LegworkActivity.class);
                            } else {
                                finish();
                            }
                        }
                    });
                    break;
                case 111:
                    // The left button calls the provider's mobile number; the right button shows a
                    // progress dialog and sends the cancel flow with an empty agreed value.
                    new OrderMessageDialog(
                            SubstituteDriverOrderActivity.this,
                            informContent,
                            getString(R.string.contact_customer_service),
                            getString(R.string.notcontact_customer_service), new OrderMessageDialog.ButtonListener() {
                        @Override
                        public void onLeftClick() {
                            callPhone(driverOrder.getProvider_mobile());
                        }

                        @Override
                        public void onRightClick() {
                            Buffer_CircleDialog.showProgress(SubstituteDriverOrderActivity.this, "", true, null);
                            requestCancelFlow(orderId, "");
                        }
                    }
                    ).show();
                    break;
                case 112:
                    // The provider asked to cancel. Agreeing sends agreed=yes, which on success
                    // switches to view state 2; disagreeing sends an empty value, which changes
                    // nothing on screen.
                    new OrderMessageDialog(SubstituteDriverOrderActivity.this,
                            getString(R.string.orderdetail_seller_apply),
                            getString(R.string.orderdetail_agree),
                            getString(R.string.orderdetail_disagree), new OrderMessageDialog.ButtonListener() {
                        @Override
                        public void onLeftClick() {
                            Buffer_CircleDialog.showProgress(SubstituteDriverOrderActivity.this, "", true, null);
                            requestCancelFlow(orderId, "yes");
                        }

                        @Override
                        public void onRightClick() {
                            requestCancelFlow(orderId, "");
                        }
                    }).show();
                    break;
                case 1999:
                    // Routes the confirm button to this activity's onClick, whose order_confirm
                    // case dismisses the dialog and finishes the activity.
                    timeoutDialog.showDialog();
                    timeoutDialog.topText1.setText("订单超过30分钟没小帮接\n已自动取消");
                    timeoutDialog.confirmButton.setOnClickListener(SubstituteDriverOrderActivity.this);
                    break;
            }
        }
    };
    /**
     * Inflated once by getInfoWindow and reused for every marker.
     */
    View infoWindowView = null;

    /**
     * Fetches the provider card for an order and fills in the level, name, head image and up to
     * two certificate lines. Nothing on screen changes when code is not 0, when JSON parsing
     * fails, or when the request errors.
     */
    private void loadProviderDetail(String orderNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderNo);
        String addressUrl = ApiConfig.apiV1 + "order/get-shops-detail";

        ApiRequest.postWithRetry(addressUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    HealthDataBean healthDataBean = JSON.parseObject(result, HealthDataBean.class);
                    if (healthDataBean.getCode() == 0) {
                        String providerLevel = healthDataBean.getData().getProvider_level();
                        levelText.setText(providerLevel + "");
                        riderNameText.setText(healthDataBean.getData().getProvider_name());
                        // Sex 0 selects one head drawable; any other value selects the other.
                        if (healthDataBean.getData().getSex() == 0) {
                            driverHeadImage.setImageResource(R.drawable.icon_driver_head_w);
                        } else {
                            driverHeadImage.setImageResource(R.drawable.icon_driver_head_m);
                        }
                        List<String> certInfo = healthDataBean.getData().getCertInfo();
                        // An empty list leaves both certificate views as they were. One entry
                        // fills only realNameText; two or more fill realNameText and healthText
                        // from the first two entries and ignore the rest.
                        if (certInfo.size() > 0) {
                            if (certInfo.size() == 1) {
                                realNameText.setText("" + healthDataBean.getData().getCertInfo().get(0));
                            } else {
                                realNameText.setText("" + healthDataBean.getData().getCertInfo().get(0));
                                healthText.setText("" + healthDataBean.getData().getCertInfo().get(1));
                            }
                        }
                    }
                } catch (JSONException ignore) {
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Starts a location fix, reads the order number and loads its detail. It runs after setupMap
     * because the location callback moves aMap's camera and the detail callback may start a search
     * on routeSearch.
     */
    private void initData() {
        locationUtils = new AMapLocationUtils(this.getApplicationContext());
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation, LocationSource.OnLocationChangedListener listener, String address) {
                currentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // Zoom 16 centers closely on the user; later route callbacks move the camera
                // again.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
            }

            @Override
            public void onError(String log) {
                ToastUtils.showShortToast(SubstituteDriverOrderActivity.this, log);
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult result, String address) {
                // Stops updates once reverse geocoding returns, so the request ends after its
                // first geocoded result.
                locationUtils.stopLocation();
            }
        });
        orderId = getIntent().getStringExtra("orderid");
        loadOrderDetail(orderId);
        new SounceUtils(this);

        // Must exist before any 1999 message reaches messageHandler.
        timeoutDialog = new SetOrderDialog(this, false);
    }

    /**
     * Binds the view fields and routes ten clickable views to onClick. It must run before any
     * network callback touches these fields.
     */
    private void initView() {
        timeShowLayout = findViewById(R.id.ll_time_show);
        timeText = findViewById(R.id.tv_time);
        locationShowText = findViewById(R.id.tv_location_show);
        orientationImage = findViewById(R.id.img_orientation);
        driverGifView = findViewById(R.id.gifImageView);
        riderStateLayout = findViewById(R.id.rl_rider_state);
        orderStartName = findViewById(R.id.tv_order_start_name);
        orderStartContent = findViewById(R.id.tv_order_start_content);
        callRiderLayout = findViewById(R.id.rl_call_rider);
        cancelSucceedText = findViewById(R.id.tv_cancel_succeed);
        waitTimeLayout = findViewById(R.id.rl_wait_time);
        waitTimeText = findViewById(R.id.tv_wait_time);
        waitTimeContentText = findViewById(R.id.tv_wait_time_content);
        addressLayout = findViewById(R.id.ll_address);
        startAddressText = findViewById(R.id.tv_start_address);
        endAddressText = findViewById(R.id.tv_end_address);
        viewLine = findViewById(R.id.view_line);
        bottomButtonLayout = findViewById(R.id.ll_bottom_but);
        showRiderLayout = findViewById(R.id.ll_show_rider);
        riderNameText = findViewById(R.id.tv_rider_name);
        realNameText = findViewById(R.id.tv_real_name);
        healthText = findViewById(R.id.tv_health);
        driverHeadImage = findViewById(R.id.iv_diliveryman);
        levelText = findViewById(R.id.tv_level);
        shareDriverText = findViewById(R.id.tv_share_driver);
        // Only the second cancel button is kept in a field, because updateViewState shows it in
        // state 3 and hides it in states 0, 1, 2 and 4.
        cancelDriverText = findViewById(R.id.tv_cancel_driver_2);
        driverOrderLayout = findViewById(R.id.ll_driver_order);

        showRiderLayout.setOnClickListener(this);
        findViewById(R.id.tv_driver_safety).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_pay_location).setOnClickListener(this);
        findViewById(R.id.tv_cancel_driver_1).setOnClickListener(this);
        findViewById(R.id.tv_police_driver).setOnClickListener(this);
        findViewById(R.id.tv_call_driver).setOnClickListener(this);
        findViewById(R.id.tv_service_driver).setOnClickListener(this);
        findViewById(R.id.tv_share_driver).setOnClickListener(this);
        findViewById(R.id.tv_cancel_driver_2).setOnClickListener(this);
    }

    /**
     * Places a direct call to the number when CALL_PHONE is granted; an empty or null number only
     * shows a toast. Without the permission the method goes to requestPermissions and places no
     * call, so the user must tap again.
     */
    private void callPhone(String number) {
        if (TextUtils.isEmpty(number)) {
            ToastUtils.showShortToast(this, "电话号码为空!");
            return;
        }
        if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            String EXTRA_PHONE_NUMBER = "";
            intent.setData(Uri.parse(EXTRA_PHONE_NUMBER + number));
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{}, 0);
        }
    }

    /**
     * 1.获取指定订单数据
     *
     * @param orderNo
     */
    public void loadOrderDetail(String orderNo) {
        // Posts the order number together with the stored access token and maps the response onto
        // a view state. Request errors are ignored, so a failed load leaves the previous screen in
        // place.
        HashMap<String, String> params = new HashMap<>();
        // The token falls back to "0" when no key is stored.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderNo);
        String addressUrl = ApiConfig.apiV1 + "drive-send/user-detail";

        ApiRequest.postWithRetry(addressUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // Only code "0" updates anything; any other code leaves the screen unchanged.
                    if (code.equals("0")) {
                        // Replaces driverOrder, which every later click and route callback reads.
                        driverOrder = JSON.parseObject(dataObject.toString(), DriverOrderBean.class);
                        startAddressText.setText(driverOrder.getStart_address());
                        endAddressText.setText(driverOrder.getEnd_address());
                        startLocation = driverOrder.getStart_location();
                        endLocation = driverOrder.getEnd_location();
                        // Decision table (errand_status, then order_status): 1 with 3 gives state
                        // 1; 1 otherwise gives 5 plus the nearby lookup; 2 with 3 or 4 gives 2; 2
                        // with 9 gives 1; 2 otherwise gives 3, a ride route and the provider card;
                        // 4 gives a drive route, state 4 and the card; 5 gives 0. For example, 2
                        // with 9 shows the cancelled layout. Any other errand status leaves the
                        // screen as it was.
                        if (driverOrder.getErrand_status() == 1) {
                            if (driverOrder.getOrder_status() == 3) {
                                //订单已取消
                                updateViewState(1);
                            } else {
                                updateViewState(5);
                                loadNearbyProviders(driverOrder.getStart_location());
                            }
                        } else if (driverOrder.getErrand_status() == 2) {
                            if (driverOrder.getOrder_status() == 3 || driverOrder.getOrder_status() == 4) {
                                updateViewState(2);
                            } else if (driverOrder.getOrder_status() == 9) {
                                //订单已取消
                                updateViewState(1);
                            } else {
                                updateViewState(3);
                                planRideRouteFromStrings(driverOrder.getProvider_location(), driverOrder.getStart_location());
                                loadProviderDetail(driverOrder.getOrder_no());
                            }
                        } else if (driverOrder.getErrand_status() == 4) {
                            // The search is asynchronous, so updateViewState(4) runs first and
                            // onDriveRouteSearched later clears the map and draws the route.
                            planDriveRouteToStart();
                            updateViewState(4);
                            loadProviderDetail(driverOrder.getOrder_no());
                        } else if (driverOrder.getErrand_status() == 5) {
                            updateViewState(0);
                        }
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 2.获取周边司机数据
     *
     * @param point 位置
     */
    public void loadNearbyProviders(String point) {
        HashMap<String, String> params = new HashMap<>();
        params.put("api_version", "1.4");
        params.put("user_location", point);
        String addressUrl = ApiConfig.apiV1 + "map/provider-nearby";

        ApiRequest.postWithRetry(addressUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            String nearString = dataObject.optString("list");
                            // The list is emptied before parsing. When "list" is absent or an
                            // empty string, the cleared list is kept and the wait views stay as
                            // they were.
                            if (nearShops != null && nearShops.size() > 0) {
                                nearShops.clear();
                            }
                            if (!TextUtils.isEmpty(nearString)) {
                                // parseArray produces a new list that replaces the field. For
                                // example, "[]" parses to an empty list, which hides the wait text
                                // and blanks its caption, while a non-empty list shows
                                // min_time_text.
                                nearShops = JSON.parseArray(nearString, NearShopBean.class);
                                if (nearShops.size() > 0) {
                                    waitTimeText.setText(dataObject.optString("min_time_text"));
                                } else {
                                    waitTimeText.setVisibility(View.GONE);
                                    waitTimeContentText.setText("");
                                }
                            }
                        }
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    public View getInfoWindow(Marker marker) {
        if (infoWindowView == null) {
            infoWindowView = LayoutInflater.from(this).inflate(
                    R.layout.custom_info_window, null);
        }
        TextView timeText = infoWindowView
                .findViewById(R.id.tv_info_time);
        TextView showText = infoWindowView
                .findViewById(R.id.tv_info_location_show);
        timeText.setText(marker.getTitle());
        if (driverOrder.getErrand_status() == 4) {
            showText.setText(HighlightUtils.highlight(-1482750,
                    "" + marker.getSnippet(), marker.getSnippet()));
        } else {
            showText.setText(HighlightUtils.highlight(-1482750,
                    "" + marker.getSnippet(), marker.getSnippet()));
        }
        return infoWindowView;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_pay_location:
                // Replaces locationUtils with a fresh helper, so onDestroy stops only this newest
                // one; its callback recenters the camera on the user at zoom 16.
                locationUtils = new AMapLocationUtils(this.getApplicationContext());
                locationUtils.requestLocation(new LocationCallback() {
                    @Override
                    public void onLocationChanged(AMapLocation amapLocation, LocationSource.OnLocationChangedListener listener, String address) {
                        currentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
                    }

                    @Override
                    public void onError(String log) {
                        ToastUtils.showShortToast(SubstituteDriverOrderActivity.this, log);
                    }

                    @Override
                    public void onRegeocodeResult(RegeocodeResult result, String address) {
                        locationUtils.stopLocation();
                    }
                });
                break;
            case R.id.ll_show_rider:
                // Requires driverOrder to be loaded; passes its order number to
                // HealthCardActivity.
                intent.putExtra("order_no", driverOrder.getOrder_no());
                intent.setClass(SubstituteDriverOrderActivity.this, HealthCardActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_driver_safety:
                intent.setClass(SubstituteDriverOrderActivity.this, SubstituteDriverSafetyActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_police_driver:
                // Calls only when CALL_PHONE is granted; otherwise it requests permissions and
                // tells the user to enable calling in settings.
                if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
                    Intent innerIntent = new Intent();
                    innerIntent.setAction(Intent.ACTION_CALL);
                    String EXTRA_PHONE_NUMBER = "";
                    innerIntent.setData(Uri.parse(EXTRA_PHONE_NUMBER + ""));
                    startActivity(innerIntent);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{}, 0);
                    ToastUtils.showShortToast(this, "请到设置中打开通话权限!");
                }
                break;

            case R.id.tv_cancel_driver_1:
                // Both cancel buttons open the same kind of confirm dialog with different
                // messages. The left button runs cancelOrder, whose success path dismisses this
                // dialog; the right button only dismisses it.
                cancelDialog = new DriverOrderDialog(this, "",
                        "正在全力为您寻找骑手，再等一等吧~", "",
                        "", new DriverOrderDialog.DriverOrderDialogListener() {
                    @Override
                    public void onLeftClick() {
                        cancelOrder();
                    }

                    @Override
                    public void onRightClick() {
                        cancelDialog.dismiss();
                    }
                });
                // With setCancelable(false), the back key and outside taps cannot close the
                // dialog, so only a button choice ends it.
                cancelDialog.setCancelable(false);
                cancelDialog.show();
                break;

            // Second cancel button, shown in state 3; its message warns that cancelling a taken
            // order needs the provider's consent.
            case R.id.tv_cancel_driver_2:
                cancelDialog = new DriverOrderDialog(this, "",
                        "订单已被接！取消需要经过骑手同意方可生效",
                        "", "", new DriverOrderDialog.DriverOrderDialogListener() {
                    @Override
                    public void onLeftClick() {
                        cancelOrder();
                    }

                    @Override
                    public void onRightClick() {
                        cancelDialog.dismiss();
                    }
                });
                cancelDialog.setCancelable(false);
                cancelDialog.show();
                break;

            case R.id.tv_call_driver:
                // Uses the provider mobile from the loaded detail; callPhone handles an empty
                // value.
                callPhone(driverOrder.getProvider_mobile());

                break;

            case R.id.tv_service_driver:
                intent.setClass(SubstituteDriverOrderActivity.this, CommonProblemActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_share_driver:
                // Builds a WeChat mini-program share card whose URL carries the order number.
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setWxWithShareTicket(false);
                sp.setWxMiniProgramType(0);
                sp.setWxUserName("");
                sp.setWxPath("designateddriver/pages/shareitinerary/index");
                sp.setTitle("我正在使用快驰代驾，车牌:粤A8888888，司机:王师傅");
                sp.setText("");
                sp.setUrl("" + driverOrder.getOrder_no());
                sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.img_share_applet));
                sp.setShareType(11);//设置分享小程序
                // The listener callbacks only log and toast; a share result never changes the
                // order or the screen.
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int action,
                                           HashMap<String, Object> res) {
                        Log.e("TAG", "success");
                        Looper.prepare();
                        Toast.makeText(getBaseContext(), "success" + res.toString(),
                                Toast.LENGTH_LONG).show();
                        Looper.loop();
                    }

                    @Override
                    public void onError(Platform platform, int action, Throwable throwable) {
                        Log.e("TAG", "error");
                        Looper.prepare();
                        Toast.makeText(getBaseContext(), throwable.toString(),
                                Toast.LENGTH_LONG).show();
                        Looper.loop();
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        Log.e("TAG", "cancel");
                    }

                });

                // Sharing is asynchronous; the outcome arrives through the listener set above.
                wechat.share(sp);
                break;

            // Target of the timeout dialog's confirm button, wired in messageHandler case 1999.
            case R.id.order_confirm:
                timeoutDialog.dismissDialog();
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_substitute_driver_order);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        // Records privacy-policy consent with MobSDK before any share is attempted.
        MobSDK.submitPolicyGrantResult(true, null);
        mapView = findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Runs once after the first layout pass: it hides the second child of the map's first
        // child, then removes itself so later layouts skip it.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ((ViewGroup) mapView.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        setupStatusBar();
        initView();
        // Registers this screen on the shared activity stack.
        ActivityStackManager.getInstance().addActivity(this);

        setupMap();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationUtils.stopLocation();
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    /**
     * 计算开始到结束驾车路线
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Clearing first removes every earlier overlay and marker, even when the search fails and
        // nothing new is drawn.
        aMap.clear();// 清理地图上的所有覆盖物
        // Only code 1000 with at least one path draws anything; the first path is used and any
        // others are ignored.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    DrivePath drivePath = result.getPaths().get(0);
                    if (drivePath == null) {
                        return;
                    }
                    // The duration label is refreshed only during a trip (errand status 4); other
                    // statuses draw with the previous durationText.
                    if (driverOrder.getErrand_status() == 4) {
                        durationText = StringUtils.formatMinutes(drivePath.getDuration()) + "";
                        timeText.setText(StringUtils.formatMinutes(drivePath.getDuration()) + "");
                    }
                    // Centers on the order start at zoom 14 first; zoomToSpan below then refits
                    // the camera to the whole route.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, 14));
                    DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(this, aMap, drivePath, result.getStartPos(), result.getTargetPos(), null);
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.setNodeIconVisible(false);
                    drivingRouteOverlay.setColorfulLine(false);

                    // Draws the start and end icons and labels the route with the duration and the
                    // server's distance text.
                    drivingRouteOverlay.addToMap(R.drawable.start_send_gps_icon, R.drawable.end_send_gps_icon, durationText, driverOrder.getDistance_text());
                    drivingRouteOverlay.zoomToSpan();


                }
            }
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {
        // Clears the map for the same reason as the drive callback: old routes disappear even if
        // this search fails.
        aMap.clear();// 清理地图上的所有覆盖物
        if (errorCode == 1000) {
            if (rideRouteResult != null && rideRouteResult.getPaths() != null) {
                if (rideRouteResult.getPaths().size() > 0) {
                    RidePath ridePath = rideRouteResult.getPaths().get(0);
                    if (ridePath == null) {
                        return;
                    }
                    // Unlike the drive callback, the ride duration is always written to the label.
                    durationText = StringUtils.formatMinutes(ridePath.getDuration()) + "";
                    timeText.setText(StringUtils.formatMinutes(ridePath.getDuration()) + "");

                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(this, aMap, ridePath, rideRouteResult.getStartPos(), rideRouteResult.getTargetPos());
                    rideRouteOverlay.setNodeIconVisible(false);
                    rideRouteOverlay.removeFromMap();
                    // Draws the segments with a provider icon and the pickup icon, passing the
                    // formatted duration and the unformatted duration value as labels.
                    rideRouteOverlay.drawSegments(driverOrder.getProvider_sex().contains("") ? R.drawable.icon_driver_w : R.drawable.icon_driver_m, R.drawable.start_send_gps_icon, durationText, ridePath.getDuration() + "");
                    rideRouteOverlay.zoomToSpan();

                    // After the route is fitted, this forces zoom 16 and keeps the fitted center.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

                } else if (rideRouteResult != null) {
                    rideRouteResult.getPaths();
                }
            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

    }

    /**
     * Applies one of six layout states by toggling a shared set of views: 5 searching, 3 provider
     * heading to pickup, 1 cancelled, 4 in trip, plus 0 and 2. States 3, 4 and 0 push
     * driverOrderLayout down by dimension x200; 5, 1 and 2 reset the top margin to 0. Each state
     * touches only the views it lists, so views it skips keep their earlier settings. Any other
     * code changes nothing.
     */
    private void updateViewState(int code) {
        // The cast requires driverOrderLayout to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) driverOrderLayout.getLayoutParams();
        switch (code) {
            //正在寻找司机中
            case 5:
                callRiderLayout.setVisibility(View.VISIBLE);
                waitTimeLayout.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.VISIBLE);
                //隐藏显示司机
                riderStateLayout.setVisibility(View.GONE);
                cancelSucceedText.setVisibility(View.GONE);
                showRiderLayout.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);
                bottomButtonLayout.setVisibility(View.GONE);
                layoutParams.setMargins(0, 0, 0, 0);
                driverOrderLayout.setLayoutParams(layoutParams);
                locationShowText.setText("正在为您寻找骑手…");
                timeText.setVisibility(View.GONE);
                break;
            //司机正在前往接驾
            case 3:
                cancelSucceedText.setVisibility(View.GONE);
                showRiderLayout.setVisibility(View.VISIBLE);
                bottomButtonLayout.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                shareDriverText.setVisibility(View.VISIBLE);
                cancelDriverText.setVisibility(View.VISIBLE);
                riderStateLayout.setVisibility(View.VISIBLE);
                callRiderLayout.setVisibility(View.GONE);
                waitTimeLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                orderStartName.setText("骑手正在赶来");
                orderStartContent.setText("骑手正在努力赶往起点，请您耐心等待…");
                layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.x200), 0, 0);
                driverOrderLayout.setLayoutParams(layoutParams);
                timeText.setVisibility(View.VISIBLE);
                driverGifView.setVisibility(View.GONE);
                orientationImage.setVisibility(View.GONE);
                timeShowLayout.setVisibility(View.GONE);
                // Shows the server's distance text through HighlightUtils; it reads driverOrder,
                // so this state needs a loaded order.
                locationShowText.setText(HighlightUtils.highlight(-1482750, "" + driverOrder.getDistance_text(), driverOrder.getDistance_text()));

                break;
            //订单已取消
            case 1:
                cancelSucceedText.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.VISIBLE);
                bottomButtonLayout.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);
                shareDriverText.setVisibility(View.GONE);
                cancelDriverText.setVisibility(View.GONE);
                riderStateLayout.setVisibility(View.GONE);
                callRiderLayout.setVisibility(View.GONE);
                waitTimeLayout.setVisibility(View.GONE);
                showRiderLayout.setVisibility(View.GONE);
                layoutParams.setMargins(0, 0, 0, 0);
                driverOrderLayout.setLayoutParams(layoutParams);
                orientationImage.setVisibility(View.VISIBLE);
                driverGifView.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                timeShowLayout.setVisibility(View.GONE);
                // Removes routes and markers, since no trip is shown once the order is cancelled.
                aMap.clear();
                break;
            //行程服务中
            case 4:
                cancelSucceedText.setVisibility(View.GONE);
                showRiderLayout.setVisibility(View.VISIBLE);
                bottomButtonLayout.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                shareDriverText.setVisibility(View.VISIBLE);
                cancelDriverText.setVisibility(View.GONE);
                riderStateLayout.setVisibility(View.VISIBLE);
                callRiderLayout.setVisibility(View.GONE);
                waitTimeLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                orderStartName.setText("正在前往目的地");
                orderStartContent.setText("请系好安全带，佩戴口罩，安全出行。");
                layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.x200), 0, 0);
                driverOrderLayout.setLayoutParams(layoutParams);
                timeText.setVisibility(View.VISIBLE);
                orientationImage.setVisibility(View.GONE);
                driverGifView.setVisibility(View.GONE);
                timeShowLayout.setVisibility(View.GONE);
                // Same distance display as state 3; the drive route itself is drawn later by
                // onDriveRouteSearched.
                locationShowText.setText(HighlightUtils.highlight(-1482750, "" + driverOrder.getDistance_text(), driverOrder.getDistance_text()));
                break;
            case 0:
                cancelSucceedText.setVisibility(View.GONE);
                showRiderLayout.setVisibility(View.VISIBLE);
                bottomButtonLayout.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                shareDriverText.setVisibility(View.VISIBLE);
                cancelDriverText.setVisibility(View.GONE);
                riderStateLayout.setVisibility(View.VISIBLE);
                callRiderLayout.setVisibility(View.GONE);
                waitTimeLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                orientationImage.setVisibility(View.VISIBLE);
                driverGifView.setVisibility(View.GONE);
                orderStartName.setText("");
                orderStartContent.setText("请系好安全带，佩戴口罩，安全出行。");
                layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.x200), 0, 0);
                driverOrderLayout.setLayoutParams(layoutParams);
                timeShowLayout.setVisibility(View.GONE);
                // Clears the map so no route stays on screen in this state.
                aMap.clear();
                break;
            case 2:
                // State 2 shows the cancelled note together with the rider card; it is reached
                // from errand status 2 with order status 3 or 4, and after an agreed cancel flow.
                cancelSucceedText.setVisibility(View.VISIBLE);
                showRiderLayout.setVisibility(View.VISIBLE);
                bottomButtonLayout.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                shareDriverText.setVisibility(View.GONE);
                cancelDriverText.setVisibility(View.GONE);
                riderStateLayout.setVisibility(View.GONE);
                callRiderLayout.setVisibility(View.GONE);
                waitTimeLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                orientationImage.setVisibility(View.VISIBLE);
                driverGifView.setVisibility(View.GONE);
                layoutParams.setMargins(0, 0, 0, 0);
                driverOrderLayout.setLayoutParams(layoutParams);
                timeText.setVisibility(View.GONE);
                timeShowLayout.setVisibility(View.GONE);
                aMap.clear();
                break;
            default:
                break;
        }
    }

    /**
     * 取消订单请求
     */
    private void cancelOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        // Reads driverOrder, so the cancel buttons only work after a detail load.
        params.put("order_no", driverOrder.getOrder_no());

        String url = ApiConfig.apiV1 + "drive-send/user-cancel";

        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");

                    if (status.equals("200")) {
                        String code = jsonObject.optString("code");
                        if (code.equals("0")) {
                            if (cancelDialog != null) {
                                cancelDialog.dismiss();
                            }
                            ToastUtils.showShortToast(SubstituteDriverOrderActivity.this, message);
                            // Errand status 1 or lower takes the else branch and shows the
                            // cancelled layout at once. A taken order, for example status 2, moves
                            // to state 3 only when the message is empty; otherwise the layout
                            // stays as it was.
                            if (driverOrder.getErrand_status() > 1) {
                                if (message.equals("")) {
                                    updateViewState(3);
                                }
                            } else {
                                updateViewState(1);
                            }
                        } else {
                            DeviceUtils.uploadErrorLog(url, params.toString(), result);
                            ToastUtils.showShortToast(SubstituteDriverOrderActivity.this, message);
                        }
                    } else {
                        ToastUtils.showShortToast(SubstituteDriverOrderActivity.this, message);
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(SubstituteDriverOrderActivity.this, error);
            }
        });
    }

    /**
     * 已接单 计算开始到结束驾车路线
     */
    private void planDriveRouteToStart() {
        try {
            JSONArray array_end = new JSONArray(endLocation);
            endPoint = new LatLonPoint(array_end.getDouble(1), array_end.getDouble(0));
            JSONArray array_start = new JSONArray(startLocation);
            startPoint = new LatLonPoint(array_start.getDouble(1), array_start.getDouble(0));
            // startLatLng must be set here, before onDriveRouteSearched arrives and moves the
            // camera to it.
            startLatLng = new LatLng(array_start.getDouble(1), array_start.getDouble(0));

            searchDriveRoute(startPoint, endPoint);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置顶部透明状态栏
     */
    private void setupStatusBar() {
        // Runs only on API 21 and up, where Window.setStatusBarColor exists; older devices keep
        // the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            com.dalvera.user.utils.StatusBarUtils.setLightStatusBar(this);
        }
    }

    /**
     * 设置地图属性
     */
    private void setupMap() {
        // Hides the zoom and location buttons and the my-location marker, then installs this
        // activity as info-window adapter and route-search listener.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setInfoWindowAdapter(this);
        try {
            // If this constructor throws AMapException, routeSearch stays null.
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始搜索路径规划方案
     */
    private void planRideRouteFromStrings(String providerLocation, String startLocation) {
        try {
            JSONArray array_start = new JSONArray(startLocation);
            LatLonPoint startPoint = new LatLonPoint(array_start.getDouble(1), array_start.getDouble(0));
            JSONArray array_end = new JSONArray(providerLocation);
            LatLonPoint endPoint = new LatLonPoint(array_end.getDouble(1), array_end.getDouble(0));
            searchRideRoute(endPoint, startPoint);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 1.获取同意取消订单
     *
     * @param orderNo
     * @param bool
     */
    public void requestCancelFlow(String orderNo, String bool) {
        String url = ApiConfig.apiV1 + "drive-send/user-cancel-flow";

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderNo);
        //--同意
        params.put("agreed", bool);

        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {

                        if (bool.equals("yes")) {
                            EventBus.getDefault().post(new MessageEvent(2012));
                            updateViewState(2);
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        ToastUtils.showShortToast(SubstituteDriverOrderActivity.this, message);
                    }
                } catch (org.json.JSONException e) {
                    ToastUtils.showShortToast(SubstituteDriverOrderActivity.this, "");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRideRoute(LatLonPoint startPoint,
                                LatLonPoint endPoint) {
        if (startPoint == null) {
            return;
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint,
                endPoint);
        RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo,
                0);
        routeSearch.calculateRideRouteAsyn(query);
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchDriveRoute(LatLonPoint startPoint,
                                 LatLonPoint endPoint) {
        if (startPoint == null) {
            return;
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint,
                endPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                13, null, null, null);
        routeSearch.calculateDriveRouteAsyn(query);
    }

    @Override
    public void onTransmitMessage(GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload != null) {
            // Decodes the bytes with the platform default charset.
            String pushData = new String(payload);
            // Stored before the order check, so pushBean holds the last push even when it belongs
            // to another order.
            pushBean = JSON.parseObject(pushData, HelpBuyOrderGTBean.class);
            String errandStatus = pushBean.errand_status;
            AppUtils.LogUtils.log("getDataFromGetuiListener - - - > " + pushData);
            try {
                JSONObject jsonObject = new JSONObject(pushData);
                String orderNo = jsonObject.getString("order_no");

                if (!orderId.equals(orderNo)) {
                    return;
                }
                String urlType = jsonObject.optString("url");
                // Stored for the dialogs that the handler shows next.
                informContent = jsonObject.optString("inform_content");
                if (urlType.equals("errand.send.auto.cancel")) {
                    messageHandler.sendEmptyMessage(1999);
                }
                String status = jsonObject.optString("");
                if (status.equals("2") || status.equals("5")) {
                    messageHandler.sendEmptyMessage(101);
                }
                String cancelType = jsonObject.optString("cancel_type");
                if (cancelType != null) {
                    // contains matches any cancel_type that includes these markers, while
                    // provider_apply must match exactly.
                    if (cancelType.contains("provider_agree")) {
                        messageHandler.sendEmptyMessage(110);
                    } else if (cancelType.contains("provider_disagree")) {
                        messageHandler.sendEmptyMessage(111);
                    } else if (cancelType.equals("provider_apply")) {
                        messageHandler.sendEmptyMessage(112);
                    }
                }
                if (urlType.equals("errand.send.platform.cancel")) {
                    messageHandler.sendEmptyMessage(110);
                }
                if (urlType.equals("errand.send.assign.provider.notice")) {
                    loadOrderDetail(orderId);
                }
            } catch (Exception e) {
                // Any exception, including a missing order_no, is only logged, so a malformed push
                // is dropped.
                AppUtils.LogUtils.log("" + e.getMessage());
            }
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

}
