/*
 * Builds a delivery order from a send address, a receive address, goods text, weight and volume, a
 * tip and a coupon. Each change is re-priced on the server before the send presenter creates the
 * order and the payment presenter pays it by balance, Alipay or WeChat. The form state lives in
 * fields written from several sources: the location fix, intent extras, onActivityResult and
 * server replies. Whichever source arrives last wins. requestPriceRange runs only once both
 * locations are set and updates servicePrice, which showNeedPay adds to the tip. Payment outcomes
 * return through the Alipay listener, a broadcast and an EventBus event, and each one leads to the
 * order task screen or the unpaid orders list.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.LocationSource;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvera.user.R;
import com.dalvera.user.activity.EditAddressActivity;
import com.dalvera.user.activity.GalraNix.GalraNixMyCouponActivity;
import com.dalvera.user.activity.GetAddressActivity;
import com.dalvera.user.activity.Html_Text_Activity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.PriceDetailActivity;
import com.dalvera.user.activity.RewardActivity;
import com.dalvera.user.activity.SetObjectActivity;
import com.dalvera.user.adapter.HelpMBuyAdapter;
import com.dalvera.user.adapter.HelpSendAdapter;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.CityMessageBean;
import com.dalvera.user.bean.DefaultAddressBean;
import com.dalvera.user.bean.HelpBuyCreateOrderBean;
import com.dalvera.user.bean.HelpMBuyBean;
import com.dalvera.user.bean.HelpSendIndexBean;
import com.dalvera.user.bean.HelpSendOrderTaskBean;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PremiumPriceDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.mvp.view.HelpSendView;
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

import app.callback.LocationCallback;
import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.presenter.ErrandSendPresenter2;
import app.presenter.HelpSendPaymentPresenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 帮我送: the help-send order form. The send address starts as the user's default address (or the
 * current position), the receive address is picked; the price comes from errand-send/get-range20.
 * ErrandSendPresenter2 creates the order (errand-send/create20) and HelpSendPaymentPresenter pays
 * it (errand-send/pre-payment20); a paid order opens HelpSendOrderTaskActivity.
 * Extras: "position" (category chosen on the home tab), "order_no" (an order to send again),
 * "add_type" 2 or 3 with the "selected_*" address fields of EditAddressActivity (2 is the send
 * address, 3 the receive address).
 */
