/*
 * Builds and submits a delivery order that runs from the shop's address to a chosen receiver. It
 * loads the shop's details, can prefill a copied order named by the order_no extra, and asks the
 * server for a new price whenever goods, receiver or coupon change. Sub-screens started with
 * startActivityForResult return goods weight and volume, a coupon, a receiver address, a tip and
 * photos, and onActivityResult folds each result into the fields that fetchPriceRange and the two
 * submit methods read. Up to three photos are decoded, turned upright, shown in fixed slots and
 * uploaded through an OSS client that is built only once temporary credentials arrive; each
 * returned image id is collected in imgList. Submitting either saves the order, or creates it and
 * then confirms it with a second request; a surcharge answer opens a dialog whose confirm button
 * repeats whichever action submitAction recorded.
 */
package com.dalvera.user.activity;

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

import androidx.annotation.ColorInt;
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
import com.dalvera.user.activity.GalraNix.GalraNixMyCouponActivity;
import com.dalvera.user.activity.dispatchOrder.PhotoPreView;
import com.dalvera.user.bean.GalraNixBussinessInfo;
import com.dalvera.user.bean.CreateGalraNixOrder;
import com.dalvera.user.bean.GetRangeBean;
import com.dalvera.user.bean.HelpSendOrderTaskBean;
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

import app.callback.InfoCallback;
import app.callback.JsonCallback;
import app.callback.LocationCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建任务页面
 */
public class GalraNixCreateOrder extends SwipeBackActivity implements View.OnClickListener, JsonCallback {
    private RelativeLayout setObjectLayout;//设置物品信息
    private RelativeLayout backLayout;//返回
    private RelativeLayout feeLayout;//选择跑腿费
    private RelativeLayout couponLayout;//选择优惠券
    private RelativeLayout takePhotoLayout;//拍照
    private RelativeLayout getTimeLayout;//预期送达时间
    private RelativeLayout defaultAddressLayout;//默认收货地址

    private TextView confirmView;//确定按钮
    private TextView bizNameView;//交货名字
    private TextView bizPhoneView;//交货电话
    private TextView bizAddressView;//交货地址
    private TextView receiveNameView;//收货人姓名
    private TextView receiveAddressView;//收货人地址
    private TextView receivePhoneView;//收货人电话
    private TextView getTimeView;//送达时间
    private TextView distanceView;//配送距离
    private TextView feeView;//费用
    private TextView needPayView;//实付
    private TextView couponView;//选择优惠券
    private TextView priceDetailView;//明细
    private TextView estimateView;//预计送达时间
    private TextView saveOrderView;//保存按钮
    private TextView delPhoto1View;//删除图片1按钮
    private TextView delPhoto2View;//删除图片2按钮
    private TextView delPhoto3View;//删除图片3按钮
    private TextView symbol1View;//请选择
    private TextView symbol2View;//*号
    private TextView weightView;//重量

    private LinearLayout receivePhotoLayout;//图片容器布局

    private EditText contentEdit;//说明内容

    private ImageView photoImage1;//图片1
    private ImageView photoImage2;//图片2
    private ImageView photoImage3;//图片3

    private String bizName = "";//交货名字
    private String bizAddress = "";//交货地址
    private String bizMobile = "";//交货电话
    private String endAddress = "";//收货地址
    private String endMobile = "";//收货地址电话
    private String endLinkman = "";//收货人
    private String endSubAddress = "";//收货地址
    private String startLocation = "";//交货地
    private String endLocation = "";//收货地
    private String content = "";//物品描述
    private String serviceTime = "";//送达时间
    /**
     * Set from the create20 response and passed with orderId to createAllOrders as the order
     * total.
     */
    private String amountPayable = "0";//订单总额
    private String orderImgIds = "";//订单图片id
    /**
     * Id returned by create20; createAllOrders sends it as order_data.
     */
    public String orderId = "";//订单id
    /**
     * "0" means no coupon; it is reset to "0" whenever goods or receiver change, because the
     * discount was priced against the old order.
     */
    private String cardId = "0";//优惠券ID
    private String cardMoney = "0";//优惠券金额
    /**
     * Server price kept as text; it stays "0.00" until a price response arrives, and both submit
     * buttons refuse while it still equals "0.00".
     */
    private String serviceFee = "0.00";//服务费
    /**
     * Starting price from the last price response; the coupon screen is refused while it is "0.00"
     * and otherwise receives it as total_money.
     */
    private String initPrice = "0.00";//起步价
    /**
     * Filled by the goods screen or by a copied order and sent with every price request and
     * submit.
     */
    private String weight = "";//重量
    private String bulk = "";//泡规
    /**
     * Goods prices come back from the price response and are sent unchanged when the order is
     * submitted.
     */
    private String weightPrice = "";//重量价格
    private String bulkPrice = "";//泡规价格
    private String orderNo = "";

    private Bitmap photoBitmap;//图片
    /**
     * Tip from the fee screen, added on top of priceValue for the amount shown as payable.
     */
    private Double rewardMoney = 0.0;//小费金额
    /**
     * The tip formatted to two decimals; submits send it as first_fee.
     */
    private String firstFee = "0";
    /**
     * Last server price as a double; 0.0 means no price has arrived yet, and the fee branch then
     * shows the tip alone.
     */
    private Double priceValue = 0.0;//价格
    /**
     * Parsed from the price response and sent only by saveOrder.
     */
    private Double terraceMoney = 0.0;//平台补贴
    private String distanceText = "";
    private String photoPath1 = "";//图1路径
    private String photoPath2 = "";//图2路径
    private String photoPath3 = "";//图3路径
    /**
     * Filled from the credential response each time the OSS SDK asks the provider for a token.
     */
    private String expiration, securityToken, accessKeyId, accessKeySecret;//OSS临时凭证
    /**
     * File holding the rotated photo; onJsonSuccess uploads from this path when a photo was
     * waiting for the client to be built.
     */
    private String localImagePath = "";//需要上传的文件在本地的完整路径，使用绝对路径

    private Uri photoUri;//图片路径

    /**
     * Set by addPhoto when it has to request credentials; onJsonSuccess uploads the pending photo
     * only while this is set, and leaves it true afterwards.
     */
    private boolean ossReady = false;
    /**
     * Set when a coupon is picked so that the next price response copies its card_price into
     * cardMoney; the price response clears it again.
     */
    private boolean cardApplied = false;

    /**
     * Next free photo slot, 1 to 3, with 4 meaning all three are filled; the delete handlers
     * rewind it to the slot they freed.
     */
    private int photoCount = 1;//下一张图片的位置
    /**
     * 1 for save, 2 for confirm; the surcharge dialog's confirm button reads it to repeat the same
     * action.
     */
    private int submitAction;

