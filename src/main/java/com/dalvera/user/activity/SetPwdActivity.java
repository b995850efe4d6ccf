/*
 * Sets a six-digit payment password after SMS verification for the phone number read from the
 * stored "username" preference. The overridden hooks supply the layout and find the views. They
 * attach listeners and fill in initial text, and initData writes to titleText and layoutTitleText,
 * so it depends on initView having run first. Tapping the code link asks SetPayPwdPresenter to
 * send an SMS; onCodeSent then starts a 60-second countdown that keeps the link disabled. Confirm
 * validates the inputs, shows a progress dialog and calls setPayPassword. onSetPwdSuccess or
 * showMessage2 close that dialog, and success also records is_pay=1 and finishes the screen.
 */
package com.dalvera.user.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizeview.EditTextWithDelete;
import com.dalvera.user.mvp.view.PayPwdView;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.AppUtils;

import app.presenter.SetPayPwdPresenter;

import org.json.JSONObject;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener, PayPwdView {

    private RelativeLayout backLayout;
    private TextView getCodeView, titleText,layoutTitleText;
    private TextView phoneView;
    private EditTextWithDelete codeInput;
    private EditTextWithDelete confirmPwdInput;
    private EditTextWithDelete newPwdInput;
    private Button confirmButton;

    private String phone;
    private String code;
    private String newPwd;
    private String confirmPwd;
    /**
     * Passed as the last argument of presenter.setPayPassword, so it labels the kind of password
     * operation sent with the request.
     */
    private String actionType = "setup.paypasswd";
    private int type;
    private String passType;
    private SetPayPwdPresenter presenter;
    private LinearLayout codeLayout;
    private View titleLayout;
    /**
     * Stays null until the first onCodeSent, which is why onDestroy checks it before touching the
     * timer.
     */
    private CodeCountDownTimer countDownTimer;

    @Override
    protected void initData() {
        layoutTitleText.setText("");
        presenter = new SetPayPwdPresenter(this, this);
        // Defaults to 0 when the extra is missing, so the type == 0 branch below covers launches
        // without it.
        type = getIntent().getIntExtra("type", 0);
        passType = getIntent().getStringExtra("passType");
        // Written as "1".equals(passType) so a missing passType extra (null) falls through every
        // comparison without throwing.
        if ("1".equals(passType)) {
            titleText.setText("");
        } else if ("2".equals(passType)) {
            titleText.setText("");
        }
        // The view shows the stored number, and onClick reads the phone back from this view, so
        // the SMS and the password request use this stored value.
        String mobile = AppUtils.PrefsHelper.getString("username", "");
        phoneView.setText(mobile);

        if (type == 2) {
            getIntent().getStringExtra("brank_id");
            if ("1".equals(passType)) {
                actionType = "setup.paypasswd";
            }
        } else if (type == 0) {

            if ("1".equals(passType)) {
                actionType = "setup.paypasswd";
            } else if ("2".equals(passType)) {
                actionType = "setup.paypasswd";
            }
        } else if (type == 1) {
            if ("1".equals(passType)) {
                actionType = "setup.paypasswd";
            } else if ("2".equals(passType)) {
                actionType = "setup.paypasswd";
            }
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_set_paypwd;
    }

    @Override
    protected void initView() {
        App.helper.addActivity(this);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        phoneView = (TextView) findViewById(R.id.edit_phone);
        codeInput = (EditTextWithDelete) findViewById(R.id.edit_code);
        newPwdInput = (EditTextWithDelete) findViewById(R.id.edit_new_pwd);
        confirmPwdInput = (EditTextWithDelete) findViewById(R.id.edit_pwd_agin);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        codeLayout = (LinearLayout) findViewById(R.id.ll_code);
        backLayout = (RelativeLayout) findViewById(R.id.btn_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleLayout = findViewById(R.id.title_layout);
        // Looked up inside title_layout rather than the whole window, so it resolves the tv_title
        // that sits within that layout.
        layoutTitleText = (TextView) titleLayout.findViewById(R.id.tv_title);
    }

    @Override
    protected void listener() {
        getCodeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // The orange background is applied once here and again on every change to the confirmation
        // field.
        confirmButton.setBackgroundResource(R.drawable.btn_orange);
        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmButton.setBackgroundResource(R.drawable.btn_orange);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Read on every click, including back, so phone always holds the current view text before
        // any branch runs.
        phone = phoneView.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_get_code:
                presenter.sendSmsCode(phone);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                newPwd = newPwdInput.getText().toString().trim();
                confirmPwd = confirmPwdInput.getText().toString().trim();
                code = codeInput.getText().toString().trim();
                // checkInput returns true when a check fails, so true means stop here without a
                // request or dialog.
                if (checkInput()) return;
                // The progress dialog stays up until onSetPwdSuccess or showMessage2 dismisses it.
                Buffer_CircleDialog.showProgressWithTouch(this,"",true,false,null);
                presenter.setPayPassword(phone, code, newPwd, confirmPwd, actionType);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order, and the first failure toasts and returns true; for example
     * newPwd "12345" fails the length check before the confirmation field is even looked at.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(phone)) {
            showMessage2("");
            return true;
        }
        if (TextUtils.isEmpty(code)) {
            showMessage2("");
            return true;
        }
        if (TextUtils.isEmpty(newPwd)) {
            showMessage2("");
            return true;
        }
        // The length is checked after trim, so exactly 6 characters are required; 5 or 7 both stop
        // here.
        if (newPwd.length() != 6) {
            showMessage2("");
            return true;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            showMessage2("");
            return true;
        }
        if (!newPwd.equals(confirmPwd)) {
            // On a mismatch the confirmation field is cleared so the user must type it again, and
            // the new password is kept.
            showMessage2("2\u6b21\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4");
            confirmPwdInput.setText("");
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        // Pairs with App.helper.addActivity in initView, so the helper stops holding this activity
        // once it is destroyed.
        App.helper.removeActivity(this);
    }

    @Override
    public void onSetPwdSuccess(JSONObject responseObj) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // The private "user" preferences get is_pay=1; apply() writes in the background, so
        // finish() below is not held up.
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("is_pay", 1);
        editor.apply();
        showMessage("\u5bc6\u7801\u8bbe\u7f6e\u6210\u529f");
        finish();
    }

    @Override
    public void onCodeSent(JSONObject responseObj) {
        // 60000 ms total with a 1000 ms interval gives about one tick per second for a minute; the
        // link stays disabled until onFinish re-enables it.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        countDownTimer.start();
        getCodeView.setEnabled(false);
        ToastUtils.showShortToast(this, "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001");
    }

    @Override
    public void showMessage2(String message) {
        ToastUtils.showShortToast(this, message);
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    /**
     * An inner (non-static) class so its callbacks can reach the activity's getCodeView.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeView.setEnabled(true);
            getCodeView.setText("");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, e.g. 45999 ms left shows "45)".
            getCodeView.setText(millisUntilFinished / 1000 + ")");
        }
    }
}
