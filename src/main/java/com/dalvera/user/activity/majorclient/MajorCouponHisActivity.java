/*
 * Tab screen that shows one of three UserCardFragment instances in R.id.content. It switches
 * between them with hide and show rather than replace, so each fragment keeps its state once
 * created. Fragments are made only when their tab is first selected and are tagged "readyuse",
 * "haveduse" and "cancel". After recreation, initView finds them by tag and hides the second and
 * third, and onCreate then selects tab 0. currentTab records the visible tab so that selectTab can
 * hide it before showing the new one, and swiping from the left edge closes the screen.
 */
package com.dalvera.user.activity.majorclient;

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

import com.dalvera.user.R;
import com.dalvera.user.activity.SwipeBackActivity;

import app.major.status.UserCardFragment;
import androidx.core.graphics.ColorUtils;
import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class MajorCouponHisActivity extends SwipeBackActivity implements View.OnClickListener {

    private RelativeLayout backButton;
    private TextView readyuseTab,haveduseTab,cancelTab;
    private ImageView underline0,underline1,underline2;
    /**
     * Index 0–2 of the visible tab. It starts at 0, so the first selectTab(0) hides nothing and
     * only adds or shows the first fragment.
     */
    private int currentTab = 0;

    private UserCardFragment readyuseFragment;
    private UserCardFragment haveduseFragment;
    private UserCardFragment cancelFragment;
    private FragmentManager fragmentManager;

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_coupon_his);
        setStatusBar(getResources().getColor(R.color.white));
        initView();
        initData();
        bindClickListeners();
        selectTab(0);
    }

    private void initView() {
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        backButton = (RelativeLayout)findViewById(R.id.btn_back);
        readyuseTab = (TextView)findViewById(R.id.tv_readyuse);
        haveduseTab = (TextView)findViewById(R.id.tv_haveduse);
        cancelTab = (TextView)findViewById(R.id.tv_cancel);
        underline0 = (ImageView)findViewById(R.id.iv_uline0);
        underline1 = (ImageView)findViewById(R.id.iv_uline1);
        underline2 = (ImageView)findViewById(R.id.iv_uline2);
        fragmentManager = getSupportFragmentManager();
        // Picks up fragments the manager restored, so selectTab shows these instead of adding a
        // second fragment under the same tag. On a fresh start all three are null.
        readyuseFragment = (UserCardFragment) fragmentManager.findFragmentByTag("readyuse");
        haveduseFragment = (UserCardFragment) fragmentManager.findFragmentByTag("haveduse");
        cancelFragment = (UserCardFragment) fragmentManager.findFragmentByTag("cancel");
        // Restored fragments would otherwise all be visible at once. Only the first tab's fragment
        // is left showing, which matches the selectTab(0) call in onCreate.
        if(haveduseFragment != null) {
            fragmentManager.beginTransaction().hide(haveduseFragment).commitAllowingStateLoss();
        }
        if(cancelFragment != null) {
            fragmentManager.beginTransaction().hide(cancelFragment).commitAllowingStateLoss();
        }
    }

    private void initData() {}

    /**
     * Luminance runs from 0 for black to 1 for white, and 0.5 or more counts as light; for
     * example, white gives 1.0, so the status bar gets dark icons.
     */
    private boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }


    /**
     * Only acts on API 23 and later, where dark status bar icons exist; older versions keep the
     * default bar. Passing 0 on the dark branch also clears any other system UI flags set on the
     * decor view.
     */
    @Override
    public void setStatusBar(int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(statusBarColor);
            if(isLightColor(statusBarColor)) {			//亮色设置为字体黑色
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {																	//颜色深，字体设置为白色
                getWindow().getDecorView().setSystemUiVisibility(0);
            }

        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        readyuseTab.setOnClickListener(this);
        haveduseTab.setOnClickListener(this);
        cancelTab.setOnClickListener(this);
    }

    /**
     * Only hides the fragment that was visible, inside the caller's transaction; selectTab adds or
     * shows the new one and commits. Equal indices return early, so tapping the current tab does
     * not hide the fragment that is about to be shown again.
     */
    public void switchFragment(FragmentTransaction transaction, int lastTab, int currentTab) {
        if(lastTab == currentTab) {
            return;
        }
        switch (lastTab) {
            case 0:
                transaction.hide(readyuseFragment);
                break;
            case 1:
                transaction.hide(haveduseFragment);
                break;
            case 2:
                transaction.hide(cancelFragment);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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

    public void selectTab(int currentTab) {

        // One transaction carries both the hide and the add or show, so the old and new fragments
        // change in a single commit.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switchFragment(transaction, this.currentTab, currentTab);
        // Stored before the branches run, so the next call knows which fragment to hide.
        this.currentTab = currentTab;
        switch (currentTab) {
            case 0:
                readyuseTab.setTextColor(Color.parseColor(""));
                haveduseTab.setTextColor(Color.parseColor(""));
                cancelTab.setTextColor(Color.parseColor(""));
                underline0.setVisibility(View.VISIBLE);
                underline1.setVisibility(View.INVISIBLE);
                underline2.setVisibility(View.INVISIBLE);

                // Created only on the first visit to this tab; later visits show the same
                // instance.
                if(readyuseFragment == null) {
                    readyuseFragment = UserCardFragment.newInstance("");
                    transaction.add(R.id.content, readyuseFragment, "readyuse");

                } else {
                    transaction.show(readyuseFragment);
                }
                break;
            case 1:
                readyuseTab.setTextColor(Color.parseColor(""));
                haveduseTab.setTextColor(Color.parseColor(""));
                cancelTab.setTextColor(Color.parseColor(""));
                underline0.setVisibility(View.INVISIBLE);
                underline1.setVisibility(View.VISIBLE);
                underline2.setVisibility(View.INVISIBLE);

                if(haveduseFragment == null) {
                    haveduseFragment = UserCardFragment.newInstance("");
                    transaction.add(R.id.content, haveduseFragment, "haveduse");
                } else {
                    transaction.show(haveduseFragment);
                }
                break;
            case 2:
                readyuseTab.setTextColor(Color.parseColor(""));
                haveduseTab.setTextColor(Color.parseColor(""));
                cancelTab.setTextColor(Color.parseColor(""));
                underline0.setVisibility(View.INVISIBLE);
                underline1.setVisibility(View.INVISIBLE);
                underline2.setVisibility(View.VISIBLE);

                if(cancelFragment == null) {
                    cancelFragment = UserCardFragment.newInstance("");
                    transaction.add(R.id.content, cancelFragment, "cancel");
                } else {
                    transaction.show(cancelFragment);
                }
                break;
        }
        // Allowing state loss lets a tab tap still switch after the state has been saved, at the
        // cost that the change may not be kept in the saved state.
        transaction.commitAllowingStateLoss();
    }
}
