/*
 * Shows the confirmation page after feedback is sent, titled for feedback. The back button closes
 * the page, and the back text opens a home screen chosen by the stored "user_mode" preference.
 */
package com.dalvera.user.activity.GalraNix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.activity.BizUserLeftActivity;
import com.dalvera.user.activity.UserLeftActivity;
import com.dalvera.user.activity.majorclient.MajorUserLeftActivity;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.utils.AppUtils;

/**
 * 意见反馈提交成功页面
 */
public class GalraNixFBSuccess extends BaseStatusBarActivity implements View.OnClickListener {
    private RelativeLayout backButton;
    private TextView titleText;
    private TextView backText;
    @Override
    protected void initData() {
        titleText.setText("意见反馈");
        // Reads the page type and order id from the intent extras.
        Bundle cBundle =  getIntent().getExtras();
        int pageType = cBundle.getInt("pageType");
        String orderID = getIntent().getStringExtra("orderID");
    }

    @Override
    protected void initView() {
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        titleText = (TextView) findViewById(R.id.top_title);
        backText = (TextView) findViewById(R.id.tv_back);
    }

    @Override
    protected void listener() {
        backButton.setOnClickListener(this);
        backText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.tv_back:
                // "0", also the default when nothing is stored, opens UserLeftActivity. "1" opens
                // BizUserLeftActivity, and any other value opens MajorUserLeftActivity. This page
                // is not finished here, so it stays on the back stack.
                String mode = AppUtils.PrefsHelper.getString("user_mode", "0");
                Class toClass;
                if(mode.equals("0"))
                {
                    toClass = UserLeftActivity.class;
                }else if(mode.equals("1"))
                {
                    toClass = BizUserLeftActivity.class;
                }else
                {
                    toClass = MajorUserLeftActivity.class;
                }
                Intent intent = new Intent();
                intent.setClass(this, toClass);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_fbsuccess;
    }
}
