/*
 * Host screen for the same-city delivery section, with three bottom tabs held as fragments at list
 * indices 0, 1 and 2: an order list, order creation, and a personal page. initView gets the
 * FragmentManager and registers with EventBus, initData reuses fragments restored under tags tab0
 * to tab2 or creates new ones, and listener opens tab 1, so these three steps must run in that
 * order. EventBus events and push payloads both lead to refreshes of sub-lists held by the order
 * fragment, sometimes after it is rebuilt with another argument. Tab changes from clicks and
 * events also reset the three tab icons and the status bar colour.
 */
package com.dalvera.user.activity.GalraNix;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.getui.GeTuiListenerHolder;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.StatusBarUtils;
import com.igexin.sdk.message.GTTransmitMessage;

import app.galranix.status.GalraNixMineFragment;
import app.galranix.status.CreateGalraNixFragment;
import app.galranix.status.MyOrderFragment;

import java.util.ArrayList;
import java.util.List;

import lib.statusbar.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 同城送主界面
 */

@Deprecated
public class GalraNixMainActivity extends BaseStatusBarActivity implements View.OnClickListener, TransmitMessageListener {

    /**
     * Indexed by tab number. switchTab looks fragments up here, and slot 0 is replaced whenever
     * the order fragment is rebuilt.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private LinearLayout ll_bizsendorder, ll_create_order, ll_my_galranix;
    private ImageView img_order, img_create_order, img_mybizsend;
    /**
     * Index of the visible tab. It starts at 1, so the first switchTab(1) from listener sees from
     * equal to to and only adds the creation fragment.
     */
    private int currentTab = 1;

    /**
     * Kept equal to slot 0 of fragments. It holds the order tab, and most events and push
     * refreshes go through its sub-fragment fields, each null-checked before use.
     */
    private MyOrderFragment currentFragment;
    private CreateGalraNixFragment secondFragment;
    private GalraNixMineFragment thirdFragment;
    private GeTuiListenerHolder getuiManager;

    private RelativeLayout ll_root_view;



    /**
     * Drops the order fragment and builds a new one from the given argument, putting it in slot 0.
     * It isn't attached here; the following switchTab(0) sees it as not added and adds it under
     * tag tab0. For example, with tab 0 showing, from and to are both the new fragment, so the
     * same-fragment branch adds it after the old one was removed.
     */
    private void updateCurrentFragment(int currentTab) {
        if (currentFragment.isAdded()) {
            fragmentManager.beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        }
        currentFragment = MyOrderFragment.newInstance(currentTab);
        fragments.set(0, currentFragment);
    }

