/*
 * Loads one order's details from the server and displays them, and lets the user phone the shop,
 * the receiver, or a service number from a popup menu. initData sends the "orderid" extra as
 * order_no while a progress dialog is showing. The success callback parses the JSON reply, keeps
 * the result in orderBean and fills the text views. The call buttons read orderBean, so they do
 * nothing until that reply has arrived. callPhone saves the number in callNumber before asking for
 * permission, and onRequestPermissionsResult dials that saved number once the permission is
 * granted.
 */
package com.dalvera.user.activity.GalraNix;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.GalraNixOrderBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.TitlePopupWindow;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DensityUtils2;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.TextIconItem;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiUrls;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(18)
public class GalraNixCancelOrderDetail extends BaseStatusBarActivity implements View.OnClickListener, ViewTreeObserver.OnWindowFocusChangeListener {

    private String orderId;
    private TextView shopNameView;
    private TextView shopPhoneView;
    private RelativeLayout backButton;
    /**
     * Built on the first menu open and reused afterwards; it stays null until then, which
     * onWindowFocusChanged checks.
     */
    private TitlePopupWindow morePopup = null;
    private TextView orderTimeView;
    /**
     * Null until a successful reply is parsed; the call-button cases in onClick test it before
     * use.
     */
    private GalraNixOrderBean orderBean;
    private LinearLayout moreLayout;
    private TextView orderNoView;
    private ImageView callUserButton;
    private TextView receivePhoneView;
    private TextView orderContentView;
    private ImageView callShopButton;
    /**
     * Last number passed to callPhone, kept so the permission callback can retry the same call.
     */
    private String callNumber;
    private ImageView tipImage;

    @Override
    protected int getLayoutID() {
        return R.layout.galranix_order_detail;
    }

    /**
     * 显示更多操作选择
     */
    private void showMoreMenu(){
        // Creates the popup and its single item only once.
        if (morePopup ==null){
            morePopup=new TitlePopupWindow(this,-2,-2);
            morePopup.addItem(new TextIconItem(this,"",R.drawable.orderdetail_customer_earphone));
        }

        // The renderer is set again on every open; it reuses the passed-in view when there is one,
        // otherwise it builds a centred single-line grey TextView.
        morePopup.setItemRenderer(new TitlePopupWindow.ItemRenderer() {
            @Override
            public View render(int position, View view, ViewGroup parent, ArrayList<TextIconItem> items) {
                TextView itemLayout;
                if (view==null){
                    itemLayout=new TextView(GalraNixCancelOrderDetail.this);
                    itemLayout.setTextColor(getResources().getColor(R.color.gray60));
                    itemLayout.setTextSize(14);
                    itemLayout.setGravity(Gravity.CENTER);
                    // The left padding is 3dp converted to pixels, while the top and bottom
                    // padding of 20 are raw pixels.
                    itemLayout.setPadding(DensityUtils2.dp2px(GalraNixCancelOrderDetail.this,3),20,0,20);
                    itemLayout.setSingleLine(true);
                }else {
                    itemLayout=(TextView)view;
                }
                TextIconItem item=items.get(position);
                itemLayout.setText(item.text);
                itemLayout.setCompoundDrawablePadding(DensityUtils2.dp2px(GalraNixCancelOrderDetail.this,5));
                // Puts the item's icon on the left of its text.
                itemLayout.setCompoundDrawablesWithIntrinsicBounds(item.icon,null,null,null);
                return itemLayout;
            }


        });
        morePopup.showAt(moreLayout);
        // The click listener is replaced on every open, after the popup is already showing.
        morePopup.setItemClickListener(new TitlePopupWindow.ItemClickListener() {
            @Override
            public void onItemClick(TextIconItem item, int position) {
                // Position 0 is the only item and dials the stored service_tel; an empty
                // preference value makes callPhone return without dialing.
                if (position == 0){
                callPhone(AppUtils.PrefsHelper.getString("service_tel",""));
                }
            }
        });
    }

