/*
 * Lets a user build a batch of orders, each from a photo or from pasted text, and submit them
 * together. A photo comes from the camera or the gallery, is compressed and turned upright in
 * compressPhoto, and then opens a draft in showPhoto. Pasted text opens a draft through the copy
 * dialog in onClick. addOrder moves the open draft into orderList, which backs the RecyclerView,
 * and the fields orderNum, isCopyOrder, isEditMode and editIndex carry draft state between these
 * callbacks. On confirm, the open draft is appended and OssImageUploader uploads the images, then
 * reports back through setUploadComplete. setUploadComplete runs createOrder once, guarded by
 * orderSubmitted. On success a dialog counts down and then opens the order index screen.
 */
package com.dalvera.user.activity.majorclient.order;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.dalvera.user.activity.Html_Text_Activity;
import com.dalvera.user.activity.majorclient.MajorRechargeActivity;
import com.dalvera.user.adapter.OneKeyOrderAdapter;
import com.dalvera.user.bean.BizOneKeyOrderBean;
import com.dalvera.user.bean.MajorUserInfo;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.BizCopyDialog;
import com.dalvera.user.customizedialog.GalraNixDemoDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OneKeySuccessDialog;
import com.dalvera.user.customizedialog.SelectPhotoDialog;
import com.dalvera.user.mvp.view.UploadView;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.BitmapUtils;
import com.dalvera.user.utils.ClickFilter;
import com.dalvera.user.utils.OssUploader;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.StorageUtils;
import com.dalvera.user.utils.ToastUtils;
import com.google.gson.Gson;

import app.callback.JsonCallback;
import app.callback.LocationCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.presenter.OssImageUploader;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * The adapter calls back through onDeleteClick and onPhotoClick. etContent reports through the
 * TextWatcher and focus methods. The credential response arrives in onJsonSuccess or onFailure,
 * and the image uploader reports through showUploadError and setUploadComplete.
 */
