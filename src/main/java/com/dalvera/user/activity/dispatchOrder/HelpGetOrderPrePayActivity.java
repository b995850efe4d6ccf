/*
 * Shows an unpaid errand order loaded through CancelOrderPresenter and lets the user copy its
 * number, view its photos, read the price rule, delete it or pay for it. onCreate reads the order
 * and card ids from the Intent, wires the views and dialogs, then asks the presenter to load the
 * order, which calls back into showTaskInfo to fill the price rows and photos and to store the
 * start location. Tapping pay first calls the premium endpoint. Code 0 opens the payment picker at
 * once, while code 64019 opens a premium dialog and replaces payableAmount with the new sum. The
 * chosen method goes to prePay, which ends the screen for balance or hands the server data to the
 * Alipay or WeChat flow. An EventBus event with code 2029, received while registered between
 * initView and onDestroy, also closes the screen.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.dalvera.user.bean.HelpSendOrderTaskBean;
import com.dalvera.user.bean.HelpWorkCalulation;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OrderDeleteDialog;
import com.dalvera.user.customizedialog.PremiumPriceDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.mvp.view.OrderDetailView2;
import com.dalvera.user.utils.AppUtils;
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
import app.presenter.CancelOrderPresenter;

import java.io.Serializable;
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
 * 订单预支付
 */
public class HelpGetOrderPrePayActivity extends SwipeBackActivity implements OrderDetailView2, View.OnClickListener{

    private RelativeLayout rlClose;
    private TextView tvOrderNo,tvCreateTime,tvOrderContent,tvStartAddress,tvEndAddress,
            tvServiceTime,tvOrderMoney,tvPay;
    private TextView tvDeleteOrder;
    private RelativeLayout rlStartPrice,rlDistance,rlPremium,rlDiscount,rlFee,rlDispatch;
    private TextView tvStartPriceLabel,tvStartPrice,tvDistanceLabel,tvDistancePrice,tvRule;
    private TextView tvPremiumPrice,tvPremiumLabel,tvDiscount,tvFee,tvDispatch;
    private ImageView imgPhoto1,imgPhoto2,imgPhoto3;
    private TextView tvDisplayToggle;
    private LinearLayout llDisplay,llReceivePhoto;
    private TextView tvCopyOrderNum;
    /**
     * Order number from the "orderid" Intent extra. It is sent to every endpoint here and copied
     * to the clipboard by the copy button.
     */
    private String orderId="";
    private OrderDeleteDialog confirmDialog;
    private CancelOrderPresenter orderPresenter;
    private HelpSendOrderTaskBean orderBean;
    private RelativeLayout rlWeight;
    private TextView tvWeight,tvWeightPrice,tvBulkPrice;
    private RelativeLayout rlBulk;
    private TextView tvBulk;
    /**
     * Price-rule data from the last successful loadOrderPriceDetail call; its html field is what
     * the rule page is opened with.
     */
    private HelpWorkCalulation priceDetail;
    /**
     * Set only at the end of showTaskInfo. While it is null, loadOrderPriceDetail returns without
     * a request.
     */
    private LatLonPoint startLocation;
    /**
     * Set when the rule label is tapped, so the rule page opens once the price detail arrives. It
     * is cleared on success, on request error, or when there is no start location.
     */
    private boolean showRuleOnLoad=false;
    private PremiumPriceDialog premiumDialog;
    private SelectPayDialog payDialog;
    /**
     * Amount the user must pay. showTaskInfo seeds it from amount_payable, a 64019 premium reply
     * replaces it with the new sum, and payByWechat checks it before sending a request.
     */
    private String payableAmount="";
    private SwipeBackLayout swipeBackLayout;
    /**
     * Card id from the "card_id" Intent extra, passed unchanged to prePay for every payment
     * method.
     */
    private String cardId="";
    private IWXAPI wxApi;
    private PayReq payReq;
    /**
     * Photos attached to the order. Indexes 0 to 2 map to imgPhoto1 to imgPhoto3, and the click
     * handlers check its size before reading an index.
     */
    private  List<UploadPhoto> photos=new ArrayList<>();
    /**
     * Tracks whether the photo section is shown. It starts true and flips on every tap of the
     * toggle.
     */
    private Boolean photoListExpanded=true;


