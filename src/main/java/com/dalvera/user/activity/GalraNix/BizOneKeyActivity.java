/*
 * Builds a batch of up to ten delivery orders for a business user and submits them together. Each
 * order starts from a camera or gallery photo, or from pasted or typed recipient text with a phone
 * number. At startup the screen loads the sender details, the balance with the number of orders it
 * allows, and the device location plus a reverse-geocoded address; createOrder later sends all of
 * these fields. A draft order lives in the input panel rlContent until addOrder or the confirm
 * button turns it into a BizOneKeyOrderBean in orderList, which the adapter renders and whose rows
 * call back to delete an entry or replace its photo. Confirm hands orderList to orderSubmitter for
 * image upload, setUploadComplete then runs createOrder once, and on success a six-second
 * countdown dialog leads to the order list screen. The counter orderCount, the flags isCopyOrder,
 * editingExisting and uploadDone, and the visibility of rlContent together record which stage the
 * screen is in.
 */
package com.dalvera.user.activity.GalraNix;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import androidx.core.graphics.ColorUtils;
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
import com.dalvera.user.activity.GalraNixOrderActivity;
import com.dalvera.user.activity.Html_Text_Activity;
import com.dalvera.user.adapter.OneKeyOrderAdapter;
import com.dalvera.user.bean.BizOneKeyOrderBean;
import com.dalvera.user.bean.GalraNixBussinessInfo;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.BizCopyDialog;
import com.dalvera.user.customizedialog.BizOnekeySuccessDialog;
import com.dalvera.user.customizedialog.GalraNixDemoDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Acts as its own click listener for the photo dialog, back and copy buttons, as the delete and
 * photo-click listener for the adapter rows, as TextWatcher and focus listener for the remark
 * field etContent, and as UploadView for the batch image upload done by orderSubmitter.
 */
