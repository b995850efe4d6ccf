/*
 * Shows a points-mall screen with a collapsing app bar and a tab strip bound to a pager of
 * ProductListFragment pages, one per tab title. onCreate sets the layout and the swipe-back edge,
 * makes the status bar transparent and calls initView. initView builds the titles and passes them
 * to setupTabs, which creates the fragments and installs the pager adapter. fragments and titles
 * are shared with TabPagerAdapter, so both lists must stay the same length.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvera.user.R;
import com.dalvera.user.utils.DeviceUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import app.order.ProductListFragment;

import java.util.ArrayList;
import java.util.List;

public class MallIntegralActivity extends SwipeBackActivity implements View.OnClickListener {
    TabLayout tabLayout;
    ViewPager viewPager;
    AppBarLayout appBar;

    private List<String> titles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private int currentTab = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_integral);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        setStatusBarTransparent();
        initView();
    }

    /**
     * 为每个分类创建 fragment
     *
     * @param subTitles
     */
    private void createFragments(List<String> subTitles) {
        // Each fragment gets its index as the int argument "cateid", so three titles give cateid
        // 0, 1 and 2.
        fragments.clear();
        for (int i = 0; i < subTitles.size(); i++) {
            Bundle bundle = new Bundle();
            Fragment fragment = new ProductListFragment();
            bundle.putInt("cateid", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

    }

    private void addTitles(List<String> subTitles) {
        for (int i = 0; i < subTitles.size(); i++) {
            titles.add(subTitles.get(i));
        }
    }

    private void initView() {
        findViewById(R.id.tv_for_record).setOnClickListener(this);
        findViewById(R.id.im_mall_integral_back).setOnClickListener(this);
        findViewById(R.id.tv_points).setOnClickListener(this);

        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        tabLayout = (TabLayout) findViewById(R.id.tab_mall_integral);
        viewPager = (ViewPager) findViewById(R.id.vp_gift_list);
        // This first addTitles runs on an empty list and adds nothing; titles only gets entries
        // from the second call, three in all.
        addTitles(tabTitles);
        tabTitles.add("");
        tabTitles.add("");
        tabTitles.add("");
        addTitles(tabTitles);
        setupTabs(titles);
        // Posted so it runs after layout, when the CoordinatorLayout behavior is attached. A drag
        // callback that allows every drag lets the app bar itself be dragged to collapse or
        // expand.
        appBar.post(new Runnable() {
            @Override
            public void run() {
                ((AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) MallIntegralActivity.this.appBar.getLayoutParams()).getBehavior()).setDragCallback(new
                        AppBarLayout.Behavior.DragCallback() {
                            @Override
                            public boolean canDrag(AppBarLayout appBarLayout) {
                                return true;
                            }
                        });
            }
        });
    }

    public void setupTabs(List<String> subTitles) {
        createFragments(subTitles);
        tabLayout.setupWithViewPager(viewPager);
        TabPagerAdapter viewPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, subTitles);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }
        });
        // currentTab stays 0 here, so the first tab opens.
        viewPager.setCurrentItem(currentTab);
    }


    public void setStatusBarTransparent() {
        // setStatusBarColor exists only from API 21, so older versions keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            DeviceUtils.setFullScreen(this);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Back finishes the screen; tv_for_record opens ForRecordActivity.
        switch (v.getId()) {
            case R.id.im_mall_integral_back:
                finish();
                break;
            case R.id.tv_for_record:
                intent.setClass(MallIntegralActivity.this, ForRecordActivity.class);
                startActivity(intent);
                break;
        }

    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;
        private List<String> titles;

        /**
         * Keeps references to the caller's lists; getCount follows fragments, while getPageTitle
         * indexes titles.
         */
        public TabPagerAdapter(FragmentManager fm, ArrayList fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }


}
