/*
 * Shows a published order, identified by the "orderid" intent extra, and lets the user call the
 * service line or cancel the order. On startup the ErrandOrderPresenter fetches the task; showTask
 * fills in the order number and publish time and closes the progress spinner. The "more" button
 * opens a two-item popup: item 0 calls the "service_tel" number from preferences, and item 1 opens
 * a confirmation dialog whose cancel text asks CancelOrderPresenter to cancel the order. A
 * successful cancel shows a toast, posts event 2016 on EventBus and closes the screen. Phone calls
 * need CALL_PHONE permission, so the number is kept in a field until the permission result
 * arrives.
 */
package com.dalvera.user.activity.GalraNix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.BizCancelDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.TitlePopupWindow;
import com.dalvera.user.getui.GeTuiListenerHolder;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.mvp.view.ErrandOrderView;
import com.dalvera.user.mvp.view.OrderDetailView2;
import com.dalvera.user.utils.DensityUtils2;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.AppUtils.PrefsHelper;
import com.dalvera.user.utils.TextIconItem;
import com.dalvera.user.utils.ToastUtils;
import com.igexin.sdk.message.GTTransmitMessage;

import app.presenter.CancelOrderPresenter;
import app.presenter.ErrandOrderPresenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class GalraNixPublish extends BaseStatusBarActivity implements View.OnClickListener, ErrandOrderView, TransmitMessageListener,OrderDetailView2 {

    /**
     * Created in initView and used by initData, so initView has to run before initData or
     * fetchUserTask would hit a null presenter.
     */
    private ErrandOrderPresenter presenter;
    private GeTuiListenerHolder pushManager;
    private TextView orderNoText,orderTimeText,orderContentText,receivePhoneText,receiveAddressText,
                shopNameText,shopPhoneText;
    private LinearLayout moreLayout;
    /**
     * orderId is used both to fetch the task and to cancel it. phone holds the number being
     * dialled, so the call can be retried once the CALL_PHONE permission result comes back.
     */
    private String orderId,phone;
    private ImageView callUserImage,callShopImage,tipImage;
    /**
     * Stays null until the first showMoreMenu call and is reused afterwards; onWindowFocusChanged
     * checks for null before asking whether it is showing.
     */
    private TitlePopupWindow morePopup;
    private RelativeLayout backLayout;
    /**
     * Created the first time the popup's cancel item is chosen and reused after that; onClick
     * relies on it existing when its tv_cancel or tv_confirm texts are tapped.
     */
    private BizCancelDialog distributionDialog;
    private CancelOrderPresenter cancelPresenter;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_biz_send_publish;
    }

    @Override
    protected void initData() {
        orderId = getIntent().getStringExtra("orderid");
        // This spinner is closed by showTask when the task arrives, whether or not the body
        // parses.
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        presenter.fetchUserTask(orderId);
        // The cancel presenter is only needed once the user confirms a cancel, so creating it
        // after the fetch starts is enough.
        cancelPresenter = new CancelOrderPresenter(this);
    }

    @Override
    protected void initView() {
        presenter = new ErrandOrderPresenter(this);
        pushManager = new GeTuiListenerHolder(this);
        orderNoText = findViewById(R.id.tv_order_no);
        orderTimeText = findViewById(R.id.tv_order_time);
        orderContentText = findViewById(R.id.tv_order_content);
        receivePhoneText = findViewById(R.id.tv_recieve_phone);
        receiveAddressText= findViewById(R.id.tv_recieve_address);
        shopNameText = findViewById(R.id.tv_shop_name);
        shopPhoneText = findViewById(R.id.tv_shop_phone);
        moreLayout = findViewById(R.id.ll_more);
        callUserImage = findViewById(R.id.img_call_user);
        callShopImage = findViewById(R.id.img_call_shop);
        backLayout = findViewById(R.id.btn_back);
        tipImage = findViewById(R.id.img_tip);
        moreLayout = findViewById(R.id.ll_more);
    }

    @Override
    protected void listener() {
        backLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        callUserImage.setOnClickListener(this);
        callShopImage.setOnClickListener(this);
        tipImage.setOnClickListener(this);
    }

    @Override
    public void showTaskInfo(JSONObject response) {}

    /**
     * Receives the raw task body, parses it with org.json and shows only "order_no" and
     * "publish_time"; other fields of the response are not used here.
     */
    @Override
    public void showTask(String responseText) {
        JSONObject responseJson = null;
        try {
            // The spinner is dismissed before parsing so it also goes away when the body is not
            // valid JSON, in which case the method returns and leaves the text fields unchanged.
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            responseJson = new JSONObject(responseText);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // optString returns a default for a missing key instead of throwing, so an incomplete
        // response still fills both fields without an exception.
        orderNoText.setText(responseJson.optString("order_no"));
        orderTimeText.setText(responseJson.optString("publish_time"));
    }

    @Override
    public void onFeeAdded(JSONObject responseJson) {

    }

    @Override
    public void onConfirmSuccess(String message) {

    }

    @Override
    public void onCancelFlowSuccess(String message) {

    }

    /**
     * Runs after cancelOrder from onClick succeeds: it closes the spinner shown there, shows the
     * server message, notifies EventBus subscribers with code 2016 and then finishes this screen.
     */
    @Override
    public void onCancelSuccess(String message) {
        if (Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this,message);
        EventBus.getDefault().post(new MessageEvent(2016));
        finish();
    }

    @Override
    public void onAgreeSuccess(String message) {

    }

    @Override
    public void showErrorToast(String error) {

    }

    /**
     * Handles the screen's own buttons and the two text views of the cancel dialog, which
     * showMoreMenu points at this listener.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_more:
                // The arrow is switched to the "above" image before the popup opens;
                // onWindowFocusChanged switches it back after the popup closes.
                tipImage.setImageResource(R.drawable.orderdetail_more_above);
                showMoreMenu();
                break;
            // Tapping the dialog's cancel text is the step that actually cancels: it closes the
            // dialog, shows a blocking spinner and sends the cancel request, and the result lands
            // in onCancelSuccess.
            case R.id.tv_cancel:
                distributionDialog.dismissDialog();
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                cancelPresenter.cancelOrder(orderId);
                break;
            // The confirm text only closes the dialog and leaves the order as it is.
            case R.id.tv_confirm:
                distributionDialog.dismissDialog();
                break;
        }
    }

    @Override
    public void onTransmitMessage(GTTransmitMessage message) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the push listener holder so it no longer receives messages
        // after it is destroyed.
        GeTuiListenerHolder.clearListener(this);
    }

    //拨打电话
    private void callPhone(String phone){
        // Empty or null numbers are ignored, so nothing is dialled and no permission is requested.
        if (TextUtils.isEmpty(phone))
            return;
        // Kept in a field because the permission result arrives later in a separate callback that
        // has no other way to get the number.
        this.phone = phone;
        if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);  //直接拨打电话
            intent.setData(Uri.parse("" + this.phone));  //设置拨打的号码
            startActivity(intent);
        } else {
            this.phone = phone;
            // Request code 0 must match the case in onRequestPermissionsResult, which retries the
            // call.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
        }
    }

    /**
     * Continues a call that was blocked by the permission check in callPhone, using the number
     * saved in the phone field.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // grantResults can be empty when the permission request is interrupted, so the
                // length is checked before reading its first element.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calling callPhone again now takes the hasPermission branch and starts
                    // ACTION_CALL directly.
                    callPhone(phone);
                } else {
                    ToastUtils.showShortToast(this, "请到设置中开启通话权限");
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // When the popup closes, focus returns to the window, so this keeps the arrow image in
        // step with whether the popup is visible.
        if (morePopup != null && morePopup.isShowing()) {
            tipImage.setImageResource(R.drawable.orderdetail_more_above);
        } else {
            tipImage.setImageResource(R.drawable.orderdetail_more_below);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Builds the popup and its two items on first use, then attaches a renderer and a click
     * listener and anchors the popup under the "more" layout.
     */
    private void showMoreMenu() {
        if (morePopup == null) {
            morePopup = new TitlePopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopup.addItem(new TextIconItem(this,"",
                    R.drawable.orderdetail_customer_earphone));
            morePopup.addItem(new TextIconItem(this,"",
                    R.drawable.orderdetail_cancel_cross));
        }
        // The renderer and click listener are set again on every call, while the items are added
        // only once, so the popup never gets duplicate entries.
        morePopup.setItemRenderer(new TitlePopupWindow.ItemRenderer() {
            @Override
            public View render(int position, View convertView, ViewGroup parent, ArrayList<TextIconItem> items) {
                TextView item;
                // Row views are reused when the popup passes back a convertView; only the text and
                // icon are set on each call.
                if (convertView == null) {
                    item = new TextView(GalraNixPublish.this);
                    item.setTextColor(getResources().getColor(R.color.gray60));
                    item.setTextSize(14);
                    item.setGravity(Gravity.CENTER);
                    // Left padding is 3 dp converted to pixels, while the top and bottom values of
                    // 20 are raw pixels.
                    item.setPadding(DensityUtils2.dp2px(GalraNixPublish.this, 3), 20, 0, 20);
                    item.setSingleLine(true);
                } else {
                    item = (TextView) convertView;
                }
                TextIconItem data = items.get(position);
                item.setText(data.text);
                item.setCompoundDrawablePadding(DensityUtils2.dp2px(GalraNixPublish.this, 3));
                item.setCompoundDrawablesWithIntrinsicBounds(data.icon, null, null, null);
                return item;
            }
        });
        morePopup.showAt(moreLayout);
        morePopup.setItemClickListener(new TitlePopupWindow.ItemClickListener() {
            @Override
            public void onItemClick(TextIconItem textIconItem, int position) {
                Intent intent = new Intent();
                // Positions follow the order the items were added: 0 is the earphone item and 1 is
                // the cross item.
                if (position == 0) {
                    callPhone(PrefsHelper.getString("service_tel",""));
                } else if (position == 1){
                    if (distributionDialog == null) {
                        distributionDialog = new BizCancelDialog(GalraNixPublish.this, false);
                    }
                    // The dialog is shown first and its texts, colour and listeners are then set
                    // again each time, so a reused dialog always has the same content and
                    // handlers.
                    distributionDialog.showDialog();
                    distributionDialog.contentText.setText(getString(R.string.orderdetail_order_distribution));
                    distributionDialog.confirmText.setTextColor(getResources().getColor(R.color.top_color));
                    distributionDialog.confirmText.setText("");
                    distributionDialog.cancelText.setText("");
                    distributionDialog.cancelText.setOnClickListener(GalraNixPublish.this);
                    distributionDialog.confirmText.setOnClickListener(GalraNixPublish.this);
                }
            }
        });
    }
}
