/*
 * Shows the user's orders in five tabs (published, ongoing, finished, cancelled, awaiting
 * payment), each backed by a fragment that is created the first time its tab is chosen and later
 * only hidden or shown inside R.id.content. selectTab is the single switch point: it hides the
 * previous tab's fragment, highlights the new tab's underline and label, and adds or shows the new
 * fragment in one transaction. The tab is chosen by tab clicks, by intent extras at start and in
 * onNewIntent, and by EventBus MessageEvents whose state codes refresh some lists and sometimes
 * switch tabs. Push payloads are parsed as JSON in onTransmitMessage and posted to a Handler,
 * which refreshes lists according to the "glx" field. The field currentTab links selectTab and
 * hideTabFragment, so it must always name the fragment that is currently visible.
 */
package com.dalvera.user.activity.trucks.trucksOrder;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvera.user.R;
import com.dalvera.user.activity.trucks.TrucksHomeActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.getui.GeTuiListenerHolder;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.SounceUtils;
import com.igexin.sdk.message.GTTransmitMessage;

import app.order.readypay.ReadyPayFragment;
import app.order.readypay.UserOrderListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TrucksOrderIndexActivity extends BaseActivity implements View.OnClickListener, TransmitMessageListener {
    private RelativeLayout backButton;
    /**
     * Holds an index from 0 to 4. It starts at 0 to match the first selectTab(0) call, so that
     * call has nothing to hide.
     */
    private int currentTab = 0;//当前显示的Tab页
    private FragmentManager fragmentManager;
    private String nickname;
    private String userKey;
    private String pendingOrderType = "";//未完成订单的订单类型（用于处理跳转到相应的订单）
    /**
     * Each tab fragment stays null until its tab is first selected, which is why the refresh paths
     * check for null before calling them.
     */
    private UserOrderListFragment publishFragment;
    private ImageView placeOrderButton;

    private ImageView payLine;
    private ImageView issueLine;
    private ImageView inHandLine;
    private ImageView finishLine;
    private ImageView cancelLine;
    private TextView issueText, inHandText, cancelText, finishText, payText;
    private UserOrderListFragment ongoingFragment;
    private UserOrderListFragment cancelFragment;
    private UserOrderListFragment finishedFragment;
    private ReadyPayFragment waitPayFragment;
    private SharedPreferences prefs;

    @Override
    protected int getLayoutID() {
        return R.layout.trucks_order_index;
    }

    @Override
    protected void initData() {
        new SounceUtils(TrucksOrderIndexActivity.this);
        fragmentManager = getSupportFragmentManager();
        new GeTuiListenerHolder(this);
        // userKey defaults to "" and nickname to the text "null". Both are passed to each
        // UserOrderListFragment only when it is created, so later preference changes do not reach
        // fragments that already exist.
        prefs = getSharedPreferences("user", MODE_PRIVATE);
        userKey = prefs.getString("key", "");
        prefs.getString("id", "null");
        nickname = prefs.getString("nickname", "null");
        // Tab 0 is always built first. An "unfinished_order" extra of "ongoing" then runs
        // selectTab(1), whose transaction hides the publish fragment and adds the ongoing one.
        selectTab(0);
        pendingOrderType = getIntent().getStringExtra("unfinished_order");
        if (pendingOrderType != null && !pendingOrderType.equals("")) {
            if (pendingOrderType.equals("pubilish"))
                selectTab(0);
            else if (pendingOrderType.equals("ongoing"))
                selectTab(1);
            else if (pendingOrderType.equals("finished"))
                selectTab(2);
        }
        // EventBus throws if a subscriber registers twice, so registration is skipped when the
        // activity is already registered.
        if (!EventBus.getDefault().isRegistered(TrucksOrderIndexActivity.this)) {
            EventBus.getDefault().register(TrucksOrderIndexActivity.this);
        }
        // Checked after "unfinished_order", so when both extras are present the awaiting-payment
        // tab is the one left showing.
        String wait_pay = getIntent().getStringExtra("WaitPay");
        if (wait_pay != null && wait_pay.equals("wait_pay"))
            selectTab(4);
    }

    @Override
    protected void initView() {

        backButton = findViewById(R.id.btn_back);
        issueText = findViewById(R.id.txt_issue);
        inHandText = findViewById(R.id.txt_haveinhand);
        cancelText = findViewById(R.id.txt_cancel);
        finishText = findViewById(R.id.txt_finish);
        payText = findViewById(R.id.txt_pay);
        payLine = findViewById(R.id.iv_uline0);
        issueLine = findViewById(R.id.iv_uline1);
        inHandLine = findViewById(R.id.iv_uline2);
        finishLine = findViewById(R.id.iv_uline3);
        cancelLine = findViewById(R.id.iv_uline4);
        // selectTab writes to these views, so they must be looked up before initData calls
        // selectTab.
        placeOrderButton = findViewById(R.id.biz_xiadan);
    }

    @Override
    protected void listener() {
        backButton.setOnClickListener(this);
        issueText.setOnClickListener(this);
        inHandText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        finishText.setOnClickListener(this);
        payText.setOnClickListener(this);
        // The method reference sends clicks to the same onClick, where the R.id.biz_xiadan case
        // opens TrucksHomeActivity.
        placeOrderButton.setOnClickListener(this::onClick);//跳转到发单页面
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    public void onClick(View v) {
        // The tab indices are the same numbers passed to UserOrderListFragment.newInstance:
        // finished is 2, cancelled is 3 and awaiting payment is 4.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();  //返回上一页
                break;
            case R.id.txt_issue:
                selectTab(0);  //订单管理-发布页
                break;
            case R.id.txt_haveinhand:
                selectTab(1);  //订单管理-进行中
                break;
            case R.id.txt_cancel:
                selectTab(3); //订单管理-已取消
                break;
            case R.id.txt_finish:
                selectTab(2); //订单管理-已完成
                break;
            case R.id.txt_pay:
                selectTab(4); //订单管理-待支付
                break;
            case R.id.biz_xiadan:
                startActivity(new Intent(this, TrucksHomeActivity.class));//管理-发单
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity from App.helper and drops its EventBus subscription, so no later
        // event reaches a destroyed activity's fragments.
        App.helper.removeActivity(TrucksOrderIndexActivity.this);
        EventBus.getDefault().unregister(TrucksOrderIndexActivity.this);//解除注册
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the fragment calls and selectTab
     * below run there whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        // Code 1001 removes one row, 2012 refreshes four lists, 2011 refreshes ongoing and
        // finished, 2034, 2019 and 2016 refresh and then switch tab, and any other code is
        // ignored.
        int stateCode = event.getStateCode();
        switch (stateCode) {
            case 1001:
                // This local shadows the field and comes from the event, not from the activity's
                // state. For example, message1 = 3 with message2 = 5 calls
                // cancelFragment.removeItem(5), while any other message1 removes from the finished
                // list.
                int currentTab = (int) event.getMessage1();
                int position = (int) event.getMessage2();
                if (currentTab == 3) {
                    cancelFragment.removeItem(position);
                } else {
                    finishedFragment.removeItem(position);
                }
                break;
            case 2012:
                if (publishFragment != null)
                    publishFragment.refresh();
                if (ongoingFragment != null)
                    ongoingFragment.refresh();
                if (cancelFragment != null)
                    cancelFragment.refresh();
                if (finishedFragment != null)
                    finishedFragment.refresh();
                break;
            case 2011:
                if (ongoingFragment != null)
                    ongoingFragment.refresh();
                if (finishedFragment != null)
                    finishedFragment.refresh();
                break;
            case 2034:
                if (publishFragment != null)
                    publishFragment.refresh();
                if (ongoingFragment != null)
                    ongoingFragment.refresh();
                selectTab(1);
                break;
            case 2019:
                if (waitPayFragment != null)
                    waitPayFragment.refresh();
                selectTab(4);
                break;
            case 2016:
                if (publishFragment != null)
                    publishFragment.refresh();
                selectTab(0);
                break;
        }
    }

    /**
     * Tab选中
     *
     * @param newTab 需要处于选中状态的Tab的下标 ：0~4
     */
    public void selectTab(final int newTab) {
        // The chosen index is saved under "current_tab" on every call, before the transaction is
        // built.
        AppUtils.PrefsHelper.putInt("current_tab", newTab);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        hideTabFragment(ft, currentTab, newTab);
        // Updated before the switch so that the next call hides the fragment chosen now.
        currentTab = newTab;
        // Each case makes only its own underline VISIBLE and its label top_color, and sets the
        // rest to INVISIBLE and gray60. An index outside 0 to 4 matches no case: the old fragment
        // is still hidden and currentTab takes that value, so no fragment is shown.
        switch (newTab) {
            case 0:
                payLine.setVisibility(View.INVISIBLE);
                issueLine.setVisibility(View.VISIBLE);
                inHandLine.setVisibility(View.INVISIBLE);
                finishLine.setVisibility(View.INVISIBLE);
                cancelLine.setVisibility(View.INVISIBLE);
                payText.setTextColor(getResources().getColor(R.color.gray60));
                issueText.setTextColor(getResources().getColor(R.color.top_color));
                inHandText.setTextColor(getResources().getColor(R.color.gray60));
                finishText.setTextColor(getResources().getColor(R.color.gray60));
                cancelText.setTextColor(getResources().getColor(R.color.gray60));
                // The first visit adds the fragment and later visits only show it, so its list
                // state lasts across tab switches.
                if (publishFragment == null) {
                    publishFragment = UserOrderListFragment.newInstance(0, nickname, userKey);
                    ft.add(R.id.content, publishFragment);
                } else {
                    ft.show(publishFragment);
                }
                break;
            case 1:
                payLine.setVisibility(View.INVISIBLE);
                issueLine.setVisibility(View.INVISIBLE);
                inHandLine.setVisibility(View.VISIBLE);
                finishLine.setVisibility(View.INVISIBLE);
                cancelLine.setVisibility(View.INVISIBLE);
                payText.setTextColor(getResources().getColor(R.color.gray60));
                issueText.setTextColor(getResources().getColor(R.color.gray60));
                inHandText.setTextColor(getResources().getColor(R.color.top_color));
                finishText.setTextColor(getResources().getColor(R.color.gray60));
                cancelText.setTextColor(getResources().getColor(R.color.gray60));
                if (ongoingFragment == null) {
                    ongoingFragment = UserOrderListFragment.newInstance(1, nickname, userKey);
                    ft.add(R.id.content, ongoingFragment);
                } else {
                    ft.show(ongoingFragment);
                }
                break;
            case 2:
                payLine.setVisibility(View.INVISIBLE);
                issueLine.setVisibility(View.INVISIBLE);
                inHandLine.setVisibility(View.INVISIBLE);
                finishLine.setVisibility(View.VISIBLE);
                cancelLine.setVisibility(View.INVISIBLE);
                payText.setTextColor(getResources().getColor(R.color.gray60));
                issueText.setTextColor(getResources().getColor(R.color.gray60));
                inHandText.setTextColor(getResources().getColor(R.color.gray60));
                finishText.setTextColor(getResources().getColor(R.color.top_color));
                cancelText.setTextColor(getResources().getColor(R.color.gray60));
                if (finishedFragment == null) {
                    finishedFragment = UserOrderListFragment.newInstance(2, nickname, userKey);
                    ft.add(R.id.content, finishedFragment);
                } else {
                    ft.show(finishedFragment);
                }
                break;
            case 3:
                payLine.setVisibility(View.INVISIBLE);
                issueLine.setVisibility(View.INVISIBLE);
                inHandLine.setVisibility(View.INVISIBLE);
                finishLine.setVisibility(View.INVISIBLE);
                cancelLine.setVisibility(View.VISIBLE);
                payText.setTextColor(getResources().getColor(R.color.gray60));
                issueText.setTextColor(getResources().getColor(R.color.gray60));
                inHandText.setTextColor(getResources().getColor(R.color.gray60));
                finishText.setTextColor(getResources().getColor(R.color.gray60));
                cancelText.setTextColor(getResources().getColor(R.color.top_color));
                if (cancelFragment == null) {
                    cancelFragment = UserOrderListFragment.newInstance(3, nickname, userKey);
                    ft.add(R.id.content, cancelFragment);
                } else {
                    ft.show(cancelFragment);
                }
                break;
            case 4:
                payLine.setVisibility(View.VISIBLE);
                issueLine.setVisibility(View.INVISIBLE);
                inHandLine.setVisibility(View.INVISIBLE);
                finishLine.setVisibility(View.INVISIBLE);
                cancelLine.setVisibility(View.INVISIBLE);
                payText.setTextColor(getResources().getColor(R.color.top_color));
                issueText.setTextColor(getResources().getColor(R.color.gray60));
                inHandText.setTextColor(getResources().getColor(R.color.gray60));
                finishText.setTextColor(getResources().getColor(R.color.gray60));
                cancelText.setTextColor(getResources().getColor(R.color.gray60));
                if (waitPayFragment == null) {
                    // Unlike the other tabs, this fragment receives no nickname or key.
                    waitPayFragment = ReadyPayFragment.newInstance();
                    ft.add(R.id.content, waitPayFragment);
                } else {
                    ft.show(waitPayFragment);
                }
                break;
        }
        // Allowing state loss lets the switch commit even after the activity's state is saved, for
        // example when onNewIntent or an event arrives while the activity is in the background.
        // Such a change can be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    /**
     * 隐藏当前Fragment
     *
     * @param ft     FragmentTransaction
     * @param oldTab 要隐藏的Fragment对应的Tab标签
     * @param newTab 要展示的Fragment对应的Tab标签
     */
    public void hideTabFragment(FragmentTransaction ft, int oldTab, int newTab) {
        // Selecting the tab that is already current hides nothing, so the fragment about to be
        // shown stays visible.
        if (oldTab == newTab)
            return;
        // Expects the fragment for oldTab to exist. This holds for 0 to 4 because selectTab sets
        // currentTab only in the same call that creates or shows that tab's fragment.
        switch (oldTab) {
            case 0:
                ft.hide(publishFragment);
                break;
            case 1:
                ft.hide(ongoingFragment);
                break;
            case 2:
                ft.hide(finishedFragment);
                break;
            case 3:
                ft.hide(cancelFragment);
                break;
            case 4:
                ft.hide(waitPayFragment);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the awaiting-payment extra is handled for a reused activity. "unfinished_order" is
        // read only in initData.
        String wait_pay = intent.getStringExtra("WaitPay");
        if (wait_pay != null && wait_pay.equals("wait_pay")) {
            Log.e("OrderIndexActivity", "wait_pay:" + wait_pay);
            selectTab(4);
        }
    }

    /**
     * Created without a Looper, the Handler uses the looper of the thread that builds the
     * activity. handleMessage therefore runs there, whichever thread calls onTransmitMessage.
     */
    private Handler messageHandler = new Handler() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void handleMessage(Message msg) {
            // The "glx" value maps to lists: "4" refreshes published, "2" and "6" refresh ongoing,
            // "3" refreshes published, ongoing and cancelled, and "5" refreshes ongoing and
            // finished. The checks are separate ifs, but one string can equal only one of them.
            switch (msg.what) {
                case 1995:
                    // Reads the payload carried by this Message. optString gives "" for a missing
                    // key, and then none of the branches match.
                    String glx = ((JSONObject) msg.obj).optString("glx");
                    if (glx.equals("4")) {
                        if (publishFragment != null) {
                            publishFragment.refresh();
                        }
                    }
                    if (glx.equals("2")) {
                        if (ongoingFragment != null) {
                            ongoingFragment.refresh();
                        }
                    }
                    if (glx.equals("3")) {
                        if (publishFragment != null) {
                            publishFragment.refresh();
                        }
                        if (ongoingFragment != null) {
                            ongoingFragment.refresh();
                        }
                        if (cancelFragment != null) {
                            cancelFragment.refresh();
                        }
                    }
                    if (glx.equals("5")) {
                        if (ongoingFragment != null) {
                            ongoingFragment.refresh();
                        }
                        if (finishedFragment != null) {
                            finishedFragment.refresh();
                        }
                    }
                    if (glx.equals("6")) {
                        if (ongoingFragment != null) {
                            ongoingFragment.refresh();
                        }
                    }
                    break;
            }
            // The base handleMessage is called for every message, including what codes other than
            // 1995.
            super.handleMessage(msg);
        }
    };
    /**
     * Holds the last payload that parsed, and is volatile so a value written on one thread is seen
     * on others.
     */
    private volatile JSONObject messageJson;

    @Override
    public void onTransmitMessage(GTTransmitMessage gtTransmitMessage) {
        // A null payload is ignored. Otherwise the bytes are decoded with the platform's default
        // charset before JSON parsing.
        byte[] payload = gtTransmitMessage.getPayload();
        if (payload != null) {
            String data = new String(payload);
            try {
                // The parsed object travels with message 1995, which the handler reads. If parsing
                // throws, no message is sent and the previous object is kept.
                JSONObject json = new JSONObject(data);
                messageJson = json;
                messageHandler.obtainMessage(1995, json).sendToTarget();
                json.optString("inform_content");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
