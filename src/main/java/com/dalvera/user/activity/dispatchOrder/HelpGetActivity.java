/*
 * Builds and submits a pickup errand order. The screen gathers a send and a receive contact with
 * address, a goods type and text, weight and volume, a tip, a coupon, a service time and up to
 * three photos, then gets a price from the server and creates and pays the order. initData starts
 * several independent network calls (location with reverse geocoding, default address, business
 * info, copied order), and each of them writes the shared send and receive fields, so whichever
 * answers last decides what is shown. Every change to an address, weight, tip or coupon leads to
 * requestPriceRange, which refreshes servicePrice, the distance and time labels and the amount to
 * pay. Photos pass through ActivityPhoto, fill three fixed slots and are uploaded through
 * OssUploader once an OSS client exists. After onOrderCreated, the pay dialog offers three
 * channels, and the outcome comes back through startAlipay, startWeChatPay, the payAction
 * broadcast or an EventBus event.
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
import com.dalvera.user.activity.Html_Text_Activity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.PhoneBook;
import com.dalvera.user.activity.PriceDetailActivity;
import com.dalvera.user.activity.RewardActivity;
import com.dalvera.user.activity.SetObjectActivity;
import com.dalvera.user.adapter.HelpGetAdapter;
import com.dalvera.user.adapter.HelpMBuyAdapter;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.GalraNixBussinessInfo;
import com.dalvera.user.bean.CityMessageBean;
import com.dalvera.user.bean.DefaultAddressBean;
import com.dalvera.user.bean.HelpGetCreateOrderBean;
import com.dalvera.user.bean.HelpGetIndexBean;
import com.dalvera.user.bean.HelpMBuyBean;
import com.dalvera.user.bean.HelpSendOrderTaskBean;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.customizedialog.ApplyPermissionDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PremiumPriceDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.customizedialog.SelectPhotoDialog;
import com.dalvera.user.mvp.view.OrderView2;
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
import app.callback.JsonCallback;
import app.callback.LocationCallback;
import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.presenter.HelpGetPresenter;
import app.presenter.HelpGetPaymentPresenter;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * One activity acts as the click listener for the screen and its dialogs, as the OrderView2 target
 * of the presenters, as the click listener of both category adapters, and as the JsonCallback
 * handed to OssUploader in initOrderTime.
 */
public class HelpGetActivity extends BaseActivity implements View.OnClickListener, OrderView2, HelpMBuyAdapter.OnHelpMBuyCateClickListener, HelpGetAdapter.OnHelpGetTypeClickListener, JsonCallback {

    private RelativeLayout topLayout;
    private RelativeLayout sendAddressLayout;
    private TextView sendNameView;
    private TextView sendMobileView;
    private TextView sendAddressView;
    private TextView receiveNameView;
    private TextView receiveMobileView;
    private TextView receiveAddressView;
    private RelativeLayout receiveAddressLayout;
    private TextView distanceView;
    private TextView timeView;
    private TextView estimateView;
    private LinearLayout defaultAddressLayout;
    private LinearLayout defaultAddressLayout2;
    private RecyclerView recyclerView;
    private HelpMBuyAdapter cateAdapter;
    private HelpMBuyBean buyBean;
    private List<HelpMBuyBean.HelpBuyCate> cateList;
    private RelativeLayout feeLayout;
    private TextView feeView;
    private TextView weightView;
    private RelativeLayout setObjectLayout;
    private RelativeLayout couponLayout;
    private TextView couponView;
    private TextView priceDetailView;
    private TextView needPayView;
    private TextView confirmView;
    private TextView titleView, topRightView;
    private EditText goodsEdit;
    private TextView takePhotoView;
    private ImageView img1View, img2View, img3View;
    private TextView del1View;
    private TextView del2View;
    private TextView del3View;
    private LinearLayout receivePhotoLayout;
    /**
     * Request codes for GetAddressActivity. Their results are accepted only together with result
     * code 12345 and non-null data.
     */
    private int requestSendAddress = 22;
    private int requestReceiveAddress = 33;
    private ProjectLocation sendLocationBean = null;
    private ProjectLocation receiveLocationBean = null;
    private HelpGetPresenter orderPresenter;
    /**
     * Set by onOrderCreated. Every pay option, the wait-pay flows and openOrderTask read it, so
     * before an order exists they pass an empty string.
     */
    private String orderNo = "";
    private HelpGetPaymentPresenter payPresenter;
    private SelectPayDialog payDialog;
    /**
     * The broadcast action payReceiver reacts to. registerPayReceiver uses the same string as its
     * IntentFilter action, so the two must stay equal.
     */
    private String payAction = "DISPATCH_ORDER_WX";
    private IWXAPI wxApi;
    private PayReq payReq;
    private PremiumPriceDialog premiumDialog;
    private SelectPhotoDialog photoDialog;
    private ApplyPermissionDialog permissionDialog;
    private HelpGetCreateOrderBean orderBean;
    private AMapLocationUtils locationUtils;
    private GalraNixBussinessInfo bizInfo;
    private CityMessageBean cityMessage;
    private HelpSendOrderTaskBean copiedOrder;
    private HelpGetAdapter helpGetAdapter;
    /**
     * Categories cached in LitePal. The first location callback replaces this list, and
     * onTypeClick reads it. Categories loaded from the server go to cateList instead.
     */
    private List<HelpGetIndexBean> helpGetIndexes = new ArrayList<>();
    /**
     * Only ever holds the single key "type". An empty map is how the confirm button detects that
     * no goods type has been chosen.
     */
    private Map<String, String> paramMap;
    private Map<Integer, String> selectedCateNames = new HashMap<>();
    private JSONArray locationArray;
    private String phoneBookType;
    /**
     * Taken from the launching intent's "position" extra, -1 when absent. A value of 0 or more
     * preselects that entry in whichever category list loads.
     */
    private int selectedPosition;
    /**
     * timeSelected is set by initOrderTime and by tapping the time view, so the confirm time check
     * passes once setup has run. timePicked stays false until the picker is opened, and while it
     * is false onResume keeps recomputing the default time.
     */
    private boolean timeSelected, timePicked;
    private double distance;
    /**
     * requestPriceRange first copies mileagePrice into servicePrice, and each successful price
     * reply sets both to the server price. Address changes zero servicePrice, and order creation
     * and WeChat payment read it.
     */
    private double mileagePrice;
    private double servicePrice;
    private String sendName = "";
    private String sendMobile = "";
    /**
     * Coordinates as "[lng,lat]" text when they come from GetAddressActivity. Repricing after a
     * result only runs once both sendLocation and endLocation are non-empty.
     */
    private String sendLocation = "";
    private String sendAddress = "";
    private String sendSubAddress = "";
    private String receiveName = "";
    private String endLocation = "";
    private String endAddress = "";
    private String receiveMobile = "";
    private String endSubAddress = "";
    private String weight = "";
    private String bulk = "";
    private String weightPrice = "";
    private String bulkPrice = "";
    /**
     * "0" means no coupon. Coupon results, address changes and copied orders reset it, and
     * cardMoney is parsed as a number when the coupon screen is opened.
     */
    private String cardId = "0";
    private String cardMoney = "0";
    private double firstFeeValue = 0.0;
    /**
     * The tip as text. "0" is the untouched value. Values from RewardActivity are two-decimal
     * strings, so a zero tip chosen there, "0.00", still takes the addition path in the totals and
     * adds nothing.
     */
    private String fee = "0";
    private String cardPrice;
    /**
     * Marks that a coupon was just chosen. The next successful price reply copies the server
     * card_price into cardMoney and clears the flag.
     */
    private boolean cardApplied = false;
    private String cityName = "";
    private String userAddress = "";
    private File photoFile = null;
    private Uri photoUri;
    private Bitmap photoBitmap;
    private String orderImgIds = "";
    /**
     * Number of the slot the next photo goes into, from 1 to 3. A value of 4 means all three slots
     * are filled, and take_photo refuses more. The delete handlers set it back to the number of
     * the deleted slot.
     */
    private int imageCount = 1;
    private String photo1Path = "";
    private String photo2Path = "";
    private String photo3Path = "";
    private String copyOrderNo = "";
    /**
     * Values returned for uploaded photos, in upload order. onJsonResult stores each one with a
     * trailing comma, and confirm joins them into order_img_ids.
     */
    private List<String> imgList = new ArrayList<>();
    /**
     * Set when slot three is deleted while imgList holds three entries. A later delete of slot two
     * with two entries then removes index 1 instead of index 0.
     */
    private Boolean isDel2 = false;
    private String uploadedImageUrl = "0";

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;
    /**
     * These three stay null until onJsonSuccess builds the OSS client from a token reply. Until
     * then addPhotoPreview cannot upload directly.
     */
    private OSSCredentialProvider credentialProvider = null;
    private ClientConfiguration ossConfig = null;
    private OSS ossClient = null;
    private String ossBucketName = "";
    private String ossEndpoint = "oss-cn-shenzhen.aliyuncs.com";
    private String photoPath = "";
    /**
     * Set by addPhotoPreview when a photo is waiting for the client, so that onJsonSuccess starts
     * that upload. onJsonSuccess then sets it to true as well.
     */
    private boolean ossReady = false;
    /**
     * Key for the most recent photo, built by ossUploader from its path. A pending upload in
     * onJsonSuccess uses it.
     */
    private String ossObjectKey = "";
    private OssUploader ossUploader;

