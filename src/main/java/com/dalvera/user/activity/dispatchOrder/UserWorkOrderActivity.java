/*
 * Shows one errand work order to the user and keeps the screen in step with the server and with
 * push messages. loadOrderDetail fetches the order, fills the text, price and photo rows, sets the
 * four-step progress view (three steps for a cancelled order), plans a ride route on the AMap view
 * and, once a provider exists, loads the provider's marker through loadShopLocation. GeTui push
 * payloads reach onTransmitMessage, which parses them into stateUpdate and sends codes to
 * pushHandler; pushHandler shows cancel-flow dialogs or reloads on the thread that created the
 * activity. Pull-to-refresh and the in-service push reload the detail again and pass it on through
 * refreshHandler codes 2018 and 2019. orderDetail, stepTimes, cancelType, currentPageType and the
 * photo lists are the shared state that all these paths read and overwrite. initData reads views
 * that initView looks up, so initView has to run first.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.dalvera.user.activity.CommentWorkActivity;
import com.dalvera.user.activity.CommonProblemActivity;
import com.dalvera.user.activity.HealthCardActivity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.PhotoViewActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.AddTipInfo;
import com.dalvera.user.bean.HealthDataBean;
import com.dalvera.user.bean.HelpBuyOrderGTBean;
import com.dalvera.user.bean.HelpWorkCalulation;
import com.dalvera.user.bean.HelpWorkOrderDetail;
import com.dalvera.user.bean.HelpWorkStateUpdate;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.ActDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.ConfirmDialog;
import com.dalvera.user.customizedialog.OrderMessageDialog;
import com.dalvera.user.customizedialog.OrderPopupWindow;
import com.dalvera.user.customizedialog.OtherTipPrice;
import com.dalvera.user.customizedialog.SetOrderDialog;
import com.dalvera.user.customizedialog.WorkFinishedDialog;
import com.dalvera.user.customizeview.RatingBar;
import com.dalvera.user.customizeview.StepsView;
import com.dalvera.user.getui.GeTuiListenerHolder;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.CoordinateUtils;
import com.dalvera.user.utils.DecimalFormatter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller that also receives push messages, its own click events and AMap route-search
 * results; each of these can change the order state it holds in its fields.
 */
