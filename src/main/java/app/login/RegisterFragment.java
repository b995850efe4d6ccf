/*
 * Drives a phone-number sign-up form with four fields: phone, verification code, password and
 * password confirmation. Text watchers toggle the clear buttons and recolor the code link and the
 * confirm button, and focus listeners highlight the underline of the focused field. A code request
 * posts the mobile number and, on a "0" reply, starts a 60-second countdown and sets is_code,
 * which the register click requires. Registration posts the mobile number, password and code, and
 * a "0" reply chains into login(), which stores the returned account data in preferences and opens
 * LegworkActivity. onClick fills phoneString, codeString and passString, and register() and
 * login() read them later from the network callbacks.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.RegisterActivity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.bean.ShopLoginData;
import com.dalvera.user.customizedialog.ApplyPermissionDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PermissionDialog;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ContextHolder;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.SharedPreferenceHelper;
import com.dalvera.user.utils.ToastUtils;
import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class RegisterFragment extends Fragment implements View.OnClickListener {

    /**
     * Held statically, so getInstance() hands back this same fragment object on every call after
     * the first.
     */
    private static RegisterFragment registerFragment;
    private View rootView;
    private EditText phone;
    private EditText validate;
    private TextView confirmRegister;
    private EditText inputPwd;
    private EditText confirmPwd;
    private TextView validateCode;
    private RelativeLayout rlDel1;
    private RelativeLayout rlDel2;
    private RelativeLayout rlDel3;
    /**
     * Assigned in onViewCreated by casting the host. onClick reads its agreementCheckBox, so the
     * host must be a RegisterActivity or the cast throws ClassCastException.
     */
    private RegisterActivity activity;
    /**
     * A new countdown is created on each successful code request, and onDestroy cancels whichever
     * one was created last.
     */
    private SendCodeTimer sendCodeTimer;
    //各个输入框下方的划线
    private View line1;
    private View line2;
    private View line3;
    private View line4;
    //勾选用户协议
    private ImageView imgselect;
    //push相关
    private String clientId = "";
    /**
     * Filled in login() from the package versionName, or left empty when getAppPackageInfo()
     * returns null.
     */
    private String appVersion = "";
    /**
     * Parsed from the "data" field of a successful login reply; its fields are then copied one by
     * one into preferences.
     */
    private ShopLoginData dataBean;
    //提示打开定位
    private PermissionDialog gpsDialog;
    //是否已经获取验证码标志
    private boolean is_code;

    /**
     * Created in onCreateView and stopped in onDestroy.
     */
    private AMapLocationUtils locationUtils;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // findViews() must run before setListener() and setFocusListener(), because both attach
        // listeners to the views it assigns. The layout is not attached here; the fragment manager
        // adds the returned view.
        rootView = inflater.inflate(R.layout.register_fragment_layout, container, false);
        findViews();
        initLocation();
        setListener();
        setFocusListener();
        return rootView;
    }

    /**
     * For request code 0, dismisses permissionDialog if there is one. It retries register() only
     * when the first permission was granted, so a denied or empty result leaves the form as it
     * was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (permissionDialog != null) {
                permissionDialog.dismissDialog();
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                register();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set here rather than in onCreateView. onClick runs only after user input, so it always
        // sees the field assigned.
        activity = (RegisterActivity) getActivity();

        //是否没有打开位置信息，提示
        if (!isGpsEnabled(getContext())){
            if (gpsDialog != null){
                gpsDialog = null;
            }
            // Built only when the GPS provider is off, so no dialog is shown when location is
            // already enabled.
            gpsDialog = new PermissionDialog(activity,"检测到您没有打开GPS位置信息，" + "是否去设置?", false);
            gpsDialog.showDialog();
            gpsDialog.confirmButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick ( View view ){
                    gpsDialog.dismissDialog();
                    // Opens the system location settings screen; its result returns under request
                    // code 2.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent,2);
                }
            });
            gpsDialog.cancelButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick ( View view ){
                    gpsDialog.dismissDialog();
                }
            });
        }
    }

    private void showToast(String msg){
        ToastUtils.showShortToast(getContext(), msg);
    }

    /**
     * Routes every click to onClick. Each text watcher recomputes its own clear button and then
     * calls updateConfirmRegisterColor(), so the confirm button reflects all four fields after
     * every edit.
     */
    private void setListener() {
        rlDel1.setOnClickListener(this);
        rlDel2.setOnClickListener(this);
        rlDel3.setOnClickListener(this);
        imgselect.setOnClickListener(this);
        validateCode.setOnClickListener(this);
        confirmRegister.setOnClickListener(this);

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The phone clear button is visible only while the field has text.
                if (s.toString().length() > 0) {
                    rlDel1.setVisibility(View.VISIBLE);
                } else {
                    rlDel1.setVisibility(View.GONE);
                }
                // A length over 10 means at least 11 characters, the same minimum that onClick
                // enforces. An 11-digit number turns the code link #FF691E, while 10 digits leave
                // it #CCC8C6.
                if (phone.getText().length() > 10) {
                    validateCode.setTextColor(Color.parseColor("#FF691E"));
                } else {
                    validateCode.setTextColor(Color.parseColor("#CCC8C6"));
                }
                updateConfirmRegisterColor();
            }
        });

        validate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This watcher also recolors validateCode, at 6 or more characters. Because the
                // phone and code watchers both write that view, the field edited last decides its
                // color.
                if (s.toString().length() > 5) {
                    validateCode.setTextColor(Color.parseColor("#FF691E"));
                } else {
                    validateCode.setTextColor(Color.parseColor("#CCC8C6"));
                }
                updateConfirmRegisterColor();
            }
        });

        inputPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the password clear button only while the password field is non-empty.
                if (s.toString().length() > 0) {
                    rlDel2.setVisibility(View.VISIBLE);
                } else {
                    rlDel2.setVisibility(View.GONE);
                }
                updateConfirmRegisterColor();
            }
        });

        confirmPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the confirmation clear button only while that field is non-empty.
                if (s.toString().length() > 0) {
                    rlDel3.setVisibility(View.VISIBLE);
                } else {
                    rlDel3.setVisibility(View.GONE);
                }
                updateConfirmRegisterColor();
            }
        });
    }

    /**
     * Maps each field to one underline: phone to line1, code to line2, password to line3 and
     * confirmation to line4. Gaining focus paints that field's line #FF691E and the other three
     * #F0ECE9. Losing focus paints all four #F0ECE9.
     */
    private void setFocusListener() {
        phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line1.setBackgroundColor(Color.parseColor("#FF691E"));
                    line2.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line3.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line4.setBackgroundColor(Color.parseColor("#F0ECE9"));
                } else {
                    line1.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line2.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line3.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line4.setBackgroundColor(Color.parseColor("#F0ECE9"));
                }
            }
        });

        validate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line1.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line2.setBackgroundColor(Color.parseColor("#FF691E"));
                    line3.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line4.setBackgroundColor(Color.parseColor("#F0ECE9"));
                } else {
                    line1.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line2.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line3.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line4.setBackgroundColor(Color.parseColor("#F0ECE9"));
                }
            }
        });

        inputPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line1.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line2.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line3.setBackgroundColor(Color.parseColor("#FF691E"));
                    line4.setBackgroundColor(Color.parseColor("#F0ECE9"));
                } else {
                    line1.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line2.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line3.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line4.setBackgroundColor(Color.parseColor("#F0ECE9"));
                }
            }
        });

        confirmPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line1.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line2.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line3.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line4.setBackgroundColor(Color.parseColor("#FF691E"));
                } else {
                    line1.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line2.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line3.setBackgroundColor(Color.parseColor("#F0ECE9"));
                    line4.setBackgroundColor(Color.parseColor("#F0ECE9"));
                }
            }
        });
    }

    //登录
    private void login() {
        // The push client id is saved to preferences exactly as returned, before a null value is
        // turned into an empty string below.
        clientId = PushManager.getInstance().getClientid(getContext());
        new SharedPreferenceHelper(getContext()).setClientId(clientId);
        if (clientId == null) {
            clientId = "";
        }
        // An empty id aborts login with a toast. The progress dialog has not been shown yet, so
        // there is nothing to dismiss.
        if (clientId.equals("")){
            showToast("获取个推ID失败,请检查网络");
            return;
        }
        //获取App当前版本
        PackageInfo info = getAppPackageInfo();
        if (info == null){
            appVersion = "";
        }else {
            appVersion = info.versionName;
        }
        // The dialog is shown before the request, and both callbacks dismiss it.
        Buffer_CircleDialog.showProgressWithTouch(getContext(), "", true, false, null);
        final String url = ApiConfig.apiV1 + "site/user-login";
        HashMap<String, Object> params = new HashMap<>();
        params.put("api_version", "1.0");
        // Uses the phoneString and passString that onClick set before register() ran. app_type "2"
        // and push_type "1" are sent as fixed values.
        params.put("account", phoneString);
        params.put("password", passString);
        params.put("app_type", "2");
        params.put("app_version", appVersion);
        params.put("client_id", clientId);
        params.put("push_type", "1");

        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Buffer_CircleDialog.dismissProgress();
                    // getString throws if "code" or "message" is missing, and that exception falls
                    // into the catch below with a generic failure toast.
                    JSONObject jsonObject = new JSONObject(result);
                    final String code = jsonObject.getString("code");
                    final String message = jsonObject.getString("message");
                    if (code.equals("0")) {
                        // A "0" code with an empty "data" field still counts as failure: it shows
                        // a toast and stays on this screen.
                        if (TextUtils.isEmpty(jsonObject.optString("data"))){
                            ToastUtils.showShortToast(getContext(),"获取登录信息失败!");
                        }else {
                            dataBean = JSON.parseObject(jsonObject.optString("data"),ShopLoginData.class);
                            // The user id is stored under both "user_id" and "id", and the typed
                            // phone number under both "lgname" and "username".
                            AppUtils.PrefsHelper.putString("expire",dataBean.expire);
                            AppUtils.PrefsHelper.putString("birthday",dataBean.birthday);
                            AppUtils.PrefsHelper.putString("sex",dataBean.sex);
                            AppUtils.PrefsHelper.putString("nickname",dataBean.nickname);
                            AppUtils.PrefsHelper.putInt("is_pay",dataBean.is_pay);
                            AppUtils.PrefsHelper.putString("shops_message",dataBean.shops_message);
                            AppUtils.PrefsHelper.putString("user_id",dataBean.user_id);
                            AppUtils.PrefsHelper.putString("id",dataBean.user_id);
                            AppUtils.PrefsHelper.putString("userphoto",dataBean.avatar);
                            AppUtils.PrefsHelper.putString("key",dataBean.access_token);
                            AppUtils.PrefsHelper.putString("lgname",phoneString);
                            AppUtils.PrefsHelper.putString("username", phoneString);
                            AppUtils.PrefsHelper.putString("mobile",dataBean.mobile);
                            // Tags crash reports with the phone number used to sign in.
                            CrashReport.setUserId(phoneString);
                            Intent intent = new Intent(getContext(),LegworkActivity.class);
                            startActivity(intent);
                            // Finishes the host after starting LegworkActivity, so pressing back
                            // does not return to the sign-up form.
                            getActivity().finish();
                        }
                    } else {
                        // A non-zero code uploads the URL, the request parameters without the
                        // password (via paramsForLog) and the raw reply, and then shows the server
                        // message.
                        DeviceUtils.uploadErrorLog(url, paramsForLog(params), result);
                        ToastUtils.showShortToast(getContext(),message);
                    }
                } catch (Exception e) {
                    // Catches any exception, including JSON parse failures. The progress dialog
                    // was already dismissed on the first line of the try block.
                    ToastUtils.showShortToast(getContext(), "获取数据失败！");
                }
            }
            @Override
            public void onError(String msg) {
                // On a network error, dismisses the dialog, shows a toast, opens UserLoginActivity
                // with enterType 1 and finishes the host.
                Buffer_CircleDialog.dismissProgress();
                ToastUtils.showShortToast(ContextHolder.getContext(), "获取数据失败！");
                Intent intent = new Intent(ContextHolder.getContext(),UserLoginActivity.class);
                intent.putExtra("enterType",1);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    //修改注册确定按钮颜色
    private void updateConfirmRegisterColor() {
        // Switches only the background. The button stays clickable, and onClick performs the
        // actual checks. For example, phone 11, code 6, password 6 and confirmation 5 still gives
        // the gray background.
        if ((phone.getText().length() > 10) && validate.getText().length() > 5
                && inputPwd.getText().length() > 5 && confirmPwd.getText().length() > 5) {
            confirmRegister.setBackgroundResource(R.drawable.btn_transparent_round);
        } else {
            confirmRegister.setBackgroundResource(R.drawable.btn_transparent_round_gray);
        }
    }

    /**
     * Creates the fragment on the first call and returns that same instance afterwards.
     */
    public static RegisterFragment getInstance() {
        if (registerFragment == null || registerFragment == null) {
            registerFragment = new RegisterFragment();
        }
        return registerFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Both img_delete and rl_del_1 clear the phone field.
            case R.id.img_delete:
                phone.setText("");
                break;
            case R.id.rl_del_1:
                phone.setText("");
                break;
            case R.id.rl_del_2:
                inputPwd.setText("");
                break;
            case R.id.rl_del_3:
                confirmPwd.setText("");
                break;
            case R.id.validate_code:
                //验证信息
                phoneString = phone.getText().toString();
                if (phoneString.equals("")) {
                    showToast("请输入手机号");
                    break;
                }
                if (phoneString.length() < 11) {
                    ToastUtils.showShortToast(getContext(),"手机号不能小于11位!");
                    break;
                }
                requestValidateCode(phoneString);
                break;
            case R.id.registerConfirm:
                // Checks run in this order: agreement, phone present, phone length, code present,
                // is_code, code length, password present, password length, spaces, match. The
                // first failing check shows its toast and returns.
                if (!activity.agreementCheckBox.isChecked()){
                    showToast("请先阅读并同意协议");
                    return;
                }
                phoneString = phone.getText().toString();
                codeString = validate.getText().toString();
                if (phoneString.equals("")) {
                    showToast("请输入手机号");
                    return;
                }
                if (phoneString.length() < 11) {
                    ToastUtils.showShortToast(getContext(),"手机号不能小于11位!");
                    return;
                }
                if (codeString.equals("")) {
                    showToast("请输入验证码");
                    return;
                }
                if (!is_code){
                    ToastUtils.showShortToast(getActivity(),"请先获取验证码!");
                    return;
                }
                if (codeString.length() < 6) {
                    ToastUtils.showShortToast(getContext(),"验证码不完整!");
                    return;
                }
                passString = inputPwd.getText().toString();
                StringCompare = confirmPwd.getText().toString();
                if (passString.equals("")) {
                    showToast("请输入密码");
                    return;
                }

                // inputPwd.length() is the length of the field's text, the same value as
                // passString.length().
                if (inputPwd.length() < 6) {
                    showToast("密码最少6位数");
                    return;
                }
                // Accepted lengths are 6 to 12 inclusive. "abc 1234" has 8 characters, so it
                // passes this check but is then rejected for its space.
                if (inputPwd.length() > 12) {
                    showToast("密码最多12位数");
                    return;
                }
                if (passString.contains(" ")) {
                    ToastUtils.showShortToast(getContext(),"密码不能包含空格!");
                    return;
                }

                if (!StringCompare.equals(passString)) {
                    ToastUtils.showShortToast(getContext(),"输入的密码不一致!");
                    return;
                }
                // Every check above has passed, so phoneString, codeString and passString are all
                // set for register() and login().
                register();
                break;
        }
    }

    private void initLocation(){
        // Creates the location helper with the host activity; onDestroy stops it.
        locationUtils = new AMapLocationUtils(getActivity());
    }

    private void findViews() {
        phone = (EditText) rootView.findViewById(R.id.tv_phone);
        validate = (EditText) rootView.findViewById(R.id.tv_validate);
        confirmRegister = (TextView) rootView.findViewById(R.id.registerConfirm);
        inputPwd = (EditText) rootView.findViewById(R.id.tv_inputpsw);
        confirmPwd = (EditText) rootView.findViewById(R.id.tv_confirmpsw);
        validateCode = (TextView) rootView.findViewById(R.id.validate_code);
        rlDel1 = (RelativeLayout) rootView.findViewById(R.id.rl_del_1);
        rlDel2 = (RelativeLayout) rootView.findViewById(R.id.rl_del_2);
        rlDel3 = (RelativeLayout) rootView.findViewById(R.id.rl_del_3);
        line1 = rootView.findViewById(R.id.line_1);
        line2 = rootView.findViewById(R.id.line_2);
        line3 = rootView.findViewById(R.id.line_3);
        line4 = rootView.findViewById(R.id.line_4);
        imgselect = rootView.findViewById(R.id.img_seleted);
        // The agreement image starts out deselected.
        imgselect.setSelected(false);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onTick and onFinish from writing to views after the fragment is
        // destroyed.
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
        }
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
        super.onDestroy();
    }

    /**
     * Non-static inner class, so its callbacks read and update this fragment's phone and
     * validateCode views. requestValidateCode starts it with 60000 ms and ticks every 1000 ms.
     */
    class SendCodeTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the code link that requestValidateCode disabled and offers a resend.
            validateCode.setEnabled(true);
            validateCode.setText("重新获取");
            validateCode.setTextColor(Color.parseColor("#CCC8C6"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 60s 不能点击
            if (phone.getText().length() > 10) {
                validateCode.setTextColor(Color.parseColor("#FF691E"));
                validateCode.setText("已发送" + "(" + (millisUntilFinished / 1000) + ")");
            } else {
                validateCode.setTextColor(Color.parseColor("#CCC8C6"));
                validateCode.setText("已发送" + "(" + (millisUntilFinished / 1000) + ")");
            }
        }

    }

    //String
    private String phoneString;
    /**
     * These three values and phoneString are written by onClick and read later by register() and
     * login(). StringCompare only feeds the password match check.
     */
    private String codeString;
    private String passString;
    private String StringCompare;

    /**
     * 获取注册验证码
     */
    private void requestValidateCode(String mobile) {
        // Posts only the mobile number and API version to the sign-up-code endpoint.
        String url = ApiConfig.apiV1 + "site/sign-up-code";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("api_version", "1.0");
        params.put("mobile", mobile);
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // This method shows no progress dialog itself, so it dismisses one only if one
                    // is already showing.
                    if (Buffer_CircleDialog.isProgressShowing() == true) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    final String code = jsonObject.getString("code");
                    final String message = jsonObject.getString("message");
                    if (code.equals("0")) { //0 真
                        ToastUtils.showShortToast(getContext(),"验证码已发送");
                        // A "0" reply starts a 60-second countdown that ticks every second. It
                        // also disables the link until onFinish and sets the is_code flag that
                        // onClick checks.
                        sendCodeTimer = new SendCodeTimer(60 * 1000, 1000);
                        sendCodeTimer.start();
                        validateCode.setEnabled(false);
                        is_code = true;
                    } else {
                        is_code = true;
                        ToastUtils.showLongToast(getContext(),message);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed. No toast is shown and the timer is not
                    // started.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                if (Buffer_CircleDialog.isProgressShowing() == true) {
                    Buffer_CircleDialog.dismissProgress();
                }
                // Shows the error message passed to onError.
                ToastUtils.showShortToast(getContext(),msg);
            }

        });
    }

    /**
     * Dismissed in onRequestPermissionsResult when request code 0 returns.
     */
    private ApplyPermissionDialog permissionDialog;

    //注册
    private void register() {
        // Sends the values onClick validated, with an empty invite_code and register_src "2".
        Buffer_CircleDialog.showProgressWithTouch(getContext(), "处理中...", true, false, null);
        final String url = ApiConfig.apiV1 + "site/sign-up";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("api_version", "1.0");
        params.put("mobile", phoneString);
        params.put("password", passString);
        params.put("code", codeString);
        params.put("invite_code", "");
        params.put("register_src", "2");

        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                // Dismissed before parsing, so the dialog does not stay up if parsing throws.
                // login() shows its own dialog.
                Buffer_CircleDialog.dismissProgress();
                try {
                    // Logs the raw sign-up reply at info level.
                    Log.i("result",result);
                    JSONObject jsonObject = new JSONObject(result);
                    final String code = jsonObject.getString("code");
                    final String message = jsonObject.getString("message");
                    if (code.equals("0")) {
                        // Signs in straight away with the same phone number and password that were
                        // just registered.
                        login();
                    } else {
                        DeviceUtils.uploadErrorLog(url, paramsForLog(params), result);
                        ToastUtils.showShortToast(getContext(),message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String msg) {
                ToastUtils.showShortToast(getContext(),msg);
                Buffer_CircleDialog.dismissProgress();
            }
        });

    }

    /**
     * Works on a copy, so the caller's map still holds the password for the request. For example,
     * {mobile=.., password=.., code=..} becomes {mobile=.., code=..}, in HashMap order.
     */
    private static String paramsForLog(HashMap<String, Object> params) {
        HashMap<String, Object> copy = new HashMap<String, Object>(params);
        copy.remove("password");
        return copy.toString();
    }

    /**
     * 获取当前应用的包信息，失败时返回 null
     */
    public PackageInfo getAppPackageInfo() {
        try {
            // Flags 0 requests only the basic package details. Any exception, including a
            // NullPointerException when the fragment has no activity, is printed, and the method
            // returns null.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            return packageInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Checks only the GPS provider, so location from the network provider alone still returns
     * false.
     */
    public static boolean isGpsEnabled ( Context context){
        LocationManager  lm = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }
}
