/*
 * Shows the live progress of one errand-buy order and lets the user pay for the goods, cancel, or
 * confirm receipt. onResume asks the presenter for the order detail, and showTask fills the views,
 * plans the cycling route between the order's start and end on the map, and loads the rider's
 * details and position. Shared fields such as orderDetail, errandStatus, paymentId and totalFee
 * are written by showTask and push messages, then read by the click handler and the payment
 * callbacks. Push messages and cancel states are routed through messageHandler, so their dialogs
 * open on the main thread. Pull-to-refresh takes a lighter path: loadUserTask, then
 * refreshHandler, then refreshTaskInfo.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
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
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.PhotoViewActivity;
import com.dalvera.user.activity.SetPwdActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.HealthDataBean;
import com.dalvera.user.bean.HelpBuyOrderDetailBean;
import com.dalvera.user.bean.HelpBuyOrderGTBean;
import com.dalvera.user.bean.HelpWorkCalulation;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.MyInputPassDialog;
import com.dalvera.user.customizedialog.OrderMessageDialog;
import com.dalvera.user.customizedialog.OrderPriceDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.customizedialog.SetOrderDialog;
import com.dalvera.user.customizedialog.TwoLineOrderDialog;
import com.dalvera.user.customizedialog.WorkFinishedDialog;
import com.dalvera.user.customizeview.StepsView;
import com.dalvera.user.getui.GeTuiListenerHolder;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.mvp.view.ErrandOrderView2;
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
import app.presenter.ErrandOrderPresenter2;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpBuyOrderTaskActivity extends BaseActivity implements ErrandOrderView2, TransmitMessageListener, View.OnClickListener, RouteSearch.OnRouteSearchListener {

    /**
     * Last push payload for this order, parsed in onTransmitMessage; only its errand_status and
     * inform_content are read.
     */
    private HelpBuyOrderGTBean pushBean;
    /**
     * Number from the last callPhone request, kept so onRequestPermissionsResult can dial it once
     * the call permission is granted.
     */
    private String callNumber;
    /**
     * Read from the "orderid" intent extra in initView and sent as order_no in every request; push
     * messages for any other order are ignored.
     */
    private String orderId="";
    /**
     * Broadcast action that registerPayReceiver filters on; the same string is compared again
     * inside the receiver.
     */
    private String payResultAction = "DISPATCH_ORDER_WX";

    private StepsView stepsView;
    /**
     * Four step captions for stepsView; the array length (4) is also the modulus used when setting
     * the current step.
     */
    private final String[] stepLabels = {"","","",""};
    /**
     * Step times, filled in order from publish, robbed, begin and finish time by showTask and
     * refreshTaskInfo.
     */
    private final String[] stepTimes = {"","","",""};

    private RelativeLayout closeLayout;
    private TextView tvCreateTime;
    private TextView tvStartAddress;
    private TextView tvEndAddress;
    private TextView tvGetTime;
    private TextView tvServicePrice;
    private TextView tvOrderMoney;

    private TextView tvLocate;
    private LinearLayout layoutBakeToMe;
    private TextView tvContent;
    private TextView tvServiceTimeText;
    private TextView tvCancelOrder;
    private TextView tvStatusTitle;
    private TextView tvStatusDesc;
    private TextView tvOrderNo;
    private TextView tvService;
    private TextView tvPayTime;
    private TextView tvPayType;
    private SmartRefreshLayout smartRefresh;
    private RelativeLayout refreshContainer;
    private TextView tvServiceTime;
    private TextView tvShopName;
    private TextView tvShopMobile;
    private RelativeLayout topLayout;
    private RelativeLayout locationLayout;
    private LinearLayout layoutReceivePhone;
    private LinearLayout layoutOrderBtn;
    private TextView tvConfirmOrder;
    private ImageView imgShopMobile;
    private LinearLayout layoutShopMobile;
    private TextView tvMore;
    private TextView tvCopyOrderNum;
    private LinearLayout layoutShowRider;
    private LinearLayout layoutRealName;
    private LinearLayout layoutHealth;
    private TextView tvLevel;
    private ImageView ivDeliverymanAvatar;
    private TextView tvRealName;
    private TextView tvHealth;
    private RelativeLayout qibuLayout;
    private TextView tvRangeInitLabel;
    private TextView tvRangeInitPrice;
    private RelativeLayout kmLayout;
    private TextView tvKmLabel;
    private TextView tvKmPrice;
    private RelativeLayout weightLayout;
    private TextView tvWeight;
    private TextView tvWeightPrice;
    private RelativeLayout bulkLayout;
    private TextView tvBulk;
    private TextView tvBulkPrice;
    private RelativeLayout premiumLayout;
    private TextView tvPremiumPrice;
    private TextView tvPremiumLabel;
    private TextView tvDiscount;
    private RelativeLayout discountLayout;
    private RelativeLayout feeLayout;
    private TextView tvFee;
    private RelativeLayout dispatchLayout;
    private TextView tvDispatch;
    private RelativeLayout goodsPriceLayout;
    private TextView tvGoodsPrice;
    private TextView tvRule;
    private ImageView imgPhoto1;
    private ImageView imgPhoto2;
    private ImageView imgPhoto3;
    private TextView tvDisplayToggle;
    private LinearLayout layoutDisplay;
    private LinearLayout layoutReceivePhoto;
    private ImageView imgReceive;
    private LinearLayout layoutSignedDisplay;
    private TextView tvReceiveToggle;
    private LinearLayout layoutSignedPhoto;

    /**
     * Dialog shown when a push reports the order was cancelled automatically (message 1999).
     */
    private SetOrderDialog waitDialog;
    private OrderMessageDialog setPwdDialog;
    private SelectPayDialog payDialog;
    private OrderPriceDialog orderPriceDialog;
    private WorkFinishedDialog finishDialog;

    /**
     * Set by showTask; the cancel, confirm and price-dialog paths read it, so they rely on
     * showTask having run first.
     */
    private HelpBuyOrderDetailBean orderDetail;
    private ErrandOrderPresenter2 presenter;
    /**
     * Payment type code sent to payOrderFee: "1", "3" or "4" from the pay buttons. showTask
     * overwrites it with the order's payment_id, and btn_topay reuses whichever value is current.
     */
    private String paymentId;
    /**
     * totalFee is the goods fee still payable and thirdPaymentFee the handling fee shown beside
     * it; both are copied from the order in showTask.
     */
    private Double totalFee = 0.0, thirdPaymentFee = 0.0;
    /**
     * When this is "0", the goods-price row and showTask open the price dialog for payment; any
     * other value opens the voucher screen instead.
     */
    private String totalPayStatus = "";
    private String billsImg, goodsImg, shopImg;
    /**
     * One-shot flags: cancelTypeShown lets only the first showTask react to cancel_type, and
     * priceChecked lets only the first unpaid detail open the price dialog by itself.
     */
    private boolean cancelTypeShown = true, priceChecked = true;
    /**
     * Static, so the text is shared by every instance of this screen; it is the message shown by
     * the 110 and 111 dialogs.
     */
    private static String cancelMessage = "";
    /**
     * Set by the answer to the rider's cancel request (message 112); onCancelFlowSuccess leaves
     * the screen only when it is true.
     */
    private boolean sellerAgreed;
    /**
     * Sent with every payOrderFee call and with the password check.
     */
    private String payToken, payExtra = "";
    /**
     * Lighter order snapshot from loadUserTask, applied by refreshTaskInfo.
     */
    private HelpBuyOrderDetailBean userTaskDetail;
    /**
     * Spinner created lazily by showProgress while a route search runs, and dismissed in
     * onRideRouteSearched.
     */
    private ProgressDialog progressDialog = null;
    private AMapLocationUtils locationUtils;
    private MapView mapView;
    private String shopMobile;
    /**
     * Rider position parsed from provider_location; the Glide callback reads it when the avatar
     * marker is placed.
     */
    private LatLonPoint providerPoint;
    private AMap aMap;
    /**
     * Empty until showTask copies provider_id; the "back to me" button only loads the rider's
     * location when this is non-empty.
     */
    private String providerId = "";
    private String providerAvatarUrl;
    private HelpWorkCalulation workCalculation;
    /**
     * Set by the rule button so that the next successful price-detail response opens the detail
     * page; it is cleared on any successful response.
     */
    private boolean showPriceDetailOnLoad = false;
    private HelpBuyOrderDetailBean shopLocationDetail;
    private String errandStatus;
    private String serviceTel;
    private SwipeBackLayout swipeBackLayout;
    /**
     * Order photos and signed-receipt photos, each replaced as a whole from the server JSON and
     * read by index when an image is tapped.
     */
    private List<UploadPhoto> orderPhotos = new ArrayList<>(), signedPhotos = new ArrayList<>();
    /**
     * Expanded state of the two photo sections; each tap on a toggle flips its flag after the view
     * is changed.
     */
    private Boolean displayExpanded = true ,signedExpanded = true;
    /**
     * Raw JSON of the signed photo ids; the literal "[]" means there are no signed photos.
     */
    private String signedPhotoIds = "";
    private PayReq payReq;
    private IWXAPI wxApi;

    private SounceUtils soundUtils;
    private RouteSearch routeSearch;
    private Context appContext;
    /**
     * Latest own position from the location callback; it is used only to centre the camera.
     */
    private LatLng currentLatLng;
    /**
     * Order start and end, parsed in showTask from [longitude, latitude] arrays and used for route
     * planning and the price-detail query.
     */
    private LatLonPoint startPoint, endPoint;
    private RideRouteResult rideRouteResult;
    private MyInputPassDialog payPassDialog;

    /**
     * Fetches the rider's current location for the given provider id, puts the rider's avatar on
     * the map as a marker, and shows the rider's address text.
     */
    private void loadShopLocation(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("shops_id", userId);
        final String apiUrl = ApiConfig.apiV1 + "map/get-shops-location";

        ApiRequest.postWithRetry(apiUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }

                    // The response is parsed again for each field; code is compared as the string
                    // "0", and any other code is logged with its request and shown as a toast.
                    String errorCode = new JSONObject(response).getString("code");
                    String errorMessage = new JSONObject(response).getString("message");

                    if (errorCode.equals("0")) {
                        String dataJson = new JSONObject(response).getString("data");
                        shopLocationDetail = JSON.parseObject(dataJson, HelpBuyOrderDetailBean.class);

                        // provider_location is an array ordered [longitude, latitude], so index 1
                        // is the latitude: [120.1, 30.2] gives the point (30.2, 120.1).
                        JSONArray locationArray = new JSONArray(shopLocationDetail.provider_location);
                        providerPoint = new LatLonPoint(locationArray.getDouble(1), locationArray.getDouble(0));

                        // The avatar loads asynchronously at 102 x 115 px; the marker is added
                        // only once the bitmap is ready, and it uses providerPoint as it stands at
                        // that moment.
                        Glide.with(HelpBuyOrderTaskActivity.this)
                                .asBitmap()
                                .load(providerAvatarUrl)
                                .into(new SimpleTarget<Bitmap>(102, 115) {

                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                                                Transition<? super Bitmap> transition) {
                                        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(resource);
                                        MarkerOptions options = new MarkerOptions()
                                                .position(CoordinateUtils.toLatLng(providerPoint))
                                                .icon(descriptor)
                                                .zIndex(0)
                                                .draggable(true);
                                        // Each call adds another marker; nothing here removes the
                                        // earlier ones, although onRideRouteSearched clears every
                                        // overlay on the map.
                                        aMap.addMarker(options);
                                    }
                                });

                        tvLocate.setText(shopLocationDetail.provider_address);
                    } else {
                        DeviceUtils.uploadErrorLog(apiUrl, params.toString(), response);
                        ToastUtils.showShortToast(HelpBuyOrderTaskActivity.this, "当前蜂骑不在线！");
                    }
                } catch (JSONException e) {
                    // A malformed body is only printed, so the spinner may already be dismissed
                    // while the map and address stay unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // A network error only dismisses the spinner; no message is shown.
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
            }
        });
    }

    /**
     * Loads the assigned rider's level, sex and certificates for this order. showTask calls it
     * only once a rider has taken the order.
     */
    private void loadProviderDetail(String orderNo) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderNo);
        String requestUrl = ApiConfig.apiV1 + "order/get-shops-detail";

        ApiRequest.postWithRetry(requestUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    HealthDataBean bean = JSON.parseObject(response, HealthDataBean.class);
                    if (bean.getCode() == 0) {
                        String levelText = bean.getData().getProvider_level();
                        tvLevel.setText(levelText + "");

                        // Sex 0 selects the female head icon; any other value selects the male
                        // one.
                        if (bean.getData().getSex() == 0) {
                            ivDeliverymanAvatar.setImageResource(R.drawable.female_head_icon);
                        } else {
                            ivDeliverymanAvatar.setImageResource(R.drawable.male_head_icon);
                        }

                        // One certificate shows only the first row; two or more fill both rows
                        // from entries 0 and 1 (any extra are not shown); none hides both rows.
                        // For example, ["a"] shows a and hides the health row.
                        List<String> certInfo = bean.getData().getCertInfo();
                        if (certInfo.size() > 0) {
                            if (certInfo.size() == 1) {
                                layoutRealName.setVisibility(View.VISIBLE);
                                layoutHealth.setVisibility(View.GONE);
                                tvRealName.setText("" + bean.getData().getCertInfo().get(0));
                            } else {
                                tvRealName.setText("" + bean.getData().getCertInfo().get(0));
                                tvHealth.setText("" + bean.getData().getCertInfo().get(1));
                                layoutRealName.setVisibility(View.VISIBLE);
                                layoutHealth.setVisibility(View.VISIBLE);
                            }
                        } else {
                            layoutRealName.setVisibility(View.GONE);
                            layoutHealth.setVisibility(View.GONE);
                        }
                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    // a malformed response leaves the rider info unchanged
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Pays by balance only after a password: if the is_pay preference is 1, the six-digit password
     * dialog opens with the amount; otherwise the user is asked to set a password first.
     */
    private void payByBalance(String payPassText) {
        if (AppUtils.PrefsHelper.getInt("is_pay", 0) == 1) {
            showPayPassword(this, payPassText);
        } else {
            showSetPwdDialog();
        }
    }

    /**
     * Maps the order status to a step index: "1" gives 0, "2" and "3" give 1, "4" gives 2, and "5"
     * gives 3 and also hides the rider location bar. Any other status stays at step 0.
     */
    private void updateSteps(String status) {
        int currentStep = 0;
        if (status.equals("1")) {
            currentStep = 0;
        } else if (status.equals("2") || status.equals("3")) {
            currentStep = 1;
        } else if (status.equals("4")) {
            currentStep = 2;
        } else if (status.equals("5")) {
            currentStep = 3;
            locationLayout.setVisibility(View.GONE);
        }
        // The view is redrawn only for a non-empty status; the modulus keeps the index inside the
        // four labels.
        if (status != null && !TextUtils.isEmpty(status)) {
            stepsView.setCurrentStep(currentStep % stepLabels.length);
            stepsView.setLabels(stepLabels);
            stepsView.setTimes(stepTimes);
            stepsView.drawView();
        }
    }

    /**
     * Starts location updates; each fix recentres the map on the user's position at zoom level 16.
     */
    @Override
    protected void initData() {
        locationUtils = new AMapLocationUtils(getApplicationContext());
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener listener, String cityName) {

                currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // This needs aMap, which onCreate assigns in initMap before any location arrives.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));

            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String errorMsg) {

            }

            @Override
            public void onError(String errorMsg) {

            }
        });

    }

    /**
     * Prepares the screen: it registers with the app's activity list and the pay receiver, enables
     * left-edge swipe-back, reads the order id, binds every view, creates the dialogs and the
     * payment API object, draws the initial steps and subscribes to EventBus.
     */
    @Override
    protected void initView() {
        App.helper.addActivity(this);
        registerPayReceiver();


        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        Intent intent = getIntent();
        // The order id must be set here, before onResume triggers the first detail load.
        orderId = intent.getStringExtra("orderid");
        serviceTel = AppUtils.PrefsHelper.getString("service_tel", "");

        presenter = new ErrandOrderPresenter2(this);


        stepsView = findViewById(R.id.stepsView);
        closeLayout = findViewById(R.id.rl_closse);
        tvCreateTime = findViewById(R.id.tv_order_create_time);
        tvStartAddress = findViewById(R.id.tv_star_address);
        tvEndAddress = findViewById(R.id.tv_end_address);
        tvServicePrice = findViewById(R.id.tv_service_price);
        tvOrderMoney = findViewById(R.id.tv_order_money);
        tvConfirmOrder = findViewById(R.id.tv_comform_order);
        layoutBakeToMe = findViewById(R.id.ll_bake_to_me);
        tvLocate = findViewById(R.id.tv_locate);
        tvContent = findViewById(R.id.tv_content);
        tvServiceTimeText = findViewById(R.id.tv_work_order_service_time);
        locationLayout = findViewById(R.id.tv_location);
        tvCancelOrder = findViewById(R.id.tv_cancel_order);
        tvGetTime = findViewById(R.id.tv_service_gettime);
        tvStatusTitle = findViewById(R.id.tv_text1);
        tvStatusDesc = findViewById(R.id.tv_text2);
        tvOrderNo = findViewById(R.id.tv_order_no);
        tvService = findViewById(R.id.tv_service);
        tvPayTime = findViewById(R.id.tv_pay_time);
        tvPayType = findViewById(R.id.tv_goods_paytype);
        smartRefresh = findViewById(R.id.mRefreshLayout);
        smartRefresh.setEnableLoadMore(false);
        refreshContainer = findViewById(R.id.rl_refresh);
        tvServiceTime = findViewById(R.id.tv_service_time);
        tvShopName = findViewById(R.id.tv_order_shops);
        tvShopMobile = findViewById(R.id.tv_shop_mobile);
        topLayout = findViewById(R.id.layout_top);
        layoutReceivePhone = findViewById(R.id.ll_recieve_phone);
        layoutOrderBtn = findViewById(R.id.ll_order_btn);
        imgShopMobile = findViewById(R.id.img_shop_mobile);
        layoutShopMobile = findViewById(R.id.ll_shop_mobile);
        tvMore = findViewById(R.id.tv_more);
        tvCopyOrderNum = findViewById(R.id.tv_copy_order_num);
        layoutShowRider = findViewById(R.id.ll_show_rider);
        layoutRealName = findViewById(R.id.ll_real);
        layoutHealth = findViewById(R.id.ll_health);
        tvLevel = findViewById(R.id.tv_level);
        ivDeliverymanAvatar = findViewById(R.id.iv_diliveryman);
        tvRealName = findViewById(R.id.tv_real_name);
        tvHealth = findViewById(R.id.tv_health);
        qibuLayout = findViewById(R.id.rl_qibu);
        tvRangeInitLabel = findViewById(R.id.qibu_text);
        tvRangeInitPrice = findViewById(R.id.tv_qibu_price);
        kmLayout = findViewById(R.id.rl_licheng);
        tvKmLabel = findViewById(R.id.licheng_text);
        tvKmPrice = findViewById(R.id.tv_licheng_price);
        weightLayout = findViewById(R.id.rl_weight);
        tvWeight = findViewById(R.id.tv_weight);
        tvWeightPrice = findViewById(R.id.tv_weight_price);
        bulkLayout = findViewById(R.id.rl_bulk);
        tvBulk = findViewById(R.id.tv_bulk);
        tvBulkPrice = findViewById(R.id.tv_bulk_price);
        premiumLayout = findViewById(R.id.rl_premium);
        tvPremiumPrice = findViewById(R.id.tv_premium_price);
        tvPremiumLabel = findViewById(R.id.premium_text);
        tvDiscount = findViewById(R.id.tv_discount);
        discountLayout = findViewById(R.id.rl_discount);
        feeLayout = findViewById(R.id.rl_fee);
        tvFee = findViewById(R.id.tv_fee);
        dispatchLayout = findViewById(R.id.rl_dispatch);
        tvDispatch = findViewById(R.id.tv_dispatch);
        goodsPriceLayout = findViewById(R.id.rl_goods_price);
        tvGoodsPrice = findViewById(R.id.tv_goods_price);
        tvRule = findViewById(R.id.tv_rule);
        imgPhoto1 = findViewById(R.id.img_1);
        imgPhoto2 = findViewById(R.id.img_2);
        imgPhoto3 = findViewById(R.id.img_3);
        tvDisplayToggle = findViewById(R.id.tv_display);
        layoutDisplay = findViewById(R.id.ll_display);
        layoutReceivePhoto = findViewById(R.id.ll_receive_photo);
        imgReceive = findViewById(R.id.img_receive);
        layoutSignedDisplay = findViewById(R.id.ll_signed_display);
        tvReceiveToggle = findViewById(R.id.tv_receive_display);
        layoutSignedPhoto = findViewById(R.id.ll_signed_photo);

        orderPriceDialog = new OrderPriceDialog(this);
        waitDialog = new SetOrderDialog(this, false);
        payDialog = new SelectPayDialog(this);
        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.registerApp("");



        // The first draw uses step 0 with empty labels and times until the order detail arrives.
        stepsView.setCurrentStep(0 % stepLabels.length);
        stepsView.setLabels(stepLabels);
        stepsView.setTimes(stepTimes);
        stepsView.drawView();


        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Wires every clickable view to onClick; a pull-to-refresh reloads through loadUserTask
     * instead of the presenter.
     */
    @Override
    protected void listener() {
        layoutShopMobile.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        tvConfirmOrder.setOnClickListener(this);
        layoutBakeToMe.setOnClickListener(this);
        tvCancelOrder.setOnClickListener(this);
        tvRule.setOnClickListener(this);
        tvService.setOnClickListener(this);
        refreshContainer.setOnClickListener(this);
        tvDisplayToggle.setOnClickListener(this);
        tvReceiveToggle.setOnClickListener(this);
        imgPhoto1.setOnClickListener(this);
        imgPhoto2.setOnClickListener(this);
        imgPhoto3.setOnClickListener(this);
        imgReceive.setOnClickListener(this);
        tvCopyOrderNum.setOnClickListener(this);
        goodsPriceLayout.setOnClickListener(this);
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadUserTask();
            }
        });
        layoutShowRider.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * A single handler serves the screen's own views and the buttons of the dialogs that are wired
     * back to it. The photo intent and list are prepared on every click but used only by the image
     * cases.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(HelpBuyOrderTaskActivity.this, PhotoViewActivity.class);
        List<String> pictureList = new ArrayList<>();
        pictureList.clear();
        Intent cateIntent = new Intent();
        switch (view.getId()) {
            // Each pay choice records paymentId, closes the chooser, shows the spinner and asks
            // the presenter to pay; the balance choice goes through the password check instead of
            // paying at once.
            case R.id.tv_zfb:
                paymentId = "3";
                Buffer_CircleDialog.showProgress(this, "", true, null);
                payDialog.dismiss();
                presenter.payOrderFee(orderId, payExtra, payToken, "3");
                break;
            case R.id.tv_wx:
                paymentId = "4";
                payDialog.dismiss();
                Buffer_CircleDialog.showProgress(this, "", true, null);
                presenter.payOrderFee(orderId, payExtra, payToken, "4");
                break;
            case R.id.tv_ye:
                paymentId = "1";
                Buffer_CircleDialog.showProgress(this, "", true, null);
                payDialog.dismiss();
                // The amount is passed as text, for example totalFee 12.5 becomes "12.5" for the
                // password dialog.
                payByBalance("" + totalFee);
                break;
            // Recentres on the rider by reloading the rider's location, but only once a provider
            // id is known.
            case R.id.ll_bake_to_me:
                if (!providerId.equals("")) {
                    loadShopLocation(providerId);
                } else {
                    ToastUtils.showShortToast(HelpBuyOrderTaskActivity.this, "");
                }
                break;
            // Confirm button of the auto-cancel dialog (message 1999): closing the dialog also
            // leaves the screen.
            case R.id.order_confirm:
                waitDialog.dismissDialog();
                finish();
                break;
            // Builds the cancel prompt from the current status: statuses 2 and 3 share one text,
            // and 4 and unknown statuses share another. Status "6" leaves the text and both
            // buttons empty.
            case R.id.tv_cancel_order:

                StringBuffer contentString= new StringBuffer();
                StringBuffer leftButton= new StringBuffer();
                StringBuffer rightButton= new StringBuffer();

                switch (errandStatus) {
                    case "1":
                        contentString.append(getString(R.string.orderdetail_order_ready));
                        leftButton.append(getString(R.string.orderdetail_wait));
                        rightButton.append(getString(R.string.orderdetail_quit));

                        break;
                    case "2":
                        contentString.append(getString(R.string.orderdetail_order_already));
                        leftButton.append(getString(R.string.orderdetail_wait));
                        rightButton.append(getString(R.string.orderdetail_quit));

                        break;
                    case "3":
                        contentString.append(getString(R.string.orderdetail_order_already));
                        leftButton.append(getString(R.string.orderdetail_wait));
                        rightButton.append(getString(R.string.orderdetail_quit));

                        break;
                    case "4":
                        contentString.append(getString(R.string.orderdetail_order_distribution));
                        leftButton.append(getString(R.string.orderdetail_wait));
                        rightButton.append(getString(R.string.orderdetail_quit));

                        break;
                    case "6":
                        break;
                    default:
                        contentString.append(getString(R.string.orderdetail_order_distribution));
                        leftButton.append(getString(R.string.orderdetail_wait));
                        rightButton.append(getString(R.string.orderdetail_quit));

                        break;
                }
                // Only the right button cancels, using the order number from orderDetail; the left
                // button just closes the prompt.
                Dialog messageDialog = new OrderMessageDialog(this, contentString.toString(), leftButton.toString(),rightButton.toString(), new OrderMessageDialog.ButtonListener() {
                    @Override
                    public void onRightClick() {
                        Buffer_CircleDialog.showProgress(HelpBuyOrderTaskActivity.this, "", true, null);
                        presenter.cancelOrder(orderDetail.order_no);
                    }

                    @Override
                    public void onLeftClick() {

                    }
                });
                messageDialog.setCancelable(false);
                messageDialog.show();
                break;
            case R.id.tv_cancel:
                payDialog.dismiss();
                break;
            case R.id.btn_cash:
                orderPriceDialog.dismiss();
                break;
            // Retries payment from the price dialog with the stored paymentId. Here "1" calls
            // payOrderFee directly, without the password step used by the balance button, and any
            // other code does nothing.
            case R.id.btn_topay:
                orderPriceDialog.dismiss();
                switch (paymentId) {
                    case "1":
                        Buffer_CircleDialog.showProgress(this, "", true, null);
                        presenter.payOrderFee(orderId, payExtra, payToken, "1");
                        break;
                    case "3":
                        Buffer_CircleDialog.showProgress(this, "", true, null);
                        presenter.payOrderFee(orderId, payExtra, payToken, "3");
                        break;
                    case "4":
                        Buffer_CircleDialog.showProgress(this, "", true, null);
                        presenter.payOrderFee(orderId, payExtra, payToken, "4");
                        break;
                    default:
                        break;
                }
                break;
            // Confirms receipt through the presenter; onConfirmSuccess then opens the
            // finished-order detail.
            case R.id.btn_yes:
                finishDialog.dismissDialog();
                Buffer_CircleDialog.showProgress(this, "", true, null);
                presenter.confirmOrder(orderId);
                break;
            // Declining the receipt prompt calls customer service at the number saved in
            // preferences.
            case R.id.btn_no:
                finishDialog.dismissDialog();
                callPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
                break;
            case R.id.ll_shop_mobile:
                callPhone(shopMobile);
                break;
            // A new receipt dialog is built on each tap, and both its buttons are routed back to
            // this handler.
            case R.id.tv_comform_order:
                finishDialog = new WorkFinishedDialog(this);
                finishDialog.showDialog();
                finishDialog.contentText.setText(getString(R.string.orderdetail_confirm_receipt));
                finishDialog.noButton.setOnClickListener(this);
                finishDialog.yesButton.setText("");
                finishDialog.yesButton.setOnClickListener(this);
                break;
            case R.id.rl_closse:
                finish();
                break;
            case R.id.tv_service:
                cateIntent.setClass(this, CommonProblemActivity.class);
                startActivity(cateIntent);
                break;
            // Opens the price rules: the flag makes loadPriceDetail launch the detail page when
            // its response arrives.
            case R.id.tv_rule:
                this.showPriceDetailOnLoad = true;
                this.loadPriceDetail();
                break;
            // autoRefresh fires the refresh listener, so this tap ends up in loadUserTask.
            case R.id.rl_refresh:
                smartRefresh.autoRefresh();
                break;
            // An unpaid goods fee opens the payment dialog; otherwise the voucher screen receives
            // the fees and the three receipt images.
            case R.id.rl_goods_price:
                if (totalPayStatus.equals("0")) {
                    showOrderPrice();
                } else {
                    Intent intent1 = new Intent(this, HelpBuyVoucherActivity.class);
                    intent1.putExtra("third_payment_fee", thirdPaymentFee);
                    intent1.putExtra("goodsFee", totalFee);
                    intent1.putExtra("bills_img", billsImg);
                    intent1.putExtra("goods_img", goodsImg);
                    intent1.putExtra("shop_img", shopImg);
                    startActivity(intent1);
                }
                break;
            // Copies orderId as plain text when the clipboard service is available.
            case R.id.tv_copy_order_num:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    cm.setPrimaryClip(ClipData.newPlainText(null, orderId));
                    ToastUtils.showShortToast(this, "");
                }
                break;
            // Collapses or expands the order photo section, switching the arrow icon, then flips
            // the flag so the next tap does the opposite.
            case R.id.tv_display:

                if (displayExpanded) {
                    layoutDisplay.setVisibility(View.GONE);
                    tvDisplayToggle.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    layoutDisplay.setVisibility(View.VISIBLE);
                    tvDisplayToggle.setBackgroundResource(R.drawable.arrow_up);
                }
                displayExpanded = !displayExpanded;
                break;
            case R.id.tv_receive_display:

                if (signedExpanded) {
                    layoutSignedDisplay.setVisibility(View.GONE);
                    tvReceiveToggle.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    layoutSignedDisplay.setVisibility(View.VISIBLE);
                    tvReceiveToggle.setBackgroundResource(R.drawable.arrow_up);
                }
                signedExpanded = !signedExpanded;
                break;
            // Each image opens the viewer with a one-item list at position 0, and only when that
            // photo exists: img_2 needs 2 or 3 photos and img_3 exactly 3.
            case R.id.img_1:
                if (orderPhotos.size() > 0) {
                    pictureList.add(orderPhotos.get(0).url);
                    intent.putExtra("pictureList", (Serializable) pictureList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.img_2:
                if (orderPhotos.size() == 2 || orderPhotos.size() == 3) {
                    pictureList.add(orderPhotos.get(1).url);
                    intent.putExtra("pictureList", (Serializable) pictureList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.img_3:
                if (orderPhotos.size() == 3) {
                    pictureList.add(orderPhotos.get(2).url);
                    intent.putExtra("pictureList", (Serializable) pictureList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            // Opens the first signed photo; this view is shown only after signedPhotos has been
            // filled.
            case R.id.img_receive:
                pictureList.add(signedPhotos.get(0).url);
                intent.putExtra("pictureList", (Serializable) pictureList);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
            // These three cases open the bills, goods and shop images that showOrderPrice wires to
            // this handler.
            case R.id.iv_1:
                pictureList.add(billsImg);
                intent.putExtra("pictureList", (Serializable) pictureList);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
            case R.id.iv_2:
                pictureList.add(goodsImg);
                intent.putExtra("pictureList", (Serializable) pictureList);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
            case R.id.iv_3:
                pictureList.add(shopImg);
                intent.putExtra("pictureList", (Serializable) pictureList);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
            // Opens the rider's certificate screen for this order.
            case R.id.ll_show_rider:
                cateIntent.putExtra("order_no", orderId);
                cateIntent.setClass(this, HealthCardActivity.class);
                startActivity(cateIntent);
                break;
            default:
                break;
        }
    }

    /**
     * The map view is found after super.onCreate, so the layout is already set. MapView must
     * receive onCreate(savedInstanceState) before getMap is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mapView = findViewById(R.id.mMapView);
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();

        // Hides the second child of the map's first child view once, after the first layout pass;
        // the listener then removes itself so it does not run again.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup parent = (ViewGroup) mapView.getChildAt(0);
                View zoomControls = parent.getChildAt(1);
                zoomControls.setVisibility(View.GONE);

                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });


        initMap();
    }

    /**
     * Forwards destroy to the map, stops location updates and removes pending handler messages so
     * no queued dialog opens after the screen is gone, then undoes the EventBus, receiver and
     * activity-list registrations.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        locationUtils.stopLocation();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        EventBus.getDefault().unregister(this);
        unregisterReceiver(payResultReceiver);
        App.helper.removeActivity(this);
    }

    /**
     * On event 2028, calls getLActivity and shows a long toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        if (event.getStateCode() == 2028) {
            AppUtils.LogUtils.log("");
            getLActivity();
            ToastUtils.showLongToast(HelpBuyOrderTaskActivity.this, "");
        }
    }

    /**
     * Registered in initView for payResultAction and unregistered in onDestroy; it acts only when
     * the action matches.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean payResult = intent.getBooleanExtra("paysuccess", false);
            if (action.equals(payResultAction)) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                    }
                }, 500);
            }
        }
    };

    /**
     * Forwards pause to the map and clears the push listener, so push messages are no longer
     * delivered to this screen while it is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        GeTuiListenerHolder.clearListener(this);
    }

    /**
     * Request code 0 comes from callPhone; on a grant, the saved number is dialled, and otherwise
     * a toast points the user to the settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(callNumber);
                } else {
                    ToastUtils.showShortToast(this, "请到设置中开启通话权限");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reloads the order detail every time the screen returns to the foreground, for example after
     * a payment or password screen. It also creates a new push listener holder for this screen and
     * the speech helper used by onTransmitMessage.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if (presenter != null && orderId != null) {
            presenter.loadTaskDetail(orderId);
        }
        new GeTuiListenerHolder(this);
        soundUtils = new SounceUtils(this);
        AppUtils.PrefsHelper.putBoolean("", false);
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
     * Draws the first cycling path returned. aMap.clear() runs first and removes every overlay,
     * including any rider marker added before this callback. zoomToSpan is then overridden by a
     * fixed zoom of 16. An empty path list shows nothing, and other error codes are shown as a
     * number in a toast.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        dismissProgress();

        aMap.clear();
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    rideRouteResult = result;
                    RidePath ridePath = rideRouteResult.getPaths().get(0);
                    if (ridePath == null) {
                        return;
                    }
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                            this, aMap, ridePath,
                            rideRouteResult.getStartPos(),
                            rideRouteResult.getTargetPos());
                    rideRouteOverlay.setNodeIconVisible(false);
                    rideRouteOverlay.removeFromMap();
                    rideRouteOverlay.drawRoute("135");
                    rideRouteOverlay.zoomToSpan();
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

                } else if (result != null && result.getPaths() == null) {
                    ToastUtils.showShortToast(appContext, "未找到路线规划");
                }
            } else {
                ToastUtils.showShortToast(appContext, "未找到路线规划");
            }
        } else {
            ToastUtils.showShortToast(getApplicationContext(), String.valueOf(errorCode));
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_helpbuy_userorder_task_new;
    }

    /**
     * Created during field setup on the main thread, so its messages run on the main looper. 110
     * shows the cancel result and returns to the errand list. 111 offers to call service or reply
     * "". 112 asks whether to agree with the rider's cancel request. 1999 shows the auto-cancel
     * notice. 101 and 102 reload the detail.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110:

                    TwoLineOrderDialog dialog=new TwoLineOrderDialog(HelpBuyOrderTaskActivity.this,true);
                    dialog.topText.setText(cancelMessage);
                    dialog.showDialog();
                    dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new MessageEvent(2012));
                            // After the acknowledgement, event 2012 is posted before leaving, so
                            // other screens can react to the cancellation.
                            backToLegwork();
                        }
                    });
                    break;
                case 111:
                    new OrderMessageDialog(HelpBuyOrderTaskActivity.this, cancelMessage,getString(R.string.contact_customer_service),getString(R.string.notcontact_customer_service), new OrderMessageDialog.ButtonListener() {
                        @Override
                        public void onLeftClick() {
                            callPhone(serviceTel);
                        }

                        @Override
                        public void onRightClick() {
                            Buffer_CircleDialog.showProgress(HelpBuyOrderTaskActivity.this, "", true, null);
                            presenter.replyCancelFlow(orderId, "");
                        }
                    }).show();

                    break;
                case 112:
                    new OrderMessageDialog(HelpBuyOrderTaskActivity.this, getString(R.string.orderdetail_seller_apply),getString(R.string.orderdetail_agree),getString(R.string.orderdetail_disagree), new OrderMessageDialog.ButtonListener() {
                        @Override
                        public void onLeftClick() {
                            sellerAgreed = true;
                            Buffer_CircleDialog.showProgress(HelpBuyOrderTaskActivity.this, "", true, null);
                            // Agreeing sends "yes" and sets sellerAgreed, so onCancelFlowSuccess
                            // then leaves the screen; disagreeing sends "" and the screen stays.
                            presenter.replyCancelFlow(orderId, "yes");
                        }

                        @Override
                        public void onRightClick() {
                            sellerAgreed = false;
                            presenter.replyCancelFlow(orderId, "");
                        }
                    }).show();

                    break;
                case 1999:
                    waitDialog.showDialog();
                    waitDialog.topText1.setText("订单超过15分钟没蜂骑接\n已自动取消");
                    // The confirm button reaches onClick, whose order_confirm case closes the
                    // dialog and the screen.
                    waitDialog.confirmButton.setOnClickListener(HelpBuyOrderTaskActivity.this);
                    break;
                case 101:
                    presenter.loadTaskDetail(orderId);
                    break;
                case 102:
                    presenter.loadTaskDetail(orderId);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Applies the pull-to-refresh snapshot: service time, amount, step times and the status texts
     * for 2 and 4. For status 5 it shows the first signed photo when any exist, then redraws the
     * steps. It is only called when userTaskDetail is set.
     */
    private void refreshTaskInfo() {
        tvServiceTimeText.setText(userTaskDetail.service_time_text);
        tvOrderMoney.setText("" + userTaskDetail.amount_payable);
        stepTimes[0] = userTaskDetail.publish_time;
        stepTimes[1] = userTaskDetail.robbed_time;
        stepTimes[2] = userTaskDetail.begin_time;
        stepTimes[3] = userTaskDetail.finish_time;

        if (userTaskDetail.errand_status.equals("2")) {
            tvStatusTitle.setText("");
            tvStatusDesc.setText("蜂骑正在为你服务，请耐心等候！");
        } else if (userTaskDetail.errand_status.equals("4")) {
            tvStatusTitle.setText("");
            tvStatusDesc.setText("蜂骑正在为你服务，请耐心等候！");
        } else if (userTaskDetail.errand_status.equals("5") && !signedPhotoIds.equals("[]")) {
            layoutSignedPhoto.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImageWithPlaceholder(signedPhotos.get(0).url, imgReceive, this, R.drawable.personal_center_gr);
        }
        updateSteps(userTaskDetail.errand_status);
    }

    /**
     * Ends whichever gesture is active; load-more is disabled in initView, so in practice this
     * ends the refresh.
     */
    private void finishRefresh() {
        if (smartRefresh.isRefreshing()) {
            smartRefresh.finishRefresh();
        } else if (smartRefresh.isLoading()) {
            smartRefresh.finishLoadMore();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Pull-to-refresh load (api_version 1.4): it parses data into userTaskDetail and, when signed
     * photo ids are not "[]", replaces signedPhotos. It then posts 2019 so refreshTaskInfo runs on
     * the main looper.
     */
    public void loadUserTask() {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("order_no", orderId);
        map.put("api_version", "1.4");
        final String url = ApiConfig.apiV1 + "errand-buy/user-task";
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String s) {
                finishRefresh();
                String code;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    JSONObject data = jsonObject.optJSONObject("data");
                    code = jsonObject.optString("code");
                    if (code.equals("0")) {
                        // An empty or missing data field leaves the previous snapshot unchanged
                        // and posts nothing.
                        if (!TextUtils.isEmpty(jsonObject.optString("data"))) {
                            userTaskDetail = JSON.parseObject(jsonObject.optString("data"), HelpBuyOrderDetailBean.class);
                            signedPhotoIds = data.optString("photo_signing_img_ids");
                            if (!signedPhotoIds.equals("[]")) {
                                List<UploadPhoto> photoList = JSON.parseArray(data.optString("photo_signing_img_ids"), UploadPhoto.class);
                                signedPhotos.clear();
                                signedPhotos.addAll(photoList);
                            }
                            if (refreshHandler != null) {
                                refreshHandler.sendEmptyMessage(2019);
                            }
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url, map.toString(), s);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // A failed request still ends the refresh animation, so the spinner does not keep
                // turning.
                finishRefresh();
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
            }
        });
    }

    private void registerPayReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(payResultAction);
        registerReceiver(payResultReceiver, intentFilter);
    }

    /**
     * Handles only 2019, which applies userTaskDetail when it is present; every other message is
     * passed to the default handling.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2019:
                    if (userTaskDetail != null) {
                        refreshTaskInfo();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Turns off the zoom buttons, the location button and the own-location layer, stores the
     * application context used by route toasts, and sets up route search with this screen as its
     * listener. If RouteSearch throws, the error is only printed.
     */
    private void initMap() {
        final UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);


        aMap.setMyLocationEnabled(false);

        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        appContext = this.getApplicationContext();
        try {
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a spinner for the route search; it does nothing while the screen is finishing, and it
     * reuses one dialog instance across calls.
     */
    private void showProgress() {
        if (this.isFinishing()) {
            return;
        }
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
     * Loads the price rules for the start point; the location is sent as "[lng,lat]", for example
     * (30.28, 120.15) becomes "[120.15,30.28]". This needs startPoint, which is set by showTask.
     */
    private void loadPriceDetail() {
        String location = "[" + startPoint.getLongitude() + "," + startPoint.getLatitude() + "]";
        Map<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("api_version", "1.0");
        map.put("cate_id", "135");
        map.put("location", location);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-buy/get-order-price-detail", map, new StringCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        // The result is stored every time, but the detail page opens only when the
                        // rule button set the flag. An error code shows the server message and
                        // leaves the flag set.
                        workCalculation = JSON.parseObject(jsonObject.optString("data").toString(), HelpWorkCalulation.class);
                        if (showPriceDetailOnLoad) {
                            CollectionWorkDetailActivity.start(HelpBuyOrderTaskActivity.this, workCalculation.html);
                        }
                        showPriceDetailOnLoad = false;
                    } else {
                        ToastUtils.showShortToast(HelpBuyOrderTaskActivity.this, message);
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
     * Starts a route search between two points; only mode 2 (cycling) issues a query. A null start
     * shows a toast and stops. A null end shows a toast, and the search still goes ahead.
     */
    public void planRideRoute(int mode, int routeModel, LatLonPoint startPoint, LatLonPoint endPoint) {
        if (startPoint == null) {
            ToastUtils.showShortToast(appContext, "定位中，稍后再试...");
            return;
        }
        if (endPoint == null) {
            ToastUtils.showShortToast(appContext, "");
        }
        // The spinner shown here is dismissed when the result reaches onRideRouteSearched.
        showProgress();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        if (mode == 2) {
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, routeModel);
            routeSearch.calculateRideRouteAsyn(query);
        }
    }

    /**
     * An empty number is ignored. With the call permission granted it dials at once; otherwise it
     * stores the number and asks for the permission with request code 0, and the call resumes in
     * onRequestPermissionsResult.
     */
    private void callPhone(String phone) {
        if(TextUtils.isEmpty(phone))return;
        callNumber = phone;
        if (PermissionDialog.hasPermission(HelpBuyOrderTaskActivity.this, "android.permission.CALL_PHONE")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse(""+callNumber));
            startActivity(intent);
        } else {
            callNumber = phone;
            ActivityCompat.requestPermissions(HelpBuyOrderTaskActivity.this, new String[]{"android.permission.CALL_PHONE"}, 0);
        }
    }

    /**
     * Starts the payment app with the signed parameters from the server, but only when the rounded
     * goods fee is at least one cent. For example, 12.5 gives 1250 and is sent, while 0.004 rounds
     * to 0.00, gives 0, and takes the else branch.
     */
    @Override
    public void startWxPay(String payParams) {
        try {
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            JSONObject jsonObject = new JSONObject(payParams);
            String appId = jsonObject.getString("appid");
            String nonceStr = jsonObject.getString("noncestr");
            String packageValue = jsonObject.getString("package");
            String partnerId = jsonObject.getString("partnerid");
            String prepayId = jsonObject.getString("prepayid");
            String timeStamp = jsonObject.getString("timestamp");
            String sign = jsonObject.getString("sign");
            if ((int) (formatPrice(totalFee.doubleValue()) * 100.0) > 0) {
                // payType is set on the application object before the request is sent.
                App.payType = 3;
                PayReq req = new PayReq();
                payReq = req;
                req.appId = appId;
                req.partnerId = partnerId;
                req.prepayId = prepayId;
                req.packageValue = packageValue;
                req.nonceStr = nonceStr;
                req.timeStamp = timeStamp;
                List<BasicNameValuePair> signParams = new LinkedList<>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                // the signature comes from the server
                payReq.sign = sign;
                wxApi.sendReq(payReq);
            } else {
                getLActivity();
                ToastUtils.showShortToast(this, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the order string to PayUtils, then listens for the result. Status 9000 hides the
     * spinner if shown; 6001 and every other status hide it without checking. Each branch calls
     * getLActivity and shows a toast on the UI thread.
     */
    @Override
    public void startAliPay(String orderInfo) {
        PayUtils.pay2(this, orderInfo);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String status) {
                if ("9000".equals(status)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            getLActivity();
                            ToastUtils.showLongToast(HelpBuyOrderTaskActivity.this, "");
                        }
                    });
                } else if (status.equals("6001")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            getLActivity();
                            ToastUtils.showLongToast(HelpBuyOrderTaskActivity.this, "支付中途取消!");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            getLActivity();
                            ToastUtils.showLongToast(HelpBuyOrderTaskActivity.this, "");
                        }
                    });
                }
            }
        });
    }

    /**
     * Main render of the order detail from the presenter. It fills the text, photos and fee rows,
     * parses the route points, draws the route, and shows the rider section once a rider has taken
     * the order. It also stores the payment state, may open the price dialog and cancel dialogs
     * once, and loads the rider's location after status 1.
     */
    @Override
    public void showTask(JSONObject jsonObject) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        orderDetail = JSON.parseObject(jsonObject.toString(), HelpBuyOrderDetailBean.class);
        errandStatus = orderDetail.errand_status;
        String selectedWorker = orderDetail.robbed;
        tvOrderNo.setText(orderDetail.order_no);
        tvStartAddress.setText(orderDetail.start_address);
        // The end block is the address, then on a new line the contact name, two spaces and the
        // phone number.
        tvEndAddress.setText(orderDetail.end_address + "\n" + orderDetail.end_linkman + "  " + orderDetail.end_mobile);
        tvGetTime.setText(orderDetail.service_time);
        tvServicePrice.setText("" + orderDetail.service_price);
        String contentStr = StringUtils.replaceDoubleSlash(orderDetail.content);
        tvContent.setText(contentStr);
        tvServiceTimeText.setText(orderDetail.service_time_text);
        providerId = orderDetail.provider_id;
        providerAvatarUrl = orderDetail.provider_photo;
        tvCreateTime.setText(orderDetail.create_time);
        tvPayTime.setText(orderDetail.payment_time);
        tvPayType.setText(orderDetail.payment_type);
        // "[]" hides the photo section. One to three photos load into that many image views; with
        // any other count the list is filled but no image is loaded.
        if (jsonObject.optString("order_img_ids").equals("[]")) {
            layoutDisplay.setVisibility(View.GONE);
        } else {
            layoutDisplay.setVisibility(View.VISIBLE);
            orderPhotos.clear();
            List<UploadPhoto> photoList = JSON.parseArray(jsonObject.optString("order_img_ids"), UploadPhoto.class);
            orderPhotos.addAll(photoList);

            if (orderPhotos.size() == 1) {
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, imgPhoto1, this, R.drawable.personal_center_gr);
            } else if (orderPhotos.size() == 2) {
                imgPhoto2.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, imgPhoto1, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, imgPhoto2, this, R.drawable.personal_center_gr);
            } else if (orderPhotos.size() == 3) {
                imgPhoto2.setVisibility(View.VISIBLE);
                imgPhoto3.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, imgPhoto1, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, imgPhoto2, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(2).url, imgPhoto3, this, R.drawable.personal_center_gr);
            }
        }
        // Signed photos are shown only for status 5 and only when the ids are not "[]".
        if (orderDetail.errand_status.equals("5")) {
            if (!jsonObject.optString("photo_signing_img_ids").equals("[]")) {
                layoutSignedPhoto.setVisibility(View.VISIBLE);
                List<UploadPhoto> photoList = JSON.parseArray(jsonObject.optString("photo_signing_img_ids"), UploadPhoto.class);
                signedPhotos.clear();
                signedPhotos.addAll(photoList);
                ImageLoaderUtils.displayImageWithPlaceholder(signedPhotos.get(0).url, imgReceive, this, R.drawable.personal_center_gr);
            }
        }

        // Each fee row appears only when its value is not the literal "0.00" (terrace_money is
        // compared with "0"). Rows are never hidden again on a later call.
        if (!orderDetail.range_init_price.equals("0.00")) {
            qibuLayout.setVisibility(View.VISIBLE);
            tvRangeInitLabel.setText("" + orderDetail.range_init_text + ")");
            tvRangeInitPrice.setText("" + orderDetail.range_init_price);
        }
        if (!orderDetail.km_price.equals("0.00")) {
            kmLayout.setVisibility(View.VISIBLE);
            tvKmLabel.setText("(" + orderDetail.km_price_text + ")");
            tvKmPrice.setText("" + orderDetail.km_price);
        }
        if (orderDetail.order_weight_price != null && !orderDetail.order_weight_price.equals("0.00")) {
            weightLayout.setVisibility(View.VISIBLE);
            tvWeight.setText("(" + orderDetail.order_weight + "");
            tvWeightPrice.setText("" + orderDetail.order_weight_price);
        }
        if (orderDetail.order_bulkd_price != null && !orderDetail.order_bulkd_price.equals("0.00")) {
            bulkLayout.setVisibility(View.VISIBLE);
            tvBulk.setText("(" + orderDetail.order_bulkd + "");
            tvBulkPrice.setText("" + orderDetail.order_bulkd_price);
        }
        if (!orderDetail.premium_price.equals("0.00")) {
            premiumLayout.setVisibility(View.VISIBLE);
            tvPremiumPrice.setText("" + orderDetail.order_approval_price);
            tvPremiumLabel.setText("(" + orderDetail.premium_type_text + ")");
        }
        if (orderDetail.discount != null && !orderDetail.discount.equals("0.00")) {
            discountLayout.setVisibility(View.VISIBLE);
            tvDiscount.setText("" + orderDetail.discount);
        }
        if (orderDetail.total_fee_new != null && !orderDetail.total_fee_new.equals("0.00")) {
            feeLayout.setVisibility(View.VISIBLE);
            tvFee.setText("" + orderDetail.total_fee_new);
        }
        if (!orderDetail.terrace_money.equals("0")) {
            dispatchLayout.setVisibility(View.VISIBLE);
            tvDispatch.setText("" + orderDetail.terrace_money);
        }
        tvOrderMoney.setText("" + orderDetail.amount_payable);
        // Locations are [longitude, latitude] arrays. On a parse error the points keep their
        // earlier values, which are null on the first load, so planRideRoute then stops at its
        // start check.
        try {
            JSONArray startJsonArray = new JSONArray(orderDetail.start_location);
            JSONArray endJsonArray = new JSONArray(orderDetail.end_location);
            startPoint = new LatLonPoint(startJsonArray.getDouble(1), startJsonArray.getDouble(0));
            endPoint = new LatLonPoint(endJsonArray.getDouble(1), endJsonArray.getDouble(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        planRideRoute(2, 0, startPoint, endPoint);
        stepTimes[0] = orderDetail.publish_time;
        stepTimes[1] = orderDetail.robbed_time;
        stepTimes[2] = orderDetail.begin_time;
        stepTimes[3] = orderDetail.finish_time;
        // robbed "1" means a rider has taken the order: the rider's contact, location bar, confirm
        // button and details are shown. Otherwise the waiting text replaces the status and those
        // controls are hidden.
        if (orderDetail.robbed.equals("1")) {
            shopMobile = orderDetail.provider_mobile;
            tvShopName.setText(orderDetail.provider_name);
            tvShopMobile.setText(orderDetail.provider_mobile);
            if (orderDetail.errand_status.equals("4") || orderDetail.errand_status.equals("5")) {
                tvStatusTitle.setText("");
                tvStatusDesc.setText("蜂骑正在为你服务，请耐心等候！");
            } else if (orderDetail.errand_status.equals("2")) {
                tvStatusTitle.setText("");
                tvStatusDesc.setText("蜂骑正在为你服务，请耐心等候！");
            }
            locationLayout.setVisibility(View.VISIBLE);
            tvConfirmOrder.setVisibility(View.VISIBLE);
            layoutShowRider.setVisibility(View.VISIBLE);
            loadProviderDetail(orderId);
        } else {
            tvStatusTitle.setText("");
            tvStatusDesc.setText("蜂骑正在为你接单，请耐心等候！");
            tvServiceTimeText.setText("——");
            locationLayout.setVisibility(View.GONE);
            tvConfirmOrder.setVisibility(View.GONE);
        }
        updateSteps(orderDetail.errand_status);
        // Copies the goods-payment state that the pay buttons, the price dialog and the voucher
        // screen read later.
        paymentId = orderDetail.payment_id;
        totalFee = orderDetail.total_fee_payable;
        totalPayStatus = orderDetail.total_fee_pay_status;
        thirdPaymentFee = orderDetail.third_payment_fee;
        billsImg = orderDetail.bills_img;
        goodsImg = orderDetail.goods_img;
        shopImg = orderDetail.shop_img;
        if (totalFee != null && totalFee.doubleValue() != 0.0) {
            goodsPriceLayout.setVisibility(View.VISIBLE);
            tvGoodsPrice.setText("" + totalFee);
        }
        // An unpaid goods fee opens the price dialog automatically, but only on the first detail
        // load after the screen is created.
        if (orderDetail.total_fee_pay_status.equals("0") && priceChecked) {
            priceChecked = false;
            showOrderPrice();
        }
        // The stored cancel state is shown once per screen instance. "provider_disagree" does not
        // contain "provider_agree", so the two contains checks never both match; "provider_apply"
        // must match exactly.
        if (cancelTypeShown) {
            if (orderDetail.cancel_type != null && !orderDetail.cancel_type.equals("")) {
                String cancelType = orderDetail.cancel_type;
                if (cancelType != null) {
                    if (cancelType.contains("provider_agree")) {
                        cancelMessage = "蜂骑同意取消订单!";
                        messageHandler.sendEmptyMessage(110);
                    } else if (cancelType.contains("provider_disagree")) {
                        cancelMessage = "蜂骑不同意取消订单!";
                        messageHandler.sendEmptyMessage(111);
                    } else if (cancelType.equals("provider_apply")) {
                        cancelMessage = getResources().getString(R.string.orderdetail_seller_apply);
                        messageHandler.sendEmptyMessage(112);
                    }
                }
            }
            cancelTypeShown = false;
        }

        // The rider's location is requested for every status except "1", even when no rider has
        // taken the order yet.
        if(!orderDetail.errand_status.equals("1"))
            loadShopLocation(providerId);
    }

    /**
     * After a cancel, event 2016 is posted and the order list opens in place of this screen.
     */
    @Override
    public void onCancelSuccess(String msg) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        EventBus.getDefault().post(new MessageEvent(2016));
        ToastUtils.showShortToast(HelpBuyOrderTaskActivity.this, msg);
        Intent intent = new Intent(HelpBuyOrderTaskActivity.this, OrderIndexActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * After receipt is confirmed, event 2011 is posted and the finished-order detail replaces this
     * screen, using the order number from orderDetail.
     */
    @Override
    public void onConfirmSuccess(String msg) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        EventBus.getDefault().post(new MessageEvent(2011));
        Intent intent = new Intent();
        intent.setClass(HelpBuyOrderTaskActivity.this, HelpBuyOrderDetailActivity.class);
        intent.putExtra("orderid", orderDetail.order_no);
        startActivity(intent);
        finish();
    }

    /**
     * A successful balance payment reloads the detail, so the new pay status reaches showTask.
     */
    @Override
    public void onPaySuccess(String msg) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showLongToast(HelpBuyOrderTaskActivity.this, "商品费用已支付(余额支付)!");
        presenter.loadTaskDetail(orderId);
    }

    @Override
    public void onCancelFlowSuccess(String msg) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(HelpBuyOrderTaskActivity.this, msg);
        if (sellerAgreed) {
            EventBus.getDefault().post(new MessageEvent(2012));
            Intent intent = new Intent(HelpBuyOrderTaskActivity.this, OrderIndexActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * After a failed payment the price dialog is reopened, so the user can try another method.
     */
    @Override
    public void showPayError(String msg) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(HelpBuyOrderTaskActivity.this, msg);
        if (orderPriceDialog != null) {
            showOrderPrice();
        }
    }

    /**
     * A wrong or rejected password reopens the password entry for the same amount through
     * payByBalance.
     */
    @Override
    public void showPasswordRetry(String msg) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(HelpBuyOrderTaskActivity.this, msg);
        payByBalance("" + totalFee);
    }

    @Override
    public void showError(String msg) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, msg);
    }

    /**
     * Returns to the errand list if it is still in the activity stack; otherwise it only closes
     * this screen.
     */
    public void backToLegwork() {
        boolean exist = App.helper.hasActivity(LegworkActivity.class);
        if (exist) {
            App.helper.backTo(LegworkActivity.class);
        } else {
            finish();
        }
    }

    /**
     * Opens the goods payment dialog with the fee, the handling fee and the three receipt images.
     * It does nothing when the dialog is already showing, and it needs orderDetail to be loaded.
     * Its buttons and images are routed to onClick.
     */
    public void showOrderPrice() {
        if (orderPriceDialog == null || (orderPriceDialog.dialog != null && orderPriceDialog.dialog.isShowing())) {
            return;
        }
        orderPriceDialog.show();
        orderPriceDialog.feeTitleText.setText("" + totalFee);
        orderPriceDialog.thirdPaymentFeeText.setText("（含手续费￥" + thirdPaymentFee + "");
        ImageLoaderUtils.displayImageWithPlaceholder(orderDetail.bills_img, orderPriceDialog.firstIcon, this, R.drawable.personal_center_gr);
        ImageLoaderUtils.displayImageWithPlaceholder(orderDetail.goods_img, orderPriceDialog.secondIcon, this, R.drawable.personal_center_gr);
        ImageLoaderUtils.displayImageWithPlaceholder(orderDetail.shop_img, orderPriceDialog.thirdIcon, this, R.drawable.personal_center_gr);
        orderPriceDialog.cashButton.setOnClickListener(this);
        orderPriceDialog.toPayButton.setOnClickListener(this);
        orderPriceDialog.firstIcon.setOnClickListener(this);
        orderPriceDialog.secondIcon.setOnClickListener(this);
        orderPriceDialog.thirdIcon.setOnClickListener(this);
    }

    /**
     * Prompts the user to set a payment password; the right button opens SetPwdActivity with type
     * as an int 0 and passType "1", and the left button closes the prompt.
     */
    public void showSetPwdDialog() {
        setPwdDialog = new OrderMessageDialog(this, "", "", "", new OrderMessageDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
                setPwdDialog.cancel();
            }

            @Override
            public void onRightClick() {
                Intent intent = new Intent(HelpBuyOrderTaskActivity.this, SetPwdActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("passType", "1");
                startActivity(intent);
            }
        });
        setPwdDialog.setCancelable(false);
        setPwdDialog.show();
    }

    /**
     * Password entry for a balance payment. The forgot link opens the reset screen with passType
     * "2". Validation starts only when exactly six characters are entered, and the same order id
     * and token are sent to the presenter.
     */
    public void showPayPassword(final Context context, String payAmount) {
        payPassDialog = new MyInputPassDialog(context);
        payPassDialog.setPayPassText(payAmount);
        payPassDialog.forgetPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payPassDialog.dismiss();
                showPayPasswordError("2");
            }

        });
        payPassDialog.setPassListener(new MyInputPassDialog.PassInputListener() {
            @Override
            public void onPassInput(String pass) {
                if (null != pass && pass.length() == 6) {
                    payPassDialog.dismiss();
                    presenter.validatePayPassword(context, pass, orderId, "", payToken);
                }
            }
        });
        payPassDialog.show();
    }

    /**
     * Rounds to two decimals with a '.' separator, for example 3.14159 gives "3.14" and then 3.14.
     * Locale.US keeps Double.valueOf from failing in locales that format "3,14".
     */
    public double formatPrice(double price) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String newPrice = df.format(price);
        return Double.valueOf(newPrice);
    }

    @Override
    public void showPayPasswordError(String passType) {
        getLActivity();
        // type is sent here as the string "0", with the passType chosen by the caller.
        Intent intent = new Intent(HelpBuyOrderTaskActivity.this, SetPwdActivity.class);
        intent.putExtra("type", "0");
        intent.putExtra("passType", passType);
        startActivity(intent);
    }

    /**
     * Handles push messages for this order only. It updates errandStatus, speaks the inform text,
     * and uses messageHandler to reload the detail or show the matching cancel dialog. A missing
     * order_no or a bad payload is caught and only logged.
     */
    @Override
    public void onTransmitMessage(GTTransmitMessage message) {
        byte[] payload = message.getPayload();
        if (payload != null) {
            // The payload bytes are decoded with the platform default charset.
            String data = new String(payload);
            AppUtils.LogUtils.log("getDataFromGetuiListener - - - > " + data);
            try {
                JSONObject object = new JSONObject(data);
                String temporaryOrderId = object.getString("order_no");
                if(!orderId.equals(temporaryOrderId))return;
                String url = object.optString("url");
                if (url.equals("errand.buy.auto.cancel")) {
                    messageHandler.sendEmptyMessage(1999);
                } else if (url.equals("errand.buy.worker.task")) {
                } else if (url.equals("errand.buy.worker.expense")) {
                }
                pushBean = JSON.parseObject(data, HelpBuyOrderGTBean.class);
                if (pushBean.errand_status != null) {
                    errandStatus = pushBean.errand_status;
                }
                // Speech uses the helper created in onResume.
                soundUtils.speak(pushBean.inform_content);


                String flag = object.optString("");

                // Flags 2 and 5 both reload through message 101, and flag 22 reloads through 102.
                if (flag.equals("2")) {
                    messageHandler.sendEmptyMessage(101);
                } else if (flag.equals("5")) {
                    messageHandler.sendEmptyMessage(101);
                } else if (flag.equals("22")) {
                    messageHandler.sendEmptyMessage(102);
                }
                // The push text becomes the message of the 110 and 111 dialogs, so it must be set
                // before they are posted.
                cancelMessage = object.optString("inform_content");


                String cancelType = object.optString("cancel_type");
                if (cancelType != null) {
                    if (cancelType.contains("provider_agree")) {
                        messageHandler.sendEmptyMessage(110);
                    } else if (cancelType.contains("provider_disagree")) {
                        messageHandler.sendEmptyMessage(111);
                    } else if (cancelType.equals("provider_apply")) {
                        messageHandler.sendEmptyMessage(112);
                    }
                }
                // A platform cancel reuses the 110 dialog, even without a cancel_type.
                if (url.equals("errand.buy.platform.cancel")) {
                    messageHandler.sendEmptyMessage(110);
                }
                // A rider assignment reloads the detail directly through the presenter.
                if (url.equals("errand.buy.assign.provider.notice")) {
                    presenter.loadTaskDetail(temporaryOrderId);
                }
            } catch (Exception e) {
                AppUtils.LogUtils.log("" + e.getMessage());
            }
        }
    }

}
