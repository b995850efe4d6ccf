/*
 * Shows the live state of one errand delivery order, taken from the "orderid" intent extra. It
 * fills the address, price-breakdown, photo and rider sections, draws a cycling route between the
 * order's start and end coordinates on an AMap view, and places a marker at the rider's position.
 * Data reaches the screen by three paths: ErrandOrderPresenter callbacks such as showTaskInfo,
 * pull-to-refresh through refreshTask (which hands its parsed result to refreshHandler), and Getui
 * pass-through pushes in onTransmitMessage (which post codes to mainHandler for dialogs and view
 * changes). These callbacks write shared fields such as orderBean, taskBean, errandStatus, cateId,
 * providerId and the photo lists, and the click handlers read them later. As a result, the tip,
 * cancel and more-menu actions rely on showTaskInfo having already filled orderBean. onCreate must
 * obtain aMap before initView, and must run initData, which creates the presenter, before
 * bindListener issues the first fetch.
 */
package com.dalvera.user.activity.GalraNix;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;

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
import com.dalvera.user.bean.AddTipInfo;
import com.dalvera.user.bean.HealthDataBean;
import com.dalvera.user.bean.HelpBuyOrderGTBean;
import com.dalvera.user.bean.HelpSendOrderTaskBean;
import com.dalvera.user.bean.HelpWorkCalulation;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OrderMessageDialog;
import com.dalvera.user.customizedialog.OrderPopupWindow;
import com.dalvera.user.customizedialog.OtherTipPrice;
import com.dalvera.user.customizedialog.SetOrderDialog;
import com.dalvera.user.customizedialog.TwoLineOrderDialog;
import com.dalvera.user.customizedialog.WorkFinishedDialog;
import com.dalvera.user.customizeview.StepsView;
import com.dalvera.user.getui.GeTuiListenerHolder;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.mvp.view.ErrandOrderView;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.CoordinateUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.RideRouteOverlay;
import com.dalvera.user.utils.SounceUtils;
import com.dalvera.user.utils.StringUtils;
import com.dalvera.user.utils.ToastUtils;
import com.igexin.sdk.message.GTTransmitMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.callback.LocationCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.presenter.ErrandOrderPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Biz send 订单页面
 */
