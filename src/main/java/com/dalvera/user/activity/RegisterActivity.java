/*
 * Hosts the registration form as a RegisterFragment inside the id_content container, shown full
 * screen with a white status bar. onCreate sets up the window. initView then wires the close
 * button and the two protocol links, and initData calls showFragment(0) to put the fragment on
 * screen. Both protocol links open Html_Text_Activity and differ only in the enterType extra.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvera.user.R;

import app.login.RegisterFragment;

/**
 * 注册成为新用户时要求的东西。
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView userProtocolView, privateProtocolView;
    public CheckBox agreementCheckBox;
    //定义碎片对象
    private RegisterFragment contentFragment;
    //定义事务对象
    private FragmentTransaction fragmentTransaction;
    //定义事务管理对象
    private FragmentManager fragmentManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        //设置全屏样式
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 5.0 以上状态栏设为白色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.WHITE);
        }
        // The manager is fetched before initData runs, because showFragment uses it.
        fragmentManager = getSupportFragmentManager();

        initView();
        initPlaceholder();
        initData();


    }

    /**
     * 初始化控件并设置监听
     */
    private void initView() {
        agreementCheckBox = findViewById(R.id.cb_check_agreement);
        userProtocolView = findViewById(R.id.user_protocol);
        privateProtocolView = findViewById(R.id.private_protocol);
        findViewById(R.id.img_register_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userProtocolView.setOnClickListener(this);
        privateProtocolView.setOnClickListener(this);
    }

    private void initPlaceholder() {
    }

    private void initData() {
        showFragment(0);
    }

    /**
     * 显示注册碎片。
     */
    public void showFragment(int flag) {
        // Before creating a fragment it looks for one already attached to the container, such as
        // one restored by the fragment manager after recreation, so that a second copy is not
        // added.
        if (contentFragment == null) {
            contentFragment = (RegisterFragment) fragmentManager.findFragmentById(R.id.id_content);
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        // The current fragment is hidden first. Flag 0 then either adds a new one or shows the
        // existing one in the same transaction, so it ends up visible. Any other flag only hides
        // it.
        attachContentFragment(fragmentTransaction);
        if (flag == 0) {
            if (contentFragment == null) {
                contentFragment = RegisterFragment.getInstance();
                fragmentTransaction.add(R.id.id_content, contentFragment);
            } else {
                fragmentTransaction.show(contentFragment);
            }
        }
        fragmentTransaction.commit();
    }

    private void attachContentFragment(FragmentTransaction transaction) {
        if (null != contentFragment) {
            transaction.hide(contentFragment);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // enterType "16" opens the privacy text and "15" below opens the user agreement, as
            // the case labels state.
            case R.id.private_protocol: //隐私协议
                intent.setClass(RegisterActivity.this, Html_Text_Activity.class);
                intent.putExtra("enterType", "16");
                startActivity(intent);
                break;
            case R.id.user_protocol: //用户协议
                intent.setClass(RegisterActivity.this, Html_Text_Activity.class);
                intent.putExtra("enterType", "15");
                startActivity(intent);
                break;
        }
    }
}
