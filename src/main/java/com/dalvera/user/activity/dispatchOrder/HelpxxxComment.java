/*
 * Lets the user rate an order with a star bar, optionally pick one of three preset satisfaction
 * labels that prefill the text box, and post the rating to the evaluate/save-evaluate endpoint.
 * onCreate reads the order number from the launching Intent, binds the views and routes all clicks
 * to onClick. The star bar writes starId, which the submit button checks before calling
 * executePostEvaluatePost. A reply with status "200" and code "0" posts a MessageEvent on EventBus
 * and closes the screen. Other replies and network errors go through showErrorMessage, which can
 * send the user back to login through showLoginExpiredDialog.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvera.user.R;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.ExitAppDialog;
import com.dalvera.user.customizeview.RatingBar;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.AppUtils;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.http.ApiRequest;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpxxxComment extends AppCompatActivity implements View.OnClickListener, RatingBar.OnRatingChangeListener {

    private TextView tv_submit;

    private EditText et_content;

    private TextView tv_satisfy1;
    private TextView tv_satisfy2;
    private TextView tv_satisfy3;
    private RelativeLayout rl_closse;
    private RatingBar rb;

    private Map<Integer, Boolean> isSelected = new HashMap<>();
    /**
     * Order number from the "orderid" Intent extra, sent as order_no; getStringExtra returns null
     * when the extra is missing, and that null replaces this default.
     */
    private String orderid = "";
    /**
     * Whole-star rating copied from the bar by onRatingChange; 0 means nothing chosen yet and
     * blocks submission.
     */
    private int starId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpxxx_comment);

        setStatusBar(getResources().getColor(R.color.white));
        // Views must be bound here before initListener attaches listeners to them, or those calls
        // would hit null fields.
        initView();
        initData();
        initListener();
    }

    private void initData() {
        Intent intent = getIntent();
        orderid = intent.getStringExtra("orderid");
    }

    private void initView() {

        rl_closse = (RelativeLayout) findViewById(R.id.rl_closse);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        rb = (RatingBar) findViewById(R.id.rb);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_satisfy1 = (TextView) findViewById(R.id.tv_satisfy1);
        tv_satisfy2 = (TextView) findViewById(R.id.tv_satisfy2);
        tv_satisfy3 = (TextView) findViewById(R.id.tv_satisfy3);
    }

    private boolean isLightColor(int color) {
        // Luminance runs from 0 to 1 and 0.5 or above counts as light; white gives 1.0, so the
        // status bar gets dark icons.
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * 提交评价
     */
    private void executePostEvaluatePost() {
        // May be empty; onClick only requires a star rating.
        String contentStr = et_content.getText().toString();

        HashMap<String, String> paramsMap = new HashMap<>();
        // Token stored under "key" in prefs, or "0" when none is stored; the login-expired path
        // clears this key.
        paramsMap.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        // Sent as text, so 4 stars becomes "4".
        paramsMap.put("star_id", starId+"");
        paramsMap.put("order_no", orderid);
        paramsMap.put("eva_content", contentStr);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "evaluate/save-evaluate", paramsMap, new StringCallback() {
            @Override
            public void onSuccess(String resp) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(resp);
                    // Success needs both status "200" and code "0"; each failing check shows the
                    // server message a different way.
                    if (jsonObject.optString("status").equals("200")) {
                        if (jsonObject.optString("code").equals("0")) {
                            try {
                                // Subscribers on EventBus are notified with code 2008 before this
                                // screen finishes.
                                EventBus.getDefault().post(new MessageEvent(2008));
                                finish();
                            } catch (Exception e) {
                                // Any exception from posting the event or finishing is reported
                                // with the server message.
                                showErrorMessage(jsonObject.optString("message"));
                            }
                        } else {
                            // Status 200 with a nonzero code only toasts the message, skipping the
                            // progress dismissal and the "20000" check that showErrorMessage does.
                            ToastUtils.showShortToast(getApplicationContext(), jsonObject.optString("message"));
                        }
                    } else {
                        showErrorMessage(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON gets a fixed failure toast instead of a server
                    // message.
                    ToastUtils.showShortToast(getApplicationContext(), "评价失败,请稍后再试！");
                }
            }

            @Override
            public void onError(String msg) {
                showErrorMessage(msg);
            }
        });
    }

    private void initListener() {
        rl_closse.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        tv_satisfy1.setOnClickListener(this);
        tv_satisfy2.setOnClickListener(this);
        tv_satisfy3.setOnClickListener(this);

        rb.setOnRatingChangeListener(this);
    }

    protected void setStatusBar(int colorId) {
        // Setting the status bar color and light-icon flag needs API 23; older devices keep the
        // theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置状态栏颜色
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The translucent flag must be cleared, or the color set next is not drawn.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(colorId);
            //设置状态栏字体颜色
            if (isLightColor(colorId)) { //判断颜色的深浅
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // Passing 0 clears the light-status-bar flag so icons are drawn light on a dark
                // bar.
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    protected void showToast(String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    @Override
    public void onRatingChange(float rating) {
        // The cast truncates, so 3.5 becomes 3 and anything below 1 becomes 0, which submit treats
        // as unrated.
        starId = (int) rating;
    }

    //显示错误信息
    public void showErrorMessage(String msg) {
        // Dismisses any shown progress dialog before the toast or login dialog appears.
        Buffer_CircleDialog.dismissProgress();
        // A null or empty message falls back to the generic account error string.
        if (TextUtils.isEmpty(msg)) {
            showToast(getString(R.string.account_errer));
        } else {
            // The message "20000" opens the login-expired dialog instead of being shown as text.
            if ("20000".equals(msg)) {
                showLoginExpiredDialog(this, getString(R.string.account_errer));
            } else {
                showToast(msg);
            }
        }
    }

    //点击事件
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.rl_closse:
                finish();
                break;
            case R.id.tv_submit:

                // At least one whole star is required; the comment text is optional.
                if (starId == 0) {
                    ToastUtils.showShortToast(getApplicationContext(), "请对本次服务作出评价");

                } else {
                    executePostEvaluatePost();
                }
                break;

            case R.id.tv_satisfy1:
                // Each label case highlights its own label, greys the other two, and replaces the
                // text box with that label's text plus a colon, discarding anything typed before.
                tv_satisfy1.setTextColor(Color.parseColor("#FE5E1A"));
                tv_satisfy2.setTextColor(Color.parseColor("#989694"));
                tv_satisfy3.setTextColor(Color.parseColor("#989694"));

                tv_satisfy1.setBackgroundResource(R.drawable.btn_orange_corner);
                tv_satisfy2.setBackgroundResource(R.drawable.btn_gray_corner);
                tv_satisfy3.setBackgroundResource(R.drawable.btn_gray_corner);

                et_content.setText(tv_satisfy1.getText().toString() + ":");
                break;

            case R.id.tv_satisfy2:
                tv_satisfy1.setTextColor(Color.parseColor("#989694"));
                tv_satisfy2.setTextColor(Color.parseColor("#FE5E1A"));
                tv_satisfy3.setTextColor(Color.parseColor("#989694"));

                tv_satisfy1.setBackgroundResource(R.drawable.btn_gray_corner);
                tv_satisfy2.setBackgroundResource(R.drawable.btn_orange_corner);
                tv_satisfy3.setBackgroundResource(R.drawable.btn_gray_corner);

                et_content.setText(tv_satisfy2.getText().toString() + ":");
                break;

            case R.id.tv_satisfy3:
                tv_satisfy1.setTextColor(Color.parseColor("#989694"));
                tv_satisfy2.setTextColor(Color.parseColor("#989694"));
                tv_satisfy3.setTextColor(Color.parseColor("#FE5E1A"));

                tv_satisfy1.setBackgroundResource(R.drawable.btn_gray_corner);
                tv_satisfy2.setBackgroundResource(R.drawable.btn_gray_corner);
                tv_satisfy3.setBackgroundResource(R.drawable.btn_orange_corner);

                et_content.setText(tv_satisfy3.getText().toString() + ":");
                break;
        }
    }

    protected void showLoginExpiredDialog(final Activity activity, String msg) {

        // ExitAppDialog.getInstance supplies the dialog, and its exit_confirm button is given a
        // new click listener each time this runs.
        final ExitAppDialog dialog = ExitAppDialog.getInstance(this);
        dialog.setupAndShow(msg,true,null);
        dialog.exit_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                // Clears the saved password and token before opening the login screen and
                // finishing the given activity.
                AppUtils.PrefsHelper.putString("password", "");
                AppUtils.PrefsHelper.putString("key", "");
                Intent intent = new Intent();
                intent.setClass(activity, UserLoginActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }
}
