/*
 * Shows one truck order's details: it loads the order by id through TruckDetailPresenter, fills
 * the screen from the reply and draws the driving route between the order's two addresses on an
 * AMap map. The flow is initView (binds views, creates the presenter, registers for EventBus),
 * then initData (shows a blocking progress and asks for the detail), then onOrderDetailLoaded
 * (parses the bean and calls fillOrderDetail), which ends by calling searchRoute; the asynchronous
 * route reply arrives in onDriveRouteSearched. Taps on photos, phone numbers, the more menu,
 * reorder, evaluate and sign-in rows all go through one onClick switch. The fields orderDetail,
 * the photo lists and serviceTel carry state between these stages, and an EventBus event with code
 * 2008 runs the load again.
 */
package com.dalvera.user.activity.trucks.trucksOrder;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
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
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dalvera.user.R;
import com.dalvera.user.activity.CommentWorkActivity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.PhotoViewActivity;
import com.dalvera.user.activity.dispatchOrder.HelpxxxComment;
import com.dalvera.user.activity.trucks.TrucksHomeActivity;
import com.dalvera.user.activity.trucks.TrucksSignInfoActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.TrucksOrderDetailBean;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.ActDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OrderPopupWindow;
import com.dalvera.user.customizedialog.OrderMessageDialog;
import com.dalvera.user.customizeview.MapFrameLayout;
import com.dalvera.user.customizeview.RatingBar;
import com.dalvera.user.customizeview.StepsViewV2;
import com.dalvera.user.mvp.view.OrderDetailView3;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DriveRouteOverlay;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.RideRouteOverlay;
import com.dalvera.user.utils.ToastUtils;

import app.callback.LocationCallback;
import app.presenter.TruckDetailPresenter;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays three roles on the same fields: the presenter's result view (OrderDetailView3), the AMap
 * route-search listener and the click listener for every tappable view.
 */
public class TrucksSendOrderDetailActivity extends BaseActivity implements View.OnClickListener, OrderDetailView3, RouteSearch.OnRouteSearchListener {

    private RelativeLayout closeLayout;
    private RelativeLayout topLayout;
    private StepsViewV2 stepsView;
    private TextView orderNoText;
    private TextView createTimeText;
    private TextView contentText;
    private TextView getAddressText;
    private TextView receiveAddressText;
    private TextView moreText;
    private TextView useTimeText;
    private TextView orderMoneyText;
    private TextView againText;
    private TextView evaluateStatusText;
    private TextView gotoEvaluateText;
    private TextView evaluateCommentText;
    private TextView serviceTimeText;
    private TextView servicePriceText;
    private TextView firstHintText;
    private TextView secondHintText;
    private RelativeLayout serviceLayout;
    private RelativeLayout xiaobangLayout;
    private TextView payTimeText;
    private TextView paymentTypeText;
    private TextView bizNameText;
    private RatingBar ratingBar;
    private LinearLayout unevaluatedLayout;
    private LinearLayout evaluatedLayout;
    private LinearLayout helpbuyEvaluateLayout;
    private LinearLayout shopDataLayout;
    private LinearLayout addedServiceLayout;
    private LinearLayout orderNotesLayout;
    @Deprecated
    private RelativeLayout weightLayout;
    private TextView weightText;
    private TextView bulkText;
    private TextView bulkPriceText;
    private TextView qibuText;
    private TextView qibuPriceText;
    private TextView lichengText;
    private TextView lichengPriceText;
    private TextView premiumPriceText;
    private TextView premiumText;
    private TextView discountText;
    private RelativeLayout discountLayout;
    private TextView truckTypeText;
    private TextView addedServiceText;
    private TextView signText;
    private TextView orderNotesText;
    private TextView deliverymanText;
    private TextView deliverymanMobileText;
    private LinearLayout providerLayout;
    private TextView signEnterText;
    private ImageView photo1View;
    private ImageView photo2View;
    private ImageView photo3View;
    private LinearLayout orderPhotoLayout;
    private TextView displayToggleText;
    private LinearLayout displayLayout;
    private ImageView signedPhotoView;
    private TextView receiveDisplayText;
    private LinearLayout signedDisplayLayout;
    private LinearLayout signedLayout;
    private TextView ruleText;
    private LinearLayout taskStatusLayout;
    private LinearLayout strategyLayout;
    private SwipeBackLayout swipeBackLayout;
    /**
     * Created in initView before initData uses it; load and delete requests go through it, and its
     * replies come back through the OrderDetailView3 callbacks.
     */
    private TruckDetailPresenter orderPresenter;
    /**
     * Stays null until onOrderDetailLoaded parses the reply, so fillOrderDetail and searchRoute,
     * which both read it, must only run after a load has finished.
     */
    private TrucksOrderDetailBean orderDetail;
    /**
     * 正常订单步骤对应的文字
     */
    private final String[] normalStepTexts = {"", "", "", ""};
    /**
     * Filled by fillOrderDetail for a normal order: creation time, then the robbed time in both
     * slots 1 and 2, then the finish time. The same array instance is handed to stepsView, so it
     * is refilled before each setStepTimes call.
     */
    private final String[] normalStepTimes = {"", "", "", ""};
    /**
     * 取消订单步骤
     */
    private final String[] cancelStepTexts = {"", "", ""};
    /**
     * For a cancelled order fillOrderDetail fills these slots with the creation, payment and
     * cancel times, in that order.
     */
    private final String[] cancelStepTimes = {"", "", ""};

