/*
 * Lets a merchant edit one of their pending delivery orders and then save it or publish it.
 * initData starts parallel requests for the merchant profile, the order and the device location.
 * The order response asks for a price quote, and each later change of address, goods, coupon or
 * tip comes back through onActivityResult and asks for a new quote. Photos pass through a picker,
 * an edit screen, rotation and compression, then an OSS upload whose returned id joins imgList.
 * Save and publish both post to the update endpoint; publish then posts the order id and price to
 * a second endpoint, and code 64019 on either opens a dialog that resubmits.
 */
package com.dalvera.user.activity.majorclient.order;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.core.graphics.ColorUtils;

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
import com.dalvera.user.activity.PriceDetailActivity;
import com.dalvera.user.activity.RewardActivity;
import com.dalvera.user.activity.SetObjectActivity;
import com.dalvera.user.activity.SmartAddressActivity;
import com.dalvera.user.activity.SwipeBackActivity;
import com.dalvera.user.activity.dispatchOrder.PhotoPreView;
import com.dalvera.user.bean.GalraNixReadyOrderListBean;
import com.dalvera.user.bean.GetRangeBean;
import com.dalvera.user.bean.MajorUserInfo;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PremiumPriceDialog;
import com.dalvera.user.customizedialog.SelectPhotoDialog;
import com.dalvera.user.customizedialog.TimeLoopPickDialog;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.BitmapEncoder;
import com.dalvera.user.utils.BitmapUtils;
import com.dalvera.user.utils.ClickFilter;
import com.dalvera.user.utils.DecimalFormatter;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.OssUploader;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.StorageUtils;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.callback.InfoCallback;
import app.callback.JsonCallback;
import app.callback.LocationCallback;
import app.callback.StringCallback;
import app.http.ApiRequest;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑订单页面
 */
public class MajorUpdateOrderActivity extends SwipeBackActivity implements View.OnClickListener, JsonCallback {

    /**
     * Filled from the token response each time the credential provider is asked for a token; with
     * the three fields below it builds the OSSFederationToken.
     */
    private String accessKeyId;          // OSS访问密钥ID
    private String accessKeySecret;      // OSS访问密钥Secret
    private String securityToken;
    private String tokenExpiration;

    /**
     * Delivery price from the last quote or from the loaded order, without the tip; the tip result
     * adds rewardMoney to it for the shown total when it is not zero.
     */
    private Double orderAmountValue = 0.0;
    /**
     * Read from the quote's terrace_money and sent unchanged as terrace_money on update; stays 0.0
     * until a quote arrives.
     */
    private Double terraceMoney = 0.0;
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Price string sent as service_price on update and as order_amount_total when publishing; each
     * successful quote overwrites it.
     */
    private String orderAmount = "0.00";
    /**
     * Merchant profile from loadMajorInfo; quotes, the remark fallback and the update request all
     * read its fields, so they depend on that response having arrived.
     */
    private MajorUserInfo majorUserInfo;

    private String majorName = "";
    private String majorAddress = "";
    private String majorMobile = "";
    private String startLocation = "";
    private String endLocation = "";
    private String endAddress = "";
    private String endSubAddress = "";
    private String endName = "";
    private String endMobile = "";
    private String remark = "";
    /**
     * Base price from the quote; while it still equals "0.00" the coupon screen refuses to open.
     */
    private String initPrice = "0.00";
    /**
     * Tip as a string; parsed into rewardMoney when the order loads and sent as first_fee.
     */
    private String firstFee = "0";
    /**
     * Receiving time sent as service_time; starts as the default set in initData and is replaced
     * by each time picker choice.
     */
    private String serviceTime = "";
    /**
     * Device position and its reverse-geocoded address, sent as user_location and user_address;
     * they stay empty if location or geocoding has not answered before a submit.
     */
    private String userLocation = "";
    private String userAddress = "";
    /**
     * Order being edited, taken from the launching intent's "order_id" extra and sent as order_id,
     * and as order_data when publishing.
     */
    public String orderId = "";
    /**
     * Selected coupon; "0" means none, and each change of address or goods resets it to "0" before
     * asking for a new quote.
     */
    private String cardId = "";
    private String cardDiscount = "0";            // 优惠卡抵扣金额

    private TextView symbolText;
    private TextView getTimeText;
    private TextView needPayText;
    private TextView saveOrderButton;
    private TextView confirmButton;
    private EditText contentEdit;
    private RelativeLayout backButton;
    private RelativeLayout defaultAddressLayout;
    private TextView businessNameText;
    private TextView businessPhoneText;
    private TextView businessAddressText;
    /**
     * Tip as a number; when it is not zero the quote handler shows price plus tip instead of the
     * bare price.
     */
    private Double rewardMoney = 0.0;
    private TextView receiveAddressText;
    private TextView receiveNameText;
    private TextView receivePhoneText;
    /**
     * Latest quote; supplies the item prices, time estimate, price, base price, card price and
     * terrace_money stored below.
     */
    private GetRangeBean rangeInfo;
    private TextView distanceText;
    private String distanceStr = "";
    /**
     * Goods weight and volume chosen on the object screen, and their prices from the latest quote;
     * all four are sent with the update.
     */
    private String weight = "";
    private String bulk = "";
    private String weightPrice = "";
    private String bulkPrice = "";
    private RelativeLayout getTimeLayout;
    private TextView priceDetailText;

    // 加价
    private PremiumPriceDialog premiumDialog;

    private TextView estimateText;
    private TextView weightText;

    private TimeLoopPickDialog timePickDialog;

    /**
     * Index into the merchant's order list from the "position" extra; loadReadyOrder edits the
     * entry at this index.
     */
    private int position;

    private RelativeLayout setObjectLayout;

    private TextView couponText;
    private RelativeLayout couponLayout;
    private RelativeLayout feeLayout;
    /**
     * Read in submitUpdate's success handler to choose between returning to the order list and
     * publishing; holds the button pressed last.
     */
    private int submitType;       // 1 = 保存  2 发布
    private TextView feeText;

    private SwipeBackLayout swipeBackLayout;
    private AMapLocationUtils locationUtils;

    private OssUploader ossUploader;
    /**
     * Target file and Uri handed to the camera in takePhoto; the request-23 result reads them back
     * after the camera returns.
     */
    private File photoFile = null;           // 拍照- 图片文件
    private Uri photoUri;                   // 拍照- 文件Uri
    /**
     * Rebuilt from imgList on every submit as a comma-separated id string.
     */
    private String imgIds = "";             // 订单图片ID
    private RelativeLayout takePhotoLayout;
    /**
     * Next photo slot to fill, 1 to 3; 4 means all three slots are used. loadReadyOrder sets it to
     * the loaded photo count plus one and each delete button rewinds it.
     */
    private int photoCount = 1;
    private ImageView photoView1, photoView2, photoView3;
    /**
     * Ids of server-side photos with a trailing comma, e.g. "12,", the form imgList keeps.
     */
    private String imgId1 = "", imgId2 = "", imgId3 = "";
    private TextView deleteButton1, deleteButton2, deleteButton3;
    /**
     * Photos that came with the loaded order; previews fall back to their urls when no local file
     * is set for the slot.
     */
    private List<com.dalvera.user.bean.UploadPhoto> uploadPhotos = new ArrayList<>();
    /**
     * Local paths of photos added in this session, one per slot; the preview opens these first.
     */
    private String photoUrl1 = "", photoUrl2 = "", photoUrl3 = "";
    private LinearLayout receivePhotoLayout; // 收货照片布局
    private SelectPhotoDialog photoDialog;   // 选择图片来源弹窗
    private OSSCredentialProvider credentialProvider = null;
    private ClientConfiguration clientConfig = null;
    private OSS ossClient = null;
    private String ossKeyPrefix = "";
    /**
     * Region endpoint for the OSS client built in onJsonSuccess.
     */
    private String ossEndpoint = "oss-cn-shenzhen.aliyuncs.com";

