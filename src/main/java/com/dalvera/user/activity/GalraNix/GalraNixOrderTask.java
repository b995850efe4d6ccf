/*
 * Shows one errand-delivery order to the user and reacts to changes in its cancellation state.
 * initData reads the order id from the launching intent, shows a progress dialog and asks
 * ErrandOrderPresenter for the task; showTask fills the views and, from cancel_type, sends a code
 * to messageHandler. Push messages for the same order reach the same handler through
 * onTransmitMessage. The handler opens dialogs whose buttons call the two presenters or move to
 * another screen. sTipMessage is the shared state: each sender writes it before sending a code,
 * and the handler reads it when the code is handled.
 */
package com.dalvera.user.activity.GalraNix;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNixOrderActivity;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.BizCancelDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OrderMessageDialog;
import com.dalvera.user.customizedialog.SetOrderDialog;
import com.dalvera.user.customizedialog.TitlePopupWindow;
import com.dalvera.user.customizedialog.TwoLineOrderDialog;
import com.dalvera.user.getui.GeTuiListenerHolder;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.mvp.view.ErrandOrderView;
import com.dalvera.user.mvp.view.OrderDetailView2;
import com.dalvera.user.utils.AppUtils.LogUtils;
import com.dalvera.user.utils.AppUtils.PrefsHelper;
import com.dalvera.user.utils.DensityUtils2;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.SounceUtils;
import com.dalvera.user.utils.TextIconItem;
import com.dalvera.user.utils.ToastUtils;
import com.igexin.sdk.message.GTTransmitMessage;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.presenter.CancelOrderPresenter;
import app.presenter.ErrandOrderPresenter;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the view callbacks of both presenters and the push listener, so network results and
 * pushes both arrive here as method calls.
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GalraNixOrderTask extends BaseStatusBarActivity implements View.OnClickListener, ErrandOrderView, TransmitMessageListener, ViewTreeObserver.OnWindowFocusChangeListener, OrderDetailView2 {
    private TextView orderNoText;
    private TextView orderTimeText;
    private TextView contentText;
    private TextView feeText;
    private TextView receivePhoneText;
    private TextView receiveAddressText;
    private TextView shopNameText;
    private TextView shopPhoneText;
    private LinearLayout moreLayout;
    private ImageView callUserImage;
    private ImageView callShopImage;
    private RelativeLayout backButtonLayout;
    private ImageView tipImage;
    private ErrandOrderPresenter orderPresenter;
    private String orderId;
    private TitlePopupWindow moreMenu;
    private String receiverPhone;
    private String shopPhone;
    private String callTel;
    private GeTuiListenerHolder getuiManager;
    /**
     * Set by the seller-apply dialog just before cancelFlow is called, and read in
     * onCancelFlowSuccess to decide whether the page closes.
     */
    private boolean cancelAgreed;//取消状态
    private SounceUtils soundUtils;
    private BizCancelDialog distributeDialog;
    /**
     * Replaced by a new dialog on every showInfoDialog call; its confirm click is routed to this
     * activity's onClick.
     */
    private SetOrderDialog infoDialog;//订单取消提示
    private Button finishButton;
    /**
     * Static, so it is shared by every instance of this activity; each writer sets it before
     * sending a handler code, because the handler reads it only when the message runs.
     */
    private static String sTipMessage = "";
    private CancelOrderPresenter cancelPresenter;

    /**
     * All dialogs caused by cancel status or pushes are shown from here, keyed by msg.what; codes
     * 110 to 112 come from both showTask and onTransmitMessage, 113 and 114 only from pushes.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A notice dialog; its confirm button posts event 2021 and closes this page.
                case 110://取消订单、拒绝取消订单、取消申请弹框
                    TwoLineOrderDialog orderDialog = new TwoLineOrderDialog(GalraNixOrderTask.this, true);
                    orderDialog.topText.setText(sTipMessage);
                    orderDialog.showDialog();
                    orderDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new MessageEvent(2021));
                            finish();
                        }
                    });
                    break;
                case 111:
                    // Left button dials the stored customer-service number; right button agrees
                    // through agreeOrder with an empty reason, and the reply arrives in
                    // onAgreeSuccess, which closes the page.
                    new OrderMessageDialog(GalraNixOrderTask.this, sTipMessage, getString(R.string.contact_customer_service), getString(R.string.notcontact_customer_service), new OrderMessageDialog.ButtonListener() {
                        @Override
                        public void onLeftClick() {
                            callPhone(PrefsHelper.getString("service_tel", ""));
                        }

                        @Override
                        public void onRightClick() {
                            Buffer_CircleDialog.showProgress(GalraNixOrderTask.this, "", true, null);
                            orderPresenter.agreeOrder(orderId, "");
                        }
                    }).show();
                    break;
                case 112:
                    // The seller asked to cancel. Agreeing sends "yes" to cancelFlow and refusing
                    // sends "", and cancelAgreed records the choice for onCancelFlowSuccess. Only
                    // the agree path shows a progress dialog.
                    new OrderMessageDialog(GalraNixOrderTask.this,
                            getString(R.string.orderdetail_seller_apply),
                            getString(R.string.orderdetail_agree), getString(R.string.orderdetail_disagree), new OrderMessageDialog.ButtonListener() {
                        @Override
                        public void onLeftClick() {
                            Buffer_CircleDialog.showProgress(GalraNixOrderTask.this, "", true, null);
                            cancelAgreed = true;
                            cancelPresenter.cancelFlow(orderId, "yes");
                        }

                        @Override
                        public void onRightClick() {
                            cancelAgreed = false;
                            cancelPresenter.cancelFlow(orderId, "");
                        }
                    }).show();
                    break;
                case 113:

                    // Posts event 2020, then replaces this screen with the pay-order detail for
                    // the same order id.
                    EventBus.getDefault().post(new MessageEvent(2020));
                    Intent intent = new Intent(GalraNixOrderTask.this, GalraNixPayOrderDetail.class);
                    intent.putExtra("orderid", orderId);
                    startActivity(intent);
                    finish();
                    break;
                case 114://弹框提示
                    showInfoDialog(sTipMessage);
                    break;
            }
        }
    };


    //确认购货完成
    private void confirmOrder(String orderNo) {

        // The caller passes orderId, the same value that pushes compare against order_no. The
        // token comes from stored preferences, with "0" as the fallback when none is saved.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderNo);
        // Success is judged by the JSON code field: "0" opens the order list activity and closes
        // this one, and any other code toasts the server's message. A body that is not JSON is
        // only logged.
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/user-confirm", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.optString("code");
                    String msg = obj.optString("message");
                    if (code.equals("0")) {
                        Intent intent = new Intent(GalraNixOrderTask.this, GalraNixOrderActivity.class);
                        startActivity(intent);
                        GalraNixOrderTask.this.finish();
                    } else {
                        ToastUtils.showShortToast(GalraNixOrderTask.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Every transport error shows this same fixed notice, whatever the error string
                // says.
                ToastUtils.showShortToast(GalraNixOrderTask.this, "小帮未配送到达");
            }
        });
    }

    /**
     * Each call builds a new dialog rather than reusing the old one.
     */
    private void showInfoDialog(String msg) {
        infoDialog = new SetOrderDialog(this, false);
        infoDialog.showDialog();
        infoDialog.confirmButton.setText("");
        infoDialog.topText1.setText(msg);
        infoDialog.confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // initData relies on orderPresenter being created in initView, so initView must run first.
        // The progress dialog stays up until showTask or showErrorToast dismisses it.
        orderId = getIntent().getStringExtra("orderid");
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        orderPresenter.fetchUserTask(orderId);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_galranix_task;
    }

    @Override
    protected void initView() {
        // Both presenters take this activity as their view, so their results return through the
        // callback methods below.
        orderPresenter = new ErrandOrderPresenter(this);
        cancelPresenter = new CancelOrderPresenter(this);
        soundUtils = new SounceUtils(this);
        getuiManager = new GeTuiListenerHolder(this);

        orderNoText = (TextView) findViewById(R.id.tv_order_no);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        contentText = (TextView) findViewById(R.id.tv_order_content);
        receivePhoneText = (TextView) findViewById(R.id.tv_recieve_phone);
        receiveAddressText = (TextView) findViewById(R.id.tv_recieve_address);
        shopNameText = (TextView) findViewById(R.id.tv_shop_name);
        shopPhoneText = (TextView) findViewById(R.id.tv_shop_phone);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        callUserImage = (ImageView) findViewById(R.id.img_call_user);
        callShopImage = (ImageView) findViewById(R.id.img_call_shop);
        backButtonLayout = (RelativeLayout) findViewById(R.id.btn_back);
        tipImage = (ImageView) findViewById(R.id.img_tip);
        feeText = (TextView) findViewById(R.id.tv_fee);
        finishButton = (Button) findViewById(R.id.finish_order);
    }

    @Override
    protected void listener() {
        // Every clickable view shares onClick, which dispatches on the view id.
        backButtonLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        callUserImage.setOnClickListener(this);
        callShopImage.setOnClickListener(this);
        tipImage.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the order_confirm branch uses this intent.
        Intent intent = new Intent();
        switch (v.getId()) {

            // These two branches serve the buttons of distributeDialog, which exists only after
            // the second more-menu item was chosen. Cancelling shows a non-touchable progress
            // dialog, and the outcome comes back through the presenter's view callbacks.
            case R.id.tv_cancel://取消订单申请
                distributeDialog.dismissDialog();
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                cancelPresenter.cancelOrder(orderId);
                break;
            case R.id.tv_confirm:
                distributeDialog.dismissDialog();
                break;

            // Posts event 2014 and opens the cancelled-order detail for this order id, closing
            // this page.
            case R.id.order_confirm:
                if (infoDialog != null) {
                    infoDialog.dismissDialog();
                }
                EventBus.getDefault().post(new MessageEvent(2014));
                intent.setClass(this, GalraNixCancelOrderDetail.class);
                intent.putExtra("orderid", orderId);
                startActivity(intent);
                finish();

                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_more:
                // The arrow points up while the popup is open; onWindowFocusChanged turns it back
                // down once the popup closes.
                tipImage.setImageResource(R.drawable.orderdetail_more_above);
                showMoreMenu();
                break;
            case R.id.img_call_shop:
                callPhone(shopPhone);
                break;
            case R.id.img_call_user:
                callPhone(receiverPhone);
                break;
            case R.id.finish_order://完成配送
                // Logs the order id, then confirms delivery through confirmOrder.
                Log.e("GalraNixOrderTask", "onClick: " + orderId);
                confirmOrder(orderId);
                break;
        }

    }


    /**
     * The popup and its two items are built once and kept in moreMenu, but the renderer and click
     * listener are set again on every call. Note that the renderer is set before showAt, while the
     * click listener is set after it.
     */
    private void showMoreMenu() {
        if (moreMenu == null) {
            moreMenu = new TitlePopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            moreMenu.addItem(new TextIconItem(this, "", R.drawable.orderdetail_customer_earphone));
            moreMenu.addItem(new TextIconItem(this, "", R.drawable.orderdetail_cancel_cross));
        }
        moreMenu.setItemRenderer(new TitlePopupWindow.ItemRenderer() {

            @Override
            public View render(int index, View convertView, android.view.ViewGroup parent, ArrayList<TextIconItem> items) {
                TextView titleText;
                // Rows are recycled: a convertView is reused as a TextView, and a new one is
                // styled only when none is given.
                if (convertView == null) {
                    titleText = new TextView(GalraNixOrderTask.this);
                    titleText.setTextColor(getResources().getColor(R.color.gray60));
                    titleText.setTextSize(14);
                    titleText.setGravity(Gravity.CENTER);
                    // Left padding is 3 dp converted to pixels, while top and bottom use a raw 20
                    // pixels, so the row height varies with screen density.
                    titleText.setPadding(DensityUtils2.dp2px(GalraNixOrderTask.this, 3f), 20, 0, 20);
                    titleText.setSingleLine(true);
                } else {
                    titleText = (TextView) convertView;
                }

                TextIconItem item = items.get(index);
                titleText.setText(item.text);
                titleText.setCompoundDrawablePadding(DensityUtils2.dp2px(GalraNixOrderTask.this, 3f));
                titleText.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
                return titleText;
            }
        });
        moreMenu.showAt(moreLayout);
        moreMenu.setItemClickListener(new TitlePopupWindow.ItemClickListener() {
            @Override
            public void onItemClick(TextIconItem item, int index) {

                Intent intent = new Intent();
                // Index 0 dials customer service. Index 1 opens the cancel confirmation, which is
                // created once and reused; its texts and click listeners are reapplied each time
                // it is shown.
                if (index == 0) {
                    callPhone(PrefsHelper.getString("service_tel", ""));
                } else if (index == 1) {
                    if (distributeDialog == null) {
                        distributeDialog = new BizCancelDialog(GalraNixOrderTask.this, false);
                    }
                    distributeDialog.showDialog();
                    distributeDialog.contentText.setText(getString(R.string.orderdetail_order_distribution));
                    distributeDialog.confirmText.setTextColor(getResources().getColor(R.color.top_color));
                    distributeDialog.confirmText.setText("");
                    distributeDialog.cancelText.setText("");
                    distributeDialog.cancelText.setOnClickListener(GalraNixOrderTask.this);
                    distributeDialog.confirmText.setOnClickListener(GalraNixOrderTask.this);
                }
            }
        });
    }

    /**
     * A null or empty number does nothing. callTel is saved so that onRequestPermissionsResult can
     * retry the same number after a permission request with code 0.
     */
    private void callPhone(String tel) {
        if (TextUtils.isEmpty(tel)) {
            return;
        }
        callTel = tel;
        if (PermissionDialog.hasPermission(GalraNixOrderTask.this, Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("" + callTel));
            startActivity(intent);
        } else {
            callTel = tel;
            ActivityCompat.requestPermissions(GalraNixOrderTask.this, new String[]{}, 0);
        }
    }

    @Override
    public void onAgreeSuccess(String msg) {
        // The progress shown before agreeOrder is dismissed only if it is still visible, then the
        // page closes.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        finish();

    }

    @Override
    public void onCancelSuccess(String msg) {
        // Posts event 2016 after the cancel request succeeds, so other screens can react before
        // this one closes.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, msg);
        EventBus.getDefault().post(new MessageEvent(2016));
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity's push-listener registration made through the GeTuiListenerHolder
        // created in initView.
        GeTuiListenerHolder.clearListener(this);
    }

    //权限请求回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 matches the request in callPhone. When permission is granted, callPhone runs
        // again with the saved number and now takes the dialing branch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(callTel);
                } else {
                    ToastUtils.showShortToast(GalraNixOrderTask.this, "请到设置中开启通话权限");
                }
                break;
        }
    }

    // 从个推获取的消息
    @Override
    public void onTransmitMessage(GTTransmitMessage msg) {
        // The payload is decoded with the platform default charset. The inform_content text is
        // spoken before the order check, so pushes for other orders are still read aloud but
        // change nothing else.
        byte[] payload = msg.getPayload();
        if (payload != null) {
            String content = new String(payload);
            LogUtils.log("getDataFromGetuiListener - - - > " + content);
            try {

                JSONObject contentJson = new JSONObject(content);
                soundUtils.speak(contentJson.optString("inform_content"));
                if (!contentJson.optString("order_no").equals(orderId)) {
                    return;
                }
                String status = contentJson.optString("errand_status");
                // Stored before any code is sent, so the handler shows this push's own text.
                sTipMessage = contentJson.optString("inform_content");
                String type = contentJson.optString("url");
                // Checks run in order: "provider_agree" (substring), "provider_disagree"
                // (substring), "provider_apply" (exact match). Only when none match does url
                // choose 113 or 114. optString returns "" for a missing key, so a push with no
                // cancel_type still reaches the url checks.
                String result = contentJson.optString("cancel_type");
                if (result != null) {
                    if (result.contains("provider_agree")) {//供应商同意取消
                        messageHandler.sendEmptyMessage(110);
                    } else if (result.contains("provider_disagree")) {//供应商不同意取消
                        messageHandler.sendEmptyMessage(111);
                    } else if (result.equals("provider_apply")) {//供应商申请取消订单
                        messageHandler.sendEmptyMessage(112);
                    } else if (type.equals("biz.send.worker.task")) {
                        messageHandler.sendEmptyMessage(113);


                    } else if (type.equals("biz.send.platform.cancel")) {//平台取消订单
                        messageHandler.sendEmptyMessage(114);
                    }


                }

            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrefsHelper.putBoolean("", true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // When the popup closes and focus returns, the arrow goes back to pointing down; while the
        // popup is open it stays up.
        if (moreMenu != null && moreMenu.isShowing()) {
            tipImage.setImageResource(R.drawable.orderdetail_more_above);
        } else {
            tipImage.setImageResource(R.drawable.orderdetail_more_below);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onCancelFlowSuccess(String msg) {
        // Refusing keeps the page open; only an agreed cancellation posts 2021 and closes it.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(GalraNixOrderTask.this, msg);
        if (cancelAgreed) {//同意取消订单后需要关闭页面
            EventBus.getDefault().post(new MessageEvent(2021));
            finish();
        }
    }

    @Override
    public void showTask(String data) {
        try {
            // This dismisses the progress dialog opened in initData.
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            JSONObject json = new JSONObject(data);
            orderNoText.setText(json.optString("order_no"));
            orderTimeText.setText(json.optString("service_time"));
            contentText.setText(json.optString("service_price") + "");
            feeText.setText(json.optString("total_fee") + "");
            receivePhoneText.setText(json.optString("receiver_mobile"));
            // The address line shows fixed text, not a field from the task JSON.
            receiveAddressText.setText("云途正在努力配送中......");
            shopNameText.setText(json.optString("provider_name"));
            shopPhoneText.setText(json.optString("provider_mobile"));
            // Kept for the two call buttons; an absent field yields "", which callPhone ignores.
            receiverPhone = json.optString("receiver_mobile");
            shopPhone = json.optString("provider_mobile");
            String cancelType = json.optString("cancel_type");
            // Replays a pending cancel state when the task loads, using fixed local tip text
            // instead of a push's inform_content. For example, cancel_type "provider_apply" shows
            // the seller-apply dialog (112) again each time the page opens.
            if (cancelType != null && !cancelType.equals("") && cancelType != null) {
                if (cancelType.contains("provider_agree")) {//供应商同意取消
                    sTipMessage = "骑手同意取消订单!";
                    messageHandler.sendEmptyMessage(110);
                } else if (cancelType.contains("provider_disagree")) {//供应商不同意取消
                    sTipMessage = "骑手不同意取消订单!";
                    messageHandler.sendEmptyMessage(111);
                } else if (cancelType.equals("provider_apply")) {//供应商申请取消订单
                    sTipMessage = getResources().getString(R.string.orderdetail_seller_apply);
                    messageHandler.sendEmptyMessage(112);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showErrorToast(String msg) {
        // Also closes any progress dialog still open, so a failed request does not leave the
        // screen blocked.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, msg);
    }

    /**
     * Required by the view interfaces; this screen does nothing with these callbacks.
     */
    @Override
    public void showTaskInfo(JSONObject object) {
    }

    @Override
    public void onFeeAdded(JSONObject data) {

    }

    @Override
    public void onConfirmSuccess(String userTel) {

    }
}
