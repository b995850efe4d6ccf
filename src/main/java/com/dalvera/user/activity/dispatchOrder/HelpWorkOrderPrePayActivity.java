/*
 * Shows one unpaid work order fetched from the server and lets the user pay for it, delete it,
 * view its photos or open its pricing rules. onCreate first finds the views, builds the dialogs
 * and registers with EventBus, then reads the intent extras and loads the order detail. The detail
 * callback fills the texts and fee rows and stores payableAmount and endPoint, which the WeChat
 * check and the rule request read later. Paying runs in a fixed order: premium check, then an
 * optional premium dialog, then the payment-method dialog, then prePayment, which branches on the
 * chosen payment id. A successful balance, Alipay or delete request, or an EventBus event with
 * code 2010, opens OrderIndexActivity and finishes this screen.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.dalvera.user.R;
import com.dalvera.user.activity.CollectionWorkDetailActivity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.PhotoViewActivity;
import com.dalvera.user.activity.SwipeBackActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.HelpWorkCalulation;
import com.dalvera.user.bean.HelpWorkOrderDetail;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OrderDeleteDialog;
import com.dalvera.user.customizedialog.PremiumPriceDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DecimalFormatter;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.StringUtils;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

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
 * Serves as the click listener for its own views and for the buttons of all three dialogs, so
 * every tap is routed through onClick by view id.
 */
public class HelpWorkOrderPrePayActivity extends SwipeBackActivity implements View.OnClickListener {
    private SwipeBackLayout swipeBackLayout;
    private TextView serviceAddrText;
    private TextView serviceContentText;
    private TextView serviceTimeText;
    private TextView durationText;
    private RelativeLayout closeLayout;
    private TextView orderNoText; //编号
    private TextView serviceQtyText; //服务时长
    private TextView servicePriceText; //服务单价
    private TextView getTimeText; //预约时间
    private TextView createTimeText; //下单时间
    private TextView totalText; //合计
    private TextView confirmOrderText;
    private TextView deleteOrderText;
    private TextView payText;
    /**
     * Formatted subtotal of hours times unit price shown in durationText. It is set only inside
     * the detail callback.
     */
    private String amountText;
    //溢价信息
    private RelativeLayout premiumLayout;
    private TextView premiumPriceText;
    //优惠信息
    private RelativeLayout discountLayout;
    private TextView discountText;
    //附加费用信息
    private RelativeLayout feeLayout;
    private TextView feeText;
    //平台加价信息
    private RelativeLayout dispatchLayout;
    private TextView dispatchText;

    /**
     * Parsed detail response. It stays null until loadOrderDetail succeeds and is read only inside
     * that callback.
     */
    private HelpWorkOrderDetail workOrderDetail;
    /**
     * Pricing-rule response. Only its html field is used, to open the rule page.
     */
    private HelpWorkCalulation priceCalculation;

    //计费规则
    private TextView ruleText;
    /**
     * Set by tapping the rule text and cleared once the rule response is handled or when no end
     * point exists. The rule page therefore opens only for a request the user started.
     */
    private boolean ruleRequested = false;

    /**
     * Order number from the intent extra "orderid". It is sent as order_no in the detail, delete,
     * premium and payment requests, and it is also the text copied to the clipboard.
     */
    private String orderId = "";
    /**
     * Intent extra "current_page_type", forwarded unchanged as current_page in the detail request.
     */
    private String currentPageType; //当前页面类型
    /**
     * Amount checked in startWechatPay before the request is sent. It starts as the detail's
     * amount_payable and is replaced by amount_payable_newsum when the premium check returns code
     * 64019. While it is still empty, parsing fails and the amount-error toast is shown.
     */
    private String payableAmount = ""; //待支付金额

    /**
     * Destination point built from the detail's end_location. It stays null if that field does not
     * parse, and in that case the rule link does nothing.
     */
    private LatLonPoint endPoint;

    /**
     * These three dialogs are created once in initView and reused for the life of the screen;
     * their buttons report back to onClick.
     */
    private SelectPayDialog selectPayDialog;
    private OrderDeleteDialog deleteConfirmDialog;
    private PremiumPriceDialog premiumPriceDialog;
    private IWXAPI wxApi;
    private PayReq payRequest;
    /**
     * Intent extra "card_id", forwarded unchanged as card_id in every prePayment call.
     */
    private String cardId = "";

