/*
 * A daily sign-in screen with a calendar, points figures and a seek bar. onCreate sets the layout,
 * makes the status bar transparent, finds the views and registers the activity with
 * ActivityStackManager. Every clickable view is routed to this activity's onClick, which switches
 * on the view id. The branches finish the screen, open the points or mall screens, hide the points
 * card, or post a sign-in check to the biz-send/apply-check endpoint.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dalvera.user.R;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ActivityStackManager;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.widget.IndicatorSeekBar;
import com.haibin.calendarview.CalendarView;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.http.ApiRequest;

import java.util.HashMap;

public class SignInActivity extends SwipeBackActivity implements View.OnClickListener{

    private CardView cardTotal;
    private LinearLayout prizeLayout;
    private ImageView backImage;
    private CalendarView calendarView;
    private TextView monthText;
    private TextView integralText;
    private TextView signInTipText;
    private TextView dayNumberText;
    private TextView integralTipText;
    private RelativeLayout signEnableLayout, signDisableLayout;
    private IndicatorSeekBar seekBar;
    private CardView integralCard;
    private LinearLayout seekBarLayout;
    private TextView integralMallText;

    /**
     * Must run after setContentView, since every lookup here searches the inflated layout; each
     * listener set below points to this activity's onClick.
     */
    private void initView() {
        cardTotal = (CardView) findViewById(R.id.cv_total);
        prizeLayout = (LinearLayout) findViewById(R.id.ll_prize);
        backImage = (ImageView) findViewById(R.id.im_sign_in_back);
        seekBar = (IndicatorSeekBar) findViewById(R.id.indicator_seek_bar);
        // The selector drawable is set as the seek bar's tick marks, so its marks can change look
        // with the view state.
        Drawable drawable = getResources().getDrawable(R.drawable.selector_tick_marks_drawable);
        seekBar.setTickMarksDrawable(drawable);
        seekBarLayout = (LinearLayout) findViewById(R.id.rl_show_seek_bar);
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        monthText = (TextView) findViewById(R.id.tv_mounth);
        integralText = (TextView) findViewById(R.id.tv_my_integral);
        integralMallText = (TextView) findViewById(R.id.tv_integral_mall);
        signInTipText = (TextView) findViewById(R.id.tv_my_signin_tip);
        dayNumberText = (TextView) findViewById(R.id.tv_day_number);
        integralCard = (CardView) findViewById(R.id.card_view_integral);
        integralTipText = (TextView) findViewById(R.id.tv_integral_tip);
        signDisableLayout = (RelativeLayout) findViewById(R.id.rl_signin_disenable);
        signEnableLayout = (RelativeLayout) findViewById(R.id.rl_signin_enable);

        signEnableLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
        signDisableLayout.setOnClickListener(this);
        // The list icon is not kept in a field; only its click listener is needed.
        findViewById(R.id.im_sign_in_list).setOnClickListener(this);
        integralText.setOnClickListener(this);
        integralMallText.setOnClickListener(this);
        integralCard.setOnClickListener(this);
    }

    /**
     * Sends the session token from the "key" preference (empty when unset) and api_version "1.0"
     * to ApiConfig.apiV1 plus the apply-check path, using the retrying POST helper.
     */
    private void applyCheck() {
        HashMap<String, String> params = new HashMap<>();
        String key = AppUtils.PrefsHelper.getString("key", "");
        params.put("access_token", key);
        params.put("api_version", "1.0");
        String url = ApiConfig.apiV1+ "biz-send/apply-check";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String message) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // Called after setContentView, so the window already has content when it is switched to
        // full screen.
        transparentStatusBar();
        initView();
        ActivityStackManager.getInstance().addActivity(this);
    }

    public void transparentStatusBar() {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar and are not made full screen.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            DeviceUtils.setFullScreen(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent is built for each click and is given a target class in the branches that
        // open another screen.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.im_sign_in_back:
                finish();
                break;
            case R.id.tv_my_integral:
                intent.setClass(SignInActivity.this,SignIntegralActivity.class);
                startActivity(intent);
                break;
            case R.id.card_view_integral:
                // GONE removes the card from layout as well as hiding it; nothing in this class
                // makes it visible again.
                integralCard.setVisibility(View.GONE);
                break;
            case R.id.rl_signin_enable:
                  /* 签到 */
                applyCheck();
                break;
            case R.id.tv_integral_mall:
                intent.setClass(SignInActivity.this,MallIntegralActivity.class);
                startActivity(intent);
                break;
            case R.id.im_sign_in_list:
                startActivity(intent);
                break;
        }
    }
}
