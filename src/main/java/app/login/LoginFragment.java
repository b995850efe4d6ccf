/*
 * Runs the account-and-password sign-in screen hosted by UserLoginActivity. onCreateView wires the
 * views through initViews, addTextWatchers and fillSavedAccount, and prefills the account from the
 * "user" preferences. Every click goes through onClick, which checks the agreement flag, the input
 * and the push client id before calling login. login posts the credentials and stores the returned
 * profile and token in AppUtils.PrefsHelper. openHomePage then reads that stored token back,
 * fetches the side-bar flags and picks which home activity to start before finishing the host;
 * both success callbacks return early when the fragment has no activity.
 */
package app.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.BizLekActivity;
import com.dalvera.user.activity.GetCodeActivity;
import com.dalvera.user.activity.Html_Text_Activity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.RegisterActivity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.activity.majorclient.MajorHomeActivity;
import com.dalvera.user.bean.ShopLoginData;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.SharedPreferenceHelper;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.ContextHolder;
import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.http.ApiRequest;

import java.util.HashMap;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.internal.CancelAdapt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CancelAdapt so the AndroidAutoSize library skips screen adaptation for this fragment;
 * fillSavedAccount turns on the library's custom-fragment handling so the marker is honoured.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, CancelAdapt {
    private View rootView;
    private UserLoginActivity loginActivity;
    private EditText accountInput;
    private EditText passwordInput;

    private TextView forgetPasswordView;
    private TextView loginButton;
    private TextView quickLoginView;
    private LinearLayout accountLayout;
    private LinearLayout passwordLayout;

    private RelativeLayout clearAccountButton;
    private RelativeLayout clearPasswordButton;
    private View line1;
    private View line2;
    private TextView userProtocolView;
    private TextView privateProtocolView;
    /**
     * Copied from the inputs at click time so the login request and its callback use the values
     * that passed validation, even if the fields are edited afterwards.
     */
    private String account, password;

    /**
     * Starts as "" rather than null so equals checks are safe before the first login attempt; it
     * is refreshed from PushManager both on view creation and on each login click.
     */
    private String clientId = "";

    /**
     * One listener serves every clickable view registered in initViews; the branch is chosen by
     * view id, and an id with no case does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_del_1:
                accountInput.setText("");
                accountInput.requestFocus();
                break;
            case R.id.rl_del_2:
                passwordInput.setText("");
                passwordInput.requestFocus();
                break;

            case R.id.tv_forgetpsw:
                Log.e("LoginFragment", "loginLayout: " + System.identityHashCode(rootView));
                intent.setClass(getContext(), GetCodeActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.loginConfirm:

                // The agreement flag lives on the host activity, which is only set in
                // onViewCreated, so this relies on clicks arriving after the view is created.
                if (!loginActivity.agreed) {
                    showToast("");
                    return;
                }

                Log.e("tag", "tag:" + loginActivity.agreementCheckBox.isChecked());
                // Fetches the push client id fresh and saves it through SharedPreferenceHelper
                // before validation, so it is stored even when the checks below reject the input.
                clientId = PushManager.getInstance().getClientid(getContext());

                new SharedPreferenceHelper(getContext()).setClientId(clientId);

                account = accountInput.getText().toString();
                password = passwordInput.getText().toString();
                // Checks run in a fixed order: empty account, empty password, password under 6
                // characters, then account under 11 characters. For example, account "1380013800"
                // (10 characters) with password "123456" passes the first three and stops at the
                // account-length toast.
                if (account.equals("")) {
                    showToast("");
                    return;
                } else if (password.equals("")) {
                    showToast("");
                    return;
                } else if (password.length() < 6) {
                    ToastUtils.showShortToast(getContext(),"密码不能小于6位!");

                    return;
                } else if (account.length() < 11) {
                    ToastUtils.showShortToast(getContext(),"手机号不能小于11位!");
                    return;

                }

                // When PushManager returns null, the id falls back to the value saved under
                // "clientid". If it is still empty, login is refused and the saved value is
                // re-read for display only.
                if (clientId == null)
                    clientId = AppUtils.PrefsHelper.getString("clientid", "");
                if (clientId.equals("")) {
                    ToastUtils.showShortToast(getContext(),"");
                    clientId = AppUtils.PrefsHelper.getString("clientid", "");
                    return;
                }
                login();
                break;
            // Quick login swaps to the register screen and finishes the host, so back navigation
            // does not return to this form.
            case R.id.quick_login:
                intent.setClass(loginActivity, RegisterActivity.class);
                startActivity(intent);
                loginActivity.finish();
                break;
            // Both protocol links open the same HTML activity; only the "enterType" extra ("16" or
            // "21") selects which document it shows.
            case R.id.user_protocol:
                intent.setClass(getContext(), Html_Text_Activity.class);
                intent.putExtra("enterType", "16");
                startActivity(intent);
                break;
            case R.id.private_protocol:
                intent.setClass(getContext(), Html_Text_Activity.class);
                intent.putExtra("enterType", "21");
                startActivity(intent);
                break;

        }
    }

    /**
     * Keeps one underline highlighted for whichever input has focus; losing focus resets both
     * underlines to the neutral colour.
     */
    private void setFocusListeners() {
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line1.setBackgroundColor(0xFFFF691E); // 有焦点
                    line2.setBackgroundColor(0xFFF0ECE9); // 无焦点
                } else {
                    line1.setBackgroundColor(0xFFF0ECE9); // 无焦点
                    line2.setBackgroundColor(0xFFF0ECE9); // 无焦点
                }
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line1.setBackgroundColor(0xFFF0ECE9); // 无焦点
                    line2.setBackgroundColor(0xFFFF691E); // 有焦点
                } else {
                    line1.setBackgroundColor(0xFFF0ECE9); // 无焦点
                    line2.setBackgroundColor(0xFFF0ECE9); // 无焦点
                }
            }
        });
    }
    /**
     * Holds the last successful login payload after it is parsed; its fields are copied into
     * preferences right away.
     */
    private ShopLoginData loginData;
    private String versionName;

    /**
     * Sends the validated account, password and client id to the login endpoint, shows a progress
     * dialog until a reply arrives, and on success hands off to openHomePage.
     */
    private void login() {
        // A null PackageInfo (any lookup failure) turns into an empty app_version rather than
        // aborting the request.
        PackageInfo packageInfo = getAppPackageInfo();
        if (packageInfo == null) {
            versionName = "";
        } else {
            versionName = packageInfo.versionName;
        }
        Buffer_CircleDialog.showProgressWithTouch(getContext(), "", true, false, null);
        String url = ApiConfig.apiV1 + "site/user-login";
        HashMap<String, String> params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("account", account);
        params.put("password", password);
        params.put("app_type", "2");
        params.put("app_version", versionName);
        params.put("client_id", clientId);
        params.put("push_type", "1");
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Buffer_CircleDialog.dismissProgress();
                    // Dismisses the dialog first so it never stays up, then stops if the fragment
                    // has been detached while the request was in flight.
                    if (getActivity() == null) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when "code" or "message" is missing; the catch below turns
                    // any parse failure into a toast.
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("message");

                    // Only code "0" with a non-empty "data" string counts as success; code "0"
                    // with empty data shows a toast and stops before anything is saved.
                    if (code.equals("0")) {
                        if (TextUtils.isEmpty(jsonObject.optString("data"))) {
                            ToastUtils.showShortToast(getContext(), "");
                            return;
                        }
                        loginData = JSON.parseObject(jsonObject.optString("data"), ShopLoginData.class);
                        AppUtils.PrefsHelper.putString("expire", loginData.expire);
                        AppUtils.PrefsHelper.putString("birthday", loginData.birthday);
                        AppUtils.PrefsHelper.putString("", loginData.sex);
                        AppUtils.PrefsHelper.putString("nickname", loginData.nickname);
                        AppUtils.PrefsHelper.putString("is_pay", loginData.is_pay);
                        AppUtils.PrefsHelper.putString("shops_message", loginData.shops_message);
                        AppUtils.PrefsHelper.putString("user_id", loginData.user_id);
                        AppUtils.PrefsHelper.putString("", loginData.user_id);
                        AppUtils.PrefsHelper.putString("userphoto", loginData.avatar);
                        // The access token must be stored under "key" before openHomePage runs,
                        // because that method reads the token back from this entry rather than
                        // from loginData.
                        AppUtils.PrefsHelper.putString("key", loginData.access_token);
                        AppUtils.PrefsHelper.putString("lgname", account);
                        AppUtils.PrefsHelper.putString("username", account);
                        AppUtils.PrefsHelper.putString("mobile", loginData.mobile);

                        // Tags Bugly crash reports with the account that just signed in.
                        CrashReport.setUserId(account);
                        openHomePage();
                    } else {
                        // Works on a copy so the request map stays untouched, and drops the
                        // password so it is left out of the uploaded error log.
                        HashMap<String, String> logParams = new HashMap<>(params);
                        logParams.remove("password");
                        DeviceUtils.uploadErrorLog(url, logParams.toString(), response);
                        ToastUtils.showShortToast(getContext(), msg);
                    }
                } catch (Exception e) {
                    ToastUtils.showShortToast(getContext(), "");
                }
            }

            @Override
            public void onError(String msg) {
                Buffer_CircleDialog.dismissProgress();
                // Uses the application-wide context from ContextHolder because this callback does
                // not check whether the fragment is still attached.
                ToastUtils.showShortToast(ContextHolder.getContext(), msg);
            }
        });
    }


    /**
     * Overwritten on each newInstance call, so it refers to the most recently created fragment.
     */
    private static LoginFragment instance;

    public static LoginFragment newInstance() {
        instance = new LoginFragment();
        return instance;
    }

    /**
     * Second request of the sign-in flow: posts the stored token to the side-bar endpoint, saves
     * its "is_major" and shop flags, and starts the matching home activity.
     */
    private void openHomePage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.0");
        String url = ApiConfig.apiV1 + "user/side-bar";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (getActivity() == null) {
                        return;
                    }

                    Intent intent = new Intent();
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    // A non-zero code leaves the user on the login screen with the server message
                    // and uploads the request and response as an error log.
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String is_shop = data.optString("");
                        String is_major = data.optString("is_major");
                        AppUtils.PrefsHelper.putString("", is_shop);
                        AppUtils.PrefsHelper.putString("is_major", is_major);

                        // The major flag is checked first, so a user flagged both major and shop
                        // goes to MajorHomeActivity; only "1" counts as set, and anything else
                        // ends at LegworkActivity.
                        if (is_major.equals("1")) {
                            intent.setClass(getActivity(), MajorHomeActivity.class);
                        } else if (is_shop.equals("1")) {
                            intent.setClass(getActivity(), BizLekActivity.class);
                        } else {
                            intent.setClass(getActivity(), LegworkActivity.class);
                        }
                        // Finishing the host removes the login screen from the back stack once the
                        // home activity starts.
                        getActivity().startActivity(intent);
                        getActivity().finish();

                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                        ToastUtils.showShortToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Unlike the login error path, this toast is skipped when the fragment is detached.
            @Override
            public void onError(String msg) {
                if (getActivity() != null) {
                    ToastUtils.showShortToast(getActivity(), msg);
                }
            }
        });

    }

    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run first because the watcher and prefill steps use the fields it
        // assigns.
        rootView = inflater.inflate(R.layout.login_fragment_layout, container, false);
        initViews();
        addTextWatchers();
        fillSavedAccount();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cast to UserLoginActivity because onClick reads its agreed flag and checkbox; hosting
        // this fragment in any other activity would make this cast throw.
        loginActivity = (UserLoginActivity) getActivity();
    }

    private void fillSavedAccount() {
        // Enables AndroidAutoSize's per-fragment handling so the CancelAdapt marker on this class
        // takes effect.
        AutoSizeConfig.getInstance().setCustomFragment(true);
        SharedPreferenceHelper helper = new SharedPreferenceHelper(getContext());
        // Opening the login form resets the logged-in flag, so the app treats the user as signed
        // out until login succeeds.
        helper.setLoggedIn(false);

        // The "user" file is read in private mode (0); a missing username yields "" and leaves the
        // account field blank.
        sharedPreferences = getContext().getSharedPreferences("user", 0);
        String nString = sharedPreferences.getString("username", "");
        String sString = sharedPreferences.getString("password", "");

        // Stores the push client id as soon as the view is built, giving the login click a saved
        // fallback if PushManager later returns null.
        clientId = PushManager.getInstance().getClientid(getContext());
        new SharedPreferenceHelper(getContext()).setClientId(clientId);

        Log.e("LoginFragment", "clientid: " + clientId);
        Log.e("LoginFragment", "nString: "+nString );
        accountInput.setText(nString);
        Log.e("LoginFragment", "tv_accout nString: "+accountInput.getText().toString() );
        SharedPreferences.Editor edt = sharedPreferences.edit();
    }

    /**
     * Each watcher toggles its field's clear button and restyles the login button; both watchers
     * repeat the same button test so it updates whichever field changes.
     */
    private void addTextWatchers() {
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }
                // The button looks active once the account is non-empty and the password has at
                // least 6 characters, matching the click-time minimum: "12345" stays grey,
                // "123456" turns active. The 11-character account rule is only enforced on click.
                if (accountInput.getText().length() > 0 && passwordInput.getText().length() > 5) {
                    loginButton.setBackgroundResource(R.drawable.btn_transparent_round);
                } else {
                    loginButton.setBackgroundResource(R.drawable.btn_transparent_round_gray);
                }

            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }

                if (accountInput.getText().length() > 0 && passwordInput.getText().length() > 5) {
                    loginButton.setBackgroundResource(R.drawable.btn_transparent_round);
                } else {
                    loginButton.setBackgroundResource(R.drawable.btn_transparent_round_gray);
                }
            }
        });

        // Focus listeners are attached here so all input listeners are set in one pass from
        // onCreateView.
        setFocusListeners();
    }

    private void initViews() {

        accountInput = (EditText) rootView.findViewById(R.id.tv_input_accout);
        passwordInput = (EditText) rootView.findViewById(R.id.tv_input_psd);

        forgetPasswordView = (TextView) rootView.findViewById(R.id.tv_forgetpsw);
        loginButton = (TextView) rootView.findViewById(R.id.loginConfirm);
        quickLoginView = (TextView) rootView.findViewById(R.id.quick_login);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.ll_accout);
        passwordLayout = (LinearLayout) rootView.findViewById(R.id.ll_psd);

        clearAccountButton = (RelativeLayout) rootView.findViewById(R.id.rl_del_1);
        clearPasswordButton = (RelativeLayout) rootView.findViewById(R.id.rl_del_2);
        line1 = rootView.findViewById(R.id.line_1);
        line2 = rootView.findViewById(R.id.line_2);
        userProtocolView = (TextView) rootView.findViewById(R.id.user_protocol);
        privateProtocolView = (TextView) rootView.findViewById(R.id.private_protocol);

        // The account and password rows are also routed to onClick, which has no case for their
        // ids.
        clearAccountButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        quickLoginView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        userProtocolView.setOnClickListener(this);
        privateProtocolView.setOnClickListener(this);
        // The clear buttons start hidden; the text watchers show them once their field has text,
        // including text set by fillSavedAccount.
        clearAccountButton.setVisibility(View.GONE);
        clearPasswordButton.setVisibility(View.GONE);

        // 设置字体
        Typeface fontFace = Typeface.createFromAsset(
                getContext().getAssets(), "");
    }

    /**
     * Looks up this app's own package info; any exception, including a detached fragment with no
     * activity, is printed and yields null.
     */
    public PackageInfo getAppPackageInfo() {
        PackageInfo pi = null;
        try {
            PackageManager pm = getActivity().getPackageManager();
            pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
    /**
     * Short toast in the fragment's current context.
     */
    private void showToast(String msg){
        ToastUtils.showShortToast(getContext(), msg);
    }
}
