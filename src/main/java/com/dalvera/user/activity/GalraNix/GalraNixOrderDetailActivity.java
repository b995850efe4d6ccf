/*
 * Shows the detail screen for one errand order and lets the user act on it. onCreate prepares the
 * map, then initView binds the views and creates the presenter. initData reads the intent, starts
 * location and asks the presenter for the detail. The presenter answers through showDetail, which
 * parses the JSON into orderDetail. fillOrderDetail then fills the fee rows, photos and timeline,
 * and starts a ride route search whose result onRideRouteSearched draws. Shared fields
 * (orderDetail, cateId, startPoint, endPoint, the image lists) carry the loaded data to onClick,
 * fetchRuleDetail and the route callback. An EventBus event with code 2008 reloads everything.
 */
package com.dalvera.user.activity.GalraNix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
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
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNixCreateOrder;
import com.dalvera.user.activity.CollectionWorkDetailActivity;
import com.dalvera.user.activity.CommentWorkActivity;
import com.dalvera.user.activity.CommonProblemActivity;
import com.dalvera.user.activity.HealthCardActivity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.PhotoViewActivity;
import com.dalvera.user.activity.dispatchOrder.HelpxxxComment;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.HealthDataBean;
import com.dalvera.user.bean.HelpSendOrderDetailBean;
import com.dalvera.user.bean.HelpWorkCalulation;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.ActDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OrderMessageDialog;
import com.dalvera.user.customizedialog.OrderPopupWindow;
import com.dalvera.user.customizeview.MapFrameLayoutV2;
import com.dalvera.user.customizeview.RatingBar;
import com.dalvera.user.customizeview.StepsView;
import com.dalvera.user.mvp.view.OrderDetailView;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.RideRouteOverlay;
import com.dalvera.user.utils.StringUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.LocationCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.presenter.ErrandDetailPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the view for ErrandDetailPresenter, which calls showDetail and onDeleteSuccess. It is
 * the click listener for every bound view and the listener for RouteSearch results. Only ride
 * routes are ever requested, so the bus, drive and walk callbacks are left empty.
 */
public class GalraNixOrderDetailActivity extends AppCompatActivity implements View.OnClickListener, OrderDetailView, RouteSearch.OnRouteSearchListener {
    private Context context;
    private TextView text2Text;
    /**
     * Order id from the "orderid" extra. It is sent to the presenter for loading and deleting,
     * sent as order_no to the shop-detail and re-order screens, and copied to the clipboard.
     */
    private String orderId;
    /**
     * Read from the "orderStatus" intent extra, defaulting to 0 when absent.
     */
    private int orderStatus = 0;
    /**
     * Created in initView, so initView must run before initData, which calls loadErrandDetail on
     * it.
     */
    private ErrandDetailPresenter presenter;
    private RelativeLayout closeLayout;
    private StepsView stepsView;
    private RelativeLayout topLayout;
    private TextView serviceTimeText;
    private TextView servicePriceText;
    private TextView text1Text;
    private TextView moreText;
    private LinearLayout orderDetailLayout;
    private LinearLayout unevaluatedLayout;
    private TextView evaluateStatusText;
    private TextView gotoEvaluateText;
    private LinearLayout evaluatedLayout;
    private TextView evaluateCommentText;
    private TextView shopsText;
    private TextView shopMobileText;
    private TextView orderTypeText;
    private LinearLayout payTimeLayout;
    private TextView payTimeText;
    private RatingBar ratingBar;
    private NestedScrollView scrollView;
    private TextView copyOrderNumText;
    private TextView remarkText;
    private TextView orderNoText;
    private TextView createTimeText;
    private TextView getOrderTimeText;
    private TextView receiveAddressText;
    private TextView getAddressText;
    private TextView payTypeText;
    private TextView moneyText;
    private LinearLayout orderRiderLayout;
    private TextView onekeyAddrText, contentText, onekeyMobileText;
    private TextView levelText;
    private ImageView riderImage;
    private TextView realNameText;
    private LinearLayout realNameLayout;
    private TextView healthText;
    private LinearLayout healthLayout;
    private LinearLayout shopDataLayout;
    private RelativeLayout weightLayout;
    private TextView weightText;
    private RelativeLayout bulkLayout;
    private TextView bulkText;
    private RelativeLayout qibuLayout;
    private RelativeLayout kmLayout;
    private TextView weightPriceText;
    private TextView bulkPriceText;
    private TextView qibuText;
    private TextView kmText;
    private TextView qibuPriceText;
    private TextView kmPriceText;
    private RelativeLayout premiumLayout;
    private TextView premiumText;
    private TextView premiumPriceText;
    private RelativeLayout discountLayout;
    private RelativeLayout feeLayout;
    private RelativeLayout dispatchLayout;
    private TextView discountText;
    private TextView feeText;
    private TextView dispatchText;
    private LinearLayout receivePhotoLayout;
    private ImageView photo1View;
    private ImageView photo2View;
    private ImageView photo3View;
    /**
     * Set only by showServiceCallDialog. onRequestPermissionsResult dials this number once the
     * call permission is granted.
     */
    private String serviceTel;
    private LinearLayout displayLayout;
    /**
     * True means the order photo section is shown. Each tap on displayToggle flips it after
     * switching the layout and arrow, so the first tap hides the section.
     */
    private Boolean displayExpanded = true;
    private TextView displayToggle;
    /**
     * Order photos parsed from order_img_ids. Thumbnail taps index into this list, which is
     * cleared before each refill so a reload doesn't append duplicates.
     */
    private List<UploadPhoto> orderImages = new ArrayList<>();
    /**
     * Signing photos parsed from photo_signing_img_ids. Only the first entry is displayed and
     * opened.
     */
    private List<UploadPhoto> signedImages = new ArrayList<>();
    /**
     * Photos attached when the order was created, filled only for cate_id "143" orders that are
     * not of the text type. img_photo opens the first entry.
     */
    private List<UploadPhoto> createImages = new ArrayList<>();
    private ImageView receiveImage;
    private LinearLayout signedDisplayLayout;
    private TextView receiveDisplayToggle;
    /**
     * Same toggle rule as displayExpanded, applied to the signed-photo section and
     * receiveDisplayToggle.
     */
    private Boolean receiveExpanded = true;
    private LinearLayout signedPhotoLayout;
    /**
     * Copied from orderDetail.cate_id in fillOrderDetail. It picks the screen opened by tv_again
     * and is passed to RideRouteOverlay.drawRoute to style the route.
     */
    private String cateId = "";
    private TextView ruleText;
    private AMap aMap;
    private MapView mapView;
    private LinearLayout galraNixLayout;
    private TextView bizNameText;
    private FrameLayout mapLayout;
    private TextView againText;
    private TextView serviceText;
    private LinearLayout onekeyPhotoLayout;
    private TextView starAddressText;
    private ImageView photoImage;

