/*
 * Shows one errand order, fetched by the order number from the launching intent, and lets the user
 * delete it or phone the provider or the platform. initData reads the intent extras, shows the
 * shared Buffer_CircleDialog progress and calls loadOrderDetail, whose callback parses the
 * response into HelpWorkOrderDetail and fills the views. Once the order has been taken, that
 * callback also shows the provider panel and stores the two contact numbers used by the call
 * buttons. Deletion runs through a confirmation dialog whose clicks route back into onClick, then
 * deleteOrder posts the request and, on success, broadcasts an EventBus event and closes the
 * screen. Calls need CALL_PHONE: without it the number is kept and the call is resumed in
 * onRequestPermissionsResult.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.HelpWorkOrderDetail;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OrderDialog;
import com.dalvera.user.customizeview.CircleImageView;
import com.dalvera.user.customizeview.RatingBar;
import com.dalvera.user.mvp.view.OrderView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.config.ApiPaths;
import app.http.ApiRequest;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UserWorkOrderDetails extends BaseActivity implements OrderView, View.OnClickListener {

    private RelativeLayout btnBack;
    private TextView dispatchAddr;
    private TextView dispatchComment;//说明
    private TextView dispatchStatus;
    private TextView dispatchType;
    private TextView dispatchTime;
    private TextView dispatchTimeLong;
    private TextView dispatchPhone, deleteOrder;
    private TextView topTitle;
    /**
     * Order number from the "orderid" extra; it is sent as order_no by both the detail and the
     * delete request.
     */
    private String orderId;
    private RatingBar ratingBar;
    private TextView showName; //商户名称
    private CircleImageView imgHead; //商户照片
    private LinearLayout llDispatching, llShopData;
    private ImageView imgVoices;
    private OrderDialog confirmDialog;
    private TextView orderNumber, orderTime;
    private HelpWorkOrderDetail orderDetail;
    /**
     * Both come from intent extras and default to -1 when absent, which showDeleteSuccess treats
     * as "do not post an event".
     */
    private int position, orderStatus;
    /**
     * Filled only when the loaded order has been taken (robbed == 1); until then it keeps this
     * initial value.
     */
    private String providerMobile = "";
    private String platformPhone;
    /**
     * Number waiting for the CALL_PHONE grant, read back in onRequestPermissionsResult.
     */
    private String callNumber;
    private TextView callShop, customService, customTime;//customTime联系时间
    private String callbackTag;
    private LinearLayout llDispatchUncancel;

    /**
     * With the permission, the call starts at once. Otherwise the number is parked in callNumber
     * and request code 0 is used, which is the code onRequestPermissionsResult checks before
     * dialing.
     */
    private void callPhone(String phone) {
        Intent intent = new Intent();
        if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            intent.setAction(Intent.ACTION_CALL);
            Uri data = Uri.parse("" + phone);
            intent.setData(data);
            startActivity(intent);
        } else {
            callNumber = phone;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
        }
    }

    @Override
    public void showDeleteSuccess(String result) { //删除订单成功的回调
        // The progress dialog is shared through static methods, so it is checked before
        // dismissing.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, result);
        // Posts only when callbackTag is set and both position and orderStatus came from the
        // intent. Example: position 3 and orderStatus 1 post MessageEvent(1, 3, 1001). A missing
        // extra leaves -1 and skips the post.
        if (callbackTag != null && position != -1 && orderStatus != -1) {
            EventBus.getDefault().post(new MessageEvent(orderStatus, position, 1001));
        }
        this.finish();
    }

    @Override
    public void showOrderDetail(JSONObject json) {

    }

    @Override
    public void showLoadError(String message) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // An empty message suppresses the toast; the progress is dismissed either way.
        if (!message.equals("")) {
            ToastUtils.showShortToast(this, message);
        }
    }

    @Override
    public void showDeleteError(String result) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // Uses the application context, unlike the other toasts, which use the activity.
        ToastUtils.showShortToast(getApplicationContext(), result);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.userworkorder_detail;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderid");

        position = intent.getIntExtra("position", -1);
        orderStatus = intent.getIntExtra("orderStatus", -1);

        // The progress stays up until loadOrderDetail's callback dismisses it, on success or on
        // error.
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        loadOrderDetail();

        // Uses topTitle, so the view lookups in initView must already have run.
        topTitle.setText("");
    }

    @Override
    protected void initView() {
        // Registers this activity with App.helper; onDestroy removes it again.
        App.helper.addActivity(this);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_shop);
        // The rating bar only displays the provider's stars set in loadOrderDetail.
        ratingBar.setClickable(false);
        imgHead = (CircleImageView) findViewById(R.id.img_head_show);
        imgVoices = (ImageView) findViewById(R.id.img_voices);
        llDispatching = (LinearLayout) findViewById(R.id.ll_dispatching);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        topTitle = (TextView) findViewById(R.id.top_title);
        dispatchType = (TextView) findViewById(R.id.tv_dispatch_type);
        dispatchStatus = (TextView) findViewById(R.id.tv_dispatch_status);
        dispatchComment = (TextView) findViewById(R.id.tv_dispatch_comment);
        dispatchAddr = (TextView) findViewById(R.id.tv_dispatch_addr);
        dispatchTimeLong = (TextView) findViewById(R.id.tv_dispatch_time_long);
        dispatchTime = (TextView) findViewById(R.id.tv_dispatch_time);
        dispatchPhone = (TextView) findViewById(R.id.tv_dispatch_phone);
        showName = (TextView) findViewById(R.id.tv_showname);
        callShop = (TextView) findViewById(R.id.tv_call_shop);
        customService = (TextView) findViewById(R.id.tv_custom_service);
        orderTime = (TextView) findViewById(R.id.tv_ordertime);
        orderNumber = (TextView) findViewById(R.id.tv_orderid);
        llDispatchUncancel = (LinearLayout) findViewById(R.id.ll_dispatch_uncancel);
        llShopData = (LinearLayout) findViewById(R.id.ll_shop_data);
        deleteOrder = (TextView) findViewById(R.id.tv_delete_order);
        customTime = (TextView) findViewById(R.id.tv_custom_time);
    }

    @Override
    protected void listener() {
        btnBack.setOnClickListener(this);
        deleteOrder.setOnClickListener(this);
        callShop.setOnClickListener(this);
        customService.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Created on every click but not used by any branch.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.tv_delete_order:
                // A new dialog is built on each delete click. This activity is set as the listener
                // of its two texts, so their clicks come back through this same switch.
                confirmDialog = new OrderDialog(this, true, "您确定要删除吗?", "", "");
                confirmDialog.cancelText.setOnClickListener(this);
                confirmDialog.confirmText.setOnClickListener(this);
                confirmDialog.show();
                break;

            // This branch shows the progress first, so deleteOrder's callbacks have a dialog to
            // dismiss, then closes the confirmation and sends the request.
            case R.id.tv_cancel:
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                confirmDialog.dismiss();
                deleteOrder();
                break;

            case R.id.tv_confirm:
                confirmDialog.dismiss();
                break;
            case R.id.tv_call_shop:  //联系商家
                // Before the order is taken, providerMobile still holds its initial value and
                // platformPhone has not been assigned.
                callPhone(providerMobile);
                break;
            case R.id.tv_custom_service://联系平台
                callPhone(platformPhone);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress that is still showing, so the shared dialog does not outlive this
        // activity when a request is in flight.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        App.helper.removeActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 matches the request made in callPhone. The call is rebuilt from callNumber
        // because the original intent is not kept.
        if (requestCode == 0) {
            // An empty result array, for example when the request is interrupted, counts as a
            // denial and shows the settings hint.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                Uri data = Uri.parse("" + callNumber);
                intent.setData(data);
                startActivity(intent);
            } else {
                ToastUtils.showShortToast(this, "请在设置中,开启通话权限!");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void deleteOrder() { //删除订单
        HashMap<String, String> deleteparams = new HashMap<>();
        // The token is read from preferences under "key", with "0" as the fallback when nothing is
        // stored.
        deleteparams.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        deleteparams.put("order_no", orderId);
        // Retries are handled by ApiRequest.postWithRetry. Only the final success or error reaches
        // these callbacks.
        ApiRequest.postWithRetry(ApiPaths.errandDoPath + "user-delete", deleteparams, new StringCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    // The progress is dismissed before parsing, so a JSONException still leaves
                    // the screen usable.
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject json = new JSONObject(body);
                    String status = json.optString("status");
                    // Success needs both status "200" and code "0". A 200 status with any other
                    // code neither closes the screen nor shows a message.
                    if (status.equals("200")) {
                        String code = json.optString("code");
                        if (code.equals("0")) {
                            Log.e("UserWorkOrderDetails", "用户订单删除成功");
                            // Event 2012 is posted before finishing so subscribers can refresh
                            // their order lists.
                            EventBus.getDefault().post(new MessageEvent(2012));
                            UserWorkOrderDetails.this.finish();
                        }
                    } else {
                        ToastUtils.showShortToast(UserWorkOrderDetails.this, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String body) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(UserWorkOrderDetails.this, body);
            }
        });
    }

    public void loadOrderDetail() {
        HashMap<String, String> detailParams = new HashMap<>();
        // api_version, errand_type and current_page are fixed values sent with every detail
        // request; only the token and the order number vary.
        detailParams.put("api_version", "1.4");
        detailParams.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        detailParams.put("order_no", orderId);
        detailParams.put("errand_type", String.valueOf(3));
        detailParams.put("current_page", "cancel");

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-do/detail", detailParams, new StringCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    // Dismissed unconditionally here, unlike the delete callbacks, which check
                    // first.
                    Buffer_CircleDialog.dismissProgress();
                    JSONObject json = new JSONObject(body);
                    String status = json.optString("status");
                    if (status.equals("200")) {
                        String code = json.optString("code");
                        if (code.equals("0")) {
                            // The "data" object is re-read as a string and mapped with fastjson
                            // into HelpWorkOrderDetail. The result is kept in orderDetail.
                            orderDetail = JSON.parseObject(json.optString("data").toString(), HelpWorkOrderDetail.class);
                            orderTime.setText(orderDetail.publish_time);
                            orderNumber.setText(orderDetail.order_no);
                            dispatchComment.setText(orderDetail.content);
                            dispatchAddr.setText(orderDetail.service_location);
                            // The quantity is followed directly by the product of quantity and
                            // price, with no separator between them.
                            dispatchTimeLong.setText(orderDetail.service_qty + "" + orderDetail.service_qty * orderDetail.service_price + "");
                            dispatchTime.setText(orderDetail.service_time);
                            dispatchPhone.setText(orderDetail.user_mobile);
                            dispatchStatus.setText(orderDetail.order_status);
                            dispatchType.setText(orderDetail.order_type);
                            // Provider photo, name, stars and both contact numbers are set only in
                            // this branch. For an order not yet taken, the panel keeps its layout
                            // visibility and the call buttons keep the earlier values.
                            if (orderDetail.robbed == 1) { //接单后
                                llShopData.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.displayImageWithPlaceholder(orderDetail.provider_photo, imgHead, UserWorkOrderDetails.this, R.drawable.business_head);
                                showName.setText(orderDetail.provider_name);
                                // provider_star is parsed to a float for the custom RatingBar.
                                ratingBar.setStar(Float.valueOf(orderDetail.provider_star));
                                providerMobile = orderDetail.provider_mobile;
                                platformPhone = orderDetail.platform_phone;
                            }
                        } else {
                            // A wrong code and a wrong status both show the server's message
                            // field.
                            ToastUtils.showShortToast(UserWorkOrderDetails.this, json.optString("message"));
                        }
                    } else {
                        ToastUtils.showShortToast(UserWorkOrderDetails.this, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String body) {
                // Shows the error body and closes the progress opened in initData.
                ToastUtils.showShortToast(UserWorkOrderDetails.this, body);
                Buffer_CircleDialog.dismissProgress();
            }
        });
    }

}
