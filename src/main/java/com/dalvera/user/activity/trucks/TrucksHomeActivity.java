/*
 * Runs the truck delivery booking screen, from a first location fix through order creation and
 * payment. At start it takes one location fix, loads the truck models and the reverse-geocoded
 * city for that point, and prefills the sender from prefs, the default address and the business
 * profile; these calls are asynchronous and overwrite shared fields. Changing the truck, an
 * address, urgency, coupon or extra fee calls fetchPriceRange, which refreshes servicePrice and
 * the payable label. Confirm checks the form, takes a fresh fix, fills createOrderBean and posts
 * it through createOrder. On success the payment dialog leads to prePay, whose balance, Alipay or
 * WeChat branch ends in the dispatch-task screen or the order list.
 */
package com.dalvera.user.activity.trucks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.LocationSource;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.GalraNixMyCouponActivity;
import com.dalvera.user.activity.EditAddressActivity;
import com.dalvera.user.activity.GetAddressActivity;
import com.dalvera.user.activity.PriceDetailActivity;
import com.dalvera.user.activity.RewardActivity;
import com.dalvera.user.activity.trucks.trucksOrder.TrucksOrderIndexActivity;
import com.dalvera.user.activity.trucks.trucksOrder.TrucksSendOrderTaskActivity;
import com.dalvera.user.adapter.TrucksCarListAdapter;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.GalraNixBussinessInfo;
import com.dalvera.user.bean.CityMessageBean;
import com.dalvera.user.bean.DefaultAddressBean;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.bean.TrucksCarInfoBean;
import com.dalvera.user.bean.TrucksCreateOrderBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PremiumPriceDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.customizedialog.TimeLoopPickDialog;
import com.dalvera.user.customizedialog.TrucksExtraServeDialog;
import com.dalvera.user.customizedialog.TrucksSignDialog;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ClickFilter;
import com.dalvera.user.utils.DecimalFormatter;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.callback.InfoCallback;
import app.callback.LocationCallback;
import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小帮货车
 */