public class GalraNixOrderTaskActivity extends AppCompatActivity implements View.OnClickListener, TransmitMessageListener, RouteSearch.OnRouteSearchListener,
        ErrandOrderView {

    /**
     * Despite its name, this view holds the rider's mobile number. Both showTaskInfo (when robbed
     * is "1") and the push-driven status update in mainHandler write that number here.
     */
    private TextView tvOrderType;

    private MapView mapView;
    private Marker marker = null;
    /**
     * Holds the application context, which initMap assigns. The route callbacks and planRoute use
     * it for toasts, so it must be set before any route search can return.
     */
    private Context context;
    /**
     * Created in initData with this activity as its view. Fetch, cancel, confirm and fee results
     * come back through the ErrandOrderView methods implemented below, such as showTaskInfo,
     * onCancelSuccess and onFeeAdded.
     */
    private ErrandOrderPresenter orderPresenter;
    // 地图路径规划
    private RouteSearch routeSearch;
    /**
     * orderBean is filled by the presenter path (showTaskInfo) and is the one the click handlers
     * read for order_no and payment_type. taskBean is filled only by refreshTask and is read only
     * by updateTaskView.
     */
    private HelpSendOrderTaskBean orderBean, taskBean;
    private ProgressDialog progressDialog = null;
    private ImageView imgShopMobile;
    private TextView tvOrderShops;
    private TextView tvShopMobile;
    private LinearLayout llPayTime;
    private LinearLayout llBakeToMe;
    private TextView tvPayTime;
    private TextView tvRule;
    private RelativeLayout rlFee;
    private TextView tvFee;
    private LinearLayout llDisplay;
    /**
     * Both points come from "[longitude, latitude]" JSON arrays, so index 1 becomes the latitude
     * argument. requestPriceDetail later rebuilds the same order from startPoint.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    private LinearLayout llSignedPhoto;
    private NestedScrollView scrollView;
    private RelativeLayout rlPremium;
    /**
     * Starts as "" and is overwritten by showTaskInfo and by any push that carries errand_status.
     * cancelOrder and showMoreMenu switch on it, and "" falls into their default branches.
     */
    private String errandStatus = "";
    private TextView qibuText;
    private LinearLayout llShowRider;
    /**
     * Holds the parsed response from the rider-location request. Only its provider_location and
     * provider_address fields are used.
     */
    private HelpSendOrderTaskBean shopLocationBean;
    /**
     * Holds the latest Getui payload. mainHandler's status-update case (101) reads provider name,
     * mobile, task_time and errand_status from it, so that message must only be sent after this
     * field is assigned.
     */
    private HelpBuyOrderGTBean buyOrderGtBean;
    private TextView lichengText;
    /**
     * Created once in initView and reused to show the timeout notice. Its confirm button is routed
     * to this activity's onClick.
     */
    private SetOrderDialog confirmDialog;
    private LinearLayout llGalraNix;
    private LinearLayout llOrderDetail;
    private LinearLayout llOnekeyPhoto;
    private TextView tvOnekeyStartAddress;
    private TextView tvOrderComment;
    private TextView tvStartAddress;
    private TextView tvEndAddress;
    private TextView tvGoodsPayType;
    private RelativeLayout rlReceive;
    private TextView tvOnekeyAddr;
    private TextView tvOnekeyMobile;
    /**
     * Set to true only by a tap on the rules link, so that a successful requestPriceDetail opens
     * the price-detail page. It is reset to false only after a response whose code is "0".
     */
    private boolean shouldOpenRules = false;
    private HelpWorkCalulation workCalculation;
    private RideRouteResult rideRouteResult;
    /**
     * The rider's coordinates, parsed in loadShopLocation. The Glide callback reads this field
     * when it builds the rider marker.
     */
    private LatLonPoint providerPoint;
    private TextView tvOrderNo;
    private TextView tvOrderCreateTime;
    private TextView tvQuickOrderText;
    private TextView tvCancelOrder;
    private TextView tvTitle;
    private TextView tvService;
    private LinearLayout llShopMobile;
    private LinearLayout llHealth;
    private ImageView ivDeliveryman;
    private TextView tvLevel;
    /**
     * The tip amount chosen in TipActivity or typed in the custom-amount dialog. The value "-1"
     * returned from TipActivity means the user asked to enter the amount by hand.
     */
    private String tipPrice;
    private RelativeLayout rlWeight;
    private RelativeLayout rlBulk;
    private TextView tvWeight;
    private TextView tvWeightPrice;
    private TextView tvBulk;
    private TextView tvBulkPrice;
    /**
     * Created only when TipActivity returns "-1". The btn_submit case in onClick reads the typed
     * price from it, so that case assumes this dialog already exists.
     */
    private OtherTipPrice tipPriceDialog;
    /**
     * The customer-service phone number, read from preferences in initData. callService and the
     * rider-refused-cancel dialog dial it.
     */
    private String serviceTel;
    private LinearLayout llSignedDisplay;
    /**
     * 订单图片
     */
    private List<UploadPhoto> orderPhotos = new ArrayList<>();
    /**
     * 骑手送达签收图片
     */
    private List<UploadPhoto> signingPhotos = new ArrayList<>();
    /**
     * 一键下单图片
     */
    private List<UploadPhoto> orderCreatePhotos = new ArrayList<>();
    /**
     * The most recent location fix. The camera is moved to it at zoom 16 each time the location
     * callback fires.
     */
    private LatLng currentLatLng;
    private ImageView ivPhoto;
    private LinearLayout llReceivePhoto;
    private TextView tvText2;
    private TextView tvText1;
    /**
     * Created in initData and stopped in onDestroy. onDestroy assumes initData has run.
     */
    private AMapLocationUtils locationUtils;
    private AMap aMap;
    private TextView tvQibuPrice;
    private RelativeLayout rlLicheng;
    private RelativeLayout layoutLocation;
    private RelativeLayout rlDiscount;
    private LinearLayout llReal;
    private RelativeLayout rlClose;
    private TextView tvPremiumPrice;
    private TextView premiumText;
    private TextView tvDiscount;
    private RelativeLayout rlRefresh;
    private RelativeLayout rlDispatch;
    private TextView tvDispatch;
    private RelativeLayout rlService;
    private TextView tvRealName;

    /**
     * Copied from orderBean.cate_id in showTaskInfo. "136" selects the send-order layout and the
     * presenter confirm path, "143" selects the one-key order layout, and other values use the
     * shared fields only.
     */
    private String cateId = "";
    private RelativeLayout rlQibu;
    private TextView tvHealth;
    private TextView tvContent;
    private TextView tvServiceTime;
    private ImageView imgPhoto1;
    private ImageView imgPhoto3;
    private TextView tvDisplay;
    private TextView tvLichengPrice;
    private TextView tvServicePrice;
    private TextView tvBizName;
    private TextView tvOrderMoney;
    private TextView tvServiceGetTime;
    private RelativeLayout rlAddTip;
    private TextView tvConfirmOrder;
    /**
     * Filled by onFeeAdded. orderReceiver shows its order_amount after a broadcast, so that
     * broadcast must come after a tip has been added.
     */
    private AddTipInfo addTipInfo;
    private ImageView imgPhoto2;
    private TextView tvMore;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout llReceiveDisplay;
    private TextView tvReceiveDisplay;
    private ImageView imgReceive;
    /**
     * The raw JSON text of the signing-photo array from the last refreshTask call. The text "[]"
     * means there are no photos, and updateTaskView checks it before reading signingPhotos.
     */
    private String photoSigningImgIds = "";
    /**
     * Created each time the confirm-receipt button is tapped. Its yes and no buttons come back
     * through onClick as btn_yes and btn_no, and each of those cases dismisses it.
     */
    private WorkFinishedDialog workFinishedDialog;
    private IWXAPI wxApi;
    private RelativeLayout layoutTop;
    private TextView tvLocate;
    /**
     * The rider's mobile number. The phone row dials it and shows a toast instead when it is
     * empty.
     */
    private String providerMobile;
    /**
     * The text shown by the cancelled (110) and rider-refused (111) dialogs. It is set from a
     * push's inform_content or from showTaskInfo before those messages are posted.
     */
    private String cancelMessage;
    /**
     * Starts as "" so that the "back to me" tap can tell that no rider is assigned. showTaskInfo
     * replaces it with the order's provider_id.
     */
    private String providerId = "";
    /**
     * Passed to Glide as the load source for the rider marker's image in loadShopLocation.
     */
    private String providerSex;
    /**
     * Read from the launch intent. requestPriceDetail sends cate_id "138" when this is non-null
     * and "136" when it is null.
     */
    private String extraType;

    /**
     * The order number every request uses. It comes from the "orderid" extra, and pushes for any
     * other order_no are ignored.
     */
    private String orderId;
    /**
     * Records whether the user agreed to the rider's cancel request. onCancelFlowSuccess closes
     * the page only when this is true.
     */
    private boolean isAgreeCancel;

    /**
     * Four step labels. Their count of 4 is the modulus that keeps the completed position within
     * the four steps.
     */
    private String[] stepTitles = new String[]{"", "", "", ""};
    /**
     * Short times for the four steps, in slot order: publish, robbed (taken), begin and finish.
     * formatTime fills each slot, and an empty string means the step has no time yet.
     */
    private String[] stepTimes = new String[]{"", "", "", "",};
    private StepsView stepsView;
    /**
     * Toggle states for the two collapsible sections. Both start as true because the sections
     * start visible, and each tap flips the flag after changing visibility.
     */
    private Boolean displayExpanded = true;
    private Boolean receiveExpanded = true;
    /**
     * Built by the default Handler constructor while the activity is constructed on the main
     * thread, so its messages run there. refreshTask sends it code 2019 after parsing taskBean,
     * and the handler then calls updateTaskView.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 跑腿订单刷新完成
            if (msg.what == 2019) {
                // Guards against a refresh that produced no taskBean, so that updateTaskView never
                // dereferences null.
                if (taskBean != null) {
                    updateTaskView();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the main thread and turns message codes into screen changes: 101 is a status update
     * from a push, 1999 an automatic timeout cancel, 110 an order cancelled, 111 a rider refusing
     * the user's cancel, and 112 a rider asking to cancel. onTransmitMessage and showTaskInfo post
     * these codes.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    buyOrderGtBean.errand_status.equals("3");
                    //更新订单状态
                    orderPresenter.fetchErrandTask(orderId);
                    // The rider fields are filled straight from the push payload while the fetch
                    // above reloads full details, so the screen changes before the presenter
                    // answers.
                    tvOrderType.setText(buyOrderGtBean.provider_mobile);
                    providerMobile = buyOrderGtBean.provider_mobile;
                    tvOrderShops.setText(buyOrderGtBean.provider_name);
                    tvShopMobile.setText(buyOrderGtBean.provider_mobile);
                    layoutLocation.setVisibility(View.VISIBLE);
                    // orderBean is still null if a push arrives before the first showTaskInfo. In
                    // that case the service time and rider id stay as they were.
                    if (orderBean != null) {
                        tvServiceTime.setText("" + orderBean.service_time_text);
                        providerId = orderBean.provider_id;
                        providerSex = orderBean.provider_sex;
                    }
                    llShowRider.setVisibility(View.VISIBLE);

                    // Each status writes the push's task_time into its own step slot: "2" fills
                    // slot 1, "4" fills slot 2 and "5" fills slot 3. The other slots keep their
                    // earlier times.
                    if (buyOrderGtBean.errand_status.equals("2")) {
                        stepTimes[1] = formatTime(buyOrderGtBean.task_time);
                        tvText1.setText("");
                        tvText2.setText("蝉跑正在为你服务，请耐心等候！");

                    } else if (buyOrderGtBean.errand_status.equals("4")) {
                        stepTimes[2] = formatTime(buyOrderGtBean.task_time);
                        tvText1.setText("");
                        tvText2.setText("蝉跑正在为你服务，请耐心等候！");
                    } else if (buyOrderGtBean.errand_status.equals("5")) {
                        // 订单完成
                        stepTimes[3] = formatTime(buyOrderGtBean.task_time);
                    }
                    // Redraws the progress view with the times just written.
                    updateSteps(buyOrderGtBean.errand_status);
                    break;
                case 1999:
                    // 订单超时自动取消
                    confirmDialog.showDialog();
                    confirmDialog.topText1.setText("订单超过30分钟没蝉跑接\n已自动取消");
                    confirmDialog.confirmButton.setOnClickListener(GalraNixOrderTaskActivity.this);
                    break;
                case 110:
                    // 订单已取消
                    TwoLineOrderDialog twolineDlg = new TwoLineOrderDialog(GalraNixOrderTaskActivity.this, true);
                    twolineDlg.topText.setText(cancelMessage);
                    twolineDlg.showDialog();
                    twolineDlg.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new MessageEvent(2012));
                            exitToLegwork();
                        }
                    });
                    break;
                // The rider refused the user's cancel. The left button dials customer service; the
                // right button shows progress and answers the request with an empty response.
                case 111:
                    // 骑手不同意取消订单
                    new OrderMessageDialog(GalraNixOrderTaskActivity.this,
                            cancelMessage,
                            getString(R.string.contact_customer_service),
                            getString(R.string.notcontact_customer_service),
                            new OrderMessageDialog.ButtonListener() {
                                @Override
                                public void onLeftClick() {
                                    callPhone(serviceTel);
                                }

                                @Override
                                public void onRightClick() {
                                    Buffer_CircleDialog.showProgress(GalraNixOrderTaskActivity.this, "", true, null);
                                    orderPresenter.respondCancelRequest(orderId, "");
                                }
                            }).show();
                    break;
                // The rider asked to cancel. Agreeing sends "yes" and sets isAgreeCancel, so
                // onCancelFlowSuccess closes the page. Disagreeing sends an empty response without
                // a progress dialog.
                case 112:
                    // 骑手申请取消订单
                    new OrderMessageDialog(GalraNixOrderTaskActivity.this,
                            getString(R.string.orderdetail_seller_apply),
                            getString(R.string.orderdetail_agree),
                            getString(R.string.orderdetail_disagree),
                            new OrderMessageDialog.ButtonListener() {
                                @Override
                                public void onLeftClick() {
                                    isAgreeCancel = true;
                                    Buffer_CircleDialog.showProgress(GalraNixOrderTaskActivity.this, "", true, null);
                                    orderPresenter.respondCancelRequest(orderId, "yes");
                                }

                                @Override
                                public void onRightClick() {
                                    isAgreeCancel = false;
                                    orderPresenter.respondCancelRequest(orderId, "");
                                }
                            }).show();
                    break;
            }
        }
    };
    /**
     * Registered in initView for dispatchAction and unregistered in onDestroy. On that broadcast,
     * and after a 500 ms delay on a Handler created in onReceive (on the main thread), it shows
     * addTipInfo.order_amount. This needs onFeeAdded to have run first.
     */
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(dispatchAction)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvOrderMoney.setText(addTipInfo.order_amount + "");
                    }
                }, 500);
            }
        }
    };

    /**
     * Reads the service number, creates the presenter, draws the step view at its first position,
     * and starts location updates that recentre the map.
     */
    private void initData() {
        serviceTel = AppUtils.PrefsHelper.getString("service_tel", "");
        extraType = getIntent().getStringExtra("");
        orderPresenter = new ErrandOrderPresenter(this);
        int currentStep = 0;
        // currentStep is 0, and 0 % 4 = 0, so the progress view opens with only the first step
        // marked.
        stepsView.setCompletedPosition(currentStep % stepTitles.length);
        stepsView.setLabels(stepTitles);
        stepsView.setTimes(stepTimes);
        stepsView.drawView();
        // 初始化定位
        locationUtils = new AMapLocationUtils(getApplicationContext());
        // Every fix builds a LatLng from the AMap location and moves the camera there at zoom 16.
        // Reverse-geocode results and errors are ignored.
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener mListener, String city) {
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String city) {
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * Calls initMap first because it needs aMap, which onCreate has already set. It then registers
     * the activity with App.helper so exitToLegwork can navigate back through the stack, reads the
     * order id, and binds every view the handlers use.
     */
    private void initView() {
        initMap();
        App.helper.addActivity(this);
        orderId = getIntent().getStringExtra("orderid");
        rlClose = (RelativeLayout) findViewById(R.id.rl_closse);
        rlService = (RelativeLayout) findViewById(R.id.rl_service);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rlAddTip = (RelativeLayout) findViewById(R.id.rl_work_order_add_tip);
        stepsView = (StepsView) findViewById(R.id.stepsView);
        tvMore = (TextView) findViewById(R.id.tv_more);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvOrderCreateTime = (TextView) findViewById(R.id.tv_order_create_time);
        tvOrderComment = (TextView) findViewById(R.id.tv_order_conment);
        tvStartAddress = (TextView) findViewById(R.id.tv_star_address);
        tvEndAddress = (TextView) findViewById(R.id.tv_end_address);
        tvLocate = (TextView) findViewById(R.id.tv_locate);
        tvService = (TextView) findViewById(R.id.tv_service);
        llShowRider = (LinearLayout) findViewById(R.id.ll_show_rider);
        llReal = (LinearLayout) findViewById(R.id.ll_real);
        llHealth = (LinearLayout) findViewById(R.id.ll_health);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        ivDeliveryman = (ImageView) findViewById(R.id.iv_diliveryman);
        tvOrderType = (TextView) findViewById(R.id.tv_work_order_type);
        tvRealName = (TextView) findViewById(R.id.tv_real_name);
        tvHealth = (TextView) findViewById(R.id.tv_health);
        llShopMobile = (LinearLayout) findViewById(R.id.ll_shop_mobile);
        tvServiceGetTime = (TextView) findViewById(R.id.tv_service_gettime);
        tvOrderShops = (TextView) findViewById(R.id.tv_order_shops);
        tvShopMobile = (TextView) findViewById(R.id.tv_shop_mobile);
        imgShopMobile = (ImageView) findViewById(R.id.img_shop_mobile);
        tvServicePrice = (TextView) findViewById(R.id.tv_service_price);
        tvConfirmOrder = (TextView) findViewById(R.id.tv_comform_order);
        tvOrderMoney = (TextView) findViewById(R.id.tv_order_money);
        tvServiceTime = (TextView) findViewById(R.id.tv_work_order_service_time);
        tvCancelOrder = (TextView) findViewById(R.id.tv_cancel_order);
        tvText1 = (TextView) findViewById(R.id.tv_text1);
        tvText2 = (TextView) findViewById(R.id.tv_text2);
        layoutLocation = (RelativeLayout) findViewById(R.id.tv_location);
        tvBizName = (TextView) findViewById(R.id.tv_biz_name);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        // Only pull-to-refresh is used. Load-more is turned off, although finishRefresh still
        // handles that state.
        refreshLayout.setEnableLoadMore(false);
        llBakeToMe = (LinearLayout) findViewById(R.id.ll_bake_to_me);
        tvRule = (TextView) findViewById(R.id.tv_rule);
        tvPayTime = (TextView) findViewById(R.id.tv_pay_time);
        tvGoodsPayType = (TextView) findViewById(R.id.tv_goods_paytype);
        rlRefresh = (RelativeLayout) findViewById(R.id.rl_refresh);
        rlQibu = (RelativeLayout) findViewById(R.id.rl_qibu);
        qibuText = (TextView) findViewById(R.id.qibu_text);
        tvQibuPrice = (TextView) findViewById(R.id.tv_qibu_price);
        rlLicheng = (RelativeLayout) findViewById(R.id.rl_licheng);
        lichengText = (TextView) findViewById(R.id.licheng_text);
        tvLichengPrice = (TextView) findViewById(R.id.tv_licheng_price);
        rlWeight = (RelativeLayout) findViewById(R.id.rl_weight);
        tvWeight = (TextView) findViewById(R.id.tv_weight);
        tvWeightPrice = (TextView) findViewById(R.id.tv_weight_price);
        rlBulk = (RelativeLayout) findViewById(R.id.rl_bulk);
        tvBulk = (TextView) findViewById(R.id.tv_bulk);
        tvBulkPrice = (TextView) findViewById(R.id.tv_bulk_price);
        rlPremium = (RelativeLayout) findViewById(R.id.rl_premium);
        tvPremiumPrice = (TextView) findViewById(R.id.tv_premium_price);
        premiumText = (TextView) findViewById(R.id.premium_text);
        tvDiscount = (TextView) findViewById(R.id.tv_discount);
        rlDiscount = (RelativeLayout) findViewById(R.id.rl_discount);
        rlFee = (RelativeLayout) findViewById(R.id.rl_fee);
        tvFee = (TextView) findViewById(R.id.tv_fee);
        rlDispatch = (RelativeLayout) findViewById(R.id.rl_dispatch);
        tvDispatch = (TextView) findViewById(R.id.tv_dispatch);
        tvRule = (TextView) findViewById(R.id.tv_rule);
        imgPhoto1 = (ImageView) findViewById(R.id.img_1);
        imgPhoto2 = (ImageView) findViewById(R.id.img_2);
        imgPhoto3 = (ImageView) findViewById(R.id.img_3);
        tvDisplay = (TextView) findViewById(R.id.tv_display);
        llDisplay = (LinearLayout) findViewById(R.id.ll_display);
        llReceivePhoto = (LinearLayout) findViewById(R.id.ll_receive_photo);
        scrollView = (NestedScrollView) findViewById(R.id.order_scroll_view);
        imgReceive = (ImageView) findViewById(R.id.img_receive);
        llReceiveDisplay = (LinearLayout) findViewById(R.id.ll_signed_display);
        tvReceiveDisplay = (TextView) findViewById(R.id.tv_receive_display);
        llSignedPhoto = (LinearLayout) findViewById(R.id.ll_signed_photo);
        layoutTop = (RelativeLayout) findViewById(R.id.layout_top);
        llGalraNix = (LinearLayout) findViewById(R.id.ll_galranix);
        llOnekeyPhoto = (LinearLayout) findViewById(R.id.ll_onekey_photo);
        tvOnekeyStartAddress = (TextView) findViewById(R.id.tv_star_address_onekey);
        llOrderDetail = (LinearLayout) findViewById(R.id.ll_order_detail);
        ivPhoto = (ImageView) findViewById(R.id.img_photo);
        tvContent = findViewById(R.id.tv_content);
        llPayTime = findViewById(R.id.ll_pay_time);
        tvOnekeyAddr = findViewById(R.id.tv_onekey_addr);
        tvOnekeyMobile = findViewById(R.id.tv_onekey_mobile);
        rlReceive = findViewById(R.id.rl_receive);
        tvQuickOrderText = findViewById(R.id.tv_quick_order_text);

        confirmDialog = new SetOrderDialog(this, false);
        new SounceUtils(GalraNixOrderTaskActivity.this);

        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.registerApp("");

        // The receiver registered here is unregistered in onDestroy. The two calls must stay
        // paired.
        registerOrderReceiver();

        // The map sits inside a NestedScrollView. While a finger is down, the scroll view is told
        // not to intercept, so drags pan the map. ACTION_UP hands scrolling back to the scroll
        // view. Returning false lets the map still consume the event.
        mapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {//手指抬起时允许外层滚动
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    /**
     * 判断颜色是不是亮色
     *
     * @param color
     * @return
     */
    private boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * Handles the tip flow started by the tip row, which uses request code 3001 and expects result
     * code 3002. A returned "-1" opens the custom-amount dialog with tipPrice reset to "0". Any
     * other value is sent to addFee at once behind a progress dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3001 && resultCode == 3002) {
            tipPrice = data.getStringExtra("");
            if (tipPrice.equals("-1")) {
                tipPrice = "0";
                tipPriceDialog = new OtherTipPrice(this);
                tipPriceDialog.show();
                tipPriceDialog.submitButton.setOnClickListener(this);
            } else {
                Buffer_CircleDialog.showProgressWithTouch(GalraNixOrderTaskActivity.this,
                        "", true, false, null);
                orderPresenter.addFee(orderId, tipPrice);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // This intent is prepared for the photo viewer cases, and intent1 serves the plain
        // navigation cases. Each photo case sends a one-item list with position 0.
        Intent intent = new Intent(this, PhotoViewActivity.class);
        List<String> pictureList = new ArrayList<>();
        pictureList.clear();
        Intent intent1 = new Intent();
        switch (v.getId()) {
            // Reads orderBean.payment_type, so this needs showTaskInfo to have run. The result
            // returns through onActivityResult with request code 3001.
            case R.id.rl_work_order_add_tip:
                // 加小费
                intent = new Intent(this, TipActivity.class);
                intent.putExtra("Pay_type", orderBean.payment_type);
                startActivityForResult(intent, 3001);
                break;
            case R.id.rl_closse:
                finish();
                break;
            // Opens the confirm-receipt dialog. Both of its buttons come back to this method as
            // btn_yes and btn_no.
            case R.id.tv_comform_order:
                workFinishedDialog = new WorkFinishedDialog(this);
                workFinishedDialog.showDialog();
                workFinishedDialog.contentText.setText(getString(R.string.orderdetail_confirm_receipt));
                workFinishedDialog.noButton.setOnClickListener(this);
                workFinishedDialog.yesButton.setText("");
                workFinishedDialog.yesButton.setOnClickListener(this);
                break;
            case R.id.tv_cancel_order:
                cancelOrder();
                break;
            case R.id.ll_bake_to_me:
                // An empty provider id means no rider has taken the order yet, so there is no
                // location to request.
                if (providerId == null || providerId.equals("")) {
                    ToastUtils.showShortToast(this, "");
                    break;
                }
                loadShopLocation(providerId);
                break;
            case R.id.rl_refresh:
                refreshLayout.autoRefresh();
                break;
            case R.id.ll_shop_mobile:
                if (TextUtils.isEmpty(providerMobile)) {
                    ToastUtils.showShortToast(this, "电话号码为空!");
                    break;
                }
                callPhone(providerMobile);
                break;

            // Send orders (cateId "136") confirm through the presenter, which ends in
            // onConfirmSuccess. Other categories post directly in confirmOrder. Both paths open
            // GalraNixOrderDetailActivity with enterType 1 and then finish.
            case R.id.btn_yes: // 确认订单
                workFinishedDialog.dismissDialog();
                Buffer_CircleDialog.showProgress(this, "", true, null);
                if (cateId.equals("136")) {
                    // biz send
                    orderPresenter.confirmErrand(orderId);
                } else {
                    confirmOrder(orderId);
                }
                break;
            // The "no" answer on the receipt dialog dials the customer-service number from
            // preferences.
            case R.id.btn_no:
                workFinishedDialog.dismissDialog();
                callPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
                break;
            // Each thumbnail opens only when a photo exists at its index. img_2 needs 2 or 3
            // photos and img_3 needs exactly 3, which matches the counts showTaskInfo uses to make
            // the thumbnails visible.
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
            // Collapses or expands the order-detail section and swaps the arrow to match. The flag
            // flips after the change.
            case R.id.tv_display:
                if (displayExpanded) {
                    llDisplay.setVisibility(View.GONE);
                    tvDisplay.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    llDisplay.setVisibility(View.VISIBLE);
                    tvDisplay.setBackgroundResource(R.drawable.arrow_up);
                }
                displayExpanded = !displayExpanded;
                break;
            case R.id.tv_more:
                showMoreMenu();
                break;
            // Comes from the custom tip dialog. An empty amount shows a toast and returns, leaving
            // the dialog open for another try.
            case R.id.btn_submit:
                tipPrice = tipPriceDialog.getPrice();
                if (TextUtils.isEmpty(tipPrice)) {
                    ToastUtils.showShortToast(GalraNixOrderTaskActivity.this, "小费不能为空!");
                    return;
                }
                tipPriceDialog.dismiss();
                Buffer_CircleDialog.showProgressWithTouch(GalraNixOrderTaskActivity.this,
                        "", true, false, null);
                orderPresenter.addFee(orderId, tipPrice);
                break;

            // The confirm button of the timeout notice closes the notice and leaves the page,
            // because the order no longer exists.
            case R.id.order_confirm:
                confirmDialog.dismissDialog();
                finish();
                break;

            case R.id.tv_service:
                intent1.setClass(this, CommonProblemActivity.class);
                startActivity(intent1);
                break;
            // Opens the rider's card page for this order number.
            case R.id.ll_show_rider:
                intent1.putExtra("order_no", orderId);
                intent1.setClass(this, HealthCardActivity.class);
                startActivity(intent1);
                break;

            // Sets the flag before the request so that the price-detail page opens once the
            // response arrives.
            case R.id.tv_rule:
                shouldOpenRules = true;
                requestPriceDetail();
                break;

            case R.id.tv_receive_display:
                if (receiveExpanded) {
                    llReceiveDisplay.setVisibility(View.GONE);
                    tvReceiveDisplay.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    llReceiveDisplay.setVisibility(View.VISIBLE);
                    tvReceiveDisplay.setBackgroundResource(R.drawable.arrow_up);
                }
                receiveExpanded = !receiveExpanded;
                break;

            // Shows the first signing photo. This thumbnail is only made visible after
            // signingPhotos has been filled.
            case R.id.img_receive:
                pictureList.add(signingPhotos.get(0).url);
                intent.putExtra("pictureList", (Serializable) pictureList);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;

            // Shows the first photo attached to a one-key (image-type) order. showTaskInfo fills
            // that list.
            case R.id.img_photo:
                pictureList.add(orderCreatePhotos.get(0).url);
                intent.putExtra("pictureList", (Serializable) pictureList);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
        }
    }

    /**
     * mapView.onCreate must receive the saved state before getMap is called. The layout listener
     * hides one child of the map's inner view group once and then removes itself, so the hide does
     * not repeat on later layouts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_biz_send_order_task);
        setStatusBar(getResources().getColor(R.color.white));
        mapView = (MapView) findViewById(R.id.mMapView);
        mapView.onCreate(savedInstanceState);// 创建地图

        aMap = mapView.getMap();

        // 监听MapView布局完成事件
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ((ViewGroup) mapView.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // initView must come before initData, which draws stepsView, and initData must come before
        // bindListener, which uses orderPresenter.
        initView();
        initData();
        bindListener();
    }

    /**
     * Releases what the other lifecycle steps set up: location updates, the order receiver, the
     * App.helper registration and the Getui listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationUtils.stopLocation();
        unregisterReceiver(orderReceiver);
        App.helper.removeActivity(this);
        // 清除个推监听器
        GeTuiListenerHolder.clearListener(GalraNixOrderTaskActivity.this);
    }

    /**
     * Registers this activity as the Getui listener each time it resumes. onDestroy clears it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 设置个推监听器
        new GeTuiListenerHolder(this);
    }


    /**
     * planRoute issues only ride queries, so the bus, drive and walk callbacks have nothing to
     * handle.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
    }

    /**
     * 骑行路线规划结果回调
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int rcode) {
        // aMap.clear removes every overlay, including a rider marker already added by
        // loadShopLocation. Whichever of the two responses arrives later decides whether the rider
        // marker survives.
        dismissProgress();
        aMap.clear();// 清理地图上的所有覆盖物
        // On success the first path is drawn. cateId is passed to drawRoute, node icons are
        // hidden, and any earlier overlay is removed before the new one is added.
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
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
                    rideRouteOverlay.removeFromMap();
                    rideRouteOverlay.drawRoute(cateId);
                    rideRouteOverlay.addToMap();
                    // Sets zoom 16 without changing the centre, which stays wherever the location
                    // callback last put it.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16f));
                } else if (result != null && result.getPaths() == null) {
                    ToastUtils.showShortToast(context, "未找到路线规划");
                }

            } else {
                ToastUtils.showShortToast(context, "未找到路线规划");
            }

        } else {
            // Any failure code is shown to the user as a bare number.
            ToastUtils.showShortToast(getApplicationContext(), String.valueOf(rcode));
        }
    }

    /**
     * Takes effect only on API 23 and above: it draws the system bar background in the given color
     * and picks dark or light icons with isLightColor. Older versions leave the window unchanged.
     */
    protected void setStatusBar(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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

    /**
     * Confirms receipt for non-"136" orders with a direct POST. The token comes from preferences
     * (defaulting to "0"). A "0" code posts event 2011, opens the detail page and finishes. Any
     * other code uploads an error log and toasts the server message.
     */
    private void confirmOrder(String orderId) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("api_version", "1.1");
        map.put("order_no", orderId);

        String Url = ApiConfig.apiV1 + "biz-send/confirm";
        ApiRequest.postWithRetry(Url, map, new StringCallback() {
            @Override
            public void onSuccess(String json) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        EventBus.getDefault().post(new MessageEvent(2011));
                        Intent confirm = new Intent();
                        confirm.setClass(GalraNixOrderTaskActivity.this, GalraNixOrderDetailActivity.class);
                        confirm.putExtra("enterType", 1);
                        confirm.putExtra("orderid", GalraNixOrderTaskActivity.this.orderId);
                        startActivity(confirm);
                        finish();
                    } else {
                        DeviceUtils.uploadErrorLog(Url, map.toString(), json);
                        ToastUtils.showShortToast(GalraNixOrderTaskActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * Keeps characters 5 to 15 of the input. For a value shaped like "YYYY-MM-DD hh:mm:ss" that
     * gives "MM-DD hh:mm". Null input, or input of 16 characters or fewer, gives "".
     */
    private String formatTime(String orderDate) {
        if (orderDate != null && orderDate.length() > 16) {
            return orderDate.substring(5, 16);
        }
        return "";
    }

    /**
     * Asks for the rider's location by shop id. On code "0" it parses provider_location
     * ("[longitude, latitude]") into providerPoint, shows the address, and asynchronously loads
     * the marker image. Any other code logs the failure and shows that the rider is offline.
     */
    private void loadShopLocation(String shopId) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("shops_id", shopId);
        String shopsLocationUrl = ApiConfig.apiV1 + "map/get-shops-location";

        ApiRequest.postWithRetry(shopsLocationUrl, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) Buffer_CircleDialog.dismissProgress();

                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    new JSONObject(response).getString("message");
                    if (code.equals("0")) {
                        // marker is removed only when it is set. The markers made below are added
                        // with aMap.addMarker.
                        if (marker != null) {
                            marker.remove();
                        }
                        shopLocationBean = JSON.parseObject(new JSONObject(response).getString("data"), HelpSendOrderTaskBean.class);
                        JSONArray jsonArray = new JSONArray(shopLocationBean.provider_location);
                        // Index 1 of the array is the latitude and index 0 the longitude, the same
                        // layout as the order's start and end locations.
                        providerPoint = new LatLonPoint(jsonArray.getDouble(1), jsonArray.getDouble(0));
                        // Glide loads a 102 by 115 pixel bitmap. The marker is added only when it
                        // arrives, which can be after the route result has cleared the map.
                        Glide.with(GalraNixOrderTaskActivity.this).asBitmap().load(providerSex).into(new SimpleTarget<Bitmap>(102, 115) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                //骑手位置标记
                                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                                MarkerOptions myLocationMarker = new MarkerOptions().position(CoordinateUtils.toLatLng(providerPoint)).icon(bitmapDescriptor).zIndex(0).draggable(true);
                                aMap.addMarker(myLocationMarker);
                            }
                        });
                        tvLocate.setText(shopLocationBean.provider_address);
                    } else {
                        // 提示骑手不在线
                        DeviceUtils.uploadErrorLog(shopsLocationUrl, map.toString(), response);
                        ToastUtils.showShortToast(GalraNixOrderTaskActivity.this, "当前蝉跑不在线！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request only closes any progress dialog. The map and the address text are
            // left as they were.
            @Override
            public void onError(String msg) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
            }
        });
    }

    /**
     * Fetches the rider's profile for the order. On code 0 it shows the level, picks a head icon
     * (sex 0 gives the female icon, anything else the male one) and fills the certificate rows.
     * fastjson parse errors are swallowed.
     */
    private void loadProviderInfo(String orderno) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("api_version", "1.0");
        map.put("order_no", orderno);

        String Url = ApiConfig.apiV1 + "order/get-shops-detail";
        ApiRequest.postWithRetry(Url, map, new StringCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    HealthDataBean data = com.alibaba.fastjson.JSON.parseObject(json, HealthDataBean.class);
                    if (data.getCode() == 0) { // 请求成功
                        String mLevel = data.getData().getProvider_level();
                        tvLevel.setText(mLevel + "");
                        if (data.getData().getSex() == 0) {
                            ivDeliveryman.setImageResource(R.drawable.female_head_icon);
                        } else {
                            ivDeliveryman.setImageResource(R.drawable.male_head_icon);
                        }

                        // With one certificate, only the real-name row is shown. With two or more,
                        // the first two fill both rows. With none, both rows are hidden.
                        if (data.getData().getCertInfo().size() > 0) {
                            if (data.getData().getCertInfo().size() == 1) {
                                llReal.setVisibility(View.VISIBLE);
                                llHealth.setVisibility(View.GONE);
                                tvRealName.setText("" + data.getData().getCertInfo().get(0));
                            } else {
                                tvRealName.setText("" + data.getData().getCertInfo().get(0));
                                tvHealth.setText("" + data.getData().getCertInfo().get(1));
                                llReal.setVisibility(View.VISIBLE);
                                llHealth.setVisibility(View.VISIBLE);
                            }
                        } else {
                            llReal.setVisibility(View.GONE);
                            llHealth.setVisibility(View.GONE);
                        }
                    }
                } catch (com.alibaba.fastjson.JSONException e) {

                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * 根据订单状态更新步骤进度
     */
    private void updateSteps(String errandStatus) {
        // Maps status to step index: "1" gives 0, "2" or "3" gives 1, "4" gives 2, and "5" or "6"
        // gives 3. Any other status, such as "7", stays at 0.
        int stepIndex = 0;
        if (errandStatus.equals("1")) {
            stepIndex = 0;
        } else if (errandStatus.equals("2") || errandStatus.equals("3")) {
            stepIndex = 1;
        } else if (errandStatus.equals("4")) {
            stepIndex = 2;
        } else if (errandStatus.equals("5") || errandStatus.equals("6")) {
            stepIndex = 3;
        }
        // An empty status leaves the progress view as it is.
        if (errandStatus != null && !TextUtils.isEmpty(errandStatus)) {
            int currentStep = stepIndex;
            // The index is already between 0 and 3, so the modulo by 4 leaves it unchanged.
            stepsView.setCompletedPosition(currentStep % stepTitles.length);
            stepsView.setLabels(stepTitles);
            stepsView.setTimes(stepTimes);
            stepsView.drawView();
        }
    }

    /**
     * Shows the service number in a confirmation dialog. Only the right button dials it; the left
     * button just closes.
     */
    private void callService() {
        new OrderMessageDialog(this, getString(R.string.service_phone) + serviceTel, getString(R.string.cancel),
                getString(R.string.sure), new OrderMessageDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                callPhone(serviceTel);
            }
        }).show();
    }

    private void cancelOrder() {
        final StringBuffer title = new StringBuffer();
        final StringBuffer rightText = new StringBuffer();
        final StringBuffer leftText = new StringBuffer();
        // Status "1" uses the ready-order title. Every other value, including "", uses the
        // already-taken title with the same button labels.
        switch (errandStatus) {
            case "1":
                title.append(getString(R.string.orderdetail_order_ready));
                rightText.append(getString(R.string.orderdetail_wait));
                leftText.append(getString(R.string.orderdetail_quit));
                break;
            case "2":
                title.append(getString(R.string.orderdetail_order_already));
                rightText.append(getString(R.string.orderdetail_wait));
                leftText.append(getString(R.string.orderdetail_quit));
                break;
            case "3":
                title.append(getString(R.string.orderdetail_order_already));
                rightText.append(getString(R.string.orderdetail_wait));
                leftText.append(getString(R.string.orderdetail_quit));
                break;
            case "4":
                title.append(getString(R.string.orderdetail_order_already));
                rightText.append(getString(R.string.orderdetail_wait));
                leftText.append(getString(R.string.orderdetail_quit));
                break;
            case "7":
                title.append(getString(R.string.orderdetail_order_already));
                rightText.append(getString(R.string.orderdetail_wait));
                leftText.append(getString(R.string.orderdetail_quit));
                break;
            default:
                title.append(getString(R.string.orderdetail_order_already));
                rightText.append(getString(R.string.orderdetail_wait));
                leftText.append(getString(R.string.orderdetail_quit));
                break;
        }
        Dialog dialog = new OrderMessageDialog(this, title.toString(), rightText.toString(),
                leftText.toString(), new OrderMessageDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
            }

            // Only the right button cancels. It shows progress and asks the presenter to cancel
            // orderBean.order_no. onCancelSuccess dismisses the progress and closes the page.
            @Override
            public void onRightClick() {
                Buffer_CircleDialog.showProgress(GalraNixOrderTaskActivity.this, "", true, null);
                orderPresenter.cancelErrand(orderBean.order_no);
            }
        });
        // The dialog is not cancelable, so the user has to answer with one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 刷新跑腿订单，更新UI
     */
    private void updateTaskView() {
        // Refreshes the time and amount from the pull-to-refresh result and then rewrites all four
        // step times.
        tvServiceTime.setText(taskBean.service_time_text);
        tvOrderMoney.setText("" + taskBean.amount_payable);

        stepTimes[0] = formatTime(taskBean.publish_time);
        stepTimes[1] = formatTime(taskBean.robbed_time);
        stepTimes[2] = formatTime(taskBean.begin_time);
        stepTimes[3] = formatTime(taskBean.finish_time);
        // Status "5" shows the first signing photo when refreshTask found a non-empty array.
        // Statuses "5" and "4" set the same waiting text.
        if (taskBean.errand_status.equals("5")) {
            if (!photoSigningImgIds.equals("[]")) {
                llSignedPhoto.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(signingPhotos.get(0).url, imgReceive,
                        GalraNixOrderTaskActivity.this, R.drawable.personal_center_gr);
            }
            tvText1.setText("");
            tvText2.setText("蝉跑正在为你服务，请耐心等候！");
        } else if (taskBean.errand_status.equals("4")) {
            tvText1.setText("");
            tvText2.setText("蝉跑正在为你服务，请耐心等候！");
        }

        // The route is planned again only when an end location exists. If parsing fails, the
        // points already set are kept, and planRoute shows a toast and stops when startPoint is
        // still null.
        if (!TextUtils.isEmpty(taskBean.end_location)) {
            //路线规划
            JSONArray startJsonArray = null;
            try {
                startJsonArray = new JSONArray(taskBean.start_location);
                JSONArray endJsonArray = new JSONArray(taskBean.end_location);
                startPoint = new LatLonPoint(startJsonArray.getDouble(1), startJsonArray.getDouble(0));
                endPoint = new LatLonPoint(endJsonArray.getDouble(1), endJsonArray.getDouble(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            planRoute(2, 0, startPoint, endPoint);
        }

        updateSteps(taskBean.errand_status);
    }

    /**
     * 结束刷新或加载
     */
    private void finishRefresh() {
        // Stops whichever animation is running. When neither is running, nothing happens, so this
        // is safe after both success and error.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a non-cancelable progress dialog and requests the first order details, which
     * showTaskInfo or showErrorToast later closes. It then sends the tap targets to onClick.
     * Pull-to-refresh uses refreshTask, not the presenter.
     */
    private void bindListener() {
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        orderPresenter.fetchErrandTask(orderId);
        rlClose.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        llBakeToMe.setOnClickListener(this);
        llShopMobile.setOnClickListener(this);
        rlAddTip.setOnClickListener(this);
        tvConfirmOrder.setOnClickListener(this);
        tvCancelOrder.setOnClickListener(this);
        tvService.setOnClickListener(this);
        tvRule.setOnClickListener(this);
        rlRefresh.setOnClickListener(this);
        tvDisplay.setOnClickListener(this);
        imgPhoto1.setOnClickListener(this);
        imgPhoto2.setOnClickListener(this);
        imgPhoto3.setOnClickListener(this);
        tvReceiveDisplay.setOnClickListener(this);
        imgReceive.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshTask();
            }
        });
        llShowRider.setOnClickListener(this);
    }

    //直接拨号
    private void callPhone(String phoneNum) {
        // An empty number is ignored without any message.
        if (TextUtils.isEmpty(phoneNum)) return;

        // With CALL_PHONE granted, the number is dialled directly through ACTION_CALL. Without it,
        // only the permission request (code 0) is made and nothing is dialled.
        if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("" + phoneNum));
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
        }
    }

    private void initMap() {
        // Turns off the zoom buttons, the my-location button and the blue location dot, so the
        // only markers are the route and the rider.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);

        context = getApplicationContext();
        // The RouteSearch constructor can throw AMapException. When it does, the error is printed
        // and routeSearch stays null.
        try {
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * For statuses "1", "2", "3", "4" and "7" the sheet has two entries, and entry 0 is a cancel
     * that opens a confirmation. Any other status gives a single contact-service entry. If an
     * exception is thrown while building the menu, a one-entry service sheet is shown instead.
     */
    private void showMoreMenu() {
        String[] mListItem = {"", ""};
        try {
            final StringBuffer title = new StringBuffer();
            final StringBuffer rightText = new StringBuffer();
            final StringBuffer leftText = new StringBuffer();
            switch (errandStatus) {
                case "1":
                    title.append(getString(R.string.orderdetail_order_ready));
                    rightText.append(getString(R.string.orderdetail_wait));
                    leftText.append(getString(R.string.orderdetail_quit));
                    mListItem[0] = getString(R.string.cancel);
                    break;
                case "2":
                    title.append(getString(R.string.orderdetail_order_already));
                    rightText.append(getString(R.string.orderdetail_wait));
                    leftText.append(getString(R.string.orderdetail_quit));
                    mListItem[0] = getString(R.string.cancel);
                    break;
                case "3":
                    title.append(getString(R.string.orderdetail_order_already));
                    rightText.append(getString(R.string.orderdetail_wait));
                    leftText.append(getString(R.string.orderdetail_quit));
                    mListItem[0] = getString(R.string.cancel);
                    break;
                case "4":
                    title.append(getString(R.string.orderdetail_order_already));
                    rightText.append(getString(R.string.orderdetail_wait));
                    leftText.append(getString(R.string.orderdetail_quit));
                    mListItem[0] = getString(R.string.cancel);
                    break;
                case "7":
                    title.append(getString(R.string.orderdetail_order_already));
                    rightText.append(getString(R.string.orderdetail_wait));
                    leftText.append(getString(R.string.orderdetail_quit));
                    mListItem[0] = getString(R.string.cancel);
                    break;
                default:
                    title.append(getString(R.string.orderdetail_order_over));
                    rightText.append(getString(R.string.cancel));
                    leftText.append(getString(R.string.sure));
                    mListItem = new String[]{getString(R.string.contact_customer_service_1)};
                    break;
            }
            // mListItem may be reassigned in the default branch, so an effectively final copy is
            // made for the listener to read.
            final String[] finalMListItem = mListItem;
            showActionSheet(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String item, int index) {
                    switch (index) {
                        case 0:
                            // The array length tells which menu was built. Two entries means index
                            // 0 is cancel; one entry means index 0 calls service.
                            if (finalMListItem.length == 2) {
                                Dialog dialog = new OrderMessageDialog(GalraNixOrderTaskActivity.this, title.toString(), rightText.toString(),
                                        leftText.toString(), new OrderMessageDialog.ButtonListener() {
                                    @Override
                                    public void onLeftClick() {
                                    }

                                    @Override
                                    public void onRightClick() {
                                        Buffer_CircleDialog.showProgress(GalraNixOrderTaskActivity.this, "", true, null);
                                        orderPresenter.cancelErrand(orderBean.order_no);
                                    }
                                });
                                dialog.setCancelable(false);
                                dialog.show();
                            } else {
                                callService();
                            }
                            break;
                        case 1:
                            callService();
                            break;
                    }
                }
            }, mListItem);
        } catch (Exception e) {
            showActionSheet(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String item, int index) {
                    switch (index) {
                        case 0:
                            callService();
                            break;
                    }
                }
            }, getString(R.string.contact_customer_service));
        }
    }

    /**
     * 查询价格详情
     */
    private void requestPriceDetail() {
        // Sends startPoint as "[longitude,latitude]", for example latitude 30.5 and longitude
        // 114.3 give "[114.3,30.5]". startPoint must already be set by showTaskInfo or
        // updateTaskView.
        String location = "[" + startPoint.getLongitude() + "," + startPoint.getLatitude() + "]";
        Map<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("api_version", "1.0");
        // A non-null extraType sends category "138"; a null one sends "136".
        if (extraType != null) {
            map.put("cate_id", "138");
        } else {
            map.put("cate_id", "136");
        }

        map.put("location", location);

        String Url = ApiConfig.apiV1 + "errand-send/get-order-price-detail";
        ApiRequest.postWithRetry(Url, map, new StringCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // On code "0" the price rules are parsed. When the rules link started the
                    // request, the detail page opens with their html. A non-zero code shows the
                    // server message and leaves shouldOpenRules set.
                    if (code.equals("0")) { // 成功，返回数据
                        String data = jsonObject.optString("data").toString();
                        workCalculation = JSON.parseObject(data, HelpWorkCalulation.class);
                        if (shouldOpenRules) {
                            CollectionWorkDetailActivity.launch(GalraNixOrderTaskActivity.this, workCalculation.html);
                        }
                        shouldOpenRules = false;
                    } else {
                        ToastUtils.showShortToast(GalraNixOrderTaskActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    @Override
    public void onFeeAdded(JSONObject data) {
        // Only stores the result of adding a tip. The order amount on screen changes when
        // orderReceiver receives its broadcast.
        addTipInfo = JSON.parseObject(data.optString("data"), AddTipInfo.class);
    }

    @Override
    public void showTask(String message) {
    }

    @Override
    public void onAgreeSuccess(String message) {
    }

    /**
     * After a successful cancel, the progress is closed, the message is shown, event 2016 is
     * posted and the page finishes.
     */
    @Override
    public void onCancelSuccess(String message) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, message);
        EventBus.getDefault().post(new MessageEvent(2016));
        this.finish();
    }

    /**
     * 返回跑腿首页
     */
    public void exitToLegwork() {
        // Returns to LegworkActivity through App.helper when it is on the stack. Otherwise only
        // this page finishes.
        if (App.helper.hasActivity(LegworkActivity.class)) {
            Class clazz = LegworkActivity.class;
            App.helper.backTo(clazz);
        } else {
            finish();
        }
    }

    /**
     * The pull-to-refresh path. It POSTs to the user-task endpoint, and on code "0" with non-empty
     * data it stores taskBean and the signing photos, then sends 2019 so refreshHandler runs
     * updateTaskView. Both outcomes end the refresh animation first.
     */
    public void refreshTask() {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("order_no", orderId);
        map.put("api_version", "1.4");

        String Url = ApiConfig.apiV1 + "errand-send/user-task";
        ApiRequest.postWithRetry(Url, map, new StringCallback() {
            @Override
            public void onSuccess(String json) {
                finishRefresh();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The data member is read twice: once as an object for the photo ids and once
                    // as text for fastjson.
                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                    String code = jsonObject.optString("code");
                    if (code.equals("0")) { // 成功
                        String data = jsonObject.optString("data");
                        if (!TextUtils.isEmpty(data)) {
                            taskBean = JSON.parseObject(data, HelpSendOrderTaskBean.class);
                            photoSigningImgIds = jsonObject1.optString("photo_signing_img_ids");
                            // signingPhotos is replaced only for a non-empty array. For "[]" the
                            // earlier list is kept, and updateTaskView skips the photo.
                            if (!photoSigningImgIds.equals("[]")) {
                                List<UploadPhoto> photoSignImage = JSON.parseArray(jsonObject1.optString("photo_signing_img_ids"), UploadPhoto.class);
                                signingPhotos.clear();
                                signingPhotos.addAll(photoSignImage);
                            }
                            if (refreshHandler != null) {
                                refreshHandler.sendEmptyMessage(2019);
                            }
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(Url, map.toString(), json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // On network failure only the refresh animation and any progress dialog are
                // closed. The views keep their last data.
                finishRefresh();
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
            }
        });
    }

    /**
     * The presenter-side confirm success. It does the same as the success branch of confirmOrder:
     * posts event 2011, opens the detail page with enterType 1 and finishes.
     */
    @Override
    public void onConfirmSuccess(String message) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        EventBus.getDefault().post(new MessageEvent(2011));
        Intent confirm = new Intent();
        confirm.setClass(this, GalraNixOrderDetailActivity.class);
        confirm.putExtra("enterType", 1);
        confirm.putExtra("orderid", orderId);
        startActivity(confirm);
        this.finish();
    }

    @Override
    public void onCancelFlowSuccess(String message) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }

        // Finishes only when the user agreed to the rider's request. After a refusal the page
        // stays open.
        if (isAgreeCancel) {
            // 取消订单
            EventBus.getDefault().post(new MessageEvent(2012));
            finish();
        }
    }

    @Override
    public void showTaskInfo(JSONObject data) {
        // Closes the progress shown by bindListener, or by a push-triggered fetch, before parsing.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }

        // Sets orderBean, errandStatus and cateId, which the menu, cancel, tip and confirm actions
        // read later.
        orderBean = JSON.parseObject(data.toString(), HelpSendOrderTaskBean.class);
        String robbed = orderBean.robbed;
        errandStatus = orderBean.errand_status;
        cateId = orderBean.cate_id;

        // Category "136" shows pickup and delivery addresses with contact. "143" switches to the
        // one-key layout. Any other category keeps the default layout and fills only the shared
        // fields below.
        if (cateId.equals("136")) {
            llGalraNix.setVisibility(View.VISIBLE);
            llOnekeyPhoto.setVisibility(View.GONE);
            tvStartAddress.setText(orderBean.start_address);//取货地址;
            tvEndAddress.setText(orderBean.end_address + "\n" + orderBean.end_linkman + " " + orderBean.end_mobile);
        } else if (orderBean.cate_id.equals("143")) {
            // A completed one-key order ("5") hides the cancel button.
            if (orderBean.errand_status.equals("5")) {
                tvCancelOrder.setVisibility(View.GONE);
            }
            llOnekeyPhoto.setVisibility(View.VISIBLE);
            llOrderDetail.setVisibility(View.GONE);
            llGalraNix.setVisibility(View.GONE);
            llPayTime.setVisibility(View.GONE);
            tvGoodsPayType.setTextColor(Color.parseColor(""));
            tvOnekeyStartAddress.setText(orderBean.start_address + "\n" + orderBean.start_linkman + "  " + orderBean.start_mobile);
            tvContent.setText(orderBean.content);
            // 一键下单：按文本或图片及收货地址、电话显示
            if (orderBean.quick_order_type.equals("text")) {
                tvQuickOrderText.setText("" + orderBean.quick_order_text);
                ivPhoto.setVisibility(View.GONE);
            } else {
                if (orderBean.end_address.equals("") && orderBean.end_mobile == null) {
                    ivPhoto.setImageResource(R.drawable.blank_pic);
                } else if (orderBean.end_address.equals("") && orderBean.end_mobile != null) {
                    rlReceive.setVisibility(View.VISIBLE);
                    tvOnekeyMobile.setText(orderBean.end_mobile);
                    ivPhoto.setImageResource(R.drawable.defuilt_phone_pic);
                } else if (!orderBean.end_address.equals("") && orderBean.end_mobile == null) {
                    rlReceive.setVisibility(View.VISIBLE);
                    tvOnekeyAddr.setText(orderBean.end_address);
                    ivPhoto.setImageResource(R.drawable.defuilt_gps_pic);
                } else if (!orderBean.end_address.equals("") && orderBean.end_mobile != null) {
                    rlReceive.setVisibility(View.VISIBLE);
                    tvOnekeyAddr.setText(orderBean.end_address + "\n" + orderBean.end_mobile);
                    ivPhoto.setImageResource(R.drawable.defuilt_gps_phone_pic);
                }
                // An empty image array makes imgList.get(0) throw JSONException. The exception is
                // caught, and orderCreatePhotos keeps its previous content.
                try {
                    JSONArray imgList = new JSONArray(orderBean.order_create_imgs);
                    new JSONObject(imgList.get(0).toString()).optString("url");
                    List<UploadPhoto> orderCreatePhotos2 = JSON.parseArray(imgList.toString(), UploadPhoto.class);
                    orderCreatePhotos.clear();
                    orderCreatePhotos.addAll(orderCreatePhotos2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // These fields are filled for every category.
        tvOrderNo.setText(orderBean.order_no);//订单编号
        tvBizName.setText(orderBean.order_type);
        String temporaryCodes = StringUtils.replaceDoubleSlash(orderBean.content);
        tvOrderComment.setText(temporaryCodes);//订单备注
        tvServiceGetTime.setText(orderBean.service_time);//预计取货
        tvOrderMoney.setText(orderBean.order_amount + "");//订单金额
        tvServiceTime.setText(orderBean.service_time_text); //预计送达 及 时间
        tvServicePrice.setText(orderBean.service_price);//跑腿费用
        tvOrderCreateTime.setText(orderBean.create_time);//创建时间
        tvPayTime.setText(orderBean.payment_time); //支付时间
        tvGoodsPayType.setText(orderBean.payment_type); //支付方式

        // The text "[]" hides the photo row. For one to three photos, that many thumbnails are
        // loaded. A list of four or more matches none of the branches, so no thumbnail is loaded.
        if (data.optString("order_img_ids").equals("[]")) {
            llReceivePhoto.setVisibility(View.GONE);
        } else {
            llReceivePhoto.setVisibility(View.VISIBLE);
            orderPhotos.clear();
            List<UploadPhoto> orderPhotos2 = JSON.parseArray(data.optString("order_img_ids"), UploadPhoto.class);
            orderPhotos.addAll(orderPhotos2);
            if (orderPhotos.size() == 1) {
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, imgPhoto1,
                        GalraNixOrderTaskActivity.this, R.drawable.personal_center_gr);
            } else if (orderPhotos.size() == 2) {
                imgPhoto2.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, imgPhoto1,
                        GalraNixOrderTaskActivity.this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, imgPhoto2,
                        GalraNixOrderTaskActivity.this, R.drawable.personal_center_gr);
            } else if (orderPhotos.size() == 3) {
                imgPhoto2.setVisibility(View.VISIBLE);
                imgPhoto3.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, imgPhoto1,
                        GalraNixOrderTaskActivity.this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, imgPhoto2,
                        GalraNixOrderTaskActivity.this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(2).url, imgPhoto3,
                        GalraNixOrderTaskActivity.this, R.drawable.personal_center_gr);
            }
        }

        // Signing photos appear only when the order is finished ("5") and the array is not "[]".
        // The first photo is then shown as the thumbnail.
        if (orderBean.errand_status.equals("5") && !data.optString("photo_signing_img_ids").equals("[]")) {
            llSignedPhoto.setVisibility(View.VISIBLE);
            List<UploadPhoto> signedPhotos = JSON.parseArray(data.optString("photo_signing_img_ids"), UploadPhoto.class);
            signingPhotos.clear();
            signingPhotos.addAll(signedPhotos);
            ImageLoaderUtils.displayImageWithPlaceholder(signingPhotos.get(0).url, imgReceive,
                    GalraNixOrderTaskActivity.this, R.drawable.personal_center_gr);
        }

        // Each price row appears only when its amount text is not exactly "0.00" ("0" for
        // terrace_money). The comparison is on strings, so "0.0" would still show a row. For
        // example, km_price "3.50" shows the row with its text in brackets.
        if (!orderBean.range_init_price.equals("0.00")) {
            rlQibu.setVisibility(View.VISIBLE);
            qibuText.setText("" + orderBean.range_init_text + ")");
            tvQibuPrice.setText("" + orderBean.range_init_price);
        }
        if (!orderBean.km_price.equals("0.00")) {
            rlLicheng.setVisibility(View.VISIBLE);
            lichengText.setText("(" + orderBean.km_price_text + ")");
            tvLichengPrice.setText("" + orderBean.km_price);
        }
        String weightPrice = orderBean.order_weight_price;
        if (weightPrice != null && !weightPrice.equals("0.00")) {
            rlWeight.setVisibility(View.VISIBLE);
            tvWeight.setText("(" + orderBean.order_weight + "");
            tvWeightPrice.setText("" + orderBean.order_weight_price);
        }
        String bulkPrice = orderBean.order_bulkd_price;
        if (bulkPrice != null && !bulkPrice.equals("0.00")) {
            rlBulk.setVisibility(View.VISIBLE);
            tvBulk.setText("(" + orderBean.order_bulkd + "");
            tvBulkPrice.setText("" + orderBean.order_bulkd_price);
        }
        if (!orderBean.premium_price.equals("0.00")) {
            rlPremium.setVisibility(View.VISIBLE);
            tvPremiumPrice.setText("" + orderBean.order_approval_price);
            premiumText.setText("(" + orderBean.premium_type_text + ")");
        }
        String discount = orderBean.discount;
        if (discount != null && !discount.equals("0.00")) {
            rlDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText("" + orderBean.discount);
        }
        if (!orderBean.total_fee.equals("0.00")) {
            rlFee.setVisibility(View.VISIBLE);
            tvFee.setText("" + orderBean.total_fee);
        }
        if (!orderBean.terrace_money.equals("0")) {
            rlDispatch.setVisibility(View.VISIBLE);
            tvDispatch.setText("" + orderBean.terrace_money);
        }
        // Overwrites the order_amount written above, so the payable amount is the value left on
        // screen.
        tvOrderMoney.setText("" + orderBean.amount_payable);
        providerMobile = orderBean.provider_mobile;
        providerId = orderBean.provider_id;
        providerSex = orderBean.provider_sex;

        // Plans the cycling route from start to end with ride mode 0. The result arrives in
        // onRideRouteSearched.
        if (!TextUtils.isEmpty(orderBean.end_location)) {
            //路线规划
            JSONArray startJsonArray = null;
            try {
                startJsonArray = new JSONArray(orderBean.start_location);
                JSONArray endJsonArray = new JSONArray(orderBean.end_location);
                startPoint = new LatLonPoint(startJsonArray.getDouble(1), startJsonArray.getDouble(0));
                endPoint = new LatLonPoint(endJsonArray.getDouble(1), endJsonArray.getDouble(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            planRoute(2, 0, startPoint, endPoint);
        }

        // Fills all four step times from the order, and updateSteps below redraws them.
        stepTimes[0] = formatTime(orderBean.publish_time);
        stepTimes[1] = formatTime(orderBean.robbed_time);
        stepTimes[2] = formatTime(orderBean.begin_time);
        stepTimes[3] = formatTime(orderBean.finish_time);

        // robbed "1" means a rider has the order: the rider contact, confirm button and rider card
        // are shown and the rider profile is loaded. Otherwise the waiting text, a dash for the
        // service time and hidden rider views are shown.
        if (orderBean.robbed.equals("1")) {
            tvOrderType.setText(orderBean.provider_mobile);
            tvShopMobile.setText(orderBean.provider_mobile);
            tvOrderShops.setText(orderBean.provider_name);
            tvConfirmOrder.setVisibility(View.VISIBLE);
            llShowRider.setVisibility(View.VISIBLE);
            if (orderBean.errand_status.equals("2")) {
                tvText1.setText("");
                tvText2.setText("蝉跑正在为你服务，请耐心等候！");
            } else if (orderBean.errand_status.equals("4") || orderBean.errand_status.equals("5")) {
                tvText1.setText("");
                tvText2.setText("蝉跑正在为你服务，请耐心等候！");
            }

            loadProviderInfo(orderId);
        } else {
            tvText1.setText("");
            tvText2.setText("蝉跑正在为你接单，请耐心等候！");
            tvServiceTime.setText("——");
            layoutLocation.setVisibility(View.GONE);
            tvServicePrice.setText(orderBean.service_price);
            tvConfirmOrder.setVisibility(View.GONE);
            llShowRider.setVisibility(View.GONE);
        }

        // A cancel_type containing "provider_agree" posts 110, one containing "provider_disagree"
        // posts 111, and exactly "provider_apply" posts 112. Posting to mainHandler shows the
        // dialog after this method returns.
        String cancelType = orderBean.cancel_type;
        if (cancelType != null && !cancelType.equals("")) {
            String ntype = orderBean.cancel_type;
            if (ntype != null) {
                if (ntype.contains("provider_agree")) {
                    // 同意取消订单
                    cancelMessage = "骑手同意取消订单!";
                    mainHandler.sendEmptyMessage(110);
                } else if (ntype.contains("provider_disagree")) { // 不同意取消订单
                    cancelMessage = "骑手不同意取消订单!";
                    mainHandler.sendEmptyMessage(111);
                } else if (ntype.equals("provider_apply")) {
                    cancelMessage = getResources().getString(R.string.orderdetail_seller_apply);
                    mainHandler.sendEmptyMessage(112);
                }
            }
        }

        updateSteps(orderBean.errand_status);// 更新状态等步骤进度
        // The rider location is requested for every status except "1", using the providerId set
        // above.
        if (!orderBean.errand_status.equals("1")) { // 当接单才去获取骑手位置
            loadShopLocation(providerId);
        }
    }

    /**
     * Builds a pop-up list of the given entries, anchored at the top bar. The listener receives
     * the tapped entry and its index.
     */
    private void showActionSheet(OrderPopupWindow.SelectListener listener, String... items) {
        OrderPopupWindow orderPopupWindow = new OrderPopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, listener);
        orderPopupWindow.addItems(items);
        orderPopupWindow.showAt(layoutTop);
    }

    private void registerOrderReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(dispatchAction);
        registerReceiver(orderReceiver, filter);
    }

    /**
     * orderReceiver reads this only inside onReceive, so declaring it below the receiver is
     * harmless. The receiver is registered after construction has set it.
     */
    private String dispatchAction = "DISPATCH_SENDORDER_WX";


    /**
     * Decodes the payload with the platform charset. Pushes for other orders are dropped after
     * parsing. The url decides auto-cancel (1999), platform cancel (110) or rider assignment (a
     * refetch), and cancel_type is handled as in showTaskInfo. Screen changes go through
     * mainHandler, so they run on its thread.
     */
    @Override
    public void onTransmitMessage(GTTransmitMessage msg) {
        //接收个推透传消息
        byte[] payload = msg.getPayload();
        if (payload != null) {
            String data = new String(payload);

            // buyOrderGtBean and errandStatus are overwritten before the order number is checked,
            // so a push for another order still changes them.
            buyOrderGtBean = JSON.parseObject(data, HelpBuyOrderGTBean.class);
            if (buyOrderGtBean.errand_status != null) {
                errandStatus = buyOrderGtBean.errand_status;
            }

            AppUtils.LogUtils.log("getDataFromGetuiListener - - - > " + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String orderno = jsonObject.getString("order_no");
                if (!orderId.equals(orderno)) return;

                String messageUrl = jsonObject.optString("url");
                cancelMessage = jsonObject.optString("inform_content");
                if (messageUrl.equals("errand.send.auto.cancel")) { // 自动取消
                    mainHandler.sendEmptyMessage(1999);
                }

                String orderStatus = jsonObject.optString("");
                if (orderStatus.equals("2") || orderStatus.equals("5")) {
                    //更改订单信息
                    mainHandler.sendEmptyMessage(101);
                }

                String notetype = jsonObject.optString("cancel_type");
                // A missing cancel_type gives "", which matches none of the checks below.
                if (notetype != null) {
                    if (notetype.contains("provider_agree")) { // 同意取消订单
                        mainHandler.sendEmptyMessage(110);
                    } else if (notetype.contains("provider_disagree")) { // 不同意取消订单
                        mainHandler.sendEmptyMessage(111);
                    } else if (notetype.equals("provider_apply")) {
                        mainHandler.sendEmptyMessage(112);
                    }
                }

                if (messageUrl.equals("errand.send.platform.cancel")) {
                    // 取消订单
                    mainHandler.sendEmptyMessage(110);
                }
                // 接单
                if (messageUrl.equals("errand.send.assign.provider.notice")) {
                    orderPresenter.fetchErrandTask(orderno);
                }
            } catch (Exception e) {
                AppUtils.LogUtils.log("" + e.getMessage());
            }
        }
    }

    @Override
    public void showErrorToast(String error) {
        // The presenter's error path. It closes any progress dialog and shows the message.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, error);
    }

    /**
     * 开始路线规划
     */
    public void planRoute(int type, int mode, LatLonPoint start, LatLonPoint end) {
        // A null start point stops planning with a toast. Only type 2 sends a query, a ride route
        // whose mode value is passed unchanged, and its result is delivered to
        // onRideRouteSearched.
        if (start == null) {
            ToastUtils.showShortToast(context, "定位中，稍后再试...");
            return;
        }
        if (end == null) {
            ToastUtils.showShortToast(context, "");
        }

        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);

        if (type == 2) {// 骑行路径规划
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, mode);
            routeSearch.calculateRideRouteAsyn(query);
        }

    }
}
