package com.dalvera.user.activity.dispatchOrder;

import android.Manifest;
import android.app.Activity;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvera.user.R;
import com.dalvera.user.activity.ActivityPhoto;
import com.dalvera.user.activity.GalraNix.GalraNixMyCouponActivity;
import com.dalvera.user.activity.EditAddressActivity;
import com.dalvera.user.activity.GetAddressActivity;
import com.dalvera.user.activity.Html_Text_Activity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.PhoneBook;
import com.dalvera.user.activity.PriceDetailActivity;
import com.dalvera.user.activity.RewardActivity;
import com.dalvera.user.adapter.HelpBuyTypeAdapter;
import com.dalvera.user.adapter.HelpTypeAdapter;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.GalraNixBussinessInfo;
import com.dalvera.user.bean.CityMessageBean;
import com.dalvera.user.bean.DefaultAddressBean;
import com.dalvera.user.bean.HelpMBuyBean;
import com.dalvera.user.bean.HelpWorkIndexBean;
import com.dalvera.user.bean.HelpWorkOrderDetail;
import com.dalvera.user.bean.HelpWorkPendPayOrder;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PremiumPriceDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.customizedialog.SelectPhotoDialog;
import com.dalvera.user.customizedialog.TimeLoopPickDialog;
import com.dalvera.user.mvp.view.OrderView3;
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

import app.callback.InfoCallback;
import app.callback.JsonCallback;
import app.callback.LocationCallback;
import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.presenter.PayHelper;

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

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Serves as its own click listener, listener for both category adapters, OrderView3 payment view
 * and JsonCallback for OSS token and upload replies, so all of these callbacks read and write the
 * same fields below.
 */
public class HelpWorkActivity extends BaseActivity implements View.OnClickListener, OrderView3, HelpBuyTypeAdapter.CategoryClickListener, HelpTypeAdapter.TypeClickListener, JsonCallback {

    private View titleBar;
    private View backButton;
    private TextView rightText;
    private TextView titleText;
    private EditText contentEdit;
    private RelativeLayout addressLayout;
    private TextView addressView, nameView, mobileView;
    private TextView  serviceTimeView;
    private RelativeLayout couponLayout;
    private TextView couponView;
    private RelativeLayout feeLayout;
    private TextView feeView;
    private TextView priceView;
    private TextView priceDetailView;
    private TextView payView;
    private TextView confirmView;
    private LinearLayout buyLayout;
    private ImageView addView;
    private ImageView minusView;
    private TextView whenLongView;
    private RecyclerView recyclerView;
    private HelpBuyTypeAdapter cateAdapter;
    private HelpTypeAdapter workAdapter;
    /**
     * Per-unit price shown in priceView. It starts from the servicePrice intent extra and is
     * replaced by unit_price from every successful price reply.
     */
    private double unitPrice;
    /**
     * Copy of the server price, passed to RewardActivity as mileageMoney when the tip screen
     * opens.
     */
    private double mileageMoney;
    /**
     * Number of service units. The plus and minus buttons keep it between 1 and 24, and it is sent
     * as service_qty.
     */
    private int serviceCount = 1;
    /**
     * Server-quoted price without the tip. It stays zero until the first price reply, and the tip
     * handler uses that zero to decide whether a full total can be shown yet.
     */
    private double servicePrice = 0;
    /**
     * Number of the last created order. The pay buttons and the order-detail event both use it, so
     * it is empty until createOrder succeeds.
     */
    private String orderNo = "";
    private String orderId;
    private View lineView, hiddenLine;

    /**
     * Index of the category to preselect, taken from the position extra; -1 means none and skips
     * preselection in both category paths.
     */
    private int position;
    private TextView changeNumView;
    private LinearLayout defaultAddressLayout;
    private String city = "", userAddress = "";
    /**
     * Holds only the chosen category under the key type. Each category click replaces the whole
     * map instead of adding to it.
     */
    private Map<String, String> paramsMap;
    /**
     * Names of clicked categories, keyed by index. Entries are added on selection and are not
     * cleared when another item is picked.
     */
    private Map<Integer, String> selectedMap = new HashMap<>();
    /**
     * locationString is the coordinate text sent as both start and end location. Its format
     * depends on where it came from: formatLatLngJson output from the first fix, a [lng,lat]
     * string from the address picker, or server text from address, business or copied-order
     * replies.
     */
    private String receiveName = "", address = "", locationString = "", mobile = "", subAddress = "";
    private String weight = "";
    private String bulk = "";
    /**
     * Coupon id, where 0 means no coupon. Every address change resets it to 0, so the new quote is
     * computed without a coupon.
     */
    private String cardId = "0";
    /**
     * Coupon amount as text. The coupon entry adds it back to the payable total before opening the
     * coupon list.
     */
    private String cardMoney = "0";
    /**
     * Coupon discount from the last price reply, sent as card_price when the order is created.
     */
    private String cardPrice;
    private double rewardMoney = 0;
    /**
     * Tip as text, where 0 means none. loadPriceRange adds it to the server price to get the
     * payable total, and createOrder sends it as first_fee.
     */
    private String firstFee = "0";
    private SelectPayDialog payDialog;
    private Uri photoUri;
    private File photoFile = null;
    private TextView takePhotoView;
    private String orderImgIds = "";
    private ImageView firstPhotoView, secondPhotoView, thirdPhotoView;
    private TextView firstDeleteView, secondDeleteView, thirdDeleteView;
    /**
     * Next photo slot, from 1 to 4. Slot n is filled when the counter is n, and 4 means all three
     * slots are in use, so the camera button refuses more.
     */
    private int photoCount = 1;
    private LinearLayout photoLayout;
    /**
     * Local file paths of the photos in each slot, opened by the preview screen when that
     * thumbnail is tapped.
     */
    private String photoUrl1 = "", photoUrl2 = "", photoUrl3 = "";
    private String orderNoFromIntent = "";
    private List<HelpWorkIndexBean> workIndexList = new ArrayList<>();
    /**
     * Filled from the token reply each time the OSS client asks the credential provider for a
     * token.
     */
    private String accessKeyId, accessKeySecret, securityToken, expiration;
    private OSSCredentialProvider credentialProvider = null;
    private ClientConfiguration clientConfig = null;
    private OSS ossClient = null;
    private String ossBucket = "";
    private String ossEndpoint = "oss-cn-shenzhen.aliyuncs.com";
    private String photoPath = "";
    private Bitmap photoBitmap;
    /**
     * Marks a photo that is waiting for an OSS client. addPhoto sets it before requesting a token,
     * and onJsonSuccess uploads photoPath when it is set.
     */
    private boolean pendingUpload = false;
    /**
     * Object key built from the photo path. onJsonSuccess reuses it when the upload has to wait
     * for a token.
     */
    private String uploadObjectKey = "";
    private String photoUrl = "0";
    /**
     * Uploaded photo URLs, each stored with a trailing comma so createOrder can join them by
     * concatenation. Entries are added when an upload reply arrives, so their order follows the
     * order of the replies.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Set when the third photo is deleted while three URLs exist. A later delete of the second
     * photo then removes the last URL instead of the first.
     */
    private Boolean removeLast = false;
    /**
     * Broadcast action for payment results. The IntentFilter and the receiver's action check both
     * use this same value.
     */
    private String payAction = "DISPATCH_ORDER_WX";
    /**
     * Gates order confirmation. It is set by the default time, by opening the time picker and by
     * the time button.
     */
    private boolean timeSelected;
    private SelectPhotoDialog photoDialog;
    private OssUploader ossUploader;
    private String userLocation;
    private CityMessageBean cityMessage;
    private GalraNixBussinessInfo bizInfo;
    private AMapLocationUtils locationUtils;
    private HelpMBuyBean buyBean;
    private List<HelpMBuyBean.HelpBuyCate> cateList;
    private HelpWorkOrderDetail orderDetail;
    private ProjectLocation projectLocation;
    private TimeLoopPickDialog timePicker;
    private IWXAPI wxApi;
    private PayHelper payHelper;
    private PayReq payReq;
    private PremiumPriceDialog premiumDialog;
    private HelpWorkPendPayOrder pendPayOrder;
    /**
     * Tells the next price reply to copy its card_price into the coupon text. The reply clears it
     * after use.
     */
    private boolean couponChanged=false;