    /**
     * Clears the translucent flag and has the window draw the bar background so the colour takes
     * effect. The colour itself is set only on API 21 and above.
     */
    private void setStatusBarColor(int statusColor) {
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.setStatusBarColor(statusColor);
        }
    }


    @Override
    protected int getLayoutID() {
        return R.layout.activity_galranix_main;
    }

    @Override
    protected void initData() {
        // Uses fragmentManager, so initView must have run. After recreation, fragments restored by
        // tag are reused and hidden or shown so that only the creation tab is visible, matching
        // currentTab 1; otherwise new instances are made.
        currentFragment = (MyOrderFragment) fragmentManager.findFragmentByTag("tab0");
        if (currentFragment == null) {
            currentFragment = MyOrderFragment.newInstance(0);
        } else {
            fragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        secondFragment = (CreateGalraNixFragment) fragmentManager.findFragmentByTag("tab1");
        if (secondFragment == null) {
            secondFragment = CreateGalraNixFragment.newInstance();
        } else {
            fragmentManager.beginTransaction().show(secondFragment).commitAllowingStateLoss();
        }
        thirdFragment = (GalraNixMineFragment) fragmentManager.findFragmentByTag("tab2");
        if (thirdFragment == null) {
            thirdFragment = GalraNixMineFragment.newInstance();
        } else {
            fragmentManager.beginTransaction().hide(thirdFragment).commitAllowingStateLoss();
        }

        // Insertion order fixes the tab indices 0, 1 and 2 that switchTab and
        // updateCurrentFragment rely on.
        fragments.add(currentFragment);
        fragments.add(secondFragment);
        fragments.add(thirdFragment);
    }

    @Override
    protected void initView() {
        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        ll_root_view  = findViewById(R.id.ll_root_view);


        fragmentManager = getSupportFragmentManager();
        ll_bizsendorder = findViewById(R.id.ll_bizsendorder);
        ll_create_order = findViewById(R.id.ll_create_order);
        ll_my_galranix = findViewById(R.id.ll_my_galranix);
        img_order = findViewById(R.id.img_order);
        img_create_order = findViewById(R.id.img_create_order);
        img_mybizsend = findViewById(R.id.img_mybizsend);
    }

    /**
     * Builds one transaction that hides the visible fragment and shows the target, adding it under
     * tag "tab" plus the index the first time; these are the tags initData searches for after
     * recreation. Commit allows state loss, so a switch after state is saved doesn't throw. For
     * example, going from tab 1 to tab 2 for the first time hides the creation fragment and adds
     * the mine fragment as tab2.
     */
    public void switchTab(int index) {
        fragmentTransaction = fragmentManager.beginTransaction();
        Fragment from = fragments.get(currentTab);
        Fragment to = fragments.get(index);

        if (from != to) {

            if (!to.isAdded()) {
                fragmentTransaction.hide(from);
                fragmentTransaction.add(R.id.frag_ment, to, "tab" + index);
            } else {
                fragmentTransaction.hide(from);
                fragmentTransaction.show(to);
            }

        } else {
            // For the same fragment, only the first call adds it; later taps on the visible tab
            // commit an empty transaction.
            if (!to.isAdded()) {
                fragmentTransaction.add(R.id.frag_ment, to, "tab" + index);
                fragmentTransaction.show(to);
            }
        }

        fragmentTransaction.commitAllowingStateLoss();
        currentTab = index;
    }

    @Override
    protected void listener() {
        ll_bizsendorder.setOnClickListener(this);
        ll_create_order.setOnClickListener(this);
        ll_my_galranix.setOnClickListener(this);
        // Shows the creation tab first, which needs the fragments list already filled by initData.
        switchTab(1);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_bizsendorder:
                switchTab(0);
                updateStatusBar();

                img_order.setImageResource(R.drawable.tabbar_order_selected);
                img_create_order.setImageResource(R.drawable.tabbar_placeorder_normal);
                img_mybizsend.setImageResource(R.drawable.tabbar_personal_normal);
                break;


            case R.id.ll_create_order:
                switchTab(1);
                updateStatusBar();
                img_order.setImageResource(R.drawable.tabbar_order_normal);
                img_create_order.setImageResource(R.drawable.tabbar_placeorder_selected);
                img_mybizsend.setImageResource(R.drawable.tabbar_personal_normal);
                break;

            case R.id.ll_my_galranix:
                switchTab(2);
                // The mine tab uses a yellow status bar through setStatusBarColor. The other two
                // tabs go through updateStatusBar.
                setStatusBarColor(getResources().getColor(R.color.bg_yellow));
                img_order.setImageResource(R.drawable.tabbar_order_normal);
                img_create_order.setImageResource(R.drawable.tabbar_placeorder_normal);
                img_mybizsend.setImageResource(R.drawable.tabbar_personal_selected);
                break;

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration made in initView and clears the push listener holder
        // for this activity.
        EventBus.getDefault().unregister(this);
        GeTuiListenerHolder.clearListener(this);
    }


    /**
     * Receives MessageEvent on the main thread; the state code decides which order sub-lists to
     * refresh or which tab to bring forward.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        switch (event.getStateCode()) {
            case 2017://刷新数据
                if (currentFragment.allOrderFragment != null) {
                    currentFragment.allOrderFragment.refreshOrders();
                }
                break;


            case 2018://切换到订单页，刷新进行中
                // The order fragment is rebuilt with argument 1 before switching, and the icons
                // and status bar are set as if the order tab had been tapped.
                updateCurrentFragment(1);
                switchTab(0);
                updateStatusBar();
                img_order.setImageResource(R.drawable.tabbar_order_selected);
                img_create_order.setImageResource(R.drawable.tabbar_placeorder_normal);
                img_mybizsend.setImageResource(R.drawable.tabbar_personal_normal);
                if (currentFragment.inHandFragment != null) {
                    currentFragment.inHandFragment.refreshOrders();
                }
                break;

            case 2019://显示配送信息
                if (currentFragment.waitPayFragment == null) return;
                // message1 is cast to JSONObject and its arrive object is passed on. This case
                // checks only waitPayFragment before doing so.
                JSONObject object = (JSONObject) event.getMessage1();
                currentFragment.showDeliveryInfo(object.optJSONObject("arrive"));
                break;
            case 2020://刷新进行中和待付款
                if (currentFragment.inHandFragment != null) {
                    currentFragment.inHandFragment.refreshOrders();
                }
                if (currentFragment.waitPayFragment != null) {
                    currentFragment.waitPayFragment.refreshOrders();
                }
                break;
            case 2021://刷新进行中和已取消
                if (currentFragment.inHandFragment != null) {
                    currentFragment.inHandFragment.refreshOrders();
                }
                if (currentFragment.cancelFragment != null) {
                    currentFragment.cancelFragment.refreshOrders();
                }
                break;


            case 2023://刷新待付款和已完成
                if (currentFragment.waitPayFragment != null) {
                    // Delivery status is refreshed together with the wait-pay list, and only when
                    // that list exists.
                    currentFragment.refreshDeliveryStatus();
                    currentFragment.waitPayFragment.refreshOrders();
                }
                if (currentFragment.finishFragment != null) {
                    currentFragment.finishFragment.refreshOrders();
                }
                break;

            case 2024://切换到订单页，刷新进行中
                // Same as 2018, except the order fragment is rebuilt with argument 2.
                updateCurrentFragment(2);
                switchTab(0);
                updateStatusBar();
                img_order.setImageResource(R.drawable.tabbar_order_selected);
                img_create_order.setImageResource(R.drawable.tabbar_placeorder_normal);
                img_mybizsend.setImageResource(R.drawable.tabbar_personal_normal);
                if (currentFragment.inHandFragment != null) {
                    currentFragment.inHandFragment.refreshOrders();
                }
                break;

            case 2025://刷新已完成
                if (currentFragment.finishFragment != null) {
                    currentFragment.finishFragment.refreshOrders();
                }
                break;

            case 2026://切换到发单tab
                switchTab(1);
                updateStatusBar();
                img_order.setImageResource(R.drawable.tabbar_order_normal);
                img_create_order.setImageResource(R.drawable.tabbar_placeorder_selected);
                img_mybizsend.setImageResource(R.drawable.tabbar_personal_normal);
                break;


            case 2030://刷新‘同城送’
                if (thirdFragment != null) {
                    thirdFragment.refresh();
                }
                break;

            case 2031://刷新进行中显示
                if (currentFragment.inHandFragment != null) {
                    currentFragment.inHandFragment.refreshOrders();
                }
                if (currentFragment.allOrderFragment != null) {
                    currentFragment.allOrderFragment.refreshOrders();
                }
                break;

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Any leftover shared progress dialog is closed on pause, and again on resume.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new holder is constructed with this activity on every resume; onDestroy clears it
        // through clearListener.
        getuiManager = new GeTuiListenerHolder(this);
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // The isGalraNix flag is set to true every time this screen resumes.
        AppUtils.PrefsHelper.putBoolean("isGalraNix", true);
    }


    @Override
    public void onTransmitMessage(GTTransmitMessage msg) {
        // Payload bytes are decoded with the platform default charset and parsed as JSON, and the
        // url field selects which message goes to messageHandler. Unknown urls do nothing, and
        // parse errors are dropped silently.
        byte[] payload = msg.getPayload();
        if (payload != null) {
            String data = new String(payload);
            AppUtils.LogUtils.log("getDataFromGetuiListener - - - > " + data);
            try {
                JSONObject object = new JSONObject(data);
                final String url = object.optString("url");
                final String orderNo = object.optString("order_no");
                if(url.equals("biz.send.tmp.worker.accept")){
                    messageHandler.sendEmptyMessage(100);
                } else if(url.equals("biz.send.tmp.worker.input")){
                    // Code 101 is posted twice, so the handler runs its two refreshes twice.
                    messageHandler.sendEmptyMessage(101);
                    messageHandler.sendEmptyMessage(101);
                } else if(url.equals("biz.send.worker.task")){
                    messageHandler.sendEmptyMessage(102);
                } else if(url.equals("biz.send.worker.cancel")){
                    messageHandler.sendEmptyMessage(103);
                } else if(url.equals("biz.send.tmp.worker.cancel")){
                    messageHandler.sendEmptyMessage(104);
                }
            } catch (Exception e) {
            }
        }
    }

    //处理推送后的刷新
    private Handler messageHandler = new Handler() {
        // Created with the no-argument Handler constructor while the activity is constructed, so
        // it is bound to the main thread's looper, and refreshes triggered from push callbacks run
        // there. Each message code refreshes a fixed set of order sub-lists.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (currentFragment.allOrderFragment != null) {
                        currentFragment.allOrderFragment.refreshOrders();
                    }
                    break;


                case 101:
                    if (currentFragment.allOrderFragment != null) {
                        currentFragment.allOrderFragment.refreshOrders();
                    }
                    if (currentFragment.inHandFragment != null) {
                        currentFragment.inHandFragment.refreshOrders();//刷新进行中
                    }
                    break;

                case 102:
                    if (currentFragment.inHandFragment != null) {
                        currentFragment.inHandFragment.refreshOrders();//刷新进行中
                    }
                    if (currentFragment.waitPayFragment != null) {
                        currentFragment.waitPayFragment.refreshOrders();//刷新待付款
                    }
                    break;

                case 103:
                    if (currentFragment.inHandFragment != null) {
                        currentFragment.inHandFragment.refreshOrders();//刷新进行中
                    }
                    if (currentFragment.cancelFragment != null) {
                        currentFragment.cancelFragment.refreshOrders();//刷新已取消
                    }
                    break;
                case 104:
                    if (currentFragment.allOrderFragment != null) {
                        currentFragment.allOrderFragment.refreshOrders();
                    }
                    break;

            }
        }
    };

    public void updateStatusBar() {
        // Below API 23 the bar is made transparent. From API 23 it is white, with
        // StatusBarUtils.setLightStatusBar applied, since light status bars with dark icons need
        // API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ActivityUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        } else {
            ActivityUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
            StatusBarUtils.setLightStatusBar(this);
        }
    }
}
