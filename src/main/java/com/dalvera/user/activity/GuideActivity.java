/*
 * Shows a full-screen, first-run guide of three image pages in a ViewPager and leads into login
 * from the last page. initViews builds one GuideView per image plus a row of indicator dots, and
 * onPageSelected shows the enter button only on the last page. Pressing it stores isFirstIn as
 * false, opens UserLoginActivity and closes the guide.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvera.user.R;
import com.dalvera.user.adapter.GuidePagerAdapter;
import com.dalvera.user.customizeview.GuideView;
import com.dalvera.user.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    private List<View> pageViews;
    private List<ImageView> pointViews = new ArrayList<>();

    /**
     * One guide page per drawable, in this order. The last page is the one that shows the enter
     * button.
     */
    private static final int[] guideImages = new int[]{
            R.drawable.one, R.drawable.two, R.drawable.three
    };

    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    private TextView enterButton;
    private LinearLayout pointLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide_list);

        initViews();
        bindListeners();

    }


    /**
     * isFirstIn is stored as false before leaving, and finish takes the guide off the back stack.
     */
    private void enterApp() {
        AppUtils.PrefsHelper.putBoolean("isFirstIn", false);
        startActivity(new Intent(GuideActivity.this, UserLoginActivity.class));
        GuideActivity.this.finish();
    }

    private void bindListeners() {
        enterButton.setOnClickListener(this);
    }

    private void initViews() {
        enterButton = (TextView) findViewById(R.id.tv_enter);
        pointLayout = (LinearLayout) findViewById(R.id.linear_view);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        pageViews = new ArrayList<>();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        for (int i = 0; i < guideImages.length; i++) {
            GuideView view = new GuideView(this);
            // Each page's view id equals its position: 0, 1 and 2.
            view.setId(i);
            view.setDrawables(guideImages[i]);
            if (i == guideImages.length - 1) {
                view.setShow(false);
            } else {
                view.setShow(true);
            }
            view.setLayoutParams(params);
            pageViews.add(view);
        }

        // Three dots match the three pages. onPageSelected indexes pointViews by page position, so
        // this count must not be smaller than guideImages.length.
        for (int i = 0; i < 3; i++) {
            // 循环加入点点
            ImageView imageView = new ImageView(this);
            LayoutParams pparams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            pparams.rightMargin = 30;
            imageView.setLayoutParams(pparams);
            pointLayout.addView(imageView);

            Drawable drawable = getResources().getDrawable(
                    R.drawable.guide_point_select);
            imageView.setImageDrawable(drawable);
            pointViews.add(imageView);
        }

        // The dot row is hidden here, and both branches of onPageSelected keep it hidden, so the
        // dots' selected state is never seen.
        pointLayout.setVisibility(View.GONE);

        // The first dot is marked by hand, because the ViewPager does not call onPageSelected for
        // the initial page.
        pointViews.get(0).setSelected(true);

        pagerAdapter = new GuidePagerAdapter(pageViews, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {

        // With three pages, position 2 shows the enter button, and swiping back to 0 or 1 hides it
        // again.
        if (position == pageViews.size() - 1) {
            enterButton.setVisibility(View.VISIBLE);
        } else {
            enterButton.setVisibility(View.GONE);
        }

        if (position == pageViews.size() - 1) {
            pointLayout.setVisibility(View.GONE);
        } else {
            pointLayout.setVisibility(View.GONE);
            for (int i = 0; i < pointViews.size(); i++) {
                pointViews.get(i).setSelected(false);
            }
            pointViews.get(position).setSelected(true);
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_enter:
                enterApp();
                break;

            default:
                break;
        }
    }

}
