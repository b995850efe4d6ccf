/*
 * Screen for changing a six-character payment password. The user types the old password, the new
 * one and a repeat of it, and one shared TextWatcher re-checks all three fields after every edit
 * to enable or disable the confirm button. On confirm, checkAndSubmit validates the values, opens
 * a progress dialog and hands all three strings to the presenter. The presenter is built with this
 * activity as its ModifyPayPwdView, and the view callbacks showError and onModifySuccess close
 * that dialog again before showing a toast.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizeview.EditTextWithDelete;
import com.dalvera.user.mvp.view.ModifyPayPwdView;
import com.dalvera.user.utils.ToastUtils;

import app.presenter.ModifyPayPwdPresenter;

import org.json.JSONObject;

public class SellModifyPwdActivity extends BaseActivity implements View.OnClickListener, ModifyPayPwdView {

    private RelativeLayout backLayout;
    private EditTextWithDelete oldPwdInput;
    private EditTextWithDelete newPwdInput;
    private EditTextWithDelete confirmPwdInput;
    private Button confirmButton;
    private TextView tipText;
    private TextView forgetText;

    /**
     * Created in initData with this activity passed in as its view; checkAndSubmit is the only
     * caller.
     */
    private ModifyPayPwdPresenter presenter;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_modify_paypwd;
    }

    @Override
    protected void initData() {
        presenter = new ModifyPayPwdPresenter(this);
    }

    @Override
    protected void initView() {
        // Registered with the shared App.helper activity list here and removed again in onDestroy,
        // so the two calls must stay paired.
        App.helper.addActivity(this);
        backLayout = (RelativeLayout) findViewById(R.id.btn_back);
        oldPwdInput = (EditTextWithDelete) findViewById(R.id.edit_old_pwd);
        newPwdInput = (EditTextWithDelete) findViewById(R.id.edit_new_pwd);
        confirmPwdInput = (EditTextWithDelete) findViewById(R.id.edit_pwd_agin);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        tipText = (TextView) findViewById(R.id.tv_tip);
        forgetText = (TextView) findViewById(R.id.tv_forget);
    }

    @Override
    protected void listener() {
        backLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // One watcher instance serves all three fields because the enable rule depends on their
        // combined state, not on which field changed.
        confirmPwdInput.addTextChangedListener(textWatcher);
        oldPwdInput.addTextChangedListener(textWatcher);
        newPwdInput.addTextChangedListener(textWatcher);
        forgetText.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // The intent is only filled and started in the forget-password branch; back and confirm
        // leave it untouched.
        Intent intent = new Intent();
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_confirm) {
            checkAndSubmit();
        } else if (id == R.id.tv_forget) {
            intent.setClass(this, SetPwdActivity.class);
            // passType is put as a String and type as an int, so the receiving screen must read
            // them with the matching getter types.
            intent.putExtra("passType", "2");
            intent.putExtra("type", 0);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.helper.removeActivity(this);
    }

    @Override
    public void showError(String error) {
        // Closes the progress dialog opened in checkAndSubmit before showing the error text; the
        // screen stays open so the user can retry.
        Buffer_CircleDialog.dismissProgress();
        ToastUtils.showShortToast(this, error);
    }

    @Override
    public void onModifySuccess(JSONObject data) {
        Buffer_CircleDialog.dismissProgress();
        ToastUtils.showShortToast(this, "修改成功");
        // Only a successful change closes this screen.
        finish();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Lengths are measured after trim, so spaces at the edges don't count: "12345 " trims
            // to "12345", length 5, and keeps the button disabled.
            if (confirmPwdInput.getText().toString().trim().length() == 6
                    && newPwdInput.getText().toString().trim().length() == 6
                    && oldPwdInput.getText().toString().trim().length() == 6) {
                confirmButton.setBackgroundResource(R.drawable.ssa);
                confirmButton.setEnabled(true);
                // The mismatch tip is hidden in both branches, so any edit clears a tip left by a
                // failed confirm.
                tipText.setVisibility(View.GONE);
            } else {
                confirmButton.setBackgroundResource(R.drawable.button_deep_grey);
                confirmButton.setEnabled(false);
                tipText.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure: old length, new length, repeat
     * length, repeat equals new, new differs from old. A length error clears only the failing
     * field.
     */
    private void checkAndSubmit() {
        String newPwd = newPwdInput.getText().toString().trim();
        String confirmPwd = confirmPwdInput.getText().toString().trim();
        String oldPwd = oldPwdInput.getText().toString().trim();
        if (oldPwd.length() != 6) {
            ToastUtils.showShortToast(this, "密码为6位数字");
            oldPwdInput.setText("");
            return;
        }
        if (newPwd.length() != 6) {
            ToastUtils.showShortToast(this, "密码为6位数字");
            newPwdInput.setText("");
            return;
        }
        if (confirmPwd.length() != 6) {
            ToastUtils.showShortToast(this, "密码为6位数字");
            confirmPwdInput.setText("");
            return;
        }
        // A mismatch shows the inline tip instead of a toast and keeps the text in both fields.
        if (!confirmPwd.equals(newPwd)) {
            tipText.setVisibility(View.VISIBLE);
            return;
        } else if (oldPwd.equals(newPwd)) {
            ToastUtils.showShortToast(this, "请设置新的密码");
            newPwdInput.setText("");
            confirmPwdInput.setText("");
            return;
        } else {
            tipText.setVisibility(View.GONE);
        }
        // The dialog is shown before the request starts so it covers the whole round trip until
        // showError or onModifySuccess dismisses it.
        Buffer_CircleDialog.showProgress(this, "", true, null);
        presenter.modifyPayPassword(oldPwd, newPwd, confirmPwd);
    }
}
