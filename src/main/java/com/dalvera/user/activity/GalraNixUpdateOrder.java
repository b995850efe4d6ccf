/*
 * Edits an existing order: it loads the merchant profile and the chosen order from the server,
 * fills the form, and lets the user change the receiver, weight and bulk, coupon, extra fee,
 * pickup time and up to three photos before saving or submitting. Any change that affects the
 * price calls getRange, and its response refreshes the price fields that updateOrder later sends.
 * Photos go from the camera or gallery through ActivityPhoto into showPhoto, which uploads them
 * with OssUploader; the upload token comes back in onJsonSuccess and each stored image id in
 * onJsonResult. Saving posts updateOrder, and a submit chains a successful update into
 * createOrder. State is shared between the network callbacks and the click handlers, and bizInfo
 * must have arrived before the handlers that read it run.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.dalvera.user.activity.GalraNix.GalraNixMyCouponActivity;
import com.dalvera.user.activity.dispatchOrder.PhotoPreView;
import com.dalvera.user.bean.GalraNixBussinessInfo;
import com.dalvera.user.bean.GalraNixReadyOrderListBean;
import com.dalvera.user.bean.GetRangeBean;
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

import app.callback.LocationCallback;
import app.callback.InfoCallback;
import app.callback.JsonCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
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

public class GalraNixUpdateOrder extends SwipeBackActivity implements View.OnClickListener, JsonCallback {
    /**
     * Container that holds the three photo slots; it is shown when a photo is placed or loaded,
     * and each delete handler hides it once imgIdList is empty.
     */
    private LinearLayout receivePhotoLayout;
    /**
     * Upload credential parts, written by getFederationToken in onJsonSuccess from the token
     * response each time the storage client asks for a token.
     */
    private String accessKeySecret;
    private String accessKeyId;
    private TimeLoopPickDialog timePicker;
    private String securityToken;
    private EditText contentEdit;
    private RelativeLayout couponLayout;
    private TextView couponView;
    /**
     * Index into the server's order list, taken from the "position" extra with a default of 0.
     * loadOrder picks the order at this index, so the caller's list has to be in the same order as
     * the list the server returns.
     */
    private int orderPosition;
    private RelativeLayout defaultAddressLayout;
    private TextView symbolView;
    private String tokenExpiration;
    /**
     * Parsed data of the last successful get-range20 response. Its fields feed the price,
     * distance, estimate and coupon values.
     */
    private GetRangeBean rangeInfo;
    private TextView weightView;
    /**
     * Builds object keys, asks for the upload token and performs uploads; its results come back
     * through this activity's JsonCallback methods.
     */
    private OssUploader ossUploader;
    private RelativeLayout setObjectLayout;
    private RelativeLayout feeLayout;
    private Bitmap imgBitmap;
    private TextView feeView;
    private SwipeBackLayout swipeBackLayout;
    private AMapLocationUtils locationUtils;
    private SelectPhotoDialog photoDialog;
    private TextView businessNameView;
    private TextView businessPhoneView;
    private TextView businessAddressView;
    private TextView receiveAddressView;
    private TextView priceDetailView;
    private TextView receiveNameView;
    //1: save the order, 2: save and submit it
    private int submitType;
    private TextView receivePhoneView;
    private TextView estimateView;
    private TextView getTimeView;
    private PremiumPriceDialog premiumDialog;
    private TextView distanceView;
    private RelativeLayout takePhotoLayout;
    private TextView needPayView;
    private TextView saveOrderButton;
    private Uri photoUri;
    private TextView confirmButton;
    private ImageView image1View;
    private RelativeLayout getTimeLayout;
    private ImageView image2View;
    private RelativeLayout backButton;
    private ImageView image3View;
    /**
     * Merchant profile, null until loadBizInfo's response is parsed. The result handlers, the save
     * and submit checks, updateOrder and loadOrder's getRange call all read it, so these need that
     * response to have been handled first.
     */
    private GalraNixBussinessInfo bizInfo;
    private TextView delImage1View;
    private TextView delImage2View;
    private TextView delImage3View;
    private String bizName = "";
    private String bizAddress = "";
    private String bizMobile = "";
    private String bizLocation = "";
    /**
     * Receiver fields, filled by loadOrder and replaced by the address picker results. updateOrder
     * sends them as the end_* parameters.
     */
    private String endLocation = "";
    private String endAddress = "";
    private String endSubAddress = "";
    private String endLinkman = "";
    private String endMobile = "";
    private String content = "";
    /**
     * Extra fee as text, kept in step with extraMoney. loadOrder parses it into extraMoney, and
     * the fee result stores the picked amount through DecimalFormatter.
     */
    private String firstFee = "0";
    private String serviceTime = "";
    /**
     * Id of the order being edited, from the "order_id" extra. updateOrder sends it as order_id,
     * and createOrder sends it as order_data.
     */
    public String orderId = "";
    /**
     * Coupon id; "0" is the value the code uses for no coupon. The coupon view is turned red only
     * when the id differs from "0".
     */
    private String cardId = "";
    private String discount = "0";
    /**
     * Base price of the order without the extra fee. The amount to pay is shown as orderAmount +
     * extraMoney whenever extraMoney is not zero.
     */
    private Double orderAmount;
    private Double terraceMoney;
    /**
     * Price sent as service_price by updateOrder and as order_amount_total by createOrder. It is
     * loaded from the order's order_amount and then replaced by each getRange price.
     */
    private String servicePrice;
    /**
     * Price before the coupon, from getRange. The coupon screen cannot be opened while it still
     * reads "0.00".
     */
    private String initPrice;
    private Double extraMoney;
    private String distanceText;
    private String weight;
    private String bulk;
    private String weightPrice;
    private String bulkPrice;
    /**
     * Fixed file that the camera writes into. takePhoto deletes and recreates it on every shot.
     */
    private File cameraFile;
    /**
     * Comma-joined image ids, rebuilt from imgIdList on every updateOrder call.
     */
    private String orderImgIds;
    //1-based slot for the next picked photo
    private int nextPhotoSlot;
    /**
     * Ids of the photos loaded with the order, each stored with a trailing comma in the same form
     * as the entries in imgIdList.
     */
    private String image1Id;
    private String image2Id;
    private String image3Id;
    /**
     * Photos that came with the loaded order. A preview falls back to their urls when a slot has
     * no local path.
     */
    private List<UploadPhoto> uploadPhotos;
    /**
     * Local file paths of photos picked in this session, one per slot. A preview uses the path
     * when it is set.
     */
    private String image1Path;
    private String image2Path;
    private String image3Path;
    /**
     * Credential provider, client settings and storage client, created in onJsonSuccess. showPhoto
     * uploads at once only when oss is non-null.
     */
    private OSSCredentialProvider credentialProvider;
    private ClientConfiguration clientConfig;
    private OSS oss;
    private String bucketName;
    private String endpoint;
    /**
     * Path of the last saved photo, which the deferred upload in onJsonSuccess sends.
     */
    private String imagePath;
    /**
     * Set when a photo is waiting for the storage client. onJsonSuccess checks it before uploading
     * imagePath.
     */
    private boolean ossUploadPending;
    /**
     * Object key for the current upload, built by ossUploader from the photo path in showPhoto.
     */
    private String objectKey;
    private String uploadedImgId;
    /**
     * Image ids in slot order, each with a trailing comma. The delete handlers remove entries by
     * position, the upload callback appends to the end, and updateOrder joins the list into
     * order_img_ids.
     */
    private List<String> imgIdList;
    /**
     * Set when the third photo is deleted while three ids exist. del_2 then knows the remaining
     * second id sits at index 1.
     */
    private Boolean imgRemovedFlag;
    /**
     * Device position and its address, filled from the location fix and getRegeo. updateOrder
     * sends both.
     */
    private String userLocation;
    private String userAddress;
    /**
     * Set when a real coupon is picked. The next getRange success copies card_price into discount,
     * updates the coupon text, and then clears the flag.
     */
    private boolean cardApplied;

    /**
     * Sets every price to zero or "0.00", every photo field to empty, and nextPhotoSlot to 1, so
     * the first photo goes into slot 1.
     */
    public GalraNixUpdateOrder() {
        Double zero = 0.0;
        orderAmount = zero;
        terraceMoney = zero;
        new DecimalFormat("0.00");
        servicePrice = "0.00";
        initPrice = "0.00";
        extraMoney = zero;
        distanceText = "";
        weight = "";
        bulk = "";
        weightPrice = "";
        bulkPrice = "";
        cameraFile = null;
        orderImgIds = "";
        nextPhotoSlot = 1;
        image1Id = "";
        image2Id = "";
        image3Id = "";
        uploadPhotos = new ArrayList<>();
        image1Path = "";
        image2Path = "";
        image3Path = "";
        credentialProvider = null;
        clientConfig = null;
        oss = null;
        bucketName = "";
        endpoint = "oss-cn-shenzhen.aliyuncs.com";
        imagePath = "";
        ossUploadPending = false;
        objectKey = "";
        uploadedImgId = "0";
        imgIdList = new ArrayList<>();
        imgRemovedFlag = false;
        userLocation = "";
        userAddress = "";
        cardApplied = false;
    }

    /**
     * Opens the system picker for images under request code 17. The matching result branch turns
     * the returned uri into a file path and passes it on to ActivityPhoto.
     */
    private void choosePhoto() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.PICK");
        intent.setType("image/*");
        startActivityForResult(intent, 17);
    }

    /**
     * Reads the order id and list position, sets a default pickup time, then starts the merchant
     * and order requests together with a location fix. The two requests run in parallel:
     * loadOrder's success handler reads bizInfo.biz_location, so it relies on loadBizInfo's
     * response having been handled by then.
     */
    private void initData() {
        photoDialog = new SelectPhotoDialog(this);
        orderId = getIntent().getStringExtra("order_id");
        orderPosition = getIntent().getIntExtra("position", 0);
        //default pickup time is 45 minutes from now
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + 2700000L);
        // Hour and minute come from the shifted calendar, while the date comes from the current
        // time.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String date = AppUtils.formatDate(System.currentTimeMillis());
        getTimeView.setText(date + "  " + hour + ":" + minute);
        // Storing the default as serviceTime lets the user save without opening the time picker.
        serviceTime = date + "  " + hour + ":" + minute;
        loadBizInfo();
        loadOrder();
        // Created before any photo can be picked, because showPhoto calls it directly.
        ossUploader = new OssUploader(this);
        (locationUtils = new AMapLocationUtils(getApplicationContext())).requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener, String message) {
                GalraNixUpdateOrder.this.userLocation = AppUtils.formatLatLngJson("" + location.getLatitude(), "" + location.getLongitude());
                String coordinates = "[" + location.getLongitude() + "," + location.getLatitude() + "]";
                GalraNixUpdateOrder.this.getRegeo(coordinates);
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult result, String message) {}

            @Override
            public void onError(String message) {}
        });
    }

    /**
     * Binds every view and builds the pickup time dialog. Its callback turns the chosen day label
     * into a date with resolveOrderDate, stores "date hour:minute" with one space as serviceTime,
     * and shows the day label with two spaces. serviceTime takes whatever date resolveOrderDate
     * returns.
     */
    private void initView() {
        businessNameView = (TextView) findViewById(com.dalvera.user.R.id.tv_bussiness_name);
        businessPhoneView = (TextView) findViewById(com.dalvera.user.R.id.tv_bussiness_phone);
        businessAddressView = (TextView) findViewById(com.dalvera.user.R.id.tv_bussiness_address);
        receiveAddressView = (TextView) findViewById(com.dalvera.user.R.id.tv_receive_address);
        receiveNameView = (TextView) findViewById(com.dalvera.user.R.id.tv_receive_name);
        receivePhoneView = (TextView) findViewById(com.dalvera.user.R.id.tv_receive_phone);
        symbolView = (TextView) findViewById(com.dalvera.user.R.id.tv_sysbol_2);
        weightView = (TextView) findViewById(com.dalvera.user.R.id.tv_wb);
        setObjectLayout = (RelativeLayout) findViewById(com.dalvera.user.R.id.ll_set_object);
        getTimeView = (TextView) findViewById(com.dalvera.user.R.id.tv_gettime);
        distanceView = (TextView) findViewById(com.dalvera.user.R.id.tv_distance);
        priceDetailView = (TextView) findViewById(com.dalvera.user.R.id.tv_price_detail);
        needPayView = (TextView) findViewById(com.dalvera.user.R.id.tv_needpay);
        saveOrderButton = (TextView) findViewById(com.dalvera.user.R.id.tv_save_order);
        confirmButton = (TextView) findViewById(com.dalvera.user.R.id.tv_confirm);
        estimateView = (TextView) findViewById(com.dalvera.user.R.id.tv_estimate);
        contentEdit = (EditText) findViewById(com.dalvera.user.R.id.et_content);
        getTimeLayout = (RelativeLayout) findViewById(com.dalvera.user.R.id.ll_gettime);
        backButton = (RelativeLayout) findViewById(com.dalvera.user.R.id.btn_back);
        defaultAddressLayout = (RelativeLayout) findViewById(com.dalvera.user.R.id.ll_default);
        defaultAddressLayout = (RelativeLayout) findViewById(com.dalvera.user.R.id.ll_default);
        feeLayout = (RelativeLayout) findViewById(com.dalvera.user.R.id.ll_fee);
        couponLayout = (RelativeLayout) findViewById(com.dalvera.user.R.id.ll_coupon);
        couponView = (TextView) findViewById(com.dalvera.user.R.id.tv_coupon);
        feeView = (TextView) findViewById(com.dalvera.user.R.id.tv_fee);
        takePhotoLayout = (RelativeLayout) findViewById(com.dalvera.user.R.id.rl_take_photo);
        image1View = (ImageView) findViewById(com.dalvera.user.R.id.img_1);
        image2View = (ImageView) findViewById(com.dalvera.user.R.id.img_2);
        image3View = (ImageView) findViewById(com.dalvera.user.R.id.img_3);
        delImage1View = (TextView) findViewById(com.dalvera.user.R.id.del_1);
        delImage2View = (TextView) findViewById(com.dalvera.user.R.id.del_2);
        delImage3View = (TextView) findViewById(com.dalvera.user.R.id.del_3);
        receivePhotoLayout = (LinearLayout) findViewById(com.dalvera.user.R.id.ll_receive_photo);
        TimeLoopPickDialog.Builder builder = new TimeLoopPickDialog.Builder(this);
        builder.setTimeListener(new InfoCallback() {
            @Override
            public void onInfo(String day, String hour, String minute) {
                String date = GalraNixUpdateOrder.this.resolveOrderDate(day, hour, minute);
                GalraNixUpdateOrder.this.serviceTime = date + " " + hour + ":" + minute;
                GalraNixUpdateOrder.this.getTimeView.setText(day + "  " + hour + ":" + minute);
            }
        });
        timePicker = builder.create();
    }

    /**
     * Uses the standard relative luminance, which runs from 0 to 1. White gives 1.0, so it counts
     * as light.
     */
    private boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * Reads the EXIF orientation tag and maps the three rotation values to 90, 180 or 270 degrees.
     * Every other value gives 0, and so does a file that cannot be read, because the IOException
     * is caught.
     */
    private static int readPicCurDegree(String path) {
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            if (orientation != ExifInterface.ORIENTATION_ROTATE_180) {
                if (orientation != ExifInterface.ORIENTATION_ROTATE_90) {
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        degree = 270;
                    }
                } else {
                    degree = 90;
                }
            } else {
                degree = 180;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns a bitmap drawn through a rotation matrix with filtering. For 90 or 270 degrees the
     * width and height swap, so a 1440x900 photo becomes 900x1440.
     */
    private static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Log.i("angle", "" + angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Recreates the fixed camera file and hands its uri to the camera under request code 23. Below
     * API 24 a file uri is used. From API 24 a FileProvider content uri is used, with a read grant
     * so the camera app can open it.
     */
    private void takePhoto() {
        if ((cameraFile = new File(StorageUtils.getFilePath(this, true, "icon") + "")).exists()) {
            cameraFile.delete();
        }
        try {
            cameraFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Build.VERSION.SDK_INT < 24) {
            photoUri = Uri.fromFile(cameraFile);
            AppUtils.LogUtils.log("" + photoUri.getPath());
        } else {
            photoUri = FileProvider.getUriForFile(this, "com.dalvera.user.fileprovider", cameraFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The camera writes the full-size image to this uri instead of returning a thumbnail.
        intent.putExtra("output", photoUri);
        startActivityForResult(intent, 23);
    }

    /**
     * Dispatches on the result code for the picker screens and on the request code for the camera,
     * fee and photo flows. The first matching branch wins, and the picker branches test only the
     * result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Weight and bulk result. The coupon is reset to "0" because it was chosen for the old
        // price, then getRange quotes the new price.
        if (resultCode == 2018 && intent != null) {
            weight = intent.getStringExtra("weight");
            bulk = intent.getStringExtra("bulk");
            weightView.setText("" + weight + "" + bulk + "");
            cardId = "0";
            discount = "0";
            couponView.setText("");
            couponView.setTextColor(Color.parseColor(""));
            getRange(bizInfo.biz_location, endLocation, weight, bulk, cardId);
        } else if (resultCode == 2015 && intent != null) {
            cardId = intent.getStringExtra("card_id");
            discount = intent.getStringExtra("card_money");
            cardApplied = false;
            if (!cardId.equals("0")) {
                couponView.setText("" + discount + "");
                couponView.setTextColor(Color.RED);
                cardApplied = true;
            } else {
                couponView.setText("");
                couponView.setTextColor(Color.parseColor(""));
                discount = "";
            }
            getRange(bizInfo.biz_location, endLocation, weight, bulk, cardId);
        } else if (resultCode == 2020 && intent != null) {
            endAddress = intent.getStringExtra("selected_address");
            endLocation = intent.getStringExtra("selected_location");
            endLinkman = intent.getStringExtra("selected_name");
            endMobile = intent.getStringExtra("selected_mobile");
            endSubAddress = intent.getStringExtra("selected_sub_address");
            receivePhoneView.setText(endMobile);
            receiveNameView.setText(endLinkman);
            receiveAddressView.setText(endAddress);
            cardId = "0";
            discount = "0";
            couponView.setText("");
            couponView.setTextColor(Color.parseColor(""));
            getRange(bizInfo.biz_location, endLocation, weight, bulk, cardId);
        } else if (requestCode == 3003 && resultCode == 3004) {
            extraMoney = intent.getDoubleExtra("money", 0.0);
            firstFee = DecimalFormatter.formatTwoDecimals("" + extraMoney);
            if (orderAmount.doubleValue() != 0.0) {
                Double total = orderAmount + extraMoney;
                needPayView.setText(DecimalFormatter.formatTwoDecimals("" + total));
            } else {
                needPayView.setText(firstFee);
            }
            feeView.setText("" + firstFee);
            getRange(bizInfo.biz_location, endLocation, weight, bulk, cardId);
        } else if (resultCode == 2028 && intent != null) {
            endAddress = intent.getStringExtra("selected_address");
            endLocation = intent.getStringExtra("selected_location");
            endLinkman = intent.getStringExtra("selected_name");
            endMobile = intent.getStringExtra("selected_mobile");
            endSubAddress = intent.getStringExtra("selected_sub_address");
            receivePhoneView.setText(endMobile);
            receiveAddressView.setText(endAddress + endSubAddress);
            cardId = "0";
            discount = "0";
            couponView.setText("");
            couponView.setTextColor(Color.parseColor(""));
            getRange(bizInfo.biz_location, endLocation, weight, bulk, cardId);
        } else if (requestCode == 23 && resultCode == RESULT_OK) {
            Intent photoIntent = new Intent(this, ActivityPhoto.class);
            if (photoUri.getScheme() != null && "content".equalsIgnoreCase(photoUri.getScheme())) {
                photoIntent.putExtra("path", cameraFile.getAbsolutePath());
            } else {
                photoIntent.putExtra("path", photoUri.getPath());
            }
            startActivityForResult(photoIntent, 7);
        } else if (requestCode == 7 && resultCode == RESULT_OK) {
            if (intent != null) {
                String path = intent.getStringExtra("path");
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(this, path, 1440.0F, 900.0F);
                imgBitmap = rotaingImageView(readPicCurDegree(path), bitmap);
                String base64 = "data:image/png;base64," + BitmapEncoder.encodeBitmapToBase64(imgBitmap);
                showPhoto(imagePath = BitmapUtils.saveBitmapToFile(this, imgBitmap), imgBitmap, nextPhotoSlot);
            }
        } else if (requestCode == 17 && resultCode == RESULT_OK && intent != null) {
            String path = BitmapUtils.getPathFromUri(this, intent.getData());
            Intent photoIntent = new Intent(this, ActivityPhoto.class);
            photoIntent.putExtra("path", path);
            startActivityForResult(photoIntent, 7);
        }
    }

    /**
     * One handler serves the screen's views and the buttons of the photo and premium dialogs. The
     * validation branches return early with a toast and never reach the request.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case com.dalvera.user.R.id.btn_back:
                finish();
                break;
            // Camera button. It needs both the camera and storage permissions and asks for them
            // one at a time under request code 6; granting one does not start the camera, so the
            // user taps again.
            case com.dalvera.user.R.id.btn_pz:
                photoDialog.dismiss();
                if (!PermissionDialog.hasPermission(this, "android.permission.CAMERA")) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 6);
                    break;
                }
                if (!PermissionDialog.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 6);
                    break;
                }
                takePhoto();
                break;
            case com.dalvera.user.R.id.btn_qx:
                photoDialog.dismiss();
                break;
            // Album button. It needs only the storage permission, which it asks for under request
            // code 7.
            case com.dalvera.user.R.id.btn_xc:
                photoDialog.dismiss();
                if (!PermissionDialog.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 7);
                    break;
                }
                choosePhoto();
                break;
            // Every shown case (slot 2, 3 or 4) sets nextPhotoSlot back to 1, so the next photo
            // goes into slot 1. The first id in imgIdList is removed.
            case com.dalvera.user.R.id.del_1:
                {
                    int slot = this.nextPhotoSlot;
                    if (slot == 2) {
                        this.nextPhotoSlot = slot - 1;
                    } else if (slot == 3) {
                        this.nextPhotoSlot = slot - 2;
                    } else if (slot == 4) {
                        this.nextPhotoSlot = slot - 3;
                    }
                    image1View.setVisibility(View.GONE);
                    delImage1View.setVisibility(View.GONE);
                    if (imgIdList.size() > 0) {
                        imgIdList.remove(0);
                    }
                    if (imgIdList.size() == 0) {
                        receivePhotoLayout.setVisibility(View.GONE);
                    }
                    Log.e("GalraNixUpdateOrder", "imgList: " + imgIdList);
                    break;
                }
            // Slot 3 or 4 both set nextPhotoSlot to 2. Which id goes depends on the list size: one
            // id removes it; two ids remove index 1 if the third photo was deleted before,
            // otherwise index 0; three ids remove index 1.
            case com.dalvera.user.R.id.del_2:
                {
                    int slot = this.nextPhotoSlot;
                    if (slot == 3) {
                        this.nextPhotoSlot = slot - 1;
                    } else if (slot == 4) {
                        this.nextPhotoSlot = slot - 2;
                    }
                    image2View.setVisibility(View.GONE);
                    delImage2View.setVisibility(View.GONE);
                    if (imgIdList.size() == 1) {
                        imgIdList.remove(0);
                    } else if (imgIdList.size() == 2) {
                        //the third photo was removed before, so the second id is the last one
                        if (imgRemovedFlag) {
                            imgIdList.remove(1);
                            imgRemovedFlag = false;
                        } else {
                            imgIdList.remove(0);
                        }
                    } else if (imgIdList.size() == 3) {
                        imgIdList.remove(1);
                    }
                    if (imgIdList.size() == 0) {
                        receivePhotoLayout.setVisibility(View.GONE);
                    }
                    Log.e("GalraNixUpdateOrder", "imgList: " + imgIdList);
                    break;
                }
            // Slot 4 becomes 3. imgRemovedFlag is set before the removal, while three ids still
            // exist, so a later del_2 knows which entry is the second photo.
            case com.dalvera.user.R.id.del_3:
                {
                    int slot = this.nextPhotoSlot;
                    if (slot == 4) {
                        this.nextPhotoSlot = slot - 1;
                    }
                    if (imgIdList.size() == 3) {
                        imgRemovedFlag = true;
                    }
                    image3View.setVisibility(View.GONE);
                    delImage3View.setVisibility(View.GONE);
                    if (imgIdList.size() > 0) {
                        imgIdList.remove(imgIdList.size() - 1);
                    }
                    if (imgIdList.size() == 0) {
                        receivePhotoLayout.setVisibility(View.GONE);
                    }
                    Log.e("GalraNixUpdateOrder", "imgList: " + imgIdList);
                    break;
                }
            // The preview prefers the local path picked in this session and falls back to the url
            // of the loaded photo at the same index. It does nothing if neither exists.
            case com.dalvera.user.R.id.img_1:
                {
                    intent.setClass(this, PhotoPreView.class);
                    if (image1Path.equals("")) {
                        if (uploadPhotos.size() <= 0) {
                            return;
                        }
                        intent.putExtra("photo", uploadPhotos.get(0).url);
                    } else {
                        intent.putExtra("photo", image1Path);
                    }
                    startActivity(intent);
                    break;
                }
            case com.dalvera.user.R.id.img_2:
                {
                    intent.setClass(this, PhotoPreView.class);
                    if (image2Path.equals("")) {
                        if (uploadPhotos.size() <= 1) {
                            return;
                        }
                        intent.putExtra("photo", uploadPhotos.get(1).url);
                    } else {
                        intent.putExtra("photo", image2Path);
                    }
                    startActivity(intent);
                    break;
                }
            case com.dalvera.user.R.id.img_3:
                {
                    intent.setClass(this, PhotoPreView.class);
                    if (image3Path.equals("")) {
                        if (uploadPhotos.size() <= 2) {
                            return;
                        }
                        intent.putExtra("photo", uploadPhotos.get(2).url);
                    } else {
                        intent.putExtra("photo", image3Path);
                    }
                    startActivity(intent);
                    break;
                }
            // Coupons need a quoted route, shown as a non-empty distance, and a non-zero
            // initPrice. The screen gets initPrice as total_money and type "2", and its result
            // comes back through the 2015 result branch.
            case com.dalvera.user.R.id.ll_coupon:
                {
                    if ((distanceText = distanceView.getText().toString().trim()).equals("")) {
                        ToastUtils.showShortToast(this, "");
                        return;
                    }
                    if (initPrice.equals("0.00")) {
                        ToastUtils.showShortToast(this, "");
                        break;
                    }
                    intent.setClass(this, GalraNixMyCouponActivity.class);
                    intent.putExtra("total_money", initPrice);
                    intent.putExtra("type", "2");
                    startActivityForResult(intent, 2015);
                    break;
                }
            // Opens the address editor; its result is handled by the 2028 branch.
            case com.dalvera.user.R.id.ll_default:
                {
                    intent.setClass(this, EditAddressActivity.class);
                    startActivityForResult(intent, 2028);
                    break;
                }
            // The extra fee screen opens only after a route has been quoted. Its result is taken
            // only when the request code is 3003 and the result code is 3004.
            case com.dalvera.user.R.id.ll_fee:
                {
                    if ((distanceText = distanceView.getText().toString().trim()).equals("")) {
                        ToastUtils.showShortToast(this, "");
                        return;
                    }
                    Intent rewardIntent = new Intent(this, RewardActivity.class);
                    rewardIntent.putExtra("mileageMoney", 0);
                    rewardIntent.putExtra("moneys", 0);
                    startActivityForResult(rewardIntent, 3003);
                    break;
                }
            case com.dalvera.user.R.id.ll_gettime:
                // Showing a dialog on a finishing activity fails on Android, so the picker opens
                // only while the activity is alive.
                if (!isFinishing()) {
                    timePicker.show();
                }
                break;
            // Opens the weight and bulk screen with the current values; its result is handled by
            // the 2018 result branch.
            case com.dalvera.user.R.id.ll_set_object:
                {
                    if ((distanceText = distanceView.getText().toString().trim()).equals("")) {
                        ToastUtils.showShortToast(this, "");
                        return;
                    }
                    intent.setClass(this, SetObjectActivity.class);
                    intent.putExtra("weight", weight);
                    intent.putExtra("bulk", bulk);
                    intent.putExtra("", 1);
                    startActivityForResult(intent, 2018);
                    break;
                }
            case com.dalvera.user.R.id.premium_btn_no:
                premiumDialog.dismiss();
                break;
            // Accepting the premium sends the update again with the fields that getRange refreshed
            // when the dialog opened. With submitType 2, a successful update goes on to
            // createOrder again.
            case com.dalvera.user.R.id.premium_btn_yes:
                premiumDialog.dismiss();
                updateOrder();
                break;
            // The picker is blocked once nextPhotoSlot is past 3. Opening the dialog needs the
            // camera permission, and the dialog buttons are wired back to this handler each time
            // it is shown.
            case com.dalvera.user.R.id.rl_take_photo:
                if (this.nextPhotoSlot > 3) {
                    ToastUtils.showShortToast(this, "\u53ea\u80fd\u4e0a\u4f203\u5f20\u56fe\u7247");
                    return;
                }
                if (!PermissionDialog.hasPermission(this, "android.permission.CAMERA")) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 6);
                    break;
                }
                photoDialog.show();
                photoDialog.cancelButton.setOnClickListener(this);
                photoDialog.takePhotoButton.setOnClickListener(this);
                photoDialog.albumButton.setOnClickListener(this);
                break;
            // Submit sets submitType to 2 before validating, so the value stays set even if a
            // check fails. The checks run in order: a route was quoted, the content falls back to
            // the merchant tag name, fast repeat clicks are filtered, a service time is set, and
            // the receiver mobile is non-empty with at least 11 characters.
            case com.dalvera.user.R.id.tv_confirm:
                submitType = 2;
                if ((distanceText = distanceView.getText().toString().trim()).equals("")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    content = contentEdit.getText().toString().trim();
                } else {
                    content = bizInfo.tag_name;
                }
                if (ClickFilter.isFastClick()) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                if (serviceTime.equals("")) {
                    ToastUtils.showShortToast(this, "\u8bf7\u9009\u62e9\u6536\u8d27\u65f6\u95f4");
                    return;
                }
                if (TextUtils.isEmpty(endMobile)) {
                    ToastUtils.showShortToast(this, "\u8bf7\u8f93\u5165\u6536\u8d27\u4eba\u7535\u8bdd");
                    return;
                }
                if (endMobile.length() < 11) {
                    ToastUtils.showShortToast(this, "\u6536\u8d27\u4eba\u7535\u8bdd\u4e0d\u80fd\u5c0f\u4e8e11\u4f4d");
                    return;
                }
                updateOrder();
                break;
            // Opens the price breakdown with the route, weight, bulk, coupon and extra fee. The
            // order_type value is passed as it stands.
            case com.dalvera.user.R.id.tv_price_detail:
                {
                    if (distanceView.getText().toString().trim().equals("")) {
                        ToastUtils.showShortToast(this, "");
                        return;
                    }
                    intent.setClass(this, PriceDetailActivity.class);
                    intent.putExtra("start_location", this.bizLocation);
                    intent.putExtra("end_location", endLocation);
                    intent.putExtra("weight", weight);
                    intent.putExtra("bulkd", bulk);
                    intent.putExtra("card_id", cardId);
                    intent.putExtra("", "" + extraMoney);
                    intent.putExtra("card_money", discount);
                    intent.putExtra("order_type", "138");
                    startActivity(intent);
                    break;
                }
            // Tapping the receiver name or address opens the smart address screen under the same
            // code as the address editor, so both results go to the 2028 branch.
            case com.dalvera.user.R.id.tv_receive_address:
            case com.dalvera.user.R.id.tv_receive_name:
                {
                    intent.setClass(this, SmartAddressActivity.class);
                    startActivityForResult(intent, 2028);
                    break;
                }
            // Save runs the same checks as submit except the route check. submitType 1 makes a
            // successful update finish the screen without creating the order.
            case com.dalvera.user.R.id.tv_save_order:
                submitType = 1;
                if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    content = contentEdit.getText().toString().trim();
                } else {
                    content = bizInfo.tag_name;
                }
                if (ClickFilter.isFastClick()) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                if (serviceTime.equals("")) {
                    ToastUtils.showShortToast(this, "\u8bf7\u9009\u62e9\u6536\u8d27\u65f6\u95f4");
                    return;
                }
                if (TextUtils.isEmpty(endMobile)) {
                    ToastUtils.showShortToast(this, "\u8bf7\u8f93\u5165\u6536\u8d27\u4eba\u7535\u8bdd");
                    return;
                }
                if (endMobile.length() < 11) {
                    ToastUtils.showShortToast(this, "\u6536\u8d27\u4eba\u7535\u8bdd\u4e0d\u80fd\u5c0f\u4e8e11\u4f4d");
                    return;
                }
                updateOrder();
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: initView binds the views that initData writes to, and initListeners
     * creates premiumDialog, which the response handlers use.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.dalvera.user.R.layout.activity_biz_send_update_order);
        setStatusBar(getResources().getColor(com.dalvera.user.R.color.white));
        setSwipeBackEnable(true);
        (swipeBackLayout = getSwipeBackLayout()).setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        initView();
        initData();
        initListeners();
    }

    /**
     * Stops the location updates that initData started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationUtils.stopLocation();
    }

    /**
     * Only request code 6 is handled here. On a denial, a toast is shown if the system still
     * allows a rationale; otherwise, when the user has blocked further prompts, the settings
     * dialog is shown. A grant does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 6) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                ToastUtils.showShortToast(this, "");
            } else {
                PermissionDialog.showPermissionDialog(this);
            }
        }
    }

    /**
     * From API 23, the status bar is drawn in the given color, with dark icons when the color is
     * light. onCreate passes white, which gets dark icons; below API 23 nothing changes.
     */
    @Override
    public void setStatusBar(int color) {
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);
            if (isLightColor(color)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    /**
     * Reverse-geocodes "[longitude,latitude]" on the server. On code "0", the first result's
     * formatted_address becomes userAddress; any other code shows the server message.
     */
    public void getRegeo(String location) {
        HashMap map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("location", location);
        ApiRequest.post(ApiConfig.apiV1 + "user/get-regeo", map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    JSONArray array = object.optJSONArray("data");
                    if (code.equals("0")) {
                        JSONObject item = array.optJSONObject(0);
                        item.optJSONObject("addressComponent");
                        GalraNixUpdateOrder.this.userAddress = item.optString("formatted_address");
                    } else {
                        ToastUtils.showShortToast(GalraNixUpdateOrder.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showShortToast(GalraNixUpdateOrder.this, message);
            }
        });
    }

    /**
     * Loads the merchant profile into bizInfo, builds the shown address from the base address and
     * its extension, and keeps bizLocation for the price detail screen.
     */
    private void loadBizInfo() {
        HashMap map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("api_version", "1.0");
        ApiRequest.post(ApiConfig.apiV1 + "biz-send/get-biz-info", map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    GalraNixUpdateOrder.this.bizInfo = JSON.parseObject(object.optString("data"), GalraNixBussinessInfo.class);
                    GalraNixUpdateOrder.this.bizName = GalraNixUpdateOrder.this.bizInfo.biz_name;
                    GalraNixUpdateOrder.this.bizMobile = GalraNixUpdateOrder.this.bizInfo.biz_mobile;
                    GalraNixUpdateOrder.this.bizAddress = GalraNixUpdateOrder.this.bizInfo.biz_address
                            + GalraNixUpdateOrder.this.bizInfo.biz_address_ext;
                    GalraNixUpdateOrder.this.businessNameView.setText(GalraNixUpdateOrder.this.bizName);
                    GalraNixUpdateOrder.this.businessPhoneView.setText(GalraNixUpdateOrder.this.bizMobile);
                    GalraNixUpdateOrder.this.businessAddressView.setText(GalraNixUpdateOrder.this.bizAddress);
                    GalraNixUpdateOrder.this.bizLocation = GalraNixUpdateOrder.this.bizInfo.biz_location;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showShortToast(GalraNixUpdateOrder.this, message);
            }
        });
    }

    /**
     * Fetches the whole order list and takes the entry at orderPosition twice: as a raw JSON
     * object for order_img_ids and as a bean for everything else. It fills the form, normalizes a
     * null card_id to "0", and asks getRange for a fresh quote.
     */
    private void loadOrder() {
        HashMap params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.1");
        String url = ApiConfig.apiV1 + "extra-order/order-list";
        ApiRequest.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = object.optJSONObject("data");
                        JSONArray array = data.optJSONArray("list");
                        JSONObject orderObject = new JSONObject(array.get(GalraNixUpdateOrder.this.orderPosition).toString());
                        List list = JSON.parseArray(data.optString("list"), GalraNixReadyOrderListBean.class);
                        GalraNixReadyOrderListBean order = (GalraNixReadyOrderListBean) list.get(GalraNixUpdateOrder.this.orderPosition);
                        GalraNixUpdateOrder.this.endSubAddress = order.end_sub_address;
                        GalraNixUpdateOrder.this.endAddress = order.end_address;
                        GalraNixUpdateOrder.this.endLinkman = order.end_linkman;
                        GalraNixUpdateOrder.this.endMobile = order.end_mobile;
                        GalraNixUpdateOrder.this.content = order.content;
                        GalraNixUpdateOrder.this.endLocation = order.end_location;
                        GalraNixUpdateOrder.this.firstFee = order.first_fee;
                        GalraNixUpdateOrder.this.bulk = order.order_bulkd;
                        GalraNixUpdateOrder.this.weight = order.order_weight;
                        GalraNixUpdateOrder.this.bulkPrice = order.order_bulkd_price;
                        GalraNixUpdateOrder.this.weightPrice = order.order_weight_price;
                        GalraNixUpdateOrder.this.discount = order.discount;
                        GalraNixUpdateOrder.this.cardId = order.card_id;
                        GalraNixUpdateOrder.this.servicePrice = order.order_amount;
                        // extraMoney and orderAmount are parsed from the loaded text, so later
                        // totals add the order's own fee to its base price.
                        GalraNixUpdateOrder.this.extraMoney = Double.parseDouble(GalraNixUpdateOrder.this.firstFee);
                        GalraNixUpdateOrder.this.orderAmount = Double.parseDouble(order.order_amount);
                        GalraNixUpdateOrder.this.feeView.setText(GalraNixUpdateOrder.this.firstFee);
                        GalraNixUpdateOrder.this.receiveNameView.setText(order.end_linkman);
                        GalraNixUpdateOrder.this.receivePhoneView.setText(order.end_mobile);
                        GalraNixUpdateOrder.this.distanceView.setText(order.distance_text);
                        GalraNixUpdateOrder.this.receiveAddressView.setText(GalraNixUpdateOrder.this.endAddress + GalraNixUpdateOrder.this.endSubAddress);
                        GalraNixUpdateOrder.this.contentEdit.setText(GalraNixUpdateOrder.this.content);
                        if (GalraNixUpdateOrder.this.weight != null && GalraNixUpdateOrder.this.bulk != null) {
                            GalraNixUpdateOrder.this.weightView.setText("" + GalraNixUpdateOrder.this.weight
                                    + "" + GalraNixUpdateOrder.this.bulk + "");
                        }
                        if (GalraNixUpdateOrder.this.firstFee != null) {
                            GalraNixUpdateOrder.this.feeView.setText("" + GalraNixUpdateOrder.this.firstFee);
                        }
                        GalraNixUpdateOrder.this.needPayView.setText(order.amount_payable);
                        if (order.card_id == null) {
                            GalraNixUpdateOrder.this.cardId = "0";
                            GalraNixUpdateOrder.this.discount = "0";
                        } else {
                            GalraNixUpdateOrder.this.cardId = order.card_id;
                            GalraNixUpdateOrder.this.discount = order.discount;
                        }
                        if (!GalraNixUpdateOrder.this.cardId.equals("0")) {
                            GalraNixUpdateOrder.this.couponView.setText("" + GalraNixUpdateOrder.this.discount
                                    + "");
                            GalraNixUpdateOrder.this.couponView.setTextColor(Color.RED);
                        } else {
                            GalraNixUpdateOrder.this.couponView.setText("");
                            GalraNixUpdateOrder.this.couponView.setTextColor(Color.parseColor(""));
                        }
                        GalraNixUpdateOrder.this.getRange(GalraNixUpdateOrder.this.bizInfo.biz_location, GalraNixUpdateOrder.this.endLocation,
                                GalraNixUpdateOrder.this.weight, GalraNixUpdateOrder.this.bulk, GalraNixUpdateOrder.this.cardId);
                        // Photos are loaded only when order_img_ids is not an empty JSON array.
                        // For example, two photos fill slots 1 and 2, make imgIdList ["a,","b,"]
                        // and set nextPhotoSlot to 3.
                        if (!orderObject.optString("order_img_ids").equals("[]")) {
                            GalraNixUpdateOrder.this.receivePhotoLayout.setVisibility(View.VISIBLE);
                            GalraNixUpdateOrder.this.uploadPhotos.clear();
                            List photos = JSON.parseArray(orderObject.optString("order_img_ids"), UploadPhoto.class);
                            GalraNixUpdateOrder.this.uploadPhotos.addAll(photos);
                            if (GalraNixUpdateOrder.this.uploadPhotos.size() == 1) {
                                ImageLoaderUtils.displayImageWithPlaceholder(GalraNixUpdateOrder.this.uploadPhotos.get(0).url, GalraNixUpdateOrder.this.image1View,
                                        GalraNixUpdateOrder.this, com.dalvera.user.R.drawable.personal_center_gr);
                                GalraNixUpdateOrder.this.image1Id = GalraNixUpdateOrder.this.uploadPhotos.get(0).id + ",";
                                GalraNixUpdateOrder.this.imgIdList.add(GalraNixUpdateOrder.this.image1Id);
                            } else if (GalraNixUpdateOrder.this.uploadPhotos.size() == 2) {
                                GalraNixUpdateOrder.this.image2View.setVisibility(View.VISIBLE);
                                GalraNixUpdateOrder.this.delImage2View.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.displayImageWithPlaceholder(GalraNixUpdateOrder.this.uploadPhotos.get(0).url, GalraNixUpdateOrder.this.image1View,
                                        GalraNixUpdateOrder.this, com.dalvera.user.R.drawable.personal_center_gr);
                                ImageLoaderUtils.displayImageWithPlaceholder(GalraNixUpdateOrder.this.uploadPhotos.get(1).url, GalraNixUpdateOrder.this.image2View,
                                        GalraNixUpdateOrder.this, com.dalvera.user.R.drawable.personal_center_gr);
                                GalraNixUpdateOrder.this.image1Id = GalraNixUpdateOrder.this.uploadPhotos.get(0).id + ",";
                                GalraNixUpdateOrder.this.image2Id = GalraNixUpdateOrder.this.uploadPhotos.get(1).id + ",";
                                GalraNixUpdateOrder.this.imgIdList.add(GalraNixUpdateOrder.this.image1Id);
                                GalraNixUpdateOrder.this.imgIdList.add(GalraNixUpdateOrder.this.image2Id);
                            } else if (GalraNixUpdateOrder.this.uploadPhotos.size() == 3) {
                                GalraNixUpdateOrder.this.image2View.setVisibility(View.VISIBLE);
                                GalraNixUpdateOrder.this.delImage2View.setVisibility(View.VISIBLE);
                                GalraNixUpdateOrder.this.image3View.setVisibility(View.VISIBLE);
                                GalraNixUpdateOrder.this.delImage3View.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.displayImageWithPlaceholder(GalraNixUpdateOrder.this.uploadPhotos.get(0).url, GalraNixUpdateOrder.this.image1View,
                                        GalraNixUpdateOrder.this, com.dalvera.user.R.drawable.personal_center_gr);
                                ImageLoaderUtils.displayImageWithPlaceholder(GalraNixUpdateOrder.this.uploadPhotos.get(1).url, GalraNixUpdateOrder.this.image2View,
                                        GalraNixUpdateOrder.this, com.dalvera.user.R.drawable.personal_center_gr);
                                ImageLoaderUtils.displayImageWithPlaceholder(GalraNixUpdateOrder.this.uploadPhotos.get(2).url, GalraNixUpdateOrder.this.image3View,
                                        GalraNixUpdateOrder.this, com.dalvera.user.R.drawable.personal_center_gr);
                                GalraNixUpdateOrder.this.image1Id = GalraNixUpdateOrder.this.uploadPhotos.get(0).id + ",";
                                GalraNixUpdateOrder.this.image2Id = GalraNixUpdateOrder.this.uploadPhotos.get(1).id + ",";
                                GalraNixUpdateOrder.this.image3Id = GalraNixUpdateOrder.this.uploadPhotos.get(2).id + ",";
                                GalraNixUpdateOrder.this.imgIdList.add(GalraNixUpdateOrder.this.image1Id);
                                GalraNixUpdateOrder.this.imgIdList.add(GalraNixUpdateOrder.this.image2Id);
                                GalraNixUpdateOrder.this.imgIdList.add(GalraNixUpdateOrder.this.image3Id);
                            }
                            GalraNixUpdateOrder.this.nextPhotoSlot = GalraNixUpdateOrder.this.imgIdList.size() + 1;
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                        ToastUtils.showShortToast(GalraNixUpdateOrder.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showShortToast(GalraNixUpdateOrder.this, message);
            }
        });
    }

    /**
     * Routes every clickable view and both premium dialog buttons to onClick. The dialog is
     * created here, so it exists before any response can show it.
     */
    private void initListeners() {
        confirmButton.setOnClickListener(this);
        saveOrderButton.setOnClickListener(this);
        getTimeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        defaultAddressLayout.setOnClickListener(this);
        feeLayout.setOnClickListener(this);
        setObjectLayout.setOnClickListener(this);
        priceDetailView.setOnClickListener(this);
        receiveNameView.setOnClickListener(this);
        receiveAddressView.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        delImage1View.setOnClickListener(this);
        delImage2View.setOnClickListener(this);
        delImage3View.setOnClickListener(this);
        image1View.setOnClickListener(this);
        image2View.setOnClickListener(this);
        image3View.setOnClickListener(this);
        (premiumDialog = new PremiumPriceDialog(this)).yesText.setOnClickListener(this);
        premiumDialog.noText.setOnClickListener(this);
    }

    /**
     * Sends every edited field to update-order20. The start fields come from bizInfo and the
     * prices from the last getRange, so bizInfo must be loaded before this runs.
     */
    private void updateOrder() {
        HashMap params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_id", orderId);
        params.put("api_version", "2.3");
        params.put("city_name", bizInfo.city_name);
        params.put("order_from", "1");
        params.put("user_mobile", AppUtils.PrefsHelper.getString("mobile", ""));
        params.put("user_location", userLocation);
        params.put("user_address", userAddress);
        params.put("start_linkman", bizInfo.biz_name);
        params.put("start_location", bizInfo.biz_location);
        params.put("start_address", bizInfo.biz_address);
        params.put("start_sub_address", bizInfo.biz_address_ext);
        params.put("start_mobile", bizInfo.biz_mobile);
        params.put("end_linkman", endLinkman);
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
        params.put("content", content);
        params.put("service_time", serviceTime);
        params.put("service_price", servicePrice);
        //each id already ends with ",", the last one is cut off
        this.orderImgIds = "";
        // For example, ["11,","12,"] joins to "11,12," and is cut to "11,12"; an empty list stays
        // "".
        for (int index = 0; index < imgIdList.size(); index++) {
            this.orderImgIds = this.orderImgIds + imgIdList.get(index);
        }
        if (this.orderImgIds.length() > 0) {
            this.orderImgIds = this.orderImgIds.substring(0, this.orderImgIds.length() - 1);
        }
        Log.e("GalraNixUpdateOrder", "order_img_ids: " + this.orderImgIds);
        params.put("order_img_ids", this.orderImgIds);
        params.put("terrace_money", terraceMoney);
        String url = ApiConfig.apiV1 + "extra-order/update-order20";
        ApiRequest.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    JSONObject data = object.optJSONObject("data");
                    // On success, save (submitType 1) shows a fixed toast, opens the order list
                    // and finishes, while submit goes on to createOrder with the order id and
                    // servicePrice. Code 64019 fills the premium dialog from the response and
                    // quotes again; any other code is reported to DeviceUtils and shown.
                    if (code.equals("0")) {
                        if (GalraNixUpdateOrder.this.submitType == 1) {
                            ToastUtils.showShortToast(GalraNixUpdateOrder.this, "\u66f4\u65b0\u8ba2\u5355\u6210\u529f");
                            Intent intent = new Intent(GalraNixUpdateOrder.this, GalraNixOrderActivity.class);
                            GalraNixUpdateOrder.this.startActivity(intent);
                            GalraNixUpdateOrder.this.finish();
                        } else {
                            GalraNixUpdateOrder.this.createOrder(GalraNixUpdateOrder.this.orderId, GalraNixUpdateOrder.this.servicePrice);
                        }
                    } else if (code.equals("64019")) {
                        //price changed: ask the user to accept the premium
                        GalraNixUpdateOrder.this.premiumDialog.show();
                        GalraNixUpdateOrder.this.premiumDialog.orderPriceText.setText("" + data.optString("amount_payable_oldsum"));
                        GalraNixUpdateOrder.this.premiumDialog.premiumPriceText.setText("" + data.optString("difference_price"));
                        GalraNixUpdateOrder.this.premiumDialog.needPayPriceText.setText("" + data.optString("amount_payable_newsum"));
                        GalraNixUpdateOrder.this.premiumDialog.weatherText.setText(data.optString("premium_typeid_text"));
                        GalraNixUpdateOrder.this.getRange(GalraNixUpdateOrder.this.bizInfo.biz_location, GalraNixUpdateOrder.this.endLocation,
                                GalraNixUpdateOrder.this.weight, GalraNixUpdateOrder.this.bulk, GalraNixUpdateOrder.this.cardId);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                        ToastUtils.showShortToast(GalraNixUpdateOrder.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showShortToast(GalraNixUpdateOrder.this, "");
            }
        });
    }

    /**
     * Receives the upload token response. The provider reads the token fields from this response
     * each time the storage client asks for credentials. A new object is never null, so the client
     * is built every time, with 50-second timeouts, at most 5 concurrent requests and 3 retries.
     */
    @Override
    public void onJsonSuccess(JSONObject tokenResponse) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        if ((credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                    JSONObject data = tokenResponse.optJSONObject("data");
                    GalraNixUpdateOrder.this.accessKeyId = data.optString("AccessKeyId");
                    GalraNixUpdateOrder.this.accessKeySecret = data.optString("AccessKeySecret");
                    GalraNixUpdateOrder.this.securityToken = data.optString("SecurityToken");
                    GalraNixUpdateOrder.this.tokenExpiration = data.optString("Expiration");
                    return new OSSFederationToken(GalraNixUpdateOrder.this.accessKeyId, GalraNixUpdateOrder.this.accessKeySecret,
                            GalraNixUpdateOrder.this.securityToken, GalraNixUpdateOrder.this.tokenExpiration);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }) != null) {
            (clientConfig = new ClientConfiguration()).setConnectionTimeout(50000);
            clientConfig.setSocketTimeout(50000);
            clientConfig.setMaxConcurrentRequest(5);
            clientConfig.setMaxErrorRetry(3);
            OSSLog.enableLog();
            oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, clientConfig);
            //a photo was picked before the client was ready
            if (ossUploadPending) {
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                ossUploader.upload(oss, bucketName, objectKey, imagePath);
            }
            ossUploadPending = true;
        }
    }

    /**
     * Upload result. The returned data is the stored image id; it gets a trailing comma so
     * updateOrder can join it, and it is appended to the end of imgIdList whatever slot the photo
     * took.
     */
    @Override
    public void onJsonResult(JSONObject object) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        uploadedImgId = object.optString("data");
        imgIdList.add(uploadedImgId + ",");
        Log.e("GalraNixUpdateOrder", "imgList: " + imgIdList);
    }

    /**
     * Shows the failure message only when it is non-empty, and hides any progress dialog an upload
     * left open.
     */
    @Override
    public void onFailure(String message) {
        if (!message.equals("")) {
            ToastUtils.showShortToast(getApplicationContext(), message);
        }
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    /**
     * Maps the picker's day label to a date. The label is matched against three fixed labels
     * (first by hash, then by equals) to index 0, 1 or 2. Index 1 adds 24 hours to now and index 2
     * adds 48 hours; an unknown label keeps the initial date.
     */
    private String resolveOrderDate(String day, String hour, String minute) {
        int hashCode = day.hashCode();
        int dayIndex;
        if (hashCode != 648095) {
            if (hashCode != 689883) {
                if (hashCode == 832731 && day.equals("")) {
                    dayIndex = 1;
                } else {
                    dayIndex = -1;
                }
            } else if (day.equals("")) {
                dayIndex = 2;
            } else {
                dayIndex = -1;
            }
        } else if (day.equals("")) {
            dayIndex = 0;
        } else {
            dayIndex = -1;
        }
        String date = "";
        if (dayIndex != 0) {
            if (dayIndex != 1) {
                if (dayIndex == 2) {
                    date = AppUtils.formatDate(System.currentTimeMillis() + 172800000L);
                }
            } else {
                date = AppUtils.formatDate(System.currentTimeMillis() + 86400000L);
            }
        } else {
            String today = AppUtils.formatDate(System.currentTimeMillis());
            Calendar calendar = Calendar.getInstance();
            int pickedHour = Integer.parseInt(hour);
            int pickedMinute = Integer.parseInt(minute);
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            //a time already passed today yields no date
            if (currentHour > pickedHour || currentHour == pickedHour && currentMinute >= pickedMinute) {
                return date;
            }
            date = today;
        }
        // Stores the picked time in preferences as "date hour:minute:00", for example with minute
        // "05" giving ":05:00".
        AppUtils.PrefsHelper.putString("order_time", date + " " + hour + ":" + minute + ":00");
        return date;
    }

    /**
     * Submits the updated order for creation, with its id as order_data and the total amount. On
     * success, it shows a toast, posts MessageEvent(2016) on the default EventBus for its
     * subscribers, opens the order list and finishes. Code 64019 opens the premium flow as
     * updateOrder does.
     */
    private void createOrder(String orderData, String amountTotal) {
        HashMap params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_data", orderData);
        params.put("order_amount_total", amountTotal);
        params.put("order_from", "1");
        params.put("api_version", "2.2");
        String url = ApiConfig.apiV1 + "extra-order/create-all20";
        ApiRequest.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    JSONObject data = object.optJSONObject("data");
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(GalraNixUpdateOrder.this, "");
                        EventBus.getDefault().post(new MessageEvent(2016));
                        Intent intent = new Intent(GalraNixUpdateOrder.this, GalraNixOrderActivity.class);
                        GalraNixUpdateOrder.this.startActivity(intent);
                        GalraNixUpdateOrder.this.finish();
                    } else if (code.equals("64019")) {
                        GalraNixUpdateOrder.this.premiumDialog.show();
                        GalraNixUpdateOrder.this.premiumDialog.orderPriceText.setText("" + data.optString("amount_payable_oldsum"));
                        GalraNixUpdateOrder.this.premiumDialog.premiumPriceText.setText("" + data.optString("difference_price"));
                        GalraNixUpdateOrder.this.premiumDialog.needPayPriceText.setText("" + data.optString("amount_payable_newsum"));
                        GalraNixUpdateOrder.this.premiumDialog.weatherText.setText(data.optString("premium_typeid_text"));
                        GalraNixUpdateOrder.this.getRange(GalraNixUpdateOrder.this.bizInfo.biz_location, GalraNixUpdateOrder.this.endLocation,
                                GalraNixUpdateOrder.this.weight, GalraNixUpdateOrder.this.bulk, GalraNixUpdateOrder.this.cardId);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                        ToastUtils.showShortToast(GalraNixUpdateOrder.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showShortToast(GalraNixUpdateOrder.this, message);
            }
        });
    }

    /**
     * Asks the server for a price quote for the route, weight, bulk and coupon, and stores the
     * returned prices for updateOrder. The distance text is replaced only when no extra fee is
     * set.
     */
    private void getRange(String startLocation, String endLocation, String weight, String bulk, String cardId) {
        HashMap params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "2.3");
        params.put("start_location", startLocation);
        params.put("end_location", endLocation);
        params.put("weight", weight);
        params.put("bulkd", bulk);
        params.put("card_id", cardId);
        String url = ApiConfig.apiV1 + "extra-order/get-range20";
        ApiRequest.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        JSONObject result = new JSONObject(response);
                        GalraNixUpdateOrder.this.rangeInfo = JSON.parseObject(result.optString("data"), GetRangeBean.class);
                        GalraNixUpdateOrder.this.bulkPrice = GalraNixUpdateOrder.this.rangeInfo.getBulkd_price();
                        GalraNixUpdateOrder.this.weightPrice = GalraNixUpdateOrder.this.rangeInfo.getWeight_price();
                        GalraNixUpdateOrder.this.estimateView.setText("" + GalraNixUpdateOrder.this.rangeInfo.min_time_text
                                + "");
                        // With an extra fee, the base price is taken from the quote and the fee is
                        // added. For example, price "20.00" with extraMoney 5.0 shows a total of
                        // 25.0 through DecimalFormatter; without a fee, the quoted price is shown
                        // as it stands and orderAmount keeps its old value.
                        if (GalraNixUpdateOrder.this.extraMoney.doubleValue() != 0.0) {
                            GalraNixUpdateOrder.this.orderAmount = Double.parseDouble(GalraNixUpdateOrder.this.rangeInfo.getPrice());
                            Double total = GalraNixUpdateOrder.this.extraMoney + GalraNixUpdateOrder.this.orderAmount;
                            GalraNixUpdateOrder.this.needPayView.setText(DecimalFormatter.formatTwoDecimals("" + total));
                        } else {
                            GalraNixUpdateOrder.this.distanceView.setText(GalraNixUpdateOrder.this.rangeInfo.getDistance_text());
                            GalraNixUpdateOrder.this.needPayView.setText(GalraNixUpdateOrder.this.rangeInfo.getPrice());
                        }
                        // terraceMoney, servicePrice and initPrice are updated on every successful
                        // quote, so the next update sends the latest values.
                        GalraNixUpdateOrder.this.terraceMoney = Double.parseDouble(GalraNixUpdateOrder.this.rangeInfo.getTerrace_money());
                        GalraNixUpdateOrder.this.servicePrice = GalraNixUpdateOrder.this.rangeInfo.getPrice();
                        String card_price = GalraNixUpdateOrder.this.rangeInfo.getCard_price();
                        if (GalraNixUpdateOrder.this.cardApplied) {
                            GalraNixUpdateOrder.this.discount = card_price;
                            GalraNixUpdateOrder.this.couponView.setText("" + GalraNixUpdateOrder.this.discount
                                    + "");
                            GalraNixUpdateOrder.this.cardApplied = false;
                        }
                        GalraNixUpdateOrder.this.initPrice = GalraNixUpdateOrder.this.rangeInfo.getInit_price();
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                        ToastUtils.showShortToast(GalraNixUpdateOrder.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {}
        });
    }

    /**
     * Puts a saved photo into the given slot, advances nextPhotoSlot by one, and starts its
     * upload. The check against three ids runs before any slot is touched; the layout is made
     * visible before that check. The upload runs at once when the client exists; otherwise the
     * token is requested and onJsonSuccess completes the upload.
     */
    private void showPhoto(String path, Bitmap bitmap, int slot) {
        receivePhotoLayout.setVisibility(View.VISIBLE);
        Log.e("GalraNixUpdateOrder", "imgList.size: " + imgIdList.size());
        if (imgIdList.size() == 3) {
            ToastUtils.showShortToast(this, "\u53ea\u80fd\u4e0a\u4f203\u5f20\u56fe\u7247");
            return;
        }
        if (slot == 1) {
            image1View.setVisibility(View.VISIBLE);
            delImage1View.setVisibility(View.VISIBLE);
            image1View.setImageBitmap(bitmap);
            slot++;
            image1Path = path;
        } else if (slot == 2) {
            image2View.setVisibility(View.VISIBLE);
            delImage2View.setVisibility(View.VISIBLE);
            image2View.setImageBitmap(bitmap);
            slot++;
            image2Path = path;
        } else if (slot == 3) {
            image3View.setVisibility(View.VISIBLE);
            delImage3View.setVisibility(View.VISIBLE);
            image3View.setImageBitmap(bitmap);
            slot++;
            image3Path = path;
        }
        this.nextPhotoSlot = slot;
        objectKey = ossUploader.buildObjectKey(path);
        if (oss != null) {
            Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
            ossUploader.upload(oss, bucketName, objectKey, path);
        } else {
            //upload starts once the token has arrived
            ossUploadPending = true;
            ossUploader.requestToken();
        }
    }

    /**
     * Part of JsonCallback; messages are not used on this screen.
     */
    @Override
    public void onMessage(String message) {}
}
