/*
 * Shows the details of one order. onCreate first sets up the map view, then initView binds the
 * widgets and creates the presenter, initData reads the intent extras and asks the presenter for
 * the order, and bindClickListeners wires the taps. The presenter answers through showDetail,
 * which parses the JSON into orderDetail and fills the address, price, photo, step and evaluation
 * views in bindOrderDetail. showDetail also starts a riding route search whose result
 * onRideRouteSearched draws on the map, and it then requests provider data from a second endpoint.
 * A popup menu offers deleting the order, answered by onDeleteSuccess, and an EventBus event with
 * state code 2008 reloads the order.
 */
package com.dalvera.user.activity.majorclient.order;

import android.app.Dialog;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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
import com.dalvera.user.customizedialog.OrderPopupWindow;
import com.dalvera.user.customizedialog.OrderMessageDialog;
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
import app.presenter.OrderPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情页面
 */
public class MajorOrderDetailActivity extends AppCompatActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener, OrderDetailView {

    /**
     * Set to the application context in setupMap, and used for the toasts in planRoute and
     * onRideRouteSearched.
     */
    private Context context;
    /**
     * Filled from the "service_tel" preference by showCallServiceDialog;
     * onRequestPermissionsResult calls this number once the call permission is granted.
     */
    private String serviceTel;
    private RelativeLayout topLayout;
    /**
     * Started in initData and stopped in onDestroy; its callback only updates currentLatLng.
     */
    private AMapLocationUtils locationUtils;
    private RelativeLayout qibuLayout;
    private TextView copyOrderNumText;
    /**
     * Comes from the "orderid" extra and is sent as the order number in the detail, delete, shop,
     * reorder and comment requests; it is also the text copied to the clipboard.
     */
    private String orderId;
    private TextView qibuText;
    private TextView gotoEvaluateText;
    /**
     * Created in initView before initData uses it; its results come back through showDetail,
     * onDeleteSuccess and showError.
     */
    private OrderPresenter presenter;
    private TextView serviceTimeText;
    private TextView servicePriceText;
    private TextView quickOrderText;//一键下单印迹
    /**
     * Holds four entries, one per step; its length is the modulus that keeps the completed
     * position of stepsView in the range 0 to 3.
     */
    private final String[] stepLabels = {"", "", "", ""};
    /**
     * bindOrderDetail fills slots 0 to 3 from the publish, robbed, begin and finish times before
     * the step view is refreshed.
     */
    private final String[] stepTimes = {"", "", "", ""};
    /**
     * Read from the "enterType" extra; when it is 1, onDeleteSuccess also finishes
     * LegworkActivity.
     */
    private int enterType = 0;
    private TextView moreText;

    private TextView againText, firstText, secondText, orderShopsText, shopMobileText;
    private TextView discountText, getOrderTimeText;
    /**
     * Both flags start true, so the first tap on either toggle hides its photo section and sets
     * the down arrow.
     */
    private Boolean displayExpanded = true, receiveDisplayExpanded = true;
    private int orderStatus;
    private LinearLayout showRiderLayout;
    private LinearLayout realLayout, healthLayout, shopMobileLayout;
    private LinearLayout displayLayout;
    private LinearLayout signedDisplayLayout;
    private RelativeLayout serviceLayout, xiaobangLayout;
    private ImageView photoImage1, photoImage2, photoImage3, receiveImage;
    private RelativeLayout receiveLayout;
    private FrameLayout mapContainer;
    private TextView ruleText, shopPhoneText, startDateText, onekeyMobileText;
    /**
     * Read from the intent extra with an empty key; a non-null value makes requestRulePrice send
     * cate_id 138 instead of 136.
     */
    private String extraValue;
    private RelativeLayout closeLayout;
    private TextView contentText;
    private ImageView riderHeadImage, photoImage;
    private TextView levelText;
    private TextView displayToggle, receiveDisplayToggle;
    private TextView evaluateStatusText;
    private TextView orderNoText;
    private TextView realNameText;
    private TextView healthText;
    private TextView createTimeText;
    private StepsView stepsView;
    private RelativeLayout weightLayout, bulkLayout, lichengLayout, dispatchLayout, premiumLayout;
    private RelativeLayout feeLayout, discountLayout;
    private TextView goodsPayTypeText;
    private LinearLayout payTimeLayout;
    private TextView payTimeText;
    private TextView orderMoneyText;
    private ActDialog actDialog;
    private TextView evaluateCommentText, bizNameText, getAddressText, receiveAddressText;
    private LinearLayout orderRiderLayout, shopDataLayout;
    private LinearLayout orderDetailLayout;
    private TextView serviceText, weightPriceText, qibuPriceText, lichengPriceText, premiumPriceText, weightText, bulkText,
            premiumText, bulkPriceText, lichengText, paytypeAfterText, onekeyAddressText, detailContentText;
    private TextView feeText, dispatchText;
    private RatingBar ratingBar;
    private LinearLayout receivePhotoLayout;
    private LinearLayout signedPhotoLayout;
    private LinearLayout galraNixLayout;
    private LinearLayout onekeyPhotoLayout;
    private TextView onekeyStartAddressText;

    private LinearLayout unevaluatedLayout;
    private LinearLayout evaluatedLayout;
    private LinearLayout helpbuyEvaluateLayout;

