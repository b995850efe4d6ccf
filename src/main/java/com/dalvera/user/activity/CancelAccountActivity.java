/*
 * Lets the user ask for account cancellation by typing a reason. A text watcher strips special
 * characters as the user types and enables the submit button only while text remains. Submitting
 * checks again for empty input, posts the reason to the feedback endpoint behind a progress
 * dialog, and closes the screen when the code is "0"; any other code shows the server message as a
 * toast.
 */
package com.dalvera.user.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.http.ApiRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注销账号
 */
public class CancelAccountActivity extends SwipeBackActivity implements View.OnClickListener {
    private RelativeLayout backButton;
    private EditText contentEdit;
    private TextView cancelAccountButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account);
        // ARGB colour passed to `setStatusBar`, which is inherited from `SwipeBackActivity`.
        setStatusBar(0xFFF6F6F6);

        initViews();

    }

    /**
     * 提交注销账号申请
     */
    private void submitCancelAccount(String content) {
        // The dialog is dismissed at the start of both callbacks, including before any parse
        // error.
        Buffer_CircleDialog.showProgress(this, "处理中...", false, null);
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.prefs.getString("key", ""));
        map.put("api_version", "1.0");
        map.put("content", content);
        // The reason goes to the feedback endpoint as "content", together with the token and
        // api_version.
        String url = ApiConfig.apiV1 + "user/feed-back";
        ApiRequest.postWithToken(url, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                Buffer_CircleDialog.dismissProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // `getString` throws when "code" or "message" is missing; the catch only logs
                    // it, and the screen stays open.
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if(code.equals("0")){
                        ToastUtils.showShortToast(CancelAccountActivity.this, "申请注销账号已提交");
                        CancelAccountActivity.this.finish();
                    }else{
                        ToastUtils.showShortToast(CancelAccountActivity.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showShortToast(CancelAccountActivity.this, "请求失败！");
                Buffer_CircleDialog.dismissProgress();
            }
        });
    }


    protected void initViews() {
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        contentEdit = (EditText) findViewById(R.id.et_content);
        cancelAccountButton = (TextView) findViewById(R.id.tv_cancel_account);

        cancelAccountButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // When characters are removed, `setText` fires this watcher again. The second pass
                // finds nothing to strip, so the nesting stops, and the cursor is moved to the end
                // of the filtered text.
                String content = contentEdit.getText().toString();
                String s = DeviceUtils.removeSpecialChars(content.toString());
                if (!content.equals(s)) {
                    contentEdit.setText(s);
                    contentEdit.setSelection(s.length());
                }

                // The button's background and enabled state follow whether any text is left after
                // filtering.
                if (contentEdit.getText().toString().equals("")) {
                    cancelAccountButton.setBackgroundResource (R.drawable.bg_set_mobile_numble);
                    cancelAccountButton.setEnabled(false);
                } else {
                    cancelAccountButton.setBackgroundResource(R.drawable.main_new_work_bg);
                    cancelAccountButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_cancel_account:
                String content = contentEdit.getText().toString();
                // Empty input is checked again here and shows a toast instead of sending a
                // request.
                if(TextUtils.isEmpty(content)){
                    ToastUtils.showShortToast(CancelAccountActivity.this, "请输入注销原因");
                    return;
                }
                submitCancelAccount(content);
                break;
        }
    }


}