public class UserWorkOrderActivity extends BaseActivity
        implements TransmitMessageListener, View.OnClickListener, RouteSearch.OnRouteSearchListener {
    /**
     * Order number from the "orderid" extra; every request in this class and every push match uses
     * it.
     */
    String orderId;
    /**
     * List position from the intent, -1 when absent; onClick passes it to deleteUserOrder.
     */
    int position;
    private HelpWorkOrderDetail orderDetail;
    private AMap aMap;
    private MapView mapView;
    /**
     * Status passed in by the caller, 0 when absent. It is not the server's errand_status: 3
     * selects the cancelled three-step layout, 0 hides the provider rows, and 1 or 2 shows them
     * and loads the provider card.
     */
    private int orderStatus;
    /**
     * Set in loadOrderDetail from errand_status, moved down by one from status 3 upward (4 gives
     * 3, 2 stays 2); updateSteps and bindOrderStatus use local variables of the same name instead.
     */
    private int currentStep;
    private TextView orderShopsText;
    private TextView shopMobileText;
    private TextView serviceText;
    private TextView ruleText;
    private TextView serviceDurationText;
    private ImageView shopMobileImage;
    private TextView orderNoText;
    private TextView serviceAddressText;
    private TextView serviceContentText;
    private TextView payTimeText;
    private TextView payTypeText;
    private TextView serviceTimeText;
    private TextView serviceQtyText;
    private TextView servicePriceText;
    private TextView totalText;
    private TextView evaluateCommentText;
    private ImageView receiveImageView;
    private TextView locateText;
    private TextView serviceGetTimeText;
    private TextView orderCreateTimeText;
    private TextView healthText;
    private TextView realNameText;
    private TextView discountText;
    private TextView feeText;
    private TextView dispatchText;
    private String totalFee;
    private String serviceFee;
    private TextView premiumPriceText;
    private TextView displayToggle;
    private TextView receiveDisplayToggle;
    private ImageView photoOneView;
    private ImageView photoTwoView;
    private ImageView photoThreeView;
    private StepsView stepsView;

    /**
     * Four time labels, one per progress step: slot 0 publish, 1 robbed, 2 begin and 3 finish, as
     * loadOrderDetail and refreshOrderViews fill them; pushHandler code 101, fillOrderDetail and
     * bindOrderStatus overwrite single slots.
     */
    private final String[] stepTimes = {"", "", "", ""};
    private final String[] stepLabels = {"", "", "", ""};
    /**
     * Three-step layout for cancelled orders: publish, robbed and cancel times, filled only in the
     * orderStatus 3 branch of loadOrderDetail.
     */
    private final String[] cancelStepTimes = {"", "", ""};
    private final String[] cancelStepLabels = {"", "", ""};
    /**
     * Number dialed by the provider-mobile row; it stays empty until a detail load sets it, and
     * dialPhone then refuses with a toast.
     */
    private String contactPhone = "";
    /**
     * Number used by the service row and by the fallback customer-service menu entry; no code here
     * assigns it, so dialPhone shows its empty-number toast unless something else sets it.
     */
    String serviceMobile = "";
    private String platformPhone;
    private LinearLayout afterReceiptLayout;
    private LinearLayout modifyEvaluateLayout;
    private LinearLayout shopDataLayout;
    /**
     * Cancel-flow type taken from a push (glx 3) or from the "task" branch of loadOrderDetail;
     * submitCancelAgreement sends the latest value as cancel_type.
     */
    private String cancelType = "";
    private LinearLayout unevaluatedLayout;
    private LinearLayout evaluatedLayout;
    private RatingBar ratingBarAll;
    private TextView confirmOrderText;
    private LinearLayout riderLayout;
    private Context appContext;
    private RouteSearch routeSearch;
    private RideRouteResult rideRouteResult;
    private LatLonPoint startPoint;
    private SmartRefreshLayout mRefreshLayout;
    private TextView statusTitle;
    private TextView statusMessage;
    private LatLng currentLatLng;
    private RelativeLayout refreshButtonLayout;
    private LinearLayout shopMobileLayout;
    private LinearLayout orderButtonsLayout;
    private LinearLayout orderConfirmLayout;
    private SwipeBackLayout swipeBackLayout;
    private TextView cancelOrderText;
    private LatLonPoint providerPoint;
    private HelpWorkOrderDetail providerDetail;
    private LinearLayout bakeToMeLayout;
    /**
     * Provider position marker; loadShopLocation removes the previous one before adding a new one,
     * so only one is shown. aMap.clear in onRideRouteSearched also wipes it from the map.
     */
    private Marker providerMarker = null;
    private RelativeLayout serviceLayout;
    private RelativeLayout xiaobangLayout;
    private RelativeLayout feeLayout;
    private RelativeLayout premiumLayout;
    private RelativeLayout discountLayout;
    private RelativeLayout dispatchLayout;
    private String tipAmount;
    private AddTipInfo addTipInfo;
    private OtherTipPrice tipPriceDialog;
    private AMapLocationUtils locationUtils;
    /**
     * Up to three order images from order_img_ids; the img_1 to img_3 click cases check its size
     * before reading an index.
     */
    private List<UploadPhoto> orderPhotos = new ArrayList<>();
    /**
     * Signed-receipt images. loadPhotoSigningDetail and refreshOrderDetail clear and refill it;
     * the "finish" branch of loadOrderDetail appends to it without clearing.
     */
    private List<UploadPhoto> signedPhotos = new ArrayList<>();
    private LinearLayout receivePhotoLayout;
    private LinearLayout displayLayout;
    /**
     * True while the photo section is open; each tap on tv_display flips it, so the first tap
     * collapses the section.
     */
    private Boolean displayExpanded = true;

    /**
     * Raw JSON text of photo_signing_img_ids; fillOrderDetail and bindOrderStatus compare it with
     * "[]" to decide whether a signed photo exists.
     */
    private String photoSigningImgIds = "";
    private LinearLayout signedDisplayLayout;
    private LinearLayout signedPhotoLayout;
    private Boolean receiveDisplayExpanded = true;
    private RelativeLayout closeLayout;
    private TextView moreText;
    private RelativeLayout topLayout;

    /**
     * Created lazily by showProgress and reused for later route searches; dismissed in
     * onRideRouteSearched.
     */
    private ProgressDialog progressDialog = null;// 搜索时进度条
    /**
     * Built in initView so pushHandler code 1999 can show it at any time without creating it
     * first.
     */
    private SetOrderDialog autoCancelDialog;
    private TextView serviceNoteText;
    private HelpBuyOrderGTBean pushOrderBean;
    private SetOrderDialog noticeDialog;
    private TextView againText;
    private HelpWorkCalulation workPriceCalculation;
    private SetOrderDialog secondNoticeDialog;
    private LinearLayout realNameLayout;
    private LinearLayout healthLayout;
    private TextView levelText;
    private ImageView deliverymanImage;
    /**
     * Provider id from the order detail; tapping the locate row only asks for the provider
     * position while this is non-empty.
     */
    private String providerId = "";
    private WorkFinishedDialog finishDialog;
    /**
     * Passed to Glide as the image source for the provider map marker in loadShopLocation.
     */
    private String providerSex;
    /**
     * Set only by the rule tap, so the price-detail callback opens the rule page for that tap and
     * not for other calls.
     */
    private boolean showRuleDetail = false;
    /**
     * Sent as current_page to every detail request and compared with "task" and "finish" in
     * loadOrderDetail; completing the order switches it to "finish".
     */
    private String currentPageType;
    private String pendingCancelType;
    private TextView copyOrderNumText;
    /**
     * From the "isFormOrderList" extra. It picks delete over cancel in the menus and lets
     * loadOrderDetail replay a pending cancel dialog once, after which it is reset to false.
     */
    private boolean isFromOrderList = false;
    private boolean loadingFlag;
    private IWXAPI wxApi;
    private ActDialog actDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViewById below only finds the map once the layout is in place, and this method never
        // sets the layout itself, so it relies on the superclass call running first.
        super.onCreate(savedInstanceState);
        //获取地图控件引用，创建地图
        mapView = findViewById(R.id.mMapView);
        // The saved state has to be forwarded to the MapView before getMap, because the map
        // instance is created in the view's own onCreate.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        // The map's internal children exist only after the first layout pass, so the hiding is
        // deferred to this callback. The cast assumes child 0 is a ViewGroup with at least two
        // children.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 隐藏地图内置的第二个子控件
                ((ViewGroup) mapView.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                // 删除监听，防止重复
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        //显示地图和坐标
        initMap();
    }

    /**
     * Reads the intent extras, draws an empty progress bar, then starts the detail request,
     * EventBus registration and location updates. The request is asynchronous, so orderDetail
     * stays null until its callback runs.
     */
    @Override
    protected void initData() {
        ratingBarAll.setClickable(false);
        orderId = getIntent().getStringExtra("orderid");
        orderStatus = getIntent().getIntExtra("orderStatus", 0);
        AppUtils.PrefsHelper.getString("check_evaluate_share", "");
        currentPageType = getIntent().getStringExtra("current_page_type");
        isFromOrderList = getIntent().getBooleanExtra("isFormOrderList", false);
        getIntent().getBooleanExtra("isUnFinish", false);
        position = getIntent().getIntExtra("position", -1);
        // The caller's orderStatus 3 means cancelled, so the three-step labels are used; every
        // other value gets the four-step bar.
        if (orderStatus == 3) {
            // 0 % 3 is 0, so only the first step is marked; the modulo keeps the position inside
            // the label array.
            stepsView.setCompletedPosition(0 % cancelStepLabels.length);
            stepsView.setLabels(cancelStepLabels);
            stepsView.setTimes(cancelStepTimes);
            stepsView.drawView();
        } else {
            stepsView.setCompletedPosition(0 % stepLabels.length);
            stepsView.setLabels(stepLabels);
            stepsView.setTimes(stepTimes);
            stepsView.drawView();
        }

        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.registerApp("");

        // Fills the screen when the response arrives; click paths that read orderDetail before
        // then see null.
        loadOrderDetail();

        // EventBus throws if the same subscriber is registered twice, so the check protects
        // against repeated initData calls; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        locationUtils = new AMapLocationUtils(getApplicationContext());
        // Each location fix stores the position and moves the camera there at zoom 16; geocoding
        // results and errors are ignored.
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener onLocationChangedListener, String message) {
                // The loaded route and the provider marker can later move the camera again, so the
                // last update decides the final view.
                currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String message) {

            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    @Override
    protected void initView() {
        App.helper.addActivity(this);
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // Created here, before any push can arrive, because pushHandler code 1999 only shows and
        // fills it.
        autoCancelDialog = new SetOrderDialog(this, false);

        closeLayout = findViewById(R.id.rl_closse);
        moreText = findViewById(R.id.tv_more);
        topLayout = findViewById(R.id.layout_top);

        stepsView = findViewById(R.id.stepsView);

        confirmOrderText = findViewById(R.id.tv_comform_order);
        orderNoText = findViewById(R.id.tv_order_no);
        serviceAddressText = findViewById(R.id.tv_work_order_service_addr);
        serviceContentText = findViewById(R.id.tv_work_order_service_context);
        serviceTimeText = findViewById(R.id.tv_work_order_service_time);
        serviceDurationText = findViewById(R.id.tv_work_order_when_long);
        serviceText = findViewById(R.id.tv_service);
        riderLayout = findViewById(R.id.ll_show_rider);
        realNameLayout = findViewById(R.id.ll_real);
        healthLayout = findViewById(R.id.ll_health);
        levelText = findViewById(R.id.tv_level);
        deliverymanImage = findViewById(R.id.iv_diliveryman);
        realNameText = findViewById(R.id.tv_real_name);
        healthText = findViewById(R.id.tv_health);
        serviceQtyText = findViewById(R.id.tv_service_qty);
        servicePriceText = findViewById(R.id.tv_service_price);
        orderButtonsLayout = findViewById(R.id.ll_order_btn);
        againText = findViewById(R.id.tv_again);
        statusTitle = findViewById(R.id.tv_text1);
        statusMessage = findViewById(R.id.tv_text2);
        orderShopsText = findViewById(R.id.tv_order_shops);
        shopMobileText = findViewById(R.id.tv_shop_mobile);
        afterReceiptLayout = findViewById(R.id.ll_after_receipt);
        modifyEvaluateLayout = findViewById(R.id.ll_modi_evaluate);
        shopMobileImage = findViewById(R.id.img_shop_mobile);
        shopMobileLayout = findViewById(R.id.ll_shop_mobile);
        evaluatedLayout = findViewById(R.id.ll_hasevaluated);
        shopDataLayout = findViewById(R.id.ll_shop_data);
        ratingBarAll = findViewById(R.id.ratingbar_all);
        unevaluatedLayout = findViewById(R.id.ll_unevaluated);
        serviceNoteText = findViewById(R.id.tv_goto_evaluate);
        evaluateCommentText = findViewById(R.id.tv_evaluate_comment);
        payTimeText = findViewById(R.id.tv_pay_time);
        payTypeText = findViewById(R.id.tv_goods_paytype);
        totalText = findViewById(R.id.tv_work_order_total);
        mRefreshLayout = findViewById(R.id.mRefreshLayout);
        mRefreshLayout.setEnableLoadMore(false);
        statusTitle = findViewById(R.id.tv_text1);
        statusMessage = findViewById(R.id.tv_text2);
        // Provider-location row; fillOrderDetail, bindOrderStatus and the push code 1005 show it
        // while a provider is serving, and finished or cancelled orders hide it.
        locationLayout = findViewById(R.id.tv_location);
        locateText = findViewById(R.id.tv_locate);
        cancelOrderText = findViewById(R.id.tv_cancel_order);
        bakeToMeLayout = findViewById(R.id.ll_bake_to_me);
        serviceGetTimeText = findViewById(R.id.tv_service_gettime);
        orderCreateTimeText = findViewById(R.id.tv_order_create_time);
        orderConfirmLayout = findViewById(R.id.ll_order_confirm);
        serviceLayout = (RelativeLayout) findViewById(R.id.ll_service);
        xiaobangLayout = findViewById(R.id.ll_xiaobang);

        refreshButtonLayout = findViewById(R.id.rl_refresh);
        refreshButtonLayout.setOnClickListener(this);
        premiumLayout = findViewById(R.id.rl_premium);
        premiumPriceText = findViewById(R.id.tv_premium_price);
        discountText = findViewById(R.id.tv_discount);
        discountLayout = findViewById(R.id.rl_discount);
        feeLayout = findViewById(R.id.rl_fee);
        feeText = findViewById(R.id.tv_fee);
        dispatchLayout = findViewById(R.id.rl_dispatch);
        dispatchText = findViewById(R.id.tv_dispatch);
        photoOneView = findViewById(R.id.img_1);
        photoTwoView = findViewById(R.id.img_2);
        photoThreeView = findViewById(R.id.img_3);
        receivePhotoLayout = findViewById(R.id.ll_receive_photo);
        displayToggle = findViewById(R.id.tv_display);
        displayLayout = findViewById(R.id.ll_display);

        receiveImageView = findViewById(R.id.img_receive);
        signedDisplayLayout = findViewById(R.id.ll_signed_display);
        receiveDisplayToggle = findViewById(R.id.tv_receive_display);
        signedPhotoLayout = findViewById(R.id.ll_signed_photo);
        copyOrderNumText = findViewById(R.id.tv_copy_order_num);

        displayToggle.setOnClickListener(this);
        receiveDisplayToggle.setOnClickListener(this);

        photoOneView.setOnClickListener(this);
        photoTwoView.setOnClickListener(this);
        photoThreeView.setOnClickListener(this);

        serviceLayout.setOnClickListener(this);
        xiaobangLayout.setOnClickListener(this);

        cancelOrderText.setOnClickListener(this);
        bakeToMeLayout.setOnClickListener(this);
        receiveImageView.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        ruleText = findViewById(R.id.tv_rule);
        ruleText.setOnClickListener(this);
        againText.setOnClickListener(this);
        riderLayout.setOnClickListener(this);
        copyOrderNumText.setOnClickListener(this);

        // Pull-to-refresh goes through refreshOrderDetail, which ends the spinner in both its
        // success and error callbacks.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshOrderDetail();
            }
        });
    }

    @Override
    protected void listener() {
        moreText.setOnClickListener((View.OnClickListener) this);
        confirmOrderText.setOnClickListener((View.OnClickListener) this);
        serviceNoteText.setOnClickListener((View.OnClickListener) this);
        closeLayout.setOnClickListener((View.OnClickListener) this);
        shopMobileLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001 && resultCode == 3002) {
            tipAmount = data.getStringExtra("");
            // An amount of "-1" resets tipAmount to "0" and opens the free-amount tip dialog,
            // whose submit button is also routed to onClick.
            if (tipAmount.equals("-1")) {
                tipAmount = "0";
                tipPriceDialog = new OtherTipPrice(this);
                tipPriceDialog.show();
                tipPriceDialog.submitButton.setOnClickListener(this);
            }
        }
    }

    /**
     * finish runs after the default back handling, so the screen also closes when the superclass
     * would not close it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent photoIntent = new Intent(this, PhotoViewActivity.class);
        ArrayList<String> list = new ArrayList<>();
        list.clear();
        Intent smoothintent = new Intent();
        switch (view.getId()) {
            case R.id.rl_closse:
                finish();
                break;
            case R.id.rl_refresh:
                mRefreshLayout.autoRefresh();
                break;
            case R.id.tv_cancel_order:
                // The dialog text depends on errand_status: 1, 2 and 4 offer wait or quit; 5 shows
                // a fixed message with an empty right button; other statuses offer delete when
                // opened from the order list and confirm otherwise.
                StringBuffer title = new StringBuffer();
                StringBuffer left = new StringBuffer();
                StringBuffer right = new StringBuffer();
                int errandStatus = orderDetail.errand_status;
                switch (errandStatus) {
                    case 1:
                        title.append(getString(R.string.orderdetail_order_ready));
                        left.append(getString(R.string.orderdetail_wait));
                        right.append(getString(R.string.orderdetail_quit));
                        break;
                    case 2:
                        title.append(getString(R.string.orderdetail_order_already));
                        left.append(getString(R.string.orderdetail_wait));
                        right.append(getString(R.string.orderdetail_quit));
                        break;
                    case 4:
                        title.append(getString(R.string.orderdetail_order_distribution));
                        left.append(getString(R.string.orderdetail_wait));
                        right.append(getString(R.string.orderdetail_quit));
                        break;
                    case 5:
                        title.append("\u8ba2\u5355\u5df2\u88ab\u63a5\n\u53d6\u6d88\u9700\u8981\u5bf9\u65b9\u540c\u610f\u65b9\u53ef\u751f\u6548");
                        left.append(getString(R.string.cancel));
                        right.append("");
                        break;
                    default:
                        if (isFromOrderList) {
                            title.append(getString(R.string.sure_delete));
                            left.append(getString(R.string.cancel));
                            right.append(getString(R.string.delete));
                        } else {
                            title.append(getString(R.string.orderdetail_order_over));
                            left.append(getString(R.string.cancel));
                            right.append(getString(R.string.sure));
                        }
                        break;
                }
                // The dialog reports only which button was tapped; the right button's action comes
                // from the right text chosen above.
                OrderMessageDialog orderMessageDialog = new OrderMessageDialog(this, title.toString(),
                        left.toString(), right.toString(), new OrderMessageDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    // Compares the right text, not the status. For example, errand_status 6 from
                    // the list sets the right text to the delete string and calls
                    // deleteUserOrder(orderId, position); status 5 leaves it empty, which does not
                    // match, so cancelOrder runs.
                    @Override
                    public void onRightClick() {
                        // The finished order from the list asks to delete, the others to cancel.
                        if (getString(R.string.delete).contentEquals(right)) {
                            deleteUserOrder(orderId, position);
                        } else {
                            cancelOrder();
                        }
                    }
                });
                // Not cancelable, so back or an outside tap cannot close the dialog without a
                // choice.
                orderMessageDialog.setCancelable(false);
                orderMessageDialog.show();
                break;
            // Opens the evaluation screen for this order number.
            case R.id.tv_goto_evaluate:
                smoothintent.setClass(this, HelpxxxComment.class);
                smoothintent.putExtra("orderid", orderId);
                startActivity(smoothintent);
                break;
            case R.id.tv_service:
                smoothintent.setClass(this, CommonProblemActivity.class);
                startActivity(smoothintent);
                break;
            // Sets the flag before the request so the price-detail callback knows to open the rule
            // page; the callback resets it after a success.
            case R.id.tv_rule:
                showRuleDetail = true;
                loadPriceDetail();
                break;
            case R.id.tv_copy_order_num:
                // The clipboard service lookup can return null, so the copy and toast run only
                // when it exists.
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (cmb != null) {
                    cmb.setPrimaryClip(ClipData.newPlainText(null, orderId));
                    ToastUtils.showShortToast(this, "");
                }
                break;
            case R.id.tv_more:
                showOrderActionMenu(view);
                break;
            // Collapses or expands the photo block and swaps the arrow icon; the flag is flipped
            // after the views so it keeps the new state.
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
                if (receiveDisplayExpanded) {
                    signedDisplayLayout.setVisibility(View.GONE);
                    receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    signedDisplayLayout.setVisibility(View.VISIBLE);
                    receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_up);
                }
                receiveDisplayExpanded = !receiveDisplayExpanded;
                break;
            // Each thumbnail opens the viewer with a one-element list at position 0. The size
            // check skips taps on empty slots; for example, with two photos img_3 does nothing.
            case R.id.img_1:
                if (orderPhotos.size() > 0) {
                    list.add(orderPhotos.get(0).url);
                    photoIntent.putExtra("pictureList", list);
                    photoIntent.putExtra("position", 0);
                    startActivity(photoIntent);
                }
                break;
            case R.id.img_2:
                if (orderPhotos.size() == 2 || orderPhotos.size() == 3) {
                    list.add(orderPhotos.get(1).url);
                    photoIntent.putExtra("pictureList", list);
                    photoIntent.putExtra("position", 0);
                    startActivity(photoIntent);
                }
                break;
            case R.id.img_3:
                if (orderPhotos.size() == 3) {
                    list.add(orderPhotos.get(2).url);
                    photoIntent.putExtra("pictureList", list);
                    photoIntent.putExtra("position", 0);
                    startActivity(photoIntent);
                }
                break;
            // Opens the first signed photo; the list is filled by the detail loaders before this
            // thumbnail is shown.
            case R.id.img_receive:
                list.add(signedPhotos.get(0).url);
                photoIntent.putExtra("pictureList", list);
                photoIntent.putExtra("position", 0);
                startActivity(photoIntent);
                break;
            // Without a provider id there is nothing to locate, so the user only gets a toast.
            case R.id.ll_bake_to_me:
                if (!providerId.equals("")) {
                    loadShopLocation(providerId);
                } else {
                    ToastUtils.showShortToast(this, "");
                }
                break;
            // Opens the completion dialog and routes its two buttons back here as the btn_no and
            // btn_yes cases.
            case R.id.tv_comform_order:
                finishDialog = new WorkFinishedDialog(this);
                finishDialog.showDialog();
                finishDialog.noButton.setOnClickListener(this);
                finishDialog.yesButton.setOnClickListener(this);
                break;
            case R.id.ll_shop_mobile:
                dialPhone(contactPhone);
                break;
            case R.id.ll_service:
                dialPhone(serviceMobile);
                break;
            case R.id.ll_show_rider:
                smoothintent.putExtra("order_no", orderId);
                smoothintent.setClass(this, HealthCardActivity.class);
                startActivity(smoothintent);
                break;
            // The no button dials the platform phone from the loaded order and closes the
            // completion dialog.
            case R.id.btn_no:
                dialPlatformPhone(orderDetail.platform_phone);

                finishDialog.dismissDialog();
                break;
            // currentPageType becomes "finish" before confirmOrder, so later detail loads take the
            // finished-order branch.
            case R.id.btn_yes:
                finishDialog.dismissDialog();
                afterReceiptLayout.setVisibility(View.GONE);
                currentPageType = "finish";
                confirmOrder();
                break;
            // Opens the errand screen with this order number to place the order again.
            case R.id.tv_again:
                smoothintent.setClass(this, HelpWorkActivity.class);
                smoothintent.putExtra("order_no", orderId);
                startActivity(smoothintent);
                break;
            // Starts the comment screen for this order and closes actDialog.
            case R.id.tv_btn_evaluate:
                CommentWorkActivity.start(this, orderId, LegworkActivity.class);
                actDialog.dismiss();
                break;
            // The notice dialog's button: posts state code 2012 on EventBus and closes this
            // screen.
            case R.id.order_confirm:
                noticeDialog.dismissDialog();
                EventBus.getDefault().post(new MessageEvent(2012));
                finish();
                break;
            // Sends agreed "yes" to the cancel-flow endpoint, posts code 2012 and closes at once,
            // without waiting for the response.
            case R.id.btn_cancel:
                ConfirmDialog.cancelCurrent();
                submitCancelAgreement("yes");
                EventBus.getDefault().post(new MessageEvent(2012));
                finish();
                break;
            // Sends the other agreement value and keeps the screen open; the response only shows a
            // toast.
            case R.id.btn_confirm:
                ConfirmDialog.cancelCurrent();
                submitCancelAgreement("");
                break;
            default:
                break;
        }
    }

    /**
     * Each call builds a new dialog and stores it in noticeDialog, and the confirm button comes
     * back to onClick, so the latest notice is the one dismissed there.
     */
    private void showNoticeDialog(String inform_content) {
        noticeDialog = new SetOrderDialog(this, false);
        noticeDialog.showDialog();
        noticeDialog.confirmButton.setText("");
        noticeDialog.topText1.setText(inform_content);
        noticeDialog.confirmButton.setOnClickListener(this);
    }

    /**
     * ConfirmDialog is used through static members, so the buttons styled here belong to the
     * dialog showConfirm just opened; onClick closes it with cancelCurrent.
     */
    private void showConfirmDialog(String inform_content) {
        ConfirmDialog.showConfirm(this, inform_content, false, null);
        ConfirmDialog.cancelButton.setText("");
        ConfirmDialog.cancelButton.setTextColor(getResources().getColor(R.color.txt_green));
        ConfirmDialog.confirmButton.setText("");
        ConfirmDialog.confirmButton.setTextColor(getResources().getColor(R.color.gray40));
        ConfirmDialog.cancelButton.setOnClickListener(this);
        ConfirmDialog.confirmButton.setOnClickListener(this);
    }

    /**
     * Unlike showNoticeDialog, the confirm button sends the cancel-flow agreement before
     * dismissing, and the screen stays open.
     */
    private void showAutoCancelNotice(String inform_content) {
        secondNoticeDialog = new SetOrderDialog(this, false);
        secondNoticeDialog.showDialog();
        secondNoticeDialog.topText1.setText(inform_content);
        secondNoticeDialog.confirmButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitCancelAgreement("");
                        secondNoticeDialog.dismissDialog();
                    }
                });
    }

    /**
     * ACTION_CALL needs CALL_PHONE. Without it the permission is requested with code 0 and nothing
     * is dialed, so the user must tap again after granting.
     */
    private void dialPlatformPhone(String mobile) {
        if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("" + mobile));
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
        }
    }

    /**
     * Shows a confirm dialog with the number in its title; only the right button starts the call.
     */
    final void callServicePhone(String phone) {
        new OrderMessageDialog(this, getString(R.string.service_phone) + phone, getString(R.string.cancel),
                getString(R.string.sure), new OrderMessageDialog.ButtonListener() {
            @Override
            public void onRightClick() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("" + phone));
                startActivity(intent);
            }

            @Override
            public void onLeftClick() {
            }
        }).show();
    }

    /**
     * Stops location updates, drops queued push codes so none runs after the views are gone, and
     * unregisters the GeTui, EventBus and App.helper registrations made in onResume, initData and
     * initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationUtils.stopLocation();
        // removeCallbacksAndMessages(null) removes every pending message and callback of the
        // handler, whatever its code.
        if (pushHandler != null) {
            pushHandler.removeCallbacksAndMessages(null);
            pushHandler = null;
        }
        GeTuiListenerHolder.clearListener(this);
        EventBus.getDefault().unregister(this);
        App.helper.removeActivity(this);
    }

    /**
     * Runs on the main thread, so it may touch views directly. Code 2008 switches to the finished
     * layout and reloads; code 2010 shows the totals from addTipInfo, which has to be set before
     * that event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        if (2008 == event.getStateCode()) {
            // 更新订单状态 包括订单详情 任务进度
            currentPageType = "finish";
            loadOrderDetail();
        } else {
            event.getStateCode();
        }
        // Checked separately from 2008, so one event can take at most one of the two branches.
        if (2010 == event.getStateCode()) {
            // 添加小费成功后刷新费用
            feeText.setText(addTipInfo.getTotal_fee() + "");
            totalText.setText(addTipInfo.order_amount + "");
            ToastUtils.showShortToast(this, "\u6dfb\u52a0\u5c0f\u8d39\u6210\u529f!");
        }
    }

    /**
     * Broadcasts the order action on every pause, with empty order values.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sendOrderBroadcast("", "");
    }

    /**
     * Request code 0 comes from both dial methods. An empty result array (request interrupted) or
     * a first result other than PERMISSION_GRANTED, which is 0, shows a toast; a grant does not
     * redial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    ToastUtils.showShortToast(this, "\u8bf7\u5230\u8bbe\u7f6e\u4e2d\u5f00\u542f\u901a\u8bdd\u6743\u9650");
                }
                break;
        }
    }

    /**
     * The speech helper is rebuilt on every resume, and a GeTui listener holder is created for
     * this activity; onDestroy clears it with clearListener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getLActivity();
        soundUtils = new SounceUtils(this);
        new GeTuiListenerHolder(this);
    }

    /**
     * Speaks inform_content for each push that matches this order.
     */
    private SounceUtils soundUtils;

    /**
     * Built during field initialization, so it is bound to the thread that creates the activity.
     * onTransmitMessage sends codes here so dialog and view work runs there; the cases read
     * stateUpdate when they run, so they see the latest parsed push.
     */
    private Handler pushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Errand status "2" fills step slot 1, "4" slot 2 and "5" slot 3 with the push
                // task time, then redraws the bar from the same status.
                case 101:
                    if (pushOrderBean.errand_status.equals("2")) {
                        stepTimes[1] = pushOrderBean.task_time;
                    } else if (pushOrderBean.errand_status.equals("4")) {
                        stepTimes[2] = pushOrderBean.task_time;
                    } else if (pushOrderBean.errand_status.equals("5")) {
                        stepTimes[3] = pushOrderBean.task_time;
                    }
                    updateSteps(pushOrderBean.errand_status);
                    break;
                // Provider at work: shows the status text, location row, provider card and confirm
                // button, then fetches the detail again for the signed photos, which ends in
                // refreshHandler code 2019.
                case 1005:
                    statusTitle.setText("");
                    statusMessage.setText("\u8702\u9a91\u6b63\u5728\u4e3a\u4f60\u670d\u52a1\uff0c\u8bf7\u8010\u5fc3\u7b49\u5019\uff01");
                    locationLayout.setVisibility(View.VISIBLE);
                    riderLayout.setVisibility(View.VISIBLE);
                    confirmOrderText.setVisibility(View.VISIBLE);
                    loadPhotoSigningDetail();
                    break;
                case 1006:
                    showNoticeDialog(stateUpdate.inform_content.replace("", "\n"));
                    break;
                case 1000:
                    showConfirmDialog(stateUpdate.inform_content);
                    break;
                case 1001:
                    showNoticeDialog(stateUpdate.inform_content);
                    break;
                case 1002:
                    showAutoCancelNotice(stateUpdate.inform_content);
                    break;
                // Shows the auto-cancel dialog; its button closes the dialog and then the screen.
                case 1999:
                    // 超时自动取消提示
                    autoCancelDialog.showDialog();
                    autoCancelDialog.topText1.setText("\u8ba2\u5355\u8d85\u8fc715\u5206\u949f\u6ca1\u8702\u9a91\u63a5\n\u5df2\u81ea\u52a8\u53d6\u6d88");
                    autoCancelDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            autoCancelDialog.dismissDialog();
                            finish();
                        }
                    });
                    break;
                case 2000:
                    showNoticeDialog(stateUpdate.inform_content);
                    break;
                // Reloads the whole detail, which is what a provider-assignment push asks for.
                case 2001:
                    loadOrderDetail();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles GeTui pass-through payloads. Pushes whose order_no differs from orderId are ignored.
     * The url decides the auto-cancel and assignment codes, and the glx type decides the
     * cancel-flow and in-service codes; any exception, including a push without url, is logged and
     * dropped.
     */
    @Override
    public void onTransmitMessage(GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload();
        if (payload != null) {
            // The bytes are decoded with the platform default charset.
            String data = new String(payload);
            AppUtils.LogUtils.log("getDataFromGetuiListener - - - > " + data);
            AppUtils.LogUtils.log("ThreadName - - - > " + Thread.currentThread().getName());
            try {
                // Stored in a field rather than a local because pushHandler reads it later, when
                // the queued code runs.
                stateUpdate = JSON.parseObject(data, HelpWorkStateUpdate.class);
                if (orderId.equals(stateUpdate.order_no)) {
                    final String todoTarget = stateUpdate.url;
                    soundUtils.speak(stateUpdate.inform_content);
                    // An auto-cancel url always queues 1999; with glx 3 the same push also queues
                    // 1006 below, so both dialogs open.
                    if (todoTarget.equals("errand.helper.auto.cancel")) {
                        pushHandler.sendEmptyMessage(1999);
                    }

                    if (todoTarget.equals("errand.helper.assign.provider.notice")) {
                        pushHandler.sendEmptyMessage(2001);
                    }
                    // glx 3 carries the cancel flow and glx 2 carries a task update with new order
                    // data; other types only get the url handling above.
                    int type = stateUpdate.glx;
                    switch (type) {
                        // cancel_type chooses the dialog: user_notify, deal_notify and
                        // provider_agree send 1001 (notice), provider_disagree sends 1002
                        // (auto-cancel notice) and provider_apply sends 1000 (agree or refuse).
                        // For example, provider_apply opens showConfirmDialog with the push text.
                        // The type is also kept in cancelType for submitCancelAgreement.
                        case 3: {
                            cancelType = stateUpdate.cancel_type;
                            if (!TextUtils.isEmpty(cancelType)) {
                                switch (cancelType) {
                                    case "user_notify":
                                    case "deal_notify":
                                        pushHandler.sendEmptyMessage(1001);
                                        break;
                                    case "provider_disagree":
                                        pushHandler.sendEmptyMessage(1002);
                                        break;
                                    case "provider_agree":
                                        pushHandler.sendEmptyMessage(1001);
                                        break;
                                    case "provider_apply":
                                        pushHandler.sendEmptyMessage(1000);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (stateUpdate.url.equals("errand.helper.auto.cancel")) {
                                pushHandler.sendEmptyMessage(1006);
                            }
                            if (todoTarget.equals("errand.helper.platform.cancel")) {
                                pushHandler.sendEmptyMessage(2000);
                            }
                            break;
                        }
                        // Replaces orderDetail with the pushed data before queueing 1005, so code
                        // that runs afterwards reads the new state.
                        case 2: {
                            // 更新任务状态
                            orderDetail = stateUpdate.order_data;
                            pushHandler.sendEmptyMessage(1005);
                            break;
                        }
                        default:
                            break;
                    }
                }

            } catch (Exception e) {
                // Parsing and comparison errors end here, so one bad push does not stop later
                // ones.
                AppUtils.LogUtils.log("" + e.getMessage());
            }
        }
    }

    /**
     * Posts the token (preference "key", "0" when missing) and order number to the delete
     * endpoint. Status "200" with code "0" posts state code 2016 and closes; status 200 with
     * another code does nothing; any other status uploads an error log and shows the server
     * message.
     */
    final void deleteUserOrder(String orderNo, final int position) {
        final HashMap params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderNo);
        final String apiUrl = ApiConfig.apiV1 + "errand-do/user-delete";
        ApiRequest.postWithRetry(apiUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("status").equals("200")) {
                        if (jsonObject.optString("code").equals("0")) {
                            Log.e("UserWorkOrderActivity", "\u7528\u6237\u8ba2\u5355\u5220\u9664\u6210\u529f");
                            EventBus.getDefault().post(new MessageEvent(2016));
                            finish();
                        }
                    } else {
                        Context context = UserWorkOrderActivity.this;
                        DeviceUtils.uploadErrorLog(apiUrl, params.toString(), response);
                        ToastUtils.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(UserWorkOrderActivity.this, error);
            }
        });
    }

    /**
     * Builds the "more" popup from errand_status. Statuses 1, 2 and 4 put cancel first; 5 and
     * list-opened orders offer delete and customer service; other orders offer only customer
     * service. The same title and button texts as the cancel dialog are passed to ChoiceListener.
     */
    private void showOrderActionMenu(View view) {
        String[] items = {"", ""};
        try {
            StringBuffer title = new StringBuffer();
            StringBuffer left = new StringBuffer();
            StringBuffer right = new StringBuffer();
            boolean canShowMore = false;
            // Reading orderDetail before the first detail response throws, and the catch below
            // falls back to a customer-service-only menu.
            int errandStatus = orderDetail.errand_status;
            switch (errandStatus) {
                case 1:
                    title.append(getString(R.string.orderdetail_order_ready));
                    left.append(getString(R.string.orderdetail_wait));
                    right.append(getString(R.string.orderdetail_quit));
                    items[0] = getString(R.string.cancel);
                    break;
                case 2:
                    title.append(getString(R.string.orderdetail_order_already));
                    left.append(getString(R.string.orderdetail_wait));
                    right.append(getString(R.string.orderdetail_quit));
                    items[0] = getString(R.string.cancel);
                    break;
                case 4:
                    title.append(getString(R.string.orderdetail_order_distribution));
                    left.append(getString(R.string.orderdetail_wait));
                    right.append(getString(R.string.orderdetail_quit));
                    items[0] = getString(R.string.cancel);
                    break;
                // Status 5 turns on canShowMore and the delete set even when not opened from the
                // list, which differs from the cancel-button dialog for the same status.
                case 5:
                    canShowMore = true;
                    items = new String[]{getString(R.string.delete), getString(R.string.contact_customer_service_1)};
                    title.append(getString(R.string.sure_delete));
                    left.append(getString(R.string.cancel));
                    right.append(getString(R.string.delete));
                    break;
                default:
                    if (isFromOrderList) {
                        canShowMore = true;
                        items = new String[]{getString(R.string.delete), getString(R.string.contact_customer_service_1)};
                        title.append(getString(R.string.sure_delete));
                        left.append(getString(R.string.cancel));
                        right.append(getString(R.string.delete));
                    } else {
                        items = new String[]{getString(R.string.contact_customer_service_1)};
                        title.append(getString(R.string.orderdetail_order_over));
                        left.append(getString(R.string.cancel));
                        right.append(getString(R.string.sure));
                    }
                    break;
            }
            showActionPopup(new ChoiceListener(this, items, title, left, right, canShowMore), items);
        } catch (Exception e) {
            // 订单信息不可用时只提供联系客服
            showActionPopup(new OrderPopupWindow.SelectListener() {
                // The fallback has one item, so position 0 is the only choice that calls the
                // service number.
                @Override
                public void onSelect(String item, int position) {
                    if (position == 0) {
                        callServicePhone(serviceMobile);
                    }
                }
            }, getString(R.string.contact_customer_service));
        }
    }

    /**
     * Sends an implicit broadcast with the given order number and activity name as extras.
     */
    private void sendOrderBroadcast(String orderid, String activity) {
        Intent intent = new Intent();
        intent.putExtra("orderid", orderid);
        intent.putExtra("order.activity", activity);
        intent.setAction("com.zckj.steward.orderid");
        sendBroadcast(intent);
    }

    private void showActionPopup(OrderPopupWindow.SelectListener listener, String... action) {
        // -2 is the WRAP_CONTENT value, so the popup sizes to its items; showAt anchors it to the
        // top bar.
        OrderPopupWindow popupWindow = new OrderPopupWindow(this, -2, -2, listener);
        popupWindow.addItems(action);
        popupWindow.showAt(topLayout);
    }

    /**
     * Starts an asynchronous route search whose result arrives in onRideRouteSearched. routeType 2
     * is the only type that starts a search, and busMode is passed on as the ride mode.
     */
    public void planRideRoute(int routeType, int busMode, LatLonPoint formPoint, LatLonPoint toPoint) {
        // Without a start point there is nothing to route, so the method shows a toast and returns
        // before the progress dialog appears.
        if (formPoint == null) {
            ToastUtils.showShortToast(appContext, "\u5b9a\u4f4d\u4e2d\uff0c\u7a0d\u540e\u518d\u8bd5...");
            return;
        }
        // A missing end point only shows a toast; the search still goes ahead.
        if (toPoint == null) {
            ToastUtils.showShortToast(appContext, "");
        }
        // The progress dialog is closed in onRideRouteSearched, so it stays up for as long as the
        // search runs.
        showProgress();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(formPoint, toPoint);
        if (routeType == 2) {// 骑行路径规划
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, busMode);
            routeSearch.calculateRideRouteAsyn(query);// 异步路径规划骑行模式查询
        }
    }

    /**
     * Turns off zoom buttons, the locate button and the location dot, then creates the route
     * searcher with this activity as its listener. If RouteSearch throws AMapException,
     * routeSearch stays null.
     */
    private void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false); // 隐藏缩放按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);// 设置为false表示不显示定位蓝点，true表示显示定位蓝点
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//设置定位类型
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
     * Closes the progress dialog and clears every overlay, the provider marker included, before
     * drawing. 1000 is the AMap success code; any other code is shown as a number.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        dismissProgress(); // 隐藏对话框
        aMap.clear();
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    rideRouteResult = result;

                    // Only the first path found is drawn.
                    RidePath ridePath = rideRouteResult.getPaths().get(0);
                    if (ridePath == null) {
                        return;
                    }
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(this, aMap, ridePath,
                            rideRouteResult.getStartPos(),
                            rideRouteResult.getTargetPos());

                    // The overlay hides node icons and removes any earlier drawing before drawing
                    // the new route, then fits the camera to it.
                    rideRouteOverlay.setNodeIconVisible(false);
                    rideRouteOverlay.removeFromMap();
                    rideRouteOverlay.drawRoute("137");
                    rideRouteOverlay.zoomToSpan();
                    // Runs after zoomToSpan, so the final zoom is always 16, centered wherever the
                    // span fit left the camera.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

                } else if (result != null && result.getPaths() == null) {
                    ToastUtils.showShortToast(appContext, "\u672a\u627e\u5230\u8def\u7ebf\u89c4\u5212");
                }

            } else {
                ToastUtils.showShortToast(appContext, "\u672a\u627e\u5230\u8def\u7ebf\u89c4\u5212");
            }
        } else {
            ToastUtils.showShortToast(getApplicationContext(), String.valueOf(errorCode));
        }
    }

    /**
     * Fetches the provider position for the given id, replaces the provider marker and shows the
     * provider address. A non-zero code uploads an error log and shows a toast; JSON errors are
     * only printed.
     */
    private void loadShopLocation(final String id) {
        final HashMap params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("shops_id", id);
        final String apiUrl = ApiConfig.apiV1 + "map/get-shops-location";
        ApiRequest.postWithRetry(apiUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Closes the shared circle progress in both callbacks, whatever the result.
                    if (Buffer_CircleDialog.isProgressShowing())
                        Buffer_CircleDialog.dismissProgress();
                    String code = new JSONObject(response).getString("code");
                    new JSONObject(response).getString("message");
                    if (code.equals("0")) {
                        if (providerMarker != null) {
                            providerMarker.remove();
                        }

                        // The response is parsed again for the data field; providerDetail keeps
                        // the result for the marker and the address text.
                        providerDetail = JSON.parseObject(new JSONObject(response).getString("data"), HelpWorkOrderDetail.class);
                        // provider_location is a JSON array with longitude first; for example
                        // "[120.15,30.28]" gives latitude 30.28 and longitude 120.15.
                        JSONArray startLoc = new JSONArray(providerDetail.provider_location);
                        providerPoint = new LatLonPoint(startLoc.getDouble(1),
                                startLoc.getDouble(0));

                        // Glide loads the marker image asynchronously at 102 by 115 pixels, so the
                        // marker appears after the address text is set, once the image arrives.
                        Glide.with(UserWorkOrderActivity.this)
                                .asBitmap()
                                .load(providerSex)
                                .into(new SimpleTarget<Bitmap>(102, 115) {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        BitmapDescriptor bitmapDescriptors;
                                        bitmapDescriptors = BitmapDescriptorFactory.fromBitmap(bitmap);
                                        MarkerOptions markerOptions = new MarkerOptions()
                                                //设置标记位置
                                                .position(CoordinateUtils.toLatLng(providerPoint))
                                                //设置当前Marker覆盖物的图片
                                                .icon(bitmapDescriptors)
                                                //设置此平面标记zIndex的标记,在多个平面重叠的情况下,zIndex越大则显示在越上面
                                                .zIndex(0.0F)
                                                //设置此平面标记是否可拖动的标记
                                                .draggable(true);
                                        // Stored so the next call can remove this marker before
                                        // adding its own.
                                        providerMarker = aMap.addMarker(markerOptions);//添加标记
                                    }
                                });
                        locateText.setText(providerDetail.provider_address);
                    } else {
                        Context context = UserWorkOrderActivity.this;
                        DeviceUtils.uploadErrorLog(apiUrl, params.toString(), response);
                        ToastUtils.showShortToast(context, "\u5f53\u524d\u8702\u9a91\u4e0d\u5728\u7ebf\uff01");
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

    /**
     * Loads the provider card for the order: level text, head icon by sex, and certificate rows.
     * Failed requests and fastjson parse errors change nothing.
     */
    private void loadProviderDetail(String orderId) {
        HashMap params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderId);
        final String apiUrl = ApiConfig.apiV1 + "order/get-shops-detail";
        ApiRequest.postWithRetry(apiUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    HealthDataBean bean = JSON.parseObject(response, HealthDataBean.class);
                    if (bean.getCode() == 0) {
                        String star_num = bean.getData().getProvider_level();
                        levelText.setText(star_num + "");

                        // Sex 0 gets the female icon; any other value gets the male icon.
                        int gender = bean.getData().getSex();
                        if (gender == 0) {
                            deliverymanImage.setImageResource(R.drawable.female_head_icon);
                        } else {
                            deliverymanImage.setImageResource(R.drawable.male_head_icon);
                        }
                        // One certificate shows only the real-name row; two or more show both rows
                        // with the first two entries; none hides both rows.
                        List<String> certInfo = bean.getData().getCertInfo();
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
                } catch (com.alibaba.fastjson.JSONException e) {
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Answers a cancel request: sends the agreement value with the current cancelType. A success
     * shows the server message; other statuses upload an error log and show it; request errors go
     * to handleRequestError.
     */
    private void submitCancelAgreement(String agreed) {
        final HashMap params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderId);
        params.put("agreed", agreed);
        params.put("cancel_type", cancelType);
        final String apiUrl = ApiConfig.apiV1 + "errand-do/user-cancel-flow";
        ApiRequest.postWithRetry(apiUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("status").equals("200")) {
                        if (jsonObject.optString("code").equals("0")) {
                            ToastUtils.showShortToast(UserWorkOrderActivity.this, jsonObject.optString("message"));
                        }
                    } else {
                        Context context = UserWorkOrderActivity.this;
                        DeviceUtils.uploadErrorLog(apiUrl, params.toString(), response);
                        ToastUtils.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                handleRequestError(error);
            }
        });
    }

    /**
     * Maps an errand status string to a bar position: "1" gives 0, "2" and "3" give 1, "4" and "5"
     * give 2, and "6" gives 3. Any other non-empty value draws position 0, and an empty string
     * returns without redrawing.
     */
    private void updateSteps(String in) {
        int currentStep = 0;
        if (in.equals("1")) {
            currentStep = 0;
        } else if (in.equals("2")) {
            currentStep = 1;
        } else if (in.equals("3")) {
            currentStep = 1;
        } else if (in.equals("4")) {
            currentStep = 2;
        } else if (in.equals("5")) {
            currentStep = 2;
        } else if (in.equals("6")) {
            currentStep = 3;
        }
        if (in == null || TextUtils.isEmpty(in)) {
            return;
        } else {
            // Always uses the four-step labels, so a cancelled bar drawn earlier is replaced;
            // modulo 4 keeps the position in range.
            stepsView.setCompletedPosition(currentStep % stepLabels.length);
            stepsView.setLabels(stepLabels);
            stepsView.setTimes(stepTimes);
            stepsView.drawView();
        }
    }

    /**
     * Used by refreshHandler code 2018 after a pull-to-refresh: updates the fee, amount and the
     * step slot for the current errand_status, then redraws the bar.
     */
    private void fillOrderDetail() {
        // total_fee goes through String.valueOf before formatting, so the formatter always
        // receives a string.
        totalFee = DecimalFormatter.formatTwoDecimals(String.valueOf(orderDetail.total_fee));
        feeText.setText("" + totalFee + "");

        servicePriceText.setText("" + orderDetail.order_amount);

        // Status 2 fills provider info and slot 1, 4 fills slot 2, 5 fills slot 3 and shows the
        // confirm button; other statuses only redraw.
        int currentStep = orderDetail.errand_status;
        if (currentStep == 2) {
            providerId = orderDetail.provider_id;
            providerSex = orderDetail.provider_sex;
            statusTitle.setText("");
            statusMessage.setText("\u8702\u9a91\u6b63\u5728\u4e3a\u4f60\u670d\u52a1\uff0c\u8bf7\u8010\u5fc3\u7b49\u5019\uff01");
            locationLayout.setVisibility(View.VISIBLE);
            serviceTimeText.setText(orderDetail.service_time_text);
            orderShopsText.setText(orderDetail.provider_name);
            shopMobileText.setText(orderDetail.provider_mobile);
            stepTimes[1] = orderDetail.robbed_time;
        } else if (currentStep == 4) {
            stepTimes[2] = orderDetail.begin_time;
            statusTitle.setText("");
            statusMessage.setText("\u8702\u9a91\u6b63\u5728\u4e3a\u4f60\u670d\u52a1\uff0c\u8bf7\u8010\u5fc3\u7b49\u5019\uff01");
        } else if (currentStep == 5) {
            stepTimes[3] = orderDetail.finish_time;
            confirmOrderText.setVisibility(View.VISIBLE);
            // A signed photo is shown only when the last detail load reported a non-empty list;
            // signedPhotos was filled in the same load.
            if (!photoSigningImgIds.equals("[]")) {
                signedPhotoLayout.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(signedPhotos.get(0).url, receiveImageView, this, R.drawable.personal_center_gr);
            }
        }
        updateSteps(String.valueOf(orderDetail.errand_status));
    }

    /**
     * Ends whichever state the layout is in. Load-more is disabled in initView, so normally the
     * refresh branch runs.
     */
    private void finishRefresh() {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh();
        } else if (mRefreshLayout.isLoading()) {
            mRefreshLayout.finishLoadMore();
        }
    }

    private void showProgress() {
        // No dialog is shown once the activity is finishing, since its window is going away.
        if (isFinishing()) {
            return;
        }
        // One dialog instance is reused for every search; its settings are applied again on each
        // show.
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
     * Safe to call before any search, since the dialog may never have been created.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Main detail loader, also run for a 2008 event and for push code 2001. On code "0" it fills
     * every section, plans the route, sets the step times, then picks the cancelled, "task" or
     * "finish" layout and loads the provider position when needed. A non-zero code only shows the
     * server message.
     */
    private void loadOrderDetail() {
        HashMap params = new HashMap<>();
        params.put("api_version", "1.4");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderId);
        // currentPageType is sent as it is, so the server gets whatever the intent or the last
        // completion set.
        params.put("current_page", currentPageType);
        String apiUrl = ApiConfig.apiV1 + "errand-do/detail";
        ApiRequest.postWithRetry(apiUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.optString("code").equals("0")) {
                        ToastUtils.showShortToast(UserWorkOrderActivity.this, json.optString("message"));
                    } else {
                        JSONObject data = json.optJSONObject("data");
                        // orderDetail is replaced wholesale; data keeps the raw JSON for the photo
                        // arrays, which are read as strings below.
                        orderDetail = JSON.parseObject(json.optString("data").toString(), HelpWorkOrderDetail.class);
                        // A listener holder is created again after each successful load, as
                        // onResume also does.
                        new GeTuiListenerHolder(UserWorkOrderActivity.this);
                        orderNoText.setText(orderDetail.order_no);
                        serviceAddressText.setText(orderDetail.service_location);
                        // Status text by errand_status: 1 waiting for a taker, 2, 4 and 5 in
                        // service, 6 finished; other values leave the text as it was.
                        if (orderDetail.errand_status == 1) {
                            statusTitle.setText("");
                            statusMessage.setText("\u8702\u9a91\u6b63\u5728\u4e3a\u4f60\u63a5\u5355\uff0c\u8bf7\u8010\u5fc3\u7b49\u5019\uff01");
                        } else if (orderDetail.errand_status == 2) {
                            statusTitle.setText("");
                            statusMessage.setText("\u8702\u9a91\u6b63\u5728\u4e3a\u4f60\u670d\u52a1\uff0c\u8bf7\u8010\u5fc3\u7b49\u5019\uff01");
                        } else if (orderDetail.errand_status == 4) {
                            statusTitle.setText("");
                            statusMessage.setText("\u8702\u9a91\u6b63\u5728\u4e3a\u4f60\u670d\u52a1\uff0c\u8bf7\u8010\u5fc3\u7b49\u5019\uff01");
                        } else if (orderDetail.errand_status == 5) {
                            statusTitle.setText("");
                            statusMessage.setText("\u8702\u9a91\u6b63\u5728\u4e3a\u4f60\u670d\u52a1\uff0c\u8bf7\u8010\u5fc3\u7b49\u5019\uff01");
                        } else if (orderDetail.errand_status == 6) {
                            statusTitle.setText("");
                            statusMessage.setText("\u8ba2\u5355\u5df2\u5b8c\u6210\uff0c\u6b22\u8fce\u4e0b\u6b21\u4e0b\u5355\uff01");
                        }
                        // content passes through replaceDoubleSlash before display;
                        // refreshOrderViews shows the raw content.
                        final String rmTextBr = StringUtils.replaceDoubleSlash(orderDetail.content);
                        serviceContentText.setText(rmTextBr);
                        serviceGetTimeText.setText(orderDetail.service_time);
                        orderCreateTimeText.setText(orderDetail.create_time);
                        payTimeText.setText(orderDetail.payment_time);
                        payTypeText.setText(orderDetail.payment_type);
                        servicePriceText.setText("" + orderDetail.order_amount);
                        premiumPriceText.setText("" + orderDetail.order_approval_price);

                        // The checks compare strings, so a row shows only when its value text
                        // differs from "0.00" or "0"; for example, a discount of "5.00" shows the
                        // discount row.
                        if (!orderDetail.premium_price.equals("0.00")) {
                            premiumLayout.setVisibility(View.VISIBLE);
                            premiumPriceText.setText("" + orderDetail.premium_price);
                        }
                        if (!orderDetail.discount.equals("0.00")) {
                            discountLayout.setVisibility(View.VISIBLE);
                            discountText.setText("" + orderDetail.discount);
                        }
                        if (!orderDetail.total_fee.equals("0")) {
                            feeLayout.setVisibility(View.VISIBLE);
                            feeText.setText("" + orderDetail.total_fee + "");
                        }
                        if (!orderDetail.terrace_money.equals("0")) {
                            dispatchLayout.setVisibility(View.VISIBLE);
                            dispatchText.setText("" + orderDetail.terrace_money);
                        }
                        totalText.setText("" + orderDetail.amount_payable);
                        // Fee shown with the duration: qty 2 and price 35.5 give 71.0, passed as
                        // "71.0" to formatTwoDecimals.
                        double qty = orderDetail.service_qty;
                        double price = orderDetail.service_price;
                        serviceFee = DecimalFormatter.formatTwoDecimals(String.valueOf((qty * price)));
                        serviceDurationText.setText(orderDetail.service_qty + "" + serviceFee + "");
                        serviceQtyText.setText(orderDetail.service_qty + "");
                        providerId = orderDetail.provider_id;
                        providerSex = orderDetail.provider_sex;
                        // "[]" hides the photo block. Otherwise the list is rebuilt, and one, two
                        // or three photos fill that many thumbnails and make them visible.
                        if (data.optString("order_img_ids").equals("[]")) {
                            receivePhotoLayout.setVisibility(View.GONE);
                        } else {
                            receivePhotoLayout.setVisibility(View.VISIBLE);
                            orderPhotos.clear();
                            List<UploadPhoto> photoList = JSON.parseArray(data.optString("order_img_ids"), UploadPhoto.class);
                            orderPhotos.addAll(photoList);
                            if (orderPhotos.size() == 1) {
                                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, photoOneView, UserWorkOrderActivity.this, R.drawable.personal_center_gr);
                            } else if (orderPhotos.size() == 2) {
                                photoTwoView.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, photoOneView, UserWorkOrderActivity.this, R.drawable.personal_center_gr);
                                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, photoTwoView, UserWorkOrderActivity.this, R.drawable.personal_center_gr);
                            } else if (orderPhotos.size() == 3) {
                                photoTwoView.setVisibility(View.VISIBLE);
                                photoThreeView.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, photoOneView, UserWorkOrderActivity.this, R.drawable.personal_center_gr);
                                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, photoTwoView, UserWorkOrderActivity.this, R.drawable.personal_center_gr);
                                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(2).url, photoThreeView, UserWorkOrderActivity.this, R.drawable.personal_center_gr);
                            }
                        }
                        // Uses the caller's orderStatus, not errand_status: 0 hides the provider
                        // parts and 1 or 2 shows them and loads the provider card.
                        if (orderStatus == 0) {
                            orderShopsText.setText("");
                            serviceTimeText.setText("\u2014\u2014");
                            locationLayout.setVisibility(View.GONE);
                            confirmOrderText.setVisibility(View.GONE);
                            riderLayout.setVisibility(View.GONE);
                        } else if (orderStatus == 1 || orderStatus == 2) {
                            // contactPhone is set here, so the provider-mobile row can dial once a
                            // provider exists.
                            serviceTimeText.setText(orderDetail.service_time_text);
                            orderShopsText.setText(orderDetail.provider_name);
                            contactPhone = orderDetail.provider_mobile;
                            confirmOrderText.setVisibility(View.VISIBLE);
                            riderLayout.setVisibility(View.VISIBLE);
                            loadProviderDetail(orderId);
                        }

                        // end_location is [longitude, latitude]. If parsing fails, startPoint
                        // keeps its old value, which is null on the first load, and planRideRoute
                        // then shows a toast and returns.
                        try {
                            JSONArray startLoc = new JSONArray(orderDetail.end_location);
                            startPoint = new LatLonPoint(startLoc.getDouble(1),
                                    startLoc.getDouble(0));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The same point is passed as start and end, so the route centers on the
                        // service location.
                        planRideRoute(2, 0, startPoint, startPoint);

                        // All four slots are set at once, overwriting anything a push or an
                        // earlier load wrote.
                        stepTimes[0] = orderDetail.publish_time;
                        stepTimes[1] = orderDetail.robbed_time;
                        stepTimes[2] = orderDetail.begin_time;
                        stepTimes[3] = orderDetail.finish_time;

                        // Cancelled layout: hides the live sections and marks position 2 % 3 = 2,
                        // the last of the three cancel steps.
                        if (orderStatus == 3) {
                            // 已取消订单使用三步进度
                            statusTitle.setText("");
                            statusMessage.setText("");
                            locationLayout.setVisibility(View.GONE);
                            orderConfirmLayout.setVisibility(View.GONE);
                            contactPhone = orderDetail.provider_mobile;
                            platformPhone = orderDetail.platform_phone;
                            shopDataLayout.setVisibility(View.GONE);
                            cancelStepTimes[0] = orderDetail.publish_time;
                            cancelStepTimes[1] = orderDetail.robbed_time;
                            cancelStepTimes[2] = orderDetail.cancel_time;
                            signedPhotoLayout.setVisibility(View.GONE);
                            stepsView.setCompletedPosition(2 % cancelStepLabels.length);
                            stepsView.setLabels(cancelStepLabels);
                            stepsView.setTimes(cancelStepTimes);
                            stepsView.drawView();
                            orderButtonsLayout.setVisibility(View.VISIBLE);
                            againText.setText("");
                            riderLayout.setVisibility(View.GONE);
                        } else {
                            // Status 3 and above move down by one; for example 5 gives 4 and 2
                            // stays 2.
                            if (orderDetail.errand_status >= 3) {
                                currentStep = orderDetail.errand_status - 1;
                            } else {
                                currentStep = orderDetail.errand_status;
                            }
                            // Status 1 has no provider yet, so the after-receipt block appears
                            // only from status 2 on.
                            if (orderDetail.errand_status != 1) {
                                afterReceiptLayout.setVisibility(View.VISIBLE);
                            }
                            // "task" keeps the live layout and only replays a pending cancel
                            // dialog; "finish" switches to the finished layout with the signature
                            // and evaluation blocks.
                            if (currentPageType.equals("task")) {
                                pendingCancelType = orderDetail.cancel_type;
                                cancelType = orderDetail.cancel_type;
                                // The replay needs both a cancel type and an order-list origin. It
                                // uses the same type-to-dialog mapping as the glx 3 push path,
                                // with the server's cancel_content as the text.
                                if (pendingCancelType != null && isFromOrderList) {
                                    switch (pendingCancelType) {
                                        case "provider_apply":
                                            showConfirmDialog(orderDetail.cancel_content);
                                            break;
                                        case "provider_agree":
                                            showNoticeDialog(orderDetail.cancel_content);
                                            break;
                                        case "provider_disagree":
                                            showAutoCancelNotice(orderDetail.cancel_content);
                                            break;
                                        case "deal_notify":
                                            showNoticeDialog(orderDetail.cancel_content);
                                            break;
                                        case "user_notify":
                                            showNoticeDialog(orderDetail.cancel_content);
                                            break;
                                        default:
                                            break;
                                    }
                                    // Reset so a later reload does not show the same cancel dialog
                                    // again.
                                    isFromOrderList = false;
                                }
                            } else if (currentPageType.equals("finish")) {
                                contactPhone = orderDetail.provider_mobile;
                                platformPhone = orderDetail.platform_phone;
                                shopDataLayout.setVisibility(View.GONE);
                                statusTitle.setText("");
                                statusMessage.setText("\u8ba2\u5355\u5df2\u5b8c\u6210\uff0c\u6b22\u8fce\u4e0b\u6b21\u4e0b\u5355\uff01");
                                locationLayout.setVisibility(View.GONE);
                                orderConfirmLayout.setVisibility(View.GONE);
                                orderButtonsLayout.setVisibility(View.VISIBLE);

                                // In this branch signed photos are appended without clearing
                                // first, so each reload adds its list to what is already there.
                                if (data.optString("photo_signing_img_ids").equals("[]")) {
                                    signedPhotoLayout.setVisibility(View.GONE);
                                } else {
                                    List<UploadPhoto> signedPhotoList = JSON
                                            .parseArray(data.optString("photo_signing_img_ids"), UploadPhoto.class);
                                    signedPhotos.addAll(signedPhotoList);
                                    ImageLoaderUtils.displayImageWithPlaceholder(signedPhotos.get(0).url, receiveImageView, UserWorkOrderActivity.this, R.drawable.personal_center_gr);
                                }
                                // can_evaluate 1 shows the evaluate prompt; any other value shows
                                // the saved comment and a star count parsed from eval_star with
                                // Float.valueOf.
                                if (orderDetail.can_evaluate == 1) {
                                    unevaluatedLayout.setVisibility(View.VISIBLE);
                                    evaluatedLayout.setVisibility(View.GONE);
                                } else {
                                    unevaluatedLayout.setVisibility(View.GONE);
                                    evaluatedLayout.setVisibility(View.VISIBLE);
                                    evaluateCommentText.setText(orderDetail.evaluate.eval_content);
                                    ratingBarAll.setStar(Float.valueOf(orderDetail.evaluate.eval_star));
                                }
                            }
                            shopMobileText.setText(orderDetail.provider_mobile);
                            // 订单状态为6时进度前移一步
                            if (orderDetail.order_status.equals("6")) {
                                // The change is made on orderDetail itself, not a copy:
                                // errand_status 5 with order_status "6" becomes 6, which
                                // updateSteps maps to position 3.
                                orderDetail.errand_status = orderDetail.errand_status + 1;
                            }
                            updateSteps(String.valueOf(orderDetail.errand_status));

                            // Both flags are cleared after every non-cancelled load.
                            isFromOrderList = false;
                            loadingFlag = false;
                            // Reads the status after any increment above; only status 1, which has
                            // no provider yet, skips the provider lookup.
                            if (orderDetail.errand_status != 1) {
                                loadShopLocation(providerId);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(UserWorkOrderActivity.this, error);
            }
        });
    }

    //确认完成
    private void confirmOrder() {
        // Confirms completion with the order number. On code "0" the returned order replaces
        // orderDetail, the finished layout is shown, state code 2011 is posted and the evaluate
        // prompt appears; other codes upload an error log and show the message.
        final HashMap params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderId);
        final String apiUrl = ApiConfig.apiV1 + "errand-do/confirm";
        ApiRequest.postWithRetry(apiUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optString("code").equals("0")) {
                        orderDetail = JSON
                                .parseObject(json.optString("data").toString(), HelpWorkOrderDetail.class);
                        // refreshOrderViews runs before the layout changes below, and it moves
                        // errand_status forward by one.
                        refreshOrderViews();
                        afterReceiptLayout.setVisibility(View.GONE);
                        shopDataLayout.setVisibility(View.GONE);
                        locationLayout.setVisibility(View.GONE);
                        orderConfirmLayout.setVisibility(View.GONE);
                        // Posted after the views change, so subscribers elsewhere see the order as
                        // already confirmed.
                        EventBus.getDefault().post(new MessageEvent(2011));
                        unevaluatedLayout.setVisibility(View.VISIBLE);
                        evaluatedLayout.setVisibility(View.GONE);
                    } else {
                        Context context = UserWorkOrderActivity.this;
                        DeviceUtils.uploadErrorLog(apiUrl, params.toString(), response);
                        ToastUtils.showShortToast(context, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(UserWorkOrderActivity.this, error);
            }
        });
    }

    /**
     * Refills the text and fee rows from the confirmed order and draws the bar one step ahead.
     * Calling it twice on the same object moves the status forward twice.
     */
    private void refreshOrderViews() {
        // confirmOrder may parse a response without data, so the guard stops any view update.
        if (orderDetail == null) {
            return;
        }
        orderNoText.setText(orderDetail.order_no);
        serviceAddressText.setText(orderDetail.service_location);

        serviceContentText.setText(orderDetail.content);

        serviceTimeText.setText(orderDetail.service_time_text);
        serviceGetTimeText.setText(orderDetail.service_time);
        double qty = orderDetail.service_qty;
        double price = orderDetail.service_price;
        serviceFee = DecimalFormatter.formatTwoDecimals(String.valueOf((qty * price)));
        serviceDurationText.setText(orderDetail.service_qty + "" + serviceFee + "");
        totalFee = DecimalFormatter.formatTwoDecimals(String.valueOf(orderDetail.total_fee));
        feeText.setText("" + totalFee + "");
        totalText.setText("" + orderDetail.amount_payable);
        // Same slot order as loadOrderDetail: publish, robbed, begin, finish.
        stepTimes[0] = orderDetail.publish_time;
        stepTimes[1] = orderDetail.robbed_time;
        stepTimes[2] = orderDetail.begin_time;
        stepTimes[3] = orderDetail.finish_time;
        if (orderDetail.errand_status != 1) {
            afterReceiptLayout.setVisibility(View.VISIBLE);
        }

        int currentStep = orderDetail.errand_status;

        int errandStatus = orderDetail.errand_status;

        contactPhone = orderDetail.provider_mobile;
        String platformMobile = orderDetail.platform_phone;
        orderShopsText.setText(orderDetail.provider_name);
        shopMobileText.setText(orderDetail.provider_mobile);
        statusTitle.setText("");
        statusMessage.setText("\u8ba2\u5355\u5df2\u5b8c\u6210\uff0c\u6b22\u8fce\u4e0b\u6b21\u4e0b\u5355\uff01");

        // Done after the text updates; for example status 5 becomes 6 and updateSteps draws
        // position 3, the last step.
        orderDetail.errand_status = orderDetail.errand_status + 1;
        updateSteps(String.valueOf(orderDetail.errand_status));
    }

    /**
     * Asks the server for the price rules at the service location. On code "0" it stores the
     * result and opens the rule page only when showRuleDetail is set; request errors are ignored.
     */
    private void loadPriceDetail() {
        // Longitude first, matching end_location; for example lng 120.15 and lat 30.28 give
        // "[120.15,30.28]". startPoint must already be set by a detail load.
        String location = "[" + startPoint.getLongitude() + "," + startPoint.getLatitude() + "]";
        HashMap params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("cate_id", "137");
        params.put("location", location);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-do/get-order-price-detail", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    String message = json.optString("message");
                    if (code.equals("0")) {
                        workPriceCalculation = JSON.parseObject(json.optString("data").toString(),
                                HelpWorkCalulation.class);
                        // The flag is cleared only after a success, so a failed request leaves it
                        // set for the next call.
                        if (showRuleDetail) {
                            CollectionWorkDetailActivity.start(UserWorkOrderActivity.this, workPriceCalculation.html);
                        }
                        showRuleDetail = false;
                    } else {
                        ToastUtils.showShortToast(UserWorkOrderActivity.this, message);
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
     * Only ride searches are started, so the walk, drive and bus callbacks have nothing to do.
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
     * Cancels the order with the user-cancel endpoint. Status "200" with code "0" shows the
     * message, posts 2016 when the order was never taken, opens the order list and closes; other
     * outcomes only show the message, with an error log for a non-zero code.
     */
    final void cancelOrder() {
        final HashMap params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderId);
        final String apiUrl = ApiConfig.apiV1 + "errand-do/user-cancel";
        ApiRequest.postWithRetry(apiUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");
                    String message = json.optString("message");
                    if (status.equals("200")) {
                        if (json.optString("code").equals("0")) {
                            ToastUtils.showShortToast(UserWorkOrderActivity.this, message);
                            // robbed is read from the detail loaded earlier, not from this
                            // response.
                            if (orderDetail.robbed == 0) {
                                EventBus.getDefault().post(new MessageEvent(2016));
                            }
                            Intent listIntent = new Intent(UserWorkOrderActivity.this, OrderIndexActivity.class);
                            startActivity(listIntent);
                            finish();
                        } else {
                            DeviceUtils.uploadErrorLog(apiUrl, params.toString(), response);
                            ToastUtils.showShortToast(UserWorkOrderActivity.this, message);
                        }
                    } else {
                        ToastUtils.showShortToast(UserWorkOrderActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(UserWorkOrderActivity.this, error);
            }
        });
    }

    /**
     * Used by refreshHandler code 2019 after the in-service push: always shows provider info and
     * the location row, then fills the step slot for errand_status as fillOrderDetail does.
     */
    private void bindOrderStatus() {
        providerId = orderDetail.provider_id;
        providerSex = orderDetail.provider_sex;
        statusTitle.setText("");
        statusMessage.setText("\u8702\u9a91\u6b63\u5728\u4e3a\u4f60\u670d\u52a1\uff0c\u8bf7\u8010\u5fc3\u7b49\u5019\uff01");
        locationLayout.setVisibility(View.VISIBLE);
        serviceTimeText.setText(orderDetail.service_time_text);
        orderShopsText.setText(orderDetail.provider_name);
        shopMobileText.setText(orderDetail.provider_mobile);

        // total_fee is formatted through its string form, as in fillOrderDetail.
        totalFee = DecimalFormatter.formatTwoDecimals(String.valueOf(orderDetail.total_fee));
        feeText.setText("" + totalFee + "");

        servicePriceText.setText(orderDetail.order_amount + "");
        int currentStep = orderDetail.errand_status;
        // Only the slot for the current status changes; slots written earlier stay as they are.
        if (currentStep == 2) {
            stepTimes[1] = orderDetail.robbed_time;
        } else if (currentStep == 4) {
            stepTimes[2] = orderDetail.begin_time;
        } else if (currentStep == 5) {
            stepTimes[3] = orderDetail.finish_time;
            confirmOrderText.setVisibility(View.VISIBLE);
            if (!photoSigningImgIds.equals("[]")) {
                signedPhotoLayout.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(signedPhotos.get(0).url, receiveImageView, this, R.drawable.personal_center_gr);
            }
        }
        // Redraws the four-step bar from the stored status, with no increment.
        updateSteps(String.valueOf(orderDetail.errand_status));
    }


    /**
     * The base class inflates this layout, which holds every view id looked up in initView.
     */
    @Override
    protected int getLayoutID() {
        return R.layout.activity_help_work_order_layout_new;
    }

    /**
     * Closes the shared circle progress, then reacts to the error: empty shows the account-error
     * toast, "20000" runs getLActivity and shows the exit dialog, any other text is shown as it
     * is.
     */
    public void handleRequestError(String error) {
        Buffer_CircleDialog.dismissProgress();
        if (TextUtils.isEmpty(error)) {
            ToastUtils.showShortToast(this, getString(R.string.account_errer));
        } else if ("20000".equals(error)) {
            getLActivity();
            showExitDialog(this, getString(R.string.account_errer));
        } else {
            ToastUtils.showShortToast(this, error);
        }
    }

    /**
     * Fetches the detail again after an in-service push, stores the raw signed-photo JSON, refills
     * signedPhotos when it is not "[]", and hands over to refreshHandler code 2019. A non-zero
     * code only uploads an error log.
     */
    public void loadPhotoSigningDetail() {
        final HashMap params = new HashMap<>();
        params.put("api_version", "1.4");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderId);
        // Same request as loadOrderDetail, so the same current_page is sent.
        params.put("current_page", currentPageType);
        final String apiUrl = ApiConfig.apiV1 + "errand-do/detail";
        ApiRequest.postWithRetry(apiUrl, params, new
                StringCallback() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONObject data = json.optJSONObject("data");
                            // data was read before the code check; it is used only inside this
                            // branch.
                            if (json.optString("code").equals("0")) {
                                if (!TextUtils.isEmpty(json.optString("data"))) {
                                    orderDetail = JSON.parseObject
                                            (json.optString("data"), HelpWorkOrderDetail.class);

                                    // Kept as raw text so fillOrderDetail and bindOrderStatus can
                                    // compare it with "[]" later.
                                    photoSigningImgIds = data.optString("photo_signing_img_ids");
                                    // With "[]", signedPhotos keeps its earlier contents.
                                    if (!photoSigningImgIds.equals("[]")) {
                                        List<UploadPhoto> signedPhotoList = JSON
                                                .parseArray(data.optString("photo_signing_img_ids"), UploadPhoto.class);
                                        signedPhotos.clear();
                                        signedPhotos.addAll(signedPhotoList);
                                    }
                                    // Binding goes through the handler queue, so it runs on the
                                    // thread that created the activity.
                                    if (refreshHandler != null) {
                                        refreshHandler.sendEmptyMessage(2019);
                                    }
                                }
                            } else {
                                // Non-zero codes only upload an error log; the screen keeps its
                                // old data.
                                DeviceUtils.uploadErrorLog(apiUrl, params.toString(), response);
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
     * Latest parsed push, written by onTransmitMessage and read by pushHandler cases 1000 to 2000.
     */
    private HelpWorkStateUpdate stateUpdate;
    /**
     * Shown while a provider is active; initView looks it up with the other views.
     */
    private RelativeLayout locationLayout;

    /**
     * Receives the follow-up codes from the two extra detail loaders: 2018 (pull-to-refresh) runs
     * fillOrderDetail and 2019 (in-service push) runs bindOrderStatus, each skipped while
     * orderDetail is null.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2018:
                    if (orderDetail != null) {
                        fillOrderDetail();
                    }
                    break;
                case 2019:
                    if (orderDetail != null) {
                        bindOrderStatus();
                    }
                    break;
                default:
                    break;
            }
            // Any other code reaches only the default Handler behaviour.
            super.handleMessage(msg);
        }
    };

    /**
     * Pull-to-refresh loader: same request as loadOrderDetail, but it updates only the progress,
     * fee and signed-photo parts, through refreshHandler code 2018.
     */
    public void refreshOrderDetail() {
        final HashMap params = new HashMap<>();
        params.put("api_version", "1.4");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderId);
        params.put("current_page", currentPageType);
        final String apiUrl = ApiConfig.apiV1 + "errand-do/detail";
        ApiRequest.postWithRetry(apiUrl, params, new
                StringCallback() {

                    @Override
                    public void onSuccess(String response) {
                        // Called first so the spinner stops even when parsing fails below.
                        finishRefresh();
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONObject data = json.optJSONObject("data");
                            if (json.optString("code").equals("0")) {
                                if (!TextUtils.isEmpty(json.optString("data"))) {
                                    orderDetail = JSON.parseObject
                                            (json.optString("data"), HelpWorkOrderDetail.class);

                                    // Same signed-photo handling as loadPhotoSigningDetail; with
                                    // "[]" the old list stays.
                                    photoSigningImgIds = data.optString("photo_signing_img_ids");
                                    if (!photoSigningImgIds.equals("[]")) {
                                        List<UploadPhoto> signedPhotoList = JSON
                                                .parseArray(data.optString("photo_signing_img_ids"), UploadPhoto.class);
                                        signedPhotos.clear();
                                        signedPhotos.addAll(signedPhotoList);
                                    }
                                    if (refreshHandler != null) {
                                        refreshHandler.sendEmptyMessage(2018);
                                    }
                                }
                            } else {
                                DeviceUtils.uploadErrorLog(apiUrl, params.toString(), response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        finishRefresh();
                        if (Buffer_CircleDialog.isProgressShowing())
                            Buffer_CircleDialog.dismissProgress();
                    }
                });
    }

    private HelpWorkOrderDetail refreshedOrderDetail;

    /**
     * Dials a number after checking for it and for CALL_PHONE; used for the provider and service
     * rows.
     */
    private void dialPhone(String phoneNum) {
        // An empty or null number shows a toast instead of starting an empty call.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showShortToast(this, "\u83b7\u53d6\u8054\u7cfb\u65b9\u5f0f\u5931\u8d25!");
            return;
        }
        // Without the permission only the request (code 0) is made, and onRequestPermissionsResult
        // shows a toast on denial.
        if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("" + phoneNum));
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
        }
    }
}