public class MajorOneKeyActivity extends AppCompatActivity implements View.OnClickListener,
        JsonCallback, OneKeyOrderAdapter.OnOneKeyDeleteClickListener, TextWatcher, View.OnFocusChangeListener,
        OneKeyOrderAdapter.OnOneKeyPhotoClickListener, UploadView {

    /**
     * This panel is visible while a draft is open. Tapping it runs addOrder, which hides it again.
     */
    @BindView(R.id.rl_add_order)
    RelativeLayout rlAddOrder;// 订单类型编辑模块---添加订单
    @BindView(R.id.img_delete)
    ImageView imgDelete;//删除订单
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;//订单编辑模块
    @BindView(R.id.tv_photo_rule)
    TextView tvPhotoRule;//"拍照下单规则"
    @BindView(R.id.tv_order_addnum)
    TextView tvOrderAddnum;//"添加订单1"
    /**
     * The layout manager is kept as a field because showPhoto needs findFirstVisibleItemPosition
     * to turn editIndex into a child index of the RecyclerView.
     */
    private LinearLayoutManager layoutManager;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;//拍照订单列表
    @BindView(R.id.tv_need_order)
    TextView tvNeedOrder; //需要下单多少单
    @BindView(R.id.tv_order_num)
    TextView tvOrderNum;
    @BindView(R.id.tv_recharge)
    TextView tvRecharge;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    /**
     * ossClient is built in onJsonSuccess from a federation credential provider and the
     * configuration below.
     */
    private OSS ossClient = null;
    private File imageFile = null;
    private OSSCredentialProvider credentialProvider = null;
    private ClientConfiguration ossConfig = null;
    private String ossBucketName = "";
    private String ossEndpoint = "oss-cn-shenzhen.aliyuncs.com";
    /**
     * imagePath is the path of the last compressed photo, set in compressPhoto. addOrder and
     * addOrderItem store it as img_src, and edit mode writes it into the edited order.
     */
    private String imagePath = "";
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;
    /**
     * On the first onJsonSuccess call this flag is false, so that call only builds the client and
     * then sets the flag. Each later call also uploads imagePath through photoHelper.
     */
    private boolean ossReady = false;
    private String ossObjectDir = "";
    private RelativeLayout rlCopy;
    private RelativeLayout rlPhoto;
    private RelativeLayout rlPhotoInfo;
    private RelativeLayout rlCopyInfo;
    private RelativeLayout rlPhotoCopy;

    /**
     * "0" means no uploaded image id. It is reset after each add and each delete of a draft, and
     * onJsonResult replaces it with the id returned by the server.
     */
    private String orderImgId = "0";//默认为0
    @BindView(R.id.img_photo)
    ImageView imgPhoto;
    @BindView(R.id.img_demo)
    ImageView imgDemo;
    @BindView(R.id.ll_photo_copy)
    LinearLayout llPhotocopy;
    private EditText etReceiveInfo;
    private EditText etReceivePhone;
    private RelativeLayout rlReceivePhone;
    /**
     * These are the orders already added to the batch. After each add or delete, their order_num
     * fields are renumbered 1..n in list order.
     */
    private List<BizOneKeyOrderBean> orderList;
    private String cityName;
    private AMapLocationUtils locationUtils;
    private String userLocation;
    /**
     * createOrder rebuilds this list of per-order JSON strings on every submission.
     */
    private List<String> orderItemJsons;
    /**
     * Set by loadBalance and capped at 10. It stays 0 until that response arrives, so the balance
     * checks in confirm and addOrder reject any orderNum of 1 or more until then.
     */
    private int maxOrderNum;
    /**
     * This count includes the open draft: it is orderList.size() + 1 while a draft is open and
     * orderList.size() when none is. For example, 2 saved orders plus a draft give 3.
     */
    private int orderNum;
    private RelativeLayout rlDisplayMoney;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    private RelativeLayout btnBack;//返回
    private String photoPath;
    private Bitmap bitmap;
    private Uri photoUri;
    private SelectPhotoDialog selectPhotoDialog;
    private GalraNixDemoDialog demoDialog;
    /**
     * onPhotoClick sets this to true and the rl_photo click sets it to false. showPhoto reads it
     * to decide between opening a new draft and replacing the image of the order at editIndex.
     */
    private Boolean isEditMode;//是否进入修改模式
    /**
     * This is the adapter position of the order whose photo is being replaced. onJsonResult and
     * showPhoto read it.
     */
    private int editIndex;//修改的index

    private View lineView;
    private String userAddress;
    /**
     * True for a draft built from pasted text and false for a photo draft. It is copied into each
     * new order's isCopy and decides whether the address and phone checks run.
     */
    private boolean isCopyOrder;
    private OneKeySuccessDialog loadingDialog;
    /**
     * Created in initData with a 6 second span and 1 second ticks. createOrder starts it after a
     * successful submission.
     */
    private JumpCountDownTimer jumpTimer;
    private OssImageUploader imageUploader;
    private OssUploader photoHelper;
    private String startLinkman = "";
    private String startAddress = "";
    private String startMobile = "";
    private String startLocation = "";
    private String startSubAddress = "";

    /**
     * This camera marker is shown while a photo draft is open and hidden when the draft is added
     * or deleted.
     */
    @Deprecated
    private  ImageView imgTakePhoto;
    //用于提交对话框计时
    class JumpCountDownTimer extends CountDownTimer {

        public JumpCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * The dialog is dismissed before the activity finishes. Event 2050 is posted on EventBus,
         * and then the order index screen is opened.
         */
        @Override
        public void onFinish() {
            loadingDialog.dismiss();
            EventBus.getDefault().post(new MessageEvent(2050));
            Intent intent = new Intent(MajorOneKeyActivity.this, MajorOrderIndexActivity.class);
            startActivity(intent);
            MajorOneKeyActivity.this.finish();
        }

        /**
         * Integer division truncates the remaining time, so 5400 ms is shown as 5.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            loadingDialog.getCountTimeText().setText(
                    (millisUntilFinished / 1000) + "");
        }

    }

    /**
     * Runs before onCreate, so the lists, counters and string fields are set before any view or
     * callback reads them. Sender fields start as "" and keep that value if loadMajorInfo finds
     * nothing.
     */
    public MajorOneKeyActivity() {

        new ArrayList<>();
        startLinkman = "";
        startAddress = "";
        startMobile = "";
        startLocation = "";
        startSubAddress = "";
        orderList = new ArrayList<>();
        cityName = "";
        userLocation = "";
        orderItemJsons = new ArrayList<>();
        maxOrderNum = 0; //最大可创建订单数
        orderNum = 0; //需要创建订单数
        photoPath = "";
        isEditMode = false; //是否进行修改状态
        userAddress = "";
        isCopyOrder = false;// 这里默认未false
    }

    /**
     * Outside edit mode this opens a new photo draft using the decoded bitmap. In edit mode it
     * swaps the image of an existing order.
     */
    private void showPhoto(String bitmapPath) {
        if (!isEditMode) {
            imgPhoto.setImageBitmap(bitmap);
            rlPhotoCopy.setVisibility(View.GONE);
            imgDelete.setVisibility(View.VISIBLE);
            rlPhotoInfo.setVisibility(View.VISIBLE);
            imgTakePhoto.setVisibility(View.VISIBLE);
            rlContent.setVisibility(View.VISIBLE);
            etContent.setFocusable(true);
            etContent.setFocusableInTouchMode(true);
            tvDisplayGone.setVisibility(View.GONE);
            imgDemo.setVisibility(View.GONE);
            isCopyOrder = false;//订单下单
            // A photo draft counts as one more order. For example, 2 saved orders give orderNum 3,
            // which is shown as the needed count.
            int orderListSize = orderList.size(); //将已有订单数存起来
            orderNum = orderListSize + 1;
            tvNeedOrder.setText("" + orderNum);

            tvConfirm.setBackgroundResource(R.drawable.btn_biz_onekey);
            tvConfirm.setEnabled(true);

            rlAddOrder.setVisibility(View.VISIBLE);
            String orderAddIndex;
            // The label is zero-padded to two digits, so 3 is shown as "03" and 10 as "10".
            if (orderNum < 10) {
                orderAddIndex = "0" + String.valueOf(orderNum);
            } else {
                orderAddIndex = String.valueOf(orderNum);
            }
            tvOrderAddnum.setText(orderAddIndex);
        } else {//是编辑入口
            // 因为item多了，刷新只能刷新可见页面的item
            int visibleFirstIndex = layoutManager.findFirstVisibleItemPosition();
            // getChildAt indexes only the attached children, so the adapter position is offset by
            // the first visible position. For example, editIndex 5 with first visible 3 gives
            // child 2. A negative offset means the row is scrolled away, and only the model below
            // is updated.
            int visibleTermIndex = editIndex - visibleFirstIndex;
            if (visibleTermIndex >= 0) {
                View editView = recyclerView.getChildAt(visibleTermIndex);
                if (recyclerView.getChildViewHolder(editView) != null) {
                    OneKeyOrderAdapter.OneKeyOrderViewHolder viewHolder = (OneKeyOrderAdapter.OneKeyOrderViewHolder) recyclerView.getChildViewHolder(editView);
                    viewHolder.photoView.setImageBitmap(bitmap);
                }
            }
            // 防止回收item显示空白问题
            orderList.get(editIndex).img_src = imagePath;
        }
    }


    // 压缩，图片压缩阈值为100KB
    private void compressPhoto(String path) {

        File pic = new File(path);
        // Luban leaves files under 100 KB uncompressed. The filter also skips empty paths and GIF
        // files.
        Luban.with(this).load(pic).ignoreBy(100)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                }).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                // The compressed file is decoded and its own EXIF orientation is read. The bitmap
                // is rotated before showPhoto displays it, so camera shots appear upright.
                bitmap = BitmapFactory.decodeFile(file.getPath());
                int degree = 0;
                imagePath = file.getPath();
                degree = readPicCurDegree(imagePath);
                bitmap = rotaingImageView(degree, bitmap);
                showPhoto(imagePath);
            }

            // When compression fails, no draft is opened and the screen stays as it was.
            @Override
            public void onError(Throwable e) {
            }
        }).launch();

    }

    //从相册里选择图片
    private void choosePhoto() {
        // Request code 17 routes the picked image to the gallery branch of onActivityResult.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 17);
    }

    /**
     * Requests run here in parallel and complete in any order: sender details, balance and the
     * user's location. The location result feeds regeocodeLocation, which fills userAddress for
     * createOrder.
     */
    private void initData() {

        selectPhotoDialog = new SelectPhotoDialog(MajorOneKeyActivity.this);

        photoHelper = new OssUploader(this);
        cityName = AppUtils.PrefsHelper.getString("city", "");

        getCurrentTime();

        loadMajorInfo();

        loadBalance();

        locationUtils = new AMapLocationUtils(getApplicationContext());
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener mListener,
                                          String callbackFlag) {
                // userLocation is built by AppUtils from latitude then longitude, and createOrder
                // sends it as user_location.
                userLocation = AppUtils.formatLatLngJson("" + aMapLocation.getLatitude(),
                        "" + aMapLocation.getLongitude());
                // The reverse geocoding call takes longitude first. For example, latitude 22.5 and
                // longitude 113.9 give "[113.9,22.5]".
                String userPoint = "[" + aMapLocation.getLongitude() + "," + aMapLocation.getLatitude() + "]";
                regeocodeLocation(userPoint);
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String callbackFlag) {

            }

            @Override
            public void onError(String result) {

            }
        });

        // The success dialog and its timer are created here, before any submission can reach
        // createOrder's success path.
        loadingDialog = new OneKeySuccessDialog(this, false);
        jumpTimer = new JumpCountDownTimer(6 * 1000, 1 * 1000);


    }


    /*
     * 初始化控件
     * */

    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        lineView = findViewById(R.id.line);
        imgTakePhoto = findViewById(R.id.img_takephoto);
        rlDisplayMoney = findViewById(R.id.rl_display_money);
        layoutManager = new LinearLayoutManager(this);
        // With reverse layout, items are laid out from the end of the list, so screen order runs
        // opposite to orderList order.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        orderAdapter = new OneKeyOrderAdapter(this, orderList);
        recyclerView.setAdapter(orderAdapter);
        orderAdapter.setOnDeleteClickListener(this);
        orderAdapter.setOnPhotoClickListener(this);

        rlCopy = findViewById(R.id.rl_copy);
        rlPhoto = findViewById(R.id.rl_photo);
        rlPhotoInfo = findViewById(R.id.rl_photo_info);
        rlCopyInfo = findViewById(R.id.rl_copy_info);
        rlPhotoCopy = findViewById(R.id.rl_photo_copy);

        etReceiveInfo = findViewById(R.id.et_receive_info);
        etReceivePhone = findViewById(R.id.et_receive_phone);
        rlReceivePhone = findViewById(R.id.rl_receive_phone);
        demoDialog = new GalraNixDemoDialog(this, true);


        // Nested scrolling is turned off, so the list does not run its own nested scroll and moves
        // with its surrounding layout.
        recyclerView.setNestedScrollingEnabled(false);

        //修改手机号内容的hint属性
        etReceivePhone.setHintTextColor(Color.parseColor(""));
        // The phone box is marked red while its length is neither 0 nor 11. For example, "1381"
        // turns it red, while an empty box or 11 characters keep it gray.
        etReceivePhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("BizOneKeyActivity", "" + etReceivePhone.length());
                if (etReceivePhone.length() != 11) {
                    if (etReceivePhone.length() != 0) {
                        rlReceivePhone.setBackgroundResource(R.drawable.btn_red_corner_3);
                    } else {
                        rlReceivePhone.setBackgroundResource(R.drawable.btn_gray_corner_1);
                    }
                } else {
                    rlReceivePhone.setBackgroundResource(R.drawable.btn_gray_corner_1);
                }
            }
        });
    }


    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. A file whose EXIF cannot be
     * read, and any other orientation value such as a mirrored one, gives 0.
     */
    private static int readPicCurDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
     * Builds a new bitmap through a rotation matrix. A 90 or 270 degree turn swaps the sides, so
     * 4000x3000 becomes 3000x4000.
     */
    private static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Bitmap rotateBitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Log.i("angle", "" + angle);
        rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotateBitmap;
    }

    // 拍照
    private void takePhoto() {
        // An existing file at this path is deleted and an empty one is created for the camera app
        // to write into.
        imageFile = new File(StorageUtils.getFilePath(this, true, "icon") + "");
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Below API 24 a file Uri is passed. From API 24 on, a FileProvider content Uri is passed
        // with read permission granted to the camera app.
        if (Build.VERSION.SDK_INT < 24) {
            photoUri = Uri.fromFile(imageFile);
            AppUtils.LogUtils.log(photoUri.getPath() + "");
        } else {
            photoUri = FileProvider.getUriForFile(this, "com.dalvera.user.fileprovider", imageFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Request code 23 routes the result to the camera branch of onActivityResult.
        startActivityForResult(intent, 23);
    }

    //根据坐标获取用户地址
    public void regeocodeLocation(String location) {
        HashMap<String, Object> regeoParams = new HashMap<String, Object>();
        regeoParams.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        regeoParams.put("location", location);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/get-regeo", regeoParams, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONArray data = jsonObject.optJSONArray("data");
                    if (code.equals("0")) {
                        JSONObject regeocode = data.optJSONObject(0);
                        regeocode.optJSONObject("addressComponent");
                        userAddress = regeocode.optString("formatted_address");
                    } else {
                        ToastUtils.showShortToast(MajorOneKeyActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(MajorOneKeyActivity.this, error);
            }
        });
    }

    /**
     * Cancelled or failed results match neither branch and are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23 && resultCode == RESULT_OK) {
            //获取了拍照时的原图片
            if (photoUri.getScheme() != null && ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(photoUri.getScheme())) {
                photoPath = imageFile.getAbsolutePath();
            } else {
                photoPath = photoUri.getPath();
            }

            compressPhoto(photoPath);
        } else if (requestCode == 17 && resultCode == RESULT_OK && data != null) {
            // The gallery returns a Uri, which BitmapUtils turns into a file path for Luban.
            Uri uri = data.getData();
            photoPath = BitmapUtils.getPathFromUri(this, uri);
            compressPhoto(photoPath);
        }
    }


    /**
     * This handles the back button, the copy and photo entry panels, and the three buttons of the
     * photo dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Leaving does not keep the batch. The toast only warns that saved orders will be
                // dropped.
                if (orderList.size() > 0) {
                    ToastUtils.showShortToast(MajorOneKeyActivity.this, "您有订单未下，返回将被清空");
                }
                finish();
                break;
            case R.id.rl_copy:
                // The copy dialog opens a text draft either way. confirm fills it from the
                // clipboard, and cancel leaves it empty for typing.
                new BizCopyDialog(this, new BizCopyDialog.CopyActionListener() {
                    @Override
                    public void confirm() {

                        etReceivePhone.setText("");
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            ClipData clipData = clipboard.getPrimaryClip();
                            if (clipData != null && clipData.getItemCount() > 0) {
                                ClipData.Item item = clipData.getItemAt(0);
                                if (item != null) {
                                    isCopyOrder = true;
                                    // 取出粘贴板中的文字
                                    String receiveInfo = item.getText().toString();
                                    etReceiveInfo.setText(receiveInfo + "");
                                    String regEx = "";
                                    Pattern pattern = Pattern.compile(regEx);
                                    Matcher matcher = pattern.matcher(receiveInfo);
                                    while (matcher.find()) {
                                        Log.e("", matcher.group() + "");
                                        etReceivePhone.setText(matcher.group() + "");
                                    }
                                    rlPhotoCopy.setVisibility(View.GONE);
                                    imgDelete.setVisibility(View.VISIBLE);
                                    rlCopyInfo.setVisibility(View.VISIBLE);
                                    rlContent.setVisibility(View.VISIBLE);
                                    rlAddOrder.setVisibility(View.VISIBLE);

                                    // Opening a draft makes the needed count the saved count plus
                                    // one, for example 4 saved orders give 5.
                                    orderNum = orderList.size(); //将已有订单数存起来
                                    orderNum = orderNum + 1;
                                    tvNeedOrder.setText("" + orderNum);

                                    tvConfirm.setBackgroundResource(R.drawable.btn_biz_onekey);
                                    tvConfirm.setEnabled(true);
                                    String orderAddIndex;
                                    if (orderNum  < 10) {
                                        orderAddIndex = "0" + String.valueOf(orderNum );
                                    } else {
                                        orderAddIndex = String.valueOf(orderNum );
                                    }
                                    tvOrderAddnum.setText(orderAddIndex);
                                }
                            } else {
                                ToastUtils.showLongToast(MajorOneKeyActivity.this, "未获取到粘贴板的内容！");
                            }
                        }
                    }

                    @Override
                    public void cancel() {
                        isCopyOrder = true;
                        etReceiveInfo.setText("");
                        etReceivePhone.setText("");
                        rlPhotoCopy.setVisibility(View.GONE);
                        imgDelete.setVisibility(View.VISIBLE);
                        rlCopyInfo.setVisibility(View.VISIBLE);
                        rlContent.setVisibility(View.VISIBLE);
                        rlAddOrder.setVisibility(View.VISIBLE);
                        orderNum = orderList.size();
                        orderNum = orderNum + 1;
                        tvNeedOrder.setText("" + orderNum);

                        tvConfirm.setBackgroundResource(R.drawable.btn_biz_onekey);
                        tvConfirm.setEnabled(true);
                        String orderAddIndex;
                        if (orderNum < 10) {
                            orderAddIndex = "0" + String.valueOf(orderNum);
                        } else {
                            orderAddIndex = String.valueOf(orderNum);
                        }
                        tvOrderAddnum.setText(orderAddIndex);
                    }
                });

                break;
            case R.id.rl_photo:
                // Without camera permission this asks for it under code 6 and opens nothing.
                // Otherwise it leaves edit mode and points the dialog's buttons at this onClick.
                if (!PermissionDialog.hasPermission(MajorOneKeyActivity.this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(MajorOneKeyActivity.this, new String[]{}, 6);
                } else {
                    isEditMode = false;
                    selectPhotoDialog.show();
                    selectPhotoDialog.cancelButton.setOnClickListener(this);
                    selectPhotoDialog.takePhotoButton.setOnClickListener(this);
                    selectPhotoDialog.albumButton.setOnClickListener(this);
                }
                break;
            case R.id.btn_qx:
                selectPhotoDialog.dismiss();
                break;
            case R.id.btn_pz:
                selectPhotoDialog.dismiss();
                // Taking a photo needs both camera and storage permission. Each missing one is
                // requested under code 6, and the user has to tap again after granting it.
                if (!PermissionDialog.hasPermission(MajorOneKeyActivity.this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(MajorOneKeyActivity.this, new String[]{}, 6);
                } else {
                    if (!PermissionDialog.hasPermission(MajorOneKeyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(MajorOneKeyActivity.this, new String[]{}, 6);
                    } else {
                        takePhoto();
                    }
                }
                break;
            case R.id.btn_xc:
                selectPhotoDialog.dismiss();
                // Code 7 is not handled in onRequestPermissionsResult's switch, so it falls
                // through to the default case.
                if (!PermissionDialog.hasPermission(MajorOneKeyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(MajorOneKeyActivity.this, new String[]{}, 7);
                } else {
                    choosePhoto();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_major_one_key);
        ButterKnife.bind(this);
        initView();
        initData();
        bindClickListeners();
        imageUploader = new OssImageUploader(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates started in initData.
        locationUtils.stopLocation();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // The underline under etContent takes one color while the field has focus and another when
        // it loses focus.
        if (hasFocus == true) {
            lineView.setBackgroundColor(0xffff6600);
        } else {
            lineView.setBackgroundColor(0xffbfbcba);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 6:
                // On denial, a toast is shown while the system will still ask again. Once the user
                // has chosen not to be asked again, the settings dialog from PermissionDialog is
                // shown instead. A grant does nothing here, so the user taps again.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 表示用户拒绝了授权
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MajorOneKeyActivity.this, permissions[0])) {
                        ToastUtils.showShortToast(MajorOneKeyActivity.this, "");
                    } else {
                        // 用户勾选了“不再提示”并拒绝了授权
                        PermissionDialog.showPermissionDialog(MajorOneKeyActivity.this);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * ButterKnife wires these clicks. The views in onClick are wired by hand instead.
     */
    @OnClick({R.id.img_delete, R.id.img_demo, R.id.rl_add_order, R.id.tv_confirm, R.id.tv_photo_rule, R.id.tv_recharge})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.img_delete:
                // Discards the open draft without touching orderList. orderNum drops by one but
                // not below zero, for example from 3 to 2, and confirm is disabled once it reaches
                // 0.
                rlPhotoCopy.setVisibility(View.VISIBLE);
                rlAddOrder.setVisibility(View.GONE);
                rlPhotoInfo.setVisibility(View.GONE);
                rlCopyInfo.setVisibility(View.GONE);
                etReceiveInfo.setText("");
                imgPhoto.setImageBitmap(null);
                rlContent.setVisibility(View.GONE);
                tvDisplayGone.setVisibility(View.VISIBLE);
                etContent.setText("");
                imgTakePhoto.setVisibility(View.GONE);
                orderImgId = "0";
                tvNeedOrder.setText("" + orderList.size());
                if (orderNum > 0) {
                    orderNum = orderNum - 1;
                }
                if (orderNum == 0) {
                    tvConfirm.setEnabled(false);
                    tvConfirm.setBackgroundResource(R.drawable.btn_biz_onekey_unselect);
                }
                imgDelete.setVisibility(View.GONE);
                break;
            case R.id.img_demo:
                demoDialog.showDialog();
                break;
            case R.id.rl_add_order:
                // The current draft type is passed in, and addOrder checks it again before
                // appending.
                addOrder(isCopyOrder, false);
                break;
            case R.id.tv_confirm:
                // The checks run in order, and each one returns early on failure: a repeated tap,
                // the balance, the ten-order limit, the fields of an open copy draft, and then the
                // saved copy orders.
                if (ClickFilter.isFastClick()) {
                    //防止重复提交
                    ToastUtils.showShortToast(MajorOneKeyActivity.this, "");
                    return;
                }
                // maxOrderNum never exceeds 10, so this compares against the balance. For example,
                // room for 3 orders with orderNum 4 is rejected.
                if (maxOrderNum < 11 && orderNum > maxOrderNum) {
                    ToastUtils.showShortToast(MajorOneKeyActivity.this, "可用余额不足！");
                    return;
                }
                // Ten saved orders already block submission, because the open draft would make
                // eleven.
                if (orderList.size() > 9) {
                    ToastUtils.showShortToast(MajorOneKeyActivity.this, "对不起，每次只能下10单！");
                    return;
                }
                if (rlContent.getVisibility() == View.VISIBLE && isCopyOrder == true) {//表示当前数据处于编辑状态
                    if (TextUtils.isEmpty(etReceiveInfo.getText().toString())) {
                        ToastUtils.showShortToast(MajorOneKeyActivity.this, "请填写收货地址、收货人！");
                        return;
                    } else {
                        // An empty phone box passes, and so do exactly 11 characters. A length
                        // such as 10 shows the toast and stops.
                        if (TextUtils.isEmpty(etReceivePhone.getText().toString()) || etReceivePhone.getText().length() == 11) {
                        } else {
                            ToastUtils.showShortToast(MajorOneKeyActivity.this, "请填写正确的手机号！");
                            return;
                        }
                    }
                }

                if (!validateOrders()) {
                    return;
                }
                // The open draft is appended first so that its photo is uploaded with the rest.
                // The upload result arrives in setUploadComplete, which calls createOrder.
                addOrderItem();
                Buffer_CircleDialog.showProgressWithTouch(this, "正在提交数据...", true, false, null);
                imageUploader.uploadOrderImages(orderList);
                break;
            case R.id.tv_photo_rule:
                intent.setClass(MajorOneKeyActivity.this, Html_Text_Activity.class);
                intent.putExtra("enterType", "27");
                startActivity(intent);
                break;
            case R.id.tv_recharge:
                intent.setClass(MajorOneKeyActivity.this, MajorRechargeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(String error) {
        if (!error.equals("")) {
            ToastUtils.showShortToast(getApplicationContext(), error);
        }
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    //下单入口
    private void createOrder() {
        Log.e("---IMG--", "---------走到创建订单开始");
        HashMap<String, Object> createOrderParams = new HashMap<String, Object>();
        createOrderParams.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        createOrderParams.put("api_version", "1.2");
        createOrderParams.put("city_name", cityName);
        createOrderParams.put("order_from", "1");
        createOrderParams.put("user_mobile", AppUtils.PrefsHelper.getString("mobile", ""));
        createOrderParams.put("user_location", userLocation);
        createOrderParams.put("user_address", userAddress);

        // start订单发货人，默认为商家发货地址信息
        createOrderParams.put("start_linkman", startLinkman);
        createOrderParams.put("start_location", startLocation);
        createOrderParams.put("start_address", startAddress);
        createOrderParams.put("start_sub_address", startSubAddress);
        createOrderParams.put("start_mobile", startMobile);

        // The list is cleared before filling, so a second submission does not send the earlier
        // batch twice.
        orderItemJsons.clear();
        for (int i = 0; i < orderList.size(); i++) {
            Gson gson = new Gson();
            BizOneKeyOrderBean orderItem = orderList.get(i);
            orderItemJsons.add(gson.toJson(orderItem));
        }
        Log.e("BizOneKeyActivity", "result: " + orderItemJsons + "" + new Gson().toJson(orderList));
        createOrderParams.put("order_items", orderItemJsons);

        String createOrderUrl = ApiConfig.apiV1 + "extra-order/major-create-by-photo";
        Log.e("---IMG--", "---------走到创建订单参数里");
        ApiRequest.postWithRetry(createOrderUrl, createOrderParams,
                new StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("---IMG--", "---------走到result" + result);
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            String message = jsonObject.optString("message");
                            if (code.equals("0")) {
                                if (jsonObject.optJSONObject("data") != null) {
                                    // order_sum from the response is shown as the number of
                                    // created orders. When data is missing, the dialog still opens
                                    // with an empty count and the server message is shown.
                                    String orderNum = jsonObject.optJSONObject("data").optString("order_sum");
                                    loadingDialog.orderNumText.setText(orderNum + "");
                                    loadingDialog.show();
                                    jumpTimer.start();
                                } else {
                                    loadingDialog.orderNumText.setText("");
                                    loadingDialog.show();
                                    jumpTimer.start();
                                    ToastUtils.showShortToast(MajorOneKeyActivity.this,
                                            message);
                                }
                            } else {
                                orderSubmitted = false;
                                ToastUtils.showShortToast(MajorOneKeyActivity.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        orderSubmitted = false;
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        ToastUtils.showShortToast(MajorOneKeyActivity.this, error);
                        Log.e("---IMG--", "---------走到onError" + error);
                    }
                });
    }

    /**
     * The month is 0-based and gets +1. No field is zero-padded, so a minute of 7 appears as "7",
     * not "07".
     */
    private String getCurrentTime() {
        Calendar cDefault = Calendar.getInstance();
        cDefault.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return String.valueOf(cDefault.get(Calendar.YEAR)) + "-"
                + String.valueOf(cDefault.get(Calendar.MONTH) + 1) + "-"
                + String.valueOf(cDefault.get(Calendar.DAY_OF_MONTH)) + " "
                + String.valueOf(cDefault.get(Calendar.HOUR_OF_DAY)) + ":"
                + String.valueOf(cDefault.get(Calendar.MINUTE)) + ":"
                + String.valueOf(cDefault.get(Calendar.SECOND));
    }

    /**
     * Parses data with fastjson. Each sender field is replaced only when its source value is
     * non-null, so otherwise the "" set in the constructor stays and is sent by createOrder.
     */
    private void loadMajorInfo() {
        HashMap<String, Object> majorInfoParams = new HashMap<String, Object>();
        majorInfoParams.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        majorInfoParams.put("api_version", "1.0");
        String url = ApiConfig.apiV1 + "major/get-major-info";
        ApiRequest.postWithRetry(url, majorInfoParams, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");

                    if (code.equals("0")) {
                        JSONObject jsonObj = new JSONObject(result);
                        majorUserInfo = JSON.parseObject(jsonObj.optString("data"), MajorUserInfo.class);
                        if (majorUserInfo.major_name != null && majorUserInfo.mobile != null){
                            startLinkman = majorUserInfo.major_name;
                            startMobile = majorUserInfo.mobile;
                            tvBussinessName.setText(startLinkman + "   " + startMobile);
                        }
                        if (majorUserInfo.major_address != null) {
                            startAddress = majorUserInfo.major_address;
                            startSubAddress = majorUserInfo.major_address_ext;
                            // The address label joins the main and extra address with "-".
                            String addressStr = majorUserInfo.major_address + "-" + majorUserInfo.major_address_ext;
                            tvBussinessAddress.setText(addressStr);
                        }

                        if (majorUserInfo.major_location != null) {
                            startLocation = majorUserInfo.major_location;
                        }

                        Log.e("BizOneKeyActivity", "biz_location: " + startLocation);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
            }});
    }

    /**
     * The views used here are found in initView. etContent uses this activity's TextWatcher and
     * focus methods.
     */
    private void bindClickListeners() {
        btnBack.setOnClickListener(this);
        etContent.addTextChangedListener(this);
        etContent.setOnFocusChangeListener(this);
        rlCopy.setOnClickListener(this);
        rlPhoto.setOnClickListener(this);
    }

    /**
     * Only copy orders are checked, and only a non-empty phone whose length is not 11 fails. The
     * first failing order stops the loop and blocks the submission.
     */
    private boolean validateOrders() {
        for (int i = 0; i < orderList.size(); i++) {
            if (orderList.get(i).isCopy) {
                if (!TextUtils.isEmpty(orderList.get(i).mobile) && (orderList.get(i).mobile.length() != 11)) {
                    ToastUtils.showShortToast(this, "" + i + "1的手机号填写有误!");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Does what addOrder does, without its checks and its toast. Confirm calls it so that an open
     * draft goes into the batch before upload, and with no draft open it only resets the draft
     * panels.
     */
    private void addOrderItem() {
        imgPhoto.setImageBitmap(null);
        if (rlContent.getVisibility() == View.VISIBLE) {
            BizOneKeyOrderBean orderItem = new BizOneKeyOrderBean();
            if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                orderItem.mark_msg = "";
            } else {
                orderItem.mark_msg = etContent.getText().toString().trim();
            }
            // This value is replaced by the renumbering loop below, which numbers by list
            // position.
            orderItem.order_num = orderNum;
            orderItem.order_create_img_id = orderImgId;
            orderItem.must_photo_signing = "2";
            orderItem.img_src = imagePath;
            orderItem.isCopy = isCopyOrder;
            orderItem.quick_order_text = etReceiveInfo.getText().toString();
            orderItem.mobile = etReceivePhone.getText().toString();

            orderList.add(orderItem);

            // Renumbers by position, so three orders become 1, 2 and 3 whatever order_num they had
            // before.
            for (int i = 0; i < orderList.size(); i++) {
                BizOneKeyOrderBean orderModel = orderList.get(i);
                orderModel.order_num = i + 1;
            }

            orderAdapter.notifyDataSetChanged();

        }
        String orderAddIndex;
        if (orderNum  < 10) {
            orderAddIndex = "0" + String.valueOf(orderNum);
        } else {
            orderAddIndex = String.valueOf(orderNum);
        }
        tvOrderAddnum.setText(orderAddIndex);
        tvNeedOrder.setText("" + orderNum);
        etContent.setText("");
        imgTakePhoto.setVisibility(View.GONE);
        orderImgId = "0";
        Log.e("BizOneKeyActivity", "ListSizeDisplay: " + orderNum);

        rlAddOrder.setVisibility(View.GONE);
        rlContent.setVisibility(View.GONE);
        tvDisplayGone.setVisibility(View.VISIBLE);
        rlPhotoCopy.setVisibility(View.VISIBLE);
        imgDelete.setVisibility(View.GONE);
        rlCopyInfo.setVisibility(View.GONE);
        rlPhotoInfo.setVisibility(View.GONE);
        Log.e("---IMG--", "------当前新添加数据---" + new Gson().toJson(orderList));
    }

    /**
     * Shows usable_money and reads the number of orders that can still be created. Above 10 the
     * number is capped at 10 and the panel stays hidden. At 10 or less the panel shows it, so 25
     * becomes 10 and 4 is shown as 4.
     */
    private void loadBalance() {
        HashMap<String, Object> moneyParams = new HashMap<String, Object>();
        moneyParams.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        moneyParams.put("api_version", "1.2");

        String url = ApiConfig.apiV1 + "extra-order/check-biz-money";
        ApiRequest.postWithRetry(url, moneyParams, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (code.equals("0")) {
                        tvMoney.setText(data.optString("usable_money"));
                        maxOrderNum = Integer.parseInt(data.optString("major_can_create_num"));
                        if (maxOrderNum > 10) {
                            maxOrderNum = 10;
                        } else {
                            rlDisplayMoney.setVisibility(View.VISIBLE);
                            tvOrderNum.setText(maxOrderNum + "");
                        }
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

    //点击删除订单回调
    @Override
    public void onDeleteClick(int position) {
        // After removal the remaining orders are renumbered, so positions and order_num match
        // again.
        orderList.remove(position);
        for (int i = 0; i < orderList.size(); i++) {
            BizOneKeyOrderBean orderModel = orderList.get(i);
            orderModel.order_num = i + 1;
        }
        orderAdapter.notifyDataSetChanged();
        String orderAddIndex;
        if (orderNum  < 10) {
            orderAddIndex = "0" + String.valueOf(orderNum);
        } else {
            orderAddIndex = String.valueOf(orderNum);
        }
        tvOrderAddnum.setText(orderAddIndex);

        //如果当前订单有编辑状态
        if (rlContent.getVisibility() == View.VISIBLE) {
            orderNum = orderList.size();
            orderNum = orderNum + 1;
            tvNeedOrder.setText("" + orderNum);
        } else {
            orderNum = orderList.size();
            tvNeedOrder.setText("" + orderNum);
        }

        if (orderNum == 0) {
            tvConfirm.setEnabled(false);
            tvConfirm.setBackgroundResource(R.drawable.btn_biz_onekey_unselect);
        }
    }

    //oss 返回调用
    @Override
    public void onJsonSuccess(JSONObject json) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // The provider reads the keys from the response's data object whenever the SDK asks for a
        // token. It returns null if reading fails.
        credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                    Log.e("BizOneKeyActivity", "bean: " + String.valueOf(json));
                    JSONObject dataJson = json.optJSONObject("data");
                    accessKeyId = dataJson.optString("AccessKeyId");
                    accessKeySecret = dataJson.optString("AccessKeySecret");
                    securityToken = dataJson.optString("SecurityToken");
                    expiration = dataJson.optString("Expiration");
                    return new OSSFederationToken(accessKeyId, accessKeySecret,
                            securityToken, expiration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        if (credentialProvider != null) {
            // The client gets 50 second connection and socket timeouts, at most 5 concurrent
            // requests and 3 retries on error.
            ossConfig = new ClientConfiguration();
            ossConfig.setConnectionTimeout(50 * 1000);
            ossConfig.setSocketTimeout(50 * 1000);
            ossConfig.setMaxConcurrentRequest(5);
            ossConfig.setMaxErrorRetry(3);
            OSSLog.enableLog();
            ossClient = new OSSClient(getApplicationContext(), ossEndpoint,
                    credentialProvider, ossConfig);
            if (ossReady) {
                Buffer_CircleDialog.showProgressWithTouch(MajorOneKeyActivity.this, "", true,
                        false, null);
                photoHelper.upload(ossClient, ossBucketName, ossObjectDir,
                        imagePath);
            }
            ossReady = true;
        }

    }

    //点击确认订单图片编辑
    @Override
    public void onPhotoClick(int position) {
        // The edit target is stored before the permission check, so it stays set even when
        // permission has to be requested first.
        isEditMode = true;
        editIndex = position;
        if (!PermissionDialog.hasPermission(MajorOneKeyActivity.this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(MajorOneKeyActivity.this, new String[]{}, 6);
        } else {
            selectPhotoDialog.show();
            selectPhotoDialog.cancelButton.setOnClickListener(this);
            selectPhotoDialog.takePhotoButton.setOnClickListener(this);
            selectPhotoDialog.albumButton.setOnClickListener(this);
        }
    }

    //图片上传结果回调
    @Override
    @Deprecated
    public void onJsonResult(JSONObject json) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // A data value of "null" sends message 11 to messageHandler, which shows an upload failure
        // toast.
        orderImgId = json.optString("data");
        if (orderImgId.equals("null")) {
            messageHandler.sendEmptyMessage(11);
            return;
        } else {
            Log.e("BizOneKeyActivity", " uploadImgSuccess: imgid: " + orderImgId);
            isCopyOrder = false;
            // A new draft recomputes orderNum as saved orders plus one and updates the views on
            // the UI thread. In edit mode the returned id goes into the edited order instead.
            if (isEditMode == false) {

                orderNum = orderList.size();
                orderNum = orderNum + 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvNeedOrder.setText("" + orderNum);

                        tvConfirm.setBackgroundResource(R.drawable.btn_biz_onekey);
                        tvConfirm.setEnabled(true);
                        rlAddOrder.setVisibility(View.VISIBLE);
                        String orderAddIndex;
                        if (orderNum  < 10) {
                            orderAddIndex = "0" + String.valueOf(orderNum );
                        } else {
                            orderAddIndex = String.valueOf(orderNum);
                        }
                        tvOrderAddnum.setText(orderAddIndex);
                    }
                });
            } else {//是编辑入口
                orderList.get(editIndex).order_create_img_id = orderImgId;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The keyboard is hidden once etContent becomes empty.
        if (s.toString().length() > 0) {

        } else {
            hideKeyboard();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing is done when the window's soft input mode equals the hidden state. Otherwise the
        // keyboard is hidden from the focused view's window token, if a view has focus.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {

        } else {
            if (getWindow().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    //订单下单
    public boolean orderSubmitted = false;

    //添加订单到列表
    private void addOrder(boolean isCopyOrder, boolean isEdit) {
        // The parameter isCopyOrder hides the field of the same name, so the checks below use the
        // caller's value. The field is read again when the order is built.
        if (ClickFilter.isFastClick()) {
            //防止重复提交
            ToastUtils.showShortToast(MajorOneKeyActivity.this, "");
            return;
        }
        if (isCopyOrder) {
            if (TextUtils.isEmpty(etReceiveInfo.getText().toString())) {
                ToastUtils.showShortToast(MajorOneKeyActivity.this, "请填写收货地址、收货人");
                return;
            } else {
                //输入框有手机号 并且不是11位数字则提示
                //等于0时不进行提示
                if (TextUtils.isEmpty(etReceivePhone.getText().toString()) || etReceivePhone.getText().length() == 11) {
                } else {
                    ToastUtils.showShortToast(MajorOneKeyActivity.this, "请填写正确的手机号！");
                    return;
                }
            }
        }
        // With the limit capped at 10, a balance for 2 orders rejects orderNum 3.
        if (maxOrderNum < 11 && orderNum > maxOrderNum) {
            ToastUtils.showShortToast(MajorOneKeyActivity.this, "可用余额不足！");
            return;
        }
        // orderNum includes the open draft, so 9 saved orders plus a draft give 10, which is
        // rejected.
        if (orderNum > 9) {
            ToastUtils.showShortToast(MajorOneKeyActivity.this, "对不起，每次只能下10单！");
            return;
        }

        imgPhoto.setImageBitmap(null);

        // An order is appended only when a draft is open. Either way the draft panels are reset
        // and the entry panel is shown again.
        if (rlContent.getVisibility() == View.VISIBLE) {
            BizOneKeyOrderBean orderItem = new BizOneKeyOrderBean();
            if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                orderItem.mark_msg = "";
            } else {
                orderItem.mark_msg = etContent.getText().toString().trim();
            }
            orderItem.order_num = orderNum;
            orderItem.order_create_img_id = orderImgId;
            orderItem.must_photo_signing = "2";
            orderItem.img_src = imagePath;
            orderItem.isCopy = isCopyOrder;
            orderItem.quick_order_text = etReceiveInfo.getText().toString();
            orderItem.mobile = etReceivePhone.getText().toString();

            orderList.add(orderItem);
            for (int i = 0; i < orderList.size(); i++) {
                BizOneKeyOrderBean orderModel = orderList.get(i);
                orderModel.order_num = i + 1;
            }
            orderAdapter.notifyDataSetChanged();

        }
        String orderAddIndex;
        if (orderNum < 10) {
            orderAddIndex = "0" + String.valueOf(orderNum);
        } else {
            orderAddIndex = String.valueOf(orderNum);
        }
        tvOrderAddnum.setText(orderAddIndex);
        tvNeedOrder.setText("" + orderNum);
        etContent.setText("");
        imgTakePhoto.setVisibility(View.GONE);
        orderImgId = "0";
        Log.e("BizOneKeyActivity", "ListSizeDisplay: " + orderNum);

        ToastUtils.showShortToast(MajorOneKeyActivity.this, "订单添加成功");
        rlAddOrder.setVisibility(View.GONE);
        rlContent.setVisibility(View.GONE);
        tvDisplayGone.setVisibility(View.VISIBLE);
        rlPhotoCopy.setVisibility(View.VISIBLE);
        imgDelete.setVisibility(View.GONE);
        rlCopyInfo.setVisibility(View.GONE);
        rlPhotoInfo.setVisibility(View.GONE);
        Log.e("---IMG--", "------当前新添加数据---" + new Gson().toJson(orderList));
    }

    @Override
    public void showUploadError(String msg) {
        ToastUtils.showShortToast(this, "" + msg);
    }

    @Override
    public void setUploadComplete(boolean isAllSuccessful) {
        Log.e("---IMG--", "------是否上传完成---" + isAllSuccessful);
        Log.e("---IMG--", "" + new Gson().toJson(orderList));
        if (isAllSuccessful) {

            // 在这里下单,只有所有的图片全部上传成功才允许下单,同时不允许重复下单
            if (orderSubmitted) {
                return;
            } else {
                orderSubmitted = true;
            }
            Log.e("---IMG--", "" + isAllSuccessful + "--检查订单列表中是否有备注已经修改");
            createOrder();
        }
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread. Only
     * message 11, sent by onJsonResult, shows a toast.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 11) {
                ToastUtils.showShortToast(MajorOneKeyActivity.this, "图片上传失败！");
            }
        }
    };


    /**
     * Created in initView over orderList. Each add, delete and renumbering ends with
     * notifyDataSetChanged on it.
     */
    private OneKeyOrderAdapter orderAdapter;
    /**
     * Filled by loadMajorInfo, which copies its name, mobile, address and location into the sender
     * fields.
     */
    private MajorUserInfo majorUserInfo;

    @BindView(R.id.tv_bussiness_name)
    TextView tvBussinessName;
    @BindView(R.id.tv_bussiness_address)
    TextView tvBussinessAddress;
    @BindView(R.id.tv_bussiness_phone)
    TextView tvBussinessPhone;

    /**
     * This hint is visible whenever no draft is open. It is hidden when a photo draft opens and
     * shown again after an add or a delete.
     */
    @BindView(R.id.tv_display_gone)
    TextView tvDisplayGone;
}
