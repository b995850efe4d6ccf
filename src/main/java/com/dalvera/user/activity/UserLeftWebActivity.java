/*
 * Shows a web page whose address arrives in the "url" intent extra, with a title bar, a progress
 * bar and back and close buttons. initView finds the views and configures WebSettings, listener
 * wires the buttons, and initData loads the page and installs the chrome and view clients. The
 * chrome client reports progress and title and starts a system file chooser, whose answer returns
 * through onActivityResult and the stored filePathCallbackArray. The view client decides per URL
 * whether to dial a number, hand the link to an outside app or load it in place. Dialing goes
 * through callPhone, which asks for CALL_PHONE and resumes in onRequestPermissionsResult with the
 * saved phoneNumber.
 */
package com.dalvera.user.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.ToastUtils;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class UserLeftWebActivity extends BaseStatusBarActivity implements View.OnClickListener {
    private WebView webView;//WebView控件
    private ValueCallback<Uri> uploadMessage;//文件选取专用 监听
    private TextView titleView;
    private ProgressBar progressBar; //进度条
    private RelativeLayout backButton;//网页返回
    private RelativeLayout closeButton;//网页退出关闭
    /**
     * Number from the latest callPhone call, kept so onRequestPermissionsResult can place the call
     * once the permission is granted.
     */
    private String phoneNumber;
    /**
     * Pending callback from the page's file input, kept between onShowFileChooser and
     * onActivityResult and set to null once answered, so at most one request is outstanding.
     */
    public ValueCallback<Uri[]> filePathCallbackArray;
    private SwipeBackLayout swipeBackLayout;
    /**
     * Chrome client installed in initData; it drives the progress bar and the title view and opens
     * the file chooser.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {
        //当前进度
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; any other value, e.g. 45, shows the bar and sets it to 45,
            // so it reappears when a new page starts loading.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);

            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
        /*WebView 父标签 TextView标题*/
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!title.equals("")) {
                titleView.setText(title);
            } else {
                titleView.setText("");
            }

        }
        /*网页请求选择文件时，打开系统的文件选择器*/
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A new chooser request first answers any earlier one with null so that page is not
            // left waiting, then replaces it.
            if (filePathCallbackArray != null) {
                filePathCallbackArray.onReceiveValue(null);
                filePathCallbackArray = null;
            }
            filePathCallbackArray = filePathCallback;
            Intent i = fileChooserParams.createIntent();
            try {
                // Request code 100 is the one onActivityResult checks before passing the picked
                // files back.
                startActivityForResult(i, 100);
            } catch (ActivityNotFoundException e) {
                // If no app can pick files, the callback is dropped and false reports that the
                // request was not handled.
                filePathCallbackArray = null;
                Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }
    };

    @Override
    protected void initData() {
        // The page address comes from the "url" extra of the intent that started this screen.
        String getUrl = getIntent().getStringExtra("url");
        webView.loadUrl(getUrl);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning the default result lets WebView fetch every resource itself.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//覆盖点击打开手机拨打电话
                if (url.contains("")) {
                    // Keeps what follows the last colon as the number, e.g. "abc:123" gives "123";
                    // without a colon lastIndexOf is -1 and the whole URL is kept.
                    String phone =url.substring(url.lastIndexOf(":")+1);//截取字符后面的数字即为电话号码
                    callPhone(phone);
                    return true;
                }
                // URLs containing "apkName" go to an outside app through a browsable VIEW intent,
                // and returning true stops this WebView from loading them.
                if (url.contains("apkName")) {//交给外部浏览器打开
                    final Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.BROWSABLE");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                } else {
                    // 其他链接在当前WebView中打开
                    view.loadUrl(url);
                    // Loading the link explicitly and returning true keeps navigation inside this
                    // WebView and its back history.
                    return true;
                }
            }
        });
    }


    @Override
    protected void initView() {
        setSwipeBackEnable(false);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);//只有左侧可以滑动
        webView = (WebView) findViewById(R.id.my_webview);
        titleView = (TextView) findViewById(R.id.top_title);//显示网页标题
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);//进度条
        backButton = (RelativeLayout) findViewById(R.id.btn_back);//网页返回上一页，退出
        closeButton = (RelativeLayout) findViewById(R.id.rl_close);//网页关闭
        WebSettings webSettings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content is blocked from Lollipop on, so a secure page does not load insecure
            // subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // JavaScript and DOM storage let scripted pages run, while file access is turned off so
        // pages cannot load file URLs.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportMultipleWindows(true);
        // Wide viewport with overview mode makes a page open zoomed out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    @Override
    protected void listener() {
        // Both bar buttons are handled by onClick below.
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_left_webview;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // From Lollipop on, only request 100 with a pending callback is answered. parseResult
        // turns the result code and intent into a Uri array, null when cancelled, and the callback
        // is cleared so the next chooser starts fresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode != 100 || filePathCallbackArray == null) {
                return;
            }
            filePathCallbackArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            filePathCallbackArray = null;
        } else {
            // Older versions expect request code 2; any other code shows a toast and returns.
            if (requestCode != 2) {
                Toast.makeText(this, "暂时不能进行该操作!", Toast.LENGTH_LONG).show();
                return;
            }
            if (uploadMessage == null) {
                return;
            }
            // A cancelled pick or a missing intent is passed on as null.
            Uri result = (intent == null || resultCode != Activity.RESULT_OK)
                    ? null : intent.getData();
            // 旧版本回调给JS,添加图片
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back://网页后退
                // Back walks the page history first and closes the screen only when there is none
                // left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.rl_close://网页关闭
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Case 0 matches the request code used by callPhone when it asks for CALL_PHONE.
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    callPhone(phoneNumber);
                } else {
                    // permission denied
                    ToastUtils.showShortToast(this, "请到设置中开启通话权限");
                }
            }
        }
    }

    //拨打电话
    private void callPhone(String phone) {
        // Null or empty numbers are ignored. The number is stored before the permission check
        // because the permission answer arrives later in onRequestPermissionsResult, which calls
        // back here with it.
        if (TextUtils.isEmpty(phone)) return;
        phoneNumber = phone;

        // With CALL_PHONE granted, the call is placed directly with ACTION_CALL; otherwise the
        // permission is requested with code 0.
        if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {//具有拨打电话权限
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("" +phoneNumber));
            startActivity(intent);
            return;
        } else {//没有权限
            phoneNumber = phone;
            ActivityCompat.requestPermissions(UserLeftWebActivity.this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    0);
        }
    }
}
