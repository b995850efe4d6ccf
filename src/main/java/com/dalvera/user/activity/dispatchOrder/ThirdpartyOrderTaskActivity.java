/*
 * Shows one errand-delivery order. It loads the order through CancelOrderPresenter and fills the
 * address, price, photo and progress-step views in showTaskInfo. It draws a riding route between
 * the order's start and end points on an AMap map and puts a marker image at the rider's reported
 * location. Push payloads in onTransmitMessage, and cancel states found in a loaded order, become
 * integer codes on messageHandler, which opens the matching dialog on the main thread. Tips go
 * through TipActivity or a custom-amount dialog, then onFeeAdded either shows the new amount
 * directly or hands off to PayUtils or the WeChat SDK. orderBean, errandStatus, stepTimes and the
 * two photo lists are shared state that each load, refresh or push overwrites.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务详情
 */
public class ThirdpartyOrderTaskActivity extends BaseActivity implements OrderDetailView2, View.OnClickListener, TransmitMessageListener, RouteSearch.OnRouteSearchListener {

    //第三方订单详情 需要一个用来显示骑手头像的地图

    private Context context;
    /**
     * Tip result parsed in onFeeAdded; startAlipay and payReceiver read order_amount from it
     * later, so both rely on onFeeAdded having run first.
     */
    private AddTipInfo addTipInfo;
    private TextView titleText;
    private RelativeLayout closeLayout;
    private RelativeLayout addTipLayout;
    private AMap aMap;
    private MapView mapView;
    private StepsView stepsView;
    private ProgressDialog progressDialog = null;
    private TextView moreText;
    private TextView orderNoText;
    private TextView createTimeText;
    private TextView commentText;
    private TextView startAddressText;
    private TextView endAddressText;
    private TextView locateText;
    private TextView serviceText;
    private TextView serviceGetTimeText;
    private TextView shopNameText;
    private TextView shopMobileText;
    private ImageView shopMobileIcon;
    private LinearLayout shopMobileLayout;
    private TextView moneyText;
    private TextView servicePriceText;
    private TextView confirmOrderText;
    private TextView cancelOrderText;
    /**
     * Status string of the order, set by showTaskInfo and overwritten by any push payload that
     * carries errand_status; showCancelOrderDialog and showMoreMenu switch on it.
     */
    private String errandStatus;
    /**
     * Order number from the "orderid" extra, sent as order_no in every request here and compared
     * against incoming push payloads to drop messages for other orders.
     */
    private String orderId;
    private TextView serviceTimeText;
    private RelativeLayout topLayout;
    private LinearLayout galraNixLayout;
    private LinearLayout orderDetailLayout;
    private RelativeLayout refreshLayout;
    private LinearLayout payTimeLayout;
    private TextView payTimeText;
    private TextView payTypeText;
    private TextView copyOrderNumText;
    private LinearLayout showRiderLayout;
    private LinearLayout realNameLayout;
    private LinearLayout healthLayout;
    private TextView levelText;
    private ImageView deliverymanAvatar;
    private TextView realNameText;
    private TextView healthText;
    private TextView bizNameText;

    /**
     * Expanded flags for the order-photo and signed-photo sections; each starts true, matching
     * visible sections, and is flipped on every toggle tap.
     */
    private Boolean displayExpanded = true;
    private Boolean receiveExpanded = true;
    private TextView displayToggle;
    private LinearLayout displayLayout;
    private LinearLayout receivePhotoLayout;
    private LinearLayout signedDisplayLayout;
    private LinearLayout signedPhotoLayout;
    private LinearLayout bakeToMeLayout;

    private TextView tipText1;
    private TextView tipText2;

    private RelativeLayout qibuLayout;
    private TextView qibuText;
    private TextView qibuPriceText;

    private RelativeLayout lichengLayout;
    private TextView lichengText;
    private TextView lichengPriceText;

    private RelativeLayout weightLayout;
    private TextView weightText;
    private TextView weightPriceText;

    private RelativeLayout bulkLayout;
    private TextView bulkText;
    private TextView bulkPriceText;

    private RelativeLayout premiumLayout;
    private TextView premiumPriceText;
    private TextView premiumText;

    private TextView discountText;
    private RelativeLayout discountLayout;

    private RelativeLayout dispatchLayout;
    private TextView dispatchText;

    private RelativeLayout feeLayout;
    private TextView feeText;

    private TextView ruleText;

    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView receiveImage;

    /**
     * Order photos parsed in showTaskInfo; only the first three are ever displayed, one per
     * ImageView.
     */
    private List<UploadPhoto> orderImages = new ArrayList<>();
    /**
     * Signature photos, replaced by showTaskInfo or refreshOrder; only element 0 is displayed or
     * opened.
     */
    private List<UploadPhoto> signedPhotos = new ArrayList<>();

    private TextView receiveDisplayToggle;
    private SmartRefreshLayout refreshLayoutSmart;
    private SwipeBackLayout swipeBackLayout;
    private IWXAPI wxApi;
    private PayReq payReq;
    /**
     * Broadcast action payReceiver is registered for; the amount text is refreshed when it
     * arrives.
     */
    private String payResultAction = "DISPATCH_SENDORDER_WX";
    private String serviceTel;
    /**
     * Latest order parsed by showTaskInfo; the tip, cancel and push handling read payment type,
     * order number and rider fields from it, so it must be loaded before those taps.
     */
    private HelpSendOrderTaskBean orderBean;
    /**
     * Last push payload parsed in onTransmitMessage; message 101 reads the rider's name, mobile,
     * status and task time from it.
     */
    private HelpBuyOrderGTBean buyOrderInfo;
    private SetOrderDialog waitingDialog;
    private CancelOrderPresenter orderRequest;
    private HelpSendOrderTaskBean providerDetailBean;
    private Marker providerMarker = null;
    private LatLonPoint providerPoint;
    private AMapLocationUtils locationUtils;
    /**
     * Text shown by the cancel dialogs of messages 110 and 111; it must be set before the message
     * is sent, because the handler reads it when the message runs.
     */
    private String informContent;
    private OtherTipPrice tipDialog;
    private WorkFinishedDialog workFinishedDialog;

    private RouteSearch routeSearch;
    private RideRouteResult rideRouteResult;
    /**
     * Start and end points of the order, built from its [longitude, latitude] arrays;
     * fetchPriceDetail and planRoute need startPoint to be set.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    private HelpWorkCalulation workCalculation;
    /**
     * Set only by the rule link, so the price-detail page opens only when the user asked for it;
     * reset after a successful price reply.
     */
    private boolean openDetailOnPrice = false;
    private String extraType;

    /**
     * Tip amount as a string; payWeChat converts it to cents, so it must hold a number by then.
     */
    private String tipPrice;

    /**
     * Four labels and four times for the four progress steps; index 0 is publishing and indexes
     * 1–3 are filled from robbed, begin and finish times, and updateSteps maps statuses onto these
     * indexes.
     */
    private final String[] stepNames = {"", "", "", ""};
    /**
     * Rider id, required by the "back to me" tap and by loadProviderLocation; the tap refuses to
     * act while it is null or empty.
     */
    private String providerId = "";
    private String providerSex;

    private final String[] stepTimes = {"", "", "", ""};
    /**
     * Raw JSON of the signature photo list from the last refresh; refreshProviderOrder shows the
     * photo only when it differs from "[]".
     */
    private String photoSigningIds = "";

    /**
     * Most recent own location; each location update also recentres the map on it at zoom 16.
     */
    private LatLng currentLatLng;


    private RelativeLayout locationLayout;
    private String providerMobile;
    /**
     * Records whether the user agreed to the rider's cancel request, so onCancelFlowSuccess closes
     * the screen only after an agreement.
     */
    private boolean cancelAgreed;
    /**
     * Task returned by refreshOrder; refreshHandler redraws from it only when it is non-null.
     */
    private HelpSendOrderTaskBean refreshedTaskBean;