    /**
     * Only a broadcast with paysuccess false acts here. After 500 ms it opens the order list in
     * wait-pay mode and closes this screen; a broadcast with paysuccess true is ignored by this
     * receiver.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final boolean paysuccess = intent.getBooleanExtra("paysuccess", false);
            if (action.equals(payAction)) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!paysuccess) {
                            Intent intent = new Intent(HelpGetActivity.this, OrderIndexActivity.class);
                            intent.putExtra("WaitPay", "wait_pay");
                            HelpGetActivity.this.startActivity(intent);
                            HelpGetActivity.this.finish();
                        }
                    }
                }, 500);
            }

        }


    };

    /**
     * Opens a gallery picker for any image type. The result comes back to onActivityResult under
     * request code 17, which turns the URI into a path and sends it on to ActivityPhoto.
     */
    private void choosePhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 17);
    }

    /**
     * Reads the EXIF orientation of the image at the given path.
     *
     * @return rotation in degrees
     */
    private static int readPicCurDegree(String absolutePath) {
        ExifInterface exifInterface;
        // Orientations other than the three rotations, mirrored ones included, and a file that
        // cannot be read all leave 0. The caller then rotates by zero degrees.
        int curDegree = 0;
        try {
            exifInterface = new ExifInterface(absolutePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    curDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    curDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    curDegree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return curDegree;
    }

    /**
     * Rotates the bitmap by the given angle.
     *
     * @return bitmap
     */
    private static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // The bitmap is rotated about the origin, and createBitmap with a matrix sizes the result
        // to the rotated bounds, so a 400x300 bitmap turned 90 degrees comes back as 300x400.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Log.i("angle", "" + angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_help_get;
    }

    @Override
    protected void initView() {
        // App.helper, the pay receiver and EventBus are registered here, and onDestroy undoes all
        // three. The isRegistered check matters because EventBus throws when the same subscriber
        // registers twice.
        App.helper.addActivity(this);
        setStatusBar(getResources().getColor(R.color.text_space));
        registerPayReceiver();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText("");
        topRightView = (TextView) findViewById(R.id.top_right);
        topRightView.setVisibility(View.VISIBLE);
        topRightView.setText("");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Categories scroll sideways in one row. Either HelpGetAdapter or HelpMBuyAdapter is
        // attached later, depending on where the categories came from.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        goodsEdit = (EditText) findViewById(R.id.tv_whatsend_help);
        distanceView = (TextView) findViewById(R.id.tv_distance);
        timeView = (TextView) findViewById(R.id.tv_time_send);
        estimateView = (TextView) findViewById(R.id.tv_estimate);
        sendMobileView = (TextView) findViewById(R.id.tv_send_mobile);
        sendNameView = (TextView) findViewById(R.id.tv_send_name);
        sendAddressView = (TextView) findViewById(R.id.tv_send_address);
        sendAddressLayout = (RelativeLayout) findViewById(R.id.ll_send_address);
        receiveNameView = (TextView) findViewById(R.id.tv_receive_name);
        receiveMobileView = (TextView) findViewById(R.id.tv_receive_mobile);
        receiveAddressView = (TextView) findViewById(R.id.tv_receive_address);
        receiveAddressLayout = (RelativeLayout) findViewById(R.id.ll_receive_address);

        couponLayout = (RelativeLayout) findViewById(R.id.ll_coupon);
        couponView = (TextView) findViewById(R.id.tv_coupon);
        feeLayout = (RelativeLayout) findViewById(R.id.ll_fee);
        feeView = (TextView) findViewById(R.id.tv_fee);
        weightView = (TextView) findViewById(R.id.tv_wb);
        setObjectLayout = (RelativeLayout) findViewById(R.id.ll_set_object);
        defaultAddressLayout = (LinearLayout) findViewById(R.id.ll_default);
        defaultAddressLayout2 = (LinearLayout) findViewById(R.id.ll_default_2);
        priceDetailView = (TextView) findViewById(R.id.tv_price_detail);
        needPayView = (TextView) findViewById(R.id.tv_needpay_send);
        confirmView = (TextView) findViewById(R.id.tv_confirm_send);
        takePhotoView = (TextView) findViewById(R.id.take_photo);
        img1View = (ImageView) findViewById(R.id.img_1);
        img2View = (ImageView) findViewById(R.id.img_2);
        img3View = (ImageView) findViewById(R.id.img_3);
        del1View = (TextView) findViewById(R.id.del_1);
        del2View = (TextView) findViewById(R.id.del_2);
        del3View = (TextView) findViewById(R.id.del_3);

        receivePhotoLayout = (LinearLayout) findViewById(R.id.ll_receive_photo);
        // payDialog and premiumDialog must exist before listener() wires their buttons to onClick.
        // photoDialog is created in initData, and its buttons are wired each time take_photo shows
        // it.
        payDialog = new SelectPayDialog(this);
        payPresenter = new HelpGetPaymentPresenter(this);
        premiumDialog = new PremiumPriceDialog(this);
        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.registerApp("");
    }

    @Override
    protected void initData() {
        photoDialog = new SelectPhotoDialog(this);
        orderBean = new HelpGetCreateOrderBean();
        // The stored city is only the starting value. requestRegeocode replaces cityName with the
        // city of the current location once its reply arrives.
        cityName = AppUtils.PrefsHelper.getString("city", "");
        paramMap = new LinkedHashMap<>();
        orderPresenter = new HelpGetPresenter(this);
        selectedPosition = getIntent().getIntExtra("position", -1);
        // Besides setting the default service time, initOrderTime creates ossUploader, so it must
        // run before any photo reaches addPhotoPreview.
        initOrderTime();
        locationUtils = new AMapLocationUtils(getApplicationContext());
        // The first location fix stops further updates, starts reverse geocoding and sets the
        // receive end to the fix's point name and coordinates. It also fills the category row,
        // either from the LitePal cache or, when the cache is empty, by asking the presenter,
        // whose reply lands in onCatesLoaded.
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation mapLocation, LocationSource.OnLocationChangedListener onLocationChangedListener, String locationType) {
                try {
                    locationUtils.stopLocation();
                    locationArray = new JSONArray();
                    endAddress = mapLocation.getPoiName();
                    // The server geocoding call takes longitude first, as "[lng,lat]". endLocation
                    // is built separately through AppUtils.formatLatLngJson from latitude and
                    // longitude.
                    String regecodeJson = "[" + mapLocation.getLongitude() + ","
                            + mapLocation.getLatitude() + "]";
                    requestRegeocode(regecodeJson);
                    String endLatLngJson = AppUtils.formatLatLngJson("" + mapLocation.getLatitude(), "" + mapLocation.getLongitude());
                    endLocation = endLatLngJson;
                    helpGetIndexes = LitePal.findAll(HelpGetIndexBean.class);
                    if (helpGetIndexes.size() > 0) {
                        // The preselected category also fills paramMap and the goods text, so the
                        // confirm checks pass without a tap on the row.
                        if (selectedPosition >= 0) {
                            helpGetIndexes.get(selectedPosition).isSelect = true;
                            paramMap.put("type", helpGetIndexes.get(selectedPosition).name);
                            goodsEdit.setText(helpGetIndexes.get(selectedPosition).name);
                        }
                        helpGetAdapter = new HelpGetAdapter(HelpGetActivity.this, helpGetIndexes);
                        helpGetAdapter.setTypeClickListener(HelpGetActivity.this);
                        recyclerView.setAdapter(helpGetAdapter);
                    } else {
                        orderPresenter.loadTakeOrders(endLatLngJson);
                    }

                    if (endAddress.equals("")) {
                        receiveAddressView.setText("" + mapLocation.getPoiName());
                    } else {
                        receiveAddressView.setText(endAddress);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String type) {

            }

            @Override
            public void onError(String msg) {
                ToastUtils.showShortToast(HelpGetActivity.this, msg);
            }
        });
        // The receiver defaults to the stored user mobile and nickname. The default-address and
        // business-info replies below may overwrite these fields, depending on which reply arrives
        // last.
        receiveMobile = AppUtils.PrefsHelper.getString("mobile", "");
        receiveMobileView.setText(receiveMobile);
        receiveName = AppUtils.PrefsHelper.getString("nickname", "");
        receiveNameView.setText(receiveName);

        // These three calls run independently. Both address replies read the intent's "add_type"
        // extra: 6 takes the receive address from the intent and 5 takes the send address.
        // loadCopiedOrder is called with whatever "order_no" extra the intent holds.
        requestDefaultAddress();
        requestBizInfo();
        copyOrderNo = getIntent().getStringExtra("order_no");
        loadCopiedOrder(copyOrderNo);
    }

    @Override
    protected void listener() {
        topLayout.setOnClickListener(this);
        sendAddressLayout.setOnClickListener(this);
        receiveAddressLayout.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        topRightView.setOnClickListener(this);
        defaultAddressLayout.setOnClickListener(this);
        defaultAddressLayout2.setOnClickListener(this);
        setObjectLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);

        feeLayout.setOnClickListener(this);
        priceDetailView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        del1View.setOnClickListener(this);
        del2View.setOnClickListener(this);
        del3View.setOnClickListener(this);
        img1View.setOnClickListener(this);
        img2View.setOnClickListener(this);
        img3View.setOnClickListener(this);

        premiumDialog.noText.setOnClickListener(this);
        premiumDialog.yesText.setOnClickListener(this);
        payDialog.balanceLayout.setOnClickListener(this);
        payDialog.alipayLayout.setOnClickListener(this);
        payDialog.cancelText.setOnClickListener(this);
        payDialog.wechatLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Send address from GetAddressActivity. sendLocation is rebuilt as "[lng,lat]" from the
        // bean, and the earlier coupon and price are dropped, so the new quote is requested with
        // card_id "0".
        if (requestCode == requestSendAddress && resultCode == 12345 && data != null) {
            sendLocationBean = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
            data.getIntExtra("addr_id", 0);
            sendName = data.getStringExtra("receive_name");
            sendMobile = data.getStringExtra("receive_mobile");
            sendAddress = sendLocationBean.address;
            sendSubAddress = sendLocationBean.sub_address;
            sendLocation = "[" + sendLocationBean.lng + "," + sendLocationBean.lat + "]";
            sendAddressView.setText(sendLocationBean.address);
            sendNameView.setText(sendName);
            sendMobileView.setText(sendMobile);
            servicePrice = 0;
            cardId = "0";
            cardMoney = "0";
            couponView.setText("");
            couponView.setTextColor(Color.parseColor(""));
            if (!sendLocation.equals("") && !endLocation.equals("")) {
                requestPriceRange(sendLocation, endLocation, weight, bulk, cardId, fee);
            }

        } else if (requestCode == requestReceiveAddress && resultCode == 12345 && data != null) {
            receiveLocationBean = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
            data.getIntExtra("addr_id", 0);
            receiveName = data.getStringExtra("receive_name");
            receiveMobile = data.getStringExtra("receive_mobile");
            endAddress = receiveLocationBean.address;
            endSubAddress = receiveLocationBean.sub_address;
            endLocation = "[" + receiveLocationBean.lng + "," + receiveLocationBean.lat + "]";
            receiveAddressView.setText(endAddress);
            receiveNameView.setText(receiveName);
            receiveMobileView.setText(receiveMobile);
            servicePrice = 0;
            cardId = "0";
            cardMoney = "0";
            couponView.setText("");
            couponView.setTextColor(Color.parseColor(""));
            if (!sendLocation.equals("") && !endLocation.equals("")) {
                requestPriceRange(sendLocation, endLocation, weight, bulk, cardId, fee);
            }
        } else if (requestCode == 3003 && resultCode == 3004) {
            firstFeeValue = data.getDoubleExtra("money", 0);
            fee = DecimalFormatter.formatTwoDecimals("" + firstFeeValue);
            if (servicePrice != 0) {
                Double totalMemey = servicePrice + firstFeeValue;
                needPayView.setText(DecimalFormatter.formatTwoDecimals("" + totalMemey));
            } else
                needPayView.setText(fee);
            feeView.setText("" + fee);

            if (!sendLocation.equals("") && !endLocation.equals("")) {
                requestPriceRange(sendLocation, endLocation, weight, bulk, cardId, fee);
            }
        } else if (resultCode == 2020 && requestCode == 2021) {
            sendAddress = data.getStringExtra("selected_address");
            sendLocation = data.getStringExtra("selected_location");
            sendName = data.getStringExtra("selected_name");
            sendMobile = data.getStringExtra("selected_mobile");
            sendSubAddress = data.getStringExtra("selected_sub_address");
            sendAddress = sendAddress + "-" + sendSubAddress;
            sendAddressView.setText(sendAddress);
            sendNameView.setText(sendName);
            sendMobileView.setText(sendMobile);

            servicePrice = 0;
            cardId = "0";
            cardMoney = "0";
            couponView.setText("");
            couponView.setTextColor(Color.parseColor(""));
            if (!sendLocation.equals("") && !endLocation.equals("")) {
                requestPriceRange(sendLocation, endLocation, weight, bulk, cardId, fee);
            }
        } else if (resultCode == 2020 && requestCode == 2022) {
            endAddress = data.getStringExtra("selected_address");
            endLocation = data.getStringExtra("selected_location");
            receiveName = data.getStringExtra("selected_name");
            receiveMobile = data.getStringExtra("selected_mobile");
            endSubAddress = data.getStringExtra("selected_sub_address");
            endAddress = endAddress + "-" + endSubAddress;
            receiveAddressView.setText(endAddress);
            receiveNameView.setText(receiveName);
            receiveMobileView.setText(receiveMobile);

            servicePrice = 0;
            cardId = "0";
            cardMoney = "0";
            couponView.setText("");
            couponView.setTextColor(Color.parseColor(""));
            if (!sendLocation.equals("") && !endLocation.equals("")) {
                requestPriceRange(sendLocation, endLocation, weight, bulk, cardId, fee);
            }
        } else if (resultCode == 2018 && data != null) {
            weight = data.getStringExtra("weight");
            bulk = data.getStringExtra("bulk");
            weightView.setText("" + weight + "" + bulk + "");

            cardId = "0";
            cardMoney = "0";
            couponView.setText("");
            couponView.setTextColor(Color.parseColor(""));
            if (!sendLocation.equals("") && !endLocation.equals("")) {
                requestPriceRange(sendLocation, endLocation, weight, bulk, cardId, fee);
            }

        } else if (resultCode == 2015 && data != null) {
            cardId = data.getStringExtra("card_id");
            cardMoney = data.getStringExtra("card_money");
            cardApplied = false;
            if (!cardId.equals("0")) {
                couponView.setText("" + cardMoney + "");
                couponView.setTextColor(Color.RED);
                cardApplied = true;
            } else {
                couponView.setText("");
                couponView.setTextColor(Color.parseColor(""));
                cardMoney = "0";
            }
            if (!sendLocation.equals("") && !endLocation.equals(""))
                requestPriceRange(sendLocation, endLocation, weight, bulk, cardId, fee);
        } else if (requestCode == 23 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ActivityPhoto.class);
            if (photoUri.getScheme() != null && "content".equalsIgnoreCase(photoUri.getScheme())) {
                intent.putExtra("path", photoFile.getAbsolutePath());
            } else {
                intent.putExtra("path", photoUri.getPath());
            }
            startActivityForResult(intent, 7);
        } else if (requestCode == 7 && resultCode == RESULT_OK) {
            // The image is decoded and sampled to fit 1440 by 900, turned upright by its EXIF
            // angle and saved to a new file. That saved path is what addPhotoPreview shows and
            // uploads into the current imageCount slot.
            if (data != null) {
                String imagePath = data.getStringExtra("path");
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(this, imagePath, 1440.0F, 900.0F);
                photoBitmap = rotaingImageView(readPicCurDegree(imagePath), bitmap);
                String photoCode = "data:image/png;base64," + BitmapEncoder.encodeBitmapToBase64(photoBitmap);
                photoPath = BitmapUtils.saveBitmapToFile(this, photoBitmap);
                addPhotoPreview(photoPath, photoBitmap, imageCount);
            }
        } else if (requestCode == 17 && resultCode == RESULT_OK && data != null) {
            photoPath = BitmapUtils.getPathFromUri(this, data.getData());
            Intent intent = new Intent(this, ActivityPhoto.class);
            intent.putExtra("path", photoPath);
            startActivityForResult(intent, 7);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. LegworkActivity is then started, so
        // going back always lands on that screen.
        super.onBackPressed();
        startActivity(new Intent(this, LegworkActivity.class));
        finish();
    }

    /**
     * A single handler serves the screen, the pay, premium and photo dialogs, and the photo slots,
     * switching on the view id.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.layout_top:
                finish();
                break;
            case R.id.top_right:
                intent.setClass(this, Html_Text_Activity.class);
                intent.putExtra("enterType", "22");
                startActivity(intent);
                break;

            // enterType 1 marks the send side and 0 marks the receive side. The current values are
            // passed so the picker opens with them filled in.
            case R.id.ll_send_address:
                getLActivity();
                intent.setClass(this, GetAddressActivity.class);
                intent.putExtra("city", cityName);
                intent.putExtra("address", sendAddress);
                intent.putExtra("sub_address", sendSubAddress);
                intent.putExtra("name", sendName);
                intent.putExtra("mobile", sendMobile);
                intent.putExtra("location", sendLocation);
                intent.putExtra("enterType", 1);
                startActivityForResult(intent, requestSendAddress);
                break;
            case R.id.ll_receive_address:
                intent.setClass(this, GetAddressActivity.class);
                intent.putExtra("city", cityName);
                intent.putExtra("address", endAddress);
                intent.putExtra("sub_address", endSubAddress);
                intent.putExtra("name", receiveName);
                intent.putExtra("mobile", receiveMobile);
                intent.putExtra("location", endLocation);
                intent.putExtra("enterType", 0);
                startActivityForResult(intent, requestReceiveAddress);
                break;
            case R.id.tv_time_send:
                restoreWindowAlpha();
                timeSelected = true;
                timePicked = true;
                if (!isFinishing()) {
                    orderPresenter.showTimePicker(this);
                }
                break;
            case R.id.ll_coupon:
                // Both guards stop early: first when the send address view still shows the fixed
                // text compared here, and second when the amount to pay is "0.00".
                String needPayMoney = needPayView.getText().toString().trim();
                String sendText = sendAddressView.getText().toString().trim();
                if (sendText.equals("\u586b\u5199\u6536\u8d27\u5730\u5740")) {
                    showMessage("\u8bf7\u586b\u5199\u6536\u8d27\u5730\u5740");
                    return;
                }
                if (needPayMoney.equals("0.00")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                intent.setClass(this, GalraNixMyCouponActivity.class);
                if (!cardMoney.equals("")) {

                    // Before the coupon screen opens, cardMoney is added back and the tip is
                    // removed from the amount to pay. For example, "25.00", cardMoney "5" and fee
                    // "3.00" give 30.0 and then 27.0, sent as "27.0". Both strings must parse as
                    // numbers.
                    needPayMoney = String.valueOf(Double.parseDouble(needPayMoney) + Double.parseDouble(cardMoney));
                }
                if (!fee.equals("0")) {
                    needPayMoney = String.valueOf(Double.parseDouble(needPayMoney) - Double.parseDouble(fee));
                }
                intent.putExtra("total_money", needPayMoney);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 2015);
                break;
            // Saved-address pickers. Both return result code 2020, and request code 2021 fills the
            // send side while 2022 fills the receive side.
            case R.id.ll_default:
                intent.setClass(this, EditAddressActivity.class);
                startActivityForResult(intent, 2021);
                break;
            case R.id.ll_default_2:
                intent.setClass(this, EditAddressActivity.class);
                startActivityForResult(intent, 2022);
                break;

            case R.id.ll_fee:
                String sendAddressText = sendAddressView.getText().toString().trim();
                if (sendAddressText.equals("\u586b\u5199\u6536\u8d27\u5730\u5740")) {
                    showMessage("\u8bf7\u586b\u5199\u6536\u8d27\u5730\u5740");
                    return;
                }

                getLActivity();
                Intent intent2 = new Intent(this, RewardActivity.class);
                // RewardActivity gets the last quoted mileage price and service price, and replies
                // with result code 3004 to request code 3003.
                intent2.putExtra("mileageMoney", mileagePrice);
                intent2.putExtra("moneys", servicePrice);
                startActivityForResult(intent2, 3003);
                break;

            case R.id.ll_set_object:
                String objectSendText = sendAddressView.getText().toString().trim();
                if (objectSendText.equals("\u586b\u5199\u6536\u8d27\u5730\u5740")) {
                    showMessage("\u8bf7\u586b\u5199\u6536\u8d27\u5730\u5740");
                    return;
                }
                // The current weight and volume are passed so SetObjectActivity starts from them.
                // Its result is matched on result code 2018.
                intent.setClass(this, SetObjectActivity.class);
                intent.putExtra("weight", weight);
                intent.putExtra("bulk", bulk);
                intent.putExtra("", 0);
                startActivityForResult(intent, 2018);
                break;

            case R.id.tv_price_detail:
                String sendText3 = sendAddressView.getText().toString().trim();
                if (sendText3.equals("\u586b\u5199\u6536\u8d27\u5730\u5740")) {
                    showMessage("\u8bf7\u586b\u5199\u6536\u8d27\u5730\u5740");
                    return;
                }
                // PriceDetailActivity receives the same inputs requestPriceRange sends, plus the
                // tip and the coupon amount, and returns no result.
                intent.setClass(this, PriceDetailActivity.class);
                intent.putExtra("start_location", sendLocation);
                intent.putExtra("end_location", endLocation);
                intent.putExtra("weight", weight);
                intent.putExtra("bulkd", bulk);
                intent.putExtra("card_id", cardId);
                intent.putExtra("", "" + firstFeeValue);
                intent.putExtra("card_money", cardMoney);
                intent.putExtra("order_type", "142");
                startActivity(intent);
                break;
            // Each pay option closes the dialog and asks payPresenter to prepay the current order
            // with the chosen coupon. Only the channel code differs: "1", "3" or "4".
            case R.id.tv_ye:
                payDialog.dismiss();
                payPresenter.prePayOrder(orderNo, cardId, "1");
                break;
            case R.id.tv_zfb:
                payDialog.dismiss();
                payPresenter.prePayOrder(orderNo, cardId, "3");
                break;
            case R.id.tv_wx:
                payDialog.dismiss();
                payPresenter.prePayOrder(orderNo, cardId, "4");
                break;
            // Cancelling payment opens the order list in wait-pay mode but leaves this activity
            // open.
            case R.id.tv_cancel:
                payDialog.dismiss();
                Intent intent1 = new Intent(this, OrderIndexActivity.class);
                intent1.putExtra("WaitPay", "wait_pay");
                startActivity(intent1);
                break;
            case R.id.take_photo:
                // imageCount above 3 means every slot is used. Without camera permission, a
                // request goes out under code 6 together with an explanation dialog that
                // onRequestPermissionsResult dismisses; otherwise the photo dialog is shown and
                // its three buttons are wired to this handler.
                if (imageCount > 3) {
                    ToastUtils.showShortToast(this, "\u53ea\u80fd\u4e0a\u4f203\u5f20\u56fe\u7247");
                    return;
                }
                if (!PermissionDialog.hasPermission(this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6);
                    String content = getString(R.string.apply_permission2);
                    permissionDialog = new ApplyPermissionDialog(this, true, content);
                    permissionDialog.showDialog();
                } else {
                    photoDialog.show();
                    photoDialog.cancelButton.setOnClickListener(this);
                    photoDialog.takePhotoButton.setOnClickListener(this);
                    photoDialog.albumButton.setOnClickListener(this);
                }
                break;

            case R.id.btn_qx:
                photoDialog.dismiss();
                break;
            // Camera and storage permission are requested one at a time under code 6. After
            // granting, the button has to be tapped again, because takePhoto only runs when both
            // are already held.
            case R.id.btn_pz:
                photoDialog.dismiss();
                if (!PermissionDialog.hasPermission(this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6);
                } else {
                    if (!PermissionDialog.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                    } else {
                        takePhoto();
                    }
                }
                break;
            case R.id.btn_xc:
                photoDialog.dismiss();
                // Storage permission for the gallery is requested under code 7, which
                // onRequestPermissionsResult hands to super.
                if (!PermissionDialog.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                } else {
                    choosePhoto();
                }
                break;

            // Each thumbnail opens PhotoPreView with the saved file path of its slot.
            case R.id.img_1:
                intent.setClass(this, PhotoPreView.class);
                intent.putExtra("photo", photo1Path);
                startActivity(intent);
                break;
            case R.id.img_2:
                intent.setClass(this, PhotoPreView.class);
                intent.putExtra("photo", photo2Path);
                startActivity(intent);
                break;
            case R.id.img_3:
                intent.setClass(this, PhotoPreView.class);
                intent.putExtra("photo", photo3Path);
                startActivity(intent);
                break;
            case R.id.del_1:
                // From 2, 3 or 4, imageCount becomes 1 (2-1, 3-2 or 4-3), so the next photo fills
                // slot one. The first imgList entry is removed, and the photo row hides once the
                // list is empty.
                if (imageCount == 2) {
                    imageCount = imageCount - 1;
                } else if (imageCount == 3) {
                    imageCount = imageCount - 2;
                } else if (imageCount == 4) {
                    imageCount = imageCount - 3;
                }
                img1View.setVisibility(View.GONE);
                del1View.setVisibility(View.GONE);
                if (imgList.size() > 0)
                    imgList.remove(0);
                if (imgList.size() == 0)
                    receivePhotoLayout.setVisibility(View.GONE);
                Log.e("HelpGetActivity", "imgList: " + imgList);
                break;
            case R.id.del_2:
                // From 3 or 4, imageCount becomes 2. Which imgList entry goes depends on the list
                // size and isDel2: one entry removes index 0, two remove index 1 only after slot
                // three was deleted from a full list, and three remove index 1.
                if (imageCount == 3) {
                    imageCount = imageCount - 1;
                } else if (imageCount == 4) {
                    imageCount = imageCount - 2;
                }
                img2View.setVisibility(View.GONE);
                del2View.setVisibility(View.GONE);
                if (imgList.size() == 1)
                    imgList.remove(0);
                else if (imgList.size() == 2) {
                    if (isDel2) {
                        imgList.remove(1);
                        isDel2 = false;
                    } else
                        imgList.remove(0);
                } else if (imgList.size() == 3)
                    imgList.remove(1);
                if (imgList.size() == 0)
                    receivePhotoLayout.setVisibility(View.GONE);
                Log.e("HelpGetActivity", "imgList: " + imgList);
                break;
            case R.id.del_3:
                // From 4, imageCount becomes 3. When all three entries exist, isDel2 is set before
                // the last one is removed, for the later slot-two case.
                if (imageCount == 4) {
                    imageCount = imageCount - 1;
                }
                if (imgList.size() == 3)
                    isDel2 = true;
                img3View.setVisibility(View.GONE);
                del3View.setVisibility(View.GONE);
                if (imgList.size() > 0)
                    imgList.remove(imgList.size() - 1);
                if (imgList.size() == 0)
                    receivePhotoLayout.setVisibility(View.GONE);
                Log.e("HelpGetActivity", "imgList: " + imgList);
                break;
            case R.id.premium_btn_no:
                premiumDialog.dismiss();
                break;
            case R.id.premium_btn_yes:
                // Accepting the premium resubmits the orderBean built on the last confirm, with
                // service_price refreshed from the current servicePrice.
                premiumDialog.dismiss();
                orderBean.service_price = "" + servicePrice;
                orderPresenter.createOrder(orderBean);
                break;

            case R.id.tv_confirm_send:
                // The checks run in order, and the first failure shows its message and stops. A
                // fast repeat tap is rejected before any other check.
                if (ClickFilter.isFastClick()) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                if (paramMap.size() == 0) {
                    showMessage("\u8bf7\u9009\u62e9\u8981\u53d6\u7684\u5546\u54c1\u7c7b\u578b");
                    return;
                }
                if (TextUtils.isEmpty(goodsEdit.getText().toString().trim())) {
                    showMessage("\u8bf7\u8f93\u5165\u8981\u53d6\u7684\u5546\u54c1");
                    return;
                }
                // initOrderTime already sets timeSelected, so this check only fails if that step
                // did not run.
                if (!timeSelected) {
                    showMessage("\u8bf7\u9009\u62e9\u6536\u8d27\u65f6\u95f4");
                    return;
                }
                String sendText2 = sendAddressView.getText().toString().trim();
                if (sendText2.equals("\u586b\u5199\u6536\u8d27\u5730\u5740")) {
                    showMessage("\u8bf7\u586b\u5199\u6536\u8d27\u5730\u5740");
                    return;
                }

                // Both sub addresses must be non-empty. They come from address pickers, intent
                // extras, the default address or business info, or the part after the last "-" of
                // a copied order.
                if (TextUtils.isEmpty(sendSubAddress)) {
                    showMessage("");
                    return;
                }
                if (TextUtils.isEmpty(endSubAddress)) {
                    showMessage("");
                    return;
                }
                if (sendName == null || sendName.equals("")) {
                    ToastUtils.showShortToast(this, "\u6ca1\u6709\u9001\u8d27\u4eba\u59d3\u540d");
                    return;
                }
                if (receiveName == null || receiveName.equals("")) {
                    ToastUtils.showShortToast(this, "\u6ca1\u6709\u6536\u8d27\u4eba\u59d3\u540d");
                    return;
                }
                if (sendMobileView.getText().toString().trim().equals("")) {
                    ToastUtils.showShortToast(this, "\u8bf7\u586b\u5199\u53d6\u8d27\u4eba\u7535\u8bdd");
                }
                if (receiveMobileView.getText().toString().trim().equals("")) {
                    ToastUtils.showShortToast(this, "\u8bf7\u586b\u5199\u6536\u8d27\u4eba\u7535\u8bdd");
                }

                // A fresh location fix is taken for user_location, and the order is built and sent
                // only inside this callback. A location error shows a toast and creates no order.
                locationUtils.requestLocation(new LocationCallback() {
                    @Override
                    public void onLocationChanged(AMapLocation mapLocation, LocationSource.OnLocationChangedListener onLocationChangedListener, String locationType) {
                        locationUtils.stopLocation();
                        orderBean.city_name = cityName;
                        orderBean.order_from = "1";
                        orderBean.user_mobile = AppUtils.PrefsHelper.getString("mobile", "");

                        String latLngJson = AppUtils.formatLatLngJson("" + mapLocation.getLatitude(), "" + mapLocation.getLongitude());
                        orderBean.user_location = latLngJson;
                        orderBean.user_address = userAddress;
                        orderBean.start_location = sendLocation;
                        orderBean.start_address = sendAddress;
                        orderBean.start_mobile = sendMobile;
                        orderBean.start_linkman = sendName;
                        orderBean.end_location = endLocation;
                        orderBean.end_address = endAddress;
                        orderBean.end_mobile = receiveMobile;
                        orderBean.end_linkman = receiveName;
                        // The service time is the "order_time" preference written by initOrderTime
                        // or buildOrderTimeText. When it is missing, the current time in epoch
                        // seconds is used.
                        String orderTime = AppUtils.PrefsHelper.getString("order_time", "" + System.currentTimeMillis() / 1000);
                        orderBean.service_time = orderTime;
                        orderBean.content = goodsEdit.getText().toString();
                        orderBean.weight = weight;
                        orderBean.weight_price = weightPrice;
                        orderBean.bulkd = bulk;
                        orderBean.bulkd_price = bulkPrice;
                        orderBean.card_id = cardId;

                        orderBean.first_fee = "" + firstFeeValue;
                        // card_price is the value from the last successful price reply and stays
                        // null until one arrives.
                        orderBean.card_price = cardPrice;

                        orderBean.service_price = "" + servicePrice;
                        // For example, imgList ["a,", "b,"] concatenates to "a,b,", and the next
                        // step trims that to "a,b". With no photos the field stays empty.
                        orderImgIds = "";
                        for (int i = 0; i < imgList.size(); i++) {
                            orderImgIds = orderImgIds + imgList.get(i);
                        }
                        // drop the trailing separator
                        if (orderImgIds.length() > 0) {
                            orderImgIds = orderImgIds.substring(0, orderImgIds.length() - 1);
                        }
                        Log.e("HelpGetActivity", "order_img_ids: " + orderImgIds);
                        orderBean.order_img_ids = orderImgIds;
                        orderPresenter.createOrder(orderBean);

                    }

                    @Override
                    public void onRegeocodeResult(RegeocodeResult regeocodeResult, String type) {
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.showShortToast(HelpGetActivity.this, msg);
                    }
                });

                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with initView: location updates stop, EventBus and App.helper drop this activity,
        // and the pay receiver registered there is unregistered.
        super.onDestroy();
        locationUtils.stopLocation();
        EventBus.getDefault().unregister(this);
        App.helper.removeActivity(this);
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        if (event.getStateCode() == 2029) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openOrderTask(orderNo);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 6 closes the explanation dialog. On denial, it shows a toast when the system still
        // allows asking, otherwise PermissionDialog's own dialog. Code 1 opens PhoneBook with
        // request code 1689 or 1688 depending on phoneBookType. Other codes go to super.
        switch (requestCode) {
            case 6:
                if (permissionDialog != null) {
                    permissionDialog.dismissDialog();
                }
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                    if (flag) {
                        ToastUtils.showShortToast(this, "");
                    } else {
                        PermissionDialog.showPermissionDialog(this);
                    }
                }
                break;
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (phoneBookType.equals("0"))
                        startActivityForResult(new Intent(this, PhoneBook.class), 1689);
                    else
                        startActivityForResult(new Intent(this, PhoneBook.class), 1688);
                } else {
                    ToastUtils.showShortToast(this, "");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until the picker has been opened, every resume recomputes the default time, so its
        // half-hour lead and the stored "order_time" stay current.
        if (!timePicked) {
            showOrderTime(buildOrderTimeText());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fills both ends, goods text, weight, volume and tip from an earlier order, then reprices
     * without checking that the locations are set. The coupon is not copied: cardId is reset to
     * "0".
     */
    private void loadCopiedOrder(String orderNo) {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        param.put("order_no", orderNo);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/copy-order", param, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (code.equals("0")) {
                        copiedOrder = JSON.parseObject(data.toString(), HelpSendOrderTaskBean.class);
                        sendName = copiedOrder.start_linkman;
                        sendLocation = copiedOrder.start_location;
                        sendAddress = copiedOrder.start_address;
                        sendMobile = copiedOrder.start_mobile;
                        // The sub address is the text after the last "-", so "X-12" gives "12". An
                        // address without "-" gives an empty sub address, which confirm later
                        // rejects.
                        if (!TextUtils.isEmpty(sendAddress) && sendAddress.contains("-"))
                            sendSubAddress = sendAddress.substring(sendAddress.lastIndexOf("-") + 1, sendAddress.length());
                        else
                            sendSubAddress = "";
                        receiveName = copiedOrder.end_linkman;
                        endLocation = copiedOrder.end_location;
                        endAddress = copiedOrder.end_address;
                        receiveMobile = copiedOrder.end_mobile;
                        if (!TextUtils.isEmpty(endAddress) && endAddress.contains("-"))
                            endSubAddress = endAddress.substring(endAddress.lastIndexOf("-") + 1, endAddress.length());
                        else
                            endSubAddress = "";
                        weight = copiedOrder.order_weight;
                        bulk = copiedOrder.order_bulkd;
                        weightPrice = copiedOrder.order_weight_price;
                        bulkPrice = copiedOrder.order_bulkd_price;
                        cardId = "0";
                        fee = copiedOrder.first_fee;
                        sendNameView.setText(sendName);
                        sendAddressView.setText(sendAddress);
                        sendMobileView.setText(sendMobile);
                        receiveNameView.setText(receiveName);
                        receiveAddressView.setText(endAddress);
                        receiveMobileView.setText(receiveMobile);
                        goodsEdit.setText(copiedOrder.content);
                        if (weight != null && bulk != null) {
                            weightView.setText("" + weight + "" + bulk + "");
                        }
                        // A copied tip of "0.00" is not shown, but fee still holds it for the
                        // amount to pay.
                        if (!fee.equals("0.00")) {
                            feeView.setText("" + fee);
                        }
                        requestPriceRange(sendLocation, endLocation, weight, bulk, cardId, fee);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showShortToast(HelpGetActivity.this, errorMessage);
            }
        });
    }

    /**
     * The reply's first data entry provides the addressComponent, parsed into CityMessageBean for
     * cityName, and formatted_address, which confirm later sends as user_address.
     */
    public void requestRegeocode(String locationStr) {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        param.put("location", locationStr);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/get-regeo", param, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    String message = json.optString("message");
                    JSONArray data = json.optJSONArray("data");

                    if (code.equals("0")) {
                        JSONObject regeocode = data.optJSONObject(0);
                        JSONObject addressComponent = regeocode.optJSONObject("addressComponent");
                        cityMessage = JSON.parseObject(String.valueOf(addressComponent), CityMessageBean.class);
                        cityName = cityMessage.city;
                        userAddress = regeocode.optString("formatted_address");
                    } else {
                        ToastUtils.showShortToast(HelpGetActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showShortToast(HelpGetActivity.this, errorMessage);
            }
        });
    }

    @Override
    public void onFailure(String errMsg) {
        if (!errMsg.equals("")) {
            ToastUtils.showShortToast(getApplicationContext(), errMsg);
        }
        if (Buffer_CircleDialog.isProgressShowing())
            Buffer_CircleDialog.dismissProgress();
    }

    /**
     * With code "0", add_type 6 takes the receive end from the intent. Otherwise each non-null
     * business field replaces its receive value, with the address joined as "address-ext". The
     * add_type 5 block after it runs whatever code came back.
     */
    private void requestBizInfo() {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        param.put("api_version", "1.0");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "biz-send/get-biz-info", param, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String code = new JSONObject(response).optString("code");
                    if (code.equals("0")) {
                        JSONObject jsonObject = new JSONObject(response);
                        bizInfo = JSON.parseObject(jsonObject.optString("data"), GalraNixBussinessInfo.class);
                        if (6 == getIntent().getIntExtra("add_type", 0)) {
                            endAddress = getIntent().getStringExtra("selected_address");
                            endLocation = getIntent().getStringExtra("selected_location");
                            receiveName = getIntent().getStringExtra("selected_name");
                            receiveMobile = getIntent().getStringExtra("selected_mobile");
                            endSubAddress = getIntent().getStringExtra("selected_sub_address");
                            endAddress = endAddress + "-" + endSubAddress;
                            receiveAddressView.setText(endAddress);
                            receiveNameView.setText(receiveName);
                            receiveMobileView.setText(receiveMobile);
                        } else {
                            if (bizInfo.biz_name != null) {
                                receiveName = bizInfo.biz_name;
                                receiveNameView.setText(receiveName);
                            }
                            if (bizInfo.biz_address != null) {
                                endAddress = bizInfo.biz_address + "-" + bizInfo.biz_address_ext;
                                endSubAddress = bizInfo.biz_address_ext;
                                receiveAddressView.setText(endAddress);

                            }
                            if (bizInfo.biz_mobile != null) {
                                receiveMobile = bizInfo.biz_mobile;
                                receiveMobileView.setText(receiveMobile);
                            }
                            if (bizInfo.biz_location != null) {
                                endLocation = bizInfo.biz_location;
                            }

                        }
                    } else {
                        code.equals("50002");
                    }
                    // add_type 5 fills the send end from the intent, clears the coupon and price,
                    // and reprices when both locations are set. requestDefaultAddress runs the
                    // same block, so it can happen twice.
                    if (5 == getIntent().getIntExtra("add_type", 0)) {
                        sendAddress = getIntent().getStringExtra("selected_address");
                        sendLocation = getIntent().getStringExtra("selected_location");
                        sendName = getIntent().getStringExtra("selected_name");
                        sendMobile = getIntent().getStringExtra("selected_mobile");
                        sendSubAddress = getIntent().getStringExtra("selected_sub_address");
                        sendAddress = sendAddress + "-" + sendSubAddress;
                        sendAddressView.setText(sendAddress);
                        sendNameView.setText(sendName);
                        sendMobileView.setText(sendMobile);

                        servicePrice = 0;
                        cardId = "0";
                        cardMoney = "0";
                        couponView.setText("");
                        couponView.setTextColor(Color.parseColor(""));
                        if (!sendLocation.equals("") && !endLocation.equals("")) {
                            requestPriceRange(sendLocation, endLocation, weight, bulk, cardId, fee);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showShortToast(HelpGetActivity.this, errorMessage);
            }
        });
    }

    /**
     * Works like requestBizInfo but with the saved default address. endSubAddress is set before
     * endAddress is joined, so the join uses the new sub address; when sub_address is null, the
     * previous endSubAddress is reused. Failures are ignored.
     */
    private void requestDefaultAddress() {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user-address/get-default-address", param, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    json.optString("message");
                    if (code.equals("0")) {
                        DefaultAddressBean addressBean = JSON.parseObject(json.optString("data"), DefaultAddressBean.class);

                        if (6 == getIntent().getIntExtra("add_type", 0)) {
                            endAddress = getIntent().getStringExtra("selected_address");
                            endLocation = getIntent().getStringExtra("selected_location");
                            receiveName = getIntent().getStringExtra("selected_name");
                            receiveMobile = getIntent().getStringExtra("selected_mobile");
                            endSubAddress = getIntent().getStringExtra("selected_sub_address");
                            endAddress = endAddress + "-" + endSubAddress;
                            receiveAddressView.setText(endAddress);
                            receiveNameView.setText(receiveName);
                            receiveMobileView.setText(receiveMobile);
                        } else {
                            if (addressBean.sub_address != null) {
                                endSubAddress = addressBean.sub_address;
                            }
                            if (addressBean.address != null) {
                                endAddress = addressBean.address + "-" + endSubAddress;
                            }
                            receiveAddressView.setText(endAddress);

                            if (addressBean.mobile != null) {
                                receiveMobile = addressBean.mobile;
                                receiveMobileView.setText(receiveMobile);
                            }

                            if (addressBean.linkman != null) {
                                receiveName = addressBean.linkman;
                                receiveNameView.setText(receiveName);
                            }

                            if (addressBean.location != null) {
                                endLocation = addressBean.location;
                            }
                        }

                    }
                    if (5 == getIntent().getIntExtra("add_type", 0)) {
                        sendAddress = getIntent().getStringExtra("selected_address");
                        sendLocation = getIntent().getStringExtra("selected_location");
                        sendName = getIntent().getStringExtra("selected_name");
                        sendMobile = getIntent().getStringExtra("selected_mobile");
                        sendSubAddress = getIntent().getStringExtra("selected_sub_address");
                        sendAddress = sendAddress + "-" + sendSubAddress;
                        sendAddressView.setText(sendAddress);
                        sendNameView.setText(sendName);
                        sendMobileView.setText(sendMobile);

                        servicePrice = 0;
                        cardId = "0";
                        cardMoney = "0";
                        couponView.setText("");
                        couponView.setTextColor(Color.parseColor(""));
                        if (!sendLocation.equals("") && !endLocation.equals("")) {
                            requestPriceRange(sendLocation, endLocation, weight, bulk, cardId, fee);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    @Override
    public void onPremiumPriceLoaded(JSONObject json) {
        premiumDialog.show();
        premiumDialog.orderPriceText.setText("" + json.optString("amount_payable_oldsum"));
        premiumDialog.premiumPriceText.setText("" + json.optString("difference_price"));
        premiumDialog.needPayPriceText.setText("" + json.optString("amount_payable_newsum"));
        premiumDialog.weatherText.setText(json.optString("premium_typeid_text"));

        requestPriceRange(sendLocation, endLocation, weight, bulk, cardId, fee);
    }

    @Override
    public void showOrderTime(String time) {
        timeView.setText(time);
    }

    @Override
    public void onCatesLoaded(JSONObject json) {
        if (Buffer_CircleDialog.isProgressShowing())
            Buffer_CircleDialog.dismissProgress();
        buyBean = JSON.parseObject(json.toString(), HelpMBuyBean.class);
        cateList = buyBean.cateList;
        if (selectedPosition >= 0) {
            cateList.get(selectedPosition).isSelect = true;
            paramMap.put("type", cateList.get(selectedPosition).name);
            goodsEdit.setText(cateList.get(selectedPosition).name);
        }
        cateAdapter = new HelpMBuyAdapter(this, cateList);
        cateAdapter.setTypeClickListener(this);
        recyclerView.setAdapter(cateAdapter);

    }

    /**
     * The result listener is set after pay2 is called, and each branch moves to the main thread.
     * "9000" opens the order task and keeps this screen; "6001" and any other result open the
     * wait-pay order list and close it.
     */
    public void startAlipay(String orderInfo) {
        PayUtils.pay2(this, orderInfo);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String result) {
                if ("9000".equals(result)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing())
                                Buffer_CircleDialog.dismissProgress();
                            getLActivity();
                            ToastUtils.showLongToast(HelpGetActivity.this, "");
                            openOrderTask(orderNo);

                        }
                    });
                } else if (result.equals("6001")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showShortToast(HelpGetActivity.this, "\u7528\u6237\u4e2d\u9014\u53d6\u6d88");
                            Intent intent = new Intent(HelpGetActivity.this, OrderIndexActivity.class);
                            intent.putExtra("WaitPay", "wait_pay");
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            getLActivity();
                            ToastUtils.showLongToast(HelpGetActivity.this, "");
                            Intent intent = new Intent(HelpGetActivity.this, OrderIndexActivity.class);
                            intent.putExtra("WaitPay", "wait_pay");
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the wait-pay order list without closing this activity.
     */
    public void jumpToOrderIndex() {
        ToastUtils.showShortToast(this, "");
        Intent intent = new Intent(this, OrderIndexActivity.class);
        intent.putExtra("WaitPay", "wait_pay");
        startActivity(intent);
    }

    @Override
    public void onJsonResult(JSONObject json) {
        if (Buffer_CircleDialog.isProgressShowing())
            Buffer_CircleDialog.dismissProgress();
        uploadedImageUrl = json.optString("data");
        imgList.add(uploadedImageUrl + ",");
        Log.e("HelpGetActivity", "imgList: " + imgList);
    }

    public String buildOrderTimeText() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        String curDay = "" + c.get(Calendar.DAY_OF_MONTH);

        // The time is now plus 30 minutes, with the minute rounded up. For example, 10:12 becomes
        // 10:42, then 5*(42/5)+5 = 45, giving "10:45". An exact 10:20 gives 10:50 and then 55, so
        // a multiple of five still moves up by five.
        c.setTimeInMillis(System.currentTimeMillis() + 30 * 60 * 1000);
        int minuteInt = c.get(Calendar.MINUTE);
        // round up to the next five minutes
        minuteInt = 5 * (minuteInt / 5) + 5;
        String orderDay = "" + c.get(Calendar.DAY_OF_MONTH);
        String hourStr = null;
        // Reaching 60 moves to the next hour. For example, 10:27 gives 10:57, then 60, giving
        // "11:00". Because the hour change can also change the date, orderDay is read again.
        if (minuteInt == 60) {
            c.add(Calendar.HOUR_OF_DAY, 1);
            orderDay = "" + c.get(Calendar.DAY_OF_MONTH);
            hourStr = "" + c.get(Calendar.HOUR_OF_DAY);
            minuteInt = 0;
        } else {
            hourStr = "" + c.get(Calendar.HOUR_OF_DAY);
        }
        String minuteStr = null;
        if (minuteInt < 10) {
            minuteStr = "0" + minuteInt;
        } else {
            minuteStr = "" + minuteInt;
        }
        String timeText = null;
        // For example, 23:40 gives 00:10, then 00:15 on the next day, so the stored "order_time"
        // uses the date 24 hours ahead. The display text is the same in both branches; only the
        // stored date differs.
        if (orderDay.equals(curDay)) {
            timeText = "" + hourStr + ":" + minuteStr;
            AppUtils.PrefsHelper.putString("order_time", AppUtils.formatDate(System.currentTimeMillis()) + " " + hourStr + ":" + minuteStr + ":00");
        } else {
            timeText = "" + hourStr + ":" + minuteStr;
            AppUtils.PrefsHelper.putString("order_time", AppUtils.formatDate(System.currentTimeMillis() + (24 * 60 * 60 * 1000)) + " " + hourStr + ":" + minuteStr + ":00");
        }
        return timeText;
    }

    public void openOrderTask(String orderid) {
        // The intent carries the orderNo field as "orderid".
        Intent intent = new Intent(this, HelpGetOrderTaskActivity.class);
        intent.putExtra("orderid", orderNo);
        startActivity(intent);

    }

    /**
     * The amount check turns servicePrice into whole cents: 12.3 gives 1230 and a request is sent,
     * while 0.004 rounds to 0.00, giving 0, and only a toast is shown. A missing field throws
     * JSONException, which is caught, and nothing is sent.
     */
    public void startWeChatPay(String payData) {
        try {
            if (Buffer_CircleDialog.isProgressShowing())
                Buffer_CircleDialog.dismissProgress();

            JSONObject json = new JSONObject(payData);
            String appId = json.getString("appid");
            String nonceStr = json.getString("noncestr");
            String packageStr = json.getString("package");
            String partnerId = json.getString("partnerid");
            String prepayId = json.getString("prepayid");
            String timestamp = json.getString("timestamp");
            String sign = json.getString("sign");

            int actualMoney = (int) (roundToCents(servicePrice) * 100);
            if (actualMoney > 0) {
                App.startCount = 4;
                // payReq carries the server's fields and signature unchanged, and wxApi.sendReq
                // hands it to the WeChat client.
                payReq = new PayReq();
                payReq.appId = appId;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.packageValue = packageStr;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timestamp;
                List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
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
    public void onOrderCreated(JSONObject json) {
        // Stores the order number every pay option uses and shows the pay dialog.
        orderNo = json.optString("order_no");
        json.optString("order_id");
        payDialog.show();

    }

    @Override
    public void onJsonSuccess(JSONObject json) {
        if (Buffer_CircleDialog.isProgressShowing())
            Buffer_CircleDialog.dismissProgress();

        credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                    JSONObject dataJson = json.optJSONObject("data");
                    accessKeyId = dataJson.optString("AccessKeyId");
                    accessKeySecret = dataJson.optString("AccessKeySecret");
                    securityToken = dataJson.optString("SecurityToken");
                    expiration = dataJson.optString("Expiration");
                    return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        if (credentialProvider != null) {
            ossConfig = new ClientConfiguration();
            ossConfig.setConnectionTimeout(50000);
            ossConfig.setSocketTimeout(50000);
            ossConfig.setMaxConcurrentRequest(5);
            ossConfig.setMaxErrorRetry(3);
            OSSLog.enableLog();
            ossClient = new OSSClient(getApplicationContext(), ossEndpoint, credentialProvider, ossConfig);

            // an upload was waiting for the client
            if (ossReady) {
                Buffer_CircleDialog.showProgressWithTouch(HelpGetActivity.this, "", true, false, null);
                ossUploader.upload(ossClient, ossBucketName, ossObjectKey, photoPath);
            }
            ossReady = true;
        }

    }

    @Override
    public void onTypeClick(int position) {
        // The loop clears every flag and remembers the last selected index, 0 when none was
        // selected. Since the clicked item has just been cleared, it always ends up selected and
        // is recorded in selectedCateNames. paramMap is recreated with only "type", and both rows
        // are redrawn.
        paramMap = new LinkedHashMap<>();
        int selectPosition = 0;
        for (int i = 0; i < helpGetIndexes.size(); i++) {
            if (helpGetIndexes.get(i).isSelect) {
                helpGetIndexes.get(i).isSelect = false;
                selectPosition = i;
            }
        }
        if (helpGetIndexes.get(position).isSelect) {
            helpGetIndexes.get(position).isSelect = false;
            selectedCateNames.remove(position);
        } else {
            helpGetIndexes.get(position).isSelect = true;
            selectedCateNames.put(position, helpGetIndexes.get(position).name);
        }
        paramMap.put("type", helpGetIndexes.get(position).name);
        helpGetAdapter.notifyItemChanged(selectPosition);
        helpGetAdapter.notifyItemChanged(position);
        goodsEdit.setText(helpGetIndexes.get(position).name);
    }

    @Override
    public void onCateClick(int position) {
        // Same single-choice handling as onTypeClick, applied to the server categories in cateList
        // and redrawn through cateAdapter.
        paramMap = new LinkedHashMap<>();
        int selectPosition = 0;
        for (int i = 0; i < cateList.size(); i++) {
            if (cateList.get(i).isSelect) {
                cateList.get(i).isSelect = false;
                selectPosition = i;
            }
        }
        if (cateList.get(position).isSelect) {
            cateList.get(position).isSelect = false;
            selectedCateNames.remove(position);
        } else {
            cateList.get(position).isSelect = true;
            selectedCateNames.put(position, cateList.get(position).name);
        }
        paramMap.put("type", cateList.get(position).name);
        cateAdapter.notifyItemChanged(selectPosition);
        cateAdapter.notifyItemChanged(position);
        goodsEdit.setText(cateList.get(position).name);
    }

    @Override
    public void showError(String errMsg) {
        if (Buffer_CircleDialog.isProgressShowing())
            Buffer_CircleDialog.dismissProgress();
        ToastUtils.showShortToast(this, errMsg);
    }

    public static double roundToCents(double amount) {
        // Locale.US keeps "." as the decimal mark, so Double.valueOf can parse the text back. For
        // example, 12.3 becomes "12.30" and then 12.3. DecimalFormat rounds half-even by default.
        DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(format.format(amount));
    }

    private void requestPriceRange(String startLatLng, String endLatLng,
                                   String weight, String bulk, String cardId, String fee) {
        // Until the reply arrives, servicePrice holds the last quoted mileage price. The fee
        // argument is not sent and is only used to total the amount to pay.
        servicePrice = mileagePrice;
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        param.put("api_version", "2.3");
        param.put("start_location", startLatLng);
        param.put("end_location", endLatLng);
        param.put("weight", weight);
        param.put("bulkd", bulk);
        param.put("card_id", cardId);
        String url = ApiConfig.apiV1 + "errand-take/get-range20";
        ApiRequest.postWithRetry(url, param, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    String message = json.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = json.optJSONObject("data");
                        distance = data.optDouble("distance");
                        String distanceTxt = data.optString("distance_text");
                        mileagePrice = data.optDouble("price");
                        servicePrice = data.optDouble("price");
                        String formatDistance = "<font color='#E95F02'>" + distanceTxt + "<small>" + "" + "</small></font>";
                        distanceView.setText(Html.fromHtml(formatDistance));
                        weightPrice = data.optString("weight_price");
                        bulkPrice = data.optString("bulkd_price");
                        cardPrice = data.optString("card_price");

                        String timeTxt = data.optString("min_time_text");
                        String formatTime = "<font color='#E95F02'>" + timeTxt + "<small></small></font>" + "\u9001\u8fbe";
                        estimateView.setText(Html.fromHtml(formatTime));
                        // For example, with a tip of "5.00" and a price of 18.5, the amount to pay
                        // is 23.5 before DecimalFormatter formats it. Only the untouched tip "0"
                        // shows the price alone.
                        if (!fee.equals("0")) {
                            Double totalMemey = Double.parseDouble(fee) + servicePrice;
                            needPayView.setText(DecimalFormatter.formatTwoDecimals("" + totalMemey));
                        } else
                            needPayView.setText(DecimalFormatter.formatTwoDecimals("" + servicePrice));
                        if (cardApplied) {
                            cardMoney = cardPrice;
                            couponView.setText("" + cardMoney + "");
                            cardApplied = false;
                        }
                    } else {
                        // Any code other than "0" uploads the URL, parameters and raw reply
                        // through DeviceUtils and shows the server message. The earlier
                        // servicePrice stays as mileagePrice.
                        DeviceUtils.uploadErrorLog(url, param.toString(), response);
                        ToastUtils.showShortToast(HelpGetActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (Buffer_CircleDialog.isProgressShowing())
                    Buffer_CircleDialog.dismissProgress();
                ToastUtils.showShortToast(HelpGetActivity.this, errorMessage);
            }
        });
    }


    private void takePhoto() {
        // The target file is deleted and recreated empty so the camera writes a fresh image. API
        // 24 and above needs a FileProvider content URI with read permission granted, since a file
        // URI there would raise FileUriExposedException. The result returns under request code 23.
        photoFile = new File(StorageUtils.getFilePath(this, true, "icon") + "");
        if (photoFile.exists()) {
            photoFile.delete();
        }
        try {
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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
     * The imageCount parameter shadows the field. It picks the slot, is incremented and is written
     * back. With three entries already in imgList, a toast is shown and no slot or upload changes.
     */
    private void addPhotoPreview(String photoPath, Bitmap bitmap, int imageCount) {
        receivePhotoLayout.setVisibility(View.VISIBLE);
        Log.e("HelpGetActivity", "imgList.size: " + imgList.size());
        if (imgList.size() == 3) {
            ToastUtils.showShortToast(this, "\u53ea\u80fd\u4e0a\u4f203\u5f20\u56fe\u7247");
            return;
        } else {
            if (imageCount == 1) {
                img1View.setVisibility(View.VISIBLE);
                del1View.setVisibility(View.VISIBLE);
                img1View.setImageBitmap(bitmap);
                imageCount++;
                photo1Path = photoPath;
            } else if (imageCount == 2) {
                img2View.setVisibility(View.VISIBLE);
                del2View.setVisibility(View.VISIBLE);
                img2View.setImageBitmap(bitmap);
                imageCount++;
                photo2Path = photoPath;
            } else if (imageCount == 3) {
                img3View.setVisibility(View.VISIBLE);
                del3View.setVisibility(View.VISIBLE);
                img3View.setImageBitmap(bitmap);
                imageCount++;
                photo3Path = photoPath;
            }
        }
        this.imageCount = imageCount;
        // The upload runs at once when the OSS client exists. Otherwise a token is requested and
        // ossReady makes onJsonSuccess upload this photo.
        ossObjectKey = ossUploader.buildObjectKey(photoPath);
        if (ossClient != null) {
            Buffer_CircleDialog.showProgressWithTouch(HelpGetActivity.this, "", true, false, null);
            ossUploader.upload(ossClient, ossBucketName, ossObjectKey, photoPath);
        } else {
            // upload once the OSS client is ready
            ossReady = true;
            ossUploader.requestToken();
        }
    }

    @Override
    public void onMessage(String data) {

    }

    /**
     * The receiver listens only for payAction, and onDestroy unregisters it.
     */
    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(payAction);
        registerReceiver(payReceiver, filter);
    }

    private void restoreWindowAlpha() {
        // Resets the window to full opacity before the time picker opens.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * Computes the default service time the same way as buildOrderTimeText, then shows it and
     * marks the time as chosen. It also creates ossUploader, with this activity as its
     * JsonCallback.
     */
    private void initOrderTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        String curDay = "" + c.get(Calendar.DAY_OF_MONTH);

        c.setTimeInMillis(System.currentTimeMillis() + 30 * 60 * 1000);
        int minuteInt = c.get(Calendar.MINUTE);
        // round up to the next five minutes
        minuteInt = 5 * (minuteInt / 5) + 5;
        String orderDay = "" + c.get(Calendar.DAY_OF_MONTH);
        String hourStr = null;
        if (minuteInt == 60) {
            c.add(Calendar.HOUR_OF_DAY, 1);
            orderDay = "" + c.get(Calendar.DAY_OF_MONTH);
            hourStr = "" + c.get(Calendar.HOUR_OF_DAY);
            minuteInt = 0;
        } else {
            hourStr = "" + c.get(Calendar.HOUR_OF_DAY);
        }

        String minuteStr = null;
        if (minuteInt < 10) {
            minuteStr = "0" + minuteInt;
        } else {
            minuteStr = "" + minuteInt;
        }

        String timeText = null;
        if (orderDay.equals(curDay)) {
            timeText = "" + hourStr + ":" + minuteStr;
            AppUtils.PrefsHelper.putString("order_time", AppUtils.formatDate(System.currentTimeMillis()) + " " + hourStr + ":" + minuteStr + ":00");
        } else {
            timeText = "" + hourStr + ":" + minuteStr;
            AppUtils.PrefsHelper.putString("order_time", AppUtils.formatDate(System.currentTimeMillis() + (24 * 60 * 60 * 1000)) + " " + hourStr + ":" + minuteStr + ":00");
        }
        showOrderTime(timeText);
        timeSelected = true;
        AppUtils.PrefsHelper.getString("nickname", "");
        ossUploader = new OssUploader(this);
    }
}