    /**
     * Read from the "orderid" extra; it is the key for loading and deleting, and it is passed on
     * to the reorder and evaluation screens.
     */
    private String orderId;
    /*状态，3为已取消*/
    private int orderStatus;

    /**
     * When 1, a successful cancel also closes LegworkActivity through App.helper before this
     * screen finishes; any other value only finishes this screen.
     */
    private int enterType = 0;
    private ProgressDialog progressDialog = null;
    /**
     * Copied from order_sms_code in fillOrderDetail and sent to the sign-in info screen only when
     * it is non-null.
     */
    private String smsCode;
    /**
     * Both lists are assigned in fillOrderDetail and only their first element's URL is sent on
     * when the sign-in entry is tapped.
     */
    public List<TrucksOrderDetailBean.PhotoSingingImgIdsBean> signingPhotos;
    public List<TrucksOrderDetailBean.PhotoReceiptIdsBean> receiptPhotos;
    private TextView weightPriceText;

    MapFrameLayout mapFrameLayout;
    ScrollView scrollView;
    /**
     * Holds the number to dial while the CALL_PHONE permission request is pending, so
     * onRequestPermissionsResult can retry callPhone with it; showServiceDialog also stores the
     * service line here.
     */
    private String serviceTel;
    private AMapLocationUtils locationUtils;
    private AMap aMap;
    private MapView mapView;
    /**
     * Updated by the location callback started in initData with the latest device latitude and
     * longitude.
     */
    private LatLng currentLatLng;

    private RouteSearch routeSearch;
    /**
     * Parsed from the order's start and end location arrays in fillOrderDetail; if parsing fails
     * they keep their earlier value, which is null on the first load, and searchRoute stops early
     * when the start point is null.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    private DriveRouteResult driveRouteResult;// 驾车模式查询结果
    private RideRouteResult rideRouteResult;//骑行路径规划的搜索结果
    private Context context;

    private String pageTitle;

    /**
     * 是否展示
     */
    private Boolean displayExpanded = true;
    /**
     * These two flags record whether the order-photo section and the signed-photo section are
     * open; both start true and onClick flips the matching one on every tap of its arrow.
     */
    private Boolean receiveDisplayExpanded = true;

    /**
     * 订单照片、签收照片
     */
    private List<UploadPhoto> orderPhotos = new ArrayList<>();
    /**
     * Filled by parsing the raw JSON arrays in fillOrderDetail; onClick reads them by index to
     * open the full-size viewer.
     */
    private List<UploadPhoto> signedPhotos = new ArrayList<>();
    /**
     * Set from provider_mobile in fillOrderDetail and dialled when the deliveryman's number is
     * tapped.
     */
    private String providerMobile;
    private RelativeLayout bulkLayout;

    private RelativeLayout qibuLayout;
    private RelativeLayout lichengLayout;
    private RelativeLayout premiumLayout;
    private RelativeLayout feeLayout;
    private TextView feeText;

    @Override
    protected int getLayoutID() {
        // Supplies the layout resource that the base activity inflates for this screen.
        return R.layout.activity_trucks_userorder_detail_new;
    }


