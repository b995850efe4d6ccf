/*
 * Shows the details of a single errand pickup order: its addresses, fee breakdown, attached and
 * signed photos, progress steps, rider information and a riding route between the two addresses
 * drawn on a map. initView binds the views and creates the presenter, and initData must run after
 * it because it uses both the steps view and the presenter to request the order. The presenter
 * answers through showOrderDetail, which parses the order into orderDetail and then calls
 * bindOrderDetail and loadProviderInfo. bindOrderDetail fills startPoint and endPoint, which
 * planRoute and requestPriceDetail later read. An EventBus message with state code 2008 reloads
 * the order.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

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
import com.dalvera.user.activity.CollectionWorkDetailActivity;
import com.dalvera.user.activity.CommentWorkActivity;
import com.dalvera.user.activity.HealthCardActivity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.PhotoViewActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.HealthDataBean;
import com.dalvera.user.bean.HelpSendOrderDetailBean;
import com.dalvera.user.bean.HelpWorkCalulation;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.ActDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OrderMessageDialog;
import com.dalvera.user.customizedialog.OrderPopupWindow;
import com.dalvera.user.customizeview.RatingBar;
import com.dalvera.user.customizeview.StepsView;
import com.dalvera.user.mvp.view.HelpOrderView;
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
import app.presenter.OrderDetailPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类说明：帮取订单详情
 */
public class HelpGetOrderDetailActivity extends BaseActivity implements View.OnClickListener, HelpOrderView, RouteSearch.OnRouteSearchListener{

    private SwipeBackLayout swipeBackLayout;
    /**
     * Created in initView and used in initData, onMoonEvent and the delete dialog, so initView
     * must run before either of those.
     */
    private OrderDetailPresenter presenter;
    private RelativeLayout closeLayout,feeLayout;
    private StepsView stepsView;
    private TextView orderNoText, createTimeText, contentText, getAddressText,
            receiveAddressText, payTypeText, payTimeText;
    private TextView moneyText;
    private RelativeLayout topLayout,premiumLayout, weightLayout, bulkLayout, qibuLayout, lichengLayout;
    private TextView getOrderTimeText, shopsText, servicePriceText, evaluateStatusText, gotoEvaluateText,
            evaluateCommentText;
    private RelativeLayout discountLayout,dispatchLayout;
    private TextView discountText,feeText,dispatchText;
    private LinearLayout unevaluatedLayout, evaluatedLayout, shopDataLayout, shopMobileLayout, showRiderLayout, realLayout, healthLayout, signedPhotoLayout
            , evaluateLayout,receivePhotoLayout;
    private ImageView photoImage1, photoImage2, photoImage3;
    @Deprecated
    private RelativeLayout serviceLayout, xiaobangLayout;
    private TextView copyOrderNumText;
    private TextView weightText, weightPriceText;
    private TextView bulkText, bulkPriceText;
    private TextView qibuText, qibuPriceText;
    private TextView lichengText, lichengPriceText;
    private TextView premiumPriceText,premiumText;
    private TextView ruleText;
    private RatingBar ratingBar;
    /**
     * Order identifier read from the "orderid" intent extra; it is sent as both the detail key and
     * the "order_no" parameter, and it is what the copy button puts on the clipboard.
     */
    private String orderId;
    /**
     * Read from the "orderStatus" extra, defaulting to 0; the value 3 selects the three-step
     * progress layout and the cancelled branch of bindOrderDetail, and any other value selects the
     * four-step layout.
     */
    private int orderStatus;
    /**
     * Set only in showOrderDetail; click handlers that call the provider's mobile number read it,
     * so they depend on the detail having loaded first.
     */
    private HelpSendOrderDetailBean orderDetail;
    private TextView serviceTimeText;
    private MapView mapView;
    private AMap aMap;
    /**
     * Latest device position, written by the location callback registered in initData.
     */
    private LatLng currentLatLng;
    /**
     * Built in bindOrderDetail from the order's start_location array, which holds longitude at
     * index 0 and latitude at index 1; it stays null until that parse succeeds.
     */
    private LatLonPoint startPoint = null;// 起点
    private LatLonPoint endPoint = null;// 终点

    private RouteSearch routeSearch;
    private ProgressDialog progressDialog = null;
    /**
     * Parsed price-rule data from the last successful requestPriceDetail response; its html field
     * is passed to the rule page.
     */
    private HelpWorkCalulation workCalculation;
    /**
     * Set to true by the rule link so that the next successful price-detail response opens the
     * rule page; it is cleared after any response with code "0", whether or not the page was
     * opened.
     */
    private boolean showRuleOnLoad=false;
    /**
     * Titles and times for the four-step progress; bindOrderDetail writes the publish, robbed,
     * begin and finish times into the matching slots of stepTimes.
     */
    private final String[] stepTitles = {"", "", "", ""};
    private final String[] stepTimes = {"", "", "", ""};
    /**
     * Three-step titles and times used when orderStatus is 3; the times become the publish, robbed
     * and cancel times.
     */
    private final String[] signedStepTitles = {"", "", ""};
    private final String[] signedStepTimes = {"", "", ""};

