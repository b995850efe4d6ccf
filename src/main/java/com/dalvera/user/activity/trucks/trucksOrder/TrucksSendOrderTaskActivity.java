/*
 * Shows the live state of one freight delivery order and lets the user act on it: add and pay a
 * tip, confirm receipt, cancel or answer a courier's cancel request, call the courier or the
 * service line, view photos and see the route and courier on a map. The order number comes from
 * the launching Intent, and the presenter's detail reply reaches showOrderDetail, which fills the
 * views, starts a driving route search between the order's two points and maps the status onto the
 * step bar. Pull-to-refresh calls a separate task endpoint whose result reaches refreshOrderInfo
 * through refreshHandler. Push messages in onTransmitMessage update truckStatus and raise dialogs
 * through trucksHandler. Shared fields such as orderDetailBean, truckStatus, message and tipInfo
 * carry state between these callbacks, so a click or dialog that reads them depends on an earlier
 * load, reply or push having set them.
 */
package com.dalvera.user.activity.trucks.trucksOrder;

import android.annotation.SuppressLint;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvera.user.R;
import com.dalvera.user.activity.CommonProblemActivity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.PhotoViewActivity;
import com.dalvera.user.activity.TipActivity;
import com.dalvera.user.activity.trucks.TrucksSignInfoActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.AddTipInfo;
import com.dalvera.user.bean.HelpSendOrderTaskBean;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.TrucksOrderDetailBean;
import com.dalvera.user.bean.TrucksOrderGTBean;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OrderMessageDialog;
import com.dalvera.user.customizedialog.OrderPopupWindow;
import com.dalvera.user.customizedialog.OtherTipPrice;
import com.dalvera.user.customizedialog.SetOrderDialog;
import com.dalvera.user.customizedialog.TwoLineOrderDialog;
import com.dalvera.user.customizedialog.WorkFinishedDialog;
import com.dalvera.user.customizeview.StepsViewV2;
import com.dalvera.user.getui.GeTuiListenerHolder;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.mvp.view.OrderView4;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.CoordinateUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.DriveRouteOverlay;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.RideRouteOverlay;
import com.dalvera.user.utils.SounceUtils;
import com.dalvera.user.utils.ToastUtils;
import com.igexin.sdk.message.GTTransmitMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.config.ApiConfig;
import app.callback.LocationCallback;
import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.http.ApiRequest;
import app.presenter.TruckOrderPresenter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view (OrderView4), the click listener for its own views and for buttons
 * inside its dialogs, the push listener and the AMap route search listener, so all of these
 * callbacks arrive on this one instance and share its fields.
 */
public class TrucksSendOrderTaskActivity extends BaseActivity implements OrderView4, View.OnClickListener, TransmitMessageListener, RouteSearch.OnRouteSearchListener {
    /**
     * Application context, assigned in initMapSettings; the route search toasts use it, so it
     * stays null until onCreate has run initMapSettings.
     */
    private Context context;
    private AMapLocationUtils locationUtils;
    private IWXAPI wxApi;
    private PayReq payReq;
    /**
     * Order photos parsed from the detail's order_img_ids. Sizes one to three fill that many image
     * views, and the img_1 to img_3 clicks check the size before indexing.
     */
    private List<UploadPhoto> orderPhotos = new ArrayList<>();
    private TruckOrderPresenter presenter;
    private ProgressDialog progressDialog = null;
    private SetOrderDialog orderTimeoutDialog;
    private SwipeBackLayout swipeBackLayout;
    /**
     * Signing photos from the task endpoint in loadOrderStatus, kept apart from signingPhotos,
     * which comes from the order detail; the img_receive click opens the first entry of this list.
     */
    private List<UploadPhoto> signingPhotos2 = new ArrayList<>();
    /**
     * Raw photo_signing_img_ids text from the task endpoint. The literal "[]" counts as no photos,
     * and refreshOrderInfo checks it before reading signingPhotos2.
     */
    private String signingPhotoJson = "";
    public List<TrucksOrderDetailBean.PhotoReceiptIdsBean> receiptPhotos;//回单照片
    public List<TrucksOrderDetailBean.PhotoSingingImgIdsBean> signingPhotos;//签收照片
    /**
     * Four step labels. updateStepsView takes the position modulo this length, which keeps any
     * position inside 0 to 3.
     */
    private final String[] stepTitles = {"下单", "接单", "进行中", "完成"};
    /**
     * Times shown under each step, indexed like stepTitles. showOrderDetail and refreshOrderInfo
     * both overwrite it in place, so whichever ran last decides what the next redraw shows.
     */
    private final String[] stepTimes = {"", "", "", ""};
    /**
     * Result of the task endpoint; refreshHandler skips refreshOrderInfo while this is null.
     */
    private HelpSendOrderTaskBean taskBean;
    /**
     * Latest courier location reply from loadDriverLocation; its provider_location and
     * provider_address feed the marker and the location text.
     */
    private HelpSendOrderTaskBean orderBean;
    /**
     * Last push payload parsed in onTransmitMessage; it is replaced even when the push belongs to
     * another order.
     */
    private TrucksOrderGTBean gtOrderBean;
    private String orderId;
    /**
     * Status code text, set by each detail load and replaced by a push's truck_status when
     * present. showMoreMenu and showCancelOrderDialog choose their text from it, and it stays null
     * until one of those sources sets it.
     */
    private String truckStatus;
    private String bizName;
    private LatLonPoint providerPoint, startPoint, endPoint;
    private MapView mapView;
    private AMap aMap;
    private LatLng currentLatLng;
    /**
     * Courier marker currently on the map. The next location load removes it before drawing a new
     * one, so at most one is kept from that path.
     */
    private Marker providerMarker = null;
    /**
     * Empty until a detail load sets it; the courier-location click shows a toast instead of
     * loading while it is null or empty.
     */
    private String providerId = "";
    private String providerSex;
    private RouteSearch routeSearch;
    private DriveRouteResult driveRouteResult;
    private RideRouteResult rideRouteResult;
    private String serviceTel;
    /**
     * Records the answer to a courier's cancel request (handler code 112); showCancelFlowSuccess
     * closes the screen only when it is true.
     */
    private boolean cancelApproved;
    /**
     * Whether the order detail section is open; each tv_display click flips it after toggling the
     * views, so the next click does the opposite.
     */
    private Boolean displayExpanded = true;
    private Boolean receiveExpanded = true;
    /**
     * Broadcast action taskReceiver listens for; registerOrderReceiver puts the same string into
     * the filter.
     */
    private String orderAction = "DISPATCH_SENDORDER_WX";
    private String orderSmsCode;//校验码
    /**
     * Tip amount as text, from TipActivity or the custom-amount dialog; startWxPay converts it
     * into cents.
     */
    private String tipAmount;//小费金额
    /**
     * Set by showFeeAdded. The delayed broadcast update and the Alipay success path both read its
     * order_amount, so they rely on a tip reply having arrived first.
     */
    private AddTipInfo tipInfo;//小费数据回调
    /**
     * Text for the next handler dialog. Each place that sends 110 or 111 sets it first, because
     * those handler cases read it when they run.
     */
    private String message;
    private FrameLayout mapFrameLayout;
    /**
     * Courier phone from the detail load; the courier-phone click shows a toast instead of dialing
     * while it is empty.
     */
    private String deliverymanMobile;//骑手电话
    //下单 -> 接单 -> 进行中 -> 完成
    private StepsViewV2 stepsView;
    private TextView titleText;
    private TextView moreText;//更多
    private ImageView img1View, img2View, img3View, receiveImageView;
    private TextView orderNoText;//订单号
    private TextView createTimeText;//创建时间
    private TextView commentText;
    private TextView startAddressText;//起点地址
    private TextView endAddressText;//目的地址
    private TextView locateText;//当前位置
    private TextView serviceText;//联系客服
    private TextView payTimeText;//支付时间
    private TextView paymentTypeText;//支付方式
    private TextView truckTypeText;//车型
    private TextView addedServiceText;//增值服务
    private TextView signText;//签收方式
    private TextView orderNotesText;//订单备注
    private TextView deliverymanText;//骑手
    private TextView signEnterText;//签收录入
    private TextView deliverymanMobileText;//骑手电话
    private TextView orderMoneyText;//订单金额
    private TextView servicePriceText;//服务费用
    private TextView useTimeText;//用车时间
    private TextView confirmOrderText;//确认收货
    private TextView cancelOrderText;//取消订单
    private TextView serviceTimeText;//服务时长
    private TextView statusTitleText;//状态标题
    private TextView statusDescText;//状态描述
    private TextView bizNameText;//业务名称
    private TextView ruleText;//规则
    private TextView bulkText;//超大件文案
    private TextView weightText;//重量文案
    private TextView qiBuText;//起步费文案
    private TextView qiBuPriceText;//起步费价格
    private TextView liChengText;//里程文案
    private TextView liChengPriceText;//里程价格
    private TextView weightPriceText;//重量价格
    private TextView bulkPriceText;//超大件价格
    private TextView premiumText;//加价费文案
    private TextView premiumPriceText;//加价费价格
    private TextView discountText;//优惠额度
    private TextView feeText;//费用合计
    private RelativeLayout closeLayout;
    private LinearLayout bakeToMeLayout;
    private RelativeLayout topLayout, addTipLayout;//顶部布局，小费
    private RelativeLayout locationLayout;//位置布局
    private RelativeLayout refreshLayoutButton;//刷新
    private RelativeLayout qiBuLayout;//起步费布局
    private RelativeLayout liChengLayout;//里程布局
    private RelativeLayout weightLayout;//重量布局
    private RelativeLayout bulkLayout;//超大件布局
    private RelativeLayout premiumLayout;//加费布局
    private RelativeLayout discountLayout;//优惠布局
    private RelativeLayout feeLayout;//费用布局
    private LinearLayout riderLayout;//骑手布局
    private LinearLayout strategyLayout;//策略单布局
    private LinearLayout addedServiceLayout, orderNotesLayout;//增值布局，备注布局
    private LinearLayout statusLayout;//订单状态布局
    private LinearLayout receivePhotoLayout;//下单照片布局
    private LinearLayout displayLayout;
    private LinearLayout signedPhotoLayout, signedDisplayLayout;//签收照片布局,展开布局
    private LinearLayout galraNixLayout;
    private LinearLayout orderDetailLayout;//订单详情布局
    private LinearLayout payTimeLayout;//支付时间布局
    private TextView receiveToggleText, displayToggleText;
    private SmartRefreshLayout refreshLayout;
    private OtherTipPrice tipPriceDialog;
    private WorkFinishedDialog receiptDialog;
    private ScrollView scrollView;