    @Override
    protected void initData() {
        // Relies on initView having already assigned stepsView and orderPresenter, since both are
        // used below.
        App.helper.addActivity(this);
        orderId = getIntent().getStringExtra("orderid");
        orderStatus = getIntent().getIntExtra("orderStatus", 0);
        pageTitle = getIntent().getStringExtra("");
        //是否有点评服务
        AppUtils.prefsHelper.getString("check_evaluate_share", "");
        enterType = getIntent().getIntExtra("enterType", 0);
        // Sets up the step bar before any data arrives; 0 % length is 0 for either array, so the
        // first step is current, and cancelled orders (status 3) get the three-step arrays while
        // all others get four steps.
        if (orderStatus == 3) {
            stepsView.setCurrentStep(0 % cancelStepTexts.length, false);
            stepsView.setStepTexts(cancelStepTexts);
            stepsView.setStepTimes(cancelStepTimes);
            stepsView.refreshSteps();
        } else {
            stepsView.setCurrentStep(0 % normalStepTexts.length, false);
            stepsView.setStepTexts(normalStepTexts);
            stepsView.setStepTimes(normalStepTimes);
            stepsView.refreshSteps();
        }

        // This progress stays up until onOrderDetailLoaded dismisses it, or until onDestroy or
        // onCancelSuccess dismisses it if still showing.
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        orderPresenter.loadTruckDetail(orderId);


        // Starts a location request whose callback only records the position in currentLatLng;
        // reverse-geocode results and errors are ignored.
        locationUtils = new AMapLocationUtils(getApplicationContext());
        locationUtils.requestLocation(new LocationCallback() {

            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener, String errorText) {

                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String errorText) {


            }

            @Override
            public void onError(String errorText) {


            }
        });

    }

    @Override
    protected void initView() {
        App.helper.addActivity(this);

        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // The presenter must exist before initData calls loadTruckDetail on it.
        orderPresenter = new TruckDetailPresenter(this);
        // EventBus throws if the same subscriber registers twice, so registration is guarded;
        // onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            //注册
            EventBus.getDefault().register(this);
        }
        closeLayout = findViewById(R.id.rl_closse);
        stepsView = findViewById(R.id.stepsView);
        orderNoText = findViewById(R.id.tv_order_no);
        createTimeText = findViewById(R.id.tv_order_create_time);
        contentText = findViewById(R.id.tv_order_content);
        getAddressText = findViewById(R.id.tv_get_address);
        topLayout = findViewById(R.id.layout_top);
        receiveAddressText = findViewById(R.id.tv_recieve_address);
        moreText = findViewById(R.id.tv_more);
        useTimeText = findViewById(R.id.tv_use_time);

        orderMoneyText = findViewById(R.id.tv_order_money);
        againText = findViewById(R.id.tv_again);
        evaluateStatusText = findViewById(R.id.tv_evaluate_status);
        gotoEvaluateText = findViewById(R.id.tv_goto_evaluate);
        evaluateCommentText = findViewById(R.id.tv_evaluate_comment);

        serviceTimeText = findViewById(R.id.tv_work_order_service_time);
        servicePriceText = findViewById(R.id.tv_service_price);
        firstHintText = findViewById(R.id.tv_text1);
        secondHintText = findViewById(R.id.tv_text2);
        serviceLayout = findViewById(R.id.ll_service);
        xiaobangLayout = findViewById(R.id.ll_xiaobang);

        payTimeText = findViewById(R.id.tv_pay_time);
        paymentTypeText = findViewById(R.id.tv_goods_paytype);
        bizNameText = findViewById(R.id.tv_biz_name);
        ratingBar = findViewById(R.id.ratingbar_all);
        ratingBar.setClickable(false);

        unevaluatedLayout = findViewById(R.id.ll_unevaluated);
        evaluatedLayout = findViewById(R.id.ll_hasevaluated);
        helpbuyEvaluateLayout = findViewById(R.id.llhelpbuy_evaluate);

        shopDataLayout = findViewById(R.id.ll_shop_data);
        addedServiceLayout = findViewById(R.id.ll_added_service);
        orderNotesLayout = findViewById(R.id.ll_order_notes);


        weightLayout = findViewById(R.id.rl_weight);
        weightText = findViewById(R.id.tv_weight);
        weightPriceText = findViewById(R.id.tv_weight_price);

        bulkLayout = findViewById(R.id.rl_bulk);
        bulkText = findViewById(R.id.tv_bulk);
        bulkPriceText = findViewById(R.id.tv_bulk_price);


        qibuLayout = findViewById(R.id.rl_qibu);
        qibuText = findViewById(R.id.qibu_text);
        qibuPriceText = findViewById(R.id.tv_qibu_price);


        lichengLayout = findViewById(R.id.rl_licheng);
        lichengText = findViewById(R.id.licheng_text);
        lichengPriceText = findViewById(R.id.tv_licheng_price);

        premiumLayout = findViewById(R.id.rl_premium);
        premiumPriceText = findViewById(R.id.tv_premium_price);
        premiumText = findViewById(R.id.premium_text);

        discountText = findViewById(R.id.tv_discount);
        discountLayout = findViewById(R.id.rl_discount);

        feeLayout = findViewById(R.id.rl_fee);
        feeText = findViewById(R.id.tv_fee);


        //车型
        truckTypeText = findViewById(R.id.tv_truck_type);
        //增值服务
        addedServiceText = findViewById(R.id.tv_added_service);
        //签收方式
        signText = findViewById(R.id.tv_sign);
        //订单备注
        orderNotesText = findViewById(R.id.tv_order_notes);
        //配送人员
        deliverymanText = findViewById(R.id.tv_deliveryman);
        //配送人员手机号
        deliverymanMobileText = findViewById(R.id.tv_deliveryman_mobile);
        providerLayout = findViewById(R.id.ll_provider);
        signEnterText = findViewById(R.id.tv_sign_enter);

        photo1View = findViewById(R.id.img_1);
        photo2View = findViewById(R.id.img_2);
        photo3View = findViewById(R.id.img_3);
        orderPhotoLayout = findViewById(R.id.ll_receive_photo);
        displayToggleText = findViewById(R.id.tv_display);
        displayLayout = findViewById(R.id.ll_display);
        signedPhotoView = findViewById(R.id.img_receive);

        signedDisplayLayout = findViewById(R.id.ll_signed_display);
        // Both signed-photo areas start hidden here; their later visibility is driven by the
        // toggle arrow and by fillOrderDetail.
        signedDisplayLayout.setVisibility(View.GONE);
        receiveDisplayText = findViewById(R.id.tv_receive_display);
        signedLayout = findViewById(R.id.ll_signed_photo);
        signedLayout.setVisibility(View.GONE);


        ruleText = findViewById(R.id.tv_rule);

        //任务状态
        taskStatusLayout = findViewById(R.id.ll_task_status);
        //策略图
        strategyLayout = findViewById(R.id.ll_strategy);
        //地图
        mapFrameLayout = findViewById(R.id.mapFrameLayout);
        scrollView = findViewById(R.id.scrollView);
        mapFrameLayout.setTargetView(scrollView);
    }

    @Override
    protected void listener() {
        // Every tappable view is routed to this activity's onClick, which tells them apart by view
        // id; the two method references below reach the same method.
        closeLayout.setOnClickListener(this);
        moreText.setOnClickListener(this);
        gotoEvaluateText.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        xiaobangLayout.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        againText.setOnClickListener(this);
        displayToggleText.setOnClickListener(this);
        receiveDisplayText.setOnClickListener(this);
        photo1View.setOnClickListener(this);
        photo2View.setOnClickListener(this);
        photo3View.setOnClickListener(this);
        deliverymanMobileText.setOnClickListener(this::onClick);
        signEnterText.setOnClickListener(this::onClick);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        // The photo-viewer intent, its one-entry URL list and a blank navigation intent are built
        // before the switch so each case only fills in what it needs.
        Intent intent = new Intent(this, PhotoViewActivity.class);
        ArrayList<String> mData = new ArrayList<String>();
        mData.clear();
        Intent goIntent = new Intent();
        switch (view.getId()) {
            case R.id.rl_closse:
                finish();
                break;
            case R.id.img_1:
                // Each thumbnail opens the viewer with a one-item list at position 0; it only does
                // so when enough order photos were loaded, e.g. with two photos the first and
                // second thumbnails open while the third does nothing.
                if (orderPhotos.size() > 0) {
                    mData.add(orderPhotos.get(0).url);
                    intent.putExtra("pictureList", mData);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.img_2:
                if (orderPhotos.size() == 2 || orderPhotos.size() == 3) {
                    mData.add(orderPhotos.get(1).url);
                    intent.putExtra("pictureList", mData);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.img_3:
                if (orderPhotos.size() == 3) {
                    mData.add(orderPhotos.get(2).url);
                    intent.putExtra("pictureList", mData);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.img_receive:
                // Uses the first signed photo parsed in fillOrderDetail.
                mData.add(signedPhotos.get(0).url);
                intent.putExtra("pictureList", mData);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
            case R.id.ll_service:
                // Calls the service line stored in preferences under "service_tel", read fresh on
                // each tap.
                callPhone(AppUtils.prefsHelper.getString("service_tel", ""));
                break;

            case R.id.tv_again:
                // Opens the truck home screen with this order's id under "order_no" so a new order
                // can be placed from it.
                goIntent.setClass(this, TrucksHomeActivity.class);
                goIntent.putExtra("order_no", orderId);
                startActivity(goIntent);
                break;
            case R.id.tv_more:
                showMoreMenu();
                break;
            case R.id.tv_goto_evaluate:

                goIntent.setClass(this, HelpxxxComment.class);
                goIntent.putExtra("orderid", orderId);
                startActivity(goIntent);
                break;
            case R.id.tv_btn_evaluate:
                CommentWorkActivity.start(this, orderId, LegworkActivity.class);
                // Dismisses the ActDialog field declared near showServiceDialog after the comment
                // screen is started.
                dialog.dismiss();
                break;


            case R.id.tv_deliveryman_mobile:
                callPhone(providerMobile);
                break;
            case R.id.tv_display:
                // Collapses the order-photo section when open and expands it when closed, swapping
                // the arrow background to match, then flips the flag; e.g. starting from true the
                // first tap hides the section and shows the down arrow.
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
                if (receiveDisplayExpanded) {
                    signedDisplayLayout.setVisibility(View.GONE);
                    receiveDisplayText.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    signedDisplayLayout.setVisibility(View.VISIBLE);
                    receiveDisplayText.setBackgroundResource(R.drawable.arrow_up);
                }
                receiveDisplayExpanded = !receiveDisplayExpanded;
                break;
            case R.id.tv_sign_enter:
                goIntent.setClass(this, TrucksSignInfoActivity.class);

                // Relies on fillOrderDetail having set smsCode and both photo lists; only the
                // first URL of each photo list is forwarded, and empty lists send nothing.
                if (smsCode != null) {
                    goIntent.putExtra("order_sms_code", smsCode);
                }

                if (signingPhotos.size() != 0) {
                    goIntent.putExtra("photo_signing_img_ids", signingPhotos.get(0).getUrl());
                }

                if (receiptPhotos.size() != 0) {
                    goIntent.putExtra("photo_receipt_img_ids", receiptPhotos.get(0).getUrl());
                }

                startActivity(goIntent);
                break;



            default:
                break;
        }
    }

    /**
     * 处理更多菜单
     */

    private void showMoreMenu() {
        // Shows the more menu anchored at the top bar. The list has two entries, so the length
        // check in position 0 takes the delete branch; position 1 opens the customer service
        // dialog.
        String[] selectList = {"", ""};
        try {
            StringBuffer selectText = new StringBuffer();
            // StringBuffer.append returns the same buffer, so deleteOrderText and selectText are
            // one object holding the delete-order prompt.
            StringBuffer deleteOrderText = selectText.append(getString(R.string.delete_order));
            StringBuffer deleteText=new StringBuffer();
            deleteText.append(getString(R.string.delete));
            StringBuffer cancel_text=new StringBuffer();
            cancel_text.append(getString(R.string.cancel));
            String[] finalSelectList = selectList;
            showListMenu(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String text, int position) {
                    switch (position) {
                        case 0:
                            if (finalSelectList.length == 2) {
                                // Confirmation dialog built from the delete prompt with cancel on
                                // the left and delete on the right; only the right button acts.
                                Dialog dialog=new OrderMessageDialog(TrucksSendOrderDetailActivity.this, deleteOrderText.toString(), cancel_text.toString(),
                                        deleteText.toString(), new OrderMessageDialog.ButtonListener() {
                                    @Override
                                    public void onRightClick() {
                                        // Blocks the screen with a progress indicator while the
                                        // presenter deletes the order; the indicator is dismissed
                                        // when a success callback arrives or when the activity is
                                        // destroyed.
                                        Buffer_CircleDialog.showProgressWithTouch(TrucksSendOrderDetailActivity.this,
                                                "", true, false, null);
                                        orderPresenter.deleteTruck(orderId);

                                    }

                                    @Override
                                    public void onLeftClick() {

                                    }
                                });
                                // Cannot be dismissed by back or outside taps, so the user must
                                // pick one of the two buttons.
                                dialog.setCancelable(false);
                                dialog.show();
                            } else {
                                showServiceDialog();
                            }
                            break;
                        case 1:
                            showServiceDialog();
                            break;
                    }
                }
            }, selectList);
        } catch (Exception e) {
            // If building the menu throws, a single contact-customer-service item is shown
            // instead, and selecting it does nothing.
            showListMenu(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String text, int position) {

                }
            }, getString(R.string.contact_customer_service));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map view is looked up only after super.onCreate returns, and MapView.onCreate must
        // receive the saved state before getMap is used.
        mapView = (MapView) findViewById(R.id.mMapView);
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        aMap = mapView.getMap();
        // 布局完成后隐藏地图内部的第二个子控件
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ((ViewGroup) mapView.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Needs aMap, so it must come after getMap above.
        initMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates started in initData, then undoes the EventBus registration
        // and the App.helper entry added during setup.
        locationUtils.stopLocation();

        //反注册
        EventBus.getDefault().unregister(this);

        App.helper.removeActivity(this);

        // Dismisses a load or delete progress indicator that is still showing so it does not
        // outlive the activity.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }


    /**
     * 此方法在oncreate中被调用
     */
    private void initMap() {
        // Turns off the map's zoom controls, location button and location layer, then creates the
        // route searcher whose replies come back to this activity.
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放按钮
        //设置是否显示定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();

        aMap.setMyLocationType(1);

        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style


        context = getApplicationContext();
        try {
            // The RouteSearch constructor can throw AMapException; in that case routeSearch stays
            // null and the error is only printed.
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Hides the spinner shown by searchRoute and clears every overlay before drawing, so only
        // the newest route is on the map.
        hideProgressDialog();
        aMap.clear();// 清理地图上的所有覆盖物
        // Only a success code with a non-empty path list draws anything; the first path is used.
        // Any other code is shown as a toast of the raw number, and an empty path list shows
        // nothing.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    driveRouteResult = result;
                    DrivePath drivePath = driveRouteResult.getPaths().get(0);
                    if (drivePath == null) {
                        return;
                    } else {
                        // Draws the path between the reply's start and target positions with node
                        // icons hidden, then fits the camera to the route's bounds.
                        DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(this, aMap, drivePath, driveRouteResult.getStartPos(), driveRouteResult.getTargetPos(), null);
                        drivingRouteOverlay.setNodeIconVisible(false);
                        drivingRouteOverlay.removeFromMap();
                        drivingRouteOverlay.addToMap();
                        drivingRouteOverlay.zoomToSpan();
                        // Applied after zoomToSpan, so the final zoom level is always 16 whatever
                        // span the route covers.
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                    }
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

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        // Same flow as the driving callback: hide the spinner, clear overlays, and draw only the
        // first path of a successful, non-empty result.
        hideProgressDialog();
        aMap.clear();// 清理地图上的所有覆盖物
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    rideRouteResult = result;
                    RidePath ridePath = rideRouteResult.getPaths().get(0);
                    if (ridePath == null) {
                        return;
                    } else {
                        RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(this, aMap, ridePath, rideRouteResult.getStartPos(), rideRouteResult.getTargetPos());
                        rideRouteOverlay.setNodeIconVisible(false);
                        rideRouteOverlay.removeFromMap();
                        rideRouteOverlay.drawRoute("136");
                        rideRouteOverlay.zoomToSpan();
                        // Applied after zoomToSpan, so the ride route also ends at zoom level 16.
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                    }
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
     * Copies the parsed bean into the views, reads the photo arrays from the raw JSON, then starts
     * the route search and fills the step bar, rating and cancel or normal state by orderStatus.
     * Requires orderDetail to be set first.
     */
    private void fillOrderDetail(JSONObject jsonObject) {
        orderNoText.setText(orderDetail.order_no);

        if (orderDetail.strategy == 1) {
            strategyLayout.setVisibility(View.VISIBLE);
        } else {
            strategyLayout.setVisibility(View.GONE);
        }
        // Each address block is the address, a line break, then the contact name and phone
        // separated by two spaces.
        getAddressText.setText(orderDetail.start_address + "\n" + orderDetail.start_linkman + "  " + orderDetail.start_mobile);

        // Services are joined with a leading space before each, e.g. ["A", "B"] becomes " A B"; an
        // empty list hides the row.
        if (orderDetail.added_service.size() == 0) {
            addedServiceLayout.setVisibility(View.GONE);
        } else {
            String s = "";
            for (int i = 0; i < orderDetail.added_service.size(); i++) {
                s = s + " " + orderDetail.added_service.get(i);
            }
            addedServiceText.setText(s);
            addedServiceLayout.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(orderDetail.order_remark)) {
            orderNotesLayout.setVisibility(View.GONE);
        } else {
            orderNotesLayout.setVisibility(View.VISIBLE);
        }
        receiveAddressText.setText(orderDetail.end_address + "\n" + orderDetail.end_linkman + "  " + orderDetail.end_mobile);

        // Keeps the sign-in data for the sign-in entry tap in onClick.
        smsCode = orderDetail.order_sms_code;
        receiptPhotos = orderDetail.photo_receipt_img_ids;
        signingPhotos = orderDetail.photo_signing_img_ids;

        // Each of the three must_* flags adds to the sign summary only when it equals 1.
        int signPhoto = orderDetail.must_photo_receipt;
        int receiptPhoto = orderDetail.must_photo_signing;
        int smsSign = orderDetail.must_sms_signing;
        String result = "";

        if (signPhoto == 1) {
            result += "";
        }
        if (receiptPhoto == 1) {
            result += "";
        }
        if (smsSign == 1) {
            result += "";
        }
        // When nothing was added, the sign text is cleared and the sign-in entry hidden; otherwise
        // the summary is shown.
        if (result.equals("")) {
            signText.setText("");
            signEnterText.setVisibility(View.GONE);
        } else {
            signText.setText(("" + result));
        }

        useTimeText.setText(("" + orderDetail.use_time));
        // orderMoneyText is written again below with amount_payable, and that later value is what
        // stays.
        orderMoneyText.setText("" + orderDetail.order_amount);

        orderNotesText.setText("" + orderDetail.order_remark);
        createTimeText.setText(orderDetail.create_time);
        truckTypeText.setText(orderDetail.truck_type);
        orderNoText.setText(orderDetail.order_no);
        useTimeText.setText(orderDetail.use_time);
        createTimeText.setText(orderDetail.create_time);
        payTimeText.setText(orderDetail.payment_time);
        paymentTypeText.setText(orderDetail.payment_type);
        deliverymanText.setText(orderDetail.provider_name);
        providerMobile = orderDetail.provider_mobile;

        // Each fee row is shown only when its value is not the exact string "0.00". This is a text
        // comparison, so "0" or "0.0" would still show the row, and rows for "0.00" keep their
        // layout visibility.
        if (!orderDetail.range_init_price.equals("0.00")) {
            qibuLayout.setVisibility(View.VISIBLE);
            qibuText.setText(("" + orderDetail.range_init_text + ")"));
            qibuPriceText.setText("" + orderDetail.range_init_price);
        }
        if (!orderDetail.km_price.equals("0.00")) {
            lichengLayout.setVisibility(View.VISIBLE);
            lichengText.setText(("(" + orderDetail.km_price_text + ")"));
            lichengPriceText.setText("" + orderDetail.km_price);
        }
        if (!orderDetail.premium_price.equals("0.00")) {
            premiumLayout.setVisibility(View.VISIBLE);
            premiumPriceText.setText("" + orderDetail.premium_price);
            premiumText.setText(("(" + orderDetail.premium_type_text + ")"));
        }
        if (!orderDetail.card_price.equals("0.00")) {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText("" + orderDetail.card_price);
        }
        if (!orderDetail.total_fee.equals("0.00")) {
            feeLayout.setVisibility(View.VISIBLE);
            feeText.setText("" + orderDetail.total_fee);
        }

        // This final write decides the amount shown, replacing the order_amount set earlier.
        orderMoneyText.setText("" + orderDetail.amount_payable);
        //订单照片
        String orderPhotoStrings = jsonObject.optString("order_img_ids");
        // Order photos come from the raw "order_img_ids" string. Only the exact text "[]" hides
        // the row; anything else is parsed by fastjson into UploadPhoto entries.
        if (orderPhotoStrings.equals("[]")) {
            orderPhotoLayout.setVisibility(View.GONE);
        } else {
            List<UploadPhoto> orderPhoto = JSON.parseArray(jsonObject.optString("order_img_ids"), UploadPhoto.class);
            orderPhotos.addAll(orderPhoto);
            // Fills thumbnails by count, making extra ones visible as needed: one photo fills only
            // the first, two reveal and fill the second, three reveal all. With four or more, none
            // of the branches loads an image.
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

        //签收照片
        String signedPhotoString = jsonObject.optString("photo_signing_img_ids");

        // Signed photos follow the same rule: exact "[]" hides the section, otherwise the first
        // parsed photo is loaded into the single signed thumbnail.
        if (signedPhotoString.equals("[]")) {
            signedLayout.setVisibility(View.GONE);
        } else {
            List<UploadPhoto> signedPhoto = JSON.parseArray(jsonObject.optString("photo_signing_img_ids"), UploadPhoto.class);
            signedPhotos.addAll(signedPhoto);
            ImageLoaderUtils.displayImageWithPlaceholder(signedPhotos.get(0).url, signedPhotoView, this, R.drawable.personal_center_gr);
        }

        //标题
        if (pageTitle != null) {
            bizNameText.setText(pageTitle);
        }

        paymentTypeText.setText(orderDetail.payment_type);
        try {
            // Each location is a JSON array with longitude at index 0 and latitude at index 1, so
            // "[116.4, 39.9]" becomes LatLonPoint(39.9, 116.4).
            JSONArray start_location = new JSONArray(orderDetail.start_location);
            JSONArray end_location = new JSONArray(orderDetail.end_location);

            startPoint = new LatLonPoint(start_location.getDouble(1), start_location.getDouble(0));
            endPoint = new LatLonPoint(end_location.getDouble(1), end_location.getDouble(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Mode 3 requests a driving route; the result arrives later in onDriveRouteSearched.
        searchRoute(3, 0, startPoint, endPoint);


        // A cancelled order hides the provider and evaluation rows, shows the cancel background
        // and moves the step bar to 2 % 3 = 2, the last of its three steps.
        if (orderStatus == 3) {
            providerLayout.setVisibility(View.GONE);
            firstHintText.setText("");
            secondHintText.setText("");

            unevaluatedLayout.setVisibility(View.GONE);

            cancelStepTimes[0] = orderDetail.create_time;
            cancelStepTimes[1] = orderDetail.payment_time;
            cancelStepTimes[2] = orderDetail.cancel_time;


            stepsView.setCurrentStep(2 % cancelStepTexts.length, false);
            stepsView.setStepTexts(cancelStepTexts);
            stepsView.setStepTimes(cancelStepTimes);
            stepsView.refreshSteps();
            signedLayout.setVisibility(View.GONE);

            againText.setText("");
            taskStatusLayout.setBackgroundResource(R.drawable.trucks_illus_bg_cancle);

        } else {
            // Slots 1 and 2 both take robbed_time through a chained assignment before the bar is
            // advanced by truck_status.
            normalStepTimes[0] = orderDetail.create_time;
            normalStepTimes[2] = normalStepTimes[1] = orderDetail.robbed_time;
            normalStepTimes[3] = orderDetail.finish_time;

            updateStepsView(orderDetail.truck_status);

            // can_evaluate equal to "1" shows the evaluate prompt; any other value shows the
            // stored evaluation instead, with eval_star parsed as a float for the star bar.
            if (orderDetail.can_evaluate.equals("1")) {
                //可以评价
                unevaluatedLayout.setVisibility(View.VISIBLE);
                evaluatedLayout.setVisibility(View.GONE);
                if (orderStatus == 4) {

                }
            } else {
                //已评价
                unevaluatedLayout.setVisibility(View.GONE);
                evaluatedLayout.setVisibility(View.VISIBLE);
                ratingBar.setStar(Float.valueOf(orderDetail.evaluate.eval_star));
                evaluateCommentText.setText(orderDetail.evaluate.eval_content);
            }
        }


    }

    /**
     * 根据货车状态更新步骤条，状态为"5"或"6"时显示到最后一步
     *
     * @param workStatus
     */
    private void updateStepsView(String workStatus) {
        // Moves the normal step bar to its last step, 3 % 4 = 3, for status "5" (flag false) or
        // "6" (flag true). Null, empty or any other status leaves the bar at the first step set in
        // initData.
        if (workStatus == null || TextUtils.isEmpty(workStatus)) {
            return ;
        }

        if (workStatus.equals("5")) {
            stepsView.setCurrentStep(3 % normalStepTexts.length, false);
            stepsView.setStepTexts(normalStepTexts);
            stepsView.setStepTimes(normalStepTimes);
            stepsView.refreshSteps();
        }

        if (workStatus.equals("6")) {
            stepsView.setCurrentStep(3 % normalStepTexts.length, true);
            stepsView.setStepTexts(normalStepTexts);
            stepsView.setStepTimes(normalStepTimes);
            stepsView.refreshSteps();
        }
    }

    /**
     * Shows the spinner and starts an asynchronous route query from start to end. Only mode 3
     * (driving) sends a query, and a null start point shows a toast and returns before the
     * spinner. Needs orderDetail to be set.
     */
    public void searchRoute(int mode, int routeType, LatLonPoint start, LatLonPoint end) {
        if (start == null) {
            ToastUtils.showShortToast(context, "定位中，稍后再试...");
            return;
        }
        if (end == null) {
            ToastUtils.showShortToast(context, "");
        }
        showProgressDialog();
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
        if (mode == 3) {
            // Uses drive mode 19 when the order's strategy is 1 and 13 otherwise, with no
            // waypoints or avoid areas.
            RouteSearch.DriveRouteQuery driveRouteQuery =new RouteSearch.DriveRouteQuery(fromAndTo, orderDetail.strategy == 1 ? 19
                    : 13, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(driveRouteQuery);// 异步路径规划驾车模式查询
        }
    }

    /**
     * 显示进度框
     */
    private void showProgressDialog() {
        // Skipped while the activity is finishing. The single ProgressDialog is created once and
        // reused on later calls.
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
     * 隐藏进度框
     */
    private void hideProgressDialog() {
        // Safe to call before any spinner was created; it only dismisses an existing instance.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onOrderDetailLoaded(JSONObject jsonObject) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // fastjson maps the reply onto the bean, and the raw JSONObject is also passed along
        // because fillOrderDetail reads the photo arrays as raw strings.
        orderDetail = JSON.parseObject(jsonObject.toString(), TrucksOrderDetailBean.class);
        fillOrderDetail(jsonObject);
    }

    @Override
    public void onLoadFailed(String message) {

    }

    @Override
    public void onCancelSuccess(String text) {
        // Clears any delete progress, tells the order list to refresh with event 2012 only if that
        // screen is open, shows the server's text, and then leaves the screen.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        if (App.helper.hasActivity(OrderIndexActivity.class)) {
            EventBus.getDefault().post(new MessageEvent(2012));
        }
        ToastUtils.showShortToast(this, text);
        if (enterType == 1) {
            // When entered from the legwork flow, that screen is closed too, so the user does not
            // land back on it.
            App.helper.finishActivity(LegworkActivity.class);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Dials directly when CALL_PHONE is already granted. Otherwise it saves the number in
     * serviceTel and asks for the permission with request code 0; an empty number only shows a
     * toast.
     */
    private void callPhone(String tel) {
        if(TextUtils.isEmpty(tel)){
            ToastUtils.showShortToast(this,"获取联系方式失败!");
        }else if (PermissionDialog
                .hasPermission(this, "android.permission.CALL_PHONE")) {
            Intent phone_intent = new Intent();
            phone_intent.setAction(Intent.ACTION_CALL);
            phone_intent.setData(Uri.parse("" + tel));
            startActivity(phone_intent);
        } else {
            serviceTel = tel;
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CALL_PHONE"}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                // Request code 0 matches callPhone; when granted, the saved number is dialled, and
                // when denied, a toast points the user to settings.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(serviceTel);
                } else {
                    ToastUtils.showShortToast(this, "请到设置中开启通话权限");
                }
                break;
            }
        }
    }

    /**
     * Builds a wrap-content popup with the given items and shows it anchored to the top bar;
     * selections go to the listener with the item text and index.
     */
    private void showListMenu(OrderPopupWindow.SelectListener selectListener, String... menu) {
        OrderPopupWindow popupWindow = new OrderPopupWindow(
                this, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, selectListener);
        popupWindow.addItems(menu);
        popupWindow.showAt(topLayout);
    }

    /**
     * Dismissed by the tv_btn_evaluate branch of onClick.
     */
    private ActDialog dialog;

    private void showServiceDialog() {
        // Reads the service number from preferences into serviceTel, shows it in a confirm dialog,
        // and dials it through callPhone when the right button is pressed.
        serviceTel = AppUtils.prefsHelper.getString("service_tel", "");
        new OrderMessageDialog(this, getString(R.string.service_phone) + serviceTel, getString(R.string.cancel),
                getString(R.string.sure), new OrderMessageDialog.ButtonListener() {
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
     * 事件码为2008时重新加载订单详情
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        // Delivered on the main thread; code 2008 shows the progress and reloads the detail, so
        // every view is filled again through onOrderDetailLoaded.
        if (2008 == event.getStateCode()) {
            Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
            orderPresenter.loadTruckDetail(orderId);
        }
    }

}