    private TimeLoopPickDialog timeLoopDialog;//预计到达时间弹窗
    private SelectPhotoDialog photoDialog;//选择图片弹窗

    private File photoFile = null;

    private PremiumPriceDialog premiumDialog;//保价弹窗

    private OSS ossClient;//oss服务
    private OSSCredentialProvider credentialProvider = null;//OSSAuth
    /**
     * Uploaded image ids, each stored with a trailing comma, in the order their uploads finished.
     */
    private List<String> imgList = new ArrayList<>();//图片id列表
    private ClientConfiguration clientConfig = null;

    private GalraNixBussinessInfo bizInfo;//商家详情
    private AMapLocationUtils locationUtils;//定位utils
    private SwipeBackLayout swipeBackLayout;
    private String ossEndpoint = "oss-cn-shenzhen.aliyuncs.com";//阿里云oss
    /**
     * Set when photo 3 is deleted from a full list, so that a later delete of photo 2 removes
     * index 1 instead of index 0.
     */
    private Boolean lastImageRemoved = false;//最后一张图片是否被删除
    private CreateGalraNixOrder createdOrder ;//创建完订单后返回订单实体信息
    private GetRangeBean rangeBean;
    private HelpSendOrderTaskBean copiedOrder;//订单副本信息
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Device position and its reverse-geocoded address, sent as user_location and user_address.
     */
    private String userLocation = "", userAddress = "";
    private OssUploader ossUploader;
    /**
     * Object key built from the local path of the photo being uploaded.
     */
    private String uploadKey = "";
    private String uploadedImageId = "0";
    private String ossDir = "";

    /**
     * Opens the gallery picker; the pick comes back to onActivityResult under request code 17,
     * which hands the image path to ActivityPhoto.
     */
    private void choosePhoto() {
        //选择图库图片
        Intent openAlbumIntent = new Intent();
        openAlbumIntent.setAction(Intent.ACTION_PICK);
        openAlbumIntent.setType("image/*");
        startActivityForResult(openAlbumIntent, 17);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        photoDialog = new SelectPhotoDialog(GalraNixCreateOrder.this);
        //默认时间
        Calendar mCalendar = Calendar.getInstance();
        // 2,700,000 ms is 45 minutes, so the default delivery time is now plus 45 minutes; at
        // 10:20 this gives hour 11 and minute 5.
        mCalendar.setTimeInMillis(System.currentTimeMillis() + 2700000);

        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);

        int minute = mCalendar.get(Calendar.MINUTE);

        String nowDate = AppUtils.formatDate(System.currentTimeMillis());
        // Hour and minute are joined as plain ints, so 11:05 is written as "11:5"; serviceTime
        // holds the same text until the picker replaces it.
        getTimeView.setText(nowDate + "  " + hour + ":" + minute);
        serviceTime = nowDate + "  " + hour + ":" + minute;

        //加载商家信息
        loadBizInfo();

