/*
 * Shows the live tracking screen for one errand order: order details, a four-step progress bar,
 * the price breakdown, photos, the courier's position and a riding route on an AMap map. Data
 * reach the screen by three paths that all end in view updates. The presenter's loadTask result
 * arrives in showTaskInfo, the pull-to-refresh request runs in refreshOrderTask, and push payloads
 * arrive in onTransmitMessage, which forwards its work to messageHandler so dialogs run on the
 * main thread. The fields errandStatus, cateId, providerId, startPoint and the photo lists are
 * written by these paths and read by the click handlers and dialogs, so buttons act on the last
 * order data received. onCreate must run initView, initData and setListeners in that order,
 * because each uses objects the one before it created.
 */
package com.dalvera.user.activity.majorclient.order;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import androidx.appcompat.app.AppCompatActivity;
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
import app.presenter.ErrandSendPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts in four roles: click listener for every view wired in setListeners, push listener while
 * resumed, the route-search listener registered in initMap, and the ErrandOrderView that
 * ErrandSendPresenter reports to through its on* and show* callbacks.
 */
public class MajorOrderTaskActivity extends AppCompatActivity implements View.OnClickListener, TransmitMessageListener, RouteSearch.OnRouteSearchListener, ErrandOrderView {
    //i - params
    private String errandStatus = "";
    /**
     * Customer-service number read from preferences in initData. It is used by the 111 dialog and
     * by showServicePhoneDialog, and callPhone ignores it when it is empty.
     */
    private String servicePhone;
    /**
     * Courier id. It starts empty, so the track button shows a toast instead of requesting a
     * location until showTaskInfo or a 101 push fills it.
     */
    private String providerId = "";
    /**
     * Order category copied from the loaded order. "136" sends confirm-receipt through the
     * presenter and picks the address layout; any other value uses the local confirmOrder request.
     * It stays empty until showTaskInfo runs.
     */
    private String cateId = "";
    private String extraType;
    /**
     * Broadcast action the tip receiver listens for. The receiver is registered in initView and
     * unregistered in onDestroy, so those two calls must stay paired.
     */
    private String orderAction = "DISPATCH_SENDORDER_WX";
    /**
     * Points built from server arrays of [longitude, latitude]. startPoint and endPoint feed
     * drawRoute, and startPoint must be set before loadPriceDetail runs.
     */
    private LatLonPoint startPoint, endPoint, providerPoint;
    private LatLng currentLatLng;
    /**
     * Set by the 112 dialog before cancelFlow is sent. onCancelFlowSuccess closes the screen only
     * when it is true. The 111 dialog leaves it unchanged.
     */
    private boolean sellerAgreed;
    private String providerSex;
    private IWXAPI wxApi;
    private String providerMobile;
    private ProgressDialog progressDialog = null;
    /**
     * Removed before each successful location refresh in loadShopLocation whenever it is non-null.
     */
    private Marker providerMarker = null;
    /**
     * Written only by onFeeAdded and read by orderReceiver to show the new total, so the receiver
     * relies on that callback having run first.
     */
    private AddTipInfo addTipInfo;

    //i - dialogs
    private OtherTipPrice tipPriceDialog;
    /**
     * Created in initView and shown by message 1999. Its confirm button is routed back to onClick.
     */
    private SetOrderDialog autoCancelDialog;
    private WorkFinishedDialog workFinishedDialog;


    //i - activity
    private Context context;

    //i - location
    private boolean showRuleDetail = false; // 是否点击查看计价规则
    /**
     * Created in initData and stopped in onDestroy. Its callback only recentres the map on the
     * device position.
     */
    private AMapLocationUtils locationUtils;

    //i - map routeplan
    private AMap aMap;
    /**
     * Last successful ride route, kept by onRideRouteSearched.
     */
    private RideRouteResult rideRouteResult;
    private RouteSearch routeSearch;

    //i - order information
    private ErrandSendPresenter orderApi;
    /**
     * Pricing-rule result of loadPriceDetail. Its html is opened only when the rule click has set
     * showRuleDetail.
     */
    private HelpWorkCalulation workCalculation;
    /**
     * Last parsed push payload, whichever order it names. Message 101 reads the courier fields and
     * status from it.
     */
    private HelpBuyOrderGTBean pushOrderBean;
    private HelpSendOrderTaskBean orderBean; // 订单详情
    /**
     * Result of the pull-to-refresh request. dataHandler redraws from it only when it is non-null.
     */
    private HelpSendOrderTaskBean userTaskBean; // 用户端订单跟踪的详情
    /**
     * Courier location reply from loadShopLocation. Its provider_location is a [longitude,
     * latitude] JSON array.
     */
    private HelpSendOrderTaskBean providerInfo;

    //i - view
    private final String[] stepLabels = new String[]{"", "", "", ""};
    /**
     * Four display times indexed by step 0 to 3, like stepLabels. StepsView is handed both arrays
     * on every redraw, so writes here appear on the next updateStepsView.
     */
    private final String[] stepTimes = new String[]{"", "", "", ""};
    /**
     * Tip text from TipActivity or from the custom-price dialog. A value of "-1" from TipActivity
     * opens the custom-amount dialog instead of sending a fee.
     */
    private String tipAmount;
    private String orderId;
    /**
     * Text shown by messages 110 and 111. It is set before the message is posted, either from
     * cancel_type in showTaskInfo or from a push's inform_content.
     */
    private String tipMessage;

    private MapView mapView;
    private RelativeLayout closeLayout;
    private LinearLayout signedPhotoLayout;
    private LinearLayout receivePhotoLayout;
    private LinearLayout displayLayout;

    private ImageView photo1View, photo2View, photo3View;
    private TextView displayToggleText;

    private SmartRefreshLayout refreshLayout;
    /**
     * Order photos parsed from order_img_ids. photo1View to photo3View show the first one to
     * three, and their clicks check the list size before indexing.
     */
    private List<UploadPhoto> orderPhotos = new ArrayList<>();
    /**
     * Tracks whether displayLayout is open. It is flipped after each tv_display click so the arrow
     * icon and the visibility stay in step.
     */
    private Boolean displayExpanded = true;

    private LinearLayout galraNixLayout;
    private TextView bizNameText;
    private LinearLayout orderDetailLayout;
    private LinearLayout payTimeLayout;
    //i - dispatcher
    private ImageView deliverymanImage;
    private LinearLayout realNameLayout;
    private LinearLayout healthLayout;
    private TextView realNameText;
    private TextView healthText;
    private TextView levelText;
    private LinearLayout showRiderLayout;

    private RelativeLayout topLayout;
    private TextView titleText;
    private TextView moreText;
    private TextView orderNoText;
    private TextView createTimeText;
    private StepsView stepsView;
    private TextView commentText;
    private TextView startAddressText;
    private TextView endAddressText;
    private TextView onekeyStartAddressText;
    private TextView locateText;
    private TextView serviceText;
    private LinearLayout bakeToMeLayout;
    private RelativeLayout addTipLayout; // 追加小费布局

    private TextView payTimeText;
    private TextView payTypeText;
    private TextView servicePriceText;
    private TextView serviceTimeText;
    private TextView moneyText;
    private TextView ruleText;
    private TextView confirmOrderText;
    private TextView cancelOrderText;
    private TextView quickOrderText;
    private TextView copyOrderNumText;
    private RelativeLayout refreshButtonLayout;


    //i - biz
    private RelativeLayout qibuLayout;
    private TextView qibuText;
    private TextView qibuPrice;

    private RelativeLayout lichengLayout;
    private TextView lichengText;
    private TextView lichengPrice;

    private LinearLayout onekeyPhotoLayout;
    private RelativeLayout weightLayout;
    private TextView weightTextView;
    private TextView weightPrice;

    private RelativeLayout bulkLayout;
    private TextView bulkText;
    private TextView bulkPrice;

    private RelativeLayout premiumLayout;
    private TextView premiumPrice;
    private TextView premiumText;

    private RelativeLayout discountLayout;
    private TextView discountText;

    private RelativeLayout feeLayout;
    private TextView feeText;

    private RelativeLayout dispatchLayout;
    private TextView dispatchText;


    //i - quick
    private RelativeLayout receiveLayout;
    private ImageView photoImage;
    private TextView contentText;
    private TextView onekeyAddressText;
    private TextView onekeyMobileText;


    //------------------------ shops Data ---------------

    private ImageView shopMobileImage;
    private TextView shopMobileText;
    private TextView shopNameText;
    private LinearLayout shopMobileLayout;
    private TextView serviceGetTimeText;
    private TextView statusText1;
    private TextView statusText2;
    private RelativeLayout providerLayout;