    /**
     * Photos attached to the order, parsed from "order_img_ids"; up to three of them are shown, in
     * the order they are listed.
     */
    private List<UploadPhoto> orderPhotos = new ArrayList<>();
    /**
     * Signing photos parsed from "photo_signing_img_ids"; only the first one is displayed and
     * opened.
     */
    private List<UploadPhoto> signedPhotos = new ArrayList<>();
    /**
     * Whether the order photo section is currently open; each tap on the toggle flips it and swaps
     * the arrow drawable.
     */
    private Boolean displayExpanded = true;
    private Boolean receiveExpanded = true;//拍照签收
    private ImageView deliverymanImage, receiveImage;
    private TextView levelText, realNameText, healthText, displayToggle,receiveDisplayToggle;
    private LinearLayout displayLayout,signedDisplayLayout;
    private ActDialog evaluateDialog;
    /**
     * Read from the "enterType" extra; when it is 1, a successful delete also finishes
     * LegworkActivity.
     */
    private int enterType = 0;
    private AMapLocationUtils locationUtils;
    /**
     * Number waiting for a call, kept here so onRequestPermissionsResult can dial it once the
     * CALL_PHONE permission has been granted.
     */
    private String servicePhone;

    @Override
    protected void initData() {
        App.helper.addActivity(this);
        orderId = getIntent().getStringExtra("orderid");
        orderStatus = getIntent().getIntExtra("orderStatus",0);
        AppUtils.PrefsHelper.getString("check_evaluate_share","");
        enterType = getIntent().getIntExtra("enterType",0);
        locationUtils =new AMapLocationUtils(this.getApplicationContext());
        // The callback only records the latest coordinates; reverse-geocode results and errors are
        // ignored.
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener mListener, String City) {
                double to_lat = aMapLocation.getLatitude();
                double to_lon = aMapLocation.getLongitude();
                currentLatLng = new LatLng(to_lat, to_lon);
            }
            @Override
            public void onRegeocodeResult(RegeocodeResult result, String City) {
            }
            @Override
            public void onError(String error) {
            }
        });
        // Step 0 is set here as a placeholder; bindOrderDetail later sets the real step. The
        // modulo keeps the index inside the title array, for example 0 % 3 = 0.
        if (orderStatus == 3) {
            stepsView.setCurrentStep(0 % signedStepTitles.length);
            stepsView.setTitles(signedStepTitles);
            stepsView.setTimes(signedStepTimes);
            stepsView.refresh();
        } else {
            stepsView.setCurrentStep(0 % stepTitles.length);
            stepsView.setTitles(stepTitles);
            stepsView.setTimes(stepTimes);
            stepsView.refresh();
        }
        // This progress dialog is dismissed in showOrderDetail when the detail arrives, or in
        // onDestroy if the activity closes first.
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        presenter.loadUserOrderDetail(orderId);
    }

    @Override
    protected void initView() {
        App.helper.addActivity(this);

        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        presenter = new OrderDetailPresenter(this);
        // EventBus throws if the same subscriber registers twice, so the check guards a repeated
        // call of initView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        closeLayout = (RelativeLayout) findViewById(com.dalvera.user.R.id.rl_closse);
        stepsView = (StepsView) findViewById(com.dalvera.user.R.id.stepsView);
        orderNoText = (TextView) findViewById(com.dalvera.user.R.id.tv_order_no);
        createTimeText = (TextView) findViewById(com.dalvera.user.R.id.tv_order_create_time);
        contentText = (TextView) findViewById(com.dalvera.user.R.id.tv_order_content);
        getAddressText = (TextView) findViewById(com.dalvera.user.R.id.tv_get_address);
        topLayout = (RelativeLayout) findViewById(com.dalvera.user.R.id.layout_top);
        receiveAddressText = (TextView) findViewById(com.dalvera.user.R.id.tv_recieve_address);
        moreText = (TextView) findViewById(com.dalvera.user.R.id.tv_more);
        getOrderTimeText = (TextView) findViewById(com.dalvera.user.R.id.tv_get_order_time);
        againText = (TextView) findViewById(com.dalvera.user.R.id.tv_again);
        moneyText = (TextView) findViewById(com.dalvera.user.R.id.tv_order_money);
        payTypeText = (TextView) findViewById(com.dalvera.user.R.id.tv_goods_paytype);
        evaluateStatusText = (TextView) findViewById(com.dalvera.user.R.id.tv_evaluate_status);
        gotoEvaluateText = (TextView) findViewById(com.dalvera.user.R.id.tv_goto_evaluate);
        evaluateCommentText = (TextView) findViewById(com.dalvera.user.R.id.tv_evaluate_comment);
        serviceTimeText = (TextView) findViewById(com.dalvera.user.R.id.tv_work_order_service_time);
        servicePriceText = (TextView) findViewById(com.dalvera.user.R.id.tv_service_price);
        text1 = (TextView) findViewById(com.dalvera.user.R.id.tv_text1);
        text2 = (TextView) findViewById(com.dalvera.user.R.id.tv_text2);
        shopsText = (TextView) findViewById(com.dalvera.user.R.id.tv_order_shops);//商家
        shopMobileText = (TextView) findViewById(com.dalvera.user.R.id.tv_shop_mobile);
        shopMobileLayout = (LinearLayout) findViewById(com.dalvera.user.R.id.ll_shop_mobile);
        showRiderLayout = (LinearLayout) findViewById(com.dalvera.user.R.id.ll_show_rider);
        realLayout = (LinearLayout) findViewById(com.dalvera.user.R.id.ll_real);
        healthLayout = (LinearLayout) findViewById(com.dalvera.user.R.id.ll_health);
        levelText = (TextView) findViewById(com.dalvera.user.R.id.tv_level);
        deliverymanImage = (ImageView) findViewById(com.dalvera.user.R.id.iv_diliveryman);
        realNameText = (TextView) findViewById(com.dalvera.user.R.id.tv_real_name);
        healthText = (TextView) findViewById(com.dalvera.user.R.id.tv_health);
        serviceLayout = (RelativeLayout) findViewById(com.dalvera.user.R.id.ll_service);
        xiaobangLayout = (RelativeLayout) findViewById(com.dalvera.user.R.id.ll_xiaobang);
        copyOrderNumText = (TextView) findViewById(com.dalvera.user.R.id.tv_copy_order_num);
        ratingBar = (RatingBar) findViewById(com.dalvera.user.R.id.ratingbar_all);
        // The rating bar only displays the star score from the evaluation and is not meant to take
        // input.
        ratingBar.setClickable(false);

        unevaluatedLayout = (LinearLayout) findViewById(com.dalvera.user.R.id.ll_unevaluated);
        evaluatedLayout = (LinearLayout) findViewById(com.dalvera.user.R.id.ll_hasevaluated);
        evaluateLayout = (LinearLayout) findViewById(com.dalvera.user.R.id.llhelpbuy_evaluate);
        shopDataLayout = (LinearLayout) findViewById(com.dalvera.user.R.id.ll_shop_data);

        payTimeText = (TextView) findViewById(com.dalvera.user.R.id.tv_pay_time);
        payTypeText = (TextView) findViewById(com.dalvera.user.R.id.tv_goods_paytype);
        weightLayout = (RelativeLayout) findViewById(com.dalvera.user.R.id.rl_weight);
        weightText = (TextView) findViewById(com.dalvera.user.R.id.tv_weight);
        weightPriceText = (TextView) findViewById(com.dalvera.user.R.id.tv_weight_price);
        bulkLayout = (RelativeLayout) findViewById(com.dalvera.user.R.id.rl_bulk);
        bulkText = (TextView) findViewById(com.dalvera.user.R.id.tv_bulk);
        bulkPriceText = (TextView) findViewById(com.dalvera.user.R.id.tv_bulk_price);
        qibuLayout = (RelativeLayout) findViewById(R.id.rl_qibu);
        qibuText = (TextView) findViewById(R.id.qibu_text);
        qibuPriceText = (TextView) findViewById(R.id.tv_qibu_price);
        lichengLayout = (RelativeLayout) findViewById(R.id.rl_licheng);
        lichengText = (TextView) findViewById(R.id.licheng_text);
        lichengPriceText = (TextView) findViewById(R.id.tv_licheng_price);
        premiumLayout = (RelativeLayout) findViewById(R.id.rl_premium);
        premiumPriceText = (TextView) findViewById(R.id.tv_premium_price);
        premiumText = (TextView) findViewById(R.id.premium_text);
        discountText = (TextView) findViewById(R.id.tv_discount);
        discountLayout = (RelativeLayout) findViewById(R.id.rl_discount);
        feeLayout = (RelativeLayout) findViewById(R.id.rl_fee);
        feeText = (TextView) findViewById(R.id.tv_fee);
        dispatchLayout = (RelativeLayout) findViewById(R.id.rl_dispatch);
        dispatchText = (TextView) findViewById(R.id.tv_dispatch);
        photoImage1 = (ImageView) findViewById(com.dalvera.user.R.id.img_1);
        photoImage2 = (ImageView) findViewById(com.dalvera.user.R.id.img_2);
        photoImage3 = (ImageView) findViewById(com.dalvera.user.R.id.img_3);
        receivePhotoLayout = (LinearLayout) findViewById(com.dalvera.user.R.id.ll_receive_photo);
        displayToggle = (TextView) findViewById(com.dalvera.user.R.id.tv_display);
        displayLayout = (LinearLayout) findViewById(com.dalvera.user.R.id.ll_display);
        receiveImage = (ImageView) findViewById(com.dalvera.user.R.id.img_receive);
        signedDisplayLayout = (LinearLayout) findViewById(com.dalvera.user.R.id.ll_signed_display);
        receiveDisplayToggle = (TextView) findViewById(com.dalvera.user.R.id.tv_receive_display);
        signedPhotoLayout = (LinearLayout) findViewById(com.dalvera.user.R.id.ll_signed_photo);
        ruleText = (TextView) findViewById(R.id.tv_rule);
    }

    @Override
    protected int getLayoutID() {
        return com.dalvera.user.R.layout.activity_helpget_userorder_detail;
    }

    @Override
    protected void listener() {
        closeLayout.setOnClickListener(this);
        moreText.setOnClickListener(this);
        gotoEvaluateText.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        xiaobangLayout.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        againText.setOnClickListener(this);
        displayToggle.setOnClickListener(this);
        receiveDisplayToggle.setOnClickListener(this);
        photoImage1.setOnClickListener(this);
        photoImage2.setOnClickListener(this);
        photoImage3.setOnClickListener(this);
        receiveImage.setOnClickListener(this);
        shopMobileLayout.setOnClickListener(this);//配送门店电话
        showRiderLayout.setOnClickListener(this);//健康证
        copyOrderNumText.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        ArrayList<String> mPictureList = new ArrayList<>();
        mPictureList.clear();
        Intent intent1 = new Intent();
        switch (view.getId()) {
            case com.dalvera.user.R.id.rl_closse:
                finish();
                break;
            case com.dalvera.user.R.id.tv_more:
                showMoreMenu();
                break;
            case com.dalvera.user.R.id.tv_again:
                intent1.setClass(this, HelpGetActivity.class);
                intent1.putExtra("order_no", orderId);
                startActivity(intent1);
                break;
            case com.dalvera.user.R.id.img_1:
                // Guarded by the list size, so a tap on the first image does nothing while no
                // order photo has been parsed.
                if (orderPhotos.size() > 0) {
                    mPictureList.add(orderPhotos.get(0).url);
                    intent.putExtra("pictureList", mPictureList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case com.dalvera.user.R.id.img_2:
                // The second image only opens when there are two or three photos; for example,
                // with one photo the method returns here without opening anything.
                if (orderPhotos.size() != 2 && orderPhotos.size() != 3) {
                    return;
                } else {
                    mPictureList.add(orderPhotos.get(1).url);
                    intent.putExtra("pictureList", mPictureList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case com.dalvera.user.R.id.img_3:
                // The third image opens only when exactly three photos were parsed.
                if (orderPhotos.size() == 3) {
                    mPictureList.add(orderPhotos.get(2).url);
                    intent.putExtra("pictureList", mPictureList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case com.dalvera.user.R.id.img_receive:
                // Opens the first signing photo; the signed-photo section is hidden when the list
                // is "[]", so the image is normally tapped only after a photo has been added.
                mPictureList.add(signedPhotos.get(0).url);
                intent.putExtra("pictureList", mPictureList);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
            case R.id.ll_service:
                callPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
                break;
            case R.id.tv_copy_order_num:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    // Copies orderId, the value from the intent, rather than the order_no field of
                    // the loaded detail.
                    cmb.setPrimaryClip(ClipData.newPlainText(null, orderId));
                    ToastUtils.showShortToast(this, "");
                }
                break;
            case R.id.tv_display:
                // Collapses or expands the photo section and swaps the arrow drawable; the flag is
                // flipped after the branch so the next tap does the opposite.
                if (displayExpanded) {
                    displayLayout.setVisibility(View.GONE);
                    displayToggle.setBackgroundResource(com.dalvera.user.R.drawable.arrow_down);
                } else {
                    displayLayout.setVisibility(View.VISIBLE);
                    displayToggle.setBackgroundResource(com.dalvera.user.R.drawable.arrow_up);
                }
                displayExpanded = !displayExpanded;
                break;
            case R.id.tv_receive_display:
                if (receiveExpanded) {
                    signedDisplayLayout.setVisibility(View.GONE);
                    receiveDisplayToggle.setBackgroundResource(com.dalvera.user.R.drawable.arrow_down);
                } else {
                    signedDisplayLayout.setVisibility(View.VISIBLE);
                    receiveDisplayToggle.setBackgroundResource(com.dalvera.user.R.drawable.arrow_up);
                }
                receiveExpanded = !receiveExpanded;
                break;
            case R.id.ll_show_rider://健康证
                intent1.putExtra("order_no",orderId);
                intent1.setClass(HelpGetOrderDetailActivity.this, HealthCardActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_xiaobang:
                callPhone(orderDetail.provider_mobile);
                break;
            case R.id.tv_rule:
                // The flag makes the price response open the rule page; without it the response
                // would only store workCalculation.
                showRuleOnLoad = true;
                requestPriceDetail();
                break;
            case R.id.ll_shop_mobile:
                callPhone(orderDetail.provider_mobile);
                break;
            case R.id.tv_goto_evaluate:
                // Opens the comment screen for this order; the screen receives the same "orderid"
                // extra this activity was started with.
                intent1.setClass(HelpGetOrderDetailActivity.this,HelpxxxComment.class);
                intent1.putExtra("orderid",orderId);
                startActivity(intent1);
                break;
            case R.id.tv_btn_evaluate:
                // Starts the comment flow with LegworkActivity as its argument and then dismisses
                // evaluateDialog.
                CommentWorkActivity.start(this, orderId, LegworkActivity.class);
                evaluateDialog.dismiss();
                break;
        }
    }


    /**
     * Starts an ACTION_CALL for the given number when the CALL_PHONE permission is held; otherwise
     * it remembers the number and asks for the permission with request code 0. Empty or null input
     * only shows a toast.
     */
    private void callPhone(String sub) {
        if (TextUtils.isEmpty(sub)) {
            ToastUtils.showShortToast(this, "获取联系方式失败!");
            return;
        }
        // The number string is parsed as-is into the intent data.
        if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            Uri data = Uri.parse(sub + "");
            intent.setData(data);
            startActivity(intent);
        } else {
            // Saved before the request so the permission callback can retry with the same number.
            servicePhone = sub;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = (MapView) findViewById(R.id.mMapView);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // On the first layout pass, hides the child at index 1 of the map's first child group,
        // then removes the listener so this runs only once.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup itemGroup = (ViewGroup) mapView.getChildAt(0);
                View itemView = itemGroup.getChildAt(1);
                itemView.setVisibility(View.GONE);
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        initMap();
    }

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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        // 刷新订单详情
        if (2008 == event.getStateCode()) {
            Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
            presenter.loadUserOrderDetail(orderId);
        }
    }

    /**
     * Hides the zoom and my-location controls and the location marker, stores the application
     * context used by the toasts, and creates the route search with this activity as its listener.
     */
    private void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏+ -缩放按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//隐藏定位按钮
        aMap.setMyLocationEnabled(false);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        context = getApplicationContext();

        // 路径规划
        try {
            // If RouteSearch throws AMapException, routeSearch stays null and planRoute would fail
            // when it starts the ride query.
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听点击更多弹出菜单
     */
    private void showMoreMenu() {
        // Builds the delete-order and cancel/delete button labels and shows a two-entry popup
        // anchored to the top layout; its handler maps the entry at position 0 to a delete
        // confirmation and the entry at position 1 to the customer-service call dialog.
        final String[] items = {"", ""};
        try {
            StringBuffer payOrderBuffer = new StringBuffer();
            StringBuffer cancelOrderBuffer = new StringBuffer();
            StringBuffer confirmBuffer = new StringBuffer();
            payOrderBuffer.append(getString(R.string.delete_order));
            confirmBuffer.append(getString(R.string.delete));
            cancelOrderBuffer.append(getString(R.string.cancel));
            // Position 0 opens a confirmation whose right button shows the progress dialog and
            // asks the presenter to delete the order; the dialog cannot be dismissed without
            // pressing a button.
            showActionPopup(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String item, int position) {
                    if (position == 0) {
                        // The items array always has two entries here, so a tap on the first entry
                        // opens the delete confirmation.
                        if (items.length == 2) {
                            OrderMessageDialog dialog = new OrderMessageDialog(HelpGetOrderDetailActivity.this, payOrderBuffer.toString(), cancelOrderBuffer.toString(), confirmBuffer.toString(), new OrderMessageDialog.ButtonListener() {
                                @Override
                                public void onRightClick() {
                                    // 删除订单
                                    Buffer_CircleDialog.showProgressWithTouch(HelpGetOrderDetailActivity.this, "", true, false, null);
                                    presenter.deleteOrder(orderId);
                                }

                                @Override
                                public void onLeftClick() {

                                }
                            });
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            showServiceCallDialog();
                        }
                    } else if (position == 1) {
                        showServiceCallDialog();
                    }
                }
            }, items);
        } catch (Exception e) {
            // If building the menu throws, a one-item popup with the customer-service label is
            // shown instead, and its listener takes no action.
            showActionPopup(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String item, int position) {

                }
            }, getString(R.string.contact_customer_service));
        }
    }


    /**
     * Shows a spinner dialog while a route is calculated; it reuses the same ProgressDialog
     * instance and does nothing once the activity is finishing.
     */
    private void showProgress() {
        if (isFinishing()) {
            return;
        }
        // Created lazily and reused, so dismissProgress can close the same dialog later.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("");
        progressDialog.show();
    }

    // 请求价格明细
    private void requestPriceDetail() {
        // Posts the start point, formatted as "[longitude,latitude]", with category id 142 to the
        // price-detail endpoint. For example, a start point at latitude 39.9 and longitude 116.4
        // becomes "[116.4,39.9]". It reads startPoint, so it depends on bindOrderDetail having
        // parsed start_location.
        String loc = "[" + startPoint.getLongitude() + "," + startPoint.getLatitude() + "]";
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        stringMap.put("api_version", "1.0");
        stringMap.put("cate_id", "142");
        stringMap.put("location", loc);
        // The access token comes from the "key" preference and falls back to "0" when it is
        // missing.
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-take/get-order-price-detail", stringMap, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    // Only the string code "0" is handled as success; any other code shows the
                    // server message as a toast, and an unparsable body is only logged.
                    if (code.equals("0")) {
                        workCalculation = JSON.parseObject(jsonObject.optString("data").toString(),
                                HelpWorkCalulation.class);
                        // The rule page opens only when the rule link set the flag; the flag is
                        // then cleared so a later response does not reopen it.
                        if (showRuleOnLoad) {
                            CollectionWorkDetailActivity.launch(HelpGetOrderDetailActivity.this, workCalculation.html);
                        }
                        showRuleOnLoad = false;
                    } else {
                        ToastUtils.showShortToast(HelpGetOrderDetailActivity.this, msg);
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches the call permission request in callPhone; if it is granted, the
        // stored servicePhone is dialed again.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone(servicePhone);
            } else {
               ToastUtils.showShortToast(this, "请到设置中开启通话权限");
            }
        }
    }

    /**
     * Sets the four-step progress from the errand status. Status "5" moves it to step 3 and every
     * other non-empty status to step 0; null or empty input leaves the view unchanged.
     */
    private void updateStepsStatus(String errandStatus) {
        if (errandStatus == null || TextUtils.isEmpty(errandStatus)) {
            return;
        }
        int step;
        if (errandStatus.equals("5")) {
            step = 3;
        } else {
            step = 0;
        }
        // The modulo keeps the step inside the four titles, for example 3 % 4 = 3.
        stepsView.setCurrentStep(step % stepTitles.length);
        stepsView.setTitles(stepTitles);
        stepsView.setTimes(stepTimes);
        stepsView.refresh();
    }

    /**
     * Closes the route spinner if it was ever created; it does nothing when showProgress never
     * ran.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

   
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        // Draws the riding route result: it closes the spinner, clears everything on the map, and
        // then draws only the first path when the result has any paths.
        dismissProgress();
        // The map is cleared before drawing, so an earlier route is gone even when this result
        // fails.
        aMap.clear();
        // 1000 is the code this handler treats as success; any other code is shown as a raw number
        // in a toast.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    rideRouteResult = result;
                    final RidePath ridePath = rideRouteResult.getPaths()
                            .get(0);
                    if (ridePath == null) {
                        return;
                    }
                    // The overlay is built from the first path and the result's own start and
                    // target positions; node icons are hidden and the route is drawn with the
                    // argument "142".
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                            this, aMap, ridePath,
                            rideRouteResult.getStartPos(),
                            rideRouteResult.getTargetPos());
                    rideRouteOverlay.setNodeIconVisible(false);
                    rideRouteOverlay.removeFromMap();
                    rideRouteOverlay.drawRoute("142");
                    rideRouteOverlay.addToMap();
                    // After drawing, the camera moves to zoom level 16 without being recentred on
                    // the route.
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
     * 渲染订单详情信息
     */
    private void bindOrderDetail(JSONObject dataObj) {
        // Fills the order views from orderDetail and from the raw response, which is still needed
        // for the two photo arrays. It parses the start and end coordinates, starts route
        // planning, and then fills either the normal or the cancelled progress section depending
        // on orderStatus. orderDetail must be set before this runs.
        orderNoText.setText(orderDetail.order_no);
        String content = orderDetail.content;
        content = StringUtils.replaceDoubleSlash(content);
        contentText.setText(content);

        getAddressText.setText(orderDetail.start_address);

        String formatAddress = orderDetail.end_address	;
        receiveAddressText.setText(formatAddress + "\n" + orderDetail.end_linkman + "  " + orderDetail.end_mobile);
        getOrderTimeText.setText(orderDetail.service_time);
        servicePriceText.setText(orderDetail.service_price);

        createTimeText.setText(orderDetail.create_time);
        payTimeText.setText(orderDetail.payment_time);
        payTypeText.setText(orderDetail.payment_type);

        // Each fee row stays hidden unless its price differs from the exact string "0.00", so a
        // value such as "0" or "0.0" would still show the row.
        if(!orderDetail.range_init_price.equals("0.00")){
            qibuLayout.setVisibility(View.VISIBLE);
            qibuText.setText(""+orderDetail.range_init_text +")");
            qibuPriceText.setText(""+orderDetail.range_init_price);
        }
        if(!orderDetail.km_price.equals("0.00")){
            lichengLayout.setVisibility(View.VISIBLE);
            lichengText.setText("("+orderDetail.km_price_text+")");
            lichengPriceText.setText(""+orderDetail.km_price);
        }
        // Weight and bulk prices are checked for null first, because calling equals on a null
        // field would throw.
        if( orderDetail.order_weight_price!=null && !orderDetail.order_weight_price.equals("0.00")) {
            weightLayout.setVisibility(View.VISIBLE);
            weightText.setText("(" + orderDetail.order_weight + "");
            weightPriceText.setText("" + orderDetail.order_weight_price);
        }
        if(orderDetail.order_bulkd_price!=null && !orderDetail.order_bulkd_price.equals("0.00")) {
            bulkLayout.setVisibility(View.VISIBLE);
            bulkText.setText("(" + orderDetail.order_bulkd + "");
            bulkPriceText.setText("" + orderDetail.order_bulkd_price);
        }
        if(!orderDetail.premium_price.equals("0.00")){
            premiumLayout.setVisibility(View.VISIBLE);
            premiumPriceText.setText(""+orderDetail.order_approval_price);
            premiumText.setText("("+orderDetail.premium_type_text+")");
        }
        if(!orderDetail.discount.equals("0.00") ){
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText(""+orderDetail.discount);
        }
        if(!orderDetail.total_fee.equals("0.00")){
            feeLayout.setVisibility(View.VISIBLE);
            feeText.setText(""+orderDetail.total_fee);
        }
        // The dispatch row compares with "0" rather than "0.00".
        if(!orderDetail.terrace_money.equals("0")){
            dispatchLayout.setVisibility(View.VISIBLE);
            dispatchText.setText(""+orderDetail.terrace_money);
        }
        moneyText.setText("" + orderDetail.amount_payable);
        // A photo array equal to "[]" means no photos; otherwise it is parsed with fastjson and
        // appended to orderPhotos.
        if (dataObj.optString("order_img_ids").equals("[]")) {
            displayLayout.setVisibility(View.GONE);
        } else {
            displayLayout.setVisibility(View.GONE);
            List<UploadPhoto> photos = JSON.parseArray(dataObj.optString("order_img_ids"), UploadPhoto.class);
            orderPhotos.addAll(photos);
            // Image 1 is always filled; images 2 and 3 are made visible and filled only when the
            // list has two or three photos. A list of four or more fills none of them.
            if (orderPhotos.size() == 1) {
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, photoImage1, HelpGetOrderDetailActivity.this, com.dalvera.user.R.drawable.personal_center_gr);
            } else if (orderPhotos.size() == 2) {
                photoImage2.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, photoImage1, HelpGetOrderDetailActivity.this, com.dalvera.user.R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, photoImage2, HelpGetOrderDetailActivity.this, com.dalvera.user.R.drawable.personal_center_gr);
            } else if (orderPhotos.size() == 3) {
                photoImage2.setVisibility(View.VISIBLE);
                photoImage3.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, photoImage1, HelpGetOrderDetailActivity.this, com.dalvera.user.R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, photoImage2, HelpGetOrderDetailActivity.this, com.dalvera.user.R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(2).url, photoImage3, HelpGetOrderDetailActivity.this, com.dalvera.user.R.drawable.personal_center_gr);
            }
        }
        // Only the first signing photo is loaded into the receive image.
        if (dataObj.optString("photo_signing_img_ids").equals("[]")) {
            signedPhotoLayout.setVisibility(View.GONE);
        } else {
            List<UploadPhoto> photoList = JSON.parseArray(dataObj.optString("photo_signing_img_ids"), UploadPhoto.class);
            signedPhotos.addAll(photoList);
            ImageLoaderUtils.displayImageWithPlaceholder(signedPhotos.get(0).url, receiveImage, HelpGetOrderDetailActivity.this, com.dalvera.user.R.drawable.personal_center_gr);
        }

        try {
            // Both locations are JSON arrays of the form [longitude, latitude]; if either fails to
            // parse, the points keep their previous values.
            JSONArray jsArr1 = new JSONArray(orderDetail.start_location);
            JSONArray jsArr2 = new JSONArray(orderDetail.end_location);
            // LatLonPoint takes latitude first, so index 1 comes before index 0; for example
            // [116.4,39.9] becomes latitude 39.9 and longitude 116.4.
            startPoint = new LatLonPoint(jsArr1.getDouble(1), jsArr1.getDouble(0));
            endPoint = new LatLonPoint(jsArr2.getDouble(1), jsArr2.getDouble(0));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // 骑行路线规划
        planRoute(2, 0, startPoint, endPoint);

        // Status values other than 3 show the provider, fill all four step times and choose
        // between the rating form and the stored evaluation.
        if (orderStatus != 3) {
            serviceTimeText.setText(orderDetail.service_time_text);
            shopsText.setText(orderDetail.provider_name);
            shopMobileText.setText(orderDetail.provider_mobile);
            stepTimes[0] = orderDetail.publish_time;
            stepTimes[1] = orderDetail.robbed_time;
            stepTimes[2] = orderDetail.begin_time;
            stepTimes[3] = orderDetail.finish_time;
            updateStepsStatus(orderDetail.errand_status);
            // can_evaluate "1" shows the unevaluated section; any other value shows the stored
            // evaluation, whose star string is converted with Float.valueOf.
            if (orderDetail.can_evaluate.equals("1")) {
                unevaluatedLayout.setVisibility(View.VISIBLE);
                evaluatedLayout.setVisibility(View.GONE);
            } else {
                unevaluatedLayout.setVisibility(View.GONE);
                evaluatedLayout.setVisibility(View.VISIBLE);
                ratingBar.setStar(Float.valueOf(orderDetail.evaluate.eval_star));
                evaluateCommentText.setText(orderDetail.evaluate.eval_content);
            }
        } else {//已取消
            // The cancelled branch blanks the service time and labels, hides the rating, signing
            // photo and rider sections, and fixes the three-step progress at step 2, because 2 % 3
            // = 2.
            serviceTimeText.setText("——");
            text1.setText("");
            text2.setText("");
            unevaluatedLayout.setVisibility(View.GONE);
            signedStepTimes[0] = orderDetail.publish_time;
            signedStepTimes[1] = orderDetail.robbed_time;
            signedStepTimes[2] = orderDetail.cancel_time;
            stepsView.setCurrentStep(2 % signedStepTitles.length);
            stepsView.setTitles(signedStepTitles);
            stepsView.setTimes(signedStepTimes);
            stepsView.refresh();
            signedPhotoLayout.setVisibility(View.GONE);
            againText.setText("");
            showRiderLayout.setVisibility(View.GONE);
        }
    }

    private void showServiceCallDialog() {
        // Reads the customer-service number from the "service_tel" preference and asks for
        // confirmation; the right button dials it through callPhone, so the permission flow still
        // applies.
        servicePhone=AppUtils.PrefsHelper.getString("service_tel", "");
        OrderMessageDialog dialog = new OrderMessageDialog(this, getString(R.string.service_phone) + servicePhone, getString(R.string.cancel), getString(R.string.sure), new OrderMessageDialog.ButtonListener() {
            @Override
            public void onRightClick() {
                callPhone(servicePhone);
            }

            @Override
            public void onLeftClick() {

            }
        });
        dialog.show();
    }


    /**
     * Looked up in initView like the fields above; text1 and text2 are blanked in the cancelled
     * branch of bindOrderDetail.
     */
    private TextView text1;
    private TextView text2;
    private TextView shopMobileText;
    private TextView againText;
    private TextView moreText;

   
    @Override
    public void showErrorToast(String reason) {

    }

    
    @Override
    public void showOrderDetail(JSONObject dataObj) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        orderDetail = JSON.parseObject(dataObj.toString(), HelpSendOrderDetailBean.class);
        bindOrderDetail(dataObj);
        // The rider request is sent separately after the views are filled, so the rider level and
        // certificates appear when the second response arrives.
        loadProviderInfo(orderId);
    }

    // 获取快跑者信息和评价星级
    private void loadProviderInfo(String orderId){
        // Posts the order number to the shops-detail endpoint and, on code 0, shows the provider
        // level, an avatar chosen by sex, and up to two certificate texts.
        final HashMap<String,String> stringMap = new HashMap<>();
        stringMap.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        stringMap.put("api_version","1.0");
        stringMap.put("order_no", orderId);
        ApiRequest.postWithRetry(ApiConfig.apiV1+"order/get-shops-detail",stringMap, new StringCallback(){
            @Override
            public void onSuccess(String result) {
                try {
                    HealthDataBean bean = JSON.parseObject(result,HealthDataBean.class);//返回基本信息解析
                    int returnCode = bean.getCode();
                    if (returnCode == 0) {//正常
                        String xingji= bean.getData().getProvider_level();
                        levelText.setText(xingji+"");
                        // Sex 0 selects the female head icon; every other value selects the male
                        // one.
                        if (bean.getData().getSex() == 0) {
                            deliverymanImage.setImageResource(com.dalvera.user.R.drawable.female_head_icon);
                        } else {
                            deliverymanImage.setImageResource(com.dalvera.user.R.drawable.male_head_icon);
                        }
                        List<String> certInfo = bean.getData().getCertInfo();
                        // One certificate fills only the real-name row; two or more fill the
                        // real-name and health rows with the first two entries; an empty list
                        // hides both rows.
                        if (certInfo.size() > 0) {
                            if (certInfo.size() == 1) {
                                realLayout.setVisibility(View.VISIBLE);
                                healthLayout.setVisibility(View.GONE);
                                realNameText.setText("" + bean.getData().getCertInfo().get(0));
                            } else {
                                realNameText.setText("" + bean.getData().getCertInfo().get(0));
                                healthText.setText("" + bean.getData().getCertInfo().get(1));
                                realLayout.setVisibility(View.VISIBLE);
                                healthLayout.setVisibility(View.VISIBLE);
                            }
                        }else{
                            realLayout.setVisibility(View.GONE);
                            healthLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                }
            }
            @Override
            public void onError(String errmsg) {

            }
        });
    }


    
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    /**
     * Creates a wrap-content popup with the given entries and listener and shows it at topLayout,
     * so topLayout must already have been found by initView.
     */
    private void showActionPopup(OrderPopupWindow.SelectListener listener, String... items) {
        OrderPopupWindow popupWindow = new OrderPopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, listener);
        popupWindow.addItems(items);
        popupWindow.showAt(topLayout);
    }

    
    @Override
    public void onDeleteSuccess(String opMsg) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // The event is posted only when OrderIndexActivity is known to the helper.
        if (App.helper.hasActivity(OrderIndexActivity.class)) {
            EventBus.getDefault().post(new MessageEvent(2012));
        }
        ToastUtils.showShortToast(this, opMsg);
        // When the screen was opened with enterType 1, LegworkActivity is finished as well before
        // this activity closes.
        if(enterType==1){
            App.helper.finishActivity(LegworkActivity.class);
            finish();
        }else {
            finish();
        }
    }

    /**
     * Starts an asynchronous route search between two points; only tag 2 issues a riding query,
     * and the result arrives in onRideRouteSearched, which closes the spinner opened here.
     */
    public void planRoute(int tag, int style, LatLonPoint locationStart, LatLonPoint locationEnd) {
        // A null start point stops the method before the spinner is shown, so no dialog is left
        // open.
        if (locationStart == null) {
            ToastUtils.showShortToast(context, "定位中，稍后再试...");
            return;
        }
        if (locationEnd == null) {
            ToastUtils.showShortToast(context, "");
        }
        showProgress();
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                locationStart, locationEnd);
        // Any tag other than 2 leaves the spinner showing because no search is started.
        if (tag == 2) {// 骑行路径规划
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, style);
            routeSearch.calculateRideRouteAsyn(query);// 异步路径规划骑行模式查询
        }
    }

    /**
     * Last successful riding result, kept from onRideRouteSearched.
     */
    private RideRouteResult rideRouteResult;
    /**
     * Application context set in initMap and used for the route toasts, so those toasts need
     * initMap to have run.
     */
    private Context context;
}
