/*
 * Shows a web page with the valuation detail of one order inside a WebView. initView configures
 * the WebView and finds the header views. initData builds the URL from a stored web domain, the
 * "orderid" extra and the stored session key, then loads it. It also installs clients that keep
 * link navigation in this view and copy load progress and page title into the header. The back
 * button walks back through WebView history before closing the activity.
 */
package com.dalvera.user.activity.GalraNix;

import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.utils.AppUtils;

public class GalraNixWebviewActivity extends BaseStatusBarActivity implements View.OnClickListener{
    private WebView webView;

    private String url;

    private  RelativeLayout backButton;
    private  String orderId;
    private TextView titleView;
    private ProgressBar progressBar;

    @Override
    protected void initData() {
        orderId = getIntent().getStringExtra("orderid");
        // With stored domain D, order 42 and key K this yields
        // D/biz-send/valuation-detail?order_no=42&session_key=K; a missing extra is concatenated
        // as the text null.
        url = AppUtils.PrefsHelper.getString("web_view_domain", "") + "/biz-send/valuation-detail?order_no=" + orderId + "&session_key=" + AppUtils.PrefsHelper.getString("key","");
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Passes every request through unchanged.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // chromeClient is a field built at construction, and its callbacks use progressBar and
        // titleView, which initView assigns before this point.
        webView.setWebChromeClient(chromeClient);
    }

    @Override
    protected void initView() {
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.my_web);
        titleView = (TextView) findViewById(R.id.top_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        WebSettings webSettings = webView.getSettings();
        // Mixed-content modes exist only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportMultipleWindows(true);
        // Wide viewport plus overview mode scale the page to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.getSettings().setBlockNetworkImage(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    protected void listener() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.galranix_webview_activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back steps through page history first and closes the activity only when there is
                // nothing left to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    WebChromeClient chromeClient = new WebChromeClient(){

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; any value from 0 to 99 shows it with that progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A non-empty page title is shown in the header; otherwise the header text is
            // replaced.
            if (!title.equals("")) {
                titleView.setText(title);
            } else {
                titleView.setText("");
            }
        }
    };
}