    /**
     * Uses the views bound in initView, so initView must run first. Starts the location request
     * and the address, business and copied-order requests, which can finish in any order.
     */
    @Override
    protected void initData() {
        photoDialog = new SelectPhotoDialog(this);
        paramsMap = new LinkedHashMap<>();
        Intent intent = getIntent();
        position = intent.getIntExtra("position", -1);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("");
        titleText.setText("");
        /** 初始化价格 **/
        priceView.setText("" + DecimalFormatter.formatTwoDecimals(String.valueOf(unitPrice)) + "");
        /** 设置预约默认时间 **/
        setDefaultServiceTime();
        // Only the first fix is used: the callback stops updates, stores the position and POI
        // name, then starts geocoding, category loading and pricing from it. Any exception inside
        // is swallowed, which leaves the screen without those values.
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation, LocationSource.OnLocationChangedListener onLocationChangedListener, String lat) {
                try {
                    locationUtils.stopLocation();
                    locationString = AppUtils.formatLatLngJson(amapLocation.getLatitude() + "", amapLocation.getLongitude() + "");
                    address = amapLocation.getPoiName();
                    addressView.setText(address);
                    // Server requests here take longitude first; for example lng 113.9 and lat
                    // 22.5 give [113.9,22.5]. locationString, built just above, passes latitude
                    // first to formatLatLngJson instead.
                    String location="["+amapLocation.getLongitude() + "," + amapLocation.getLatitude()+"]";
                    getRegeoLocation(location);
                    /** 加载服务品类 **/
                    workIndexList = LitePal.findAll(HelpWorkIndexBean.class);
                    // Categories stored locally through LitePal are used when present and wired to
                    // HelpTypeAdapter, whose clicks reach onItemClick. An empty table falls back
                    // to loadServiceCategories, whose adapter reports to onCategoryClick instead.
                    if (workIndexList.size() > 0) {
                        // The preselected index is used without a bounds check, so position must
                        // be below the stored list's size.
                        if (position >= 0) {
                            workIndexList.get(position).isSelect = true;
                            paramsMap.put("type", workIndexList.get(position).name);
                            contentEdit.setText(workIndexList.get(position).name);
                        }
                        workAdapter = new HelpTypeAdapter(HelpWorkActivity.this, workIndexList);
                        workAdapter.setListener(HelpWorkActivity.this);
                        recyclerView.setAdapter(workAdapter);
                    } else {
                        loadServiceCategories(location);
                    }
                    /** 显示用户自己的姓名 & 手机 **/
                    mobileView.setText(mobile);
                    nameView.setText(receiveName);
                    /**加载服务价格**/
                    String orderCount = whenLongView.getText().toString().trim();
                    // Quotes the price with the count shown in whenLongView, the current coupon id
                    // and the tip, using the [lng,lat] string rather than locationString.
                    loadPriceRange(location, orderCount, cardId, firstFee);
                } catch (Exception e) {
                }
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String lat) {
            }

