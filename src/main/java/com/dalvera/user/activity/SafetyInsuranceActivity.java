/*
 * Shows a static insurance information screen whose only working action is the back button.
 */
package com.dalvera.user.activity;

import android.os.Bundle;
import android.view.View;

import com.dalvera.user.R;
import com.dalvera.user.utils.ActivityStackManager;

public class SafetyInsuranceActivity extends SwipeBackActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void initData() {

    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        // These three text views also report clicks to onClick, which handles only iv_back, so
        // tapping them has no effect.
        findViewById(R.id.tv_guard_1_2).setOnClickListener(this);
        findViewById(R.id.tv_guard_2_2).setOnClickListener(this);
        findViewById(R.id.tv_guard_3_2).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_insurance);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        setStatusBar(getResources().getColor(R.color.white));
        ActivityStackManager.getInstance().addActivity(this);
        initView();
        initData();
    }
}
