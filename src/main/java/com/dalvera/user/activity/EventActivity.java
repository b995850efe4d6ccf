/*
 * Shows the user activity list page in a Tencent SDK WebView, loading a URL built from stored
 * preferences. The chrome client drives a progress bar and sets the title bar from the page title.
 * The title-bar back button and the system back key both step back through the WebView history
 * before closing the screen. Links the page navigates to are loaded inside the same WebView.
 */
package com.dalvera.user.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class EventActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar pg;
    private String webUrl = "";

    private View backButton;
    private TextView titleText;

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_event;
    }

    @Override
    protected void initView() {
        // Swipe-back is disabled, so back navigation is left to the title-bar button and the back
        // key, which both use the WebView history first.
        setSwipeBackEnable(false);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        String city = AppUtils.PrefsHelper.getString("city", "");
        // Built from the stored domain and city, with the stored "key" value passed as the
        // session_key parameter.
        webUrl =  AppUtils.PrefsHelper.getString("web_view_domain", "") + "/activity/user-activity-list?city="+city+ "&session_key=" + AppUtils.PrefsHelper.getString("key", "");

        View title_all = findViewById(R.id.title_all);
        backButton = title_all.findViewById(R.id.btn_back);
        titleText = (TextView) title_all.findViewById(R.id.top_title);
        pg = (ProgressBar) findViewById(R.id.progressBar1);
        titleText.setText("活动");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back one page when the WebView has history, and closes the screen only from
                // the first page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // Tapping the title clears its text until a later onReceivedTitle call sets it again.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleText.setText("");
            }
        });


        //WebView
        webView = (WebView) findViewById(R.id.myWebview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);

        //使WebView可以创建多个窗口
        webSettings.setSupportMultipleWindows(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.getSettings().setBlockNetworkImage(false);

        // The chrome client is attached before loadUrl, so the progress and title callbacks also
        // cover the first load.
        webView.setWebChromeClient(chromeClient);
        webView.loadUrl(webUrl);

        // 此处进行 WebViewClient 相关设置
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Dismisses the shared circle progress dialog if it is still showing when a page
                // finishes loading.
                if (Buffer_CircleDialog.isProgressShowing()){
                    Buffer_CircleDialog.dismissProgress();
                }
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);

            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                int statusCode = webResourceResponse.getStatusCode();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL the page navigates to is loaded in this same WebView, and returning
                // true stops the default handling.
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    protected void listener() {

    }

    @Override
    protected void initData() {

    }

    /**
     * This field initialiser runs when the activity object is constructed, before initView, so it
     * is already set when setWebChromeClient is called.
     */
    WebChromeClient chromeClient = new WebChromeClient() {

        /** 返回网页加载进度的变化，Int 0 - 100 */
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            // Progress 100 hides the bar. Any lower value, for example 40, makes it visible and
            // sets it to 40.
            if(newProgress == 100) {
                pg.setVisibility(View.GONE);
            }else{
                pg.setVisibility(View.VISIBLE);
                pg.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // An empty page title falls back to "活动", the same text set in initView.
            if(!title.equals("")){
                titleText.setText(title);
            }else{
                titleText.setText("活动");
            }
        }
    };

    //返回键拦截
    @Override
    public void onBackPressed() {
        // Same rule as the title-bar back button: step back through history first, then use the
        // default back handling.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
