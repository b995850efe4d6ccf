/*
 * Loads an HTML document from the server by id and shows it in a WebView, with a title picked from
 * the same id. initData reads the "enterType" extra, and loadDocument posts it as doc_id to
 * document/get-new while a progress dialog shows. The reply's data.html is loaded into the
 * WebView. When the page reports its title, the chrome client replaces it with a fixed title for
 * known ids.
 */
package com.dalvera.user.activity;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class Html_Text_Activity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private RelativeLayout backButton;
    private TextView titleView;
    private String enterType;

    /**
     * The page's own title is ignored. onReceivedTitle picks the title from enterType instead, so
     * "15" shows the terms-of-service title, and an unlisted id leaves the title view unchanged.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if (enterType.equals("14")) {
                titleView.setText("关于我们");
            } else if (enterType.equals("15")) {
                titleView.setText("服务条款");
            } else if (enterType.equals("16")) {
                titleView.setText("隐私政策");
            } else if (enterType.equals("21")) {
                titleView.setText("隐私协议");

            } else if (enterType.equals("20")) {
                titleView.setText("充值协议");

            } else if (enterType.equals("27")) {
                titleView.setText("极速下单规则");

            }


        }
    };


    @Override
    protected int getLayoutID() {
        return R.layout.activity_html__text_;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.btn_back);
        titleView = findViewById(R.id.top_titles);
        webView = (WebView) findViewById(R.id.my_web);
        final WebSettings settings = webView.getSettings();

        // Mixed content mode exists from API 21 on, and older versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // JavaScript is enabled so that scripts inside the loaded HTML can run.
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(chromeClient);


    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        enterType = getIntent().getStringExtra("enterType");
        loadDocument();

    }

    private void loadDocument() {
        // Both onSuccess and onError dismiss this dialog first, so it closes whatever the reply
        // is.
        Buffer_CircleDialog.showProgressWithTouch(this, "加载中...", true, false, null);
        HashMap<String, String> params = new HashMap<>();
        params.put("doc_id", enterType);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "document/get-new", params, new StringCallback() {
            @Override
            public void onError(String errorMsg) {
                Buffer_CircleDialog.dismissProgress();
                ToastUtils.showShortToast(Html_Text_Activity.this, errorMsg);

            }

            @Override
            public void onSuccess(String response) {
                Buffer_CircleDialog.dismissProgress();
                try {
                    org.json.JSONObject object = new org.json.JSONObject(response);
                    // getString throws when code or message is missing, and the catch below turns
                    // that into the failure toast.
                    String code = object.getString("code");
                    String message = object.getString("message");
                    org.json.JSONObject data = object.optJSONObject("data");
                    if (code.equals("0")) {
                        // If code is 0 but data is absent, reading html throws, and the catch
                        // below shows the failure toast.
                        String contents = data.optString("html");
                        Log.e("Html_Text_Activity", "content: " + contents);
                        // With a null base URL the page is given about:blank as its base. "utf-8"
                        // sets the encoding of the HTML string.
                        webView.loadDataWithBaseURL(null, contents, "text/html", "utf-8", null);

                    } else {
                        ToastUtils.showShortToast(Html_Text_Activity.this, message);
                    }


                } catch (Exception e) {
                    Log.e("Html_Text_Activity", "parse failed", e);
                    ToastUtils.showShortToast(Html_Text_Activity.this, "加载失败");
                }
            }
        });

    }

    @Override
    protected void listener() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }


}
