/*
 * Shows one send-errand order to its customer and lets them follow it and act on it: a map with
 * the riding route and a provider marker, progress steps, a price breakdown, photos, tipping,
 * confirming receipt and cancelling. At start-up the order is loaded through CancelOrderPresenter
 * and handled in showTaskInfo, which fills the screen, stores orderDetail and errandStatus, plans
 * the route and fetches the provider's details and location. Pull-to-refresh calls loadOrderTask
 * instead, which hands a fresh taskBean to applyTaskInfo through delayHandler. Push messages reach
 * onTransmitMessage and become what-codes on messageHandler, so dialogs and view changes run on
 * the main thread. A tip goes through presenter.addFee and then onFeeAdded, which updates the
 * amount directly, starts Alipay or sends a WeChat request.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvera.user.R;
import com.dalvera.user.activity.CollectionWorkDetailActivity;
import com.dalvera.user.activity.CommonProblemActivity;
import com.dalvera.user.activity.HealthCardActivity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.PhotoViewActivity;
import com.dalvera.user.activity.TipActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.AddTipInfo;
import com.dalvera.user.bean.HealthDataBean;
import com.dalvera.user.bean.HelpBuyOrderGTBean;
import com.dalvera.user.bean.HelpSendOrderTaskBean;
import com.dalvera.user.bean.HelpWorkCalulation;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OtherTipPrice;
import com.dalvera.user.customizedialog.OrderMessageDialog;
import com.dalvera.user.customizedialog.OrderPopupWindow;
import com.dalvera.user.customizedialog.SetOrderDialog;
import com.dalvera.user.customizedialog.TwoLineOrderDialog;
import com.dalvera.user.customizedialog.WorkFinishedDialog;
import com.dalvera.user.customizeview.StepsView;
import com.dalvera.user.getui.GeTuiListenerHolder;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.mvp.view.OrderDetailView2;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.CoordinateUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.RideRouteOverlay;
import com.dalvera.user.utils.SounceUtils;
import com.dalvera.user.utils.StringUtils;
import com.dalvera.user.utils.ToastUtils;
import com.igexin.sdk.message.GTTransmitMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.callback.LocationCallback;
import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.presenter.CancelOrderPresenter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮我送下单详情
 */
