/*
 * Tracks the shop search for the order whose id arrives as "orderid". It shows a searching layout
 * until an order update of type "2" or "3" fills the shop list, then switches to the list. While
 * firstLoad is true, each update schedules runnable, which calls initData again five seconds
 * later. Push messages from GeTuiListenerHolder are mapped to codes for messageHandler, which
 * reloads or shows dialogs. Leaving the screen through cancel, create or a dialog removes the
 * pending reload and often posts a MessageEvent on EventBus. A separate one-second tick cycles the
 * waiting tip text.
 */
package com.dalvera.user.activity.GalraNix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.adapter.ShopOrderAdapter;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.BizShopBean;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.SearShopchBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.SetOrderDialog;
import com.dalvera.user.customizedialog.UnfinishedOrderDialog;
import com.dalvera.user.customizeview.SearchShopView;
import com.dalvera.user.getui.GeTuiListenerHolder;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.mvp.view.BatchView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.SounceUtils;
import com.dalvera.user.utils.ToastUtils;
import com.igexin.sdk.message.GTTransmitMessage;

import app.presenter.BatchPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@Deprecated
public class SearchShopActivity extends BaseStatusBarActivity implements View.OnClickListener,
        BatchView, ShopOrderAdapter.ShopActionListener, TransmitMessageListener {

    private SearchShopView searchView;
    private RelativeLayout backButton;
    /**
     * Stays true until the first type "3" update fills the list. While true, each update schedules
     * another reload. Once false, the next type "3" update leaves the screen when
     * GalraNixMainActivity is open.
     */
    private boolean firstLoad = true;
    private RecyclerView recyclerView;
    private List<BizShopBean> shopList = new ArrayList<>();
    private String orderId;
    private ShopOrderAdapter shopAdapter;
    private BatchPresenter presenter;
    /**
     * The latest parsed update; onCreateOrder reads it, so it is null until the first
     * onOrderUpdate.
     */
    private SearShopchBean responseBean;
    private TextView tipView;
    private RelativeLayout searchLayout;
    private LinearLayout tipLayout;
    private TextView cancelButton;
    /**
     * Set by the cancel button and cleared by onCancelResponse and onFailure; it decides whether a
     * cancel response closes the screen or only resets the footer.
     */
    private boolean cancelPending = false;
    private TextView waitTipView;
    private SetOrderDialog confirmDialog;
    private UnfinishedOrderDialog waitDialog;
    /**
     * Kept so the number can be dialled once the call permission is granted.
     */
    private String phoneNumber;
    /**
     * Cycles through 1, 2 and 3 to pick the tip text for each tick.
     */
    private int tickCode = 1;
    /**
     * Written before a message code is sent, so that code 104's dialog reads the text that came
     * with the update or push.
     */
    private String dialogMessage;
    /**
     * handler and runnable form the reload loop; every exit path calls removeCallbacks so no
     * reload fires after the screen is gone.
     */
    Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            initData();
            AppUtils.LogUtils.log("");
        }
    };
    private SetOrderDialog platformCancelDialog;
    private GeTuiListenerHolder pushManager;

    @Override
    public void onCancelError(String message) {
        if(Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, message);
    }

    @Override
    public void onShopTipClick(int position) {
        // The check avoids opening a second progress dialog over one already showing.
        if(!Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        }
        presenter.loadBatchStatus(orderId);
    }

    @Override
    protected void initData() {
        presenter.loadBatchInfo(orderId);
    }

    @Override
    protected void initView() {
        // Registers this activity for push messages; onDestroy clears the registration.
        pushManager = new GeTuiListenerHolder(this);
        waitDialog = new UnfinishedOrderDialog(this, false);
        presenter = new BatchPresenter(this);
        new SounceUtils(this);
        waitTipView = (TextView) findViewById(R.id.tv_wait_tip);
        tipView = (TextView) findViewById(R.id.tv_tip);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        confirmDialog = new SetOrderDialog( this, true);
        confirmDialog.confirmButton.setTextColor(this.getResources().getColor(R.color.top_color));
        confirmDialog.confirmButton.setOnClickListener(this);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        searchView = (SearchShopView) findViewById(R.id.search_view);
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        orderId = getIntent().getStringExtra("orderid");
        shopAdapter = new ShopOrderAdapter(this, shopList);
        recyclerView.setAdapter(shopAdapter);
        shopAdapter.setActionListener(this);
        // The tick loop starts here and reposts itself every second until onDestroy removes it.
        tickHandler.postDelayed(tickTask, 1000);
    }

    @Override
    protected void listener() {
        cancelButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        waitDialog.cancelText.setOnClickListener(this);
        waitDialog.confirmText.setOnClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_search_shop;
    }

    @Override
    public void onCancelResponse(JSONObject object) {
        if(Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
        // Without a pending cancel the response only refreshes the footer tip; with one, the
        // screen shows a toast and closes.
        if(!cancelPending){
            shopAdapter.resetFooterTip();
        }else{
            ToastUtils.showShortToast(this, "");
            finish();
        }
        // Cleared in both cases so the next response is not treated as a cancel.
        cancelPending = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.order_confirm:
                confirmDialog.dismissDialog();
                if(null != handler && runnable != null){
                    handler.removeCallbacks(runnable);
                }
                finish();
                break;
            case R.id.tv_cancel:
                // The flag must be set before the status request so that onCancelResponse knows
                // this request came from the cancel button.
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                cancelPending = true;
                presenter.loadBatchStatus(orderId);
                break;
            case R.id.tv_cancel_dialog:
                // Does nothing unless GalraNixMainActivity is open; then it stops the reload,
                // posts code 2018 and closes.
                if(App.helper.hasActivity(GalraNixMainActivity.class)){
                    if(null != handler && runnable != null){
                        handler.removeCallbacks(runnable);
                    }
                    EventBus.getDefault().post(new MessageEvent(2018));
                    finish();
                }
                break;
            case R.id.tv_confirm_dialog:
                if(null != handler && runnable != null){
                    handler.removeCallbacks(runnable);
                }
                // The reload is stopped first in both branches; without GalraNixMainActivity open,
                // that activity is started and this one stays.
                if(App.helper.hasActivity(GalraNixMainActivity.class)){
                    EventBus.getDefault().post(new MessageEvent(2026));
                    finish();
                }else{
                    Intent galraNixMain = new Intent(this, GalraNixMainActivity.class);
                    startActivity(galraNixMain);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown dismisses the progress dialog, posts code 2017, stops the reload and tick loops
        // and drops the push listener, so no callback touches the destroyed activity.
        if(Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
        EventBus.getDefault().post(new MessageEvent(2017));
        if(null != handler && runnable != null){
            handler.removeCallbacks(runnable);
        }
        tickHandler.removeCallbacks(tickTask);
        GeTuiListenerHolder.clearListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /*CALL_PHONE权限*/
        switch (requestCode) {
            // Request code 0 matches the request made in onCallShop; on a grant the stored
            // phoneNumber is dialled again.
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCallShop(this.phoneNumber);
                } else {
                    ToastUtils.showShortToast(this, "请到设置中开启通话权限");
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
        // Stores true under a preference key on every resume.
        AppUtils.PrefsHelper.putBoolean("", true);
    }

    @Override
    public void onOrderUpdate(JSONObject object) {
        if(Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
        responseBean = JSON.parseObject(object.toString(),SearShopchBean.class);
        // A "deal_notify" cancel type shows the platform-cancel dialog through code 104 with a
        // fixed message; the empty check avoids calling equals on null.
        if(!TextUtils.isEmpty(responseBean.cancel_type)&&responseBean.cancel_type.equals("deal_notify")){
            dialogMessage = "平台已经把您接的商家版订单取消了，请注意查看!";
            messageHandler.sendEmptyMessage(104);
        }
        if(firstLoad){
            if(null != handler && runnable != null){
                handler.postDelayed(runnable, 5000);
            }
        }
        // When robbed_num is 0, the tip shows the provider_num count.
        if(responseBean.robbed_num == 0){
            tipView.setText(""+responseBean.provider_num);
        }
        // Trace: a type "2" update replaces the list and keeps polling. A first type "3" update
        // also fills the list but sets firstLoad false, so no further reload is scheduled. A later
        // type "3", such as one triggered by a push reload, posts 2018 and closes when
        // GalraNixMainActivity is open.
        if(responseBean.type.equals("3")){
            if(firstLoad) {
                shopList.clear();
                List<BizShopBean> beanList = JSON.parseArray(object.optString("list"), BizShopBean.class);
                shopList.addAll(beanList);
                // The footer gets tmp_qty as text, the order total and whether to show the cancel
                // button.
                shopAdapter.setShopInfo("" + responseBean.tmp_qty, responseBean.order_total_qty, responseBean.show_cancel_btn);
                shopAdapter.notifyDataSetChanged();
                searchLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                firstLoad = false;
            }else{
                if(null != handler && runnable != null){
                    handler.removeCallbacks(runnable);
                }
                if(App.helper.hasActivity(GalraNixMainActivity.class)){
                    EventBus.getDefault().post(new MessageEvent(2018));
                    finish();
                }
            }
        }else if(responseBean.type.equals("2")){
            shopList.clear();
            List<BizShopBean> beanList = JSON.parseArray(object.optString("list"), BizShopBean.class);
            shopList.addAll(beanList);
            shopAdapter.setShopInfo("" + responseBean.tmp_qty, responseBean.order_total_qty, responseBean.show_cancel_btn);
            shopAdapter.notifyDataSetChanged();
            searchLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCallShop(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        this.phoneNumber = phone;
        /*检查CALL_PHONE权限*/
        if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL");
            intent.setData(Uri.parse(""+phone));
            startActivity(intent);
        } else {
            this.phoneNumber = phone;
            // The result comes back in onRequestPermissionsResult under request code 0.
            ActivityCompat.requestPermissions(this, new String[]{},
                    0);
        }
    }

    @Override
    public void onCreateOrder() {
        // With tmp_qty 5 and order_total_qty 3, needCount is 2, so the wait dialog shows 2. With
        // both at 3 it is 0, and the screen stops reloading, posts 2026 and closes. Calling this
        // before the first update fails because responseBean is null.
        int needCount = responseBean.tmp_qty - responseBean.order_total_qty;
        if(needCount > 0){
            waitDialog.show();
            waitDialog.contentText.setText(""+needCount+"");
        }else{
            if(null != handler && runnable != null){
                handler.removeCallbacks(runnable);
            }
            EventBus.getDefault().post(new MessageEvent(2026));
            finish();
        }
    }

    @Override
    public void onFailure(String message) {
        if(Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
        // Clearing the flag stops a later cancel response from closing the screen after a failed
        // request.
        cancelPending = false;
        ToastUtils.showShortToast(this, message);
    }
    @Override
    public void onTransmitMessage(GTTransmitMessage message) {
        byte[] payload = message.getPayload();
        if (payload != null) {
            // The payload is decoded with the platform default charset as a JSON object. Its "url"
            // field selects the action and "inform_content" holds the message text.
            String data = new String(payload);
            try {
                JSONObject obj = new JSONObject(data);
                obj.optString("");
                String type = obj.optString("url");
                dialogMessage = obj.optString("inform_content");
                // Worker accept reloads through code 101, auto cancel and platform cancel show
                // dialogs through 100 and 104, and worker input posts through 102. Worker cancel
                // only shows a toast, and any other type is ignored.
                if(type.equals("biz.send.tmp.worker.accept")){
                    messageHandler.sendEmptyMessage(101);
                }else if(type.equals("biz.send.tmp.worker.cancel")){
                    ToastUtils.showShortToast(this, obj.optString("inform_content"));
                }else if(type.equals("biz.send.auto.cancel")){
                    messageHandler.sendEmptyMessage(100);
                }else if(type.equals("biz.send.tmp.worker.input")){
                    messageHandler.sendEmptyMessage(102);
                }else if(type.equals("biz.send.tmp.platform.cancel")){
                    messageHandler.sendEmptyMessage(104);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so handleMessage can touch views.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    confirmDialog.showDialog();
                    confirmDialog.topText1.setText("您的订单暂无人接单\n系统已自动取消");
                    break;
                case 101:
                    initData();
                    break;
                case 102:
                    EventBus.getDefault().post(new MessageEvent(2031));
                    break;
                case 104:
                    // Created once on first use and reused afterwards; its confirm click is
                    // handled in onClick.
                    if(null == platformCancelDialog){
                        platformCancelDialog = new SetOrderDialog(SearchShopActivity.this, false);
                    }
                    platformCancelDialog.showDialog();
                    platformCancelDialog.confirmButton.setText("");
                    platformCancelDialog.topText1.setText(dialogMessage);
                    platformCancelDialog.confirmButton.setOnClickListener(SearchShopActivity.this);
                    break;
            }
        }
    };

    Handler tickHandler = new Handler();
    Runnable tickTask = new Runnable() {
        public void run() {
            // The loop stops rescheduling if the tip view was never found.
            if(waitTipView == null) {
                return;
            }
            if(tickCode == 1){
                waitTipView.setText("");
                tickCode ++;
            }else if(tickCode == 2){
                waitTipView.setText("");
                tickCode ++;
            }else{
                waitTipView.setText("");
                tickCode = 1;
            }
            // Reposting itself keeps the tip changing every second until onDestroy removes the
            // task.
            tickHandler.postDelayed(this, 1000);
        }
    };

}