public class HelpSendActivity extends BaseActivity implements HelpSendView, View.OnClickListener,
        HelpMBuyAdapter.OnHelpMBuyCateClickListener, HelpSendAdapter.OnHelpSendTypeClickListener {

    private View backButton;
    private TextView titleText, rightText;
    private RecyclerView cateRecyclerView;
    private EditText goodsEdit;
    private View sendAddressLayout, receiveAddressLayout, defaultSendLayout, defaultReceiveLayout;
    private TextView sendNameView, sendMobileView, sendAddressView;
    private TextView receiveNameView, receiveMobileView, receiveAddressView;
    private TextView timeView, distanceView, estimateView;
    private View setObjectLayout, feeLayout, couponLayout;
    private TextView weightView, feeView, couponView;
    private TextView priceDetailView, needPayView, confirmView;

    private ErrandSendPresenter2 sendPresenter;
    private HelpSendPaymentPresenter paymentPresenter;
    private SelectPayDialog payDialog;
    private PremiumPriceDialog premiumDialog;
    private AMapLocationUtils locationUtils;
    private HelpBuyCreateOrderBean orderBean;
    private IWXAPI wxApi;

    private HelpSendAdapter sendAdapter;
    private List<HelpSendIndexBean> sendIndexes = new ArrayList<>();
    private HelpMBuyAdapter cateAdapter;
    private List<HelpMBuyBean.HelpBuyCate> cateList = new ArrayList<>();
    private int selectedPosition;

    /**
     * Request codes for GetAddressActivity. Their results are accepted only with result code
     * 12345.
     */
    private int requestSendAddress = 22;
    private int requestReceiveAddress = 33;
    /**
     * Locations are strings; a picked address gives the form "[lng,lat]". An empty string means
     * "not chosen yet", which is what addressesChosen and requestPriceRange test.
     */
    private String sendName = "", sendMobile = "", sendLocation = "", sendAddress = "", sendSubAddress = "";
    private String receiveName = "", receiveMobile = "", endLocation = "", endAddress = "", endSubAddress = "";
    /**
     * Weight and bulk come from SetObjectActivity or a copied order. The two prices come from the
     * last price reply and go back to the server with the order.
     */
    private String weight = "", bulk = "", weightPrice = "", bulkPrice = "";
    /**
     * cardId "0" means no coupon. cardMoney must stay a numeric string, because the coupon click
     * parses it with Double.parseDouble. cardPrice is the server's discount for the card.
     */
    private String cardId = "0", cardMoney = "0", cardPrice = "";
    /**
     * While true, each price reply overwrites the shown coupon amount with the server's
     * card_price.
     */
    private boolean cardApplied = false;
    /**
     * servicePrice is the delivery price from the last price reply. firstFeeValue is the tip, and
     * fee is the tip as a two-decimal string.
     */
    private double servicePrice = 0;
    private double firstFeeValue = 0;
    private String fee = "0";
    /**
     * cityName starts from the "city" preference and is replaced by the reverse-geocode result.
     * userLocation and userAddress describe where the device is.
     */
    private String cityName = "", userAddress = "", userLocation = "";
    /**
     * Set by onOrderCreated and used by the pay buttons and by every success path that opens the
     * order task screen.
     */
    private String orderNo = "";

    private String payAction = "DISPATCH_ORDER_WX";
    /**
     * Handles the pay broadcast after a 500 ms delay. A failed payment goes to the unpaid list; a
     * success is not acted on here.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean paySuccess = intent.getBooleanExtra("paysuccess", false);
            if (payAction.equals(intent.getAction())) {
                // The Handler binds to the thread running onReceive, which is the main thread for
                // a receiver registered without a handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!paySuccess) {
                            goToWaitPay();
                        }
                    }
                }, 500);
            }
        }
    };

    @Override
    protected int getLayoutID() {
        return R.layout.activity_help_send;
    }

    @Override
    protected void initView() {
        // Added to the app's activity helper here and removed in onDestroy.
        App.helper.addActivity(this);
        // The guard avoids registering twice, which EventBus rejects with an exception; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws.
        registerReceiver(payReceiver, new IntentFilter(payAction));

        View titleBar = findViewById(R.id.title_all);
        backButton = titleBar.findViewById(R.id.btn_back);
        titleText = (TextView) titleBar.findViewById(R.id.top_title);
        rightText = (TextView) titleBar.findViewById(R.id.top_right);
        titleText.setText("帮我送");
        rightText.setText("服务说明");

        cateRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The category strip scrolls sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cateRecyclerView.setLayoutManager(layoutManager);
        goodsEdit = (EditText) findViewById(R.id.tv_whatsend_help);

        sendAddressLayout = findViewById(R.id.ll_send_address);
        sendNameView = (TextView) findViewById(R.id.tv_send_name);
        sendMobileView = (TextView) findViewById(R.id.tv_send_mobile);
        sendAddressView = (TextView) findViewById(R.id.tv_send_address);
        receiveAddressLayout = findViewById(R.id.ll_receive_address);
        receiveNameView = (TextView) findViewById(R.id.tv_receive_name);
        receiveMobileView = (TextView) findViewById(R.id.tv_receive_mobile);
        receiveAddressView = (TextView) findViewById(R.id.tv_receive_address);
        defaultSendLayout = findViewById(R.id.ll_default);
        defaultReceiveLayout = findViewById(R.id.ll_default_2);

        timeView = (TextView) findViewById(R.id.tv_time_send);
        distanceView = (TextView) findViewById(R.id.tv_distance);
        estimateView = (TextView) findViewById(R.id.tv_estimate);
        setObjectLayout = findViewById(R.id.ll_set_object);
        weightView = (TextView) findViewById(R.id.tv_wb);
        feeLayout = findViewById(R.id.ll_fee);
        feeView = (TextView) findViewById(R.id.tv_fee);
        couponLayout = findViewById(R.id.ll_coupon);
        couponView = (TextView) findViewById(R.id.tv_coupon);
        priceDetailView = (TextView) findViewById(R.id.tv_price_detail);
        needPayView = (TextView) findViewById(R.id.tv_needpay_send);
        confirmView = (TextView) findViewById(R.id.tv_confirm_send);

        // listener() reads these dialogs' buttons, so the dialogs must exist before it runs.
        payDialog = new SelectPayDialog(this);
        premiumDialog = new PremiumPriceDialog(this);
        sendPresenter = new ErrandSendPresenter2(this);
        paymentPresenter = new HelpSendPaymentPresenter(this);
    }

    @Override
    protected void initData() {
        // One bean serves the whole screen: submitOrder fills it, and the premium confirm button
        // sends the same bean again.
        orderBean = new HelpBuyCreateOrderBean();
        cityName = AppUtils.PrefsHelper.getString("city", "");
        // -1 means no category was chosen. A valid index is applied to whichever category list
        // arrives, the local one or the server's.
        selectedPosition = getIntent().getIntExtra("position", -1);
        // Writes the "order_time" preference that submitOrder reads later.
        initOrderTime();

        locationUtils = new AMapLocationUtils(getApplicationContext());
        // Location is stopped on the first fix. That fix seeds the current position, triggers
        // reverse geocoding and fills the category strip.
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation mapLocation, LocationSource.OnLocationChangedListener listener, String address) {
                locationUtils.stopLocation();
                userLocation = AppUtils.formatLatLngJson("" + mapLocation.getLatitude(), "" + mapLocation.getLongitude());
                requestRegeocode(userLocation);
                // Categories cached in LitePal are used first. Only when none are stored does the
                // presenter fetch them, and the server list then arrives through showCateList.
                sendIndexes = LitePal.findAll(HelpSendIndexBean.class);
                if (sendIndexes.size() > 0) {
                    // The bounds check keeps an index that does not fit the cached list from
                    // throwing; the text is then left untouched.
                    if (selectedPosition >= 0 && selectedPosition < sendIndexes.size()) {
                        sendIndexes.get(selectedPosition).isSelect = true;
                        goodsEdit.setText(sendIndexes.get(selectedPosition).name);
                    }
                    sendAdapter = new HelpSendAdapter(HelpSendActivity.this, sendIndexes);
                    sendAdapter.setTypeClickListener(HelpSendActivity.this);
                    cateRecyclerView.setAdapter(sendAdapter);
                } else {
                    sendPresenter.loadErrandIndex(userLocation);
                }
                // Without a default address the order starts from where the user is.
                if (sendLocation.equals("")) {
                    sendLocation = userLocation;
                    sendAddress = mapLocation.getPoiName();
                    sendName = AppUtils.PrefsHelper.getString("nickname", "");
                    sendMobile = AppUtils.PrefsHelper.getString("mobile", "");
                    showSendAddress();
                    // This only prices the order if the receive side is already set; otherwise
                    // requestPriceRange returns at once.
                    requestPriceRange();
                }
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String errorDescription) {
            }

            @Override
            public void onError(String errorDescription) {
                ToastUtils.showShortToast(HelpSendActivity.this, errorDescription);
            }
        });

        // A send address set here makes sendLocation non-empty, so a location fix handled
        // afterwards does not replace it.
        int addType = getIntent().getIntExtra("add_type", 0);
        if (addType == 2) {
            sendAddress = getIntent().getStringExtra("selected_address");
            sendLocation = getIntent().getStringExtra("selected_location");
            sendName = getIntent().getStringExtra("selected_name");
            sendMobile = getIntent().getStringExtra("selected_mobile");
            sendSubAddress = getIntent().getStringExtra("selected_sub_address");
            // The two parts are joined with "-": "A Road" and "Room 5" become "A Road-Room 5", the
            // form subAddressOf splits again.
            sendAddress = sendAddress + "-" + sendSubAddress;
            showSendAddress();
        } else if (addType == 3) {
            endAddress = getIntent().getStringExtra("selected_address");
            endLocation = getIntent().getStringExtra("selected_location");
            receiveName = getIntent().getStringExtra("selected_name");
            receiveMobile = getIntent().getStringExtra("selected_mobile");
            endSubAddress = getIntent().getStringExtra("selected_sub_address");
            endAddress = endAddress + "-" + endSubAddress;
            // Nothing is priced here. The send side, set later by the default address or the
            // location fix, asks for the price once both ends are known.
            showReceiveAddress();
        }
        String copyOrderNo = getIntent().getStringExtra("order_no");
        // A copied order supplies both addresses. Otherwise the default address is fetched unless
        // the send address came with the extras.
        if (!TextUtils.isEmpty(copyOrderNo)) {
            loadCopiedOrder(copyOrderNo);
        } else if (addType != 2) {
            requestDefaultAddress();
        }
    }

    @Override
    protected void listener() {
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        sendAddressLayout.setOnClickListener(this);
        receiveAddressLayout.setOnClickListener(this);
        defaultSendLayout.setOnClickListener(this);
        defaultReceiveLayout.setOnClickListener(this);
        timeView.setOnClickListener(this);
        setObjectLayout.setOnClickListener(this);
        feeLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        priceDetailView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        premiumDialog.noText.setOnClickListener(this);
        premiumDialog.yesText.setOnClickListener(this);
        payDialog.balanceLayout.setOnClickListener(this);
        payDialog.alipayLayout.setOnClickListener(this);
        payDialog.wechatLayout.setOnClickListener(this);
        payDialog.cancelText.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GetAddressActivity returns a ProjectLocation whose lng and lat are joined in "[lng,lat]"
        // order.
        if (requestCode == requestSendAddress && resultCode == 12345 && data != null) {
            ProjectLocation location = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
            sendName = data.getStringExtra("receive_name");
            sendMobile = data.getStringExtra("receive_mobile");
            sendAddress = location.address;
            sendSubAddress = location.sub_address;
            sendLocation = "[" + location.lng + "," + location.lat + "]";
            showSendAddress();
            // Any address change clears the chosen coupon and asks for a new price.
            resetCoupon();
            requestPriceRange();
        } else if (requestCode == requestReceiveAddress && resultCode == 12345 && data != null) {
            ProjectLocation location = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
            receiveName = data.getStringExtra("receive_name");
            receiveMobile = data.getStringExtra("receive_mobile");
            endAddress = location.address;
            endSubAddress = location.sub_address;
            endLocation = "[" + location.lng + "," + location.lat + "]";
            showReceiveAddress();
            resetCoupon();
            requestPriceRange();
        } else if (resultCode == 2020 && requestCode == 2021 && data != null) {
            sendAddress = data.getStringExtra("selected_address");
            sendLocation = data.getStringExtra("selected_location");
            sendName = data.getStringExtra("selected_name");
            sendMobile = data.getStringExtra("selected_mobile");
            sendSubAddress = data.getStringExtra("selected_sub_address");
            sendAddress = sendAddress + "-" + sendSubAddress;
            showSendAddress();
            resetCoupon();
            requestPriceRange();
        } else if (resultCode == 2020 && requestCode == 2022 && data != null) {
            endAddress = data.getStringExtra("selected_address");
            endLocation = data.getStringExtra("selected_location");
            receiveName = data.getStringExtra("selected_name");
            receiveMobile = data.getStringExtra("selected_mobile");
            endSubAddress = data.getStringExtra("selected_sub_address");
            endAddress = endAddress + "-" + endSubAddress;
            showReceiveAddress();
            resetCoupon();
            requestPriceRange();
        } else if (requestCode == 3003 && resultCode == 3004 && data != null) {
            firstFeeValue = data.getDoubleExtra("money", 0);
            fee = DecimalFormatter.formatTwoDecimals("" + firstFeeValue);
            feeView.setText(fee);
            showNeedPay();
        } else if (resultCode == 2018 && data != null) {
            weight = data.getStringExtra("weight");
            bulk = data.getStringExtra("bulk");
            weightView.setText(weight + "kg " + bulk + "m³");
            resetCoupon();
            requestPriceRange();
        } else if (resultCode == 2015 && data != null) {
            cardId = data.getStringExtra("card_id");
            cardMoney = data.getStringExtra("card_money");
            cardApplied = false;
            if (!"0".equals(cardId)) {
                couponView.setText("-" + cardMoney + "元");
                couponView.setTextColor(Color.RED);
                cardApplied = true;
            } else {
                cardId = "0";
                resetCoupon();
            }
            requestPriceRange();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.top_right:
                intent.setClass(this, Html_Text_Activity.class);
                intent.putExtra("enterType", "22");
                startActivity(intent);
                break;
            // The current send values are passed so the picker opens pre-filled. enterType 1 marks
            // the send side and 0 the receive side.
            case R.id.ll_send_address:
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
                // With no receive location yet, the picker is given the device's position.
                intent.putExtra("location", endLocation.equals("") ? userLocation : endLocation);
                intent.putExtra("enterType", 0);
                startActivityForResult(intent, requestReceiveAddress);
                break;
            case R.id.ll_default:
                intent.setClass(this, EditAddressActivity.class);
                startActivityForResult(intent, 2021);
                break;
            case R.id.ll_default_2:
                intent.setClass(this, EditAddressActivity.class);
                startActivityForResult(intent, 2022);
                break;
            case R.id.tv_time_send:
                if (!isFinishing()) {
                    sendPresenter.showTimePicker(this);
                }
                break;
            case R.id.ll_set_object:
                intent.setClass(this, SetObjectActivity.class);
                intent.putExtra("weight", weight);
                intent.putExtra("bulk", bulk);
                startActivityForResult(intent, 2018);
                break;
            // The tip screen receives the current delivery price under both keys.
            case R.id.ll_fee:
                if (!addressesChosen()) {
                    return;
                }
                intent.setClass(this, RewardActivity.class);
                intent.putExtra("mileageMoney", servicePrice);
                intent.putExtra("moneys", servicePrice);
                startActivityForResult(intent, 3003);
                break;
            case R.id.ll_coupon:
                if (!addressesChosen()) {
                    return;
                }
                // The coupon screen is given the delivery price alone, without the tip and with
                // any coupon already taken off added back.
                double totalMoney = servicePrice + Double.parseDouble(cardMoney);
                intent.setClass(this, GalraNixMyCouponActivity.class);
                intent.putExtra("total_money", "" + totalMoney);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 2015);
                break;
            case R.id.tv_price_detail:
                if (!addressesChosen()) {
                    return;
                }
                intent.setClass(this, PriceDetailActivity.class);
                intent.putExtra("start_location", sendLocation);
                intent.putExtra("end_location", endLocation);
                intent.putExtra("weight", weight);
                intent.putExtra("bulkd", bulk);
                intent.putExtra("card_id", cardId);
                intent.putExtra("fee", "" + firstFeeValue);
                intent.putExtra("card_money", cardMoney);
                intent.putExtra("order_type", "136");
                startActivity(intent);
                break;
            case R.id.tv_confirm_send:
                // The fast-click filter keeps a double tap from creating two orders.
                if (ClickFilter.isFastClick()) {
                    return;
                }
                submitOrder();
                break;
            case R.id.premium_btn_no:
                premiumDialog.dismiss();
                break;
            // Accepting the surcharge sends the same bean again. Its price is the servicePrice
            // from the price request that showPremiumPrice started.
            case R.id.premium_btn_yes:
                premiumDialog.dismiss();
                orderBean.service_price = "" + servicePrice;
                sendPresenter.createOrder(orderBean);
                break;
            // The three pay buttons differ only in the pay type sent with the order number and
            // card id: "1" balance, "3" Alipay, "4" WeChat.
            case R.id.tv_ye:
                payDialog.dismiss();
                paymentPresenter.prePayOrder(orderNo, cardId, "1");
                break;
            case R.id.tv_zfb:
                payDialog.dismiss();
                paymentPresenter.prePayOrder(orderNo, cardId, "3");
                break;
            case R.id.tv_wx:
                payDialog.dismiss();
                paymentPresenter.prePayOrder(orderNo, cardId, "4");
                break;
            // Cancelling leaves the created order unpaid and moves to the unpaid list.
            case R.id.tv_cancel:
                payDialog.dismiss();
                goToWaitPay();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the send side first and shows a toast for the first missing address only.
     */
    private boolean addressesChosen() {
        if (sendLocation.equals("")) {
            ToastUtils.showShortToast(this, "请填写发货地址");
            return false;
        }
        if (endLocation.equals("")) {
            ToastUtils.showShortToast(this, "请填写收货地址");
            return false;
        }
        return true;
    }

    private void submitOrder() {
        // Checks run in a fixed order: goods text, addresses, sender contact, receiver contact.
        // Each failure shows one toast and stops.
        String content = goodsEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast(this, "请填写物品名称和数量");
            return;
        }
        if (!addressesChosen()) {
            return;
        }
        if (TextUtils.isEmpty(sendName) || TextUtils.isEmpty(sendMobile)) {
            ToastUtils.showShortToast(this, "请填写发货人姓名和电话");
            return;
        }
        if (TextUtils.isEmpty(receiveName) || TextUtils.isEmpty(receiveMobile)) {
            ToastUtils.showShortToast(this, "请填写收货人姓名和电话");
            return;
        }
        orderBean.city_name = cityName;
        orderBean.order_from = "1";
        orderBean.user_mobile = AppUtils.PrefsHelper.getString("mobile", "");
        orderBean.user_location = userLocation;
        orderBean.user_address = userAddress;
        orderBean.start_location = sendLocation;
        orderBean.start_address = sendAddress;
        orderBean.start_linkman = sendName;
        orderBean.start_mobile = sendMobile;
        orderBean.end_location = endLocation;
        orderBean.end_address = endAddress;
        orderBean.end_linkman = receiveName;
        orderBean.end_mobile = receiveMobile;
        // Reads the time stored by initOrderTime. If the preference is missing, the current Unix
        // time in seconds is used.
        orderBean.service_time = AppUtils.PrefsHelper.getString("order_time", "" + System.currentTimeMillis() / 1000);
        orderBean.content = content;
        orderBean.service_price = "" + servicePrice;
        orderBean.weight = weight;
        orderBean.weight_price = weightPrice;
        orderBean.bulkd = bulk;
        orderBean.bulkd_price = bulkPrice;
        orderBean.card_id = cardId;
        orderBean.first_fee = "" + firstFeeValue;
        orderBean.card_price = cardPrice;
        orderBean.order_img_ids = "";
        // The presenter answers through the HelpSendView methods below: onOrderCreated, or
        // showPremiumPrice when a surcharge applies.
        sendPresenter.createOrder(orderBean);
    }

    private void showSendAddress() {
        sendAddressView.setText(sendAddress);
        sendNameView.setText(sendName);
        sendMobileView.setText(sendMobile);
    }

    private void showReceiveAddress() {
        receiveAddressView.setText(endAddress);
        receiveNameView.setText(receiveName);
        receiveMobileView.setText(receiveMobile);
    }

    /**
     * cardMoney goes back to "0", so the coupon click's parse succeeds and adds nothing.
     */
    private void resetCoupon() {
        cardId = "0";
        cardMoney = "0";
        cardApplied = false;
        couponView.setText("");
        couponView.setTextColor(Color.GRAY);
    }

    private void showNeedPay() {
        // The total is the price plus the tip: 12.5 + 5 shows "17.50".
        needPayView.setText(DecimalFormatter.formatTwoDecimals("" + (servicePrice + firstFeeValue)));
    }

    private void requestPriceRange() {
        // Returns silently until both ends are set, so every caller may call it freely.
        if (sendLocation.equals("") || endLocation.equals("")) {
            return;
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "2.3");
        params.put("start_location", sendLocation);
        params.put("end_location", endLocation);
        params.put("weight", weight);
        params.put("bulkd", bulk);
        // The card id is sent so the reply's price and card_price take the coupon into account.
        params.put("card_id", cardId);
        final String url = ApiConfig.apiV1 + "errand-send/get-range20";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    String message = json.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = json.optJSONObject("data");
                        // A missing price reads as 0.
                        servicePrice = data.optDouble("price", 0);
                        weightPrice = data.optString("weight_price");
                        bulkPrice = data.optString("bulkd_price");
                        cardPrice = data.optString("card_price", "0");
                        distanceView.setText(Html.fromHtml("<font color='#E95F02'>" + data.optString("distance_text") + "</font>"));
                        estimateView.setText(Html.fromHtml("<font color='#E95F02'>" + data.optString("min_time_text") + "</font>送达"));
                        // While a coupon is applied, its shown amount follows the server, e.g.
                        // card_price "4" shows "-4元".
                        if (cardApplied) {
                            cardMoney = cardPrice;
                            couponView.setText("-" + cardMoney + "元");
                        }
                        showNeedPay();
                    } else {
                        // On a non-zero code, the request and reply are logged and the message is
                        // shown; the previous price stays.
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                        ToastUtils.showShortToast(HelpSendActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(HelpSendActivity.this, error);
            }
        });
    }

    private void requestRegeocode(String location) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("location", location);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/get-regeo", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray data = json.optJSONArray("data");
                    // Only the first entry of the data array is read, and only when the code is
                    // "0".
                    if (json.optString("code").equals("0") && data != null && data.length() > 0) {
                        JSONObject regeocode = data.optJSONObject(0);
                        JSONObject addressComponent = regeocode.optJSONObject("addressComponent");
                        if (addressComponent != null) {
                            CityMessageBean cityMessage = JSON.parseObject(addressComponent.toString(), CityMessageBean.class);
                            // The city found here replaces the stored one and is passed to the
                            // address pickers and the order.
                            cityName = cityMessage.city;
                        }
                        userAddress = regeocode.optString("formatted_address");
                        // The position has no place name of its own: name it by its address.
                        if (sendLocation.equals(userLocation) && TextUtils.isEmpty(sendAddress)) {
                            sendAddress = userAddress;
                            showSendAddress();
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

    private void requestDefaultAddress() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user-address/get-default-address", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optString("code").equals("0") && json.optJSONObject("data") != null) {
                        DefaultAddressBean address = JSON.parseObject(json.optString("data"), DefaultAddressBean.class);
                        // A default address without a location is ignored, so the send side keeps
                        // the current position.
                        if (address.location == null || address.location.equals("")) {
                            return;
                        }
                        sendSubAddress = address.sub_address == null ? "" : address.sub_address;
                        // The same "address-sub" joining as the extras, with a missing sub-address
                        // read as "".
                        sendAddress = address.address + "-" + sendSubAddress;
                        sendLocation = address.location;
                        // When the default address has no contact, the name and mobile from the
                        // location fix stay.
                        if (address.linkman != null) {
                            sendName = address.linkman;
                        }
                        if (address.mobile != null) {
                            sendMobile = address.mobile;
                        }
                        showSendAddress();
                        requestPriceRange();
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

    private void loadCopiedOrder(String copyOrderNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", copyOrderNo);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/copy-order", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.optJSONObject("data");
                    if (json.optString("code").equals("0") && data != null) {
                        HelpSendOrderTaskBean copied = JSON.parseObject(data.toString(), HelpSendOrderTaskBean.class);
                        sendName = copied.start_linkman;
                        sendMobile = copied.start_mobile;
                        sendAddress = copied.start_address;
                        sendLocation = copied.start_location;
                        // Copied addresses are kept whole; the door part is recovered from their
                        // "address-door" form.
                        sendSubAddress = subAddressOf(sendAddress);
                        receiveName = copied.end_linkman;
                        receiveMobile = copied.end_mobile;
                        endAddress = copied.end_address;
                        endLocation = copied.end_location;
                        endSubAddress = subAddressOf(endAddress);
                        // Null weight or bulk becomes "", so the equals checks below and the price
                        // request never see null.
                        weight = copied.order_weight == null ? "" : copied.order_weight;
                        bulk = copied.order_bulkd == null ? "" : copied.order_bulkd;
                        weightPrice = copied.order_weight_price;
                        bulkPrice = copied.order_bulkd_price;
                        goodsEdit.setText(copied.content);
                        showSendAddress();
                        showReceiveAddress();
                        if (!weight.equals("") || !bulk.equals("")) {
                            weightView.setText(weight + "kg " + bulk + "m³");
                        }
                        // Coupons are not copied, and the order is priced again at current rates.
                        resetCoupon();
                        requestPriceRange();
                    } else {
                        ToastUtils.showShortToast(HelpSendActivity.this, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(HelpSendActivity.this, error);
            }
        });
    }

    /**
     * Addresses are stored as "address-door number"; the part after the last "-" is the door.
     */
    private static String subAddressOf(String address) {
        // Splits at the last "-": "A Road-Room 5" gives "Room 5", "A-B-C" gives "C", and an
        // address with no "-" gives "".
        if (!TextUtils.isEmpty(address) && address.contains("-")) {
            return address.substring(address.lastIndexOf("-") + 1);
        }
        return "";
    }

    /**
     * The default service time is half an hour from now, rounded up to the next five minutes.
     */
    private void initOrderTime() {
        Calendar now = Calendar.getInstance();
        String today = AppUtils.formatDate(now.getTimeInMillis());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + 30 * 60 * 1000);
        // Always moves up to the next multiple of five: 14:32 gives 35, and 14:35 itself gives 40.
        int minute = 5 * (c.get(Calendar.MINUTE) / 5) + 5;
        // 14:57 gives 60, which becomes 15:00. Calendar.add carries into the day, so 23:57 becomes
        // 00:00 of the next day.
        if (minute == 60) {
            c.add(Calendar.HOUR_OF_DAY, 1);
            minute = 0;
        }
        String hourStr = (c.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "") + c.get(Calendar.HOUR_OF_DAY);
        String minuteStr = (minute < 10 ? "0" : "") + minute;
        String day = AppUtils.formatDate(c.getTimeInMillis());
        // Stored as "day HH:mm:00" for submitOrder; the label below uses the short form.
        AppUtils.PrefsHelper.putString("order_time", day + " " + hourStr + ":" + minuteStr + ":00");
        // Any day other than today is labelled "明天".
        setSendTime((day.equals(today) ? "今天" : "明天") + hourStr + ":" + minuteStr);
    }

    private void goToWaitPay() {
        // finish() takes the form off the back stack once its order exists.
        Intent intent = new Intent(this, OrderIndexActivity.class);
        intent.putExtra("WaitPay", "wait_pay");
        startActivity(intent);
        finish();
    }

    // HelpSendView

    @Override
    public void showErrorToast(String message) {
        // Closes the progress spinner first, if one is showing.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, message);
    }

    @Override
    public void showCateList(JSONObject data) {
        HelpMBuyBean buyBean = JSON.parseObject(data.toString(), HelpMBuyBean.class);
        // A reply without categories leaves the strip empty.
        if (buyBean.cateList == null) {
            return;
        }
        cateList = buyBean.cateList;
        // The same bounds rule as the cached list applies to the server list.
        if (selectedPosition >= 0 && selectedPosition < cateList.size()) {
            cateList.get(selectedPosition).isSelect = true;
            goodsEdit.setText(cateList.get(selectedPosition).name);
        }
        cateAdapter = new HelpMBuyAdapter(this, cateList);
        cateAdapter.setTypeClickListener(this);
        cateRecyclerView.setAdapter(cateAdapter);
    }

    @Override
    public void setSendTime(String time) {
        timeView.setText(time);
    }

    @Override
    public void onOrderCreated(JSONObject data) {
        // Keeps the order number for the pay buttons and the success paths, then offers the pay
        // choices.
        orderNo = data.optString("order_no");
        payDialog.show();
    }

    @Override
    public void showPremiumPrice(JSONObject data) {
        // Shows the old sum, the difference, the new sum and the reason text. It re-prices so
        // servicePrice is current when the user accepts.
        premiumDialog.show();
        premiumDialog.orderPriceText.setText(data.optString("amount_payable_oldsum"));
        premiumDialog.premiumPriceText.setText(data.optString("difference_price"));
        premiumDialog.needPayPriceText.setText(data.optString("amount_payable_newsum"));
        premiumDialog.weatherText.setText(data.optString("premium_typeid_text"));
        requestPriceRange();
    }

    // HelpSendPaymentPresenter

    public void openOrderTask(String orderId) {
        // The order number travels under the "orderid" key.
        Intent intent = new Intent(this, HelpSendOrderTaskActivity.class);
        intent.putExtra("orderid", orderId);
        startActivity(intent);
        finish();
    }

    public void payByAlipay(String orderInfo) {
        PayUtils.pay2(this, orderInfo);
        // The listener is set after pay2. The result may arrive off the main thread, hence
        // runOnUiThread.
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        // "9000" is Alipay's success code and "6001" means the user cancelled.
                        // Every other code is a failure, and all non-success results go to the
                        // unpaid list.
                        if ("9000".equals(result)) {
                            ToastUtils.showLongToast(HelpSendActivity.this, "支付成功!");
                            openOrderTask(orderNo);
                        } else {
                            ToastUtils.showShortToast(HelpSendActivity.this, "6001".equals(result) ? "用户中途取消" : "支付失败!");
                            goToWaitPay();
                        }
                    }
                });
            }
        });
    }

    public void startWechatPay(String payData) {
        try {
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            // getString throws when a key is missing. The exception is caught, so no request is
            // sent.
            JSONObject json = new JSONObject(payData);
            String appId = json.getString("appid");
            PayReq payReq = new PayReq();
            payReq.appId = appId;
            payReq.partnerId = json.getString("partnerid");
            payReq.prepayId = json.getString("prepayid");
            payReq.packageValue = json.getString("package");
            payReq.nonceStr = json.getString("noncestr");
            payReq.timeStamp = json.getString("timestamp");
            payReq.sign = json.getString("sign");
            // WeChat is launched only for a positive total; a total of zero only shows a toast.
            if ((servicePrice + firstFeeValue) > 0) {
                // WXPayEntryActivity posts state code 2029 for a paid help-send order.
                App.startCount = 4;
                wxApi = WXAPIFactory.createWXAPI(this, appId, false);
                wxApi.registerApp(appId);
                wxApi.sendReq(payReq);
            } else {
                ToastUtils.showShortToast(this, "金额错误,请返回重试!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void goToOrderIndex() {
        Intent intent = new Intent(this, OrderIndexActivity.class);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        // Delivered on the main thread; 2029 opens the task screen for the current orderNo.
        if (event.getStateCode() == 2029) {
            openOrderTask(orderNo);
        }
    }

    // category strips

    @Override
    public void onTypeClick(int position) {
        // Marks only the tapped category as selected. Its name replaces any text typed in the
        // goods field.
        for (int i = 0; i < sendIndexes.size(); i++) {
            sendIndexes.get(i).isSelect = (i == position);
        }
        sendAdapter.notifyDataSetChanged();
        goodsEdit.setText(sendIndexes.get(position).name);
    }

    @Override
    public void onCateClick(int position) {
        // The same single selection for the server's category list.
        for (int i = 0; i < cateList.size(); i++) {
            cateList.get(i).isSelect = (i == position);
        }
        cateAdapter.notifyDataSetChanged();
        goodsEdit.setText(cateList.get(position).name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes initView's registrations. Location is stopped in case the user leaves before the
        // first fix.
        EventBus.getDefault().unregister(this);
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
        unregisterReceiver(payReceiver);
        App.helper.removeActivity(this);
    }
}