    /**
     * Parsed from order_img_ids; the img_1, img_2 and img_3 taps open entries 0, 1 and 2, so each
     * index is checked against the list size first.
     */
    private List<UploadPhoto> orderImages = new ArrayList<>();
    /**
     * Parsed from photo_signing_img_ids; only entry 0 is shown and opened.
     */
    private List<UploadPhoto> signImages = new ArrayList<>();
    /**
     * Cleared and refilled from order_create_imgs for the 143 category; the img_photo tap opens
     * entry 0.
     */
    private List<UploadPhoto> createImages = new ArrayList<>();
    /**
     * Null until showDetail parses the response, so handlers that read it, such as the ll_xiaobang
     * tap, depend on the order having loaded.
     */
    private HelpSendOrderDetailBean orderDetail;
    /**
     * Filled by requestRulePrice; its html field is handed to CollectionWorkDetailActivity.
     */
    private HelpWorkCalulation workCalculation;
    /**
     * Empty until bindOrderDetail copies cate_id; the value "136" picks MajorCreateOrderActivity
     * for a reorder, and any other value, including the empty default, picks MajorOneKeyActivity.
     * It is also passed to the route overlay when drawing.
     */
    private String cateId = "";

    /**
     * Cuts a timestamp down to characters 5 to 15, so a string in the form "yyyy-MM-dd HH:mm:ss"
     * (19 characters) becomes "MM-dd HH:mm". Null input, or a string of 16 characters or fewer,
     * gives "" and leaves that step time blank.
     */
    private String trimTime(String orderTime) {
        if (orderTime == null || orderTime.length() <= 16) {
            return "";
        }
        return orderTime.substring(5, 16);
    }

