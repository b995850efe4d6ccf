/*
 * Switches the app between a test and a formal environment by storing the "env" preference and
 * restarting from SplashActivity. It does so only when the text field holds a fixed code; any
 * other text only shows a failure toast.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

public class setEnvActivity extends AppCompatActivity implements View.OnClickListener {

    private Button testButton, formalButton;
    private EditText contentInput;
    /**
     * Boxed and unset until a button click; onClick is bound only to the two buttons, so it is
     * always assigned before being unboxed.
     */
    private Boolean envTest;

    @Override
    public void onClick(View v) {
        if (contentInput.getText().toString().equals("xbks")) {
            switch (v.getId()) {
                case R.id.btn_test:
                    envTest = true;
                    break;
                case R.id.btn_formal:
                    envTest = false;
                    break;
            }
            // Closes the registered screens before the preference is written and SplashActivity is
            // started fresh.
            App.helper.finishAllActivity();
            AppUtils.PrefsHelper.putBoolean("env", envTest);
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();

            // finish only schedules closing, so the toast can still use this activity as its
            // context.
            if (envTest) {
                ToastUtils.showShortToast(this,"已切换为测试环境！");
            } else {
                ToastUtils.showShortToast(this,"已切换为正式环境！");
            }
        } else {
            ToastUtils.showShortToast(this,"验证失败");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_env);
        testButton = (Button) findViewById(R.id.btn_test);
        formalButton = (Button) findViewById(R.id.btn_formal);
        contentInput = (EditText) findViewById(R.id.et_content);
        testButton.setOnClickListener(this);
        formalButton.setOnClickListener(this);
        // Zero delay still defers the clear until after the current lifecycle pass, so text the
        // system restores into the field is wiped too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentInput.setText("");
            }
        }, 0);
    }

}
