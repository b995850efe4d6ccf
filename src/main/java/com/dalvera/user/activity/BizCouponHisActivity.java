/*
 * Shows coupon history as three tabs, indices 0 to 2, each backed by a CardStatusFragment added to
 * R.id.content under the tags ready_use, have_duse and cancel. onCreate sets a white status bar,
 * looks up fragments restored after recreation, wires the tab listeners and opens tab 0. selectTab
 * hides the fragment of currentTab, then creates the target fragment on first use or shows it, and
 * moves the underline, all in one transaction.
 */
package com.dalvera.user.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.galranix.status.CardStatusFragment;

import androidx.core.graphics.ColorUtils;

import com.dalvera.user.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class BizCouponHisActivity extends SwipeBackActivity implements View.OnClickListener{

	private RelativeLayout backLayout;
	private TextView readyUseTab;
	private TextView haveDuseTab;
	private TextView cancelTab;
	private ImageView readyUseLine;
	private ImageView haveDuseLine;
	private ImageView cancelLine;

	/**
	 * Index of the visible tab; it starts at 0 and changes only in selectTab, which also creates
	 * that tab's fragment, so the current fragment exists whenever it is hidden.
	 */
	private int currentTab = 0;

	private FragmentManager fragmentManager;
	private CardStatusFragment readyUseFragment;
	private CardStatusFragment haveDuseFragment;
	private CardStatusFragment cancelFragment;

    private SwipeBackLayout swipeBackLayout;

    private void initView() {
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		backLayout = (RelativeLayout) findViewById(R.id.btn_back);
		readyUseTab = (TextView) findViewById(R.id.tv_readyuse);
		haveDuseTab = (TextView) findViewById(R.id.tv_haveduse);
		cancelTab = (TextView) findViewById(R.id.tv_cancel);
		readyUseLine = (ImageView) findViewById(R.id.iv_uline0);
		haveDuseLine = (ImageView) findViewById(R.id.iv_uline1);
		cancelLine = (ImageView) findViewById(R.id.iv_uline2);
		fragmentManager = getSupportFragmentManager();
		// After recreation the fragment manager restores fragments by tag; reusing them avoids
		// adding duplicates on top of the restored ones.
		readyUseFragment = (CardStatusFragment) fragmentManager.findFragmentByTag("ready_use");
		haveDuseFragment = (CardStatusFragment) fragmentManager.findFragmentByTag("have_duse");
		cancelFragment = (CardStatusFragment) fragmentManager.findFragmentByTag("cancel");
		// currentTab is back to 0 after recreation, so restored tabs 1 and 2 are hidden to leave
		// only tab 0 visible before selectTab(0).
		if (haveDuseFragment != null) {
			fragmentManager.beginTransaction().hide(haveDuseFragment).commitAllowingStateLoss();
		}
		if (cancelFragment != null) {
			fragmentManager.beginTransaction().hide(cancelFragment).commitAllowingStateLoss();
		}
	}

	//判断是否为浅色系
	private boolean isLightColor(int color) {
		// Relative luminance runs from 0 for black to 1 for white, so white gives 1.0 and counts
		// as light.
		return ColorUtils.calculateLuminance(color) >= 0.5;
	}

	private void initData() {
	}

	private void bindTabListeners() {
		backLayout.setOnClickListener(this);
		readyUseTab.setOnClickListener(this);
		haveDuseTab.setOnClickListener(this);
		cancelTab.setOnClickListener(this);
	}

	public void detachTabFragment(FragmentTransaction fragmentTransaction, int currentTab, int showTag) {
		// Reselecting the visible tab hides nothing, so its fragment stays shown.
		if(currentTab == showTag){
			return;
		}
		switch (currentTab) {
			case 0:
				fragmentTransaction.hide(readyUseFragment);
				break;
			case 1:
				fragmentTransaction.hide(haveDuseFragment);
				break;
			case 2:
				fragmentTransaction.hide(cancelFragment);
				break;
		}
	}

	public void selectTab(int tabIndex) {
		// Hiding, adding or showing and the commit all go through this one transaction, so the
		// switch applies as a single step.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		detachTabFragment(fragmentTransaction, currentTab, tabIndex);
		// Updated before the switch; an index outside 0 to 2 would hide the current fragment and
		// show nothing.
		currentTab = tabIndex;
		switch (tabIndex) {
			case 0:
				readyUseTab.setTextColor(Color.parseColor(""));
				haveDuseTab.setTextColor(Color.parseColor(""));
				cancelTab.setTextColor(Color.parseColor(""));
				readyUseLine.setVisibility(View.VISIBLE);
				haveDuseLine.setVisibility(View.INVISIBLE);
				cancelLine.setVisibility(View.INVISIBLE);
				// Fragments are created on first selection only and afterwards reused through
				// show.
				if (readyUseFragment == null) {
					readyUseFragment = CardStatusFragment.newInstance("");
					fragmentTransaction.add(R.id.content, readyUseFragment, "ready_use");
				} else {
					fragmentTransaction.show(readyUseFragment);
				}
				break;
			case 1:
				readyUseTab.setTextColor(Color.parseColor(""));
				haveDuseTab.setTextColor(Color.parseColor(""));
				cancelTab.setTextColor(Color.parseColor(""));
				readyUseLine.setVisibility(View.INVISIBLE);
				haveDuseLine.setVisibility(View.VISIBLE);
				cancelLine.setVisibility(View.INVISIBLE);
				if (haveDuseFragment == null) {
					haveDuseFragment = CardStatusFragment.newInstance("");
					fragmentTransaction.add(R.id.content, haveDuseFragment, "have_duse");
				} else {
					fragmentTransaction.show(haveDuseFragment);
				}
				break;
			case 2:
				readyUseTab.setTextColor(Color.parseColor(""));
				haveDuseTab.setTextColor(Color.parseColor(""));
				cancelTab.setTextColor(Color.parseColor(""));
				readyUseLine.setVisibility(View.INVISIBLE);
				haveDuseLine.setVisibility(View.INVISIBLE);
				cancelLine.setVisibility(View.VISIBLE);
				if (cancelFragment == null) {
					cancelFragment = CardStatusFragment.newInstance("");
					fragmentTransaction.add(R.id.content, cancelFragment, "cancel");
				} else {
					fragmentTransaction.show(cancelFragment);
				}
				break;
		}
		// Commits even after the state has been saved instead of throwing, at the cost of losing
		// the change if the activity is then restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.finish();
				break;
			case R.id.tv_readyuse:
				selectTab(0);
				break;
			case R.id.tv_haveduse:
				selectTab(1);
				break;
			case R.id.tv_cancel:
				selectTab(2);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biz_coupon_his);
		setStatusBar(getResources().getColor(R.color.white));
		initView();
		initData();
		bindTabListeners();
		// Opens tab 0 last, after listeners and fragment lookups are in place.
		selectTab(0);
	}

	/**
	 * 设置statusBar
	 */
	@Override
	public void setStatusBar(int color) {

		// Below API 23 nothing changes; from 23 on, a light color sets dark status-bar icons and
		// any other color clears all system UI flags.
		if (Build.VERSION.SDK_INT >= 23) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(color);
			if (isLightColor(color)) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {
				getWindow().getDecorView().setSystemUiVisibility(0);
			}
		}
	}
}