    //上传的照片
    private TextView copyOrderNumView;
    /**
     * Photos parsed from order_img_ids. The three image views read indexes 0, 1 and 2, and the
     * size checks in onClick keep those reads in range.
     */
    private List<UploadPhoto> photoList = new ArrayList<>();
    private ImageView photo1View;
    private ImageView photo2View;
    private ImageView photo3View;

    /**
     * Starts true, so the first tap on the toggle hides displayLayout and switches to the down
     * arrow.
     */
    private Boolean displayExpanded = true;//是否展开
    private TextView displayToggle;//展开收起控件
    private LinearLayout displayLayout;//展开收起布局

    private ImageView receivePhotoView;
    /**
     * Becomes visible only when order_img_ids is not the literal text "[]".
     */
    private LinearLayout receivePhotoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_work_order_pre_pay);
        // initView must run before initData, because the detail callback started in initData
        // writes into the views found here.
        initView();
        initData();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. An event with state code 2010 leaves for the order index, which is
     * the only way this screen leaves after a WeChat request; any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent moonEvent) {
        if (moonEvent.getStateCode() == 2010) {
            AppUtils.LogUtils.log("wx回调了");
            goToOrderIndex();
        }
    }

    private void initView() {
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        // Limits swipe-back to the left edge.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        //基础信息
        serviceAddrText = (TextView) findViewById(R.id.tv_work_order_service_addr);
        serviceContentText = (TextView) findViewById(R.id.tv_work_order_service_context);
        serviceTimeText = (TextView) findViewById(R.id.tv_work_order_service_time);
        durationText = (TextView) findViewById(R.id.tv_work_order_when_long);
        closeLayout = (RelativeLayout) findViewById(R.id.rl_closse);
        serviceQtyText = (TextView) findViewById(R.id.tv_service_qty);
        orderNoText = (TextView) findViewById(R.id.tv_order_no);
        servicePriceText = (TextView) findViewById(R.id.tv_service_price);
        confirmOrderText = (TextView) findViewById(R.id.tv_comform_order);
        getTimeText = (TextView) findViewById(R.id.tv_service_gettime);
        createTimeText = (TextView) findViewById(R.id.tv_order_create_time);
        totalText = (TextView) findViewById(R.id.tv_work_order_total);
        deleteOrderText = (TextView) findViewById(R.id.tv_order_del);
        payText = (TextView) findViewById(R.id.tv_order_pay);
        //溢价金额
        premiumLayout = (RelativeLayout) findViewById(R.id.rl_premium);
        premiumPriceText = (TextView) findViewById(R.id.tv_premium_price);
        //优惠
        discountText = (TextView) findViewById(R.id.tv_discount);
        discountLayout = (RelativeLayout) findViewById(R.id.rl_discount);
        //附加费用
        feeLayout = (RelativeLayout) findViewById(R.id.rl_fee);
        feeText = (TextView) findViewById(R.id.tv_fee);
        //平台加价
        dispatchLayout = (RelativeLayout) findViewById(R.id.rl_dispatch);
        dispatchText = (TextView) findViewById(R.id.tv_dispatch);

        photo1View = (ImageView) findViewById(R.id.img_1);
        photo2View = (ImageView) findViewById(R.id.img_2);
        photo3View = (ImageView) findViewById(R.id.img_3);

        displayToggle = (TextView) findViewById(R.id.tv_display);
        displayLayout = (LinearLayout) findViewById(R.id.ll_display);

        //验收照
        receivePhotoView = (ImageView) findViewById(R.id.img_receive);
        receivePhotoLayout = (LinearLayout) findViewById(R.id.ll_receive_photo);
        //规则计费
        ruleText = (TextView) findViewById(R.id.tv_rule);
        copyOrderNumView = (TextView) findViewById(R.id.tv_copy_order_num);
        //支付弹窗
        selectPayDialog = new SelectPayDialog(this);
        // Routes the four pay-dialog areas to onClick. The cases there that call prePayment pass
        // payment ids "1", "3" and "4".
        selectPayDialog.balanceLayout.setOnClickListener(this);
        selectPayDialog.alipayLayout.setOnClickListener(this);
        selectPayDialog.cancelText.setOnClickListener(this);
        selectPayDialog.wechatLayout.setOnClickListener(this);

        // The delete dialog's confirm and cancel texts are set here and both are routed to
        // onClick, where confirming calls deleteOrder.
        deleteConfirmDialog = new OrderDeleteDialog(this, true);
        deleteConfirmDialog.contentText.setText("确定删除订单？");
        deleteConfirmDialog.confirmText.setText("确定");
        deleteConfirmDialog.cancelText.setText("取消");
        deleteConfirmDialog.confirmText.setOnClickListener(this);
        deleteConfirmDialog.cancelText.setOnClickListener(this);

        premiumPriceDialog = new PremiumPriceDialog(this);
        premiumPriceDialog.noText.setOnClickListener(this);
        premiumPriceDialog.yesText.setOnClickListener(this);

        // The guard avoids registering a second time, because EventBus throws if the same
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initData() {
        orderId = getIntent().getStringExtra("orderid");
        cardId = getIntent().getStringExtra("card_id");
        getIntent().getIntExtra("orderStatus", 0);
        currentPageType = getIntent().getStringExtra("current_page_type");
        // The WeChat API handle is created and the app id is registered here; startWechatPay sends
        // its PayReq through this handle.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
        // Called last, after orderId and currentPageType are read, because both go into the
        // request.
        loadOrderDetail();
    }

    /* 绑定点击事件 */
    private void bindClickListeners() {
        ruleText.setOnClickListener(this);
        deleteOrderText.setOnClickListener(this);
        payText.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        displayToggle.setOnClickListener(this);
        photo1View.setOnClickListener(this);
        photo2View.setOnClickListener(this);
        photo3View.setOnClickListener(this);
        copyOrderNumView.setOnClickListener(this);
    }

    /* 加载订单详情 */
    private void loadOrderDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("api_version", "1.4");
        // The token comes from saved preferences, with "0" as the fallback when none is stored.
        // Every request in this class uses the same lookup.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderId);
        params.put("current_page", currentPageType);

        // Every response is parsed as JSON. A code of "0" is treated as success; any other code
        // shows the server message in a toast.
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-do/detail", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // The data object is read twice: once as a bean for the typed fields, and
                        // once as the raw JSONObject so order_img_ids can be tested and parsed
                        // separately.
                        workOrderDetail = JSON.parseObject(jsonObject.optString("data"), HelpWorkOrderDetail.class);
                        orderNoText.setText(workOrderDetail.order_no);
                        serviceAddrText.setText(workOrderDetail.service_location);
                        String addContent = StringUtils.replaceDoubleSlash(workOrderDetail.content);
                        serviceContentText.setText(addContent);
                        getTimeText.setText(workOrderDetail.service_time);
                        createTimeText.setText(workOrderDetail.create_time);
                        servicePriceText.setText("¥" + workOrderDetail.order_amount);

                        //收货人签收拍照
                        if (data.optString("order_img_ids").equals("[]")) {
                            receivePhotoLayout.setVisibility(View.GONE);
                        } else {
                            receivePhotoLayout.setVisibility(View.VISIBLE);
                            List<UploadPhoto> receivePhotoList = JSON.parseArray(data.optString("order_img_ids"), UploadPhoto.class);
                            // The parsed photos are appended to photoList, which the image click
                            // cases read by index.
                            photoList.addAll(receivePhotoList);
                            // photo1View's visibility is never changed here; photo2View and
                            // photo3View are made visible only when that many photos exist. A
                            // count of four or more matches no branch, so no image is loaded.
                            if (photoList.size() == 1) {
                                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(0).url, photo1View, HelpWorkOrderPrePayActivity.this, R.drawable.personal_center_gr);
                            } else if (photoList.size() == 2) {
                                photo2View.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(0).url, photo1View, HelpWorkOrderPrePayActivity.this, R.drawable.personal_center_gr);
                                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(1).url, photo2View, HelpWorkOrderPrePayActivity.this, R.drawable.personal_center_gr);
                            } else if (photoList.size() == 3) {
                                photo2View.setVisibility(View.VISIBLE);
                                photo3View.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(0).url, photo1View, HelpWorkOrderPrePayActivity.this, R.drawable.personal_center_gr);
                                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(1).url, photo2View, HelpWorkOrderPrePayActivity.this, R.drawable.personal_center_gr);
                                ImageLoaderUtils.displayImageWithPlaceholder(photoList.get(2).url, photo3View, HelpWorkOrderPrePayActivity.this, R.drawable.personal_center_gr);
                            }
                        }
                        //费用明细
                        premiumPriceText.setText("¥" + workOrderDetail.order_approval_price);
                        // These tests compare strings. Only the exact text "0.00" hides the
                        // premium and discount rows, while the fee and platform rows are hidden
                        // only by the exact text "0".
                        if (!workOrderDetail.premium_price.equals("0.00")) {
                            premiumLayout.setVisibility(View.VISIBLE);
                            premiumPriceText.setText("¥" + workOrderDetail.premium_price);
                        }
                        if (!workOrderDetail.discount.equals("0.00")) {
                            discountLayout.setVisibility(View.VISIBLE);
                            // The discount is shown with a leading minus sign because it reduces
                            // the total.
                            discountText.setText("¥ -" + workOrderDetail.discount);
                        }
                        if (!workOrderDetail.total_fee.equals("0")) {
                            feeLayout.setVisibility(View.VISIBLE);
                            feeText.setText("¥" + workOrderDetail.total_fee);
                        }
                        if (!workOrderDetail.terrace_money.equals("0")) {
                            dispatchLayout.setVisibility(View.VISIBLE);
                            dispatchText.setText("¥" + workOrderDetail.terrace_money);
                        }

                        totalText.setText("¥" + workOrderDetail.amount_payable);
                        // Multiplies hours by the unit price as a double and hands the result to
                        // DecimalFormatter. For example, 3 hours at 45.5 gives 136.5 before
                        // formatting.
                        amountText = DecimalFormatter.formatTwoDecimals(String.valueOf((double) workOrderDetail.service_qty * workOrderDetail.service_price));
                        durationText.setText(workOrderDetail.service_qty + "小时，共" + amountText + "元");
                        serviceQtyText.setText(workOrderDetail.service_qty + "小时");

                        //最终支付金额
                        payableAmount = workOrderDetail.amount_payable;
                        // end_location is a JSON array with longitude first. For example,
                        // "[120.15,30.28]" becomes LatLonPoint(30.28, 120.15), since the
                        // constructor takes latitude first. A parse failure leaves endPoint
                        // unchanged.
                        try {
                            JSONArray jsonArray = new JSONArray(workOrderDetail.end_location);
                            endPoint = new LatLonPoint(jsonArray.getDouble(1), jsonArray.getDouble(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        ToastUtils.showShortToast(HelpWorkOrderPrePayActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showShortToast(HelpWorkOrderPrePayActivity.this, message);
            }
        });
    }

    /* 加载计费规则 */
    private void loadPriceDetail() {
        // Without an end point there is no location to send, so the flag is cleared and the tap
        // does nothing.
        if (endPoint == null) {
            ruleRequested = false;
            return;
        }
        // Rebuilds the array in the same longitude-first order as end_location. A point with
        // latitude 30.28 and longitude 120.15 is sent as "[120.15,30.28]".
        String location = "[" + endPoint.getLongitude() + "," + endPoint.getLatitude() + "]";
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("cate_id", "137");
        params.put("location", location);

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-do/get-order-price-detail", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        priceCalculation = JSON.parseObject(jsonObject.optString("data"), HelpWorkCalulation.class);
                        // The rule page opens only if the user asked for it, and the flag is then
                        // cleared so a later response cannot open it again.
                        if (ruleRequested) {
                            CollectionWorkDetailActivity.launch(HelpWorkOrderPrePayActivity.this, priceCalculation.html);
                        }
                        ruleRequested = false;
                    } else {
                        ToastUtils.showShortToast(HelpWorkOrderPrePayActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The viewer intent and the picture list are built on every click, but only the image
        // cases use them.
        Intent intent = new Intent(this, PhotoViewActivity.class);
        ArrayList<String> pictureList = new ArrayList<>();
        pictureList.clear();
        switch (v.getId()) {
            case R.id.rl_closse:
                finish();
                break;
            case R.id.tv_rule:
                // The flag must be set before the request starts, because the response callback
                // checks it.
                ruleRequested = true;
                loadPriceDetail();
                break;
            case R.id.tv_order_del:
                deleteConfirmDialog.showDialog();
                break;
            case R.id.tv_confirm_del:
                // Closes the dialog before the asynchronous delete starts, so it cannot be
                // confirmed twice while the request is running.
                deleteConfirmDialog.dismissDialog();
                deleteOrder(orderId);
                break;
            case R.id.tv_order_pay:
                // The pay button starts with the premium check, not the payment dialog. The method
                // choice is shown only after that check returns.
                requestPremiumPrice(orderId);
                break;
            case R.id.tv_order_cancel_del:
                deleteConfirmDialog.dismissDialog();
                break;
            case R.id.tv_display:
                if (displayExpanded) {
                    displayLayout.setVisibility(View.GONE);
                    displayToggle.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    displayLayout.setVisibility(View.VISIBLE);
                    displayToggle.setBackgroundResource(R.drawable.arrow_up);
                }
                // Flips the flag after the views change, so the next tap takes the other branch.
                displayExpanded = !displayExpanded;
                break;
            case R.id.img_1:
                // Each image case opens the viewer with a one-element list at position 0, so the
                // viewer shows only the tapped photo. The size checks stop an index beyond the
                // loaded photos from being read.
                if (photoList.size() > 0) {
                    pictureList.add(photoList.get(0).url);
                    intent.putExtra("pictureList", pictureList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.img_2:
                if ((photoList.size() == 2) || (photoList.size() == 3)) {
                    pictureList.add(photoList.get(1).url);
                    intent.putExtra("pictureList", pictureList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.img_3:
                if ((photoList.size() == 3)) {
                    pictureList.add(photoList.get(2).url);
                    intent.putExtra("pictureList", pictureList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.tv_copy_order_num:
                ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (mClipboardManager != null) {
                    // Copies the order number received in the intent, not the order_no field from
                    // the detail response.
                    ClipData mClipData = ClipData.newPlainText(null, orderId);
                    mClipboardManager.setPrimaryClip(mClipData);
                    ToastUtils.showShortToast(this, "复制成功");
                }
                break;
            case R.id.premium_btn_no:
                premiumPriceDialog.dismiss();
                // Declining the premium posts MessageEvent(2019) and leaves this screen open
                // without paying.
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2019));
                break;
            case R.id.premium_btn_yes:
                premiumPriceDialog.dismiss();
                // Accepting the premium moves on to the payment-method choice. payableAmount
                // already holds the new sum at this point.
                selectPayDialog.show();
                break;
            case R.id.tv_ye:
                selectPayDialog.dismiss();
                // Payment id "1" needs no further client step after a successful prePayment.
                prePayment(orderId, cardId, "1");
                break;
            case R.id.tv_zfb:
                selectPayDialog.dismiss();
                // Payment id "3" leads to payByAlipay with the response data.
                prePayment(orderId, cardId, "3");
                break;
            case R.id.tv_wx:
                selectPayDialog.dismiss();
                // Payment id "4" leads to startWechatPay with the response data.
                prePayment(orderId, cardId, "4");
                break;
            case R.id.tv_cancel:
                selectPayDialog.dismiss();
                break;
        }
    }

    /* 删除订单 */
    private void deleteOrder(final String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", id);

        // On success the screen posts MessageEvent(2019), opens the order index and finishes, so
        // pressing back does not return to the deleted order.
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-buy/user-delete", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(HelpWorkOrderPrePayActivity.this, "删除订单成功");
                        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2019));
                        Intent intent = new Intent(HelpWorkOrderPrePayActivity.this, OrderIndexActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.showShortToast(HelpWorkOrderPrePayActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showShortToast(HelpWorkOrderPrePayActivity.this, message);
            }
        });
    }

    /* 支付溢价 */
    public void requestPremiumPrice(String orderNum) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderNum);

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/set-order-premium", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // The data object is read before the code is checked, but it is used only in
                    // the 64019 branch.
                    JSONObject json = jsonObject.optJSONObject("data");
                    if (code.equals("0")) {
                        selectPayDialog.show();
                    } else if (code.equals("64019")) {
                        premiumPriceDialog.show();
                        // Fills the dialog with the old sum, the difference and the new sum,
                        // followed by the premium type text.
                        premiumPriceDialog.orderPriceText.setText("¥" + json.optString("amount_payable_oldsum"));
                        premiumPriceDialog.premiumPriceText.setText("¥" + json.optString("difference_price"));
                        premiumPriceDialog.needPayPriceText.setText("¥" + json.optString("amount_payable_newsum"));
                        premiumPriceDialog.weatherText.setText(json.optString("premium_typeid_text"));
                        // Stores the premium-inclusive sum so that startWechatPay checks the
                        // amount the user just agreed to.
                        payableAmount = json.optString("amount_payable_newsum");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showShortToast(HelpWorkOrderPrePayActivity.this, message);
            }
        });
    }

    /* 预支付 */
    public void prePayment(String orderId, String cardId, final String paymentId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderId);
        params.put("card_id", cardId);
        params.put("payment_id", paymentId);

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-do/pre-payment20", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (jsonObject.optString("code").equals("0")) {
                        if (paymentId.equals("1")) {
                            goToOrderIndex();
                        } else if (paymentId.equals("3")) {
                            payByAlipay(jsonObject.optString("data"));
                        } else if (paymentId.equals("4")) {
                            startWechatPay(jsonObject.optString("data"));
                        }
                    } else {
                        ToastUtils.showShortToast(HelpWorkOrderPrePayActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showShortToast(HelpWorkOrderPrePayActivity.this, message);
            }
        });
    }

    /* 支付宝支付 */
    public void payByAlipay(String url) {
        // Starts the Alipay flow with the server data and then sets the result listener on the
        // PayUtils instance.
        PayUtils.pay2(this, url);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String result) {
                // Only the result "9000" counts as success. Every other result shows the failure
                // toast and keeps the screen open, so the user can try again.
                if ("9000".equals(result)) {
                    // The UI work is posted with runOnUiThread so the toast and navigation run on
                    // the main thread whatever thread delivers the result.
                    HelpWorkOrderPrePayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The progress dialog is dismissed in both the success and failure
                            // branches.
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(HelpWorkOrderPrePayActivity.this, "支付成功!");
                            goToOrderIndex();
                        }
                    });
                } else {
                    HelpWorkOrderPrePayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(HelpWorkOrderPrePayActivity.this, "支付失败!");
                        }
                    });
                }
            }
        });
    }

    /* 微信支付 */
    public void startWechatPay(String requestUrl) {
        try {
            // Closes any progress dialog that is showing before the payment request is built.
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            // The argument is the data JSON from prePayment. getString throws if any of the seven
            // fields is missing, and the catch below then prints the error without sending a
            // request.
            JSONObject json = new JSONObject(requestUrl);
            String appId = json.getString("appid"); //公众账号ID
            String noncestr = json.getString("noncestr"); //随机字符串
            String packageParam = json.getString("package"); //Package参数
            String partnerid = json.getString("partnerid"); //商户号
            String prepayid = json.getString("prepayid"); //预支付交易会话ID
            String timestamp = json.getString("timestamp"); //时间戳
            String wechatsign = json.getString("sign"); //签名

            // The payable amount is rounded to two places and converted to hundredths. For
            // example, "12.5" gives 12.5 and then 1250. An empty or non-numeric amount throws
            // NumberFormatException, which shows the amount-error toast.
            String money = String.valueOf(formatTwoDecimals(Double.parseDouble(payableAmount)));
            int price = (int) (Double.parseDouble(money) * 100);
            // Only a positive amount is sent. Zero or less shows the amount-error toast instead.
            if (price > 0) {
                App.startCount = 6;
                payRequest = new PayReq();
                payRequest.appId = appId;
                payRequest.partnerId = partnerid;
                payRequest.prepayId = prepayid;
                payRequest.packageValue = packageParam;
                payRequest.nonceStr = noncestr;
                payRequest.timeStamp = timestamp;

                List<NameValuePair> signParams = new LinkedList<>();
                signParams.add(new BasicNameValuePair("appid", payRequest.appId));
                signParams.add(new BasicNameValuePair("noncestr", payRequest.nonceStr));
                signParams.add(new BasicNameValuePair("package", payRequest.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payRequest.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payRequest.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payRequest.timeStamp));
                // The sign is taken exactly as the server sent it; it is not computed from the
                // listed parameters.
                payRequest.sign = wechatsign;

                // Nothing here handles the result. Navigation after a WeChat payment happens only
                // when onMoonEvent receives code 2010.
                wxApi.sendReq(payRequest);
            } else {
                ToastUtils.showShortToast(HelpWorkOrderPrePayActivity.this, "金额错误,请返回重试!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            ToastUtils.showShortToast(HelpWorkOrderPrePayActivity.this, "金额错误,请返回重试!");
        }
    }

    /* 回到订单页面 */
    public void goToOrderIndex() {
        Intent intent = new Intent();
        intent.setClass(HelpWorkOrderPrePayActivity.this, OrderIndexActivity.class);
        startActivity(intent);
        // Finishing this screen means back navigation from the order index does not land on the
        // order just paid or deleted.
        finish();
    }

    /* 保留两位小数 */
    public static double formatTwoDecimals(double num) {
        // Locale.US fixes the decimal separator as '.', so Double.valueOf can parse the text on
        // any device locale. The default HALF_EVEN rounding applies; for example, 3.14159 formats
        // as "3.14", and 2 formats as "2.00" and returns 2.0.
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        return Double.valueOf(df.format(num));
    }
}