    /**
     * Created on the main thread with the activity, so every dialog shown below runs on the UI
     * thread even when the message was sent from a push callback.
     */
    private Handler messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Automatic cancellation: reuses waitingDialog and routes its confirm button
                    // to onClick, where R.id.order_confirm closes the screen.
                    case 1999:
                        waitingDialog.showDialog();
                        waitingDialog.topText1.setText("订单超过30分钟没小帮接\n" + "已自动取消");
                        waitingDialog.confirmButton.setOnClickListener(ThirdpartyOrderTaskActivity.this);
                        break;
                    // Cancellation accepted: the single-button dialog posts an EventBus event and
                    // returns to LegworkActivity if it is in the stack, else finishes.
                    case 110:      // 订单已取消
                        TwoLineOrderDialog dialog = new TwoLineOrderDialog(ThirdpartyOrderTaskActivity.this, true);
                        dialog.topText.setText(informContent);
                        dialog.showDialog();
                        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EventBus.getDefault().post(new MessageEvent(2012));
                                backToLegwork();
                            }
                        });
                        break;
                    // Cancellation refused: the left button calls the stored service number; the
                    // right button sends cancelFlow with an empty answer behind a spinner.
                    case 111:      // 蜂骑不同意取消  联系客服 不联系客服
                        new OrderMessageDialog(ThirdpartyOrderTaskActivity.this, informContent,
                                getString(R.string.contact_customer_service), getString(R.string.notcontact_customer_service), new OrderMessageDialog.ButtonListener() {
                            @Override
                            public void onLeftClick() {
                                callPhone(serviceTel);
                            }

                            @Override
                            public void onRightClick() {
                                Buffer_CircleDialog.showProgress(ThirdpartyOrderTaskActivity.this,"", true, null);
                                orderRequest.cancelFlow(orderId,"");
                            }
                        }).show();
                        break;
                    // Cancellation requested by the other side: "yes" is sent only on agree, and
                    // cancelAgreed records the choice for onCancelFlowSuccess.
                    case 112:      // 请求取消订单 同意 不同意
                        new OrderMessageDialog(ThirdpartyOrderTaskActivity.this, getString(R.string.orderdetail_seller_apply),
                                getString(R.string.orderdetail_agree), getString(R.string.orderdetail_disagree),
                                new OrderMessageDialog.ButtonListener() {
                                    @Override
                                    public void onLeftClick() {
                                        cancelAgreed = true;
                                        Buffer_CircleDialog.showProgress(ThirdpartyOrderTaskActivity.this,"", true, null);
                                        orderRequest.cancelFlow(orderId,"yes");
                                    }

                                    @Override
                                    public void onRightClick() {
                                        cancelAgreed = false;
                                        orderRequest.cancelFlow(orderId,"");
                                    }
                                }).show();
                        break;
                    // Rider update from a push: reloads the full order, copies rider name and
                    // mobile from the payload, stores the task time in the step that matches the
                    // status (2→1, 4→2, 5→3), then redraws the steps.
                    case 101:   // 蜂骑接单或订单状态更新
                        buyOrderInfo.errand_status.equals("3");
                        // The reload replies through showTaskInfo, which rewrites every field set
                        // below, so these assignments only bridge the wait.
                        orderRequest.loadTaskInfo(orderId);
                        providerMobile = buyOrderInfo.provider_mobile;
                        tipText1.setText("");
                        tipText2.setText("蜂骑正在为你服务，请耐心等候！");
                        shopNameText.setText(buyOrderInfo.provider_name);
                        shopMobileText.setText(buyOrderInfo.provider_mobile);
                        locationLayout.setVisibility(View.VISIBLE);
                        if (orderBean.service_time_text != null) {
                            serviceTimeText.setText(orderBean.service_time_text);
                        }
                        providerId = orderBean.provider_id;
                        providerSex = orderBean.provider_sex;
                        showRiderLayout.setVisibility(View.VISIBLE);
                        if (buyOrderInfo.errand_status.equals("2")) {
                            stepTimes[1] =  buyOrderInfo.task_time ;
                        } else if (buyOrderInfo.errand_status.equals("4")) {
                            stepTimes[2] =  buyOrderInfo.task_time ;
                        } else if (buyOrderInfo.errand_status.equals("5")) {
                            stepTimes[3] =  buyOrderInfo.task_time ;
                        }
                        updateSteps(buyOrderInfo.errand_status);
                        break;
                }
            }
        };
    /**
     * Main-thread handler for code 2019 from refreshOrder, so the network callback's parsed task
     * is applied to views on the UI thread.
     */
    private Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 2019){
                if (refreshedTaskBean != null) {
                    refreshProviderOrder();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads the service number, creates the presenter, draws the step view at step 0 with blank
     * names and times, and starts location updates that recentre the map.
     */
    @Override
    protected void initData() {
        // Service number from preferences; the dialogs and "no" button call it, and callPhone does
        // nothing when it is empty.
        serviceTel = AppUtils.PrefsHelper.getString("service_tel","");
        extraType = getIntent().getStringExtra("");
        // The presenter gets this activity as its view; the OrderDetailView2 methods below dismiss
        // the progress opened before each request.
        orderRequest = new CancelOrderPresenter(this);
        // 0 % 4 is 0, so the view starts on the first step.
        stepsView.setCurrentStep(0 % stepNames.length);
        stepsView.setStepNames(stepNames);
        stepsView.setStepTimes(stepTimes);
        stepsView.redraw();
        //自己地点定位
        locationUtils = new AMapLocationUtils(getApplicationContext());
        // Each location fix moves the camera to the new position; errors and reverse-geocode
        // results are ignored.
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener mListener,String result) {
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16f));
            }

            @Override
            public void onError(String errorInfo) {

            }

            @Override
            public void onRegeocodeResult(RegeocodeResult result, String errorInfo) {

            }
        });
    }

    /**
     * Registers the activity with App.helper, enables swipe-back from the left edge, finds all
     * views, reads the order id and sets up the WeChat API and pay receiver.
     */
    @Override
    protected void initView() {
        // Pairs with removeActivity in onDestroy; backToLegwork relies on this registry to find
        // LegworkActivity.
        App.helper.addActivity(this);
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // Must run before listener() sends loadTaskInfo, which uses this id.
        orderId = getIntent().getStringExtra("orderid");

        closeLayout = (RelativeLayout)findViewById(R.id.rl_closse);
        titleText = (TextView)findViewById(R.id.tv_title);
        addTipLayout = (RelativeLayout)findViewById(R.id.rl_work_order_add_tip);
        stepsView = (StepsView)findViewById(R.id.stepsView);
        moreText = (TextView)findViewById(R.id.tv_more);
        orderNoText = (TextView)findViewById(R.id.tv_order_no);
        createTimeText = (TextView)findViewById(R.id.tv_order_create_time);
        commentText = (TextView)findViewById(R.id.tv_order_conment);
        startAddressText = (TextView)findViewById(R.id.tv_star_address);
        endAddressText = (TextView)findViewById(R.id.tv_end_address);
        locateText = (TextView)findViewById(R.id.tv_locate);
        serviceText = (TextView)findViewById(R.id.tv_service);
        serviceGetTimeText = (TextView)findViewById(R.id.tv_service_gettime);
        shopNameText = (TextView)findViewById(R.id.tv_order_shops);
        shopMobileText = (TextView)findViewById(R.id.tv_shop_mobile);
        shopMobileIcon = (ImageView)findViewById(R.id.img_shop_mobile);
        shopMobileLayout = (LinearLayout)findViewById(R.id.ll_shop_mobile);
        showRiderLayout = (LinearLayout)findViewById(R.id.ll_show_rider);
        realNameLayout = (LinearLayout)findViewById(R.id.ll_real);
        healthLayout = (LinearLayout)findViewById(R.id.ll_health);
        levelText = (TextView)findViewById(R.id.tv_level);
        deliverymanAvatar = (ImageView)findViewById(R.id.iv_diliveryman);
        realNameText = (TextView)findViewById(R.id.tv_real_name);
        healthText = (TextView)findViewById(R.id.tv_health);
        servicePriceText = (TextView)findViewById(R.id.tv_service_price);
        confirmOrderText = (TextView)findViewById(R.id.tv_comform_order);
        moneyText = (TextView)findViewById(R.id.tv_order_money);
        serviceTimeText = (TextView)findViewById(R.id.tv_work_order_service_time);
        cancelOrderText = (TextView)findViewById(R.id.tv_cancel_order);
        tipText1 = (TextView)findViewById(R.id.tv_text1);
        tipText2 = (TextView)findViewById(R.id.tv_text2);
        locationLayout = (RelativeLayout)findViewById(R.id.tv_location);
        bizNameText = (TextView)findViewById(R.id.tv_biz_name);
        refreshLayoutSmart = (SmartRefreshLayout)findViewById(R.id.mRefreshLayout);
        // Only pull-to-refresh is used; finishRefresh still handles a load-more state.
        refreshLayoutSmart.setEnableLoadMore(false);
        bakeToMeLayout = (LinearLayout)findViewById(R.id.ll_bake_to_me);
        ruleText = (TextView)findViewById(R.id.tv_rule);
        payTimeText = (TextView)findViewById(R.id.tv_pay_time);
        payTypeText = (TextView)findViewById(R.id.tv_goods_paytype);
        refreshLayout = (RelativeLayout)findViewById(R.id.rl_refresh);

        qibuLayout = (RelativeLayout)findViewById(R.id.rl_qibu);
        qibuText = (TextView)findViewById(R.id.qibu_text);
        qibuPriceText = (TextView)findViewById(R.id.tv_qibu_price);

        lichengLayout = (RelativeLayout)findViewById(R.id.rl_licheng);
        lichengText = (TextView)findViewById(R.id.licheng_text);
        lichengPriceText = (TextView)findViewById(R.id.tv_licheng_price);

        weightLayout = (RelativeLayout)findViewById(R.id.rl_weight);
        weightText = (TextView)findViewById(R.id.tv_weight);
        weightPriceText = (TextView)findViewById(R.id.tv_weight_price);

        bulkLayout = (RelativeLayout)findViewById(R.id.rl_bulk);
        bulkText = (TextView)findViewById(R.id.tv_bulk);
        bulkPriceText = (TextView)findViewById(R.id.tv_bulk_price);

        premiumLayout = (RelativeLayout)findViewById(R.id.rl_premium);
        premiumPriceText = (TextView)findViewById(R.id.tv_premium_price);
        premiumText = (TextView)findViewById(R.id.premium_text);

        discountText = (TextView)findViewById(R.id.tv_discount);
        discountLayout = (RelativeLayout)findViewById(R.id.rl_discount);

        dispatchLayout = (RelativeLayout)findViewById(R.id.rl_dispatch);
        dispatchText = (TextView)findViewById(R.id.tv_dispatch);

        feeLayout = (RelativeLayout)findViewById(R.id.rl_fee);
        feeText = (TextView)findViewById(R.id.tv_fee);
        ruleText = (TextView)findViewById(R.id.tv_rule);
        image1 = (ImageView)findViewById(R.id.img_1);
        image2 = (ImageView)findViewById(R.id.img_2);
        image3 = (ImageView)findViewById(R.id.img_3);

        displayToggle = (TextView)findViewById(R.id.tv_display);
        displayLayout = (LinearLayout)findViewById(R.id.ll_display);
        receivePhotoLayout = (LinearLayout)findViewById(R.id.ll_receive_photo);
        receiveImage = (ImageView)findViewById(R.id.img_receive);
        signedDisplayLayout = (LinearLayout)findViewById(R.id.ll_signed_display);
        receiveDisplayToggle = (TextView)findViewById(R.id.tv_receive_display);
        signedPhotoLayout = (LinearLayout)findViewById(R.id.ll_signed_photo);

        topLayout = (RelativeLayout)findViewById(R.id.layout_top);
        galraNixLayout = (LinearLayout)findViewById(R.id.ll_galranix);
        orderDetailLayout = (LinearLayout)findViewById(R.id.ll_order_detail);
        payTimeLayout = (LinearLayout)findViewById(R.id.ll_pay_time);
        copyOrderNumText = (TextView)findViewById(R.id.tv_copy_order_num);

        // Reused by message 1999 for the auto-cancel notice.
        waitingDialog = new SetOrderDialog(this, false);
        new SounceUtils(this);
        //微信支付
        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.registerApp("");
        // Pairs with unregisterReceiver in onDestroy; without it the amount would not refresh
        // after a WeChat payment broadcast.
        registerPayReceiver();
    }

    /**
     * Starts the first order load behind a spinner and wires every clickable view, including
     * dialog buttons later, to onClick.
     */
    @Override
    protected void listener() {
        // Closed by showTaskInfo on success or showErrorToast on failure.
        Buffer_CircleDialog.showProgressWithTouch(this,"",true, false, null);
        orderRequest.loadTaskInfo(orderId);
        closeLayout.setOnClickListener(this);
        moreText.setOnClickListener(this);
        bakeToMeLayout.setOnClickListener(this);
        shopMobileLayout.setOnClickListener(this);
        showRiderLayout.setOnClickListener(this);
        addTipLayout.setOnClickListener(this);
        confirmOrderText.setOnClickListener(this);
        cancelOrderText.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);

        displayToggle.setOnClickListener(this);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        receiveDisplayToggle.setOnClickListener(this);
        receiveImage.setOnClickListener(this);
        copyOrderNumText.setOnClickListener(this);


        // Pull-to-refresh calls refreshOrder, which ends the refresh animation in both its success
        // and error paths.
        refreshLayoutSmart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshOrder();
            }
        });

    }

    /**
     * Handles the TipActivity reply: "-1" opens the custom tip dialog, any other amount goes
     * straight to addFee.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3001 is the request code used by the add-tip tap; 3002 is the result code this screen
        // accepts from TipActivity.
        if (requestCode == 3001 && resultCode == 3002) {
            tipPrice = data.getStringExtra("");
            // The custom dialog's submit button is wired to onClick, where R.id.btn_submit reads
            // the typed amount and sends addFee.
            if (tipPrice.equals("-1")) {
                tipPrice = "0";
                tipDialog = new OtherTipPrice(this);
                tipDialog.show();
                tipDialog.submitButton.setOnClickListener(this);
            } else {
                // onFeeAdded receives the reply and chooses the payment path.
                Buffer_CircleDialog.showProgressWithTouch(this,"",true, false, null);
                orderRequest.addFee(orderId,tipPrice);
            }
        }
    }

    /**
     * Finishes explicitly after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * One listener for the screen's views and for buttons inside dialogs this activity creates,
     * told apart by view id.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        // Built for every tap; only the photo cases start it, each with a one-URL list and
        // position 0.
        Intent photoIntent = new Intent(this, PhotoViewActivity.class);
        ArrayList<String> stringList = new ArrayList<>();
        stringList.clear();
        switch (view.getId()) {
            case R.id.rl_closse:
                finish();
                break;
            // TipActivity receives the order's payment type and answers through onActivityResult
            // with request code 3001.
            case R.id.rl_work_order_add_tip:
                Intent addTipIntent = new Intent(this, TipActivity.class);
                addTipIntent.putExtra("Pay_type", orderBean.payment_type);
                startActivityForResult(addTipIntent, 3001);
                break;
            // Confirmation dialog whose yes and no buttons come back here as R.id.btn_yes and
            // R.id.btn_no.
            case R.id.tv_comform_order:
                workFinishedDialog = new WorkFinishedDialog(this);
                workFinishedDialog.showDialog();
                workFinishedDialog.contentText.setText(getString(R.string.orderdetail_confirm_receipt));
                workFinishedDialog.noButton.setOnClickListener(this);
                workFinishedDialog.yesButton.setText("");
                workFinishedDialog.yesButton.setOnClickListener(this);
                break;
            // Confirm button of waitingDialog after an automatic cancellation: closes the dialog
            // and the screen.
            case R.id.order_confirm:
                waitingDialog.dismissDialog();
                finish();
                break;
            case R.id.tv_cancel_order:
                showCancelOrderDialog();
                break;
            case R.id.tv_more:
                showMoreMenu();
                break;
            case R.id.tv_service:
                intent = new Intent();
                intent.setClass(ThirdpartyOrderTaskActivity.this, CommonProblemActivity.class);
                startActivity(intent);
                break;
            // Opens the first order photo if any exist.
            case R.id.img_1:
                if (orderImages.size() > 0) {
                    String url1 = orderImages.get(0).url;
                    stringList.add(url1);
                    photoIntent.putExtra("pictureList", stringList);
                    photoIntent.putExtra("position", 0);
                    startActivity(photoIntent);
                }
                break;
            // With 2 or 3 photos opens photo index 1; with one photo the tap does nothing.
            case R.id.img_2:
                if (orderImages.size() == 2 || orderImages.size() == 3) {
                    String url2 = orderImages.get(1).url;
                    stringList.add(url2);
                    photoIntent.putExtra("pictureList", stringList);
                    photoIntent.putExtra("position", 0);
                    startActivity(photoIntent);
                }
                break;
            // Opens photo index 2 only when exactly three photos exist.
            case R.id.img_3:
                if (orderImages.size() == 3) {
                    String url3 = orderImages.get(2).url;
                    stringList.add(url3);
                    photoIntent.putExtra("pictureList", stringList);
                    photoIntent.putExtra("position", 0);
                    startActivity(photoIntent);
                }
                break;
            // Hides or shows the order-photo section and swaps the arrow, then flips the flag so
            // the next tap does the opposite.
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
            case R.id.tv_receive_display:
                if (receiveExpanded){
                    signedDisplayLayout.setVisibility(View.GONE);
                    receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_down);
                }else {
                    signedDisplayLayout.setVisibility(View.VISIBLE);
                    receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_up);
                }
                receiveExpanded = !receiveExpanded;
                break;
            // Calls the rider's mobile, or shows a toast and stops when it is empty.
            case R.id.ll_shop_mobile:
                if (TextUtils.isEmpty(providerMobile)) {
                    ToastUtils.showShortToast(this, "电话号码为空!");
                    return;
                }
                callPhone(providerMobile);
                break;
            // Submit of the custom tip dialog; an empty amount keeps the dialog open with a toast.
            case R.id.btn_submit:
                tipPrice = tipDialog.getPrice();
                if (TextUtils.isEmpty(tipPrice)) {
                    ToastUtils.showShortToast(this, "小费不能为空!");
                    return;
                }
                tipDialog.dismiss();
                Buffer_CircleDialog.showProgressWithTouch(this,"",true, false, null);
                orderRequest.addFee(orderId,tipPrice);
                break;
            // Reloads the rider's position for the map, refusing without a rider id.
            case R.id.ll_bake_to_me:
                if(providerId == null || providerId.equals("")){
                    ToastUtils.showShortToast(this,"");
                    return;
                }
                loadProviderLocation(providerId);
                break;
            // Requests the price rules and opens the detail page when the reply arrives.
            case R.id.tv_rule:
                openDetailOnPrice = true;
                fetchPriceDetail();
                break;
            // Yes of the confirm-receipt dialog: sends confirmOrder, answered by onConfirmSuccess.
            case R.id.btn_yes:
                workFinishedDialog.dismissDialog();
                Buffer_CircleDialog.showProgress(this,"", true, null);
                orderRequest.confirmOrder(orderId);
                break;
            // No of the confirm-receipt dialog: calls the stored service number.
            case R.id.btn_no:
                workFinishedDialog.dismissDialog();
                callPhone(AppUtils.PrefsHelper.getString("service_tel",""));
                break;
            case R.id.rl_refresh:
                refreshLayoutSmart.autoRefresh();
                break;
            // Opens the first signature photo; it is visible only after showTaskInfo or
            // refreshProviderOrder has filled signedPhotos.
            case R.id.img_receive:
                stringList.add(signedPhotos.get(0).url);
                photoIntent.putExtra("pictureList", stringList);
                photoIntent.putExtra("position", 0);
                startActivity(photoIntent);
                break;
            case R.id.ll_show_rider:
                Intent intent1 = new Intent();
                intent1.putExtra("order_no",orderId);
                intent1.setClass(ThirdpartyOrderTaskActivity.this, HealthCardActivity.class);
                startActivity(intent1);
                break;
            // Copies the order id as plain text; nothing happens when the clipboard service is
            // unavailable.
            case R.id.tv_copy_order_num:
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(null, orderId);
                    clipboard.setPrimaryClip(clip);
                    ToastUtils.showShortToast(this,"");
                }
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_thirdparty_order_task_new;
    }
    //地图加载
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs the base setup, then attaches the MapView lifecycle and route search; the lookup
        // after super.onCreate needs the layout to be in place by then.
        super.onCreate(savedInstanceState);
        //获取地图控件引用
        mapView = (MapView) findViewById(R.id.mMapView);
        // MapView needs every lifecycle callback forwarded; onResume, onPause and onDestroy below
        // do the same.
        mapView.onCreate(savedInstanceState);
        //获取地图
        aMap = mapView.getMap();
        // After the first layout pass, hides child 1 of the map's first child view and removes
        // itself, so this runs once.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup zoomContainer = (ViewGroup) mapView.getChildAt(0);
                zoomContainer.getChildAt(1).setVisibility(View.GONE);
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        initRouteSearch();
    }

    /**
     * Draws the first riding path of a successful search; any other error code is shown as a toast
     * with its number.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        dismissProgress();
        // Clears every overlay on the map, including a rider marker added by loadProviderLocation,
        // so whichever of the two async results arrives last decides what remains drawn.
        aMap.clear();
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    rideRouteResult = result;
                    RidePath ridePath = rideRouteResult.getPaths().get(0);
                    if(ridePath == null) {
                        return;
                    }
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                            this, aMap, ridePath,
                            rideRouteResult.getStartPos(),
                            rideRouteResult.getTargetPos());
                    // Node icons are hidden, old route lines are removed, the route is drawn,
                    // fitted to the screen and then set to zoom 16.
                    rideRouteOverlay.setNodeIconVisible(false);
                    rideRouteOverlay.removeFromMap();
                    String mode = "136";
                    rideRouteOverlay.drawRoute(mode);
                    rideRouteOverlay.zoomToSpan();
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                } else if (result != null && result.getPaths() == null) {
                    ToastUtils.showShortToast(context,"未找到路线规划");
                }
            } else {
                ToastUtils.showShortToast(context,"未找到路线规划");
            }
        } else {
            ToastUtils.showShortToast(getApplicationContext(),String.valueOf(errorCode));
        }

    }

    /**
     * Releases the map, location updates, the pay receiver, the push listener and pending dialog
     * messages, and removes this activity from App.helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        locationUtils.stopLocation();
        // Matches registerReceiver in registerPayReceiver.
        unregisterReceiver(payReceiver);
        GeTuiListenerHolder.clearListener(this);
        // Drops queued dialog codes so no dialog opens on a destroyed activity.
        messageHandler.removeCallbacksAndMessages(null);
        App.helper.removeActivity(this);
    }

    /**
     * Resumes the map and gives GeTuiListenerHolder this activity on every resume; the listener is
     * cleared in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        new GeTuiListenerHolder(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Starts payment with the server's order string and listens for the result code; every branch
     * hops to the UI thread, dismisses the spinner and shows a toast.
     */
    private void startAlipay(String json){
        PayUtils.pay2(this, json);
        // The listener is set right after pay2 returns; results are read only through it.
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String resultStatus) {
                // On "9000" the amount text is updated from addTipInfo, which onFeeAdded set
                // before calling here.
                if ("9000".equals(resultStatus)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(getLActivity(),"");
                            moneyText.setText(""+addTipInfo.order_amount);
                        }
                    });
                } else if (resultStatus.equals("6001")) {
                    // On "6001" only a cancelled-by-user toast is shown and the amount stays
                    // unchanged.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showShortToast(ThirdpartyOrderTaskActivity.this,"用户中途取消");
                        }
                    });
                } else {
                    // Any other status only closes the spinner and shows a toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(getLActivity(),"");
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the rider's location by id, puts a marker image at that point and shows the rider's
     * address; a non-zero code is logged to the server and toasted as rider offline.
     */
    private void loadProviderLocation(String shopsId) {

        Map<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key","0"));
        params.put("shops_id", shopsId);
        // Final so the error branch can log the URL together with the parameters.
        final String url = ApiConfig.apiV1 + "map/get-shops-location";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    // Reads "code" and "message"; a missing key throws JSONException, which is
                    // caught and only printed.
                    String code = new JSONObject(response).getString("code");
                    String message = new JSONObject(response).getString("message");
                    if (code.equals("0")) {
                        if (providerMarker != null) {
                            providerMarker.remove();
                        }
                        // The data object is parsed with fastjson into the same bean type as the
                        // order.
                        providerDetailBean = JSON.parseObject(new JSONObject(response).getString("data"), HelpSendOrderTaskBean.class);
                        String location = providerDetailBean.provider_location;
                        JSONArray jsonArray = new JSONArray(location);
                        // The location arrives as [longitude, latitude] while LatLonPoint takes
                        // latitude first, so "[116.4,39.9]" gives LatLonPoint(39.9, 116.4).
                        providerPoint = new LatLonPoint(jsonArray.getDouble(1),jsonArray.getDouble(0));
                        // The image is fetched at 102×115 pixels and the marker is added only once
                        // Glide delivers the bitmap, so it appears after the address text is set.
                        Glide.with(ThirdpartyOrderTaskActivity.this)
                                .asBitmap()
                                .load(providerSex)
                                .into(new SimpleTarget<Bitmap>(102, 115) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        final BitmapDescriptor bitmapDescriptor =
                                                BitmapDescriptorFactory.fromBitmap(resource);
                                        MarkerOptions markerOption = new MarkerOptions()
                                                .position(CoordinateUtils.toLatLng(providerPoint))
                                                .icon(bitmapDescriptor)
                                                .zIndex(0f).draggable(true);
                                        aMap.addMarker(markerOption);
                                    }
                                });
                        locateText.setText(providerDetailBean.provider_address);
                    } else {
                        // Uploads request and response for diagnosis before telling the user.
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                        ToastUtils.showShortToast(ThirdpartyOrderTaskActivity.this, "当前蜂骑不在线！");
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
     * 配送员健康卡信息
     */
    private void loadProviderInfo(String code){
        // Loads the rider's level, gender icon and certificate lines for the rider card: gender 0
        // gets the female icon and any other value the male one; one certificate shows only the
        // real-name row, two or more show both rows, none hides both.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key","0"));
        params.put("api_version","1.0");
        params.put("order_no",code);
        String url = ApiConfig.apiV1 + "order/get-shops-detail";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    HealthDataBean healthDataBean = JSON.parseObject(response, HealthDataBean.class);
                    // Only code 0 changes the views; fastjson parse errors are caught and ignored.
                    if (healthDataBean.getCode() == 0){
                        String level = healthDataBean.getData().getProvider_level();
                        levelText.setText(level + "");
                        if (healthDataBean.getData().getSex() == 0){
                            deliverymanAvatar.setImageResource(R.drawable.female_head_icon);
                        }else {
                            deliverymanAvatar.setImageResource(R.drawable.male_head_icon);
                        }
                        List<String> certInfo = healthDataBean.getData().getCertInfo();
                        if (certInfo.size()>0){
                            if (certInfo.size() == 1){
                                realNameLayout.setVisibility(View.VISIBLE);
                                healthLayout.setVisibility(View.GONE);
                                realNameText.setText(""+healthDataBean.getData().getCertInfo().get(0));
                            }else {
                                realNameText.setText(""+healthDataBean.getData().getCertInfo().get(0));
                                healthText.setText(""+healthDataBean.getData().getCertInfo().get(1));
                                realNameLayout.setVisibility(View.VISIBLE);
                                healthLayout.setVisibility(View.VISIBLE);
                            }
                        }else{
                            realNameLayout.setVisibility(View.GONE);
                            healthLayout.setVisibility(View.GONE);
                        }
                    }
                }catch (com.alibaba.fastjson.JSONException e){

                }
            }
            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Maps a status onto a step index and redraws the step view: "1"→0, "2" or "3"→1, "4"→2, "5"
     * or "6"→3; an unknown status falls back to 0, so "3" draws step 1 and "9" draws step 0.
     */
    private void updateSteps(String keyStatus){
        int index = 0;
        if (keyStatus.equals("1")) {
            index = 0;
        } else if (keyStatus.equals("2") || keyStatus.equals("3")) {
            index = 1;
        } else if (keyStatus.equals("4")) {
            index = 2;
        } else if (keyStatus.equals("5") || keyStatus.equals("6")) {
            index = 3;
        }
        // An empty status returns without redrawing, leaving the previous step shown.
        if (keyStatus == null || TextUtils.isEmpty(keyStatus)) {
            return;
        }
        // The modulo keeps the index inside the four steps.
        stepsView.setCurrentStep(index % stepNames.length);
        stepsView.setStepNames(stepNames);
        stepsView.setStepTimes(stepTimes);
        stepsView.redraw();
    }

    /**
     * Confirmation showing the service number; only the right button places the call.
     */
    private void showServicePhoneDialog(){
        new OrderMessageDialog(this, getString(R.string.service_phone)+serviceTel, getString(R.string.cancel), getString(R.string.sure),
                new OrderMessageDialog.ButtonListener() {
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
     * Asks before cancelling: status "1" uses the not-yet-taken text, every other status the
     * already-taken text; the right button sends cancelOrder, answered by onCancelSuccess.
     */
    private void showCancelOrderDialog(){
        StringBuffer content = new StringBuffer();
        StringBuffer cancelText = new StringBuffer();
        StringBuffer confirmText = new StringBuffer();
        switch (errandStatus) {
            case "1":
                content.append(getString(R.string.orderdetail_order_ready));
                cancelText.append(getString(R.string.orderdetail_wait));
                confirmText.append(getString(R.string.orderdetail_quit));
                break;
            case "2":
                content.append(getString(R.string.orderdetail_order_already));
                cancelText.append(getString(R.string.orderdetail_wait));
                confirmText.append(getString(R.string.orderdetail_quit));
                break;
            case "3":
                content.append(getString(R.string.orderdetail_order_already));
                cancelText.append(getString(R.string.orderdetail_wait));
                confirmText.append(getString(R.string.orderdetail_quit));
                break;
            case "4":
                content.append(getString(R.string.orderdetail_order_already));
                cancelText.append(getString(R.string.orderdetail_wait));
                confirmText.append(getString(R.string.orderdetail_quit));
                break;
            case "7":
                content.append(getString(R.string.orderdetail_order_already));
                cancelText.append(getString(R.string.orderdetail_wait));
                confirmText.append(getString(R.string.orderdetail_quit));
                break;
            default:
                content.append(getString(R.string.orderdetail_order_already));
                cancelText.append(getString(R.string.orderdetail_wait));
                confirmText.append(getString(R.string.orderdetail_quit));
                break;
        }
        Dialog cancelOrderDialog = new OrderMessageDialog(this,content.toString(), cancelText.toString(), confirmText.toString(),
                new OrderMessageDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {

                    }
                    @Override
                    public void onRightClick() {
                        Buffer_CircleDialog.showProgress(ThirdpartyOrderTaskActivity.this,"", true, null);
                        orderRequest.cancelOrder(orderBean.order_no);
                    }
                });
        // Not cancelable, so only the two buttons close it.
        cancelOrderDialog.setCancelable(false);
        cancelOrderDialog.show();
    }

    /**
     * Applies the task from refreshOrder: service time, payable amount, all four step times, the
     * signature photo when status is "5" and photos exist, then the step view.
     */
    private void refreshProviderOrder() {
        serviceTimeText.setText(refreshedTaskBean.service_time_text);
        moneyText.setText("" + refreshedTaskBean.amount_payable);
        stepTimes[0] =  refreshedTaskBean.publish_time ;
        stepTimes[1] =  refreshedTaskBean.robbed_time ;
        stepTimes[2] =  refreshedTaskBean.begin_time ;
        stepTimes[3] =  refreshedTaskBean.finish_time ;
        // Needs signedPhotos to be non-empty; refreshOrder fills it whenever the raw list is not
        // "[]".
        if (refreshedTaskBean.errand_status.equals("5") && !photoSigningIds.equals("[]")) {
            signedPhotoLayout.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImageWithPlaceholder(signedPhotos.get(0).url, receiveImage, this, R.drawable.personal_center_gr);
        }
        updateSteps(refreshedTaskBean.errand_status);
    }

    /**
     * Ends whichever animation is running; when neither is, nothing is called.
     */
    private void finishRefresh() {
        if (refreshLayoutSmart.isRefreshing()) {
            refreshLayoutSmart.finishRefresh();
        } else if (refreshLayoutSmart.isLoading()) {
            refreshLayoutSmart.finishLoadMore();
        }
    }

    /**
     * Only the dialog from showProgress is closed here; Buffer_CircleDialog spinners are closed
     * separately.
     */
    private void dismissProgress(){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    //微信回调
    private void registerPayReceiver(){
        // Listens only for payResultAction; payReceiver matches the action again before acting.
        IntentFilter filter = new IntentFilter();
        filter.addAction(payResultAction);
        registerReceiver(payReceiver,filter);
    }

    /**
     * After the pay broadcast, waits 500 ms on a new main-thread handler and then shows
     * addTipInfo.order_amount, so onFeeAdded must have run before the broadcast.
     */
    private BroadcastReceiver payReceiver = new  BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(payResultAction)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moneyText.setText(""+addTipInfo.order_amount);
                    }
                }, 500);
            }
        }
    };

    /**
     * Turns off zoom buttons, the location button and the own-location layer, and creates the
     * route search that calls onRideRouteSearched.
     */
    private void initRouteSearch(){
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        aMap.setMyLocationType(1);
        //定位的小图标 默认是蓝色点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        // Toasts in planRoute and onRideRouteSearched use this context, so they depend on this
        // method having run.
        context = getApplicationContext();
        // If RouteSearch throws, the exception is only printed and routeSearch stays unset.
        try {
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the "more" menu from errandStatus: statuses 1, 2, 3, 4 and 7 get a two-entry menu
     * whose first entry cancels, other statuses a single contact-service entry; any exception
     * while building falls back to the contact-service menu.
     */
    private void showMoreMenu(){
        // Two entries by default; its length later tells the selection handler which menu was
        // shown.
        String[] active = {"", ""};
        try{
            StringBuffer confirmText = new StringBuffer();
            StringBuffer cancelText = new StringBuffer();
            StringBuffer contentText = new StringBuffer();

            int orderStatus = -1;
            // A null errandStatus makes this switch throw NullPointerException, which lands in the
            // catch below.
            switch (errandStatus) {
                case "1":
                    orderStatus = 0;
                    break;
                case "2":
                    orderStatus = 1;
                    break;
                case "3":
                    orderStatus = 2;
                    break;
                case "4":
                    orderStatus = 3;
                    break;
                case "7":
                    orderStatus = 4;
                    break;
            }
            // The five listed statuses build the same cancel texts except status "1", which uses
            // the not-yet-taken message.
            switch (orderStatus){
                case 0:
                    contentText.append(getString(R.string.orderdetail_order_ready));
                    cancelText.append(getString(R.string.orderdetail_wait));
                    confirmText.append(getString(R.string.orderdetail_quit));
                    active[0] = getString(R.string.cancel);
                    break;
                case 1:
                    contentText.append(getString(R.string.orderdetail_order_already));
                    cancelText.append(getString(R.string.orderdetail_wait));
                    confirmText.append(getString(R.string.orderdetail_quit));
                    active[0] = getString(R.string.cancel);
                    break;
                case 2:
                    contentText.append(getString(R.string.orderdetail_order_already));
                    cancelText.append(getString(R.string.orderdetail_wait));
                    confirmText.append(getString(R.string.orderdetail_quit));
                    active[0] = getString(R.string.cancel);
                    break;
                case 3:
                    contentText.append(getString(R.string.orderdetail_order_already));
                    cancelText.append(getString(R.string.orderdetail_wait));
                    confirmText.append(getString(R.string.orderdetail_quit));
                    active[0] = getString(R.string.cancel);
                    break;
                case 4:
                    contentText.append(getString(R.string.orderdetail_order_already));
                    cancelText.append(getString(R.string.orderdetail_wait));
                    confirmText.append(getString(R.string.orderdetail_quit));
                    active[0] = getString(R.string.cancel);
                    break;
                // Unlisted statuses keep orderStatus -1 and replace the two entries with one
                // contact-service entry.
                default:
                    contentText.append(getString(R.string.orderdetail_order_over));
                    cancelText.append(getString(R.string.cancel));
                    confirmText.append(getString(R.string.sure));
                    active = new String[]{getString(R.string.contact_customer_service_1)};
                    break;
            }

            // Final copy so the anonymous listener can read the menu chosen above.
            final String[] items = active;
            showPopupMenu(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String item, int index) {
                    // Index 0 cancels when two entries were shown and opens the service-phone
                    // dialog otherwise; index 1 always opens the service-phone dialog.
                    switch (index){
                        case 0:
                            if(items.length == 2){
                                Dialog cancelOrderDialog = new OrderMessageDialog(ThirdpartyOrderTaskActivity.this,contentText.toString(), cancelText.toString(), confirmText.toString(),
                                        new OrderMessageDialog.ButtonListener() {
                                            @Override
                                            public void onLeftClick() {

                                            }
                                            @Override
                                            public void onRightClick() {
                                                Buffer_CircleDialog.showProgress(ThirdpartyOrderTaskActivity.this,"", true, null);
                                                orderRequest.cancelOrder(orderBean.order_no);
                                            }
                                        });
                                cancelOrderDialog.setCancelable(false);
                                cancelOrderDialog.show();
                            }else{
                                showServicePhoneDialog();
                            }
                            break;
                        case 1:
                            showServicePhoneDialog();
                            break;
                    }
                }
            }, active);
        }catch (Exception e){
            // Fallback with one contact entry; index 0 opens the service-phone dialog.
            showPopupMenu(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String item, int index) {
                    if (index == 0) {
                        showServicePhoneDialog();
                    }
                }
            }, getString(R.string.contact_customer_service));
        }
    }

    /**
     * Shows one reused spinner for the route search; it is skipped while finishing, since a dialog
     * on a finishing activity can fail to attach.
     */
    private void showProgress() {
        if (isFinishing()) {
            return;
        }
        // Created once and reused, so dismissProgress always closes the same instance.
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
     * Requests the price rules for the order's start point and stores the result in
     * workCalculation; the detail page opens only when openDetailOnPrice was set by the rule tap.
     */
    private void fetchPriceDetail() {
        // Rebuilds the server's [longitude, latitude] order, e.g. startPoint(39.9, 116.4) becomes
        // "[116.4,39.9]"; startPoint must already be set by showTaskInfo.
        String locations = "[" + startPoint.getLongitude() + "," + startPoint.getLatitude() + "]";
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key","0"));
        params.put("api_version", "1.0");
        // The category id depends only on whether extraType is non-null: 138 when it is, 136
        // otherwise.
        if(extraType != null){
            params.put("cate_id","138");
        }else{
            params.put("cate_id","136");
        }
        params.put("location",locations);
        String url = ApiConfig.apiV1 + "errand-send/get-order-price-detail";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        workCalculation = JSON.parseObject(jsonObject.optString("data").toString(), HelpWorkCalulation.class);
                        // The flag is cleared after every code "0" reply, so a later fetch without
                        // the tap does not open the page.
                        if (openDetailOnPrice) {
                            CollectionWorkDetailActivity.launch(ThirdpartyOrderTaskActivity.this, workCalculation.html);
                        }
                        openDetailOnPrice = false;
                    } else {
                        ToastUtils.showShortToast(ThirdpartyOrderTaskActivity.this, message);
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
     * Only riding routes are searched, so the walk, drive and bus callbacks have nothing to do.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    /**
     * After a successful cancel: closes the spinner, shows the server text, posts an EventBus
     * event and finishes.
     */
    @Override
    public void onCancelSuccess(String result) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, result);
        EventBus.getDefault().post(new MessageEvent(2016));
        finish();
    }
    /**
     * Returns to LegworkActivity when App.helper still holds one, clearing the screens above it;
     * otherwise just finishes this screen.
     */
    public void backToLegwork(){
        if (App.helper.hasActivity(LegworkActivity.class)) {
            App.helper.backTo(LegworkActivity.class);
        } else {
            finish();
        }
    }

    /**
     * Pull-to-refresh request for the same order with api_version 1.4; the reply is parsed off the
     * view path and applied on the main thread through refreshHandler.
     */
    public void refreshOrder() {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key","0"));
        params.put("order_no", orderId);
        params.put("api_version", "1.4");
        final String url = ApiConfig.apiV1 + "errand-send/user-task";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                // Ends the refresh animation first, so it stops even if parsing below fails.
                finishRefresh();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (jsonObject.optString("code").equals("0")) {
                        if (!TextUtils.isEmpty(jsonObject.optString("data"))) {
                            // Parsed only when code is "0" and data is non-empty.
                            refreshedTaskBean = JSON.parseObject(jsonObject.optString("data"), HelpSendOrderTaskBean.class);
                            photoSigningIds = data.optString("photo_signing_img_ids");
                            // The previous signature list is replaced only when the new one is not
                            // "[]"; an empty reply keeps the old photos.
                            if (!photoSigningIds.equals("[]")) {
                                List<UploadPhoto> signature = JSON.parseArray(data.optString("photo_signing_img_ids"), UploadPhoto.class);
                                signedPhotos.clear();
                                signedPhotos.addAll(signature);
                            }
                            // Code 2019 makes refreshHandler call refreshProviderOrder with the
                            // task just stored.
                            if (refreshHandler != null) {
                                refreshHandler.sendEmptyMessage(2019);
                            }
                        }
                    } else {
                        // Non-zero codes are only logged to the server; the screen keeps its
                        // current data.
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                finishRefresh();
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
            }
        });
    }

    /**
     * After confirming receipt: posts an EventBus event, opens HelpSendOrderDetailActivity for the
     * same order with enterType 1 and closes this screen.
     */
    @Override
    public void onConfirmSuccess(String result) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        EventBus.getDefault().post(new MessageEvent(2011));
        Intent intent = new Intent();
        intent.setClass(this, HelpSendOrderDetailActivity.class);
        intent.putExtra("enterType", 1);
        intent.putExtra("orderid", orderId);
        startActivity(intent);
        finish();
    }

    /**
     * Closes the spinner and finishes only when the user had agreed; after a refusal the screen
     * stays open.
     */
    @Override
    public void onCancelFlowSuccess(String result) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        if (cancelAgreed) {
            EventBus.getDefault().post(new MessageEvent(2012));
            finish();
        }
    }

    /**
     * Fills the whole screen from one order JSON: addresses, prices, up to three photos, the
     * signature photo, rider info, step times, route and cancel dialogs, then loads the rider
     * position unless status is "1".
     */
    @Override
    public void showTaskInfo(JSONObject json) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        orderBean = JSON.parseObject(json.toString(), HelpSendOrderTaskBean.class);
        String robbed = orderBean.robbed;
        // Stored for the cancel dialog, the more menu and later pushes.
        errandStatus = orderBean.errand_status;

        startAddressText.setText(orderBean.start_address);
        // End address, contact name and receiver mobile share one text, e.g. "Road 1\nLi  138…".
        String endAddress = orderBean.end_address + "\n" + orderBean.end_linkman + "  " + orderBean.receiver_mobile;
        endAddressText.setText(endAddress);
        orderNoText.setText(orderBean.order_no);
        String content = StringUtils.replaceDoubleSlash(orderBean.content);
        commentText.setText(content);
        serviceGetTimeText.setText(orderBean.service_time);
        moneyText.setText(orderBean.order_amount + "");
        if (orderBean.service_time_text != null) {
            serviceTimeText.setText(orderBean.service_time_text);
        }
        servicePriceText.setText(orderBean.service_price);
        createTimeText.setText(orderBean.create_time);
        payTimeText.setText(orderBean.payment_time);
        payTypeText.setText(orderBean.payment_type);
        // "[]" means no order photos, so the section is hidden; otherwise the list is replaced and
        // the first one to three photos loaded.
        if (json.optString("order_img_ids").equals("[]")) {
            displayLayout.setVisibility(View.GONE);
        } else {
            displayLayout.setVisibility(View.VISIBLE);
            orderImages.clear();
            List<UploadPhoto> testList = JSON.parseArray(json.optString("order_img_ids"), UploadPhoto.class);
            orderImages.addAll(testList);
            // image1 is always visible; image2 and image3 are shown only for two or three photos,
            // and a list longer than three loads none.
            if (orderImages.size() == 1) {
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(0).url, image1, this, R.drawable.personal_center_gr);
            } else if (orderImages.size() == 2) {
                image2.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(0).url, image1, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(1).url, image2, this, R.drawable.personal_center_gr);
            } else if (orderImages.size() == 3) {
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(0).url, image1, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(1).url, image2, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(2).url, image3, this, R.drawable.personal_center_gr);
            }
        }
        // The signature photo is shown only when status is "5" and a list exists.
        if (orderBean.errand_status.equals("5") && !json.optString("photo_signing_img_ids").equals("[]")) {
            signedPhotoLayout.setVisibility(View.VISIBLE);
            List<UploadPhoto> signature = JSON.parseArray(json.optString("photo_signing_img_ids"), UploadPhoto.class);
            signedPhotos.clear();
            signedPhotos.addAll(signature);
            ImageLoaderUtils.displayImageWithPlaceholder(signedPhotos.get(0).url, receiveImage, this, R.drawable.personal_center_gr);
        }
        // Each price row below stays hidden unless its value differs from "0.00"; weight and bulk
        // also need a non-null value.
        if (!orderBean.range_init_price.equals("0.00")) {
            qibuLayout.setVisibility(View.VISIBLE);
            qibuPriceText.setText(""+ orderBean.range_init_price);
        }
        if (!orderBean.km_price.equals("0.00")) {
            lichengLayout.setVisibility(View.VISIBLE);
            lichengText.setText("(" + orderBean.km_price_text + ")");
            lichengPriceText.setText(""+ orderBean.km_price);
        }
        if (orderBean.order_weight_price != null && !orderBean.order_weight_price.equals("0.00")) {
            weightLayout.setVisibility(View.VISIBLE);
            weightText.setText("(" + orderBean.order_weight + "");
            weightPriceText.setText(""+ orderBean.order_weight_price);
        }
        if (orderBean.order_bulkd_price != null && !orderBean.order_bulkd_price.equals("0.00")) {
            bulkLayout.setVisibility(View.VISIBLE);
            bulkText.setText("(" + orderBean.order_bulkd + "");
            bulkPriceText.setText(""+ orderBean.order_bulkd_price);
        }
        if (!orderBean.premium_price.equals("0.00")) {
            premiumLayout.setVisibility(View.VISIBLE);
            premiumPriceText.setText(""+ orderBean.order_approval_price);
            premiumText.setText("(" + orderBean.premium_type_text + ")");
        }
        if (!orderBean.discount.equals("0.00")) {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText(""+ orderBean.discount);
        }

        if (!orderBean.total_fee.equals("0.00")) {
            feeLayout.setVisibility(View.VISIBLE);
            feeText.setText(""+ orderBean.total_fee);
        }
        // The platform amount is compared against "0", not "0.00".
        if (!orderBean.terrace_money.equals("0")) {
            dispatchLayout.setVisibility(View.VISIBLE);
            dispatchText.setText(""+ orderBean.terrace_money);
        }
        // Overwrites the order amount set earlier, so the payable amount is what stays visible.
        moneyText.setText(""+ orderBean.amount_payable);

        // Rider fields used by the call tap, the back-to-me tap and the marker image request.
        providerMobile = orderBean.provider_mobile;
        providerId = orderBean.provider_id;
        providerSex = orderBean.provider_sex;

        bizNameText.setText("" + orderBean.order_type );

        // Both locations are [longitude, latitude] arrays; a parse error is only printed and
        // leaves the previous points in place.
        try {
            JSONArray startLocation = new JSONArray(orderBean.start_location);
            JSONArray endLocation = new JSONArray(orderBean.end_location);
            // Index 1 is latitude and index 0 longitude, e.g. "[120.1,30.2]" gives
            // LatLonPoint(30.2, 120.1).
            startPoint = new LatLonPoint(startLocation.getDouble(1), startLocation.getDouble(0));
            endPoint = new LatLonPoint(endLocation.getDouble(1),endLocation.getDouble(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Route type 2 is the riding search with mode 0; planRoute stops with a toast when
        // startPoint is null.
        planRoute(2, 0, startPoint, endPoint);
        // All four step times come from the server, replacing any time stored by message 101.
        stepTimes[0] = orderBean.publish_time ;
        stepTimes[1] = orderBean.robbed_time ;
        stepTimes[2] = orderBean.begin_time ;
        stepTimes[3] =  orderBean.finish_time ;

        // robbed "1" shows the rider, the confirm button and the rider card and loads the rider
        // info; any other value shows the waiting state without them.
        if (orderBean.robbed.equals("1")) {
            shopMobileText.setText(orderBean.provider_mobile);
            shopNameText.setText(orderBean.provider_name);
            confirmOrderText.setVisibility(View.VISIBLE);
            showRiderLayout.setVisibility(View.VISIBLE);
            if (orderBean.errand_status.equals("2")){
                tipText1.setText("");
                tipText2.setText("蜂骑正在为你服务，请耐心等候！");
            }else if (orderBean.errand_status.equals("4") || orderBean.errand_status.equals("5")){
                tipText1.setText("");
                tipText2.setText("蜂骑正在为你服务，请耐心等候！");
            }
            // Passes the order id as order_no; the card's level, icon and certificates come back
            // asynchronously.
            loadProviderInfo(orderId);
        }else {
            // Waiting state: dash for service time, no location or confirm button, no rider card.
            tipText1.setText("");
            tipText2.setText("蜂骑正在为你接单，请耐心等候！");
            serviceTimeText.setText("——");
            locationLayout.setVisibility(View.GONE);
            servicePriceText.setText(orderBean.service_price);
            confirmOrderText.setVisibility(View.GONE);
            showRiderLayout.setVisibility(View.GONE);
        }
        // Cancel states already stored on the order open the same dialogs as the matching push,
        // with informContent set before each message is sent.
        if (orderBean.cancel_type != null && !orderBean.cancel_type.equals("")) {
            String cancelType = orderBean.cancel_type;
            if (cancelType != null) {
                // Substring checks come first; "provider_apply" must match exactly.
                if (cancelType.contains("provider_agree")) {
                    informContent = "蜂骑同意取消订单!";
                    messageHandler.sendEmptyMessage(110);
                } else if(cancelType.contains("provider_disagree")){
                    informContent = "蜂骑不同意取消订单!";
                    messageHandler.sendEmptyMessage(111);
                } else if(cancelType.equals("provider_apply")){
                    informContent = getResources().getString(R.string.orderdetail_seller_apply);
                    messageHandler.sendEmptyMessage(112);
                }
            }
        }
        // Redraws the steps with the times set above.
        updateSteps(orderBean.errand_status);
        // Status "1" has no rider yet, so no location request is made.
        if(!orderBean.errand_status.equals("1")){
            loadProviderLocation(providerId);
        }
    }

    /**
     * Closes the spinner opened before a presenter request and shows the error text.
     */
    @Override
    public void showErrorToast(String error) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, error);
    }

    /**
     * 弹出菜单
     */
    private void showPopupMenu(OrderPopupWindow.SelectListener listener, String... items) {
        // Wrap-content popup anchored at the top bar; the listener receives the chosen text and
        // its index.
        final OrderPopupWindow mContactPopup = new OrderPopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, listener);
        mContactPopup.addItems(items);
        mContactPopup.showAt(topLayout);
    }

    /**
     * Handles the add-fee reply: payment_id 1 shows the new amount at once, 3 passes the server
     * data to startAlipay, 4 to payWeChat; other ids match no case and change nothing here.
     */
    @Override
    public void onFeeAdded(JSONObject json) {
        // Stored before branching because startAlipay and payReceiver later read order_amount from
        // it.
        addTipInfo = JSON.parseObject(json.optString("data").toString(), AddTipInfo.class);
        switch (addTipInfo.payment_id) {
            case 1:
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                moneyText.setText(""+addTipInfo.order_amount);
                ToastUtils.showShortToast(this,json.optString("message"));
                break;
            case 3:
                startAlipay(addTipInfo.data);
                break;
            case 4:
                payWeChat(addTipInfo.data);
                break;
        }
    }

    /**
     * Builds a WeChat PayReq from the server's signed fields and sends it; the amount text is
     * refreshed later by payReceiver.
     */
    private void payWeChat(String json) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String appId = jsonObject.getString("appid");
            final String nonceStr = jsonObject.getString("noncestr");
            final String packageValue = jsonObject.getString("package");
            final String partnerId = jsonObject.getString("partnerid");
            final String prepayId = jsonObject.getString("prepayid");
            final String timeStamp = jsonObject.getString("timestamp");
            final String sign = jsonObject.getString("sign");
            // tipPrice is rounded to two decimals and turned into cents, e.g. "5" → 5.0 → 500; "0"
            // gives 0 and only a toast is shown.
            double amount = Double.valueOf(tipPrice);
            double total = roundTwoDecimals(amount);
            int payTotal = (int) (total * 100);
            // App.startCount is set just before the request is sent, only when an amount above
            // zero is paid.
            if (payTotal > 0) {
                App.startCount = 4;
                payReq = new PayReq();
                payReq.appId = appId;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.packageValue = packageValue;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                payReq.sign = sign;
                // The sign field comes from the server reply unchanged.
                wxApi.sendReq(payReq);
            } else {
                ToastUtils.showShortToast(getLActivity(),"");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //拨打电话
    private void callPhone(String tel) {
        // Empty or null numbers are ignored without a toast.
        if (TextUtils.isEmpty(tel)) {
            return;
        }
       // The call starts only when CALL_PHONE is already held; otherwise the permission is
       // requested with code 0.
       if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                Uri data = Uri.parse("" + tel);
                intent.setData(data);
                startActivity(intent);
       }else {
           ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE},0);
       }

    }

    /**
     * Starts an async route search between two points; only routeType 2 (riding) sends a query,
     * and its result arrives in onRideRouteSearched.
     */
    public void planRoute(int routeType, int mode, LatLonPoint from, LatLonPoint to){
        if (from == null) {
            ToastUtils.showShortToast(context,"定位中，稍后再试...");
            return;
        }
        // A null destination shows a toast but the search still goes ahead.
        if (to == null) {
            ToastUtils.showShortToast(context,"");
        }
        showProgress();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(from, to);
        // The spinner from showProgress is closed in onRideRouteSearched.
        if (routeType == 2) {
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, mode);
            routeSearch.calculateRideRouteAsyn(query);
        }
    }

    /**
     * 保留两位小数
     */
    public static double roundTwoDecimals(double value) {
        // Locale.US keeps a dot as decimal separator so Double.valueOf can parse it back, e.g.
        // 3.456 → "3.46" → 3.46.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(decimalFormat.format(value));
    }

    /**
     * Push handler: parses the payload, drops messages for other orders, and maps the "url" type
     * and cancel_type onto the dialog codes of messageHandler; several codes can be sent for one
     * payload and run in order.
     */
    @Override
    public void onTransmitMessage(GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload != null) {
            // Bytes are decoded with the platform default charset.
            String data = new String(payload);
            buyOrderInfo = JSON.parseObject(data, HelpBuyOrderGTBean.class);
            // errandStatus is taken from every payload that has one, before the order number check
            // below.
            if(buyOrderInfo.errand_status != null){
                errandStatus = buyOrderInfo.errand_status;
            }
            AppUtils.LogUtils.log("getDataFromGetuiListener - - - > " + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String orderNo = jsonObject.getString("order_no");
                // Messages for other orders stop here.
                if (!orderId.equals(orderNo)) {
                    return;
                }
                String messageType = jsonObject.optString("url");
                informContent = jsonObject.optString("inform_content");
                // Automatic cancel opens the waitingDialog notice through code 1999.
                if (messageType.equals("errand.send.auto.cancel")) {
                    messageHandler.sendEmptyMessage(1999);
                }
                String robbed = jsonObject.optString("");
                if (robbed.equals("2") || robbed.equals("5")) {
                    messageHandler.sendEmptyMessage(101);
                }
                // cancel_type maps to codes 110, 111 and 112, which show informContent read from
                // this payload.
                String cancelType = jsonObject.optString("cancel_type");
                if (cancelType!= null) {
                    if (cancelType.contains("provider_agree")) {
                        messageHandler.sendEmptyMessage(110);
                    } else if(cancelType.contains("provider_disagree")){
                        messageHandler.sendEmptyMessage(111);
                    } else if(cancelType.equals("provider_apply")){
                        messageHandler.sendEmptyMessage(112);
                    }
                }
                // Platform cancellation reuses the accepted-cancel dialog.
                if(messageType.equals("errand.send.platform.cancel")){
                    messageHandler.sendEmptyMessage(110);
                }
                // Rider assignment reloads the order, which redraws the screen through
                // showTaskInfo.
                if (messageType.equals("errand.send.assign.provider.notice")) {
                    orderRequest.loadTaskInfo(orderNo);
                }
            } catch (Exception e) {
                AppUtils.LogUtils.log("" + e.getMessage());
            }
        }
    }



}