public class HelpSendOrderTaskActivity extends BaseActivity implements OrderDetailView2, View.OnClickListener, TransmitMessageListener,
        RouteSearch.OnRouteSearchListener {
    private MapView mapView;
    private TextView titleText;
    private TextView moreText;
    private TextView orderNoText, createTimeText, contentText, startAddressText, endAddressText, locateText, shopMobileText, shopNameText, serviceText, serviceTimeText, ruleText;
    private ImageView shopMobileIcon, riderHeadImage;
    private RelativeLayout locationLayout;
    private LinearLayout riderLayout, realLayout, healthLayout, shopMobileLayout, bakeToMeLayout;
    private TextView servicePriceText, orderMoneyText, confirmOrderText, cancelOrderText, serviceTimeDetailText;
    private TextView levelText, realNameText, healthText;
    private TextView hintText1, hintText2;
    private TextView payTimeText, payTypeText, bizNameText;
    private SmartRefreshLayout smartRefreshLayout;
    private String serviceTel, tipAmount, errandStatus;
    private ProgressDialog progressDialog = null;
    /**
     * Four slots, one per progress step. The names set here never change, while stepTimes is
     * rewritten from order data. updateSteps always picks an index from 0 to 3, which lies inside
     * this length.
     */
    private final String[] stepNames = {"", "", "", ""};
    /**
     * Filled slot by slot from the order: 0 publish time, 1 robbed time, 2 begin time, 3 finish
     * time. showTaskInfo, applyTaskInfo and push message 101 all write here, and updateSteps
     * passes the array to the step view.
     */
    private final String[] stepTimes = {"", "", "", ""};
    private RelativeLayout qibuLayout, distanceLayout, weightLayout, bulkLayout, premiumLayout, discountLayout, dispatchLayout, feeLayout;
    private RelativeLayout refreshLayout, addTipLayout, topLayout;
    private TextView qibuText, qibuPriceText, distanceText, distancePriceText, weightText, weightPriceText, bulkText, bulkPriceText, premiumPriceText, premiumText, discountText, dispatchText, feeText;
    private TextView displayToggleText, receiveDisplayText;
    private ImageView photo1, photo2, photo3, receivePhoto;
    /**
     * Each value is true while its section is shown. Every tap on the section's toggle text
     * switches visibility and the arrow image first, then flips the value.
     */
    private Boolean displayExpanded = true, signedDisplayExpanded = true;
    private LinearLayout displayLayout;
    private LinearLayout receivePhotoLayout, signedDisplayLayout, signedPhotoLayout, galraNixLayout, orderDetailLayout, payTimeLayout;
    private RelativeLayout closeLayout;
    private AMapLocationUtils locationUtils;
    private AMap aMap;
    private LatLng currentLatLng;
    private OtherTipPrice tipPriceDialog;
    private WorkFinishedDialog workFinishedDialog;
    private HelpSendOrderTaskBean taskBean;
    private RideRouteResult rideRouteResult;
    private RouteSearch routeSearch;
    private LatLonPoint endPoint, startPoint, providerPoint;
    private IWXAPI wxApi;
    private AddTipInfo addTipInfo;
    private PayReq payReq;
    /**
     * The same action string is used by the IntentFilter in registerPayReceiver and by the check
     * in orderPayReceiver, so a broadcast reaches this screen only when the two match.
     */
    private String wxPayAction = "DISPATCH_SENDORDER_WX";
    private Context context;
    private String orderId, bizName;
    /**
     * Holds the order as last loaded by showTaskInfo. Cancelling reads its order_no, the tip tap
     * reads its payment_type and message 101 reads its provider fields, so all of these need the
     * first load to have finished.
     */
    private HelpSendOrderTaskBean orderDetail;
    private String providerMobile;
    private CancelOrderPresenter presenter;
    /**
     * providerId is read by the locate-provider tap, which shows a toast and stops while the id is
     * null or empty. signedPhotoIds keeps the raw JSON text of the signing photo ids, and the
     * literal "[]" means there are none.
     */
    private String providerId = "", providerSex, signedPhotoIds = "", dialogMessage;
    /**
     * orderPhotos backs the three thumbnails and signedPhotos backs the receipt photo. Each list
     * is cleared and refilled whenever a new id list arrives, so its indexes match the images that
     * were last loaded.
     */
    private List<UploadPhoto> orderPhotos = new ArrayList<>(), signedPhotos = new ArrayList<>();
    private SetOrderDialog autoCancelDialog;
    /**
     * Filled from the shops-location reply, and only its provider_location and provider_address
     * are read. It is separate from orderDetail and taskBean.
     */
    private HelpSendOrderTaskBean orderBean;
    /**
     * When this field is non-null, it is removed before each new provider marker is drawn.
     */
    private Marker providerMarker = null;
    private SwipeBackLayout swipeBackLayout;
    private HelpBuyOrderGTBean helpBuyOrderGT;
    private StepsView stepsView;
    /**
     * cancelAgreed records the user's answer to the provider's cancel request, so
     * onCancelFlowSuccess closes the screen only after the user agreed. showRuleOnLoad makes the
     * next price-detail reply open the rules page one time.
     */
    private boolean cancelAgreed, showRuleOnLoad = false;
    private HelpWorkCalulation workCalculation;

    /**
     * registerPayReceiver registers this receiver and onDestroy unregisters it. On the WeChat pay
     * action it waits 500 ms and then shows the order amount that onFeeAdded stored in addTipInfo,
     * so onFeeAdded must have run before the broadcast arrives.
     */
    private BroadcastReceiver orderPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(wxPayAction)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        orderMoneyText.setText(addTipInfo.order_amount + "");
                    }
                }, 500);
            }
        }
    };

    /**
     * Reads the service phone from preferences, creates the presenter that listener() uses for the
     * first load, and resets the step bar to step 0 with the current names and times. It also
     * starts a location request; each fix moves the camera to that point at zoom 16. The step bar
     * calls need stepsView, which initView assigns.
     */
    @Override
    protected void initData() {
        serviceTel = AppUtils.PrefsHelper.getString("service_tel", "");
        Intent intent = getIntent();
        this.bizName = intent.getStringExtra("");
        presenter = new CancelOrderPresenter(this);
        // 0 % 4 is 0. This is the same modulo guard that updateSteps uses.
        stepsView.setCurrentStep(0 % stepNames.length);
        stepsView.setStepNames(stepNames);
        stepsView.setStepTimes(stepTimes);
        stepsView.refresh();
        locationUtils = new AMapLocationUtils(getApplicationContext());
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener listener, String addressStr) {
                // Each fix replaces currentLatLng and recenters the map. The regeocode and error
                // callbacks are left empty, so a failed fix changes nothing.
                currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult obj, String addressStr) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Binds all views and turns on swipe-back from the left edge. It reads the order number from
     * the "orderid" extra and adds this activity to App.helper, which onDestroy undoes. It also
     * prepares the WeChat API and registers the pay receiver.
     */
    @Override
    protected void initView() {
        App.helper.addActivity(this);
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        Intent intent = getIntent();
        // orderId is the key for every request on this screen: task load, refresh, tip, confirm,
        // cancel flow and provider detail. It is also compared with each push's order_no.
        orderId = intent.getStringExtra("orderid");
        closeLayout = (RelativeLayout) findViewById(R.id.rl_closse);
        this.titleText = (TextView) findViewById(R.id.tv_title);
        addTipLayout = (RelativeLayout) findViewById(R.id.rl_work_order_add_tip);
        stepsView = (StepsView) findViewById(R.id.stepsView);
        this.moreText = (TextView) findViewById(R.id.tv_more);
        this.orderNoText = (TextView) findViewById(R.id.tv_order_no);
        this.createTimeText = (TextView) findViewById(R.id.tv_order_create_time);
        this.contentText = (TextView) findViewById(R.id.tv_order_conment);
        this.startAddressText = (TextView) findViewById(R.id.tv_star_address);
        this.endAddressText = (TextView) findViewById(R.id.tv_end_address);
        this.locateText = (TextView) findViewById(R.id.tv_locate);
        this.serviceText = (TextView) findViewById(R.id.tv_service);
        this.serviceTimeText = (TextView) findViewById(R.id.tv_service_gettime);
        this.shopNameText = (TextView) findViewById(R.id.tv_order_shops);
        this.shopMobileText = (TextView) findViewById(R.id.tv_shop_mobile);
        this.shopMobileIcon = (ImageView) findViewById(R.id.img_shop_mobile);
        this.shopMobileLayout = (LinearLayout) findViewById(R.id.ll_shop_mobile);
        this.riderLayout = (LinearLayout) findViewById(R.id.ll_show_rider);
        this.realLayout = (LinearLayout) findViewById(R.id.ll_real);
        this.healthLayout = (LinearLayout) findViewById(R.id.ll_health);
        this.levelText = (TextView) findViewById(R.id.tv_level);
        this.riderHeadImage = (ImageView) findViewById(R.id.iv_diliveryman);
        this.realNameText = (TextView) findViewById(R.id.tv_real_name);
        this.healthText = (TextView) findViewById(R.id.tv_health);
        this.servicePriceText = (TextView) findViewById(R.id.tv_service_price);
        this.confirmOrderText = (TextView) findViewById(R.id.tv_comform_order);
        this.orderMoneyText = (TextView) findViewById(R.id.tv_order_money);
        this.serviceTimeDetailText = (TextView) findViewById(R.id.tv_work_order_service_time);
        this.cancelOrderText = (TextView) findViewById(R.id.tv_cancel_order);
        this.hintText1 = (TextView) findViewById(R.id.tv_text1);
        this.hintText2 = (TextView) findViewById(R.id.tv_text2);
        locationLayout = (RelativeLayout) findViewById(R.id.tv_location);
        this.bizNameText = (TextView) findViewById(R.id.tv_biz_name);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.mRefreshLayout);
        bakeToMeLayout = (LinearLayout) findViewById(R.id.ll_bake_to_me);
        ruleText = (TextView) findViewById(R.id.tv_rule);
        payTimeText = (TextView) findViewById(R.id.tv_pay_time);
        payTypeText = (TextView) findViewById(R.id.tv_goods_paytype);

        refreshLayout = (RelativeLayout) findViewById(R.id.rl_refresh);
        qibuLayout = (RelativeLayout) findViewById(R.id.rl_qibu);
        qibuText = (TextView) findViewById(R.id.qibu_text);
        qibuPriceText = (TextView) findViewById(R.id.tv_qibu_price);
        distanceLayout = (RelativeLayout) findViewById(R.id.rl_licheng);
        distanceText = (TextView) findViewById(R.id.licheng_text);
        distancePriceText = (TextView) findViewById(R.id.tv_licheng_price);
        weightLayout = (RelativeLayout) findViewById(R.id.rl_weight);
        weightText = (TextView) findViewById(R.id.tv_weight);
        weightPriceText = (TextView) findViewById(R.id.tv_weight_price);
        bulkLayout = (RelativeLayout) findViewById(R.id.rl_bulk);
        bulkText = (TextView) findViewById(R.id.tv_bulk);
        bulkPriceText = (TextView) findViewById(R.id.tv_bulk_price);
        premiumLayout = (RelativeLayout) findViewById(R.id.rl_premium);
        premiumPriceText = (TextView) findViewById(R.id.tv_premium_price);
        premiumText = (TextView) findViewById(R.id.premium_text);
        discountText = (TextView) findViewById(R.id.tv_discount);
        discountLayout = (RelativeLayout) findViewById(R.id.rl_discount);
        dispatchLayout = (RelativeLayout) findViewById(R.id.rl_dispatch);
        dispatchText = (TextView) findViewById(R.id.tv_dispatch);
        feeLayout = (RelativeLayout) findViewById(R.id.rl_fee);
        feeText = (TextView) findViewById(R.id.tv_fee);
        ruleText = (TextView) findViewById(R.id.tv_rule);

        photo1 = (ImageView) findViewById(R.id.img_1);
        photo2 = (ImageView) findViewById(R.id.img_2);
        photo3 = (ImageView) findViewById(R.id.img_3);
        displayToggleText = (TextView) findViewById(R.id.tv_display);
        displayLayout = (LinearLayout) findViewById(R.id.ll_display);

        receivePhotoLayout = (LinearLayout) findViewById(R.id.ll_receive_photo);
        receivePhoto = (ImageView) findViewById(R.id.img_receive);
        signedDisplayLayout = (LinearLayout) findViewById(R.id.ll_signed_display);
        receiveDisplayText = (TextView) findViewById(R.id.tv_receive_display);
        signedPhotoLayout = (LinearLayout) findViewById(R.id.ll_signed_photo);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        galraNixLayout = (LinearLayout) findViewById(R.id.ll_galranix);
        orderDetailLayout = (LinearLayout) findViewById(R.id.ll_order_detail);
        payTimeLayout = (LinearLayout) findViewById(R.id.ll_pay_time);
        // Created once here and reused by message 1999. Its confirm button is routed to onClick as
        // order_confirm.
        autoCancelDialog = new SetOrderDialog(this, false);
        new SounceUtils(this);
        // wxApi is created here and used later by wxPay to send the payment request.
        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.registerApp("");
        registerPayReceiver();
    }

    /**
     * The first load shows the blocking progress and asks the presenter for the task; showTaskInfo
     * or showErrorToast dismisses that progress. Plain taps go to onClick. Pull-to-refresh uses
     * loadOrderTask, a different request whose reply only updates times, the amount and the
     * signing photo.
     */
    @Override
    protected void listener() {
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        presenter.loadTaskInfo(orderId);

        closeLayout.setOnClickListener(this);
        moreText.setOnClickListener(this);
        bakeToMeLayout.setOnClickListener(this);
        shopMobileLayout.setOnClickListener(this);
        riderLayout.setOnClickListener(this);
        addTipLayout.setOnClickListener(this);
        confirmOrderText.setOnClickListener(this);
        cancelOrderText.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        displayToggleText.setOnClickListener(this);
        photo1.setOnClickListener(this);
        photo2.setOnClickListener(this);
        photo3.setOnClickListener(this);
        receiveDisplayText.setOnClickListener(this);
        receivePhoto.setOnClickListener(this);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadOrderTask();
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_helpsend_userorder_task_new;
    }

    /**
     * Handles only request 3001, started by the add-tip tap, when it returns result 3002. A
     * returned "-1" resets tipAmount to "0" and opens OtherTipPrice so the user can type an
     * amount; its submit button comes back to onClick as btn_submit. Any other value goes straight
     * to addFee, so "5" calls addFee(orderId, "5").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001 && resultCode == 3002) {
            tipAmount = data.getStringExtra("");
            if (tipAmount.equals("-1")) {
                tipAmount = "0";
                tipPriceDialog = new OtherTipPrice(this);
                tipPriceDialog.show();
                tipPriceDialog.submitButton.setOnClickListener(this);
            } else {
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                presenter.addFee(orderId, tipAmount);
            }

        }
    }

    /**
     * After the default back handling, finish() is called explicitly so the screen always closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * One handler serves this screen's views and also buttons of dialogs created elsewhere:
     * btn_yes and btn_no from WorkFinishedDialog, btn_submit from OtherTipPrice and order_confirm
     * from autoCancelDialog. Each of those cases needs its dialog field set when the listener was
     * attached. The photo intent and list are built on every tap, but only the photo cases use
     * them.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        ArrayList<String> pictureList = new ArrayList<>();
        pictureList.clear();
        Intent intent1 = new Intent();
        switch (view.getId()) {
            case R.id.rl_closse:
                finish();
                break;
            case R.id.tv_more:
                showMoreMenu();
                break;
            case R.id.rl_refresh:
                // Starts the pull-to-refresh animation, which fires the OnRefreshListener and
                // therefore loadOrderTask.
                smartRefreshLayout.autoRefresh();

                break;
            // Confirming receipt closes the dialog opened by tv_comform_order and runs
            // presenter.confirmOrder. onConfirmSuccess then moves to the detail screen.
            case R.id.btn_yes:
                workFinishedDialog.dismissDialog();

                Buffer_CircleDialog.showProgress(this, "", true, null);
                presenter.confirmOrder(orderId);

                break;
            // The flag is set before the request so that its reply in requestPriceDetail opens the
            // rules page.
            case R.id.tv_rule:
                showRuleOnLoad = true;
                requestPriceDetail();
                break;
            case R.id.ll_bake_to_me:
                // providerId is set by showTaskInfo or by message 101. Before that, there is no
                // provider to locate.
                if (providerId == null || providerId.equals("")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                loadProviderLocation(providerId);
                break;
            case R.id.tv_service:
                intent1.setClass(this, CommonProblemActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_shop_mobile:
                if (TextUtils.isEmpty(providerMobile)) {
                    ToastUtils.showShortToast(this, "电话号码为空!");
                    return;
                }
                callPhone(providerMobile);
                break;
            case R.id.ll_show_rider:
                intent1.putExtra("order_no", orderId);
                intent1.setClass(this, HealthCardActivity.class);
                startActivity(intent1);
                break;
            // The receipt dialog's no button dials the stored service phone instead of confirming.
            case R.id.btn_no:
                workFinishedDialog.dismissDialog();
                callPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
                break;
            case R.id.order_confirm:
                autoCancelDialog.dismissDialog();
                finish();
                break;
            // An empty input keeps the dialog open. Otherwise the entered amount replaces
            // tipAmount, which wxPay later converts to cents.
            case R.id.btn_submit:
                tipAmount = tipPriceDialog.getPrice();
                if (TextUtils.isEmpty(tipAmount)) {
                    ToastUtils.showShortToast(this, "小费不能为空!");
                    return;
                }
                tipPriceDialog.dismiss();
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                presenter.addFee(orderId, tipAmount);
                break;
            // A new WorkFinishedDialog is built on each tap. Both of its buttons point back to
            // this onClick, so btn_yes and btn_no find it in workFinishedDialog.
            case R.id.tv_comform_order:
                workFinishedDialog = new WorkFinishedDialog(this);
                workFinishedDialog.showDialog();
                workFinishedDialog.contentText.setText(getString(R.string.orderdetail_confirm_receipt));
                workFinishedDialog.noButton.setOnClickListener(this);
                workFinishedDialog.yesButton.setText("");
                workFinishedDialog.yesButton.setOnClickListener(this);
                break;
            case R.id.tv_cancel_order:
                showCancelOrderDialog();
                break;
            // Passes the order's payment type to TipActivity and expects result 3002 for request
            // 3001 in onActivityResult. This tap needs orderDetail to be loaded.
            case R.id.rl_work_order_add_tip:
                Intent addTipIntent = new Intent(this, TipActivity.class);
                addTipIntent.putExtra("Pay_type", orderDetail.payment_type);
                startActivityForResult(addTipIntent, 3001);
                break;
            // Each thumbnail opens PhotoViewActivity with a one-item list at position 0, and only
            // when its photo exists. The first needs at least one photo, the second needs two or
            // three, and the third needs three.
            case R.id.img_1:
                if (orderPhotos.size() > 0) {
                    pictureList.add(orderPhotos.get(0).url);
                    intent.putExtra("pictureList", pictureList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.img_2:
                if (orderPhotos.size() == 2 || orderPhotos.size() == 3) {
                    pictureList.add(orderPhotos.get(1).url);
                    intent.putExtra("pictureList", pictureList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.img_3:
                if (orderPhotos.size() == 3) {
                    pictureList.add(orderPhotos.get(2).url);
                    intent.putExtra("pictureList", pictureList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.tv_display:
                if (displayExpanded) {
                    displayLayout.setVisibility(View.GONE);
                    displayToggleText.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    displayLayout.setVisibility(View.VISIBLE);
                    displayToggleText.setBackgroundResource(R.drawable.arrow_up);
                }
                displayExpanded = !displayExpanded;
                break;
            case R.id.tv_receive_display:
                if (signedDisplayExpanded) {
                    signedDisplayLayout.setVisibility(View.GONE);
                    receiveDisplayText.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    signedDisplayLayout.setVisibility(View.VISIBLE);
                    receiveDisplayText.setBackgroundResource(R.drawable.arrow_up);
                }
                signedDisplayExpanded = !signedDisplayExpanded;
                break;
            // Opens the first signing photo. signedPhotos is filled before signedPhotoLayout,
            // which contains this view, is made visible.
            case R.id.img_receive:
                pictureList.add(signedPhotos.get(0).url);
                intent.putExtra("pictureList", pictureList);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
        }
    }

    /**
     * The map view is looked up right after super.onCreate, so the layout must already be set by
     * then. MapView needs its own onCreate with the saved state, plus the matching onResume,
     * onPause and onDestroy calls below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = (MapView) findViewById(R.id.mMapView);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Runs once after the first layout pass. It hides the second child of the map's first
        // inner view group, then removes itself so later layouts skip this step.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ((ViewGroup) mapView.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        initMap();
    }

    /**
     * Stops location updates, unregisters orderPayReceiver and clears the push listener. It drops
     * pending messageHandler messages so no dialog is built for a destroyed screen, and removes
     * this activity from App.helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        locationUtils.stopLocation();
        unregisterReceiver(orderPayReceiver);
        GeTuiListenerHolder.clearListener(this);
        messageHandler.removeCallbacksAndMessages(null);
        App.helper.removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * On every resume, this activity, which is a TransmitMessageListener, is passed to a new
     * GeTuiListenerHolder. onDestroy calls clearListener with the same activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        new GeTuiListenerHolder(this);

    }

    /**
     * Only riding routes are requested, so the bus, drive and walk callbacks are empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    /**
     * Receives the answer to planRoute's riding query. It dismisses the route progress and clears
     * every overlay, including any provider marker, before checking the result. 1000 is AMap's
     * success code, and any other code is shown as a toast. Only the first path is drawn, without
     * node icons. The camera then fits the route and is set back to zoom 16.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        dismissProgress();
        aMap.clear();// 清理地图上的所有覆盖物
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    rideRouteResult = result;
                    RidePath ridePath = rideRouteResult.getPaths().get(0);
                    if (ridePath == null) {
                        return;
                    }
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(this, aMap, ridePath,
                            rideRouteResult.getStartPos(),
                            rideRouteResult.getTargetPos());
                    rideRouteOverlay.setNodeIconVisible(false);
                    // Removes any earlier drawing of this overlay before drawRoute adds it again.
                    rideRouteOverlay.removeFromMap();
                    rideRouteOverlay.drawRoute("136");
                    rideRouteOverlay.zoomToSpan();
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

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    /**
     * 调起支付并处理支付结果
     *
     * @param order 支付信息字符串
     */
    private void payWithAlipay(String order) {
        // Starts payment with the order string from addTipInfo.data, then installs the result
        // listener. Each branch posts to the UI thread before touching views, and each one
        // dismisses the progress shown before addFee. "9000" shows the new amount from addTipInfo.
        // "6001" shows the user-cancelled toast. Any other code only shows a toast.
        PayUtils.pay2(this, order);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(final String code) {
                if ("9000".equals(code)) {
                    HelpSendOrderTaskActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(getLActivity(), "");
                            HelpSendOrderTaskActivity.this.orderMoneyText.setText(addTipInfo.order_amount + "");
                        }
                    });
                } else if (code.equals("6001")) {
                    HelpSendOrderTaskActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showShortToast(HelpSendOrderTaskActivity.this, "用户中途取消");
                        }
                    });
                } else {
                    HelpSendOrderTaskActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(getLActivity(), "");
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取服务商位置并在地图上标记
     *
     * @param shopId 服务商id
     */
    private void loadProviderLocation(String shopId) {
        // Posts the shop id to the shops-location endpoint. On code "0" it removes providerMarker
        // if set and reads provider_location as [longitude, latitude], so "[120.1,30.2]" becomes
        // LatLonPoint(30.2, 120.1). It then loads providerSex as a 102×115 bitmap with Glide and
        // adds it as a draggable marker. The address text is set at once, while the marker appears
        // only when the image is ready.
        final HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("shops_id", shopId);
        final String url = ApiConfig.apiV1 + "map/get-shops-location";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    String code = new JSONObject(json).getString("code");
                    new JSONObject(json).getString("message");
                    if (code.equals("0")) {
                        if (providerMarker != null) {
                            providerMarker.remove();
                        }
                        orderBean = JSON.parseObject(new JSONObject(json).getString("data"), HelpSendOrderTaskBean.class);

                        JSONArray array = new JSONArray(orderBean.provider_location);
                        providerPoint = new LatLonPoint(array.getDouble(1), array.getDouble(0));
                        Glide.with(HelpSendOrderTaskActivity.this)
                                .asBitmap()
                                .load(providerSex)
                                .into(new SimpleTarget<Bitmap>(102, 115) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resource);
                                        MarkerOptions markerOptions = new MarkerOptions().position(CoordinateUtils.toLatLng(providerPoint)).icon(bitmapDescriptor).zIndex(0.f).draggable(true);
                                        aMap.addMarker(markerOptions);
                                    }
                                });
                        locateText.setText(orderBean.provider_address);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), json);
                        ToastUtils.showShortToast(HelpSendOrderTaskActivity.this, "当前蓝鲸不在线！");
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
     * Called with orderId as order_no once the order has a provider. Sex 0 picks the female head
     * icon and any other value picks the male one. Non-zero codes, request errors and fastjson
     * parse failures leave the views as they were.
     */
    private void loadProviderDetail(String oderNo) {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("api_version", "1.0");
        map.put("order_no", oderNo);
        String url = ApiConfig.apiV1 + "order/get-shops-detail";

        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String successed) {
                try {
                    HealthDataBean jsonData = JSON.parseObject(successed, HealthDataBean.class);

                    if (jsonData.getCode() == 0) {
                        String level = jsonData.getData().getProvider_level();
                        levelText.setText(level + "");
                        if (jsonData.getData().getSex() == 0) {
                            riderHeadImage.setImageResource(R.drawable.female_head_icon);
                        } else {
                            riderHeadImage.setImageResource(R.drawable.male_head_icon);
                        }
                        // The cert list decides the badges. No entries hides both rows. One entry
                        // shows only the real-name row. Two or more entries show both rows, filled
                        // from the first two entries.
                        List<String> strings = jsonData.getData().getCertInfo();
                        if (strings.size() > 0) {
                            if (strings.size() == 1) {
                                realLayout.setVisibility(View.VISIBLE);
                                healthLayout.setVisibility(View.GONE);
                                realNameText.setText("" + jsonData.getData().getCertInfo().get(0));
                            } else {
                                realNameText.setText("" + jsonData.getData().getCertInfo().get(0));
                                healthText.setText("" + jsonData.getData().getCertInfo().get(1));
                                realLayout.setVisibility(View.VISIBLE);
                                healthLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            realLayout.setVisibility(View.GONE);
                            healthLayout.setVisibility(View.GONE);
                        }

                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 更新进度条
     *
     * @param orderStatus 状态
     */
    private void updateSteps(String orderStatus) {
        // Maps the status to a step index: "1" to 0, "2" and "3" to 1, "4" to 2, "5" and "6" to 3,
        // and anything else to 0. For example, "4" gives 2, and 2 % 4 stays 2. The view is
        // refreshed only for a non-empty status and uses the current stepTimes, so the times must
        // be filled before this runs.
        int step;
        if (orderStatus.equals("1")) {
            step = 0;
        } else if (orderStatus.equals("2")) {
            step = 1;
        } else if (orderStatus.equals("3")) {
            step = 1;
        } else if (orderStatus.equals("4")) {
            step = 2;
        } else if (orderStatus.equals("5") || orderStatus.equals("6")) {
            step = 3;
        } else {
            step = 0;
        }
        if (orderStatus != null && !TextUtils.isEmpty(orderStatus)) {
            stepsView.setCurrentStep(step % stepNames.length);
            stepsView.setStepNames(stepNames);
            stepsView.setStepTimes(stepTimes);
            stepsView.refresh();
        }
    }

    /**
     * Shows the service number read in initData. The right button dials it through callPhone and
     * the left button does nothing.
     */
    private void showServicePhoneDialog() {
        new OrderMessageDialog(this, getString(R.string.service_phone) + serviceTel,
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
     * Status "1" uses the orderdetail_order_ready text and every other value uses
     * orderdetail_order_already, with the same two button labels. errandStatus must be set first,
     * because a switch on a null String throws NullPointerException. The right button shows
     * progress and cancels by orderDetail.order_no, after which onCancelSuccess closes the screen.
     * The dialog cannot be dismissed with back.
     */
    private void showCancelOrderDialog() {//取消订单dialog
        StringBuffer buffer = new StringBuffer();
        StringBuffer buffer1 = new StringBuffer();
        StringBuffer buffer2 = new StringBuffer();
        switch (errandStatus) {
            case "1": {
                buffer.append(getString(R.string.orderdetail_order_ready));
                buffer1.append(getString(R.string.orderdetail_wait));
                buffer2.append(getString(R.string.orderdetail_quit));
            }
            break;
            case "2": {

                buffer.append(getString(R.string.orderdetail_order_already));
                buffer1.append(getString(R.string.orderdetail_wait));
                buffer2.append(getString(R.string.orderdetail_quit));
            }
            break;
            case "3": {
                buffer.append(getString(R.string.orderdetail_order_already));
                buffer1.append(getString(R.string.orderdetail_wait));
                buffer2.append(getString(R.string.orderdetail_quit));
            }
            break;
            case "4": {
                buffer.append(getString(R.string.orderdetail_order_already));
                buffer1.append(getString(R.string.orderdetail_wait));
                buffer2.append(getString(R.string.orderdetail_quit));
            }
            break;
            case "7": {
                buffer.append(getString(R.string.orderdetail_order_already));
                buffer1.append(getString(R.string.orderdetail_wait));
                buffer2.append(getString(R.string.orderdetail_quit));
            }
            break;
            default: {
                buffer.append(getString(R.string.orderdetail_order_already));
                buffer1.append(getString(R.string.orderdetail_wait));
                buffer2.append(getString(R.string.orderdetail_quit));
            }
            break;
        }
        OrderMessageDialog dialog = new OrderMessageDialog(this, buffer.toString(), buffer1.toString(), buffer2.toString(),
                new OrderMessageDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {

                        Buffer_CircleDialog.showProgress(HelpSendOrderTaskActivity.this, "", true, null);

                        presenter.cancelOrder(orderDetail.order_no);

                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    //填充修改后的详情
    private void applyTaskInfo() {
        // Runs on the main thread through delayHandler, using the taskBean from loadOrderTask. It
        // updates only the service time text, the payable amount, the step times and, for status
        // "5", the signing photo, then redraws the steps. Price rows, addresses and provider
        // details stay as showTaskInfo left them.
        serviceTimeDetailText.setText(taskBean.service_time_text);
        orderMoneyText.setText(taskBean.amount_payable + "");

        stepTimes[0] = taskBean.publish_time;
        stepTimes[1] = taskBean.robbed_time;
        stepTimes[2] = taskBean.begin_time;
        stepTimes[3] = taskBean.finish_time;

        if (taskBean.errand_status.equals("5")) {
            if (!signedPhotoIds.equals("[]")) {
                signedPhotoLayout.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(signedPhotos.get(0).url, receivePhoto, this, R.drawable.personal_center_gr);
            }

        }
        updateSteps(taskBean.errand_status);
    }

    /**
     * Ends whichever animation is running, checking refresh before load-more. Both loadOrderTask
     * callbacks call this, so the spinner stops on success and on error alike.
     */
    private void stopRefreshing() {
        if (smartRefreshLayout.isRefreshing()) {
            smartRefreshLayout.finishRefresh();
        } else if (smartRefreshLayout.isLoading()) {
            smartRefreshLayout.finishLoadMore();
        }
    }

    /**
     * Closes only the ProgressDialog from showProgressDialog, which is used for route planning.
     * Buffer_CircleDialog is closed separately.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Called once from initView, and paired with unregisterReceiver in onDestroy.
     */
    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(wxPayAction);
        registerReceiver(orderPayReceiver, filter);
    }

    /**
     * Created with the activity on the main thread, so push handling and showTaskInfo's cancel
     * checks turn into UI work here. dialogMessage must be set before 110 or 111 is sent, because
     * those dialogs display it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The push case for status "2" or "5". It reloads the order through the presenter
                // and meanwhile copies the provider name and mobile from the push. Provider id,
                // sex and service time come from orderDetail, so an earlier load must have
                // finished. The push's task_time fills the step slot for its status: "2" fills
                // slot 1, "4" slot 2 and "5" slot 3.
                case 101:
                    helpBuyOrderGT.errand_status.equals("3");
                    presenter.loadTaskInfo(orderId);
                    providerMobile = helpBuyOrderGT.provider_mobile;
                    hintText1.setText("");
                    hintText2.setText("蓝鲸正在为你服务，请耐心等候！");
                    shopNameText.setText(helpBuyOrderGT.provider_name);
                    shopMobileText.setText(helpBuyOrderGT.provider_mobile);
                    locationLayout.setVisibility(View.VISIBLE);
                    if (orderDetail.service_time_text != null) {
                        serviceTimeDetailText.setText(orderDetail.service_time_text);
                    }
                    providerId = orderDetail.provider_id;
                    providerSex = orderDetail.provider_sex;
                    riderLayout.setVisibility(View.VISIBLE);
                    if (helpBuyOrderGT.errand_status.equals("2")) {
                        stepTimes[1] = helpBuyOrderGT.task_time;
                    } else if (helpBuyOrderGT.errand_status.equals("4")) {
                        stepTimes[2] = helpBuyOrderGT.task_time;
                    } else if (helpBuyOrderGT.errand_status.equals("5")) {
                        stepTimes[3] = helpBuyOrderGT.task_time;
                    }
                    updateSteps(helpBuyOrderGT.errand_status);
                    break;
                // Shows dialogMessage with one button. That button posts MessageEvent 2012 and
                // leaves through backToLegwork.
                case 110:
                    TwoLineOrderDialog dialog = new TwoLineOrderDialog(HelpSendOrderTaskActivity.this, true);
                    dialog.topText.setText(dialogMessage);
                    dialog.showDialog();
                    dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post(new MessageEvent(2012));
                            backToLegwork();
                        }
                    });

                    break;
                // The left button calls customer service. The right button sends cancelFlow for
                // this order without the "yes" answer, with progress shown.
                case 111:
                    OrderMessageDialog dialog2 = new OrderMessageDialog(HelpSendOrderTaskActivity.this,
                            dialogMessage, getString(R.string.contact_customer_service), getString(R.string.notcontact_customer_service),
                            new OrderMessageDialog.ButtonListener() {
                                @Override
                                public void onLeftClick() {
                                    callPhone(serviceTel);
                                }

                                @Override
                                public void onRightClick() {
                                    Buffer_CircleDialog.showProgress(HelpSendOrderTaskActivity.this, "", true, null);
                                    presenter.cancelFlow(orderId, "");
                                }
                            });
                    dialog2.show();
                    break;
                // The provider asked to cancel. Agreeing sets cancelAgreed and sends "yes" with
                // progress shown, so onCancelFlowSuccess closes the screen. Refusing clears the
                // flag and sends without "yes" and without progress.
                case 112:
                    OrderMessageDialog applayCancel = new OrderMessageDialog(HelpSendOrderTaskActivity.this,
                            getResources().getString(R.string.orderdetail_seller_apply), getString(R.string.orderdetail_agree), getString(R.string.orderdetail_disagree),
                            new OrderMessageDialog.ButtonListener() {
                                @Override
                                public void onLeftClick() {
                                    cancelAgreed = true;
                                    Buffer_CircleDialog.showProgress(HelpSendOrderTaskActivity.this, "", true, null);
                                    presenter.cancelFlow(orderId, "yes");
                                }

                                @Override
                                public void onRightClick() {
                                    cancelAgreed = false;
                                    presenter.cancelFlow(orderId, "");
                                }
                            });
                    applayCancel.show();
                    break;
                // Reuses autoCancelDialog. Its confirm button goes to onClick as order_confirm,
                // which closes the dialog and the screen.
                case 1999:
                    autoCancelDialog.showDialog();
                    autoCancelDialog.topText1.setText("订单超过30分钟没小帮接\n已自动取消");
                    autoCancelDialog.confirmButton.setOnClickListener(HelpSendOrderTaskActivity.this);
                    break;
            }
        }
    };

    /**
     * Statuses "1", "2", "3", "4" and "7" get two menu items, the first being cancel. Any other
     * status gets a single contact-service item. If errandStatus is still null, the switch throws
     * and the catch shows a one-item menu whose only choice opens the service dialog.
     */
    private void showMoreMenu() {
        String[] itemTexts = {"", ""};
        try {
            StringBuffer buffer1 = new StringBuffer();
            StringBuffer buffer2 = new StringBuffer();
            StringBuffer buffer3 = new StringBuffer();
            switch (errandStatus) {
                case "1": {
                    buffer1.append(getString(R.string.orderdetail_order_ready));
                    buffer2.append(getString(R.string.orderdetail_wait));
                    buffer3.append(getString(R.string.orderdetail_quit));
                    itemTexts[0] = getString(R.string.cancel);
                }
                break;
                case "2": {
                    buffer1.append(getString(R.string.orderdetail_order_already));
                    buffer2.append(getString(R.string.orderdetail_wait));
                    buffer3.append(getString(R.string.orderdetail_quit));
                    itemTexts[0] = getString(R.string.cancel);
                }
                break;
                case "3": {
                    buffer1.append(getString(R.string.orderdetail_order_already));
                    buffer2.append(getString(R.string.orderdetail_wait));
                    buffer3.append(getString(R.string.orderdetail_quit));
                    itemTexts[0] = getString(R.string.cancel);
                }
                break;
                case "4": {
                    buffer1.append(getString(R.string.orderdetail_order_already));
                    buffer2.append(getString(R.string.orderdetail_wait));
                    buffer3.append(getString(R.string.orderdetail_quit));
                    itemTexts[0] = getString(R.string.cancel);
                }
                break;
                case "7": {
                    buffer1.append(getString(R.string.orderdetail_order_already));
                    buffer2.append(getString(R.string.orderdetail_wait));
                    buffer3.append(getString(R.string.orderdetail_quit));
                    itemTexts[0] = getString(R.string.cancel);
                }
                break;
                default: {
                    buffer1.append(getString(R.string.orderdetail_order_over));
                    buffer2.append(getString(R.string.cancel));
                    buffer3.append(getString(R.string.sure));
                    itemTexts = new String[]{getString(R.string.contact_customer_service_1)};
                }
                break;
            }
            // Captured by the listener so the click handler knows whether the cancel entry was
            // offered. Position 0 opens the cancel confirmation only when there are two items and
            // otherwise opens the service dialog. Position 1 always opens the service dialog.
            final String[] items = itemTexts;

            showOptionsPopup(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String item, int position) {
                    switch (position) {
                        case 0: {
                            if (items.length == 2) {
                                Dialog dialog = new OrderMessageDialog(HelpSendOrderTaskActivity.this, buffer1.toString(), buffer2.toString(), buffer3.toString(),
                                        new OrderMessageDialog.ButtonListener() {
                                            @Override
                                            public void onLeftClick() {

                                            }

                                            @Override
                                            public void onRightClick() {
                                                Buffer_CircleDialog.showProgress(HelpSendOrderTaskActivity.this, "", true, null);

                                                presenter.cancelOrder(orderDetail.order_no);

                                            }
                                        });
                                dialog.setCancelable(false);
                                dialog.show();
                            } else {
                                showServicePhoneDialog();
                            }
                        }

                        break;
                        case 1: {
                            showServicePhoneDialog();
                        }
                        break;
                    }
                }
            }, itemTexts);
        } catch (Exception e) {
            showOptionsPopup(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String item, int position) {
                    switch (position) {
                        case 0:
                            showServicePhoneDialog();
                            break;
                    }
                }
            }, getString(R.string.contact_customer_service));
        }
    }

    /**
     * Skipped while the activity is finishing, so no window is shown for a closing screen. A
     * single ProgressDialog is reused, and dismissProgress closes it when the route reply arrives.
     */
    private void showProgressDialog() {
        if (isFinishing())
            return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("");
        progressDialog.show();
    }

    /**
     * Turns off the zoom and locate buttons and the location layer. It stores the application
     * context used by the route toasts. It then creates RouteSearch with this activity as
     * listener; if the constructor throws AMapException, routeSearch stays null.
     */
    private void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏默认放大缩小按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//隐藏自带定位按钮
        aMap.setMyLocationEnabled(false);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(1);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        context = getApplicationContext();
        try {
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 2019 carries the refresh result onto the main thread, where this handler was created
     * with the activity. applyTaskInfo runs only when taskBean is set.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2019:
                    if (taskBean != null) {

                        applyTaskInfo();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Closes the progress, shows the server message, posts MessageEvent 2016 and closes the
     * screen.
     */
    @Override
    public void onCancelSuccess(String obj) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, obj);
        EventBus.getDefault().post(new MessageEvent(2016));
        finish();
    }

    /**
     * Returns to LegworkActivity if App.helper still holds one; otherwise it only closes this
     * screen.
     */
    public void backToLegwork() {
        if (App.helper.hasActivity(LegworkActivity.class))
            App.helper.backTo(LegworkActivity.class);
        else
            finish();
    }

    /**
     * 刷新订单任务信息
     */
    public void loadOrderTask() {
        // The refresh path, using api_version 1.4. On code "0" with a non-empty data field it
        // parses taskBean and the signing photo ids, replacing signedPhotos only when the id text
        // is not "[]". It then posts 2019 so applyTaskInfo runs. Other codes upload an error log.
        // Both callbacks stop the refresh spinner first.
        final HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderId);
        params.put("api_version", "1.4");
        final String url = ApiConfig.apiV1 + "errand-send/user-task";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String obj) {
                stopRefreshing();
                try {
                    JSONObject result = new JSONObject(obj);
                    JSONObject jsonResult = result.optJSONObject("data");
                    if (result.optString("code").equals("0")) {

                        List<UploadPhoto> list;

                        if (!TextUtils.isEmpty(result.optString("data"))) {
                            taskBean = JSON.parseObject(result.optString("data"), HelpSendOrderTaskBean.class);

                            signedPhotoIds = jsonResult.optString("photo_signing_img_ids");
                            if (!signedPhotoIds.equals("[]")) {
                                list = JSON.parseArray(jsonResult.optString("photo_signing_img_ids"), UploadPhoto.class);
                                signedPhotos.clear();
                                signedPhotos.addAll(list);
                            }

                            if (delayHandler != null) {
                                delayHandler.sendEmptyMessage(2019);
                            }
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                stopRefreshing();
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
            }
        });
    }

    /**
     * payment_id 1 updates the amount and shows the server message at once. 3 passes
     * addTipInfo.data to payWithAlipay and 4 passes it to wxPay; their results come back through
     * the PayUtils listener and orderPayReceiver. Other ids match no case.
     */
    @Override
    public void onFeeAdded(JSONObject obj) {
        addTipInfo = JSON.parseObject(obj.optString("data").toString(), AddTipInfo.class);
        switch (addTipInfo.payment_id) {
            case 1:
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                orderMoneyText.setText(addTipInfo.order_amount + "");
                ToastUtils.showShortToast(HelpSendOrderTaskActivity.this, obj.optString("message"));
                break;
            case 3:
                payWithAlipay(addTipInfo.data);

                break;
            case 4:
                wxPay(addTipInfo.data);
                break;
        }
    }

    /**
     * Posts MessageEvent 2011 and opens HelpSendOrderDetailActivity with enterType 1 and the same
     * order number. It then closes this screen, so back does not return here.
     */
    @Override
    public void onConfirmSuccess(String obj) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        EventBus.getDefault().post(new MessageEvent(2011));
        Intent intent = new Intent();
        intent.setClass(HelpSendOrderTaskActivity.this, HelpSendOrderDetailActivity.class);
        intent.putExtra("enterType", 1);
        intent.putExtra("orderid", orderId);
        startActivity(intent);
        finish();
    }

    /**
     * The screen closes only when the user agreed in message 112; after a refusal it stays open.
     */
    @Override
    public void onCancelFlowSuccess(String obj) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        if (cancelAgreed) {
            EventBus.getDefault().post(new MessageEvent(2012));
            finish();
        }
    }

    /**
     * The main fill-in for a loaded order. It also sets orderDetail and errandStatus, which most
     * actions on this screen read.
     */
    @Override
    public void showTaskInfo(JSONObject result) {
        HelpSendOrderTaskBean response;
        List<UploadPhoto> list;
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        response = JSON.parseObject(result.toString(), HelpSendOrderTaskBean.class);
        orderDetail = response;
        String robbed = response.robbed;//判断是否接单

        errandStatus = orderDetail.errand_status;
        startAddressText.setText(orderDetail.start_address);
        endAddressText.setText(orderDetail.end_address + "\n" + orderDetail.end_linkman +
                "  " + orderDetail.end_mobile);
        orderNoText.setText(orderDetail.order_no);
        String content = StringUtils.replaceDoubleSlash(orderDetail.content);
        contentText.setText(content);

        serviceTimeText.setText(orderDetail.service_time);
        orderMoneyText.setText(orderDetail.order_amount + "");
        if (orderDetail.service_time_text != null) {
            serviceTimeDetailText.setText(orderDetail.service_time_text);
        }
        servicePriceText.setText(orderDetail.service_price);
        createTimeText.setText(orderDetail.create_time);
        payTimeText.setText(orderDetail.payment_time);
        payTypeText.setText(orderDetail.payment_type);
        // The raw text "[]" means no photos. Otherwise up to three thumbnails are filled, and the
        // second and third views are made visible as needed; other counts match none of the
        // branches.
        if (result.optString("order_img_ids").equals("[]")) {
            displayLayout.setVisibility(View.GONE);
        } else {
            displayLayout.setVisibility(View.VISIBLE);
            orderPhotos.clear();
            list = JSON.parseArray(result.optString("order_img_ids"), UploadPhoto.class);
            orderPhotos.addAll(list);
            if (orderPhotos.size() == 1) {
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, photo1, this, R.drawable.personal_center_gr);
            } else if (orderPhotos.size() == 2) {
                photo2.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, photo1, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, photo2, this, R.drawable.personal_center_gr);
            } else if (orderPhotos.size() == 3) {
                photo2.setVisibility(View.VISIBLE);
                photo3.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, photo1, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, photo2, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(2).url, photo3, this, R.drawable.personal_center_gr);
            }
        }

        // The signing photo appears only for status "5" with a non-empty id list.
        if (orderDetail.errand_status.equals("5")) {
            if (!result.optString("photo_signing_img_ids").equals("[]")) {
                signedPhotoLayout.setVisibility(View.VISIBLE);
                list = JSON.parseArray(result.optString("photo_signing_img_ids"), UploadPhoto.class);
                signedPhotos.clear();
                signedPhotos.addAll(list);
                ImageLoaderUtils.displayImageWithPlaceholder(signedPhotos.get(0).url, receivePhoto, this, R.drawable.personal_center_gr);
            }
        }

        // Each price row appears only when its amount is not "0.00"; terrace_money is compared
        // with "0" instead. Weight and bulk are null-checked first. Nothing here hides a row, so a
        // row once shown stays visible across reloads.
        if (!orderDetail.range_init_price.equals("0.00")) {
            qibuLayout.setVisibility(View.VISIBLE);
            qibuText.setText("" + orderDetail.range_init_text + ")");
            qibuPriceText.setText("" + orderDetail.range_init_price);
        }
        if (!orderDetail.km_price.equals("0.00")) {
            distanceLayout.setVisibility(View.VISIBLE);
            distanceText.setText("(" + orderDetail.km_price_text + ")");
            distancePriceText.setText("" + orderDetail.km_price);
        }
        if (orderDetail.order_weight_price != null) {
            if (!orderDetail.order_weight_price.equals("0.00")) {
                weightLayout.setVisibility(View.VISIBLE);
                weightText.setText("(" + orderDetail.order_weight + "");
                weightPriceText.setText("" + orderDetail.order_weight_price);
            }
        }
        if (orderDetail.order_bulkd_price != null) {
            if (!orderDetail.order_bulkd_price.equals("0.00")) {
                bulkLayout.setVisibility(View.VISIBLE);
                bulkText.setText("(" + orderDetail.order_bulkd + "");
                bulkPriceText.setText("" + orderDetail.order_bulkd_price);
            }
        }
        if (!orderDetail.premium_price.equals("0.00")) {
            premiumLayout.setVisibility(View.VISIBLE);
            premiumPriceText.setText("" + orderDetail.order_approval_price);
            premiumText.setText("(" + orderDetail.premium_type_text + ")");
        }
        if (!orderDetail.discount.equals("0.00")) {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText("" + orderDetail.discount);
        }
        if (!orderDetail.total_fee.equals("0.00")) {
            feeLayout.setVisibility(View.VISIBLE);
            feeText.setText("" + orderDetail.total_fee);
        }
        if (!orderDetail.terrace_money.equals("0")) {
            dispatchLayout.setVisibility(View.VISIBLE);
            dispatchText.setText("" + orderDetail.terrace_money);
        }

        // Replaces the order_amount shown earlier, so the final text is amount_payable.
        orderMoneyText.setText("" + orderDetail.amount_payable);
        providerMobile = orderDetail.provider_mobile;

        providerId = orderDetail.provider_id;
        providerSex = orderDetail.provider_sex;
        if (bizName != null) {
            bizNameText.setText(bizName);
        }
        // Locations are JSON arrays in longitude, latitude order, while LatLonPoint takes latitude
        // first, so "[120.1,30.2]" gives latitude 30.2. If parsing fails, the points keep their
        // earlier values, and a null startPoint makes planRoute show a toast and return.
        try {
            JSONArray ja1 = new JSONArray(orderDetail.start_location);
            JSONArray ja2 = new JSONArray(orderDetail.end_location);
            startPoint = new LatLonPoint(ja1.getDouble(1), ja1.getDouble(0));
            endPoint = new LatLonPoint(ja2.getDouble(1), ja2.getDouble(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Requests a riding route (type 2) with mode 0; the result arrives in onRideRouteSearched.
        planRoute(2, 0, startPoint, endPoint);
        stepTimes[0] = orderDetail.publish_time;
        stepTimes[1] = orderDetail.robbed_time;
        stepTimes[2] = orderDetail.begin_time;
        stepTimes[3] = orderDetail.finish_time;

        // robbed "1" shows the provider section and the confirm button and fetches the provider's
        // details. Otherwise the service time becomes a dash and the provider, location and
        // confirm views are hidden.
        if (orderDetail.robbed.equals("1")) {
            shopMobileText.setText(orderDetail.provider_mobile);
            shopNameText.setText(orderDetail.provider_name);
            confirmOrderText.setVisibility(View.VISIBLE);
            riderLayout.setVisibility(View.VISIBLE);
            if (orderDetail.errand_status.equals("2")) {

                hintText1.setText("");
                hintText2.setText("蓝鲸正在为你服务，请耐心等候！");
            } else if (orderDetail.errand_status.equals("4")) {

                hintText1.setText("");
                hintText2.setText("蓝鲸正在为你服务，请耐心等候！");
            } else if (orderDetail.errand_status.equals("5")) {

                hintText1.setText("");
                hintText2.setText("蓝鲸正在为你服务，请耐心等候！");
            }

            loadProviderDetail(orderId);

        } else {
            hintText1.setText("");
            hintText2.setText("蓝鲸正在为你接单，请耐心等候！");
            serviceTimeDetailText.setText("——");
            locationLayout.setVisibility(View.GONE);
            servicePriceText.setText(orderDetail.service_price);
            confirmOrderText.setVisibility(View.GONE);
            riderLayout.setVisibility(View.GONE);

        }
        // provider_agree and provider_disagree are matched with contains, and provider_apply must
        // match exactly. "provider_disagree" does not contain "provider_agree", so each value
        // picks its own dialog (110, 111 or 112) through messageHandler.
        if (orderDetail.cancel_type != null) {
            if (!orderDetail.cancel_type.equals("")) {
                String cancelType = orderDetail.cancel_type;
                if (cancelType != null) {
                    if (cancelType.contains("provider_agree")) {
                        dialogMessage = "蓝鲸同意取消订单!";
                        messageHandler.sendEmptyMessage(110);

                    } else if (cancelType.contains("provider_disagree")) {
                        dialogMessage = "蓝鲸不同意取消订单!";
                        messageHandler.sendEmptyMessage(111);
                    } else if (cancelType.equals("provider_apply")) {
                        dialogMessage = getResources().getString(R.string.orderdetail_seller_apply);
                        messageHandler.sendEmptyMessage(112);
                    }
                }
            }

        }
        // The provider location is fetched for every status except "1", using the providerId read
        // above.
        updateSteps(orderDetail.errand_status);
        if (!orderDetail.errand_status.equals("1")) {
            loadProviderLocation(providerId);
        }

    }

    /**
     * Closes the progress and shows the presenter's error text.
     */
    @Override
    public void showErrorToast(String obj) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, obj);
    }

    /**
     * 拨号
     *
     * @param phone 电话号码
     */
    private void callPhone(String phone) {
        // Empty numbers are ignored. With CALL_PHONE granted it dials at once with ACTION_CALL;
        // otherwise it asks for permission and does not dial on this tap.
        if (TextUtils.isEmpty(phone)) return;
        if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("" + phone));
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{}, 0);
        }
    }

    /**
     * Formats to two decimals with US symbols, so the decimal separator is always a dot that
     * Double.valueOf accepts. For example, 5.678 becomes "5.68" and then 5.68.
     */
    public static double roundPrice(double x) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));//格式化保留2位小数
        return Double.valueOf(df.format(x));
    }

    /*微信支付*/
    private void wxPay(String monery) {
        // Copies the prepay fields from the server reply into a PayReq, using the server's own
        // sign, and sends it through wxApi. The request goes out only when the tip is more than
        // zero cents: "5.5" rounds to 5.5 and gives 550, while "0" gives 0 and shows a toast.
        // tipAmount must hold a number here. A JSON error only prints a stack trace.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        String appid;
        String noncestr;
        String packagevalue;
        String partnerid;
        String prepayid;
        String timestamp;
        String sign;
        try {
            JSONObject wxdata = new JSONObject(monery);
            appid = wxdata.getString("appid");
            noncestr = wxdata.getString("noncestr");
            packagevalue = wxdata.getString("package");
            partnerid = wxdata.getString("partnerid");
            prepayid = wxdata.getString("prepayid");
            timestamp = wxdata.getString("timestamp");
            sign = wxdata.getString("sign");
            double cast = (Double.parseDouble(tipAmount));
            int price = (int) (roundPrice(cast) * 100);
            if (price > 0) {   //price没有小数点
                App.startCount = 4;
                payReq = new PayReq();
                payReq.appId = appid;
                payReq.partnerId = partnerid;
                payReq.prepayId = prepayid;
                payReq.packageValue = packagevalue;
                payReq.nonceStr = noncestr;
                payReq.timeStamp = timestamp;
                List<NameValuePair> signParams = new LinkedList<>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                payReq.sign = sign;//注入签名
                wxApi.sendReq(payReq);
            } else {
                ToastUtils.showShortToast(getLActivity(), "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is decoded with the platform default charset and parsed into both helpBuyOrderGT
     * and a JSONObject. errandStatus is updated before the order number is compared, and pushes
     * for another order stop there. UI work is handed to messageHandler by what-code. One push can
     * post several codes, for example a cancel_type together with a platform-cancel url. Any
     * exception is logged and dropped.
     */
    @Override
    public void onTransmitMessage(GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload();
        if (payload != null) {
            String orderTaskID = new String(payload);
            helpBuyOrderGT = JSON.parseObject(orderTaskID, HelpBuyOrderGTBean.class);
            if (helpBuyOrderGT.errand_status != null) {
                errandStatus = helpBuyOrderGT.errand_status;
            }
            AppUtils.LogUtils.log("getDataFromGetuiListener - - - > " + orderTaskID);
            try {
                JSONObject jsonObject = new JSONObject(orderTaskID);
                String order_no = jsonObject.getString("order_no");
                if (!orderId.equals(order_no)) {
                    return;
                }
                String url = jsonObject.optString("url");
                dialogMessage = jsonObject.optString("inform_content");
                // The auto-cancel url posts 1999, which shows the reused auto-cancel dialog.
                if (url.equals("errand.send.auto.cancel")) {
                    messageHandler.sendEmptyMessage(1999);
                }
                String errand_status = jsonObject.optString("");
                if (errand_status.equals("2") || errand_status.equals("5")) {
                    messageHandler.sendEmptyMessage(101);
                }

                // optString returns "" for a missing key, so cancelType is never null, and a push
                // without it matches no branch.
                String cancelType = jsonObject.optString("cancel_type");
                if (cancelType != null) {
                    if (cancelType.contains("provider_agree")) {

                        messageHandler.sendEmptyMessage(110);

                    } else if (cancelType.contains("provider_disagree")) {

                        messageHandler.sendEmptyMessage(111);

                    } else if (cancelType.equals("provider_apply")) {
                        messageHandler.sendEmptyMessage(112);
                    }
                }
                // A platform cancel reuses dialog 110, with the push's inform_content as its text.
                if (url.equals("errand.send.platform.cancel")) {
                    messageHandler.sendEmptyMessage(110);

                }

                // Reloads the order when a provider is assigned, so showTaskInfo fills in the
                // provider fields.
                if (url.equals("errand.send.assign.provider.notice")) {
                    presenter.loadTaskInfo(order_no);
                }

            } catch (Exception e) {
                AppUtils.LogUtils.log("" + e.getMessage());
            }

        }
    }

    /**
     * 初始化路线规划
     *
     * @param routeType 路线类型，2 为骑行
     * @param mode      路线规划模式
     */
    public void planRoute(int routeType, int mode, LatLonPoint startPoint, LatLonPoint mEndPoint) {
        // A null start shows a toast and stops. A null end still goes on to the query. Progress is
        // shown before the query and dismissed in onRideRouteSearched. Only routeType 2 sends a
        // query.
        if (startPoint == null) {
            ToastUtils.showShortToast(context, "定位中，稍后再试...");
            return;
        }
        if (mEndPoint == null) {
            ToastUtils.showShortToast(context, "");
        }
        showProgressDialog();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, mEndPoint);
        if (routeType == 2) {
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, mode);
            routeSearch.calculateRideRouteAsyn(query);
        }
    }

    /**
     * A wrap-content popup anchored at the top bar. A selection is passed to the given listener
     * with the item's position.
     */
    private void showOptionsPopup(final OrderPopupWindow.SelectListener selectListener, String... items) {
        OrderPopupWindow orderPopupWindow = new OrderPopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, selectListener);
        orderPopupWindow.addItems(items);
        orderPopupWindow.showAt(topLayout);
    }

    /**
     * Needs startPoint from showTaskInfo. The location is sent as "[longitude,latitude]", for
     * example "[120.1,30.2]". cate_id is "138" when bizName is set and "136" otherwise. On code
     * "0" it stores workCalculation and, if showRuleOnLoad is set, opens its html in
     * CollectionWorkDetailActivity, then clears the flag. Other codes show the message as a toast,
     * and request errors are ignored.
     */
    private void requestPriceDetail() {
        String location = "[" + startPoint.getLongitude() + "," + startPoint.getLatitude() + "]";
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("api_version", "1.0");
        if (bizName != null) {
            map.put("cate_id", "138");
        } else {
            map.put("cate_id", "136");
        }
        map.put("location", location);
        String url = ApiConfig.apiV1 + "errand-send/get-order-price-detail";

        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String successed) {
                try {
                    JSONObject object = new JSONObject(successed);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        workCalculation = JSON.parseObject(object.optString("data").toString(), HelpWorkCalulation.class);
                        if (showRuleOnLoad) {
                            CollectionWorkDetailActivity.launch(HelpSendOrderTaskActivity.this, workCalculation.html);

                        }
                        showRuleOnLoad = false;
                    } else {
                        ToastUtils.showShortToast(HelpSendOrderTaskActivity.this, message);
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
