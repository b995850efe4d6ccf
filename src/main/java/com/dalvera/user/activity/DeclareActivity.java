/*
 * Shows a document in a WebView: it fetches HTML from the document/get-new endpoint and renders it
 * in place. onCreate colours the status bar, inflates the layout and runs initViews, then calls
 * loadDocument. initViews configures the WebView and reads enterType from the intent, and
 * loadDocument sends that value as the type parameter and loads the returned HTML. The title bar
 * follows the page title reported by the chrome client. initViews must run before loadDocument,
 * because the request and its callback use the enterType and webView fields it sets.
 */
package com.dalvera.user.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.StatusBarUtils;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.util.HashMap;

import lib.statusbar.ActivityUtils;

import org.json.JSONObject;

public class DeclareActivity extends Activity implements View.OnClickListener {

    private RelativeLayout backButton;
    private TextView titleView;
    private WebView webView;
    private String enterType;

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            // The page title is used only when it is non-empty, not about:blank and not just the
            // page URL; otherwise the title falls back to a fixed label.
            if (!s.equals("") && !s.equals("about:blank") && !s.equals(webView.getUrl())) {
                titleView.setText(s);
            } else {
                titleView.setText("说明");
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        if (android.os.Build.VERSION.SDK_INT < 23) {
            ActivityUtils.setStatusBarColor(DeclareActivity.this, getResources().getColor(R.color.transparent));
        } else {
            ActivityUtils.setStatusBarColor(DeclareActivity.this, getResources().getColor(R.color.white));
            StatusBarUtils.setLightStatusBar(this);
        }
        setContentView(R.layout.install_declare);
        // Must run before loadDocument so that enterType and webView are set.
        initViews();
        loadDocument();
    }

    private void loadDocument() {
        Buffer_CircleDialog.showProgressWithTouch(this, "加载中...", true, false, null);
        HashMap<String, Object> params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("type", enterType);
        ApiRequest.request(ApiConfig.apiV1+"document/get-new", params, new StringCallback() {

            @Override
            public void onSuccess(String result) {
                // Dismissed before parsing, so the dialog closes even when the reply cannot be
                // read.
                Buffer_CircleDialog.dismissProgress();
                try {

                    JSONObject object = new JSONObject(result);
                    // getString throws if code or message is missing; the broad catch below turns
                    // that, or a null data object, into the generic failure toast.
                    String code = object.getString("code");
                    String message = object.getString("message");
                    JSONObject datas = object.optJSONObject("data");
                    if (code.equals("0")) {
                        String docHtml = datas.optString("html");
                        // With a null base URL, relative links and resources in the HTML have no
                        // site to resolve against.
                        webView.loadDataWithBaseURL(null, docHtml, "text/html", "utf-8", null);
                    } else {
                        ToastUtils.showShortToast(DeclareActivity.this, message);
                    }
                } catch (Exception e) {
                    ToastUtils.showShortToast(DeclareActivity.this, "获取数据失败!");
                }
            }

            @Override
            public void onError(String error) {
                Buffer_CircleDialog.dismissProgress();
                ToastUtils.showShortToast(DeclareActivity.this, error);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.top_titles);
        webView = (WebView) findViewById(R.id.my_web);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 21) { // 21
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // JavaScript, DOM storage, file access and multiple windows are enabled for the loaded
        // page, and wide viewport with overview mode lays the page out to fit the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.getSettings().setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebChromeClient(chromeClient);
        // Null when the launching intent has no "enterType" extra; it is then put into the request
        // parameters as is.
        enterType = getIntent().getStringExtra("enterType");
    }
}