    /**
     * Parsed in showDetail from the presenter's JSON. Each fillOrderDetail run and click handler
     * that reads it relies on showDetail having run first.
     */
    private HelpSendOrderDetailBean orderDetail;
    private ActDialog dialog;
    private TextView paytypeAfterText;
    private RelativeLayout receiveLayout;
    private TextView quickOrderText;
    private MapFrameLayoutV2 mapFrameLayout;

    /**
     * Updated from each location callback started in initData.
     */
    private LatLng currentLatLng;
    /**
     * Parsed from orderDetail.start_location in fillOrderDetail. It is the route origin and the
     * location sent by fetchRuleDetail.
     */
    private LatLonPoint startPoint;
    /**
     * Parsed from orderDetail.end_location and used as the route destination.
     */
    private LatLonPoint endPoint;
    /**
     * Created lazily by showProgress and reused, so dismissProgress always closes the same
     * instance.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Created in initData and stopped in onDestroy.
     */
    private AMapLocationUtils locationUtils;
    /**
     * Built in initMap with this activity as its listener, so ride results come back through
     * onRideRouteSearched.
     */
    private RouteSearch routeSearch;
    /**
     * Holds the last successful ride search that had at least one path.
     */
    private RideRouteResult rideRouteResult;
    /**
     * Fee rule returned by fetchRuleDetail; its html field is what the rule page displays.
     */
    private HelpWorkCalulation calculation;
    /**
     * Set by the tv_rule click so that the next successful fetchRuleDetail response opens the rule
     * page. It is cleared only on a success response, so a response with a non-zero code leaves it
     * set.
     */
    private boolean ruleFetchPending = false;

    private LinearLayout shopMobileLayout;
    private LinearLayout riderLayout;
    /**
     * Tapping this row calls orderDetail.provider_mobile through callPhone.
     */
    @Deprecated
    private RelativeLayout xiaobangLayout;
    /**
     * Tapping this row calls the "service_tel" number stored in preferences.
     */
    @Deprecated
    private RelativeLayout serviceLayout;

    /**
     * From the "enterType" extra. When it is 1, onDeleteSuccess also closes LegworkActivity.
     */
    private int enterType = 0;
    /**
     * Non-null only when the intent carries this extra. fetchRuleDetail then sends cate_id "138"
     * instead of "136".
     */
    private String extraValue;

    /**
     * Four timeline labels. Their length is the modulus that keeps the completed position in range
     * 0 to 3.
     */
    private final String[] stepLabels = new String[]{"", "", "", ""};
    /**
     * Filled by fillOrderDetail with the publish, robbed, begin and finish times, in that order,
     * before updateSteps redraws.
     */
    private final String[] stepTimes = new String[]{"", "", "", ""};

    /**
     * Keeps characters 5 to 15. For a 19-character "year-month-day hour:minute:second" string,
     * this drops the four-digit year with its dash and the trailing seconds. Null input, or a
     * string of 16 characters or fewer, gives "", so that step shows no time.
     */
    private String extractTime(String str) {
        return (str != null && str.length() > 16) ? str.substring(5, 16) : "";
    }

    /**
     * Loads provider details for the order and fills the rider card. Parameters are the token
     * stored under "key" (default "0"), api_version "1.0" and order_no. Only a response with code
     * 0 changes the views. A JSONException from parsing is swallowed, and onError does nothing, so
     * on failure the card keeps its previous state.
     */
    private void loadShopDetail(String orderNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderNo);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/get-shops-detail", params, new StringCallback() {
            @Override
            public void onSuccess(String responseValue) {
                try {
                    HealthDataBean bean = JSON.parseObject(responseValue, HealthDataBean.class);
                    if (bean.getCode() == 0) {
                        String level = bean.getData().getProvider_level();
                        levelText.setText(level + "");
                        // A sex value of 0 selects the female avatar; any other value selects the
                        // male one.
                        if (bean.getData().getSex() == 0) {
                            riderImage.setImageResource(R.drawable.female_head_icon);
                        } else {
                            riderImage.setImageResource(R.drawable.male_head_icon);
                        }

                        List<String> certInfo = bean.getData().getCertInfo();
                        // With one certificate entry only the real-name row is shown. With two or
                        // more, the first two entries fill the real-name and health rows. An empty
                        // list hides both rows.
                        if (certInfo.size() > 0) {
                            if (certInfo.size() == 1) {
                                realNameLayout.setVisibility(View.VISIBLE);
                                healthLayout.setVisibility(View.GONE);
                                realNameText.setText("" + bean.getData().getCertInfo().get(0));
                            } else {
                                realNameText.setText("" + bean.getData().getCertInfo().get(0));
                                healthText.setText("" + bean.getData().getCertInfo().get(1));
                                realNameLayout.setVisibility(View.VISIBLE);
                                healthLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            realNameLayout.setVisibility(View.GONE);
                            healthLayout.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(String errorValue) {
            }
        });
    }

    /**
     * Maps the errand status to a timeline position and redraws the steps view. A null or empty
     * status returns early, so the view keeps what bindClicks drew.
     */
    private void updateSteps(String status) {
        if (status == null || TextUtils.isEmpty(status)) {
            return;
        }
        // Only status "5" marks the last step (3) as completed; every other value shows position
        // 0.
        int step = status.equals("5") ? 3 : 0;
        stepsView.setCompletedPosition(step % stepLabels.length);
        stepsView.setLabels(stepLabels);
        stepsView.setTimes(stepTimes);
        stepsView.drawView();
    }

    /**
     * Starts loading the order. It reads the intent extras, starts a location request and shows a
     * touch-blocking progress dialog before asking the presenter for the detail. That dialog is
     * dismissed in showDetail or, if no answer arrives, in onDestroy. It must run after initView,
     * because presenter is created there.
     */
    private void initData() {
        App.helper.addActivity(this);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderid");
        orderStatus = intent.getIntExtra("orderStatus", 0);
        locationUtils = new AMapLocationUtils(this.getApplicationContext());
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener listener, String error) {
                // Each location update overwrites currentLatLng. The other callbacks ignore
                // regeocode results and errors.
                currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult result, String error) {

            }

            @Override
            public void onError(String error) {

            }
        });