    /**
     * initView must run before initData, because it reads orderId from the Intent that
     * loadTaskInfo then uses. bindClickListeners runs last, once every view field has been looked
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_get_order_pre_pay);
        initView();
        initData();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        // The guard matches the one in initView, so unregistering happens only if registration
        // took place.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    /**
     * 删除订单
     * @param orderId 订单id
     */
    private void deleteOrder(String orderId) {
        // Sends the delete request with the stored token (or "0" if none is stored). Only a reply
        // code of "0" counts as success; any other code shows the server message.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderId);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/user-delete", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(HelpGetOrderPrePayActivity.this, "删除订单成功");
                        // Posts event code 2019 before opening OrderIndexActivity and finishing
                        // this screen.
                        EventBus.getDefault().post(new MessageEvent(2019));
                        startActivity(new Intent(HelpGetOrderPrePayActivity.this, OrderIndexActivity.class));
                        finish();
                    } else {
                        ToastUtils.showShortToast(HelpGetOrderPrePayActivity.this, message);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, so the user sees no message.
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(HelpGetOrderPrePayActivity.this, error);
            }
        });
    }


    /**
     * Shared exit after a successful payment: posts event code 2016, opens OrderIndexActivity and
     * finishes this screen. Balance, Alipay and event 2029 all end here.
     */
    public void finishToOrderIndex(String orderId) {
        EventBus.getDefault().post(new MessageEvent(2016));
        startActivity(new Intent(HelpGetOrderPrePayActivity.this, OrderIndexActivity.class));
        finish();
    }


    private void initData(){
        // The presenter is built with this activity as its view, so the loaded order comes back
        // through showTaskInfo.
        orderPresenter=new CancelOrderPresenter(this);
        orderPresenter.loadTaskInfo(orderId);
    }

    private void initView(){
        setSwipeBackEnable(true);
        swipeBackLayout= getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // Both extras are read before any request. If "card_id" is absent, cardId becomes null and
        // is put into the prePay parameters as is.
        orderId=getIntent().getStringExtra("orderid");
        cardId=getIntent().getStringExtra("card_id");
        rlClose =(RelativeLayout) findViewById(R.id.rl_closse);
        tvOrderNo=(TextView) findViewById(R.id.tv_order_no);
        tvCreateTime=(TextView) findViewById(R.id.tv_order_create_time);
        tvOrderContent=(TextView) findViewById(R.id.tv_order_conment);
        tvStartAddress=(TextView) findViewById(R.id.tv_star_address);
        tvEndAddress=(TextView) findViewById(R.id.tv_end_address);
        tvServiceTime=(TextView) findViewById(R.id.tv_service_gettime);
        tvOrderMoney=(TextView) findViewById(R.id.tv_order_money);
        tvDeleteOrder=(TextView) findViewById(R.id.tv_order_del);
        tvPay=(TextView) findViewById(R.id.tv_order_pay);
        tvRule=(TextView) findViewById(R.id.tv_rule);
        rlStartPrice=(RelativeLayout) findViewById(R.id.rl_qibu);
        tvStartPriceLabel=(TextView) findViewById(R.id.qibu_text);
        tvStartPrice=(TextView) findViewById(R.id.tv_qibu_price);
        rlDistance=(RelativeLayout) findViewById(R.id.rl_licheng);
        tvDistanceLabel=(TextView) findViewById(R.id.licheng_text);
        tvDistancePrice=(TextView) findViewById(R.id.tv_licheng_price);
        rlWeight=(RelativeLayout) findViewById(R.id.rl_weight);
        tvWeight=(TextView) findViewById(R.id.tv_weight);
        tvWeightPrice=(TextView) findViewById(R.id.tv_weight_price);
        rlBulk=(RelativeLayout) findViewById(R.id.rl_bulk);
        tvBulk=(TextView) findViewById(R.id.tv_bulk);
        tvBulkPrice=(TextView) findViewById(R.id.tv_bulk_price);
        rlPremium=(RelativeLayout) findViewById(R.id.rl_premium);
        tvPremiumPrice=(TextView) findViewById(R.id.tv_premium_price);
        tvPremiumLabel=(TextView) findViewById(R.id.premium_text);
        tvDiscount=(TextView) findViewById(R.id.tv_discount);
        rlDiscount=(RelativeLayout) findViewById(R.id.rl_discount);
        rlFee=(RelativeLayout) findViewById(R.id.rl_fee);
        tvFee=(TextView) findViewById(R.id.tv_fee);
        rlDispatch=(RelativeLayout) findViewById(R.id.rl_dispatch);
        tvDispatch=(TextView) findViewById(R.id.tv_dispatch);
        imgPhoto1=(ImageView) findViewById(R.id.img_1);
        imgPhoto2=(ImageView) findViewById(R.id.img_2);
        imgPhoto3=(ImageView) findViewById(R.id.img_3);
        tvDisplayToggle=(TextView) findViewById(R.id.tv_display);
        llDisplay =(LinearLayout) findViewById(R.id.ll_display);
        llReceivePhoto=(LinearLayout) findViewById(R.id.ll_receive_photo);
        tvRule=(TextView) findViewById(R.id.tv_rule);
        tvCopyOrderNum=(TextView) findViewById(R.id.tv_copy_order_num);

        // Each dialog's buttons share this activity's onClick. Their ids (tv_ye, tv_zfb, tv_wx,
        // tv_cancel, tv_confirm_del, tv_order_cancel_del, premium_btn_yes, premium_btn_no) are
        // switched on there next to the page's own views.
        payDialog = new SelectPayDialog(this);
        payDialog.balanceLayout.setOnClickListener(this);
        payDialog.alipayLayout.setOnClickListener(this);
        payDialog.cancelText.setOnClickListener(this);
        payDialog.wechatLayout.setOnClickListener(this);

        // One delete-confirmation dialog is built here and reused. tv_order_del shows it, and the
        // confirm button dismisses it before deleting.
        confirmDialog=new OrderDeleteDialog(this,true);
        confirmDialog.contentText.setText("确定删除订单？");
        confirmDialog.confirmText.setText("确定");
        confirmDialog.cancelText.setText("取消");
        confirmDialog.confirmText.setOnClickListener(this);
        confirmDialog.cancelText.setOnClickListener(this);

        premiumDialog=new PremiumPriceDialog(this);
        premiumDialog.noText.setOnClickListener(this);
        premiumDialog.yesText.setOnClickListener(this);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // Registration makes onMoonEvent receive MessageEvent posts. The guard prevents
        // registering the same subscriber twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void bindClickListeners(){
        rlClose.setOnClickListener(this);
        tvDeleteOrder.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        tvRule.setOnClickListener(this);
        tvDisplayToggle.setOnClickListener(this);
        imgPhoto1.setOnClickListener(this);
        imgPhoto2.setOnClickListener(this);
        imgPhoto3.setOnClickListener(this);
        tvCopyOrderNum.setOnClickListener(this);
    }

    /**
     * Requests the price rule for the order's start point. It must follow showTaskInfo, because
     * startLocation is filled only there.
     */
    private void loadOrderPriceDetail() {
        if (startLocation == null) {
            showRuleOnLoad = false;
            return;
        }
        String cateId = "142";
        // Rebuilds the "[longitude,latitude]" form that start_location arrived in. For a point at
        // longitude 116.4 and latitude 39.9, this sends "[116.4,39.9]".
        String location = "[" + startLocation.getLongitude() + "," + startLocation.getLatitude() + "]";
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("cate_id", cateId);
        params.put("location", location);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-take/get-order-price-detail", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        // The data object is re-serialised to a string and parsed by fastjson into
                        // HelpWorkCalulation.
                        priceDetail = JSON.parseObject(object.optString("data").toString(), HelpWorkCalulation.class);
                        // Opens the rule page only when a tap asked for it, then clears the flag
                        // so a later load does not reopen it.
                        if (showRuleOnLoad == true) {
                            CollectionWorkDetailActivity.launch(HelpGetOrderPrePayActivity.this, priceDetail.html);
                        }
                        showRuleOnLoad = false;
                    } else {
                        ToastUtils.showShortToast(HelpGetOrderPrePayActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                showRuleOnLoad = false;
                ToastUtils.showShortToast(HelpGetOrderPrePayActivity.this, error);
            }
        });
    }


    @Override
    public void showErrorToast(String errorMsg) {
    }

    @Override
    public void onFeeAdded(JSONObject dataBean) {

    }


    /**
     * 设置溢价
     * @param orderId 订单id
     */
    public void setOrderPremium(String orderId ) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no",  orderId);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/set-order-premium", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    JSONObject data=object.optJSONObject("data");
                    if (code.equals("0")) {
                        //直接支付
                      payDialog.show();

                    } else if (code.equals("64019")) {
                        //更新溢价
                        premiumDialog.show();
                        // The three amounts are shown with a "¥" prefix: the old payable sum, the
                        // difference, and the new sum. The premium reason text goes into
                        // weatherText.
                        premiumDialog.orderPriceText.setText("¥"+data.optString("amount_payable_oldsum"));
                        premiumDialog.premiumPriceText.setText("¥"+data.optString("difference_price"));
                        premiumDialog.needPayPriceText.setText("¥"+data.optString("amount_payable_newsum"));
                        premiumDialog.weatherText.setText(data.optString("premium_typeid_text"));
                        // Storing the new sum here makes the WeChat amount check in payByWechat
                        // use the premium-adjusted total.
                        payableAmount=data.optString("amount_payable_newsum");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(HelpGetOrderPrePayActivity.this, error);
            }
        });
    }


    /**
     * Called by the presenter with the order JSON. It parses the order into orderBean, fills the
     * text fields, shows each price row whose value is non-zero, loads up to three photos, and
     * stores the start location for the price-rule request.
     */
    @Override
    public void showTaskInfo(JSONObject bean) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // fastjson maps the JSON keys straight onto the public fields of HelpSendOrderTaskBean.
        orderBean= JSON.parseObject(bean.toString(),HelpSendOrderTaskBean.class);
        tvOrderNo.setText(orderBean.order_no);
        // The content passes through StringUtils.replaceDoubleSlash before it is displayed.
        String content=StringUtils.replaceDoubleSlash(orderBean.content);
        tvOrderContent.setText(content);
        tvStartAddress.setText(orderBean.start_address);
        // The end address shows the contact name and phone on a second line, separated by two
        // spaces.
        tvEndAddress.setText(orderBean.end_address+"\n"+orderBean.end_linkman+"  "+orderBean.end_mobile);
        tvServiceTime.setText(orderBean.service_time);
        tvOrderMoney.setText("¥"+orderBean.order_amount);
        tvCreateTime.setText(orderBean.create_time);

        // Each price row is made visible only when its amount string differs from "0.00". The
        // comparison is on text, so "0" or "0.0" would still show a row.
        if (!orderBean.range_init_price.equals("0.00")) {
            rlStartPrice.setVisibility(View.VISIBLE);
            tvStartPriceLabel.setText("(含"+orderBean.range_init_text+")");
            tvStartPrice.setText("¥"+orderBean.range_init_price);
        }

        if(!orderBean.km_price.equals("0.00")){
            rlDistance.setVisibility(View.VISIBLE);
            tvDistanceLabel.setText("("+orderBean.km_price_text+")");
            tvDistancePrice.setText("¥"+orderBean.km_price);

        }

        // Weight and bulk prices are null-checked before comparing, unlike the other amounts, so a
        // missing field here just leaves the row untouched.
        if (orderBean.order_weight_price != null && !orderBean.order_weight_price.equals("0.00")) {
            rlWeight.setVisibility(View.VISIBLE);
            tvWeight.setText("("+orderBean.order_weight+"kg)");
            tvWeightPrice.setText("¥"+orderBean.order_weight_price);
        }

        if (orderBean.order_bulkd_price != null && !orderBean.order_bulkd_price.equals("0.00")) {
            rlBulk.setVisibility(View.VISIBLE);
            tvBulk.setText("("+orderBean.order_bulkd+"m\u00b3)");
            tvBulkPrice.setText("¥"+orderBean.order_bulkd_price);
        }

        if(!orderBean.premium_price.equals("0.00")){
            rlPremium.setVisibility(View.VISIBLE);
            // The row is gated on premium_price but displays order_approval_price next to
            // premium_type_text.
            tvPremiumPrice.setText("¥"+orderBean.order_approval_price);
            tvPremiumLabel.setText("("+orderBean.premium_type_text+")");
        }

        if(!orderBean.discount.equals("0.00")){
            rlDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText("¥"+orderBean.discount);
        }

        if(!orderBean.total_fee.equals("0.00")){
            rlFee.setVisibility(View.VISIBLE);
            tvFee.setText("¥"+orderBean.total_fee);
        }

        // The dispatch row is compared against "0" rather than "0.00".
        if(!orderBean.terrace_money.equals("0")){
            rlDispatch.setVisibility(View.VISIBLE);
            tvDispatch.setText("¥"+orderBean.terrace_money);
        }

        // Replaces the order_amount set earlier, so the amount shown at the bottom is always
        // amount_payable, and payableAmount starts from the same value.
        tvOrderMoney.setText("¥"+orderBean.amount_payable);
        payableAmount=orderBean.amount_payable;

        // An empty photo list arrives as the literal string "[]" and hides the whole photo
        // section; anything else is parsed as a list of UploadPhoto.
        if(bean.optString("order_img_ids").equals("[]")){
            llDisplay.setVisibility(View.GONE);
        }else{
            llDisplay.setVisibility(View.VISIBLE);
            List<UploadPhoto> list= JSON.parseArray(bean.optString("order_img_ids"),UploadPhoto.class);
            photos.addAll(list);
            // Thumbnail slots follow the photo count: one photo fills slot 1, two also reveal slot
            // 2, and three reveal slot 3 as well. Each uses personal_center_gr as its placeholder.
            if(photos.size()==1){
                ImageLoaderUtils.displayImageWithPlaceholder(photos.get(0).url,imgPhoto1,this,R.drawable.personal_center_gr);
            }else if (photos.size()==2){
                imgPhoto2.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(photos.get(0).url,imgPhoto1,this,R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(photos.get(1).url,imgPhoto2,this,R.drawable.personal_center_gr);
            }else if (photos.size()==3){
                imgPhoto2.setVisibility(View.VISIBLE);
                imgPhoto3.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(photos.get(0).url,imgPhoto1,this,R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(photos.get(1).url,imgPhoto2,this,R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(photos.get(2).url,imgPhoto3,this,R.drawable.personal_center_gr);
            }
        }

        try {
            // start_location is a JSON array in [longitude, latitude] order, while LatLonPoint
            // takes latitude first, hence index 1 before index 0. For example, "[116.4,39.9]"
            // becomes LatLonPoint(39.9, 116.4).
            JSONArray array = new JSONArray(orderBean.start_location);
            startLocation = new LatLonPoint(array.getDouble(1), array.getDouble(0));
        } catch (JSONException e) {
            // If parsing fails, startLocation stays null and the rule request is skipped.
            e.printStackTrace();
        }

    }


    @Override
    public void onCancelFlowSuccess(String message) {

    }

    @Override
    public void onCancelSuccess(String msg) {

    }

    @Override
    public void onConfirmSuccess(String status) {

    }

    /**
     * A single handler serves the page views and the buttons of all three dialogs, told apart by
     * view id. The intent and list built first are used only by the photo cases.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        List<String> urlList=new ArrayList<>();
        urlList.clear();
        switch (v.getId()){
            case R.id.rl_closse:
                finish();
                break;
            case R.id.tv_copy_order_num:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if(cm!=null){
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText(null, orderId));
                    ToastUtils.showShortToast(this,"复制成功");
                }
                break;
            case R.id.tv_display:
                // Hides or shows the photo section and swaps the arrow drawable to match before
                // flipping the flag. With the flag starting true, the first tap hides the section.
                if(photoListExpanded==true){
                    llDisplay.setVisibility(View.GONE);
                    tvDisplayToggle.setBackgroundResource(R.drawable.arrow_down);
                }else{
                    llDisplay.setVisibility(View.VISIBLE);
                    tvDisplayToggle.setBackgroundResource(R.drawable.arrow_up);
                }
                photoListExpanded=!photoListExpanded;
                break;
            case R.id.img_1:
                // Each thumbnail opens PhotoViewActivity with a one-item list holding only its own
                // URL, so position is always 0. The size check keeps an empty slot's tap from
                // reading past the list.
                if(photos.size()>0){
                    urlList.add(photos.get(0).url);
                    intent.putExtra("pictureList", (Serializable) urlList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.img_2:
                if(photos.size()==2||photos.size()==3){
                    urlList.add(photos.get(1).url);
                    intent.putExtra("pictureList", (Serializable) urlList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.img_3:
                if(photos.size()==3){
                    urlList.add(photos.get(2).url);
                    intent.putExtra("pictureList", (Serializable) urlList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.tv_rule:
                // The flag must be set before the call, because the success callback reads it to
                // decide whether to open the rule page.
                showRuleOnLoad=true;
                loadOrderPriceDetail();
                break;
            case R.id.tv_order_del:
                confirmDialog.showDialog();
                break;
            case R.id.tv_order_cancel_del:
                confirmDialog.dismissDialog();
                break;
            case R.id.tv_confirm_del:
                confirmDialog.dismissDialog();
                deleteOrder(orderId);
                break;
            case R.id.tv_order_pay:
                // Pay does not go straight to the payment picker. setOrderPremium decides whether
                // the premium dialog must be confirmed first.
                setOrderPremium(orderId);
                break;
            case R.id.tv_ye:
                payDialog.dismiss();
                // Payment ids sent to prePay: "1" is balance, "3" is Alipay and "4" is WeChat,
                // matching the branches in prePay's success callback.
                prePay(orderId, cardId,"1");
                break;
            case R.id.tv_zfb:
                payDialog.dismiss();
                prePay(orderId, cardId,"3");
                break;
            case R.id.tv_wx:
                payDialog.dismiss();
                prePay(orderId, cardId,"4");
                break;
            case R.id.tv_cancel:
                payDialog.dismiss();
                break;
            case R.id.premium_btn_no:
                premiumDialog.dismiss();
                // Declining the premium closes the dialog and posts event code 2019 without
                // paying.
                EventBus.getDefault().post(new MessageEvent(2019));
                break;
            case R.id.premium_btn_yes:
                premiumDialog.dismiss();
                // Accepting the premium goes on to the same payment picker that a code-0 premium
                // reply opens directly.
                payDialog.show();
                break;


        }
    }


    /**
     * 支付宝支付
     */
    public void payByAlipay(String order) {
        // Starts the Alipay payment with the order string from prePay, then registers a listener
        // on the PayUtils singleton. A result of "9000" is treated as success and anything else as
        // failure.
        PayUtils.pay2(this, order);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(final String msg) {
                if ("9000".equals(msg)) {
                    // The result is handled on the UI thread because it dismisses the progress
                    // dialog, shows a toast and may finish the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(HelpGetOrderPrePayActivity.this, "支付成功!");
                            finishToOrderIndex(orderId);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(HelpGetOrderPrePayActivity.this, "支付失败!");
                        }
                    });
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        int stateCode = event.getStateCode();
        // Code 2029 is the only event code this screen reacts to; it ends the screen the same way
        // a successful payment does.
        if (stateCode == 2029) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishToOrderIndex(orderId);

                }
            });
        }

    }

    /**
     * 使用微信支付
     */
    public void payByWechat(String orderInfo) {
        // Builds a WeChat PayReq from the fields in prePay's data and sends it through wxApi. A
        // missing field makes getString throw, which is caught and logged, so no request is sent.
        try {
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            JSONObject object = new JSONObject(orderInfo);
            String appId = object.getString("appid");
            String nonceStr = object.getString("noncestr");
            String packageValue = object.getString("package");
            String partnerId = object.getString("partnerid");
            String prepayId = object.getString("prepayid");
            String timeStamp = object.getString("timestamp");
            String sign = object.getString("sign");
            // Converts the payable amount to whole cents after rounding to two decimals. For
            // example, "10.00" gives 10.0 and then 1000, while "0.00" gives 0 and shows the
            // amount-error toast instead of paying.
            int paySum = (int) (formatMoney(Double.parseDouble(payableAmount)) * 100);
            if (paySum > 0) {
                App.startCount = 4;
                payReq=new PayReq();
                payReq.appId = appId;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.packageValue = packageValue;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                // The signature comes from the server response and is copied as is; nothing here
                // computes it.
                payReq.sign = sign;
                wxApi.sendReq(payReq);
            } else {
                ToastUtils.showShortToast(HelpGetOrderPrePayActivity.this,"金额错误,请返回重试!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 支付接口
     * @param orderId   订单id
     * @param cardId  卡券id
     * @param paymentId 支付方式
     */
    public void prePay(String orderId, String cardId, String paymentId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderId);
        params.put("card_id", cardId);
        params.put("payment_id", paymentId);
        // The callback reads the orderId and paymentId parameters, not the fields, so the branch
        // matches the method that was chosen for this request.
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/pre-payment20", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (object.optString("code").equals("0")) {
                        if (paymentId.equals("1")) {
                            //余额支付
                            finishToOrderIndex(orderId);
                        } else if (paymentId.equals("3")) {
                            //支付宝
                            payByAlipay(object.optString("data"));
                        } else if (paymentId.equals("4")) {
                            //微信支付
                            payByWechat(object.optString("data"));
                        }
                    } else {
                        ToastUtils.showShortToast(HelpGetOrderPrePayActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(HelpGetOrderPrePayActivity.this, error);
            }
        });
    }


    /**
     * 保留两位小数
     */
    public static double formatMoney(double value) {
        // Formats with a US locale so the decimal separator is always a dot, which Double.valueOf
        // can parse back. For example, 3.14159 becomes "3.14" and then 3.14, and 12.5 becomes
        // "12.50" and then 12.5.
        return Double.valueOf(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value));
    }

}
