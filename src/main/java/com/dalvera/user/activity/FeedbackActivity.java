/*
 * Collects free-text feedback and posts it to the user/feed-back endpoint. onCreate colours the
 * status bar by API level, sets the layout, then calls setupViews to register this activity as the
 * click listener for back and done. setupViews also adds a watcher that greys the done button
 * while the box is empty. On done, onClick trims the text into the content field and rejects an
 * empty value with a toast. Otherwise it opens a progress dialog and calls submitFeedback, which
 * reads that same field. The callback closes the screen only when the response's code is "0".
 */
package com.dalvera.user.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dalvera.user.R;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.StatusBarUtils;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.http.ApiRequest;

import lib.statusbar.ActivityUtils;

import java.util.HashMap;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONObject;

public class FeedbackActivity extends SwipeBackActivity implements View.OnClickListener {
    private SwipeBackLayout swipeBackLayout;

    private RelativeLayout backButton;

    /*意见内容*/
    private EditText editContent;
    /*完成*/
    private Button fulfilButton;
    /*意见*/
    private String content;

    private void showToast(String info){
        ToastUtils.showShortToast(this,info);
    }
    /**
     * 提交意见
     */
    private void submitFeedback() {
        // Relies on content already holding the trimmed text stored by onClick. The token is read
        // from the "key" preference, and an empty string is sent when none is saved.
        HashMap<String, String> map = new HashMap<>();
        String token = AppUtils.PrefsHelper.getString("key", "");
        map.put("access_token", token);
        map.put("api_version", "1.0");
        map.put("content", content);

        // The call returns before the server answers, so the progress dialog opened in onClick
        // stays visible until onSuccess or onError dismisses it.
        ApiRequest.postWithToken(ApiConfig.apiV1 + "user/feed-back", map,new StringCallback () {
            @Override
            public void onSuccess(String result) {
                Buffer_CircleDialog.dismissProgress();
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    String message = object.getString("message");
                    // Code "0" means the feedback was accepted: thank the user and close. Any
                    // other code shows the server's own message. A body without code or message
                    // throws a JSONException and lands in the catch with a generic failure toast.
                    if (code.equals("0")) {
                        showToast("您的宝贵意见我们已经收到，谢谢您的反馈！");
                        finish();
                    } else {
                        showToast(message);
                    }
                } catch (Exception e) {
                    showToast("获取数据失败！");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                showToast("网络异常,请检查网络!");
                Buffer_CircleDialog.dismissProgress();
            }
        });
    }

    private void setupViews() {
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        getSharedPreferences("user", MODE_PRIVATE).getString("key", "");

        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        /*意见内容*/
        editContent = (EditText) findViewById(R.id.edit_content);
        /*完成*/
        fulfilButton = (Button) findViewById(R.id.btn_fulfil);
        fulfilButton.setOnClickListener(this);
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Tests the untrimmed text, so a box holding only spaces gets the active colour
                // even though onClick rejects that input after trimming.
                if (editContent.getText().toString().equals("")) {
                    fulfilButton.setBackgroundColor(getResources().getColor(R.color.gray80));
                } else {
                    fulfilButton.setBackgroundColor(getResources().getColor(R
                            .color.but_color1));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Below API 23 the status bar is given the transparent colour. From 23 on it is set to
        // white and also passed to StatusBarUtils.setLightStatusBar.
        if(Build.VERSION.SDK_INT < 23){
            ActivityUtils.setStatusBarColor(FeedbackActivity.this, getResources().getColor(R.color.transparent));
        } else {
            ActivityUtils.setStatusBarColor(FeedbackActivity.this, getResources().getColor(R.color.white));
            StatusBarUtils.setLightStatusBar(FeedbackActivity.this);
        }
        setContentView(R.layout.install_feedback);
        setupViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_fulfil:
                // Trimming makes whitespace-only input count as empty. The trimmed value is kept
                // in the field because submitFeedback reads it from there rather than taking an
                // argument.
                content = editContent.getText().toString().trim();
                /*意见内容不能为空*/
                if (content.equals("")) {
                    showToast("请填写意见");
                    return;
                } else {
                    // Shown before the request starts; both network callbacks dismiss it.
                    Buffer_CircleDialog.showProgress(FeedbackActivity.this,"处理中...",false,null);
                    submitFeedback();
                }
        }

    }
}
