/*
 * An order-detail screen that loads one order, shows its fields with a countdown, and lets the
 * user pay, pick a coupon card, rate the order or phone the provider, the receiver or the service
 * line. initView creates the presenter, the pay-method dialog and the view references, and reads
 * the order id, so it must run before initData, which uses both to request the order detail.
 * Results come back through the GalraNixOrderView callbacks. Paying takes two round trips: the pay
 * button asks for the order's payment status, showOrderStatus opens the dialog, and confirming it
 * calls payOrder. The answer arrives in showPayCode, showPayPending or showCardPayResult, and a
 * success ends in showPaid. EventBus messages can also reload the order or mark it paid.
 */
package com.dalvera.user.activity.GalraNix;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.GalraNixOrderBean;
import com.dalvera.user.bean.GalraNixPreBean;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.ActDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PayMethodDialog;
import com.dalvera.user.customizedialog.TitlePopupWindow;
import com.dalvera.user.customizeview.TagLayout;
import com.dalvera.user.mvp.view.GalraNixOrderView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DensityUtils2;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.TextIconItem;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.presenter.OrderPaymentPresenter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves this screen's views, the pay-method dialog's views and the share dialog's
 * evaluate text, switching on view id. The window-focus callback keeps the "more" arrow icon in
 * step with the popup.
 */
@Deprecated
@TargetApi(18)
public class GalraNixChargebackOrderDetail extends BaseStatusBarActivity implements View.OnClickListener, GalraNixOrderView, ViewTreeObserver.OnWindowFocusChangeListener {
    /**
     * Created in initView; every network request goes through it, and its answers arrive through
     * the overridden view callbacks below.
     */
    private OrderPaymentPresenter presenter;
    private ImageView tipImage, callShopImage, callUserImage;
    private RelativeLayout backButton;
    private TextView orderNo, orderTime, arriveTime, orderContent, receivePhone, receiveAddress, title, moneyDetails,
            distance, shopName, shopPhone, orderMoney, payButton, toEvaluate, timeLabel, leaveTime, evaluateComment, bizEvaluate;
    private LinearLayout evaluateLayout, moneyDetailLayout, moreLayout;
    private String orderId;
    /**
     * Set to a default by showOrderStatus and changed by the dialog's option clicks; at confirm it
     * is forced to "1" when amountPayable is 0.
     */
    private String payType;// 3,支付宝 4，微信 1，余额
    private ActDialog actDialog;// 活动分享
    private TitlePopupWindow morePopup = null;
    private GalraNixOrderBean orderBean;
    private GalraNixPreBean preBean;
    /**
     * Assigned only in showOrderStatus from the status response; the balance option click checks
     * it before it allows balance payment.
     */
    private String balancePay; // 是否有足够的余额支付订单, 1是，0否
    private PayMethodDialog payDialog;
    private PayReq payReq;
    private TagLayout tagLayout;
    private IWXAPI wxApi;
    private String checkEvaluateShare;// 是否开启评论分享
    private String callPhone;
    /**
     * Overwritten three ways: from the order data in showOrderData, from the status response in
     * showOrderStatus, and from the card picker in onActivityResult. showPayCode reads the latest
     * value to work out the fee in cents.
     */
    private double amountPayable;// 实付金额
    private double discountAmount;// 折扣金额

    /**
     * Starts as "-1", is replaced by the status response's card_id, then by the card picker's
     * result, or set to "0" when the picker returns no card. payOrder receives whatever value it
     * holds at confirm.
     */
    private String cardId = "-1";// 选择的卡券ID

    @Override
    protected void initData() {
        // This progress dialog stays up until a presenter callback, such as showOrderData or
        // showError, dismisses it.
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        // Read on every load; showActDialog compares it with "1" to decide whether to offer the
        // share dialog after payment.
        checkEvaluateShare = AppUtils.PrefsHelper.getString("check_evaluate_share", "");
        presenter.queryOrderDetail(orderId);
    }

