/*
 * Coupon picker with two tabs, usable and unusable cards, each backed by a fragment that is
 * created lazily and kept in the FragmentManager under a tag. initView recovers any fragments
 * already attached under those tags. initData reads total money, type and truck flag from the
 * Intent and opens tab 0. selectTab hides the current tab's fragment, adds or shows the new one
 * and restyles both tab labels. Tapping the use area returns the checked card's ID and amount to
 * the caller with result code 2015.
 */
package com.dalvera.user.activity.GalraNix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.coupon.card.AvailableCardFragment;
import app.coupon.card.UnavailableCardFragment;

import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNixCreateOrder;
import com.dalvera.user.base.BaseStatusBarActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 电子券页面
 */
public class GalraNixMyCouponActivity extends BaseStatusBarActivity implements View.OnClickListener {
    private SwipeBackLayout swipeBackLayout;
    private RelativeLayout backLayout;
    private RelativeLayout useLayout;
    private TextView useText;
    private TextView noUseText;
    private TextView titleView;
    private FragmentManager fragmentManager;
    /**
     * Looked up by the tags "use_coupon" and "nouse_coupon" in initView, so fragments restored
     * after recreation are reused instead of being added a second time.
     */
    private AvailableCardFragment useCouponFragment;
    private UnavailableCardFragment noUseCouponFragment;
    /**
     * 选择卡券ID
     */
    private String cardId = "0";
    /**
     * Both values default to "0", which is what gets returned when no card is checked.
     */
    private String cardMoney = "0";

    private String totalMoney;
    private String type = "";
    private String isTruck;
    /**
     * Starts at 0 to match the tab that initData opens.
     */
    private int selectedTab = 0;

    public GalraNixMyCouponActivity() {
        new Handler();
    }

    @Override
    protected void initData() {
        // These three extras are passed unchanged to both fragments' newInstance.
        totalMoney = getIntent().getStringExtra("total_money");
        type = getIntent().getStringExtra("type");
        isTruck = getIntent().getStringExtra("is_truck");
        selectTab(0);
    }

    @Override
    protected void initView() {
        setSwipeBackEnable(true);
        swipeBackLayout = this.getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        backLayout = findViewById(R.id.btn_back);
        useLayout = findViewById(R.id.ll_use);
        useText = findViewById(R.id.current_use);
        noUseText = findViewById(R.id.current_nouse);
        titleView = findViewById(R.id.tv_title);
        fragmentManager = getSupportFragmentManager();
        useCouponFragment = (AvailableCardFragment) fragmentManager.findFragmentByTag("use_coupon");
        noUseCouponFragment = (UnavailableCardFragment) fragmentManager.findFragmentByTag("nouse_coupon");
        // Hidden because the screen always reopens on tab 0 via selectTab(0) in initData, so a
        // restored unusable-cards fragment must not stay visible over it.
        if (null != noUseCouponFragment) {
            fragmentManager.beginTransaction().hide(noUseCouponFragment).commitAllowingStateLoss();
        }
    }
    public void selectTab(int tab) {
        /*
         * fragment选项卡：当前选择项突出显示，切换fragment
         * */
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        // switchFragment must run before selectedTab is overwritten, since it hides the fragment
        // of the old tab. For example, tapping tab 1 while on 0 hides the available fragment,
        // creates the unavailable one on first use, and commits both changes in one transaction.
        switchFragment(fragmentTransaction,selectedTab,tab);
        selectedTab = tab;
        switch (tab) {
            case 0:
                //设置选中
                useText.setTextColor(Color.parseColor("#FFFFFF"));
                useText.setBackgroundResource(R.drawable.btn_round);

                //设置未选中
                noUseText.setTextColor(Color.parseColor("#333231"));
                noUseText.setBackgroundColor(Color.parseColor("#FFFFFF"));
                /*如果fragment没有添加，先添加上*/
                if (null == useCouponFragment) {
                    useCouponFragment = AvailableCardFragment.newInstance(totalMoney, type, isTruck);
                    fragmentTransaction.add(R.id.content, useCouponFragment, "use_coupon");
                } else {
                    //如果创建了，就把fragment跳出，显示用户选择的选项卡
                    fragmentTransaction.show(useCouponFragment);
                }
                break;
            case 1:
                //设置选中
                useText.setTextColor(Color.parseColor("#333231"));
                useText.setBackgroundColor(Color.parseColor("#FFFFFF"));
                //设置未选中
                noUseText.setTextColor(Color.parseColor("#FFFFFF"));
                noUseText.setBackgroundResource(R.drawable.btn_round);
                if (null == noUseCouponFragment) {
                    noUseCouponFragment = UnavailableCardFragment.newInstance(totalMoney, type, isTruck);
                    fragmentTransaction.add(R.id.content, noUseCouponFragment, "nouse_coupon");
                } else {
                    fragmentTransaction.show(noUseCouponFragment);
                }
                break;
        }
        //执行提交
        fragmentTransaction.commitAllowingStateLoss();
    }
    /**
     * Does nothing when both tabs are equal, which covers the first selectTab(0) call before any
     * fragment is added. Otherwise it hides the current tab's fragment, which exists because a tab
     * becomes current only after selectTab added or showed it.
     */
    public void switchFragment(FragmentTransaction fragmentTransaction,int currentTab,int nextTab){
        //判断传入参数是否一致，一致就不做任何操作直接跳出
        if(currentTab == nextTab){
            return;
        }
        switch (currentTab){
            case 0:
                fragmentTransaction.hide(useCouponFragment);
                break;

            case 1:
                fragmentTransaction.hide(noUseCouponFragment);
                break;
        }
    }
    @Override
    protected void listener() {
        backLayout.setOnClickListener(this);
        useText.setOnClickListener(this);
        noUseText.setOnClickListener(this);
        useLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent in_to_confirm = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.current_use:
                selectTab(0);
                break;
            case R.id.current_nouse:
                selectTab(1);
                break;
            case R.id.ll_use:
                in_to_confirm.setClass(GalraNixMyCouponActivity.this, GalraNixCreateOrder.class);
                // useCouponFragment is non-null here because initData opens tab 0. If several
                // cards are checked, the last one in the list wins. If none is checked, the
                // previous values are kept, which are "0" unless set earlier in this instance.
                for (int i = 0; i < useCouponFragment.cardList.size(); i++) {
                    if (useCouponFragment.cardList.get(i).isChecked()) {
                        cardId = useCouponFragment.cardList.get(i).user_card_id;
                        this.cardMoney = useCouponFragment.cardList.get(i).card_money;
                        Log.e("zhu", "card_id: " + cardId);
                    }
                }
                in_to_confirm.putExtra("card_id", cardId);
                in_to_confirm.putExtra("card_money", cardMoney);
                // The caller must match result code 2015 to read the card_id and card_money
                // extras.
                setResult(2015, in_to_confirm);
                finish();
                break;
        }

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_my_galranix_coupon;
    }
}
