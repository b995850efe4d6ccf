/*
 * Displays pricing-rule HTML handed over in the "html" extra, in a plain WebView titled "计价规则".
 * launch and start both open it the same way. It implements ErrandSubsidyView only through
 * hideLoading, which closes the shared progress dialog.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.mvp.view.ErrandSubsidyView;

/**
 * 计价规则: shows the price rule of an order, whose html the order screens already hold, handed
 * over in the "html" extra.
 */
public class CollectionWorkDetailActivity extends BaseActivity implements ErrandSubsidyView {
    private View backButton;
    private TextView titleText;
    private WebView webView;

    public static void launch(Activity activity, String html) {
        Intent intent = new Intent(activity, CollectionWorkDetailActivity.class);
        intent.putExtra("html", html);
        activity.startActivity(intent);
    }

    /**
     * Same as launch; both names open this screen with the given HTML.
     */
    public static void start(Activity activity, String html) {
        launch(activity, html);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_collection_work_detail;
    }

    @Override
    protected void initView() {
        View titleView = findViewById(R.id.title_all);
        backButton = titleView.findViewById(R.id.btn_back);
        titleText = titleView.findViewById(R.id.top_title);
        webView = findViewById(R.id.web_rule);
        titleText.setText("计价规则");
    }

    @Override
    protected void initData() {
        String html = getIntent().getStringExtra("html");
        // A missing extra loads an empty page. A null base URL means the HTML is loaded with no
        // base address.
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
    }

    @Override
    protected void listener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void hideLoading() {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }
}
