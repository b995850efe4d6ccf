/*
 * Shows an unpaid errand-delivery order and drives its payment or deletion. On creation it reads
 * the order id and card id from the launching intent, builds its dialogs and asks the presenter to
 * load the task. The presenter answers through showTaskInfo, which fills the address,
 * price-breakdown and photo views and keeps the payable amount and start location in fields.
 * Tapping pay first calls the premium endpoint, which opens either the pay-method dialog or a
 * premium dialog that must be accepted first. The chosen method goes to prePay, whose answer leads
 * to the order list, the Alipay helper or a WeChat pay request, and an EventBus subscription lets
 * other components send this screen to the order list.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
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

public class HelpSendOrderPrePayActivity extends SwipeBackActivity implements OrderDetailView2, View.OnClickListener {

    /**
     * Order number taken from the "orderid" intent extra; it is sent as order_no to every endpoint
     * in this class and is also what the copy button puts on the clipboard.
     */
    private String orderId = "";
    private RelativeLayout closeLayout;
    private TextView orderNoText;
    private TextView createTimeText ;
    private TextView commentText;
    private TextView startAddressText;
    private TextView endAddressText;
    private TextView serviceTimeText;
    private TextView moneyText;
    private TextView deleteText;
    private TextView payText;
    private CancelOrderPresenter orderLoader;
    /**
     * Parsed task details; stays null until showTaskInfo runs, so nothing here reads it before the
     * presenter has answered.
     */
    private HelpSendOrderTaskBean taskBean;
    private PayReq payReq;
    private RelativeLayout qibuLayout;
    private RelativeLayout lichengLayout;
    private RelativeLayout weightLayout;
    private RelativeLayout bulkLayout;
    private RelativeLayout premiumLayout;
    private RelativeLayout discountLayout;
    private RelativeLayout feeLayout;
    private RelativeLayout dispatchLayout;
    private TextView qibuPriceText;
    private TextView lichengPriceText;
    private TextView weightPriceText;
    private TextView bulkPriceText;
    private TextView premiumPriceText;
    private TextView discountText;
    private TextView feeText;
    private TextView dispatchText;
    private TextView ruleText;
    /**
     * Set only by a tap on the rule text, so the price-detail response opens the rule page for
     * that tap; it is reset after every response with code "0".
     */
    private boolean showRuleOnLoad = false;
    /**
     * Last price-detail answer; only its html is used, to launch the rule page.
     */
    private HelpWorkCalulation workCalculation;

    private OrderDeleteDialog confirmDialog;

    private TextView lichengText;
    private TextView qibuText;
    private TextView bulkText;
    private TextView weightText;
    private TextView premiumText;
    /**
     * Built from the task's start_location once task info arrives; while null, loadPriceDetail
     * returns without a request.
     */
    private LatLonPoint startLocation;

    private SelectPayDialog payDialog;
    /**
     * Payable amount as a decimal string. showTaskInfo first sets it from the task, and a premium
     * answer replaces it with the new total; payByWechat converts it to cents, so it must parse as
     * a double when WeChat is chosen.
     */
    private String amountPayable = "";
    private PremiumPriceDialog premiumDialog;
    private IWXAPI wxApi;
    /**
     * Taken from the "card_id" intent extra and passed unchanged as card_id to the pre-payment
     * request.
     */
    private String cardId = "";
    private ImageView photo1;
    private ImageView photo2;
    private ImageView photo3;
    /**
     * Photos attached to the order. Only the first three are ever shown or opened, and the image
     * click cases check its size before indexing.
     */
    private List<UploadPhoto> photos = new ArrayList<>();
    private TextView displayText;
    /**
     * True while the photo area is shown; each tap on the display toggle flips it and swaps the
     * arrow drawable.
     */
    private Boolean displayExpanded = true;
    private LinearLayout displayLayout;
    private LinearLayout receivePhotoLayout;
    private TextView copyOrderNumText;
    private SwipeBackLayout swipeBackLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView reads the intent and finds the views that the presenter
        // callback fills, initData then starts the load, and listeners are bound last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_send_order_pre_pay);
        initView();
        initData();
        bindClickListeners();
    }

    private void initView() {
        // Swipe-back is limited to the left edge, so a swipe from that edge closes the screen like
        // the close button.
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        orderId = getIntent().getStringExtra("orderid");
        cardId = getIntent().getStringExtra("card_id");
        closeLayout = (RelativeLayout)findViewById(R.id.rl_closse);
        orderNoText = (TextView)findViewById(R.id.tv_order_no);
        createTimeText = (TextView)findViewById(R.id.tv_order_create_time);
        commentText = (TextView)findViewById(R.id.tv_order_conment);
        startAddressText = (TextView)findViewById(R.id.tv_star_address);
        endAddressText = (TextView)findViewById(R.id.tv_end_address);
        serviceTimeText = (TextView)findViewById(R.id.tv_service_gettime);
        moneyText = (TextView)findViewById(R.id.tv_order_money);
        deleteText = (TextView)findViewById(R.id.tv_order_del);
        payText = (TextView)findViewById(R.id.tv_order_pay);
        ruleText = (TextView)findViewById(R.id.tv_rule);
        qibuLayout = (RelativeLayout) findViewById(R.id.rl_qibu);
        qibuText = (TextView) findViewById(R.id.qibu_text);
        qibuPriceText = (TextView) findViewById(R.id.tv_qibu_price);
        lichengLayout = (RelativeLayout) findViewById(R.id.rl_licheng);
        lichengText = (TextView) findViewById(R.id.licheng_text);
        lichengPriceText = (TextView) findViewById(R.id.tv_licheng_price);
        weightLayout = (RelativeLayout) findViewById(R.id.rl_weight);
        weightText = (TextView) findViewById(R.id.tv_weight);
        weightPriceText = (TextView) findViewById(R.id.tv_weight_price);
        bulkLayout = (RelativeLayout) findViewById(R.id.rl_bulk);
        bulkText = (TextView) findViewById(R.id.tv_bulk);
        bulkPriceText = (TextView) findViewById(R.id.tv_bulk_price);
        premiumLayout = (RelativeLayout) findViewById(R.id.rl_premium);
        premiumPriceText = (TextView) findViewById(R.id.tv_premium_price);
        premiumText = (TextView) findViewById(R.id.premium_text);
        discountText = (TextView) findViewById(R.id.tv_discount);
        discountLayout = (RelativeLayout) findViewById(R.id.rl_discount);
        feeLayout = (RelativeLayout) findViewById(R.id.rl_fee);
        feeText = (TextView) findViewById(R.id.tv_fee);
        dispatchLayout = (RelativeLayout) findViewById(R.id.rl_dispatch);
        dispatchText = (TextView) findViewById(R.id.tv_dispatch);
        photo1 = ((ImageView) findViewById(R.id.img_1));
        photo2 = ((ImageView) findViewById(R.id.img_2));
        photo3 = ((ImageView) findViewById(R.id.img_3));
        displayText = ((TextView) findViewById(R.id.tv_display));
        displayLayout = (LinearLayout) findViewById(R.id.ll_display);
        receivePhotoLayout = (LinearLayout) findViewById(R.id.ll_receive_photo);
        ruleText = (TextView) findViewById(R.id.tv_rule);
        copyOrderNumText = (TextView) findViewById(R.id.tv_copy_order_num);
        // The dialogs are built once and reused. Their buttons report to this activity's onClick,
        // so the dialog button ids must match the cases in that switch.
        payDialog = new SelectPayDialog(this);
        payDialog.balanceLayout.setOnClickListener(this);
        payDialog.alipayLayout.setOnClickListener(this);
        payDialog.cancelText.setOnClickListener(this);
        payDialog.wechatLayout.setOnClickListener(this);
        // Deletion needs a second tap: the delete text only opens this dialog, and its confirm
        // button triggers deleteOrder.
        confirmDialog = new OrderDeleteDialog(this, true);
        confirmDialog.contentText.setText("确定删除订单？");
        confirmDialog.confirmText.setText("确定");
        confirmDialog.cancelText.setText("取消");
        confirmDialog.confirmText.setOnClickListener(this);
        confirmDialog.cancelText.setOnClickListener(this);
        premiumDialog = new PremiumPriceDialog(this);
        premiumDialog.noText.setOnClickListener(this);
        premiumDialog.yesText.setOnClickListener(this);
        // The WeChat API object is created and registered with the same app id before any pay
        // request is sent; payByWechat uses this instance.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // EventBus throws if the same subscriber registers twice, hence the check; onDestroy
        // removes the registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private void initData() {
        // The presenter takes this activity as its view, so its answer comes back through
        // showTaskInfo and the other interface methods below.
        orderLoader = new CancelOrderPresenter(this);
        orderLoader.loadTaskInfo(orderId);
    }

    private void bindClickListeners() {
        closeLayout.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        payText.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        displayText.setOnClickListener(this);
        photo1.setOnClickListener(this);
        photo2.setOnClickListener(this);
        photo3.setOnClickListener(this);
        copyOrderNumText.setOnClickListener(this);

    }


    @Override
    public void showErrorToast(String msg) {

    }

    @Override
    public void onFeeAdded(JSONObject jsonObject) {
    }


    @Override
    public void showTaskInfo(JSONObject jsonObject) {
        // A progress dialog may still be open from the load, so it is closed before the views are
        // filled.
        if (Buffer_CircleDialog.isProgressShowing())
            Buffer_CircleDialog.dismissProgress();


        // The whole response is mapped onto the bean with fastjson, so the field names of
        // HelpSendOrderTaskBean must match the JSON keys.
        taskBean = JSON.parseObject(jsonObject.toString(), HelpSendOrderTaskBean.class);
        orderNoText.setText(taskBean.order_no);
        // The content text goes through replaceDoubleSlash before display.
        String content = StringUtils.replaceDoubleSlash(taskBean.content);
        commentText.setText(content);
        startAddressText.setText(taskBean.start_address);
        // The end address line shows the address, then on a new line the contact name and phone
        // with two spaces between them.
        endAddressText.setText(taskBean.end_address + "\n" + taskBean.end_linkman + "  " + taskBean.end_mobile);
        serviceTimeText.setText(taskBean.service_time);
        moneyText.setText("¥" + taskBean.order_amount);
        createTimeText.setText(taskBean.create_time);
        // Each price row is shown only when its amount string is not exactly "0.00". Rows whose
        // amount is "0.00" keep the visibility they have in the layout. The comparison is on text,
        // so "0" or "0.0" still counts as non-zero and shows the row.
        if (!taskBean.range_init_price.equals("0.00")) {
            qibuLayout.setVisibility(View.VISIBLE);
            qibuText.setText("(含" + taskBean.range_init_text + ")");
            qibuPriceText.setText("¥" + taskBean.range_init_price);
        }
        if (!taskBean.km_price.equals("0.00")) {
            lichengLayout.setVisibility(View.VISIBLE);
            lichengText.setText("(" + taskBean.km_price_text + ")");
            lichengPriceText.setText("¥" + taskBean.km_price);
        }
        // The weight and bulk prices may be absent, so these two checks test for null before
        // comparing with "0.00".
        if (taskBean.order_weight_price != null && !taskBean.order_weight_price.equals("0.00")) {
            weightLayout.setVisibility(View.VISIBLE);
            weightText.setText("(" + taskBean.order_weight + "kg)");
            weightPriceText.setText("¥" + taskBean.order_weight_price);
        }
        if (taskBean.order_bulkd_price != null && !taskBean.order_bulkd_price.equals("0.00")) {
            bulkLayout.setVisibility(View.VISIBLE);
            bulkText.setText("(" + taskBean.order_bulkd + "m³)");
            bulkPriceText.setText("¥" + taskBean.order_bulkd_price);
        }
        // This row is shown when premium_price is non-zero but displays order_approval_price.
        if (!taskBean.premium_price.equals("0.00")) {
            premiumLayout.setVisibility(View.VISIBLE);
            premiumPriceText.setText("¥" + taskBean.order_approval_price);
            premiumText.setText("(" + taskBean.premium_type_text + ")");
        }
        if (!taskBean.discount.equals("0.00")) {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText("¥" + taskBean.discount);
        }
        if (!taskBean.total_fee.equals("0.00")) {
            feeLayout.setVisibility(View.VISIBLE);
            feeText.setText("¥" + taskBean.total_fee);
        }
        // Unlike the other rows, the platform fee is compared with "0", not "0.00".
        if (!taskBean.terrace_money.equals("0")) {
            dispatchLayout.setVisibility(View.VISIBLE);
            dispatchText.setText("¥" + taskBean.terrace_money);
        }
        // This replaces the order_amount text set above, so the total shown is amount_payable; the
        // same value is kept for the WeChat amount check.
        moneyText.setText("¥" + taskBean.amount_payable);
        amountPayable = taskBean.amount_payable;

        // An empty photo list arrives as the literal text "[]", which hides the photo area;
        // anything else is parsed as a list of UploadPhoto.
        if (jsonObject.optString("order_img_ids").equals("[]")) {
            displayLayout.setVisibility(View.GONE);
        } else {
            displayLayout.setVisibility(View.VISIBLE);

            List<UploadPhoto> list = JSON.parseArray(jsonObject.optString("order_img_ids"), UploadPhoto.class);
            // The parsed photos are appended to the field, not swapped in, and the click handlers
            // index into that field.
            photos.addAll(list);
            // Only counts of one to three load images: photo2 and photo3 are made visible for two
            // or three photos, and with more than three no image is loaded.
            if (photos.size() == 1) {
                ImageLoaderUtils.displayImageWithPlaceholder(photos.get(0).url, photo1, this, R.drawable.personal_center_gr);
            } else if (photos.size() == 2) {
                photo2.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(photos.get(0).url, photo1, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(photos.get(1).url, photo2, this, R.drawable.personal_center_gr);
            } else if (photos.size() == 3) {
                photo2.setVisibility(View.VISIBLE);
                photo3.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(photos.get(0).url, photo1, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(photos.get(1).url, photo2, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(photos.get(2).url, photo3, this, R.drawable.personal_center_gr);
            }
        }
        try {
            // start_location is a JSON array in longitude, latitude order, while LatLonPoint takes
            // latitude first. For example "[120.1,30.2]" gives latitude 30.2 and longitude 120.1.
            // A parse failure is only logged and leaves startLocation null, which silently
            // disables the rule link.
            JSONArray jsonArray = new JSONArray(taskBean.start_location);
            startLocation = new LatLonPoint(jsonArray.getDouble(1), jsonArray.getDouble(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfirmSuccess(String msg) {

    }

    @Override
    public void onCancelFlowSuccess(String msg) {

    }

    @Override
    public void onCancelSuccess(String msg) {

    }


    @Override
    public void onClick(View v) {
        // The photo intent and URL list are made on every click but used only by the three image
        // cases.
        Intent intent = new Intent(HelpSendOrderPrePayActivity.this, PhotoViewActivity.class);
        ArrayList<String> list = new ArrayList<>();
        list.clear();
        switch (v.getId()) {
            // Declining the premium closes the dialog and posts event 2019 without opening the pay
            // dialog.
            case R.id.premium_btn_no:
                premiumDialog.dismiss();
                EventBus.getDefault().post(new MessageEvent(2019));
                break;
            // Accepting the premium goes straight to the pay-method dialog; amountPayable already
            // holds the new total from setPremium.
            case R.id.premium_btn_yes:
                premiumDialog.dismiss();
                payDialog.show();
                break;
            case R.id.rl_closse:
                finish();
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
            // Paying always starts with the premium check in setPremium, never with the pay dialog
            // directly.
            case R.id.tv_order_pay:
                setPremium(orderId);
                break;
            case R.id.tv_rule:
                // The flag is set before the request so the asynchronous answer knows it came from
                // a tap.
                showRuleOnLoad = true;
                loadPriceDetail();
                break;
            // Each image opens the viewer with a one-element list holding only its own URL, so the
            // position is always 0. The size checks stop a tap on an image with no matching photo.
            case R.id.img_1:
                if (photos.size() > 0) {
                    list.add(photos.get(0).url);
                    intent.putExtra("pictureList", list);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.img_2:
                if (photos.size() == 2 || photos.size() == 3) {
                    list.add(photos.get(1).url);
                    intent.putExtra("pictureList", list);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.img_3:
                if (photos.size() == 3) {
                    list.add(photos.get(2).url);
                    intent.putExtra("pictureList", list);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.tv_display:
                // The toggle hides or shows the photo area and swaps the arrow, then flips the
                // flag, so the next tap does the opposite.
                if (displayExpanded) {
                    displayLayout.setVisibility(View.GONE);
                    displayText.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    displayLayout.setVisibility(View.VISIBLE);
                    displayText.setBackgroundResource(R.drawable.arrow_up);
                }
                displayExpanded = !displayExpanded;
                break;
            // The three payment buttons map to payment ids: this one sends "3", the next "4" and
            // the balance button "1". prePay branches on exactly these strings.
            case R.id.tv_zfb:
                payDialog.dismiss();
                prePay(orderId, cardId, "3");
                break;
            case R.id.tv_wx:
                payDialog.dismiss();
                prePay(orderId, cardId, "4");
                break;
            case R.id.tv_cancel:
                payDialog.dismiss();
                break;
            case R.id.tv_ye:
                payDialog.dismiss();
                prePay(orderId, cardId, "1");
                break;
            case R.id.tv_copy_order_num:
                // The order number is copied as plain text with no label; if the clipboard service
                // is unavailable, nothing happens and no toast is shown.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(null, orderId);
                    clipboard.setPrimaryClip(clip);
                    ToastUtils.showShortToast(this, "复制成功");
                }
                break;

        }
    }


    /**
     * Posts the delete request. Code "0" counts as success: it shows a toast, posts event 2019,
     * opens the order list and closes this screen. Any other code shows the server message, and a
     * network error shows the error text.
     */
    private void deleteOrder(String orderId) {
        HashMap<String, String> hashMap = new HashMap<>();
        // Every request reads the token from preferences under "key", falling back to "0" when
        // none is stored.
        hashMap.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        hashMap.put("api_version", "1.0");
        hashMap.put("order_no", orderId);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/user-delete", hashMap, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String mes = jsonObject.optString("message");
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(HelpSendOrderPrePayActivity.this, "删除订单成功" );
                        EventBus.getDefault().post(new MessageEvent(2019));
                        Intent intent = new Intent(HelpSendOrderPrePayActivity.this, OrderIndexActivity.class);
                        startActivity(intent);
                        finish();
                    } else
                        ToastUtils.showShortToast(HelpSendOrderPrePayActivity.this, mes );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(HelpSendOrderPrePayActivity.this, error );
            }
        });
    }
    /**
     * Fetches pricing detail for the order's start point and opens the rule page with the returned
     * html when a tap asked for it.
     */
    private void loadPriceDetail() {
        if (startLocation == null)
            return;
        // The point is written back as "[longitude,latitude]", the same order in which
        // start_location arrives. With the example above the result is "[120.1,30.2]".
        String loc = "[" + startLocation.getLongitude() + "," + startLocation.getLatitude() + "]";
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("cate_id", "136");
        params.put("location", loc);

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/get-order-price-detail", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    if (code.equals("0")) {
                        // The data field is parsed into HelpWorkCalulation; the rule page is
                        // launched with its html only if the flag is set.
                        workCalculation = JSON.parseObject(jsonObject.optString("data").toString(), HelpWorkCalulation.class);
                        if (showRuleOnLoad)
                            CollectionWorkDetailActivity.launch(HelpSendOrderPrePayActivity.this, workCalculation.html);
                        showRuleOnLoad = false;

                    } else {
                        ToastUtils.showShortToast(HelpSendOrderPrePayActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A failed request here shows nothing, and the flag stays set until a later response
            // with code "0".
            @Override
            public void onError(String error) {

            }
        });
    }
    /**
     * Asks the server whether a premium now applies before paying. Code "0" opens the pay-method
     * dialog. Code 64019 opens the premium dialog with the old total, the difference and the new
     * total from data, and stores the new total as amountPayable. Any other code shows the server
     * message.
     */
    public void setPremium(String orderId){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        hashMap.put("order_no", orderId);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/set-order-premium", hashMap, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONObject object = jsonObject.optJSONObject("data");
                    if (code.equals("0")) {
                        payDialog.show();
                    }else if (code.equals("64019")){
                        premiumDialog.show();
                        // These lines read the data object, which is fetched before the code is
                        // checked.
                        premiumDialog.orderPriceText.setText("¥" + object.optString("amount_payable_oldsum"));
                        premiumDialog.premiumPriceText.setText("¥" + object.optString("difference_price"));
                        premiumDialog.needPayPriceText.setText("¥" + object.optString("amount_payable_newsum"));
                        premiumDialog.weatherText.setText(object.optString("premium_typeid_text"));
                        amountPayable = object.optString("amount_payable_newsum");
                    } else {
                        ToastUtils.showShortToast(HelpSendOrderPrePayActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(HelpSendOrderPrePayActivity.this, error);
            }
        });
    }

    /**
     * Shared exit for a completed payment: it posts event 2016, opens the order list and finishes
     * this activity. The orderId parameter is not used.
     */
    public void navigateToOrderIndex(String orderId) {
        EventBus.getDefault().post(new MessageEvent(2016));
        Intent intent = new Intent(HelpSendOrderPrePayActivity.this, OrderIndexActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Starts an Alipay payment with the server-supplied order string, then registers the result
     * listener on the PayUtils singleton.
     */
    public void payByAlipay(String param) {
        PayUtils.pay2(HelpSendOrderPrePayActivity.this, param);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String resultStatus) {
                // Only the status "9000" counts as success; any other status shows a failure toast
                // and stays on this screen. Both branches switch to the UI thread before touching
                // dialogs or toasts.
                if ("9000".equals(resultStatus)) {//付款成功
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(HelpSendOrderPrePayActivity.this, "支付成功!");
                            navigateToOrderIndex(orderId);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(HelpSendOrderPrePayActivity.this, "支付失败!");
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a WeChat PayReq from the server's JSON (appid, noncestr, package, partnerid,
     * prepayid, timestamp, sign) and sends it through wxApi. A missing key throws JSONException,
     * which is only logged, so no request is sent.
     */
    public void payByWechat(String post) {
        try {
            if (Buffer_CircleDialog.isProgressShowing())
                Buffer_CircleDialog.dismissProgress();
            JSONObject jsonObject = new JSONObject(post);
            String appid = jsonObject.getString("appid");
            String randomStr = jsonObject.getString("noncestr");
            String packageValue = jsonObject.getString("package");
            String partnerid = jsonObject.getString("partnerid");
            String prepayId = jsonObject.getString("prepayid");
            String timeStamp = jsonObject.getString("timestamp");
            String sign = jsonObject.getString("sign");
            // The payable amount is rounded to two decimals and converted to cents. For example
            // "12.50" gives 12.5, then 1250. A zero amount such as "0.00" gives 0 and shows the
            // amount-error toast instead of paying.
            int prepay_fee = (int) (roundTwoDecimals(Double.parseDouble(amountPayable)) * 100);
            if (prepay_fee > 0) {
                App.startCount = 4;
                payReq = new PayReq();
                payReq.appId = appid;
                payReq.partnerId = partnerid;
                payReq.prepayId = prepayId;
                payReq.packageValue = packageValue;
                payReq.nonceStr = randomStr;
                payReq.timeStamp = timeStamp;
                List<NameValuePair> signParams = new LinkedList<>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                // The request carries the sign from the server, not one computed here; signParams
                // is filled but not passed anywhere.
                payReq.sign = sign;
                wxApi.sendReq(payReq);
            } else
                ToastUtils.showShortToast(this, "金额错误,请返回重试!");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks the server to prepare payment for the chosen method. On code "0" it branches on
     * paymentId: "1" goes straight to the order list, "3" hands data to payByAlipay and "4" hands
     * data to payByWechat. Any other id does nothing, and a non-zero code shows the server
     * message.
     */
    public void prePay(final String orderId, final String cardId, final String paymentId) {
        HashMap<String,String> param = new HashMap<>();
        param.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        param.put("api_version", "1.0");
        param.put("order_no", orderId);
        param.put("card_id", cardId);
        param.put("payment_id", paymentId);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/pre-payment20", param, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    if (jsonObject.optString("code").equals("0")) {
                        if (paymentId.equals("1")) {
                            navigateToOrderIndex(orderId);
                        } else if (paymentId.equals("3")) {
                            payByAlipay(jsonObject.optString("data"));
                        } else if (paymentId.equals("4")) {
                            payByWechat(jsonObject.optString("data"));
                        }
                    } else
                        ToastUtils.showShortToast(HelpSendOrderPrePayActivity.this, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(HelpSendOrderPrePayActivity.this, error);
            }
        });
    }
    /**
     * Formats with pattern "0.00" and US symbols so the decimal separator is always a dot and
     * Double.valueOf can parse the text. In a locale with a comma separator, the text would not
     * parse. Example: 7.5 formats as "7.50" and returns 7.5.
     */
    public static double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }


    /**
     * Events are delivered on the main thread. Only state code 2029 is acted on, and it sends this
     * screen to the order list the same way a completed payment does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        if (event.getStateCode() == 2029) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navigateToOrderIndex(orderId);
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscriber before the activity is destroyed so EventBus keeps no
        // reference to it.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