    /**
     * 拨打电话
     */
    private void callPhone(String phone) {
        // TextUtils.isEmpty also treats null as empty, so a missing mobile number in the bean ends
        // here.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // Saved before the permission check so onRequestPermissionsResult can place the call after
        // the user answers.
        callNumber = phone;
        //检查权限
        if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            // ACTION_CALL places the call directly instead of opening the dialer, which is why
            // CALL_PHONE is checked first.
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("" + callNumber));
            startActivity(intent);
        } else {
            callNumber = phone;
            // Request code 0 matches the only case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{}, 0);
        }
    }

    @Override
    protected void initData() {
        orderId=getIntent().getStringExtra("orderid");
        // The dialog is dismissed by either callback or by onPause, whichever comes first.
        Buffer_CircleDialog.showProgressWithTouch(this,"",true,false,null);
        HashMap<String, Object> param=new HashMap<>();
        param.put("access_token",AppUtils.PrefsHelper.getString("key",""));
        param.put("api_version","1.0");
        param.put("order_no",orderId);

        ApiRequest.postWithRetry(ApiUrls.BIZ_SEND_ORDER_DETAIL,param, new StringCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    // Dismissed before parsing, so a JSON error still clears the dialog.
                    if (Buffer_CircleDialog.isProgressShowing()){
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject object=new JSONObject(content);
                    String code=object.optString("code");
                    String message=object.optString("message");
                    // A code of "0" means success; any other code, including a missing one
                    // (optString gives ""), shows the server's message.
                    if (code.equals("0")){
                        String data=object.optString("data");
                        if (data!=null){
                            // fastjson maps the data object onto the bean, which fillOrderInfo
                            // then displays.
                            orderBean= JSON.parseObject(data, GalraNixOrderBean.class);
                            fillOrderInfo(orderBean);
                        }else {
                            ToastUtils.showShortToast(GalraNixCancelOrderDetail.this,message);
                        }

                    }else {
                        ToastUtils.showShortToast(GalraNixCancelOrderDetail.this,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                if (Buffer_CircleDialog.isProgressShowing()){
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(GalraNixCancelOrderDetail.this,error);
            }


        });

    }
    @Override
    protected void initView() {
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        orderNoView = (TextView) findViewById(R.id.tv_order_no);
        orderTimeView = (TextView) findViewById(R.id.tv_order_time);
        orderContentView = (TextView) findViewById(R.id.tv_order_content);
        receivePhoneView = (TextView) findViewById(R.id.tv_recieve_phone);
        shopNameView = (TextView) findViewById(R.id.tv_shop_name);
        shopPhoneView = (TextView) findViewById(R.id.tv_shop_phone);
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        callUserButton = (ImageView) findViewById(R.id.img_call_user);
        callShopButton = (ImageView) findViewById(R.id.img_call_shop);
        tipImage = (ImageView) findViewById(R.id.img_tip);
    }
    @Override
    protected void listener() {
        moreLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        callShopButton.setOnClickListener(this);
        callUserButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_more:
                showMoreMenu();
                // Switches the arrow to the "above" image while the menu opens;
                // onWindowFocusChanged switches it back when the popup is gone.
                tipImage.setImageResource(R.drawable.orderdetail_more_above);
                break;
            case R.id.img_call_shop:
                // Taps before the details have loaded are ignored.
                if (orderBean != null) {
                    callPhone(orderBean.provider_mobile);
                }
                break;
            case R.id.img_call_user:
                if (orderBean != null) {
                    callPhone(orderBean.receiver_mobile);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the progress dialog from staying up after the screen leaves the foreground.
        if (Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // If granted, callPhone runs again with the saved number and now passes the
                // permission check; if denied, a toast asks the user to enable the call permission
                // in settings.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(callNumber);
                } else {
                    ToastUtils.showShortToast(this, "请到设置中开启通话权限");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.PrefsHelper.putBoolean("",true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The popup opening or closing changes window focus, so the arrow image here follows
        // whether the menu is currently showing.
        if (morePopup!=null&&morePopup.isShowing()){
            tipImage.setImageResource(R.drawable.orderdetail_more_above);
        }else {
            tipImage.setImageResource(R.drawable.orderdetail_more_below);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void fillOrderInfo(GalraNixOrderBean order) {
        orderNoView.setText(order.order_no);
        orderTimeView.setText(order.service_time);
        // The server can send the literal text "null" for content; it is shown as blank.
        if (order.content.equals("null")){
            orderContentView.setText("");
        }else {
            orderContentView.setText(order.content);
        }
        receivePhoneView.setText(order.receiver_mobile);
        shopNameView.setText(order.provider_name);
        shopPhoneView.setText(order.provider_mobile);
    }
}
