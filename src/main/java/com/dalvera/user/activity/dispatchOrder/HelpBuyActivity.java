/*
 * Places a buy-for-me errand order. It collects what to buy, the purchase point, the delivery
 * contact and address, weight and volume, a coupon, a tip, a delivery time and up to three photos,
 * then creates the order and opens a pay dialog with three pay types. Almost every input change
 * ends in requestDeliveryRange, which asks the server for distance, price and arrival estimate and
 * writes serviceFee, mileageMoney and the payable text that later checks and the order bean read.
 * The delivery side is filled from business info, else from the user's default address, else from
 * a fresh location fix. loadOrderCopy can overwrite it when its copy request succeeds. Photos are
 * resized, rotated from EXIF, shown in three fixed slots and uploaded through an OSS client built
 * once a token reply reaches onJsonSuccess, and the returned ids collect in imageList; sub-screens
 * report through onActivityResult and payment outcomes arrive via a broadcast receiver, EventBus
 * and pay callbacks.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.LocationSource;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvera.user.R;
import com.dalvera.user.activity.ActivityPhoto;
import com.dalvera.user.activity.GalraNix.GalraNixMyCouponActivity;
import com.dalvera.user.activity.EditAddressActivity;
import com.dalvera.user.activity.GetAddressActivity;
import com.dalvera.user.activity.GetLocationActivity;
import com.dalvera.user.activity.Html_Text_Activity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.PhoneBook;
import com.dalvera.user.activity.PriceDetailActivity;
import com.dalvera.user.activity.RewardActivity;
import com.dalvera.user.activity.SetObjectActivity;
import com.dalvera.user.adapter.HelpBuyAdapter;
import com.dalvera.user.adapter.HelpBuyTypeAdapter;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.GalraNixBussinessInfo;
import com.dalvera.user.bean.CityMessageBean;
import com.dalvera.user.bean.DefaultAddressBean;
import com.dalvera.user.bean.HelpBuyCreateOrderBean;
import com.dalvera.user.bean.HelpBuyIndexBean;
import com.dalvera.user.bean.HelpBuyOrderDetailBean;
import com.dalvera.user.bean.HelpMBuyBean;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.customizedialog.ApplyPermissionDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PremiumPriceDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.customizedialog.SelectPhotoDialog;
import com.dalvera.user.mvp.view.HelpBuyView;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.BitmapEncoder;
import com.dalvera.user.utils.BitmapUtils;
import com.dalvera.user.utils.ClickFilter;
import com.dalvera.user.utils.DecimalFormatter;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.OssUploader;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.StorageUtils;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.callback.GenericCallback;
import app.callback.JsonCallback;
import app.callback.LocationCallback;
import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.presenter.HelpBuyPresenter;
import app.presenter.HelpBuyPresenter2;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
import org.litepal.LitePal;

/**
 * Besides the screen itself, the class serves as HelpBuyView for both presenters, as click
 * listener for both category adapters and as JsonCallback, whose onJsonSuccess reads temporary OSS
 * credentials and whose onJsonResult appends an uploaded image id.
 */