    @Override
    protected void initView() {
        // EventBus throws when the same subscriber registers twice, so the check keeps initView
        // safe to run again; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new OrderPaymentPresenter(this);
        // showPayCode sends its PayReq through this API object.
        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.registerApp("");

        // The dialog is built only once. Its clickable parts all route to onClick, where each id
        // has its own case.
        if (payDialog == null) {
            payDialog = new PayMethodDialog(this, true);
            payDialog.closeLayout.setOnClickListener(this);
            payDialog.selectBalanceLayout.setOnClickListener(this);
            payDialog.selectWxLayout.setOnClickListener(this);
            payDialog.selectAlipayLayout.setOnClickListener(this);
            payDialog.confirmPayText.setOnClickListener(this);

            payDialog.selectCardLayout.setOnClickListener(this);
            payDialog.moneyDetailText.setOnClickListener(this);
        }

        moneyDetailLayout = (LinearLayout) findViewById(R.id.ll_money_detail);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        orderNo = (TextView) findViewById(R.id.tv_order_no);
        orderTime = (TextView) findViewById(R.id.tv_order_time);
        arriveTime = (TextView) findViewById(R.id.tv_arrive_time);
        orderContent = (TextView) findViewById(R.id.tv_order_content);
        receivePhone = (TextView) findViewById(R.id.tv_recieve_phone);
        receiveAddress = (TextView) findViewById(R.id.tv_recieve_address);
        title = (TextView) findViewById(R.id.tv_title);
        moneyDetails = (TextView) findViewById(R.id.tv_money_details);
        distance = (TextView) findViewById(R.id.tv_distance);
        shopName = (TextView) findViewById(R.id.tv_shop_name);
        shopPhone = (TextView) findViewById(R.id.tv_shop_phone);
        orderMoney = (TextView) findViewById(R.id.tv_order_money);

        // The pay button, the time label and the countdown text all start hidden.
        payButton = (TextView) findViewById(R.id.tv_pay);
        payButton.setVisibility(View.GONE);
        timeLabel = (TextView) findViewById(R.id.tv_time_label);
        timeLabel.setVisibility(View.GONE);
        leaveTime = (TextView) findViewById(R.id.tv_lave_time);
        leaveTime.setVisibility(View.GONE);
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        toEvaluate = (TextView) findViewById(R.id.tv_to_evaluate);
        evaluateLayout = (LinearLayout) findViewById(R.id.ll_evaluate);
        tipImage = (ImageView) findViewById(R.id.img_tip);
        callShopImage = (ImageView) findViewById(R.id.img_call_shop);
        callUserImage = (ImageView) findViewById(R.id.img_call_user);
        evaluateComment = (TextView) findViewById(R.id.tv_evaluate_comment);
        bizEvaluate = (TextView) findViewById(R.id.tv_biz_evaluate);
        tagLayout = (TagLayout) findViewById(R.id.tag_layout);
        // Every presenter call on this screen uses this id, so it must be set before initData
        // runs.
        orderId = getIntent().getStringExtra("orderid");
        getIntent().getIntExtra("pageType", 0);
    }

    @Override
    protected void listener() {
        moreLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        toEvaluate.setOnClickListener(this);
        callShopImage.setOnClickListener(this);
        callUserImage.setOnClickListener(this);
        moneyDetails.setOnClickListener(this);
    }