    @Override
    protected void initData() {
        serviceTel = AppUtils.PrefsHelper.getString("service_tel", "");
        bizName = getIntent().getStringExtra("BizType");
        presenter = new TruckOrderPresenter(this);
        //默认状态
        stepsView.setCompletedPosition((0) % stepTitles.length, false);
        stepsView.setLabels(stepTitles); // Tab标题
        stepsView.setTimes(stepTimes);
        stepsView.drawView();
        locationUtils = new AMapLocationUtils(getApplicationContext());
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener locationChangedListener, String errorMessage) {
                // Each location fix recenters the camera on the device at zoom level 16, using the
                // aMap obtained in onCreate.
                currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult result, String error) {

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    protected void initView() {
        App.helper.addActivity(this);
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);//设置滑动方向
        mapFrameLayout = findViewById(R.id.mapFrameLayout);
        scrollView = findViewById(R.id.scrollView);
        orderId = getIntent().getStringExtra("orderid");
        closeLayout = findViewById(R.id.rl_closse);
        titleText = findViewById(R.id.tv_title);
        addTipLayout = findViewById(R.id.rl_work_order_add_tip);
        stepsView = findViewById(R.id.stepsView);
        moreText = findViewById(R.id.tv_more);
        orderNoText = findViewById(R.id.tv_order_no);
        createTimeText = findViewById(R.id.tv_order_create_time);
        commentText = findViewById(R.id.tv_order_conment);
        startAddressText = findViewById(R.id.tv_star_address);
        endAddressText = findViewById(R.id.tv_end_address);
        locateText = findViewById(R.id.tv_locate);
        serviceText = findViewById(R.id.tv_service);
        riderLayout = findViewById(R.id.ll_show_rider);
        strategyLayout = findViewById(R.id.ll_strategy);
        addedServiceLayout = findViewById(R.id.ll_added_service);
        orderNotesLayout = findViewById(R.id.ll_order_notes);
        useTimeText = findViewById(R.id.tv_use_time);
        servicePriceText = findViewById(R.id.tv_service_price);
        confirmOrderText = findViewById(R.id.tv_comform_order);
        orderMoneyText = findViewById(R.id.tv_order_money);
        serviceTimeText = findViewById(R.id.tv_work_order_service_time);
        cancelOrderText = findViewById(R.id.tv_cancel_order);
        statusTitleText = findViewById(R.id.tv_text1);
        statusDescText = findViewById(R.id.tv_text2);
        statusLayout = findViewById(R.id.ll_task_status);
        locationLayout = findViewById(R.id.tv_location);
        bizNameText = findViewById(R.id.tv_biz_name);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.mRefreshLayout);
        // Only pull-to-refresh is used here; loading more is turned off.
        refreshLayout.setEnableLoadMore(false);
        bakeToMeLayout = findViewById(R.id.ll_bake_to_me);
        ruleText = findViewById(R.id.tv_rule);
        payTimeText = findViewById(R.id.tv_pay_time);
        paymentTypeText = findViewById(R.id.tv_goods_paytype);
        refreshLayoutButton = findViewById(R.id.rl_refresh);
        qiBuLayout = findViewById(R.id.rl_qibu);
        qiBuText = findViewById(R.id.qibu_text);
        qiBuPriceText = findViewById(R.id.tv_qibu_price);
        liChengLayout = findViewById(R.id.rl_licheng);
        liChengText = findViewById(R.id.licheng_text);
        liChengPriceText = findViewById(R.id.tv_licheng_price);
        weightLayout = findViewById(R.id.rl_weight);
        weightText = findViewById(R.id.tv_weight);
        weightPriceText = findViewById(R.id.tv_weight_price);
        bulkLayout = findViewById(R.id.rl_bulk);
        bulkText = findViewById(R.id.tv_bulk);
        bulkPriceText = findViewById(R.id.tv_bulk_price);
        premiumLayout = findViewById(R.id.rl_premium);
        premiumPriceText = findViewById(R.id.tv_premium_price);
        premiumText = findViewById(R.id.premium_text);
        discountText = findViewById(R.id.tv_discount);
        discountLayout = findViewById(R.id.rl_discount);
        feeLayout = findViewById(R.id.rl_fee);
        feeText = findViewById(R.id.tv_fee);
        truckTypeText = findViewById(R.id.tv_truck_type);
        addedServiceText = findViewById(R.id.tv_added_service);
        signText = findViewById(R.id.tv_sign);
        orderNotesText = findViewById(R.id.tv_order_notes);
        deliverymanText = findViewById(R.id.tv_deliveryman);
        deliverymanMobileText = findViewById(R.id.tv_deliveryman_mobile);
        signEnterText = findViewById(R.id.tv_sign_enter);
        ruleText = findViewById(R.id.tv_rule);
        img1View = findViewById(R.id.img_1);
        img2View = findViewById(R.id.img_2);
        img3View = findViewById(R.id.img_3);
        displayToggleText = findViewById(R.id.tv_display);
        displayLayout = findViewById(R.id.ll_display);
        receivePhotoLayout = findViewById(R.id.ll_receive_photo);
        receiveImageView = findViewById(R.id.img_receive);
        signedDisplayLayout = findViewById(R.id.ll_signed_display);
        receiveToggleText = findViewById(R.id.tv_receive_display);
        signedPhotoLayout = findViewById(R.id.ll_signed_photo);
        topLayout = findViewById(R.id.layout_top);
        galraNixLayout = findViewById(R.id.ll_galranix);
        orderDetailLayout = findViewById(R.id.ll_order_detail);
        payTimeLayout = findViewById(R.id.ll_pay_time);
        // Built once here and shown by handler code 1999; its confirm button comes back to onClick
        // as order_confirm.
        orderTimeoutDialog = new SetOrderDialog(this, false);
        new SounceUtils(this);
        // Creates the WeChat API handle and registers the app id with it; startWxPay later sends
        // payment requests through wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
        registerOrderReceiver();
    }

    @Override
    protected void listener() {
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        presenter.loadOrderDetail(orderId);
        closeLayout.setOnClickListener(this);
        moreText.setOnClickListener(this);
        bakeToMeLayout.setOnClickListener(this);
        addTipLayout.setOnClickListener(this);
        confirmOrderText.setOnClickListener(this);
        cancelOrderText.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        refreshLayoutButton.setOnClickListener(this);
        displayToggleText.setOnClickListener(this);
        img1View.setOnClickListener(this);
        img2View.setOnClickListener(this);
        img3View.setOnClickListener(this);
        receiveToggleText.setOnClickListener(this);
        receiveImageView.setOnClickListener(this);
        deliverymanMobileText.setOnClickListener(this);
        // A method reference to the same onClick, so this view behaves like the others.
        signEnterText.setOnClickListener(this::onClick);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadOrderStatus();
            }
        });
    }

    /**
     * 添加小费
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 3001, sent by the tip click, with result 3002 is handled. A tip of "-1"
        // opens the custom-amount dialog, whose submit button comes back to onClick as btn_submit.
        // Any other value goes straight to the presenter with progress shown, and the reply
        // arrives in showFeeAdded.
        if (requestCode == 3001 && resultCode == 3002) {
            tipAmount = data.getStringExtra("tip");
            if (tipAmount.equals("-1")) {
                // tipAmount holds "0" until the custom dialog submits a new value.
                tipAmount = "0";
                tipPriceDialog = new OtherTipPrice(this);
                tipPriceDialog.show();
                tipPriceDialog.submitButton.setOnClickListener(this);
            } else {
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                presenter.addErrandFee(orderId, tipAmount);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent photosIntent = new Intent(this, PhotoViewActivity.class);
        ArrayList<String> item = new ArrayList<>();
        item.clear();
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rl_closse:
                finish();
                break;
            case R.id.rl_refresh:
                refreshLayout.autoRefresh();
                break;
            case R.id.rl_work_order_add_tip://配送小费
                // The tip screen needs the payment type from the detail, so the click is ignored
                // until a detail load has set orderDetailBean.
                if (orderDetailBean == null) {
                    break;
                }
                intent = new Intent(this, TipActivity.class);
                intent.putExtra("Pay_type", orderDetailBean.payment_type);
                startActivityForResult(intent, 3001);
                break;
            case R.id.tv_more://更多
                showMoreMenu();
                break;
            case R.id.tv_comform_order://确认收货
                // Confirm receipt: "yes" leads to btn_yes and a confirm request, "no" leads to
                // btn_no and a call to the saved service number.
                receiptDialog = new WorkFinishedDialog(this);
                receiptDialog.showDialog();
                receiptDialog.contentText.setText(getString(R.string.orderdetail_confirm_receipt));
                receiptDialog.noButton.setOnClickListener(this);
                receiptDialog.yesButton.setText("收到了");
                receiptDialog.yesButton.setOnClickListener(this);
                break;
            case R.id.btn_yes://收到了
                receiptDialog.dismissDialog();
                Buffer_CircleDialog.showProgress(this, "请稍等", true, null);
                presenter.confirmOrder(orderId);
                break;
            case R.id.btn_no://没收到
                receiptDialog.dismissDialog();
                // Reads the number from preferences again rather than from serviceTel; callPhone
                // returns silently on an empty value.
                callPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
                break;
            case R.id.tv_cancel_order://取消订单
                showCancelOrderDialog();
                break;
            case R.id.tv_service://联系客服
                intent.setClass(this, CommonProblemActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_sign_enter://签收录入
                // Adds the receipt code and the first URL of each photo list only when present, so
                // the sign screen gets no extra for missing data.
                intent.setClass(this, TrucksSignInfoActivity.class);
                if (orderSmsCode != null) {
                    intent.putExtra("order_sms_code", orderSmsCode);
                }
                if (signingPhotos != null && signingPhotos.size() != 0) {
                    intent.putExtra("photo_signing_img_ids", signingPhotos.get(0).getUrl());
                }
                if (receiptPhotos != null && receiptPhotos.size() != 0) {
                    intent.putExtra("photo_receipt_img_ids", receiptPhotos.get(0).getUrl());
                }
                startActivity(intent);
                break;
            case R.id.tv_deliveryman_mobile:
                //联系骑手
                if (TextUtils.isEmpty(deliverymanMobile)) {
                    ToastUtils.showShortToast(this, "电话号码为空!");
                } else {
                    callPhone(deliverymanMobile);
                }
                break;
            case R.id.img_1:
                if (orderPhotos.size() > 0) {
                    item.add(orderPhotos.get(0).url);
                    photosIntent.putExtra("pictureList", item);
                    photosIntent.putExtra("position", 0);
                    startActivity(photosIntent);
                }
                break;
            case R.id.img_2:
                // img_2 holds a photo only when there are two or three, matching how
                // showOrderDetail fills the views.
                if (orderPhotos.size() == 2 || orderPhotos.size() == 3) {
                    item.add(orderPhotos.get(1).url);
                    photosIntent.putExtra("pictureList", item);
                    photosIntent.putExtra("position", 0);
                    startActivity(photosIntent);
                }
                break;
            case R.id.img_3:
                if (orderPhotos.size() == 3) {
                    item.add(orderPhotos.get(2).url);
                    photosIntent.putExtra("pictureList", item);
                    photosIntent.putExtra("position", 0);
                    startActivity(photosIntent);
                }
                break;
            case R.id.tv_display://订单详情
                // Collapses or expands the section and swaps the arrow; the flag flips after the
                // check so that the next click reverses this one.
                if (displayExpanded) {
                    displayLayout.setVisibility(View.GONE);
                    displayToggleText.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    displayLayout.setVisibility(View.VISIBLE);
                    displayToggleText.setBackgroundResource(R.drawable.arrow_up);
                }
                displayExpanded = !displayExpanded;
                break;
            case R.id.tv_receive_display://签收凭证
                if (receiveExpanded) {
                    signedDisplayLayout.setVisibility(View.GONE);
                    receiveToggleText.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    signedDisplayLayout.setVisibility(View.VISIBLE);
                    receiveToggleText.setBackgroundResource(R.drawable.arrow_up);
                }
                receiveExpanded = !receiveExpanded;
                break;
            case R.id.img_receive://签收凭证
                item.add(signingPhotos2.get(0).url);
                photosIntent.putExtra("pictureList", item);
                photosIntent.putExtra("position", 0);
                startActivity(photosIntent);
                break;
            case R.id.btn_submit://其他金额小费
                // Custom tip from the dialog. Empty input keeps the dialog open with a toast;
                // otherwise the dialog closes and the amount is sent like a preset tip.
                tipAmount = tipPriceDialog.getPrice();
                if (TextUtils.isEmpty(tipAmount)) {
                    ToastUtils.showShortToast(this, "小费不能为空!");
                } else {
                    tipPriceDialog.dismiss();
                    Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                    presenter.addErrandFee(orderId, tipAmount);
                }
                break;
            case R.id.order_confirm:
                // Confirm on the auto-cancel dialog closes the dialog and then this screen.
                orderTimeoutDialog.dismissDialog();
                finish();
                break;
            case R.id.ll_bake_to_me://骑手位置
                // providerId comes from the detail load; before that only a toast is shown.
                if ((providerId != null) && (!providerId.equals(""))) {
                    loadDriverLocation(providerId);
                } else {
                    ToastUtils.showShortToast(this, "获取骑手位置失败！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls super first and only then looks up the map view, so the content view must already
        // be in place after super.onCreate. MapView needs onCreate with the saved state here and
        // the matching onResume, onPause and onDestroy calls below.
        super.onCreate(savedInstanceState);
        mapView = findViewById(R.id.mMapView);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Waits for the first layout pass before reaching into the map's child views, and removes
        // itself afterwards so the hiding runs only once.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //隐藏地图内置的子控件
                ((ViewGroup) mapView.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });
        // Also creates routeSearch and context, which searchRoute and the route callbacks depend
        // on.
        initMapSettings();
    }

    @Override
    protected void onDestroy() {
        // Releases what was started elsewhere: the map view, the location request from initData,
        // the receiver from initView, the activity-helper entry and the push listener set in
        // onResume. unregisterReceiver throws IllegalArgumentException for a receiver that was
        // never registered, so registerOrderReceiver must have run.
        mapView.onDestroy();
        super.onDestroy();
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
        unregisterReceiver(taskReceiver);
        App.helper.removeActivity(this);
        GeTuiListenerHolder.clearListener(this);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
        dismissProgress();
        aMap.clear();
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                if (driveRouteResult.getPaths().size() > 0) {
                    this.driveRouteResult = driveRouteResult;
                    DrivePath drivePath = this.driveRouteResult.getPaths().get(0);
                    if (drivePath == null) {
                        return;
                    }
                    DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(
                            this, aMap, drivePath, this.driveRouteResult.getStartPos(),
                            this.driveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisible(false);
                    // Removes any earlier overlay state before drawing. zoomToSpan fits the route,
                    // then zoomTo(16) keeps that center but sets the final zoom to 16.
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                } else if (driveRouteResult != null && driveRouteResult.getPaths() == null) {
                    ToastUtils.showShortToast(context, "未找到路线规划");
                }
            } else {
                ToastUtils.showShortToast(context, "未找到路线规划");
            }
        } else {
            ToastUtils.showShortToast(getApplicationContext(), String.valueOf(i));
        }
    }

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

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
        dismissProgress();
        aMap.clear();
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            if (rideRouteResult != null && rideRouteResult.getPaths() != null) {
                if (rideRouteResult.getPaths().size() > 0) {
                    this.rideRouteResult = rideRouteResult;
                    final RidePath ridePath = this.rideRouteResult.getPaths()
                            .get(0);
                    if (ridePath == null) {
                        return;
                    }
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                            this, aMap, ridePath, this.rideRouteResult.getStartPos(),
                            this.rideRouteResult.getTargetPos());
                    rideRouteOverlay.setNodeIconVisible(false);
                    rideRouteOverlay.removeFromMap();
                    rideRouteOverlay.drawRoute("136");
                    rideRouteOverlay.zoomToSpan();
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                } else if (rideRouteResult != null && rideRouteResult.getPaths() == null) {
                    ToastUtils.showShortToast(context, "未找到路线规划");
                }
            } else {
                ToastUtils.showShortToast(context, "未找到路线规划");
            }
        } else {
            ToastUtils.showShortToast(getApplicationContext(), String.valueOf(i));
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    /**
     * 订单状态更新
     */
    public void loadOrderStatus() {
        // Posts to errand-send/user-task with the stored token (default "0"), the order number and
        // api version 1.0 through postWithRetry. On code "0" with non-empty data it stores
        // taskBean, replaces signingPhotos2 unless the photo text is "[]", and sends 2019 to
        // refreshHandler so refreshOrderInfo runs there. Other codes are reported through
        // uploadErrorLog; a JSON error is only printed.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderId);
        params.put("api_version", "1.0");
        String url = ApiConfig.apiV1 + "errand-send/user-task";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                // Ends the pull animation first, so it stops whether or not the body parses.
                finishRefresh();
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject jsonData = json.optJSONObject("data");
                    String curcode = json.optString("code");
                    if (curcode.equals("0")) {
                        if (!TextUtils.isEmpty(json.optString("data"))) {
                            taskBean = JSON.parseObject(json.optString("data"), HelpSendOrderTaskBean.class);
                            signingPhotoJson = jsonData.optString("photo_signing_img_ids");
                            if (!signingPhotoJson.equals("[]")) {
                                List<UploadPhoto> photos = JSON.parseArray(jsonData.optString("photo_signing_img_ids"), UploadPhoto.class);
                                // Clearing before adding keeps the list equal to the latest reply
                                // instead of growing with each refresh.
                                signingPhotos2.clear();
                                signingPhotos2.addAll(photos);
                            }
                            if (refreshHandler != null) {
                                refreshHandler.sendEmptyMessage(2019);
                            }
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                finishRefresh();
                // A failed request also closes the blocking progress if one is showing.
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
            }
        });
    }

    private void refreshOrderInfo() {
        // Writes service time, amount payable and the four step times from taskBean, then redraws
        // the step bar from errand_status. The signing photo is shown only for errand_status "5"
        // with photo text other than "[]"; it reads signingPhotos2.get(0), which loadOrderStatus
        // fills under the same "[]" check.
        serviceTimeText.setText(taskBean.service_time_text);
        orderMoneyText.setText("¥" + taskBean.amount_payable);
        //默认状态
        {
            stepTimes[0] = taskBean.publish_time;     //下单
            stepTimes[1] = taskBean.robbed_time;     //接单
            stepTimes[2] = taskBean.begin_time;     //进行中
            stepTimes[3] = taskBean.finish_time;     //完成
        }
        if ((taskBean.errand_status.equals("5")) && (!signingPhotoJson.equals("[]"))) {
            signedPhotoLayout.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImageWithPlaceholder(signingPhotos2.get(0).url, receiveImageView, this, R.drawable.personal_center_gr);
        }
        updateStepsView(taskBean.errand_status);
    }

    /**
     * 结束刷新或加载
     */
    private void finishRefresh() {
        // Stops whichever indicator is running and does nothing when neither is, so every response
        // path can call it.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * On the orderAction broadcast, waits 500 ms and then shows tipInfo.order_amount as the order
     * total. tipInfo is set in showFeeAdded, so this relies on a tip reply having come first. A
     * receiver registered with registerReceiver runs on the main thread, so the Handler created
     * here posts the update to that thread.
     */
    private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(orderAction)) {//广播接收处
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        orderMoneyText.setText("¥" + tipInfo.order_amount);
                    }
                }, 500);
            }
        }
    };

    private void dismissProgress() {
        // Closes the route-search spinner from showSearchProgress; a null dialog means none has
        // been shown yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void registerOrderReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(orderAction);
        registerReceiver(taskReceiver, intentFilter);
    }

    private void initMapSettings() {
        // Hides the zoom and location buttons and the my-location dot, stores the application
        // context the route toasts use, and creates RouteSearch with this activity as its
        // listener. The RouteSearch constructor declares AMapException; if it throws, the
        // exception is printed and routeSearch stays null.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        context = this.getApplicationContext();
        try {
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    private void showMoreMenu() {
        // Builds the "more" menu from truckStatus. Statuses 1, 2, 3, 4 and 7 keep two items,
        // cancel and consult, and set the cancel dialog's text; any other status replaces items
        // with a single contact entry. Position 0 opens the cancel dialog only when two items
        // exist, otherwise the service-phone dialog. A null truckStatus makes the string switch
        // throw NullPointerException, which the catch turns into a one-item contact menu.
        String[] items = {"取消", "咨询客服"};
        try {
            final StringBuffer string = new StringBuffer();
            final StringBuffer cancelLeftText = new StringBuffer();
            final StringBuffer cancelRightText = new StringBuffer();
            switch (truckStatus) {
                case "1":
                    string.append(getString(R.string.orderdetail_order_ready));
                    cancelLeftText.append(getString(R.string.orderdetail_wait));
                    cancelRightText.append(getString(R.string.orderdetail_quit));
                    items[0] = getString(R.string.cancel);
                    break;
                case "2":
                case "3":
                case "4":
                    string.append(getString(R.string.orderdetail_order_already));
                    cancelLeftText.append(getString(R.string.orderdetail_wait));
                    cancelRightText.append(getString(R.string.orderdetail_quit));
                    items[0] = getString(R.string.cancel);
                    break;
                case "7":
                    string.append(getString(R.string.orderdetail_order_already));
                    cancelLeftText.append(getString(R.string.orderdetail_wait));
                    cancelRightText.append(getString(R.string.orderdetail_quit));
                    items[0] = getString(R.string.cancel);
                    break;
                default:
                    string.append(getString(R.string.orderdetail_order_over));
                    cancelLeftText.append(getString(R.string.cancel));
                    cancelRightText.append(getString(R.string.sure));
                    items = new String[]{getString(R.string.contact_customer_service_1)};
                    break;
            }
            // Copied to a final local because the anonymous listener can only capture effectively
            // final variables, and items may be reassigned above.
            final String[] menuItems = items;
            showBottomMenu(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String text, int position) {
                    switch (position) {
                        case 0:
                            if (menuItems.length == 2) {
                                Dialog alertDialog = new OrderMessageDialog(TrucksSendOrderTaskActivity.this, string.toString(), cancelLeftText.toString(), cancelRightText.toString(), new OrderMessageDialog.ButtonListener() {
                                    @Override
                                    public void onLeftClick() {
                                    }

                                    @Override
                                    public void onRightClick() {
                                        Buffer_CircleDialog.showProgress(TrucksSendOrderTaskActivity.this, "", true, null);
                                        // Cancels by the detail's order_no; the reply reaches
                                        // showCancelSuccess or showError.
                                        presenter.cancelOrder(orderDetailBean.order_no);
                                    }
                                });
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            } else {
                                showServicePhoneDialog();
                            }
                            break;
                        case 1:
                            showServicePhoneDialog();
                            break;
                        default:
                            break;
                    }
                }
            }, items);
        } catch (Exception e) {
            showBottomMenu(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String text, int position) {
                    switch (position) {
                        case 0:
                            showServicePhoneDialog();
                            break;
                        case 1:
                            break;
                        default:
                            break;
                    }
                }
            }, getString(R.string.contact_customer_service));
        }
    }

    private void showServicePhoneDialog() {
        // Shows the service number read in initData; the right button dials it through callPhone,
        // which returns silently when the number is empty.
        Dialog dialog = new OrderMessageDialog(this, getString(R.string.service_phone) + serviceTel, getString(R.string.cancel), getString(R.string.sure), new OrderMessageDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                callPhone(serviceTel);
            }
        });
        dialog.show();
    }

    private void showCancelOrderDialog() {
        // Returns without a dialog until both truckStatus and orderDetailBean are set. Status "1"
        // maps to position 0 and gets the not-yet-accepted text; every other status, including
        // unknown ones left at -1, gets the already-accepted text. Confirming shows progress and
        // cancels by the detail's order_no.
        int postion = -1;
        final StringBuffer string = new StringBuffer();
        final StringBuffer cancelLeftText = new StringBuffer();
        final StringBuffer cancelRightText = new StringBuffer();
        if (truckStatus == null || orderDetailBean == null) {
            return;
        }
        switch (truckStatus) {
            case "1":
                postion = 0;
                break;
            case "2":
                postion = 1;
                break;
            case "3":
                postion = 2;
                break;
            case "4":
                postion = 3;
                break;
            case "7":
                postion = 4;
                break;
        }
        switch (postion) {
            case 0://已创建
                string.append(getString(R.string.orderdetail_order_ready));
                cancelLeftText.append(getString(R.string.orderdetail_wait));
                cancelRightText.append(getString(R.string.orderdetail_quit));
                break;
            case 1:
            case 2:
            case 3:
                string.append(getString(R.string.orderdetail_order_already));
                cancelLeftText.append(getString(R.string.orderdetail_wait));
                cancelRightText.append(getString(R.string.orderdetail_quit));
                break;
            case 4:
                string.append(getString(R.string.orderdetail_order_already));
                cancelLeftText.append(getString(R.string.orderdetail_wait));
                cancelRightText.append(getString(R.string.orderdetail_quit));
                break;
            default:
                string.append(getString(R.string.orderdetail_order_already));
                cancelLeftText.append(getString(R.string.orderdetail_wait));
                cancelRightText.append(getString(R.string.orderdetail_quit));
                break;
        }
        Dialog alertDialog = new OrderMessageDialog(this, string.toString(), cancelLeftText.toString(), cancelRightText.toString(), new OrderMessageDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                Buffer_CircleDialog.showProgress(TrucksSendOrderTaskActivity.this, "", true, null);
                presenter.cancelOrder(orderDetailBean.order_no);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @SuppressLint("HandlerLeak")
    private Handler trucksHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1999://订单超时自动取消
                    orderTimeoutDialog.showDialog();
                    // The confirm button goes to onClick as order_confirm, which closes the dialog
                    // and the screen.
                    orderTimeoutDialog.topText1.setText("订单超过30分钟没骑手接\n已自动取消");
                    orderTimeoutDialog.confirmButton.setOnClickListener(TrucksSendOrderTaskActivity.this);
                    break;
                case 110:
                    TwoLineOrderDialog twoLineDialog = new TwoLineOrderDialog(TrucksSendOrderTaskActivity.this, true);
                    twoLineDialog.topText.setText(message);
                    twoLineDialog.showDialog();
                    twoLineDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Posts MessageEvent 2012, the same event showCancelFlowSuccess posts
                            // on an approved cancel, then returns to LegworkActivity if it is
                            // open.
                            EventBus.getDefault().post(new MessageEvent(2012));
                            exitToLegwork();
                        }
                    });
                    break;
                case 111:
                    new OrderMessageDialog(TrucksSendOrderTaskActivity.this, message, getString(R.string.contact_customer_service), getString(R.string.notcontact_customer_service), new OrderMessageDialog.ButtonListener() {
                        @Override
                        public void onLeftClick() {//联系客服
                            callPhone(serviceTel);
                        }

                        @Override
                        public void onRightClick() {//不联系
                            Buffer_CircleDialog.showProgress(TrucksSendOrderTaskActivity.this, "", true, null);
                            // Declining to contact service sends an empty answer to the cancel
                            // flow.
                            presenter.cancelFlow(orderId, "");
                        }
                    }).show();
                    break;
                case 112:
                    new OrderMessageDialog(TrucksSendOrderTaskActivity.this, getString(R.string.orderdetail_seller_apply), getString(R.string.orderdetail_agree), getString(R.string.orderdetail_disagree), new OrderMessageDialog.ButtonListener() {
                        @Override
                        public void onLeftClick() {
                            // cancelApproved is set before the request so that
                            // showCancelFlowSuccess, run on the reply, knows whether to close the
                            // screen.
                            cancelApproved = true;
                            Buffer_CircleDialog.showProgress(TrucksSendOrderTaskActivity.this, "", true, null);
                            presenter.cancelFlow(orderId, "yes");
                        }

                        @Override
                        public void onRightClick() {
                            cancelApproved = false;
                            // No progress is shown here, and a success reply leaves the screen
                            // open because cancelApproved is false.
                            presenter.cancelFlow(orderId, "no");
                        }
                    }).show();
                    break;
                case 101:
                    if ("3".equals(gtOrderBean.truck_status)) {
                    }
                    // Code 101 ends in a full detail reload, which refreshes status, map and steps
                    // together.
                    presenter.loadOrderDetail(orderId);
                    break;
                default:
                    break;
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {//用户任务状态刷新
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2019:
                    if (taskBean != null) {
                        refreshOrderInfo();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void exitToLegwork() {
        // Goes back to an open LegworkActivity through the activity helper, or just closes this
        // screen when none is open.
        if (App.helper.hasActivity(LegworkActivity.class)) {
            App.helper.backTo(LegworkActivity.class);
        } else {
            finish();
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_trucks_userorder_task_new;
    }

    private void showBottomMenu(OrderPopupWindow.SelectListener l, String... items) {
        // Opens a wrap-content popup holding the given items, anchored to the top bar; the
        // listener receives the tapped text and its index.
        OrderPopupWindow popupWindow = new OrderPopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, l);
        popupWindow.addItems(items);
        popupWindow.showAt(topLayout);
    }

    private void updateStepsView(String status) {
        // Maps a status to a step: "1" to 0, "2" to 1, "3" or "4" to 2, "5" or "6" to 3, anything
        // else to 0. For example "4" gives 2, so the bar marks the third step. An empty status
        // returns before redrawing; otherwise the position is taken modulo 4 and the bar redraws
        // with the shared stepTimes.
        int curStateId = 3;
        if (status.equals("1")) {//已创建
            curStateId = 0;
        } else if (status.equals("2")) {//已接单
            curStateId = 1;
        } else if (status.equals("3") || status.equals("4")) {//配送中
            curStateId = 2;
        } else if (status.equals("5") || status.equals("6")) { // 已完成
            curStateId = 3;
        } else {
            curStateId = 0;
        }
        if (status == null || TextUtils.isEmpty(status)) {
            return;
        }
        stepsView.setCompletedPosition((curStateId) % stepTitles.length, false);
        stepsView.setLabels(stepTitles); // Tab标题
        stepsView.setTimes(stepTimes);
        stepsView.drawView();
    }

    @Override
    public void showFeeAdded(JSONObject json) {
        tipInfo = JSON.parseObject(json.optString("data").toString(), AddTipInfo.class);
        switch (tipInfo.payment_id) {
            case 1://余额
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                orderMoneyText.setText("¥" + tipInfo.order_amount);
                ToastUtils.showShortToast(this, json.optString("message"));
                break;
            case 4://微信
                startWxPay(tipInfo.data);
                break;
            case 3://支付宝
                payByAlipay(tipInfo.data);
                break;
        }
    }

    @Override
    public void showConfirmSuccess(String message) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        EventBus.getDefault().post(new MessageEvent(2011));
        Intent intent = new Intent();
        intent.setClass(this, TrucksSendOrderDetailActivity.class);
        intent.putExtra("enterType", 1);
        intent.putExtra("orderid", orderId);
        startActivity(intent);
        finish();
    }

    @Override
    public void showCancelFlowSuccess(String message) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        if (cancelApproved) {
            EventBus.getDefault().post(new MessageEvent(2012));
            finish();
        }
    }

    @Override
    public void showCancelSuccess(String message) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, message);
        EventBus.getDefault().post(new MessageEvent(2016));
        finish();
    }

    /**
     * 路径规划
     */
    public void searchRoute(int searchType, int recalculate, LatLonPoint start, LatLonPoint end) {
        // Starts an asynchronous route search whose result arrives in onDriveRouteSearched. A null
        // start or end only toasts and returns before any spinner appears.
        if (start == null) {
            ToastUtils.showShortToast(context, "定位中，稍后再试...");
            return;
        }
        if (end == null) {
            ToastUtils.showShortToast(context, "终点未设置");
            return;
        }
        // The spinner appears only once both points are valid; onDriveRouteSearched closes it.
        showSearchProgress();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
        // Only searchType 2 (driving) issues a query. The drive mode is 19 when the detail's
        // strategy is 1 and 13 otherwise, so orderDetailBean must already be set.
        if (searchType == 2) {// 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, orderDetailBean.strategy == 1 ? 19 : 13, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }

    /**
     * 显示进度框
     */
    private void showSearchProgress() {
        // Reuses one ProgressDialog across searches and resets its settings each time. It does
        // nothing while the activity is finishing, because showing a dialog for a finishing
        // activity can fail with a window token error.
        if (isFinishing()) {
            return;
        }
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
     * Null until the first showOrderDetail; the tip click, both cancel dialogs and searchRoute
     * read it.
     */
    private TrucksOrderDetailBean orderDetailBean;

    @Override
    public void showOrderDetail(JSONObject json) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        orderDetailBean = JSON.parseObject(json.toString(), TrucksOrderDetailBean.class);
        orderSmsCode = orderDetailBean.order_sms_code;//收货码
        receiptPhotos = orderDetailBean.photo_receipt_img_ids;//回单照
        signingPhotos = orderDetailBean.photo_signing_img_ids;//签收照
        providerId = orderDetailBean.provider_id;//骑手Id
        providerSex = orderDetailBean.provider_sex;
        startAddressText.setText(orderDetailBean.start_address + "\n" + orderDetailBean.start_linkman + "  " + orderDetailBean.start_mobile);
        if (orderDetailBean.added_service.size() == 0) {
            addedServiceLayout.setVisibility(View.GONE);
        } else {
            addedServiceLayout.setVisibility(View.VISIBLE);
            StringBuilder util = new StringBuilder();
            // Joins the services with a space before each one: ["A", "B"] becomes " A B".
            for (int i = 0; i < orderDetailBean.added_service.size(); i++) {
                util.append(" ").append(orderDetailBean.added_service.get(i));
            }
            addedServiceText.setText(util.toString());
        }
        if (TextUtils.isEmpty(orderDetailBean.order_remark)) {
            orderNotesLayout.setVisibility(View.GONE);
        } else {
            orderNotesText.setText("" + orderDetailBean.order_remark);
            orderNotesLayout.setVisibility(View.VISIBLE);
        }
        endAddressText.setText(orderDetailBean.end_address + "\n" + orderDetailBean.end_linkman + "  " + orderDetailBean.end_mobile);
        String signText2 = "";
        //回单照
        if (orderDetailBean.must_photo_receipt == 1) {
            signText2 = signText2 + " 拍照回单";
        }
        //拍照签单
        if (orderDetailBean.must_photo_signing == 1) {
            signText2 = signText2 + " 拍照签收";
        }
        //签收码签收
        if (orderDetailBean.must_sms_signing == 1) {
            signText2 = signText2 + " 收货码签收";
        }
        if (signText2.equals("")) {
            signEnterText.setVisibility(View.GONE);
            signText.setText("   无");
        } else {
            signText.setText("" + signText2);
        }
        useTimeText.setText("" + orderDetailBean.use_time);
        orderMoneyText.setText("¥" + orderDetailBean.order_amount);
        createTimeText.setText(orderDetailBean.create_time);
        truckTypeText.setText(orderDetailBean.truck_type);
        //骑手
        orderNoText.setText(orderDetailBean.order_no);
        deliverymanText.setText(orderDetailBean.provider_name);
        deliverymanMobile = orderDetailBean.provider_mobile;
        if (orderDetailBean.strategy == 1) {
            strategyLayout.setVisibility(View.VISIBLE);
        } else {
            strategyLayout.setVisibility(View.GONE);
        }
        orderMoneyText.setText("¥" + orderDetailBean.order_amount);
        createTimeText.setText(orderDetailBean.create_time);
        payTimeText.setText(orderDetailBean.payment_time);
        paymentTypeText.setText(orderDetailBean.payment_type);
        //====================== 订单照片 ==========================================
        if (json.optString("order_img_ids").equals("[]")) {
            receivePhotoLayout.setVisibility(View.GONE);
        } else {
            receivePhotoLayout.setVisibility(View.VISIBLE);
            orderPhotos.clear();
            List<UploadPhoto> photos = JSON.parseArray(json.optString("order_img_ids"), UploadPhoto.class);
            orderPhotos.addAll(photos);
            if (orderPhotos.size() == 1) {
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, img1View, this, R.drawable.personal_center_gr);
            } else if (orderPhotos.size() == 2) {
                img2View.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, img1View, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, img2View, this, R.drawable.personal_center_gr);
            } else if (orderPhotos.size() == 3) {
                img2View.setVisibility(View.VISIBLE);
                img3View.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, img1View, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, img2View, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(2).url, img3View, this, R.drawable.personal_center_gr);
            }
        }
        //====================== 订单照片 ==========================================
        //起步价
        if (!orderDetailBean.range_init_price.equals("0.00")) {
            qiBuLayout.setVisibility(View.VISIBLE);
            qiBuText.setText("(含" + orderDetailBean.range_init_text + ")");
            qiBuPriceText.setText("¥" + orderDetailBean.range_init_price);
        }
        //里程费
        if (!orderDetailBean.km_price.equals("0.00")) {
            liChengLayout.setVisibility(View.VISIBLE);
            liChengText.setText("(" + orderDetailBean.km_price_text+ ")");
            liChengPriceText.setText("¥" + orderDetailBean.km_price);
        }
        //加费
        if (!orderDetailBean.premium_price.equals("0.00")) {
            premiumLayout.setVisibility(View.VISIBLE);
            premiumPriceText.setText("¥" + orderDetailBean.premium_price);
            premiumText.setText("(" + orderDetailBean.premium_type_text + ")");
        }

        //优惠
        if (orderDetailBean.card_price != null && !orderDetailBean.card_price.equals("0.00")) {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText("¥ -" + orderDetailBean.card_price);
        }
        //费用合计
        if (!orderDetailBean.total_fee.equals("0.00")) {
            feeLayout.setVisibility(View.VISIBLE);
            feeText.setText("¥" + orderDetailBean.total_fee);
        }
        //支付金额
        orderMoneyText.setText("¥" + orderDetailBean.amount_payable);
        if (bizName != null) {
            bizNameText.setText(bizName);
        }
        try {
            //获取起止点坐标
            JSONArray startJson = new JSONArray(orderDetailBean.start_location);
            JSONArray endJson = new JSONArray(orderDetailBean.end_location);
            startPoint = new LatLonPoint(startJson.getDouble(1), startJson.getDouble(0));
            endPoint = new LatLonPoint(endJson.getDouble(1), endJson.getDouble(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        searchRoute(2, 0, startPoint, endPoint);
        //默认状态
        stepTimes[0] = orderDetailBean.create_time;     //下单
        // robbed_time is used for both the accepted step and the in-progress step.
        stepTimes[1] = orderDetailBean.robbed_time;     //接单
        stepTimes[2] = orderDetailBean.robbed_time;     //进行中
        stepTimes[3] = orderDetailBean.finish_time;     //完成
        truckStatus = orderDetailBean.truck_status;
        // Map and location rows are shown here by default and hidden again only in the fallback
        // branch for statuses outside "2" to "6".
        locationLayout.setVisibility(View.VISIBLE);
        mapFrameLayout.setVisibility(View.VISIBLE);
        if (truckStatus.equals("2")) {//待取件
            statusTitleText.setText("已接单");
            statusDescText.setText("蜂骑正在为你服务，请耐心等候！");
            statusLayout.setBackgroundResource(R.drawable.trucks_illus_bg_send);
            riderLayout.setVisibility(View.VISIBLE);
        } else if (orderDetailBean.truck_status.equals("3")) {//进行中
            confirmOrderText.setVisibility(View.VISIBLE);
            riderLayout.setVisibility(View.VISIBLE);
            statusTitleText.setText("进行中...");
            statusDescText.setText("蜂骑正在为您配送！");
            statusLayout.setBackgroundResource(R.drawable.trucks_illus_bg_send);
        } else if (orderDetailBean.truck_status.equals("4") || orderDetailBean.truck_status.equals("5")) {
            confirmOrderText.setVisibility(View.VISIBLE);
            riderLayout.setVisibility(View.VISIBLE);
            statusTitleText.setText("进行中");
            statusDescText.setText("蜂骑正在为你配送！");
            statusLayout.setBackgroundResource(R.drawable.trucks_illus_bg_pay);
        } else if (orderDetailBean.truck_status.equals("6")) {//送达
            confirmOrderText.setVisibility(View.VISIBLE);
            riderLayout.setVisibility(View.VISIBLE);
            statusTitleText.setText("已送达");
            statusDescText.setText("货物已配送达到！");
            statusLayout.setBackgroundResource(R.drawable.trucks_illus_bg_send);
        } else {
            statusTitleText.setText("下单成功");
            statusDescText.setText("蜂骑正在为你接单，请耐心等候！");
            serviceTimeText.setText("——");
            locationLayout.setVisibility(View.GONE);
            statusLayout.setBackgroundResource(R.drawable.trucks_illus_bg_pay);
            confirmOrderText.setVisibility(View.GONE);
            riderLayout.setVisibility(View.GONE);
            mapFrameLayout.setVisibility(View.GONE);
        }
        //取消返回操作
        String cancelType = orderDetailBean.cancel_type;
        // A non-empty cancel_type replays the cancel state as a dialog: containing provider_agree
        // sends 110, containing provider_disagree sends 111, exactly provider_apply sends 112.
        // message is set before each send because the handler reads it later.
        if (cancelType != null && !cancelType.equals("")) {
            String cancel_type = orderDetailBean.cancel_type;
            if (cancel_type != null) {
                if (cancel_type.contains("provider_agree")) {
                    message = "蜂骑同意取消订单!";
                    trucksHandler.sendEmptyMessage(110);
                } else if (cancel_type.contains("provider_disagree")) {
                    message = "蜂骑不同意取消订单!";
                    trucksHandler.sendEmptyMessage(111);
                } else if (cancel_type.equals("provider_apply")) {
                    message = getResources().getString(R.string.orderdetail_seller_apply);
                    trucksHandler.sendEmptyMessage(112);
                }
            }
        }
        updateStepsView(orderDetailBean.truck_status);
        orderDetailBean.truck_status.equals("1");
    }

    /**
     * 支付宝支付
     *
     * @param data
     */
    private void payByAlipay(final String data) {
        // Starts Alipay with the order string from the server, then sets the result listener on
        // the PayUtils instance. Result "9000" shows success and the new total from tipInfo,
        // "6001" shows a user-cancel toast, and anything else shows failure. Each branch runs on
        // the UI thread because it closes the progress and touches views.
        PayUtils.pay2(this, data);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String result) {
                if ("9000".equals(result)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            getLActivity();
                            ToastUtils.showLongToast(TrucksSendOrderTaskActivity.this, "支付成功!");
                            orderMoneyText.setText("¥" + tipInfo.order_amount);
                        }
                    });
                } else if (result.equals("6001")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showShortToast(TrucksSendOrderTaskActivity.this, "用户中途取消");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            getLActivity();
                            ToastUtils.showLongToast(TrucksSendOrderTaskActivity.this, "支付失败!");
                        }
                    });
                }

            }
        });
    }

    @Override
    public void showError(String errorMessage) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, errorMessage);
    }

    public static double roundTwoDecimals(double d) {
        // Rounds to two decimals by formatting with "0.00" and parsing back; DecimalFormat's
        // default half-even rounding turns 3.456 into 3.46. Locale.US fixes the decimal point, so
        // Double.valueOf can parse the text even in locales that write a comma.
        DecimalFormat twoDForm = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }

    private void startWxPay(String data) {
        // Reads seven payment fields from the server's JSON and sends a PayReq to WeChat only when
        // the tip converts to a positive number of cents. The sign is taken from the server as it
        // is. A missing field throws JSONException, which is only printed, so no request is sent.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        try {
            JSONObject json = new JSONObject(data);
            //从json中提取参数
            String appid = json.getString("appid");
            String noncestr = json.getString("noncestr");
            String pkg = json.getString("package");
            String partnerid = json.getString("partnerid");
            String prepayid = json.getString("prepayid");
            String timestamp = json.getString("timestamp");
            String sign = json.getString("sign");
            // Tip text to cents: "12.5" stays 12.5 after rounding, times 100 gives 1250; "0" gives
            // 0 and falls to the toast branch.
            int cashFeeInt = (int) (roundTwoDecimals((Double.valueOf(tipAmount))) * 100);
            if (cashFeeInt > 0) {
                App.startCount = 12;//设置标志位
                payReq = new PayReq();
                //调起微信支付界面
                payReq.appId = appid;
                payReq.partnerId = partnerid;
                payReq.prepayId = prepayid;
                payReq.packageValue = pkg;
                payReq.nonceStr = noncestr;
                payReq.timeStamp = timestamp;
                List<BasicNameValuePair> signParams = new LinkedList<>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                payReq.sign = sign;
                // Hands the request to the WeChat app; no payment result comes back through this
                // method.
                wxApi.sendReq(payReq);
            } else {
                getLActivity();
                ToastUtils.showShortToast(this, "请输入正确金额");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void callPhone(String serviceTel) {
        // Dials directly with ACTION_CALL, which requires the CALL_PHONE permission, so the
        // permission is checked first and a toast asks the user to enable it otherwise. An empty
        // number returns with no feedback. The parameter hides the serviceTel field of the same
        // name.
        if (TextUtils.isEmpty(serviceTel)) {
            return;
        }
        if (PermissionDialog.hasPermission(this, "android.permission.CALL_PHONE")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + serviceTel));
            startActivity(intent);
        } else {
            ToastUtils.showShortToast(this, "请到设置中打开通话权限!");
        }
    }

    @Override
    public void onTransmitMessage(GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload != null) {
            String pushMessage = new String(payload);
            gtOrderBean = JSON.parseObject(pushMessage, TrucksOrderGTBean.class);
            String pushStatus = gtOrderBean.truck_status;
            AppUtils.LogUtils.log("getDataFromGetuiListener - - - > " + pushMessage);
            try {
                JSONObject jsonObject = new JSONObject(pushMessage);
                String order_no = jsonObject.getString("order_no");
                // Pushes for other orders stop here, after gtOrderBean has already been replaced.
                if (!orderId.equals(order_no)) {
                    return;
                }
                if (pushStatus != null) {
                    truckStatus = pushStatus;
                }
                String urlJson = jsonObject.optString("url");
                message = jsonObject.optString("inform_content");
                if (urlJson.equals("errand.send.auto.cancel")) {//超过三十分钟未接单
                    trucksHandler.sendEmptyMessage(1999);
                }
                String fromsource = jsonObject.optString("glx");
                // glx values "2" or "5" trigger a detail reload through handler code 101.
                if (fromsource.equals("2") || fromsource.equals("5")) {
                    trucksHandler.sendEmptyMessage(101);
                }
                String cancel_type = jsonObject.optString("cancel_type");
                // optString returns an empty string, never null, for a missing key, so a push
                // without cancel_type matches none of these branches.
                if (cancel_type != null) {
                    if (cancel_type.contains("provider_agree")) {
                        trucksHandler.sendEmptyMessage(110);
                    } else if (cancel_type.contains("provider_disagree")) {
                        trucksHandler.sendEmptyMessage(111);
                    } else if (cancel_type.equals("provider_apply")) {
                        trucksHandler.sendEmptyMessage(112);//同意/不同意
                    }
                }
                // A platform cancel reuses the cancel-accepted dialog (110), showing
                // inform_content as its text.
                if (urlJson.equals("errand.send.platform.cancel")) {//平台取消
                    trucksHandler.sendEmptyMessage(110);
                }
                if (urlJson.equals("errand.send.assign.provider.notice")) {//接单之后
                    // After a courier is assigned, the detail is reloaded directly, not through
                    // the handler.
                    presenter.loadOrderDetail(order_no);
                }
            } catch (Exception e) {
                AppUtils.LogUtils.log("" + e.getMessage());
            }
        }
    }

    private void loadDriverLocation(String providerId) {
        // Posts the courier id as shops_id to map/get-shops-location. On code "0" it removes the
        // old marker, parses the location, uses Glide to load providerSex as an image into a 102
        // by 115 bitmap, and adds a draggable marker once the bitmap is ready; the address text is
        // set right away. Other codes are logged and a toast says the courier is offline.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("shops_id", providerId);
        String url = ApiConfig.apiV1 + "map/get-shops-location";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing())
                        Buffer_CircleDialog.dismissProgress();
                    String curcode = new JSONObject(result).getString("code");
                    new JSONObject(result).getString("message");
                    if (curcode.equals("0")) {
                        if (providerMarker != null) {
                            providerMarker.remove();
                        }
                        orderBean = JSON.parseObject(new JSONObject(result).getString("data"), HelpSendOrderTaskBean.class);
                        JSONArray packageLatLon = new JSONArray(orderBean.provider_location);
                        // Same longitude-first array as the order points, swapped into
                        // LatLonPoint's latitude-first order.
                        providerPoint = new LatLonPoint(packageLatLon.getDouble(1), packageLatLon.getDouble(0));
                        Glide.with(TrucksSendOrderTaskActivity.this)
                                .asBitmap()
                                .load(providerSex)
                                .into(new SimpleTarget<Bitmap>(102, 115) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resource);
                                        MarkerOptions markerOptions = new MarkerOptions()
                                                .position(CoordinateUtils.toLatLng(providerPoint))
                                                .icon(bitmapDescriptor)
                                                .zIndex(0.0f)
                                                .draggable(true);
                                        // Kept so the next location load can remove this marker
                                        // before drawing another.
                                        providerMarker = aMap.addMarker(markerOptions);
                                    }
                                });
                        locateText.setText(orderBean.provider_address);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        ToastUtils.showShortToast(TrucksSendOrderTaskActivity.this, "当前蜂骑不在线！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if (Buffer_CircleDialog.isProgressShowing())
                    Buffer_CircleDialog.dismissProgress();
            }
        });
    }
}
