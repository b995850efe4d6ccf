/*
 * Builds a delivery order from a sender profile, a receiver, goods weight and volume, an optional
 * coupon, an optional reward fee, a delivery time and up to three photos, then posts it to the
 * server. onCreate runs initView, initData and bindClickListeners, which start the profile,
 * location and copied-order requests. Each change of receiver, goods or coupon calls
 * fetchMajorRange again, and it rewrites the price fields that submitOrder and saveOrder later
 * read. Photos go from the camera or the gallery through ActivityPhoto, then are decoded, rotated
 * and saved by onActivityResult, shown by addPhotoPreview and uploaded through OssUploader.
 * onJsonSuccess builds the OSS client from a token and onJsonResult appends each uploaded path to
 * imgList.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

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
import com.dalvera.user.activity.dispatchOrder.PhotoPreView;
import com.dalvera.user.bean.CreateGalraNixOrder;
import com.dalvera.user.bean.GetRangeBean;
import com.dalvera.user.bean.HelpSendOrderTaskBean;
import com.dalvera.user.bean.MajorUserInfo;
import com.dalvera.user.bean.MessageEvent;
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
import com.dalvera.user.utils.OssUploader;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.StorageUtils;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.InfoCallback;
import app.callback.JsonCallback;
import app.callback.LocationCallback;
import app.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MajorCreateOrderActivity extends SwipeBackActivity implements View.OnClickListener, JsonCallback {

    /**
     * Created in initData and stopped in onDestroy, so onDestroy expects initData to have run.
     */
    private AMapLocationUtils locationUtils;
    /**
     * Shown by addPhotoPreview and hidden again by the delete handlers once imgList becomes empty.
     */
    private LinearLayout receivePhotoLayout;

    /**
     * Filled from the major-create response and handed to createOrdersByMajor as the second step
     * of the confirm flow.
     */
    public String orderId = "";
    private RelativeLayout setObjectLayout;
    private TextView addressView;
    private TextView timeView;
    private TextView wbView;
    private TextView receiveNameView;
    private TextView receivePhoneView;
    private TextView receiveAddressView;
    private EditText contentEdit;
    private TextView nameView;
    private TextView phoneView;
    private TextView estimateView;
    private TextView distanceView;
    private TextView feeView;
    private TextView saveOrderView;
    private TextView confirmView;
    private RelativeLayout getTimeLayout;
    private TextView needPayView;
    private RelativeLayout backButton;
    private RelativeLayout defaultAddressLayout;
    private RelativeLayout feeLayout;
    private RelativeLayout couponLayout;
    private TextView couponView;
    private TextView priceDetailView;
    private RelativeLayout takePhotoLayout;
    private SelectPhotoDialog photoDialog;
    private ImageView firstPhotoView;
    private ImageView secondPhotoView;
    private ImageView thirdPhotoView;
    private TextView firstPhotoDeleteView;
    private TextView secondPhotoDeleteView;
    private TextView thirdPhotoDeleteView;
    private TextView symbolView;
    private TextView symbol2View;

    /**
     * Last photo after sampling and EXIF rotation; it is the bitmap shown in the preview slot.
     */
    private Bitmap photoBitmap;
    /**
     * File written from photoBitmap. onJsonSuccess uploads this path when a token arrives after a
     * photo was already queued.
     */
    private String compressedPhotoPath = "";
    private TimeLoopPickDialog timePickDialog;
    private SwipeBackLayout swipeBackLayout;
    /**
     * Null until loadMajorInfo's response is parsed. The result handlers, the click handlers and
     * both order builders read its fields, so those paths expect that request to have finished.
     */
    private MajorUserInfo userInfo;
    private String majorName = "";
    private String majorAddress = "";
    private String majorMobile = "";
    /**
     * weight and bulk come from SetObjectActivity or a copied order; weightPrice and bulkPrice are
     * overwritten by each fetchMajorRange quote.
     */
    private String weight = "";
    private String bulk = "";
    private String weightPrice = "";
    private String bulkPrice = "";
    /**
     * Copied from userInfo.major_location in loadMajorInfo and sent as start_location; the quote
     * requests read userInfo.major_location directly.
     */
    private String startLocation = "";
    /**
     * Receiver coordinates. They are set by the address results or a copied order, and they feed
     * every quote and order request.
     */
    private String endLocation = "";
    private String endAddress = "";
    private String endSubAddress = "";
    private String endLinkman="";
    private String endMobile="";
    private String content="";
    /**
     * "0" means no coupon. It is reset to "0" whenever the receiver or the goods change, because
     * the old coupon was picked against the old total.
     */
    private String cardId="0";
    private String cardMoney="0";
    /**
     * Stays "0.00" until a quote arrives, and both submit buttons refuse while it still equals
     * "0.00".
     */
    private String servicePrice="0.00";
    /**
     * Date and time text sent as service_time. It is filled with a default in initData and
     * replaced by the time picker callback.
     */
    private String serviceTime ="";
    /**
     * Reward amount from RewardActivity. When it is nonzero, fetchMajorRange shows price plus
     * reward as the amount to pay.
     */
    private Double rewardMoney = 0.00;
    /**
     * Two-decimal text form of rewardMoney, or a copied order's value, sent as first_fee.
     */
    private String firstFee = "0";
    private CreateGalraNixOrder createdOrder;
    private Uri photoUri;
    /**
     * Last quoted price parsed as a Double. 0.00 means no quote yet, so the reward handler shows
     * only the reward.
     */
    private Double price=0.00;
    /**
     * Platform amount from the quote; only saveOrder sends it.
     */
    private Double terraceMoney=0.00;
    private String distanceText="";
    /**
     * Base total from the quote. The coupon picker opens only when it is not "0.00", and it is
     * passed there as total_money.
     */
    private String initPrice="0.00";
    private HelpSendOrderTaskBean orderTask;

    /**
     * 1 for save and 2 for confirm. When the premium dialog is accepted, the same request is sent
     * again.
     */
    private int submitType;
    private File photoFile = null;
    private String orderImgIds="";


    /**
     * Slot (1 to 3) that the next photo fills; 4 means all three slots are used and the take-photo
     * button refuses.
     */
    private int photoCount = 1;
    private String firstPhotoPath="";
    private String secondPhotoPath="";
    private String thirdPhotoPath="";
    /**
     * Receives this activity as its JsonCallback; it builds object keys, requests tokens and
     * uploads files.
     */
    private OssUploader ossUploader;
    private String accessKeyId;
    private String accessKeySecret;
    private String expiration;
    private String securityToken;

    private String orderNo = "";
    /**
     * The OSS provider, configuration and client are all created in onJsonSuccess; ossClient stays
     * null until the first token arrives.
     */
    private OSSCredentialProvider credentialProvider = null;
    private ClientConfiguration clientConfig = null;
    private OSS ossClient = null;
    private String ossKeyPrefix = "";
    /**
     * Region endpoint handed to OSSClient when the client is built.
     */
    private String ossEndpoint = "oss-cn-shenzhen.aliyuncs.com"; //深圳
    private String amountPayable = "0";
    private PremiumPriceDialog premiumDialog;//保费弹窗
    /**
     * Set before a token request so that onJsonSuccess uploads the photo that was waiting. It is
     * left true after every token response.
     */
    private boolean ossReady = false;
    /**
     * Object key built from the photo path in addPhotoPreview and reused by the upload that
     * onJsonSuccess starts.
     */
    private String uploadObjectKey = "";
    private String uploadedPath = "0";
    /**
     * Uploaded image paths, each stored with a trailing comma. The order builders join them and
     * drop the final comma, so ["a,","b,"] becomes "a,b".
     */
    private List<String> imgList = new ArrayList<>();
    /**
     * Set when the third slot is deleted from a full list, so a later second-slot delete with two
     * entries removes index 1 instead of index 0.
     */
    private Boolean lastPhotoRemoved = false;


    /**
     * userLocation holds the formatted lat/lng from the location callback; userAddress holds the
     * reverse-geocoded text from fetchRegeocodeAddress.
     */
    private String userLocation = "";
    private String userAddress = "";
    /**
     * Last parsed quote; fetchMajorRange copies its prices into the fields above.
     */
    private GetRangeBean rangeBean;
    /**
     * Coupon deduction from the quote; only submitOrder sends it, as card_price.
     */
    private String cardPrice;
    /**
     * True only between picking a real coupon and the next quote, which then shows cardPrice as
     * the coupon amount.
     */
    private boolean couponApplied = false;

    /**
     * Result comes back with request code 17; onActivityResult turns the picked URI into a path
     * and sends it through ActivityPhoto like a camera shot.
     */
    private void choosePhoto() {
        Intent intent = new Intent(); /*在Android中获取图片的方式常用的有两种，一种是拍照获取图片，另一种是从相册中获取图片 */
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*"); //査看类型
        startActivityForResult(intent, 17);
    }

    /**
     * Needs initView to have run first because it writes timeView. It also starts the profile
     * request and the location request, both of which finish asynchronously.
     */
    private void initData() {
        photoDialog = new SelectPhotoDialog(this);
        int hour, minute;
        Calendar calendar = Calendar.getInstance();
        // The default time is now plus 45 minutes: at 13:30 the hour and minute become 14 and 15.
        // The minute is a plain int, so 5 prints as "5", not "05".
        long nowTime = System.currentTimeMillis();
        nowTime += 45 * 60 * 1000;//配货时间默认45分钟后
        calendar.setTimeInMillis(nowTime);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // The date part is formatted from the current time, not from the shifted instant.
        String orderTime = AppUtils.formatDate(System.currentTimeMillis());
        timeView.setText(orderTime+"  "+hour+":"+minute);

        serviceTime = orderTime+"  "+hour+":"+minute;

        // loadMajorInfo only starts a request; userInfo is filled later in its callback.
        loadMajorInfo();
        locationUtils = new AMapLocationUtils(getApplicationContext());
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener mListener, String address) {
                // Stores lat/lng in the order that AppUtils.formatLatLngJson takes, for
                // user_location in the order requests.
                userLocation = AppUtils.formatLatLngJson(aMapLocation.getLatitude() + "", aMapLocation.getLongitude() + "");

                //搜索用户坐标
                String userLocation = "[" + aMapLocation.getLongitude() + "," + aMapLocation.getLatitude() + "]";
                // The local userLocation shadows the field: the server geocoder receives
                // "[longitude,latitude]", while the field keeps the formatted lat/lng text.
                fetchRegeocodeAddress(userLocation);
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult result, String address) {
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }
    /**
     * Binds views and builds the time picker. The picker callback turns the chosen day label and
     * time into a date through computeDeliveryDate and stores the result in serviceTime.
     */
    private void initView() {
        nameView = findViewById(R.id.tv_bussiness_name);
        phoneView = findViewById(R.id.tv_bussiness_phone);
        addressView = findViewById(R.id.tv_bussiness_address);
        timeView = findViewById(R.id.tv_gettime);
        distanceView=findViewById(R.id.tv_distance);
        feeView=findViewById(R.id.tv_fee);
        needPayView=findViewById(R.id.tv_needpay);
        saveOrderView=findViewById(R.id.tv_save_order);
        confirmView=findViewById(R.id.tv_confirm);
        symbolView=findViewById(R.id.sysbol_1);
        symbol2View=findViewById(R.id.tv_sysbol_2);
        wbView=findViewById(R.id.tv_wb);

        setObjectLayout=findViewById(R.id.ll_set_object);
        receiveAddressView=findViewById(R.id.tv_receive_address);
        receiveNameView=findViewById(R.id.tv_receive_name);
        receivePhoneView=findViewById(R.id.tv_receive_phone);
        contentEdit=findViewById(R.id.et_content);
        getTimeLayout=findViewById(R.id.ll_gettime);
        backButton=findViewById(R.id.btn_back);
        defaultAddressLayout=findViewById(R.id.ll_default);
        feeLayout=findViewById(R.id.ll_fee);
        couponLayout=findViewById(R.id.ll_coupon);
        couponView=findViewById(R.id.tv_coupon);
        priceDetailView=findViewById(R.id.tv_price_detail);
        estimateView=findViewById(R.id.tv_estimate);

        takePhotoLayout = findViewById(R.id.rl_take_photo);
        firstPhotoView = findViewById(R.id.img_1);
        secondPhotoView = findViewById(R.id.img_2);
        thirdPhotoView = findViewById(R.id.img_3);
        firstPhotoDeleteView = findViewById(R.id.del_1);
        secondPhotoDeleteView = findViewById(R.id.del_2);
        thirdPhotoDeleteView = findViewById(R.id.del_3);
        receivePhotoLayout = findViewById(R.id.ll_receive_photo);

        TimeLoopPickDialog.Builder timePickerBuilder = new TimeLoopPickDialog.Builder(this);
        timePickerBuilder.setTimeListener(new InfoCallback() {
            @Override
            public void onInfo(String info1, String info2 , String info3) {
                String newTimeType = info1;
                String newTimeHour = info2;
                String newTimeMinute = info3;
                // info1 is the day label, and info2 and info3 are the hour and minute strings.
                // computeDeliveryDate also writes order_time to preferences as a side effect.
                String date = computeDeliveryDate(newTimeType,newTimeHour,newTimeMinute);
                // serviceTime joins date and time with one space, while the on-screen text joins
                // label and time with two.
                serviceTime = date+" "+newTimeHour+":"+newTimeMinute;
                timeView.setText(info1 + "  " + info2 + ":" + info3 + "");
                // symbolView is hidden once a time has been picked.
                symbolView.setVisibility(View.GONE);
            }
        });
        timePickDialog = timePickerBuilder.create();
    }
    /**
     * A luminance of 0.5 or more counts as light. White has luminance 1.0, so the white status bar
     * set in onCreate gets dark icons.
     */
    private boolean isLightColor(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5d;
    }
    /**
     * Maps the EXIF orientation to a clockwise angle of 90, 180 or 270. Any other tag value,
     * including mirrored ones, and any read error give 0, so no rotation is applied.
     */
    private static int readPicCurDegree(String URL) {

        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(URL);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure-rotation tags are matched; the default leaves degree at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
    /**
     * Returns a new bitmap rotated by angle with filtering. For 90 or 270 the width and height
     * swap, so a 1440x900 bitmap becomes 900x1440. An angle of 0 gives an unrotated copy.
     */
    private static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Log.i("angle", "" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }
    /**
     * Prepares an empty file for the camera to write into, then starts the capture with request
     * code 23. photoFile and photoUri are kept in fields because the result handler needs them to
     * find the image.
     */
    private void takePhoto() {
        photoFile = new File(StorageUtils.getFilePath(this
                , true, "icon") + "");

        // Any leftover file at this path is deleted first so that the capture always writes into a
        // fresh file.
        if (photoFile.exists()) {
            photoFile.delete();
        }
        try {
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            photoUri = Uri.fromFile(photoFile);
            AppUtils.LogUtils.log("" + photoUri.getPath());

        } else {//兼容android7.0 使用共享文件的形式

            // The authority string has to match the FileProvider declared for the app, or
            // getUriForFile throws.
            photoUri = FileProvider.getUriForFile(this, "com.dalvera.user.fileprovider", photoFile);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // EXTRA_OUTPUT makes the camera write the full image into photoFile instead of returning a
        // thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 23);
    }

    /**
     * Branches are tested in order, and most are chosen by custom result codes (2018, 2015, 2020,
     * 3004 with request 3003, 2028). Only the camera, ActivityPhoto and gallery branches test
     * RESULT_OK together with a request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // New goods details from SetObjectActivity. The coupon is cleared because it was picked
        // against the old total, and then the price is quoted again.
        if (resultCode == 2018 && intent!=null) {
            weight = intent.getStringExtra("weight");
            bulk = intent.getStringExtra("bulk");
            wbView.setText("" + weight + "" + bulk + "");

            cardId="0";
            cardMoney="0";
            couponView.setText("");
            couponView.setTextColor(Color.parseColor(""));

            // Quotes from the profile location to the current receiver with the reset card id "0".
            fetchMajorRange(userInfo.major_location, endLocation, weight, bulk,cardId);

        } else if(resultCode == 2015 && intent!=null) {
            // Coupon result: a card id of "0" means the user cleared the coupon, and cardMoney is
            // forced back to "0".
            cardId = intent.getStringExtra("card_id");
            cardMoney = intent.getStringExtra("card_money");
            // couponApplied is reset here and set again only for a real coupon, so only that quote
            // copies cardPrice into the coupon text.
            couponApplied = false;
            if (!cardId.equals("0")){
                couponView.setText(""+cardMoney+"");
                couponView.setTextColor(Color.RED);
                couponApplied = true;
            }else {
                couponView.setText("");
                couponView.setTextColor(Color.parseColor(""));
                cardMoney="0";
            }
            fetchMajorRange(userInfo.major_location, endLocation, weight, bulk,cardId);

        } else if(resultCode == 2020 && intent!=null) {
            // Receiver picked from a screen that returns result code 2020; only the main address
            // is displayed, and the coupon is reset before the new quote.
            endAddress = intent.getStringExtra("selected_address");
            endLocation = intent.getStringExtra("selected_location");
            endLinkman = intent.getStringExtra("selected_name");
            endMobile = intent.getStringExtra("selected_mobile");
            endSubAddress = intent.getStringExtra("selected_sub_address");
            receivePhoneView.setText(endMobile);
            receiveNameView.setText(endLinkman);
            receiveAddressView.setText(endAddress);

            cardId="0";
            cardMoney="0";
            couponView.setText("");
            couponView.setTextColor(Color.parseColor(""));

            fetchMajorRange(userInfo.major_location, endLocation, weight, bulk,cardId);

        } else if (requestCode == 3003 && resultCode == 3004) {
            // Reward result. Example: with price 12.5 and reward 3, need-pay shows the formatted
            // 15.5; with no quote yet (price 0.00), it shows only the reward.
            rewardMoney = intent.getDoubleExtra("money", 0);
            firstFee = DecimalFormatter.formatTwoDecimals(rewardMoney+"");
            if (price!=0.00){
                Double needPay = price + rewardMoney;
                needPayView.setText(DecimalFormatter.formatTwoDecimals(needPay+""));
            }else {
                needPayView.setText(firstFee);
            }

            // The fee row always shows the formatted reward, even when it is zero.
            feeView.setText("" + firstFee);
        } else if (resultCode == 2028 && intent!=null) {
            //系统地址位置选择
            endAddress = intent.getStringExtra("selected_address");
            // Address book and SmartAddressActivity both return code 2028. This branch shows the
            // address together with its sub-address, clears the coupon and quotes again.
            endLocation = intent.getStringExtra("selected_location");
            endLinkman = intent.getStringExtra("selected_name");
            endMobile = intent.getStringExtra("selected_mobile");
            endSubAddress = intent.getStringExtra("selected_sub_address");
            receivePhoneView.setText(endMobile);
            receiveNameView.setText(endLinkman);
            receiveAddressView.setText(endAddress+endSubAddress);

            cardId="0";
            cardMoney="0";
            couponView.setText("");
            couponView.setTextColor(Color.parseColor(""));

            fetchMajorRange(userInfo.major_location, endLocation, weight, bulk,cardId);

        } else if (requestCode == 23 && resultCode == RESULT_OK) {//拍照

            // The camera result is not read here; the file is first passed to ActivityPhoto, which
            // answers with request code 7.
            Intent photoIntent = new Intent(this, ActivityPhoto.class);

            // For a content URI, getPath is not a file system path, so the absolute path of
            // photoFile is sent instead.
            if (photoUri.getScheme() != null && "content".equalsIgnoreCase(photoUri.getScheme())) {
                photoIntent.putExtra("path", photoFile.getAbsolutePath());
            } else {
                photoIntent.putExtra("path", photoUri.getPath());
            }
            startActivityForResult(photoIntent, 7);
        } else if (requestCode == 7 && resultCode == RESULT_OK) {

            // The path returned by ActivityPhoto is decoded, rotated, saved and then previewed and
            // uploaded.
            if (intent != null) {
                // 根据返回的文件名获取图片并管理图片
                String path = intent.getStringExtra("path");
                //压缩图片
                int dstHeight = 900;
                // Decoding is sampled down toward a 1440 by 900 bound so that large camera images
                // are not loaded at full size.
                int dstWidth = 1440;
                //图片缩放处理
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(this, path, (float) dstWidth, (float) dstHeight);

                // The EXIF angle is read from the original file, because the decoded bitmap no
                // longer carries orientation.
                int degree = readPicCurDegree(path);
                //旋转图片
                photoBitmap = rotaingImageView(degree, bitmap);
                String compressedPhotoString = "data:image/png;base64," + BitmapEncoder.encodeBitmapToBase64(photoBitmap);
                //图片压缩处理
                compressedPhotoPath = BitmapUtils.saveBitmapToFile(this, photoBitmap);

                // photoCount picks the preview slot; addPhotoPreview then starts the upload of
                // compressedPhotoPath.
                addPhotoPreview(compressedPhotoPath, photoBitmap, photoCount);
            }
        } else if (requestCode == 17 && resultCode == RESULT_OK && intent != null) {

            // The gallery URI is resolved to a path and then goes through the same ActivityPhoto
            // step with request code 7, so both photo sources end in the same branch.
            String path = BitmapUtils.getPathFromUri(this, intent.getData());

            Intent photoIntent = new Intent(this, ActivityPhoto.class);
            photoIntent.putExtra("path", path);
            startActivityForResult(photoIntent, 7);
        }
    }
    /**
     * One listener serves the page buttons and the photo and premium dialog buttons, all
     * dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Opening the goods screen requires a displayed distance. distanceView is filled only
            // by fetchMajorRange, so an empty text means no quote has been shown.
            case R.id.ll_set_object:
                //设置物品

                distanceText = distanceView.getText().toString().trim();
                if (!distanceText.equals("")) {
                    if (distanceText.equals("")) {
                        ToastUtils.showShortToast(this, "");
                        return;
                    } else {
                        // The current weight and bulk are passed in for prefilling; the result
                        // comes back with code 2018.
                        intent.setClass(this, SetObjectActivity.class);
                        intent.putExtra("weight", weight);
                        intent.putExtra("bulk", bulk);
                        intent.putExtra("", 2);
                        startActivityForResult(intent, 2018);
                    }
                } else {
                    ToastUtils.showShortToast(this, "");
                    return;
                }

                break;
            // Confirm checks run in this order: quote shown, content, double-tap filter, nonzero
            // price, time set. The first check that fails shows a toast and stops.
            case R.id.tv_confirm:
                //确认下单
                submitType = 2;
                // submitType is recorded before validation so that accepting the premium dialog
                // later re-sends a confirm rather than a save.
                distanceText = distanceView.getText().toString().trim();
                if (!distanceText.equals("")) {
                    if (distanceText.equals("")) {
                        ToastUtils.showShortToast(this, "");
                        return;
                    }
                } else {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                // An empty note falls back to the profile's tag_name.
                if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())){
                    content = contentEdit.getText().toString().trim();
                }else {
                    content = userInfo.tag_name;
                }

                // ClickFilter rejects a second tap that comes too soon, which keeps duplicate
                // order requests from being sent.
                if (ClickFilter.isFastClick()) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }

                // servicePrice still at its initial "0.00" means no quote has set it.
                if (servicePrice.equals("0.00")) {
                    ToastUtils.showShortToast(this, "订单金额不能为0");
                    return;
                }

                if (serviceTime.equals("")){
                    ToastUtils.showShortToast(this, "请选择收货时间");
                    return;
                }

                // submitOrder is the two-step path: major-create, then create-all-by-major.
                submitOrder();
                break;
            // The reward screen also requires a displayed quote.
            case R.id.ll_fee:
                //进入打赏费用设置页面

                distanceText = distanceView.getText().toString().trim();
                if (!distanceText.equals("")) {
                    if (distanceText.equals("")) {
                        ToastUtils.showShortToast(this, "");
                        return;
                    } else {
                        // 进入打赏费用设置页面
                        Intent dsintent = new Intent(MajorCreateOrderActivity.this, RewardActivity.class);
                        // Both amounts are passed as 0; the chosen reward returns with request
                        // 3003 and result 3004.
                        dsintent.putExtra("mileageMoney", 0);
                        dsintent.putExtra("moneys", 0);
                        startActivityForResult(dsintent, 3003);
                    }
                } else {
                    ToastUtils.showShortToast(this, "");
                    return;
                }

                break;
            case R.id.ll_gettime:
                //指定送达的时间
                if (!isFinishing()) {
                    // Skipped while the activity is finishing, because a dialog cannot attach to a
                    // window that is being torn down.
                    timePickDialog.show();
                }
                break;
            // Cancel button of the photo dialog; its listener is attached each time the dialog is
            // shown.
            case R.id.btn_qx:
                photoDialog.dismiss();
                break;
            // photoCount above 3 means all three slots are filled.
            case R.id.rl_take_photo:
                //自己照相
                if (photoCount>3){
                    ToastUtils.showShortToast(this,"只能上传3张图片");
                    return;
                }
                // Without camera permission only the request (code 6) is made; when it is granted
                // nothing continues, so the user taps again.
                if (!PermissionDialog.hasPermission(this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6);
                } else {
                    photoDialog.show();
                    photoDialog.cancelButton.setOnClickListener(this);
                    photoDialog.takePhotoButton.setOnClickListener(this);
                    photoDialog.albumButton.setOnClickListener(this);
                }
                break;
            // The camera path needs both camera and storage permission. One missing permission is
            // requested per tap, both under code 6.
            case R.id.btn_pz:
                //拍照
                photoDialog.dismiss();
                if (!PermissionDialog.hasPermission(this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6);
                } else if (!PermissionDialog.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                } else {
                    takePhoto();
                }

                break;
            // The storage request here uses code 7, which onRequestPermissionsResult passes to the
            // superclass without a denial message.
            case R.id.btn_xc:
                //从相册选择
                photoDialog.dismiss();
                if (!PermissionDialog.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                } else {
                    choosePhoto();
                }
                break;
            // Each preview shows the saved file path that was recorded for that slot.
            case R.id.img_1:
                intent.setClass(this, PhotoPreView.class);
                intent.putExtra("photo", firstPhotoPath);
                startActivity(intent);
                break;
            case R.id.img_2:
                intent.setClass(this, PhotoPreView.class);
                intent.putExtra("photo", secondPhotoPath);
                startActivity(intent);
                break;
            case R.id.img_3:
                intent.setClass(this, PhotoPreView.class);
                intent.putExtra("photo", thirdPhotoPath);
                startActivity(intent);
                break;
            // Every branch sets photoCount back to 1, so the next photo refills the first slot.
            // Example: with three photos the count is 4, and 4 - 3 = 1. The head of imgList is
            // removed.
            case R.id.del_1:
                if (photoCount == 2) {
                    photoCount -= 1;
                } else if (photoCount == 3) {
                    photoCount -= 2;
                } else if (photoCount == 4) {
                    photoCount -= 3;
                }
                firstPhotoView.setVisibility(View.GONE);
                firstPhotoDeleteView.setVisibility(View.GONE);

                // The size guard keeps remove(0) from throwing on an empty list.
                if (imgList.size()>0){
                    imgList.remove(0);
                }

                if (imgList.size() == 0) {
                    receivePhotoLayout.setVisibility(View.GONE);
                }

                Log.e("GalraNixCreateOrder", "imgList: " + imgList);
                break;
            // photoCount becomes 2 from either 3 or 4. The imgList index removed depends on how
            // many uploads remain.
            case R.id.del_2:
                if (photoCount == 3) {
                    photoCount -= 1;
                } else if (photoCount == 4) {
                    photoCount -= 2;
                }

                secondPhotoView.setVisibility(View.GONE);
                secondPhotoDeleteView.setVisibility(View.GONE);
                // With two entries left after an earlier third-slot delete, the second photo's
                // path is at index 1; otherwise a lone or leading entry sits at index 0.
                if (imgList.size() == 1) {
                    imgList.remove(0);
                } else if (imgList.size() == 2) {
                    if (lastPhotoRemoved) {
                        imgList.remove(1);
                        lastPhotoRemoved=false;
                    } else {
                        imgList.remove(0);
                    }
                } else if (imgList.size() == 3) {
                    imgList.remove(1);
                }

                if (imgList.size() == 0) {
                    receivePhotoLayout.setVisibility(View.GONE);
                }

                Log.e("GalraNixCreateOrder", "imgList: " + imgList);
                break;
            // Only a full set (count 4) steps back to slot 3. Marking lastPhotoRemoved tells a
            // later second-slot delete which index still belongs to that slot.
            case R.id.del_3:
                if (photoCount == 4) {
                    photoCount -= 1;
                }
                if (imgList.size() == 3){
                    lastPhotoRemoved=true;
                }

                thirdPhotoView.setVisibility(View.GONE);
                thirdPhotoDeleteView.setVisibility(View.GONE);
                // The last entry is taken as the third photo's upload.
                if (imgList.size() > 0) {
                    imgList.remove(imgList.size() - 1);
                }

                if (imgList.size() == 0) {
                    receivePhotoLayout.setVisibility(View.GONE);
                }
                Log.e("GalraNixCreateOrder", "imgList: " + imgList);
                break;
            // The coupon list requires both a displayed quote and a nonzero base total.
            case R.id.ll_coupon:
                //选择可用优惠券
                distanceText = distanceView.getText().toString().trim();
                if (distanceText.equals("")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }


                if (initPrice.equals("0.00")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                } else {

                    // The list receives the base total and type "3"; the choice comes back with
                    // result code 2015.
                    intent.setClass(this, GalraNixMyCouponActivity.class);
                    intent.putExtra("total_money", initPrice);
                    intent.putExtra("type", "3");
                    startActivityForResult(intent, 2015);
                }

                break;
            case R.id.ll_default:
                //地址本
                intent.setClass(this, EditAddressActivity.class);
                // The address book result comes back as code 2028 and is handled by the same
                // branch as SmartAddressActivity.
                startActivityForResult(intent, 2028);
                break;
            // The save path runs the same checks as confirm but calls saveOrder, which creates the
            // order in a single request.
            case R.id.tv_save_order:
                // 保存订单

                submitType = 1;
                distanceText = distanceView.getText().toString().trim();
                if (distanceText.equals("") || distanceText.equals("")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                // An empty note again falls back to tag_name.
                if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())){
                    content = contentEdit.getText().toString().trim();
                }else {
                    content = userInfo.tag_name;
                }

                if (ClickFilter.isFastClick()) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }

                if (servicePrice.equals("0.00")) {
                    ToastUtils.showShortToast(this, "订单金额不能为0");
                    return;
                }

                if (serviceTime.equals("")){
                    ToastUtils.showShortToast(this, "请选择收货时间");
                    return;
                }

                saveOrder();
                break;
                // Tapping the receiver name or address opens SmartAddressActivity prefilled with
                // the current receiver.
                case R.id.tv_receive_address:
            case R.id.tv_receive_name:

                intent.setClass(this, SmartAddressActivity.class);

                intent.putExtra("selected_name", endLinkman);
                intent.putExtra("selected_mobile", endMobile);
                intent.putExtra("selected_address", endAddress);
                intent.putExtra("selected_sub_address", endSubAddress);
                intent.putExtra("selected_location", endLocation);

                // The result is matched by its result code, 2028, which shows the address together
                // with its sub-address.
                startActivityForResult(intent,2028);
                break;
            // Price details require a displayed quote; the detail screen gets the same inputs as
            // fetchMajorRange plus the coupon and reward.
            case R.id.tv_price_detail:
                //价格明细
                String totalMoney = distanceView.getText().toString().trim();
                if (totalMoney.equals("")){
                    ToastUtils.showShortToast(this,"");
                    return;
                }
                intent.setClass(this, PriceDetailActivity.class);
                intent.putExtra("start_location",startLocation);
                intent.putExtra("end_location",endLocation);
                intent.putExtra("weight",weight);
                intent.putExtra("bulkd",bulk);
                intent.putExtra("card_id",cardId);
                intent.putExtra("",rewardMoney+"");
                intent.putExtra("card_money",cardMoney);
                // Volume is passed under "bulkd", the same key the quote request uses.
                intent.putExtra("order_type","145");

                startActivity(intent);
                break;
            // Declining the premium just closes the dialog, and no order is sent.
            case R.id.premium_btn_no:
                premiumDialog.dismiss();
                break;
            // The dialog appears when the server answers 64019, and the request that triggered it
            // also re-runs fetchMajorRange. Accepting therefore re-sends the chosen request with
            // the refreshed servicePrice.
            case R.id.premium_btn_yes:
                premiumDialog.dismiss();

                if (submitType == 1) {
                    saveOrder();
                } else {
                    submitOrder();
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_create_order_new);
        // White is light, so setStatusBar switches to dark status bar icons.
        setStatusBar(getResources().getColor(R.color.white));
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // initView must come first because initData and bindClickListeners both use the views it
        // binds.
        initView();
        initData();
        bindClickListeners();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates started in initData.
        locationUtils.stopLocation();
    }
    /**
     * Only request code 6 is handled here. A denial with a rationale shows a toast; a denial
     * without one opens PermissionDialog. A grant does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 6: {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        ToastUtils.showShortToast(this, "");

                    } else {
                        PermissionDialog.showPermissionDialog(this);
                    }
                }
                break;
            }
            // Other codes, including 7 from the album path, go to the superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Below API 23 the status bar is left untouched, because light status bar icons are not
     * supported there.
     */
    protected void setStatusBar(int statusBarColor) {
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusBarColor);
            //设置状态栏的文字颜色
            if (isLightColor(statusBarColor)) {
                // The light flag switches the status bar icons to dark; SYSTEM_UI_FLAG_VISIBLE
                // clears it again.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }
    /**
     * Loads the order whose number was passed in the intent and prefills receiver, goods, fee and
     * note, then quotes. It reads userInfo, which is filled by loadMajorInfo's separate request.
     */
    private void loadCopiedOrder(String orderNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderNo);

        String url = ApiConfig.apiV1+"order/copy-order";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(result);
                    String status = responseJson.optString("code");
                    String resMsg = responseJson.optString("message");
                    JSONObject data = responseJson.optJSONObject("data");
                    if (status.equals("0")) {

                        // data is parsed with fastjson into the task bean; a code other than "0"
                        // leaves the form untouched.
                        orderTask = JSON.parseObject(data.toString(), HelpSendOrderTaskBean.class);

                        endLinkman = orderTask.end_linkman;
                        endLocation = orderTask.end_location;
                        endAddress = orderTask.end_address;
                        endMobile = orderTask.end_mobile;

                        weight = orderTask.order_weight;
                        bulk = orderTask.order_bulkd;
                        weightPrice = orderTask.order_weight_price;
                        bulkPrice = orderTask.order_bulkd_price;
                        // The card id is reset to "0", so a copied order never brings its coupon
                        // along.
                        cardId = "0";
                        firstFee = orderTask.first_fee;

                        //收货人信息
                        receiveNameView.setText(endLinkman);
                        receiveAddressView.setText(endAddress);
                        receivePhoneView.setText(endMobile);
                        //备注信息
                        contentEdit.setText(orderTask.content);


                        // The goods text is shown only when both values are present.
                        if (weight != null && bulk != null) {
                            wbView.setText("" + weight + "" + bulk + "");
                        }

                        // A fee of "0.00" is not displayed, but firstFee is still sent with the
                        // order as it is.
                        if (!firstFee.equals("0.00")) {
                            feeView.setText("" + firstFee);
                        }


                        // Quotes the copied route and goods so that prices and servicePrice are
                        // filled before submission.
                        fetchMajorRange(userInfo.major_location, endLocation, weight, bulk,cardId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(MajorCreateOrderActivity.this, error);
            }
        });
    }
    /**
     * Sends the bracketed coordinates to the server's reverse geocoder and keeps the formatted
     * address of the first result in userAddress, which the order requests send as user_address.
     */
    public void fetchRegeocodeAddress(String location) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("location",location);
        String url = ApiConfig.apiV1+"user/get-regeo";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(result);
                    String status = responseJson.optString("code");
                    String resMsg = responseJson.optString("message");
                    JSONArray jsondata = responseJson.optJSONArray("data");
                    if (status.equals("0")){
                        JSONObject data = jsondata.optJSONObject(0);
                        JSONObject component = data.optJSONObject("addressComponent");
                        // Only formatted_address is kept.
                        userAddress = data.optString("formatted_address");

                    }else {
                        ToastUtils.showShortToast(MajorCreateOrderActivity.this,resMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(MajorCreateOrderActivity.this,error);
            }
        });
    }
    /**
     * Sends the full order to major-create. Code 0 carries the created order id and payable amount
     * into createOrdersByMajor; code 64019 shows the premium dialog; any other code uploads an
     * error log and shows the message.
     */
    private void submitOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.2");
        params.put("city_name", userInfo.city_name);
        params.put("order_from", "1");
        params.put("content", content);
        params.put("service_time", serviceTime);
        params.put("user_mobile", AppUtils.PrefsHelper.getString("mobile", ""));
        params.put("user_location", userLocation);
        params.put("user_address", userAddress);

        params.put("start_linkman", userInfo.major_name);
        params.put("start_location", startLocation);
        params.put("start_address", userInfo.major_address);
        params.put("start_sub_address", userInfo.major_address_ext);
        params.put("start_mobile", userInfo.mobile);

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
        params.put("card_price", cardPrice);
        params.put("card_content", "");
        params.put("service_price", servicePrice);

        // Example: imgList ["x,","y,","z,"] joins to "x,y,z," and the trim below yields "x,y,z".
        // An empty list gives "".
        orderImgIds = "";
        for (int i=0;i<imgList.size();i++){
            orderImgIds+=imgList.get(i);
        }

        // 去掉末尾的逗号
        if (orderImgIds.length()>0){
            orderImgIds = orderImgIds.substring(0,orderImgIds.length()-1);
        }
        Log.e("GalraNixCreateOrder","order_img_ids: "+orderImgIds);

        params.put("order_img_ids", orderImgIds);

        String url = ApiConfig.apiV1 + "extra-order/major-create";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(result);
                    String status = responseJson.optString("code");
                    String resMsg = responseJson.optString("message");
                    JSONObject data = responseJson.optJSONObject("data");
                    if (status.equals("0")) {

                        // The response is parsed again and its data mapped with fastjson to read
                        // order_id and amount_payable.
                        JSONObject jsonObject = new JSONObject(result);
                        createdOrder = JSON.parseObject(jsonObject.optString("data"), CreateGalraNixOrder.class);
                        orderId = createdOrder.order_id;
                        amountPayable = createdOrder.amount_payable;

                        // The order is not final until this second request succeeds.
                        createOrdersByMajor(orderId, amountPayable);
                    }  else if (status.equals("64019")) {
                        // The dialog shows the old total, the premium difference and the new total
                        // from the response; accepting it re-sends via submitType.
                        premiumDialog.show();
                        premiumDialog.orderPriceText.setText("" + data.optString("amount_payable_oldsum"));
                        premiumDialog.premiumPriceText.setText("" + data.optString("difference_price"));
                        premiumDialog.needPayPriceText.setText("" + data.optString("amount_payable_newsum"));
                        premiumDialog.weatherText.setText(data.optString("premium_typeid_text"));

                        // Re-quotes so that servicePrice matches the new total before the retry.
                        fetchMajorRange(userInfo.major_location, endLocation, weight, bulk,cardId);

                    } else {
                        // Server rejections are reported with the request URL, the params and the
                        // raw response.
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        ToastUtils.showShortToast(MajorCreateOrderActivity.this, resMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(MajorCreateOrderActivity.this, "");
            }
        });
    }
    /**
     * Fills userInfo and the sender views. Each text field is copied only when non-empty, and the
     * address extension is appended to the address. It also sets startLocation.
     */
    private void loadMajorInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        String url = ApiConfig.apiV1 + "major/get-major-info";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    // userInfo is replaced on every success; the error callback leaves it
                    // unchanged.
                    userInfo = JSON.parseObject(responseJson.optString("data"), MajorUserInfo.class);
                    if (userInfo.major_name != null && !userInfo.major_name.equals("")) {
                        majorName = userInfo.major_name;
                    }
                    if (userInfo.mobile != null && !userInfo.mobile.equals("")) {
                        majorMobile = userInfo.mobile;
                    }
                    if (userInfo.major_address != null && !userInfo.major_address.equals("")) {
                        majorAddress = userInfo.major_address;
                    }
                    if (userInfo.major_address_ext != null && !userInfo.major_address_ext.equals("")) {
                        majorAddress = majorAddress + userInfo.major_address_ext;
                    }
                    nameView.setText(majorName + "   " + majorMobile);
                    addressView.setText(majorAddress);

                    // Assigned even when null, since no check precedes it.
                    startLocation = userInfo.major_location;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(MajorCreateOrderActivity.this, error);
            }

        });
    }
    /**
     * Besides wiring the listeners, builds premiumDialog before any submit can show it, starts the
     * copied-order load and creates the uploader with this activity as its callback.
     */
    private void bindClickListeners() {

        confirmView.setOnClickListener(this);
        saveOrderView.setOnClickListener(this);
        setObjectLayout.setOnClickListener(this);
        getTimeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        defaultAddressLayout.setOnClickListener(this);
        feeLayout.setOnClickListener(this);
        receiveNameView.setOnClickListener(this);
        receiveAddressView.setOnClickListener(this);

        takePhotoLayout.setOnClickListener(this);
        firstPhotoDeleteView.setOnClickListener(this);
        secondPhotoDeleteView.setOnClickListener(this);
        thirdPhotoDeleteView.setOnClickListener(this);
        firstPhotoView.setOnClickListener(this);
        secondPhotoView.setOnClickListener(this);
        thirdPhotoView.setOnClickListener(this);

        priceDetailView.setOnClickListener(this);

        // The dialog's yes and no views share the onClick dispatch through the premium_btn ids.
        premiumDialog = new PremiumPriceDialog(this);
        premiumDialog.noText.setOnClickListener(this);
        premiumDialog.yesText.setOnClickListener(this);

        Intent intent = getIntent();
        orderNo = intent.getStringExtra("order_no");

        // The order number comes straight from the launching intent's "order_no" extra.
        loadCopiedOrder(orderNo);

        ossUploader = new OssUploader(this);

    }
    /**
     * Single-step save to the same endpoint as submitOrder. It differs only in sending
     * terrace_money instead of card_price and in treating code 0 as finished without calling
     * create-all-by-major.
     */
    private void saveOrder() {
        HashMap params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.2");
        params.put("city_name", userInfo.city_name);
        params.put("order_from", "1");
        params.put("content", content);
        params.put("service_time", serviceTime);
        params.put("user_mobile", AppUtils.PrefsHelper.getString("mobile", ""));
        params.put("user_location", userLocation);
        params.put("user_address", userAddress);

        params.put("start_linkman", userInfo.major_name);
        params.put("start_location", startLocation);
        params.put("start_address", userInfo.major_address);
        params.put("start_sub_address", userInfo.major_address_ext);
        params.put("start_mobile", userInfo.mobile);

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
        params.put("service_price", servicePrice);

        orderImgIds = "";
        for (int i=0;i<imgList.size();i++){
            orderImgIds+=imgList.get(i);
        }

        // 去掉末尾的逗号
        if (orderImgIds.length()>0){
            orderImgIds = orderImgIds.substring(0,orderImgIds.length()-1);
        }
        Log.e("GalraNixCreateOrder","order_img_ids: "+orderImgIds);

        // Same comma join and trim as in submitOrder.
        params.put("order_img_ids", orderImgIds);
        // The raw HashMap accepts the Double terraceMoney here, while submitOrder's typed map
        // holds only strings.
        params.put("terrace_money", terraceMoney);

        String url = ApiConfig.apiV1 + "extra-order/major-create";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(result);
                    String status = responseJson.optString("code");
                    String resMsg = responseJson.optString("message");
                    JSONObject data = responseJson.optJSONObject("data");
                    // On success it shows a toast, opens the order list and closes this screen.
                    if (status.equals("0")) {
                        ToastUtils.showShortToast(MajorCreateOrderActivity.this, "保存订单成功");
                        Intent intent = new Intent(MajorCreateOrderActivity.this, MajorOrderIndexActivity.class);
                        startActivity(intent);
                        finish();
                    }else if (status.equals("64019")) {

                        // Same premium flow as in submitOrder; accepting it calls saveOrder again
                        // because submitType is 1.
                        premiumDialog.show();
                        premiumDialog.orderPriceText.setText(""+data.optString("amount_payable_oldsum"));
                        premiumDialog.premiumPriceText.setText(""+data.optString("difference_price"));
                        premiumDialog.needPayPriceText.setText(""+data.optString("amount_payable_newsum"));
                        premiumDialog.weatherText.setText(data.optString("premium_typeid_text"));

                        fetchMajorRange(userInfo.major_location, endLocation, weight, bulk,cardId);

                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        ToastUtils.showShortToast(MajorCreateOrderActivity.this, resMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(MajorCreateOrderActivity.this, "");
            }
        });
    }
    /**
     * Builds the OSS client from a token response. The provider reads the token fields from json
     * each time the SDK asks for credentials. If a photo was queued while the client was missing,
     * ossReady is true and that photo is uploaded here.
     */
    @Override
    public void onJsonSuccess(JSONObject json) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }

        // The token fields are also kept in the activity fields. A parse failure returns null
        // instead of a token.
        credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                    Log.e("GalraNixCreateOrder", "bean received");
                    JSONObject tokenJson = json.optJSONObject("data");
                    accessKeyId = tokenJson.optString("AccessKeyId");
                    accessKeySecret = tokenJson.optString("AccessKeySecret");
                    securityToken = tokenJson.optString("SecurityToken");
                    expiration = tokenJson.optString("Expiration");
                    return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        if (credentialProvider != null) {
            // 50 second connect and socket timeouts, at most 5 concurrent requests and 3 retries
            // after a failure.
            clientConfig = new ClientConfiguration();
            clientConfig.setConnectionTimeout(50 * 1000); // 连接超时
            clientConfig.setSocketTimeout(50 * 1000); // socket超时
            clientConfig.setMaxConcurrentRequest(5); // 最大并发请求数
            clientConfig.setMaxErrorRetry(3); // 失败后最大重试次数

            OSSLog.enableLog();

            ossClient = new OSSClient(getApplicationContext(), ossEndpoint, credentialProvider, clientConfig);

            // Example: the first photo is added with no client, so addPhotoPreview sets ossReady
            // and requests a token; the token arrives here and compressedPhotoPath, the file just
            // saved, is uploaded with the key built for it.
            if (ossReady) {

                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                ossUploader.upload(ossClient, ossKeyPrefix, uploadObjectKey, compressedPhotoPath);

            }

            // The flag stays true afterwards; later photos upload directly from addPhotoPreview
            // because ossClient is no longer null.
            ossReady = true;
        }
    }
    /**
     * Takes an uploaded file's path from "data" and appends it to imgList with a trailing comma
     * for the later join.
     */
    @Override
    public void onJsonResult(JSONObject json) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }

        uploadedPath = json.optString("data");

        // Entries are appended in completion order, and the delete handlers remove entries by
        // position.
        imgList.add(uploadedPath+",");

        Log.e("GalraNixCreateOrder","imgList: "+imgList);

    }
    /**
     * An empty failure text only dismisses the progress dialog, with no toast.
     */
    @Override
    public void onFailure(String failText) {

        if (!failText.equals("")) {
            ToastUtils.showShortToast(getApplicationContext(), failText);
        }

        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    @Override
    public void onMessage(String msg) {

    }

    /**
     * Returns "" for an unmatched label or for a same-day time that is not in the future, and
     * otherwise returns today, tomorrow or the day after. Matched labels also store "date H:M:00"
     * as order_time in preferences.
     */
    private String computeDeliveryDate(String newTimeType, String newTimeHour, String newTimeMinute) {
        // 按日期标签的哈希值确定相隔天数：0 当天，1 次日，2 两天后
        int dayOffset;
        // The hash code picks a case and equals then confirms the exact label; a mismatch sets
        // dayOffset to -1 and no date is set.
        switch (newTimeType.hashCode()) {
            case 648095:
                dayOffset = newTimeType.equals("") ? 0 : -1;
                break;
            case 832731:
                dayOffset = newTimeType.equals("") ? 1 : -1;
                break;
            case 689883:
                dayOffset = newTimeType.equals("") ? 2 : -1;
                break;
            default:
                dayOffset = -1;
                break;
        }
        // Stays "" for offset -1, so order_time is then stored with an empty date part.
        String deliveryDate = "";
        switch (dayOffset) {
            // Same day: a time at or before the current minute returns "" early, and order_time is
            // not written. Example: at 15:20, picking 15:20 gives "" and picking 15:21 gives
            // today.
            case 0:
                String today = AppUtils.formatDate(System.currentTimeMillis());

                Calendar calendar = Calendar.getInstance();
                // Hour and minute must be numeric strings, or Integer.parseInt throws
                // NumberFormatException.
                int selectedHour = Integer.parseInt(newTimeHour);
                int selectedMinute = Integer.parseInt(newTimeMinute);
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);
                if (currentHour > selectedHour || (currentHour == selectedHour && currentMinute >= selectedMinute)) {
                    return deliveryDate;
                } else {
                    deliveryDate = today;
                }
                break;
            case 1:
                // The L suffix makes the day arithmetic long; 24 hours is 86,400,000 ms.
                deliveryDate = AppUtils.formatDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
                break;
            case 2:
                deliveryDate = AppUtils.formatDate(System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000L);
                break;
        }
        // Written only on the paths that fall through the switch.
        AppUtils.PrefsHelper.putString("order_time", deliveryDate + " " + newTimeHour + ":" + newTimeMinute + ":00");
        return deliveryDate;
    }
    /**
     * Second step of confirm. Code 0 posts MessageEvent(2016) to EventBus, opens the order list
     * and closes this screen; 64011 shows the message and closes; any other code logs the error
     * and stays.
     */
    private void createOrdersByMajor(String orderId, String amountPayable) {

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        // The id from major-create is sent as order_data together with its payable total.
        params.put("order_data", orderId);
        params.put("order_amount_total", amountPayable);
        params.put("order_from", "1");
        params.put("api_version", "1.1");

        String url = ApiConfig.apiV1 + "extra-order/create-all-by-major";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(result);
                    String status = responseJson.optString("code");
                    String resMsg = responseJson.optString("message");
                    if (status.equals("0")) {

                        ToastUtils.showShortToast(MajorCreateOrderActivity.this, "");

                        // Subscribers receive event 2016 before this screen finishes.
                        EventBus.getDefault().post(new MessageEvent(2016));

                        Intent intent = new Intent(MajorCreateOrderActivity.this, MajorOrderIndexActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (status.equals("64011")) {
                        ToastUtils.showShortToast(MajorCreateOrderActivity.this, resMsg);
                        finish();
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        ToastUtils.showShortToast(MajorCreateOrderActivity.this, resMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

                ToastUtils.showShortToast(MajorCreateOrderActivity.this, error);

            }
        });
    }
    /**
     * Requests a price quote for the route and goods with the given card, and stores the result in
     * the fields the orders send: weightPrice, bulkPrice, terraceMoney, servicePrice, initPrice
     * and cardPrice.
     */
    private void fetchMajorRange(String start_location, String end_location, String weight, String bulkd,String card_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.2");
        params.put("start_location", start_location);
        params.put("end_location", end_location);
        params.put("weight", weight);
        params.put("bulkd", bulkd);
        params.put("card_id", card_id);
        String url = ApiConfig.apiV1 + "extra-order/get-major-range";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(result);
                    String status = responseJson.optString("code");
                    String resMsg = responseJson.optString("message");

                    // Only code 0 updates the fields; any other code logs the error and shows the
                    // message.
                    if (status.equals("0")) {
                        JSONObject jsonObject = new JSONObject(result);
                        rangeBean = JSON.parseObject(jsonObject.optString("data"), GetRangeBean.class);
                        bulkPrice = rangeBean.getBulkd_price();
                        weightPrice = rangeBean.getWeight_price();

                        estimateView.setText(""+rangeBean.min_time_text+"");
                        // With a reward set, need-pay shows price plus reward, for example 20.00 +
                        // 5.0 shows the formatted 25.0, and distanceView is not refreshed.
                        if (rewardMoney!=0.00){
                            price  = Double.parseDouble(rangeBean.getPrice());
                            Double needPay = price + rewardMoney;
                            needPayView.setText(DecimalFormatter.formatTwoDecimals(needPay+""));
                        }else {
                            // Without a reward, the quoted price and distance are shown as
                            // returned. The distance text is what the click gates test.
                            price  = Double.parseDouble(rangeBean.getPrice());
                            distanceView.setText(rangeBean.getDistance_text());
                            needPayView.setText(rangeBean.getPrice());
                        }

                        // The quote must carry numeric price and terrace strings for
                        // Double.parseDouble; the JSONException catch does not cover
                        // NumberFormatException.
                        terraceMoney = Double.parseDouble(rangeBean.getTerrace_money());
                        servicePrice = rangeBean.getPrice();
                        initPrice = rangeBean.getInit_price();
                        cardPrice = rangeBean.getCard_price();

                        // After a coupon pick, the coupon text shows the server's cardPrice rather
                        // than the amount the picker returned.
                        if(couponApplied){
                            cardMoney=cardPrice;
                            couponView.setText(""+cardMoney+"");
                            couponApplied = false;
                        }

                    }else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        ToastUtils.showShortToast(MajorCreateOrderActivity.this,resMsg);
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
     * Puts a photo into the slot chosen by photoCurrentCount, advances photoCount and starts its
     * upload. If no OSS client exists yet, it requests a token, and onJsonSuccess then uploads
     * compressedPhotoPath.
     */
    private void addPhotoPreview(String path, Bitmap bitmap, int photoCurrentCount) {
        receivePhotoLayout.setVisibility(View.VISIBLE);

        Log.e("GalraNixCreateOrder","imgList.size: "+imgList.size());

        // The photo layout is made visible before this check, so it stays visible when a fourth
        // photo is refused.
        if (imgList.size()==3){
            ToastUtils.showShortToast(this,"只能上传3张图片");
            return;
        }
        // Example: a count of 2 fills the second slot, records secondPhotoPath and moves the count
        // to 3.
        if (photoCurrentCount == 1) {
            firstPhotoView.setVisibility(View.VISIBLE);
            firstPhotoDeleteView.setVisibility(View.VISIBLE);
            firstPhotoView.setImageBitmap(bitmap);
            photoCurrentCount += 1;
            firstPhotoPath = path;
        } else if(photoCurrentCount == 2){
            secondPhotoView.setVisibility(View.VISIBLE);
            secondPhotoDeleteView.setVisibility(View.VISIBLE);
            secondPhotoView.setImageBitmap(bitmap);
            photoCurrentCount += 1;
            secondPhotoPath = path;
        }else if (photoCurrentCount == 3){
            thirdPhotoView.setVisibility(View.VISIBLE);
            thirdPhotoDeleteView.setVisibility(View.VISIBLE);
            thirdPhotoView.setImageBitmap(bitmap);
            photoCurrentCount += 1;
            thirdPhotoPath = path;
        }

        // A count of 4 matches no branch, so it stays 4 and the photo is not previewed, though the
        // upload below still runs.
        photoCount = photoCurrentCount;

        // The key is built from the same path that is uploaded.
        uploadObjectKey = ossUploader.buildObjectKey(path);
        // With a client, the upload starts now behind a progress dialog that onJsonResult or
        // onFailure dismisses.
        if (ossClient != null) {
            Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
            ossUploader.upload(ossClient, ossKeyPrefix, uploadObjectKey, path);
        } else {
            // 尚无OSS客户端，先请求上传凭证
            ossReady = true;
            // ossReady is set just before this call so that the token response uploads the waiting
            // photo.
            ossUploader.requestToken();
        }
    }
}
