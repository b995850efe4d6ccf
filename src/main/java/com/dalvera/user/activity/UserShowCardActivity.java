/*
 * Coupon picker with two tabs, usable and unusable cards, hosted in a ViewPager. initData reads
 * the card, category, status, amount and city extras, hands the same Bundle to both list
 * fragments, and labels the tabs with the counts passed in the intent. Tab clicks and page swipes
 * both go through selectTab, which keeps the highlighted label, the underline and the pager page
 * in step. Leaving by either back path sets RESULT_OK with the cardId only when that id is "0".
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvera.user.R;
import com.dalvera.user.adapter.FragmentListAdapter;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.base.BaseFragment;
import com.dalvera.user.mvp.view.CouponView;

import app.order.UserCardListFragment2;
import app.order.UserCardListFragment;
import app.presenter.AppInitPresenter;

import java.util.ArrayList;

public class UserShowCardActivity extends BaseActivity implements View.OnClickListener, CouponView {

    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView canUseView;//可使用
    private TextView unUseView;//不可使用
    private ViewPager viewPager;
    private View line1;
    private View line2;

    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private UserCardListFragment canUseFragment;
    private UserCardListFragment2 unUseFragment;
    private String cardId;
    private String cateId;

    private String cardStatus;
    private String moneys;
    private String cityName;//城市名字

    private String ableCardNum;
    private String unableCardNum;

    private AppInitPresenter appInitPresenter;

    @Override
    protected void initData() {
        titleView.setText("使用优惠券");

        cardId = getIntent().getStringExtra("cardId");
        cateId = getIntent().getStringExtra("cateId");
        cardStatus = getIntent().getStringExtra("cardStatus");
        moneys = getIntent().getStringExtra("moneys");
        ableCardNum = getIntent().getStringExtra("able_card_num");
        unableCardNum = getIntent().getStringExtra("unable_card_num");
        cityName = getIntent().getStringExtra("cityName");
        canUseFragment = new UserCardListFragment();
        unUseFragment = new UserCardListFragment2();
        canUseView.setText("可使用(" + ableCardNum + ")");
        unUseView.setText("不可使用(" + unableCardNum + ")");

        // One Bundle instance becomes the arguments of both fragments, so both lists receive
        // identical keys and values.
        Bundle bundle = new Bundle();
        bundle.putString("cardId", cardId);
        bundle.putString("cateId", cateId);

        bundle.putString("cardStatus", cardStatus);
        bundle.putString("moneys", moneys);
        bundle.putString("cityName", cityName);
        canUseFragment.setArguments(bundle);
        unUseFragment.setArguments(bundle);
        fragments = new ArrayList<>();
        fragments.add(canUseFragment);
        fragments.add(unUseFragment);

        // Page 0 is the usable list and page 1 the unusable list; selectTab relies on this order.
        viewPager.setAdapter(new FragmentListAdapter<>(getSupportFragmentManager(), fragments));
        // The screen opens on the usable tab.
        selectTab(0);

    }

    @Override
    protected void initView() {
        canUseView = findViewById(R.id.tv_canuse);
        unUseView = findViewById(R.id.tv_unuse);
        viewPager = findViewById(R.id.vp_content);
        backLayout = findViewById(R.id.btn_back);
        titleView = findViewById(R.id.top_title);
        appInitPresenter = new AppInitPresenter(this);
        line1 = findViewById(R.id.view_line_1);
        line2 = findViewById(R.id.view_line_2);
    }

    @Override
    protected void listener() {
        backLayout.setOnClickListener(this);
        canUseView.setOnClickListener(this);
        unUseView.setOnClickListener(this);

        // Swipes also call selectTab; its setCurrentItem targets the page already showing, so only
        // the labels and underlines change.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only a cardId of "0" sends a result back; for any other value the screen finishes
        // without setting a result here.
        if (cardId.equals("0")) {
            Intent intent = new Intent();
            intent.putExtra("cardid", cardId);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_user_showcard;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_canuse:
                selectTab(0);
                break;
            case R.id.tv_unuse:
                selectTab(1);
                break;
            case R.id.btn_back:
                // Same result rule as onBackPressed, so the on-screen back button and the system
                // back key behave alike.
                if (cardId.equals("0")) {
                    Intent intent = new Intent();
                    intent.putExtra("cardid", cardId);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
        }
    }

    /**
     * Any position other than 0 is treated as the second tab. The active tab gets orange text and
     * an orange underline, and the other tab gets gray text and a transparent underline.
     */
    private void selectTab(int position) {
        if (position == 0) {
            canUseView.setTextColor(getResources().getColor(R.color.txt_orange));
            line1.setBackgroundColor(getResources().getColor(R.color.txt_orange));
            unUseView.setTextColor(getResources().getColor(R.color.gray20));
            line2.setBackgroundColor(Color.TRANSPARENT);
            viewPager.setCurrentItem(0);

        } else {
            canUseView.setTextColor(getResources().getColor(R.color.gray20));
            line1.setBackgroundColor(Color.TRANSPARENT);
            unUseView.setTextColor(getResources().getColor(R.color.txt_orange));
            line2.setBackgroundColor(getResources().getColor(R.color.txt_orange));
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