public class TrucksHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static handle to the running screen, set in initView; onDestroy clears it only while it
     * still points at this instance, so destroying an older instance never wipes a newer one.
     */
    public static TrucksHomeActivity instance;
    private RelativeLayout btnBack;
    private TextView titleText;
    private View title;
    private SwipeBackLayout swipeBackLayout;
    private RecyclerView recyclerView;
    private AMapLocationUtils locationUtils;

    /**
     * Current position as "[lng,lat]", built from the first location fix; sent to truck/index and
     * user/get-regeo.
     */
    private String userLocation = ""; //  用户位置
    /**
     * Starts from the "city" pref and is replaced by the get-regeo city; passed to the address
     * picker and sent as city_name.
     */
    private String city = "";//        用户城市名
    /**
     * formatted_address from get-regeo, sent as user_address when the order is created.
     */
    private String userAddress = "";// --用户详细地址
    /**
     * Request code for the notes screen; its result is accepted only with RESULT_OK.
     */
    private int notesRequestCode = 44; // 订单备注筛选标识
    private ViewPager viewPager;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_trucks_home;
    }

    /**
     * Kept as a field so the list-tap handler can smooth-scroll the chosen truck to the middle of
     * the row.
     */
    private CenterLayoutManager centerLayoutManager;

    /**
     * Linear layout manager whose smoothScrollToPosition uses CenterSmoothScroller, so a scroll
     * ends with the target item centred instead of merely visible at an edge.
     */
    public class CenterLayoutManager extends LinearLayoutManager {
        public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // Each call builds its own scroller aimed at the requested position and hands it to
            // startSmoothScroll.
            RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Scroller that aligns item centres instead of edges and moves more slowly than the library
     * default of 25 ms per inch.
     */
    private static class CenterSmoothScroller extends LinearSmoothScroller {
        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Ignores snapPreference and returns the distance from the item's centre to the box
            // centre. Example: box 0..1000 (centre 500) and view 700..900 (centre 800) give 500 -
            // 800 = -300, so the item moves 300 px toward the start and its centre lands at 500.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics metrics) {
            // Milliseconds per pixel, equal to 100 ms per inch. At 480 dpi this is about 0.208
            // ms/px, so a 1000 px scroll takes roughly 208 ms.
            return 100f / metrics.densityDpi;
        }
    }

    /**
     * Static lists that initView allocates fresh and onDestroy sets to null. They exist only while
     * this screen is alive, and any access after destroy sees null.
     */
    public static List<Bitmap> cachedBitmaps;
    public static List<String> cachedUrls;
    public static List<String> cachedPaths;

    /**
     * Uses titleText, locationUtils, carAdapter and sendTimeText, which initView creates, so
     * initView must have run first.
     */
    @Override
    protected void initData() {
        // Writes the default pickup slot to the label and to the order_time pref, and sets
        // timeSelected.
        initOrderTime();
        // Empty order bean; the confirm path fills it field by field just before createOrder.
        createOrderBean = new TrucksCreateOrderBean();
        city = AppUtils.prefs.getString("city", "");
        titleText.setText("小帮货车");

        // One-shot fix: the callback stops updates at once, then starts the truck list and
        // reverse-geocode requests with the same coordinates.
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener mListener, String errorMessage) {
                // Stopping here keeps this callback to a single run, so the truck list and geocode
                // requests are not repeated.
                locationUtils.stopLocation();
                // loadDefaultAddress and loadBizInfo also write senderAddress and its label
                // asynchronously, so whichever response lands last decides the sender address
                // shown.
                senderAddress = location.getPoiName();
                // Longitude comes first in this bracketed string, while formatLatLngJson is called
                // with latitude first; senderLocation takes that helper's output, not this string.
                userLocation = "[" + location.getLongitude() + "," + location.getLatitude() + "]";
                String addrstr = AppUtils.formatLatLngJson("" + location.getLatitude(), "" + location.getLongitude());
                senderLocation = addrstr;
                //获取车型列表
                loadTruckInfo(userLocation);

                //解析用户地址
                resolveUserAddress(userLocation);
                // senderAddress was just set from getPoiName, so the label shows the POI name on
                // both paths.
                if (senderAddress.equals("")) {
                    sendAddressText.setText("" + location.getPoiName());
                } else {
                    sendAddressText.setText(senderAddress);
                }
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult result, String errorMessage) {

            }

            @Override
            public void onError(String errorMessage) {
            }
        });

        // Tapping a truck in the list reprices through selectCar(position, false), centres the
        // item and moves the pager; the pager's page listener then updates the list highlight and
        // selectedCarIndex.
        carAdapter.setOnCarSelectListener(new TrucksCarListAdapter.OnCarSelectListener() {
            @Override
            public void onCarSelected(int position) {
                selectCar(position, false);
                centerLayoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
                viewPager.setCurrentItem(position, true);
            }
        });

        // 用户信息
        senderMobile = AppUtils.prefs.getString("mobile", "");
        sendMobileText.setText(senderMobile);
        senderName = AppUtils.prefs.getString("nickname", "");
        sendNameText.setText(senderName);
        loadDefaultAddress();
        loadBizInfo();

    }

    // 收货人信息
    private String receiverName = "";
    private String receiveLocationStr = "";
    private String receiveAddress = "";
    private String receiverMobile = "";
    private String receiveSubAddress = "";

    @Override
    protected void initView() {
        // Publishes this instance through the static field and registers it with the App helper;
        // onDestroy reverses both.
        instance = this;
        App.helper.addActivity(this);
        cachedBitmaps = new ArrayList<>();
        cachedUrls = new ArrayList<>();
        cachedPaths = new ArrayList<>();
        // Registration must happen here because onDestroy unregisters the receiver without
        // checking, and unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerPayResultReceiver();
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        title = findViewById(R.id.title_all);
        titleText = (TextView) title.findViewById(R.id.top_title);

        // Swipe-back is turned off for this screen, although the left edge tracking is still
        // configured on the layout.
        setSwipeBackEnable(false);
        //获取滑动返回布局
        swipeBackLayout = getSwipeBackLayout();
        //设定侧滑的方向，边缘
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // Location helper built on the application context; both location requests on this screen
        // go through it, and onDestroy stops it.
        locationUtils = new AMapLocationUtils(getApplicationContext());
        /**==============================车型选择==============================*/
        carLabel1 = findViewById(R.id.tv_car_1);
        carLabel2 = findViewById(R.id.tv_car_2);
        carLabel3 = findViewById(R.id.tv_car_3);
        carLabel4 = findViewById(R.id.tv_car_4);
        carLabel5 = findViewById(R.id.tv_car_5);
        //arrow
        leftCarArrow = findViewById(R.id.iv_left_car);
        rightCarArrow = findViewById(R.id.iv_right_car);

        weightText = findViewById(R.id.tv_weight);
        sizeText = findViewById(R.id.tv_size);
        bulkText = findViewById(R.id.tv_bulkd);

        recyclerView = findViewById(R.id.recycler_view);
        /**==============================注意事项==============================*/
        signText = findViewById(R.id.tv_sign);// 签收方式
        extraServeText = findViewById(R.id.tv_extra_serve);// 增加服务
        orderNotesText = findViewById(R.id.tv_order_notes);// 订单备注
        /**==============================配置列表==============================*/
        sendTimeText = findViewById(R.id.tv_time_send);// 预约时间
        feeText = findViewById(R.id.tv_fee); // 首发费
        couponText = findViewById(R.id.tv_coupon);// 优惠卷
        startingFareText = findViewById(R.id.tv_starting_fare);// 起步里程

        sendMobileText = findViewById(R.id.tv_send_mobile);
        sendNameText = findViewById(R.id.tv_send_name);
        sendAddressText = findViewById(R.id.tv_send_address);
        sendAddressLayout = findViewById(R.id.ll_send_address);

        receiveNameText = findViewById(R.id.tv_receive_name);
        receiveMobileText = findViewById(R.id.tv_receive_mobile);
        receiveAddressText = findViewById(R.id.tv_receive_address);
        receiveAddressLayout = findViewById(R.id.ll_receive_address);

        speedLayout = findViewById(R.id.ll_speed);// 加急发单
        speedCheck = findViewById(R.id.iv_speed_check);

        payAmountText = findViewById(R.id.tv_needpay_send);

        // Horizontal, non-reversed list so the truck models scroll sideways and centre on
        // selection.
        centerLayoutManager = new CenterLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(centerLayoutManager);

        carAdapter = new TrucksCarListAdapter(this);
        recyclerView.setAdapter(carAdapter);
        oftenAddressLayout = (RelativeLayout) findViewById(R.id.ll_often_do);
        oftenAddressLayout2 = (RelativeLayout) findViewById(R.id.ll_often_do_2);

        priceDetailText = (TextView) findViewById(R.id.tv_price_detail);
        payAmountText = (TextView) findViewById(R.id.tv_needpay_send);
        confirmButton = (TextView) findViewById(R.id.tv_confirm_send);
        // Both dialogs are created here because listener() attaches click handlers to their inner
        // views, so listener() depends on this having run.
        payDialog = new SelectPayDialog(this);
        premiumDialog = new PremiumPriceDialog(this);

        // WeChat API object registered with the same app id; payWithWechat later sends the PayReq
        // through it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        //加载车型图片数据
        viewPager = findViewById(R.id.viewpager_img);
        // Paging by swipe or by the arrow buttons ends in onPageSelected, which keeps the list
        // highlight and index in step with the pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the list highlight and the index change here; the activity's selectCar is
                // not called, so truckId, the labels and the quote keep their earlier values.
                carAdapter.selectCar(position);
                selectedCarIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**==============================车型选择相关==============================*/
    private TextView carLabel1, carLabel2, carLabel3, carLabel4, carLabel5;
    private TextView weightText, sizeText, bulkText;
    private ImageView leftCarArrow, rightCarArrow;
    private TrucksCarListAdapter carAdapter;

    /**
     * Labels for the order options; each is also a click target handled in onClick.
     */
    private TextView signText, extraServeText, orderNotesText, sendTimeText;  //  签收方式 // 增加服务//订单备注//发货时间

    private LinearLayout sendAddressLayout, receiveAddressLayout, speedLayout; // 发货地址 // 地址 // 加急
    private ImageView speedCheck;// 选中加急图片

    private TextView sendMobileText, sendNameText, sendAddressText;// 发件人
    private TextView receiveNameText, receiveAddressText, receiveMobileText; //收件人
    private TextView payAmountText, confirmButton;//  支付金额//确认下单按钮

    private TextView priceDetailText, feeText, couponText, startingFareText;

    private RelativeLayout oftenAddressLayout, oftenAddressLayout2;
    private SelectPayDialog payDialog;
    private PremiumPriceDialog premiumDialog;

    /**==============================提交订单相关==============================*/
    private int sendAddressRequestCode = 22, receiveAddressRequestCode = 33;
    /**
     * Locations returned by the address screen; their lng and lat are turned into the "[lng,lat]"
     * location strings.
     */
    private ProjectLocation sendLocation = null,
            receiveLocation = null;
    private String senderName = "";
    private String senderMobile = "";
    /**
     * Its format depends on the source: formatLatLngJson output, "[lng,lat]" from the picker, or
     * server strings from the default address, business profile or copied order; it is sent
     * unchanged as start_location.
     */
    private String senderLocation = "";  // 发件人位置
    private String senderAddress = "";
    private String senderSubAddress = "";
    /**==============================订单类型==============================*/
    private String strategy = "2";// 默认一般发单 1 加急发单

    /**==============================汽车类型相关==============================*/
    private double distance; // 距离
    private double mileageMoney;// 里程费


    /**==============================注意事项相关==============================*/
    private boolean timeSelected;
    /**
     * Set only by an accepted setOrderTime; while false, onResume keeps rebuilding the default
     * slot.
     */
    private boolean orderTimePicked;
    private String orderRemark = "";// 订单备注:(无)
    private String orderImgIds = "";//订单图片id
    /**
     * The three signing flags use "1" for yes and "2" for no; the signing dialog callback sets
     * them by checkbox index.
     */
    public String mustSmsSigning = "2";// *是否需要短信收货码签收,1是,2否
    public String mustPhotoSigning = "2";// *是否需要拍照签收,1是,2否
    public String mustPhotoReceipt = "2";// *是否需要拍照回单,1是,2否
    /**
     * Comma-separated service ids built from the extra-services dialog; empty when none is chosen.
     */
    public String addedService = "";// 增值服务(列表)	String(可空多个逗号隔开)

    /**==============================价格配置相关==============================*/
    private double servicePrice;// 服务费
    private String weight = "";//汽车重量
    private String bulkd = "";//汽车型体积
    /**
     * "0" means no coupon. It is reset to "0" on every address or truck change, so a coupon must
     * be picked again after those.
     */
    private String cardId = "0";// 优惠卷id
    private String cardMoney = "0";//优惠卷价格
    /**
     * The extra fee from RewardActivity, kept as a double (rewardMoney) and as a two-decimal
     * string (firstFee). The payable label shows servicePrice plus this fee.
     */
    private double rewardMoney = 0;//额外附加费
    private String firstFee = "0";//额外附加费
    /**
     * Starts as the first truck's id when the list loads, then follows selectCar or the copied
     * order.
     */
    private String truckId;// 货车型号id:id
    /**
     * Order number from the launching intent, read after the truck list loads and passed to
     * copyOrder.
     */
    private String orderNoFromIntent = "";


    /**==============================支付相关==============================*/
    private IWXAPI wxApi; //  微信支付api
    /**
     * Set by a successful truck/create and used by prePay, the Alipay success path and the 2046
     * event.
     */
    private String orderNo = "";
    /**
     * Broadcast action the payment receiver listens for; only a paysuccess=false broadcast changes
     * the screen.
     */
    private String payResultAction = "DISPATCH_ORDER_WX";
    private String orderId;
    private PayReq payPost;

    @Override
    public void onClick(final View v) {
        // Shared intent used by the cancel, price-detail and saved-address cases; the other cases
        // build their own.
        Intent intent = new Intent();
        switch (v.getId()) {
            // 溢价确认
            case R.id.premium_btn_yes:
                // Accepting the premium resubmits the same bean with the current servicePrice,
                // which the get-range request started on the premium response may already have
                // updated.
                premiumDialog.dismiss();
                createOrderBean.service_price = "" + servicePrice;
                createOrder(createOrderBean);
                break;
            case R.id.premium_btn_no:
                premiumDialog.dismiss();
                break;
            // 余额支付
            case R.id.tv_ye:
                // Payment ids "1", "3" and "4" pick the balance, Alipay and WeChat branches in
                // prePay.
                payDialog.dismiss();
                prePay(orderNo, cardId, "1");
                break;
            // 支付宝支付
            case R.id.tv_zfb:
                payDialog.dismiss();
                prePay(orderNo, cardId, "3");
                break;
            // 微信支付
            case R.id.tv_wx:
                payDialog.dismiss();
                prePay(orderNo, cardId, "4");
                break;
            // The order already exists unpaid here: event 5000 is posted to other subscribers and
            // the order list opens with the WaitPay extra before this screen closes.
            case R.id.tv_cancel:
                payDialog.dismiss();
                EventBus.getDefault().post(new MessageEvent(5000));
                intent.setClass(TrucksHomeActivity.this, TrucksOrderIndexActivity.class);
                intent.putExtra("WaitPay", "wait_pay");
                startActivity(intent);
                finish();
                break;
            case R.id.btn_back:
                finish();
                break;
            // 发货地址
            case R.id.ll_send_address:
                // The picker gets the current sender values so it opens prefilled; enterType is 1
                // for the sender and 0 for the receiver.
                Intent i = new Intent(TrucksHomeActivity.this, GetAddressActivity.class);
                i.putExtra("city", city);
                i.putExtra("address", senderAddress);
                i.putExtra("sub_address", senderSubAddress);
                i.putExtra("name", senderName);
                i.putExtra("mobile", senderMobile);
                i.putExtra("location", senderLocation);
                i.putExtra("enterType", 1);
                startActivityForResult(i, sendAddressRequestCode);
                break;
            // 收货地址
            case R.id.ll_receive_address:
                Intent intent2 = new Intent(TrucksHomeActivity.this, GetAddressActivity.class);
                intent2.putExtra("city", city);
                intent2.putExtra("address", receiveAddress);
                intent2.putExtra("sub_address", receiveSubAddress);
                intent2.putExtra("name", receiverName);
                intent2.putExtra("mobile", receiverMobile);
                intent2.putExtra("location", receiveLocationStr);
                intent2.putExtra("enterType", 0);
                startActivityForResult(intent2, receiveAddressRequestCode);
                break;
            // 预约时间
            case R.id.tv_time_send:
                // Sets the window back to full opacity before the picker opens; timeSelected
                // becomes true on the click itself, even if no time is then chosen.
                restoreWindowAlpha();
                timeSelected = true;
                // A dialog shown on a finishing activity can fail to attach its window, so the
                // picker is skipped then.
                if (!isFinishing()) {
                    showTimePicker(this);
                }
                break;
            // 订单备注
            case R.id.tv_order_notes:
                // carInfo is null until truck/index answers, and the notes screen needs its tag
                // list.
                if (carInfo == null) {
                    ToastUtils.showShortToast(this, "数据正在加载,请重新点击！");
                    return;
                }

                Intent notesIntent = new Intent(this, TrucksOrderNotesActivity.class);
                Bundle bundle = new Bundle();
                List<String> data = new ArrayList<>();//显示数据
                bundle.putParcelableArrayList("list", carInfo.getTag_list());
                bundle.putString("order_remark", orderRemark);
                notesIntent.putExtras(bundle);
                startActivityForResult(notesIntent, notesRequestCode);

                break;
            // 加急发单
            case R.id.ll_speed:
                // Flips between normal "2" and urgent "1", swaps the checkbox icon and asks for a
                // new quote with the new value.
                if (strategy.equals("2")) {
                    strategy = "1";
                    speedCheck.setImageResource(R.drawable.trucks_icon_checkbox_sel);
                    fetchPriceRange(senderLocation, receiveLocationStr, cardId, truckId, strategy);
                } else {
                    strategy = "2";
                    speedCheck.setImageResource(R.drawable.trucks_icon_checkbox_unsel);
                    fetchPriceRange(senderLocation, receiveLocationStr, cardId, truckId, strategy);
                }
                break;
            // 签收方式
            case R.id.tv_sign:
                // Index 0, 1 and 2 map to SMS code, photo signing and photo receipt. Example:
                // [true,false,true] sets "1","2","1" and the label "收货码签收 拍照回单 ". The list is kept
                // in signChecked and passed to the next dialog.
                final TrucksSignDialog.SignCallback callback = new TrucksSignDialog.SignCallback() {
                    @Override
                    public void onConfirm(List<Boolean> isChecked) {
                        signChecked = isChecked;
                        String aa = "";
                        String signStr = "";
                        for (int i = 0; i < isChecked.size(); i++) {
                            if (isChecked.get(i)) {
                                if (i == 0) {
                                    aa = "收货码签收 ";
                                    mustSmsSigning = "1";
                                    signStr += aa;
                                } else if (i == 1) {
                                    aa = "拍照签收 ";
                                    mustPhotoSigning = "1";
                                    signStr += aa;
                                } else if (i == 2) {
                                    aa = "拍照回单 ";
                                    mustPhotoReceipt = "1";
                                    signStr += aa;
                                }
                            } else {
                                if (i == 0) {
                                    mustSmsSigning = "2";
                                } else if (i == 1) {
                                    mustPhotoSigning = "2";
                                } else if (i == 2) {
                                    mustPhotoReceipt = "2";
                                }
                            }
                        }
                        signText.setText(signStr.equals("") ? "无" : "" + signStr);
                        Log.e("TrucksHomeActivity", "--打印当前选中的签收方式--收货码："
                                + mustSmsSigning + "拍照：" + mustPhotoSigning + "拍照回单：" + mustPhotoReceipt);
                    }
                };

                // The dialog is built for its side effects and not kept; the callback above does
                // all the state updates.
                new TrucksSignDialog(this, signChecked, callback);
                break;
            // 增值服务选择
            case R.id.tv_extra_serve:
                if (carInfo == null) {
                    ToastUtils.showShortToast(this, "数据正在加载,请重新点击！");
                    return;
                }
                // Checked indexes are matched to carInfo's service list. Example: checked 0 and 2
                // with ids 7 and 9 give "7,9", after the trailing comma is cut; no checks give ""
                // and the label "无".
                TrucksExtraServeDialog.SelectionCallback cb = new TrucksExtraServeDialog.SelectionCallback() {
                    @Override
                    public void onSelectionConfirmed(List<Boolean> selectedList) {
                        String str = "";
                        String text = "";
                        for (int i = 0; i < selectedList.size(); i++) {
                            if (selectedList.get(i)) {
                                str += carInfo.getService_data().get(i).getId() + ",";
                                text += carInfo.getService_data().get(i).getTitle() + ",";
                            } else {
                                str = "" + str;
                            }
                        }

                        if (str.length() > 0) {
                            addedService = str.substring(0, str.length() - 1);
                            extraServeText.setText("已选：" + text.substring(0, text.length() - 1));
                        } else {
                            addedService = "";
                            extraServeText.setText("无");
                        }
                    }
                };

                new TrucksExtraServeDialog(this, serviceChecked, carInfo.getService_data(), cb);

                break;
            //  首单额外费用
            case R.id.tv_fee:
                // The extra fee needs both addresses; RewardActivity gets the mileage fee and
                // quote and replies with request 3003 and result 3004.
                String sReceiveAddress = "";
                String sSendAddress = "";
                sSendAddress = sendAddressText.getText().toString().trim();
                sReceiveAddress = receiveAddressText.getText().toString().trim();

                // An address counts as missing only while its label still shows the placeholder
                // text; any other text counts as filled.
                if (sSendAddress.equals("点击填写发货地址")) {
                    showMessage("请填写发货地址");
                    return;
                }
                if (sReceiveAddress.equals("点击填写收货地址")) {
                    showMessage("请填写收货地址");
                    return;
                }
                getLActivity();
                Intent rewardIntent = new Intent(this, RewardActivity.class);
                rewardIntent.putExtra("mileageMoney", mileageMoney);
                rewardIntent.putExtra("moneys", servicePrice);
                startActivityForResult(rewardIntent, 3003);
                break;
            // 价格详情
            case R.id.tv_price_detail:
                String sReceiveAddress2 = "";
                String sSendAddress2 = "";
                sSendAddress2 = sendAddressText.getText().toString().trim();
                sReceiveAddress2 = receiveAddressText.getText().toString().trim();

                if (sSendAddress2.equals("点击填写发货地址")) {
                    showMessage("请填写发货地址");
                    return;
                }
                if (sReceiveAddress2.equals("点击填写收货地址")) {
                    showMessage("请填写收货地址");
                    return;
                }


                // The price breakdown screen gets every pricing input, with order_type fixed to
                // "144"; it is opened without expecting a result.
                intent.setClass(this, PriceDetailActivity.class);
                intent.putExtra("start_location", senderLocation);
                intent.putExtra("end_location", receiveLocationStr);
                intent.putExtra("weight", weight);
                intent.putExtra("bulkd", bulkd);
                intent.putExtra("card_id", cardId);
                intent.putExtra("fee", "" + rewardMoney);
                intent.putExtra("card_money", cardMoney);
                intent.putExtra("truck_id", truckId);
                intent.putExtra("order_type", "144");
                intent.putExtra("strategy", strategy);
                startActivity(intent);
                break;
            case R.id.tv_confirm_send:
                // Checks run in order and the first failure shows its message and stops: double
                // tap, time, both addresses, house numbers, names, then phone labels.
                if (ClickFilter.isFastClick()) {
                    ToastUtils.showShortToast(this, "请勿连续点击!");
                    return;
                }
                if (timeSelected == false) {
                    showMessage("请选择收货时间");
                    return;
                }
                if (sendAddressText.getText().toString().trim().equals("点击填写发货地址")) {
                    showMessage("请填写发货地址");
                    return;
                }
                if (receiveAddressText.getText().toString().trim().equals("点击填写收货地址")) {
                    showMessage("请填写收货地址");
                    return;
                }
                // House numbers are required unless the form came from copyOrder, which clears
                // both sub-addresses.
                if (TextUtils.isEmpty(senderSubAddress) && !fromCopiedOrder) {
                    showMessage("请填写送货地址门牌号");
                    return;
                }
                if (TextUtils.isEmpty(receiveSubAddress) && !fromCopiedOrder) {
                    showMessage("请填写收货地址门牌号");
                    return;
                }
                if (senderName == null || senderName.equals("")) {
                    ToastUtils.showShortToast(this, "没有送货人姓名");
                    return;
                }
                if (receiverName == null || receiverName.equals("")) {
                    ToastUtils.showShortToast(this, "没有收货人姓名");
                    return;
                }
                if (sendMobileText.getText().toString().trim().equals("")) {
                    ToastUtils.showShortToast(this, "请填写取货人电话");
                    return;
                }
                if (receiveMobileText.getText().toString().trim().equals("")) {
                    ToastUtils.showShortToast(this, "请填写收货人电话");
                    return;
                }
                // A fresh fix gives user_location at submit time. The bean is filled and posted
                // only inside this callback, so a location error only shows a toast and nothing is
                // sent.
                locationUtils.requestLocation(new LocationCallback() {
                    @Override
                    public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener mListener, String errorMessage) {
                        locationUtils.stopLocation();
                        createOrderBean.city_name = city;
                        createOrderBean.order_from = "1";
                        createOrderBean.user_mobile = AppUtils.prefs.getString("mobile", "");
                        createOrderBean.user_location = AppUtils.formatLatLngJson("" + location.getLatitude(), "" + location.getLongitude());
                        createOrderBean.user_address = userAddress;
                        createOrderBean.start_location = senderLocation;
                        createOrderBean.start_address = senderAddress;
                        createOrderBean.start_mobile = senderMobile;
                        createOrderBean.start_linkman = senderName;
                        createOrderBean.end_location = receiveLocationStr;
                        createOrderBean.end_address = receiveAddress;
                        createOrderBean.end_mobile = receiverMobile;
                        createOrderBean.end_linkman = receiverName;
                        // order_time is written as "date HH:mm:00" by initOrderTime,
                        // buildOrderTimeText or setOrderTime; if absent, the current epoch seconds
                        // are used instead.
                        createOrderBean.use_time = AppUtils.prefs.getString("order_time", "" + (System.currentTimeMillis() / 1000L));
                        // An empty content makes createOrder leave the content parameter out.
                        createOrderBean.content = "";
                        createOrderBean.card_id = cardId;
                        createOrderBean.first_fee = "" + rewardMoney;
                        createOrderBean.truck_id = truckId;
                        createOrderBean.strategy = strategy;
                        createOrderBean.service_price = "" + servicePrice;
                        createOrderBean.order_remark = orderRemark;
                        createOrderBean.must_sms_signing = mustSmsSigning;
                        createOrderBean.must_photo_signing = mustPhotoSigning;
                        createOrderBean.must_photo_receipt = mustPhotoReceipt;
                        createOrderBean.added_service = addedService;
                        Log.e("TrucksHomeActivity", "order_img_ids: " + orderImgIds);
                        createOrderBean.order_img_ids = orderImgIds;
                        createOrder(createOrderBean);
                    }

                    @Override
                    public void onRegeocodeResult(RegeocodeResult result, String errorMessage) {
                    }

                    @Override
                    public void onError(String errorMessage) {
                        ToastUtils.showShortToast(TrucksHomeActivity.this, errorMessage);
                        return;
                    }
                });
                break;
            // 优惠卷
            case R.id.tv_coupon:
                // The coupon screen gets the price before coupon and extra fee. Example: label
                // "55.00", cardMoney "5", firstFee "10.00" give 55 + 5 - 10 = 50.0. A label of
                // "0.00" means no quote yet, so only a toast appears.
                String sPayAmount = payAmountText.getText().toString().trim();
                if (sendAddressText.getText().toString().trim().equals("点击填写发货地址")) {
                    showMessage("请填写发货地址");
                    return;
                }
                if (receiveAddressText.getText().toString().trim().equals("点击填写收货地址")) {
                    showMessage("请填写收货地址");
                    return;
                }

                if (!sPayAmount.equals("0.00")) {
                    Intent couponIntent = new Intent(this, GalraNixMyCouponActivity.class);
                    if (!cardMoney.equals("")) {
                        sPayAmount = String.valueOf(Double.parseDouble(sPayAmount) + Double.parseDouble(cardMoney));
                    }
                    if (!firstFee.equals("0")) {
                        sPayAmount = String.valueOf(Double.parseDouble(sPayAmount) - Double.parseDouble(firstFee));
                    }
                    couponIntent.putExtra("total_money", sPayAmount);
                    couponIntent.putExtra("type", "1");
                    couponIntent.putExtra("is_truck", "1");
                    startActivityForResult(couponIntent, 2015);
                } else {
                    ToastUtils.showShortToast(this, "请先填写收货地址！");
                }
                break;
            //  左车型箭头
            case R.id.iv_left_car:
                // Moving the pager triggers onPageSelected, which updates the index and the list
                // highlight; page 0 has no left step.
                if (selectedCarIndex != 0) {
                    viewPager.setCurrentItem(selectedCarIndex - 1, true);
                }
                break;
            //  右车型箭头
            case R.id.iv_right_car:
                // Needs the loaded list to know the last index; the last page has no right step.
                if (carInfo != null && selectedCarIndex != carInfo.getCar_cate().size() - 1) {
                    viewPager.setCurrentItem(selectedCarIndex + 1, true);
                }
                break;
            //  常用地址1
            case R.id.ll_often_do:
                // Saved-address screens for the sender (2021) and receiver (2022); their results
                // are accepted with result code 2020.
                intent.setClass(this, EditAddressActivity.class);
                startActivityForResult(intent, 2021);

                break;
            //  常用地址2
            case R.id.ll_often_do_2:
                intent.setClass(this, EditAddressActivity.class);
                startActivityForResult(intent, 2022);
                break;
        }
    }

    /**
     * Pager position, updated by onPageSelected and copyOrder; the arrow buttons step from it.
     */
    private int selectedCarIndex = 0;
    /**
     * Filled when the truck list loads: three false entries for signing and one false per extra
     * service. Both are passed into their dialogs.
     */
    private List<Boolean> signChecked = new ArrayList<>();
    private List<Boolean> serviceChecked = new ArrayList<>();
    private GalraNixBussinessInfo bizInfo;

    /**
     * Routes every clickable view, including the views inside both dialogs, to onClick; the
     * dialogs must already exist from initView.
     */
    @Override
    protected void listener() {
        // 收货、发货地址
        signText.setOnClickListener(this);
        extraServeText.setOnClickListener(this);
        receiveAddressLayout.setOnClickListener(this);
        sendAddressLayout.setOnClickListener(this);
        sendTimeText.setOnClickListener(this);
        orderNotesText.setOnClickListener(this);
        feeText.setOnClickListener(this);
        speedLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        couponText.setOnClickListener(this);

        payDialog.balanceLayout.setOnClickListener(this);
        payDialog.alipayLayout.setOnClickListener(this);

        payDialog.cancelText.setOnClickListener(this);
        payDialog.wechatLayout.setOnClickListener(this);
        oftenAddressLayout.setOnClickListener(this);
        oftenAddressLayout2.setOnClickListener(this);
        priceDetailText.setOnClickListener(this);
        leftCarArrow.setOnClickListener(this);
        rightCarArrow.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        premiumDialog.noText.setOnClickListener(this);
        premiumDialog.yesText.setOnClickListener(this);
    }

    /**
     * Set when copy-order succeeds; it lifts the house-number checks on confirm.
     */
    private boolean fromCopiedOrder;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Address screen result: takes the chosen location and contact, clears the quote and
        // coupon, and asks for a new quote only once both locations are known.
        if (requestCode == sendAddressRequestCode && resultCode == 12345) {
            if (data != null) {
                sendLocation = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
                data.getIntExtra("addr_id", 0);
                senderName = data.getStringExtra("receive_name");
                senderMobile = data.getStringExtra("receive_mobile");
                senderAddress = sendLocation.address;
                senderSubAddress = sendLocation.sub_address;
                // Stored as "[lng,lat]" for the sender; the receiver branch below builds the same
                // shape.
                senderLocation = "[" + sendLocation.lng + "," + sendLocation.lat + "]";
                sendAddressText.setText(sendLocation.address);
                sendNameText.setText(senderName);
                sendMobileText.setText(senderMobile);
                // Clearing the quote and coupon makes the old values unusable until the new quote
                // arrives and a coupon is chosen again.
                servicePrice = 0;
                cardId = "0";
                cardMoney = "0";
                couponText.setText("点击此处查询优惠券");
                couponText.setTextColor(Color.parseColor("#BFBCBA"));
                if (!senderLocation.equals("") && !receiveLocationStr.equals("")) {
                    fetchPriceRange(senderLocation, receiveLocationStr, cardId, truckId, strategy);
                }
            }

        } else if (requestCode == receiveAddressRequestCode && resultCode == 12345) {
            if (data != null) {
                receiveLocation = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
                data.getIntExtra("addr_id", 0);
                receiverName = data.getStringExtra("receive_name");
                receiverMobile = data.getStringExtra("receive_mobile");

                receiveAddress = receiveLocation.address;
                receiveSubAddress = receiveLocation.sub_address;
                receiveLocationStr = "[" + receiveLocation.lng + "," + receiveLocation.lat + "]";

                receiveAddressText.setText(receiveAddress);
                receiveNameText.setText(receiverName);
                receiveMobileText.setText(receiverMobile);
                servicePrice = 0;
                cardId = "0";
                cardMoney = "0";
                couponText.setText("点击此处查询优惠券");
                couponText.setTextColor(Color.parseColor("#BFBCBA"));
                if (!senderLocation.equals("") && !receiveLocationStr.equals("")) {
                    fetchPriceRange(senderLocation, receiveLocationStr, cardId, truckId, strategy);
                }
            }
        }

        // 2020获取发货地址
        else if (resultCode == 2020 && requestCode == 2021) {
            // Saved sender address: the label and senderAddress become "address-sub", e.g. "A" and
            // "B" give "A-B"; the quote and coupon are then reset as in the picker branch.
            senderAddress = data.getStringExtra("selected_address");
            senderLocation = data.getStringExtra("selected_location");
            senderName = data.getStringExtra("selected_name");
            senderMobile = data.getStringExtra("selected_mobile");
            senderSubAddress = data.getStringExtra("selected_sub_address");
            senderAddress = senderAddress + "-" + senderSubAddress;
            sendAddressText.setText(senderAddress);
            sendNameText.setText(senderName);
            sendMobileText.setText(senderMobile);
            servicePrice = 0;
            cardId = "0";
            cardMoney = "0";
            couponText.setText("点击此处查询优惠券");
            couponText.setTextColor(Color.parseColor("#BFBCBA"));
            if (!senderLocation.equals("") && !receiveLocationStr.equals("")) {
                fetchPriceRange(senderLocation, receiveLocationStr, cardId, truckId, strategy);
            }


        }
        // 2022获取收货地址
        else if (resultCode == 2020 && requestCode == 2022) {
            // Same as the saved sender branch, but for the receiver fields.
            receiveAddress = data.getStringExtra("selected_address");
            receiveLocationStr = data.getStringExtra("selected_location");
            receiverName = data.getStringExtra("selected_name");
            receiverMobile = data.getStringExtra("selected_mobile");
            receiveSubAddress = data.getStringExtra("selected_sub_address");
            receiveAddress = receiveAddress + "-" + receiveSubAddress;
            receiveAddressText.setText(receiveAddress);
            receiveNameText.setText(receiverName);
            receiveMobileText.setText(receiverMobile);
            servicePrice = 0;
            cardId = "0";
            cardMoney = "0";
            couponText.setText("点击此处查询优惠券");
            couponText.setTextColor(Color.parseColor("#BFBCBA"));
            if (!senderLocation.equals("") && !receiveLocationStr.equals("")) {
                fetchPriceRange(senderLocation, receiveLocationStr, cardId, truckId, strategy);
            }


        }
        // 首单额外费用
        else if (requestCode == 3003 && resultCode == 3004) {
            // Extra fee: the label shows servicePrice + fee when a quote exists, otherwise the fee
            // alone. Example: 45.5 + 10 shows "55.50". The following get-range call recomputes the
            // label with the new firstFee.
            double fee = data.getDoubleExtra("money", 0);
            rewardMoney = fee;
            firstFee = DecimalFormatter.formatTwoDecimals(fee + "");
            if (servicePrice != 0) {
                Double cp = servicePrice + rewardMoney;
                payAmountText.setText(DecimalFormatter.formatTwoDecimals("" + cp));
            } else {
                payAmountText.setText(firstFee);
            }
            feeText.setText("¥" + firstFee);
            // 重新计算服务费
            if (!senderLocation.equals("") && !receiveLocationStr.equals("")) {
                fetchPriceRange(senderLocation, receiveLocationStr, cardId, truckId, strategy);
            }
        } else if (requestCode == notesRequestCode && resultCode == RESULT_OK) {
            // Notes result: the text and image ids are stored and later copied into order_remark
            // and order_img_ids.
            String order_remark = data.getStringExtra("content");
            String imgIds = data.getStringExtra("imgs");
            //获取返回数据
            orderRemark = order_remark;
            orderImgIds = imgIds;
            orderNotesText.setText("" + orderRemark);
            Log.e("TrucksHomeActivity", "————订单备注回调————" + orderRemark + "————" + imgIds);

        } else if (resultCode == 2015 && null != data) {
            cardId = data.getStringExtra("card_id");
            cardMoney = data.getStringExtra("card_money");
            Log.e("TrucksHomeActivity", "card_id: " + cardId);
            Log.e("TrucksHomeActivity", "card_money: " + cardMoney);

            if (!cardId.equals("0")) {
                couponText.setText("已使用" + cardMoney + "优惠券");
                couponText.setTextColor(Color.RED);
            } else {
                couponText.setText("点击此处查询优惠券");
                couponText.setTextColor(Color.parseColor("#BFBCBA"));
                cardMoney = "0";
            }
            if (!senderLocation.equals("") && !receiveLocationStr.equals("")) {
                fetchPriceRange(senderLocation, receiveLocationStr, cardId, truckId, strategy);
            }
        }
    }

    /**
     * Sets the window alpha back to 1.0, fully opaque.
     */
    private void restoreWindowAlpha() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.0-1.0
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what initView registered: EventBus, the payment receiver, the static caches, the
        // instance handle and the App helper entry; location updates are also stopped.
        EventBus.getDefault().unregister(this);
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
        unregisterReceiver(payResultReceiver);
        cachedBitmaps = null;
        cachedUrls = null;
        cachedPaths = null;
        if (instance == this) {
            instance = null;
        }
        App.helper.removeActivity(this);
    }

    /**==========================EventBus events==========================*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
        int stateCode = messageEvent.getStateCode();
        if (stateCode == 2046) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // runOnUiThread()方法里更新UI
                    openSendOrderTask(orderNo);
                }
            });
        }
    }

    /**
     * Earliest slot is now + 30 min, with minutes floored to 5 and then 5 added. Example: 10:12
     * becomes 10:42, so 45 and "今天10:45"; 10:27 becomes 10:57, and 60 rolls to 11:00. 23:50
     * becomes 00:20 the next day, giving "明天0:25". Hours are not zero-padded.
     */
    private void initOrderTime() {
        /**
         * 初始化发货时间
         */
        String orderTime;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        String day = "" + c.get(Calendar.DAY_OF_MONTH);
        c.setTimeInMillis(System.currentTimeMillis() + 1000 * 60 * 30);//半小时
        // Floors the minute to a multiple of 5 and then adds 5, so the result runs from 5 to 60;
        // 60 is handled below.
        int minute = (c.get(Calendar.MINUTE)) / 5 * 5 + 5;
        String selectDay = "" + c.get(Calendar.DAY_OF_MONTH);
        String selectHour;
        if (minute == 60) {
            minute = 0;
            c.add(Calendar.HOUR_OF_DAY, 1);
            selectDay = "" + c.get(Calendar.DAY_OF_MONTH);
            selectHour = "" + c.get(Calendar.HOUR_OF_DAY);
        } else {
            selectHour = "" + c.get(Calendar.HOUR_OF_DAY);
        }

        String selectMin = "";
        if (minute < 10) {
            selectMin += "0";
        }
        selectMin += minute;
        // Today or tomorrow is decided by comparing day-of-month before and after the shift; the
        // stored date is the matching calendar day.
        if (selectDay.equals(day)) {//如果是今天
            orderTime = "今天" + selectHour + ":" + selectMin;
            AppUtils.prefs.putString("order_time", AppUtils.formatDate(System.currentTimeMillis()) + " " + selectHour + ":" + selectMin + ":00");
        } else {//如果是明天
            orderTime = "明天" + selectHour + ":" + selectMin;
            AppUtils.prefs.putString("order_time", AppUtils.formatDate(System.currentTimeMillis() + 24 * 1000L * 3600) + " " + selectHour + ":" + selectMin + ":00");
        }

        sendTimeText.setText(orderTime);
        // The default slot counts as a chosen time, so the confirm check passes without opening
        // the picker.
        timeSelected = true;
        AppUtils.prefs.getString("nickname", "");
    }

    @Override
    protected void onResume() {
        // Until a time is picked in the dialog, every resume rebuilds the earliest slot and
        // overwrites both the label and the stored order_time.
        super.onResume();
        if (!orderTimePicked) {
            // 显示当前时间加上30分钟后的时间
            String orderTime = buildOrderTimeText();
            sendTimeText.setText(orderTime);
        }
    }


    /**
     * Address parts from get-regeo; only its city is read, into the city field.
     */
    private CityMessageBean cityInfo;
    /**
     * Filled on confirm and reused as is when the premium is accepted.
     */
    private TrucksCreateOrderBean createOrderBean;// 下单参数实体类
    private TrucksCreateOrderBean copiedOrderBean;// 复制的订单
    /**
     * Truck models, tag list and extra services from truck/index; null until that call succeeds,
     * so several clicks check it first.
     */
    private TrucksCarInfoBean carInfo; // 货车的基本信息

    /**
     * Prefills the form from a previous order. Response code "0" copies both contacts and
     * locations, clears sub-addresses and coupon, takes truck, fee, strategy and remark, selects
     * the matching truck page and requests a quote; other codes change nothing.
     */
    private void copyOrder(String orderNo) {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", AppUtils.prefs.getString("key", "0"));
        param.put("order_no", orderNo);
        param.put("is_truck", "1");

        String url = ApiConfig.apiV1 + "order/copy-order";

        ApiRequest.postWithRetry(url, param, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    JSONObject child = jsonObject.optJSONObject("data");
                    if (code.equals("0")) {
                        fromCopiedOrder = true;
                        copiedOrderBean = JSON.parseObject(child.toString(), TrucksCreateOrderBean.class);

                        senderName = copiedOrderBean.start_linkman;
                        senderLocation = copiedOrderBean.start_location;
                        senderAddress = copiedOrderBean.start_address;
                        senderMobile = copiedOrderBean.start_mobile;
                        senderSubAddress = "";

                        receiverName = copiedOrderBean.end_linkman;
                        receiveLocationStr = copiedOrderBean.end_location;
                        receiveAddress = copiedOrderBean.end_address;
                        receiverMobile = copiedOrderBean.end_mobile;
                        receiveSubAddress = "";

                        cardId = "0";
                        truckId = copiedOrderBean.truck_id;
                        firstFee = copiedOrderBean.first_fee;
                        // The copied fee is kept both as text and as rewardMoney for first_fee; a
                        // non-numeric value throws before the form is filled.
                        rewardMoney = Double.parseDouble(firstFee);
                        strategy = copiedOrderBean.strategy;
                        orderRemark = copiedOrderBean.order_remark == null ? "" : copiedOrderBean.order_remark;

                        sendNameText.setText(senderName);
                        sendAddressText.setText(senderAddress);
                        sendMobileText.setText(senderMobile);

                        receiveNameText.setText(receiverName);
                        receiveAddressText.setText(receiveAddress);
                        receiveMobileText.setText(receiverMobile);

                        orderNotesText.setText("" + orderRemark);
                        // A "0.00" fee leaves the fee label as it was.
                        if (!firstFee.equals("0.00")) {
                            feeText.setText("¥" + firstFee);
                        }
                        if (strategy.equals("1")) {
                            speedCheck.setImageResource(R.drawable.trucks_icon_checkbox_sel);
                        } else {
                            speedCheck.setImageResource(R.drawable.trucks_icon_checkbox_unsel);
                        }

                        // Reads carInfo, so this must run after truck/index has filled it, which
                        // is why loadTruckInfo is the caller; setCurrentItem then fires
                        // onPageSelected for the highlight.
                        for (int i = 0; i < carInfo.getCar_cate().size(); i++) {
                            if (carInfo.getCar_cate().get(i).getId().equals(truckId)) {
                                selectedCarIndex = i;
                                viewPager.setCurrentItem(i, true);
                            }
                        }
                        // 重新计算服务费
                        fetchPriceRange(senderLocation, receiveLocationStr, cardId, truckId, strategy);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showShortToast(TrucksHomeActivity.this, errorMessage);
            }
        });
    }

    // 加载貨車的类型
    private void loadTruckInfo(String userLocation) {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", AppUtils.prefs.getString("key", "0"));
        param.put("api_version", "1.1");
        param.put("user_location", userLocation);

        String url = ApiConfig.apiV1 + "truck/index";

        ApiRequest.postWithRetry(url, param, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("message");
                    // The response code is not checked here; data is parsed whatever the code.
                    carInfo = JSON.parseObject(jsonObject.getString("data"), TrucksCarInfoBean.class);
                    Log.e("--trucksCarInfoBean--", jsonObject.getString("data"));

                    //给车型列表赋值
                    carAdapter.setCars(carInfo.getCar_cate());
                    //默认选第一个
                    truckId = carInfo.getCar_cate().get(0).getId();// 货车型号id
                    // The initial selection fills the labels only; no quote is requested and the
                    // price and coupon are left as they are.
                    selectCar(0, true);

                    //初始化签收方式的选择
                    signChecked.add(false);
                    signChecked.add(false);
                    signChecked.add(false);

                    for (int i = 0; i < carInfo.getService_data().size(); i++) {
                        serviceChecked.add(i, false);
                    }

                    //重下单
                    orderNoFromIntent = getIntent().getStringExtra("order_no");
                    // The copy starts only once carInfo is set, because its callback looks up the
                    // truck page by id.
                    copyOrder(orderNoFromIntent);
                    //为viewpager加载图片
                    CarPagerAdapter pagerAdapter = new CarPagerAdapter(carInfo);
                    viewPager.setAdapter(pagerAdapter);
                } catch (Exception e) {
                    Log.e("--e--", e.getMessage());
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });
    }

    /**
     * Reverse-geocodes a "[lng,lat]" position. With code "0" the first result's addressComponent
     * gives city and formatted_address gives userAddress; other codes show the server message.
     */
    public void resolveUserAddress(String userLocation) {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", AppUtils.prefs.getString("key", "0"));
        param.put("location", userLocation);

        String url = ApiConfig.apiV1 + "user/get-regeo";
        ApiRequest.postWithRetry(url, param, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (code.equals("0")) {
                        JSONObject child = jsonArray.optJSONObject(0);
                        JSONObject cityMessage = child.optJSONObject("addressComponent");
                        cityInfo = JSON.parseObject(String.valueOf(cityMessage), CityMessageBean.class);
                        city = cityInfo.city;
                        userAddress = child.optString("formatted_address");
                    } else {
                        ToastUtils.showShortToast(TrucksHomeActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showShortToast(TrucksHomeActivity.this, errorMessage);
            }
        });
    }

    /**
     * Business profile for the sender: with code "0" each non-null field replaces the matching
     * sender field. "50002" and any other code leave everything as it is.
     */
    private void loadBizInfo() {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", AppUtils.prefs.getString("key", "0"));
        param.put("api_version", "1.0");
        String url = ApiConfig.apiV1 + "biz-send/get-biz-info";
        ApiRequest.postWithRetry(url, param, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    if (code.equals("0")) {
                        jsonObject = new JSONObject(result);
                        bizInfo = JSON.parseObject(jsonObject.optString("data"), GalraNixBussinessInfo.class);
                        if (bizInfo.biz_name != null) {
                            senderName = bizInfo.biz_name;
                            sendNameText.setText(senderName);
                        }
                        if (bizInfo.biz_address != null) {
                            // Label and senderAddress become "address-ext", while senderSubAddress
                            // keeps only the ext part for the house-number check.
                            senderAddress = bizInfo.biz_address + "-" + bizInfo.biz_address_ext;
                            senderSubAddress = bizInfo.biz_address_ext;
                            sendAddressText.setText(senderAddress);
                        }
                        if (bizInfo.biz_mobile != null) {
                            senderMobile = bizInfo.biz_mobile;
                            sendMobileText.setText(senderMobile);
                        }
                        if (bizInfo.biz_location != null) {
                            senderLocation = bizInfo.biz_location;
                        }
                    } else if (code.equals("50002")) {
                        // 此状态不做处理
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showShortToast(TrucksHomeActivity.this, errorMessage);
            }
        });
    }

    /**
     * Default address as sender: sub_address is read first because the label joins it to the
     * address as "A-B". The label is set even when address is null, and then shows the earlier
     * senderAddress.
     */
    private void loadDefaultAddress() {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", AppUtils.prefs.getString("key", "0"));

        String url = ApiConfig.apiV1 + "user-address/get-default-address";
        ApiRequest.postWithRetry(url, param, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    if (code.equals("0")) {
                        DefaultAddressBean addressBean = JSON.parseObject(jsonObject.optString("data"), DefaultAddressBean.class);
                        if (addressBean.sub_address != null) {
                            senderSubAddress = addressBean.sub_address;
                        }
                        if (addressBean.address != null) {
                            senderAddress = addressBean.address + "-" + senderSubAddress;
                        }
                        sendAddressText.setText(senderAddress);
                        if (addressBean.mobile != null) {
                            senderMobile = addressBean.mobile;
                            sendMobileText.setText(senderMobile);
                        }
                        if (addressBean.linkman != null) {
                            senderName = addressBean.linkman;
                            sendNameText.setText(senderName);
                        }
                        if (addressBean.location != null) {
                            senderLocation = addressBean.location;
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

    /**
     * Listens for payResultAction broadcasts; onDestroy unregisters this receiver.
     */
    private void registerPayResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(payResultAction);
        registerReceiver(payResultReceiver, filter);

    }

    /**
     * A paysuccess=false broadcast opens the order list with the WaitPay extra and closes this
     * screen after 500 ms; a success broadcast does nothing here.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final boolean paysuccess = intent.getBooleanExtra("paysuccess", false);
            if (action.equals(payResultAction)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!paysuccess) {
                            Intent intent = new Intent(TrucksHomeActivity.this, TrucksOrderIndexActivity.class);
                            intent.putExtra("WaitPay", "wait_pay");
                            startActivity(intent);
                            finish();
                        }
                    }
                }, 500);
            }
        }
    };

    /**
     * Starts Alipay with the server's order string and listens for the result. "9000" shows
     * success and opens the dispatch task, "6001" reports a cancel, and anything else reports
     * failure; both of those open the order list. UI work goes through runOnUiThread.
     */
    public void payWithAlipay(String param) {
        PayUtils.pay2(this, param);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String result) {
                if ("9000".equals(result)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 更新UI
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            getLActivity();
                            ToastUtils.showLongToast(TrucksHomeActivity.this, "支付成功!");
                            openSendOrderTask(orderNo);

                        }
                    });
                } else if (result.equals("6001")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showShortToast(TrucksHomeActivity.this, "用户中途取消");
                            Intent intent2 = new Intent(TrucksHomeActivity.this, TrucksOrderIndexActivity.class);
                            intent2.putExtra("WaitPay", "wait_pay");
                            startActivity(intent2);
                            finish();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            getLActivity();
                            ToastUtils.showLongToast(TrucksHomeActivity.this, "支付失败!");
                            Intent intent2 = new Intent(TrucksHomeActivity.this, TrucksOrderIndexActivity.class);
                            intent2.putExtra("WaitPay", "wait_pay");
                            startActivity(intent2);
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Used for response code 60003. Unlike the other failure paths, this screen stays open beneath
     * the order list.
     */
    public void showBalanceInsufficient() {
        ToastUtils.showShortToast(this, "余额不足支付失败！");
        Intent intent2 = new Intent(this, TrucksOrderIndexActivity.class);
        intent2.putExtra("WaitPay", "wait_pay");
        startActivity(intent2);
    }

    /**
     * Same slot calculation as initOrderTime, and it also writes order_time to prefs; it returns
     * the label and leaves the text view and timeSelected alone.
     */
    public String buildOrderTimeText() {
        String orderTime;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        String day = "" + c.get(Calendar.DAY_OF_MONTH);
        c.setTimeInMillis(System.currentTimeMillis() + 1000 * 60 * 30);//半小时
        int minute = (c.get(Calendar.MINUTE)) / 5 * 5 + 5;
        String selectDay = "" + c.get(Calendar.DAY_OF_MONTH);
        String selectHour;
        if (minute == 60) {
            minute = 0;
            c.add(Calendar.HOUR_OF_DAY, 1);
            selectDay = "" + c.get(Calendar.DAY_OF_MONTH);
            selectHour = "" + c.get(Calendar.HOUR_OF_DAY);
        } else {
            selectHour = "" + c.get(Calendar.HOUR_OF_DAY);
        }

        String selectMin = "";
        if (minute < 10) {
            selectMin += "0";
        }
        selectMin += minute;
        if (selectDay.equals(day)) {//如果是今天
            orderTime = "今天" + selectHour + ":" + selectMin;
            AppUtils.prefs.putString("order_time",
                    AppUtils.formatDate(System.currentTimeMillis()) + " " + selectHour + ":" + selectMin + ":00");
        } else {//如果是明天
            orderTime = "明天" + selectHour + ":" + selectMin;
            AppUtils.prefs.putString("order_time", AppUtils.formatDate(System.currentTimeMillis() + 24 * 1000L * 3600) + " " + selectHour + ":"
                    + selectMin + ":00");
        }
        return orderTime;
    }

    /**
     * Accepts a picked slot. "今天" is rejected when the time is at or before the current clock
     * minute, e.g. 14:30 at 14:30, leaving everything unchanged. "明天" and "后天" add 24 or 48 hours.
     * Any other day text leaves the date part empty.
     */
    private void setOrderTime(String sDay, String sHour, String sMin) {
        String dateTime = "";
        switch (sDay) {
            case "今天":
                dateTime = AppUtils.formatDate(System.currentTimeMillis());
                Calendar cal = Calendar.getInstance();
                int hour = Integer.parseInt(sHour);
                int minute = Integer.parseInt(sMin);
                int nowHour = cal.get(Calendar.HOUR_OF_DAY);
                int nowMinute = cal.get(Calendar.MINUTE);
                if (nowHour > hour || (nowHour == hour && nowMinute >= minute)) {
                    //当前时间大于选择的时间
                    ToastUtils.showShortToast(TrucksHomeActivity.this, "请选择正确时间！");
                    return;
                }
                break;
            case "明天":
                dateTime = AppUtils.formatDate(System.currentTimeMillis() + 24 * 1000L * 3600);
                break;
            case "后天":
                dateTime = AppUtils.formatDate(System.currentTimeMillis() + 24 * 2 * 1000L * 3600);
                break;
        }
        sendTimeText.setText(sDay + sHour + ":" + sMin);
        AppUtils.prefs.putString("order_time", dateTime + " " + sHour + ":" + sMin + ":00");
        // Once set, onResume stops replacing the label with the default slot.
        orderTimePicked = true;
    }

    /**
     * Builds a WeChat PayReq from the server JSON. A missing field throws JSONException, which is
     * only printed, so nothing is sent. The amount check uses servicePrice rounded to cents: 0.004
     * becomes 0, and a toast is shown instead of paying.
     */
    public void payWithWechat(String param) {
        try {
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            JSONObject json = new JSONObject(param);
            String appid = json.getString("appid");
            String noncestr = json.getString("noncestr");
            String packageValue = json.getString("package");
            String partnerid = json.getString("partnerid");
            String prepayid = json.getString("prepayid");
            String timestamp = json.getString("timestamp");
            String sign = json.getString("sign");
            // Rounds to cents, times 100, truncated to int; e.g. 45.5 gives 4550, which is
            // positive, so the request is sent.
            if ((int) (roundMoney(servicePrice) * 100) > 0) {
                App.startCount = 12;
                payPost = new PayReq();
                payPost.appId = appid;
                payPost.partnerId = partnerid;
                payPost.prepayId = prepayid;
                payPost.packageValue = packageValue;
                payPost.nonceStr = noncestr;
                payPost.timeStamp = timestamp;
                List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                signParams.add(new BasicNameValuePair("appid", payPost.appId));
                signParams.add(new BasicNameValuePair("noncestr", payPost.nonceStr));
                signParams.add(new BasicNameValuePair("package", payPost.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payPost.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payPost.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payPost.timeStamp));
                // The sign comes from the server as is; the local signParams list is not used to
                // compute it.
                payPost.sign = sign;
                wxApi.sendReq(payPost);
            } else {
                getLActivity();
                ToastUtils.showShortToast(this, "金额错误,请返回重试!");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // --选择车型--//
    private void selectCar(int carType, boolean isInit) {
        if (carInfo != null) {
            weightText.setText("" + carInfo.getCar_cate().get(carType).getWeight());

            bulkText.setText("" + carInfo.getCar_cate().get(carType).getBulkd());

            sizeText.setText("" + carInfo.getCar_cate().get(carType).getSize());

            truckId = carInfo.getCar_cate().get(carType).getId();// 货车型号id

            startingFareText.setText("" + carInfo.getCar_cate().get(carType).getInit_price_text());
        }
        if (!isInit) {
            servicePrice = 0;
            cardId = "0";
            cardMoney = "0";
            couponText.setText("点击此处查询优惠券");
            couponText.setTextColor(Color.parseColor("#BFBCBA"));
            fetchPriceRange(senderLocation, receiveLocationStr, cardId, truckId, strategy);
        }
    }

    /**
     * Passes the order number under "orderid" and closes this screen, so returning does not reopen
     * the form.
     */
    public void openSendOrderTask(String orderNo) {
        Intent intent = new Intent(this, TrucksSendOrderTaskActivity.class);
        intent.putExtra("orderid", orderNo);
        startActivity(intent);
        finish();
    }

    // ============ 选择时间 ============//
    private TimeLoopPickDialog timePickDialog;

    /**
     * A new dialog is built for each show, so the listener always leads to setOrderTime on this
     * activity.
     */
    public void showTimePicker(TrucksHomeActivity context) {
        buildTimePicker(context);
        timePickDialog.show();
    }

    private void buildTimePicker(Context context) {
        TimeLoopPickDialog.Builder builder = new TimeLoopPickDialog.Builder(context);
        builder.setTimeListener(new InfoCallback() {
            @Override
            public void onInfo(String day, String hour, String min) {
                setOrderTime(day, hour, min);
            }
        });
        timePickDialog = builder.create();
    }

    // ============ 计算价格 ============//

    private void fetchPriceRange(String send_location, String receive_location, String card_id, String truck_id, String strategy) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("access_token", AppUtils.prefs.getString("key", "0"));
        param.put("api_version", "1.0");
        param.put("start_location", send_location);
        param.put("end_location", receive_location);
        param.put("truck_id", truck_id);
        param.put("card_id", card_id);
        param.put("strategy", strategy);
        final String url = ApiConfig.apiV1 + "truck/get-range";
        ApiRequest.postWithRetry(url, param, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        distance = data.optDouble("distance");
                        String distanceText = data.optString("distance_text");
                        //里程费用
                        mileageMoney = data.optDouble("price");
                        servicePrice = data.optDouble("price"); // 服务费

                        if (!firstFee.equals("0")) {
                            Double cp = Double.parseDouble(firstFee) + servicePrice;
                            payAmountText.setText(DecimalFormatter.formatTwoDecimals("" + cp));
                        } else {
                            payAmountText.setText(DecimalFormatter.formatTwoDecimals("" + servicePrice));
                        }
                    } else {
                        // Failure codes are logged to the server along with the request
                        // parameters, and the message is shown.
                        DeviceUtils.uploadErrorLog(url, param.toString(), result);
                        ToastUtils.showShortToast(TrucksHomeActivity.this, msg);
                    }
                } catch (Exception e) {
                    Log.e("--e--", e.getMessage());
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });
    }


    // 创建订单
    public void createOrder(TrucksCreateOrderBean createOrderBean) {
        //-------- 准备下单数据  --------//
        final HashMap<String, String> param = new HashMap<>();
        param.put("api_version", "1.0");
        param.put("access_token", AppUtils.prefs.getString("key", ""));
        param.put("city_name", createOrderBean.city_name);
        param.put("order_from", createOrderBean.order_from);
        param.put("user_mobile", createOrderBean.user_mobile);// 用户电话
        param.put("user_location", createOrderBean.user_location);// 用户位置
        param.put("user_address", createOrderBean.user_address);// 用户地址
        param.put("start_location", createOrderBean.start_location);//发货经纬度
        param.put("start_address", createOrderBean.start_address);// 发货地址
        param.put("start_linkman", createOrderBean.start_linkman);// 发货联系人
        param.put("start_mobile", createOrderBean.start_mobile);// 发货联系人电话
        param.put("end_location", createOrderBean.end_location);// 收货位置经纬度
        param.put("end_address", createOrderBean.end_address);// 收货地址
        param.put("end_linkman", createOrderBean.end_linkman);// 收货联系人
        param.put("end_mobile", createOrderBean.end_mobile);// 电话
        param.put("use_time", createOrderBean.use_time);
        if (!createOrderBean.content.equals("")) {
            param.put("content", createOrderBean.content); // 订单备注
        }
        param.put("service_price", createOrderBean.service_price); // 服务费
        param.put("truck_id", createOrderBean.truck_id); // 货车型号id
        param.put("must_sms_signing", createOrderBean.must_sms_signing);
        param.put("must_photo_signing", createOrderBean.must_photo_signing);
        param.put("must_photo_receipt", createOrderBean.must_photo_receipt);
        param.put("added_service", createOrderBean.added_service);
        param.put("card_id", createOrderBean.card_id); // 优惠券id
        param.put("first_fee", createOrderBean.first_fee); //第一单额外费用
        param.put("order_remark", createOrderBean.order_remark);
        if (!createOrderBean.order_img_ids.equals("")) {
            param.put("order_img_ids", createOrderBean.order_img_ids);
        }
        param.put("strategy", createOrderBean.strategy);
        //-------- 准备下单数据 --------//

        final String url = ApiConfig.apiV1 + "truck/create";

        ApiRequest.postWithRetry(url, param, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject;
                String code;
                String msg;
                try {
                    jsonObject = new JSONObject(result);
                    code = jsonObject.optString("code");
                    msg = jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        orderNo = data.optString("order_no");
                        orderId = data.optString("order_id");
                        payDialog.show();
                    } else if (code.equals("64019")) {
                        // 创建订单的溢价
                        JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                        premiumDialog.show();
                        premiumDialog.orderPriceText.setText("¥" + jsonObject2.optString("amount_payable_oldsum"));// 原价
                        premiumDialog.premiumPriceText.setText("¥" + jsonObject2.optString("difference_price"));// 差价
                        premiumDialog.needPayPriceText.setText("¥" + jsonObject2.optString("amount_payable_newsum"));// 需付
                        premiumDialog.weatherText.setText(jsonObject2.optString("premium_typeid_text"));// 溢价类型
                        // Requests a new quote so servicePrice is refreshed before the premium yes
                        // button resubmits.
                        fetchPriceRange(senderLocation, receiveLocationStr, cardId, truckId, strategy);
                    } else {
                        DeviceUtils.uploadErrorLog(url, param.toString(), result);
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        ToastUtils.showShortToast(TrucksHomeActivity.this, msg);
                    }

                } catch (JSONException e) {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    ToastUtils.showShortToast(TrucksHomeActivity.this, "获取数据失败,请重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(TrucksHomeActivity.this, errorMessage);
            }
        });
    }

    // 确认发货，支付
    public void prePay(final String orderNo, String card_id, final String pay) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("access_token", AppUtils.prefs.getString("key", "0"));
        param.put("api_version", "1.0");
        param.put("order_no", orderNo);
        param.put("card_id", card_id);
        param.put("payment_id", pay);
        String url = ApiConfig.apiV1 + "truck/pre-payment";
        ApiRequest.postWithRetry(url, param, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optString("code").equals("0")) {
                        if (pay.equals("1")) {
                            openSendOrderTask(orderNo);
                        } else if (pay.equals("3")) {
                            //支付宝
                            payWithAlipay(jsonObject.optString("data"));

                        } else if (pay.equals("4")) {
                            // 微信支付
                            payWithWechat(jsonObject.optString("data"));
                        }
                    } else if (jsonObject.optString("code").equals("60003")) {
                        showBalanceInsufficient();
                    } else {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        ToastUtils.showShortToast(TrucksHomeActivity.this, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(TrucksHomeActivity.this, errorMessage);
            }
        });
    }

    /**
     * Formats with two decimals and US symbols so the separator is always "." and Double.valueOf
     * can parse it in any locale; e.g. 3.14159 gives 3.14 and 0.004 gives 0.0.
     */
    public static double roundMoney(double count) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)); //设置保留位数
        return Double.valueOf(df.format(count));
    }

    // 车型图片适配器
    public class CarPagerAdapter extends PagerAdapter {
        TrucksCarInfoBean carBean;
        List<ImageView> imageViews;

        public CarPagerAdapter(TrucksCarInfoBean bean) {
            carBean = bean;
            imageViews = new ArrayList<>();
            for (int i = 0; i < bean.getCar_cate().size(); i++) {
                ImageView imageView = new ImageView(TrucksHomeActivity.this);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.trucks_car_0);
                } else if (i == 1) {
                    imageView.setImageResource(R.drawable.trucks_car_1);
                } else if (i == 2) {
                    imageView.setImageResource(R.drawable.trucks_car_2);
                } else if (i == 3) {
                    imageView.setImageResource(R.drawable.trucks_car_3);
                } else {
                    // 第五种及以后的车型都用同一张图
                    imageView.setImageResource(R.drawable.trucks_car_4);
                }
                imageViews.add(i, imageView);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imageViews.get(position));
        }

        @Override
        public int getCount() {
            return carBean.getCar_cate().size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page keys are the ImageViews themselves, so identity comparison is enough.
            return view == object;
        }
    }

}