    private Bitmap selectedBitmap;         // 选择的图片
    /**
     * Path of the rotated, compressed file saved from the last edited photo; uploaded either
     * directly in addPhoto or later in onJsonSuccess once credentials exist.
     */
    private String compressedPhotoPath = "";

    /**
     * Marks a photo waiting for credentials: addPhoto sets it before requesting a token so that
     * onJsonSuccess uploads right after building the client.
     */
    private boolean ossReady = false;

    /**
     * Object name built from the photo path in addPhoto; reused when the upload has to wait for a
     * token.
     */
    private String pendingObjectKey = "";     // 待上传OSS的对象名
    /**
     * Last id returned by an upload; appended to imgList with a trailing comma.
     */
    private String uploadedImageId = "0";
    /**
     * Ids in slot order, each ending in a comma, e.g. ["12,", "15,"]; submitUpdate joins them and
     * drops the final comma.
     */
    private List<String> imgList = new ArrayList<>();  // 已添加图片的ID列表
    /**
     * Set when slot 3 is deleted while three ids exist, so a later slot-2 delete with two ids
     * drops the second id instead of the first.
     */
    private Boolean removeLastFlag = false;
    /**
     * True only between picking a coupon and the next quote, which then replaces cardDiscount with
     * the server's card price.
     */
    private boolean cardPendingApply = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_update_order);
        // 设置状态栏颜色为白色，字体为黑色
        setStatusBar(getResources().getColor(R.color.white));
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        // Only a swipe from the left edge closes the screen.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // Views must exist before initData writes the default time into them and before listeners
        // are bound; bindClickListeners also creates the premium dialog that onClick uses.
        initView();
        initData();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationUtils is created in initData, so stopping here assumes onCreate reached that
        // point.
        locationUtils.stopLocation();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        photoDialog = new SelectPhotoDialog(this);
        // Both extras come from the launching screen; position defaults to 0, the first order in
        // the list.
        orderId = getIntent().getStringExtra("order_id");
        position = getIntent().getIntExtra("position", 0);

        // Default receiving time is now plus 45 minutes (2,700,000 ms). Only hour and minute come
        // from this calendar while the date part comes from the current time, and minutes are not
        // zero-padded, so 15:05 shows as "15:5".
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + 45 * 60 * 1000);
        int hour = calendar.get(Calendar.HOUR_OF_DAY); // 小时（24小时制）
        int minute = calendar.get(Calendar.MINUTE);    // 分钟
        String day = AppUtils.formatDate(System.currentTimeMillis());
        getTimeText.setText(day + "  " + hour + ":" + minute);
        serviceTime = day + "  " + hour + ":" + minute;

        // These requests run in parallel; loadReadyOrder's handler reads majorUserInfo, which only
        // loadMajorInfo's response fills.
        loadMajorInfo();     // 加载商家信息
        loadReadyOrder();   // 加载编辑订单详情

        // This activity is passed as the uploader's callback and implements onJsonSuccess,
        // onJsonResult and onFailure below.
        ossUploader = new OssUploader(this);

        locationUtils = new AMapLocationUtils(getApplicationContext());
        // 请求定位 + 逆地理编码
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener, String address) {
                // Stores the position for the update request, then asks the server to
                // reverse-geocode it with a string built longitude first, e.g. latitude 22.5 and
                // longitude 113.9 become "[113.9,22.5]".
                userLocation = AppUtils.formatLatLngJson(location.getLatitude() + "", location.getLongitude() + "");
                String s = "[" + location.getLongitude() + "," + location.getLatitude() + "]";
                loadRegeoAddress(s);
            }

            // The helper's address and error are ignored; userAddress comes from loadRegeoAddress
            // instead.
            @Override
            public void onRegeocodeResult(RegeocodeResult result, String address) {
            }

            @Override
            public void onError(String error) {
            }
        });
    }


    private void initView() {
        businessNameText = (TextView) findViewById(R.id.tv_bussiness_name);
        businessPhoneText = (TextView) findViewById(R.id.tv_bussiness_phone);
        businessAddressText = (TextView) findViewById(R.id.tv_bussiness_address);
        receiveAddressText = (TextView) findViewById(R.id.tv_receive_address);
        receiveNameText = (TextView) findViewById(R.id.tv_receive_name);
        receivePhoneText = (TextView) findViewById(R.id.tv_receive_phone);
        symbolText = (TextView) findViewById(R.id.tv_sysbol_2);

        weightText = (TextView) findViewById(R.id.tv_wb);
        setObjectLayout = (RelativeLayout) findViewById(R.id.ll_set_object);

        getTimeText = (TextView) findViewById(R.id.tv_gettime);
        distanceText = (TextView) findViewById(R.id.tv_distance);
        priceDetailText = (TextView) findViewById(R.id.tv_price_detail);
        needPayText = (TextView) findViewById(R.id.tv_needpay);
        saveOrderButton = (TextView) findViewById(R.id.tv_save_order);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        estimateText = (TextView) findViewById(R.id.tv_estimate);
        contentEdit = (EditText) findViewById(R.id.et_content);
        getTimeLayout = (RelativeLayout) findViewById(R.id.ll_gettime);
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        defaultAddressLayout =(RelativeLayout) findViewById(R.id.ll_default);
        defaultAddressLayout = (RelativeLayout) findViewById(R.id.ll_default);
        feeLayout = (RelativeLayout) findViewById(R.id.ll_fee);
        couponLayout = (RelativeLayout) findViewById(R.id.ll_coupon);
        couponText = (TextView) findViewById(R.id.tv_coupon);
        feeText = (TextView) findViewById(R.id.tv_fee);
        takePhotoLayout = (RelativeLayout) findViewById(R.id.rl_take_photo);
        photoView1 = (ImageView) findViewById(R.id.img_1);
        photoView2 = (ImageView) findViewById(R.id.img_2);
        photoView3 = (ImageView) findViewById(R.id.img_3);
        deleteButton1 = (TextView) findViewById(R.id.del_1);
        deleteButton2 = (TextView) findViewById(R.id.del_2);
        deleteButton3 = (TextView) findViewById(R.id.del_3);
        receivePhotoLayout = (LinearLayout) findViewById(R.id.ll_receive_photo);


        // The picker's callback builds serviceTime from the date returned by formatServiceTime,
        // while the text view shows the raw day label picked, so the two can read differently.
        TimeLoopPickDialog.Builder builder = new TimeLoopPickDialog.Builder(this);
        builder.setTimeListener(new InfoCallback() {
            @Override
            public void onInfo(String date, String hour, String minute) {
                String time = formatServiceTime(date, hour, minute);
                serviceTime = time + " " + hour + ":" + minute;
                getTimeText.setText(date + "  " + hour + ":" + minute);
            }
        });
        timePickDialog = builder.create();
    }



    /**
     * 调用系统相册
     */
    private void choosePhoto() {
        // The result arrives as request 17, which forwards the picked image to the edit screen.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 17);
    }


    /**
     * 处理页面返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches are tested in order and most match on resultCode alone, so each relies on the
        // code the called screen returns; the tip and photo branches also check requestCode.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2018 && data != null) {
            // New goods attributes clear the coupon, so the quote below is requested with cardId
            // "0".
            weight = data.getStringExtra("weight");
            bulk = data.getStringExtra("bulk");
            weightText.setText(weight + "" + bulk + "");
            cardId = "0";
            cardDiscount = "0";
            couponText.setText("");
            couponText.setTextColor(Color.parseColor(""));
            // 修改物品属性后 重新计算配送费
            loadPriceRange(majorUserInfo.major_location, endLocation, weight, bulk, cardId);

        } else if (resultCode == 2015 && data != null) {
            // A card id of "0" means no card was chosen; any other id shows the picker's amount in
            // red and sets cardPendingApply so the next quote replaces it with the server's card
            // price.
            cardId = data.getStringExtra("card_id");
            cardDiscount = data.getStringExtra("card_money");
            cardPendingApply = false;

            if (!cardId.equals("0")) {
                couponText.setText(cardDiscount + "");
                couponText.setTextColor(Color.parseColor("#ff0000"));
                cardPendingApply = true;
            } else {
                couponText.setText("");
                couponText.setTextColor(Color.parseColor(""));
                cardDiscount = "";
            }
            // 修改优惠卡后 重新计算配送费
            loadPriceRange(majorUserInfo.major_location, endLocation, weight, bulk, cardId);

        } else if (resultCode == 2020 && data != null) {
            // Updates all receiver fields, shows the address without its sub-address, clears the
            // coupon and asks for a new quote.
            endAddress = data.getStringExtra("selected_address");
            endLocation = data.getStringExtra("selected_location");
            endName = data.getStringExtra("selected_name");
            endMobile = data.getStringExtra("selected_mobile");
            endSubAddress = data.getStringExtra("selected_sub_address");

            receivePhoneText.setText(endMobile);
            receiveNameText.setText(endName);
            receiveAddressText.setText(endAddress);
            cardId = "0";
            cardDiscount = "0";
            couponText.setText("");
            couponText.setTextColor(Color.parseColor(""));
            // 修改收货地址后 重新计算配送费
            loadPriceRange(majorUserInfo.major_location, endLocation, weight, bulk, cardId);

        } else if (requestCode == 3003 && resultCode == 3004) {
            // The shown total is the current price plus the tip, e.g. price 20.0 and tip 5.0 pass
            // 25.0 to formatTwoDecimals; with no price yet only the tip is shown.
            rewardMoney = data.getDoubleExtra("money", 0);
            firstFee = DecimalFormatter.formatTwoDecimals(rewardMoney + "");
            if (orderAmountValue != 0) {
                Double allMoney = orderAmountValue + rewardMoney;
                needPayText.setText(DecimalFormatter.formatTwoDecimals(allMoney + ""));
            } else {
                needPayText.setText(firstFee);
            }
            feeText.setText(firstFee + "");
            // 修改小费时 重新计算配送费
            loadPriceRange(majorUserInfo.major_location, endLocation, weight, bulk, cardId);

        } else if (resultCode == 2028 && data != null) {
            // Both address entry points in onClick start with request 2028; unlike the 2020 branch
            // this one shows the sub-address and leaves the receiver name view unchanged.
            endAddress = data.getStringExtra("selected_address");
            endLocation = data.getStringExtra("selected_location");
            endName = data.getStringExtra("selected_name");
            endMobile = data.getStringExtra("selected_mobile");
            endSubAddress = data.getStringExtra("selected_sub_address");

            receivePhoneText.setText(endMobile);
            receiveAddressText.setText(endAddress + "" + endSubAddress);
            cardId = "0";
            cardDiscount = "0";
            couponText.setText("");
            couponText.setTextColor(Color.parseColor(""));
            // 修改收货地址后 重新计算配送费
            loadPriceRange(majorUserInfo.major_location, endLocation, weight, bulk, cardId);

        } else if (requestCode == 23 && resultCode == RESULT_OK) {
            Intent it = new Intent(this, ActivityPhoto.class);
            // A FileProvider content Uri has no usable file path, so photoFile's path is passed
            // instead; a file Uri (below Android N) gives its path directly. Either way the edit
            // screen returns as request 7.
            if (photoUri.getScheme() != null && "content".equalsIgnoreCase(photoUri.getScheme())) {
                it.putExtra("path", photoFile.getAbsolutePath());
            } else {
                it.putExtra("path", photoUri.getPath());
            }
            startActivityForResult(it, 7);
        } else if (requestCode == 7 && resultCode == RESULT_OK) {
            // 处理图片页面返回结果
            if (data != null) {
                String selectedImagePath = data.getStringExtra("path");
                // The photo is decoded downsampled toward 1440x900, turned upright by its EXIF
                // angle, saved as a compressed file and placed in the next slot; addPhoto then
                // uploads that file.
                float targetWidth = 1440.0F;
                float targetHeight = 900.0F;

                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(this, selectedImagePath, targetWidth, targetHeight);
                int degree = readPicCurDegree(selectedImagePath);

                selectedBitmap = rotaingImageView(degree, bitmap);
                // 拼接 Base64 数据到图片数据字符串
                String imgData = "data:image/png;base64," + BitmapEncoder.encodeBitmapToBase64(selectedBitmap);
                compressedPhotoPath = BitmapUtils.saveBitmapToFile(this, selectedBitmap);
                addPhoto(compressedPhotoPath, selectedBitmap, photoCount);

            }
        } else if (requestCode == 17 && resultCode == RESULT_OK) {
            // 处理从相册选择的照片
            if (data != null) {
                // The album Uri is turned into a file path so the edit screen can open it the same
                // way as a camera shot.
                Uri selectedImageUri = data.getData();
                String imagePath = BitmapUtils.getPathFromUri(this, selectedImageUri);
                Intent it = new Intent(this, ActivityPhoto.class);
                it.putExtra("path", imagePath);
                startActivityForResult(it, 7);
            }
        }


    }

    /**
     * 点击按钮监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // One Intent is created up front and reused by the cases that open another screen.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_set_object: //  设置物品
                // An empty distance means no quote has been shown yet; the goods, tip,
                // price-detail, coupon and publish actions all stop here until one exists.
                distanceStr = distanceText.getText().toString().trim();
                if (distanceStr.equals("")) {
                    ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "");
                    return;
                }
                intent.setClass(MajorUpdateOrderActivity.this, SetObjectActivity.class);
                intent.putExtra("weight", weight);
                intent.putExtra("bulk", bulk);
                intent.putExtra("", 2);
                startActivityForResult(intent, 2018);
                break;
            case R.id.rl_take_photo: // 添加图片
                if (photoCount > 3) {
                    ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "只能上传3张图片");
                } else {
                    // Camera permission is needed before the source dialog opens; its three
                    // buttons are wired to this same handler each time it opens, landing in the
                    // btn_qx, btn_pz and btn_xc cases.
                    if (PermissionDialog.hasPermission(this, Manifest.permission.CAMERA)) {
                        photoDialog.show();
                        photoDialog.cancelButton.setOnClickListener(this);
                        photoDialog.takePhotoButton.setOnClickListener(this);
                        photoDialog.albumButton.setOnClickListener(this);
                    } else {
                        ActivityCompat.requestPermissions(MajorUpdateOrderActivity.this, new String[]{Manifest.permission.CAMERA}, 6);
                    }
                }
                break;
            case R.id.btn_qx:
                photoDialog.dismiss();
                break;
            case R.id.btn_pz: // 拍照
                photoDialog.dismiss();
                // Taking a photo needs camera and then storage permission; each missing one is
                // requested separately with code 6, so the user has to tap again after granting.
                if (PermissionDialog.hasPermission(MajorUpdateOrderActivity.this, Manifest.permission.CAMERA)) {
                    if (PermissionDialog.hasPermission(MajorUpdateOrderActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        takePhoto();
                    } else {
                        ActivityCompat.requestPermissions(MajorUpdateOrderActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                    }
                } else {
                    ActivityCompat.requestPermissions(MajorUpdateOrderActivity.this, new String[]{Manifest.permission.CAMERA}, 6);
                }
                break;
            case R.id.btn_xc: // 相册
                photoDialog.dismiss();
                // Album access needs only storage permission; its request uses code 7, which
                // onRequestPermissionsResult passes on to the superclass.
                if (PermissionDialog.hasPermission(MajorUpdateOrderActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    choosePhoto();
                } else {
                    ActivityCompat.requestPermissions(MajorUpdateOrderActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                }
                break;
            case R.id.del_1: // 删除1
                // Each delete rewinds photoCount to the deleted slot's number: from 2, 3 or 4 this
                // case always leaves 1.
                if (photoCount == 2) {
                    photoCount -= 1;
                } else if (photoCount == 3) {
                    photoCount -= 2;
                } else if (photoCount == 4) {
                    photoCount -= 3;
                }
                photoView1.setVisibility(View.GONE);
                deleteButton1.setVisibility(View.GONE);

                // imgList is in slot order, so removing slot 1 drops the first id; the photo strip
                // is hidden once the list is empty.
                if (imgList.size() > 0) {
                    imgList.remove(0);
                }
                if (imgList.size() == 0) {
                    receivePhotoLayout.setVisibility(View.GONE);
                }
                Log.e("GalraNixUpdateOrder", "imgList: " + imgList);
                break;
            case R.id.del_2: //删除2
                // From 3 or 4 this leaves photoCount at 2.
                if (photoCount == 3) {
                    photoCount -= 1;
                } else if (photoCount == 4) {
                    photoCount -= 2;
                }
                photoView2.setVisibility(View.GONE);
                deleteButton2.setVisibility(View.GONE);
                // Which id belongs to slot 2 depends on earlier deletes. With three ids it is the
                // middle one. With two, slot 3 went first when removeLastFlag is set, e.g. [a,b,c]
                // becomes [a,b] and this leaves [a]; otherwise slot 1 went first, e.g. [b,c], so
                // the first id is dropped and [c] remains.
                if (imgList.size() == 1) {
                    imgList.remove(0);
                } else if (imgList.size() == 2) {
                    if (removeLastFlag) {
                        imgList.remove(1);
                        removeLastFlag = false;
                    } else {
                        imgList.remove(0);
                    }
                } else if (imgList.size() == 3) {
                    imgList.remove(1);
                }
                if (imgList.size() == 0) {
                    receivePhotoLayout.setVisibility(View.GONE);
                }
                Log.e("GalraNixUpdateOrder", "imgList: " + imgList);
                break;
            case R.id.del_3: //删除3
                if (photoCount == 4) {
                    photoCount -= 1;
                }
                // The flag is set before the removal below, while the size still shows three ids.
                if (imgList.size() == 3) {
                    removeLastFlag = true;
                }
                photoView3.setVisibility(View.GONE);
                deleteButton3.setVisibility(View.GONE);
                if (imgList.size() > 0) {
                    imgList.remove(imgList.size() - 1);
                }

                if (imgList.size() == 0) {
                    receivePhotoLayout.setVisibility(View.GONE);
                }
                Log.e("GalraNixUpdateOrder", "imgList: " + imgList);
                break;
            case R.id.img_1: // 照片预览
                intent.setClass(MajorUpdateOrderActivity.this, PhotoPreView.class);
                // A local file from this session wins; otherwise the loaded order's photo at the
                // same index is shown, and with neither the preview does not open.
                if (photoUrl1.equals("")) {
                    if (uploadPhotos.size() > 0) {
                        intent.putExtra("photo", uploadPhotos.get(0).url);
                    } else {
                        return;
                    }
                } else {
                    intent.putExtra("photo", photoUrl1);
                }
                startActivity(intent);
                break;
            case R.id.img_2:
                intent.setClass(MajorUpdateOrderActivity.this, PhotoPreView.class);
                if (photoUrl2.equals("")) {
                    if (uploadPhotos.size() > 1) {
                        intent.putExtra("photo", uploadPhotos.get(1).url);
                    } else {
                        return;
                    }
                } else {
                    intent.putExtra("photo", photoUrl2);
                }
                startActivity(intent);
                break;
            case R.id.img_3:
                intent.setClass(MajorUpdateOrderActivity.this, PhotoPreView.class);
                if (photoUrl3.equals("")) {
                    if (uploadPhotos.size() > 2) {
                        intent.putExtra("photo", uploadPhotos.get(2).url);
                    } else {
                        return;
                    }
                } else {
                    intent.putExtra("photo", photoUrl3);
                }
                startActivity(intent);
                break;

            case R.id.premium_btn_no: // 暂不加价
                premiumDialog.dismiss();
                break;
            // Confirming resubmits the update; when submitType is 2 its success handler then
            // publishes again.
            case R.id.premium_btn_yes:   //加价发布
                premiumDialog.dismiss();
                submitUpdate();
                break;
            // isFinishing keeps the dialog from being shown on a closing activity, where its
            // window can't be attached.
            case R.id.ll_gettime: //选择服务时间
                if (!isFinishing()) {
                    timePickDialog.show();
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_fee: // 选择小费
                // The tip screen starts with zero mileage and zero amount; its result comes back
                // with requestCode 3003 and resultCode 3004.
                distanceStr = distanceText.getText().toString().trim();
                if (distanceStr.equals("")) {
                    ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "");
                    return;
                }
                Intent reward = new Intent(MajorUpdateOrderActivity.this, RewardActivity.class);
                reward.putExtra("mileageMoney", 0);
                reward.putExtra("moneys", 0);
                startActivityForResult(reward, 3003);
                break;
            case R.id.tv_price_detail: // 价格明细
                // The price detail screen receives the same route, goods, coupon and tip that
                // drive the quote.
                if (distanceText.getText().toString().trim().equals("")) {
                    ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "");
                    return;
                }
                intent.setClass(MajorUpdateOrderActivity.this, PriceDetailActivity.class);
                intent.putExtra("start_location", startLocation);
                intent.putExtra("end_location", endLocation);
                intent.putExtra("weight", weight);
                intent.putExtra("bulkd", bulk);
                intent.putExtra("card_id", cardId);
                intent.putExtra("", rewardMoney + "");
                intent.putExtra("card_money", cardDiscount);
                intent.putExtra("order_type", "145");
                startActivity(intent);
                break;

            // Both address entry points expect result 2028 back.
            case R.id.ll_default:
                intent.setClass(MajorUpdateOrderActivity.this, EditAddressActivity.class);
                startActivityForResult(intent, 2028);
                break;
            case R.id.tv_receive_name:   // 收件人
            case R.id.tv_receive_address:
                intent.setClass(MajorUpdateOrderActivity.this, SmartAddressActivity.class);
                startActivityForResult(intent, 2028);
                break;
            case R.id.ll_coupon:
                // The coupon list gets the base price as total_money; until a quote sets initPrice
                // it still equals "0.00" and the screen is refused.
                String price = initPrice;
                distanceStr = distanceText.getText().toString().trim();
                if (distanceStr.equals("")) {
                    ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "");
                    return;
                }
                if (price.equals("0.00")) {
                    ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "");
                    return;
                }
                intent.setClass(MajorUpdateOrderActivity.this, GalraNixMyCouponActivity.class);
                intent.putExtra("total_money", price);   // 初始配送费
                intent.putExtra("type", "2");
                startActivityForResult(intent, 2015);
                break;
            case R.id.tv_save_order:
                // Save differs from publish only in submitType and in not needing a quote first;
                // the checks after this are the same.
                submitType = 1;
                // An empty remark falls back to the merchant's tag_name.
                if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    remark = contentEdit.getText().toString().trim();
                } else {
                    remark = majorUserInfo.tag_name;
                }
                // Taps the filter reports as too fast are dropped before any request is sent.
                if (ClickFilter.isFastClick()) {
                    ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "");
                    return;
                }
                if (serviceTime.equals("")) {
                    ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "请选择收货时间");
                    return;
                }

                if (TextUtils.isEmpty(endMobile)) {
                    ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "请输入收货人电话");
                    return;
                }
                // A length under 11 is rejected, e.g. a 10-character entry; 11 or more passes.
                if (endMobile.length() < 11) {
                    ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "收货人电话不能小于11位");
                    return;
                }
                submitUpdate();
                break;
            case R.id.tv_confirm:
                // submitType 2 makes submitUpdate's success handler go on to createAllOrders.
                submitType = 2;
                distanceStr = distanceText.getText().toString().trim();
                if (distanceStr.equals("")) {
                    ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "");
                    return;
                }

                if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    remark = contentEdit.getText().toString().trim();
                } else {
                    remark = majorUserInfo.tag_name;
                }
                if (ClickFilter.isFastClick()) {
                    ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "");
                    return;
                }
                if (serviceTime.equals("")) {
                     ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "请选择收货时间");
                    return;
                }

                if (TextUtils.isEmpty(endMobile)) {
                    ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "请输入收货人电话");
                    return;
                }
                if (endMobile.length() < 11) {
                    ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "收货人电话不能小于11位");
                    return;
                }

                submitUpdate();
                break;
            default:
                break;
        }
    }

    // 获取图片旋转角度
    private static int readPicCurDegree(String path) {
        // Any orientation other than the three rotations, including a missing tag or an unreadable
        // file, gives 0.
        int angle = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (tag) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return angle;
    }

    // 传入角度 和原图 得到旋转图
    private static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // Rotating by 90 or 270 swaps the dimensions, e.g. 1440x900 becomes 900x1440; filtering is
        // on for the transformed pixels.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Log.i("angle", angle + "");
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // 生成文件路径
        String path = StorageUtils.getFilePath(this, true, "icon") + "";
        // Any earlier file at the path is deleted and an empty one created, so the camera writes
        // into a fresh file.
        photoFile = new File(path);
        if (photoFile.exists()) {
            photoFile.delete();
        }
        try {
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
        // Below Android N a file Uri is passed directly; from N on a file Uri in an Intent is
        // refused by the platform, so a FileProvider content Uri with a read grant is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            photoUri = Uri.fromFile(photoFile);
            AppUtils.LogUtils.log("" + photoUri.getPath());
        } else {
            photoUri = FileProvider.getUriForFile(this, "com.dalvera.user.fileprovider", photoFile);
            // 对目标应用临时授权该Uri所代表的文件
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // EXTRA_OUTPUT makes the camera write the full image to photoUri instead of returning a
        // thumbnail; request 23 handles the result.
        it.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(it, 23);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 6:
                // Only a denial under code 6 is handled: while the system would still show a
                // rationale a toast appears, otherwise (denied for good) PermissionDialog's dialog
                // opens.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "");
                    } else {
                        PermissionDialog.showPermissionDialog(MajorUpdateOrderActivity.this);
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param color
     */
    @Override
    public void setStatusBar(int color) {
        // Android 6.0(M) 及以上版本
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Below Android M nothing changes, since dark status-bar icons need M.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); // 确保系统栏背景绘制
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 清除透明状态栏标志
            getWindow().setStatusBarColor(color); // 设置状态栏颜色

            // 判断是否需要修改状态栏文字颜色
            if (isLightColor(color)) {
                // White has luminance 1.0, so the white bar set in onCreate gets dark icons.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // 黑色文字
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE); // 白色文字
            }
        }
    }

    /**
     * 判断颜色是否为浅色
     *
     * @param color 颜色值
     * @return true 如果颜色是浅色，false 如果颜色是深色
     */
    private boolean isLightColor(int color) {
        // calculateLuminance runs from 0 for black to 1 for white; 0.5 splits light from dark.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }


    /**
     * 逆地址解析
     */
    public void loadRegeoAddress(String location) {
        HashMap<String, Object> params = new HashMap<>();
        // Every request sends the stored value under "key" as access_token, or "0" if none is
        // stored.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("location", location);

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/get-regeo", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("code");
                    String message = obj.optString("message");
                    JSONArray list = obj.optJSONArray("data");
                    // On code "0" only the first result's formatted_address is kept, for the
                    // update request's user_address.
                    if (code.equals("0")) {
                        // 提取并输出 formatted_address
                        JSONObject firstResult = list.optJSONObject(0);
                        firstResult.optJSONObject("addressComponent");
                        userAddress = firstResult.optString("formatted_address");
                    } else {
                        ToastUtils.showShortToast(MajorUpdateOrderActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(MajorUpdateOrderActivity.this, error);

            }
        });
    }

    /**
     * 加载商家信息
     */
    private void loadMajorInfo() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "major/get-major-info", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The data object is mapped to MajorUserInfo; the shown address is the main
                    // address followed by its extension.
                    majorUserInfo = JSON.parseObject(obj.optString("data"), MajorUserInfo.class);
                    majorName = majorUserInfo.major_name;
                    majorMobile = majorUserInfo.mobile;
                    majorAddress = majorUserInfo.major_address + majorUserInfo.major_address_ext;
                    // 商家信息赋值
                    businessNameText.setText(majorName);
                    businessPhoneText.setText(majorMobile);
                    businessAddressText.setText(majorAddress);
                    // startLocation feeds the price-detail screen; quotes read
                    // majorUserInfo.major_location directly.
                    startLocation = majorUserInfo.major_location;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(MajorUpdateOrderActivity.this, error);

            }
        });
    }

    /**
     * 加载预下单详情
     */
    private void loadReadyOrder() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.1");
        // The whole order list is fetched and the entry at position is edited, so position has to
        // fall inside that list.
        String url = ApiConfig.apiV1 + "extra-order/order-list-by-major";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("code");
                    String message = obj.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = obj.optJSONObject("data");
                        JSONArray list = data.optJSONArray("list");
                        // The entry is read twice: as raw JSON for order_img_ids and through the
                        // bean list for all other fields.
                        JSONObject jsonObject = new JSONObject(list.get(position).toString());
                        List<GalraNixReadyOrderListBean> orderLists = JSON.parseArray(data.optString("list"), GalraNixReadyOrderListBean.class);
                        endSubAddress = orderLists.get(position).end_sub_address;
                        endAddress = orderLists.get(position).end_address;
                        endName = orderLists.get(position).end_linkman;
                        endMobile = orderLists.get(position).end_mobile;
                        remark = orderLists.get(position).content;
                        endLocation = orderLists.get(position).end_location;
                        firstFee = orderLists.get(position).first_fee;
                        bulk = orderLists.get(position).order_bulkd;
                        weight = orderLists.get(position).order_weight;
                        bulkPrice = orderLists.get(position).order_bulkd_price;
                        weightPrice = orderLists.get(position).order_weight_price;
                        cardDiscount = orderLists.get(position).discount;
                        cardId = orderLists.get(position).card_id;
                        orderAmount = orderLists.get(position).order_amount;


                        // The loaded tip and amount seed the numbers a later tip change uses to
                        // recompute the shown total.
                        rewardMoney = Double.parseDouble(firstFee);
                        orderAmountValue = Double.parseDouble(orderLists.get(position).order_amount);
                        feeText.setText(firstFee);
                        receiveNameText.setText(orderLists.get(position).end_linkman);
                        receivePhoneText.setText(orderLists.get(position).end_mobile);

                        // 商家其他信息赋值
                        distanceText.setText(orderLists.get(position).distance_text);
                        receiveAddressText.setText(endAddress + endSubAddress);
                        contentEdit.setText(remark);
                        if (weight != null && bulk != null) {
                            weightText.setText(weight + "" + bulk + "");
                        }
                        if (firstFee != null) {
                            feeText.setText(firstFee + "");
                        }
                        // The shown payable comes straight from the order until the quote
                        // requested below replaces it.
                        needPayText.setText(orderLists.get(position).amount_payable);

                        // A missing card id becomes "0" so the later comparisons with "0" work.
                        if (orderLists.get(position).card_id == null) {
                            cardId = "0";
                            cardDiscount = "0";
                        } else {
                            cardId = orderLists.get(position).card_id;
                            cardDiscount = orderLists.get(position).discount;
                        }

                        if (!cardId.equals("0")) {
                            couponText.setText(cardDiscount + "");
                            couponText.setTextColor(Color.parseColor("#ff0000"));
                        } else {
                            couponText.setText("");
                            couponText.setTextColor(Color.parseColor(""));
                        }
                        // Quotes the loaded order again; this reads majorUserInfo from
                        // loadMajorInfo's response.
                        loadPriceRange(majorUserInfo.major_location, endLocation, weight, bulk, cardId);

                        // A literal "[]" means no photos; otherwise the server photos fill the
                        // slots in order and their ids, each with a trailing comma, seed imgList.
                        if (!jsonObject.optString("order_img_ids").equals("[]")) {
                            receivePhotoLayout.setVisibility(View.VISIBLE);
                            uploadPhotos.clear();
                            List<com.dalvera.user.bean.UploadPhoto> photos = JSON.parseArray(jsonObject.optString("order_img_ids"), com.dalvera.user.bean.UploadPhoto.class);
                            uploadPhotos.addAll(photos);
                            if (uploadPhotos.size() == 1) {
                                ImageLoaderUtils.displayImageWithPlaceholder(uploadPhotos.get(0).url, photoView1, MajorUpdateOrderActivity.this, R.drawable.personal_center_gr);
                                imgId1 = uploadPhotos.get(0).id + ",";
                                imgList.add(imgId1);
                            } else if (uploadPhotos.size() == 2) {
                                photoView2.setVisibility(View.VISIBLE);
                                deleteButton2.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.displayImageWithPlaceholder(uploadPhotos.get(0).url, photoView1, MajorUpdateOrderActivity.this, R.drawable.personal_center_gr);
                                ImageLoaderUtils.displayImageWithPlaceholder(uploadPhotos.get(1).url, photoView2, MajorUpdateOrderActivity.this, R.drawable.personal_center_gr);
                                imgId1 = uploadPhotos.get(0).id + ",";
                                imgId2 = uploadPhotos.get(1).id + ",";
                                imgList.add(imgId1);
                                imgList.add(imgId2);

                            } else if (uploadPhotos.size() == 3) {
                                photoView2.setVisibility(View.VISIBLE);
                                deleteButton2.setVisibility(View.VISIBLE);
                                photoView3.setVisibility(View.VISIBLE);
                                deleteButton3.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.displayImageWithPlaceholder(uploadPhotos.get(0).url, photoView1, MajorUpdateOrderActivity.this, R.drawable.personal_center_gr);
                                ImageLoaderUtils.displayImageWithPlaceholder(uploadPhotos.get(1).url, photoView2, MajorUpdateOrderActivity.this, R.drawable.personal_center_gr);
                                ImageLoaderUtils.displayImageWithPlaceholder(uploadPhotos.get(2).url, photoView3, MajorUpdateOrderActivity.this, R.drawable.personal_center_gr);
                                imgId1 = uploadPhotos.get(0).id + ",";
                                imgId2 = uploadPhotos.get(1).id + ",";
                                imgId3 = uploadPhotos.get(2).id + ",";
                                imgList.add(imgId1);
                                imgList.add(imgId2);
                                imgList.add(imgId3);
                            }
                            // The next free slot follows the loaded photos, e.g. two photos make
                            // photoCount 3.
                            photoCount  = imgList.size() + 1;
                        }
                    } else {
                        // Non-zero codes are reported through DeviceUtils.uploadErrorLog with the
                        // URL, parameters and response before the message is shown.
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                        ToastUtils.showShortToast(MajorUpdateOrderActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String message) {
                ToastUtils.showShortToast(MajorUpdateOrderActivity.this, message);
            }
        });
    }

    /**
     * 点击事件监听绑定
     */
    private void bindClickListeners() {
        confirmButton.setOnClickListener(this);
        saveOrderButton.setOnClickListener(this);
        getTimeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        defaultAddressLayout.setOnClickListener(this);
        feeLayout.setOnClickListener(this);
        setObjectLayout.setOnClickListener(this);
        priceDetailText.setOnClickListener(this);
        receiveNameText.setOnClickListener(this);
        receiveAddressText.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        deleteButton1.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);
        deleteButton3.setOnClickListener(this);
        photoView1.setOnClickListener(this);
        photoView2.setOnClickListener(this);
        photoView3.setOnClickListener(this);

        // The premium dialog is built once here and its buttons route back to onClick;
        // submitUpdate and createAllOrders only fill and show it.
        premiumDialog = new PremiumPriceDialog(MajorUpdateOrderActivity.this);
        premiumDialog.noText.setOnClickListener(this);
        premiumDialog.yesText.setOnClickListener(this);
    }

    /**
     * 提交订单更新
     */
    private void submitUpdate() {
        // Sends every editable field plus the merchant's start point from current state; a quote
        // or photo upload still in flight is not waited for.
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_id", orderId);
        params.put("api_version", "1.2");
        params.put("city_name", majorUserInfo.city_name);
        params.put("order_from", "1");
        params.put("user_mobile", AppUtils.PrefsHelper.getString("mobile", ""));
        params.put("user_location", userLocation);
        params.put("user_address", userAddress);
        params.put("start_linkman", majorUserInfo.major_name);
        params.put("start_location", majorUserInfo.major_location);
        params.put("start_address", majorUserInfo.major_address);
        params.put("start_sub_address", majorUserInfo.major_address_ext);
        params.put("start_mobile", majorUserInfo.mobile);
        params.put("end_linkman", endName);
        params.put("end_location", endLocation);
        params.put("end_address", endAddress);
        params.put("end_sub_address", endSubAddress);
        params.put("end_mobile", endMobile);
        params.put("weight", weight);
        params.put("bulkd", bulk);
        params.put("weight_price", weightPrice);
        params.put("bulkd_price", bulkPrice);
        params.put("card_id", cardId);
        params.put("first_fee", firstFee);
        params.put("card_content", "");
        params.put("content", remark);
        params.put("service_time", serviceTime);
        // The price without the tip, which goes separately as first_fee.
        params.put("service_price", orderAmount);

        // 每次提交重新拼接图片ID
        imgIds = "";
        // Each id already ends in a comma, so ["12,", "15,"] joins to "12,15," and the last
        // character is dropped to give "12,15"; an empty list gives "".
        for (int i = 0; i < imgList.size(); i++) {
            imgIds = imgIds + imgList.get(i);
        }
        if (imgIds.length() > 0) {
            imgIds = imgIds.substring(0, imgIds.length() - 1);
        }

        Log.e("GalraNixUpdateOrder", "order_img_ids: " + imgIds);
        params.put("order_img_ids", imgIds);
        // terrace_money goes as a Double, unlike the string values above.
        params.put("terrace_money", terraceMoney);
        String url = ApiConfig.apiV1 + "extra-order/update-major-order";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("code");
                    String message = obj.optString("message");
                    JSONObject data = obj.optJSONObject("data");
                    // Save returns to the order list; publish goes on to createAllOrders with the
                    // same id and price.
                    if (code.equals("0")) {
                        if (submitType == 1) {
                            ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "更新订单成功");
                            Intent intent = new Intent(MajorUpdateOrderActivity.this, MajorOrderIndexActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            createAllOrders(orderId, orderAmount);
                        }
                    } else if (code.equals("64019")) {
                        premiumDialog.show();
                        premiumDialog.orderPriceText.setText(data.optString("amount_payable_oldsum") + "");
                        premiumDialog.premiumPriceText.setText(data.optString("difference_price") + "");
                        premiumDialog.needPayPriceText.setText(data.optString("amount_payable_newsum") + "");
                        premiumDialog.weatherText.setText(data.optString("premium_typeid_text"));
                        loadPriceRange(majorUserInfo.major_location, endLocation, weight, bulk, cardId);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                        ToastUtils.showShortToast(MajorUpdateOrderActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "");
            }
        });
    }


    /**
     * Receives the token response: builds a credential provider that reads AccessKeyId,
     * AccessKeySecret, SecurityToken and Expiration from its data each time a token is asked for,
     * then a client with 50-second timeouts, 5 concurrent requests and 3 retries.
     */
    @Override
    public void onJsonSuccess(JSONObject response) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }

        // 创建 OSSFederationCredentialProvider 实例
        credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                    Log.e("GalraNixUpdateOrder", "bean received");
                    JSONObject dataObject = response.optJSONObject("data");
                    accessKeyId = dataObject.optString("AccessKeyId");
                    accessKeySecret = dataObject.optString("AccessKeySecret");
                    securityToken = dataObject.optString("SecurityToken");
                    tokenExpiration = dataObject.optString("Expiration");
                    return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, tokenExpiration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception while reading the data yields null instead of a token.
                return null;
            }
        };
        if (credentialProvider != null) {
            clientConfig = new ClientConfiguration();
            clientConfig.setConnectionTimeout(50 * 1000);
            clientConfig.setSocketTimeout(50 * 1000);
            clientConfig.setMaxConcurrentRequest(5);
            clientConfig.setMaxErrorRetry(3);

            OSSLog.enableLog();
            ossClient = new OSSClient(getApplicationContext(), ossEndpoint, credentialProvider, clientConfig);
            // ossReady already true means addPhoto is waiting for this client, so the pending file
            // is uploaded now; afterwards the flag stays true.
            if (ossReady) {
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);

                ossUploader.upload(ossClient, ossKeyPrefix, pendingObjectKey, compressedPhotoPath);

            }
            ossReady = true;
        }


    }

    @Override
    public void onJsonResult(JSONObject response) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // The upload response's data is the new image id; it is appended with a trailing comma,
        // the same form as loaded ids, so submitUpdate can join them.
        uploadedImageId = response.optString("data");
        imgList.add(uploadedImageId + ",");
        Log.e("GalraNixUpdateOrder", "imgList: " + imgList);
    }



    @Override
    public void onFailure(String error) {
        // Empty messages are not shown; the progress dialog is closed either way so a failed
        // upload does not leave it on screen.
        if (!error.equals("")) {
            ToastUtils.showShortToast(getApplicationContext(), error);
        }
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }


    /**
     * 拼装日期
     *
     * @param date
     * @param hour
     * @param minute
     */
    private String formatServiceTime(String date, String hour, String minute) {
        // The picker's day label is mapped to a day offset by switching on its hashCode and then
        // checking equals; anything else gives -1, which leaves time empty.
        int dayOffset;
        switch (date.hashCode()) {
            case 648095:
                dayOffset = date.equals("") ? 0 : -1;
                break;
            case 832731:
                dayOffset = date.equals("") ? 1 : -1;
                break;
            case 689883:
                dayOffset = date.equals("") ? 2 : -1;
                break;
            default:
                dayOffset = -1;
                break;
        }
        String time = "";
        switch (dayOffset) {
            case 0:
                // For offset 0 a time at or before the current minute returns an empty string
                // without saving, e.g. at 14:30 a choice of 14:30 is refused and 14:31 gets
                // today's date.
                String day = AppUtils.formatDate(System.currentTimeMillis());
                Calendar calendar = Calendar.getInstance();
                // 比较时间
                int hour1 = Integer.parseInt(hour);
                int minute1 = Integer.parseInt(minute);

                int hour2 = calendar.get(Calendar.HOUR_OF_DAY); // 获取当前时间的小时（24小时制）
                int minute2 = calendar.get(Calendar.MINUTE);    // 获取当前时间的分钟

                if (hour2 > hour1 || (hour2 == hour1 && minute2 >= minute1)) {
                    return time;
                } else {
                    time = day;
                }
                break;
            case 1:
                // 24*60*60*1000 is 86,400,000 and the 48-hour product 172,800,000; both fit in an
                // int, so neither overflows before being added to the long.
                time = AppUtils.formatDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
                break;
            case 2:
                time = AppUtils.formatDate(System.currentTimeMillis() + 48 * 60 * 60 * 1000);
                break;
        }
        // Saves date + " " + hour + ":" + minute + ":00" under "order_time"; with offset -1 the
        // date part is empty but the value is still saved.
        AppUtils.PrefsHelper.putString("order_time", time + " " + hour + ":" + minute + ":" + "00");
        return time;
    }

    private void createAllOrders(String orderId, String amount) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        // order_data carries the single order id and order_amount_total its price string.
        params.put("order_data", orderId);
        params.put("order_amount_total", amount);
        params.put("order_from", "1");
        params.put("api_version", "1.1");

        String url = ApiConfig.apiV1 + "extra-order/create-all-by-major";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("code");
                    String message = obj.optString("message");
                    JSONObject data = obj.optJSONObject("data");
                    // Success shows a toast, posts MessageEvent 2016 on the default EventBus and
                    // returns to the order list.
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "");
                        EventBus.getDefault().post(new MessageEvent(2016));
                        Intent intent = new Intent(MajorUpdateOrderActivity.this, MajorOrderIndexActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (code.equals("64019")) {
                        premiumDialog.show();
                        premiumDialog.orderPriceText.setText(data.optString("amount_payable_oldsum") + "");
                        premiumDialog.premiumPriceText.setText(data.optString("difference_price") + "");
                        premiumDialog.needPayPriceText.setText(data.optString("amount_payable_newsum") + "");
                        premiumDialog.weatherText.setText(data.optString("premium_typeid_text"));
                        loadPriceRange(majorUserInfo.major_location, endLocation, weight, bulk, cardId);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                        ToastUtils.showShortToast(MajorUpdateOrderActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String message) {
                ToastUtils.showShortToast(MajorUpdateOrderActivity.this, message);
            }
        });
    }


    /**
     * 加载配送费详情
     *
     * @param startLocation
     * @param endLocation
     * @param weight
     * @param bulk
     * @param cardId
     */
    private void loadPriceRange(String startLocation, String endLocation, String weight, String bulk, String cardId) {
        // Quote request for route, goods and card; callers pass majorUserInfo.major_location as
        // the start, so the profile has to be loaded.
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.2");
        params.put("start_location", startLocation);
        params.put("end_location", endLocation);
        params.put("weight", weight);
        params.put("bulkd", bulk);
        params.put("card_id", cardId);
        String url = ApiConfig.apiV1 + "extra-order/get-major-range";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("code");
                    String message = obj.optString("message");
                    if (code.equals("0")) {
                        JSONObject obj2 = new JSONObject(response);
                        rangeInfo = JSON.parseObject(obj2.optString("data"), GetRangeBean.class);
                        bulkPrice = rangeInfo.getBulkd_price();
                        weightPrice = rangeInfo.getWeight_price();

                        estimateText.setText(rangeInfo.min_time_text + "");  // 预估收件时间
                        // With a tip, the shown payable is price plus tip, e.g. price "12.5" and
                        // tip 3.0 pass 15.5 to formatTwoDecimals; without one, price and distance
                        // text are shown as returned.
                        if (rewardMoney != 0) {
                            orderAmountValue = Double.parseDouble(rangeInfo.getPrice());
                            Double needPay = orderAmountValue + rewardMoney;
                            needPayText.setText(DecimalFormatter.formatTwoDecimals(needPay + ""));
                        } else {
                            distanceText.setText(rangeInfo.getDistance_text());
                            needPayText.setText(rangeInfo.getPrice());
                        }
                        // Terrace money, price and base price are kept for the next update and for
                        // the coupon check.
                        terraceMoney = Double.parseDouble(rangeInfo.getTerrace_money());
                        orderAmount = rangeInfo.getPrice();
                        initPrice = rangeInfo.getInit_price();
                        String cardPrice = rangeInfo.getCard_price();
                        // 如果是选优惠卡重新赋值优惠卡金额
                        if (cardPendingApply) {
                            cardDiscount = cardPrice;
                            couponText.setText(cardDiscount + "");
                            cardPendingApply = false;
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                        ToastUtils.showShortToast(MajorUpdateOrderActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Network errors are ignored here; the previous quote stays shown.
            @Override
            public void onError(String message) {
            }
        });
    }

    // 添加照片
    private void addPhoto(String photoUrl, Bitmap bitmap, int photoCount1) {
        // Shows the photo in slot photoCount1 and advances the shared photoCount, then uploads
        // photoUrl under an object key built from it.
        receivePhotoLayout.setVisibility(View.VISIBLE);
        Log.e("GalraNixUpdateOrder", "imgList.size: " + imgList.size());
        // The check counts ids in imgList, so with three ids the new photo is refused whatever
        // photoCount says.
        if (imgList.size() == 3) {
            ToastUtils.showShortToast(MajorUpdateOrderActivity.this, "只能上传3张图片");
            return;
        } else {
            if (photoCount1 == 1) {
                photoView1.setVisibility(View.VISIBLE);
                deleteButton1.setVisibility(View.VISIBLE);
                photoView1.setImageBitmap(bitmap);
                photoCount1++;
                photoUrl1 = photoUrl;
            } else if (photoCount1 == 2) {
                photoView2.setVisibility(View.VISIBLE);
                deleteButton2.setVisibility(View.VISIBLE);
                photoView2.setImageBitmap(bitmap);
                photoCount1++;
                photoUrl2 = photoUrl;
            } else if (photoCount1 == 3) {
                photoView3.setVisibility(View.VISIBLE);
                deleteButton3.setVisibility(View.VISIBLE);
                photoView3.setImageBitmap(bitmap);
                photoCount1++;
                photoUrl3 = photoUrl;

            }
            // photoCount1 is a local copy, so the field is written back here; e.g. filling slot 2
            // leaves photoCount 3.
            photoCount = photoCount1;
        }

        pendingObjectKey = ossUploader.buildObjectKey(photoUrl);

        // Without a client, ossReady is raised and a token requested; onJsonSuccess then builds
        // the client and uploads compressedPhotoPath, the path the only caller passes in here.
        if (ossClient != null) {
            Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
            ossUploader.upload(ossClient, ossKeyPrefix, pendingObjectKey, photoUrl);

        } else {
            ossReady = true;
            ossUploader.requestToken();
        }
    }


    @Override
    public void onMessage(String message) {

    }

}
