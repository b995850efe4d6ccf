/*
 * Shows the user's bill page from the web domain saved in preferences in a plain WebView, with a
 * progress bar and a title taken from the page. initView finds the views and attaches the chrome
 * client, initData builds the URL and starts loading, and listener wires the header buttons. Every
 * in-page link stays inside this view, and back walks the page history before closing the screen.
 */
package com.dalvera.user.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.utils.AppUtils;

public class WalletDetailWebActivity extends BaseStatusBarActivity implements View.OnClickListener {

    private RelativeLayout backLayout, closeLayout;
    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;
    private String url;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_web_wallet;
    }

    @Override
    protected void initData() {
        String domain = AppUtils.PrefsHelper.getString("web_view_domain", "");
        url = domain + "/wallet/user-bill?session_key=" + AppUtils.PrefsHelper.getString("key", "");
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            // Hands a lower-cased copy of the URL to the default handler and returns its result
            // unchanged.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // 将url转为小写后交给默认处理
                return super.shouldInterceptRequest(view, url.toLowerCase());
            }

            // Loading the link here and returning true keeps every navigation in this WebView
            // instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void initView() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        closeLayout = (RelativeLayout) findViewById(R.id.rl_close);
        // Hidden from the start, so the header shows only the back button.
        closeLayout.setVisibility(View.GONE);
        titleView = findViewById(R.id.tv_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView = (WebView) findViewById(R.id.wev_active);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(chromeClient);
    }

    @Override
    protected void listener() {
        backLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // Back steps through page history first and closes the screen only when no history
                // is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.rl_close:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Created with the instance, so it already exists when initView attaches it.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress 100 means loading finished, so the bar hides; any lower value shows the bar
            // at that percentage.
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
            // An empty page title falls back to the fixed caption.
            if (!title.equals("")) titleView.setText(title);
            else {
                titleView.setText("收支明细");
            }
        }
    };
}
