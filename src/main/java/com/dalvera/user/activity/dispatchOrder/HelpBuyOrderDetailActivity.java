/*
 * Shows one order's full detail screen and lets the user act on it: calling the provider, viewing
 * photos, copying the order number, opening the rules page and paying the goods fee. initView
 * builds the presenter, dialogs and pay receiver, and initData then asks the presenter for the
 * order. Its answer arrives in onOrderLoaded, which parses orderDetail and runs fillOrderDetail
 * (texts, price rows, photos, step bar, ride route) and then loadShopDetail (provider level,
 * avatar and certificates). Payment starts from onClick through the presenter. Results come back
 * through the view callbacks, the pay-result listener in onAlipayResult, or the payReceiver
 * broadcast. All of these share orderDetail, goodsFee, startPoint and the dialog fields.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dalvera.user.R;
import com.dalvera.user.activity.CollectionWorkDetailActivity;
import com.dalvera.user.activity.CommentWorkActivity;
import com.dalvera.user.activity.HealthCardActivity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.PhotoViewActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.HealthDataBean;
import com.dalvera.user.bean.HelpBuyOrderDetailBean;
import com.dalvera.user.bean.HelpWorkCalulation;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.ActDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OrderPriceDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.customizeview.RatingBar;
import com.dalvera.user.customizeview.StepsView;
import com.dalvera.user.mvp.view.HelpBuyOrderView;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.RideRouteOverlay;
import com.dalvera.user.utils.StringUtils;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.callback.LocationCallback;
import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.presenter.ErrandDetailPresenter2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class HelpBuyOrderDetailActivity extends BaseActivity
		implements View.OnClickListener, HelpBuyOrderView, RouteSearch.OnRouteSearchListener {
	/**
	 * Order number taken from the "orderid" extra; it is used for loading, paying, copying, repeat
	 * orders and the provider-detail request.
	 */
	private String orderId = "";
	private RelativeLayout closeLayout;
	private StepsView stepsView;
	/**
	 * Labels and times for the four-step progress bar used by every order status except 3;
	 * fillOrderDetail fills the four times from the publish, robbed, begin and finish times.
	 */
	private final String[] stepTitlesFull = {"", "", "", ""};
	private final String[] stepTimesFull = {"", "", "", ""};
	/**
	 * Three-step variant used only when orderStatus is 3, with times from the publish, robbed and
	 * cancel times.
	 */
	private final String[] stepTitlesShort = {"", "", ""};
	private final String[] stepTimesShort = {"", "", ""};
	/**
	 * Read once from the "orderStatus" intent extra, defaulting to 0; only the value 3 changes
	 * behaviour, by choosing the short step bar and hiding the evaluation and rider sections.
	 */
	private int orderStatus;
	private TextView createTimeText, contentText, startAddressText, endAddressText, callShopText, serviceTimeGetText,
			servicePriceText, amountText, serviceTimeText;
	private TextView customServiceText, gotoEvaluateText, evaluateCommentText, againText;
	@Deprecated
	private RelativeLayout serviceLayout;
	@Deprecated
	private RelativeLayout xiaobangLayout;
	private TextView shopNameText, payTimeText, orderNoText, payTypeText;
	private TextView text1, text2;
	private LinearLayout showRiderLayout, realLayout, llHealth;
	private TextView levelText, realNameText, healthText;
	private RelativeLayout topLayout;
	private TextView shopMobileText;
	private ImageView deliverymanImage, shopMobileImage;
	private LinearLayout shopMobileLayout;
	private LinearLayout unevaluatedLayout, evaluatedLayout, shopDataLayout;
	private RatingBar ratingBar;
	private ImageView image1, image2, image3, receiveImage;
	private TextView displayToggle, receiveDisplayToggle;
	private LinearLayout displayLayout, receivePhotoLayout, signedDisplayLayout, signedPhotoLayout;

	// 价格明细控件
	private RelativeLayout qibuLayout, lichengLayout, weightLayout, bulkLayout, premiumLayout, discountLayout;
	private RelativeLayout feeLayout, goodsPriceLayout, dispatchLayout;
	private TextView qibuText, qibuPriceText, lichengText, lichengPriceText;
	private TextView weightText, weightPriceText, bulkText, bulkPriceText;
	private TextView premiumPriceText, premiumTypeText, discountText, feeText, goodsPriceText;
	private TextView dispatchText, ruleText;
	private TextView moreText;

	/**
	 * Set only by the rule link so that requestPriceDetail opens the rules page after its
	 * response; reset after a successful response.
	 */
	private boolean isFetchingRule = false;

	private ErrandDetailPresenter2 orderPresenter;
	private ProgressDialog progressDialog = null;
	//展开图片
	private Boolean isDisplayExpanded = true;
	private Boolean isReceiveExpanded = true;
	/**
	 * Photo lists filled from the order JSON; the photo click cases index into them by position,
	 * so a thumbnail opens only if its index exists here.
	 */
	private List<UploadPhoto> orderImages = new ArrayList<>();
	private List<UploadPhoto> signedImages = new ArrayList<>();

	private TextView copyOrderNumText;//复制订单编号

	private ActDialog dialog;

	private SwipeBackLayout swipeBackLayout;
	private OrderPriceDialog orderPriceDialog;

	private SelectPayDialog selectPayDialog;
	private String payAccountKey;
	private PayReq payReq;
	private IWXAPI wxApi;

	/**
	 * Set by fillOrderDetail from the order's location arrays; requestPriceDetail and
	 * calculateRoute both read them, so they are null until an order has loaded.
	 */
	private LatLonPoint startPoint, endPoint;

	private Context context;

	private AMapLocationUtils locationUtils;
	private LatLng currentLatLng;

	private HelpWorkCalulation workCalculation;// 价格明细

	private String lastStartAddress = "";
	// 地图
	private MapView mMapView;
	private AMap aMap;
	private RouteSearch routeSearch;
	private String phoneNumber;
	private RideRouteResult rideRouteResult;
	private HelpBuyOrderDetailBean orderDetail;

	private String goodsImage;
	private String billsImage;
	private String shopImage;
	/**
	 * Goods amount still payable, copied from the order; it drives the goods price row, the pay
	 * dialog texts and the cent amount checked in onWxPayParams.
	 */
	private Double goodsFee = 0.0;
	/**
	 * Compared with "1" in onClick; together with a non-empty receipt image it decides whether
	 * tapping the goods price opens the voucher screen.
	 */
	private String totalFeePayStatus = "";
	private Double thirdPayFee = 0.0;
	/**
	 * Broadcast action that registerPayReceiver filters on and that payReceiver checks again
	 * before reacting.
	 */
	private String payResultAction = "DISPATCH_ORDER_WX";


	/**
	 * Posts the order number to the shops-detail endpoint and fills the provider card from the
	 * HealthDataBean reply; nothing changes unless the reply code is 0, and parse errors and
	 * request errors are both ignored.
	 */
	private void loadShopDetail(String orderNo) {
		Map<String, String> map = new HashMap<>();
		map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
		map.put("api_version",  "1.0");
		map.put("order_no",  orderNo);

		ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/get-shops-detail", map, new StringCallback() {
			@Override
			public void onSuccess(String data) {
				HealthDataBean obj = null;
				try {
					obj = JSON.parseObject(data, HealthDataBean.class);
					// Only code 0 updates the card, so on any other code the views keep their
					// layout defaults.
					if (obj.getCode() == 0) {
						String level_text = obj.getData().getProvider_level();
						levelText.setText(level_text + "");
						// Sex 0 selects the female avatar; every other value, including unknown
						// ones, gets the male avatar.
						if (obj.getData().getSex() == 0) {
							deliverymanImage.setImageResource(R.drawable.female_head_icon);
						} else {
							deliverymanImage.setImageResource(R.drawable.male_head_icon);
						}
						// The certificate list decides the badges: empty hides both rows, one
						// entry shows only the real-name row, and two or more show entries 0 and 1
						// in both rows, with any further entries ignored.
						List<String> lists = obj.getData().getCertInfo();
						if (lists.size() > 0) {
							if (lists.size() == 1) {
								realLayout.setVisibility(View.VISIBLE);
								llHealth.setVisibility(View.GONE);
								realNameText.setText(obj.getData().getCertInfo().get(0) + "");
							} else {
								realNameText.setText(obj.getData().getCertInfo().get(0) + "");
								healthText.setText(obj.getData().getCertInfo().get(1) + "");
								realLayout.setVisibility(View.VISIBLE);
								llHealth.setVisibility(View.VISIBLE);
							}
						} else {
							realLayout.setVisibility(View.GONE);
							llHealth.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {

				}
			}

			@Override
			public void onError(String error) {

			}

		});
	}

	/**
	 * Draws the four-step progress bar from the order's status string, filling the provider name
	 * and phone first once the order is robbed, that is, when robbed is anything but "0".
	 */
	private void updateSteps(String status) {
		if (!orderDetail.robbed.equals("0")) {
			shopNameText.setText(orderDetail.provider_name);
			shopMobileText.setText(orderDetail.provider_mobile);
		}
		// Step stays 0 unless the status is "5" or "6"; for "5" it is parseInt("5") - 2 = 3, and
		// "6" is set to 3 directly, so both mark the last of the four steps.
		int step = 0;
		if (orderDetail.errand_status.equals("5")){
			step = Integer.parseInt(status) - 2;
		}
		if (orderDetail.errand_status.equals("6"))
			step = 3;

		if (status == null || TextUtils.isEmpty(status)) {
		} else {
			// The modulo by four keeps the position inside the label array; for step 3 it stays 3.
			stepsView.setCompletedPosition(step % stepTitlesFull.length);
			stepsView.setLabels(stepTitlesFull);
			stepsView.setTimes(stepTimesFull);
			stepsView.drawView();
		}
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		// Turns off the zoom buttons, the location button and the location dot, so the map only
		// shows the route overlay drawn later.
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(false);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		MyLocationStyle myLocationStyle = new MyLocationStyle(); // 初始化定位蓝点样式类
		myLocationStyle.showMyLocation(false);
		aMap.setMyLocationStyle(myLocationStyle);
		// The application context saved here is used for the route toasts in calculateRoute and
		// onRideRouteSearched.
		context = this.getApplicationContext();
		try {
			// RouteSearch is created once here with this activity as listener; calculateRoute
			// relies on it, and ride results come back in onRideRouteSearched.
			routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);
		} catch (AMapException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the payment-method dialog and routes its buttons to onClick; the failure and cancel
	 * paths call it again so the user can retry.
	 */
	private void setPayClickListeners() {
		selectPayDialog.show();
		selectPayDialog.balanceLayout.setOnClickListener(this);// 余额
		selectPayDialog.alipayLayout.setOnClickListener(this);
		selectPayDialog.cancelText.setOnClickListener(this);
		selectPayDialog.wechatLayout.setOnClickListener(this);
	}

	/**
	 * Asks the price-detail endpoint for the pricing data at the start point and keeps it in
	 * workCalculation; it needs startPoint, so it only works after an order has loaded.
	 */
	private void requestPriceDetail() {
		final StringBuilder location = new StringBuilder();
		String longitude = String.valueOf(startPoint.getLongitude());
		String latitude = String.valueOf(startPoint.getLatitude());
		// Builds the location as "[longitude,latitude]"; for a start at latitude 30.5 and
		// longitude 114.3 it sends "[114.3,30.5]".
		location.append("[").append(longitude).append(",").append(latitude).append("]");
		Map<String, String> map = new HashMap<>();
		map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
		map.put("api_version",  "1.0");
		map.put("cate_id", "135");
		map.put("location", location.toString());
		ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-buy/get-order-price-detail",
				map, new StringCallback() {
					@Override
					public void onSuccess(String data) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(data);
							String code = jsonObject.optString("code");
							String message = jsonObject.optString("message");
							// The code field is compared as a string; any value other than "0"
							// shows the server message instead.
							if (code.equals("0")) {
								workCalculation = JSON.parseObject(jsonObject.optString("data").toString(),
										HelpWorkCalulation.class);
								// The rules page opens only when the rule link started this
								// request, using the html field of the parsed pricing data.
								if (isFetchingRule) {
									CollectionWorkDetailActivity.launch(HelpBuyOrderDetailActivity.this,
											workCalculation.html);// 查看规则
								}
								isFetchingRule = false;
							} else {
								ToastUtils.showShortToast(HelpBuyOrderDetailActivity.this, message);
							}
						} catch (org.json.JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error) {
					}

				});
	}

	/**
	 * Places a call to the given number, or asks for the call permission first; an empty number
	 * only shows a toast.
	 */
	private void callPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showShortToast(this, "获取联系方式失败!");
			return;
		}
		// With the permission held, ACTION_CALL dials at once without a confirm screen.
		if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("" + phone));
			startActivity(intent);
		} else {
			// The number is kept so onRequestPermissionsResult can call again with request code 0
			// once the user grants the permission.
			phoneNumber = phone;
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CALL_PHONE}, 0);
		}
	}

	/**
	 * Reads the intent extras, starts the order load and a location request, and draws an empty
	 * step bar until the order arrives. orderPresenter is created in initView, so initView must
	 * run before this.
	 */
	@Override
	protected void initData() {
		orderId = getIntent().getStringExtra("orderid");
		orderStatus = getIntent().getIntExtra("orderStatus", 0);
		AppUtils.PrefsHelper.getString("check_evaluate_share", "");
		// The presenter answers through the HelpBuyOrderView callbacks; on success onOrderLoaded
		// fills the screen.
		orderPresenter.loadOrderDetail(orderId);
		locationUtils = new AMapLocationUtils(getApplicationContext());
		// Each location update only stores the current position as a LatLng; regeocode results and
		// errors are ignored.
		locationUtils.requestLocation(new LocationCallback() {
			@Override
			public void onLocationChanged(AMapLocation location,
										  LocationSource.OnLocationChangedListener onLocationChangedListener,
										  String errInfo) {
				currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			}

			@Override
			public void onRegeocodeResult(RegeocodeResult result, String error) {
			}
			@Override
			public void onError(String error) {
			}
		});

		// Status 3 gets the three-step bar and every other status the four-step bar, both with
		// nothing completed yet (0 % length = 0).
		if (orderStatus == 3) {
			stepsView.setCompletedPosition(0 % stepTitlesShort.length);
			stepsView.setLabels(stepTitlesShort);
			stepsView.setTimes(stepTimesShort);
			stepsView.drawView();
		}else{
			stepsView.setCompletedPosition(0 % stepTitlesFull.length);
			stepsView.setLabels(stepTitlesFull);
			stepsView.setTimes(stepTimesFull);
			stepsView.drawView();
		}
	}

	/**
	 * Binds all views, creates the presenter, pay dialogs and WeChat API, registers for bus events
	 * and the pay-result broadcast, and enables left-edge swipe-back.
	 */
	@Override
	protected void initView() {
		App.helper.addActivity(this);
		closeLayout = findViewById(R.id.rl_closse);
		moreText = findViewById(R.id.tv_more);
		stepsView = findViewById(R.id.stepsView);
		createTimeText = findViewById(R.id.tv_order_create_time);
		contentText = findViewById(R.id.tv_order_content);
		startAddressText = findViewById(R.id.tv_star_address);
		callShopText = findViewById(R.id.tv_call_shop);
		endAddressText = findViewById(R.id.tv_end_address);
		evaluateCommentText = findViewById(R.id.tv_evaluate_comment);
		serviceTimeGetText = findViewById(R.id.tv_service_gettime);
		servicePriceText = findViewById(R.id.tv_service_price);
		againText = findViewById(R.id.tv_again);
		amountText = findViewById(R.id.tv_order_money);
		customServiceText = findViewById(R.id.tv_custom_service);
		serviceTimeText = findViewById(R.id.tv_work_order_service_time);
		text1 = findViewById(R.id.tv_text1);
		text2 = findViewById(R.id.tv_text2);
		serviceLayout = findViewById(R.id.ll_service);
		xiaobangLayout = findViewById(R.id.ll_xiaobang);
		showRiderLayout = findViewById(R.id.ll_show_rider);
		realLayout = findViewById(R.id.ll_real);
		llHealth = findViewById(R.id.ll_health);
		levelText = findViewById(R.id.tv_level);
		deliverymanImage = findViewById(R.id.iv_diliveryman);
		realNameText = findViewById(R.id.tv_real_name);
		healthText = findViewById(R.id.tv_health);
		topLayout = findViewById(R.id.layout_top);
		shopNameText = findViewById(R.id.tv_order_shops);
		shopMobileText = findViewById(R.id.tv_shop_mobile);
		shopMobileImage = findViewById(R.id.img_shop_mobile);
		shopMobileLayout = findViewById(R.id.ll_shop_mobile);
		gotoEvaluateText = findViewById(R.id.tv_goto_evaluate);
		unevaluatedLayout = findViewById(R.id.ll_unevaluated);
		shopDataLayout = findViewById(R.id.ll_shop_data);
		evaluatedLayout = findViewById(R.id.ll_hasevaluated);
		payTimeText = findViewById(R.id.tv_pay_time);
		payTypeText = findViewById(R.id.tv_goods_paytype);
		orderNoText = findViewById(R.id.tv_order_no);
		qibuLayout = findViewById(R.id.rl_qibu);
		qibuText = findViewById(R.id.qibu_text);
		qibuPriceText = findViewById(R.id.tv_qibu_price);
		lichengLayout = findViewById(R.id.rl_licheng);
		lichengText = findViewById(R.id.licheng_text);
		lichengPriceText = findViewById(R.id.tv_licheng_price);
		weightLayout = findViewById(R.id.rl_weight);
		weightText = findViewById(R.id.tv_weight);
		weightPriceText = findViewById(R.id.tv_weight_price);
		bulkLayout = findViewById(R.id.rl_bulk);
		bulkText = findViewById(R.id.tv_bulk);
		bulkPriceText = findViewById(R.id.tv_bulk_price);
		premiumLayout = findViewById(R.id.rl_premium);
		premiumPriceText = findViewById(R.id.tv_premium_price);
		premiumTypeText = findViewById(R.id.premium_text);
		discountText = findViewById(R.id.tv_discount);
		discountLayout = findViewById(R.id.rl_discount);
		feeLayout = findViewById(R.id.rl_fee);
		feeText = findViewById(R.id.tv_fee);
		goodsPriceLayout = findViewById(R.id.rl_goods_price);
		goodsPriceText = findViewById(R.id.tv_goods_price);
		dispatchLayout = findViewById(R.id.rl_dispatch);
		dispatchText = findViewById(R.id.tv_dispatch);
		ruleText = findViewById(R.id.tv_rule);
		image1 = findViewById(R.id.img_1);
		image2 = findViewById(R.id.img_2);
		image3 = findViewById(R.id.img_3);
		receivePhotoLayout = findViewById(R.id.ll_receive_photo);
		displayToggle = findViewById(R.id.tv_display);
		displayLayout = findViewById(R.id.ll_display);
		receiveImage = findViewById(R.id.img_receive);
		signedDisplayLayout = findViewById(R.id.ll_signed_display);
		receiveDisplayToggle = findViewById(R.id.tv_receive_display);
		signedPhotoLayout = findViewById(R.id.ll_signed_photo);
		copyOrderNumText = findViewById(R.id.tv_copy_order_num);
		ratingBar = findViewById(R.id.ratingbar_all);
		ratingBar.setClickable(false);
		// Created before initData and listener run, since both use it.
		orderPresenter = new ErrandDetailPresenter2(this);
		// The isRegistered check avoids registering twice; onDestroy unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		setSwipeBackEnable(true);
		swipeBackLayout = getSwipeBackLayout();
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

		// 价格明细弹窗
		orderPriceDialog = new OrderPriceDialog(this);
		selectPayDialog = new SelectPayDialog(this);// 支付弹窗
		// IWXAPI 是第三方app和微信通信的openapi接口
		wxApi = WXAPIFactory.createWXAPI(this, "", false);
		wxApi.registerApp("");
		// Registered here and unregistered in onDestroy, where the IllegalArgumentException from a
		// receiver that was never registered is caught.
		registerPayReceiver();
	}

	/**
	 * Routes the clicks of every tappable view to onClick; the pay dialog buttons are wired
	 * separately in setPayClickListeners and refreshPayDialog.
	 */
	@Override
	protected void listener() {
		moreText.setOnClickListener(this);
		shopMobileLayout.setOnClickListener(this); // 商家电话
		closeLayout.setOnClickListener(this);
		gotoEvaluateText.setOnClickListener(this);
		callShopText.setOnClickListener(this);
		customServiceText.setOnClickListener(this);
		xiaobangLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		ruleText.setOnClickListener(this);
		againText.setOnClickListener(this);
		displayToggle.setOnClickListener(this);
		receiveDisplayToggle.setOnClickListener(this);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		receiveImage.setOnClickListener(this);

		showRiderLayout.setOnClickListener(this);// 配送人员
		goodsPriceLayout.setOnClickListener(this);

		copyOrderNumText.setOnClickListener(this);// 复制订单编号
	}

	/**
	 * Calls finish after the default back handling, which closes the screen either way.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Single click handler for the screen and both pay dialogs, branching on view id. The photo
	 * viewer intent and the one-item list are built up front and used only by the photo cases.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, PhotoViewActivity.class);
		List<String> imageList = new ArrayList<>();
		imageList.clear();
		Intent intent2 = new Intent();
		switch (v.getId()) {
		case R.id.rl_closse:
			finish();
			break;
		case R.id.tv_again: // 再来一单
			intent2.setClass(HelpBuyOrderDetailActivity.this, HelpBuyActivity.class);
			intent2.putExtra("order_no", orderId);
			startActivity(intent2);
			break;
		case R.id.tv_display: // 展示取货
			if (isDisplayExpanded) {
				displayLayout.setVisibility(View.GONE);
				displayToggle.setBackgroundResource(R.drawable.arrow_down);
			} else {
				displayLayout.setVisibility(View.VISIBLE);
				displayToggle.setBackgroundResource(R.drawable.arrow_up);
			}
			isDisplayExpanded = !isDisplayExpanded;// 取货图片
			break;
		case R.id.ll_shop_mobile:
			callPhone(orderDetail.provider_mobile);
			break;
		case R.id.tv_receive_display: // 签收
			if (isReceiveExpanded) {
				signedDisplayLayout.setVisibility(View.GONE);
				receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_down);
			} else {
				signedDisplayLayout.setVisibility(View.VISIBLE);
				receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_up);
			}
			isReceiveExpanded = !isReceiveExpanded;// 签收图片
			break;
		// Each thumbnail opens the viewer with a one-item list holding only its own photo, so
		// position is always 0.
		case R.id.img_1:
			if (orderImages.size() > 0) {
				imageList.add(orderImages.get(0).url);
				intent.putExtra("pictureList", (ArrayList<String>) imageList);
				intent.putExtra("position", 0);
				startActivity(intent);
			}
			break;
		case R.id.img_2:
			// Image 2 opens only when two or three order photos were loaded, matching the cases in
			// which fillOrderDetail makes it visible.
			if (orderImages.size() == 2 || orderImages.size() == 3) {
				imageList.add(orderImages.get(1).url);
				intent.putExtra("pictureList", (ArrayList<String>) imageList);
				intent.putExtra("position", 0);
				startActivity(intent);
			}
			break;
		case R.id.img_3:
			if (orderImages.size() == 3) {
				imageList.add(orderImages.get(2).url);
				intent.putExtra("pictureList", (ArrayList<String>) imageList);
				intent.putExtra("position", 0);
				startActivity(intent);
			}
			break;
		case R.id.img_receive: // 签收图片
			imageList.add(signedImages.get(0).url);
			intent.putExtra("pictureList", (ArrayList<String>) imageList);
			intent.putExtra("position", 0);
			startActivity(intent);
			break;
		case R.id.tv_rule: // 查看规则
			// Only sets the flag and starts the pricing request; the rules page opens from the
			// request's success callback.
			isFetchingRule = true;
			requestPriceDetail();
			break;

		case R.id.ll_service: // 客服
			callPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
			break;

		case R.id.ll_xiaobang: // 小帮
			callPhone(orderDetail.provider_mobile);
			break;

		case R.id.ll_show_rider: // 配送人员
			intent2.putExtra("order_no", orderId);
			intent2.setClass(HelpBuyOrderDetailActivity.this, HealthCardActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_goods_price:
			// Opens the voucher screen only when the goods fee is marked paid ("1") and a receipt
			// image exists, and passes the fees and the three image URLs.
			if (totalFeePayStatus.equals("1") && !TextUtils.isEmpty(billsImage)) {
				// 跳转凭证
				Intent intent3 = new Intent(HelpBuyOrderDetailActivity.this, HelpBuyVoucherActivity.class);
				intent3.putExtra("third_payment_fee", thirdPayFee);
				intent3.putExtra("goodsFee", goodsFee);
				intent3.putExtra("bills_img", billsImage);
				intent3.putExtra("goods_img", goodsImage);
				intent3.putExtra("shop_img", shopImage);
				startActivity(intent3);
			}
			break;
		case R.id.tv_copy_order_num:// 复制订单编号
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (cm != null) {
				// Copies the bare order number as plain text with no label.
				cm.setPrimaryClip(ClipData.newPlainText(null, orderId));
				ToastUtils.showShortToast(HelpBuyOrderDetailActivity.this, "");
			}
			break;
		case R.id.tv_wx: // 微信支付
			selectPayDialog.dismiss();
			Buffer_CircleDialog.showProgress(this, "", true, null);
			// The three pay buttons differ only in the type string sent to payOrderFee ("4", "1"
			// or "3"); each shows a progress dialog that the result callbacks dismiss.
			orderPresenter.payOrderFee(orderId, payAccountKey, "4");
			break;
		case R.id.tv_ye:
			Buffer_CircleDialog.showProgress(this, "", true, null);
			selectPayDialog.dismiss();
			orderPresenter.payOrderFee(orderId, payAccountKey, "1");
			break;
		case R.id.tv_zfb: // 支付宝
			Buffer_CircleDialog.showProgress(this, "", true, null);
			selectPayDialog.dismiss();
			orderPresenter.payOrderFee(orderId, payAccountKey, "3");
			break;
		// Moves from the goods-fee dialog to the payment-method dialog.
		case R.id.btn_topay:
			orderPriceDialog.dismiss();
			setPayClickListeners();
			break;
		case R.id.tv_goto_evaluate: // 评价
			intent2.setClass(this, HelpxxxComment.class);
			intent2.putExtra("orderid", orderId);
			startActivity(intent2);
			break;
		case R.id.tv_btn_evaluate: // 评价
			CommentWorkActivity.start(this, orderId, LegworkActivity.class);
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets up the map after the base creation and forwards the saved state to the MapView, which
	 * the map SDK needs for its own lifecycle.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapView = findViewById(R.id.mMapView);
		mMapView.onCreate(savedInstanceState);// 必须要写
		aMap = mMapView.getMap();
		ViewTreeObserver vto = mMapView.getViewTreeObserver();
		// Waits for the first layout, because the map's children do not exist before it, then
		// hides the second child of the map's first inner view group.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 隐藏地图上的第二个子控件
				((ViewGroup) mMapView.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
				// Removes itself so the child is hidden only once and not on every layout pass.
				mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		// Runs after aMap is obtained, since initMap configures it and creates the RouteSearch.
		initMap();
	}

	/**
	 * Stops location updates, leaves the event bus and the activity helper, and unregisters the
	 * pay receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationUtils.stopLocation();
		EventBus.getDefault().unregister(this);
		App.helper.removeActivity(this);
		try {
			unregisterReceiver(payReceiver);
		} catch (IllegalArgumentException e) {
			// 未注册时忽略
		}
	}

	/**
	 * 事件总线接受刷新
	 * 
	 * @param messageEvent
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMoonEvent(MessageEvent messageEvent) {
		// Only state code 2008 reloads the order; every other bus event is ignored.
		int lastStateCode = messageEvent.getStateCode();
		if (2008 == lastStateCode) {
			orderPresenter.loadOrderDetail(orderId);
		}
	}

	/**
	 * Request code 0 is the call-permission request from callPhone; on grant it retries with the
	 * saved number, and on denial it points the user to settings.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case 0:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callPhone(phoneNumber);
			} else {
				ToastUtils.showShortToast(this, "请到设置中开启通话权限");
			}
			break;
		default:
			break;

		}

	}

	/**
	 * Draws the first ride path returned by the route search started in calculateRoute; every
	 * other result only shows a toast.
	 */
	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {
		dismissProgress();
		// Clears every overlay first, so a reload replaces the old route instead of adding a
		// second one.
		aMap.clear();// 清理地图上的所有覆盖物
		// 1000 is the map search service's success code; any other code is shown as a bare number
		// toast.
		if (rCode == 1000) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					rideRouteResult = result;
					// Only the first path is drawn; a null first path leaves the map empty.
					final RidePath path = rideRouteResult.getPaths().get(0);
					if (path == null) {
						return;
					}
					RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(this, aMap, path,
							rideRouteResult.getStartPos(), rideRouteResult.getTargetPos());

					rideRouteOverlay.setNodeIconVisible(false);

					rideRouteOverlay.addToMap(); // 调用方法添加路线到地图上
					rideRouteOverlay.setCateId("135");
					rideRouteOverlay.zoomToSpan();
					// The fixed zoom of 16 is applied after zoomToSpan, so it overrides the zoom
					// level fitted to the route.
					aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
				} else if (result != null && result.getPaths() == null) {
					ToastUtils.showShortToast(context, "未找到路线规划");
				}

			} else {
				ToastUtils.showShortToast(context, "未找到路线规划");
			}
		} else {
			ToastUtils.showShortToast(getApplicationContext(), rCode + "");
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}

	/**
	 * 支付成功
	 * 
	 * @param orderNo
	 */
	@Override
	public void onPaySuccess(String orderNo) {
		// Closes the progress dialog if it is open and confirms the payment; it is also called
		// from the pay-result listener and the pay receiver after a successful payment.
		if (Buffer_CircleDialog.isProgressShowing()) {
			Buffer_CircleDialog.dismissProgress();
		}
		ToastUtils.showShortToast(this, "商品费用已支付!");
	}

	@Override
	public void onRequestFailed(String firstErrorMsg) {
		// Closes any open progress dialog and shows the first error message from the presenter.
		if (Buffer_CircleDialog.isProgressShowing()) {
			Buffer_CircleDialog.dismissProgress();
		}
		ToastUtils.showShortToast(this, firstErrorMsg);
	}

	/**
	 * 四舍五入
	 * 
	 * @param price
	 * @return
	 */
	public double roundPrice(double price) {
		// Formats with "0.00" and US symbols so the text always uses a dot and Double.valueOf can
		// parse it; for example 3.14159 becomes "3.14" and then 3.14.
		DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.valueOf(decimalFormat.format(price)).doubleValue();
	}

	/**
	 * 微信支付参数
	 * 
	 * @param jsonStr
	 */
	@Override
	public void onWxPayParams(String jsonStr) {
		// Takes the signed WeChat payment fields from the presenter's JSON and opens the WeChat
		// pay request, but only when the goods fee is above zero. A missing field throws
		// JSONException, which is only printed.
		try {
			if (Buffer_CircleDialog.isProgressShowing()) {
				Buffer_CircleDialog.dismissProgress();
			}
			JSONObject jsonObject = new JSONObject(jsonStr);

			String appId = jsonObject.getString("appid");
			String nonceStr = jsonObject.getString("noncestr");
			String packageStr = jsonObject.getString("package");
			String partnerId = jsonObject.getString("partnerid");
			String prepayId = jsonObject.getString("prepayid");
			String timestamp = jsonObject.getString("timestamp");
			String sign = jsonObject.getString("sign");

			// The rounded goods fee is turned into whole cents by truncation; 2.50 gives 250, so
			// any fee below one cent gives 0 and takes the else branch.
			double payMount = roundPrice(goodsFee.doubleValue());
			int money = (int) (payMount * 100);

			if (money > 0) {// 微信支付
				App.startCount = 3;
				// PayReq 支付请求参数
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

				// The signature comes ready-made from the server and is passed on as is; the
				// result of sendReq arrives later as the payResultAction broadcast.
				payReq.sign = sign;
				wxApi.sendReq(payReq);// 发起请求，调起微信支付
			} else {
				getLActivity();
				ToastUtils.showShortToast(this, "");
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支付宝支付参数(结果)
	 * 
	 * @param payResult
	 */
	@Override
	public void onAlipayResult(String payResult) {
		// Starts the payment with the server's order string, then sets the result listener, which
		// gets a status code string.
		PayUtils.pay2(this, payResult);
		PayUtils.getInstance().setListener(new ResultCallback() {
			@Override
			public void onResult(final String s) {
				// Every branch posts to the UI thread before touching dialogs and views. "9000"
				// ends as onPaySuccess, "6001" (cancelled by the user) and any other code reopen
				// the payment-method dialog.
				if ("9000".equals(s)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (Buffer_CircleDialog.isProgressShowing()) {
								Buffer_CircleDialog.dismissProgress();
							}
							getLActivity();
							ToastUtils.showLongToast(HelpBuyOrderDetailActivity.this, "");
							onPaySuccess(orderId);
						}
					});
				} else if (s.equals("6001")) { // 用户中途取消支付
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Buffer_CircleDialog.dismissProgress();
							getLActivity();
							ToastUtils.showLongToast(HelpBuyOrderDetailActivity.this, "支付中途取消!");
							setPayClickListeners();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Buffer_CircleDialog.dismissProgress();
							getLActivity();
							ToastUtils.showLongToast(HelpBuyOrderDetailActivity.this, "");
							setPayClickListeners();
						}
					});
				}
			}
		});
	}

	/**
	 * Closes the progress dialog, shows the error and reopens the goods-fee dialog so the user can
	 * choose to pay again.
	 */
	@Override
	public void onPayError(String error) {
		if (Buffer_CircleDialog.isProgressShowing()) {
			Buffer_CircleDialog.dismissProgress();
		}
		ToastUtils.showShortToast(this, error);
		if (orderPriceDialog != null) {
			refreshPayDialog();
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_helpbuy_userorder_detail_new;
	}

	/**
	 * Receives the payResultAction broadcast and reads the "paysuccess" extra, which defaults to
	 * false, so a broadcast without it counts as a failure.
	 */
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			final boolean isSuccess = intent.getBooleanExtra("paysuccess", false);// true支付成功
			if (action.equals(payResultAction)) {
				// After a 500 ms delay, success calls onPaySuccess and failure reopens the
				// payment-method dialog.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isSuccess) {
							onPaySuccess(orderId);
						} else {
							setPayClickListeners();// 失败，继续付款
						}
					}
				}, 500);
			}
		}
	};

	/**
	 * 注册广播
	 */
	private void registerPayReceiver() {
		// The filter holds only payResultAction, so the receiver ignores every other broadcast.
		IntentFilter filter = new IntentFilter();
		filter.addAction(payResultAction);
		registerReceiver(payReceiver, filter);
	}

	/**
	 * Presenter callback with the order JSON: it closes the progress dialog and parses the bean
	 * first, because fillOrderDetail reads orderDetail, and then requests the provider card.
	 */
	@Override
	public void onOrderLoaded(JSONObject jsonObject) {
		if (Buffer_CircleDialog.isProgressShowing()) {
			Buffer_CircleDialog.dismissProgress();
		}
		orderDetail = JSON.parseObject(jsonObject.toString(), HelpBuyOrderDetailBean.class);
		fillOrderDetail(jsonObject);
		loadShopDetail(orderId);
	}

	/**
	 * 填充订单详情
	 *
	 * @param jsonObject
	 */
	private void fillOrderDetail(JSONObject jsonObject) {
		// Fills every detail view from orderDetail and the raw JSON, sets the map points and
		// starts the route search, copies the payment fields into the activity, and draws the
		// status-specific step bar and evaluation section.
		String content = StringUtils.replaceDoubleSlash(orderDetail.content);
		contentText.setText(content);
		startAddressText.setText(orderDetail.start_address);
		endAddressText.setText(orderDetail.end_address+"\n"+orderDetail.end_linkman+"  "+orderDetail.end_mobile);
		serviceTimeGetText.setText(orderDetail.service_time);
		orderDetail.start_address.equals(lastStartAddress);
		servicePriceText.setText("" + orderDetail.service_price);
		serviceTimeText.setText(orderDetail.service_time_text);
		createTimeText.setText(orderDetail.create_time);
		payTimeText.setText(orderDetail.payment_time);
		payTypeText.setText(orderDetail.payment_type);
		orderNoText.setText(orderDetail.order_no);

		// 起步价
		if (!orderDetail.range_init_price.equals("0.00")) {
			// Each price row starts hidden and is shown only when its amount string differs from
			// "0.00" (platform income is compared with "0"); rows are never hidden again here, so
			// a reload cannot hide a row shown earlier.
			qibuLayout.setVisibility(View.VISIBLE);
			qibuText.setText(orderDetail.range_init_text + ")");
			qibuPriceText.setText(orderDetail.range_init_price + "");
		}

		// 公里价格
		if (!orderDetail.km_price.equals("0.00")) {
			lichengLayout.setVisibility(View.VISIBLE);
			lichengText.setText("(" + orderDetail.km_price_text + ")");
			lichengPriceText.setText(orderDetail.km_price + "");
		}
		// 重量
		String order_weight_price = orderDetail.order_weight_price;
		// Weight and volume prices are null-checked before the comparison, unlike the other price
		// fields.
		if (order_weight_price != null && !order_weight_price.equals("0.00")) {
			weightLayout.setVisibility(View.VISIBLE);
			weightText.setText("(" + orderDetail.order_weight + "");
			weightPriceText.setText(orderDetail.order_weight_price + "");
		}

		String order_bulkd_price = orderDetail.order_bulkd_price;
		if (order_bulkd_price != null && !order_bulkd_price.equals("0.00")) {
			bulkLayout.setVisibility(View.VISIBLE);
			bulkText.setText("(" + orderDetail.order_bulkd + "");
			bulkPriceText.setText(orderDetail.order_bulkd_price + "");
		}
		// 保费价格
		if (!orderDetail.premium_price.equals("0.00")) {
			premiumLayout.setVisibility(View.VISIBLE);
			premiumPriceText.setText(orderDetail.order_approval_price + "");
			premiumTypeText.setText("(" + orderDetail.premium_type_text + ")");
		}
		// 优惠
		if (!orderDetail.discount.equals("0.00")) {
			discountLayout.setVisibility(View.VISIBLE);
			discountText.setText(orderDetail.discount + "");
		}
		// 费用
		if (!orderDetail.total_fee_new.equals("0.00")) {
			feeLayout.setVisibility(View.VISIBLE);
			feeText.setText(orderDetail.total_fee_new + "");
		}
		// 平台收益
		if (!orderDetail.terrace_money.equals("0")) {
			dispatchLayout.setVisibility(View.VISIBLE);
			dispatchText.setText(orderDetail.terrace_money + "");
		}
		// The payable amount is always shown, even when it is zero.
		amountText.setText(orderDetail.amount_payable + "");
		// 订单图片
		if (jsonObject.optString("order_img_ids").equals("[]")) {
			displayLayout.setVisibility(View.GONE);
		} else {
			// Any value other than the literal "[]" is parsed as a photo array; one, two or three
			// photos set and show image1 to image3, and other counts load no thumbnail.
			displayLayout.setVisibility(View.VISIBLE);
			List<UploadPhoto> uploadPhotos = JSON.parseArray(jsonObject.optString("order_img_ids"), UploadPhoto.class);
			// Appends to the list kept on the activity, which the click handlers read by index.
			orderImages.addAll(uploadPhotos);
			if (orderImages.size() == 1) {
				ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(0).url, image1, this,
						R.drawable.personal_center_gr);
			} else if (orderImages.size() == 2) {
				image2.setVisibility(View.VISIBLE);
				ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(0).url, image1, this,
						R.drawable.personal_center_gr);
				ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(1).url, image2, this,
						R.drawable.personal_center_gr);
			} else if (orderImages.size() == 3) {
				image2.setVisibility(View.VISIBLE);
				image3.setVisibility(View.VISIBLE);
				ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(0).url, image1, this,
						R.drawable.personal_center_gr);
				ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(1).url, image2, this,
						R.drawable.personal_center_gr);
				ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(2).url, image3, this,
						R.drawable.personal_center_gr);
			}
		}
		// 签收图片
		if (jsonObject.optString("photo_signing_img_ids").equals("[]")) {
			signedPhotoLayout.setVisibility(View.GONE);
		} else {
			signedPhotoLayout.setVisibility(View.VISIBLE);
			List<UploadPhoto> signoImgs = JSON.parseArray(jsonObject.optString("photo_signing_img_ids"),
					UploadPhoto.class);
			signedImages.addAll(signoImgs);
			ImageLoaderUtils.displayImageWithPlaceholder(signedImages.get(0).url, receiveImage, this,
					R.drawable.personal_center_gr);
		}
		try {
			// The locations are JSON arrays in [longitude, latitude] order, so "[114.3,30.5]"
			// becomes LatLonPoint(30.5, 114.3), with latitude first.
			JSONArray jsonArrayStart = new JSONArray(orderDetail.start_location);
			JSONArray jsonArrayEnd = new JSONArray(orderDetail.end_location);
			startPoint = new LatLonPoint(jsonArrayStart.getDouble(1), jsonArrayStart.getDouble(0));
			endPoint = new LatLonPoint(jsonArrayEnd.getDouble(1), jsonArrayEnd.getDouble(0));
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		// Mode 2 selects a ride query and 0 is passed as the ride mode; the result arrives in
		// onRideRouteSearched.
		calculateRoute(2, 0, startPoint, endPoint);

		String payment_id = orderDetail.payment_id;// 支付关键字

		// These copies feed the goods price row, the voucher screen, the pay dialog and the WeChat
		// cent amount.
		goodsFee = orderDetail.total_fee_payable;// 实际需要支付的商品金额
		totalFeePayStatus = orderDetail.total_fee_pay_status; // 商品货款费用是否支付
		thirdPayFee = orderDetail.third_payment_fee; // 第三方垫付费用
		billsImage = orderDetail.bills_img; // 小票
		goodsImage = orderDetail.goods_img; // 商品图
		shopImage = orderDetail.shop_img; // 商家图

		// The goods price row appears only for a non-zero payable goods fee; its click opens the
		// voucher screen when the fee is paid.
		if (goodsFee != 0) {
			goodsPriceLayout.setVisibility(View.VISIBLE);
			goodsPriceText.setText(goodsFee + "");
		}
		// Status 3 gets a three-step bar with publish, robbed and cancel times, completed at
		// position 2 % 3 = 2, and hides the evaluation, signed-photo and rider sections.
		if (orderStatus == 3) {
			text1.setText("");
			text2.setText("");
			unevaluatedLayout.setVisibility(View.GONE);
			stepTimesShort[0] = orderDetail.publish_time;
			stepTimesShort[1] = orderDetail.robbed_time;
			stepTimesShort[2] = orderDetail.cancel_time;
			serviceTimeText.setText("——");
			stepsView.setCompletedPosition(2 % stepTitlesShort.length);
			stepsView.setLabels(stepTitlesShort);
			stepsView.setTimes(stepTimesShort);
			stepsView.drawView();
			signedPhotoLayout.setVisibility(View.GONE);
			againText.setText("");
			showRiderLayout.setVisibility(View.GONE);
		} else {
			// 状态栏
			stepTimesFull[0] = orderDetail.publish_time;
			// The four times go in publish, robbed, begin and finish order, matching the label
			// slots that updateSteps completes up to.
			stepTimesFull[1] = orderDetail.robbed_time;
			stepTimesFull[2] = orderDetail.begin_time;
			stepTimesFull[3] = orderDetail.finish_time;
			updateSteps(orderDetail.errand_status);

			// Status "6" forces can_evaluate to "1" before the check, so such orders always show
			// the evaluate prompt.
			if (orderDetail.errand_status.equals("6")) {
				orderDetail.can_evaluate = "1";
			}
			if (orderDetail.can_evaluate.equals("1")) {
				unevaluatedLayout.setVisibility(View.VISIBLE);
				evaluatedLayout.setVisibility(View.GONE);
			} else {
				unevaluatedLayout.setVisibility(View.GONE);
				evaluatedLayout.setVisibility(View.VISIBLE);
				// Any other can_evaluate shows the saved rating and comment; the star value is
				// parsed from its string form with Float.valueOf.
				ratingBar.setStar(Float.valueOf(orderDetail.evaluate.eval_star));
				evaluateCommentText.setText(orderDetail.evaluate.eval_content);
			}
		}
	}

	/**
	 * 显示商品费用支付弹窗
	 */
	public void refreshPayDialog() {
		// Shows the goods-fee dialog with the payable goods fee in both text fields and the
		// receipt, goods and shop images. Its buttons route to onClick, where the pay button opens
		// the payment-method dialog.
		orderPriceDialog.show();
		orderPriceDialog.feeTitleText.setText("" + goodsFee);
		orderPriceDialog.thirdPaymentFeeText.setText("" + goodsFee);

		ImageLoaderUtils.displayImageWithPlaceholder(orderDetail.bills_img, orderPriceDialog.firstIcon, this,
				R.drawable.personal_center_gr);
		ImageLoaderUtils.displayImageWithPlaceholder(orderDetail.goods_img, orderPriceDialog.secondIcon, this,
				R.drawable.personal_center_gr);
		ImageLoaderUtils.displayImageWithPlaceholder(orderDetail.shop_img, orderPriceDialog.thirdIcon, this,
				R.drawable.personal_center_gr);
		orderPriceDialog.cashButton.setOnClickListener(this);
		orderPriceDialog.toPayButton.setOnClickListener(this);
	}

	/**
	 * Closes the progress dialog only if one exists; onRideRouteSearched calls it before drawing.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 计算路线
	 * 
	 * @param taxiDial
	 * @param carDial
	 * @param startLatLonPoint
	 * @param targetLatLonPoint
	 */
	public void calculateRoute(int taxiDial, int carDial, LatLonPoint startLatLonPoint,
			LatLonPoint targetLatLonPoint) {
		// Sends an asynchronous ride route query between the two points and needs routeSearch from
		// initMap. A null start shows a toast and stops; a null target shows a toast but still
		// builds the query.
		if (startLatLonPoint == null) {
			ToastUtils.showShortToast(context, "定位中，稍后再试...");
			return;
		}
		if (targetLatLonPoint == null) {
			ToastUtils.showShortToast(context, "");
		}
		final RouteSearch.FromAndTo mFromAndTo = new RouteSearch.FromAndTo(startLatLonPoint, targetLatLonPoint);

		// 骑行类型
		if (taxiDial == 2) {
			// Only mode 2 issues a query, so any other value does nothing, and carDial is passed
			// as the ride query mode.
			RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(mFromAndTo, carDial);
			routeSearch.calculateRideRouteAsyn(query); // 异步路径规划
		}
	}
}
