/*
 * Runs the payment screen for one order. initOrder takes the order id from the launching intent,
 * and loadOrderDetail fills the views, the coupon count, the discount rows and a default pay
 * method from the server's paylist. Choosing a coupon or clearing it re-prices the order through
 * loadPayPrice, which rewrites payMoney. The confirm dialog then sends a balance, offline, Alipay
 * or WeChat request using the shared fields orderId, cardId, payMoney and the two discount
 * strings. Success arrives from a balance or offline response, from onResult through the handler,
 * or from the "ordersuccessBack" broadcast, and each leads to the comment screen or OrderDetail
 * depending on orderTypeText.
 */
package com.dalvera.user.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.activity.dispatchOrder.UserOrderDetails;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.PayPrice;
import com.dalvera.user.customizedialog.AffirmpassDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.InputPassDialog;
import com.dalvera.user.customizedialog.OrderPopupWindow;
import com.dalvera.user.customizedialog.RightPassDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.customizedialog.SetPassDialog;
import com.dalvera.user.customizedialog.payDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DecimalFormatter;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.StatusBarUtils;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import lib.statusbar.ActivityUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick serves the page's own views and the buttons of
 * the dialogs it opens. Implements ResultCallback so PayUtils can hand a payment result to
 * onResult.
 */
@Deprecated
public class UserOrderPay extends Activity implements View.OnClickListener, ResultCallback {

	private RelativeLayout backLayout;
	LinearLayout youhuiLayout;
	private TextView orderSnView, nameView, needView, accountView, payTypeView;
	private TextView payConfirmView;
	private PayReq payReq;
	private IWXAPI wxApi;
	private TextView cardCountView, mofView;
	private RelativeLayout payYhjLayout, couponLayout;
	private RelativeLayout selectLayout;
	private SelectPayDialog selectPayDialog;
	private SharedPreferences userPrefs;
	private String userKey, payPassword;
	private AffirmpassDialog affirmPassDialog;
	private InputPassDialog inputPassDialog;
	private SetPassDialog setPassDialog;
	private RightPassDialog rightPassDialog;
	private TextView firstNameView, firstPriceView, onlineDiscountView,
			disNameView, onlNameView, onlinePayView;
	TextView amountView, cardDiscountView, zheView;
	TextView jinbiSignView;
	private LinearLayout firstOrderLayout;
	private TextView actualPayView, payNameView;
	private LinearLayout favorLayout;
	private String firstDiscountValue;
	private String onlinePayDiscount;
	private String onlineMoneyDiscount;
	private String contentText;
	private String cateId;
	private String cityName;
	private String shopsMobile;
	private String customMobile;
	private TextView menuRightView;
	private String ableCardNum;
	private String unableCardNum;
	private String moneyStr;
	private String orderSn;
	private RelativeLayout topLayout;
	/**
	 * Text such as "有3张可用", set in loadOrderDetail. onActivityResult puts it back when the picker
	 * returns card "0".
	 */
	private String cardHint = "";
	private Context context;

