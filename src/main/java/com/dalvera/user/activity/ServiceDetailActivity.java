/*
 * Shows an HTML document fetched from the server inside a WebView, under a title passed by the
 * caller. initView binds the title bar and WebView and copies the cookies held by the async-http
 * PersistentCookieStore into the WebView's CookieManager. initData then reads the title and
 * type_cmd extras and posts type_cmd with the saved session key to the get.protocol endpoint. A
 * 200 state code loads the returned HTML, 20000 opens the account-error exit dialog, and other
 * codes or request errors become toasts. Both the title-bar back button and the system back key
 * step back through WebView history before closing the screen.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.RootResult;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;
import com.loopj.android.http.PersistentCookieStore;

import app.callback.GenericCallback;
import app.config.ApiUrls;
import app.init.ApiClient;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class ServiceDetailActivity extends BaseActivity {
    private View backButton;
    private TextView titleText;
    private TextView rightText;
    private WebView webView;
    /**
     * Taken from the type_cmd extra and forwarded unchanged in the request body.
     */
    private String typeCmd;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_service_detail;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        typeCmd = intent.getStringExtra("type_cmd");
        // titleText is bound in initView, so this relies on the base class calling initView before
        // initData.
        titleText.setText(title);



        Buffer_CircleDialog.showProgress(this, "加载数据中....", true, null);
        // The stored session key, or an empty string when none was saved.
        String sessionKey = AppUtils.prefsHelper.getString("key", "");
        JSONObject param = new JSONObject();
        try {
            param.put("key", sessionKey);
            param.put("type_cmd", typeCmd);
        } catch (Exception e) {

        }
        ApiClient.getModel().postJson(param, "get.protocol", ApiUrls.baseUrl, new GenericCallback<RootResult>() {
            @Override
            public void onSuccess(RootResult data, String msg) {
                Buffer_CircleDialog.dismissProgress();
                // State codes are strings; comparing with "200".equals sends a null statecode to
                // the last branch instead of throwing.
                if ("200".equals(data.statecode)) {
                    // The HTML string is read from fast_data.body.html.
                    JSONObject htmlObject = data.fast_data.getJSONObject("body");
                    String htmlData = htmlObject.getString("html");
                    // A null base URL loads the HTML as a standalone document, decoded as UTF-8.
                    webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                } else if ("20000".equals(data.statecode)) {
                    showExitDialog(ServiceDetailActivity.this, getString(R.string.account_errer));
                } else {
                    ToastUtils.showShortToast(ServiceDetailActivity.this, data.stateinfo);
                }
                
            }

            @Override
            public void onError(String msg) {
                Buffer_CircleDialog.dismissProgress();
                // An empty error message falls back to the account-error string so the user still
                // sees a toast.
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showShortToast(ServiceDetailActivity.this, getString(R.string.account_errer));
                    return;
                }
                ToastUtils.showShortToast(ServiceDetailActivity.this, msg);
            }
        });

    }

    @Override
    protected void initView() {
        App.helper.addActivity(this);
        View titleView = findViewById(R.id.title_all);
        backButton = titleView.findViewById(R.id.btn_back);
        titleText = titleView.findViewById(R.id.top_title);
        rightText = titleView.findViewById(R.id.top_right);
        webView = (WebView) findViewById(R.id.myWebview);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        CookieManager cm = CookieManager.getInstance();
        // Existing WebView cookies are cleared first, so the cookies copied below are what the
        // pages loaded here carry.
        cm.removeAllCookie();
        cm.setAcceptCookie(true);
        webView.getSettings().setBlockNetworkImage(false);
        // Copy the HTTP client's stored cookies into the WebView
        PersistentCookieStore cookieStore = new PersistentCookieStore(ServiceDetailActivity.this);
        List<Cookie> list = cookieStore.getCookies();
        for (int i = 0; i < list.size(); i++) {
            // Each cookie is rebuilt as name=value;domain=...;path=..., e.g. name "sid", value
            // "abc", domain "d", path "/" gives sid=abc;domain=d;path=/, and registered under its
            // domain.
            String cookieString = list.get(i).getName() + "=" + list.get(i).getValue() +
                    ";domain=" + list.get(i).getDomain() +
                    ";path=" + list.get(i).getPath();
            cm.setCookie(list.get(i).getDomain(), cookieString);
        }

    }

    @Override
    protected void listener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed: walk the WebView history first and close only when there
                // is nothing to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in initView.
        App.helper.removeActivity(this);
    }
}
