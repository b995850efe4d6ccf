/*
 * Shows a page in the SDK WebView, with a progress bar and a header title; the URL and an optional
 * "type" code come from the launching intent. When the starting URL lies under the stored web
 * domain, the activity itself is exposed to page script as "shareListener". shareActive parses the
 * page's share data, and picking a channel in the dialog records it in shareChannel and shares. A
 * broadcast with the share-result action then calls the page's share_modal with that channel.
 * Links under the domain stay in the view, and all others go to whatever app handles them.
 */
package com.dalvera.user.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.customizedialog.SelectShareDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ShareContent;
import com.dalvera.user.utils.StatusBarUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import lib.statusbar.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity implements View.OnClickListener {

    private RelativeLayout backLayout, closeLayout;
    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;
    private SelectShareDialog shareDialog;
    private ShareContent shareContent;
    /**
     * Starts empty and keeps the last chosen channel, which the share-result broadcast passes back
     * to the page.
     */
    private String shareChannel = "";
    private String url;
    /**
     * Replaced in loadIntentData by the intent extra, so it is null when the extra is absent, and
     * that null is what lets the page title show.
     */
    private String type = "";

    @Override
    public void onBackPressed() {
        // System back follows page history before leaving, matching the header back button.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_weixin:
                // Each channel item stores its name before sharing, so a later share-result
                // broadcast reports the right one.
                shareChannel = "Wechat";
                showShareResult("Wechat");
                break;
            case R.id.tv_pyq:
                shareChannel = "WechatMoments";
                showShareResult("WechatMoments");
                break;
            case R.id.tv_sin:
                shareChannel = "SinaWeibo";
                showShareResult("SinaWeibo");
                break;
            case R.id.tv_qq:
                shareChannel = "QQ";
                showShareResult("QQ");
                break;
            case R.id.tv_qqkj:
                shareChannel = "QZone";
                showShareResult("QZone");
                break;
            case R.id.tv_shouchang:
                shareChannel = "WechatFavorite";
                showShareResult("WechatFavorite");
                break;
            case R.id.rl_back:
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 23) {
            ActivityUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        } else {
            ActivityUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
            StatusBarUtils.setLightStatusBar(this);
        }
        setContentView(R.layout.activity_webview);
        // initView must come first, since loadIntentData writes to titleView and loads into
        // webView.
        initView();
        loadIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initView.
        if (shareReceiver != null) unregisterReceiver(shareReceiver);
    }

    /**
     * Called from page script as shareListener.shareActive with a JSON string; title, content, pic
     * and link are read with optString, so missing keys become empty strings. Bridge calls arrive
     * off the UI thread, which is why the dialog is shown through runOnUiThread, and malformed
     * JSON is only logged.
     */
    @JavascriptInterface
    public void shareActive(final String param) {
        AppUtils.LogUtils.log("---------------" + param);
        if (param == null) return;
        try {
            JSONObject replyData = new JSONObject(param);
            String title = replyData.optString("title");
            String content = replyData.optString("content");
            String image = replyData.optString("pic");
            String url = replyData.optString("link");
            shareContent = new ShareContent(title, url, content, "", image);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareDialog();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // 100 hides the bar; anything lower shows it at that percentage.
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
            // Only a launch without a "type" extra uses the page title; "20" and "50" keep their
            // fixed captions, and any other code leaves the title as the layout sets it.
            if (type == null) {
                titleView.setText(title);
            }
        }
    };

    /**
     * Suppresses the lint warning about the addJavascriptInterface call below.
     */
    @SuppressLint("JavascriptInterface")
    private void loadIntentData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        type = intent.getStringExtra("type");
        if (type != null) {
            if (type.equals("20")) {
                titleView.setText("充值协议");
            } else if (type.equals("50")) {
                titleView.setText("客服中心");
            }
        }
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                errorResponse.getStatusCode();
            }

            // Both branches return true, so the view never loads a foreign link itself; such links
            // leave through ACTION_VIEW.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isOwnPage(url)) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }
        });
        // Exposes this activity's @JavascriptInterface methods, of which shareActive is the only
        // one, and does so only when the starting URL passes isOwnPage.
        if (isOwnPage(url)) webView.addJavascriptInterface(this, "shareListener");
        webView.setWebChromeClient(chromeClient);
    }

    /** The app's own pages lie under the web domain that the splash stores; only they get the share bridge. */
    private boolean isOwnPage(String link) {
        // A null link is never an own page, and the "/" after the domain means a host that only
        // begins with the domain text does not match.
        return link != null && link.startsWith(AppUtils.PrefsHelper.getString("web_view_domain", "") + "/");
    }

    private void initView() {
        // Registered before any view is found, so the receiver is live for the whole activity and
        // matched by the unregister in onDestroy.
        registerShareReceiver();
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        closeLayout = (RelativeLayout) findViewById(R.id.rl_close);
        backLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.my_web);
        shareDialog = new SelectShareDialog(this);
        titleView = findViewById(R.id.tv_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//设置javaScript可用
        settings.setDomStorageEnabled(true);//设置dom可用
        settings.setAllowFileAccess(false);//设置文件系统不可用
        settings.setSupportMultipleWindows(true);//设置多窗口可用
        //设置webview友好化
        settings.setUseWideViewPort(true);
        // Wide viewport with overview mode lays the page out at its own width and zooms out to fit
        // the screen.
        settings.setLoadWithOverviewMode(true);
        webView.getSettings().setBlockNetworkImage(false);
    }

    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs the page's share_modal with the stored channel inside single quotes; after
            // choosing the QQ item the call is share_modal('QQ'), and with no choice yet it passes
            // an empty string.
            webView.loadUrl("javascript:share_modal('" + shareChannel + "')");
        }
    };

    private void registerShareReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zckj.steward.share.result");
        registerReceiver(shareReceiver, filter);
    }

    private void showShareDialog() {
        // Listeners are attached to the dialog's channel views on every show, and onClick routes
        // each view id.
        shareDialog.show();
        shareDialog.sinaView.setOnClickListener(this);
        shareDialog.qqZoneView.setOnClickListener(this);
        shareDialog.qqView.setOnClickListener(this);
        shareDialog.weChatView.setOnClickListener(this);
        shareDialog.momentsView.setOnClickListener(this);
        shareDialog.favoritesView.setOnClickListener(this);
    }

    private void showShareResult(String method) {
        // Nothing is shared until a page has called shareActive, but the dialog is dismissed in
        // every case.
        if (shareContent != null) shareContent.share(method, true);
        shareDialog.dismiss();
    }
}