    //i - user task_received photo
    private ImageView receiveImage;
    private TextView receiveDisplayToggle;
    private LinearLayout signedDisplayLayout;
    /**
     * Photos parsed from order_create_imgs for category 143 orders that are not text orders. The
     * img_photo click opens the first one.
     */
    private List<UploadPhoto> createPhotos = new ArrayList<>();
    /**
     * Receipt photos, filled from photo_signing_img_ids by either showTaskInfo or
     * refreshOrderTask. Its first entry is shown in receiveImage.
     */
    private List<UploadPhoto> signingPhotos = new ArrayList<>();
    /**
     * Raw JSON text of photo_signing_img_ids from the last refresh. The literal "[]" marks no
     * receipt photos, and updateUserTaskView checks for it before reading signingPhotos.
     */
    private String signingImgIds = "";
    private Boolean receiveExpanded = true;


    //i - get dialog tip
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles codes posted by showTaskInfo and onTransmitMessage. 1999 shows the
            // auto-cancel notice, 101 updates courier status from the push bean, 110 shows a
            // cancel notice that returns to the list, 111 shows a refusal with a customer-service
            // choice, and 112 lets the user accept or refuse the courier's cancel request. The
            // Handler is built during activity construction, so these cases run on the main thread
            // whatever thread posts them.
            switch (msg.what) {
                case 1999: {
                    autoCancelDialog.showDialog();
                    autoCancelDialog.topText1.setText("订单超过30分钟没蜂骑接\n" + "已自动取消");
                    autoCancelDialog.confirmButton.setOnClickListener(MajorOrderTaskActivity.this);
                }
                break;

                case 101: {
                    pushOrderBean.errand_status.equals("3");
                    // Reloads the full order through the presenter. Courier name and phone are
                    // then filled straight from the push so they show before showTaskInfo answers.
                    // orderBean fields are used only if an earlier load set it.
                    orderApi.loadTask(orderId);
                    providerMobile = pushOrderBean.provider_mobile;
                    shopNameText.setText(pushOrderBean.provider_name);
                    shopMobileText.setText(pushOrderBean.provider_mobile);
                    providerLayout.setVisibility(View.VISIBLE);
                    if (orderBean != null) {
                        serviceTimeText.setText(orderBean.service_time_text + "");
                        providerId = orderBean.provider_id;
                        providerSex = orderBean.provider_sex;
                    }
                    showRiderLayout.setVisibility(View.VISIBLE);
                    // The push status picks which step time to stamp: "2" fills index 1, "4" index
                    // 2 and "5" index 3. formatTaskTime trims task_time to month-day and
                    // hour:minute before the step bar is redrawn.
                    if (pushOrderBean.errand_status.equals("2")) {
                        stepTimes[1] = formatTaskTime(pushOrderBean.task_time);
                        statusText1.setText("");
                        statusText2.setText("蜂骑正在为你服务，请耐心等候！");
                    } else if (pushOrderBean.errand_status.equals("4")) {
                        stepTimes[2] = formatTaskTime(pushOrderBean.task_time);
                        statusText1.setText("");
                        statusText2.setText("蜂骑正在为你服务，请耐心等候！");
                    } else if (pushOrderBean.errand_status.equals("5")) {
                        stepTimes[3] = formatTaskTime(pushOrderBean.task_time);
                    }
                    updateStepsView(pushOrderBean.errand_status);
                }
                break;


                case 110: {
                    TwoLineOrderDialog dialog = new TwoLineOrderDialog(MajorOrderTaskActivity.this, true);
                    dialog.topText.setText(tipMessage);
                    dialog.showDialog();
                    // Confirming posts event 2012 on EventBus, then leaves through
                    // returnToLegwork.
                    dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //刷新messageEvent
                            EventBus.getDefault().post(new MessageEvent(2012));
                            returnToLegwork();
                        }
                    });
                }
                break;

                case 111: {
                    // The left button calls customer service. The right button shows the progress
                    // dialog and sends cancelFlow with an empty answer; onCancelFlowSuccess or
                    // showErrorToast later dismisses the progress dialog.
                    OrderMessageDialog message = new OrderMessageDialog(MajorOrderTaskActivity.this,
                            tipMessage,
                            getString(R.string.contact_customer_service),
                            getString(R.string.notcontact_customer_service),
                            new OrderMessageDialog.ButtonListener() {
                                @Override
                                public void onLeftClick() {
                                    callPhone(servicePhone);
                                }

                                @Override
                                public void onRightClick() {
                                    Buffer_CircleDialog.showProgress(MajorOrderTaskActivity.this, "", true, null);
                                    orderApi.cancelFlow(orderId, "");
                                }
                            });
                    message.show();

                }
                break;

                /**取消订单**/
                case 112: {
                    // Accepting sets sellerAgreed and sends cancelFlow with "yes", so
                    // onCancelFlowSuccess finishes the screen. Refusing clears sellerAgreed and
                    // sends an empty answer, which leaves the screen open.
                    OrderMessageDialog dialog = new OrderMessageDialog(MajorOrderTaskActivity.this,
                            getString(R.string.orderdetail_seller_apply),
                            getString(R.string.orderdetail_agree),
                            getString(R.string.orderdetail_disagree),
                            new OrderMessageDialog.ButtonListener() {
                                @Override
                                public void onLeftClick() {
                                    sellerAgreed = true;
                                    Buffer_CircleDialog.showProgress(MajorOrderTaskActivity.this, "", true, null);
                                    orderApi.cancelFlow(orderId, "yes");
                                }

                                @Override
                                public void onRightClick() {
                                    sellerAgreed = false;
                                    orderApi.cancelFlow(orderId, "");
                                }
                            });
                    dialog.show();
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Reads the service phone and creates the presenter used by every later order call. It then
     * draws the step bar at position 0 with the still-empty labels and times, and starts location
     * updates whose callback recentres the map at zoom 16. It must run after initView, because
     * stepsView is bound there.
     */
    private void initData() {
        servicePhone = AppUtils.PrefsHelper.getString("service_tel", "");
        extraType = getIntent().getStringExtra("");
        orderApi = new ErrandSendPresenter(this);

        // 0 % 4 is 0, so the bar starts at completed position 0 until an order status arrives.
        int currentIndex = 0 % stepLabels.length;
        stepsView.setCompletedPosition(currentIndex);

        stepsView.setLabels(stepLabels);
        stepsView.setTimes(stepTimes);
        stepsView.drawView();

        locationUtils = new AMapLocationUtils(getApplicationContext());
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation, LocationSource.OnLocationChangedListener changedListener, String city) {
                double latitude = amapLocation.getLatitude();//获取纬度
                double longitude = amapLocation.getLongitude();//获取经度
                currentLatLng = new LatLng(latitude, longitude);
                // Each location fix moves the camera. A ride-route result that arrives later
                // re-frames the map in onRideRouteSearched.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult result, String address) {
            }

            @Override
            public void onError(String error) {

            }
        };
        locationUtils.requestLocation(callback);
    }


    /**
     * Binds every view, reads the order number from the "orderid" extra, creates the auto-cancel
     * dialog and registers the tip receiver. initMap is called first because it configures aMap,
     * which onCreate obtains just before this runs.
     */
    private void initView() {
        /**地图初始化*/
        initMap();
        // Registers the activity with App.helper so returnToLegwork can check and unwind the
        // stack; onDestroy removes it.
        App.helper.addActivity(this);

        /**获取传值*/
        orderId = getIntent().getStringExtra("orderid");

        /**back close*/
        closeLayout = (RelativeLayout) findViewById(R.id.rl_closse);
        titleText = (TextView) findViewById(R.id.tv_title);

        /**add tip*/
        addTipLayout = (RelativeLayout) findViewById(R.id.rl_work_order_add_tip);

        stepsView = (StepsView) findViewById(R.id.stepsView);
        moreText = (TextView) findViewById(R.id.tv_more);
        orderNoText = (TextView) findViewById(R.id.tv_order_no);
        createTimeText = (TextView) findViewById(R.id.tv_order_create_time);
        commentText = (TextView) findViewById(R.id.tv_order_conment);
        startAddressText = (TextView) findViewById(R.id.tv_star_address);
        endAddressText = (TextView) findViewById(R.id.tv_end_address);
        locateText = (TextView) findViewById(R.id.tv_locate);
        serviceText = (TextView) findViewById(R.id.tv_service);

        showRiderLayout = (LinearLayout) findViewById(R.id.ll_show_rider);

        realNameLayout = (LinearLayout) findViewById(R.id.ll_real);
        healthLayout = (LinearLayout) findViewById(R.id.ll_health);

        levelText = (TextView) findViewById(R.id.tv_level);
        deliverymanImage = (ImageView) findViewById(R.id.iv_diliveryman);
        realNameText = (TextView) findViewById(R.id.tv_real_name);
        healthText = (TextView) findViewById(R.id.tv_health);

        shopMobileLayout = (LinearLayout) findViewById(R.id.ll_shop_mobile);
        serviceGetTimeText = (TextView) findViewById(R.id.tv_service_gettime);
        shopNameText = (TextView) findViewById(R.id.tv_order_shops);
        shopMobileText = (TextView) findViewById(R.id.tv_shop_mobile);
        shopMobileImage = (ImageView) findViewById(R.id.img_shop_mobile);
        servicePriceText = (TextView) findViewById(R.id.tv_service_price);
        confirmOrderText = (TextView) findViewById(R.id.tv_comform_order);
        moneyText = (TextView) findViewById(R.id.tv_order_money);
        serviceTimeText = (TextView) findViewById(R.id.tv_work_order_service_time);
        cancelOrderText = (TextView) findViewById(R.id.tv_cancel_order);
        statusText1 = (TextView) findViewById(R.id.tv_text1);
        statusText2 = (TextView) findViewById(R.id.tv_text2);
        providerLayout = (RelativeLayout) findViewById(R.id.tv_location);
        bizNameText = (TextView) findViewById(R.id.tv_biz_name);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        refreshLayout.setEnableLoadMore(false);

        bakeToMeLayout = (LinearLayout) findViewById(R.id.ll_bake_to_me);
        ruleText = (TextView) findViewById(R.id.tv_rule);
        payTimeText = (TextView) findViewById(R.id.tv_pay_time);
        payTypeText = (TextView) findViewById(R.id.tv_goods_paytype);
        refreshButtonLayout = (RelativeLayout) findViewById(R.id.rl_refresh);


        qibuLayout = (RelativeLayout) findViewById(R.id.rl_qibu);
        qibuText = (TextView) findViewById(R.id.qibu_text);
        qibuPrice = (TextView) findViewById(R.id.tv_qibu_price);

        lichengLayout = (RelativeLayout) findViewById(R.id.rl_licheng);
        lichengText = (TextView) findViewById(R.id.licheng_text);
        lichengPrice = (TextView) findViewById(R.id.tv_licheng_price);

        weightLayout = (RelativeLayout) findViewById(R.id.rl_weight);
        weightTextView = (TextView) findViewById(R.id.tv_weight);
        weightPrice = (TextView) findViewById(R.id.tv_weight_price);

        bulkLayout = (RelativeLayout) findViewById(R.id.rl_bulk);
        bulkText = (TextView) findViewById(R.id.tv_bulk);
        bulkPrice = (TextView) findViewById(R.id.tv_bulk_price);

        premiumLayout = (RelativeLayout) findViewById(R.id.rl_premium);
        premiumPrice = (TextView) findViewById(R.id.tv_premium_price);
        premiumText = (TextView) findViewById(R.id.premium_text);

        discountText = (TextView) findViewById(R.id.tv_discount);
        discountLayout = (RelativeLayout) findViewById(R.id.rl_discount);
        feeLayout = (RelativeLayout) findViewById(R.id.rl_fee);
        feeText = (TextView) findViewById(R.id.tv_fee);
        dispatchLayout = (RelativeLayout) findViewById(R.id.rl_dispatch);
        dispatchText = (TextView) findViewById(R.id.tv_dispatch);

        ruleText = (TextView) findViewById(R.id.tv_rule);

        /**orderPhoto*/
        photo1View = (ImageView) findViewById(R.id.img_1);
        photo2View = (ImageView) findViewById(R.id.img_2);
        photo3View = (ImageView) findViewById(R.id.img_3);

        //display
        displayToggleText = (TextView) findViewById(R.id.tv_display);
        displayLayout = (LinearLayout) findViewById(R.id.ll_display);
        receivePhotoLayout = (LinearLayout) findViewById(R.id.ll_receive_photo);

        //receive photo
        receiveImage = (ImageView) findViewById(R.id.img_receive);

        signedDisplayLayout = (LinearLayout) findViewById(R.id.ll_signed_display);
        receiveDisplayToggle = (TextView) findViewById(R.id.tv_receive_display);

        signedPhotoLayout = (LinearLayout) findViewById(R.id.ll_signed_photo);

        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        //biz-send
        galraNixLayout = (LinearLayout) findViewById(R.id.ll_galranix);
        //onekey-send
        onekeyPhotoLayout = (LinearLayout) findViewById(R.id.ll_onekey_photo);
        onekeyStartAddressText = (TextView) findViewById(R.id.tv_star_address_onekey);

        orderDetailLayout = (LinearLayout) findViewById(R.id.ll_order_detail);

        photoImage = (ImageView) findViewById(R.id.img_photo);
        contentText = (TextView) findViewById(R.id.tv_content);
        payTimeLayout = (LinearLayout) findViewById(R.id.ll_pay_time);
        onekeyAddressText = (TextView) findViewById(R.id.tv_onekey_addr);
        onekeyMobileText = (TextView) findViewById(R.id.tv_onekey_mobile);

        receiveLayout = (RelativeLayout) findViewById(R.id.rl_receive);
        copyOrderNumText = (TextView) findViewById(R.id.tv_copy_order_num);
        quickOrderText = (TextView) findViewById(R.id.tv_quick_order_text);
        autoCancelDialog = new SetOrderDialog(this, false);
        new SounceUtils(this);

        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.registerApp("");

        // Pairs with unregisterReceiver in onDestroy, which throws for a receiver that was never
        // registered, so this call must stay on the creation path.
        registerOrderReceiver();


    }

    /**
     * Handles the tip result: request 3001 answered with result code 3002 carries a tip amount.
     * "-1" opens the custom-amount dialog, whose submit button lands in onClick's btn_submit case.
     * Any other value is sent straight to addFee behind a touch-blocking progress dialog.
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
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false,null);
                orderApi.addFee(orderId, tipAmount);
            }
        }
    }


    /**
     * Single dispatcher for all views wired in setListeners and for the dialog buttons that
     * register this activity. intent2photo and images are rebuilt on each click. Photo cases pass
     * a one-element list at position 0, so the viewer opens only the tapped picture.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        Intent intent;
        Intent intent2photo = new Intent(this, PhotoViewActivity.class);
        List<String> images = new ArrayList<>();
        images.clear();

        switch (viewId) {
            /**直接返回*/
            case R.id.rl_closse:
                finish();
                break;

            case R.id.rl_work_order_add_tip: {
                //追加小费跳转
                intent = new Intent(this, TipActivity.class);
                // TipActivity receives the payment type of the loaded order, so this click needs
                // showTaskInfo to have set orderBean.
                intent.putExtra("Pay_type", orderBean.payment_type);
                startActivityForResult(intent, 3001);
            }
            break;

            /**拨打服务电话*/
            case R.id.btn_no:
                // workFinishedDialog exists only after a confirm-receipt click has created it.
                // That click is the only place its buttons get this listener.
                workFinishedDialog.dismissDialog();
                callPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
                break;
            /**点击其他小费*/
            case R.id.btn_submit:
                // An empty amount keeps the custom-price dialog open and shows a toast. Otherwise
                // the dialog closes and the fee request is sent.
                tipAmount = tipPriceDialog.getPrice();
                if (TextUtils.isEmpty(tipAmount)) {
                    ToastUtils.showShortToast(this, "小费不能为空!");
                    return;
                }

                tipPriceDialog.dismiss();
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false,null);
                orderApi.addFee(orderId, tipAmount);
                break;

            case R.id.btn_yes:                        //点击确认订单
                workFinishedDialog.dismissDialog();
                Buffer_CircleDialog.showProgress(this, "", true, null);
                // Category 136 confirms through the presenter, answered in onConfirmSuccess. Other
                // categories use confirmOrder's direct POST. Both paths end by opening the detail
                // screen.
                if (cateId.equals("136")) {
                    orderApi.confirmOrder(orderId);
                } else {
                    confirmOrder(orderId);
                }
                break;

            case R.id.tv_comform_order: // 确认收货
                // A new dialog is built on each click and stored in workFinishedDialog, so btn_yes
                // and btn_no can dismiss it.
                workFinishedDialog = new WorkFinishedDialog(this);
                workFinishedDialog.showDialog();
                workFinishedDialog.contentText.setText(getString(R.string.orderdetail_confirm_receipt));
                workFinishedDialog.noButton.setOnClickListener(this);
                workFinishedDialog.yesButton.setText("");
                workFinishedDialog.yesButton.setOnClickListener(this);
                break;

            case R.id.ll_shop_mobile://点击联系骑手电话
                if (TextUtils.isEmpty(providerMobile)) {
                    ToastUtils.showShortToast(this, "电话号码为空!");
                    return;
                }
                callPhone(providerMobile);
                break;

            case R.id.order_confirm:
                autoCancelDialog.dismissDialog();
                finish();
                break;
            case R.id.tv_cancel_order: //取消订单
                showCancelDialog();
                break;
            case R.id.tv_more: //更多-客服

                showOrderOptions();
                break;

            case R.id.rl_refresh:
                // autoRefresh fires the OnRefreshListener set in setListeners, which runs
                // refreshOrderTask. finishRefresh stops the spinner when that request returns.
                refreshLayout.autoRefresh(); // 刷新UI
                break;
            case R.id.tv_service: // 常见问题
                intent = new Intent();
                intent.setClass(this, CommonProblemActivity.class);
                startActivity(intent);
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
                if (receiveExpanded) {
                    signedDisplayLayout.setVisibility(View.GONE);
                    receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    signedDisplayLayout.setVisibility(View.VISIBLE);
                    receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_up);
                }
                receiveExpanded = !receiveExpanded;
                break;

            case R.id.ll_bake_to_me: //轨迹
                // providerId stays empty until an order or a push supplies a courier, so the
                // location request is sent only once a courier is known.
                if (providerId == null || providerId.equals("")) {
                    ToastUtils.showShortToast(this, "");
                } else {
                    loadShopLocation(providerId);
                }
                break;

            case R.id.img_1:
                if (orderPhotos.size() > 0) {
                    images.add(orderPhotos.get(0).url);
                    intent2photo.putExtra("pictureList", (ArrayList<String>) images);
                    intent2photo.putExtra("position", 0);
                    startActivity(intent2photo);
                }
                break;
            case R.id.img_2:
                // The size checks guard the get calls. Photo 2 needs two or three entries, and
                // photo 3 needs exactly three.
                if (orderPhotos.size() == 2 || orderPhotos.size() == 3) {
                    images.add(orderPhotos.get(1).url);
                    intent2photo.putExtra("pictureList", (ArrayList<String>) images);
                    intent2photo.putExtra("position", 0);
                    startActivity(intent2photo);
                }
                break;
            case R.id.img_3:
                if (orderPhotos.size() == 3) {
                    images.add(orderPhotos.get(2).url);
                    intent2photo.putExtra("pictureList", (ArrayList<String>) images);
                    intent2photo.putExtra("position", 0);
                    startActivity(intent2photo);
                }
                break;

            case R.id.ll_show_rider: //跳转骑手详情
                intent = new Intent();
                intent.putExtra("order_no", orderId);
                intent.setClass(this, HealthCardActivity.class);
                startActivity(intent);
                break;

            //照片查看,只查看一张照片
            case R.id.img_receive:
                // Reads entry 0 of signingPhotos, which showTaskInfo or refreshOrderTask fills
                // from photo_signing_img_ids.
                images.add(signingPhotos.get(0).url);
                intent2photo.putExtra("pictureList", (ArrayList<String>) images);
                intent2photo.putExtra("position", 0);
                startActivity(intent2photo);
                break;

            case R.id.img_photo:
                images.add(createPhotos.get(0).url);
                intent2photo.putExtra("pictureList", (ArrayList<String>) images);
                intent2photo.putExtra("position", 0);
                startActivity(intent2photo);
                break;

            case R.id.tv_copy_order_num: //复制订单号
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    // Copies orderId, the value passed in the "orderid" extra, as plain text with
                    // no label.
                    cm.setPrimaryClip(ClipData.newPlainText(null, orderId));
                    ToastUtils.showShortToast(this, "");
                }
                break;
            case R.id.tv_rule: //显示计费规则
                // The flag tells loadPriceDetail to open the rules page once the price data
                // arrives. The flag is cleared after each successful reply.
                showRuleDetail = true;
                loadPriceDetail();
                break;
            default:
                break;
        }
    }

    /**
     * Carries refreshOrderTask results back to the main thread. Code 2019 redraws from
     * userTaskBean once one has been parsed.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2019:
                    if (userTaskBean != null) {
                        updateUserTaskView();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    };


    /**
     * MapView needs onCreate with the saved state before getMap returns the map. The one-shot
     * layout listener hides the second child of the map's first child view, then removes itself so
     * it does not run on later layouts. initView, initData and setListeners follow in that order:
     * initMap needs aMap, initData needs stepsView, and setListeners needs the presenter and
     * orderId to send the first loadTask.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_order_task);
        mapView = findViewById(R.id.mMapView);
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        ((ViewGroup) mapView.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
        initView();
        initData();
        setListeners(); // 事件监听器

    }

    /**
     * Undoes what creation and resume set up: location updates, the tip receiver, the App.helper
     * stack entry and the push listener registered in onResume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationUtils.stopLocation();
        //注销广播接收者
        unregisterReceiver(orderReceiver);
        App.helper.removeActivity(this);

        GeTuiListenerHolder.clearListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counterpart of GeTuiListenerHolder.clearListener(this) in onDestroy. Push payloads for
        // this screen arrive in onTransmitMessage.
        new GeTuiListenerHolder(this);
    }


    /**
     * Receives the answer to drawRoute's asynchronous ride query. aMap.clear() first removes every
     * overlay, including any courier marker loadShopLocation has already added, so that icon stays
     * only if its request returns after this one. On success the first path is drawn by
     * RideRouteOverlay, styled by cateId and framed by zoomToSpan, and the zoom is then set to 16.
     * A failure shows the numeric AMap error code.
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
                    rideRouteOverlay.drawRoute(cateId);
                    rideRouteOverlay.zoomToSpan();
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16f));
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
     * 确认收货
     */
    private void confirmOrder(final String orderNo) {
        // Confirms receipt for orders outside category 136 with a direct POST to major/confirm,
        // carrying the stored token, api_version 1.1 and the order number. Code "0" posts event
        // 2011, opens MajorOrderDetailActivity with enterType 1 and finishes, the same as
        // onConfirmSuccess. Other codes upload the request and reply to the error log and toast
        // the server message. The progress dialog is dismissed on success and on network error.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.1");
        params.put("order_no", orderNo);
        final String url = ApiConfig.apiV1 + "major/confirm";

        ApiRequest.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(String arg0) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                try {
                    JSONObject jsonObject = new JSONObject(arg0);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        //完成订单,刷新订单列表状态
                        EventBus.getDefault().post(new MessageEvent(2011));
                        //跳转详情页面
                        Intent intent1 = new Intent();
                        intent1.setClass(MajorOrderTaskActivity.this, MajorOrderDetailActivity.class);
                        intent1.putExtra("enterType", 1);
                        intent1.putExtra("orderid", orderId);
                        startActivity(intent1);
                        finish();
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), arg0);
                        ToastUtils.showShortToast(MajorOrderTaskActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String arg0) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(MajorOrderTaskActivity.this, arg0);
            }
        });

    }
    /**
     * time format 2018-01-09 15:04:18 -> 01-09 15:04
     */
    private String formatTaskTime(String taskTime) {
        // Strips the year and the seconds from a "yyyy-MM-dd HH:mm:ss" string: substring(5, 16)
        // keeps characters 5 to 15, which are the month-day and the hour:minute. Null, or a string
        // of 16 characters or fewer, gives an empty string, so a time without seconds shows blank.
        if (taskTime == null || taskTime.length() <= 16) {
            return "";
        }
        return taskTime.substring(5, 16);
    }

    /*
      * 获取骑手位置
      */
    private void loadShopLocation(String providerId) {
        // Fetches the courier's current position by provider id. On code "0" the previous marker
        // is removed, the [longitude, latitude] array becomes providerPoint, and Glide loads the
        // image model held in providerSex at 102x115 pixels. The marker is added only once that
        // bitmap is ready, so it can appear after the address text. Any other code uploads the
        // exchange to the error log and reports the courier as offline.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("shops_id", providerId); // shops_id
        String url = ApiConfig.apiV1 + "map/get-shops-location";

        ApiRequest.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(String arg0) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject jsonObject = new JSONObject(arg0);
                    String code = jsonObject.getString("code"); // 代码
                    String message = new JSONObject(arg0).getString("message");
                    if (code.equals("0")) {
                        if (providerMarker != null) {
                            providerMarker.remove();
                        }
                        providerInfo = JSON.parseObject(new JSONObject(arg0).getString("data"), HelpSendOrderTaskBean.class);
                        // Index 1 is passed as latitude and index 0 as longitude, the same order
                        // used for the order's start and end points.
                        JSONArray jsonArray1 = new JSONArray(providerInfo.provider_location);
                        providerPoint = new LatLonPoint(jsonArray1.getDouble(1), jsonArray1.getDouble(0));
                        Glide.with(MajorOrderTaskActivity.this).asBitmap()
                                .load(providerSex)
                                // 设置返回头像的宽和高
                                .into(new SimpleTarget<Bitmap>(102, 115) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(resource);
                                        MarkerOptions options = new MarkerOptions().position(CoordinateUtils
                                                .toLatLng(providerPoint))
                                                .icon(icon)
                                                .zIndex(0).draggable(true);
                                        aMap.addMarker(options);
                                    }
                                });
                        locateText.setText(providerInfo.provider_address);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), arg0);
                        ToastUtils.showShortToast(MajorOrderTaskActivity.this, "当前蜂骑不在线！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String arg0) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
            }
        });
    }


    //获取骑手信息
    private void loadProviderDetail(String orderId) {
        // Loads the courier profile for the order: the level text, an avatar (female when sex is
        // 0, male otherwise) and the certificate rows. Only code 0 updates the views. Parse errors
        // and network failures change nothing.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderId);
        String url = ApiConfig.apiV1 + "order/get-shops-detail";

        ApiRequest.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(String arg0) {
                try {
                    HealthDataBean bean = JSON.parseObject(arg0, HealthDataBean.class);
                    if (bean.getCode() == 0) {
                        //当前蜂骑等级
                        String provider_level = bean.getData().getProvider_level();
                        levelText.setText(provider_level + "");
                        //证件信息
                        List<String> certInfo = bean.getData().getCertInfo();
                        int sex = bean.getData().getSex();
                        if (sex == 0) {
                            //女头像
                            deliverymanImage.setImageResource(R.drawable.female_head_icon);
                        } else {
                            //男头像
                            deliverymanImage.setImageResource(R.drawable.male_head_icon);
                        }

                        // certInfo drives two rows. An empty list hides both; one entry shows only
                        // the real-name row; two or more show entry 0 as the real name and entry 1
                        // as the health card.
                        if (certInfo.size() > 0) {
                            if (certInfo.size() == 1) {
                                //实名
                                realNameLayout.setVisibility(View.VISIBLE); // 显示实名
                                healthLayout.setVisibility(View.GONE); // 隐藏健康证
                                realNameText.setText(bean.getData().getCertInfo().get(0) + "");
                            } else {
                                realNameText.setText(bean.getData().getCertInfo().get(0) + "");
                                healthText.setText(bean.getData().getCertInfo().get(1) + "");
                                realNameLayout.setVisibility(View.VISIBLE); // 显示实名
                                healthLayout.setVisibility(View.VISIBLE); // 显示健康证
                            }
                        } else {
                            realNameLayout.setVisibility(View.GONE); // 隐藏实名
                            healthLayout.setVisibility(View.GONE); // 隐藏健康证
                        }
                    }
                } catch (com.alibaba.fastjson.JSONException e) {

                }
            }

            @Override
            public void onError(String arg0) {

            }
        });
    }


    /**
     * Maps the order status to a completed position on the four-step bar: "1" to 0, "2" or "3" to
     * 1, "4" to 2, "5" or "6" to 3, anything else to 0. For "4", 2 % 4 is 2. An empty status
     * returns after the mapping without redrawing. The redraw uses the shared stepLabels and
     * stepTimes, so times written before this call appear in it.
     */
    private void updateStepsView(String errandStatus) {
        int currentState = 3;
        if (errandStatus.equals("1")) {
            currentState = 0;
        } else if (errandStatus.equals("2") || errandStatus.equals("3")) {
            currentState = 1;
        } else if (errandStatus.equals("4")) {
            currentState = 2;
        } else if (errandStatus.equals("5") || errandStatus.equals("6")) {
            currentState = 3;
        } else {
            currentState = 0;
        }
        if (errandStatus == null || TextUtils.isEmpty(errandStatus)) {
            return;
        }
        int currentIndex = currentState % stepLabels.length;
        stepsView.setCompletedPosition(currentIndex);

        stepsView.setLabels(stepLabels);
        stepsView.setTimes(stepTimes);
        stepsView.drawView();
    }

    /**
     * Shows the service number in the prompt. The left button only closes the dialog, and the
     * right one places the call through callPhone.
     */
    private void showServicePhoneDialog() {
        Dialog dialog = new OrderMessageDialog(MajorOrderTaskActivity.this,
                getString(R.string.service_phone) + servicePhone,
                getString(R.string.cancel),
                getString(R.string.sure),

                new OrderMessageDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {
                        return;
                    }

                    @Override
                    public void onRightClick() {
                        callPhone(servicePhone);
                    }
                });
        dialog.show();
    }

    /**
     * 取消订单处理
     */
    private void showCancelDialog() {
        // Builds the cancel prompt from errandStatus. Status "1" uses the order_ready title; every
        // other value, including the empty status before loading, uses order_already, with the
        // same wait and quit buttons. The dialog cannot be dismissed by back, and it cancels only
        // through the right button, which sends cancelOrder for the loaded order. onCancelSuccess
        // or showErrorToast then closes the progress dialog. orderBean must already be loaded.
        String title;
        String button1;
        String button2;
        switch (errandStatus) {
            case "1":
                title = getString(R.string.orderdetail_order_ready);
                button1 = getString(R.string.orderdetail_wait);
                button2 = getString(R.string.orderdetail_quit);
                break;
            case "2":
            case "3":
            case "4":
                title = getString(R.string.orderdetail_order_already);
                button1 = getString(R.string.orderdetail_wait);
                button2 = getString(R.string.orderdetail_quit);
                break;
            case "7":
                title = getString(R.string.orderdetail_order_already);
                button1 = getString(R.string.orderdetail_wait);
                button2 = getString(R.string.orderdetail_quit);
                break;
            default:
                title = getString(R.string.orderdetail_order_already);
                button1 = getString(R.string.orderdetail_wait);
                button2 = getString(R.string.orderdetail_quit);
        }

        Dialog dialog = new OrderMessageDialog(MajorOrderTaskActivity.this, title, button1, button2,
                new OrderMessageDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {
                        return;
                    }

                    @Override
                    public void onRightClick() {
                        Buffer_CircleDialog.showProgress(MajorOrderTaskActivity.this, "", true, null);
                        orderApi.cancelOrder(orderBean.order_no);
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Redraws what pull-to-refresh updates: expected delivery time, payable amount, the four step
     * times, status text, receipt photo, route and step bar. It runs on the main thread through
     * dataHandler and needs userTaskBean to be non-null.
     */
    private void updateUserTaskView() {
        serviceTimeText.setText(userTaskBean.service_time_text); //预计送达时间

        moneyText.setText(userTaskBean.amount_payable + "");
        stepTimes[0] = formatTaskTime(userTaskBean.publish_time);
        stepTimes[1] = formatTaskTime(userTaskBean.robbed_time);
        stepTimes[2] = formatTaskTime(userTaskBean.begin_time);
        stepTimes[3] = formatTaskTime(userTaskBean.finish_time);
        if (userTaskBean.errand_status.equals("5")) {
            // "[]" means no receipt photos. Otherwise refreshOrderTask filled signingPhotos from
            // the same text before posting 2019.
            if (!signingImgIds.equals("[]")) {
                signedPhotoLayout.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(signingPhotos.get(0).url, receiveImage,
                        this, R.drawable.personal_center_gr);

            }
            statusText1.setText("");
            statusText2.setText("蜂骑正在为你服务，请耐心等候！");
        } else if (userTaskBean.errand_status.equals("4")) {
            statusText1.setText("");
            statusText2.setText("蜂骑正在为你服务，请耐心等候！");
        }

        // Start and end arrays are [longitude, latitude]. If parsing fails, the earlier points
        // stay in place and drawRoute uses them.
        if (!TextUtils.isEmpty(userTaskBean.end_location)) {
            try {
                JSONArray jsonArray0 = new JSONArray(userTaskBean.start_location);
                JSONArray jsonArray1 = new JSONArray(userTaskBean.end_location);
                startPoint = new LatLonPoint(jsonArray0.getDouble(1), jsonArray0.getDouble(0));
                endPoint = new LatLonPoint(jsonArray1.getDouble(1), jsonArray1.getDouble(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            drawRoute(2, 0, startPoint, endPoint);
        }
        updateStepsView(userTaskBean.errand_status);
    }

    /**
     * Stops whichever indicator is running. Load-more is disabled in initView, so pull-to-refresh
     * reaches the refresh branch.
     */
    private void finishRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Closes only progressDialog; the Buffer_CircleDialog progress used by the requests is
     * dismissed separately.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Starts the first order load through the presenter behind a progress dialog, which
     * showTaskInfo or showErrorToast dismisses. It then wires every clickable view to onClick.
     * Pull-to-refresh calls refreshOrderTask's user-task endpoint instead of loadTask, so it
     * updates only what updateUserTaskView draws.
     */
    private void setListeners() { // 事件监听
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false,null);
        orderApi.loadTask(orderId);  //第一次进入时调用接口

        closeLayout.setOnClickListener(this);
        moreText.setOnClickListener(this);
        bakeToMeLayout.setOnClickListener(this);
        shopMobileLayout.setOnClickListener(this);
        addTipLayout.setOnClickListener(this);
        confirmOrderText.setOnClickListener(this);
        cancelOrderText.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        refreshButtonLayout.setOnClickListener(this);
        displayToggleText.setOnClickListener(this);
        photo1View.setOnClickListener(this);
        photo2View.setOnClickListener(this);
        photo3View.setOnClickListener(this);
        receiveDisplayToggle.setOnClickListener(this);
        receiveImage.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        copyOrderNumText.setOnClickListener(this); // 复制单号
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshOrderTask();
            }
        });
        showRiderLayout.setOnClickListener(this);
    }

    /**
     * 拨打电话
     */
    private void callPhone(String number) {
        // Empty numbers are ignored. When CALL_PHONE is granted, the call intent starts at once.
        // Otherwise only the permission request with code 0 is made, and no call is placed this
        // time.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        if (PermissionDialog.hasPermission(this, android.Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("" + number));
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 0);
        }
    }

    /**
     * Listens only for orderAction; onDestroy unregisters the same receiver object.
     */
    private void registerOrderReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(orderAction);
        registerReceiver(orderReceiver, filter);
    }

    // 追加小费监听器
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {

        // On the tip broadcast, the total is written 500 ms later from addTipInfo.order_amount.
        // The new Handler belongs to the thread running onReceive, which is the main thread for a
        // receiver registered without a handler.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(orderAction)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moneyText.setText(addTipInfo.order_amount + "");
                    }
                }, 500);
            }
        }
    };

    /**
     * Turns off the zoom controls, the location button and the location dot, leaving the map for
     * routes and markers only. It also stores the application context used for toasts and creates
     * the RouteSearch whose callbacks return to this activity. If that constructor throws,
     * routeSearch stays null.
     */
    private void initMap() {
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false); //设置缩放按钮隐藏
        mUiSettings.setMyLocationButtonEnabled(false);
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


    /**
     * 更多选项
     */
    private void showOrderOptions() {
        // Builds the popup menu from errandStatus. For "1" to "4" and "7" there are two entries:
        // position 0 opens a confirm dialog that back cannot dismiss, whose right button cancels
        // the order, and position 1 opens the service-phone dialog. Any other status, including an
        // unloaded one, gets a single customer-service entry, and position 0 goes to the phone
        // dialog because the list length is 1. If building the menu throws, a one-entry service
        // menu is shown instead.
        String[] options = {"", ""};
        try {
            String title;
            String button1;
            String button2;
            switch (errandStatus) {
                case "1":
                    title = getString(R.string.orderdetail_order_ready);
                    button1 = getString(R.string.orderdetail_wait);
                    button2 = getString(R.string.orderdetail_quit);
                    options[0] = getString(R.string.cancel);
                    break;

                case "2":
                case "3":
                case "4":
                    title = getString(R.string.orderdetail_order_already);
                    button1 = getString(R.string.orderdetail_wait);
                    button2 = getString(R.string.orderdetail_quit);
                    options[0] = getString(R.string.cancel);
                    break;

                case "7":
                    title = getString(R.string.orderdetail_order_already);
                    button1 = getString(R.string.orderdetail_wait);
                    button2 = getString(R.string.orderdetail_quit);
                    options[0] = getString(R.string.cancel);
                    break;

                default:
                    title = getString(R.string.orderdetail_order_over);
                    button1 = getString(R.string.cancel);
                    button2 = getString(R.string.sure);
                    options = new String[]{getString(R.string.contact_customer_service_1)};
                    break;
            }

            // options is reassigned in the default branch, so it is not effectively final. The
            // listener reads this final copy and uses its length to tell the two-entry menu from
            // the single one.
            final String[] optionsCopy = options;
            OrderPopupWindow.SelectListener listener = new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String item, int position) {
                    switch (position) {
                        case 0:
                            if (optionsCopy.length == 2) {
                                Dialog dialog = new OrderMessageDialog(MajorOrderTaskActivity.this, title, button1, button2,
                                        new OrderMessageDialog.ButtonListener() {
                                            @Override
                                            public void onLeftClick() {
                                            }

                                            @Override
                                            public void onRightClick() {
                                                Buffer_CircleDialog.showProgress(MajorOrderTaskActivity.this, "", true, null);
                                                orderApi.cancelOrder(orderBean.order_no);
                                            }
                                        });
                                dialog.setCancelable(false);
                                dialog.show();
                            } else {
                                showServicePhoneDialog();
                            }
                            break;
                        case 1:
                            showServicePhoneDialog();
                            break;
                    }
                }
            };
            showOptionsDialog(listener, options);
        } catch (Exception e) {
            OrderPopupWindow.SelectListener listener = new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String item, int position) {
                    switch (position) {
                        case 0:
                            showServicePhoneDialog();
                            break;
                    }
                }
            };

            showOptionsDialog(listener, getString(R.string.contact_customer_service));
        }
    }


    /**
     * 计费详情
     */
    private void loadPriceDetail() {
        // Requests the pricing rules for the order's start point, sent as "[longitude,latitude]".
        // The category sent is 138 when extraType is non-null and 136 otherwise. On code "0" the
        // result is stored in workCalculation; if showRuleDetail is set, its html opens in
        // CollectionWorkDetailActivity, and the flag is then cleared. startPoint must already be
        // parsed from an order that has an end_location.
        String startStr = "[" + startPoint.getLongitude() + "," + startPoint.getLatitude() + "]";
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        if (extraType != null) {
            params.put("cate_id", "138");
        } else {
            params.put("cate_id", "136");
        }
        params.put("location", startStr);
        final String url = ApiConfig.apiV1 + "errand-send/get-order-price-detail";

        ApiRequest.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(String arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        workCalculation = JSON.parseObject(jsonObject.optString("data").toString(), HelpWorkCalulation.class);
                        if (showRuleDetail) {
                            CollectionWorkDetailActivity.launch(MajorOrderTaskActivity.this, workCalculation.html);
                        }
                        showRuleDetail = false;
                    } else {
                        ToastUtils.showShortToast(MajorOrderTaskActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String arg0) {

            }
        });
    }


    /**
     * Stores the presenter's add-fee reply for orderReceiver, which shows its order_amount.
     */
    @Override
    public void onFeeAdded(JSONObject orderData) {
        addTipInfo = JSON.parseObject(orderData.optString("data"), AddTipInfo.class);
    }

    /**
     * Runs once the order is cancelled: closes the progress dialog, toasts the server message,
     * posts event 2016 and leaves.
     */
    @Override
    public void onCancelSuccess(String message) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, message);
        //完成订单,刷新订单列表状态
        EventBus.getDefault().post(new MessageEvent(2016));
        finish();
    }

    /**
     * Goes back to LegworkActivity when it is still on the App.helper stack; otherwise it only
     * closes this screen.
     */
    public void returnToLegwork() {
        if (App.helper.hasActivity(LegworkActivity.class)) {
            App.helper.backTo(LegworkActivity.class);
        } else {
            finish();
        }

    }

    /**
     * 刷新 - view
     */
    public void refreshOrderTask() {
        // Pull-to-refresh request to errand-send/user-task with api_version 1.4. On code 0 with
        // non-empty data it parses userTaskBean, stores the raw receipt-photo text and refills
        // signingPhotos unless that text is "[]", then posts 2019 so dataHandler redraws. Other
        // codes are uploaded to the error log. Network errors only stop the indicators.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderId);
        params.put("api_version", "1.4");
        String url = ApiConfig.apiV1 + "errand-send/user-task";
        ApiRequest.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(String arg0) {
                finishRefresh();
                try {
                    JSONObject jsonObject = new JSONObject(arg0);
                    JSONObject data = jsonObject.optJSONObject("data");
                    String code = jsonObject.optString("code");
                    if (code.equals("0")) {
                        if (!TextUtils.isEmpty(jsonObject.optString("data"))) {
                            userTaskBean = JSON.parseObject(jsonObject.optString("data").toString(), HelpSendOrderTaskBean.class);
                            signingImgIds = data.optString("photo_signing_img_ids");
                            if (!signingImgIds.equals("[]")) { // 收货照片
                                List<UploadPhoto> photos = JSON.parseArray(data.optString("photo_signing_img_ids"), UploadPhoto.class);
                                signingPhotos.clear();
                                signingPhotos.addAll(photos);
                            }
                            if (dataHandler != null) {
                                dataHandler.sendEmptyMessage(2019);
                            }
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), arg0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String arg0) {
                finishRefresh();
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }

            }
        });
    }


    /**
     * 确认收货成功
     */
    @Override
    public void onConfirmSuccess(String message) {
        // Presenter path for confirming receipt of category 136 orders. It ends the same way as
        // the success branch of confirmOrder.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        //完成订单,刷新订单列表状态
        EventBus.getDefault().post(new MessageEvent(2011));
        //跳转详情页面
        Intent intent = new Intent();
        intent.setClass(this, MajorOrderDetailActivity.class);
        intent.putExtra("enterType", 1);
        intent.putExtra("orderid", orderId);
        startActivity(intent);
        finish();
    }

    /**
     * 取消申请已处理，同意时关闭页面
     */
    @Override
    public void onCancelFlowSuccess(String message) {
        // Closes the screen and posts event 2012 only when the courier's request was accepted;
        // after a refusal, tracking stays open.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        if (sellerAgreed) {
            EventBus.getDefault().post(new MessageEvent(2012));
            finish();
        }
    }

    @Override
    public void showTask(String msg) {

    }

    /**
     * 订单详情加载完成
     */
    @Override
    public void showTaskInfo(JSONObject msg) {
        // Main render path for the presenter's order load. It stores orderBean, copies
        // errandStatus and cateId for the click handlers, and picks the layout by category: the
        // address block for 136, the quick-order block for 143. It then fills text, photos and
        // price rows, stores the courier fields, parses the points and starts the route query.
        // Courier info shows only when robbed is "1". It also turns cancel_type into a handler
        // message, redraws the step bar and requests the courier location unless the status is
        // "1".
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        orderBean = JSON.parseObject(msg.toString(), HelpSendOrderTaskBean.class);
        String isRobbed = orderBean.robbed;
        errandStatus = orderBean.errand_status;
        cateId = orderBean.cate_id;
        if (cateId.equals("136")) {
            galraNixLayout.setVisibility(View.VISIBLE);
            startAddressText.setText(orderBean.start_address);
            endAddressText.setText(orderBean.end_address + "\n" + orderBean.end_linkman + " " + orderBean.end_mobile);
        } else if (orderBean.cate_id.equals("143")) {
            // For category 143, a finished order with status "5" hides the cancel button.
            if (orderBean.errand_status.equals("5")) {

                cancelOrderText.setVisibility(View.GONE); //关闭-完成订单取消按钮
            }
            onekeyPhotoLayout.setVisibility(View.VISIBLE);
            orderDetailLayout.setVisibility(View.GONE);
            payTimeLayout.setVisibility(View.GONE);
            payTypeText.setTextColor(Color.parseColor(""));
            onekeyStartAddressText.setText(orderBean.start_address + "\n" + orderBean.start_linkman + "  " + orderBean.start_mobile);
            contentText.setText(orderBean.content);
            // Text quick orders show quick_order_text and hide the picture. Otherwise a
            // placeholder picture shows which of end_address and end_mobile are present, and the
            // creation photos are parsed for the img_photo viewer.
            if (orderBean.quick_order_type.equals("text")) {
                quickOrderText.setText(orderBean.quick_order_text + "");
                photoImage.setVisibility(View.GONE);
            } else {
                // Four cases on an empty end_address and a null end_mobile. Neither present gives
                // blank_pic; phone only shows the mobile; address only shows the address; both
                // show address and mobile on two lines.
                if (orderBean.end_address.equals("") && orderBean.end_mobile == null) {
                    photoImage.setImageResource(R.drawable.blank_pic);
                } else if (orderBean.end_address.equals("") && orderBean.end_mobile != null) {
                    receiveLayout.setVisibility(View.VISIBLE);
                    onekeyMobileText.setText(orderBean.end_mobile);
                    photoImage.setImageResource(R.drawable.defuilt_phone_pic);
                } else if (!orderBean.end_address.equals("") && orderBean.end_mobile == null) {
                    receiveLayout.setVisibility(View.VISIBLE);
                    onekeyAddressText.setText(orderBean.end_address);
                    photoImage.setImageResource(R.drawable.defuilt_gps_pic);
                } else if (!orderBean.end_address.equals("") && orderBean.end_mobile != null) {
                    receiveLayout.setVisibility(View.VISIBLE);
                    onekeyAddressText.setText(orderBean.end_address + "\n" + orderBean.end_mobile);
                    photoImage.setImageResource(R.drawable.defuilt_gps_phone_pic);
                }
                try {
                    JSONArray orderArray = new JSONArray(orderBean.order_create_imgs);
                    String url = new JSONObject(orderArray.get(0).toString()).optString("url");
                    List<UploadPhoto> photos = JSON.parseArray(orderArray.toString(), UploadPhoto.class);
                    createPhotos.clear();
                    createPhotos.addAll(photos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
        orderNoText.setText(orderBean.order_no); // 订单号
        bizNameText.setText(orderBean.order_type);

        String contentType = StringUtils.replaceDoubleSlash(orderBean.content);
        commentText.setText(contentType);
        serviceGetTimeText.setText(orderBean.service_time);

        moneyText.setText(orderBean.order_amount + "");
        serviceTimeText.setText(orderBean.service_time_text);
        servicePriceText.setText(orderBean.service_price);
        createTimeText.setText(orderBean.create_time);
        payTimeText.setText(orderBean.payment_time);
        payTypeText.setText(orderBean.payment_type);

        // "[]" hides the photo block. Otherwise one to three photos fill photo1View to photo3View,
        // and views 2 and 3 are made visible as needed. A list of four or more fills none of the
        // three views.
        if (msg.optString("order_img_ids").equals("[]")) {
            receivePhotoLayout.setVisibility(View.GONE);
        } else {
            receivePhotoLayout.setVisibility(View.VISIBLE);
            orderPhotos.clear();
            List<UploadPhoto> photos = JSON.parseArray(msg.optString("order_img_ids"), UploadPhoto.class);
            orderPhotos.addAll(photos);
            if (orderPhotos.size() == 1) {
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, photo1View, this, R.drawable.personal_center_gr);

            } else if (orderPhotos.size() == 2) {
                photo2View.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, photo1View, this, R.drawable.personal_center_gr);

                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, photo2View, this, R.drawable.personal_center_gr);

            } else if (orderPhotos.size() == 3) {
                photo2View.setVisibility(View.VISIBLE);
                photo3View.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, photo1View, this, R.drawable.personal_center_gr);

                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, photo2View, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(2).url, photo3View, this, R.drawable.personal_center_gr);

            }
        }

        // Receipt photos are shown on load only for status "5" with a non-empty list.
        if (orderBean.errand_status.equals("5") && !msg.optString("photo_signing_img_ids").equals("[]")) {
            signedPhotoLayout.setVisibility(View.VISIBLE);
            List<UploadPhoto> photos = JSON.parseArray(msg.optString("photo_signing_img_ids"),
                    UploadPhoto.class);
            signingPhotos.clear();
            signingPhotos.addAll(photos);
            ImageLoaderUtils.displayImageWithPlaceholder(signingPhotos.get(0).url, receiveImage,
                    this, R.drawable.personal_center_gr);
        }
        // Each price row is shown only when its amount is not the string "0.00". Rows are only
        // ever made visible here, so a later reload does not hide one. The km row also needs a
        // parsed value above zero, and the weight, bulk and discount rows are skipped when their
        // field is null.
        if (!orderBean.range_init_price.equals("0.00")) { //起步费
            qibuLayout.setVisibility(View.VISIBLE);
            qibuText.setText(orderBean.range_init_text + ")");
            qibuPrice.setText(orderBean.range_init_price + "");
        }
        if (!orderBean.km_price.equals("0.00") && Double.parseDouble(orderBean.km_price) > 0) {
            lichengLayout.setVisibility(View.VISIBLE);
            lichengText.setText("(" + orderBean.km_price_text + ")");
            lichengPrice.setText(orderBean.km_price + "");
        }

        if (orderBean.order_weight_price != null) {
            if (!orderBean.order_weight_price.equals("0.00")) { // 重量费
                weightLayout.setVisibility(View.VISIBLE);
                weightTextView.setText("(" + orderBean.order_weight + "");
                weightPrice.setText(orderBean.order_weight_price + "");
            }
        }
        if (orderBean.order_bulkd_price != null) {
            if (!orderBean.order_bulkd_price.equals("0.00")) { // 体积费
                bulkLayout.setVisibility(View.VISIBLE);
                bulkText.setText("(" + orderBean.order_bulkd + "");
                bulkPrice.setText(orderBean.order_bulkd_price + "");
            }
        }
        if (!orderBean.premium_price.equals("0.00")) {
            premiumLayout.setVisibility(View.VISIBLE);
            premiumPrice.setText(orderBean.order_approval_price + "");
            premiumText.setText("(" + orderBean.premium_type_text + ")");
        }
        if (orderBean.discount != null) {
            if (!orderBean.discount.equals("0.00")) {
                discountLayout.setVisibility(View.VISIBLE);
                discountText.setText(orderBean.discount + "");
            }
        }

        // total_fee uses the "0.00" test, while terrace_money is compared with the plain "0".
        if (!orderBean.total_fee.equals("0.00")) {
            feeLayout.setVisibility(View.VISIBLE);
            feeText.setText(orderBean.total_fee + "");
        }
        if (!orderBean.terrace_money.equals("0")) {
            dispatchLayout.setVisibility(View.VISIBLE);
            dispatchText.setText(orderBean.terrace_money + "");
        }
        // Replaces the order_amount written above, so the total shown is amount_payable.
        moneyText.setText(orderBean.amount_payable + "");

        providerMobile = orderBean.provider_mobile;
        providerId = orderBean.provider_id;
        providerSex = orderBean.provider_sex;

        // end_location decides whether a route is drawn. If the start array fails to parse,
        // startPoint keeps its old value; if it was still null, drawRoute shows the locating toast
        // and sends nothing.
        if (!TextUtils.isEmpty(orderBean.end_location)) {
            try {
                JSONArray jsonArray0 = new JSONArray(orderBean.start_location);
                JSONArray jsonArray1 = new JSONArray(orderBean.end_location);
                startPoint = new LatLonPoint(jsonArray0.getDouble(1), jsonArray0.getDouble(0));
                endPoint = new LatLonPoint(jsonArray1.getDouble(1), jsonArray1.getDouble(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            drawRoute(2, 0, startPoint, endPoint);
        }
        stepTimes[0] = formatTaskTime(orderBean.publish_time);
        stepTimes[1] = formatTaskTime(orderBean.robbed_time);
        stepTimes[2] = formatTaskTime(orderBean.begin_time);
        stepTimes[3] = formatTaskTime(orderBean.finish_time);
        // When robbed is "1", the courier's contact details, the confirm button and the rider row
        // appear, and the courier profile is fetched. Otherwise those are hidden and the delivery
        // time shows a dash.
        if (orderBean.robbed.equals("1")) { // 已接单
            shopMobileText.setText(orderBean.provider_mobile);
            shopNameText.setText(orderBean.provider_name);
            confirmOrderText.setVisibility(View.VISIBLE);
            showRiderLayout.setVisibility(View.VISIBLE); // 显示当前骑手信息

            if (orderBean.errand_status.equals("2")) {
                statusText1.setText("");
                statusText2.setText("蜂骑正在为你服务，请耐心等候！");
            } else if (orderBean.errand_status.equals("4") || orderBean.errand_status.equals("5")) {
                statusText1.setText("");
                statusText2.setText("蜂骑正在为你服务，请耐心等候！");
            }
            loadProviderDetail(orderId); //获取骑手信息

        } else { // 未接单
            statusText1.setText("");
            statusText2.setText("蜂骑正在为你接单，请耐心等候！");
            serviceTimeText.setText("——");

            providerLayout.setVisibility(View.GONE);
            servicePriceText.setText(orderBean.service_price);
            confirmOrderText.setVisibility(View.GONE);
            showRiderLayout.setVisibility(View.GONE);
        }


        // cancel_type is matched by substring for provider_agree and provider_disagree, and
        // exactly for provider_apply. tipMessage is set before posting, so the handler's dialog
        // shows it.
        if (orderBean.cancel_type != null && !orderBean.cancel_type.equals("")) {
            if (orderBean.cancel_type != null) {
                if (orderBean.cancel_type.contains("provider_agree")) {
                    tipMessage = "骑手同意取消订单!";
                    messageHandler.sendEmptyMessage(110);
                } else if (orderBean.cancel_type.contains("provider_disagree")) {
                    tipMessage = "骑手不同意取消订单!";
                    messageHandler.sendEmptyMessage(111);
                } else if (orderBean.cancel_type.equals("provider_apply")) {
                    tipMessage = getResources().getString(R.string.orderdetail_seller_apply);
                    messageHandler.sendEmptyMessage(112);
                }
            }
        }
        updateStepsView(orderBean.errand_status);
        // The courier location is requested for every status except "1".
        if (!orderBean.errand_status.equals("1")) {
            loadShopLocation(providerId);
        }
    }

    /**
     * Shows the given entries in an OrderPopupWindow anchored to the top bar. The listener
     * receives the tapped text and its index.
     */
    private void showOptionsDialog(OrderPopupWindow.SelectListener listener, String... options) {
        OrderPopupWindow orderPopupWindow = new OrderPopupWindow(MajorOrderTaskActivity.this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, listener);

        orderPopupWindow.addItems(options);
        orderPopupWindow.showAt(topLayout);
    }

    /**
     * Handles push payloads. The bytes are decoded with the platform default charset and parsed
     * twice: into pushOrderBean, whose status replaces errandStatus before the order check, and
     * into a JSONObject. Pushes for other orders stop at the order_no comparison. The url and
     * cancel_type fields then choose handler messages, and an assign notice reloads the order
     * through the presenter. A missing order_no throws, and the exception is only logged.
     */
    @Override
    public void onTransmitMessage(GTTransmitMessage transmitMessage) {
        byte[] payload = transmitMessage.getPayload();
        if (payload != null) {
            String data = new String(payload);
            pushOrderBean = JSON.parseObject(data, HelpBuyOrderGTBean.class);
            if (pushOrderBean.errand_status != null) {
                errandStatus = pushOrderBean.errand_status;
            }
            AppUtils.LogUtils.log("getDataFromGetuiListener - - - > " + data);
            try {
                JSONObject object = new JSONObject(data);
                String orderNo = object.getString("order_no");
                if (!orderId.equals(orderNo)) {
                    return;
                }
                String gtUrl = object.optString("url");
                tipMessage = object.optString("inform_content");

                if (gtUrl.equals("errand.send.auto.cancel")) {
                    messageHandler.sendEmptyMessage(1999);
                }

                String errandStatus = object.optString("");
                if (errandStatus.equals("2") || errandStatus.equals("5")) {
                    messageHandler.sendEmptyMessage(101);
                }

                String cancelType = object.optString("cancel_type");
                // optString never returns null, so a missing cancel_type arrives as an empty
                // string and matches none of the three tests.
                if (cancelType != null) {
                    if (cancelType.contains("provider_agree")) {
                        messageHandler.sendEmptyMessage(110);
                    } else if (cancelType.contains("provider_disagree")) {
                        messageHandler.sendEmptyMessage(111);
                    } else if (cancelType.equals("provider_apply")) {
                        messageHandler.sendEmptyMessage(112);
                    }
                }

                // A platform cancellation reuses message 110, which shows tipMessage from
                // inform_content and returns to the list on confirm.
                if (gtUrl.equals("errand.send.platform.cancel")) { // 平台取消订单
                    messageHandler.sendEmptyMessage(110);
                }
                if (gtUrl.equals("errand.send.assign.provider.notice")) {
                    orderApi.loadTask(orderNo);
                }
            } catch (Exception e) {
                AppUtils.LogUtils.log(e.getMessage() + "");
            }
        }
    }

    @Override
    public void onAgreeSuccess(String message) {

    }

    /**
     * Presenter failure path: closes the progress dialog shown before each presenter call and
     * toasts the message.
     */
    @Override
    public void showErrorToast(String message) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, message);
    }

    /**
     * drawRoute requests only ride routes, so the bus, drive and walk callbacks have nothing to
     * handle.
     */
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
     * Starts an asynchronous route search. Only routeType 2 sends a ride query, using mode as its
     * strategy (callers pass 0), and the answer arrives in onRideRouteSearched. A null start shows
     * a locating toast and sends nothing.
     */
    public void drawRoute(int routeType, int mode, LatLonPoint start, LatLonPoint end) {

        if (start == null) {
            ToastUtils.showShortToast(context, "定位中，稍后再试...");
            return;
        }
        if (end == null) {
            ToastUtils.showShortToast(context, "");
        }
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
        // 2: 骑行路线
        if (routeType == 2) {
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, mode);// 第一个参数表示路径的起点和终点，第二个参数表示路径计算策略
            routeSearch.calculateRideRouteAsyn(query);
        }


    }
}