    /**
     * Posts the order number with the token stored under the "key" preference (default "0") and
     * fills the provider level, head icon and certificate rows. Parse failures and network errors
     * are ignored, so those views keep their earlier content.
     */
    private void loadShopDetail(String orderNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderNo);

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/get-shops-detail", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    HealthDataBean response = JSON.parseObject(result, HealthDataBean.class);
                    // Only code 0 updates the views; any other code leaves them unchanged without
                    // a message.
                    if (response.getCode() == 0) {
                        String level = response.getData().getProvider_level();
                        levelText.setText(level + "");

                        // A sex value of 0 selects the female head icon, and any other value
                        // selects the male one.
                        if (response.getData().getSex() == 0) {
                            riderHeadImage.setImageResource(R.drawable.female_head_icon);
                        } else {
                            riderHeadImage.setImageResource(R.drawable.male_head_icon);
                        }
                        List<String> certInfo = response.getData().getCertInfo();
                        // No certificates hides both rows; one entry shows only the real-name row;
                        // two or more fill both rows from entries 0 and 1 and ignore the rest.
                        if (certInfo.size() > 0) {
                            if (certInfo.size() == 1) {
                                realLayout.setVisibility(View.VISIBLE);
                                healthLayout.setVisibility(View.GONE);
                                realNameText.setText("" + response.getData().getCertInfo().get(0));
                            } else {
                                realNameText.setText("" + response.getData().getCertInfo().get(0));
                                healthText.setText("" + response.getData().getCertInfo().get(1));
                                realLayout.setVisibility(View.VISIBLE);
                                healthLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            realLayout.setVisibility(View.GONE);
                            healthLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // Silent error handling
                }
            }

            @Override
            public void onError(String error) {
                // Silent failure for shop detail
            }
        });
    }

    /**
     * Null or empty status returns early, leaving the step view as bindClickListeners set it, at
     * position 0.
     */
    private void updateStepStatus(String status) {
        if (status == null || TextUtils.isEmpty(status)) {
            return;
        }
        // Status "5" marks step 3 (the last one) as completed, and any other status marks step 0;
        // after the modulus by 4, index 3 stays 3.
        int stepIndex = status.equals("5") ? 3 : 0;
        stepsView.setCompletedPosition(stepIndex % stepLabels.length);
        stepsView.setLabels(stepLabels);
        stepsView.setTimes(stepTimes);
        stepsView.refresh();
    }

    /**
     * Must run after initView because it calls the presenter created there, and the progress
     * dialog it opens stays up until showDetail or onDestroy dismisses it.
     */
    private void initData() {
        App.helper.addActivity(this);
        orderId = getIntent().getStringExtra("orderid");
        orderStatus = getIntent().getIntExtra("orderStatus", 0);
        locationUtils = new AMapLocationUtils(getApplicationContext());
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener, String address) {
                // The fix is only stored; the route itself uses the order's own start and end
                // points.
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult result, String address) {
            }

            @Override
            public void onError(String error) {
            }
        });

        // The extra read with an empty key decides the category sent by requestRulePrice.
        extraValue = getIntent().getStringExtra("");
        AppUtils.PrefsHelper.getString("check_evaluate_share", "");
        enterType = getIntent().getIntExtra("enterType", 0);

        // Shows the shared progress indicator for the order load; showDetail dismisses it when the
        // data arrives.
        Buffer_CircleDialog.showProgressWithTouch(MajorOrderDetailActivity.this, "", true, false,null);

        //订单的请求数据
        presenter.loadOrderDetail(orderId);
    }

    /**
     * setupMap is called first and needs the aMap that onCreate obtains before calling this
     * method. Every widget field used later is looked up here.
     */
    private void initView() {
        setupMap();
        App.helper.addActivity(this);
        presenter = new OrderPresenter(this);
        // EventBus throws if the same subscriber registers twice, so registration is guarded;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        closeLayout = (RelativeLayout) findViewById(R.id.rl_closse);//关闭当前页面
        stepsView = (StepsView) findViewById(R.id.stepsView);
        orderNoText = (TextView) findViewById(R.id.tv_order_no);//订单号
        createTimeText = (TextView) findViewById(R.id.tv_order_create_time);//创建顶顶时间
        contentText = (TextView) findViewById(R.id.tv_order_content);//订单详情
        getAddressText = (TextView) findViewById(R.id.tv_get_address);//去啊哪里取货
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);//弹框
        receiveAddressText = (TextView) findViewById(R.id.tv_recieve_address);//要送达的位置
        moreText = (TextView) findViewById(R.id.tv_more);//更多选项
        getOrderTimeText = (TextView) findViewById(R.id.tv_get_order_time);//取单的时间
        orderMoneyText = (TextView) findViewById(R.id.tv_order_money);//订单金额
        againText = (TextView) findViewById(R.id.tv_again);//再来一单
        evaluateStatusText = (TextView) findViewById(R.id.tv_evaluate_status);//评论状态
        gotoEvaluateText = (TextView) findViewById(R.id.tv_goto_evaluate);//发表评论
        evaluateCommentText = (TextView) findViewById(R.id.tv_evaluate_comment);
        serviceTimeText = (TextView) findViewById(R.id.tv_work_order_service_time);//服务的时间
        servicePriceText = (TextView) findViewById(R.id.tv_service_price);//服务的价格
        firstText = (TextView) findViewById(R.id.tv_text1);//第一个标题
        secondText = (TextView) findViewById(R.id.tv_text2);//第er标题
        orderShopsText = (TextView) findViewById(R.id.tv_order_shops);//商品展示的标题
        shopMobileText = (TextView) findViewById(R.id.tv_shop_mobile);//商家展示的电话
        serviceLayout = (RelativeLayout) findViewById(R.id.ll_service);
        xiaobangLayout = (RelativeLayout) findViewById(R.id.ll_xiaobang);
        payTimeLayout = (LinearLayout) findViewById(R.id.ll_pay_time);//支付的时间
        payTimeText = (TextView) findViewById(R.id.tv_pay_time);
        goodsPayTypeText = (TextView) findViewById(R.id.tv_goods_paytype);//商品支付的类型
        bizNameText = (TextView) findViewById(R.id.tv_biz_name);
        showRiderLayout = (LinearLayout) findViewById(R.id.ll_show_rider);
        realLayout = (LinearLayout) findViewById(R.id.ll_real);
        healthLayout = (LinearLayout) findViewById(R.id.ll_health);
        shopMobileLayout = (LinearLayout) findViewById(R.id.ll_shop_mobile);
        levelText = (TextView) findViewById(R.id.tv_level);
        riderHeadImage = (ImageView) findViewById(R.id.iv_diliveryman);
        realNameText = (TextView) findViewById(R.id.tv_real_name);
        healthText = (TextView) findViewById(R.id.tv_health);
        copyOrderNumText = (TextView) findViewById(R.id.tv_copy_order_num);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_all);
        // The rating bar only displays the stored star value and cannot be changed by the user.
        ratingBar.setClickable(false);
        unevaluatedLayout = (LinearLayout) findViewById(R.id.ll_unevaluated);
        evaluatedLayout = (LinearLayout) findViewById(R.id.ll_hasevaluated);
        helpbuyEvaluateLayout = (LinearLayout) findViewById(R.id.llhelpbuy_evaluate);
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
        //起步价
        qibuPriceText = (TextView) findViewById(R.id.tv_qibu_price);
        lichengLayout = (RelativeLayout) findViewById(R.id.rl_licheng);
        lichengText = (TextView) findViewById(R.id.licheng_text);
        lichengPriceText = (TextView) findViewById(R.id.tv_licheng_price);

        //保价
        premiumLayout = (RelativeLayout) findViewById(R.id.rl_premium);
        premiumPriceText = (TextView) findViewById(R.id.tv_premium_price);
        premiumText = (TextView) findViewById(R.id.premium_text);

        discountText = (TextView) findViewById(R.id.tv_discount);//优惠的认为
        discountLayout = (RelativeLayout) findViewById(R.id.rl_discount);
        feeLayout = (RelativeLayout) findViewById(R.id.rl_fee);//服务费
        feeText = (TextView) findViewById(R.id.tv_fee);
        dispatchLayout = (RelativeLayout) findViewById(R.id.rl_dispatch);
        dispatchText = (TextView) findViewById(R.id.tv_dispatch);
        photoImage1 = (ImageView) findViewById(R.id.img_1);
        photoImage2 = (ImageView) findViewById(R.id.img_2);
        photoImage3 = (ImageView) findViewById(R.id.img_3);
        receivePhotoLayout = (LinearLayout) findViewById(R.id.ll_receive_photo);
        displayToggle = (TextView) findViewById(R.id.tv_display);
        displayLayout = (LinearLayout) findViewById(R.id.ll_display);//展示或者隐藏图片
        receiveImage = (ImageView) findViewById(R.id.img_receive);
        signedDisplayLayout = (LinearLayout) findViewById(R.id.ll_signed_display);
        receiveDisplayToggle = (TextView) findViewById(R.id.tv_receive_display);//文字标题
        signedPhotoLayout = (LinearLayout) findViewById(R.id.ll_signed_photo);//照片
        ruleText = (TextView) findViewById(R.id.tv_rule);//规则费
        galraNixLayout = (LinearLayout) findViewById(R.id.ll_galranix);
        onekeyPhotoLayout = (LinearLayout) findViewById(R.id.ll_onekey_photo);
        onekeyStartAddressText = (TextView) findViewById(R.id.tv_star_address_onekey);
        photoImage = (ImageView) findViewById(R.id.img_photo);//一键购买的中间那个图片
        detailContentText = (TextView) findViewById(R.id.tv_content);
        mapContainer = (FrameLayout) findViewById(R.id.fl_map);
        serviceText = (TextView) findViewById(R.id.tv_service);
        paytypeAfterText = (TextView) findViewById(R.id.tv_paytype_after);
        onekeyAddressText = (TextView) findViewById(R.id.tv_onekey_addr);
        onekeyMobileText = (TextView) findViewById(R.id.tv_onekey_mobile);
        receiveLayout = (RelativeLayout) findViewById(R.id.rl_receive);
        quickOrderText = (TextView) findViewById(R.id.tv_quick_order_text);
    }

    /**
     * progressDialog is created lazily by showProgress, so it stays null if no route search has
     * started.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Also resets the step view to position 0 with the current label and time arrays, which is the
     * state before any status arrives.
     */
    private void bindClickListeners() {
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
        photoImage.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        stepsView.setCompletedPosition(0 % stepLabels.length);
        stepsView.setLabels(stepLabels);
        stepsView.setTimes(stepTimes);
        stepsView.refresh();

        showRiderLayout.setOnClickListener(this);
        copyOrderNumText.setOnClickListener(this);
    }

    /**
     * Obtained from mapView in onCreate before initView runs setupMap.
     */
    private AMap aMap;
    private LatLng currentLatLng;
    /**
     * Both points are built from the order's start_location and end_location in bindOrderDetail;
     * requestRulePrice also reads startPoint, so it needs a loaded order.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    /**
     * Created in setupMap with this activity as listener; riding results come back through
     * onRideRouteSearched.
     */
    private RouteSearch routeSearch;
    private RideRouteResult rideRouteResult;

    private void setupMap() {
        // Turns off the zoom buttons, the location button and the my-location layer, so only the
        // drawn route appears on the map.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(locationStyle);
        context = getApplicationContext();
        try {
            // If RouteSearch cannot be created, the exception is only printed and routeSearch
            // stays null.
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更多信息
     */
    private void showMoreMenu() {
        // Opens a two-entry popup: index 0 asks for confirmation and deletes the order, and index
        // 1 offers a call to customer service.
        final String[] menuItems = {"", ""};
        try {
            StringBuffer buffer = new StringBuffer();
            StringBuffer cancelBuffer = new StringBuffer();
            StringBuffer deleteBuffer = new StringBuffer();
            // append returns the same buffer, so each final variable holds its resource string for
            // use inside the dialog callbacks.
            final StringBuffer deleteOrderText = buffer.append(getString(R.string.delete_order));
            final StringBuffer deleteText = deleteBuffer.append(getString(R.string.delete));
            final StringBuffer cancelText = cancelBuffer.append(getString(R.string.cancel));
            showActionMenu(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String text, int index) {
                    switch (index) {
                        case 0:
                            // menuItems always has two entries here, so index 0 opens the delete
                            // confirmation.
                            if (menuItems.length == 2) {
                                Dialog dialog = new OrderMessageDialog(MajorOrderDetailActivity.this, deleteOrderText.toString(), cancelText.toString(), deleteText.toString(),
                                        new OrderMessageDialog.ButtonListener() {
                                            @Override
                                            public void onLeftClick() {

                                            }

                                            @Override
                                            public void onRightClick() {
                                                // The delete result arrives in onDeleteSuccess,
                                                // which dismisses this progress indicator.
                                                Buffer_CircleDialog.showProgressWithTouch(MajorOrderDetailActivity.this, "", true, false,null);
                                                presenter.deleteOrder(orderId);
                                            }
                                        });
                                // Not cancelable, so the dialog closes only through one of its two
                                // buttons.
                                dialog.setCancelable(false);
                                dialog.show();
                            } else {
                                showCallServiceDialog();
                            }
                            break;
                        case 1:
                            showCallServiceDialog();
                            break;
                        default:
                            break;
                    }

                }
            }, menuItems);
        } catch (Exception e) {
            // If building the menu throws, a one-entry menu with the contact-service label is
            // shown, and its selection has no effect.
            showActionMenu(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String text, int index) {
                }
            }, getString(R.string.contact_customer_service));
        }
    }

    /**
     * Reused across route searches; showProgress creates it once and reapplies its settings on
     * each call.
     */
    private ProgressDialog progressDialog = null;

    private void showProgress() {
        // Showing a dialog on an activity that is finishing can fail, so the call is skipped in
        // that case.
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
     * Set by the tv_rule tap, so only a response to that tap opens the rule page; it is cleared
     * after every successful response.
     */
    private boolean pendingRuleOpen = false;

    /**
     * Needs startPoint from bindOrderDetail. On code "0" the data is parsed into workCalculation;
     * any other code shows the server message as a toast, and network errors are ignored.
     */
    private void requestRulePrice() {
        // The location is sent as a JSON-style pair with longitude first, so longitude 120.1 and
        // latitude 30.2 become "[120.1,30.2]".
        String location = "[" + startPoint.getLongitude() + "," + startPoint.getLatitude() + "]";
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        // A non-null extraValue sends category 138; otherwise 136 is sent.
        if (extraValue != null) {
            params.put("cate_id", "138");
        } else {
            params.put("cate_id", "136");
        }
        params.put("location", location);

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/get-order-price-detail", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    String code = response.optString("code");
                    String message = response.optString("message");
                    if (code.equals("0")) {
                        workCalculation = JSON.parseObject(response.optString("data").toString(), HelpWorkCalulation.class);
                        // The rule page opens only when the request came from the tv_rule tap.
                        if (pendingRuleOpen) {
                            CollectionWorkDetailActivity.launch(MajorOrderDetailActivity.this, workCalculation.html);
                        }
                        pendingRuleOpen = false;
                    } else {
                        ToastUtils.showShortToast(MajorOrderDetailActivity.this, message);
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Silent failure for rule price
            }
        });
    }

    /**
     * An empty number only shows a toast. With CALL_PHONE granted the call starts directly;
     * otherwise permission is requested with request code 0, which onRequestPermissionsResult
     * handles.
     */
    private void callPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(this, "获取联系方式失败!");
            return;
        }
        if (PermissionDialog.hasPermission(this, "android.permission.CALL_PHONE")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            // The number is parsed as-is into the call intent's data URI.
            intent.setData(Uri.parse("" + phone));
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{}, 0);
        }
    }

    /**
     * Lets the framework handle back and then ends this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * A fresh photo intent and list are built on every tap; each photo case passes a one-element
     * list opened at position 0.
     */
    @Override
    public void onClick(View v) {
        Intent intent_PhotoView = new Intent(this, PhotoViewActivity.class);
        ArrayList<String> photoList = new ArrayList<>();
        photoList.clear();
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_display:
                // Hides or shows the order photo section according to the current flag, switches
                // the arrow, then flips the flag.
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
            case R.id.ll_xiaobang:
                // Reads orderDetail, so this tap expects the order to have loaded.
                callPhone(orderDetail.provider_mobile);
                break;
            case R.id.ll_service:
                callPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
                break;
            case R.id.rl_closse:
                finish();
                break;
            case R.id.tv_goto_evaluate:
                intent.setClass(MajorOrderDetailActivity.this, HelpxxxComment.class);
                intent.putExtra("orderid", orderId);
                startActivity(intent);
                break;
            case R.id.ll_show_rider:
                intent.putExtra("order_no", orderId);
                intent.setClass(MajorOrderDetailActivity.this, HealthCardActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_more:
                showMoreMenu();
                break;
            case R.id.tv_again://再次下单
                // cateId "136" opens MajorCreateOrderActivity; anything else opens
                // MajorOneKeyActivity, and both receive this order's id as order_no.
                if (cateId.equals("136")) {
                    intent.setClass(MajorOrderDetailActivity.this, MajorCreateOrderActivity.class);
                } else {
                    intent.setClass(MajorOrderDetailActivity.this, MajorOneKeyActivity.class);
                }
                intent.putExtra("order_no", orderId);
                startActivity(intent);
                break;
            case R.id.tv_rule:
                // The flag is set before the request so the response knows to open the rule page.
                pendingRuleOpen = true;
                requestRulePrice();
                break;
            case R.id.img_1:
                // img_1 needs at least one image, img_2 two or three, and img_3 exactly three,
                // which matches how many image views bindOrderDetail makes visible.
                if (orderImages.size() > 0) {
                    photoList.add(orderImages.get(0).url);
                    intent_PhotoView.putExtra("pictureList", photoList);
                    intent_PhotoView.putExtra("position", 0);
                    startActivity(intent_PhotoView);
                }
                break;
            case R.id.img_2:
                if (orderImages.size() == 2 || orderImages.size() == 3) {
                    photoList.add(orderImages.get(1).url);
                    intent_PhotoView.putExtra("pictureList", photoList);
                    intent_PhotoView.putExtra("position", 0);
                    startActivity(intent_PhotoView);
                }
                break;
            case R.id.img_3:
                if (orderImages.size() == 3) {
                    photoList.add(orderImages.get(2).url);
                    intent_PhotoView.putExtra("pictureList", photoList);
                    intent_PhotoView.putExtra("position", 0);
                    startActivity(intent_PhotoView);
                }
                break;
            case R.id.img_receive://代签收照片
                // Reads entry 0, so it relies on photo_signing_img_ids having held at least one
                // photo.
                photoList.add(signImages.get(0).url);
                intent_PhotoView.putExtra("pictureList", photoList);
                intent_PhotoView.putExtra("position", 0);
                startActivity(intent_PhotoView);
                break;
            case R.id.tv_service:
                intent.setClass(MajorOrderDetailActivity.this, CommonProblemActivity.class);
                startActivity(intent);
                break;
            case R.id.img_photo://一键购买
                // Reads entry 0, so it relies on order_create_imgs having been parsed into at
                // least one photo.
                photoList.add(createImages.get(0).url);
                intent_PhotoView.putExtra("pictureList", photoList);
                intent_PhotoView.putExtra("position", 0);
                startActivity(intent_PhotoView);
                break;
            case R.id.tv_btn_evaluate:
                // Opens the comment screen for this order and closes actDialog.
                CommentWorkActivity.start(this, orderId, LegworkActivity.class);
                actDialog.dismiss();
                break;
            case R.id.tv_copy_order_num://复制订单
                // Copies orderId as plain text with a null label, then shows a toast.
                ClipboardManager systemService = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (systemService != null) {
                    systemService.setPrimaryClip(ClipData.newPlainText(null, orderId));
                    String string = "";
                    ToastUtils.showShortToast(MajorOrderDetailActivity.this, string);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before the map view is found, mapView.onCreate
        // must get the saved state before getMap, and initView must run before initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_order_detail);
        mapView = (MapView) findViewById(R.id.mMapView);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // On the first layout pass, hides the second child of the map view's first child view
        // group.
        mapView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ((ViewGroup) mapView.getChildAt(0)).getChildAt(1)
                                .setVisibility(View.GONE);
                        // The listener removes itself, so the hiding runs only once.
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

        initView();
        initData();
        bindClickListeners();
    }

    private MapView mapView;

    /**
     * Stops location updates, unregisters from EventBus, removes this activity from App.helper and
     * dismisses any shared progress indicator still showing.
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
     * Runs on the main thread; state code 2008 reloads the order with the progress indicator, and
     * any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        if (2008 == event.getStateCode()) {
            Buffer_CircleDialog.showProgressWithTouch(MajorOrderDetailActivity.this, "", true, false,null);
            presenter.loadOrderDetail(orderId);
        }
    }

    /**
     * Request code 0 comes from callPhone. When the first result is granted, serviceTel is called;
     * an empty result array or a denial shows a toast asking the user to enable the permission in
     * settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(serviceTel);
                } else {
                    ToastUtils.showShortToast(this, "请到设置中开启通话权限");
                }
                break;
        }
    }

    /**
     * Runs when the riding search started by planRoute finishes. It dismisses the spinner, clears
     * all overlays and then draws only the first path.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        dismissProgress();
        aMap.clear();// 清理地图上的所有覆盖物
        // Only error code 1000 draws a route; any other code is shown as a toast with the bare
        // code.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    rideRouteResult = result;
                    final RidePath ridePath = rideRouteResult.getPaths().get(0);
                    if (ridePath == null) {
                        return;
                    }
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                            this, aMap, ridePath,
                            rideRouteResult.getStartPos(),
                            rideRouteResult.getTargetPos());
                    rideRouteOverlay.setNodeIconVisible(false);
                    // removeFromMap runs before drawRoute, so redrawing never leaves an earlier
                    // overlay behind.
                    rideRouteOverlay.removeFromMap();
                    rideRouteOverlay.drawRoute(cateId);
                    rideRouteOverlay.zoomToSpan();
                    // zoomToSpan fits the route first, then the camera is set to zoom level 16,
                    // which overrides the fitted zoom.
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
     * Expects orderDetail to have been parsed already; the raw JSON is passed in only to read the
     * two image arrays. Category 136 fills the send layout, category 143 fills the one-key layout,
     * and any other category fills neither before the common fields are set.
     */
    private void bindOrderDetail(JSONObject order) {
        bizNameText.setText(orderDetail.order_type);
        cateId = orderDetail.cate_id;
        if (cateId.equals("136")) {
            paytypeAfterText.setVisibility(View.GONE);
            goodsPayTypeText.setVisibility(View.VISIBLE);
            galraNixLayout.setVisibility(View.VISIBLE);
            getAddressText.setText(orderDetail.start_address);
            // The receive address puts the end address on the first line and the linkman and
            // mobile on the second.
            receiveAddressText.setText(orderDetail.end_address + "\n" + orderDetail.end_linkman + "  " + orderDetail.end_mobile);
        } else if (orderDetail.cate_id.equals("143")) {
            goodsPayTypeText.setVisibility(View.GONE);
            paytypeAfterText.setVisibility(View.VISIBLE);
            onekeyPhotoLayout.setVisibility(View.VISIBLE);
            onekeyStartAddressText.setText(orderDetail.start_address + "\n" + orderDetail.start_linkman + "  " + orderDetail.start_mobile);
            payTimeText.setText(orderDetail.payment_time);
            detailContentText.setText(orderDetail.content);
            // A "text" quick order shows its text and hides the photo; any other type shows the
            // receive address and parses the created images.
            if (orderDetail.quick_order_type.equals("text")) {
                quickOrderText.setText("" + orderDetail.quick_order_text);
                photoImage.setVisibility(View.GONE);
            } else {
                // With a non-empty end address, a null end_mobile shows the GPS icon, and a
                // present mobile also shows the number with the phone icon; an empty end address
                // leaves the receive layout as it was.
                if (!orderDetail.end_address.equals("") && orderDetail.end_mobile == null) {
                    receiveLayout.setVisibility(View.VISIBLE);
                    onekeyAddressText.setText(orderDetail.end_address);
                    photoImage.setImageResource(R.drawable.defuilt_gps_pic);
                } else if (!orderDetail.end_address.equals("") && orderDetail.end_mobile != null) {
                    receiveLayout.setVisibility(View.VISIBLE);
                    onekeyAddressText.setText(orderDetail.end_address);
                    onekeyMobileText.setText(orderDetail.end_mobile);
                    photoImage.setImageResource(R.drawable.defuilt_gps_phone_pic);
                }
                try {
                    JSONArray array = new JSONArray(orderDetail.order_create_imgs);
                    // Reading entry 0 throws on an empty array, which jumps to the catch and
                    // leaves createImages unfilled.
                    new JSONObject(array.get(0).toString()).optString("url");
                    List<UploadPhoto> listPhoto = JSON.parseArray(array.toString(), UploadPhoto.class);
                    createImages.clear();
                    createImages.addAll(listPhoto);

                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        serviceText.setVisibility(View.VISIBLE);
        orderNoText.setText(orderDetail.order_no);
        // Content passes through StringUtils.replaceDoubleSlash before display in the general
        // content view.
        String replaceDoubleSlash = StringUtils.replaceDoubleSlash(orderDetail.content);
        contentText.setText(replaceDoubleSlash);

        payTimeText.setText(orderDetail.payment_time);
        getOrderTimeText.setText(orderDetail.service_time);
        servicePriceText.setText(orderDetail.service_price);
        createTimeText.setText(orderDetail.create_time);
        payTimeText.setText(orderDetail.payment_time);
        goodsPayTypeText.setText(orderDetail.payment_type);

        // 起步价
        if (!orderDetail.range_init_price.equals("0.00")) {
            // Each fee row below is only made visible here, never hidden, and only when its price
            // string differs from "0.00" (terrace_money is compared with "0"). range_init_price,
            // km_price, premium_price, total_fee and terrace_money are read without a null check,
            // so they must be present.
            qibuLayout.setVisibility(View.VISIBLE);
            qibuText.setText("" + orderDetail.range_init_text + ")");
            qibuPriceText.setText("" + orderDetail.range_init_price);
        }
        if (!orderDetail.km_price.equals("0.00")) {
            lichengLayout.setVisibility(View.VISIBLE);
            lichengText.setText("(" + orderDetail.km_price_text + ")");
            lichengPriceText.setText("" + orderDetail.km_price);
        }
        // 重量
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

        //保价
        if (!orderDetail.premium_price.equals("0.00")) {
            premiumLayout.setVisibility(View.VISIBLE);
            // The premium row shows order_approval_price, while the visibility test uses
            // premium_price.
            premiumPriceText.setText("" + orderDetail.order_approval_price);
            premiumText.setText("(" + orderDetail.premium_type_text + ")");
        }
        // 优惠
        String discount = orderDetail.discount;
        if (discount != null && !discount.equals("0.00")) {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText("" + orderDetail.discount);
        }
        // 服务费
        if (!orderDetail.total_fee.equals("0.00")) {
            feeLayout.setVisibility(View.VISIBLE);
            feeText.setText("" + orderDetail.total_fee);
        }
        // 调度费
        if (!orderDetail.terrace_money.equals("0")) {
            dispatchLayout.setVisibility(View.VISIBLE);
            dispatchText.setText("" + orderDetail.terrace_money);
        }
        orderMoneyText.setText("" + orderDetail.amount_payable);

        // "[]" hides the order photo section; otherwise the parsed images are added to orderImages
        // and shown in photoImage1 to photoImage3.
        if (order.optString("order_img_ids").equals("[]")) {

            receivePhotoLayout.setVisibility(View.GONE);
        } else {// 订单图片
            List<UploadPhoto> receivePhotoPathList = JSON.parseArray(order.optString("order_img_ids"), UploadPhoto.class);
            orderImages.addAll(receivePhotoPathList);
            // One, two or three images fill that many views; four or more match no branch, so no
            // image is loaded.
            if (orderImages.size() == 1) {
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(0).url, photoImage1, MajorOrderDetailActivity.this, R.drawable.personal_center_gr);
            } else if (orderImages.size() == 2) {
                photoImage2.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(0).url, photoImage1, MajorOrderDetailActivity.this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(1).url, photoImage2, MajorOrderDetailActivity.this, R.drawable.personal_center_gr);
            } else if (orderImages.size() == 3) {
                photoImage2.setVisibility(View.VISIBLE);
                photoImage3.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(0).url, photoImage1, MajorOrderDetailActivity.this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(1).url, photoImage2, MajorOrderDetailActivity.this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(2).url, photoImage3, MajorOrderDetailActivity.this, R.drawable.personal_center_gr);
            }
        }
        // "[]" hides the signed photo section; otherwise entry 0 is shown in receiveImage.
        if (order.optString("photo_signing_img_ids").equals("[]")) {

            signedPhotoLayout.setVisibility(View.GONE);
        } else {
            List<UploadPhoto> resultList = JSON.parseArray(order.optString("photo_signing_img_ids"), UploadPhoto.class);
            signImages.addAll(resultList);
            ImageLoaderUtils.displayImageWithPlaceholder(signImages.get(0).url, receiveImage, MajorOrderDetailActivity.this, R.drawable.personal_center_gr);
        }
        goodsPayTypeText.setText(orderDetail.payment_type);
        //路线规划
        try {
            // Locations arrive as [longitude, latitude], so index 1 becomes the latitude;
            // "[120.1,30.2]" gives LatLonPoint(30.2, 120.1). On a parse error the points keep
            // their earlier values, which are null on the first load.
            JSONArray startLocation = new JSONArray(orderDetail.start_location);
            JSONArray endLocation = new JSONArray(orderDetail.end_location);
            startPoint = new LatLonPoint(startLocation.getDouble(1), startLocation.getDouble(0));
            endPoint = new LatLonPoint(endLocation.getDouble(1), endLocation.getDouble(0));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // Route type 2 with mode 0 starts a riding search; a null startPoint shows a toast and no
        // search starts.
        planRoute(2, 0, startPoint, endPoint);
        //填充数据地服务时间
        serviceTimeText.setText(orderDetail.service_time_text);
        orderShopsText.setText(orderDetail.provider_name);
        shopMobileText.setText(orderDetail.provider_mobile);

        // Set step times and status
        stepTimes[0] = trimTime(orderDetail.publish_time);
        // Each step time is trimmed to month, day, hour and minute by trimTime, and a missing time
        // becomes blank.
        stepTimes[1] = trimTime(orderDetail.robbed_time);
        stepTimes[2] = trimTime(orderDetail.begin_time);
        stepTimes[3] = trimTime(orderDetail.finish_time);
        // The step view is redrawn with the new times and the completed position taken from
        // errand_status.
        updateStepStatus(orderDetail.errand_status);

        // can_evaluate "1" shows the not-yet-evaluated layout; any other value shows the stored
        // stars and comment, so evaluate must be present and eval_star must parse as a float.
        if (orderDetail.can_evaluate.equals("1")) {
            unevaluatedLayout.setVisibility(View.VISIBLE);
            evaluatedLayout.setVisibility(View.GONE);
            int code = orderStatus;
        } else {
            unevaluatedLayout.setVisibility(View.GONE);
            evaluatedLayout.setVisibility(View.VISIBLE);
            ratingBar.setStar(Float.valueOf(orderDetail.evaluate.eval_star));
            evaluateCommentText.setText(orderDetail.evaluate.eval_content);
        }
    }

    /**
     * Stores the service number in serviceTel before showing the dialog, so a call that waits for
     * permission dials the same number once it is granted.
     */
    private void showCallServiceDialog() {
        serviceTel = AppUtils.PrefsHelper.getString("service_tel", "");
        new OrderMessageDialog(MajorOrderDetailActivity.this, getString(R.string.service_phone) + serviceTel, getString(R.string.cancel),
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

    /**
     * Dismisses the shared progress indicator, posts state code 2012 only while OrderIndexActivity
     * is open, shows the server message, and closes this screen; enterType 1 also finishes
     * LegworkActivity.
     */
    @Override
    public void onDeleteSuccess(String message) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        if (App.helper.hasActivity(OrderIndexActivity.class)) {
            EventBus.getDefault().post(new MessageEvent(2012));
        }

        ToastUtils.showShortToast(MajorOrderDetailActivity.this, message);

        if (enterType == 1) {
            App.helper.finishActivity(LegworkActivity.class);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void showError(String message) {
    }

    /**
     * -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height, and the popup is
     * anchored to topLayout.
     */
    private void showActionMenu(OrderPopupWindow.SelectListener listener, String... strings) {
        OrderPopupWindow popupWindow = new OrderPopupWindow(this, -2, -2, listener);
        popupWindow.addItems(strings);
        popupWindow.showAt(topLayout);
    }

    /**
     * Required by OnRouteSearchListener; planRoute starts only riding searches, so bus, drive and
     * walk results are not handled.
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

    /**
     * The parameters shadow the fields of the same names. A null start shows a toast and returns;
     * a null end shows a toast but the search still goes ahead. The spinner shown here is
     * dismissed in onRideRouteSearched, and only routeType 2 starts a search.
     */
    public void planRoute(int routeType, int routMode, LatLonPoint startPoint, LatLonPoint endPoint) {
        if (startPoint == null) {
            ToastUtils.showShortToast(context, "定位中，稍后再试...");
            return;
        }
        if (endPoint == null) {
            ToastUtils.showShortToast(context, "");
        }
        showProgress();
        // 位置点
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        // The mode is passed as the second argument of RideRouteQuery; planRoute is called with
        // mode 0.
        if (routeType == 2) {// 骑行路线规划
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, routMode);// 第一个参数表示路径规划的起点和终点，第二个参数表示骑行模式
            routeSearch.calculateRideRouteAsyn(query);
        }
    }

    /**
     * Dismisses the indicator opened by initData or the 2008 reload, parses the response into
     * orderDetail before bindOrderDetail reads it, then requests provider data with orderId.
     */
    @Override
    public void showDetail(JSONObject order) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        orderDetail = JSON.parseObject(order.toString(), HelpSendOrderDetailBean.class);
        bindOrderDetail(order);

        // Fetch shop detail
        loadShopDetail(orderId);
    }

}