            @Override
            public void onError(String message) {
            }
        });
        /** 默认联系人 **/
        mobile = AppUtils.PrefsHelper.getString("mobile", "");
        mobileView.setText(mobile);
        receiveName = AppUtils.PrefsHelper.getString("nickname", "");
        nameView.setText(receiveName);
        /** 获取用户默认地址 **/
        loadDefaultAddress();
        /** 企业信息 **/
        loadBizInfo();
        AppUtils.PrefsHelper.getString("nickname", "");
        // The order_no extra may be absent. loadCopiedOrder still posts it, and only a reply with
        // code 0 changes the form.
        orderNoFromIntent = getIntent().getStringExtra("order_no");
        loadCopiedOrder(orderNoFromIntent);
        // Created after the requests above have started. addPhoto uses it, and addPhoto is reached
        // only from a later photo result.
        ossUploader=new OssUploader(this);

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_help_work_new;
    }

    /**
     * Binds views and creates the helpers that later methods assume exist: locationUtils, the
     * dialogs, payHelper and the pay receiver. The EventBus registration is guarded so a second
     * call does not register twice.
     */
    @Override
    protected void initView() {
        App.helper.addActivity(this);
        setStatusBar(getResources().getColor(R.color.text_space));
        /** 地址 **/
        locationUtils = new AMapLocationUtils(getApplicationContext());
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerPayReceiver();
        receiveName = AppUtils.PrefsHelper.getString("nickname", "");
        mobile = AppUtils.PrefsHelper.getString("mobile", "");
        Intent intent = getIntent();
        // Starting unit price shown before the first server quote arrives.
        unitPrice = intent.getDoubleExtra("servicePrice", 0);
        intent.getIntExtra("order_count", 0);
        intent.getStringExtra("order_no");
        titleBar = findViewById(R.id.title_all);
        backButton = titleBar.findViewById(R.id.btn_back);
        titleText = titleBar.findViewById(R.id.top_title);
        rightText = titleBar.findViewById(R.id.top_right);
        contentEdit = findViewById(R.id.edit_service_content_help);
        addressLayout = findViewById(R.id.ll_work_address);
        addressView = findViewById(R.id.tv_work_address);
        nameView = findViewById(R.id.tv_work_name);
        mobileView = findViewById(R.id.tv_work_mobile);
        serviceTimeView = findViewById(R.id.tv_help_work_service_time);
        couponLayout = findViewById(R.id.ll_coupon);
        couponView = findViewById(R.id.tv_coupon);
        feeLayout = findViewById(R.id.ll_fee);
        feeView = findViewById(R.id.tv_fee);
        priceView = findViewById(R.id.tv_help_work_service_price);
        priceDetailView = findViewById(R.id.tv_price_detail);
        payView = findViewById(R.id.tv_needpay_help);
        confirmView = findViewById(R.id.tv_confirm_help);
        buyLayout = findViewById(R.id.activity_help_buy);
        addView = findViewById(R.id.iv_add_time);
        minusView = findViewById(R.id.iv_minus_time);
        whenLongView = findViewById(R.id.tv_help_when_long);
        lineView = findViewById(R.id.view_line);
        hiddenLine = findViewById(R.id.view_zd);
        changeNumView = findViewById(R.id.change_num);
        defaultAddressLayout = findViewById(R.id.ll_default);
        takePhotoView = findViewById(R.id.take_photo);
        firstPhotoView = findViewById(R.id.img_1);
        secondPhotoView = findViewById(R.id.img_2);
        thirdPhotoView = findViewById(R.id.img_3);
        firstDeleteView = findViewById(R.id.del_1);
        secondDeleteView = findViewById(R.id.del_2);
        thirdDeleteView = findViewById(R.id.del_3);
        photoLayout = findViewById(R.id.ll_receive_photo);
        hiddenLine.setVisibility(View.GONE);
        payDialog = new SelectPayDialog(this);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are turned off and the animator is then removed, so notifyItemChanged
        // on a selection redraws rows in place.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.registerApp("");
        payDialog = new SelectPayDialog(HelpWorkActivity.this);
        // PayHelper is given this activity, which implements the OrderView3 methods further down:
        // payByAlipay, startWechatPay, openOrderDetail and showWaitPayOrders.
        payHelper=new PayHelper(this);
        premiumDialog = new PremiumPriceDialog(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Routes every tappable view, including the premium and pay dialog buttons, to onClick. Both
     * dialogs must already exist, so this relies on initView having run.
     */
    @Override
    protected void listener() {
        addressLayout.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        rightText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        serviceTimeView.setOnClickListener(this);
        addView.setOnClickListener(this);
        minusView.setOnClickListener(this);
        defaultAddressLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        feeLayout.setOnClickListener(this);
        priceDetailView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        firstDeleteView.setOnClickListener(this);
        secondDeleteView.setOnClickListener(this);
        thirdDeleteView.setOnClickListener(this);
        firstPhotoView.setOnClickListener(this);
        secondPhotoView.setOnClickListener(this);
        thirdPhotoView.setOnClickListener(this);
        // The photo dialog's buttons are not wired here. onClick attaches them each time that
        // dialog is shown.
        premiumDialog.noText.setOnClickListener(this);
        premiumDialog.yesText.setOnClickListener(this);
        payDialog.balanceLayout.setOnClickListener(this);
        payDialog.alipayLayout.setOnClickListener(this);
        payDialog.cancelText.setOnClickListener(this);
        payDialog.wechatLayout.setOnClickListener(this);
    }

    public void setServiceTimeText(String time) {
        serviceTimeView.setText(time);
    }

    /**
     * Opens the gallery picker under request 17. onActivityResult turns the picked URI into a file
     * path and sends it through ActivityPhoto before the photo is added.
     */
    private void choosePhoto() {
        Intent intentFromGallery = new Intent();
        intentFromGallery.setAction(Intent.ACTION_PICK);
        intentFromGallery.setType("image/*"); // 设置文件类型
        startActivityForResult(intentFromGallery, 17);
    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle. Rotate-90, rotate-180 and rotate-270
     * give 90, 180 and 270. Normal, flipped or missing tags and any read error give 0.
     */
    private static int readPicCurDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将图片纠正到正确方向
     *
     * @param degree ：图片被系统旋转的角度
     * @param bitmap ：需纠正方向的图片
     * @return 纠向后的图片
     */
    private static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        // Builds a new bitmap through the rotation matrix. With degree 0 the copy keeps its size,
        // while 90 or 270 swap width and height; for example 1440x900 becomes 900x1440.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Log.i("angle", degree + "");
        // Passing true filters the rotated pixels. The input bitmap is not recycled here, and the
        // caller keeps only the returned one.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Prepares an empty file for the camera to write into, then starts capture under request 23.
     * The kind of URI depends on the API level.
     */
    private void takePhoto() {
        photoFile = new File(StorageUtils.getFilePath(this, true, "icon") + "");
        // Any earlier capture at the same path is deleted first, so the camera writes into a fresh
        // empty file.
        if (photoFile.exists()) {
            photoFile.delete();
        }
        try {
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Below API 24 a file URI is passed directly. From 24 on, handing a file URI to another
        // app throws FileUriExposedException for apps targeting that level, so a FileProvider
        // content URI with a read grant is used instead.
        if (Build.VERSION.SDK_INT < 24) {
            photoUri = Uri.fromFile(photoFile);
            AppUtils.LogUtils.log("" + photoUri.getPath());
        } else {
            photoUri = FileProvider.getUriForFile(this, "com.dalvera.user.fileprovider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 23);
    }

    /**
     * Dispatches on request and result codes in a fixed order. The coupon branch tests only
     * resultCode 2015, so it catches any result with that code and data that an earlier branch did
     * not match. Every branch runs inside a catch that drops exceptions.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(this)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                }
            }
        }
        try {
            // Address picker result (request 31, result 12345). It adopts the picked contact and
            // location, writes locationString as [lng,lat], clears the coupon and re-quotes the
            // price.
            if (31 == requestCode && resultCode == 12345 && null != data) {
                ProjectLocation location = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
                data.getIntExtra("addr_id", 0);
                receiveName = data.getStringExtra("receive_name");
                mobile = data.getStringExtra("receive_mobile");
                address = location.address;
                subAddress = location.sub_address;
                new LatLng(location.lat, location.lng);
                projectLocation = location;
                locationString = "[" + projectLocation.lng + "," + projectLocation.lat + "]";
                nameView.setText(receiveName);
                mobileView.setText(mobile);
                addressView.setText(location.address);
                //价格
                String orderCount = whenLongView.getText().toString().trim();
                // Resetting the coupon before re-quoting means the new price is computed with
                // card_id 0.
                cardId = "0";
                cardMoney="0";
                couponView.setText("");
                couponView.setTextColor(Color.parseColor(""));
                loadPriceRange(locationString, orderCount, cardId, firstFee);
            } else if (requestCode == 2023 && null != data) {
                address = data.getStringExtra("selected_address");
                locationString = data.getStringExtra("selected_location");
                receiveName = data.getStringExtra("selected_name");
                mobile = data.getStringExtra("selected_mobile");
                subAddress = data.getStringExtra("selected_sub_address");
                address = address + "-" + subAddress;
                addressView.setText(address);
                nameView.setText(receiveName);
                mobileView.setText(mobile);
                cardId = "0";
                cardMoney="0";
                couponView.setText("");
                couponView.setTextColor(Color.parseColor(""));
                String orderCount = whenLongView.getText().toString().trim();
                loadPriceRange(locationString, orderCount, cardId, firstFee);
            } else if (requestCode == 3003 && resultCode == 3004) {
                rewardMoney = data.getDoubleExtra("money", 0);
                firstFee = DecimalFormatter.formatTwoDecimals(rewardMoney + "");
                if (servicePrice != 0) {
                    Double servicePrices = servicePrice + rewardMoney;
                    payView.setText(DecimalFormatter.formatTwoDecimals(servicePrices + ""));
                } else {
                    payView.setText(firstFee);
                }
                feeView.setText( "" + firstFee);
                //价格
                String orderCount = whenLongView.getText().toString().trim();
                loadPriceRange(locationString, orderCount, cardId, firstFee);

            } else if (resultCode == 2015 && null != data) {
                cardId = data.getStringExtra("card_id");
                cardMoney = data.getStringExtra("card_money");
                couponChanged=false;
                if (!cardId.equals("0")) {
                    couponView.setText("" + cardMoney + "");
                    couponView.setTextColor(Color.RED);
                    couponChanged=true;
                } else {
                    couponView.setText("");
                    couponView.setTextColor(Color.parseColor(""));
                    cardMoney="0";
                }
                String orderCount = whenLongView.getText().toString().trim();
                loadPriceRange(locationString, orderCount, cardId, firstFee);
            } else if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(HelpWorkActivity.this, ActivityPhoto.class);
                if (photoUri.getScheme() != null
                        && "content".equalsIgnoreCase(photoUri.getScheme())) {
                    intent.putExtra("path", photoFile.getAbsolutePath());
                } else {
                    intent.putExtra("path", photoUri.getPath());
                }
                startActivityForResult(intent, 7);
            } else if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String path = data.getStringExtra("path");
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmap(HelpWorkActivity.this,
                            path, 1440f, 900f);
                    int degree = readPicCurDegree(path);
                    photoBitmap = rotaingImageView(degree, bitmap);
                    String b64 = "data:image/png;base64," + BitmapEncoder.encodeBitmapToBase64(photoBitmap);
                    // photoPath has to be set here before addPhoto, because a delayed upload in
                    // onJsonSuccess reads this field rather than addPhoto's path argument.
                    photoPath = BitmapUtils.saveBitmapToFile(HelpWorkActivity.this, photoBitmap);
                    addPhoto(photoPath, photoBitmap, photoCount);
                }
            } else if (requestCode == 17 && resultCode == Activity.RESULT_OK && data != null) {
                photoPath = BitmapUtils.getPathFromUri(this, data.getData());
                Intent intent = new Intent(HelpWorkActivity.this, ActivityPhoto.class);
                intent.putExtra("path", photoPath);
                startActivityForResult(intent, 7);
            }
        } catch (Exception e) {
        }
    }

    /**
     * System back finishes this screen and also opens LegworkActivity. The title bar's back button
     * only finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(HelpWorkActivity.this, LegworkActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Handles every button of the screen and its dialogs by view id. One Intent is created up
     * front and reused by the simple navigation cases.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_coupon:
                // Coupon entry. The payable text is turned back into the amount before coupon and
                // tip for the coupon list; for example 45.00 payable with coupon 5 and tip 3 sends
                // 45 + 5 - 3 = 47.0.
                String total = payView.getText().toString().trim();
                if (total.equals("0.00")) {
                    ToastUtils.showShortToast(this, "");
                } else {
                    Intent mIntent = new Intent(HelpWorkActivity.this, GalraNixMyCouponActivity.class);
                    if (!cardMoney.equals("")) {
                        total = String.valueOf((Double.parseDouble(total) + Double.parseDouble(cardMoney)));
                    }
                    if (!firstFee.equals("0")) {
                        total = String.valueOf(Double.parseDouble(total) - Double.parseDouble(firstFee));
                    }
                    mIntent.putExtra("total_money", total);
                    mIntent.putExtra("type", "1");
                    // Request 2015 is sent, but onActivityResult matches the reply by its result
                    // code 2015.
                    startActivityForResult(mIntent, 2015);
                }
                break;
            case R.id.ll_default:
                intent.setClass(HelpWorkActivity.this, EditAddressActivity.class);
                startActivityForResult(intent, 2023);
                break;
            // Address picker receives the current city, address parts, contact and location; its
            // reply returns as request 31.
            case R.id.ll_work_address:
                getLActivity();
                Intent tIntent = new Intent(HelpWorkActivity.this, GetAddressActivity.class);
                tIntent.putExtra("enterType", 1);
                tIntent.putExtra("city", city);
                tIntent.putExtra("address", address);
                tIntent.putExtra("sub_address", subAddress);
                tIntent.putExtra("name", receiveName);
                tIntent.putExtra("mobile", mobile);
                tIntent.putExtra("location", locationString);
                startActivityForResult(tIntent, 31);
                break;
            // Tip screen receives the current price twice, as mileageMoney and as moneys. Its
            // reply returns as request 3003 with result 3004.
            case R.id.ll_fee:
                getLActivity();
                Intent aIntent = new Intent(HelpWorkActivity.this, RewardActivity.class);
                aIntent.putExtra("mileageMoney", mileageMoney);
                aIntent.putExtra("moneys", servicePrice);
                startActivityForResult(aIntent, 3003);
                break;
            case R.id.top_right:
                intent.setClass(HelpWorkActivity.this, Html_Text_Activity.class);
                intent.putExtra("enterType", "22");
                startActivity(intent);
                break;
            // The same location is sent as start and end, as createOrder does, and the order type
            // is fixed at 137.
            case R.id.tv_price_detail:
                intent.setClass(HelpWorkActivity.this, PriceDetailActivity.class);
                intent.putExtra("start_location", locationString);
                intent.putExtra("end_location", locationString);
                intent.putExtra("weight", weight);
                intent.putExtra("bulkd", bulk);
                intent.putExtra("card_id", cardId);
                intent.putExtra("", "" + rewardMoney);
                intent.putExtra("card_money", cardMoney);
                intent.putExtra("order_type", "137");
                intent.putExtra("service_time", String.valueOf(serviceCount));
                startActivity(intent);
                break;
            // Opening the picker already counts as a time choice, so confirm is allowed even if
            // the dialog closes without a pick. A new dialog is built on every tap.
            case R.id.tv_help_work_service_time:
                timeSelected = true;
                showTimePicker(HelpWorkActivity.this);
                timePicker.show();
                break;
            // Plus: at 23 a tap gives 24 and disables plus, and a count pushed past 24 is clamped
            // back to 24. Any count above 1 re-enables minus, and couponChanged makes the re-quote
            // refresh the coupon amount.
            case R.id.iv_add_time:
                serviceCount++;
                if (serviceCount > 1) {
                    minusView.setEnabled(true);
                    minusView.setImageResource(R.drawable.work_minus_optional);
                }
                if (serviceCount >= 24) {
                    serviceCount = 24;
                    addView.setEnabled(false);
                    addView.setImageResource(R.drawable.work_add_no_optional);
                }
                whenLongView.setText(String.valueOf(serviceCount));
                changeNumView.setText(String.valueOf(serviceCount));
                //价格
                String orderCount = whenLongView.getText().toString().trim();
                couponChanged=true;
                loadPriceRange(locationString, orderCount, cardId, firstFee);
                break;
            // Minus clamps at 1 and disables itself there, and any count below 24 re-enables plus.
            // Both labels show the new count, and the price is re-quoted from the label text.
            case R.id.iv_minus_time:
                serviceCount--;
                if (serviceCount <= 1) {
                    serviceCount = 1;
                    minusView.setEnabled(false);
                    minusView.setImageResource(R.drawable.work_minus_no_optional);
                }
                if (serviceCount < 24) {
                    addView.setEnabled(true);
                    addView.setImageResource(R.drawable.work_add_optional);
                }
                whenLongView.setText(String.valueOf(serviceCount));
                changeNumView.setText(String.valueOf(serviceCount));
                //价格
                String orderCounts = whenLongView.getText().toString().trim();
                couponChanged=true;
                loadPriceRange(locationString, orderCounts, cardId, firstFee);
                break;
            // A counter above 3 means all three slots are full, so no dialog opens. Without camera
            // permission the request uses code 6, and the dialog is not shown on that tap.
            case R.id.take_photo:
                if (photoCount > 3) {
                    ToastUtils.showShortToast(this, "\u53ea\u80fd\u4e0a\u4f203\u5f20\u56fe\u7247");
                    return;
                }
                boolean hasPermission = PermissionDialog.hasPermission(this, Manifest.permission.CAMERA);
                if (!hasPermission) {
                    ActivityCompat.requestPermissions(HelpWorkActivity.this, new String[]{Manifest.permission.CAMERA}, 6);
                } else {
                    photoDialog.show();
                    photoDialog.cancelButton.setOnClickListener(this);
                    photoDialog.takePhotoButton.setOnClickListener(this);
                    photoDialog.albumButton.setOnClickListener(this);
                }
                break;
            case R.id.img_1:
                intent.setClass(HelpWorkActivity.this, PhotoPreView.class);
                intent.putExtra("photo", photoUrl1);
                startActivity(intent);
                break;
            case R.id.img_2:
                intent.setClass(HelpWorkActivity.this, PhotoPreView.class);
                intent.putExtra("photo", photoUrl2);
                startActivity(intent);
                break;
            case R.id.img_3:
                intent.setClass(HelpWorkActivity.this, PhotoPreView.class);
                intent.putExtra("photo", photoUrl3);
                startActivity(intent);
                break;
            // Deleting the first photo resets the slot counter to 1 from 2, 3 or 4, so the next
            // photo goes into slot 1; with three photos the counter goes from 4 to 1. The oldest
            // uploaded URL is dropped.
            case R.id.del_1:
                if (photoCount == 2) {
                    photoCount -= 1;
                } else if (photoCount == 3) {
                    photoCount -= 2;
                } else if (photoCount == 4) {
                    photoCount -= 3;
                }
                firstPhotoView.setVisibility(View.GONE);
                firstDeleteView.setVisibility(View.GONE);
                if (imageList.size() > 0) {
                    imageList.remove(0);
                }
                if (imageList.size() == 0) {
                    photoLayout.setVisibility(View.GONE);
                }
                Log.e("HelpBuyActivity", "imgList: " + imageList);
                break;
            // Deleting the second photo sets the counter to 2 from 3 or 4. Which URL is dropped
            // depends on the list size and removeLast: one URL is simply removed; with two, index
            // 1 goes after a third-slot delete and index 0 otherwise; with three, the middle one
            // goes.
            case R.id.del_2:
                if (photoCount == 3) {
                    photoCount -= 1;
                } else if (photoCount == 4) {
                    photoCount -= 2;
                }
                secondPhotoView.setVisibility(View.GONE);
                secondDeleteView.setVisibility(View.GONE);
                if (imageList.size() == 1) {
                    imageList.remove(0);
                } else if (imageList.size() == 2) {
                    if (removeLast) {
                        imageList.remove(1);
                        removeLast = false;
                    } else {
                        imageList.remove(0);
                    }
                } else if (imageList.size() == 3) {
                    imageList.remove(1);
                }
                if (imageList.size() == 0) {
                    photoLayout.setVisibility(View.GONE);
                }
                Log.e("HelpBuyActivity", "imgList: " + imageList);
                break;
            // Deleting the third photo moves the counter from 4 to 3 and drops the last URL. With
            // three URLs it also sets removeLast for a later second-slot delete.
            case R.id.del_3:
                if (photoCount == 4) {
                    photoCount -= 1;
                }
                if (imageList.size() == 3) {
                    removeLast = true;
                }
                thirdPhotoView.setVisibility(View.GONE);
                thirdDeleteView.setVisibility(View.GONE);
                if (imageList.size() > 0) {
                    imageList.remove(imageList.size() - 1);
                }
                if (imageList.size() == 0) {
                    photoLayout.setVisibility(View.GONE);
                }
                Log.e("HelpBuyActivity", "imgList: " + imageList);
                break;
            // Camera button. It needs camera permission and then storage permission, each
            // requested with code 6. The photo is taken only when both are held, so after
            // granting, the user has to tap again.
            case R.id.btn_pz:
                photoDialog.dismiss();
                boolean hasPermission1 = PermissionDialog.hasPermission(this, Manifest.permission.CAMERA);
                if (!hasPermission1) {
                    ActivityCompat.requestPermissions(HelpWorkActivity.this, new String[]{Manifest.permission.CAMERA}, 6);
                } else {
                    boolean sdcardPermission = PermissionDialog.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (!sdcardPermission) {
                        ActivityCompat.requestPermissions(HelpWorkActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                    } else {
                        takePhoto();
                    }
                }
                break;
            // Album button. Storage permission is requested with code 7, which
            // onRequestPermissionsResult passes to the superclass, so the picker opens only on a
            // later tap once permission is held.
            case R.id.btn_xc:
                photoDialog.dismiss();
                boolean hasPermission2 = PermissionDialog.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!hasPermission2) {
                    ActivityCompat.requestPermissions(HelpWorkActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                } else {
                    choosePhoto();
                }
                break;
            case R.id.btn_qx:
                photoDialog.dismiss();
                break;
            // Confirm rejects fast repeat taps, then checks content, shown address, contact name,
            // sub address and time in that order. It stops with a message at the first one that is
            // missing.
            case R.id.tv_confirm_help:
                if (ClickFilter.isFastClick()) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    showMessage("");
                    return;
                }
                if (TextUtils.isEmpty(addressView.getText().toString().trim())) {
                    showMessage("\u8bf7\u9009\u62e9\u670d\u52a1\u5730\u5740");
                    return;
                }
                if (TextUtils.isEmpty(receiveName)) {
                    showMessage("");
                    return;
                }
                // subAddress must not be empty, so an address without a detail part, such as one
                // from a copied order, blocks submission until a full address is picked.
                if (TextUtils.isEmpty(subAddress)) {
                    showMessage("");
                    return;
                }
                if (!timeSelected) {
                    showMessage("\u8bf7\u9009\u62e9\u670d\u52a1\u65f6\u95f4");
                    return;
                }
                // A fresh location fix is taken for user_location. The order is created from the
                // first fix only, and a location error ends the attempt without a message.
                locationUtils.requestLocation(new LocationCallback() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener onLocationChangedListener, String s) {
                        locationUtils.stopLocation();
                        userLocation = AppUtils.formatLatLngJson(aMapLocation.getLatitude() + "", aMapLocation.getLongitude() + "");
                        createOrder(userLocation);
                    }

                    @Override
                    public void onRegeocodeResult(RegeocodeResult regeocodeResult, String s) {

                    }

                    @Override
                    public void onError(String s) {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        locationUtils.stopLocation();
                    }
                });
                break;

            // Cancel leaves the created order unpaid and opens OrderIndexActivity with the WaitPay
            // extra.
            case R.id.tv_cancel:
                payDialog.dismiss();
                intent.setClass(HelpWorkActivity.this, OrderIndexActivity.class);
                intent.putExtra("WaitPay", "wait_pay");
                startActivity(intent);
                break;
            // Each pay button closes the dialog and passes the current orderNo and coupon id to
            // PayHelper. The three buttons call three different PayHelper methods.
            case R.id.tv_zfb:
                payDialog.dismiss();
               payHelper.prepayWithThirdParty(orderNo,cardId);
                break;
            case R.id.tv_ye:
                payDialog.dismiss();
                payHelper.prepayWithBalance(orderNo,cardId);
                break;
            case R.id.tv_wx:
                payDialog.dismiss();
                payHelper.prepayByMethodFour(orderNo,cardId);
                break;
            case R.id.tv_time_help:
                resetWindowAlpha();
                timeSelected = true;
                if (!isFinishing()) {
                    break;
                }
                // 界面正在关闭时继续执行下一分支，关闭支付对话框
            case R.id.empty_paid:
                resetWindowAlpha();
                payDialog.dismiss();
                break;
            case R.id.premium_btn_no:
                premiumDialog.dismiss();
                break;
            // Accepting the premium resubmits createOrder with the location stored by the last
            // confirm.
            case R.id.premium_btn_yes:
                premiumDialog.dismiss();
                createOrder(userLocation);
                break;
            default:
                break;

        }
    }

    /**
     * Stops location, unregisters the pay receiver and EventBus, and removes this activity from
     * App.helper, undoing each registration made in initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationUtils.stopLocation();
        unregisterReceiver(payReceiver);
        EventBus.getDefault().unregister(this);
        App.helper.removeActivity(this);

    }

    /**
     * Delivered on the main thread. State code 2010 opens the detail of the last created order, so
     * orderNo must already be set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent messageEvent) {
        if (2010 == messageEvent.getStateCode()) {
            openOrderDetail(orderNo);
        }
    }

    /**
     * Code 6 (camera or storage) acts only on denial. Code 1 opens PhoneBook under request 1688
     * when granted. Any other code, including the album's 7, goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 6: {
                // When no rationale should be shown, which is the case after the user picked
                // "don't ask again", the permission dialog opens instead of a toast.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(HelpWorkActivity.this, permissions[0])) {
                        ToastUtils.showShortToast(this, "");
                    } else {
                        PermissionDialog.showPermissionDialog(HelpWorkActivity.this);
                    }
                }
                break;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLActivity();
                    Intent mIntent = new Intent(HelpWorkActivity.this, PhoneBook.class);
                    startActivityForResult(mIntent, 1688);
                } else {
                    ToastUtils.showShortToast(this, "");
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * 获取地址
     */
    public void getRegeoLocation(String location) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("location",location);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/get-regeo", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (code.equals("0")) {
                        JSONObject dataObject = jsonArray.optJSONObject(0);
                        JSONObject objModel = dataObject.optJSONObject("addressComponent");
                        cityMessage = JSON.parseObject(objModel + "", CityMessageBean.class);
                        city = cityMessage.city;
                        userAddress = dataObject.optString("formatted_address");
                    } else {
                        ToastUtils.showShortToast(HelpWorkActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showShortToast(HelpWorkActivity.this, msg);
            }
        });
    }

    /**
     * 跑步帮服务品类
     */
    public void loadServiceCategories(String location) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("user_location",location);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-do/index", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    buyBean = JSON.parseObject(jsonObject.optString("data"), HelpMBuyBean.class);
                    cateList = buyBean.cateList;
                    if (!cateList.isEmpty())
                        Log.d("HelpBuyActivity", "name:------------>" + cateList.get(0).name + "\n");
                    cateAdapter = new HelpBuyTypeAdapter(HelpWorkActivity.this, cateList);
                    cateAdapter.setClickListener(HelpWorkActivity.this);
                    recyclerView.setAdapter(cateAdapter);
                    // position is used as an index into cateList here, so it must also be below
                    // the size of the remote list.
                    if (position >= 0) {
                        cateList.get(position).isSelect = true;
                        paramsMap.put("type", cateList.get(position).name);
                        contentEdit.setText(cateList.get(position).name);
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
     * Single selection. Every flag is cleared while remembering the last selected index, or 0 if
     * none was selected. The clicked item is then selected, both rows are redrawn, and its name
     * becomes the content text and the only type parameter.
     */
    @Override
    public void onCategoryClick(int itemPosition) {
        paramsMap = new LinkedHashMap<>();
        int oldPosition = 0;
        for (int i = 0; i < cateList.size(); i++) {
            if (cateList.get(i).isSelect) {
                cateList.get(i).isSelect = false;
                oldPosition = i;
            }
        }
        if (cateList.get(itemPosition).isSelect) {
            cateList.get(itemPosition).isSelect = false;
            selectedMap.remove(itemPosition);
        } else {
            cateList.get(itemPosition).isSelect = true;
            selectedMap.put(itemPosition, cateList.get(itemPosition).name);
        }
        paramsMap.put("type", cateList.get(itemPosition).name);
        cateAdapter.notifyItemChanged(oldPosition);
        cateAdapter.notifyItemChanged(itemPosition);
        contentEdit.setText(cateList.get(itemPosition).name);
    }

    /**
     * Same single-selection routine as onCategoryClick, applied to the locally stored list behind
     * HelpTypeAdapter.
     */
    @Override
    public void onItemClick(int itemPosition) {
        paramsMap = new LinkedHashMap<>();
        int oldPosition = 0;
        for (int i = 0; i < workIndexList.size(); i++) {
            if (workIndexList.get(i).isSelect) {
                workIndexList.get(i).isSelect = false;
                oldPosition = i;
            }
        }
        if (workIndexList.get(itemPosition).isSelect) {
            workIndexList.get(itemPosition).isSelect = false;
            selectedMap.remove(itemPosition);
        } else {
            workIndexList.get(itemPosition).isSelect = true;
            selectedMap.put(itemPosition, workIndexList.get(itemPosition).name);
        }
        paramsMap.put("type", workIndexList.get(itemPosition).name);
        workAdapter.notifyItemChanged(oldPosition);
        workAdapter.notifyItemChanged(itemPosition);
        contentEdit.setText(workIndexList.get(itemPosition).name);
    }

    /**
     * 创建订单
     */
    private void createOrder(String location) {
        Map<String, String> params = new HashMap<>();
        params.put("api_version", "2.3");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        // order_time is written by setDefaultServiceTime and setServiceTime as a date plus
        // hh:mm:00. If it is absent, the current time in epoch seconds is sent instead.
        params.put("service_time", AppUtils.PrefsHelper.getString("order_time", "" + (System.currentTimeMillis() / 1000)));
        params.put("order_from", String.valueOf(1));
        params.put("errand_type", String.valueOf(3));
        params.put("content", contentEdit.getText().toString().trim());
        params.put("city_name", city);
        params.put("user_location",location);
        params.put("user_address", userAddress);
        params.put("user_mobile", AppUtils.PrefsHelper.getString("mobile",""));
        params.put("start_location", locationString);
        params.put("start_address", address);
        params.put("start_linkman", receiveName);
        params.put("start_mobile", mobile);
        params.put("end_location", locationString);
        params.put("end_address", address);
        params.put("end_linkman", receiveName);
        params.put("end_mobile", mobile);
        // service_price is the quote without the tip; the tip is sent separately as first_fee.
        params.put("service_qty", String.valueOf(serviceCount));
        params.put("service_price", String.valueOf(servicePrice));
        params.put("first_fee", firstFee);
        params.put("card_id", cardId);
        params.put("card_price", cardPrice);
        // Each URL carries a trailing comma, so joining them and dropping the last character gives
        // a comma-separated list; for example a, and b, become a,b.
        orderImgIds = "";
        for (int i = 0; i < imageList.size(); i++) {
            orderImgIds += imageList.get(i);
        }
        if (orderImgIds.length() > 0) {
            orderImgIds = orderImgIds.substring(0, orderImgIds.length() - 1);
        }
        Log.e("HelpBuyActivity", "order_img_ids: " + orderImgIds);
        params.put("order_img_ids", orderImgIds);
        String url = ApiConfig.apiV1 + "errand-do/create20";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    // Code 0 stores the new order's number and id, which the pay buttons and order
                    // detail use, then opens the payment dialog.
                    if (code.equals("0")) {
                        pendPayOrder = JSON.parseObject(jsonObject.optString("data").toString(), HelpWorkPendPayOrder.class);
                        orderNo = pendPayOrder.order_no;
                        orderId=pendPayOrder.order_id;
                      payDialog.show();
                    } else if (code.equals("64019")) {
                        pendPayOrder = JSON.parseObject(jsonObject.optString("data").toString(), HelpWorkPendPayOrder.class);
                        premiumDialog.show();
                        premiumDialog.orderPriceText.setText("" + pendPayOrder.amount_payable_oldsum);
                        premiumDialog.premiumPriceText.setText("" + pendPayOrder.difference_price);
                        premiumDialog.needPayPriceText.setText("" + pendPayOrder.amount_payable_newsum);
                        premiumDialog.weatherText.setText(pendPayOrder.premium_typeid_text);
                        String orderCount = whenLongView.getText().toString().trim();
                        loadPriceRange(locationString, orderCount, cardId, firstFee);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        ToastUtils.showShortToast(HelpWorkActivity.this, message);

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
                // A network failure closes the progress and then goes through onLoadError's
                // message handling.
                onLoadError(msg);
            }
        });
    }

    /**
     * Starts payment with the given id and listens for the result string. 9000 opens the order
     * detail and keeps this screen open; 6001 and every other value open the wait-pay list and
     * finish. Each branch switches to the UI thread before touching views or starting screens.
     */
    @Override
    public void payByAlipay(String pendPayOrderId) {
        PayUtils.pay2(this,pendPayOrderId);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String result) {
                if ("9000".equals(result)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            getLActivity();
                            ToastUtils.showLongToast(HelpWorkActivity.this, "");
                            openOrderDetail(orderNo);
                        }
                    });
                } else if (result.equals("6001")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showShortToast(HelpWorkActivity.this, "\u7528\u6237\u4e2d\u9014\u53d6\u6d88");

                            Intent mIntent = new Intent(HelpWorkActivity.this, OrderIndexActivity.class);
                            mIntent.putExtra("WaitPay", "wait_pay");
                            startActivity(mIntent);
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            getLActivity();
                            ToastUtils.showLongToast(HelpWorkActivity.this, "");
                            Intent mIntent = new Intent(HelpWorkActivity.this, OrderIndexActivity.class);
                            mIntent.putExtra("WaitPay", "wait_pay");
                            startActivity(mIntent);
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void openOrderDetail(String orderNo) {
        // Opens UserWorkOrderActivity for the given number, passed under the orderid key with
        // fixed type and page-type extras. This screen stays open underneath.
        Intent mIntent = new Intent(getApplicationContext(), UserWorkOrderActivity.class);
        mIntent.putExtra("orderid", orderNo);
        mIntent.putExtra("type", "1");
        mIntent.putExtra("current_page_type", "task");
        startActivity(mIntent);
    }

    @Override
    public void showWaitPayOrders() {
        ToastUtils.showShortToast(this, "");
        // Shows a message and opens the order list with the WaitPay extra, without finishing this
        // screen.
        Intent intent = new Intent(HelpWorkActivity.this, OrderIndexActivity.class);
        intent.putExtra("WaitPay", "wait_pay");
        startActivity(intent);
    }

    /**
     * 加载商户信息
     */
    private void loadBizInfo() {
        // Fetches business info. With add_type 4, the address and contact come from the intent's
        // selected_ extras instead; otherwise each non-null business field overwrites the form.
        // The price is re-quoted in both cases.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "biz-send/get-biz-info", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    if (code.equals("0")) {
                        jsonObject = new JSONObject(result);
                        bizInfo = JSON.parseObject(jsonObject.optString("data"), GalraNixBussinessInfo.class);
                        int type = getIntent().getIntExtra("add_type", 0);
                        if (4 == type) {
                            address = getIntent().getStringExtra("selected_address");
                            locationString = getIntent().getStringExtra("selected_location");
                            receiveName = getIntent().getStringExtra("selected_name");
                            mobile = getIntent().getStringExtra("selected_mobile");
                            subAddress = getIntent().getStringExtra("selected_sub_address");
                            address = address + "-" + subAddress;
                            addressView.setText(address);
                            nameView.setText(receiveName);
                            mobileView.setText(mobile);
                            cardId = "0";
                            cardMoney="0";
                            couponView.setText("");
                            couponView.setTextColor(Color.parseColor(""));
                            //价格
                            String orderCount = whenLongView.getText().toString().trim();
                            loadPriceRange(locationString, orderCount, cardId, firstFee);
                        } else {
                            // Each field is copied only when it is non-null, so missing ones keep
                            // whatever an earlier response or the location callback set.
                            if (bizInfo.biz_name != null) {
                                receiveName = bizInfo.biz_name;
                                nameView.setText(receiveName);
                            }
                            if (bizInfo.biz_address != null) {
                                // The business address is shown as main-ext, and the extension
                                // becomes subAddress, which confirm requires.
                                address = bizInfo.biz_address + "-" + bizInfo.biz_address_ext;
                                subAddress = bizInfo.biz_address_ext;
                                addressView.setText(address);
                            }
                            if (bizInfo.biz_mobile != null) {
                                mobile = bizInfo.biz_mobile;
                                mobileView.setText(mobile);
                            }
                            if (bizInfo.biz_location != null) {
                                locationString = bizInfo.biz_location;
                            }
                            //价格
                            String orderCount = whenLongView.getText().toString().trim();
                            loadPriceRange(locationString, orderCount, cardId, firstFee);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showShortToast(HelpWorkActivity.this, msg);
            }
        });
    }


    /**
     * Handles add_type 4 the same way loadBizInfo does. Otherwise it fills the form from the
     * user's default address, joining address and sub address with a dash, and re-quotes the
     * price.
     */
    private void loadDefaultAddress() {
        // This local map hides the paramsMap field, so the request does not disturb the selected
        // category type.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user-address/get-default-address", paramsMap, new StringCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        DefaultAddressBean defaultAddressBean = JSON.parseObject(jsonObject.optString("data"), DefaultAddressBean.class);
                        int type = getIntent().getIntExtra("add_type", 0);
                        if (4 == type) {
                            address = getIntent().getStringExtra("selected_address");
                            locationString = getIntent().getStringExtra("selected_location");
                            receiveName = getIntent().getStringExtra("selected_name");
                            mobile = getIntent().getStringExtra("selected_mobile");
                            subAddress = getIntent().getStringExtra("selected_sub_address");
                            address = address + "-" + subAddress;
                            addressView.setText(address);
                            nameView.setText(receiveName);
                            mobileView.setText(mobile);
                            cardId = "0";
                            cardMoney="0";
                            couponView.setText("");
                            couponView.setTextColor(Color.parseColor(""));
                            //价格
                            String orderCount = whenLongView.getText().toString().trim();
                            loadPriceRange(locationString, orderCount, cardId, firstFee);
                        } else {
                            if (defaultAddressBean.sub_address != null) {
                                subAddress = defaultAddressBean.sub_address;
                            }
                            // If the default address is null, the previous address text stays, but
                            // the view is still refreshed just below.
                            if (defaultAddressBean.address != null) {
                                address = defaultAddressBean.address + "-" + subAddress;
                            }
                            addressView.setText(address);
                            if (defaultAddressBean.mobile != null) {
                                mobile = defaultAddressBean.mobile;
                                mobileView.setText(mobile);
                            }
                            if (defaultAddressBean.linkman != null) {
                                receiveName = defaultAddressBean.linkman;
                                nameView.setText(receiveName);
                            }
                            if (defaultAddressBean.location != null) {
                                locationString = defaultAddressBean.location;
                            }
                            //价格
                            String orderCount = whenLongView.getText().toString().trim();
                            loadPriceRange(locationString, orderCount, cardId, firstFee);
                        }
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
     * Reacts to payAction broadcasts after a 500 ms delay. A false or missing paysuccess extra
     * opens the wait-pay list and finishes this screen; a successful payment does nothing here.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final boolean paySuccess = intent.getBooleanExtra("paysuccess", false);
            if (action.equals(payAction)) {
                // The Handler binds to the looper of the thread running onReceive, which is the
                // main thread for a receiver registered without a scheduler handler.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!paySuccess) {
                            Intent intent = new Intent(HelpWorkActivity.this, OrderIndexActivity.class);
                            intent.putExtra("WaitPay", "wait_pay");
                            startActivity(intent);
                            finish();
                        }
                    }

                }, 500);
            }
        }
    };

    private void registerPayReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        // Only payAction is matched, the same string the receiver compares against.
        mIntentFilter.addAction(payAction);
        registerReceiver(payReceiver, mIntentFilter);
    }

    /** 用于设置当前窗口的透明度，1.0 为完全不透明 */
    private void resetWindowAlpha() {
        // Only alpha is changed; the other current window attributes are written back unchanged.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * Shows the bitmap in the slot named by photoCount, records its path for preview, moves the
     * counter forward and starts the upload. The upload reply, not this method, adds the URL to
     * imageList.
     */
    private void addPhoto(String path, Bitmap bitmap, int photoCount) {
        photoLayout.setVisibility(View.VISIBLE);
        Log.e("HelpBuyActivity", "imgList.size: " + imageList.size());
        // The limit is checked against uploaded URLs, so photos that are still uploading are not
        // counted.
        if (imageList.size() == 3) {
            ToastUtils.showShortToast(HelpWorkActivity.this, "\u53ea\u80fd\u4e0a\u4f203\u5f20\u56fe\u7247");
            return;
        }
        if (photoCount == 1) {
            firstPhotoView.setVisibility(View.VISIBLE);
            firstDeleteView.setVisibility(View.VISIBLE);
            firstPhotoView.setImageBitmap(bitmap);
            // The parameter hides the field, and the incremented copy is written back below;
            // filling slot 2, for example, leaves the field at 3.
            photoCount++;
            photoUrl1 = path;
        } else if (photoCount == 2) {
            secondPhotoView.setVisibility(View.VISIBLE);
            secondDeleteView.setVisibility(View.VISIBLE);
            secondPhotoView.setImageBitmap(bitmap);
            photoCount++;
            photoUrl2 = path;
        } else if (photoCount == 3) {
            thirdPhotoView.setVisibility(View.VISIBLE);
            thirdDeleteView.setVisibility(View.VISIBLE);
            thirdPhotoView.setImageBitmap(bitmap);
            photoCount++;
            photoUrl3 = path;
        }
        this.photoCount = photoCount;
        uploadObjectKey = ossUploader.buildObjectKey(path);
        // With a client from an earlier token, the upload starts now. Otherwise a token is
        // requested, and onJsonSuccess finishes the upload.
        if (ossClient != null) {
            Buffer_CircleDialog.showProgressWithTouch(HelpWorkActivity.this, "", true, false, null);
            ossUploader.upload(ossClient, ossBucket, uploadObjectKey, path);
        } else {
            pendingUpload = true;
            ossUploader.requestToken();
        }
    }

    /**
     * Token reply. It builds a federation credential provider that re-reads the key, secret,
     * security token and expiry from this JSON on every request. It then builds a client with
     * 50-second connection and socket timeouts, at most 5 concurrent requests and 3 retries.
     */
    @Override
    public void onJsonSuccess(final JSONObject json) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                    JSONObject objModel = json.optJSONObject("data");
                    accessKeyId = objModel.optString("AccessKeyId");
                    accessKeySecret = objModel.optString("AccessKeySecret");
                    securityToken = objModel.optString("SecurityToken");
                    expiration = objModel.optString("Expiration");
                    OSSFederationToken token = new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                    return token;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        if (credentialProvider != null) {
            clientConfig = new ClientConfiguration();
            clientConfig.setConnectionTimeout(50 * 1000);
            clientConfig.setSocketTimeout(50 * 1000);
            clientConfig.setMaxConcurrentRequest(5);
            clientConfig.setMaxErrorRetry(3);
            //日志相关
            OSSLog.enableLog();
            //初始化client
            ossClient = new OSSClient(getApplicationContext(), ossEndpoint, credentialProvider, clientConfig);
            // A waiting photo is uploaded with the path and key that addPhoto saved.
            if (pendingUpload) {
                Buffer_CircleDialog.showProgressWithTouch(HelpWorkActivity.this, "", true, false, null);
                ossUploader.upload(ossClient, ossBucket, uploadObjectKey, photoPath);
            }
            pendingUpload = true;
        }
    }

    /**
     * Upload reply. The data URL is stored with a trailing comma for the join in createOrder, and
     * the progress shown before the upload is closed.
     */
    @Override
    public void onJsonResult(JSONObject json) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        photoUrl = json.optString("data");
        imageList.add(photoUrl + ",");
        Log.e("HelpBuyActivity", "imgList: " + imageList);
    }

    /**
     * Shared failure path for the token and upload callbacks. An empty message only closes the
     * progress.
     */
    @Override
    public void onFailure(String msg) {
        if (!msg.equals("")) {
            ToastUtils.showShortToast(getApplicationContext(), msg);
        }
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }

    }

    /**
     * Builds a new picker whose listener passes the day label and the picked hour and minute text
     * to setServiceTime; onClick shows it right after.
     */
    private void showTimePicker(Context context) {
        TimeLoopPickDialog.Builder builder = new TimeLoopPickDialog.Builder(context);
        builder.setTimeListener(new InfoCallback() {
            @Override
            public void onInfo(String centerInfo, final String loopInfoLeft, final String loopInfoRight) {
                setServiceTime(centerInfo, loopInfoLeft, loopInfoRight);
            }
        });
        timePicker = builder.create();
    }

    /**
     * The default time is at least 30 minutes ahead, rounded up to the next 5-minute mark. At
     * 14:07 the +30 time 14:37 becomes 14:40, and an exact 14:10 target still becomes 14:15,
     * because 5 is always added.
     */
    private void setDefaultServiceTime() {
        Calendar calendar = Calendar.getInstance();
        String day = "";
        long currentTime = System.currentTimeMillis();
        calendar.setTimeInMillis(currentTime);
        day = calendar.get(Calendar.DAY_OF_MONTH) + "";
        currentTime += 30 * 60 * 1000;
        calendar.setTimeInMillis(currentTime);
        int minutes = calendar.get(Calendar.MINUTE);
        minutes = (minutes / 5) * 5 + 5;
        String targetDay = calendar.get(Calendar.DAY_OF_MONTH) + "";
        String hour = calendar.get(Calendar.HOUR_OF_DAY) + "";
        // A target minute from 55 to 59 rounds to 60, which becomes :00 of the next hour; 10:27
        // gives 10:57 and then 11:00. The added hour also moves the stored date when it crosses
        // midnight.
        if (minutes == 60) {
            minutes = 0;
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            hour = calendar.get(Calendar.HOUR_OF_DAY) + "";
        }
        String minute = "";
        if (minutes < 10) {
            minute = "0" + minutes;
        } else {
            minute = minutes + "";
        }
        String text = "";
        // Both branches set the same hour:minute text, so the day comparison does not change what
        // is shown.
        if (targetDay.equals(day)) {
            text = hour + ":" + minute;
            setServiceTimeText(text);
        } else {
            text = hour
                    + ":"
                    + minute;
            setServiceTimeText(text);
        }
        // Stored as date plus hh:mm:00 for createOrder, with the date taken from the adjusted
        // calendar.
        AppUtils.PrefsHelper.putString("order_time", AppUtils.formatDate(calendar.getTimeInMillis())
                + " " + hour + ":" + minute + ":00");
        timeSelected = true;
    }

    /**
     * Turns a picker choice into display text and the stored order_time. The day label selects an
     * offset of 0, 1 or 2 days, and a label that matches none of them stores an empty date.
     */
    private void setServiceTime(String timeType, String loopInfoLeft, String loopInfoRight) {
        // 日期标签先比较哈希值，再比较文字
        int hashCode = timeType.hashCode();
        int dayOffset;
        if (hashCode == 648095 && timeType.equals("")) {
            dayOffset = 0;
        } else if (hashCode == 832731 && timeType.equals("")) {
            dayOffset = 1;
        } else if (hashCode == 689883 && timeType.equals("")) {
            dayOffset = 2;
        } else {
            dayOffset = -1;
        }
        String mDate;
        // For today, the picked hour and minute must be strictly later than now: at 14:30, picking
        // 14:30 is rejected and 14:35 is accepted. A rejected pick keeps the previous text and
        // stored time.
        if (dayOffset == 0) {
            mDate = AppUtils.formatDate(System.currentTimeMillis());
            Calendar calendar = Calendar.getInstance();
            int hour = Integer.parseInt(loopInfoLeft);
            int minute = Integer.parseInt(loopInfoRight);
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            if (currentHour > hour
                    || (currentHour == hour && currentMinute >= minute)) {
                showError("\u8bf7\u9009\u62e9\u6b63\u786e\u65f6\u95f4\uff01");
                return;
            }
        } else if (dayOffset == 1) {
            // One or two days are added in milliseconds; 48 hours is 172,800,000 ms, which still
            // fits in an int.
            mDate = AppUtils.formatDate(System.currentTimeMillis() + (24 * 60 * 60 * 1000));
        } else if (dayOffset == 2) {
            mDate = AppUtils.formatDate(System.currentTimeMillis() + (48 * 60 * 60 * 1000));
        } else {
            mDate = "";
        }
        String hour = loopInfoLeft;
        String minute = loopInfoRight;
        // The day label is shown as given, followed directly by hour:minute with no separator.
        setServiceTimeText(timeType + hour + ":" + minute);
        AppUtils.PrefsHelper.putString("order_time", mDate + " " +
                hour + ":" + minute + ":" + "00");

    }

    /**
     * Closes any progress, then shows a fallback account message for empty text, an exit dialog
     * for the text 20000, or otherwise the text itself.
     */
    public void showError(String errorMsg) {
        Buffer_CircleDialog.dismissProgress();
        if (TextUtils.isEmpty(errorMsg)) {
            showMessage(getString(R.string.account_errer));
            return;
        }
        if ("20000".equals(errorMsg)) {
            getLActivity();
            showExitDialog(HelpWorkActivity.this, getString(R.string.account_errer));
        } else {
            showMessage(errorMsg);
        }
    }

    /**
     * Makes the same decision as showError and is used for failed order creation.
     */
    @Override
    public void onLoadError(String errorMsg) {
        Buffer_CircleDialog.dismissProgress();
        if (TextUtils.isEmpty(errorMsg)) {
            showMessage(getString(R.string.account_errer));
        } else if ("20000".equals(errorMsg)) {
            getLActivity();
            showExitDialog(HelpWorkActivity.this, getString(R.string.account_errer));
        } else {
            showMessage(errorMsg);
        }
    }

    /**
     * Rounds to two decimals through text and is used only for the WeChat amount. US symbols keep
     * a dot separator so Double.valueOf can parse the result in any locale, and DecimalFormat's
     * default HALF_EVEN mode rounds 2.125 to 2.12.
     */
    public static double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }

    /**
     * 计算同城价格
     */
    private void loadPriceRange(String start_location, String service_qty, String card_id, String first_fee) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "2.3");
        params.put("start_location", start_location);
        params.put("service_qty", service_qty);
        params.put("card_id", card_id);
        String url = ApiConfig.apiV1 + "errand-do/get-range20";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        // price fills both mileageMoney and servicePrice. unit_price updates the
                        // unit display, and card_price is kept for createOrder.
                        mileageMoney = dataObject.optDouble("price");
                        servicePrice = dataObject.optDouble("price");
                        unitPrice = dataObject.optDouble("unit_price");
                        priceView.setText("" + DecimalFormatter.formatTwoDecimals(String.valueOf(unitPrice)) + "");
                        cardPrice = dataObject.optString("card_price");
                        if (!first_fee.equals("0")) {
                            Double servicePrices = Double.parseDouble(first_fee) + servicePrice;
                            //推荐小费+价格
                            payView.setText(DecimalFormatter.formatTwoDecimals(servicePrices + ""));
                        } else {
                            //推荐小费+价格
                            payView.setText(DecimalFormatter.formatTwoDecimals(servicePrice + ""));
                        }
                        // Only when couponChanged is set does a non-empty card_price replace the
                        // coupon amount and its text. The flag is then cleared, so later quotes
                        // leave the coupon text alone.
                        if(couponChanged){
                            if (cardPrice != null && !cardPrice.equalsIgnoreCase("")) {
                                cardMoney = cardPrice;
                                couponView.setText("" + cardMoney + "");
                            }
                            couponChanged=false;
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        ToastUtils.showShortToast(HelpWorkActivity.this, message);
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

                ToastUtils.showShortToast(HelpWorkActivity.this, msg);
            }
        });
    }

    /**
     * 加载复制的订单
     */
    private void loadCopiedOrder(String order_no) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", order_no);
        ApiRequest.postWithRetry(ApiConfig.apiV1 +"order/copy-order", params,new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (code.equals("0")) {
                        orderDetail = JSON.parseObject(dataObject.toString(), HelpWorkOrderDetail.class);
                        if (orderDetail.start_linkman != null) {
                            receiveName = orderDetail.start_linkman;
                            nameView.setText(receiveName);
                        }
                        if (orderDetail.start_mobile != null) {
                            mobile = orderDetail.start_mobile;
                            mobileView.setText(mobile);
                        }
                        if (orderDetail.start_address != null) {
                            address = orderDetail.start_address;
                            subAddress = "";
                            addressView.setText(address);
                        }
                        if (orderDetail.start_location != null) {
                            locationString = orderDetail.start_location;
                        }
                        cardId="0";
                        // firstFee takes the copied tip text exactly as the server sends it. A
                        // value of 0.00 is not shown but is still added to the price as zero.
                        firstFee=orderDetail.first_fee;
                        contentEdit.setText(orderDetail.content);
                        if(!firstFee.equals("0.00")){
                            feeView.setText(""+firstFee);
                        }
                        //价格
                        String orderCount = whenLongView.getText().toString().trim();
                        loadPriceRange(locationString, orderCount, cardId, firstFee);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showShortToast(HelpWorkActivity.this, msg);
            }
        });
    }

    @Override
    public void startWechatPay(String pendPayOrder) {
        // Reads the prepay fields from the JSON. A missing key makes getString throw
        // JSONException, which is caught, so no request is sent.
        try {
            JSONObject jsonObject = new JSONObject(pendPayOrder);
            String appId = jsonObject.getString("appid");
            String nonceStr = jsonObject.getString("noncestr");
            String packageValue = jsonObject.getString("package");
            String partnerId = jsonObject.getString("partnerid");
            String prepayId = jsonObject.getString("prepayid");
            String stamp = jsonObject.getString("timestamp");
            String sign = jsonObject.getString("sign");
            // Amount in cents from the tip-free servicePrice; 12.5 gives 1250. Only a positive
            // amount sends the pay request, and otherwise a message is shown.
            final int amount = (int) (roundTwoDecimals(servicePrice) * 100);
            if (amount > 0) {
                App.startCount = 6;
                payReq = new PayReq();
                payReq.appId = appId;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.packageValue = packageValue;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = stamp;
                List<BasicNameValuePair> signParams = new LinkedList<>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                // The sign supplied by the server is used unchanged.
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
    public void onMessage(String message) {
    }
}
