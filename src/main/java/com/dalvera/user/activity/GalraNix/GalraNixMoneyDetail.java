/*
 * Shows a web page inside this activity. initView finds the views, configures the WebView settings
 * and attaches the progress client. initData then builds the page URL from two stored preferences
 * and loads it. The URL joins the stored "web_view_domain" prefix, a fixed path and the stored
 * "key" as a session_key query parameter, and the logged copy masks that value with asterisks.
 * Clicked links stay in the same WebView, the progress bar follows loading until it reaches 100,
 * and the back button closes the activity.
 */
package com.dalvera.user.activity.GalraNix;

import android.os.Build;
import android.util.Log;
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

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class GalraNixMoneyDetail extends BaseStatusBarActivity implements View.OnClickListener {

    private SwipeBackLayout swipeBackLayout;
    private RelativeLayout backLayout;
    private TextView   titleView;
    private WebView    webView;

    private ProgressBar progressBar;

    @Override
    protected void initData() {
        // Relies on webView having been assigned in initView. The session key travels in the query
        // string, which is why the log line below masks it.
        String url = AppUtils.PrefsHelper.getString("web_view_domain", "") + "/biz-send/calculation-rule?session_key=" + AppUtils.PrefsHelper.getString("key", "");
        // 日志中隐藏 session_key
        Log.e("GalraNixMoneyDetail", "url: " + url.replaceAll("session_key=[^&]*", "session_key=***"));
        webView.loadUrl(url); //此处加载网址
        webView.setWebViewClient(new WebViewClient() {
            //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            // Loading the requested URL into the same view and returning true keeps navigation
            // inside this WebView instead of handing the link to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void initView() {
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        backLayout = (RelativeLayout)findViewById(R.id.btn_back);
        backLayout.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.top_title);
        webView = (WebView)findViewById(R.id.my_web);
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        WebSettings settings = webView.getSettings();
        // Mixed content is never allowed, so an https page here will not load http subresources.
        // The setting exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setJavaScriptEnabled(true);//设置使用够执行JS脚本
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportMultipleWindows(true);
        // Wide viewport plus overview mode make the page lay out at its declared viewport width
        // and then zoom out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(webChromeClient);
    }
    @Override
    protected void listener() {

    }

    /**
     * This field is initialised at construction, before initView runs, but its callbacks fire only
     * once loading starts, by which time progressBar is assigned.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress runs from 0 to 100. A value such as 40 shows the bar and sets it to 40, and
            // only 100 hides it.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                progressBar.setProgress(newProgress);//setProgress(int)方法用来设置当前的进度。
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Only the back button registers this activity as its click listener, so this is
                // the only case reached.
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_galranix_money;
    }
}
