package com.dalvera.user.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvera.user.R;

import app.order.CouponCardFragment;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Shows coupons in three tabs, each a CouponCardFragment inside R.id.content, with tags "ready",
 * "used" and "cancel". selectTab builds one transaction: switchFragment hides the outgoing tab,
 * then the target fragment is shown or, on first use, created and added. currentTab records the
 * open tab between calls. After a recreation, fragments that the FragmentManager restored are
 * found again by tag instead of being added twice.
 */
public class CouponHistoryActivity extends SwipeBackActivity implements View.OnClickListener {
	private RelativeLayout backLayout;
	private TextView readyView, usedView, cancelView;
	private ImageView underline0, underline1, underline2;

	private CouponCardFragment readyFragment;
	private CouponCardFragment usedFragment;
	private CouponCardFragment cancelFragment;

	/**
	 * Starts at 0, so the first selectTab(0) from onCreate hides nothing and only adds or shows
	 * the ready tab.
	 */
	private int currentTab = 0;

	private FragmentManager fragmentManager;

	private SwipeBackLayout layout;

	private void initView() {
		setSwipeBackEnable(true);// 允许滑动退出
		layout = getSwipeBackLayout();
		layout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		backLayout = (RelativeLayout) findViewById(R.id.btn_back);
		readyView = (TextView) findViewById(R.id.tv_readyuse);
		usedView = (TextView) findViewById(R.id.tv_haveduse);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		underline0 = (ImageView) findViewById(R.id.iv_uline0);
		underline1 = (ImageView) findViewById(R.id.iv_uline1);
		underline2 = (ImageView) findViewById(R.id.iv_uline2);
		fragmentManager = getSupportFragmentManager();
		// Finds fragments restored after a recreation. used and cancel are hidden because onCreate
		// always opens tab 0. The ready fragment keeps whatever visibility was restored and is
		// then shown by selectTab(0).
		readyFragment = (CouponCardFragment) fragmentManager.findFragmentByTag("ready");
		usedFragment = (CouponCardFragment) fragmentManager.findFragmentByTag("used");
		cancelFragment = (CouponCardFragment) fragmentManager.findFragmentByTag("cancel");
		if (usedFragment != null) {
			fragmentManager.beginTransaction().hide(usedFragment).commitAllowingStateLoss();
		}
		if (cancelFragment != null) {
			fragmentManager.beginTransaction().hide(cancelFragment).commitAllowingStateLoss();
		}
	}
	/**
	 * Luminance of at least 0.5 counts as light. White has luminance 1.0, so it gets dark status
	 * bar icons.
	 */
	private boolean isLightColor(int color) {
		return ColorUtils.calculateLuminance(color) >= 0.5;
	}
	private void bindListeners() {
		backLayout.setOnClickListener(this);
		readyView.setOnClickListener(this);
		usedView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	/**
	 * Hides only the outgoing fragment. The caller shows or adds the incoming one in the same
	 * transaction. A from index always names a tab that selectTab has already filled, so its
	 * fragment is not null.
	 */
	public void switchFragment(FragmentTransaction transaction, int from, int to) {
		if (from == to) {
			return;
		}
		switch (from) {
		case 0:
			transaction.hide(readyFragment);
			break;
		case 1:
			transaction.hide(usedFragment);
			break;
		case 2:
			transaction.hide(cancelFragment);
			break;
		}

	}

	public void selectTab(int index) {

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		switchFragment(transaction, currentTab, index);

		// Updated before the target is attached, so the next call hides this tab.
		currentTab = index;

		switch (index) {
		case 0:
			readyView.setTextColor(Color.parseColor(""));
			usedView.setTextColor(Color.parseColor(""));
			cancelView.setTextColor(Color.parseColor(""));

			underline0.setVisibility(View.VISIBLE);
			underline1.setVisibility(View.INVISIBLE);
			underline2.setVisibility(View.INVISIBLE);

			// Created lazily on first selection. Each tab passes its own argument string ("0", "1"
			// or "2") to newInstance.
			if (readyFragment == null) {
				readyFragment = CouponCardFragment
						.newInstance("0");
				transaction.add(R.id.content, readyFragment, "ready");
			} else {
				transaction.show(readyFragment);
			}
			break;
		case 1:
			readyView.setTextColor(Color.parseColor(""));
			usedView.setTextColor(Color.parseColor(""));
			cancelView.setTextColor(Color.parseColor(""));

			underline0.setVisibility(View.INVISIBLE);
			underline1.setVisibility(View.VISIBLE);
			underline2.setVisibility(View.INVISIBLE);

			if (usedFragment == null) {
				usedFragment = CouponCardFragment
						.newInstance("1");
				transaction.add(R.id.content, usedFragment, "used");
			} else {
				transaction.show(usedFragment);
			}
			break;
		case 2:
			readyView.setTextColor(Color.parseColor(""));
			usedView.setTextColor(Color.parseColor(""));
			cancelView.setTextColor(Color.parseColor(""));

			underline0.setVisibility(View.INVISIBLE);
			underline1.setVisibility(View.INVISIBLE);
			underline2.setVisibility(View.VISIBLE);

			if (cancelFragment == null) {
				cancelFragment = CouponCardFragment
						.newInstance("2");
				transaction.add(R.id.content, cancelFragment, "cancel");
			} else {
				transaction.show(cancelFragment);
			}
			break;
		}
		// Commits even after the state has been saved, instead of throwing. The change can then be
		// lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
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
		setContentView(R.layout.activity_coupon_history);
		setStatusBar(getResources().getColor(R.color.white));
		initView();
		initData();
		bindListeners();
		selectTab(0);
	}

	@Override
	public void setStatusBar(int color){
		// Below API 23 this method does nothing, and the status bar keeps its default look.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(color);
			if (isLightColor(color)) {
				// setSystemUiVisibility replaces every earlier UI flag with this single flag.
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏文字颜色
			} else {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
	}


	private void initData() {
	}

}
