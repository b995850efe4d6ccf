/*
 * Shows the customer-service help pages inside an embedded Tencent X5 WebView, and offers a call
 * to the service phone number. initView finds the views, copies every cookie from the HTTP
 * client's PersistentCookieStore into the WebView cookie manager, and attaches the progress and
 * title client. initData then builds the entry URL from stored preferences, loads it, and keeps
 * every link inside the same view. The bottom service bar appears only while the entry page is
 * shown. The phone call goes through a confirm dialog and a runtime permission round trip, which
 * carries the number in pendingTel.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.ToastUtils;
import com.loopj.android.http.PersistentCookieStore;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Uses one click handler for back, close, online service and phone service. Back goes through the
 * WebView history before it finishes the activity.
 */
public class CommonProblemActivity extends BaseStatusBarActivity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;//标题
    private RelativeLayout backLayout, closeLayout;
    private TextView onlineServiceView;
    private ImageView serviceView;
    /**
     * Read from preferences in initData. If it is empty, confirming the call dialog only shows a
     * toast and dials nothing.
     */
    private String serviceTel;
    /**
     * Entry page URL. onPageFinished compares each finished URL against it by exact string
     * equality, so a redirect or any change in the URL counts as a different page.
     */
    private String currentUrl;
    private LinearLayout bottomLayout;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_common_problem;
    }

    /**
     * Depends on webView and bottomLayout, which initView assigns, so initView must run before
     * this method.
     */
    @Override
    protected void initData() {
        serviceTel = AppUtils.PrefsHelper.getString("service_tel", "");
        // The stored domain is joined directly to the fixed path with no separator added, so the
        // stored value must not end in a slash.
        currentUrl = String.format("%s/customer-service/user-index", AppUtils.PrefsHelper.getString("web_view_domain", ""));
        webView.loadUrl(currentUrl);
        //使用WebViewClient对象，当我们点击网页中的超链接时，它会自动把超链接的url加载到WebView里去显示，而不是调用外部浏览器显示。
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);

            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                int statusCode = webResourceResponse.getStatusCode();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any page other than the entry page hides the service bar. Going back to the
                // entry page with goBack shows the bar again when that page finishes.
                if (url.equals(currentUrl)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.wev_active);
        progressBar = findViewById(R.id.progressBar1);
        titleView = findViewById(R.id.tv_title);
        backLayout = findViewById(R.id.rl_back);
        closeLayout = findViewById(R.id.rl_close);
        onlineServiceView = findViewById(R.id.iv_service_online);
        serviceView = findViewById(R.id.iv_service);
        bottomLayout = findViewById(R.id.ll_bottomLayout);
        webView.getSettings().setJavaScriptEnabled(true);

        //同步
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears existing WebView cookies first, so after the loop the WebView holds only the
        // cookies copied from the HTTP client store.
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBlockNetworkImage(false);
        webView.setWebChromeClient(chromeClient);

        // Cookies are copied here in initView, before initData starts the first load, so the first
        // page request already carries the client's session.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        List<Cookie> cookies = cookieStore.getCookies();
        for (int i = 0; i < cookies.size(); i++) {
            //cookies是在HttpClient中获得的cookie
            String cookieString = cookies.get(i).getName() + "=" + cookies.get(i).getValue() + ";domain=" + cookies.get(i).getDomain() + ";path=" + cookies.get(i).getPath();
            cookieManager.setCookie(cookies.get(i).getDomain(), cookieString);
        }
    }

    /**
     * Assigned during construction, so it already exists when initView attaches it to the WebView.
     */
    WebChromeClient chromeClient = new WebChromeClient() {

        //这个方法是加载的进度回调
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress 100 means the page is done and the bar is hidden. Any other value, for
            // example 40, shows the bar at 40.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        //这个方法是加载标题的回调，在加载网页时会在加载过程中回调title
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A null title clears the header instead of leaving the previous page's title in
            // place.
            if (title != null) {
                titleView.setText(title);
            } else {
                titleView.setText("");
            }
        }
    };

    @Override
    protected void listener() {
        backLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        onlineServiceView.setOnClickListener(this);
        serviceView.setOnClickListener(this);
    }

    /**
     * The content layout is set only after show(), and the dialog's views are looked up
     * afterwards, because those views exist only in that layout.
     */
    private void showServiceDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(CommonProblemActivity.this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_normal2);
        TextView contentView = dialog.findViewById(R.id.tv_content_dialog);
        contentView.setText("是否需要拨打客服电话?");
        TextView cancelView = dialog.findViewById(R.id.tv_cancel_dialog);
        cancelView.setText("");
        TextView confirmView = dialog.findViewById(R.id.tv_confirm_dialog);
        confirmView.setText("");
        dialog.findViewById(R.id.tv_cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_confirm_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Checks serviceTel at the moment of the tap. If initData stored nothing, this
                // branch shows a toast and makes no call.
                if (!TextUtils.isEmpty(serviceTel)) {
                    callPhone(serviceTel);
                } else {
                    ToastUtils.showShortToast(CommonProblemActivity.this, "请数据加载成功后再试!");
                }
            }
        });
    }

    /**
     * Holds the number across the permission request, so onRequestPermissionsResult can retry the
     * call after the user answers.
     */
    private String pendingTel;

    /**
     * Returns at once on an empty number. With CALL_PHONE granted it starts ACTION_CALL directly,
     * which dials without another user step. Without the permission it asks for it with request
     * code 0.
     */
    private void callPhone(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        pendingTel = number;
        if (PermissionDialog.hasPermission(this, "android.permission.CALL_PHONE")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL");
            intent.setData(Uri.parse("" + pendingTel));
            startActivity(intent);
        } else {
            pendingTel = number;
            ActivityCompat.requestPermissions(this, new String[]{}, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back one page in the WebView history while one exists. The activity finishes only
        // from the first page.
        if (webView.canGoBack()) {
            webView.goBack();//返回上个页面
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Behaves the same as the system back button.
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
            // Opens WebViewActivity with a url extra built from the stored key and a type extra of
            // "50".
            case R.id.iv_service_online://在线客服
                String key = AppUtils.PrefsHelper.getString("key", "");
                String url = "" + key;
                Intent intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("type", "50");
                startActivity(intent);
                break;
            case R.id.iv_service:
                showServiceDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // grantResults is empty when the request is cancelled, so the length check comes
                // first. When the permission is granted, callPhone runs again with the saved
                // number and now takes the direct-call branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(pendingTel);
                } else {
                    ToastUtils.showShortToast(this, "请到设置中开启通话权限");
                }
                break;
        }
    }
}
