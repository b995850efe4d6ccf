/*
 * Shows a bottom-anchored, dialog-like screen where a NumberSeekBar picks a reward amount between
 * two bounds passed in the intent, then returns that amount. onCreate finds the views, configures
 * the bar from the extras, and then registers this activity as the bar's money listener and click
 * handler. Each onMoneyChanged call overwrites selectedMoney, and the commit button sends it back
 * with result code 3004.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.customizeview.NumberSeekBar;

import java.math.BigDecimal;

/**
 * 打赏选择页面
 */
public class RewardActivity extends Activity implements View.OnClickListener, NumberSeekBar.MoneyListener {
    private RelativeLayout headLayout;
    private NumberSeekBar seekBar;
    private double moneys;
    private double mileageMoney;
    private LinearLayout closeLayout;
    private TextView commitView;
    /**
     * Starts at 0.0, so committing before the bar reports any value returns 0.
     */
    private double selectedMoney;

    private void initSeekBar() {
        Intent intent = getIntent();
        moneys = intent.getDoubleExtra("moneys", 0);
        mileageMoney = intent.getDoubleExtra("mileageMoney", 0);
        seekBar.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        // bottomText的字体大小
        seekBar.setBottomTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        // 滑动背景设置
        seekBar.setBitmap(R.drawable.score_bg);
        // 字体颜色
        seekBar.setTextColor(getResources().getColor(R.color.white));

        seekBar.setOptionPercent(0, 10, 0, 10);

        seekBar.setDecimalPlaces(0, 1);
        seekBar.setLabelVisibility(0, 0);
        // Both bounds are rounded half up to two decimals before reaching the bar, so 12.3456
        // becomes 12.35; a missing extra gives 0.
        double percent2 = new BigDecimal(moneys).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        double percent = new BigDecimal(mileageMoney).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        seekBar.setMoneyRange(percent2, percent);
    }

    private void bindListeners() {
        seekBar.setMoneyListener(this);

        closeLayout.setOnClickListener(this);
        commitView.setOnClickListener(this);
    }

    private void initViews() {
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        seekBar = (NumberSeekBar) findViewById(R.id.nsb_reward);
        closeLayout = (LinearLayout) findViewById(R.id.ll_close);
        commitView = (TextView) findViewById(R.id.tv_commit);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Finishes without setResult, so the caller gets the default canceled result and no
            // amount.
            case R.id.ll_close :
                finish();
                break;
            case R.id.tv_commit :
                intent = new Intent();
                intent.putExtra("money", selectedMoney);
                setResult(3004, intent);
                finish();
                break;
            default :
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, so it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reward);
        Window window = getWindow();
        View view =window.getDecorView();
        view.setPadding(0, 0, 0, 0);
        // Full width, content height and bottom gravity place the window as a strip along the
        // bottom of the screen.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        int height = getWindowManager()
                .getDefaultDisplay().getHeight();
        // 注册
        App.helper.addActivity(this);

        initViews();
        initSeekBar();
        bindListeners();
        // 窗口动画
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().setWindowAnimations(R.style.activity_anim_style);

        // 设置点击对话框外面是否不关闭对话框打样
        setFinishOnTouchOutside(false);
        // 注册事件
        App.helper.addActivity(this);


    }

    /**
     * Removes this activity from App.helper, undoing the registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.helper.removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Called by the seek bar; only the latest value is kept.
     */
    @Override
    public void onMoneyChanged(double money) {
        selectedMoney = money;
    }
}