public class HelpBuyActivity extends BaseActivity implements HelpBuyView, View.OnClickListener,
        HelpBuyTypeAdapter.CategoryClickListener, HelpBuyAdapter.OnHelpBuyTypeClickListener, JsonCallback {
    private TextView nearHelpTab, appointHelpTab;
    private LinearLayout addressHelpLayout, defaultAddressLayout, nearHelpLayout, appointHelpLayout;
    private RelativeLayout setObjectLayout, couponLayout, feeLayout, receiveAddressLayout;
    private EditText goodsEdit;
    private TextView timeText, distanceText, estimateText, addressHelpText, priceDetailText, weightBulkText, receiveAddressText, receiveNameText,
            receiveMobileText, needPayText, couponText, confirmButton, feeText, titleText, rightText, takePhotoText,
            deleteImage1, deleteImage2, deleteImage3;
    private RecyclerView cateRecyclerView;
    private HelpBuyPresenter2 helpBuyPresenter;
    private HelpBuyTypeAdapter cateAdapter;
    private List<HelpMBuyBean.HelpBuyCate> cateList;
    private HelpMBuyBean helpBuyBean;
    private AMapLocationUtils locationUtils;
    private HelpBuyCreateOrderBean createOrderBean;
    private IWXAPI wxApi;
    private SelectPayDialog payDialog;
    private PremiumPriceDialog premiumPriceDialog;
    private CityMessageBean cityMessage;
    /**
     * All these strings start non-null except couponCardPrice, which stays null until the first
     * successful quote and is sent as card_price. cardId and cardMoney of "0" mean no coupon, and
     * every route or weight change puts them back to "0" before re-quoting.
     */
    private String startLinkman = "", startLocation = "", startAddress = "", startMobile = "", receiveName = "", receiveMobile = "",
            endLocation = "", weight = "", bulk = "", weightPrice = "", bulkPrice = "", cardId = "0", cardMoney = "0",
            endAddress = "", endSubAddress = "", orderImgIds = "", couponCardPrice;
    private Map<String, String> paramsMap;
    private View titleBar, backButton, dividerLine;
    /**
     * mileageMoney and distance both come from the latest quote; mileageMoney is passed to
     * RewardActivity when the tip screen opens.
     */
    private double mileageMoney, distance;
    ApplyPermissionDialog permissionDialog;
    /**
     * initialPosition is the "position" extra, -1 when absent, and any non-negative value must be
     * a valid index into whichever category list loads. imageCount is the next free photo slot,
     * from 1 to 4, where 4 means all three slots are in use.
     */
    private int initialPosition, imageCount = 1;
    /**
     * timeSelected is set true in initData, so the confirm check passes with the default time.
     * timePicked stops onStart from overwriting a time the user chose. couponPending tells the
     * next successful quote to copy card_price into cardMoney.
     */
    private boolean timeSelected, timePicked, couponPending = false;
    private SelectPhotoDialog photoDialog;
    /**
     * Keyed by list position; a category tap stores the tapped item's name here.
     */
    private Map<Integer, String> selectedCates = new HashMap<>();
    private ImageView image1, image2, image3, zdImage;
    private File photoFile = null;
    private Uri photoUri;
    private Bitmap pickedBitmap;
    private LinearLayout receivePhotoLayout;
    private String orderNo = "";
    /**
     * Local file path shown in each slot, handed to the preview screen when that slot is tapped.
     */
    private String imagePath1 = "", imagePath2 = "", imagePath3 = "";
    private GalraNixBussinessInfo bizInfo;
    private String intentOrderNo = "";
    private HelpBuyOrderDetailBean orderDetail;
    private List<HelpBuyIndexBean> indexList = new ArrayList<>();
    private HelpBuyAdapter indexAdapter;
    /**
     * Filled from the token response each time the credential provider is asked for a token.
     */
    private String accessKeyId, accessKeySecret, securityToken, tokenExpiration;
    private OSS ossClient = null;
    private OSSCredentialProvider credentialProvider = null;
    private ClientConfiguration ossConfig = null;
    private String ossEndpoint = "oss-cn-shenzhen.aliyuncs.com";
    /**
     * compressedImagePath is the last file produced by the photo steps; onJsonSuccess uploads this
     * path when an upload is pending.
     */
    private String ossKeyPrefix = "", compressedImagePath = "";
    /**
     * Set by addPickedImage when no OSS client exists yet, so the next token reply uploads the
     * waiting picture. onJsonSuccess then leaves it true, so every later token reply uploads
     * compressedImagePath again.
     */
    private boolean ossReady = false;
    /**
     * Object key built from the most recently picked file path.
     */
    private String uploadTaskId = "";
    private String uploadedImageData = "0";
    /**
     * Server ids of uploaded photos in upload order, each stored with a trailing comma so confirm
     * can join them by plain concatenation.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Set when slot 3 is deleted while three ids are stored, so a later delete of slot 2 removes
     * the last entry instead of the first.
     */
    private Boolean removeLastImage2 = false;
    private PayReq payReq;
    private ProjectLocation projectLocation;
    private HelpBuyPresenter payPresenter;
    private SwipeBackLayout mSwipeBackLayout;
    /**
     * firstFee is the tip returned by RewardActivity, and firstFeeText is its formatted form.
     * firstFeeText stays "0" until a tip is set, and requestDeliveryRange and the coupon total
     * test it before adding or subtracting it.
     */
    private double firstFee = 0.00;
    private String firstFeeText = "0";
    private String cityName = "", userAddress = "";
    /**
     * True in nearby mode, where the start point is set to the delivery point and no purchase
     * address is asked; the appoint tab sets it false.
     */
    private boolean useCurrentLocation = true;
    private OssUploader ossUploader;
    /**
     * Holds the quote's price. Tab switches and address picks set it to 0 until the next quote,
     * and its value is sent as service_price and checked in startWxPay.
     */
    private double serviceFee = 0.00;
    /**
     * The receiver handles only broadcasts with this action; registerPayReceiver registers it with
     * this filter.
     */
    private String payResultAction = "DISPATCH_ORDER_WX";
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            // Defaults to false, so a broadcast without the extra is treated as a failed payment.
            final boolean payResult = intent.getBooleanExtra("paysuccess", false);
            if (action.equals(payResultAction)) {
                // After 500 ms a failed payment opens the wait-pay order list and closes this
                // screen; a successful one does nothing here.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!payResult) {
                            Intent intent1 = new Intent(HelpBuyActivity.this, OrderIndexActivity.class);
                            intent1.putExtra("WaitPay", "wait_pay");
                            startActivity(intent1);
                            finish();
                        }
                    }
                }, 500);
            }
        }
    };

    @Override
    protected int getLayoutID() {
        return R.layout.activity_help_buy_new;
    }

    @Override
    protected void initData() {
        photoDialog = new SelectPhotoDialog(this);
        paramsMap = new LinkedHashMap<>();
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("");
        titleText.setText("");
        // -1 when the extra is missing, which skips preselection in both category paths.
        initialPosition = getIntent().getIntExtra("position", -1);
        loadBizInfo();
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener, String errorText) {
                // One fix is enough, so updates stop at once; the fix is turned into a "[lng,lat]"
                // string for the geocode request.
                locationUtils.stopLocation();
                String startPoint = "[" + location.getLongitude() + "," + location.getLatitude() + "]";
                reverseGeocode(startPoint);
                // Categories cached in LitePal are used when any exist. Only an empty table
                // triggers a server load, which is passed endLocation as it stands when the fix
                // arrives, and renders through renderCates.
                indexList = LitePal.findAll(HelpBuyIndexBean.class);
                if (indexList.size() > 0) {
                    if (initialPosition >= 0) {
                        // Preselects the requested category, makes it the "type" parameter and
                        // copies its name into the goods field.
                        indexList.get(initialPosition).isSelect = true;
                        paramsMap.put("type", indexList.get(initialPosition).name);
                        goodsEdit.setText(indexList.get(initialPosition).name);
                    }
                    indexAdapter = new HelpBuyAdapter(HelpBuyActivity.this, indexList);
                    indexAdapter.setTypeClickListener(HelpBuyActivity.this);
                    cateRecyclerView.setAdapter(indexAdapter);
                } else {
                    helpBuyPresenter.loadHelpBuyData(new GenericCallback<HelpMBuyBean>() {
                        @Override
                        public void onError(String errorMessage) {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            ToastUtils.showShortToast(HelpBuyActivity.this, errorMessage);
                        }

                        @Override
                        public void onSuccess(HelpMBuyBean data, String message) {
                            helpBuyBean = data;
                            renderCates(data);
                        }
                    }, endLocation);
                }
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String date) {
            }

            @Override
            public void onError(String errorMessage) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(HelpBuyActivity.this, errorMessage);
            }
        });
        // mileageMoney is seeded from serviceFee, still 0.00 here, until a quote replaces it.
        timeSelected = true;
        mileageMoney = serviceFee;
        intentOrderNo = getIntent().getStringExtra("order_no");
        // intentOrderNo is null when no order_no extra was given; loadOrderCopy posts it anyway
        // and acts only on a "0" reply code.
        loadOrderCopy(intentOrderNo);
        ossUploader = new OssUploader(this);
    }

    @Override
    protected void initView() {
        App.helper.addActivity(this);
        // EventBus throws if the same subscriber registers twice, so registration is guarded;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setStatusBar(getResources().getColor(R.color.text_space));
        // Registered here and unregistered in onDestroy, so the pair must stay balanced.
        registerPayReceiver();
        setSwipeBackEnable(false);
        mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        locationUtils = new AMapLocationUtils(this.getApplicationContext());
        createOrderBean = new HelpBuyCreateOrderBean();
        titleBar = findViewById(R.id.title_all);
        backButton = titleBar.findViewById(R.id.btn_back);
        titleText = titleBar.findViewById(R.id.top_title);
        rightText = titleBar.findViewById(R.id.top_right);
        cateRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        ((SimpleItemAnimator) cateRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        cateRecyclerView.setItemAnimator(null);
        cateRecyclerView.setLayoutManager(linearLayoutManager);
        goodsEdit = findViewById(R.id.tv_whatbuy_help);
        nearHelpTab = findViewById(R.id.rb_near_help);
        appointHelpTab = findViewById(R.id.rb_appoint_help);
        nearHelpLayout = findViewById(R.id.ll_near_help);
        appointHelpLayout = findViewById(R.id.ll_appoint_help);
        estimateText = findViewById(R.id.tv_estimate);
        addressHelpText = findViewById(R.id.tv_address_help);
        timeText = findViewById(R.id.tv_time_help);
        dividerLine = findViewById(R.id.view_line);
        zdImage = findViewById(R.id.view_zd);
        addressHelpLayout = findViewById(R.id.ll_address_help);
        defaultAddressLayout = findViewById(R.id.ll_default);
        weightBulkText = findViewById(R.id.tv_wb);
        setObjectLayout = findViewById(R.id.ll_set_object);
        couponLayout = findViewById(R.id.ll_coupon);
        couponText = findViewById(R.id.tv_coupon);
        feeLayout = findViewById(R.id.ll_fee);
        feeText = findViewById(R.id.tv_fee);
        priceDetailText = findViewById(R.id.tv_price_detail);
        needPayText = findViewById(R.id.tv_needpay_help);
        confirmButton = findViewById(R.id.tv_confirm_help);
        receiveAddressText = findViewById(R.id.tv_receive_address);
        receiveNameText = findViewById(R.id.tv_receive_name);
        receiveMobileText = findViewById(R.id.tv_receive_mobile);
        receiveAddressLayout = findViewById(R.id.ll_receive_address);
        distanceText = findViewById(R.id.tv_distance);
        takePhotoText = findViewById(R.id.take_photo);
        image1 = findViewById(R.id.img_1);
        image2 = findViewById(R.id.img_2);
        image3 = findViewById(R.id.img_3);
        deleteImage1 = findViewById(R.id.del_1);
        deleteImage2 = findViewById(R.id.del_2);
        deleteImage3 = findViewById(R.id.del_3);
        receivePhotoLayout = findViewById(R.id.ll_receive_photo);
        zdImage.setVisibility(View.GONE);
        helpBuyPresenter = new HelpBuyPresenter2(this);
        // The WeChat API object created here is the one startWxPay sends pay requests through.
        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.registerApp("");
        payDialog = new SelectPayDialog(this);
        payPresenter = new HelpBuyPresenter(this);
        // The premium and pay dialogs must exist before listener runs, because listener wires
        // their inner views.
        premiumPriceDialog = new PremiumPriceDialog(this);
    }

    @Override
    protected void listener() {
        // Every control, including views inside the photo, premium and pay dialogs, routes to
        // onClick, which dispatches on view id.
        confirmButton.setOnClickListener(this);
        timeText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nearHelpTab.setOnClickListener(this);
        appointHelpTab.setOnClickListener(this);
        addressHelpLayout.setOnClickListener(this);
        receiveAddressLayout.setOnClickListener(this);
        defaultAddressLayout.setOnClickListener(this);
        setObjectLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        feeLayout.setOnClickListener(this);
        priceDetailText.setOnClickListener(this);
        takePhotoText.setOnClickListener(this);
        deleteImage1.setOnClickListener(this);
        deleteImage2.setOnClickListener(this);
        deleteImage3.setOnClickListener(this);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        premiumPriceDialog.noText.setOnClickListener(this);
        premiumPriceDialog.yesText.setOnClickListener(this);
        payDialog.balanceLayout.setOnClickListener(this);
        payDialog.alipayLayout.setOnClickListener(this);
        payDialog.cancelText.setOnClickListener(this);
        payDialog.wechatLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }
        }

        try {
            // Reply from GetAddressActivity opened with request 31. It replaces the delivery
            // contact and point, clears the coupon and fee, and re-quotes.
            if (31 == requestCode && resultCode == 12345) {
                if (data != null) {
                    data.getIntExtra("addr_id", 0);
                    receiveName = data.getStringExtra("receive_name");
                    receiveMobile = data.getStringExtra("receive_mobile");
                    projectLocation = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
                    endAddress = projectLocation.address;
                    endSubAddress = projectLocation.sub_address;
                    // Stored as "[lng,lat]", the string sent to the range API as end_location.
                    endLocation = "[" + projectLocation.lng + "," + projectLocation.lat + "]";
                    receiveAddressText.setText(endAddress);
                    receiveMobileText.setText(receiveMobile);
                    receiveNameText.setText(receiveName);
                    // Fee and coupon are cleared because the quoted price and card price depend on
                    // the route.
                    serviceFee = 0;
                    cardId = "0";
                    cardMoney = "0";
                    couponText.setText("");
                    couponText.setTextColor(Color.parseColor(""));
                    if (useCurrentLocation) {
                        // In nearby mode the assignment inside the argument first copies
                        // endLocation into startLocation, so both ends of the quote are the
                        // delivery point.
                        requestDeliveryRange(startLocation = endLocation, endLocation, weight, bulk, cardId, firstFeeText);
                    } else {
                        requestDeliveryRange(startLocation, endLocation, weight, bulk, cardId, firstFeeText);
                    }
                }
            } else if (requestCode == 3003 && resultCode == 3004) {
                // Tip from RewardActivity. With serviceFee 12.5 and a tip of 5, the sum 17.5 is
                // formatted into the payable text; with serviceFee 0 only the tip text is shown.
                firstFee = data.getDoubleExtra("money", 0);
                firstFeeText = DecimalFormatter.formatTwoDecimals(firstFee + "");
                if (serviceFee != 0) {
                    Double totalFee = serviceFee + firstFee;
                    needPayText.setText(DecimalFormatter.formatTwoDecimals(totalFee + ""));
                } else {
                    needPayText.setText(firstFeeText);
                }
                feeText.setText("" + firstFeeText);
            } else if (resultCode == 2020 && data != null) {
                endAddress = data.getStringExtra("selected_address");
                endLocation = data.getStringExtra("selected_location");
                receiveName = data.getStringExtra("selected_name");
                receiveMobile = data.getStringExtra("selected_mobile");
                endSubAddress = data.getStringExtra("selected_sub_address");
                // The address is shown as address plus "-" plus sub-address, the same form
                // loadBizInfo and loadDefaultAddress build.
                endAddress = endAddress + "-" + endSubAddress;
                receiveAddressText.setText(endAddress);
                receiveMobileText.setText(receiveMobile);
                receiveNameText.setText(receiveName);
                cardId = "0";
                cardMoney = "0";
                couponText.setText("");
                couponText.setTextColor(Color.parseColor(""));
                if (useCurrentLocation) {
                    requestDeliveryRange(startLocation = endLocation, endLocation, weight, bulk, cardId, firstFeeText);
                } else {
                    requestDeliveryRange(startLocation, endLocation, weight, bulk, cardId, firstFeeText);
                }
            } else if (resultCode == 2001 && data != null) {
                ProjectLocation location = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
                // Purchase point from GetLocationActivity: the location string is built lat first
                // through AppUtils, and the shown text is POI name followed by address.
                startLocation = AppUtils.formatLatLngJson("" + location.lat, "" + location.lng);
                startAddress = location.poiname + location.address;
                addressHelpText.setText(startAddress);
                cardId = "0";
                cardMoney = "0";
                couponText.setText("");
                couponText.setTextColor(Color.parseColor(""));
                requestDeliveryRange(startLocation, endLocation, weight, bulk, cardId, firstFeeText);
            } else if (resultCode == 2018 && data != null) {
                weight = data.getStringExtra("weight");
                bulk = data.getStringExtra("bulk");
                // weightPrice and bulkPrice hold the raw weight and volume only until the next
                // successful quote writes weight_price and bulkd_price over them.
                weightPrice = data.getStringExtra("weight");
                bulkPrice = data.getStringExtra("bulk");
                weightBulkText.setText("" + weight + "" + bulk + "");
                cardId = "0";
                cardMoney = "0";
                couponText.setText("");
                couponText.setTextColor(Color.parseColor(""));
                requestDeliveryRange(startLocation, endLocation, weight, bulk, cardId, firstFeeText);
            } else if (resultCode == 2015 && data != null) {
                cardId = data.getStringExtra("card_id");
                cardMoney = data.getStringExtra("card_money");
                couponPending = false;
                // A card id other than "0" shows the chosen amount and sets couponPending, so the
                // re-quote replaces cardMoney with the server's card_price. Choosing no card
                // resets the label and cardMoney.
                if (!cardId.equals("0")) {
                    couponText.setText("" + cardMoney + "");
                    couponText.setTextColor(Color.RED);
                    couponPending = true;
                } else {
                    couponText.setText("");
                    couponText.setTextColor(Color.parseColor(""));
                    cardMoney = "0";
                }
                if (useCurrentLocation) {
                    requestDeliveryRange(startLocation = endLocation, endLocation, weight, bulk, cardId, firstFeeText);
                } else {
                    requestDeliveryRange(startLocation, endLocation, weight, bulk, cardId, firstFeeText);
                }
            } else if (requestCode == 23 && resultCode == RESULT_OK) {
                Intent intent = new Intent(this, ActivityPhoto.class);
                // A content Uri, the FileProvider case on API 24 and later, has no usable path, so
                // the file's own path is sent. A file Uri gives its path directly. Either way the
                // image goes to ActivityPhoto under request 7.
                if (photoUri.getScheme() != null && "content".equalsIgnoreCase(photoUri.getScheme())) {
                    intent.putExtra("path", photoFile.getAbsolutePath());
                } else {
                    intent.putExtra("path", photoUri.getPath());
                }
                startActivityForResult(intent, 7);
            } else if (requestCode == 7 && resultCode == RESULT_OK) {
                if (data != null) {
                    String path = data.getStringExtra("path");
                    // Decodes through BitmapUtils with bounds 1440 and 900. The bitmap is then
                    // rotated by the degrees in the file's EXIF orientation, because decoding a
                    // bitmap does not apply that tag.
                    Bitmap bm = BitmapUtils.decodeSampledBitmap(HelpBuyActivity.this, path, 1440, 900);
                    int degree = readPicCurDegree(path);
                    pickedBitmap = rotaingImageView(degree, bm);
                    String str = BitmapEncoder.encodeBitmapToBase64(pickedBitmap);
                    String image = "data:image/png;base64," + str;
                    // The rotated bitmap is written to a new file whose path becomes
                    // compressedImagePath and fills the next slot.
                    compressedImagePath = BitmapUtils.saveBitmapToFile(HelpBuyActivity.this, pickedBitmap);
                    addPickedImage(compressedImagePath, pickedBitmap, imageCount);
                }
            } else if (requestCode == 17 && resultCode == RESULT_OK) {
                if (data != null) {
                    // A gallery pick is turned into a file path and sent through the same
                    // ActivityPhoto step as a camera shot.
                    compressedImagePath = BitmapUtils.getPathFromUri(this, data.getData());
                    Intent intent = new Intent(this, ActivityPhoto.class);
                    intent.putExtra("path", compressedImagePath);
                    startActivityForResult(intent, 7);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen as usual; LegworkActivity is then started, so back always
        // lands there.
        super.onBackPressed();
        Intent intent = new Intent(this, LegworkActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // One Intent is created up front and filled by whichever branch navigates.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.take_photo:
                // imageCount above 3 means all three slots are in use.
                if (imageCount > 3) {
                    ToastUtils.showShortToast(HelpBuyActivity.this, "只能上传3张图片");
                    return;
                }
                // Without camera permission it asks with request code 6 and shows an explanation
                // dialog, which onRequestPermissionsResult dismisses. With permission it shows the
                // photo dialog with only camera and cancel wired and the album button hidden.
                if (!PermissionDialog.hasPermission(HelpBuyActivity.this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(HelpBuyActivity.this, new String[]{Manifest.permission.CAMERA}, 6);
                    String msgContent = getString(R.string.apply_permission2);
                    permissionDialog = new ApplyPermissionDialog(HelpBuyActivity.this, true, msgContent);
                    permissionDialog.showDialog();
                } else {
                    photoDialog.show();
                    photoDialog.cancelButton.setOnClickListener(this);
                    photoDialog.takePhotoButton.setOnClickListener(this);
                    photoDialog.albumButton.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_qx:
                photoDialog.dismiss();
                break;
            case R.id.btn_pz:
                photoDialog.dismiss();
                // Camera and storage permission are checked one at a time, both under code 6. A
                // grant does not resume the capture, so the user taps again.
                if (!PermissionDialog.hasPermission(HelpBuyActivity.this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(HelpBuyActivity.this, new String[]{Manifest.permission.CAMERA}, 6);
                } else if (!PermissionDialog.hasPermission(HelpBuyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(HelpBuyActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                } else {
                    takePhoto();
                }
                break;
            case R.id.btn_xc:
                photoDialog.dismiss();
                // The album path asks with code 7, which onRequestPermissionsResult hands to
                // super.
                if (!PermissionDialog.hasPermission(HelpBuyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(HelpBuyActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                } else {
                    choosePhoto();
                }
                break;
            case R.id.img_1:
                intent.setClass(this, PhotoPreView.class);
                intent.putExtra("photo", imagePath1);
                startActivity(intent);
                break;
            case R.id.img_2:
                intent.setClass(this, PhotoPreView.class);
                intent.putExtra("photo", imagePath2);
                startActivity(intent);
                break;
            case R.id.img_3:
                intent.setClass(this, PhotoPreView.class);
                intent.putExtra("photo", imagePath3);
                startActivity(intent);
                break;
            case R.id.del_1:
                // Deleting slot 1 always returns imageCount to 1, whether it was 2, 3 or 4, so the
                // next photo refills slot 1.
                if (imageCount == 2) {
                    imageCount -= 1;
                } else if (imageCount == 3) {
                    imageCount -= 2;
                } else if (imageCount == 4) {
                    imageCount -= 3;
                }
                image1.setVisibility(View.GONE);
                deleteImage1.setVisibility(View.GONE);
                if (imageList.size() > 0) {
                    imageList.remove(0);
                }
                if (imageList.size() == 0) {
                    receivePhotoLayout.setVisibility(View.GONE);
                }
                Log.e("HelpBuyActivity", "imgList: " + imageList);
                break;
            case R.id.del_2:
                // Deleting slot 2 brings imageCount back to 2 from 3 or 4; at 2 it is left alone.
                if (imageCount == 3) {
                    imageCount -= 1;
                } else if (imageCount == 4) {
                    imageCount -= 2;
                }

                image2.setVisibility(View.GONE);
                deleteImage2.setVisibility(View.GONE);

                // Which id to drop depends on how many remain. With photos a, b, c, deleting slot
                // 3 leaves [a, b] and sets removeLastImage2, so a delete of slot 2 then removes
                // index 1 (b). If slot 1 went first, [b, c] remains with no flag, and deleting
                // slot 2 removes index 0 (b).
                if (imageList.size() == 1) {
                    imageList.remove(0);
                } else if (imageList.size() == 2) {
                    // the third image was deleted before, so the second one is the last entry
                    if (removeLastImage2) {
                        imageList.remove(1);
                        removeLastImage2 = false;
                    } else {
                        imageList.remove(0);
                    }
                } else if (imageList.size() == 3) {
                    imageList.remove(1);
                }
                if (imageList.size() == 0) {
                    receivePhotoLayout.setVisibility(View.GONE);
                }
                Log.e("HelpBuyActivity", "imgList: " + imageList);
                break;
            case R.id.del_3:
                // Only a full set of three moves imageCount back, from 4 to 3.
                if (imageCount == 4) {
                    imageCount -= 1;
                }
                // The flag is set before the removal, while the list still holds three ids.
                if (imageList.size() == 3) {
                    removeLastImage2 = true;
                }
                image3.setVisibility(View.GONE);
                deleteImage3.setVisibility(View.GONE);
                if (imageList.size() > 0) {
                    imageList.remove(imageList.size() - 1);
                }
                if (imageList.size() == 0) {
                    receivePhotoLayout.setVisibility(View.GONE);
                }
                Log.e("HelpBuyActivity", "imgList: " + imageList);
                break;
            case R.id.et_address_help:
            case R.id.ll_address_help:
                // Opens the purchase-point picker for the current city with type 4; its result is
                // handled by the result-code 2001 branch.
                intent.setClass(this, GetLocationActivity.class);
                intent.putExtra("city", cityName);
                intent.putExtra("type", 4);
                startActivityForResult(intent, 2001);
                break;
            case R.id.ll_default:
                // The default-address editor replies with result code 2020, handled in
                // onActivityResult.
                intent.setClass(this, EditAddressActivity.class);
                startActivityForResult(intent, 2020);
                break;
            case R.id.rb_near_help:
                // Nearby tab: it hides the purchase address, zeroes the fee, sets the start to the
                // delivery point and re-quotes at once.
                addressHelpLayout.setVisibility(View.GONE);
                nearHelpTab.setTextColor(Color.parseColor(""));
                nearHelpLayout.setBackgroundResource(R.drawable.btn_orange_round);
                nearHelpTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.appoint_icon), null, null, null);
                appointHelpTab.setTextColor(Color.parseColor(""));
                appointHelpLayout.setBackgroundResource(R.drawable.btn_gray_round);
                appointHelpTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.nearby_icon), null, null, null);
                zdImage.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
                serviceFee = 0;
                useCurrentLocation = true;
                startLocation = endLocation;
                requestDeliveryRange(startLocation, endLocation, weight, bulk, cardId, firstFeeText);
                break;
            case R.id.rb_appoint_help:
                // Appoint tab: it shows the purchase address, restores the placeholder text that
                // confirm tests to demand a choice, and sets the payable to 0.00. That value
                // blocks the coupon screen until a purchase point is picked and re-quoted through
                // result code 2001.
                addressHelpLayout.setVisibility(View.VISIBLE);
                appointHelpTab.setTextColor(Color.parseColor(""));
                appointHelpLayout.setBackgroundResource(R.drawable.btn_orange_round);
                appointHelpTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.appoint_icon), null, null, null);
                nearHelpTab.setTextColor(Color.parseColor(""));
                nearHelpLayout.setBackgroundResource(R.drawable.btn_gray_round);
                nearHelpTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.nearby_icon), null, null, null);
                estimateText.setText("");
                zdImage.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
                useCurrentLocation = false;
                distanceText.setText("");
                addressHelpText.setText("填写购买地址");
                needPayText.setText("0.00");
                serviceFee = 0;
                // In both modes the buyer contact mirrors the receiver contact.
                startMobile = receiveMobile;
                startLinkman = receiveName;
                break;
            case R.id.ll_receive_address:
                getLActivity();
                // GetAddressActivity gets the current delivery fields and city; its reply goes to
                // the request-31 branch.
                intent = new Intent(this, GetAddressActivity.class);
                intent.putExtra("address", endAddress);
                intent.putExtra("sub_address", endSubAddress);
                intent.putExtra("name", receiveName);
                intent.putExtra("mobile", receiveMobile);
                intent.putExtra("location", endLocation);
                intent.putExtra("city", cityName);
                intent.putExtra("enterType", 0);
                startActivityForResult(intent, 31);
                break;
            case R.id.tv_time_help:
                // Window alpha goes back to fully opaque before the presenter's time picker opens;
                // marking the time as picked stops onStart from resetting it.
                resetWindowAlpha();
                timeSelected = true;
                timePicked = true;
                if (!HelpBuyActivity.this.isFinishing()) {
                    helpBuyPresenter.showTimePicker(this);
                }
                break;
            case R.id.ll_set_object:
                // Weight and volume can be edited only once a quote has filled the distance text.
                String distanceStr = distanceText.getText().toString().trim();
                if (distanceStr.equals("") || distanceStr.equals("")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                intent.setClass(this, SetObjectActivity.class);
                intent.putExtra("weight", weight);
                intent.putExtra("bulk", bulk);
                intent.putExtra("", 0);
                startActivityForResult(intent, 2018);
                break;
            case R.id.ll_coupon:
                // The coupon screen needs a quoted distance and a payable other than "0.00".
                String priceStr = needPayText.getText().toString().trim();
                String startEndAddress = distanceText.getText().toString().trim();
                if (startEndAddress.equals("")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                } else if (priceStr.equals("0.00")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                intent.setClass(this, GalraNixMyCouponActivity.class);
                // The total sent to the coupon screen adds back the current coupon and removes the
                // tip. A payable of 18.00 with cardMoney 3 and a tip of "5.00" sends 18 + 3 − 5 =
                // 16.0.
                if (!cardMoney.equals("")) {
                    priceStr = String.valueOf((Double.parseDouble(priceStr)) + (Double.parseDouble(cardMoney)));
                }
                if (!firstFeeText.equals("0")) {
                    priceStr = String.valueOf((Double.parseDouble(priceStr)) - (Double.parseDouble(firstFeeText)));
                }
                Log.e("HelpBuyActivity", "money: " + priceStr);
                intent.putExtra("total_money", priceStr);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 2015);
                break;
            case R.id.ll_fee:
                String distanceStr2 = distanceText.getText().toString().trim();
                if (distanceStr2.equals("")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                getLActivity();
                // RewardActivity receives the quoted mileage price and current fee; its tip
                // returns as request 3003 with result 3004.
                intent = new Intent(this, RewardActivity.class);
                intent.putExtra("mileageMoney", mileageMoney);
                intent.putExtra("moneys", serviceFee);
                startActivityForResult(intent, 3003);
                break;
            case R.id.tv_price_detail:
                String startEndAddress2 = distanceText.getText().toString().trim();
                if (startEndAddress2.equals("")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                intent.setClass(this, PriceDetailActivity.class);
                // In nearby mode the start is forced to the delivery point before price detail
                // opens; the extras mirror the quote inputs plus coupon and tip.
                if (useCurrentLocation) {
                    startLocation = endLocation;
                }
                intent.putExtra("start_location", startLocation);
                intent.putExtra("end_location", endLocation);
                intent.putExtra("weight", weight);
                intent.putExtra("bulkd", bulk);
                intent.putExtra("card_id", cardId);
                intent.putExtra("", firstFee + "");
                intent.putExtra("card_money", cardMoney);
                intent.putExtra("order_type", "135");
                startActivity(intent);
                break;
            case R.id.tv_confirm_help:
                startMobile = receiveMobile;
                startLinkman = receiveName;
                // The checks run in this order and the first failure shows a toast and stops:
                // repeated fast click, empty goods text, no time, no receiver phone, no purchase
                // address in appoint mode, empty sub-address, no buyer name, no receiver name.
                if (ClickFilter.isFastClick()) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                if (TextUtils.isEmpty(goodsEdit.getText().toString().trim())) {
                    ToastUtils.showShortToast(this, "请输入要购买的商品类型");
                    return;
                }
                if (!timeSelected) {
                    ToastUtils.showShortToast(this, "请选择收货时间");
                    return;
                }
                if (receiveMobileText.getText().toString().trim().equals("")) {
                    ToastUtils.showShortToast(this, "请填写收货人电话");
                    return;
                }
                if (!useCurrentLocation) {
                    String addressHelp = addressHelpText.getText().toString().trim();
                    if (addressHelp.equals("填写购买地址")) {
                        ToastUtils.showShortToast(HelpBuyActivity.this, "请选择购买地址");
                        return;
                    }
                }
                if (TextUtils.isEmpty(endSubAddress)) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                if (startLinkman == null || startLinkman.equals("")) {
                    ToastUtils.showShortToast(this, "没有购买者姓名");
                    return;
                }
                if (receiveName == null || receiveName.equals("")) {
                    ToastUtils.showShortToast(this, "没有收货人姓名");
                    return;
                }
                // A fresh location fix is taken at submit, and the bean is filled and sent only
                // when it arrives; a location error shows a toast and submits nothing.
                locationUtils.requestLocation(new LocationCallback() {
                    @Override
                    public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener, String errorText) {
                        locationUtils.stopLocation();
                        createOrderBean.city_name = cityName;
                        createOrderBean.order_from = "1";
                        createOrderBean.user_mobile = AppUtils.PrefsHelper.getString("mobile", "");
                        createOrderBean.user_location = AppUtils.formatLatLngJson("" + location.getLatitude(), "" + location.getLongitude());
                        createOrderBean.user_address = userAddress;
                        createOrderBean.start_linkman = startLinkman;
                        createOrderBean.start_mobile = startMobile;
                        createOrderBean.end_linkman = receiveName;
                        createOrderBean.end_mobile = receiveMobile;
                        // Both modes send startLocation. Only appoint mode sends the purchase
                        // address text, and nearby mode sends an empty start address.
                        if (useCurrentLocation) {
                            createOrderBean.start_location = startLocation;
                            createOrderBean.start_address = "";
                        } else {
                            createOrderBean.start_location = startLocation;
                            createOrderBean.start_address = addressHelpText.getText().toString();
                        }
                        createOrderBean.end_location = endLocation;
                        createOrderBean.end_address = receiveAddressText.getText().toString();
                        // The time comes from the "order_time" preference written by
                        // getDefaultOrderTime; if it is missing, the current epoch seconds are
                        // sent as a string.
                        createOrderBean.service_time = AppUtils.PrefsHelper.getString("order_time", "" + System.currentTimeMillis() / 1000);
                        createOrderBean.content = goodsEdit.getText().toString();
                        createOrderBean.weight = weight;
                        createOrderBean.weight_price = weightPrice;
                        createOrderBean.bulkd = bulk;
                        createOrderBean.bulkd_price = bulkPrice;
                        createOrderBean.card_id = cardId;
                        createOrderBean.first_fee = firstFee + "";
                        createOrderBean.service_price = serviceFee + "";
                        createOrderBean.card_price = couponCardPrice;
                        // Ids each end in a comma, so they are concatenated and the final comma
                        // dropped: ["11,", "12,"] becomes "11,12," and then "11,12". An empty list
                        // stays empty.
                        orderImgIds = "";
                        for (int i = 0; i < imageList.size(); i++) {
                            orderImgIds = orderImgIds + imageList.get(i);
                        }
                        if (orderImgIds.length() > 0) {
                            orderImgIds = orderImgIds.substring(0, orderImgIds.length() - 1);
                        }
                        Log.e("HelpBuyActivity", "order_img_ids: " + orderImgIds);
                        createOrderBean.order_img_ids = orderImgIds;
                        helpBuyPresenter.createOrder(createOrderBean);
                    }

                    @Override
                    public void onRegeocodeResult(RegeocodeResult regeocodeResult, String date) {
                    }

                    @Override
                    public void onError(String errorMessage) {
                        locationUtils.stopLocation();
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        ToastUtils.showShortToast(HelpBuyActivity.this, errorMessage);
                    }
                });
                break;
            case R.id.premium_btn_no:
                premiumPriceDialog.dismiss();
                break;
            case R.id.premium_btn_yes:
                premiumPriceDialog.dismiss();
                // Accepting the premium resends the same bean with the current serviceFee as
                // service_price.
                createOrderBean.service_price = serviceFee + "";
                helpBuyPresenter.createOrder(createOrderBean);
                break;
            case R.id.tv_zfb:
                payDialog.dismiss();
                // Each pay option sends orderNo, set by onOrderCreated, the chosen cardId and its
                // own pay-type code to payPresenter.
                payPresenter.payWithCard(orderNo, cardId, "3");
                break;
            case R.id.tv_wx:
                payDialog.dismiss();
                payPresenter.payWithCard(orderNo, cardId, "4");
                break;
            case R.id.tv_ye:
                payDialog.dismiss();
                payPresenter.payWithCard(orderNo, cardId, "1");
                break;
            case R.id.tv_cancel:
                // Cancel leaves the order unpaid and opens the wait-pay list without closing this
                // screen.
                payDialog.dismiss();
                intent.setClass(this, OrderIndexActivity.class);
                intent.putExtra("WaitPay", "wait_pay");
                startActivity(intent);
                break;
            case R.id.top_right:
                intent.setClass(this, Html_Text_Activity.class);
                intent.putExtra("enterType", "22");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void choosePhoto() {
        // The pick result returns as request 17, where the Uri is turned into a path and sent to
        // ActivityPhoto.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 17);
    }

    private static int readPicCurDegree(String filePath) {
        // Only the three rotate tags give a non-zero angle; normal, mirrored or missing
        // orientation gives 0, and a read failure also gives 0.
        int readPicDegree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    readPicDegree = 90;
                }
                break;
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    readPicDegree = 180;
                }
                break;
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    readPicDegree = 270;
                }
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return readPicDegree;
    }

    private static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // Rotates the whole bitmap around its origin with filtering on; createBitmap handles the
        // resulting size, so a 90 or 270 turn swaps width and height.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Log.i("angle", angle + "");
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in initView; unregistering a receiver that was never
        // registered throws, so the two must stay paired.
        super.onDestroy();
        locationUtils.stopLocation();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(payResultReceiver);
        App.helper.removeActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        // State code 2028 opens the order task screen for the current orderNo.
        int stateCode = event.getStateCode();
        if (stateCode == 2028) {
            AppUtils.LogUtils.log("");
            openOrderTask(orderNo);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, PhoneBook.class);
                    getLActivity();
                    startActivityForResult(intent, 1688);
                } else {
                    ToastUtils.showShortToast(this, "");
                }
                break;
            case 6:
                if (permissionDialog != null) {
                    permissionDialog.dismissDialog();
                }
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(HelpBuyActivity.this, permissions[0])) {
                        ToastUtils.showShortToast(HelpBuyActivity.this, "");
                    } else {
                        PermissionDialog.showPermissionDialog(HelpBuyActivity.this);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Each time the screen starts, and until the user taps the time field, the default time
        // and the "order_time" preference are recomputed.
        super.onStart();
        if (!timePicked) {
            setTimeText(getDefaultOrderTime());
        }
    }

    @Override
    public void onMessage(String message) {

    }

    private void loadOrderCopy(String orderNo) {
        // The local map shadows the paramsMap field, so the category "type" entry is untouched.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        paramsMap.put("order_no", orderNo);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/copy-order", paramsMap, new StringCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Only a "0" code applies the copy; other codes do nothing, and a network
                    // error shows a toast.
                    if (code.equals("0")) {
                        orderDetail = JSON.parseObject(data.toString(), HelpBuyOrderDetailBean.class);
                        startLinkman = orderDetail.start_linkman;
                        startLocation = orderDetail.start_location;
                        startAddress = orderDetail.start_address;
                        startMobile = orderDetail.start_mobile;
                        receiveName = orderDetail.end_linkman;
                        endLocation = orderDetail.end_location;
                        endAddress = orderDetail.end_address;
                        receiveMobile = orderDetail.end_mobile;
                        // The sub-address is cleared, so confirm blocks until a delivery address
                        // with a sub-address is chosen again; the coupon is not copied either.
                        endSubAddress = "";
                        weight = orderDetail.order_weight;
                        bulk = orderDetail.order_bulkd;
                        weightPrice = orderDetail.order_weight_price;
                        bulkPrice = orderDetail.order_bulkd_price;
                        cardId = "0";
                        firstFeeText = orderDetail.first_fee;
                        // An empty start address marks a nearby-mode order, whose start is set to
                        // the delivery point. Otherwise the appoint tab is restored with the
                        // copied purchase address.
                        if (startAddress.equals("")) {
                            addressHelpLayout.setVisibility(View.GONE);
                            nearHelpTab.setTextColor(Color.parseColor(""));
                            nearHelpLayout.setBackgroundResource(R.drawable.btn_orange_round);
                            nearHelpTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.appoint_icon), null, null, null);
                            appointHelpTab.setTextColor(Color.parseColor(""));
                            appointHelpLayout.setBackgroundResource(R.drawable.btn_gray_round);
                            appointHelpTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.nearby_icon), null, null, null);
                            zdImage.setVisibility(View.GONE);
                            dividerLine.setVisibility(View.GONE);
                            useCurrentLocation = true;
                            startLocation = endLocation;
                        } else {
                            addressHelpLayout.setVisibility(View.VISIBLE);
                            appointHelpTab.setTextColor(Color.parseColor(""));
                            appointHelpLayout.setBackgroundResource(R.drawable.btn_orange_round);
                            appointHelpTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.appoint_icon), null, null, null);
                            nearHelpTab.setTextColor(Color.parseColor(""));
                            nearHelpLayout.setBackgroundResource(R.drawable.btn_gray_round);
                            nearHelpTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.nearby_icon), null, null, null);
                            zdImage.setVisibility(View.VISIBLE);
                            dividerLine.setVisibility(View.VISIBLE);
                            useCurrentLocation = false;
                            addressHelpText.setText(startAddress);
                        }
                        receiveNameText.setText(receiveName);
                        receiveAddressText.setText(endAddress);
                        receiveMobileText.setText(receiveMobile);
                        goodsEdit.setText(orderDetail.content);
                        if (weight != null && bulk != null) {
                            weightBulkText.setText("" + weight + "" + bulk + "");
                        }

                        // The tip label is updated only when the copied tip is not "0.00".
                        if (!firstFeeText.equals("0.00")) {
                            feeText.setText("" + firstFeeText);
                        }
                        // The copied route, weight and volume are re-quoted so fee and distance
                        // match current prices.
                        requestDeliveryRange(startLocation, endLocation, weight, bulk, cardId, firstFeeText);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showShortToast(HelpBuyActivity.this, msg);
            }
        });
    }

    public void startAliPay(String orderInfo) {
        // Launches payment with the server's order info and sets the result listener. Both
        // outcomes switch to the UI thread before touching views. A "9000" result refreshes the
        // order time through the presenter; any other result opens the wait-pay list and closes
        // this screen.
        PayUtils.pay2(this, orderInfo);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String resultCode) {
                if ("9000".equals(resultCode)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            getLActivity();
                            ToastUtils.showLongToast(HelpBuyActivity.this, "");
                            helpBuyPresenter.refreshOrderTime();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            getLActivity();
                            ToastUtils.showLongToast(HelpBuyActivity.this, "");
                            Intent intent = new Intent(HelpBuyActivity.this, OrderIndexActivity.class);
                            intent.putExtra("WaitPay", "wait_pay");
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
        });
    }

    public void reverseGeocode(String location) {
        // Expects data as an array and reads its first element. The city from addressComponent
        // becomes cityName, used by the pickers and the order's city_name, and formatted_address
        // becomes userAddress, sent as user_address.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        paramsMap.put("location", location);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/get-regeo", paramsMap, new StringCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (code.equals("0")) {
                        JSONObject object = jsonArray.optJSONObject(0);
                        JSONObject component = object.optJSONObject("addressComponent");
                        String PoiName = object.optString("formatted_address");

                        cityMessage = JSON.parseObject(String.valueOf(component), CityMessageBean.class);
                        cityName = cityMessage.city;
                        userAddress = PoiName;

                    } else {
                        ToastUtils.showShortToast(HelpBuyActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showShortToast(HelpBuyActivity.this, msg);
            }
        });
    }

    @Override
    public void onFailure(String msg) {
        // A non-empty message is shown, and any progress dialog is closed either way.
        if (!msg.equals("")) {
            ToastUtils.showShortToast(getApplicationContext(), msg);
        }
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    private void loadBizInfo() {
        // On code "0" the delivery side comes from the intent extras when add_type is 1, else from
        // the business fields, where null fields leave earlier values. Any other code falls back
        // to loadDefaultAddress; a network error does nothing.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        paramsMap.put("api_version", "1.0");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "biz-send/get-biz-info", paramsMap, new StringCallback() {
            @Override
            public void onSuccess(String json) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                try {
                    JSONObject object = new JSONObject(json);
                    String code = object.optString("code");
                    if (code.equals("0")) {
                        JSONObject jsonObject = new JSONObject(json);
                        bizInfo = JSON.parseObject(jsonObject.optString("data"), GalraNixBussinessInfo.class);
                        int addType = getIntent().getIntExtra("add_type", 0);
                        if (1 == addType) {
                            endAddress = getIntent().getStringExtra("selected_address");
                            endLocation = getIntent().getStringExtra("selected_location");
                            receiveName = getIntent().getStringExtra("selected_name");
                            receiveMobile = getIntent().getStringExtra("selected_mobile");
                            endSubAddress = getIntent().getStringExtra("selected_sub_address");
                            endAddress = endAddress + "-" + endSubAddress;
                            receiveAddressText.setText(endAddress);
                            receiveMobileText.setText(receiveMobile);
                            receiveNameText.setText(receiveName);
                        } else {
                            if (bizInfo.biz_name != null) {
                                receiveName = bizInfo.biz_name;
                                receiveNameText.setText(receiveName);
                            }
                            if (bizInfo.biz_address != null) {
                                endAddress = bizInfo.biz_address + "-" + bizInfo.biz_address_ext;
                                endSubAddress = bizInfo.biz_address_ext;
                                receiveAddressText.setText(endAddress);
                            }
                            if (bizInfo.biz_mobile != null) {
                                receiveMobile = bizInfo.biz_mobile;
                                receiveMobileText.setText(receiveMobile);
                            }
                            if (bizInfo.biz_location != null) {
                                endLocation = bizInfo.biz_location;
                            }
                        }
                        Log.e("HelpBuyActivity", "biz_location: " + endLocation);
                        // Nearby mode again mirrors the start onto the delivery point before the
                        // quote.
                        if (useCurrentLocation) {
                            startLocation = endLocation;
                        }
                        requestDeliveryRange(startLocation, endLocation, weight, bulk, cardId, firstFeeText);
                    } else {
                        loadDefaultAddress();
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

    private void loadDefaultAddress() {
        // On code "0" each non-null field replaces the current one. Any other code takes a
        // location fix instead and uses the saved mobile and nickname with the POI name. A network
        // error does nothing.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user-address/get-default-address", paramsMap, new StringCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    String code = object.optString("code");
                    String msg = object.optString("message");
                    if (code.equals("0")) {
                        DefaultAddressBean defaultAddressBean = JSON.parseObject(object.optString("data"), DefaultAddressBean.class);
                        // The sub-address is read first because the combined address text is built
                        // from it on the next step.
                        if (defaultAddressBean.sub_address != null) {
                            endSubAddress = defaultAddressBean.sub_address;
                        }
                        if (defaultAddressBean.address != null) {
                            endAddress = defaultAddressBean.address + "-" + endSubAddress;
                        }
                        receiveAddressText.setText(endAddress);
                        if (defaultAddressBean.mobile != null) {
                            receiveMobile = defaultAddressBean.mobile;
                            receiveMobileText.setText(receiveMobile);
                        }
                        if (defaultAddressBean.linkman != null) {
                            receiveName = defaultAddressBean.linkman;
                            receiveNameText.setText(receiveName);
                        }
                        if (defaultAddressBean.location != null) {
                            endLocation = defaultAddressBean.location;
                        }
                        Log.e("HelpBuyActivity", "default_location: " + endLocation);
                        if (useCurrentLocation) {
                            startLocation = endLocation;
                        }
                        requestDeliveryRange(startLocation, endLocation, weight, bulk, cardId, firstFeeText);
                    } else {
                        locationUtils.requestLocation(new LocationCallback() {
                            @Override
                            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener, String errorText) {
                                locationUtils.stopLocation();
                                receiveMobile = AppUtils.PrefsHelper.getString("mobile", "");
                                receiveMobileText.setText(receiveMobile);
                                receiveName = AppUtils.PrefsHelper.getString("nickname", "");
                                receiveNameText.setText(receiveName);
                                endAddress = location.getPoiName();
                                receiveAddressText.setText(endAddress);
                                // Location built lat first through AppUtils, like the purchase
                                // point.
                                endLocation = AppUtils.formatLatLngJson("" + location.getLatitude(), "" + location.getLongitude());
                                if (useCurrentLocation) {
                                    startLocation = endLocation;
                                }
                                requestDeliveryRange(startLocation, endLocation, weight, bulk, cardId, firstFeeText);
                            }

                            @Override
                            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String date) {
                            }

                            @Override
                            public void onError(String errorMessage) {
                                if (Buffer_CircleDialog.isProgressShowing()) {
                                    Buffer_CircleDialog.dismissProgress();
                                }
                                ToastUtils.showShortToast(HelpBuyActivity.this, errorMessage);
                            }
                        });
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

    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(payResultAction);
        registerReceiver(payResultReceiver, filter);
    }

    private void resetWindowAlpha() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onCategoryClick(int position) {
        paramsMap = new LinkedHashMap<>();
        int oldClickPos = 0;
        for (int j = 0; j < cateList.size(); j++) {
            if (cateList.get(j).isSelect) {
                cateList.get(j).isSelect = false;
                oldClickPos = j;
            }
        }
        if (cateList.get(position).isSelect) {
            cateList.get(position).isSelect = false;
            selectedCates.remove(position);
        } else {
            cateList.get(position).isSelect = true;
            selectedCates.put(position, cateList.get(position).name);
        }
        paramsMap.put("type", cateList.get(position).name);
        cateAdapter.notifyItemChanged(oldClickPos);
        cateAdapter.notifyItemChanged(position);
        goodsEdit.setText(cateList.get(position).name);
    }

    @Override
    public void onOrderCreated(JSONObject data) {

        // orderNo is kept for the pay calls, openOrderTask and the EventBus handler; the pay
        // dialog opens next.
        orderNo = data.optString("order_no");
        String orderId = data.optString("order_id");
        payDialog.show();

    }

    @Override
    public void onJsonSuccess(final JSONObject json) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                    JSONObject data = json.optJSONObject("data");
                    accessKeyId = data.optString("AccessKeyId");
                    accessKeySecret = data.optString("AccessKeySecret");
                    securityToken = data.optString("SecurityToken");
                    tokenExpiration = data.optString("Expiration");
                    OSSFederationToken tempToken = new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, tokenExpiration);
                    return tempToken;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        if (credentialProvider != null) {
            ossConfig = new ClientConfiguration();
            ossConfig.setConnectionTimeout(50 * 1000); // 连接超时
            ossConfig.setSocketTimeout(50 * 1000); // socket超时
            ossConfig.setMaxConcurrentRequest(5); // 最大并发请求数
            ossConfig.setMaxErrorRetry(3); // 失败后最大重试次数
            OSSLog.enableLog();
            ossClient = new OSSClient(getApplicationContext(), ossEndpoint, credentialProvider, ossConfig);
            // A pending upload is started with the new client, using the last stored object key
            // and compressedImagePath.
            if (ossReady) {
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                ossUploader.upload(ossClient, ossKeyPrefix, uploadTaskId, compressedImagePath);
            }
            ossReady = true;
        }
    }

    @Override
    public void onJsonResult(JSONObject json) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // The returned id is stored with a trailing comma, the form confirm expects when joining
        // ids.
        uploadedImageData = json.optString("data");
        imageList.add(uploadedImageData + ",");
        Log.e("HelpBuyActivity", "imgList: " + imageList);
    }

    @Override
    public void onTokenError(String msg) {
        Buffer_CircleDialog.dismissProgress();
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(this, getString(R.string.account_errer));
        } else {
            if ("20000".equals(msg)) {
                getLActivity();
                showExitDialog(this, getString(R.string.account_errer));
            } else {
                ToastUtils.showShortToast(this, msg);
            }
        }

    }

    public void goToWaitPayOrders() {
        // Opens the wait-pay list but leaves this screen running.
        ToastUtils.showShortToast(HelpBuyActivity.this, "");
        Intent intent = new Intent(HelpBuyActivity.this, OrderIndexActivity.class);
        intent.putExtra("WaitPay", "wait_pay");
        startActivity(intent);
    }

    public String getDefaultOrderTime() {
        // Takes now plus 30 minutes, rounds the minute down to a multiple of 5 and adds 5. From
        // 14:07 that gives 14:37, then 35, then 40, so "14:40". The result is returned for the
        // label, and date plus time plus ":00" is saved as "order_time".
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        String todayCalc = "" + calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(System.currentTimeMillis() + 30 * 60 * 1000);
        int currentMinute = calendar.get(Calendar.MINUTE);
        currentMinute = currentMinute / 5 * 5;
        currentMinute = currentMinute + 5;
        String selectDayCalc = "" + calendar.get(Calendar.DAY_OF_MONTH);
        String selectHour = "";
        // A minute of 60 rolls into the next hour: from 14:27 the target 14:57 becomes 55 + 5 =
        // 60, so the time is "15:00". The day is read again because the roll can cross midnight.
        if (currentMinute == 60) {
            currentMinute = 0;
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            selectDayCalc = "" + calendar.get(Calendar.DAY_OF_MONTH);
            selectHour = "" + calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            // The hour is not zero-padded, so a time past midnight such as 00:15 comes out as
            // "0:15".
            selectHour = "" + calendar.get(Calendar.HOUR_OF_DAY);
        }

        String selectMinute = "";
        if (currentMinute < 10) {
            selectMinute = "0" + currentMinute;
        } else {
            selectMinute = "" + currentMinute;
        }
        String defalutTime = "";
        String defaultDateTime = "";
        // When the target falls on another day, for example 23:40 plus 30 minutes, the date is
        // taken from now plus 24 hours.
        if (selectDayCalc.equals(todayCalc)) {
            defaultDateTime = AppUtils.formatDate(System.currentTimeMillis());
            defalutTime = "" + selectHour + ":" + selectMinute;
            defaultDateTime = defaultDateTime + " " + defalutTime + ":00";
        } else {
            defalutTime = "" + selectHour + ":" + selectMinute;
            defaultDateTime = AppUtils.formatDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
            defaultDateTime = defaultDateTime + " " + defalutTime + ":00";
        }
        AppUtils.PrefsHelper.putString("order_time", defaultDateTime);
        return defalutTime;
    }

    public void startWxPay(String orderJson) {
        // Every field is read with getString, so a missing key throws, is caught, and no request
        // is sent.
        try {
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            JSONObject jsonObject = new JSONObject(orderJson);
            String appId = jsonObject.getString("appid");
            String noncestr = jsonObject.getString("noncestr");
            String packAge = jsonObject.getString("package");
            String partnerId = jsonObject.getString("partnerid");
            String prepayId = jsonObject.getString("prepayid");
            String timestamp = jsonObject.getString("timestamp");
            String sign = jsonObject.getString("sign");
            // The amount test uses serviceFee rounded to two places, times 100, cut to an int:
            // 12.3 gives 1230. A fee of 0 skips the request and shows a toast.
            int totalPay = (int) (formatPrice(serviceFee) * 100);
            if (totalPay > 0) {
                App.startCount = 3;
                payReq = new PayReq();
                payReq.appId = appId;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.packageValue = packAge;
                payReq.nonceStr = noncestr;
                payReq.timeStamp = timestamp;
                List<BasicNameValuePair> signParams = new LinkedList<BasicNameValuePair>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                // The sign from the server response is used as is.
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

    @Override
    public void openOrderTask(String orderId) {
        // The "orderid" extra comes from the orderNo field, the one set by onOrderCreated.
        Intent intent = new Intent(this, HelpBuyOrderTaskActivity.class);
        intent.putExtra("orderid", orderNo);
        startActivity(intent);
    }

    @Override
    public void setTimeText(String time) {
        timeText.setText(time);
    }

    @Override
    public void onTypeClick(int position) {
        paramsMap = new LinkedHashMap<>();
        int oldClickPos = 0;
        for (int j = 0; j < indexList.size(); j++) {
            if (indexList.get(j).isSelect) {
                indexList.get(j).isSelect = false;
                oldClickPos = j;
            }
        }
        if (indexList.get(position).isSelect) {
            indexList.get(position).isSelect = false;
            selectedCates.remove(position);
        } else {
            indexList.get(position).isSelect = true;
            selectedCates.put(position, indexList.get(position).name);
        }
        paramsMap.put("type", indexList.get(position).name);
        indexAdapter.notifyItemChanged(oldClickPos);
        indexAdapter.notifyItemChanged(position);
        goodsEdit.setText(indexList.get(position).name);
    }

    private void renderCates(HelpMBuyBean data) {
        // Reads helpBuyBean, which onSuccess assigns just before calling, and preselects
        // initialPosition, which must be a valid index into that list.
        cateList = helpBuyBean.cateList;
        if (initialPosition >= 0) {
            cateList.get(initialPosition).isSelect = true;
            paramsMap.put("type", cateList.get(initialPosition).name);
            goodsEdit.setText(cateList.get(initialPosition).name);
        }
        cateAdapter = new HelpBuyTypeAdapter(this, cateList);
        cateAdapter.setClickListener(this);
        cateRecyclerView.setAdapter(cateAdapter);
    }

    @Override
    public void showPremiumPrice(JSONObject data) {
        premiumPriceDialog.show();
        premiumPriceDialog.orderPriceText.setText("" + data.optString("amount_payable_oldsum"));
        premiumPriceDialog.premiumPriceText.setText("" + data.optString("difference_price"));
        premiumPriceDialog.needPayPriceText.setText("" + data.optString("amount_payable_newsum"));
        premiumPriceDialog.weatherText.setText(data.optString("premium_typeid_text"));
        requestDeliveryRange(startLocation, endLocation, weight, bulk, cardId, firstFeeText);
    }

    private void requestDeliveryRange(String start_location, String end_location, String weight, String bulkd, String card_id, String firstFeeText) {
        // The local map and the firstFeeText parameter shadow the fields of the same names;
        // api_version 2.3 is sent with the route, weight, volume and card.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        paramsMap.put("api_version", "2.3");
        paramsMap.put("start_location", start_location);
        paramsMap.put("end_location", end_location);
        paramsMap.put("weight", weight);
        paramsMap.put("bulkd", bulkd);
        paramsMap.put("card_id", card_id);
        String apiUrl = ApiConfig.apiV1 + "errand-buy/get-range20";
        ApiRequest.postWithRetry(apiUrl, paramsMap, new StringCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // The price is stored as both mileageMoney and serviceFee; the weight and
                        // volume prices and card_price go into the order bean at submit.
                        distance = data.optDouble("distance");
                        String distanceValue = data.optString("distance_text");
                        mileageMoney = data.optDouble("price");
                        String distanceHtml = "<font color='#E95F02'>" + distanceValue + "<small></small></font>";
                        distanceText.setText(Html.fromHtml(distanceHtml));
                        serviceFee = data.optDouble("price");
                        weightPrice = data.optString("weight_price");
                        bulkPrice = data.optString("bulkd_price");
                        String estimateHtml = "<font color='#E95F02'>" + data.optString("min_time_text") + "<small></small></font>送达";
                        estimateText.setText(Html.fromHtml(estimateHtml));
                        couponCardPrice = data.optString("card_price");
                        // Any tip other than "0" is added to the price: a price of 12.5 and a tip
                        // of "5.00" gives 17.5 formatted for the payable text. A "0.00" tip from a
                        // copied order adds 0.
                        if (!firstFeeText.equals("0")) {
                            Double totalFee = (Double.parseDouble(firstFeeText)) + serviceFee;
                            needPayText.setText(DecimalFormatter.formatTwoDecimals(totalFee + ""));
                        } else {
                            needPayText.setText(DecimalFormatter.formatTwoDecimals(serviceFee + ""));
                        }
                        // After a coupon pick, the server's card price becomes cardMoney and the
                        // label; the flag clears so later quotes leave cardMoney alone.
                        if (couponPending) {
                            cardMoney = couponCardPrice;
                            couponText.setText("" + cardMoney + "");
                            couponPending = false;
                        }
                    } else {
                        // A non-zero code uploads the request and response to the error log before
                        // showing the message.
                        DeviceUtils.uploadErrorLog(apiUrl, paramsMap.toString(), json);
                        ToastUtils.showShortToast(HelpBuyActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(HelpBuyActivity.this, msg);
            }
        });
    }

    // 保留两位小数
    public static double formatPrice(double price) {
        // Locale.US keeps the decimal point a dot, so Double.valueOf can parse the formatted text
        // on devices whose locale uses a comma. 7.006 becomes "7.01" and then 7.01.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(decimalFormat.format(price));
    }

    // 显示选中的图片并上传
    private void addPickedImage(String path, Bitmap bm, int imgCount) {
        receivePhotoLayout.setVisibility(View.VISIBLE);
        Log.e("HelpBuyActivity", "imgList.size: " + imageList.size());
        // The limit counts stored ids, not visible slots, so a picture is refused only once three
        // uploads are recorded.
        if (imageList.size() == 3) {
            ToastUtils.showShortToast(HelpBuyActivity.this, "只能上传3张图片");
            return;
        }
        // imgCount picks the slot: 1, 2 or 3 shows the bitmap there, stores its path and advances
        // the count. The new value is written back to imageCount.
        if (imgCount == 1) {
            image1.setVisibility(View.VISIBLE);
            deleteImage1.setVisibility(View.VISIBLE);
            image1.setImageBitmap(bm);
            imgCount += 1;
            imagePath1 = path;
        } else if (imgCount == 2) {
            image2.setVisibility(View.VISIBLE);
            deleteImage2.setVisibility(View.VISIBLE);
            image2.setImageBitmap(bm);
            imgCount += 1;
            imagePath2 = path;
        } else if (imgCount == 3) {
            image3.setVisibility(View.VISIBLE);
            deleteImage3.setVisibility(View.VISIBLE);
            image3.setImageBitmap(bm);
            imgCount += 1;
            imagePath3 = path;
        }
        imageCount = imgCount;
        // The key is built from the picked path before the upload, and a pending upload in
        // onJsonSuccess reuses it.
        uploadTaskId = ossUploader.buildObjectKey(path);
        // With a client the upload starts now under a progress dialog; its id comes back through
        // onJsonResult.
        if (ossClient != null) {
            Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
            ossUploader.upload(ossClient, ossKeyPrefix, uploadTaskId, path);
        } else {
            // no OSS client yet: upload once the token arrives in onJsonSuccess
            ossReady = true;
            ossUploader.requestToken();
        }
    }

    private void takePhoto() {
        // Any old file at the StorageUtils path is deleted and an empty one created, so the camera
        // writes the new shot there.
        photoFile = new File(StorageUtils.getFilePath(HelpBuyActivity.this, true, "icon") + "");
        if (photoFile.exists()) {
            photoFile.delete();
        }
        try {
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Below API 24 a plain file Uri is passed to the camera. From API 24 on, a file Uri in an
        // intent throws, so a FileProvider content Uri with a read grant is used instead.
        if (Build.VERSION.SDK_INT < 24) {
            photoUri = Uri.fromFile(photoFile);
            AppUtils.LogUtils.log("" + photoUri.getPath());
        } else {
            photoUri = FileProvider.getUriForFile(HelpBuyActivity.this, "com.dalvera.user.fileprovider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The camera writes to that Uri and returns as request 23, which forwards the file to
        // ActivityPhoto.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 23);
    }
}