public class BizOneKeyActivity extends AppCompatActivity implements View.OnClickListener, JsonCallback, OneKeyOrderAdapter.OnOneKeyDeleteClickListener,
        TextWatcher, View.OnFocusChangeListener, OneKeyOrderAdapter.OnOneKeyPhotoClickListener, UploadView {
    private SelectPhotoDialog photoDialog;
    private RelativeLayout rlPhoto, rlCopy, rlPhotoInfo, rlCopyInfo, rlPhotoCopy, rlReceivePhone;
    /**
     * Set by the first successful setUploadComplete so that createOrder runs only once per batch;
     * createOrder clears it again on a non-zero server code or a request error, so a later
     * successful upload can retry the order creation.
     */
    public boolean uploadDone = false;
    /**
     * Count shown as the number of orders to place: the size of orderList, plus one while a draft
     * is open in rlContent. Whenever a draft opens or a row is deleted, it is recomputed from
     * orderList.size(). It is also the value checked against canCreateNum and the ten-order limit
     * in addOrder, and it is stored as a bean's order_num before renumbering.
     */
    private int orderCount = 0;
    private LinearLayoutManager layoutManager;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private OneKeyOrderAdapter adapter;
    private EditText etReceiveInfo, etReceivePhone;
    /**
     * The camera writes into photoFile through photoUri; both must keep their values until
     * onActivityResult handles request 23, because the result intent carries no path.
     */
    private File photoFile = null;
    private Uri photoUri;
    private OSSCredentialProvider credentialProvider = null;
    private ClientConfiguration ossConfig = null;
    private OSS ossClient = null;
    /**
     * uploadKey, ossBucket and imagePath are the arguments of ossUploader.upload. The key id,
     * secret, token and expiration are overwritten from the credential response each time the OSS
     * client asks the provider for a token. imagePath also holds the latest compressed photo and
     * becomes a bean's img_src.
     */
    private String uploadKey = "", ossBucket = "", ossEndpoint = "oss-cn-shenzhen.aliyuncs.com", accessKeyId, accessKeySecret, securityToken, expiration, imagePath = "";
    /**
     * Stays false until onJsonSuccess has built a client once; from then on every further
     * credential response also starts an upload of imagePath.
     */
    private boolean ossInitialized = false;
    private OssUploader ossUploader;
    private AMapLocationUtils locationUtils;
    /**
     * Sender details filled by loadBizInfo and sent as the start_* fields of createOrder. They
     * stay empty strings if that request fails or the server returns the field as null.
     */
    private String bizName = "", bizAddress = "", bizMobile = "", bizLocation = "", bizAddressExt = "";
    /**
     * Orders saved so far, handed to the adapter in initView. Every change here is followed by a
     * renumbering of order_num to 1-based positions and a notifyDataSetChanged call.
     */
    private List<BizOneKeyOrderBean> orderList = new ArrayList<>();
    private BizOnekeySuccessDialog sendingDialog;
    private GalraNixDemoDialog demoDialog;
    /**
     * cityName comes from preferences at startup; userLocation is written by each location fix as
     * the lat/lng string sent as user_location.
     */
    private String cityName = "", userLocation = "";
    /**
     * Cleared and refilled in createOrder with one Gson JSON string per order, so the server
     * receives a list of strings rather than nested objects.
     */
    private List<String> orderItems = new ArrayList<>();
    /**
     * formatted_address from the first reverse-geocoding result; it stays empty until that request
     * succeeds.
     */
    private String userAddress = "";
    /**
     * How many orders the balance allows, capped at 10 by loadUsableMoney. It stays 0 until that
     * response arrives, so until then any positive orderCount fails the balance check in addOrder
     * and confirm.
     */
    private int canCreateNum = 0;
    /**
     * Server image id of the current draft; "0" means none, and it is restored after each add or
     * discard so the next draft starts without an id.
     */
    private String orderImgId = "0";
    private String photoPath = "";
    private OrderCountDownTimer orderTimer;
    private OssImageUploader orderSubmitter;
    /**
     * True while the draft came from pasted or typed text rather than from a photo. It turns on
     * the address and phone checks in addOrder and confirm, and is stored as the bean's isCopy,
     * which checkPhoneNumbers later reads.
     */
    private boolean isCopyOrder = false;
    /**
     * Decides where the next picked photo goes: false opens a new draft in showPhotoResult, true
     * replaces the photo and image id of the orderList entry at clickedPosition.
     */
    private Boolean editingExisting = false;
    /**
     * Adapter position saved by onPhotoClick; it is only meaningful while editingExisting is true.
     */
    private int clickedPosition;

    /**
     * These views, like the recyclerView field and the onViewClicked handler, are bound by
     * ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.img_photo)
    ImageView imgPhoto;
    @BindView(R.id.ll_photo_copy)
    LinearLayout llPhotocopy;
    @BindView(R.id.img_delete)
    ImageView imgDelete;
    @BindView(R.id.tv_order_num)
    TextView tvOrderNum;
    @BindView(R.id.tv_order_addnum)
    TextView tvOrderAddnum;
    @BindView(R.id.tv_need_order)
    TextView tvNeedOrder;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_recharge)
    TextView tvRecharge;
    @BindView(R.id.tv_photo_rule)
    TextView tvPhotoRule;
    @BindView(R.id.tv_bussiness_name)
    TextView tvBussinessName;
    @BindView(R.id.tv_bussiness_phone)
    TextView tvBussinessPhone;
    @BindView(R.id.tv_bussiness_address)
    TextView tvBussinessAddress;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.rl_add_order)
    RelativeLayout rlAddOrder;
    @BindView(R.id.img_demo)
    ImageView imgDemo;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;
    @BindView(R.id.tv_display_gone)
    TextView tvDisplayGone;

    /**
     * Looked up by id in initView instead of being bound. It is made visible while a photo draft
     * is open and hidden again on add or discard.
     */
    @Deprecated
    private ImageView imgTakePhoto;
    /**
     * Stays hidden unless loadUsableMoney reports a limit of ten or fewer orders.
     */
    private RelativeLayout rlDisplayMoney;
    private GalraNixBussinessInfo bussinessInfo;
    /**
     * Message 11, sent by onJsonResult when the image response has no id, becomes a failure toast
     * here. The handler is created while the activity is constructed, so it posts onto the main
     * thread even if the response callback runs elsewhere.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 11:
                    ToastUtils.showShortToast(BizOneKeyActivity.this, "图片上传失败！");
                    break;
                default:
                    break;
            }
        }
    };
    private View viewLine;
    private RelativeLayout btnBack;
    /**
     * Latest compressed and EXIF-rotated photo, shown either in the draft preview imgPhoto or in
     * the row being edited.
     */
    private Bitmap compressedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window rather than resizing the layout when the keyboard opens, so the
        // bottom-anchored list keeps its size.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_biz_one_key);
        // Must run before initView, which configures the bound recyclerView, and before any
        // handler that touches bound views.
        ButterKnife.bind(this);
        setStatusBar(this.getResources().getColor(R.color.white));
        // initView creates the views and the adapter that bindListeners and the startup callbacks
        // from initData rely on, so this order matters.
        initView();
        initData();
        bindListeners();
        // Receives this activity as its UploadView; it is only used when confirm calls
        // uploadOrderImages.
        orderSubmitter = new OssImageUploader(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates requested in initData; locationUtils is always set by then
        // because initData runs in onCreate.
        locationUtils.stopLocation();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        viewLine = findViewById(R.id.line);
        imgTakePhoto = (ImageView) findViewById(R.id.img_takephoto);
        rlDisplayMoney = (RelativeLayout) findViewById(R.id.rl_display_money);
        layoutManager = new LinearLayoutManager(this);
        // Reverse layout combined with stack-from-end draws position 0 at the bottom and fills the
        // list upward from the bottom edge.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OneKeyOrderAdapter(this, orderList);
        recyclerView.setAdapter(adapter);
        // Delete and photo taps on a row come back to onDeleteClick and onPhotoClick with the
        // adapter position.
        adapter.setOnDeleteClickListener((OneKeyOrderAdapter.OnOneKeyDeleteClickListener) this);
        adapter.setOnPhotoClickListener((OneKeyOrderAdapter.OnOneKeyPhotoClickListener) this);
        rlCopy = (RelativeLayout) findViewById(R.id.rl_copy);
        rlPhoto = (RelativeLayout) findViewById(R.id.rl_photo);
        rlPhotoInfo = (RelativeLayout) findViewById(R.id.rl_photo_info);
        rlCopyInfo = (RelativeLayout) findViewById(R.id.rl_copy_info);
        rlPhotoCopy = (RelativeLayout) findViewById(R.id.rl_photo_copy);
        etReceiveInfo = (EditText) findViewById(R.id.et_receive_info);
        etReceivePhone = (EditText) findViewById(R.id.et_receive_phone);
        rlReceivePhone = (RelativeLayout) findViewById(R.id.rl_receive_phone);
        demoDialog = new GalraNixDemoDialog(this, true);
        // Lets the list scroll together with the surrounding page instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        etReceivePhone.setHintTextColor(Color.parseColor(""));
        // Colours the phone box by length: a red border for a partial or overlong number (1 to 10
        // or 12 and more characters), and a gray border when the field is empty or holds exactly
        // 11 characters, the only lengths the submit checks accept.
        etReceivePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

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
     * Relative luminance of 0.5 or more counts as light; white, with luminance 1.0, is light and
     * so gets dark status-bar icons in setStatusBar.
     */
    private boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * Starts the three startup requests (business info, balance, location). Their callbacks fill
     * separate fields and may finish in any order, so nothing here waits for another.
     */
    private void initData() {
        photoDialog = new SelectPhotoDialog(this);
        ossUploader = new OssUploader(this);
        cityName = AppUtils.PrefsHelper.getString("city", "");
        getCurrentTime();
        loadBizInfo();
        loadUsableMoney();
        locationUtils = new AMapLocationUtils(getApplicationContext());
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation, LocationSource.OnLocationChangedListener mLocationChangedListener, String error) {
                // userLocation is built latitude first, while the geocoding request below sends
                // longitude first, e.g. "[lng,lat]".
                userLocation = AppUtils.formatLatLngJson(amapLocation.getLatitude() + "", amapLocation.getLongitude() + "");
                String latLng = "[" + amapLocation.getLongitude() + "," + amapLocation.getLatitude() + "]";
                reverseGeocode(latLng);
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String error) {

            }

            @Override
            public void onError(String error) {

            }
        });
        // Created here and shown by createOrder; the timer counts 6000 ms in 1000 ms steps, so the
        // dialog shows 5, 4, 3 and so on before onFinish.
        sendingDialog = new BizOnekeySuccessDialog(this, false);
        orderTimer = new OrderCountDownTimer(6000, 1000);

    }

    /**
     * Runs the success dialog after createOrder. Each tick writes the seconds left; the finish
     * closes the dialog, posts event 2050 on EventBus, opens GalraNixOrderActivity and closes this
     * screen.
     */
    class OrderCountDownTimer extends CountDownTimer {

        public OrderCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendingDialog.dismissDialog();
            EventBus.getDefault().post(new MessageEvent(2050));
            Intent intent = new Intent(BizOneKeyActivity.this, GalraNixOrderActivity.class);
            startActivity(intent);
            finish();

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 5400 ms left shows "5" and 999 ms left shows
            // "0".
            sendingDialog.getCountDownText().setText("" + millisUntilFinished / 1000);
        }
    }

    /**
     * Maps the EXIF orientation tag to a clockwise rotation: 90, 180 or 270 degrees. Normal
     * orientation, any other tag value such as a mirrored one, or a file that can't be read all
     * give 0.
     */
    private static int readPicCurDegree(String filePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
                    degree = 0;
                    break;
            }
            return degree;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将图片按照指定的角度进行旋转
     *
     * @param angle  指定的旋转角度
     * @param bitmap 需要旋转的图片
     */
    private static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Log.i("angle", angle + "");
        // Applies the rotation to the whole bitmap with filtering; for 90 or 270 degrees the
        // result has width and height swapped, so an 800x600 image becomes 600x800.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

    }


    /**
     * 拍照
     */
    private void takePhoto() {
        // Deletes any earlier capture and creates an empty file at the storage path so the camera
        // writes into a fresh file.
        photoFile = new File(StorageUtils.getFilePath(this, true, "" + "icon") + "");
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
        // Request code 23 is matched in onActivityResult, which then reads photoUri and photoFile.
        startActivityForResult(intent, 23);
    }


    /**
     * Only request code 6, used by the camera and photo-entry flows, is handled here. A grant does
     * nothing more, so the user taps again to continue. On a denial a toast shows if the system
     * still offers a rationale; otherwise the prompt has been blocked and PermissionDialog is
     * shown. Any other code, including 7 from the album button, goes to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 6:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        ToastUtils.showShortToast(this, "");
                    } else {
                        PermissionDialog.showPermissionDialog(this);
                    }
                    return;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Posts the "[lng,lat]" string to the get-regeo endpoint. On code "0" it keeps the first data
     * element's formatted_address as userAddress for createOrder; otherwise it shows the server
     * message. A malformed body is only logged.
     */
    public void reverseGeocode(String latlng) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("location", latlng);
        String url = ApiConfig.apiV1 + "user/get-regeo";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    String code = json.optString("code");
                    String message = json.optString("message");
                    JSONArray datas = json.optJSONArray("data");
                    if (code.equals("0")) {
                        JSONObject bean = datas.optJSONObject(0);
                        bean.optJSONObject("addressComponent");
                        userAddress = bean.optString("formatted_address");
                    } else {
                        ToastUtils.showShortToast(BizOneKeyActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(BizOneKeyActivity.this, error);

            }
        });
    }


    /**
     * Watcher for etContent, registered in bindListeners: it hides the keyboard once the remark
     * becomes empty, which also happens through the setText("") calls after a draft is added or
     * discarded.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().length() <= 0) {
            hideKeyboard();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hides the keyboard only when a view in the window has focus, because the token comes from
     * that view; HIDE_NOT_ALWAYS leaves a keyboard open that was forced open explicitly.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) BizOneKeyActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (BizOneKeyActivity.this.getWindow().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(BizOneKeyActivity.this.getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    /**
     * Both the camera (23) and the gallery (17) results end in compressPhoto; cancelled results
     * and other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23 && resultCode == RESULT_OK) {
            // For a content URI, getPath returns a provider path rather than a file path, so the
            // real path is taken from photoFile; for a file URI, the URI path is the file path
            // itself.
            if (photoUri.getScheme() != null && "content".equalsIgnoreCase(photoUri.getScheme())) {
                photoPath = photoFile.getAbsolutePath();
            } else {
                photoPath = photoUri.getPath();// 真实路径
            }
            compressPhoto(photoPath);
        } else if (requestCode == 17 && resultCode == RESULT_OK && data != null) {
            // The gallery returns a content URI, so BitmapUtils resolves it to a file path before
            // compression.
            compressPhoto(BitmapUtils.getPathFromUri(this, data.getData()));
        }
    }

    /**
     * Compresses the picked image asynchronously with Luban. Files of 100 KB or less are passed
     * through, and the filter skips empty paths and GIFs. When compression fails nothing is shown
     * and no draft opens.
     */
    private void compressPhoto(String filePath) {
        File file = new File(filePath);
        Luban.with(this).load(file).ignoreBy(100).filter(new CompressionPredicate() {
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
                // Decodes the compressed file, rotates it by the EXIF tag read from that same
                // file, and keeps its path in imagePath, which later becomes the bean's img_src.
                compressedBitmap = BitmapFactory.decodeFile(file.getPath());
                imagePath = file.getPath();
                int angle = readPicCurDegree(imagePath);
                compressedBitmap = rotaingImageView(angle, compressedBitmap);
                showPhotoResult(imagePath);
            }

            @Override
            public void onError(Throwable e) {

            }
        }).launch();

    }

    /**
     * 选择照片
     */
    private void choosePhoto() {
        // Request code 17 is matched in onActivityResult.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 17);
    }

    /**
     * Routes taps on the back button, the photo dialog buttons, and the copy and photo entry
     * panels. The photo dialog buttons get this listener each time the dialog is shown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                /**
                 * 返回判断
                 */
                if (orderList.size() > 0) {
                    ToastUtils.showShortToast(this, "您有订单未下，返回将被清空");
                }
                finish();
                break;
            // The camera flow needs CAMERA and then WRITE_EXTERNAL_STORAGE. Each is requested on
            // its own under code 6, so after each grant the user taps the button again.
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
            // The album needs only storage access, requested under code 7.
            case R.id.btn_xc:
                photoDialog.dismiss();
                if (!PermissionDialog.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                } else {
                    choosePhoto();
                }
                break;
            case R.id.btn_qx:
                photoDialog.dismiss();
                break;
            case R.id.rl_copy:
                // The copy dialog offers two paths: cancel opens an empty text draft for manual
                // entry, confirm fills the draft from the clipboard. Both mark the draft as a copy
                // order and set orderCount to the saved count plus one.
                BizCopyDialog dialog = new BizCopyDialog(this, new BizCopyDialog.CopyActionListener() {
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
                        // Counts the new draft: with two saved orders orderCount becomes 3,
                        // tvNeedOrder shows "3" and tvOrderAddnum "03".
                        orderCount = orderList.size();
                        orderCount = orderCount + 1;
                        tvNeedOrder.setText("" + orderCount);
                        tvConfirm.setBackgroundResource(R.drawable.btn_biz_onekey);
                        tvConfirm.setEnabled(true);
                        String OrderSize = "";
                        // Numbers below 10 get a leading zero, so 7 shows as "07" and 10 as "10".
                        if (orderCount < 10) {
                            OrderSize = "0" + String.valueOf(orderCount);
                            tvOrderAddnum.setText(OrderSize);
                        } else {
                            OrderSize = String.valueOf(orderCount);
                            tvOrderAddnum.setText(OrderSize);
                        }

                    }

                    @Override
                    public void confirm() {
                        // Clears the old phone first, so the field stays empty when the pasted
                        // text has no match.
                        etReceivePhone.setText("");
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            ClipData clipData = clipboard.getPrimaryClip();
                            if (clipData != null && clipData.getItemCount() > 0) {
                                ClipData.Item item = clipData.getItemAt(0);
                                if (item != null) {
                                    isCopyOrder = true;
                                    // Takes the first clip item's text as the whole recipient
                                    // text; each pattern match found in it overwrites the phone
                                    // field, so the last match wins.
                                    String inputString = item.getText().toString();
                                    etReceiveInfo.setText("" + inputString);
                                    String checkPhone = "";
                                    Pattern p = Pattern.compile(checkPhone);
                                    Matcher m = p.matcher(inputString);
                                    while (m.find()) {
                                        Log.e("", "" + m.group()); // 打印手机号码。
                                        etReceivePhone.setText("" + m.group());
                                    }
                                    rlPhotoCopy.setVisibility(View.GONE);
                                    imgDelete.setVisibility(View.VISIBLE);
                                    rlCopyInfo.setVisibility(View.VISIBLE);
                                    rlContent.setVisibility(View.VISIBLE);
                                    rlAddOrder.setVisibility(View.VISIBLE);
                                    orderCount = orderList.size();
                                    orderCount = orderCount + 1;
                                    tvNeedOrder.setText("" + orderCount);
                                    tvConfirm.setBackgroundResource(R.drawable.btn_biz_onekey);
                                    tvConfirm.setEnabled(true);
                                    String OrderSize = "";
                                    if (orderCount < 10) {
                                        OrderSize = "0" + String.valueOf(orderCount);
                                        tvOrderAddnum.setText(OrderSize);
                                    } else {
                                        OrderSize = String.valueOf(orderCount);
                                        tvOrderAddnum.setText(OrderSize);
                                    }
                                }

                            } else {
                                ToastUtils.showLongToast(BizOneKeyActivity.this, "未获取到粘贴板的内容！");
                            }

                        }
                    }
                });
                break;
            // CAMERA is required even to reach the album option. editingExisting is reset so that
            // the photo opens a new draft instead of replacing a row's photo.
            case R.id.rl_photo:
                if (!PermissionDialog.hasPermission(this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6);
                } else {
                    editingExisting = false;
                    photoDialog.show();
                    photoDialog.cancelButton.setOnClickListener(this);
                    photoDialog.takePhotoButton.setOnClickListener(this);
                    photoDialog.albumButton.setOnClickListener(this);
                }
                break;

        }
    }

    /**
     * Focus listener for etContent: switches the underline view between a highlight colour while
     * the field has focus and a neutral colour otherwise.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        if (b) {
            viewLine.setBackgroundColor(0xFFFF6600);
        } else {
            viewLine.setBackgroundColor(0xFFBFBCBA);
        }
    }

    /**
     * ButterKnife binds these ids to this method in onCreate, so these views need no
     * setOnClickListener call.
     */
    @OnClick({R.id.img_demo, R.id.tv_confirm, R.id.img_delete, R.id.rl_add_order, R.id.tv_recharge, R.id.tv_photo_rule})
    public void onViewClicked(View view) {
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.tv_photo_rule:
                /**
                 * 需要跳转H5界面
                 */
                intent.setClass(this, Html_Text_Activity.class);
                // Html_Text_Activity picks the page to show from the enterType extra.
                intent.putExtra("enterType", "27");
                startActivity(intent);
                break;
            case R.id.img_demo:
                demoDialog.showDialog();
                break;
            // Discards the open draft: it restores the entry panels, clears text, image and image
            // id, and shows the saved count. orderCount drops by one but never below zero; with
            // two saved orders and an open draft it goes from 3 to 2. Confirm is disabled only
            // when the count reaches 0.
            case R.id.img_delete:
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
                if (orderCount > 0) {
                    orderCount--;
                }
                if (orderCount == 0) {
                    tvConfirm.setEnabled(false);
                    tvConfirm.setBackgroundResource(R.drawable.btn_biz_onekey_unselect);
                }
                imgDelete.setVisibility(View.GONE);
                break;
            case R.id.rl_add_order:
                addOrder(isCopyOrder, false);
                break;
            case R.id.tv_confirm:
                // 点击太频繁不让点
                if (ClickFilter.isFastClick()) {
                    ToastUtils.showShortToast(this, "");
                } else {
                    // The balance check: canCreateNum is capped at 10, so this blocks whenever
                    // more orders are counted than allowed. With canCreateNum 3 and orderCount 4
                    // the submit stops.
                    if (canCreateNum < 11 && orderCount > canCreateNum) {
                        ToastUtils.showShortToast(this, "可用余额不足！");
                        return;
                    }
                    // Ten or more saved orders stop the submit before the draft is added; with
                    // nine saved orders and an open draft, the batch of ten goes through.
                    if (orderList.size() > 9) {
                        ToastUtils.showShortToast(this, "对不起，每次只能下10单！");
                        return;
                    }
                    // Only an open text draft needs the address and phone checks here; a photo
                    // draft needs neither.
                    if (rlContent.getVisibility() == View.VISIBLE) {
                        if (isCopyOrder) {
                            if (TextUtils.isEmpty(etReceiveInfo.getText().toString())) {
                                ToastUtils.showShortToast(this, "请填写收货地址、收货人！");
                                return;
                            } else {
                                //收货人手机号是否为11位正确的
                                if (!TextUtils.isEmpty(etReceivePhone.getText().toString()) && etReceivePhone.getText().length() != 11) {
                                    ToastUtils.showShortToast(this, "请填写正确的手机号！");
                                    return;
                                }
                            }
                        }
                    }

                    // Saved copy orders are checked first; only when all pass is the open draft
                    // appended, the progress dialog shown, and the whole list handed to
                    // orderSubmitter, whose completion arrives in setUploadComplete.
                    if (!checkPhoneNumbers()) {//判断已填的手机号是否为11位
                        return;
                    } else {
                        addOrderItem();//确认下单追加此单到订单列表中
                        Buffer_CircleDialog.showProgressWithTouch(this, "正在提交数据...", true, false, null);
                        orderSubmitter.uploadOrderImages(orderList);
                    }
                }
                break;
            case R.id.tv_recharge:
                intent.setClass(this, GalraNixRechargeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * From API 23 on, the window must draw the system bar backgrounds, and translucency must be
     * cleared, for setStatusBarColor to apply. A light colour switches to dark icons so they stay
     * readable; below API 23 the bar is left unchanged.
     */
    public void setStatusBar(int color) {
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);
            if (isLightColor(color)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    @Override
    @Deprecated
    public void onJsonResult(JSONObject data) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        orderImgId = data.optString("data");//返回的图片编号
        if (orderImgId.equals("null")) {
            handler.sendEmptyMessage(11);
            return;
        }
        Log.e("BizOneKeyActivity", " uploadImgSuccess: imgid: " + orderImgId);
        isCopyOrder = false;
        // Recomputes from the list: with four saved orders the draft becomes order 5 and
        // tvOrderAddnum shows "05".
        if (!editingExisting) {
            orderCount = orderList.size();
            orderCount = orderCount + 1;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvNeedOrder.setText("" + orderCount);
                    tvConfirm.setBackgroundResource(R.drawable.btn_biz_onekey);
                    tvConfirm.setEnabled(true);
                    rlAddOrder.setVisibility(View.VISIBLE);
                    String OrderSize = "";
                    if (orderCount < 10) {
                        OrderSize = "0" + String.valueOf(orderCount);
                        tvOrderAddnum.setText(OrderSize);
                    } else {
                        OrderSize = String.valueOf(orderCount);
                        tvOrderAddnum.setText(OrderSize);
                    }
                }
            });

        } else {
            orderList.get(clickedPosition).order_create_img_id = orderImgId;
        }
    }

    @Override
    public void onMessage(String content) {

    }

    @Override
    public void onJsonSuccess(final JSONObject data) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                    Log.e("BizOneKeyActivity", "bean received");
                    JSONObject body = data.optJSONObject("data");
                    accessKeyId = body.optString("AccessKeyId");
                    accessKeySecret = body.optString("AccessKeySecret");
                    securityToken = body.optString("SecurityToken");
                    expiration = body.optString("Expiration");
                    return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        if (credentialProvider != null) {
            ossConfig = new ClientConfiguration();
            ossConfig.setConnectionTimeout(50 * 1000);
            ossConfig.setSocketTimeout(50 * 1000);
            ossConfig.setMaxConcurrentRequest(5);
            ossConfig.setMaxErrorRetry(3);
            OSSLog.enableLog();
            ossClient = new OSSClient(getApplicationContext(), ossEndpoint, credentialProvider, ossConfig);
            // The first response only builds the client and sets ossInitialized. Each later
            // response rebuilds the client and uploads imagePath under uploadKey and ossBucket
            // while a progress dialog is shown.
            if (ossInitialized) {
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                ossUploader.upload(ossClient, uploadKey, ossBucket, imagePath);
            }
            ossInitialized = true;
        }


    }

    /**
     * Sends the whole batch with the sender fields from loadBizInfo, the user's location and
     * address, and one JSON string per order. The access token comes from preferences with "0" as
     * fallback. On code "0" the success dialog shows order_sum (blank when data is missing, plus
     * the server message) and the countdown starts. Any other code or a request error clears
     * uploadDone so that a new upload can resubmit.
     */
    private void createOrder() {
        Log.e("---IMG--", "---------走到创建订单开始");
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("city_name", cityName);
        params.put("order_from", "1");
        params.put("user_mobile", AppUtils.PrefsHelper.getString("mobile", ""));
        params.put("user_location", userLocation);
        params.put("user_address", userAddress);
        params.put("start_linkman", bizName);
        params.put("start_location", bizLocation);
        params.put("start_address", bizAddress);
        params.put("start_sub_address", bizAddressExt);
        params.put("start_mobile", bizMobile);
        orderItems.clear();
        // Serializes each bean with Gson, so order_items carries every serialized field of the
        // bean, including the local img_src path and the isCopy flag.
        for (int i = 0; i < orderList.size(); i++) {
            Gson gson = new Gson();
            orderItems.add(gson.toJson(orderList.get(i)));
        }
        Log.e("BizOneKeyActivity", "result: " + orderItems + "" + new Gson().toJson(orderList));
        params.put("order_items", orderItems);
        String url = ApiConfig.apiV1 + "extra-order/create-by-photo";
        Log.e("---IMG--", "---------走到创建订单参数里");
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("---IMG--", "---------走到result" + result);
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                try {
                    JSONObject json = new JSONObject(result);
                    String httpCode = json.optString("code");
                    String httpState = json.optString("message");
                    if (httpCode.equals("0")) {
                        if (json.optJSONObject("data") != null) {
                            String orderSum = json.optJSONObject("data").optString("order_sum");
                            sendingDialog.orderNumText.setText(orderSum + "");
                            sendingDialog.showDialog();
                            orderTimer.start();
                        } else {
                            sendingDialog.orderNumText.setText("");
                            sendingDialog.showDialog();
                            orderTimer.start();
                            ToastUtils.showShortToast(BizOneKeyActivity.this, httpState);
                        }

                    } else {
                        uploadDone = false;
                        ToastUtils.showShortToast(BizOneKeyActivity.this, httpState);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                uploadDone = false;
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(BizOneKeyActivity.this, error);
                Log.e("---IMG--", "---------走到onError" + error);
            }
        });
    }


    /**
     * Shows the failure message when it is non-empty and closes any progress dialog, whichever
     * request opened it.
     */
    @Override
    public void onFailure(String message) {
        if (!message.equals("")) {
            ToastUtils.showShortToast(this.getApplicationContext(), message);
        }
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    /**
     * Formats the current time in the GMT+8 zone as year-month-day hour:minute:second without zero
     * padding, so 9 hours, 5 minutes and 7 seconds give "9:5:7".
     */
    private String getCurrentTime() {
        // 当前时间
        Calendar mCalendar = Calendar.getInstance();
        // 使用东八区时区
        mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        int second = mCalendar.get(Calendar.SECOND);
        // 输出
        String CurrentTime = String.valueOf(year) + "-" + String.valueOf(month)
                + "-" + String.valueOf(day) + " " + String.valueOf(hour) + ":"
                + String.valueOf(minute) + ":" + String.valueOf(second);
        return CurrentTime;
    }


    /**
     * Loads the sender shown at the top of the screen. fastjson maps data to
     * GalraNixBussinessInfo. The name and mobile are copied only when both are present, and the
     * address is shown as address-ext. A non-zero code or a request error leaves the fields at
     * their empty defaults.
     */
    private void loadBizInfo() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        String url = ApiConfig.apiV1 + "biz-send/get-biz-info";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String data) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                try {
                    JSONObject json = new JSONObject(data);
                    String httpCode = json.optString("code");
                    if (httpCode.equals("0")) {
                        JSONObject datas = new JSONObject(data);
                        bussinessInfo = JSON.parseObject(datas.optString("data"), GalraNixBussinessInfo.class);
                        if (bussinessInfo.biz_name != null && bussinessInfo.biz_mobile != null) {
                            bizName = bussinessInfo.biz_name;
                            bizMobile = bussinessInfo.biz_mobile;
                            tvBussinessName.setText(bizName + "   " + bizMobile);
                        }
                        if (bussinessInfo.biz_address != null) {
                            bizAddress = bussinessInfo.biz_address;
                            bizAddressExt = bussinessInfo.biz_address_ext;
                            String address = bussinessInfo.biz_address + "-" + bussinessInfo.biz_address_ext;
                            tvBussinessAddress.setText(address);
                        }
                        if (bussinessInfo.biz_location != null) {
                            bizLocation = bussinessInfo.biz_location;
                        }
                        Log.e("BizOneKeyActivity", "biz_location: " + bizLocation);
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
     * The back button and entry panels route to onClick. etContent gets both the keyboard-hiding
     * watcher and the underline focus colour from this activity.
     */
    private void bindListeners() {
        btnBack.setOnClickListener(this);
        etContent.addTextChangedListener((TextWatcher) this);
        etContent.setOnFocusChangeListener((View.OnFocusChangeListener) this);
        rlCopy.setOnClickListener(this);
        rlPhoto.setOnClickListener(this);
    }

    /**
     * Checks the saved copy orders only: a non-empty phone whose length is not 11 fails. The first
     * bad entry is reported by its 1-based number, so the entry at index 1 is shown as order 2.
     */
    private boolean checkPhoneNumbers() {
        for (int i = 0; i < orderList.size(); i++) {
            if (orderList.get(i).isCopy && !TextUtils.isEmpty(orderList.get(i).mobile) && orderList.get(i).mobile.length() != 11) {
                ToastUtils.showShortToast(this, "" + (i + 1) + "的手机号填写有误!");
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the open draft, if rlContent is visible, as the last order before submitting. It is
     * the body of addOrder without its checks and toast. The bean's order_num is overwritten by
     * the renumbering loop, so three saved orders are numbered 1, 2 and 3. orderCount is left
     * unchanged because the draft it counted is now in the list.
     */
    private void addOrderItem() {
        imgPhoto.setImageBitmap(null);
        if (rlContent.getVisibility() == View.VISIBLE) {
            BizOneKeyOrderBean bean = new BizOneKeyOrderBean();
            if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                bean.mark_msg = "";
            } else {
                bean.mark_msg = etContent.getText().toString().trim();
            }

            //订单列表的赋值
            bean.order_num = orderCount;
            bean.order_create_img_id = orderImgId;
            // Every order is sent with must_photo_signing set to "2" whatever its source.
            bean.must_photo_signing = "2";
            bean.img_src = imagePath;
            bean.isCopy = isCopyOrder;
            bean.quick_order_text = etReceiveInfo.getText().toString();
            bean.mobile = etReceivePhone.getText().toString();
            //把要提交的订单添加加到显示订单列表，由于还没有提交会导致返回时清空列表
            orderList.add(bean);
            for (int i = 0; i < orderList.size(); i++) {
                orderList.get(i).order_num = i + 1;
            }
            adapter.notifyDataSetChanged();
        }
        String OrderSize = "";

        if (orderCount < 10) {
            OrderSize = "0" + String.valueOf(orderCount);
            tvOrderAddnum.setText(OrderSize);
        } else {
            OrderSize = String.valueOf(orderCount);
            tvOrderAddnum.setText(OrderSize);
        }
        tvNeedOrder.setText("" + orderCount);
        etContent.setText("");
        imgTakePhoto.setVisibility(View.GONE);
        orderImgId = "0";
        Log.e("BizOneKeyActivity", "ListSizeDisplay: " + orderCount);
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
     * 检查可用余额
     */
    private void loadUsableMoney() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.2");
        String url = ApiConfig.apiV1 + "extra-order/check-biz-money";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String data) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                try {
                    JSONObject json = new JSONObject(data);
                    String code = json.optString("code");
                    String message = json.optString("message");
                    JSONObject datas = json.optJSONObject("data");
                    if (code.equals("0")) {
                        tvMoney.setText(datas.optString("usable_money"));
                        canCreateNum = Integer.parseInt(datas.optString("biz_can_create_num"));
                        if (canCreateNum > 10) {
                            canCreateNum = 10;
                        } else {
                            rlDisplayMoney.setVisibility(View.VISIBLE);
                            tvOrderNum.setText(canCreateNum + "");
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


    /**
     * Removes the row, renumbers the rest from 1 and refreshes the adapter before recounting. The
     * recount adds one for an open draft: with three saved orders and a draft, deleting one gives
     * 2 + 1 = 3. Confirm is disabled once the count reaches 0.
     */
    @Override
    public void onDeleteClick(int position) {
        orderList.remove(position);
        for (int i = 0; i < orderList.size(); i++) {
            orderList.get(i).order_num = i + 1;
        }
        adapter.notifyDataSetChanged();
        String OrderSize = "";
        if (orderCount < 10) {
            OrderSize = "0" + String.valueOf(orderCount);
            tvOrderAddnum.setText(OrderSize);
        } else {
            OrderSize = String.valueOf(orderCount);
            tvOrderAddnum.setText(OrderSize);
        }
        if (rlContent.getVisibility() == View.VISIBLE) {
            orderCount = orderList.size();
            orderCount = orderCount + 1;
            tvNeedOrder.setText("" + orderCount);
        } else {
            orderCount = orderList.size();
            tvNeedOrder.setText("" + orderCount);
        }

        if (orderCount == 0) {
            tvConfirm.setEnabled(false);
            tvConfirm.setBackgroundResource(R.drawable.btn_biz_onekey_unselect);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Marks the tapped row for photo replacement: the next compressed photo goes to orderList at
     * this position, not to a new draft. It uses the same CAMERA gate as the photo entry panel.
     */
    @Override
    public void onPhotoClick(int position) {
        editingExisting = true;
        clickedPosition = position;
        if (!PermissionDialog.hasPermission(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6);
        } else {
            photoDialog.show();
            photoDialog.cancelButton.setOnClickListener(this);
            photoDialog.takePhotoButton.setOnClickListener(this);
            photoDialog.albumButton.setOnClickListener(this);
        }
    }

    /**
     * Validates and saves the open draft so the user can start another. The isCopyOrder parameter,
     * not the field, selects the text checks. A copy draft needs recipient text and a phone that
     * is empty or 11 characters long. The balance check and orderCount above 9 then block the add,
     * so with nine saved orders and a draft open (orderCount 10) the tenth order can only be
     * placed through confirm.
     */
    private void addOrder(boolean isCopyOrder, boolean isContinue) {
        // 点击太频繁不让点
        if (ClickFilter.isFastClick()) {
            ToastUtils.showShortToast(this, "");
            return;
        } else {
            if (isCopyOrder) {
                if (TextUtils.isEmpty(etReceiveInfo.getText().toString())) {
                    ToastUtils.showShortToast(this, "请填写收货地址、收货人");
                    return;
                } else {
                    //收货人手机号是否为11位正确的
                    if (!TextUtils.isEmpty(etReceivePhone.getText().toString()) && etReceivePhone.getText().length() != 11) {
                        ToastUtils.showShortToast(this, "请填写正确的手机号！");
                        return;
                    }
                }
            }
            if (canCreateNum < 11 && orderCount > canCreateNum) {
                ToastUtils.showShortToast(this, "可用余额不足！");
                return;
            }
            if (orderCount > 9) {
                ToastUtils.showShortToast(this, "对不起，每次只能下10单！");
                return;
            }

            imgPhoto.setImageBitmap(null);
            // Builds the bean only while the draft panel is visible; the counters and panels below
            // are reset either way.
            if (rlContent.getVisibility() == View.VISIBLE) {
                BizOneKeyOrderBean bean = new BizOneKeyOrderBean();
                if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                    bean.mark_msg = "";
                } else {
                    bean.mark_msg = etContent.getText().toString().trim();
                }

                //订单列表的赋值
                bean.order_num = orderCount;
                bean.order_create_img_id = orderImgId;
                bean.must_photo_signing = "2";
                bean.img_src = imagePath;
                bean.isCopy = isCopyOrder;
                bean.quick_order_text = etReceiveInfo.getText().toString();
                bean.mobile = etReceivePhone.getText().toString();
                //把要提交的订单添加加到显示订单列表，由于还没有提交会导致返回时清空列表
                orderList.add(bean);
                for (int i = 0; i < orderList.size(); i++) {
                    orderList.get(i).order_num = i + 1;
                }
                adapter.notifyDataSetChanged();
            }
            String OrderSize = "";

            if (orderCount < 10) {
                OrderSize = "0" + String.valueOf(orderCount);
                tvOrderAddnum.setText(OrderSize);
            } else {
                OrderSize = String.valueOf(orderCount);
                tvOrderAddnum.setText(OrderSize);
            }
            tvNeedOrder.setText("" + orderCount);
            etContent.setText("");
            imgTakePhoto.setVisibility(View.GONE);
            // Resets the image id so the next draft does not inherit this one's uploaded image.
            orderImgId = "0";
            Log.e("BizOneKeyActivity", "ListSizeDisplay: " + orderCount);
            ToastUtils.showShortToast(this, "订单添加成功");
            rlAddOrder.setVisibility(View.GONE);
            rlContent.setVisibility(View.GONE);
            tvDisplayGone.setVisibility(View.VISIBLE);
            rlPhotoCopy.setVisibility(View.VISIBLE);
            imgDelete.setVisibility(View.GONE);
            rlCopyInfo.setVisibility(View.GONE);
            rlPhotoInfo.setVisibility(View.GONE);
            Log.e("---IMG--", "------当前新添加数据---" + new Gson().toJson(orderList));
        }
    }

    /**
     * For a new draft, shows the photo preview, opens the remark field, clears isCopyOrder and
     * counts the draft as orderList.size() + 1. When a row's photo is being replaced, updates that
     * row and its img_src instead.
     */
    private void showPhotoResult(String Path) {
        if (!editingExisting) {
            imgPhoto.setImageBitmap(compressedBitmap);
            rlPhotoCopy.setVisibility(View.GONE);
            imgDelete.setVisibility(View.VISIBLE);
            rlPhotoInfo.setVisibility(View.VISIBLE);
            imgTakePhoto.setVisibility(View.VISIBLE);
            rlContent.setVisibility(View.VISIBLE);
            etContent.setFocusable(true);//可编辑
            etContent.setFocusableInTouchMode(true);//可编辑
            tvDisplayGone.setVisibility(View.GONE);
            imgDemo.setVisibility(View.GONE);
            isCopyOrder = false;

            orderCount = orderList.size();
            orderCount = orderCount + 1;
            tvNeedOrder.setText("" + orderCount);
            tvConfirm.setBackgroundResource(R.drawable.btn_biz_onekey);
            tvConfirm.setEnabled(true);
            rlAddOrder.setVisibility(View.VISIBLE);
            String OrderSize = "";
            if (orderCount < 10) {
                OrderSize = "0" + String.valueOf(orderCount);
                tvOrderAddnum.setText(OrderSize);
            } else {
                OrderSize = String.valueOf(orderCount);
                tvOrderAddnum.setText(OrderSize);
            }
        } else {
            // Converts the adapter position to a child index among the views on screen: with the
            // first visible item at 2 and a tap on position 4, child 2 is updated. A row above the
            // first visible one is skipped, but its img_src is still replaced below.
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (clickedPosition - firstVisibleItem >= 0) {
                View view = recyclerView.getChildAt(clickedPosition - firstVisibleItem);
                if (recyclerView.getChildViewHolder(view) != null) {
                    OneKeyOrderAdapter.OneKeyOrderViewHolder viewHolder = (OneKeyOrderAdapter.OneKeyOrderViewHolder) recyclerView.getChildViewHolder(view);
                    viewHolder.photoView.setImageBitmap(compressedBitmap);
                }
            }

            orderList.get(clickedPosition).img_src = imagePath;
        }

    }

    @Override
    public void showUploadError(String message) {
        ToastUtils.showShortToast(BizOneKeyActivity.this, "" + message);
    }

    /**
     * The uploadDone guard means a repeated success report for the same batch does not create the
     * orders twice; a report of false does nothing here.
     */
    @Override
    public void setUploadComplete(boolean success) {
        Log.e("---IMG--", "------是否上传完成---" + success);
        Log.e("---IMG--", "" + new Gson().toJson(orderList));
        if (success) {
            if (uploadDone) {
                return;
            }
            uploadDone = true;
            Log.e("---IMG--", "" + success + "--检查订单列表中是否有备注已经修改");
            createOrder();
        }
    }
}