	private int orderType = 0;
	/**
	 * Starts at 2 and is overwritten in loadOrderDetail by the pid of the last payable paylist
	 * entry whose pid is not 2. The tv_ye, tv_zfb and tv_wx clicks also set it. It selects both
	 * the confirm text and the request that onClick sends.
	 */
	private int payMethod = 2;// 支付类型 1余额，2线下付款，3支付宝，4微信
	/**
	 * Nothing here sets this to false, so loadOrderDetail always walks the paylist.
	 */
	private boolean needCheck = true;
	/**
	 * The raw "type" string of the order. When it equals "1", every success path goes to the
	 * comment screen instead of OrderDetail.
	 */
	private String orderTypeText = "";
	/**
	 * "0" means no coupon. It is sent as card_id by the balance, Alipay and WeChat requests, and
	 * the 2003 event and the picker result both reset it.
	 */
	private String cardId = "0";
	private String orderId;
	private String orderWay;
	private String orderContent;
	private String cateName;
	private JSONArray payList = null;
	/**
	 * Kept as a string because it is shown in the confirm text and sent as-is. Both "0.0" and
	 * "0.00" are checked in onClick because loadPayPrice builds it from a double plus "", and a
	 * zero double reads "0.0".
	 */
	private String payMoney;
	private String cardName;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked, so any returned Intent with data is read as
		// a coupon choice.
		if (data != null) {
			cardId = data.getStringExtra("cardid");
			if (!cardId.equals("0")) {
				cardName = data.getStringExtra("name");
				String cardType = data.getStringExtra("type");
				double cardMoney = data.getDoubleExtra("price", 0.00);
				cardCountView.setVisibility(View.VISIBLE);
				cardCountView.setText(cardName);

				// The progress shown here is dismissed in loadPayPrice's success and error
				// callbacks.
				Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);

				// Re-prices with the chosen card and the current payMethod, so payMoney matches
				// the coupon before the user confirms.
				loadPayPrice(orderId, cardId, payMethod);

			} else {
				cardCountView.setText(cardHint);
			}
			Log.e("onActivityResult", ">>>>" + cardId);
		}
	}


	/**
	 * One switch covers the page, the payDialog buttons, the SelectPayDialog rows and the
	 * forget-password text. The dialog views only reach this method after pay_confirm,
	 * showPaySelect or showInputPass attach the listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:{
				finish();
				break;}
			case R.id.dialog_btn_cancel:{
				payDialog.dismissPayDialog();
				break;}
			// Only one branch runs because payMethod holds a single value. For methods 3 and 4, a
			// zero amount goes to payByBalance instead of opening an external payment. For
			// example, payMethod 4 with payMoney "0.0" sends the balance request.
			case R.id.dialog_btn_confirm: {
				payDialog.dismissPayDialog();
				if (payMethod == 1) {
					payByBalance();
				}
				if (payMethod == 2) {
					payOffline();
				}
				if (payMethod == 3) {
					if ("0.0".equals(payMoney) || "0.00".equals(payMoney)) {
						payByBalance();
					} else {
						// The Alipay branch shows its progress here, and payByAlipay's callbacks
						// dismiss it.
						Buffer_CircleDialog.showProgress(UserOrderPay.this, "数据处理中..", false, null);
						payByAlipay();
					}
				}
				if (payMethod == 4) {
					if ("0.0".equals(payMoney) || "0.00".equals(payMoney)) {
						payByBalance();
					} else {
						startWechatPay();
					}
				}
				break;
			}
			case R.id.coupon_layout:{
				startActivity(new Intent(UserOrderPay.this, Coupons.class));
				break;}
			case R.id.input_forgetpass:{
				// Setting "qrok" to "nullpass" marks the confirmed password as cleared before the
				// set-password flow starts again.
				saveShareValue("qrok", "nullpass");
				showSetPass();
				break;}
			case R.id.sz_jfpass: {
				rightPassDialog.dismiss();
				showSetPass();
				break;}
			case R.id.tv_cancel: {
				selectPayDialog.dismiss();
				break;}
			// Each pay-method row sets payMethod and the label that pay_confirm checks, and shows
			// the coupon row through setYhjVisible(true).
			case R.id.tv_ye: {
				payMethod = 1;
				selectPayDialog.dismiss();
				setYhjVisible(true);
				payTypeView.setText("余额支付");
				favorLayout.setVisibility(View.VISIBLE);
				break;}
			case R.id.tv_zfb: {
				payMethod = 3;
				selectPayDialog.dismiss();
				setYhjVisible(true);
				payTypeView.setText("支付宝支付");
				favorLayout.setVisibility(View.VISIBLE);
				break;}
			case R.id.tv_wx: {
				payMethod = 4;
				selectPayDialog.dismiss();
				setYhjVisible(true);
				payTypeView.setText("微信支付");
				break;}
			case R.id.pay_select: {
				showPaySelect();
				break;}
			case R.id.pay_confirm: {
				// An empty label means no method has been chosen. loadOrderDetail fills it with
				// the paylist name plus "支付" whenever some entry is payable and not offline.
				if (payTypeView.getText().toString().equals("")) {
					showToast("请选择支付方式");
				} else {
					selectPayDialog.dismiss();
					if (payMethod == 2) {
						payDialog.showPayDialog(context, "现金支付",
								"使用现金支付:" + payMoney, false, null);
					} else if (payMethod == 1) {
						payDialog.showPayDialog(context, "余额支付", "使用余额支付:"
								+ payMoney, false, null);
					} else if (payMethod == 3) {
						payDialog.showPayDialog(context, "支付宝支付",
								"使用支付宝支付:" + payMoney, false, null);
					} else if (payMethod == 4) {
						payDialog.showPayDialog(context, "微信支付", "使用微信支付:"
								+ payMoney, false, null);
					}
					// The listeners are attached after showPayDialog, so cancel and confirm come
					// back to the dialog_btn_cancel and dialog_btn_confirm cases above.
					payDialog.cancelButton.setOnClickListener(this);
					payDialog.confirmButton.setOnClickListener(this);
				}
				break;}
			case R.id.pay_yhj: {
				// Starts the coupon picker with request code 100. onActivityResult reads "cardid",
				// "name", "type" and "price" from its result. The current cardId is passed so the
				// picker knows the selection.
				Intent intent = new Intent(this, UserShowCardActivity.class);
				intent.putExtra("orderid", orderSn);
				intent.putExtra("cityName", cityName);
				intent.putExtra("cateId", cateId);
				intent.putExtra("cardStatus", "1");
				intent.putExtra("cardId", cardId);
				intent.putExtra("moneys", moneyStr);
				intent.putExtra("able_card_num", ableCardNum);
				intent.putExtra("unable_card_num", unableCardNum);
				startActivityForResult(intent, 100);
				break;}
			case R.id.mtopbar_menu_right: {
				// Item position 0 dials shopsMobile and position 1 dials customMobile. Both
				// numbers come from loadOrderDetail, so they are null until it succeeds, and
				// callShop then shows its not-found toast.
				OrderPopupWindow popupWindow = new OrderPopupWindow(this,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						new OrderPopupWindow.SelectListener() {
							@Override
							public void onSelect(String tag, int position) {
								if (position == 0) {
									callShop(shopsMobile);
								} else if (position == 1) {
									callShop(customMobile);
								}
							}
						});
				popupWindow.addItems("联系小帮", "联系客服");
				popupWindow.showAt(topLayout);
				break;}
			default:
				break;
		}
	}

	/**
	 * Created as a field while the Activity is constructed, so it uses the main thread's Looper.
	 * onResult posts what 1 here so that payment results touch views on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1: {
					String resultInfo = msg.obj.toString();
					// The whole result string is compared as the status, so a message must be
					// exactly "9000", "8000" or "6001" to match those branches.
					String resultStatus = resultInfo;
					// "9000" follows the same routing as a successful balance payment. "8000"
					// shows the result-being-confirmed toast and closes the page. Any other value
					// keeps the page open so the user can pay again, with "6001" shown as a user
					// cancel.
					if (TextUtils.equals(resultStatus, "9000")) {
						showToast("支付成功");
						Intent intent = new Intent();
						if (orderTypeText.equals("1")) {
							EventBus.getDefault().post(new MessageEvent(2011));
							jumpToComment();
						} else {
							intent.putExtra("orderid", orderId);
							intent.putExtra("type", cateName);
							intent.putExtra("way", orderWay);
							intent.putExtra("content", orderContent);
							intent.setClass(UserOrderPay.this,	OrderDetail.class);
							startActivity(intent);
							finish();
						}
					} else if (TextUtils.equals(resultStatus, "8000")) {
						showToast("支付结果确认中");
						finish();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						if (resultInfo.equals("6001")) {
							showToast("用户中途取消");
						} else {
							showToast("支付失败");
						}
					}
					break;
				}
				case 2: {
					showToast("检查结果为：" + msg.obj);
					break;
				}
				default:
					break;
			}
		}
	};
	/**
	 * Listens for the "ordersuccessBack" action, registered in initViews and unregistered in
	 * onDestroy. In the else branch, the received intent itself gets the order extras and is
	 * retargeted at OrderDetail before it is started.
	 */
	private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ordersuccessBack")) {
				if (orderTypeText.equals("1")) {
					EventBus.getDefault().post(new MessageEvent(2011));
					jumpToComment();
				} else {
					intent.putExtra("orderid", orderId);
					intent.putExtra("type", cateName);
					intent.putExtra("way", orderWay);
					intent.putExtra("content", orderContent);
					intent.setClass(UserOrderPay.this, OrderDetail.class);
					startActivity(intent);
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API 23 the status bar is made transparent. From API 23 on, it is white with the
		// light status bar mode, which the platform offers only from that level.
		if (Build.VERSION.SDK_INT < 23) {
			ActivityUtils.setStatusBarColor(this,getResources().getColor(R.color.transparent));
		}else {
			ActivityUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
			StatusBarUtils.setLightStatusBar(this);
		}
		setContentView(R.layout.activity_user_order_pay);
		App.helper.addActivity(this);
		context = this;
		// The WeChat API object is created and registered here because payByWechat sends its
		// PayReq through wxApi.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// Makes this Activity the listener that receives results in onResult.
		PayUtils.getInstance().setListener(this);// 设置接口
		// initViews must run first because loadOrderDetail writes into the views and into
		// selectPayDialog's rows, which initViews creates.
		initViews();
		initOrder();
		// The guard prevents registering twice, since EventBus rejects a second registration of
		// the same subscriber.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Pairs with registerReceiver in initViews. Every creation registers once, so the single
		// unregister here balances it.
		unregisterReceiver(orderReceiver);
		if (handler != null) {
			// Drops any queued what-1 result so handleMessage does not run after the page is
			// destroyed.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		App.helper.removeActivity(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MessageEvent messageEvent) {
		// Event 2003 clears the coupon: cardId goes back to "0", the price is reloaded without a
		// card, and the count text is rebuilt from ableCardNum saved by loadOrderDetail.
		if (2003 == messageEvent.getStateCode()) {//卸载选中优惠券
			cardId = "0";
			loadPayPrice(orderId, "0", payMethod);
			cardCountView.setText("有" + ableCardNum + "张可用");
		}
	}

	/**
	 * 点击回退键和返回按键时，做的相应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key triggers onBackPressed, and the event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// 加载定单详情
	private void loadOrderDetail() {
		// Posts the user key and orderid. The fields set from the reply are later reused by the
		// payment requests, the coupon picker and the navigation extras.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("key", AppUtils.PrefsHelper.getString("key", ""));
		params.put("orderid", orderId);

		ApiRequest.postWithToken(ApiConfig.userApiInverse
				+ "/Pay/getorder_v314", params, new StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					// Dismisses the progress opened in initOrder before parsing, so a parse
					// failure does not leave it showing.
					if (Buffer_CircleDialog.isProgressShowing()) {
						Buffer_CircleDialog.dismissProgress();
					}
					JSONObject resultObject = new JSONObject(result);
					String msg = resultObject.getString("msg");
					// Views are filled only when msg is "success". A JSON exception is printed,
					// and any fields assigned before it keep their values.
					if (msg.equals("success")) {
						JSONObject data = resultObject.getJSONObject("data");
						cityName = data.optString("city_name");
						cateId = data.optString("cate_id");
						shopsMobile = data.optString("shops_mobile");
						customMobile = data.optString("custom_mobile");
						cateName = data.optString("cate_name");
						orderContent = data.optString("content");
						orderType = data.optInt("type");
						orderWay = data.optString("way");
						orderTypeText = data.optString("type");
						orderSn = data.getString("orderid");
						orderSnView.setText(orderSn);

						cardCountView.setText("有" + data.optString("able_card_num") + "张可用");
						// ableCardNum and unableCardNum are forwarded to the coupon picker, and
						// ableCardNum is reused by the 2003 event.
						ableCardNum = data.optString("able_card_num");
						unableCardNum = data.optString("unable_card_num");
						cardHint = "有" + data.optString("able_card_num") + "张可用";

						nameView.setText(data.getString("s_uname"));
						contentText = data.getString("content");
						// Type 1 orders show the category name as the need. Other types show the
						// content text.
						if (orderType == 1) {
							needView.setText(cateName);
						} else {
							needView.setText(data.getString("content"));
						}
						moneyStr = data.getString("money");
						accountView.setText(moneyStr);

						// Each paylist entry first sets its row's visibility in the select dialog.
						// Each entry with can 1 and a pid other than 2 then rewrites the discount
						// views, payMethod and the label, so the last such entry wins. For
						// example, entries pid 1 can 1, pid 3 can 1 and pid 4 can 0 leave
						// payMethod at 3.
						payList = data.getJSONArray("paylist");
						if (needCheck) {
							for (int i = 0; i < payList.length(); i++) {
								JSONObject payItem = payList.getJSONObject(i);
								if (payItem != null) {
									applyPayVisibility(payItem);
									int can = payItem.optInt("can");
									int pid = payItem.optInt("pid");

									if (can == 1 && pid != 2) {

										JSONArray discount = payItem.optJSONArray("discount");

										// The first-order row appears only with more than three
										// discount entries, and it is filled from index 0.
										if (discount.length() > 3) {
											firstOrderLayout.setVisibility(View.VISIBLE);
											JSONObject discountItem = discount.optJSONObject(0);
											firstNameView.setText(discountItem.optString("name"));
											firstPriceView.setText(discountItem.optString("value"));
										} else {
											firstOrderLayout.setVisibility(View.GONE);
										}

										// Reads the last three entries by position from the end.
										// For entries [first, a, b, c], c is the actual payment
										// and payMoney, b is onlinePayDiscount, and a is
										// onlineMoneyDiscount. With only two entries,
										// onlineMoneyDiscount keeps its earlier value.
										for (int j = 0; j < discount.length(); j++) {
											if (j == discount.length() - 1) {
												JSONObject discountItem = discount.optJSONObject(discount.length() - 1);
												firstDiscountValue = discountItem.getString("value");
												// payMoney is taken through
												// DecimalFormatter.formatTwoDecimals, while
												// actualPayView shows the raw value string.
												payMoney = DecimalFormatter.formatTwoDecimals(firstDiscountValue);
												payNameView.setText(discountItem.getString("name"));
												actualPayView.setText(firstDiscountValue);
											}
											if (j == discount.length() - 2) {
												JSONObject discountItem = discount.optJSONObject(discount.length() - 2);
												onlinePayDiscount = discountItem.getString("value");
												disNameView.setText(discountItem.getString("name"));
												onlineDiscountView.setText(discountItem.getString("value"));
											}
											if (j == discount.length() - 3) {
												JSONObject discountItem = discount.optJSONObject(discount.length() - 3);
												onlineMoneyDiscount = discountItem.getString("value");
												onlNameView.setText(discountItem.getString("name"));
												onlinePayView.setText(onlineMoneyDiscount);
											}
										}
										payTypeView.setText(payItem.getString("name") + "支付");
										payMethod = pid;
									}
								}
							}
						}
					} else {
						showToast("获取数据失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorMsg) {
				if (Buffer_CircleDialog.isProgressShowing()) {
					Buffer_CircleDialog.dismissProgress();
				}
				showToast("网络异常,请检查网络！");
			}

		});
	}

	// 余额支付
	private void payByBalance() {
		// The progress is dismissed in both callbacks. The request carries the card, the amount,
		// the two discount strings and the password read from the "user" prefs in initViews. The
		// key comes from userKey, whereas the online requests read it from AppUtils.PrefsHelper.
		Buffer_CircleDialog.showProgress(this, "处理中..", false, null);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("card_id", cardId + "");
		params.put("key", userKey);
		params.put("money", payMoney);
		params.put("paypassword", payPassword);
		params.put("orderid", orderId);
		params.put("online_money_discount", onlineMoneyDiscount);
		params.put("online_pay_discount", onlinePayDiscount);

		ApiRequest.postWithToken(ApiConfig.userApiInverse
				+ "/pay/balancepay2", params, new StringCallback() {

			@Override
			public void onSuccess(String result) {
				Buffer_CircleDialog.dismissProgress();
				try {
					JSONObject resultObject = new JSONObject(result);
					String status = resultObject.getString("status");
					String msg = resultObject.getString("msg");
					// Success needs both status "0" and msg "success". On the comment path this
					// Activity is not finished here, unlike payOffline. On failure the server's
					// msg is shown.
					if (status.equals("0") && msg.equals("success")) {
						showToast("支付成功");
						Intent intent = new Intent();
						if (orderTypeText.equals("1")) {
							EventBus.getDefault().post(new MessageEvent(2011));
							jumpToComment();
						} else {
							intent.putExtra("orderid", orderId);
							intent.putExtra("type", cateName);
							intent.putExtra("way", orderWay);
							intent.putExtra("content", orderContent);
							intent.setClass(UserOrderPay.this,	OrderDetail.class);
							startActivity(intent);
							finish();
						}
					} else {
						showToast(msg);
					}
				} catch (Exception e) {
					showToast("获取数据失败！");
				}
			}

			@Override
			public void onError(String errorMsg) {
				Buffer_CircleDialog.dismissProgress();
				showToast("获取数据失败！");
			}
		});
	}

	// 线下支付
	private void payOffline() {
		// Sends only the key and orderid, with no amount, card or discounts.
		Buffer_CircleDialog.showProgress(this, "处理中..", false, null);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("key", userKey);
		params.put("orderid", orderId);

		ApiRequest.postWithToken(ApiConfig.userApiInverse
				+ "/pay/linepay", params, new StringCallback() {
			@Override
			public void onSuccess(String result) {
				Buffer_CircleDialog.dismissProgress();
				try {
					JSONObject resultObject = new JSONObject(result);
					String status = resultObject.getString("status");
					String msg = resultObject.getString("msg");
					if (status.equals("0") && msg.equals("success")) {
						showToast("支付成功");
						Intent intent = new Intent();
						// On the comment path this method also calls finish, so the pay page
						// closes behind the comment screen.
						if (orderTypeText.equals("1")) {
							jumpToComment();
							finish();
						} else {
							intent.putExtra("orderid", orderId);
							intent.putExtra("type", cateName);
							intent.putExtra("way", orderWay);
							intent.putExtra("content", orderContent);
							intent.setClass(UserOrderPay.this,	OrderDetail.class);
							startActivity(intent);
							finish();
						}
					} else {
						showToast(msg);
					}
				} catch (Exception e) {
					showToast("获取数据失败！");
				}
			}

			@Override
			public void onError(String errorMsg) {
				Buffer_CircleDialog.dismissProgress();
				showToast("获取数据失败！");
			}
		});
	}

	private void initOrder() {
		Intent orderIntent = getIntent();
		// The order id comes only from the "orderid" extra, and every later request and the picker
		// depend on it.
		orderId = orderIntent.getStringExtra("orderid");

		// The progress is dismissed inside loadOrderDetail's callbacks.
		Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
		loadOrderDetail();
	}

	private void initViews() {
		// The receiver is registered before the views exist, so it is in place for the whole life
		// of the page.
		registerOrderReceiver();
		backLayout = (RelativeLayout) findViewById(R.id.btn_back);
		backLayout.setOnClickListener(this);
		couponLayout = (RelativeLayout) findViewById(R.id.coupon_layout);
		couponLayout.setOnClickListener(this);
		selectPayDialog = new SelectPayDialog(this);
		userPrefs = getSharedPreferences("user", MODE_PRIVATE);
		// The key and password are read once at creation, so later changes to the "user" prefs are
		// not seen by payByBalance or payOffline.
		userKey = userPrefs.getString("key", "");
		payPassword = userPrefs.getString("password", "");
		setPassDialog = new SetPassDialog(this);
		affirmPassDialog = new AffirmpassDialog(this);
		rightPassDialog = new RightPassDialog(this);
		inputPassDialog = new InputPassDialog(this);

		youhuiLayout = (LinearLayout) findViewById(R.id.ll_layout_youhuijuan);
		// Hidden until loadPayPrice reports a non-zero card discount.
		youhuiLayout.setVisibility(View.GONE);
		amountView = (TextView) findViewById(R.id.tv_jine4);
		cardDiscountView = (TextView) findViewById(R.id.tv_first_price2);
		zheView = (TextView) findViewById(R.id.tv_zhe);
		jinbiSignView = (TextView) findViewById(R.id.tv_jinbi_fuhao);
		onlineDiscountView = (TextView) findViewById(R.id.zaixiandk);
		actualPayView = (TextView) findViewById(R.id.shijizhifu);
		orderSnView = (TextView) findViewById(R.id.tx_ordersn);
		nameView = (TextView) findViewById(R.id.tx_name);
		needView = (TextView) findViewById(R.id.tv_need);
		accountView = (TextView) findViewById(R.id.tv_account);
		payTypeView = (TextView) findViewById(R.id.tv_paytype);
		payConfirmView = (TextView) findViewById(R.id.pay_confirm);
		onlinePayView = (TextView) findViewById(R.id.tv_online);
		favorLayout = (LinearLayout) findViewById(R.id.favormessage_layout);
		payNameView = (TextView) findViewById(R.id.tv_sjname);
		payConfirmView.setOnClickListener(this);
		payYhjLayout = (RelativeLayout) findViewById(R.id.pay_yhj);
		payYhjLayout.setOnClickListener(this);
		cardCountView = (TextView) findViewById(R.id.tv_yhj);
		mofView = (TextView) findViewById(R.id.tv_mof);
		selectLayout = (RelativeLayout) findViewById(R.id.pay_select);
		selectLayout.setOnClickListener(this);
		firstOrderLayout = (LinearLayout) findViewById(R.id.ll_first_order);
		firstNameView = (TextView) findViewById(R.id.tv_first_name);
		firstPriceView = (TextView) findViewById(R.id.tv_first_price);
		disNameView = (TextView) findViewById(R.id.tv_dis_name);
		onlNameView = (TextView) findViewById(R.id.tv_onl_name);
		amountView.setVisibility(View.GONE);
		menuRightView = (TextView) this.findViewById(R.id.mtopbar_menu_right);
		menuRightView.setOnClickListener(this);
		topLayout = (RelativeLayout) findViewById(R.id.layout_top);
	}

	private void startWechatPay() {
		payByWechat();
	}

	// 清空支付密码
	private void resetInputPass() {
		// Hides all six entry dots and empties the typed digits. StringBuffer.delete clamps the
		// end index to the length, so delete(0, 7) clears a buffer of six digits or fewer.
		inputPassDialog.bindDotViews(new InputPassDialog.PassDotsBinder() {
			@Override
			public void bindDots(
					View first,
					View second,
					View third,
					View fourth,
					View fifth,
					View sixth) {
				first.setVisibility(View.GONE);
				second.setVisibility(View.GONE);
				third.setVisibility(View.GONE);
				fourth.setVisibility(View.GONE);
				fifth.setVisibility(View.GONE);
				sixth.setVisibility(View.GONE);
			}
		});

		inputPassDialog
				.readPassword(new InputPassDialog.PasswordReader() {
					@Override
					public void read(
							StringBuffer mInputBuffer) {
						mInputBuffer.delete(0, 7);
					}
				});
	}

	/**
	 * Posts the order with paylx "1". On status "0", the data string goes to PayUtils.pay2, and
	 * its outcome is expected through onResult, the listener set in onCreate. Any other status
	 * shows msg and closes the page.
	 */
	private void payByAlipay() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("card_id", cardId + "");
		params.put("key", AppUtils.PrefsHelper.getString("key", ""));
		params.put("money", payMoney);
		params.put("paylx", "1");
		params.put("orderid", orderId);
		params.put("online_money_discount", onlineMoneyDiscount);
		params.put("online_pay_discount", onlinePayDiscount);

		ApiRequest.postWithToken(ApiConfig.userApiInverse
				+ "Alipay/alipay_code", params, new StringCallback() {
			@Override
			public void onSuccess(String result) {
				Buffer_CircleDialog.dismissProgress();
				try {
					JSONObject resultObject = new JSONObject(result);
					String status = resultObject.getString("status");
					String msg = resultObject.getString("msg");
					if (status.equals("0")) {
						String data = resultObject.optString("data");
						PayUtils.pay2(UserOrderPay.this, data);
					} else {
						showToast(msg);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("获取数据失败！");
				}
			}

			@Override
			public void onError(String errorMsg) {
				Buffer_CircleDialog.dismissProgress();
				showToast("获取数据失败！");
			}
		});
	}

	private void payByWechat() {
		// Builds the same card, amount, discount and order fields as payByAlipay, plus a fixed
		// message text, for the WeChat order endpoint.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("card_id", cardId + "");
		params.put("money", payMoney);
		params.put("message", "示例订单支付");
		params.put("key", AppUtils.PrefsHelper.getString("key", ""));
		params.put("paylx", "1");
		params.put("orderid", orderId);
		params.put("online_money_discount", onlineMoneyDiscount);
		params.put("online_pay_discount", onlinePayDiscount);

		ApiRequest.postWithToken(ApiConfig.userApiInverse
				+ "UserWxpay/MotoOrderPay", params, new StringCallback() {
			@Override
			public void onSuccess(String result) {
				Buffer_CircleDialog.dismissProgress();
				try {
					JSONObject resultObject = new JSONObject(result);
					String status = resultObject.getString("status");
					String msg = resultObject.getString("msg");
					if (status.equals("0")) {
						// Sets App.startCount to 2 before reading the payment fields.
						App.startCount = 2;
						// 请求成功
						String data = resultObject.getString("data");
						JSONObject jsonObject = new JSONObject(data);
						String appId = jsonObject.getString("appid");
						String nonceStr = jsonObject.getString("noncestr");
						String packageValue = jsonObject.getString("package");
						String parternid = jsonObject.getString("partnerid");
						String prepayId = jsonObject.getString("prepayid");
						String timeStamp = jsonObject.getString("timestamp");
						String sign = jsonObject.getString("sign");
						// Converts payMoney to whole hundredths after rounding to two places. A
						// payMoney of "0.004" rounds to 0.00 and gives 0, so no request is sent
						// and the amount toast appears. A non-numeric payMoney throws and ends in
						// the data-failure toast.
						int totalFeeInt = (int) (roundMoney(Double.parseDouble(payMoney)) * 100);
						if (totalFeeInt > 0) {
							payReq = new PayReq();
							payReq.appId = appId;
							payReq.partnerId = parternid;
							payReq.prepayId = prepayId;
							payReq.packageValue = packageValue;
							payReq.nonceStr = nonceStr;
							payReq.timeStamp = timeStamp;
							List<NameValuePair> signParams = new LinkedList<NameValuePair>();
							signParams.add(new BasicNameValuePair("appid",
									payReq.appId));
							signParams.add(new BasicNameValuePair("noncestr",
									payReq.nonceStr));
							signParams.add(new BasicNameValuePair("package",
									payReq.packageValue));
							signParams.add(new BasicNameValuePair("partnerid",
									payReq.partnerId));
							signParams.add(new BasicNameValuePair("prepayid",
									payReq.prepayId));
							signParams.add(new BasicNameValuePair("timestamp",
									payReq.timeStamp));
							// The PayReq carries the sign returned by the server, and sendReq
							// passes it to WeChat through the wxApi registered in onCreate.
							payReq.sign = sign;
							wxApi.sendReq(payReq);
						} else {
							showToast("请输入正确金额");
						}
					} else {
						showToast(msg);
						finish();
					}
				} catch (Exception e) {
					showToast("获取数据失败！");
				}
			}

			@Override
			public void onError(String errorMsg) {
				Buffer_CircleDialog.dismissProgress();
				showToast("获取数据失败！");
			}
		});
	}

	// 清空设置密码
	private void resetSetPass() {
		// Clears the set-password dialog the same way resetInputPass clears the input dialog: all
		// six dots hidden and up to seven characters deleted.
		setPassDialog
				.provideIndicators(new SetPassDialog.IndicatorsCallback() {
					@Override
					public void onIndicators(
							View first,
							View second,
							View third,
							View fourth,
							View fifth,
							View sixth) {
						first.setVisibility(View.GONE);
						second.setVisibility(View.GONE);
						third.setVisibility(View.GONE);
						fourth.setVisibility(View.GONE);
						fifth.setVisibility(View.GONE);
						sixth.setVisibility(View.GONE);
					}
				});
		setPassDialog
				.fetchPassword(new SetPassDialog.PasswordBufferCallback() {
					@Override
					public void onPasswordBuffer(StringBuffer buffer) {
						buffer.delete(0, 7);
					}
				});
	}

	/**
	 * The callback is attached after show. Input is compared with "sz", saved by showSetPass. A
	 * match stores "qrok" and "qr" and moves on to showInputPass. A mismatch is acted on only at
	 * six characters, so partial entry gives no toast.
	 */
	private void showAffirmPass() {
		affirmPassDialog.show();
		affirmPassDialog
				.setPasswordCallback(new AffirmpassDialog.PasswordCallback() {
					@Override
					public void onPassword(String str) {
						String sz = getShareValue("sz");

						if (str.equals(sz)) {
							saveShareValue("qrok", "qrok");
							saveShareValue("qr", str);
							affirmPassDialog.dismiss();
							resetAffirmPass();
							showInputPass();
						} else {
							if (!str.equals(sz) && str.length() == 6) {
								resetAffirmPass();
								showToast("两次密码不一致！");
							}
						}
					}
				});
	}

	/**
	 * Compares each entry with "qr", saved by showAffirmPass. A match records "srok" and "sr" and
	 * starts payByBalance, which sends payPassword from the "user" prefs, not the typed string. A
	 * mismatch resets the dots only after six characters.
	 */
	private void showInputPass() {
		inputPassDialog.show();
		inputPassDialog.forgetPassText.setOnClickListener(this);
		inputPassDialog
				.setPasswordListener(new InputPassDialog.PasswordListener() {
					@Override
					public void onPasswordChanged(String str) {
						String qr = getShareValue("qr");
						if (str.equals(qr)) {
							saveShareValue("srok", "srok");
							saveShareValue("sr", str);
							inputPassDialog.dismiss();
							resetInputPass();
							payByBalance();
						} else {
							if (!str.equals(qr) && str.length() == 6) {
								showToast("密码错误！！！");
								resetInputPass();
							}
						}
					}
				});
	}

	/**
	 * Acts only once six digits are entered. It stores them as "sz", clears this dialog and opens
	 * the confirmation step.
	 */
	private void showSetPass() {
		setPassDialog.show();
		setPassDialog
				.setOnNumberClickListener(new SetPassDialog.PasswordCallback() {
					@Override
					public void onPassword(String str) {
						if (str.length() == 6) {
							saveShareValue("szok", "szok");
							saveShareValue("sz", str);
							setPassDialog.dismiss();
							resetSetPass();
							showAffirmPass();
						}
					}
				});
	}

	/**
	 * The rows shown were already made visible or hidden by applyPayVisibility during
	 * loadOrderDetail. Listeners are attached on every show so the row clicks reach onClick.
	 */
	private void showPaySelect() {
		selectPayDialog.show();
		selectPayDialog.balanceLayout.setOnClickListener(this);
		selectPayDialog.alipayLayout.setOnClickListener(this);
		selectPayDialog.cancelText.setOnClickListener(this);
		selectPayDialog.wechatLayout.setOnClickListener(this);
	}

	/**
	 * Sends the same four order extras as the OrderDetail paths, plus UserOrderDetails.class under
	 * "jumpactivity", which fits in a Bundle because Class is Serializable. It does not finish
	 * this Activity.
	 */
	private void jumpToComment() {
		Intent intent = new Intent();
		intent.putExtra("orderid", orderId);
		intent.putExtra("type", cateName);
		intent.putExtra("way", orderWay);
		intent.putExtra("content", orderContent);

		Bundle bundle = new Bundle();
		bundle.putSerializable("jumpactivity", UserOrderDetails.class);
		intent.putExtras(bundle);
		intent.setClass(getApplicationContext(), CommentActivity.class);
		startActivity(intent);
	}

	private void resetAffirmPass() {
		affirmPassDialog
				.applyQrImages(new AffirmpassDialog.SixViewConsumer() {
					@Override
					public void accept(
							View first,
							View second,
							View third,
							View fourth,
							View fifth,
							View sixth) {
						first.setVisibility(View.GONE);
						second.setVisibility(View.GONE);
						third.setVisibility(View.GONE);
						fourth.setVisibility(View.GONE);
						fifth.setVisibility(View.GONE);
						sixth.setVisibility(View.GONE);
					}
				});
		affirmPassDialog
				.fillPassword(new AffirmpassDialog.PasswordBufferConsumer() {
					@Override
					public void accept(StringBuffer buffer) {
						buffer.delete(0, 7);
					}
				});
	}

	/**
	 * ACTION_CALL requires the CALL_PHONE permission. This method only checks that permission and
	 * does not request it, and otherwise shows the settings toast. A null or empty number shows
	 * the not-found toast.
	 */
	private void callShop(String phone) {
		if (phone != null && !phone.equals("")) {
			if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);
			} else {
				ToastUtils.showShortToast(this, "请到设置中打开通话权限!");
			}
		} else {
			ToastUtils.showShortToast(this, "联系方式找不到啦!");
		}
	}

	/**
	 * Reads from the "sharelg" prefs and returns "" when the key is absent. With no "sz" stored,
	 * any six-digit confirmation fails the comparison.
	 */
	private String getShareValue(String str) {
		SharedPreferences sp = this.getSharedPreferences("sharelg",
				MODE_PRIVATE);
		String values = sp.getString(str, "");
		return values;
	}

	/**
	 * 加载支付价格
	 */
	private void loadPayPrice(String orderId, String cardId, int payment) {
		String key = AppUtils.PrefsHelper.getString("key", "");
		HashMap<String, Object> params = new HashMap<>();
		params.put("key", key);
		params.put("order_id", orderId);
		params.put("card_id", cardId);
		params.put("payment", payment);
		ApiRequest.postWithToken(ApiConfig.userApiInverse + "MotoOrder/get_moto_order_price", params, new StringCallback() {
			@Override
			public void onSuccess(String result) {
				if (Buffer_CircleDialog.isProgressShowing()) {
					Buffer_CircleDialog.dismissProgress();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					if (code.equals("0")) {
						String data = jsonObject.optString("data");
						PayPrice payPrice = JSON.parseObject(data, PayPrice.class);
						//在线支付
						onlinePayView.setText(payPrice.getOnline_money_discount() + "");
						//已优惠
						if (payPrice.getCard_discount() == 0) {
							// A zero card discount hides the discount row. Otherwise the row shows
							// the amount in "-￥…元" form.
							youhuiLayout.setVisibility(View.GONE);
						} else {
							youhuiLayout.setVisibility(View.VISIBLE);
							cardDiscountView.setText("-￥" + payPrice.getCard_discount() + "元");

						}
						//实际支付
						actualPayView.setText(payPrice.getPay_money() + "");
						payMoney = payPrice.getPay_money() + "";
					} else {
						ToastUtils.showShortToast(UserOrderPay.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorMsg) {
				if (Buffer_CircleDialog.isProgressShowing()) {
					Buffer_CircleDialog.dismissProgress();
				}
				// Unlike the other requests, the error toast shows the errorMsg passed by
				// ApiRequest.
				ToastUtils.showShortToast(UserOrderPay.this, errorMsg);
			}
		});
	}

	private void showToast(String msg) {
		ToastUtils.showShortToast(this, msg);
	}

	private void setYhjVisible(boolean isChecked) {
		// Shows or hides the coupon row. The shown code only ever calls it with true.
		if (isChecked) {
			payYhjLayout.setVisibility(View.VISIBLE);
		} else {
			payYhjLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps pid "1", "3" and "4" to the balance, Alipay and WeChat rows of the select dialog, shown
	 * only when can is "1". Pid "2" changes no row. A missing pid or can throws, the exception is
	 * printed, and the rows keep their state.
	 */
	private void applyPayVisibility(JSONObject payItem) {

		try {
			String pid = payItem.getString("pid");
			String can = payItem.getString("can");

			if (pid.equals("1")) {
				if (can.equals("1")) {
					selectPayDialog.balanceLayout.setVisibility(View.VISIBLE);
				} else {
					selectPayDialog.balanceLayout.setVisibility(View.GONE);
				}
			}
			if (pid.equals("2")) {
				if (can.equals("1")) {
				} else {
				}
			}
			if (pid.equals("3")) {
				if (can.equals("1")) {
					selectPayDialog.alipayLayout.setVisibility(View.VISIBLE);
				} else {
					selectPayDialog.alipayLayout.setVisibility(View.GONE);
				}
			}
			if (pid.equals("4")) {
				if (can.equals("1")) {
					selectPayDialog.wechatLayout.setVisibility(View.VISIBLE);
				} else {
					selectPayDialog.wechatLayout.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * apply updates the in-memory prefs at once and writes to disk later, so getShareValue sees
	 * the new value immediately.
	 */
	private void saveShareValue(String str, String value) {
		SharedPreferences sp = this.getSharedPreferences("sharelg",
				MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString(str, value);
		spe.apply();
	}

	/**
	 * Rounds to two decimals with DecimalFormat's default HALF_EVEN mode. Locale.US fixes '.' as
	 * the separator, so Double.valueOf can parse the text even where the device locale uses a
	 * comma. For example, 3.14159 becomes "3.14" and then 3.14.
	 */
	public static double roundMoney(double num) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.valueOf(decimalFormat.format(num));
	}

	/**
	 * Called from initViews, and it must stay paired with the unregisterReceiver in onDestroy.
	 */
	public void registerOrderReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ordersuccessBack");
		registerReceiver(orderReceiver, filter);
	}

	/**
	 * 支付宝返回
	 */
	@Override
	public void onResult(String result) {
		// Wraps the result as what 1 so handleMessage processes it on the main thread, whichever
		// thread calls this method.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		handler.sendMessage(msg);
	}


}
