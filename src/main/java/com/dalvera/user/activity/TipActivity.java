/*
 * Tip picker shown as a bottom sheet: the window spans the full width, wraps its content, sits at
 * the bottom and has a transparent background. One of three payment-method hints is shown
 * according to the Pay_type extra. Tapping 5, 10 or 15 stores the amount in selectedAmount and
 * highlights that button. Commit and the other-amount button both finish with result code 3002 and
 * an amount string, while close finishes without setting a result.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.utils.ToastUtils;

public class TipActivity extends Activity implements View.OnClickListener {


    private TextView wxTipView;
    private LinearLayout closeLayout;
    private TextView zfbTipView;
    private TextView yeTipView;
    private TextView fiveButton;
    private TextView tenButton;
    private TextView fifteenButton;
    private TextView otherButton;
    private TextView commitButton;
    private RelativeLayout headLayout;

    private String payType;
    /**
     * Null until a preset is tapped; commit will not finish while it is null or empty.
     */
    private String selectedAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip);
        Window window = this.getWindow();
        // Zero decor padding lets the sheet reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // Registered with App.helper here and removed in onDestroy, so each instance is tracked
        // for its whole lifetime.
        App.helper.addActivity(this);

        // initViews must run first, because showPayTypeTip and bindListeners use the fields it
        // fills.
        initViews();
        showPayTypeTip();
        bindListeners();
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

   

    private void showPayTypeTip() {
        // The extra must be present, since contains is called on it directly.
        payType = getIntent().getStringExtra("Pay_type");
        if (payType.contains("")) {
            showPayTypeView(wxTipView);
        } else if (payType.contains("")) {
            showPayTypeView(zfbTipView);
        } else {
            showPayTypeView(yeTipView);
        }
    }

    private void bindListeners() {
        fiveButton.setOnClickListener(this);
        tenButton.setOnClickListener(this);
        fifteenButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

  

    private void initViews() {
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        fiveButton = (TextView) findViewById(R.id.tv_tip_five);
        tenButton = (TextView) findViewById(R.id.tv_tip_ten);
        fifteenButton = (TextView) findViewById(R.id.tv_tip_fifteen);
        otherButton = (TextView) findViewById(R.id.tv_tip_other);
        commitButton = (TextView) findViewById(R.id.tv_commit);
        wxTipView = (TextView) findViewById(R.id.tv_dialog_tip_wx);
        yeTipView = (TextView) findViewById(R.id.tv_dialog_tip_ye);
        zfbTipView = (TextView)findViewById(R.id.tv_dialog_tip_zfb);
        closeLayout = (LinearLayout) findViewById(R.id.ll_close);

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_tip_five:
                // Amounts are kept as strings because they go straight into the result intent;
                // tapping another preset overwrites the choice.
                selectedAmount = "5";

                highlightAmount(fiveButton);
                break;
            case R.id.tv_tip_ten:
                selectedAmount = "10";

                highlightAmount(tenButton);
                break;
            case R.id.tv_tip_fifteen:
                selectedAmount = "15";

                highlightAmount(fifteenButton);
                break;
            case R.id.tv_tip_other:
                // -1 goes back under the same result code as a real amount and marks the
                // other-amount choice instead of a preset value.
                intent.putExtra("", "-1");
                setResult(3002, intent);
                finish();
                break;
            case R.id.tv_commit:
                // Example: after tapping ten, commit returns "10" with code 3002; with nothing
                // tapped it only shows a toast and stays open.
                if (TextUtils.isEmpty(selectedAmount)) {
                    ToastUtils.showShortToast(this, "请选择小费的数目");
                } else {
                    intent.putExtra("", selectedAmount);
                    setResult(3002, intent);
                    finish();
                }
                break;

            case R.id.ll_close:
                // No setResult is called here, so the caller receives RESULT_CANCELED.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.helper.removeActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void highlightAmount(TextView tv) {
        // All three presets are reset to the normal background and grey text before the chosen one
        // is highlighted, so only one preset looks selected at a time.
        fiveButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.tip_money_bg));
        tenButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.tip_money_bg));
        fifteenButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.tip_money_bg));

        fiveButton.setTextColor(getResources().getColor(R.color.gray20));
        tenButton.setTextColor(getResources().getColor(R.color.gray20));
        fifteenButton.setTextColor(getResources().getColor(R.color.gray20));

        tv.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.tip_money_bg_seleted));
        tv.setTextColor(getResources().getColor(R.color.top_color));
    }

    private void showPayTypeView(TextView tv) {
        // All three hints are hidden first, then only the given one is shown.
        wxTipView.setVisibility(View.GONE);
        yeTipView.setVisibility(View.GONE);
        zfbTipView.setVisibility(View.GONE);
        tv.setVisibility(View.VISIBLE);
    }
}