        extraValue = getIntent().getStringExtra("");
        AppUtils.PrefsHelper.getString("check_evaluate_share", "");
        enterType = getIntent().getIntExtra("enterType", 0);
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        presenter.loadErrandDetail(orderId);
    }

    /**
     * Attached to the map's inner view. While a finger is down or moving, the scroll view is told
     * not to intercept, so drags pan the map instead of scrolling the page. ACTION_UP hands
     * touches back to the scroll view. Returning false lets the map still handle every event.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                scrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
            return false;
        }
    };
    private LinearLayout evaluateLayout;

    /**
     * Binds every view and wires up the presenter and EventBus. initMap runs first and needs aMap,
     * which onCreate obtains before calling this method.
     */
    private void initView() {
        initMap();
        App.helper.addActivity(this);
        presenter = new ErrandDetailPresenter(this);
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // call from crashing. onDestroy performs the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        closeLayout = (RelativeLayout) findViewById(R.id.rl_closse);
        stepsView = (StepsView) findViewById(R.id.stepsView);
        orderNoText = (TextView) findViewById(R.id.tv_order_no);
        createTimeText = (TextView) findViewById(R.id.tv_order_create_time);
        contentText = (TextView) findViewById(R.id.tv_order_content);
        getAddressText = (TextView) findViewById(R.id.tv_get_address);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        receiveAddressText = (TextView) findViewById(R.id.tv_recieve_address);
        moreText = (TextView) findViewById(R.id.tv_more);
        getOrderTimeText = (TextView) findViewById(R.id.tv_get_order_time);
        moneyText = (TextView) findViewById(R.id.tv_order_money);
        againText = findViewById(R.id.tv_again);
        evaluateStatusText = (TextView) findViewById(R.id.tv_evaluate_status);
        gotoEvaluateText = (TextView) findViewById(R.id.tv_goto_evaluate);
        evaluateCommentText = (TextView) findViewById(R.id.tv_evaluate_comment);
        text2Text = (TextView) findViewById(R.id.tv_text2);
        serviceTimeText = (TextView) findViewById(R.id.tv_work_order_service_time);
        servicePriceText = (TextView) findViewById(R.id.tv_service_price);//服务费用
        text1Text = (TextView) findViewById(R.id.tv_text1);
        shopsText = (TextView) findViewById(R.id.tv_order_shops);
        shopMobileText = (TextView) findViewById(R.id.tv_shop_mobile);
        orderTypeText = (TextView) findViewById(R.id.tv_work_order_type);
        serviceLayout = (RelativeLayout) findViewById(R.id.ll_service);
        xiaobangLayout = findViewById(R.id.ll_xiaobang);
        payTimeLayout = findViewById(R.id.ll_pay_time);
        payTimeText = findViewById(R.id.tv_pay_time);
        payTypeText = findViewById(R.id.tv_goods_paytype);
        bizNameText = findViewById(R.id.tv_biz_name);
        riderLayout = (LinearLayout) findViewById(R.id.ll_show_rider);
        realNameLayout = (LinearLayout) findViewById(R.id.ll_real);
        healthLayout = (LinearLayout) findViewById(R.id.ll_health);
        shopMobileLayout = findViewById(R.id.ll_shop_mobile);

        levelText = (TextView) findViewById(R.id.tv_level);
        riderImage = (ImageView) findViewById(R.id.iv_diliveryman);
        realNameText = (TextView) findViewById(R.id.tv_real_name);
        healthText = (TextView) findViewById(R.id.tv_health);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_all);
        ratingBar.setClickable(false);
        unevaluatedLayout = (LinearLayout) findViewById(R.id.ll_unevaluated);
        evaluatedLayout = (LinearLayout) findViewById(R.id.ll_hasevaluated);
        evaluateLayout = (LinearLayout) findViewById(R.id.llhelpbuy_evaluate);
        shopDataLayout = (LinearLayout) findViewById(R.id.ll_shop_data);
        orderRiderLayout = (LinearLayout) findViewById(R.id.ll_order_rider);
        orderDetailLayout = (LinearLayout) findViewById(R.id.ll_order_detail);
        weightLayout = (RelativeLayout) findViewById(R.id.rl_weight);
        weightText = (TextView) findViewById(R.id.tv_weight);
        weightPriceText = (TextView) findViewById(R.id.tv_weight_price);
        bulkLayout = (RelativeLayout) findViewById(R.id.rl_bulk);
        bulkText = (TextView) findViewById(R.id.tv_bulk);
        bulkPriceText = (TextView) findViewById(R.id.tv_bulk_price);
        qibuLayout = (RelativeLayout) findViewById(R.id.rl_qibu);
        qibuText = (TextView) findViewById(R.id.qibu_text);
        qibuPriceText = (TextView) findViewById(R.id.tv_qibu_price);
        kmLayout = (RelativeLayout) findViewById(R.id.rl_licheng);
        kmText = (TextView) findViewById(R.id.licheng_text);
        kmPriceText = (TextView) findViewById(R.id.tv_licheng_price);

        premiumLayout = (RelativeLayout) findViewById(R.id.rl_premium);
        premiumPriceText = (TextView) findViewById(R.id.tv_premium_price);
        premiumText = findViewById(R.id.premium_text);

        discountText = findViewById(R.id.tv_discount);
        discountLayout = findViewById(R.id.rl_discount);
        feeLayout = findViewById(R.id.rl_fee);
        feeText = findViewById(R.id.tv_fee);
        dispatchLayout = findViewById(R.id.rl_dispatch);
        dispatchText = findViewById(R.id.tv_dispatch);

        photo1View = findViewById(R.id.img_1);
        photo2View = findViewById(R.id.img_2);
        photo3View = findViewById(R.id.img_3);
        receivePhotoLayout = findViewById(R.id.ll_receive_photo);
        displayToggle = findViewById(R.id.tv_display);
        displayLayout = findViewById(R.id.ll_display);
        receiveImage = findViewById(R.id.img_receive);
        signedDisplayLayout = findViewById(R.id.ll_signed_display);
        receiveDisplayToggle = findViewById(R.id.tv_receive_display);
        signedPhotoLayout = findViewById(R.id.ll_signed_photo);
        ruleText = findViewById(R.id.tv_rule);

        galraNixLayout = findViewById(R.id.ll_galranix);
        onekeyPhotoLayout = findViewById(R.id.ll_onekey_photo);
        starAddressText = findViewById(R.id.tv_star_address_onekey);
        photoImage = findViewById(R.id.img_photo);
        remarkText = findViewById(R.id.tv_content);
        mapLayout = findViewById(R.id.fl_map);
        serviceText = findViewById(R.id.tv_service);
        paytypeAfterText = findViewById(R.id.tv_paytype_after);
        onekeyAddrText = findViewById(R.id.tv_onekey_addr);
        onekeyMobileText = findViewById(R.id.tv_onekey_mobile);
        receiveLayout = findViewById(R.id.rl_receive);
        quickOrderText = findViewById(R.id.tv_quick_order_text);
        copyOrderNumText = findViewById(R.id.tv_copy_order_num);


        // mapView must have been found in onCreate before this point. The listener goes on the
        // map's first child, the view that actually receives map touches.
        mapView.getChildAt(0).setOnTouchListener(touchListener);

    }

    /**
     * 根据背景色, 自动适配对应的文字颜色
     *
     * @param color 当前的背景色
     * @return true: 选取深色, false: 都不行, 得用浅色
     */
    private boolean isLightColor(@ColorInt int color) {
        // calculateLuminance returns relative luminance from 0 to 1. For example, white gives 1.0
        // and passes the 0.5 threshold, while black gives 0.0 and fails it.
        double lightness = ColorUtils.calculateLuminance(color);
        return lightness >= 0.5;
    }

    /**
     * Routes every clickable view to onClick, which switches on the view id. It also draws the
     * initial timeline at position 0 with the still-empty label and time arrays; fillOrderDetail
     * replaces it once data arrives.
     */
    private void bindClicks() {
        this.closeLayout.setOnClickListener(this);
        this.moreText.setOnClickListener(this);
        this.gotoEvaluateText.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        xiaobangLayout.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        againText.setOnClickListener(this);
        displayToggle.setOnClickListener(this);
        receiveDisplayToggle.setOnClickListener(this);
        photo1View.setOnClickListener(this);
        photo2View.setOnClickListener(this);
        photo3View.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        receiveImage.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        stepsView.setCompletedPosition(0 % stepLabels.length);
        stepsView.setLabels(stepLabels);
        stepsView.setTimes(stepTimes);
        stepsView.drawView();
        riderLayout.setOnClickListener(this);
        copyOrderNumText.setOnClickListener(this);
    }

    /**
     * Hides the map's zoom controls, location button and my-location dot, since the map shows only
     * the route. It also creates the RouteSearch used by planRoute. If the RouteSearch constructor
     * throws AMapException, the stack trace is printed and routeSearch stays null.
     */
    private void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_SHOW);
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(locationStyle);
        // The application context stored here is used for toasts in planRoute and
        // onRideRouteSearched.
        context = this.getApplicationContext();

        try {
            routeSearch = new RouteSearch(GalraNixOrderDetailActivity.this);
            routeSearch.setRouteSearchListener(GalraNixOrderDetailActivity.this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the two-entry popup menu under the top bar. Index 0 asks for delete confirmation and
     * index 1 opens the customer-service call dialog. Confirming deletion shows a progress dialog
     * and calls presenter.deleteErrand; the outcome arrives in onDeleteSuccess.
     */
    private void showMoreMenu() {
        String[] menuTitles = { "", "" };
        try {
            StringBuffer deleteOrderText = new StringBuffer();
            StringBuffer cancelText = new StringBuffer();
            StringBuffer deleteText = new StringBuffer();
            deleteOrderText.append(getString(R.string.delete_order));
            deleteText.append(getString(R.string.delete));
            cancelText.append(getString(R.string.cancel));
            OrderPopupWindow.SelectListener listener = new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String text, int index) {
                    if (index != 0) {
                        if (index == 1) {
                            showServiceCallDialog();
                        }
                    } else if (menuTitles.length == 2) {
                        // The dialog text comes from the three buffers filled above. A left click
                        // closes it without action.
                        Dialog deleteDialog = new OrderMessageDialog(GalraNixOrderDetailActivity.this, "" + deleteOrderText, "" + cancelText, "" + deleteText, new OrderMessageDialog.ButtonListener() {
                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onRightClick() {
                                Buffer_CircleDialog.showProgressWithTouch(GalraNixOrderDetailActivity.this, "", true, false, null);
                                //调用接口删除服务单
                                presenter.deleteErrand(orderId);
                            }
                        });
                        // Not cancelable, so the user must pick one of the two buttons rather than
                        // dismissing it with back or an outside tap.
                        deleteDialog.setCancelable(false);
                        deleteDialog.show();
                    } else {
                        showServiceCallDialog();
                    }
                }
            };
            showOptionsDialog(listener, menuTitles);
        } catch (Exception e) {
            // If building the menu throws, a single-entry menu showing only the customer-service
            // label is opened instead.
            String content = getString(R.string.contact_customer_service);
            showOptionsDialog(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String title, int position) {
                }
            }, content);
        }
    }

    /**
     * 显示加载进度条
     */
    private void showProgress() {
        // Shows the spinner used while a route search runs; onRideRouteSearched closes it through
        // dismissProgress. Showing a dialog on a finishing activity's window fails, so the method
        // returns early in that state.
        if (this.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        // Cancelable, so the user can close the spinner with back even if no route result comes.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("");
        progressDialog.show();
    }

    /**
     * 获取配送费的计算规则
     */
    private void fetchRuleDetail() {
        // Requests the delivery fee rule for the order's start point. The location parameter is
        // "[longitude,latitude]"; for example, longitude 1.5 and latitude 2.5 give "[1.5,2.5]".
        // startPoint must already be set by fillOrderDetail.
        StringBuilder sb = new StringBuilder("[");
        sb.append(startPoint.getLongitude());
        sb.append(",");
        sb.append(startPoint.getLatitude());
        sb.append("]");
        String cate_id = "136";
        String location = sb.toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        if (extraValue != null) {
            params.put("cate_id", "138");
        } else {
            params.put("cate_id", cate_id);
        }
        params.put("location", location);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/get-order-price-detail", params, new StringCallback() {
            @Override
            public void onSuccess(String responseValue) {
                try {
                    JSONObject json = new JSONObject(responseValue);
                    String code = json.optString("code");
                    String message = json.optString("message");
                    // Code "0" stores the rule. If a rule tap is pending, it opens the rule page
                    // with the rule's html. Any other code shows the server message as a toast,
                    // and a parse failure only prints its trace.
                    if (code.equals("0")) {
                        String data = json.optString("data");
                        calculation = JSON.parseObject(data.toString(), HelpWorkCalulation.class);
                        if (ruleFetchPending) {
                            CollectionWorkDetailActivity.launch(GalraNixOrderDetailActivity.this, calculation.html);
                        }
                        ruleFetchPending = false;
                    } else {
                        ToastUtils.showShortToast(GalraNixOrderDetailActivity.this, message);
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorValue) {

            }
        });
    }


    /**
     * Dials a number directly when CALL_PHONE is held. An empty number shows a toast and stops.
     * Without the permission, a request is made with code 0, and onRequestPermissionsResult then
     * calls callPhone(serviceTel) if the user grants it.
     */
    private void callPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(GalraNixOrderDetailActivity.this, "获取联系方式失败!");
            return;
        }
        if (PermissionDialog.hasPermission(this, "android.permission.CALL_PHONE")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL");
            intent.setData(Uri.parse("" + phone));
            GalraNixOrderDetailActivity.this.startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(GalraNixOrderDetailActivity.this, new String[]{}, 0);
        }
    }

    /**
     * The default back handling finishes the activity; finish() is then called explicitly as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * One handler for all bound views, chosen by view id. intent1 opens PhotoViewActivity with a
     * single-URL list at position 0, so each thumbnail shows only its own photo.
     */
    @Override
    public void onClick(View v) {
        Intent intent1 = new Intent(this, PhotoViewActivity.class);
        ArrayList<String> imageUrlList = new ArrayList<>();
        imageUrlList.clear();
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_closse:
                this.finish();
                break;
            case R.id.tv_more:
                showMoreMenu();
                break;
            case R.id.tv_goto_evaluate:
                intent.setClass(GalraNixOrderDetailActivity.this, HelpxxxComment.class);
                intent.putExtra("orderid", orderId);
                startActivity(intent);
                break;
            case R.id.ll_service:
                callPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
                break;
            case R.id.tv_rule:
                // The flag must be set before fetching, so that the success callback knows to open
                // the rule page rather than only caching the rule.
                ruleFetchPending = true;
                fetchRuleDetail();
                break;
            case R.id.ll_xiaobang:
                // orderDetail is set only after showDetail, so this row calls the provider only
                // once the order has loaded.
                callPhone(orderDetail.provider_mobile);
                break;
            case R.id.tv_display:
                if (displayExpanded) {
                    displayLayout.setVisibility(View.GONE);
                    displayToggle.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    displayLayout.setVisibility(View.VISIBLE);
                    displayToggle.setBackgroundResource(R.drawable.arrow_up);
                }
                displayExpanded = !displayExpanded;
                break;
            case R.id.img_1:
                if (orderImages.size() > 0) {
                    imageUrlList.add(orderImages.get(0).url);
                    intent1.putExtra("pictureList", imageUrlList);
                    intent1.putExtra("position", 0);
                    startActivity(intent1);
                }
                break;
            case R.id.img_2:
                // The second thumbnail has a photo only when two or three were loaded; the third
                // only when exactly three were.
                if (orderImages.size() == 2 || orderImages.size() == 3) {
                    imageUrlList.add(orderImages.get(1).url);
                    intent1.putExtra("pictureList", imageUrlList);
                    intent1.putExtra("position", 0);
                    startActivity(intent1);
                }
                break;
            case R.id.img_3:
                if (orderImages.size() == 3) {
                    imageUrlList.add(orderImages.get(2).url);
                    intent1.putExtra("pictureList", imageUrlList);
                    intent1.putExtra("position", 0);
                    startActivity(intent1);
                }
                break;
            case R.id.tv_receive_display:
                if (receiveExpanded) {
                    signedDisplayLayout.setVisibility(View.GONE);
                    receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    signedDisplayLayout.setVisibility(View.VISIBLE);
                    receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_up);
                }
                receiveExpanded = !receiveExpanded;
                break;
            case R.id.img_receive:
                // Opens the first signing photo; signedImages is filled in fillOrderDetail.
                imageUrlList.add(signedImages.get(0).url);
                intent1.putExtra("pictureList", imageUrlList);
                intent1.putExtra("position", 0);
                startActivity(intent1);
                break;
            case R.id.img_photo:
                // Opens the first creation photo; createImages is filled in fillOrderDetail for
                // cate_id "143" orders that are not of the text type.
                imageUrlList.add(createImages.get(0).url);
                intent1.putExtra("pictureList", imageUrlList);
                intent1.putExtra("position", 0);
                startActivity(intent1);
                break;
            case R.id.tv_again:
                // Re-ordering opens the create-order screen for cate_id "136" and
                // BizOneKeyActivity for any other category. Both get the current order id as
                // order_no.
                if (cateId.equals("136")) {
                    intent.setClass(this, GalraNixCreateOrder.class);
                } else {
                    intent.setClass(this, BizOneKeyActivity.class);
                }
                intent.putExtra("order_no", orderId);
                startActivity(intent);
                break;
            case R.id.ll_show_rider:
                intent.putExtra("order_no", orderId);
                intent.setClass(this, HealthCardActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_service:
                intent.setClass(this, CommonProblemActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_btn_evaluate:
                CommentWorkActivity.start(this, orderId, LegworkActivity.class);
                dialog.dismiss();
                break;
            case R.id.tv_copy_order_num:
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clip != null) {
                    // The clip carries the order id with a null label.
                    ClipData clipData = ClipData.newPlainText(null, orderId);
                    clip.setPrimaryClip(clipData);
                    ToastUtils.showShortToast(GalraNixOrderDetailActivity.this, "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the layout and a white status bar, then prepares the map before the other setup steps.
     * mapView.onCreate must run before getMap, and aMap must exist before initView calls initMap.
     * The sequence initView, initData, bindClicks also matters: the presenter must exist before
     * loading, and the views must exist before listeners are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_send_order_detail);
        setStatusBar(getResources().getColor(R.color.white));
        mapView = findViewById(R.id.mMapView);
        //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();
        // After the first layout pass, this hides the view at index 1 inside the map's first
        // child. It then removes itself so it runs only once.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        ((ViewGroup) mapView.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                }
        );
        mapFrameLayout = (MapFrameLayoutV2) findViewById(R.id.mapFrameLayoutv2);
        scrollView = findViewById(R.id.my_scrollview);
        initView();
        initData();
        bindClicks();
    }


    /**
     * Stops location updates, unregisters from EventBus and removes the activity from App.helper.
     * The progress dialog is dismissed in case the detail request never answered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationUtils.stopLocation();
        EventBus.getDefault().unregister(this);
        App.helper.removeActivity(this);
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }


    /**
     * Runs on the main thread because it touches dialogs. State code 2008 shows the progress
     * dialog and reloads the order detail, which refills every view and redraws the route; other
     * codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        switch (event.getStateCode()) {
            case 2008:
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                presenter.loadErrandDetail(orderId);
                break;
        }
    }

    /**
     * Handles the request made by callPhone. If the first result is granted, it dials serviceTel;
     * otherwise a toast points the user to settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(serviceTel);
                } else {
                    ToastUtils.showShortToast(GalraNixOrderDetailActivity.this, "请到设置中开启通话权限");
                }
                break;

        }
    }


    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    /**
     * Handles the ride search started by planRoute. It first closes the spinner, then clears every
     * map overlay, so a reload triggered by event 2008 doesn't stack routes. On success only the
     * first path is drawn. A null result or null path list shows a "no route found" toast. A
     * non-success code is shown as a toast containing the number.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {

        dismissProgress();
        aMap.clear();// 清理地图上的所有覆盖物
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    rideRouteResult = result;
                    final RidePath ridePath = rideRouteResult.getPaths().get(0);
                    if (ridePath == null) {
                        return;
                    }
                    // Builds the overlay from the result's own start and target positions, not
                    // from startPoint and endPoint.
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                            this, aMap, ridePath,
                            rideRouteResult.getStartPos(),
                            rideRouteResult.getTargetPos());
                    rideRouteOverlay.setNodeIconVisible(false);
                    rideRouteOverlay.removeFromMap();
                    // Node icons are hidden and any previous overlay lines are removed before
                    // drawing, and cateId selects how the route is drawn.
                    rideRouteOverlay.drawRoute(cateId);
                    rideRouteOverlay.zoomToSpan();
                    // zoomToSpan centres the camera on the route, then zoomTo(16) sets a fixed
                    // zoom level while keeping that centre.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                } else if (result != null && result.getPaths() == null) {
                    ToastUtils.showShortToast(context, "未找到路线规划");
                }

            } else {
                ToastUtils.showShortToast(context, "未找到路线规划");
            }
        } else {
            ToastUtils.showShortToast(getApplicationContext(), String.valueOf(errorCode));
        }
    }

    /**
     * Applies only on API 23 and above, where a light status bar can be requested. It clears the
     * translucent flag so the solid color shows. Light colors get dark icons; for example, white
     * has luminance 1.0, so SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is set.
     */
    protected void setStatusBar(int defaultColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(defaultColor);
            if (isLightColor(defaultColor)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Copies orderDetail into the views. It needs showDetail to have parsed orderDetail, and it
     * takes the raw JSON so the image id arrays can be read as strings. It also sets startPoint
     * and endPoint, starts the route search, fills the timeline and shows the evaluation state.
     */
    private void fillOrderDetail(JSONObject orderJson) {
        bizNameText.setText(orderDetail.order_type);
        cateId = orderDetail.cate_id;
        // Category "136" shows the main route layout with pickup and receiver addresses. Category
        // "143" shows the one-key layout with start contact, remark and either text or a photo.
        // Other categories get neither section.
        if (orderDetail.cate_id.equals("136")) {
            paytypeAfterText.setVisibility(View.GONE);
            payTypeText.setVisibility(View.VISIBLE);
            galraNixLayout.setVisibility(View.VISIBLE);
            getAddressText.setText(orderDetail.start_address);
            receiveAddressText.setText(orderDetail.end_address + "\n" + orderDetail.end_linkman + "  " + orderDetail.end_mobile);
        } else if (orderDetail.cate_id.equals("143")) {
            payTypeText.setVisibility(View.GONE);
            paytypeAfterText.setVisibility(View.VISIBLE);
            onekeyPhotoLayout.setVisibility(View.VISIBLE);
            starAddressText.setText(orderDetail.start_address + "\n" + orderDetail.start_linkman + "  " + orderDetail.start_mobile);
            payTimeText.setText(orderDetail.payment_time);
            remarkText.setText(orderDetail.content);
            if (orderDetail.quick_order_type.equals("text")) {
                quickOrderText.setText("" + orderDetail.quick_order_text);
                photoImage.setVisibility(View.GONE);
            } else {
                // With an end address but no end mobile, only the address is shown with the plain
                // GPS picture. With both present, the mobile is shown too and the phone variant
                // picture is used. An empty end address leaves the receive row as it was.
                if (!orderDetail.end_address.equals("") && orderDetail.end_mobile == null) {
                    receiveLayout.setVisibility(View.VISIBLE);
                    onekeyAddrText.setText(orderDetail.end_address);
                    photoImage.setImageResource(R.drawable.defuilt_gps_pic);
                } else if (!orderDetail.end_address.equals("") && orderDetail.end_mobile != null) {
                    receiveLayout.setVisibility(View.VISIBLE);
                    onekeyAddrText.setText(orderDetail.end_address);
                    onekeyMobileText.setText(orderDetail.end_mobile);
                    photoImage.setImageResource(R.drawable.defuilt_gps_phone_pic);
                }
                try {
                    JSONArray jsonArray = new JSONArray(orderDetail.order_create_imgs);
                    // jsonArray.get(0) throws JSONException for an empty array. An empty list
                    // therefore skips the copy and leaves createImages unchanged.
                    new JSONObject(jsonArray.get(0).toString()).optString("url");
                    List<UploadPhoto> bean = JSON.parseArray(jsonArray.toString(), UploadPhoto.class);
                    createImages.clear();
                    createImages.addAll(bean);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        serviceText.setVisibility(View.VISIBLE);
        orderNoText.setText(orderDetail.order_no);
        String content = StringUtils.replaceDoubleSlash(orderDetail.content);
        contentText.setText(content);
        payTimeText.setText(orderDetail.payment_time);

        getOrderTimeText.setText(orderDetail.service_time);
        servicePriceText.setText(orderDetail.service_price);
        createTimeText.setText(orderDetail.create_time);
        payTimeText.setText(orderDetail.payment_time);

        payTypeText.setText(orderDetail.payment_type);

        // 起步价
        if (!orderDetail.range_init_price.equals("0.00")) {
            qibuLayout.setVisibility(View.VISIBLE);
            qibuText.setText("" + orderDetail.range_init_text + ")");
            qibuPriceText.setText("" + orderDetail.range_init_price);
        }
        // 里程距离

        if (!orderDetail.km_price.equals("0.00")) {
            kmLayout.setVisibility(View.VISIBLE);
            kmText.setText("(" + orderDetail.km_price_text + ")");
            kmPriceText.setText("" + orderDetail.km_price);
        }

        // 重量费用
        String order_weight_price = orderDetail.order_weight_price;
        if (order_weight_price != null && !order_weight_price.equals("0.00")) {
            weightLayout.setVisibility(View.VISIBLE);
            weightText.setText("(" + orderDetail.order_weight + "");
            weightPriceText.setText("" + orderDetail.order_weight_price);
        }

        // 体积
        String order_bulkd_price = orderDetail.order_bulkd_price;
        if (order_bulkd_price != null && !order_bulkd_price.equals("0.00")) {
            bulkLayout.setVisibility(View.VISIBLE);
            bulkText.setText("(" + orderDetail.order_bulkd + "");
            bulkPriceText.setText("" + orderDetail.order_bulkd_price);
        }

        // 溢价加价
        if (!orderDetail.premium_price.equals("0.00")) {
            premiumLayout.setVisibility(View.VISIBLE);
            premiumPriceText.setText("" + orderDetail.order_approval_price);
            premiumText.setText("(" + orderDetail.premium_type_text + ")");
        }

        // 平台优惠
        String discount = orderDetail.discount;
        if (discount != null && !discount.equals("0.00")) {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText("" + orderDetail.discount);
        }

        // 实付费用
        if (!orderDetail.total_fee.equals("0.00")) {
            feeLayout.setVisibility(View.VISIBLE);
            feeText.setText("" + orderDetail.total_fee);
        }

        // 平台奖补
        if (!orderDetail.terrace_money.equals("0")) {
            dispatchLayout.setVisibility(View.VISIBLE);
            dispatchText.setText("" + orderDetail.terrace_money);
        }
        //订单支付费用
        moneyText.setText("" + orderDetail.amount_payable);
        // The literal "[]" hides the photo section. Otherwise the ids are parsed into orderImages,
        // and one, two or three thumbnails are loaded, with the second and third views made
        // visible as needed. A list longer than three loads no thumbnails.
        if (orderJson.optString("order_img_ids").equals("[]")) {
            receivePhotoLayout.setVisibility(View.GONE);
        } else {
            List<UploadPhoto> bean = JSON.parseArray(orderJson.optString("order_img_ids"), UploadPhoto.class);
            orderImages.clear();
            orderImages.addAll(bean);
            if (orderImages.size() == 1) {
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(0).url, photo1View, this, R.drawable.personal_center_gr);
            } else if (orderImages.size() == 2) {
                photo2View.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(0).url, photo1View, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(1).url, photo2View, this, R.drawable.personal_center_gr);
            } else if (orderImages.size() == 3) {
                photo2View.setVisibility(View.VISIBLE);
                photo3View.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(0).url, photo1View, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(1).url, photo2View, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(2).url, photo3View, this, R.drawable.personal_center_gr);
            }
        }

        // The same "[]" rule applies to signing photos; when present, only the first one is loaded
        // into receiveImage.
        if (orderJson.optString("photo_signing_img_ids").equals("[]")) {
            signedPhotoLayout.setVisibility(View.GONE);
        } else {
            List<UploadPhoto> bean = JSON.parseArray(orderJson.optString("photo_signing_img_ids"), UploadPhoto.class);
            signedImages.clear();
            signedImages.addAll(bean);
            ImageLoaderUtils.displayImageWithPlaceholder(signedImages.get(0).url, receiveImage, this, R.drawable.personal_center_gr);
        }

        payTypeText.setText(orderDetail.payment_type);
        try {
            // Locations arrive as "[longitude,latitude]" arrays, while LatLonPoint takes latitude
            // first, hence index 1 before index 0. For example, "[1.5,2.5]" becomes latitude 2.5
            // and longitude 1.5. A parse failure leaves the previous points, which are null on the
            // first load, and planRoute then shows its "locating" toast and returns.
            JSONArray array = new JSONArray(orderDetail.start_location);
            JSONArray array2 = new JSONArray(orderDetail.end_location);
            startPoint = new LatLonPoint(array.getDouble(1), array.getDouble(0));
            endPoint = new LatLonPoint(array2.getDouble(1), array2.getDouble(0));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // Route type 2 selects a ride query, and mode 0 is passed to the ride query unchanged.
        planRoute(2, 0, startPoint, endPoint);
        serviceTimeText.setText(orderDetail.service_time_text);
        shopsText.setText(orderDetail.provider_name);
        shopMobileText.setText(orderDetail.provider_mobile);
        orderTypeText.setText(orderDetail.provider_mobile);
        //时间轴的时间戳
        stepTimes[0] = extractTime(orderDetail.publish_time);//待接单
        stepTimes[1] = extractTime(orderDetail.robbed_time);//待取件
        stepTimes[2] = extractTime(orderDetail.begin_time);//配送中
        stepTimes[3] = extractTime(orderDetail.finish_time);//已送达

        updateSteps(orderDetail.errand_status);

        // can_evaluate "1" shows the prompt to evaluate. Any other value shows the saved rating
        // and comment. Float.valueOf throws NumberFormatException if eval_star is not numeric.
        if (orderDetail.can_evaluate.equals("1")) {
            unevaluatedLayout.setVisibility(View.VISIBLE);
            evaluatedLayout.setVisibility(View.GONE);
        } else {
            unevaluatedLayout.setVisibility(View.GONE);
            evaluatedLayout.setVisibility(View.VISIBLE);
            ratingBar.setStar(Float.valueOf(orderDetail.evaluate.eval_star));
            evaluateCommentText.setText(orderDetail.evaluate.eval_content);
        }

    }

    /**
     * Stores the service number in serviceTel before opening the confirm dialog, so the permission
     * result handler dials the same number. The right button calls it; the left button only closes
     * the dialog.
     */
    private void showServiceCallDialog() {
        serviceTel = AppUtils.PrefsHelper.getString("service_tel", "");
        new OrderMessageDialog(GalraNixOrderDetailActivity.this, getString(R.string.service_phone) + serviceTel,
                getString(R.string.cancel), getString(R.string.sure), new OrderMessageDialog.ButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                callPhone(serviceTel);

            }
        }).show();
    }

    /**
     * Null-safe, because the spinner exists only after showProgress has run once.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Called by the presenter after deletion succeeds. It closes the loading dialog and shows the
     * server message. Event 2012 is posted only while OrderIndexActivity is alive. When entered
     * with enterType 1, LegworkActivity is closed before this screen finishes.
     */
    @Override
    public void onDeleteSuccess(String msg) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        if (App.helper.hasActivity(OrderIndexActivity.class)) {
            EventBus.getDefault().post(new MessageEvent(2012));
        }
        ToastUtils.showShortToast(this, msg);
        if (enterType == 1) {
            App.helper.finishActivity(LegworkActivity.class);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Builds a wrap-content popup holding the given titles, anchored at topLayout. The listener
     * receives the chosen text and its index.
     */
    private void showOptionsDialog(OrderPopupWindow.SelectListener listener, String... titles) {
        OrderPopupWindow listWindow = new OrderPopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, listener);
        listWindow.addItems(titles);
        listWindow.showAt(topLayout);
    }

    /**
     * Starts an asynchronous route search from startPoint to endPoint; the result comes back in
     * onRideRouteSearched. A null startPoint shows a toast and returns before the spinner appears.
     * A null endPoint shows a toast, but the query is still built. Only routeType 2 sends a query.
     */
    public void planRoute(int routeType, int mode, LatLonPoint startPoint, LatLonPoint endPoint) {
        if (startPoint == null) {
            ToastUtils.showShortToast(context, "定位中，稍后再试...");
            return;
        }
        if (endPoint == null) {
            ToastUtils.showShortToast(context, "");
        }
        showProgress();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        if (routeType == 2) {// 骑行路径规划
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, mode);
            routeSearch.calculateRideRouteAsyn(query);// 异步路径规划骑行模式查询
        }
    }

    /**
     * Presenter callback with the order JSON. It closes the loading dialog, parses the JSON into
     * orderDetail and fills the screen. It then requests provider details using orderId as the
     * order number.
     */
    @Override
    public void showDetail(JSONObject orderJson) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }

        orderDetail = JSON.parseObject(orderJson.toString(), HelpSendOrderDetailBean.class);
        fillOrderDetail(orderJson);
        loadShopDetail(orderId);
    }

    @Override
    public void showError(String msg) {

    }
}