        //定位
        locationUtils = new AMapLocationUtils(getApplicationContext());
        // Each location fix fills userLocation through formatLatLngJson and asks the server to
        // reverse-geocode the fix, which later fills userAddress.
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation, LocationSource.OnLocationChangedListener mListener, String latlngText) {
                userLocation = AppUtils.formatLatLngJson(amapLocation.getLatitude() + "", amapLocation.getLongitude() + "");
                // Longitude comes first in this bracketed string, unlike the latitude-first order
                // passed to formatLatLngJson just above.
                String location = "[" + amapLocation.getLongitude() + "," + amapLocation.getLatitude() + "]";
                fetchUserAddress(location);//逆地址编码
            }

            // Reverse-geocoding results and errors from the location helper are left unhandled;
            // the address comes from fetchUserAddress instead.
            @Override
            public void onRegeocodeResult(RegeocodeResult regeocode, String poiName) {

            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    private void initView() {
        // Binds every view field and builds the time picker; this has to run before initData,
        // which writes getTimeView, and before bindListeners, which sets the listeners on these
        // fields.
        bizNameView = findViewById(R.id.tv_bussiness_name);
        bizPhoneView = findViewById(R.id.tv_bussiness_phone);
        bizAddressView = findViewById(R.id.tv_bussiness_address);
        getTimeView = findViewById(R.id.tv_gettime);

        distanceView = findViewById(R.id.tv_distance);
        feeView = findViewById(R.id.tv_fee);
        needPayView = findViewById(R.id.tv_needpay);
        saveOrderView = findViewById(R.id.tv_save_order);
        confirmView = findViewById(R.id.tv_confirm);
        symbol1View = findViewById(R.id.sysbol_1);
        symbol2View = findViewById(R.id.tv_sysbol_2);
        weightView = findViewById(R.id.tv_wb);
        setObjectLayout = findViewById(R.id.ll_set_object);
        receiveAddressView = findViewById(R.id.tv_receive_address);
        receiveNameView = findViewById(R.id.tv_receive_name);
        receivePhoneView = findViewById(R.id.tv_receive_phone);

        contentEdit = findViewById(R.id.et_content);
        getTimeLayout = findViewById(R.id.ll_gettime);
        backLayout = findViewById(R.id.btn_back);
        defaultAddressLayout = findViewById(R.id.ll_default);
        feeLayout = findViewById(R.id.ll_fee);
        couponLayout = findViewById(R.id.ll_coupon);
        couponView = findViewById(R.id.tv_coupon);
        priceDetailView = findViewById(R.id.tv_price_detail);
        estimateView = findViewById(R.id.tv_estimate);
        takePhotoLayout = findViewById(R.id.rl_take_photo);
        photoImage1 = findViewById(R.id.img_1);
        photoImage2 = findViewById(R.id.img_2);
        photoImage3 = findViewById(R.id.img_3);
        delPhoto1View = findViewById(R.id.del_1);
        delPhoto2View = findViewById(R.id.del_2);
        delPhoto3View = findViewById(R.id.del_3);
        receivePhotoLayout = findViewById(R.id.ll_receive_photo);

        TimeLoopPickDialog.Builder builder = new TimeLoopPickDialog.Builder(this);//日期时分选择器 自定义布局
        builder.setTimeListener(new InfoCallback() {
            @Override
            public void onInfo(String today, String hour, String minute) {
                // On a pick, serviceTime gets the calendar date computed by formatServiceTime plus
                // hour:minute, while the label shows the picker's own day label; the date part is
                // empty whenever formatServiceTime rejects the choice.
                String serviceDate = formatServiceTime(today, hour, minute);
                serviceTime = serviceDate + " " + hour + ":" + minute;
                getTimeView.setText(today + "  " + hour + ":" + minute);
                // Hides the first marker once a time has been chosen.
                symbol1View.setVisibility(View.GONE);
            }
        });

        timeLoopDialog = builder.create();
    }

    private boolean isLightColor(@ColorInt int color) {
        // Luminance runs from 0 to 1; white gives 1.0 and counts as light, black gives 0 and does
        // not.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * 获取照片角度
     */
    private static int readPicCurDegree(String path) {
        // Turns the EXIF orientation tag into clockwise degrees; mirrored orientations, a missing
        // tag and an unreadable file all give 0, so the image is left as it is.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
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

    /*
     * 旋转图片
     * @param angle
     * @param bitmap
     * @return Bitmap
     */
    private static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        // The matrix rotates and createBitmap builds a new filtered bitmap; at 90 or 270 degrees
        // width and height swap, so a 1440x900 image becomes 900x1440, and at 0 the matrix is the
        // identity.
        matrix.postRotate(angle);
        Log.i("angle", "" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Recreates an empty file at the app's storage path so the camera writes the full capture
        // there; the field keeps the file for the request-23 result.
        photoFile = new File(StorageUtils.getFilePath(this, true, "icon") +
                "");
        if (photoFile.exists()) {
            photoFile.delete();
        }
        try {
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From API 24 a file URI can't be handed to another app, so a FileProvider content URI
        // with a read grant is used; older versions pass the file URI directly.
        if (Build.VERSION.SDK_INT < 24) {//小于7.0的运行版本
            photoUri = Uri.fromFile(photoFile);
            AppUtils.LogUtils.log(photoUri.getPath()+"");
        } else {
            photoUri = FileProvider.getUriForFile(this, "com.dalvera.user.fileprovider", photoFile);
            photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The capture returns under request code 23, with RESULT_OK when the camera wrote the
        // file.
        startActivityForResult(photoIntent, 23);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The goods, coupon and address branches test the result code alone, so they match
        // whatever request code started the screen; the camera, preview and gallery branches test
        // the request code together with RESULT_OK.
        if (resultCode == 2018 && data != null) {//物品信息
            // New goods data makes any chosen coupon stale, so the card goes back to "0" and the
            // price is fetched again with the new weight and volume.
            weight = data.getStringExtra("weight");
            bulk = data.getStringExtra("bulk");
            weightView.setText("" + weight + "" + bulk + "");
            cardId = "0";
            cardMoney = "0";
            couponView.setText("");
            couponView.setTextColor(Color.parseColor(""));
            // Reads the shop location from bizInfo, so this branch depends on loadBizInfo having
            // answered first.
            fetchPriceRange(bizInfo.biz_location, endLocation, weight, bulk, cardId);
        } else if (resultCode == 2015 && data != null) {//优惠券
            // A card id of "0" from the coupon screen means none was chosen; any other id sets
            // cardApplied so the price response below replaces the amount shown now with the
            // server's discount.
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
            fetchPriceRange(bizInfo.biz_location, endLocation, weight, bulk, cardId);
        } else if (resultCode == 2020 && data != null) {//选取收货地址后返回
            // A new receiver can change the distance and therefore the price, so the coupon is
            // cleared and the price fetched again with the new end location.
            endAddress = data.getStringExtra("selected_address");
            endLocation = data.getStringExtra("selected_location");
            endLinkman = data.getStringExtra("selected_name");
            endMobile = data.getStringExtra("selected_mobile");
            endSubAddress = data.getStringExtra("selected_sub_address");
            receivePhoneView.setText(endMobile);
            receiveNameView.setText(endLinkman);
            receiveAddressView.setText(endAddress);
            cardId = "0";
            cardMoney = "0";
            couponView.setText("");
            couponView.setTextColor(Color.parseColor(""));
            fetchPriceRange(bizInfo.biz_location, endLocation, weight, bulk, cardId);
            return;
        } else if (requestCode == 3003 && resultCode == 3004) {//跑腿费
            // The payable shown is price plus tip, for example 12.50 plus 3.0 shows "15.50"; with
            // no price yet only the tip is shown.
            rewardMoney = data.getDoubleExtra("money", 0);
            firstFee = DecimalFormatter.formatTwoDecimals("" + rewardMoney);

            if (priceValue != 0.0) {
                Double price = priceValue + rewardMoney;
                needPayView.setText(DecimalFormatter.formatTwoDecimals("" + price));
            } else {
                needPayView.setText(firstFee);
            }
            feeView.setText("" + firstFee);
        } else if (resultCode == 2028 && data!=null){
            endAddress = data.getStringExtra("selected_address");
            endLocation = data.getStringExtra("selected_location");
            endLinkman = data.getStringExtra("selected_name");
            endMobile = data.getStringExtra("selected_mobile");
            endSubAddress = data.getStringExtra("selected_sub_address");
            receivePhoneView.setText(endMobile);
            receiveNameView.setText(endLinkman);
            receiveAddressView.setText(endAddress+endSubAddress);
            cardId = "0";
            cardMoney = "0";
            couponView.setText("");
            couponView.setTextColor(Color.parseColor(""));
            fetchPriceRange(bizInfo.biz_location, endLocation, weight, bulk, cardId);
            return;
        }else if (requestCode == 23 && resultCode == RESULT_OK) {
            Intent i = new Intent(GalraNixCreateOrder.this, ActivityPhoto.class);
            // getPath of a FileProvider content URI is not a file path, so the real file path is
            // sent instead; on older versions the file URI's path works directly. Both go to
            // ActivityPhoto, whose result comes back under request 7.
            if (photoUri.getScheme() != null && "content".equalsIgnoreCase(photoUri.getScheme())) {
                i.putExtra("path", photoFile.getAbsolutePath());
            } else {
                i.putExtra("path", photoUri.getPath());
            }
            startActivityForResult(i, 7);
        } else if (requestCode == 7 && resultCode == RESULT_OK) {//拍照返回
            if (data != null) {
                String readPhotoPath = data.getStringExtra("path");
                // Decodes the image down-sampled to 1440 by 900 to limit memory, then turns it
                // upright by the EXIF angle.
                Bitmap btImage=BitmapUtils.decodeSampledBitmap(this,readPhotoPath, 1440f, 900f);//读取图片
                photoBitmap = rotaingImageView(readPicCurDegree(readPhotoPath),btImage);//旋转图片旋到正常视觉方向

                String imgPath = "data:image/png;base64," + BitmapEncoder.encodeBitmapToBase64(photoBitmap);
                //存下bitmap缓存
                localImagePath = BitmapUtils.saveBitmapToFile(this, photoBitmap);
                // photoCount picks the slot the new image goes into.
                addPhoto(localImagePath, photoBitmap, photoCount);
            }

        } else if (requestCode == 17 && resultCode == RESULT_OK) {//相册返回
            if (data != null) {
                // The gallery URI is resolved to a file path and sent through the same
                // ActivityPhoto step as camera shots, so both sources end in the request-7 branch.
                String path =  BitmapUtils.getPathFromUri(this,data.getData());
                Intent intent =new Intent(GalraNixCreateOrder.this, ActivityPhoto.class);

                intent.putExtra("path", path);
                startActivityForResult(intent, 7);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // One handler serves the page and the buttons of the photo and surcharge dialogs; each
        // case fills this intent as it needs.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back://返回
                finish();
                break;
            case R.id.ll_set_object://物品信息
                // The distance label is filled only by a price response that arrived while no tip
                // was set, so an empty label means no usable price yet; goods, tip, coupon, price
                // details and both submit buttons stop here with a toast.
                distanceText = distanceView.getText().toString().trim();
                if (distanceText.equals("") || distanceText.equals("")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                intent.setClass(this, SetObjectActivity.class);
                intent.putExtra("weight", weight);
                intent.putExtra("bulk", bulk);
                intent.putExtra("", 1);
                startActivityForResult(intent, 2018);//选择物品信息 结果
                break;
            case R.id.ll_fee:
                distanceText = distanceView.getText().toString().trim();
                if (distanceText.equals("")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                intent = new Intent(this, RewardActivity.class);
                // The fee screen gets zero for both amounts and answers request 3003 with result
                // 3004.
                intent.putExtra("mileageMoney", 0);
                intent.putExtra("moneys", 0);
                startActivityForResult(intent, 3003);
                break;
            case R.id.btn_pz://拍照
                photoDialog.dismiss();
                // Camera permission is checked before storage, each requested alone with code 6;
                // onRequestPermissionsResult does not call takePhoto, so the shot starts only on a
                // later tap.
                if (!PermissionDialog.hasPermission(GalraNixCreateOrder.this, Manifest.permission.CAMERA)) {
                    //申请拍照权限
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA}, 6);
                } else if (!PermissionDialog.hasPermission(GalraNixCreateOrder.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //申请存储权限
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                } else {
                    //拍照
                    takePhoto();
                }
                break;
            case R.id.btn_xc:
                photoDialog.dismiss();
                // Request code 7 falls to the default branch of onRequestPermissionsResult, so a
                // denial here gets no toast or dialog from this class.
                if (!PermissionDialog.hasPermission(GalraNixCreateOrder.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //无权限
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                } else {
                    //相册
                    choosePhoto();
                }
                break;
            case R.id.btn_qx:
                photoDialog.dismiss();
                break;
            case R.id.ll_gettime:
                // The isFinishing check keeps the picker from opening over an activity that is
                // already closing.
                if (!isFinishing()) {
                    timeLoopDialog.show();
                }
                break;
            case R.id.ll_coupon:
                distanceText = distanceView.getText().toString().trim();
                if (distanceText.equals("")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                // initPrice stays "0.00" until a price response arrives; the coupon screen
                // receives it as total_money and answers with result 2015.
                if (initPrice.equals("0.00")){
                    ToastUtils.showShortToast(this, "");
                    return;
                }

                intent.setClass(this, GalraNixMyCouponActivity.class);
                intent.putExtra("total_money", initPrice);
                intent.putExtra("type","2");
                startActivityForResult(intent, 2015);
                break;
            case R.id.img_1:
                intent.setClass(this, PhotoPreView.class);
                intent.putExtra("photo", photoPath1);
                startActivity(intent);
                break;
            case R.id.img_2:
                intent.setClass(this, PhotoPreView.class);
                intent.putExtra("photo", photoPath2);
                startActivity(intent);
                break;
            case R.id.img_3:
                intent.setClass(this, PhotoPreView.class);
                intent.putExtra("photo", photoPath3);
                startActivity(intent);
                break;
            case R.id.del_1:
                // Deleting photo 1 sets the next-slot pointer back to 1 from any filled state,
                // since 2-1, 3-2 and 4-3 all give 1, so the next photo refills slot 1.
                if (photoCount == 2) {
                    photoCount -= 1;
                } else if (photoCount == 3) {
                    photoCount -= 2;
                } else if (photoCount == 4) {
                    photoCount -= 3;
                }

                photoImage1.setVisibility(View.GONE);
                delPhoto1View.setVisibility(View.GONE);
                // The first id is taken to be photo 1's, which matches while ids sit in slot
                // order.
                if (imgList.size() > 0) {
                    imgList.remove(0);
                }
                if (imgList.size() == 0) {
                    receivePhotoLayout.setVisibility(View.GONE);
                }
                Log.e("GalraNixCreateOrder", "imgList: " + imgList);
                break;
            case R.id.del_2:
                if (photoCount == 3) {
                    photoCount -= 1;
                } else if (photoCount == 4) {
                    photoCount -= 2;
                }

                photoImage2.setVisibility(View.GONE);
                delPhoto2View.setVisibility(View.GONE);

                // Which index is photo 2's depends on earlier deletes: with three ids it is index
                // 1; with two it is index 1 after photo 3 went (flag set) and index 0 after photo
                // 1 went. For example [a,b,c], delete 3 gives [a,b] and sets the flag, then delete
                // 2 removes b and leaves [a].
                if (imgList.size() == 1) {
                    imgList.remove(0);
                } else if (imgList.size() == 2) {
                    if (lastImageRemoved) {
                        imgList.remove(1);
                        lastImageRemoved = false;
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
            case R.id.del_3:
                // Only a full set, pointer 4, rewinds to 3; any other pointer is left as it is.
                if (photoCount == 4) {
                    photoCount -= 1;
                }
                // Records that the last of three ids is about to go, for the photo-2 delete above.
                if (imgList.size() == 3) {
                    lastImageRemoved = true;
                }
                photoImage3.setVisibility(View.GONE);
                delPhoto3View.setVisibility(View.GONE);
                if (imgList.size() > 0) {
                    imgList.remove(imgList.size() - 1);
                }
                if (imgList.size() == 0) {
                    receivePhotoLayout.setVisibility(View.GONE);
                }
                Log.e("GalraNixCreateOrder", "imgList: " + imgList);
                break;
            case R.id.premium_btn_no:
                premiumDialog.dismiss();
                break;
            case R.id.ll_default:
                intent.setClass(this, EditAddressActivity.class);
                startActivityForResult(intent,2028);
                break;
            case R.id.premium_btn_yes://立即下单
                //继续下单
                premiumDialog.dismiss();
                if (submitAction == 1) {//保存订单
                    saveOrder();
                } else {//确定下单
                    createOrder();
                }
                break;
            case R.id.rl_take_photo://拍照
                // photoCount above 3 means all three slots are filled.
                if (photoCount > 3) {
                    ToastUtils.showShortToast(this, "只能上传3张图片");
                    return;
                }
                // Only camera permission is needed to open the chooser; its three buttons are
                // pointed at this handler each time it is shown.
                if (!PermissionDialog.hasPermission(GalraNixCreateOrder.this, Manifest.permission.CAMERA)) {
                    //申请拍照权限
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA}, 6);
                } else {
                    photoDialog.show();
                    photoDialog.cancelButton.setOnClickListener(this);
                    photoDialog.takePhotoButton.setOnClickListener(this);
                    photoDialog.albumButton.setOnClickListener(this);
                }
                break;

            case R.id.tv_price_detail:
                if (distanceView.getText().toString().trim().equals("")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                // The details screen gets the same route, goods, coupon and tip values that the
                // price request uses.
                intent.setClass(this, PriceDetailActivity.class);
                intent.putExtra("start_location", startLocation);
                intent.putExtra("end_location", endLocation);
                intent.putExtra("weight", weight);
                intent.putExtra("bulkd", bulk);
                intent.putExtra("card_id", cardId);
                intent.putExtra("", rewardMoney + "");
                intent.putExtra("card_money", cardMoney);
                intent.putExtra("order_type", "138");
                startActivity(intent);
                break;
            case R.id.tv_save_order://保存订单
                // submitAction is set before the checks so that a later surcharge confirmation
                // repeats saving.
                submitAction = 1;
                distanceText = distanceView.getText().toString().trim();
                if (distanceText.equals("") || distanceText.equals("")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                // An empty description falls back to the shop's tag_name.
                if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    content = contentEdit.getText().toString().trim();
                }else {
                    content = bizInfo.tag_name;
                }
                // The remaining checks, a repeated quick tap, a price still at "0.00" and an empty
                // time, each stop with a toast before anything is sent.
                if (ClickFilter.isFastClick()){
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                if (serviceFee.equals("0.00")){
                    ToastUtils.showShortToast(this, "订单金额不能为0");
                    return;
                }
                if (serviceTime.equals("")){
                    ToastUtils.showShortToast(this, "请选择收货时间");
                    return;
                }
                saveOrder();
                break;
            case R.id.tv_confirm://确认下单
                // Marks the confirm path, so the surcharge dialog repeats createOrder rather than
                // saveOrder.
                submitAction = 2;
                distanceText = distanceView.getText().toString().trim();
                if (distanceText.equals("")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    content = contentEdit.getText().toString().trim();
                }else {
                    content = bizInfo.tag_name;
                }
                if (ClickFilter.isFastClick()){
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                if (serviceFee.equals("0.00")){
                    ToastUtils.showShortToast(this, "订单金额不能为0");
                    return;
                }
                if (serviceTime.equals("")){
                    ToastUtils.showShortToast(this, "请选择收货时间");
                    return;
                }
                createOrder();
                break;
            case R.id.tv_receive_name:
            case R.id.tv_receive_address://收货地址
                // Both receiver texts open the address screen prefilled with the current receiver;
                // it answers with result 2028, handled like the default-address path.
                intent.setClass(this, SmartAddressActivity.class);
                intent.putExtra("selected_name", endLinkman);
                intent.putExtra("selected_mobile",endMobile);
                intent.putExtra("selected_address", endAddress);
                intent.putExtra("selected_sub_address", endSubAddress);
                intent.putExtra("selected_location", endLocation);
                startActivityForResult(intent,2028);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before initData writes the time label and starts the shop and location
        // requests; bindListeners then creates the surcharge dialog and upload helper and starts
        // loading the copied order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_send_create_order_new);
        setStatusBar(getResources().getColor(R.color.white));
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        // Swipe-back is tracked from the left edge only.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        initView();
        initData();
        bindListeners();//设置监听事件
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates so that fixes no longer reach the callback once the page is gone.
        locationUtils.stopLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only code 6 is handled: a denial for which a rationale may be shown gives a toast, while
        // a denial without one, usually after "don't ask again", opens PermissionDialog's dialog;
        // a grant does nothing further here.
        switch (requestCode) {
            case 6:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permissions[0])) {
                        ToastUtils.showShortToast(this, "");
                    } else {
                        PermissionDialog.showPermissionDialog(this);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    protected void setStatusBar(@ColorInt int color) {
        // Before API 23 the window is left as it is; from then on the bar draws its own background
        // in the given color, and a light color switches the bar to dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);
            if (isLightColor(color)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // Clearing the flags gives light icons for a dark bar color.
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    /**
     * 加载订单副本
     */
    private void loadOrderCopy(String orderNumber) {

        // Loads the order named by the order_no extra and prefills receiver, goods, goods prices,
        // description and tip; the coupon is reset to "0". Fields are filled only when code is
        // "0", and other codes are passed over without a toast.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderNumber);
        String url = ApiConfig.apiV1 + "order/copy-order";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (code.equals("0")) {
                        copiedOrder = JSON.parseObject(data.toString(), HelpSendOrderTaskBean.class);
                        endLinkman = copiedOrder.end_linkman;
                        endLocation = copiedOrder.end_location;
                        endAddress = copiedOrder.end_address;
                        endMobile = copiedOrder.end_mobile;
                        weight = copiedOrder.order_weight;
                        bulk = copiedOrder.order_bulkd;
                        weightPrice = copiedOrder.order_weight_price;
                        bulkPrice = copiedOrder.order_bulkd_price;
                        cardId = "0";
                        firstFee = copiedOrder.first_fee;

                        receiveNameView.setText(endLinkman);
                        receiveAddressView.setText(endAddress);
                        receivePhoneView.setText(endMobile);
                        contentEdit.setText(copiedOrder.content);
                        // The goods label is written only when both weight and volume came back in
                        // the copy.
                        if (weight != null && bulk != null) {
                            weightView.setText("" + weight + "" + bulk + "");
                        }

                        // A tip of "0.00" leaves the fee label as it was.
                        if (!firstFee.equals("0.00")){
                            feeView.setText("" + firstFee);
                        }

                        // Without the shop's info yet, loadBizInfo fetches the price once it comes.
                        if (bizInfo != null) {
                            fetchPriceRange(bizInfo.biz_location, endLocation, weight, bulk, cardId);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showShortToast(GalraNixCreateOrder.this, errorMsg);
            }
        });

    }

    /*
     *逆地址编码
     * @param locationInfo
     */
    public void fetchUserAddress(String locationInfo) {
        // Asks the server to reverse-geocode the position; on code "0" only the first entry's
        // formatted_address is kept, and submits send it as user_address.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("location", locationInfo);
        String url = ApiConfig.apiV1 + "user/get-regeo";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    if (code.equals("0")) {
                        JSONObject dataObject = dataArray.optJSONObject(0);
                        JSONObject addressComponent = dataObject.optJSONObject("addressComponent");
                        userAddress = dataObject.optString("formatted_address");
                    } else {
                        ToastUtils.showShortToast(GalraNixCreateOrder.this, message);
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showShortToast(GalraNixCreateOrder.this, errorMsg);
            }
        });
    }

    @Override
    public void onFailure(String message) {
        // Shows any non-empty message and closes the progress dialog that addPhoto or
        // onJsonSuccess opens before an upload, so a failed upload does not leave the page
        // covered.
        if (!message.equals("")) {
            ToastUtils.showShortToast(getApplicationContext(), message);
        }
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    private void createOrder() {

        // Sends the full order to create20; on success the returned id and payable amount go to
        // createAllOrders for the second step. Shop fields are read from bizInfo, so this needs
        // loadBizInfo to have answered.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "2.3");
        params.put("city_name", bizInfo.city_name);
        params.put("order_from", "1");
        params.put("content", content);
        params.put("service_time", serviceTime);
        params.put("user_mobile", AppUtils.PrefsHelper.getString("mobile", ""));
        params.put("user_location",userLocation);
        params.put("user_address",userAddress);

        //商家信息
        params.put("start_linkman", bizInfo.biz_name);
        params.put("start_location", startLocation);
        params.put("start_address", bizInfo.biz_address);
        params.put("start_sub_address", bizInfo.biz_address_ext);
        params.put("start_mobile", bizInfo.biz_mobile);

        //收货信息
        params.put("end_linkman", endLinkman);
        params.put("end_location", endLocation);
        params.put("end_address", endAddress);
        params.put("end_sub_address", endSubAddress);
        params.put("end_mobile", endMobile);

        //物品信息
        params.put("weight", weight);
        params.put("bulkd", bulk);
        params.put("weight_price", weightPrice);
        params.put("bulkd_price", bulkPrice);

        //优惠券
        params.put("card_id", cardId);
        params.put("first_fee", firstFee);
        params.put("card_content", "");
        params.put("service_price", serviceFee);
        // Each id ends in a comma, so joining and dropping the last character gives a comma list:
        // ["12,","15,"] becomes "12,15," and then "12,15"; with no photos the value is "".
        orderImgIds = "";
        for (int i = 0; i < imgList.size(); i++) {
            orderImgIds += imgList.get(i);
        }
        if (orderImgIds.length() > 0) {
            orderImgIds = orderImgIds.substring(0, orderImgIds.length() - 1);
        }
        params.put("order_img_ids", orderImgIds);

        String url = ApiConfig.apiV1 + "extra-order/create20";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Code "0" means the order was created but not yet confirmed; createAllOrders
                    // finishes it.
                    if (code.equals("0")) {
                        JSONObject jsonObject1 = new JSONObject(response);

                        createdOrder = JSON.parseObject(jsonObject1.optString("data"), CreateGalraNixOrder.class);
                        orderId = createdOrder.order_id;
                        amountPayable = createdOrder.amount_payable;
                        createAllOrders(orderId, amountPayable);
                    } else if (code.equals("64019")){
                        premiumDialog.show();
                        premiumDialog.orderPriceText.setText("" + data.optString("amount_payable_oldsum"));
                        premiumDialog.premiumPriceText.setText("" + data.optString("difference_price"));
                        premiumDialog.needPayPriceText.setText("" + data.optString("amount_payable_newsum"));
                        premiumDialog.weatherText.setText(data.optString("premium_typeid_text"));
                        fetchPriceRange(bizInfo.biz_location, endLocation, weight, bulk, cardId);
                    }else {
                        // Any other code sends url, params and response to the error-log upload,
                        // then shows the server's message.
                        DeviceUtils.uploadErrorLog(url,params.toString(),response);
                        ToastUtils.showShortToast(GalraNixCreateOrder.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showShortToast(GalraNixCreateOrder.this, "");
            }
        });

    }

    private void loadBizInfo() {

        // Fetches the shop's details; name, phone and address fill the labels, and biz_location
        // becomes startLocation, the route start for prices and submits.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        String url = ApiConfig.apiV1 + "biz-send/get-biz-info";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    bizInfo = JSON.parseObject(jsonObject.optString("data"), GalraNixBussinessInfo.class);

                    // Each value replaces its "" default only when it is non-empty; the address
                    // extension is appended with no separator.
                    if (bizInfo.biz_name != null && !bizInfo.biz_name.equals("")) {
                        bizName = bizInfo.biz_name;
                    }
                    if (bizInfo.biz_mobile != null && !bizInfo.biz_mobile.equals("")) {
                        bizMobile = bizInfo.biz_mobile;
                    }
                    if (bizInfo.biz_address != null && !bizInfo.biz_address.equals("")) {
                        bizAddress = bizInfo.biz_address;
                    }
                    if (bizInfo.biz_address_ext != null && !bizInfo.biz_address_ext.equals("")) {
                        bizAddress += bizInfo.biz_address_ext;
                    }
                    bizNameView.setText(bizName + "   " + bizMobile);
                    bizAddressView.setText(bizAddress);
                    startLocation = bizInfo.biz_location;
                    // copiedOrder is non-null only if the copy request already answered, and that
                    // request skipped pricing while bizInfo was null, so the price is fetched
                    // here; without a copy, pricing waits until goods or a receiver are chosen.
                    if (copiedOrder != null) {
                        fetchPriceRange(bizInfo.biz_location, endLocation, weight, bulk, cardId);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showShortToast(GalraNixCreateOrder.this, errorMsg);
            }
        });

    }

    private void bindListeners() {
        // Sets the listeners on the page's clickable views; the photo dialog's buttons are set
        // separately each time it opens.
        confirmView.setOnClickListener(this);
        saveOrderView.setOnClickListener(this);
        setObjectLayout.setOnClickListener(this);
        getTimeLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        defaultAddressLayout.setOnClickListener(this);
        feeLayout.setOnClickListener(this);
        receiveNameView.setOnClickListener(this);
        receiveAddressView.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        delPhoto1View.setOnClickListener(this);
        delPhoto2View.setOnClickListener(this);
        delPhoto3View.setOnClickListener(this);
        photoImage1.setOnClickListener(this);
        photoImage2.setOnClickListener(this);
        photoImage3.setOnClickListener(this);
        priceDetailView.setOnClickListener(this);

        // The surcharge dialog must exist before any create or save response with code 64019
        // arrives.
        premiumDialog = new PremiumPriceDialog(this);
        premiumDialog.noText.setOnClickListener(this);
        premiumDialog.yesText.setOnClickListener(this);
        // order_no from the starting intent is passed as it is, even when the extra is absent.
        orderNo = getIntent().getStringExtra("order_no");
        loadOrderCopy(orderNo);

        // The upload helper is given this activity, whose JsonCallback methods handle credentials,
        // upload results and failures.
        ossUploader = new OssUploader(this);
    }

    private void saveOrder() {
        // Same endpoint and fields as createOrder plus terrace_money, a Double, which is why the
        // map is raw; success ends here by opening the order list instead of calling
        // createAllOrders.
        HashMap params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "2.3");
        params.put("city_name", bizInfo.city_name);
        params.put("order_from", "1");
        params.put("content", content);
        params.put("service_time", serviceTime);
        params.put("user_mobile", AppUtils.PrefsHelper.getString("mobile", ""));
        params.put("user_location",userLocation);
        params.put("user_address",userAddress);

        //商家信息
        params.put("start_linkman", bizInfo.biz_name);
        params.put("start_location", startLocation);
        params.put("start_address", bizInfo.biz_address);
        params.put("start_sub_address", bizInfo.biz_address_ext);
        params.put("start_mobile", bizInfo.biz_mobile);

        //收货信息
        params.put("end_linkman", endLinkman);
        params.put("end_location", endLocation);
        params.put("end_address", endAddress);
        params.put("end_sub_address", endSubAddress);
        params.put("end_mobile", endMobile);

        //物品信息
        params.put("weight", weight);
        params.put("bulkd", bulk);
        params.put("weight_price", weightPrice);
        params.put("bulkd_price", bulkPrice);

        //优惠券
        params.put("card_id", cardId);
        params.put("first_fee", firstFee);
        params.put("card_content", "");
        params.put("service_price", serviceFee);
        orderImgIds = "";
        for (int i = 0; i < imgList.size(); i++) {
            orderImgIds += imgList.get(i);
        }
        if (orderImgIds.length() > 0) {
            orderImgIds = orderImgIds.substring(0, orderImgIds.length() - 1);
        }
        Log.e("GalraNixCreateOrder", "order_img_ids: " + orderImgIds);
        params.put("order_img_ids", orderImgIds);
        // terraceMoney comes from the last price response.
        params.put("terrace_money", terraceMoney);

        String url = ApiConfig.apiV1 + "extra-order/create20";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Saving needs no second request; the page opens the order list and closes
                    // itself.
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(GalraNixCreateOrder.this, "保存订单成功");
                        Intent intent = new Intent(GalraNixCreateOrder.this, GalraNixOrderActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (code.equals("64019")){
                        // Same surcharge handling as in createOrder; the dialog's confirm repeats
                        // saveOrder because submitAction is 1.
                        premiumDialog.show();
                        premiumDialog.orderPriceText.setText("" + data.optString("amount_payable_oldsum"));
                        premiumDialog.premiumPriceText.setText("" + data.optString("difference_price"));
                        premiumDialog.needPayPriceText.setText("" + data.optString("amount_payable_newsum"));
                        premiumDialog.weatherText.setText(data.optString("premium_typeid_text"));
                        fetchPriceRange(bizInfo.biz_location, endLocation, weight, bulk, cardId);
                    }else {
                        DeviceUtils.uploadErrorLog(url,params.toString(),response);
                        ToastUtils.showShortToast(GalraNixCreateOrder.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showShortToast(GalraNixCreateOrder.this, "");
            }
        });
    }

    /*
     * 获取临时凭证后，初始化OSS
     */
    @Override
    public void onJsonSuccess(final JSONObject json) {
        // Handles the temporary-credential response by first closing any progress dialog left from
        // the request.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // The provider reads the key id, secret, token and expiry from json's data every time the
        // SDK asks for a token, and returns null if that read throws.
        credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                // 从服务端返回的数据中读取临时凭证
                try {
                    JSONObject jsonObjectData = json.optJSONObject("data");
                    accessKeyId = jsonObjectData.optString("AccessKeyId");
                    accessKeySecret = jsonObjectData.optString("AccessKeySecret");
                    securityToken = jsonObjectData.optString("SecurityToken");
                    expiration = jsonObjectData.optString("Expiration");
                    return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                } catch (Exception xx) {
                    xx.printStackTrace();
                }
                return null;
            }
        };
        // credentialProvider was assigned just above, so this block runs on every call.
        if (credentialProvider != null) {
            clientConfig = new ClientConfiguration();
            // The client uses 50-second connection and socket timeouts, at most 5 concurrent
            // requests and 3 retries on error.
            clientConfig.setConnectionTimeout(50 * 1000);
            clientConfig.setSocketTimeout(50 * 1000);
            clientConfig.setMaxConcurrentRequest(5);
            clientConfig.setMaxErrorRetry(3);
            OSSLog.enableLog();
            ossClient = new OSSClient(getApplicationContext(), ossEndpoint, credentialProvider, clientConfig);
            // ossReady set by addPhoto means a photo is waiting for this client, so it is uploaded
            // now from localImagePath behind a progress dialog.
            if (ossReady) {
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                ossUploader.upload(ossClient, ossDir, uploadKey, localImagePath);
            }
            ossReady = true;
        }

    }

    /*
     * 图片上传结果
     */
    @Override
    public void onJsonResult(JSONObject json) {
        // An upload finished: its id from data is appended with the trailing comma that
        // createOrder and saveOrder strip when joining.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        uploadedImageId = json.optString("data");
        imgList.add(uploadedImageId + ",");//订单上传的图片id
        Log.e("GalraNixCreateOrder", "imgList: " + imgList);
    }

    @Override
    public void onMessage(String json) {
    }

    private String formatServiceTime(String today, String hour, String minute) {//格式化选择后的服务时间
        // 根据所选日期计算服务日期
        int dayIndex;
        // dayIndex 0, 1 and 2 choose an offset of zero, one or two days from now; any other label
        // keeps -1 and leaves the date empty.
        int hashCode = today.hashCode();
        if (hashCode == 648095 && today.equals("")) {
            dayIndex = 0;
        } else if (hashCode == 832731 && today.equals("")) {
            dayIndex = 1;
        } else if (hashCode == 689883 && today.equals("")) {
            dayIndex = 2;
        } else {
            dayIndex = -1;
        }
        String serviceDate = "";
        switch (dayIndex) {
            case 0:
                String nowDate = AppUtils.formatDate(System.currentTimeMillis());
                //比较时间
                Calendar mCalendar = Calendar.getInstance();
                int pickHour = Integer.parseInt(hour);
                int pickMinute = Integer.parseInt(minute);
                int currentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = mCalendar.get(Calendar.MINUTE);
                // For today, a time not after the current minute returns "" before anything is
                // stored: at 14:30, picking 14:30 or 14:10 gives "", while 14:31 gives today's
                // date.
                if (currentHour > pickHour) {
                    return serviceDate;
                } else if (currentHour == pickHour) {
                    if (currentMinute >= pickMinute) {
                        return serviceDate;
                    }
                }
                serviceDate = nowDate;
                break;
            case 1:
                // 86,400,000 ms is one day; twice that, 172,800,000, still fits in an int.
                serviceDate = AppUtils.formatDate(System.currentTimeMillis() + 86400000);
                break;
            case 2:
                serviceDate = AppUtils.formatDate(System.currentTimeMillis() + 86400000 * 2);
                break;
        }
        // Stores the full date and time with ":00" seconds under order_time; this is skipped when
        // a time for today was rejected above.
        AppUtils.PrefsHelper.putString("order_time", serviceDate + " " + hour + ":" + minute + ":00");
        return serviceDate;
    }

    private void createAllOrders(String orderId, String amountPayable) {

        // Second step after create20: sends the new order id as order_data together with its
        // payable total to create-all20.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_data", orderId);
        params.put("order_amount_total", amountPayable);
        params.put("order_from", "1");
        params.put("api_version", "2.2");
        String url = ApiConfig.apiV1 + "extra-order/create-all20";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // On "0" it posts event 2016 on the default EventBus, opens the order list and
                    // closes the page.
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(GalraNixCreateOrder.this, "");
                        EventBus.getDefault().post(new MessageEvent(2016));
                        Intent intent = new Intent(GalraNixCreateOrder.this, GalraNixOrderActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (code.equals("64011")){
                        ToastUtils.showShortToast(GalraNixCreateOrder.this, message);
                        finish();
                    }else {
                        DeviceUtils.uploadErrorLog(url,params.toString(),response);
                        ToastUtils.showShortToast(GalraNixCreateOrder.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showShortToast(GalraNixCreateOrder.this, errorMsg);
            }
        });
    }

    private void fetchPriceRange(String bizLocation, String endLocation, String weight, String bulk, String cardId) {

        // Asks get-range20 for the price of the current route, goods and coupon, and spreads the
        // answer over the page: goods prices, the estimate text, priceValue, terraceMoney,
        // serviceFee, initPrice and, after a coupon pick, cardMoney.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "2.3");
        params.put("start_location", bizLocation);
        params.put("end_location", endLocation);
        params.put("weight",weight);
        params.put("bulkd",bulk);
        params.put("card_id", cardId);
        String url = ApiConfig.apiV1 + "extra-order/get-range20";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject jsonObject1 = new JSONObject(response);

                        rangeBean = JSON.parseObject(jsonObject1.optString("data"), GetRangeBean.class);
                        bulkPrice = rangeBean.getBulkd_price();
                        weightPrice = rangeBean.getWeight_price();
                        estimateView.setText("" + rangeBean.min_time_text + "");
                        // With a tip set, the payable shown is price plus tip, so 20.00 plus 5.0
                        // shows "25.00" and the distance label is not refreshed; without a tip,
                        // the distance label and the raw price text are shown.
                        if (rewardMoney != 0.0) {
                            priceValue = Double.parseDouble(rangeBean.getPrice());
                            Double price = priceValue + rewardMoney;

                            needPayView.setText(DecimalFormatter.formatTwoDecimals("" + price));
                        } else {
                            priceValue = Double.parseDouble(rangeBean.getPrice());
                            distanceView.setText(rangeBean.getDistance_text());
                            needPayView.setText(rangeBean.getPrice());
                        }
                        terraceMoney = Double.parseDouble(rangeBean.getTerrace_money());
                        // serviceFee takes the price as text, so a price of "0.00" keeps both
                        // submit buttons refused.
                        serviceFee = rangeBean.getPrice();
                        initPrice = rangeBean.getInit_price();
                        String card_price = rangeBean.getCard_price();
                        // Only right after a coupon pick does the server's card_price replace the
                        // amount shown; the flag is then cleared so later price responses leave it
                        // alone.
                        if (cardApplied) {
                            cardMoney = card_price;
                            couponView.setText("" + cardMoney+ "");
                            cardApplied = false;
                        }

                    }else {
                        DeviceUtils.uploadErrorLog(url,params.toString(),response);
                        ToastUtils.showShortToast(GalraNixCreateOrder.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    private void addPhoto(String path, Bitmap bitmap, int photoCount) {
        // Shows the photo strip, then refuses a fourth id before any slot changes.
        receivePhotoLayout.setVisibility(View.VISIBLE);
        Log.e("GalraNixCreateOrder", "imgList.size: " + imgList.size());
        if (imgList.size() == 3) {
            ToastUtils.showShortToast(GalraNixCreateOrder.this, "只能上传3张图片");
            return;
        }
        // The photoCount parameter hides the field: the chosen slot is filled, the copy increased,
        // and the line below writes it back, so filling slot 2 sets the field to 3.
        if (photoCount == 1) {
            photoImage1.setVisibility(View.VISIBLE);
            delPhoto1View.setVisibility(View.VISIBLE);
            photoImage1.setImageBitmap(bitmap);
            photoCount += 1;
            photoPath1 = path;

        } else if (photoCount == 2) {
            photoImage2.setVisibility(View.VISIBLE);
            delPhoto2View.setVisibility(View.VISIBLE);
            photoImage2.setImageBitmap(bitmap);
            photoCount += 1;
            photoPath2 = path;

        } else if (photoCount == 3) {
            photoImage3.setVisibility(View.VISIBLE);
            delPhoto3View.setVisibility(View.VISIBLE);
            photoImage3.setImageBitmap(bitmap);
            photoCount += 1;
            photoPath3 = path;

        }
        this.photoCount = photoCount;
        //上传
        uploadKey = ossUploader.buildObjectKey(path);
        if (ossClient != null) {
            Buffer_CircleDialog.showProgressWithTouch(GalraNixCreateOrder.this, "", true, false, null);
            ossUploader.upload(ossClient, ossDir, uploadKey, path);
        } else {
            ossReady = true;
            ossUploader.requestToken();
        }

    }
}