    /**
     * Each field is read with getString, which throws JSONException when a key is missing. That
     * exception is caught and printed, so no payment request is sent, and the progress dialog has
     * already been dismissed.
     */
    @Override
    public void showPayCode(String data) {
        try {
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }

            JSONObject jsonObject = new JSONObject(data);
            String appId = jsonObject.getString("appid");
            String nonceStr = jsonObject.getString("noncestr");
            String packageStr = jsonObject.getString("package");
            String partnerid = jsonObject.getString("partnerid");
            String prepayid = jsonObject.getString("prepayid");
            String timestamp = jsonObject.getString("timestamp");
            String sign = jsonObject.getString("sign");

            // The amount is rounded to two decimals, then multiplied by 100 and truncated to an
            // int. For example, 8.5 gives "8.50", then 850. An amount of 0.004 rounds to 0.00,
            // gives 0, and takes the toast branch instead of sending a request.
            int totalfee = (int) (formatTwoDecimals(amountPayable) * 100);
            if (totalfee > 0) {
                App.startCount = 7;

                payReq = new PayReq();
                payReq.appId = appId;
                payReq.partnerId = partnerid;
                payReq.prepayId = prepayid;
                payReq.packageValue = packageStr;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timestamp;

                List<NameValuePair> signParams = new LinkedList<>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                // The signature is taken straight from the server response and set on the request
                // as it is.
                payReq.sign = sign;
                wxApi.sendReq(payReq);
            } else {
                ToastUtils.showShortToast(getLActivity(), "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the info string to PayUtils.pay2 and then registers a result listener. Each branch
     * posts its work to the UI thread, so the dialog and toast calls run there whatever thread the
     * listener is called on.
     */
    @Override
    public void showPayPending(String info) {
        PayUtils.pay2(this, info);
        PayUtils.getInstance().setListener(result -> {
            // "9000" takes the same success path as a completed payment, showPaid. "6001" shows
            // the cancelled-midway toast. Any other result shows the failure toast.
            if ("9000".equals(result)) {
                runOnUiThread(() -> {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    ToastUtils.showLongToast(getLActivity(), "");
                    showPaid(orderId);
                });
            } else if (result.equals("6001")) {
                runOnUiThread(() -> {
                    Buffer_CircleDialog.dismissProgress();
                    ToastUtils.showLongToast(getLActivity(), "支付中途取消!");
                });
            } else {
                runOnUiThread(() -> {
                    Buffer_CircleDialog.dismissProgress();
                    ToastUtils.showLongToast(getLActivity(), "");
                });
            }
        });
    }

    /**
     * The message is ignored. The screen hands over to GalraNixPayOrderDetail for the same order
     * with pageType 10 and closes itself.
     */
    @Override
    public void showCardPayResult(String message) {
        Intent intent = new Intent(this, GalraNixPayOrderDetail.class);
        intent.putExtra("orderid", orderId);
        intent.putExtra("pageType", 10);
        startActivity(intent);
        finish();
    }

    /**
     * The code argument is ignored. initData shows progress again and reloads the order, event
     * 2023 tells other subscribers about the payment, and then the share dialog may open. This
     * class does not handle 2023, so posting it does not loop back here.
     */
    @Override
    public void showPaid(String code) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, "订单支付成功!");
        initData();
        EventBus.getDefault().post(new MessageEvent(2023));
        showActDialog();
    }

    @Override
    public void showError(String msg) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, msg);
    }

    /**
     * Parses the payment-status response, opens the pay dialog, and preselects a method before
     * filling in the amounts.
     */
    @Override
    public void showOrderStatus(String data) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        preBean = JSON.parseObject(data, GalraNixPreBean.class);
        payDialog.show();
        cardId = preBean.card_id;
        payDialog.moneyDetailText.setText("");

        balancePay = preBean.balance_pay;
        // A balance_pay other than "0" preselects balance (payType "1"), hides balanceLayout and
        // shows noBalanceText. Exactly "0" preselects payType "4" and shows balanceLayout instead.
        if (!balancePay.equals("0")) {
            payDialog.balanceLayout.setVisibility(View.GONE);
            payDialog.noBalanceText.setVisibility(View.VISIBLE);
            payType = "1";
            payDialog.balanceImage.setSelected(true);
            payDialog.wxImage.setSelected(false);
            payDialog.alipayImage.setSelected(false);
        } else {
            payDialog.balanceLayout.setVisibility(View.VISIBLE);
            payDialog.noBalanceText.setVisibility(View.GONE);
            payType = "4";
            payDialog.balanceImage.setSelected(false);
            payDialog.wxImage.setSelected(true);
            payDialog.alipayImage.setSelected(false);
        }

        payDialog.moneyText.setText(preBean.amount_payable + "");
        amountPayable = preBean.amount_payable;
        payDialog.orderCountText.setText("");
        // Double.parseDouble throws NumberFormatException for a non-numeric discount string. The
        // parsed value is passed to the card picker as "discount".
        discountAmount = preBean.discount != null ? Double.parseDouble(preBean.discount) : 0;

        // The discount label shows a positive discount first, otherwise a positive card_available
        // count, otherwise nothing. For example, discount "0" with card_available 2 shows "2".
        if (preBean.discount != null && Double.parseDouble(preBean.discount) > 0) {
            payDialog.discountText.setText(preBean.discount + "");
        } else if (preBean.card_available > 0) {
            payDialog.discountText.setText(preBean.card_available + "");
        } else {
            payDialog.discountText.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either condition is enough: any request returning result code 1001, or the card-picker
        // request 1992 returning any result.
        if (resultCode == 1001 || requestCode == 1992) {
            if (data == null) {
                return;
            }

            String discount = data.getStringExtra("discount");
            // amountPayable is replaced by the extra, which defaults to 0 when absent, before the
            // check below decides whether to update the labels.
            amountPayable = data.getDoubleExtra("amount_payable", 0);
            cardId = data.getStringExtra("card_id");

            // If either the discount or the card id is empty, the card id becomes "0" and the
            // dialog labels keep their old text. Otherwise the new amount and discount are shown.
            if (TextUtils.isEmpty(discount) || TextUtils.isEmpty(cardId)) {
                cardId = "0";
            } else {
                payDialog.moneyText.setText(amountPayable + "");
                payDialog.discountText.setText(discount + "");
            }

        }
    }

    /**
     * Fills the detail views from the parsed order and resets amountPayable to the order's own
     * amount. Each call clears the tag layout and starts a new countdown.
     */
    @Override
    public void showOrderData(String data) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        orderBean = JSON.parseObject(data, GalraNixOrderBean.class);
        orderNo.setText(orderBean.order_no);
        orderTime.setText(orderBean.service_time);
        arriveTime.setText(orderBean.finish_time);
        orderContent.setText(orderBean.content);
        receivePhone.setText(orderBean.receiver_mobile);
        receiveAddress.setText(orderBean.end_address);
        distance.setText(orderBean.distance_text);
        shopName.setText(orderBean.provider_name);
        shopPhone.setText(orderBean.provider_mobile);
        orderMoney.setText(orderBean.order_amount + "");

        // auto_over_time is in seconds and becomes milliseconds here, ticking once a second. For
        // example, 90 gives 90000 ms and 90 ticks.
        new AutoOverTimer(orderBean.auto_over_time * 1000, 1000).start();
        orderBean.order_amount.doubleValue();
        amountPayable = orderBean.amount_payable;
        tagLayout.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.img_call_shop:
                dialPhone(orderBean.provider_mobile);
                break;
            case R.id.img_call_user:
                dialPhone(orderBean.receiver_mobile);
                break;
            case R.id.tv_money_details:
                intent.setClass(this, GalraNixWebviewActivity.class);
                intent.putExtra("orderid", orderId);
                startActivity(intent);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_more:
                tipImage.setImageResource(R.drawable.orderdetail_more_above);
                showMorePopup();
                break;
            case R.id.ll_close:
                payDialog.dismiss();
                break;
            case R.id.ll_select_balance:
                // With balancePay "0" the balance option is refused: return leaves onClick, so
                // payType and the selection icons stay as they were.
                if (balancePay.equals("0")) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                payType = "1";
                payDialog.balanceImage.setSelected(true);
                payDialog.wxImage.setSelected(false);
                payDialog.alipayImage.setSelected(false);
                break;
            case R.id.ll_select_wx:
                payType = "4";
                payDialog.balanceImage.setSelected(false);
                payDialog.wxImage.setSelected(true);
                payDialog.alipayImage.setSelected(false);
                break;

            case R.id.ll_select_alipy:
                payType = "3";
                payDialog.balanceImage.setSelected(false);
                payDialog.wxImage.setSelected(false);
                payDialog.alipayImage.setSelected(true);
                break;
            // Confirm closes the dialog and shows progress. A payable amount of exactly 0 is
            // always sent as balance type "1", whatever option is selected.
            case R.id.tv_comfirm_pay:
                payDialog.dismiss();
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                if (amountPayable == 0) {
                    payType = "1";
                }
                presenter.payOrder(orderId, cardId, payType);
                break;
            // The pay button does not pay directly. It fetches the order's payment status, and
            // showOrderStatus then opens the method dialog.
            case R.id.tv_pay:
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                presenter.fetchOrderStatus(orderId);
                break;
            case R.id.tv_to_evaluate:// 评价
                evaluateLayout.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                GalraNixCommentActivity.launch(this, orderId, LegworkActivity.class);
                break;
            // Request code 1992 is matched in onActivityResult, which reads the chosen card's
            // discount, amount and id.
            case R.id.ll_select_card:
                intent.setClass(this, GalraNixCardActivity.class);
                intent.putExtra("order_count", 1);
                intent.putExtra("order_no", orderId);
                intent.putExtra("discount", discountAmount);
                startActivityForResult(intent, 1992);
                break;

            // This view belongs to the share dialog built in showActDialog, so actDialog is set
            // whenever this case is reached.
            case R.id.tv_btn_evaluate:// 评价分享
                GalraNixCommentActivity.launch(this, orderId, GalraNixMainActivity.class);
                actDialog.dismiss();
                break;
        }
    }

    /**
     * The popup and its single item are created once. The renderer and the click listener are set
     * again on every call.
     */
    private void showMorePopup() {
        if (morePopup == null) {
            morePopup = new TitlePopupWindow(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            morePopup.addItem(new TextIconItem(this, "", R.drawable.orderdetail_customer_earphone));
        }

            /* 设置popupwidow中每个选项的样式和属性 */
        morePopup.setItemRenderer(new TitlePopupWindow.ItemRenderer() {
            @Override
            public View render(int position, View convertView, ViewGroup parent, ArrayList<TextIconItem> list) {
                TextView textView = null;
                // A view is created and styled only when none is recycled. Text and icon are set
                // on every call, because a recycled view still shows its previous item.
                if (convertView == null) {
                    textView = new TextView(GalraNixChargebackOrderDetail.this);
                    textView.setTextColor(getResources().getColor(R.color.gray60));// 菜单字体颜色
                    textView.setTextSize(14);
                    /** 注意动态设定的宽度 最好用DensityUtils2.dp2px来设置 */
                    textView.setPadding(DensityUtils2.dp2px(GalraNixChargebackOrderDetail.this, 3), 20, 0, 20);
                    textView.setSingleLine(true);
                } else {
                    textView = (TextView) convertView;
                }

                TextIconItem item = list.get(position);
                textView.setText(item.text);
                textView.setCompoundDrawablePadding(DensityUtils2.dp2px(GalraNixChargebackOrderDetail.this, 5));
                textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
                return textView;
            }
        });
        morePopup.showAt(moreLayout);
        morePopup.setItemClickListener(new TitlePopupWindow.ItemClickListener() {
            @Override
            public void onItemClick(TextIconItem item, int position) {
                Intent intent = new Intent();
                // Position 0 is the popup's only item, and it dials the service number stored in
                // preferences.
                if (position == 0) {
                    dialPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
                }
            }
        });
    }

    /**
     * Empty numbers are ignored. The number is kept in callPhone so that
     * onRequestPermissionsResult can retry the call after the user grants permission, and request
     * code 0 links the two methods.
     */
    private void dialPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        callPhone = phone;
        if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("" + callPhone));
            startActivity(intent);
        } else {
            callPhone = phone;
            androidx.core.app.ActivityCompat.requestPermissions(GalraNixChargebackOrderDetail.this, new String[]{Manifest.permission.CALL_PHONE}, 0);
        }
    }

    /**
     * Once permission is granted, dialPhone runs again with the stored number and passes its
     * permission check this time. A refusal only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone(callPhone);
                } else {
                    ToastUtils.showShortToast(this, "请到设置中开启通话权限");
                }
                break;
        }
    }

    /**
     * Dismisses any progress dialog still showing when the screen comes back to the foreground,
     * for example after returning from another activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        AppUtils.PrefsHelper.putBoolean("", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Event 2008 reloads the order and then posts 2025. Event 2022 runs the same path as a
     * finished payment. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        if (2008 == event.getStateCode()) {
            presenter.queryOrderDetail(orderId);
            EventBus.getDefault().post(new MessageEvent(2025));
        } else if (2022 == event.getStateCode()) {
            showPaid(orderId);
        }
    }

    // 根据弹窗是否显示切换箭头图标
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (morePopup != null && morePopup.isShowing()) {
            tipImage.setImageResource(R.drawable.orderdetail_more_above);
        } else {
            tipImage.setImageResource(R.drawable.orderdetail_more_below);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Counts down to the order's auto-finish time and writes the remaining time into leaveTime.
     */
    class AutoOverTimer extends CountDownTimer {

        public AutoOverTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            leaveTime.setText("");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining time is split into hours, minutes and seconds. For example, 3725000 ms
            // is 3725 s, which gives h 1, m 2 and s 5.
            long second = millisUntilFinished / 1000;
            long h = (second / 3600);
            long m = (second % 3600) / 60;
            long s = second % 60;
            leaveTime.setText(String.format(Locale.CHINA, "", h, m, s));
        }
    }

    /**
     * US symbols make sure the formatted text uses '.' as the decimal separator, which
     * Double.valueOf needs to parse it. For example, 8.5 becomes "8.50" and then 8.5 again.
     */
    private Double formatTwoDecimals(double decimal) {
        // 保留两位小数点
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(decimalFormat.format(decimal));
    }

    /**
     * Only a stored value of exactly "1" shows the dialog. A new dialog is built each time, and
     * clicks on its evaluate text go to onClick.
     */
    private void showActDialog() {
        if (checkEvaluateShare.equals("1")) {
            actDialog = new ActDialog(this);
            actDialog.evaluateText.setOnClickListener(this);
            actDialog.show();
        }
    }

    /**
     * The layout this base activity inflates for the screen.
     */
    @Override
    protected int getLayoutID() {
        return R.layout.activity_galranix_chargeback_detail;
    }
}
