/*
 * Shows one order's details and lets the user pay for it and then rate it. initView binds the
 * views, builds the OrderPaymentPresenter and PayMethodDialog, and reads orderid and pageType from
 * the launching Intent. initData then asks the presenter for the order, whose replies come back
 * through the GalraNixOrderView callbacks that fill the screen or drive payment. payType, cardId,
 * balancePay and amountPayable are shared fields: the pre-pay reply, the coupon screen result and
 * the dialog's clicks all write them, and the confirm click sends them with payOrder. EventBus
 * events and a successful payment both reload the order by calling initData again.
 */
package com.dalvera.user.activity.GalraNix;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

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
import com.dalvera.user.utils.DensityUtils;
import com.dalvera.user.utils.DensityUtils2;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.TextIconItem;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.callback.ResultCallback;
import app.presenter.OrderPaymentPresenter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views, for the payment dialog's rows and for the evaluate
 * button of ActDialog, so every click is routed through the single onClick switch on view ids.
 */
@Deprecated
//订单支付方式
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GalraNixPayOrderDetail extends BaseStatusBarActivity implements View.OnClickListener, GalraNixOrderView, ViewTreeObserver.OnWindowFocusChangeListener {
    private RelativeLayout btnBack;
    private LinearLayout llMoneyDetail;
    /**
     * 点击更多弹出更多选项popup
     */
    private TitlePopupWindow morePopup = null;
    /**
     * Number waiting to be dialled; kept so that onRequestPermissionsResult can retry the call
     * once CALL_PHONE is granted.
     */
    private String callNumber;
    private TagLayout tagLayout;
    private LinearLayout llMore;
    private LinearLayout llEvaluate;
    private TextView tvOrderNo;
    private TextView tvBizEvaluate;
    private TextView tvEvaluateComment;
    private TextView tvOrderTime;
    private TextView tvArriveTime;
    private TextView tvOrderContent;
    private TextView tvReceivePhone;
    private TextView tvReceiveAddress;
    private TextView tvTitle;
    private TextView tvMoneyDetails;
    private TextView tvDistance;
    private ImageView imgTip;
    private TextView tvShopName;
    private TextView tvShopPhone;
    private TextView tvOrderMoney;
    private TextView tvPay;
    private TextView tvToEvaluate;
    private ImageView imgCallShop;
    private ImageView imgCallUser;
    private GalraNixOrderBean orderBean;
    private GalraNixPreBean preOrderBean;
    private String orderId;
    private OrderPaymentPresenter orderPresenter;
    private PayMethodDialog payDialog;
    /**
     * Selected payment channel code sent to payOrder. "1" goes with the balance row, "4" with the
     * wxImage row and "3" with the alipayImage row.
     */
    private String payType;
    /**
     * Coupon id sent with payByCard and payOrder. It starts at "-1", is replaced by the pre-pay
     * reply's card_id, and becomes "0" when the coupon screen returns no discount or no id.
     */
    private String cardId = "-1";
    /**
     * Balance value from the pre-pay reply. The string "0" hides the balance row and blocks
     * choosing it.
     */
    private String balancePay;
    /**
     * Amount due. showOrderData, showCardPayResult and onActivityResult each overwrite it. A value
     * of 0 forces payType "1" on confirm, and showPayCode converts it to cents.
     */
    private double amountPayable; //应付金额
    private double discount; // 优惠金额
    private ActDialog actDialog;
    /**
     * Launch mode from the Intent. 10 makes showOrderData open the rating screen straight away
     * when the order is paid but not yet rated.
     */
    private int pageType = 0;
    /**
     * Pref flag read in initData. Only "1" lets showActDialog show the post-payment dialog.
     */
    private String checkEvaluateShare;
    private PayReq payReq;
    private IWXAPI wxApi;

    /**
     * Builds the "more" popup on first use and shows it under llMore. The renderer and click
     * listener are set again on every open.
     */
    private void showMorePopup() {
        // Created once with a single icon item, so positions other than 0 never occur in the click
        // listener below.
        if (morePopup == null) {
            morePopup = new TitlePopupWindow(this, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            //设置popuwindow展示的item
            morePopup.addItem(new TextIconItem(this, "", R.drawable.orderdetail_customer_earphone));
        }
        //设置popuwindow的每一个item的展示样式
        morePopup.setItemRenderer(new TitlePopupWindow.ItemRenderer() {
            // Adapter-style renderer. A recycled convertView is reused as-is, so the style is
            // applied only when a new TextView is created, while text and icon are set on every
            // call.
            @Override
            public View render(int position, View convertView, ViewGroup parent, ArrayList<TextIconItem> termItems) {
                TextView titleItemTV;
                /*复用view*/
                if (convertView == null) {
                    titleItemTV = new TextView(GalraNixPayOrderDetail.this);
                    titleItemTV.setTextColor(getResources().getColor(R.color.gray60));
                    titleItemTV.setTextSize(14);
                    titleItemTV.setGravity(Gravity.CENTER);
                    titleItemTV.setPadding(DensityUtils2.dp2px(GalraNixPayOrderDetail.this, 3), 20, 0, 20);
                    /*设置单行显示*/
                    titleItemTV.setSingleLine(true);
                } else {
                    titleItemTV = (TextView) convertView;
                }

                // Only the text and icon change per row, so reused views still show the right
                // item.
                TextIconItem item = termItems.get(position);
                titleItemTV.setText(item.text);
                titleItemTV.setCompoundDrawablePadding(DensityUtils2.dp2px(GalraNixPayOrderDetail.this, 5));
                titleItemTV.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);

                return titleItemTV;
            }
        });

        //展示popuwindow，在这里传入触发控件
        morePopup.showAt(llMore);
        // 设置item的点击监听
        morePopup.setItemClickListener(new TitlePopupWindow.ItemClickListener() {
            @Override
            public void onItemClick(final TextIconItem item, final int position) {
                Intent it = new Intent();
                // Position 0, the only item, dials the service number stored in prefs under
                // service_tel.
                if (position == 0) {
                    callPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
                }
            }
        });
    }

    // 激活系统的拨号UI
    private void callPhone(String mobile) {
        // An empty number does nothing, so no call or permission prompt is started.
        if (TextUtils.isEmpty(mobile)) return;
        callNumber = mobile;
        // With CALL_PHONE granted the dialer is started directly. Otherwise the number stays in
        // callNumber and the request uses code 0, which onRequestPermissionsResult matches.
        if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + callNumber));
            startActivity(intent);
        } else {
            callNumber = mobile;
            // The result arrives in onRequestPermissionsResult, which calls callPhone again with
            // callNumber.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
        }
    }

    /**
     * Handles the pre-pay quote. It opens the payment dialog, presets the channel from the
     * balance, and fills the amount due and the discount line.
     */
    @Override
    public void showCardPayResult(String content) {

        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }

        // The reply is parsed into preOrderBean, and its card_id becomes the coupon sent with the
        // later payOrder.
        preOrderBean = JSON.parseObject(content, GalraNixPreBean.class);
        payDialog.show();
        cardId = preOrderBean.card_id;
        payDialog.moneyDetailText.setText("");
        //余额支付
        balancePay = preOrderBean.balance_pay;
        // A balance of "0" hides the balance row and preselects payType "4". Any other value
        // preselects balance with "1", so exactly one of the three images is selected.
        if (balancePay.equals("0")) {
            payDialog.noBalanceText.setVisibility(View.VISIBLE);
            payDialog.balanceLayout.setVisibility(View.GONE);
            payType = "4";
            payDialog.balanceImage.setSelected(false);
            payDialog.wxImage.setSelected(true);
            payDialog.alipayImage.setSelected(false);
        } else {
            payDialog.noBalanceText.setVisibility(View.GONE);
            payDialog.balanceLayout.setVisibility(View.VISIBLE);
            payType = "1";
            payDialog.balanceImage.setSelected(true);
            payDialog.wxImage.setSelected(false);
            payDialog.alipayImage.setSelected(false);
        }

        //应付金额
        payDialog.moneyText.setText(preOrderBean.amount_payable + "");
        // The quote replaces the amount set by showOrderData, so confirm and showPayCode use the
        // quoted figure.
        amountPayable = preOrderBean.amount_payable;

        //订单次数
        payDialog.orderCountText.setText("");

        //优惠金额
        discount = preOrderBean.discount != null ? Double.parseDouble(preOrderBean.discount) : 0;
        // Shows the server discount when it is above zero, and otherwise card_available when it is
        // positive. The discount field itself was already set to the parsed value, or to 0 when
        // the reply had none.
        if (preOrderBean.discount != null && Double.parseDouble(preOrderBean.discount) > 0) {
            payDialog.discountText.setText(preOrderBean.discount + "" + "");
        } else {
            if (preOrderBean.card_available > 0) {
                payDialog.discountText.setText(preOrderBean.card_available + "");
            } else {
                payDialog.discountText.setText("");
            }
        }
    }

    /**
     * Hands the server's payment string to PayUtils.pay2 and listens for the result code. The
     * callback may run off the main thread, so each branch posts its UI work through
     * runOnUiThread.
     */
    @Override
    public void showPayPending(String content) {
        // The listener is set right after starting pay2. It must be in place before the result is
        // delivered.
        PayUtils.pay2(GalraNixPayOrderDetail.this, content);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(final String resultStr) {
                // "9000" counts as success and goes on to showPaid, and "6001" counts as
                // cancelled. Any other code, including an empty one, is treated as a failure, and
                // each branch closes the progress dialog.
                if ("9000".equals(resultStr)) {//9000是支付成功状态。
                    GalraNixPayOrderDetail.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Buffer_CircleDialog.isProgressShowing()) {
                                Buffer_CircleDialog.dismissProgress();
                            }
                            getLActivity();
                            ToastUtils.showLongToast(GalraNixPayOrderDetail.this, "");
                            showPaid(orderId);
                        }
                    });

                } else if (resultStr.equals("6001")) {
                    GalraNixPayOrderDetail.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            getLActivity();
                            ToastUtils.showLongToast(GalraNixPayOrderDetail.this, "支付中途取消!");
                        }
                    });

                } else {//其余都是支付失败
                    GalraNixPayOrderDetail.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            getLActivity();
                            ToastUtils.showLongToast(GalraNixPayOrderDetail.this, "");
                        }
                    });
                }
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_galranix_pay_detail;
    }

    /**
     * Shows a progress dialog and asks for the order. It relies on initView having set
     * orderPresenter and orderId first, and it runs again from showPaid to reload after payment.
     */
    @Override
    protected void initData() {
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        checkEvaluateShare = AppUtils.PrefsHelper.getString("check_evaluate_share", "");
        // The reply is expected through showOrderData or showError, and either one closes the
        // progress dialog shown above.
        orderPresenter.queryOrderStatus(orderId);

    }

    /**
     * Registers for EventBus once (onDestroy unregisters), builds the presenter and WeChat API,
     * and wires the payment dialog's rows to this activity before binding the screen's views.
     */
    @Override
    protected void initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        orderPresenter = new OrderPaymentPresenter(this);

        // The SDK handle is kept in wxApi, and showPayCode sends its PayReq through it.
        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.registerApp("");

        // The dialog is built only once; its row clicks all come back to onClick, where the view
        // ids select the channel.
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
        llMoneyDetail = findViewById(R.id.ll_money_detail);
        llMore = findViewById(R.id.ll_more);
        tvOrderNo = findViewById(R.id.tv_order_no);
        tvOrderTime = findViewById(R.id.tv_order_time);
        tvArriveTime = findViewById(R.id.tv_arrive_time);
        tvOrderContent = findViewById(R.id.tv_order_content);
        tvReceivePhone = findViewById(R.id.tv_recieve_phone);
        tvReceiveAddress = findViewById(R.id.tv_recieve_address);
        tvTitle = findViewById(R.id.tv_title);
        tvMoneyDetails = findViewById(R.id.tv_money_details);
        tvDistance = findViewById(R.id.tv_distance);
        tvShopName = findViewById(R.id.tv_shop_name);
        tvShopPhone = findViewById(R.id.tv_shop_phone);
        tvOrderMoney = findViewById(R.id.tv_order_money);
        tvPay = findViewById(R.id.tv_pay);
        btnBack = findViewById(R.id.btn_back);
        tvToEvaluate = findViewById(R.id.tv_to_evaluate);
        llEvaluate = findViewById(R.id.ll_evaluate);
        imgTip = findViewById(R.id.img_tip);
        imgCallShop = findViewById(R.id.img_call_shop);
        imgCallUser = findViewById(R.id.img_call_user);
        tvEvaluateComment = findViewById(R.id.tv_evaluate_comment);
        tvBizEvaluate = findViewById(R.id.tv_biz_evaluate);
        tagLayout = findViewById(R.id.tag_layout);

        // orderId comes only from the "orderid" extra, and every presenter call, phone action and
        // launched screen uses it.
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderid");
        pageType = intent.getIntExtra("pageType", 0);

    }

    /**
     * Wires the screen's own buttons to onClick. It needs the views bound in initView.
     */
    @Override
    protected void listener() {
        llMore.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        tvToEvaluate.setOnClickListener(this);
        imgCallShop.setOnClickListener(this);
        imgCallUser.setOnClickListener(this);
        tvMoneyDetails.setOnClickListener(this);
    }

    /**
     * Fills the screen from the order JSON and chooses among three footers: the rating shown, the
     * "to evaluate" button, or the pay button.
     */
    @Override
    public void showOrderData(String content) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        orderBean = JSON.parseObject(content, GalraNixOrderBean.class);

        tvOrderNo.setText(orderBean.order_no);
        tvOrderTime.setText(orderBean.service_time);
        tvArriveTime.setText(orderBean.finish_time);
        // The literal string "null" means no content and shows empty text, while a real null
        // content would throw here.
        if (orderBean.content.equals("null")) {
            tvOrderContent.setText("");
        } else {
            tvOrderContent.setText(orderBean.content);
        }
        tvReceivePhone.setText(orderBean.receiver_mobile);
        tvReceiveAddress.setText(orderBean.end_address);
        tvDistance.setText(orderBean.distance_text);
        tvShopName.setText(orderBean.provider_name);
        tvShopPhone.setText(orderBean.provider_mobile);
        tvOrderMoney.setText(orderBean.order_amount + "");
        orderBean.order_amount.doubleValue();
        // Sets the amount due from the order, which a later pre-pay quote or coupon result may
        // override.
        amountPayable = orderBean.amount_payable;

        // Rating tags are rebuilt from scratch on each load, so reloading after payment does not
        // duplicate them.
        tagLayout.removeAllViews();

        // If a rating exists it is shown with its tags and both action buttons are hidden. For
        // example, two eval_tag entries add two 80dp by 24dp labels to tagLayout.
        if (orderBean.evaluate != null) {
            llEvaluate.setVisibility(View.VISIBLE);
            tvToEvaluate.setVisibility(View.GONE);
            tvPay.setVisibility(View.GONE);
            tvEvaluateComment.setText(orderBean.evaluate.eval_star_content);
            tvBizEvaluate.setText(orderBean.evaluate.eval_content);
            if (orderBean.evaluate.eval_tag != null) {
                for (int i = 0; i < orderBean.evaluate.eval_tag.size(); i++) {
                    TextView tv = new TextView(this);
                    tv.setWidth(DensityUtils.dp2px(this, 80f));
                    int padding = DensityUtils.dp2px(this, 80f);
                    tv.setHeight(DensityUtils.dp2px(this, 24f));
                    tv.setBackgroundResource(R.drawable.shape_main_tab_bg);
                    tv.setText(orderBean.evaluate.eval_tag.get(i).tag_name);
                    tv.setTextColor(getResources().getColor(R.color.gray20));
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(10);
                    tagLayout.setItemWidth(padding);
                    tagLayout.addView(tv);

                }
            }
        } else {
            // Without a rating, payment_status 2 or higher offers rating instead of paying, and
            // any lower status shows the pay button.
            if (orderBean.payment_status >= 2) {
                llEvaluate.setVisibility(View.VISIBLE);
                tvToEvaluate.setVisibility(View.VISIBLE);
                tvPay.setVisibility(View.GONE);

                //pageType为10时直接打开评价页面
                if (pageType == 10) {
                    // With pageType 10 the rating screen opens as soon as the paid order loads.
                    // This also happens on reloads triggered by showPaid or event 2008.
                    GalraNixCommentActivity.launch(GalraNixPayOrderDetail.this, orderId, GalraNixMainActivity.class);
                }

            } else {
                llEvaluate.setVisibility(View.GONE);
                tvPay.setVisibility(View.VISIBLE);
            }
        }


        // Only status 2 shows the discount line in the highlight colour, and only when a discount
        // exists. Every other status shows the details line in gray60.
        if (orderBean.payment_status == 2) {
            tvTitle.setText("");

            if (!TextUtils.isEmpty(orderBean.discount)) {
                tvMoneyDetails.setVisibility(View.VISIBLE);
                tvMoneyDetails.setText(orderBean.discount + "" + "");
                tvMoneyDetails.setTextColor(getResources().getColor(R.color.top_color));
            } else {
                tvMoneyDetails.setVisibility(View.GONE);

            }
        } else {
            tvTitle.setText("");
            tvMoneyDetails.setVisibility(View.VISIBLE);
            tvMoneyDetails.setText("");
            tvMoneyDetails.setTextColor(getResources().getColor(R.color.gray60));
        }
    }

    /**
     * Takes the coupon screen's result, started with request 1992 from the ll_select_card click,
     * and updates the amount due, the coupon id and the dialog text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Either a 1001 result code or the 1992 request code is enough to enter, and a null Intent
        // leaves the fields untouched.
        if (resultCode == 1001 || requestCode == 1992) {
            if (data == null) {
                return;
            }
            // amountPayable is overwritten before the check below, and a missing extra gives 0,
            // which the confirm click then turns into payType "1".
            String discount = data.getStringExtra("discount");// 优惠金额
            amountPayable = data.getDoubleExtra("amount_payable", 0);// 应付金额
            cardId = data.getStringExtra("card_id");//优惠券id
            // Without both a discount and a card id the coupon is cleared to "0" and the dialog
            // text is left as it was.
            if (TextUtils.isEmpty(discount) || TextUtils.isEmpty(cardId)) {
                cardId = "0";
                return;
            }

            payDialog.moneyText.setText(amountPayable + "");
            payDialog.discountText.setText(discount + "" + "");
        }
    }

    /**
     * Single handler for the screen, the payment dialog and ActDialog, chosen by view id; the
     * intent is only used by the branches that start another screen.
     */
    @Override
    public void onClick(View view) {

        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.ll_more:
                imgTip.setImageResource(R.drawable.orderdetail_more_above);
                showMorePopup();
                break;
            case R.id.ll_close:
                payDialog.dismiss();
                break;
            case R.id.btn_back:
                finish();
                break;
            // Balance cannot be chosen when the pre-pay quote reported a balance of "0", so the
            // previous selection stays.
            case R.id.ll_select_balance:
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
            // Closes the dialog and submits the payment with the current orderId, cardId and
            // payType. A zero amount due is always sent as balance ("1"), whichever row was
            // selected.
            case R.id.tv_comfirm_pay:
                payDialog.dismiss();
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                if (amountPayable == 0) {
                    payType = "1";
                }
                // The reply is expected through showPayCode, showPayPending, showPaid or
                // showError, each of which clears the progress dialog.
                orderPresenter.payOrder(orderId, cardId, payType);
                break;
            // Opens the coupon screen with a count of 1, the order id and the current discount;
            // the result is handled in onActivityResult under request 1992.
            case R.id.ll_select_card:
                intent.setClass(GalraNixPayOrderDetail.this, GalraNixCardActivity.class);
                intent.putExtra("order_count", 1);
                intent.putExtra("order_no", orderId);
                intent.putExtra("discount", discount);
                startActivityForResult(intent, 1992);
                break;
            // The pay button first asks for a quote with the current cardId. The payment dialog
            // opens only when showCardPayResult receives it.
            case R.id.tv_pay:
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                orderPresenter.payByCard(orderId, cardId);
                break;
            case R.id.img_call_shop:
                callPhone(orderBean.provider_mobile); // 拨号商家
                break;
            // Shows the rating area and hides pay before starting the rating screen, which is
            // launched with LegworkActivity as its target class.
            case R.id.tv_to_evaluate:
                llEvaluate.setVisibility(View.VISIBLE);
                tvPay.setVisibility(View.GONE);
                GalraNixCommentActivity.launch(this, orderId, LegworkActivity.class);

                break;
            case R.id.img_call_user:
                callPhone(orderBean.receiver_mobile); // 拨号用户
                break;
            // This click only comes from ActDialog's evaluateText, which showActDialog wires, so
            // actDialog is set before this runs.
            case R.id.tv_btn_evaluate:
                GalraNixCommentActivity.launch(this, orderId, GalraNixMainActivity.class);
                actDialog.dismiss();
                break;
            case R.id.tv_money_details:
                intent.setClass(GalraNixPayOrderDetail.this, GalraNixWebviewActivity.class);
                intent.putExtra("orderid", orderId);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void showOrderStatus(String msg) {

    }


    //订单事件监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        // 2008 reloads the order and answers with 2025, while 2022 runs the paid flow, including
        // its toast and reload.
        if (2008 == event.getStateCode()) {
            orderPresenter.queryOrderStatus(orderId);
            EventBus.getDefault().post(new MessageEvent(2025));
        } else if (2022 == event.getStateCode()) {
            showPaid(orderId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:

                // Request code 0 is the one used by callPhone. An empty grantResults array, which
                // happens when the request is interrupted, is treated as a denial.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Retries with the stored number; since the permission is now granted, this
                    // goes straight to the dialer.
                    callPhone(callNumber);
                } else {
                    //提醒用户要了这个权限
                    ToastUtils.showShortToast(this, "请到设置中开启通话权限");
                }

                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.PrefsHelper.putBoolean("", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Keeps the arrow icon in step with the popup: it points up while the popup shows, and
        // reverts when the popup closes and focus returns.
        if (morePopup != null && morePopup.isShowing()) {
            imgTip.setImageResource(R.drawable.orderdetail_more_above);
        } else {
            imgTip.setImageResource(R.drawable.orderdetail_more_below);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 支付成功
     *
     * @param content
     */
    @Override
    public void showPaid(String content) {
        // Runs after any successful payment. It closes the progress dialog, reloads the order so
        // the footer switches to rating, posts 2023, and may offer the rating dialog.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, "订单支付成功!");

        // Reloading through initData also reapplies the pageType 10 auto-open in showOrderData.
        initData();
        EventBus.getDefault().post(new MessageEvent(2023));

        showActDialog();
    }

    /**
     * Builds and sends a WeChat SDK PayReq from the server's JSON, but only when the amount due is
     * positive in whole cents. A missing key throws JSONException, which is caught and only
     * printed.
     */
    @Override
    public void showPayCode(String content) {
        try {
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }

            JSONObject weChatOrder = new JSONObject(content);
            String appId = weChatOrder.getString("appid");
            String noncestr = weChatOrder.getString("noncestr");
            String packageValue = weChatOrder.getString("package");
            String partnerid = weChatOrder.getString("partnerid");
            String prepayid = weChatOrder.getString("prepayid");
            String timestamp = weChatOrder.getString("timestamp");
            String sign = weChatOrder.getString("sign");

            // The amount is rounded to two decimals and converted to cents. For example, 12.5
            // gives "12.50" and 1250, while 0.004 gives "0.00" and 0, which takes the else branch
            // and sends no request.
            int price = (int) (formatMoney(amountPayable) * 100);

            if (price > 0) {
                App.startCount = 7;

                payReq = new PayReq();
                payReq.appId = appId;
                payReq.partnerId = partnerid;
                payReq.prepayId = prepayid;
                payReq.packageValue = packageValue;
                payReq.nonceStr = noncestr;
                payReq.timeStamp = timestamp;
                List<BasicNameValuePair> signParams = new LinkedList<>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));


                // The signature is taken as sent by the server; the request goes out through the
                // wxApi that initView registered.
                payReq.sign = sign;
                wxApi.sendReq(payReq);
            } else {
                getLActivity();
                ToastUtils.showShortToast(this, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Any presenter error closes a pending progress dialog and shows the message as given.
     */
    @Override
    public void showError(String msg) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }

        ToastUtils.showShortToast(this, msg);
    }

    /**
     * Rounds to two decimals by formatting with US symbols and parsing the result back; the US
     * locale makes the decimal mark a dot, so Double.valueOf can parse it. The formatter uses its
     * default half-even rounding.
     */
    private Double formatMoney(double doubleStr) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(df.format(doubleStr));
    }


    /**
     * Shows the rating prompt only when the check_evaluate_share pref read in initData equals "1".
     * Its button is routed to onClick as tv_btn_evaluate.
     */
    private void showActDialog() {
        if (checkEvaluateShare.equals("1")) {
            actDialog = new ActDialog(this);
            actDialog.evaluateText.setOnClickListener(this);
            actDialog.show();
        }
    }

}
