/*
 * Shows an activity detail page in a WebView. The page URL combines the stored web domain, the
 * "id" extra and the stored login key. The toolbar title takes the page's own title once it
 * arrives, and a progress bar follows the loading. Back first walks the WebView history and only
 * then leaves the screen.
 */
package com.dalvera.user.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.utils.AppUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 活动详情: the page of one activity, opened from a home banner with the activity id in the
 * "id" extra. It is the detail page beside EventActivity's activity list, on the same web domain.
 */
public class ActiveDetailActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private View backButton;
    private TextView titleText;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_active_detail;
    }

    @Override
    protected void initView() {
        View titleView = findViewById(R.id.title_all);
        backButton = titleView.findViewById(R.id.btn_back);
        titleText = (TextView) titleView.findViewById(R.id.top_title);
        // The progress bar is hidden at 100 and shown with the current value below that.
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView = (WebView) findViewById(R.id.myWebview);
        titleText.setText("活动详情");
        // JavaScript and DOM storage are switched on for the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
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
                // An empty or null page title keeps the default "活动详情".
                if (title != null && !title.equals("")) {
                    titleText.setText(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView instead of leaving the app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        String id = getIntent().getStringExtra("id");
        // If the "id" extra is missing, string concatenation writes "null" into the query.
        String url = AppUtils.PrefsHelper.getString("web_view_domain", "") + "/activity/user-activity-detail?id=" + id
                + "&session_key=" + AppUtils.PrefsHelper.getString("key", "");
        webView.loadUrl(url);
    }

    @Override
    protected void listener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Goes back through the pages visited inside the WebView before closing the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
