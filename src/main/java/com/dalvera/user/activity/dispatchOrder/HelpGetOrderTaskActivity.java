/*
 * Shows one errand order of the fetch type, identified by the "orderid" extra, with its details,
 * fee breakdown, photos, a four-step progress bar, and a map with the riding route and the
 * courier's position. listener starts presenter.loadTaskInfo; the result comes back through
 * showTaskInfo, which fills the views and stores orderBean, errandStatus, the route points and
 * stepTimes, then plans the route and may fetch courier details and location. Pull-to-refresh
 * takes a separate path: loadTaskDetail parses into taskBean and posts to refreshHandler, which
 * runs updateFromTask. Push messages arrive in onTransmitMessage and are turned into
 * messageHandler codes, which refresh the order or show cancellation dialogs. Tips go through
 * TipActivity or OtherTipPrice, then presenter.addFee, then onFeeAdded, which picks a payment path
 * from payment_id; tipAmount and tipInfo carry state between these steps.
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
import android.view.WindowManager;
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
import com.dalvera.user.activity.OrderIndexActivity;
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
import com.dalvera.user.customizedialog.OrderMessageDialog;
import com.dalvera.user.customizedialog.OrderPopupWindow;
import com.dalvera.user.customizedialog.OtherTipPrice;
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
 *  帮我取
 */
public class HelpGetOrderTaskActivity extends BaseActivity implements OrderDetailView2, View.OnClickListener, TransmitMessageListener, RouteSearch.OnRouteSearchListener {


    /**
     * View references bound by findViewById in initView; each stays null until initView has run,
     * so no method below may touch them earlier.
     */
    private RelativeLayout closeLayout;
    private TextView titleText;
    private RelativeLayout addTipLayout;
    private StepsView stepsView;
    private TextView moreText;
    private TextView orderNoText;
    private TextView createTimeText;
    private TextView commentText;
    private TextView startAddressText;
    private TextView endAddressText;
    private TextView serviceTimeText;
    private LinearLayout riderLayout;
    private LinearLayout realLayout;
    private LinearLayout healthLayout;
    private ImageView driverAvatar;
    private TextView levelText;
    private TextView realNameText;
    private TextView healthText;
    private TextView shopNameText;
    private TextView shopMobileText;
    private ImageView shopMobileIcon;
    private LinearLayout shopMobileLayout;
    private TextView servicePriceText;
    private TextView confirmButton;
    private TextView orderMoneyText;
    private TextView serviceTimeSlotText;
    private TextView cancelOrderText;
    private TextView statusTextTop;
    private TextView statusTextBottom;
    private RelativeLayout providerLayout;
    private TextView bizNameText;
    private SmartRefreshLayout smartRefreshLayout;
    private LinearLayout bakeToMeLayout;
    private TextView payTimeText;
    private TextView payTypeText;
    private RelativeLayout qibuLayout;
    private RelativeLayout lichengLayout;
    private RelativeLayout weightLayout;
    private RelativeLayout bulkLayout;
    private RelativeLayout premiumLayout;
    private RelativeLayout discountLayout;
    private RelativeLayout feeLayout;
    private TextView ruleText;
    private RelativeLayout refreshLayout;

    private ImageView orderImg1;
    private ImageView orderImg2;
    private ImageView orderImg3;
    private TextView displayToggleText;
    private LinearLayout orderImagesLayout;

    private LinearLayout receivePhotoLayout;
    private ImageView receivePhotoView;
    private LinearLayout signedDisplayLayout;
    private TextView receiveDisplayToggle;
    private LinearLayout signedPhotoLayout;
    private TextView copyOrderNumText;
    private RelativeLayout topLayout;
    private String pageTitle;
    private TextView qibuText;
    private TextView qibuPriceText;
    private TextView lichengText;
    private TextView lichengPriceText;
    private TextView weightText;
    private TextView weightPriceText;
    private TextView bulkText;
    private TextView bulkPriceText;
    private TextView premiumText;
    private TextView premiumPriceText;
    private TextView discountText;
    private TextView dispatchFeeText;
    private RelativeLayout dispatchFeeLayout;
    private TextView feeText;
    private SetOrderDialog autoCancelDialog;
    /**
     * Four slots, one per step of stepsView; updateSteps reduces the step index modulo this
     * length, so indexes 0 to 3 map directly onto these entries.
     */
    private final String[] stepTitles = new String[]{"", "", "", ""};
    /**
     * Per-step times: index 0 holds publish_time, 1 robbed_time, 2 begin_time and 3 finish_time,
     * written in full by showTaskInfo and updateFromTask and one slot at a time by push message
     * 101.
     */
    private final String[] stepTimes = new String[]{"", "", "", ""};
    /**
     * Set by showTaskInfo from cancel_type, or by onTransmitMessage from inform_content, before
     * messages 110 and 111 are sent; those two handler cases display it.
     */
    private String dialogMessage;//弹窗的内容
    private TextView serviceText;
    /**
     * Created lazily by showProgress and reused; dismissProgress does nothing while it is still
     * null. Only the route search uses it.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Raw status string, copied from orderBean in showTaskInfo and overwritten by any push that
     * carries errand_status, even a push for another order. showCancelDialog and showMoreMenu
     * switch on it, so it must be set before either runs.
     */
    private String errandStatus;//接单状态
    /**
     * Number dialed from the shop mobile row; when it is empty that row shows a toast instead of
     * calling.
     */
    private String providerMobile;//电话
    /**
     * Price rule returned by loadPriceDetail; only its html field is used, to open the rule page.
     */
    private HelpWorkCalulation workCalculation;
    private String serviceTel;
    /**
     * The courier marker on the map; loadProviderLocation removes the old one before adding a new
     * one, so repeated reloads keep a single marker.
     */
    private Marker providerMarker = null;
    /**
     * Set by the rule button so that the next successful loadPriceDetail opens the rule page; that
     * success resets it to false.
     */
    private boolean showRuleOnLoad = false;
    /**
     * Up to three order photos, shown in orderImg1 to orderImg3; the click cases check its size
     * before indexing.
     */
    private List<UploadPhoto> orderPhotos = new ArrayList<>();//说明图片
    /**
     * Starts true to match the initially visible image section; each tap on displayToggleText
     * flips it and swaps the arrow drawable.
     */
    private Boolean detailExpanded = true;
    /**
     * Same toggle state as detailExpanded, but for the signed-photo section and
     * receiveDisplayToggle.
     */
    private Boolean signedExpanded = true;
    /**
     * Raw JSON of photo_signing_img_ids from loadTaskDetail; the literal "[]" means no photos and
     * stops updateFromTask from showing the receipt image.
     */
    private String signingPhotoIds = "";
    /**
     * Signing photos; only the first entry is displayed and opened, so it must be non-empty
     * whenever receivePhotoView can be tapped.
     */
    private List<UploadPhoto> signingPhotos = new ArrayList<>();
    /**
     * Full order parsed in showTaskInfo; the tip, cancel and confirm actions and push message 101
     * read its fields, so these need the first load to have finished.
     */
    private HelpSendOrderTaskBean orderBean;
    /**
     * Given this activity as its OrderDetailView2; every presenter call here is preceded by a
     * progress dialog that the matching callback dismisses.
     */
    private CancelOrderPresenter presenter;
    /**
     * Rebuilt on every confirm tap; its yes and no buttons are wired back to onClick and handled
     * there by id as btn_yes and btn_no.
     */
    private WorkFinishedDialog finishDialog;

    /**
     * User position from the initData location callback; it is only used to center the camera.
     */
    private LatLng myLatLng;
    /**
     * Broadcast action that orderReceiver listens for; when it arrives, the payable amount is
     * refreshed from tipInfo.
     */
    private String wxPayAction = "DISPATCH_SENDORDER_WX";
    private IWXAPI wxApi;
    /**
     * Value of the "orderid" extra read in initView; every request is keyed by it, and
     * onTransmitMessage ignores pushes whose order_no differs.
     */
    private String orderId;

    /**
     * Snapshot from loadTaskDetail, the pull-to-refresh path; updateFromTask reads it, and it is
     * kept apart from orderBean.
     */
    private HelpSendOrderTaskBean taskBean;
    /**
     * Exists only after TipActivity returned "-1"; its submit button is handled in onClick as
     * btn_submit.
     */
    private OtherTipPrice tipDialog;
    /**
     * Tip chosen in TipActivity or typed into tipDialog; it is sent to presenter.addFee and later
     * parsed as a double in startWxPay, so it must be numeric by then.
     */
    private String tipAmount;
    private PayReq payRequest;
    /**
     * Response from addFee; its order_amount is written to orderMoneyText once a payment path
     * reports completion.
     */
    private AddTipInfo tipInfo;
    /**
     * Stays empty until the order has a provider; the ll_bake_to_me case checks it before
     * requesting a location.
     */
    private String providerId = "";
    /**
     * Passed to Glide in loadProviderLocation as the source of the marker image.
     */
    private String providerSex;
    private MapView mapView;
    /**
     * 骑行路线
     */
    private RideRouteResult rideRouteResult;

