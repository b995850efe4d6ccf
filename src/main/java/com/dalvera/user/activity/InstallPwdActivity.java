/*
 * Shows the password-settings menu, which opens either the payment-password or the login-password
 * screen. The "type" extra received when this screen starts is passed on unchanged to whichever
 * screen the user picks.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseActivity;

public class InstallPwdActivity extends BaseActivity implements View.OnClickListener {
    public static InstallPwdActivity instance;
    private int pwdType;

    private RelativeLayout payPwdLayout, loginPwdLayout, backLayout;
    private TextView titleText;

    @Override
    protected void initData() {
        instance = this;
        // Defaults to 0 when the launching intent carries no "type" extra.
        pwdType = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void initView() {
        payPwdLayout = (RelativeLayout)findViewById(R.id.rl_pay_pwd);
        loginPwdLayout=(RelativeLayout)findViewById(R.id.rl_login_pwd);
        backLayout=(RelativeLayout)findViewById(R.id.btn_back);
        titleText=(TextView)findViewById(R.id.top_title);
        titleText.setText("密码设置");

    }

    @Override
    protected void listener() {
        backLayout.setOnClickListener(this);
        loginPwdLayout.setOnClickListener(this);
        payPwdLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()){
              case R.id.btn_back:
                  finish();
                  break;
            // Both targets receive the same type value that this screen was started with.
            case R.id.rl_pay_pwd:
      			intent.setClass(this, SetPwdActivity.class);
                intent.putExtra("type", pwdType);
                startActivity(intent);
                break;
            case R.id.rl_login_pwd:
                intent.setClass(this, UserPwdUpdateActivity.class);
                intent.putExtra("type", pwdType);
                startActivity(intent);
                break;
        }

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_installpwd;
    }
}
