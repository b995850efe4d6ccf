/*
 * Collects free-text feedback, posts it to the user feed-back endpoint and, when the server
 * answers with code "0", opens GalraNixFBSuccess with the pageType and orderID extras this screen
 * was started with. initData reads those extras, initView binds the views, and listener attaches
 * clicks. onClick trims and checks the input, stores it in the content field, and only then calls
 * submitFeedback, which reads that field.
 */
package com.dalvera.user.activity.GalraNix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class GalraNixFeedBackActivity extends BaseStatusBarActivity implements View.OnClickListener{
    private RelativeLayout                          btnBack;                 //返回
    private EditText                                editContent;
    private TextView                                tvCommit;
    private SwipeBackLayout                         mSwipeBackLayout;
    private int                                     pageType;
    private String                                  orderId;
    /**
     * Trimmed feedback text, set in onClick just before submitFeedback reads it.
     */
    private String                                  content;

    private void showToast(String str){
        ToastUtils.showShortToast(GalraNixFeedBackActivity.this,str);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initData() {
        // Expects the launching Intent to carry extras. getInt gives 0 when "pageType" is absent,
        // and getString gives null when "orderID" is absent.
        Bundle bundle = this.getIntent().getExtras();
        pageType = bundle.getInt("pageType");
        orderId = bundle.getString("orderID");
    }

    @Override
    protected void initView() {
        setSwipeBackEnable(true);
        mSwipeBackLayout = getSwipeBackLayout();
        // Only a swipe from the left edge dismisses this screen.
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        btnBack       = (RelativeLayout) findViewById(R.id.btn_back);
        editContent   = (EditText) findViewById(R.id.edit_feedback);
        tvCommit      = (TextView) findViewById(R.id.tv_commit);
    }

    @Override
    protected void listener() {
        btnBack.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_commit:
                // Trimming makes whitespace-only input count as empty: "   " becomes "", and the
                // toast below is shown instead of a request.
                content = editContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)){
                    showToast("请编辑您的意见后再提交");
                    return;
                }
                submitFeedback();
                break;
        }
    }

    /**提交意见反馈*/
    private void submitFeedback(){
        HashMap<String, Object> params = new HashMap<>();
        // The access token is read from preferences under "key", with "" used when nothing is
        // stored.
        params.put("access_token", AppUtils.PrefsHelper.getString("key",""));
        params.put("api_version", "1.0");
        params.put("content",content);
        ApiRequest.postWithToken(ApiConfig.apiV1+"user/feed-back", params, new StringCallback() {
            @Override
            public void onSuccess(String jsonObject) {
                // The progress dialog is closed first, so it disappears on success, on a server
                // error code and on a parse failure alike.
                Buffer_CircleDialog.dismissProgress();
                try {
                    JSONObject response = new JSONObject(jsonObject);
                    // getString throws when "code" or "message" is missing, even on success, which
                    // sends control to the generic "fetch failed" toast.
                    String code = response.getString("code");
                    String message = response.getString("message");
                    // Only the string "0" counts as success; any other code shows the server's
                    // message.
                    if (code.equals("0")){
                        Intent intent = new Intent();
                        intent.setClass(GalraNixFeedBackActivity.this,GalraNixFBSuccess.class);
                        intent.putExtra("pageType",pageType);
                        intent.putExtra("orderID",orderId);
                        startActivity(intent);
                    }else{
                        showToast(message);
                    }
                }catch (Exception e){
                    showToast("获取数据失败！");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String url) {
                // On a network failure the user sees a network toast, the dialog is dismissed, and
                // the typed text is kept so the user can retry.
                showToast("网络异常,请检查网络!");
                Buffer_CircleDialog.dismissProgress();
            }
        });
    }
}