    /**
     * Created in setupMap with this activity as the listener, so riding results come back to
     * onRideRouteSearched.
     */
    private RouteSearch routeSearch;

    /**
     * Application context captured in setupMap, used for the route-search toasts.
     */
    private Context appContext;

    /**
     * Start and end come from the order's location arrays in showTaskInfo; providerPoint comes
     * from the courier-location response. Each array is read as [longitude, latitude].
     */
    private LatLonPoint startPoint, endPoint, providerPoint;
    private AMap aMap;
    /**
     * Started in initData and stopped in onDestroy.
     */
    private AMapLocationUtils locationUtils;
    /**
     * Parsed courier-location response; only provider_location and provider_address are read from
     * it.
     */
    private HelpSendOrderTaskBean providerBean;

    private TextView locateText;
    private SwipeBackLayout swipeBackLayout;
    /**
     * Last push payload parsed by onTransmitMessage; handler case 101 reads its provider and
     * status fields.
     */
    private HelpBuyOrderGTBean getuiOrderBean;

    @Override
    protected void initData() {
        // Service hotline from preferences; showCallDialog shows and dials this value.
        serviceTel = AppUtils.PrefsHelper.getString("service_tel", "");
        pageTitle = getIntent().getStringExtra("");

        // The presenter receives this activity as its view before any request is made.
        presenter = new CancelOrderPresenter(this);

        //步骤条
        stepsView.setCurrentStep(0 % stepTitles.length);
        // The bar is first rendered at step 0; the real step is applied once the order data
        // arrives.
        stepsView.setStepTitles(stepTitles);
        stepsView.setStepTimes(stepTimes);
        stepsView.render();
        // One-off device location request; the callback only centers the map and ignores errors
        // and reverse-geocode results.
        locationUtils = new AMapLocationUtils(getApplicationContext());
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation, LocationSource.OnLocationChangedListener mListener, String ip) {
                // Centers on the device at zoom 16. aMap comes from onCreate, so the map must
                // exist before a fix arrives.
                myLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 16));
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult result, String mlng) {

            }

            @Override
            public void onError(String errMsg) {

            }
        });

    }

    @Override
    protected void initView() {
        // Registers this screen in the app's activity stack; onDestroy removes it, and
        // returnToLegwork navigates through that stack.
        App.helper.addActivity(this);

        setSwipeBackEnable(true);

        swipeBackLayout = getSwipeBackLayout();
        // Swipe-to-close responds only to drags from the left edge.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // Order number that keys every request and push filter on this screen.
        orderId = getIntent().getStringExtra("orderid");


        closeLayout = (RelativeLayout) findViewById(R.id.rl_closse);

        titleText = (TextView) findViewById(R.id.tv_title);
        addTipLayout = (RelativeLayout) findViewById(R.id.rl_work_order_add_tip);
        stepsView = (StepsView) findViewById(R.id.stepsView);
        moreText = (TextView) findViewById(R.id.tv_more);
        orderNoText = (TextView) findViewById(R.id.tv_order_no);
        createTimeText = (TextView) findViewById(R.id.tv_order_create_time);
        commentText = (TextView) findViewById(R.id.tv_order_conment);
        startAddressText = (TextView) findViewById(R.id.tv_star_address);
        endAddressText = (TextView) findViewById(R.id.tv_end_address);
        locateText = (TextView) findViewById(R.id.tv_locate);
        serviceTimeText = (TextView) findViewById(R.id.tv_service_gettime);
        serviceText = (TextView) findViewById(R.id.tv_service);
        riderLayout = (LinearLayout) findViewById(R.id.ll_show_rider);

        realLayout = (LinearLayout) findViewById(R.id.ll_real);
        healthLayout = (LinearLayout) findViewById(R.id.ll_health);
        levelText = (TextView) findViewById(R.id.tv_level);
        driverAvatar = (ImageView) findViewById(R.id.iv_diliveryman);
        realNameText = (TextView) findViewById(R.id.tv_real_name);
        healthText = (TextView) findViewById(R.id.tv_health);

        shopNameText = (TextView) findViewById(R.id.tv_order_shops);
        shopMobileText = (TextView) findViewById(R.id.tv_shop_mobile);
        shopMobileIcon = (ImageView) findViewById(R.id.img_shop_mobile);
        shopMobileLayout = (LinearLayout) findViewById(R.id.ll_shop_mobile);
        servicePriceText = (TextView) findViewById(R.id.tv_service_price);
        confirmButton = (TextView) findViewById(R.id.tv_comform_order);
        orderMoneyText = (TextView) findViewById(R.id.tv_order_money);
        serviceTimeSlotText = (TextView) findViewById(R.id.tv_work_order_service_time);
        cancelOrderText = (TextView) findViewById(R.id.tv_cancel_order);
        statusTextTop = (TextView) findViewById(R.id.tv_text1);
        statusTextBottom = (TextView) findViewById(R.id.tv_text2);
        providerLayout = (RelativeLayout) findViewById(R.id.tv_location);
        bizNameText = (TextView) findViewById(R.id.tv_biz_name);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.mRefreshLayout);
        // Only pull-down refresh is used; load-more is switched off, so finishRefresh normally
        // ends a header refresh.
        smartRefreshLayout.setEnableLoadMore(false);
        bakeToMeLayout = (LinearLayout) findViewById(R.id.ll_bake_to_me);
        payTimeText = (TextView) findViewById(R.id.tv_pay_time);
        payTypeText = (TextView) findViewById(R.id.tv_goods_paytype);

        refreshLayout = (RelativeLayout) findViewById(R.id.rl_refresh);
        qibuLayout = (RelativeLayout) findViewById(R.id.rl_qibu);
        qibuText = (TextView) findViewById(R.id.qibu_text);
        qibuPriceText = (TextView) findViewById(R.id.tv_qibu_price);

        lichengLayout = (RelativeLayout) findViewById(R.id.rl_licheng);
        lichengText = (TextView) findViewById(R.id.licheng_text);
        lichengPriceText = (TextView) findViewById(R.id.tv_licheng_price);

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

        dispatchFeeLayout = (RelativeLayout) findViewById(R.id.rl_dispatch);
        dispatchFeeText = (TextView) findViewById(R.id.tv_dispatch);

        feeLayout = (RelativeLayout) findViewById(R.id.rl_fee);
        feeText = (TextView) findViewById(R.id.tv_fee);

        ruleText = (TextView) findViewById(R.id.tv_rule);

        orderImg1 = (ImageView) findViewById(R.id.img_1);
        orderImg2 = (ImageView) findViewById(R.id.img_2);
        orderImg3 = (ImageView) findViewById(R.id.img_3);
        displayToggleText = (TextView) findViewById(R.id.tv_display);
        orderImagesLayout = (LinearLayout) findViewById(R.id.ll_display);

        receivePhotoLayout = (LinearLayout) findViewById(R.id.ll_receive_photo);
        receivePhotoView = (ImageView) findViewById(R.id.img_receive);

        signedDisplayLayout = (LinearLayout) findViewById(R.id.ll_signed_display);
        receiveDisplayToggle = (TextView) findViewById(R.id.tv_receive_display);
        signedPhotoLayout = (LinearLayout) findViewById(R.id.ll_signed_photo);
        copyOrderNumText = (TextView) findViewById(R.id.tv_copy_order_num);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);

        // Dialog for the automatic-cancel notice; handler case 1999 shows it, and its confirm
        // button arrives in onClick as order_confirm, which closes the screen.
        autoCancelDialog = new SetOrderDialog(this, false);

        new SounceUtils(HelpGetOrderTaskActivity.this);
        // Payment API used by startWxPay; payment completion is signalled back through the
        // wxPayAction broadcast.
        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.registerApp("");
        // Registration is paired with unregisterReceiver in onDestroy.
        registerOrderReceiver();

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_helpget_userorder_task_new;
    }

    @Override
    protected void listener() {

        // The progress shown here is dismissed by showTaskInfo or showErrorToast once loadTaskInfo
        // answers.
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        // First load of the order; every view that depends on the order is filled in showTaskInfo.
        presenter.loadTaskInfo(orderId);
        closeLayout.setOnClickListener(this);
        moreText.setOnClickListener(this);
        bakeToMeLayout.setOnClickListener(this);
        shopMobileLayout.setOnClickListener(this);
        addTipLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelOrderText.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        displayToggleText.setOnClickListener(this);
        orderImg1.setOnClickListener(this);
        orderImg2.setOnClickListener(this);
        orderImg3.setOnClickListener(this);
        receiveDisplayToggle.setOnClickListener(this);
        receivePhotoView.setOnClickListener(this);
        //下拉刷新
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh goes through loadTaskDetail rather than the presenter, so only the
                // fields that updateFromTask touches are updated.
                loadTaskDetail();
            }
        });
        riderLayout.setOnClickListener(this);
        copyOrderNumText.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3001 is the request code used for TipActivity; only a 3002 result carries a tip amount.
        if (requestCode == 3001 && resultCode == 3002) {

            //替换金额
            tipAmount = data.getStringExtra("");
            // "-1" opens OtherTipPrice for a free amount, and its submit is handled as btn_submit
            // in onClick. Any other value is sent straight to addFee, whose answer arrives in
            // onFeeAdded.
            if (tipAmount.equals("-1")) {
                tipAmount = "0";
                tipDialog = new OtherTipPrice(HelpGetOrderTaskActivity.this);
                tipDialog.show();
                tipDialog.submitButton.setOnClickListener(this);

            } else {
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                presenter.addFee(orderId, tipAmount);
            }

        }

    }

    @Override
    public void onBackPressed() {
        // The explicit finish follows the default back handling.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The photo viewer intent and list are built on every click but used only by the photo
        // cases, each of which opens a single picture at position 0.
        Intent bgIntent = new Intent(HelpGetOrderTaskActivity.this, PhotoViewActivity.class);
        ArrayList<String> photoList = new ArrayList<>();
        photoList.clear();
        Intent intentData;

        switch (v.getId()) {
            // Dials providerMobile, which showTaskInfo or push message 101 fills.
            case R.id.ll_shop_mobile://拨打电话
                if (TextUtils.isEmpty(providerMobile)) {
                    ToastUtils.showShortToast(this, "\u7535\u8bdd\u53f7\u7801\u4e3a\u7a7a!");
                } else {
                    callPhone(providerMobile);
                }
                break;

            case R.id.rl_closse:
                finish();
                break;
            case R.id.tv_more:
                showMoreMenu();
                break;
            case R.id.tv_comform_order:
                //任务完成弹窗
                finishDialog = new WorkFinishedDialog(HelpGetOrderTaskActivity.this);
                // The yes and no buttons of this dialog come back to this method as btn_yes
                // (confirm receipt) and btn_no (call service).
                finishDialog.showDialog();
                finishDialog.contentText.setText(getString(R.string.orderdetail_confirm_receipt));
                finishDialog.noButton.setOnClickListener(this);
                finishDialog.yesButton.setText("");
                finishDialog.yesButton.setOnClickListener(this);
                break;
            case R.id.tv_cancel_order:
                showCancelDialog();
                break;
            case R.id.ll_bake_to_me:
                // Location can only be requested once a provider is assigned; an empty or null
                // providerId shows a toast instead.
                if (!(providerId == null || providerId.equals(""))) {
                    loadProviderLocation(providerId);
                } else {
                    ToastUtils.showShortToast(this, "");
                }
                break;
            case R.id.rl_work_order_add_tip:
                //添加小费
                Intent tipIntent = new Intent(HelpGetOrderTaskActivity.this, TipActivity.class);
                // TipActivity receives the order's payment type, so orderBean must already be
                // loaded.
                tipIntent.putExtra("Pay_type", orderBean.payment_type);
                startActivityForResult(tipIntent, 3001);
                break;
            // Confirm button of autoCancelDialog: the order was cancelled automatically, so the
            // screen closes.
            case R.id.order_confirm://自动取消
                autoCancelDialog.dismissDialog();
                finish();
                break;
            case R.id.rl_refresh://刷新
                // autoRefresh triggers the same OnRefreshListener as a manual pull, and so runs
                // loadTaskDetail.
                smartRefreshLayout.autoRefresh();
                break;
            case R.id.tv_rule://规则
                // The flag makes the loadPriceDetail success open the rule page; loadPriceDetail
                // needs startPoint from showTaskInfo.
                showRuleOnLoad = true;
                loadPriceDetail();
                break;
            case R.id.img_1:
                // Each image opens only if a photo exists at its index. For example, with two
                // photos img_1 and img_2 respond while img_3 does nothing.
                if (orderPhotos.size() > 0) {
                    photoList.add(orderPhotos.get(0).url);
                    bgIntent.putExtra("pictureList", photoList);
                    bgIntent.putExtra("position", 0);
                    startActivity(bgIntent);
                }
                break;
            case R.id.img_2:
                if (orderPhotos.size() == 2 || orderPhotos.size() == 3) {
                    photoList.add(orderPhotos.get(1).url);
                    bgIntent.putExtra("pictureList", photoList);
                    bgIntent.putExtra("position", 0);
                    startActivity(bgIntent);
                }
                break;
            case R.id.img_3:
                if (orderPhotos.size() == 3) {
                    photoList.add(orderPhotos.get(2).url);
                    bgIntent.putExtra("pictureList", photoList);
                    bgIntent.putExtra("position", 0);
                    startActivity(bgIntent);
                }
                break;

            case R.id.img_receive:
                // Reads signingPhotos.get(0) without a size check; the image is only shown when
                // signing photos were loaded.
                photoList.add(signingPhotos.get(0).url);
                bgIntent.putExtra("pictureList", photoList);
                bgIntent.putExtra("position", 0);
                startActivity(bgIntent);
                break;

            case R.id.ll_show_rider://骑手信息
                // HealthCardActivity receives the order number under "order_no".
                intentData = new Intent();
                intentData.putExtra("order_no", orderId);
                intentData.setClass(this, HealthCardActivity.class);
                startActivity(intentData);
                break;
            case R.id.tv_copy_order_num:
                // Copies orderId, the order number from the intent, as plain text.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, orderId));
                    ToastUtils.showShortToast(this, "");
                }
                break;
            case R.id.tv_display:
                // First tap: detailExpanded is true, so the images hide, the arrow turns down and
                // the flag becomes false; the next tap restores them.
                if (detailExpanded) {
                    orderImagesLayout.setVisibility(View.GONE);
                    displayToggleText.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    orderImagesLayout.setVisibility(View.VISIBLE);
                    displayToggleText.setBackgroundResource(R.drawable.arrow_up);
                }
                detailExpanded = !detailExpanded;
                break;
            case R.id.tv_receive_display:
                if (signedExpanded) {
                    signedDisplayLayout.setVisibility(View.GONE);
                    receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    signedDisplayLayout.setVisibility(View.VISIBLE);
                    receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_up);
                }
                signedExpanded = !signedExpanded;
                break;
            case R.id.tv_service:
                //常见问题
                intentData = new Intent();
                intentData.setClass(this, CommonProblemActivity.class);
                startActivity(intentData);
                break;

            case R.id.btn_submit:
                //确定小费
                tipAmount = tipDialog.getPrice();
                // An empty entry keeps the dialog open; otherwise the dialog closes and the amount
                // goes to addFee, as in onActivityResult.
                if (TextUtils.isEmpty(tipAmount)) {
                    ToastUtils.showShortToast(this, "\u5c0f\u8d39\u4e0d\u80fd\u4e3a\u7a7a!");
                } else {
                    tipDialog.dismiss();
                    Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                    presenter.addFee(orderId, tipAmount);
                }


                break;
            // The no button of WorkFinishedDialog calls the service line stored in preferences.
            case R.id.btn_no://联系客服
                finishDialog.dismissDialog();
                callPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
                break;
            case R.id.btn_yes:
                //确认收件
                finishDialog.dismissDialog();
                // The confirm result arrives in onConfirmSuccess, which dismisses this progress.
                Buffer_CircleDialog.showProgress(this, "", true, null);
                presenter.confirmOrder(orderId);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //高德地图
        mapView = (MapView) findViewById(R.id.mMapView);
        // MapView must get the lifecycle calls; it receives savedInstanceState here, before getMap
        // is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        // 隐藏地图自带的控件
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ((ViewGroup) mapView.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                // Removing the listener makes the hiding run once, on the first layout pass, after
                // the map's child views exist; it hides the map's built-in control at that child
                // position.
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // setupMap needs aMap, so it runs after getMap.
        setupMap();
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Cleanup mirrors initialisation: the location updates from initData, the receiver from
        // initView, the stack entry from App.helper, and the push listener set in onResume.
        locationUtils.stopLocation();
        unregisterReceiver(orderReceiver);
        App.helper.removeActivity(HelpGetOrderTaskActivity.this);
        GeTuiListenerHolder.clearListener(HelpGetOrderTaskActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The holder is built with this activity on every resume; onDestroy clears the same
        // activity from it.
        GeTuiListenerHolder gholder = new GeTuiListenerHolder(this);
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        // Closes the spinner that planRoute opened before starting the asynchronous search.
        dismissProgress();
        // Clearing removes every overlay, including the courier marker drawn by
        // loadProviderLocation.
        aMap.clear();// 清理地图上的所有覆盖物
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    rideRouteResult = result;
                    // Only the first path is drawn; a null first path ends the method, with the
                    // map already cleared.
                    RidePath ridePath = result.getPaths()
                            .get(0);
                    if (ridePath == null) {
                        return;
                    }
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                            this, aMap,
                            ridePath, rideRouteResult.getStartPos(),
                            rideRouteResult.getTargetPos());
                    rideRouteOverlay.setNodeIconVisible(false);
                    // The overlay removes any earlier drawing of itself before drawing.
                    rideRouteOverlay.removeFromMap();
                    rideRouteOverlay.drawRoute("142");
                    // zoomToSpan fits the route, but the zoomTo(16) that follows sets the final
                    // zoom, so the camera ends at level 16 around the fitted position.
                    rideRouteOverlay.zoomToSpan();

                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

                } else if (result != null && result.getPaths() == null) {
                    ToastUtils.showShortToast(appContext, "\u672a\u627e\u5230\u8def\u7ebf\u89c4\u5212");
                }

            } else {
                ToastUtils.showShortToast(appContext, "\u672a\u627e\u5230\u8def\u7ebf\u89c4\u5212");

            }
        } else {
            // Failed searches show the numeric SDK error code.
            ToastUtils.showShortToast(getApplicationContext(), String.valueOf(errorCode));

        }
    }


    /**
     * Only riding routes are requested in planRoute, so the bus, drive and walk callbacks from
     * OnRouteSearchListener stay empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }

    private void payByAlipay(String info) {
        // Payment starts first and the result listener is attached afterwards on the PayUtils
        // singleton.
        PayUtils.pay2(this, info);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(final String resultStatus) {
                // "9000" is compared null-safe and writes tipInfo.order_amount to the amount view;
                // "6001" shows its own toast; any other code shows a generic toast. Every branch
                // first dismisses the progress.
                if ("9000".equals(resultStatus)) {
                    // The result callback's thread is not assumed, so each UI update is posted
                    // with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(getLActivity(), "");
                            orderMoneyText.setText("" + tipInfo.order_amount);
                        }
                    });
                } else if (resultStatus.equals("6001")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showShortToast(HelpGetOrderTaskActivity.this, "\u7528\u6237\u4e2d\u9014\u53d6\u6d88");
                        }
                    });

                } else {

                    runOnUiThread(new Runnable() {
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

    //骑手位置
    private void loadProviderLocation(String provider_id) {
        // Requests the courier's position for provider_id, the shops id, and, on code "0",
        // replaces the map marker and shows the courier's address; other codes report the failure.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        mParams.put("shops_id", provider_id);
        final String url = ApiConfig.apiV1 + "map/get-shops-location";
        // The progress is dismissed at the start of both onSuccess and onError, so either outcome
        // ends the spinner.
        ApiRequest.postWithRetry(url, mParams, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }

                    String code = new JSONObject(result).getString("code");
                    String message = new JSONObject(result).getString("message");
                    // A code other than "0" logs the failure and shows a toast; a malformed
                    // response only prints a JSONException.
                    if (code.equals("0")) {

                        // The old marker is removed before parsing, so if parsing then fails the
                        // map has no courier marker.
                        if (providerMarker != null) {
                            providerMarker.remove();
                        }
                        providerBean = JSON.parseObject(new JSONObject(result).getString("data"), HelpSendOrderTaskBean.class);

                        // provider_location is a JSON array of [longitude, latitude]; LatLonPoint
                        // takes latitude first. For example, [120.1,30.2] gives LatLonPoint(30.2,
                        // 120.1).
                        JSONArray l = new JSONArray(providerBean.provider_location);
                        providerPoint = new LatLonPoint(l.getDouble(1), l.getDouble(0));

                        // The icon loads asynchronously at 102 x 115 pixels; the marker is added
                        // only when the bitmap is ready, and the address text below is set before
                        // that.
                        Glide.with(HelpGetOrderTaskActivity.this)
                                .asBitmap()
                                .load(providerSex)
                                .into(new SimpleTarget<Bitmap>(102, 115) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resource);
                                        MarkerOptions otMarkerOptions = new MarkerOptions().
                                                position(CoordinateUtils.toLatLng(providerPoint))
                                                .icon(bitmapDescriptor)
                                                .zIndex(0)
                                                .draggable(true);
                                        providerMarker = aMap.addMarker(otMarkerOptions);
                                    }
                                });


                        locateText.setText(providerBean.provider_address);
                    } else {
                        // 上报日志时不带登录凭证
                        Map<String, String> logParams = new HashMap<>(mParams);
                        // The log copy drops access_token; the request map itself still carries
                        // it.
                        logParams.remove("access_token");
                        DeviceUtils.uploadErrorLog(url, logParams.toString(), result);
                        ToastUtils.showShortToast(HelpGetOrderTaskActivity.this, "\u5f53\u524d\u8702\u9a91\u4e0d\u5728\u7ebf\uff01");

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

    private void loadProviderDetail(String orderid) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderid);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/get-shops-detail", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    // Fetches the courier's level, sex and certificates; fastjson parse errors are
                    // swallowed and onError does nothing, so the section keeps its previous
                    // content on failure.
                    HealthDataBean helperBean = JSON.parseObject(result, HealthDataBean.class);
                    if (helperBean.getCode() == 0) {

                        //level
                        String level = helperBean.getData().getProvider_level();
                        levelText.setText(level + "");
                        //性别
                        if (helperBean.getData().getSex()== 0) {
                            // Sex 0 selects the female avatar; every other value selects the male
                            // one.
                            driverAvatar.setImageResource(R.drawable.female_head_icon);
                        } else {
                            driverAvatar.setImageResource(R.drawable.male_head_icon);
                        }

                        // One certificate shows only the first row; two or more fill both rows
                        // from indexes 0 and 1 and ignore the rest; none hides both rows.
                        List<String> certInfo = helperBean.getData().getCertInfo();
                        if (certInfo.size() > 0) {
                            if (certInfo.size() == 1) {
                                realLayout.setVisibility(View.VISIBLE);
                                healthLayout.setVisibility(View.GONE);
                                realNameText.setText("" + helperBean.getData().getCertInfo().get(0));
                            } else {
                                realNameText.setText("" + helperBean.getData().getCertInfo().get(0));
                                healthText.setText("" + helperBean.getData().getCertInfo().get(1));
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
     * 步骤条状态转换
     */
    private void updateSteps(final String status) {
        // Maps status to a step: "1" gives 0, "2" and "3" give 1, "4" gives 2, "5" and "6" give 3,
        // and anything else stays 0. For example, "4" gives step 2, and 2 % 4 is 2.
        int currentStatus = 0;

        if (status.equals("1"))//接单前
        {
            currentStatus = 0;
        } else if (status.equals("2"))//接单后
        {
            currentStatus = 1;
        } else if (status.equals("4")) {
            currentStatus = 2;
        } else if (status.equals("5")) {
            currentStatus = 3;
        } else if (status.equals("6")) {
            currentStatus = 3;
        } else if (status.equals("3")) {
            currentStatus = 1;
        }

        // The bar is re-rendered only for a non-empty status, using whatever is currently in
        // stepTitles and stepTimes.
        if (status != null) {
            if (!TextUtils.isEmpty(status)) {
                stepsView.setCurrentStep(currentStatus % stepTitles.length);
                stepsView.setStepTitles(stepTitles);
                stepsView.setStepTimes(stepTimes);
                stepsView.render();

            }
        }
    }

    /**
     * 拨打电话弹框
     */
    private void showCallDialog() {

        // Confirms before dialing serviceTel; the right button calls, the left button only closes.
        new OrderMessageDialog(HelpGetOrderTaskActivity.this, getString(R.string.service_phone) + serviceTel, getString(R.string.cancel), getString(R.string.sure),
                new OrderMessageDialog.ButtonListener() {
                    @Override
                    public void onRightClick() {
                        callPhone(serviceTel);
                    }

                    @Override
                    public void onLeftClick() {
                    }
                }).show();
    }

    /**
     * 取消订单弹框,不同条件下文字提示不同
     */
    private void showCancelDialog() {
        StringBuffer rightText = new StringBuffer();
        StringBuffer centerText = new StringBuffer();
        StringBuffer leftText = new StringBuffer();
        // Status "1" selects the not-yet-taken wording; every other status, listed or default,
        // selects the already-taken wording. errandStatus must be set, because a switch on a null
        // String throws.
        switch (errandStatus) {
            case "1":
                rightText.append(getString(R.string.orderdetail_order_ready));
                leftText.append(getString(R.string.orderdetail_wait));
                centerText.append(getString(R.string.orderdetail_quit));
                break;
            case "7":
                rightText.append(getString(R.string.orderdetail_order_already));
                leftText.append(getString(R.string.orderdetail_wait));
                centerText.append(getString(R.string.orderdetail_quit));
                break;
            case "2":
                rightText.append(getString(R.string.orderdetail_order_already));
                leftText.append(getString(R.string.orderdetail_wait));
                centerText.append(getString(R.string.orderdetail_quit));
                break;
            case "3":
                rightText.append(getString(R.string.orderdetail_order_already));
                leftText.append(getString(R.string.orderdetail_wait));
                centerText.append(getString(R.string.orderdetail_quit));
                break;
            case "4":
                rightText.append(getString(R.string.orderdetail_order_already));
                leftText.append(getString(R.string.orderdetail_wait));
                centerText.append(getString(R.string.orderdetail_quit));
                break;
            default:
                rightText.append(getString(R.string.orderdetail_order_already));
                leftText.append(getString(R.string.orderdetail_wait));
                centerText.append(getString(R.string.orderdetail_quit));
                break;

        }

        // The dialog cannot be dismissed by back or an outside tap, so the user must pick a
        // button. The right button sends the cancel request, answered in onCancelSuccess or
        // showErrorToast.
        Dialog dialog = new OrderMessageDialog(this, rightText.toString(), leftText.toString(), centerText.toString(),
                new OrderMessageDialog.ButtonListener() {
                    @Override
                    public void onRightClick() {
                        Buffer_CircleDialog.showProgress(HelpGetOrderTaskActivity.this, "", true, null);
                        // Cancels by orderBean.order_no, not orderId, so this needs showTaskInfo
                        // to have run.
                        presenter.cancelOrder(orderBean.order_no);
                    }

                    @Override
                    public void onLeftClick() {
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * 收到个推任务信息
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Message codes come from showTaskInfo and onTransmitMessage: 110 means the
                // provider agreed to cancel, 111 refused, 112 asked to cancel, 1999 automatic
                // cancel, 101 status refresh.
                case 110://骑手同意取消订单
                    final TwoLineOrderDialog sellerDialog = new TwoLineOrderDialog(HelpGetOrderTaskActivity.this, true);
                    sellerDialog.topText.setText(dialogMessage);
                    sellerDialog.showDialog();
                    sellerDialog.confirmButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Posts an EventBus event so other screens can react, then leaves
                            // toward LegworkActivity.
                            EventBus.getDefault().post(new MessageEvent(2012));
                            returnToLegwork();


                        }
                    });

                    break;
                case 111://骑手不同意取消订单
                    // Shows dialogMessage, which must be set before 111 is sent. The right handler
                    // calls cancelFlow with an empty decision and the left handler dials the
                    // service line.
                    new OrderMessageDialog(HelpGetOrderTaskActivity.this, dialogMessage,
                            getString(R.string.contact_customer_service),
                            getString(R.string.notcontact_customer_service),
                            new OrderMessageDialog.ButtonListener() {
                                @Override
                                public void onRightClick() {
                                    Buffer_CircleDialog.showProgress(HelpGetOrderTaskActivity.this, "", true, null);
                                    // cancelAgreed is not changed here, so onCancelFlowSuccess
                                    // only finishes if an earlier agreement set it.
                                    presenter.cancelFlow(orderId, "");


                                }

                                @Override
                                public void onLeftClick() {
                                    callPhone(serviceTel);
                                }
                            }).show();

                    break;

                case 112://骑手申请取消订单
                    // The provider asked to cancel. The right handler records a refusal; the left
                    // handler records agreement, shows progress and sends "yes".
                    new OrderMessageDialog(HelpGetOrderTaskActivity.this, getString(R.string.orderdetail_seller_apply),
                            getString(R.string.orderdetail_agree),
                            getString(R.string.orderdetail_disagree),
                            new OrderMessageDialog.ButtonListener() {
                                @Override
                                public void onRightClick() {
                                    // cancelAgreed tells onCancelFlowSuccess whether to close the
                                    // screen once the server confirms.
                                    cancelAgreed = false;//退单取消
                                    presenter.cancelFlow(orderId, "");
                                }

                                @Override
                                public void onLeftClick() {
                                    // Agreement is recorded before the request, so
                                    // onCancelFlowSuccess, which checks it, finishes the screen.
                                    cancelAgreed = true;//同意退单
                                    Buffer_CircleDialog.showProgress(HelpGetOrderTaskActivity.this, "", true, null);
                                    presenter.cancelFlow(orderId, "yes");


                                }
                            }).show();
                    break;

                case 1999://自动取消弹窗
                    // The confirm button is routed to onClick as order_confirm, which closes the
                    // screen.
                    autoCancelDialog.showDialog();
                    autoCancelDialog.topText1.setText("订单超过30分钟没小帮接\n已自动取消");
                    autoCancelDialog.confirmButton.setOnClickListener(HelpGetOrderTaskActivity.this);

                    break;

                // Status push: reloads the full order through the presenter and meanwhile fills
                // provider fields from the push; orderBean must already exist, because its time
                // text, provider id and sex are read here.
                case 101:
                    getuiOrderBean.errand_status.equals("3");
                    //查询订单状态
                    presenter.loadTaskInfo(orderId);
                    providerMobile = getuiOrderBean.provider_mobile;
                    shopNameText.setText(getuiOrderBean.provider_name);
                    shopMobileText.setText(getuiOrderBean.provider_mobile);
                    providerLayout.setVisibility(View.VISIBLE);
                    serviceTimeSlotText.setText(orderBean.service_time_text);
                    providerId = orderBean.provider_id;
                    providerSex = orderBean.provider_sex;
                    riderLayout.setVisibility(View.VISIBLE);
                    // Writes the push's task_time into the step slot for the new status: "2" goes
                    // to index 1, "4" to 2, "5" to 3. For example, status "4" at some time fills
                    // stepTimes[2], and updateSteps then marks step 2.
                    if (getuiOrderBean.errand_status.equals("2")) {
                        stepTimes[1] = getuiOrderBean.task_time;
                        statusTextTop.setText("");
                        statusTextBottom.setText("蜂骑正在为你服务，请耐心等候！");
                    } else if (getuiOrderBean.errand_status.equals("4")) {
                        stepTimes[2] = getuiOrderBean.task_time;
                        statusTextTop.setText("");
                        statusTextBottom.setText("蜂骑正在为你服务，请耐心等候！");
                    } else if (getuiOrderBean.errand_status.equals("5")) {
                        stepTimes[3] = getuiOrderBean.task_time;
                    }
                    updateSteps(getuiOrderBean.errand_status);
                    break;
            }
        }
    };

    /**
     * 更新任务状态
     */
    private void updateFromTask() {
        // Applies the refreshed taskBean: time text, payable amount, all four step times, and for
        // status "5" the first signing photo.
        serviceTimeSlotText.setText(taskBean.service_time_text);
        orderMoneyText.setText("" + taskBean.amount_payable);

        stepTimes[0] = taskBean.publish_time;
        stepTimes[1] = taskBean.robbed_time;
        stepTimes[2] = taskBean.begin_time;
        stepTimes[3] = taskBean.finish_time;

        // The receipt image needs status "5" and a value other than "[]"; signingPhotos must have
        // been filled by the same loadTaskDetail call.
        if (taskBean.errand_status.equals("5") && !signingPhotoIds.equals("[]")) {
            signedPhotoLayout.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImageWithPlaceholder(signingPhotos.get(0).url, receivePhotoView, HelpGetOrderTaskActivity.this, R.drawable.personal_center_gr);
        }

        // The step bar is re-rendered last, after stepTimes hold the new times.
        updateSteps(taskBean.errand_status);
    }


    /**
     * 刷新完成
     */
    private void finishRefresh() {
        // 头部刷新
        if (smartRefreshLayout.isRefreshing()) {
            // Stops whichever indicator is active, header refresh first; it is called on both
            // success and error in loadTaskDetail.
            smartRefreshLayout.finishRefresh();
        }
        // 尾部刷新
        else if (smartRefreshLayout.isLoading()) {
            smartRefreshLayout.finishLoadMore();
        }

    }

    /**
     * 关闭进度条
     */
    private void dismissProgress() {
        // Safe to call before any progress was shown, because a null dialog is skipped.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only the payment broadcast action is registered; onDestroy unregisters it.
     */
    private void registerOrderReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(wxPayAction);
        registerReceiver(orderReceiver, filter);
    }

    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After a payment broadcast, the amount is updated 500 ms later from tipInfo, which
            // onFeeAdded must already have set.
            if (action.equals(wxPayAction)) {
                // The Handler binds to the looper of the receiving thread, the main thread for a
                // receiver registered this way, so the delayed text update runs there.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        orderMoneyText.setText("" + tipInfo.order_amount);


                    }
                }, 500);
            }

        }
    };

    private void setupMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false); // 设置缩放按钮隐藏

        aMap.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示，非必需设置。

        aMap.setMyLocationEnabled(false);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        // The location dot stays disabled; the user position is applied by the camera move in
        // initData.
        aMap.setMyLocationType(1);
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();

        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);

        // appContext is set here, so route toasts before setupMap would get a null context.
        appContext = getApplicationContext();
        // If RouteSearch cannot be built, the exception is only printed and routeSearch stays
        // null.
        try {
            routeSearch = new RouteSearch(HelpGetOrderTaskActivity.this);
            routeSearch.setRouteSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }

    }

    private void showMoreMenu() {

        // Two entries means a cancellable order: items[0] becomes the cancel label and the second
        // entry keeps its initial value; finished states replace the array with a single contact
        // entry.
        String[] items = {"", ""};
        try {
            StringBuffer title = new StringBuffer();
            StringBuffer negative = new StringBuffer();
            StringBuffer positive = new StringBuffer();
            // Statuses "1", "2", "3", "4" and "7" keep two items; "5", "6" and any other value use
            // one contact item.
            switch (errandStatus) {
                case "1":
                    title.append(getString(R.string.orderdetail_order_ready));
                    negative.append(getString(R.string.orderdetail_wait));
                    positive.append(getString(R.string.orderdetail_quit));
                    items[0] = getString(R.string.cancel);
                    break;
                case "2":
                    title.append(getString(R.string.orderdetail_order_already));
                    negative.append(getString(R.string.orderdetail_wait));
                    positive.append(getString(R.string.orderdetail_quit));
                    items[0] = getString(R.string.cancel);
                    break;
                case "3":
                    title.append(getString(R.string.orderdetail_order_already));
                    negative.append(getString(R.string.orderdetail_wait));
                    positive.append(getString(R.string.orderdetail_quit));
                    items[0] = getString(R.string.cancel);
                    break;
                case "4":
                    title.append(getString(R.string.orderdetail_order_already));
                    negative.append(getString(R.string.orderdetail_wait));
                    positive.append(getString(R.string.orderdetail_quit));
                    items[0] = getString(R.string.cancel);
                    break;
                case "7":
                    title.append(getString(R.string.orderdetail_order_already));
                    negative.append(getString(R.string.orderdetail_wait));
                    positive.append(getString(R.string.orderdetail_quit));
                    items[0] = getString(R.string.cancel);
                    break;
                case "5":
                    title.append(getString(R.string.orderdetail_order_over));
                    negative.append(getString(R.string.cancel));
                    positive.append(getString(R.string.sure));
                    items = new String[]{getString(R.string.contact_customer_service_1)};
                    break;
                case "6":
                default:
                    title.append(getString(R.string.orderdetail_order_over));
                    negative.append(getString(R.string.cancel));
                    positive.append(getString(R.string.sure));
                    items = new String[]{getString(R.string.contact_customer_service_1)};
                    break;
            }

            // Copied into a final local so the anonymous listener can read the chosen array.
            final String[] menuItems = items;
            showPopupMenu(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String item, int position) {
                    switch (position) {
                        case 0:
                            // Position 0 means cancel only in the two-item menu; in the
                            // single-item menu it is the contact entry, so it opens the call
                            // dialog.
                            if (menuItems.length == 2) {
                                Dialog dialog = new OrderMessageDialog(HelpGetOrderTaskActivity.this, title.toString(),
                                        negative.toString(), positive.toString(), new OrderMessageDialog.ButtonListener() {
                                    @Override
                                    public void onRightClick() {
                                        Buffer_CircleDialog.showProgress(HelpGetOrderTaskActivity.this, "", true, null);
                                        presenter.cancelOrder(orderBean.order_no);
                                    }

                                    @Override
                                    public void onLeftClick() {
                                    }


                                });
                                dialog.setCancelable(false);
                                dialog.show();
                            } else {
                                showCallDialog();
                            }
                            break;
                        // Position 1 is only reachable in the two-item menu.
                        case 1:
                            showCallDialog();
                            break;
                    }

                }
            }, items);
        } catch (Exception e) {
            // Any exception above, such as a switch on a null errandStatus, falls back to a single
            // contact item.
            showPopupMenu(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String item, int position) {
                    switch (position) {
                        case 0:
                            showCallDialog();
                            break;
                    }
                }
            }, getString(R.string.contact_customer_service));

        }


    }

    /**
     * 在标题栏下弹出菜单
     */
    private void showPopupMenu(OrderPopupWindow.SelectListener listener, String... items) {
        // The popup sizes to its content and is anchored below topLayout, the title bar.
        OrderPopupWindow popupWindow = new OrderPopupWindow(this, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, listener);
        popupWindow.addItems(items);
        popupWindow.showAt(topLayout);
    }

    /**
     * 显示进度条
     */
    private void showProgress() {
        // Skipped while finishing, because a dialog cannot attach to a window that is going away.
        if (isFinishing()) {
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
     * 查询资费
     */
    private void loadPriceDetail() {
        // Sends the start point as "[longitude,latitude]", the same order used when parsing;
        // startPoint must be set, which showTaskInfo does.
        String location = "[" + startPoint.getLongitude() + "," + startPoint.getLatitude() + "]";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        // The category id sent here is the same value passed to drawRoute in onRideRouteSearched.
        params.put("cate_id", "142");
        params.put("location", location);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-take/get-order-price-detail", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultBean = new JSONObject(result);
                    String code = resultBean.optString("code");
                    String message = resultBean.optString("message");
                    if (code.equals("0")) {
                        workCalculation = JSON.parseObject(resultBean.optString("data").toString(), HelpWorkCalulation.class);
                        // Navigation happens only when the request came from the rule button; the
                        // flag is cleared after every successful response.
                        if (showRuleOnLoad) {
                            //查看规则才跳转
                            CollectionWorkDetailActivity.launch(HelpGetOrderTaskActivity.this, workCalculation.html);
                        }
                        showRuleOnLoad = false;
                    } else {

                        // Non-zero codes show the server's message; network errors are ignored.
                        ToastUtils.showShortToast(HelpGetOrderTaskActivity.this, message);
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

    @Override
    public void onCancelSuccess(String info) {

        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }

        ToastUtils.showShortToast(HelpGetOrderTaskActivity.this, info);
        //跳转订单列表
        EventBus.getDefault().post(new MessageEvent(2016));
        // After cancelling, the user is sent to the order list and this screen closes; an EventBus
        // event is posted first.
        Intent intent = new Intent(HelpGetOrderTaskActivity.this, OrderIndexActivity.class);
        startActivity(intent);
        finish();
    }

    //返回第一个界面
    public void returnToLegwork() {
        //判断列表是否存在
        if (App.helper.hasActivity(LegworkActivity.class)) {
            // If LegworkActivity is still in App.helper's stack, the app returns to it; otherwise
            // only this screen closes.
            App.helper.backTo(LegworkActivity.class);
        } else {
            finish();
        }
    }


    //是否同意了骑手的取消申请
    private boolean cancelAgreed;

    /**
     * Pull-to-refresh loader. It parses data into taskBean and the signing photos, then hands the
     * view update to refreshHandler. A non-zero code uploads an error log without the token.
     */
    public void loadTaskDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderId);
        params.put("api_version", "1.4");

        final String url = ApiConfig.apiV1 + "errand-send/user-task";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                // The refresh indicator stops before parsing, so a malformed body still ends it.
                finishRefresh();
                try {
                    JSONObject jsonObject = new JSONObject(result);


                    String code = jsonObject.optString("code");
                    JSONObject orderObject = jsonObject.optJSONObject("data");
                    if (code.equals("0")) {
                        // An empty data field leaves taskBean and the photos unchanged and sends
                        // no refresh message.
                        if (!TextUtils.isEmpty(jsonObject.optString("data"))) {
                            taskBean = JSON.parseObject(jsonObject.optString("data"), HelpSendOrderTaskBean.class);
                            signingPhotoIds = orderObject.optString("photo_signing_img_ids");
                            // A value of "[]" leaves signingPhotos as they were; any other value
                            // replaces their contents.
                            if (!signingPhotoIds.equals("[]")) {
                                List<UploadPhoto> imgPhoto = JSON.parseArray(orderObject.optString("photo_signing_img_ids"), UploadPhoto.class);
                                signingPhotos.clear();
                                signingPhotos.addAll(imgPhoto);
                            }
                            // The view update goes through refreshHandler as message 2019, so it
                            // runs on the handler's thread.
                            if (refreshHandler != null) {
                                refreshHandler.sendEmptyMessage(2019);
                            }
                        }
                    } else {
                        // 上报日志时不带登录凭证
                        Map<String, String> logParams = new HashMap<>(params);
                        // Token removed from the logged copy only.
                        logParams.remove("access_token");
                        DeviceUtils.uploadErrorLog(url, logParams.toString(), result);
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
     * Handles message 2019 from loadTaskDetail; it applies updateFromTask only when taskBean was
     * parsed.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2019:
                    if (taskBean != null) {
                        updateFromTask();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onFeeAdded(JSONObject jsonObject) {

        // payment_id 1 updates the amount at once; 3 goes to payByAlipay; 4 goes to startWxPay,
        // whose completion arrives as the wxPayAction broadcast. Other ids do nothing.
        tipInfo = JSON.parseObject(jsonObject.optString("data").toString(), AddTipInfo.class);
        switch (tipInfo.payment_id) {
            // This path needs no external payment, so the progress is closed and the server
            // message shown here.
            case 1:
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                orderMoneyText.setText("" + tipInfo.order_amount);

                ToastUtils.showShortToast(HelpGetOrderTaskActivity.this, jsonObject.optString("message"));
                break;
            case 3:
                // tipInfo.data is the order string passed to PayUtils.
                payByAlipay(tipInfo.data);

                break;
            case 4:
                // tipInfo.data holds the JSON with the payment fields that startWxPay parses.
                startWxPay(tipInfo.data);
                break;

        }


    }

    @Override
    public void onConfirmSuccess(String result) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // After receipt is confirmed, an EventBus event is posted and the detail screen opens with
        // enterType 1 in place of this one.
        EventBus.getDefault().post(new MessageEvent(2011));
        Intent intent = new Intent();
        intent.setClass(HelpGetOrderTaskActivity.this, HelpGetOrderDetailActivity.class);
        intent.putExtra("enterType", 1);
        intent.putExtra("orderid", orderId);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCancelFlowSuccess(String info) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // Closes only when the user agreed to the provider's cancel request; a refusal keeps the
        // screen open.
        if (cancelAgreed) {
            EventBus.getDefault().post(new MessageEvent(2012));
            finish();
        }
    }

    //加载订单数据
    @Override
    public void showTaskInfo(JSONObject jsonObject) {
        // Main order callback: closes the first-load progress, fills every order view, plans the
        // route, sets courier state, replays any pending cancel_type as a dialog, and updates the
        // step bar.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }

        // The whole JSON becomes orderBean; later reads of errand_status, robbed and the fee
        // strings assume these fields are present.
        orderBean = JSON.parseObject(jsonObject.toString(), HelpSendOrderTaskBean.class);
        String robbed = orderBean.robbed;
        errandStatus = orderBean.errand_status;
        orderNoText.setText(orderBean.order_no);
        String commentStr = StringUtils.replaceDoubleSlash(orderBean.content);

        commentText.setText(commentStr);
        startAddressText.setText(orderBean.start_address);
        // The end block puts the address on one line and the contact name and mobile on the next.
        endAddressText.setText(orderBean.end_address + "\n" + orderBean.end_linkman + "  " + orderBean.end_mobile);
        serviceTimeText.setText(orderBean.service_time);
        orderMoneyText.setText("" + orderBean.order_amount);

        serviceTimeSlotText.setText(orderBean.service_time_text);
        servicePriceText.setText(orderBean.service_price);
        createTimeText.setText(orderBean.create_time);
        payTimeText.setText(orderBean.payment_time);
        payTypeText.setText(orderBean.payment_type);

        // "[]" hides the image section; any other value is parsed as an UploadPhoto array.
        if (jsonObject.optString("order_img_ids").equals("[]")) {
            orderImagesLayout.setVisibility(View.GONE);
        } else {
            orderImagesLayout.setVisibility(View.VISIBLE);

            orderPhotos.clear();
            List<UploadPhoto> imgPhoto = JSON.parseArray(jsonObject.optString("order_img_ids"), UploadPhoto.class);
            orderPhotos.addAll(imgPhoto);

            // Only the slots that have a photo are loaded, and slots 2 and 3 are made visible as
            // needed. For example, two photos load img_1 and img_2, while img_3 keeps its layout
            // visibility.
            if (orderPhotos.size() == 1) {
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, orderImg1, this, R.drawable.personal_center_gr);
            } else if (orderPhotos.size() == 2) {
                orderImg2.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, orderImg1, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, orderImg2, this, R.drawable.personal_center_gr);
            } else if (orderPhotos.size() == 3) {
                orderImg2.setVisibility(View.VISIBLE);
                orderImg3.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, orderImg1, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, orderImg2, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(2).url, orderImg3, this, R.drawable.personal_center_gr);
            }

        }

        //完成收件照片
        if (orderBean.errand_status.equals("5") && !jsonObject.optString("photo_signing_img_ids").equals("[]")) {
            // Same rule as updateFromTask: status "5" and a non-empty photo array show the first
            // signing photo.
            signedPhotoLayout.setVisibility(View.VISIBLE);
            List<UploadPhoto> imgPhoto = JSON.parseArray(jsonObject.optString("photo_signing_img_ids"), UploadPhoto.class);
            signingPhotos.clear();
            signingPhotos.addAll(imgPhoto);
            ImageLoaderUtils.displayImageWithPlaceholder(signingPhotos.get(0).url, receivePhotoView, HelpGetOrderTaskActivity.this, R.drawable.personal_center_gr);
        }
        //起步资费
        if (!orderBean.range_init_price.equals("0.00")) {
            // Each fee row appears only when its price string is not exactly "0.00"; rows are
            // never hidden again on later loads.
            qibuLayout.setVisibility(View.VISIBLE);
            qibuText.setText("" + orderBean.range_init_text + ")");
            qibuPriceText.setText("" + orderBean.range_init_price);
        }
        //里程费
        if (!orderBean.km_price.equals("0.00")) {
            lichengLayout.setVisibility(View.VISIBLE);
            lichengText.setText("(" + orderBean.km_price_text + ")");
            lichengPriceText.setText("" + orderBean.km_price);
        }
        // Weight and volume prices may be absent, so they are null-checked before the "0.00"
        // comparison.
        String order_weight_price = orderBean.order_weight_price;
        //物品重量
        if (order_weight_price != null && !order_weight_price.equals("0.00")) {
            weightLayout.setVisibility(View.VISIBLE);
            weightText.setText("(" + orderBean.order_weight + "");
            weightPriceText.setText("" + orderBean.order_weight_price);
        }

        //物品体积
        String order_bulkd_price = orderBean.order_bulkd_price;
        if (order_bulkd_price != null && !order_bulkd_price.equals("0.00")) {
            bulkLayout.setVisibility(View.VISIBLE);
            bulkText.setText("(" + orderBean.order_bulkd + "");
            bulkPriceText.setText("" + orderBean.order_bulkd_price);
        }
        //溢价费
        if (!orderBean.premium_price.equals("0.00")) {
            premiumLayout.setVisibility(View.VISIBLE);
            premiumPriceText.setText("" + orderBean.order_approval_price);
            premiumText.setText("(" + orderBean.premium_type_text + ")");
        }
        //减免金额
        if (!orderBean.discount.equals("0.00")) {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText("" + orderBean.discount);
        }
        //合计
        if (!orderBean.total_fee.equals("0.00")) {
            feeLayout.setVisibility(View.VISIBLE);
            feeText.setText("" + orderBean.total_fee);
        }
        //平台抽成
        if (!orderBean.terrace_money.equals("0")) {
            // Platform fee is compared against "0", not "0.00".
            dispatchFeeLayout.setVisibility(View.VISIBLE);
            dispatchFeeText.setText("" + orderBean.terrace_money);
        }
        //需付款
        orderMoneyText.setText("" + orderBean.amount_payable);

        // Provider fields are copied even before an order is taken; ll_bake_to_me and the location
        // load read them.
        providerMobile = orderBean.provider_mobile;

        providerId = orderBean.provider_id;
        providerSex = orderBean.provider_sex;

        if (pageTitle != null) {
            bizNameText.setText(pageTitle);
        }


        try {
            // Locations arrive as JSON arrays [longitude, latitude]; a parse failure leaves the
            // earlier points in place.
            JSONArray startArray = new JSONArray(orderBean.start_location);
            JSONArray endArray = new JSONArray(orderBean.end_location);
            startPoint = new LatLonPoint(startArray.getDouble(1), startArray.getDouble(0));
            endPoint = new LatLonPoint(endArray.getDouble(1), endArray.getDouble(0));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Type 2 requests the riding route with strategy 0; a null startPoint only shows a toast.
        planRoute(2, 0, startPoint, endPoint);

        // All four step times are replaced before updateSteps renders them at the end.
        stepTimes[0] = orderBean.publish_time;
        stepTimes[1] = orderBean.robbed_time;
        stepTimes[2] = orderBean.begin_time;
        stepTimes[3] = orderBean.finish_time;

        //----------------- 已接单 -----------------
        //robbed=1已接单
        if (orderBean.robbed.equals("1")) {
            // robbed "1" shows the provider block, the confirm button and the rider row, and
            // fetches the courier details.
            shopMobileText.setText(orderBean.provider_mobile);
            shopNameText.setText(orderBean.provider_name);
            confirmButton.setVisibility(View.VISIBLE);
            riderLayout.setVisibility(View.VISIBLE);

            if (orderBean.errand_status.equals("2")) {
                statusTextTop.setText("");
                statusTextBottom.setText("蜂骑正在为你服务，请耐心等候！");
            } else if (orderBean.errand_status.equals("4")) {
                statusTextTop.setText("");
                statusTextBottom.setText("蜂骑正在为你服务，请耐心等候！");
            } else if (orderBean.errand_status.equals("5")) {
                statusTextTop.setText("");
                statusTextBottom.setText("蜂骑正在为你服务，请耐心等候！");
            }

            loadProviderDetail(orderId);

        }
        //----------------- 未接单 -----------------
        else {
            // Untaken order: the provider section, confirm button and rider row are hidden and the
            // time slot shows a dash.
            statusTextTop.setText("");
            statusTextBottom.setText("蜂骑正在为你接单，请耐心等候！");
            serviceTimeSlotText.setText("——");
            providerLayout.setVisibility(View.GONE);
            servicePriceText.setText(orderBean.service_price);
            confirmButton.setVisibility(View.GONE);
            riderLayout.setVisibility(View.GONE);
        }

        // A pending cancel_type is replayed through messageHandler using the same codes as pushes,
        // so reopening the screen shows the dialog again.
        if (orderBean.cancel_type != null && !orderBean.cancel_type.equals("")) {
            String cancel_type = orderBean.cancel_type;
            if (cancel_type != null) {
                if (cancel_type.contains("provider_agree")) {
                    //退单信息同意
                    dialogMessage = "\u8702\u9a91\u540c\u610f\u53d6\u6d88\u8ba2\u5355!";
                    messageHandler.sendEmptyMessage(110);
                } else if (cancel_type.contains("provider_disagree")) {
                    dialogMessage = "\u8702\u9a91\u4e0d\u540c\u610f\u53d6\u6d88\u8ba2\u5355!";
                    messageHandler.sendEmptyMessage(111);
                } else if (cancel_type.equals("provider_apply")) {
                    dialogMessage = getResources().getString(R.string.orderdetail_seller_apply);
                    messageHandler.sendEmptyMessage(112);
                }
            }

        }


        // The courier location is fetched for every status except "1"; an empty providerId there
        // is still sent as shops_id.
        updateSteps(orderBean.errand_status);
        if (!orderBean.errand_status.equals("1")) {
            loadProviderLocation(providerId);
        }


    }

    /**
     * Rounds to two decimals by formatting with a dot separator and parsing back; the US symbols
     * make the string parseable in any locale. For example, 3.14159 formats as "3.14" and returns
     * 3.14.
     */
    public static double roundPrice(double x) {
        return Double.valueOf(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(x));
    }

    private void startWxPay(String json) {
        // Closes the progress opened before addFee.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        try {
            JSONObject wxEntity = new JSONObject(json);
            String appId = wxEntity.getString("appid");
            String nonceStr = wxEntity.getString("noncestr");
            String packageName = wxEntity.getString("package");
            String partnerid = wxEntity.getString("partnerid");
            String prepayid = wxEntity.getString("prepayid");
            String timeStamp = wxEntity.getString("timestamp");
            String sign = wxEntity.getString("sign");
            // tipAmount must parse as a double. For example, "5" gives 5.0, so pri is 500 and the
            // request is sent; a tip that rounds to 0.00 gives pri 0 and shows a toast instead.
            double price = roundPrice(Double.valueOf(tipAmount));
            int pri = (int) (price * 100);
            if (pri > 0) {
                App.startCount = 4;
                payRequest = new PayReq();
                payRequest.appId = appId;
                payRequest.partnerId = partnerid;
                payRequest.prepayId = prepayid;
                payRequest.packageValue = packageName;
                payRequest.nonceStr = nonceStr;
                payRequest.timeStamp = timeStamp;
                List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                signParams.add(new BasicNameValuePair("appid", payRequest.appId));
                signParams.add(new BasicNameValuePair("noncestr", payRequest.nonceStr));
                signParams.add(new BasicNameValuePair("package", payRequest.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payRequest.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payRequest.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payRequest.timeStamp));
                payRequest.sign = sign;
                // The request uses the server-provided sign as is; the outcome comes back as the
                // wxPayAction broadcast handled by orderReceiver.
                wxApi.sendReq(payRequest);
            } else {
                getLActivity();
                ToastUtils.showShortToast(this, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showErrorToast(String txt) {
        // Shared error callback: it closes any presenter progress and shows the text.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, txt);

    }

    private void callPhone(String phone) {
        // Empty or null numbers are ignored without feedback.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // With CALL_PHONE granted the number is dialed directly; otherwise a permission request is
        // made and the call is not retried.
        if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("" + phone));
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{}, 0);
        }
    }

    @Override
    public void onTransmitMessage(GTTransmitMessage msg) {
        // Push payloads are UTF-free byte arrays decoded with the platform charset and parsed as
        // HelpBuyOrderGTBean before the order filter is applied.
        byte[] payload = msg.getPayload();
        if (payload != null) {
            String data = new String(payload);
            getuiOrderBean = JSON.parseObject(data, HelpBuyOrderGTBean.class);
            //接单状态
            String status = getuiOrderBean.errand_status;
            // errandStatus is updated before the order check, so a push for another order still
            // changes it.
            if (status != null) {
                errandStatus = status;
            }


            AppUtils.LogUtils.log("getDataFromGetuiListener - - - > " + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String orderNo = jsonObject.getString("order_no");
                // Anything after this applies only to the shown order; other orders stop here.
                if (!orderId.equals(orderNo)) {
                    //不是本订单的不刷新
                    return;
                }
                //推送类型
                String messagePush = jsonObject.optString("url");
                // Stored before any dialog message is sent, so handler cases 110 and 111 show this
                // push's text.
                dialogMessage = jsonObject.optString("inform_content");
                // Automatic cancellation becomes handler message 1999.
                if (messagePush.equals("errand.send.auto.cancel")) {//自动取消
                    messageHandler.sendEmptyMessage(1999);
                }
                String statusRefresh = jsonObject.optString("");
                if (statusRefresh.equals("2") || statusRefresh.equals("5")) {
                    messageHandler.sendEmptyMessage(101);
                }
                // Same cancel_type mapping as in showTaskInfo: "provider_agree" gives 110,
                // "provider_disagree" gives 111, an exact "provider_apply" gives 112. A push can
                // trigger more than one message.
                String cancel_type = jsonObject.optString("cancel_type");


                if (cancel_type != null) {
                    if (cancel_type.contains("provider_agree")) {
                        //退单信息同意
                        messageHandler.sendEmptyMessage(110);
                    } else if (cancel_type.contains("provider_disagree")) {
                        messageHandler.sendEmptyMessage(111);
                    } else if (cancel_type.equals("provider_apply")) {
                        messageHandler.sendEmptyMessage(112);

                    }
                }

                // A platform cancellation reuses message 110, the agreed-cancel dialog.
                if (messagePush.equals("errand.send.platform.cancel")) {
                    messageHandler.sendEmptyMessage(110);
                }
                // A provider assignment reloads the order; the answer arrives in showTaskInfo.
                if (messagePush.equals("errand.send.assign.provider.notice")) {
                    presenter.loadTaskInfo(orderNo);
                }

            } catch (Exception e) {
                // Any failure, including a missing order_no, is only logged.
                AppUtils.LogUtils.log("" + e.getMessage());

            }
        }
    }

    /**
     * 开始路线规划
     */
    public void planRoute(int mRouteType, int strategy, LatLonPoint mStartPoint, LatLonPoint mEndPoint) {
        // Only a null start aborts the search; a null end shows a toast and execution continues.
        if (mStartPoint == null) {
            ToastUtils.showShortToast(appContext, "定位中，稍后再试...");
            return;
        }
        if (mEndPoint == null) {
            ToastUtils.showShortToast(appContext, "");
        }

        // The spinner opened here is closed in onRideRouteSearched.
        showProgress();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        // 骑行路径规划
        if (mRouteType == 2) {
            // Only type 2, riding, issues a query; other types open the spinner without starting a
            // search.
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(
                    fromAndTo, strategy);
            routeSearch.calculateRideRouteAsyn(query);// 异步路径规划骑行模式查询
        }

    }


}
