/*
 * Returns its layout resource through getLayoutID and leaves the three other BaseActivity hooks
 * empty, so it sets no views, listeners or data.
 */
package com.dalvera.user.activity;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseActivity;

@Deprecated
public class Rate_WebViewActivity extends BaseActivity {
    @Override
    protected int getLayoutID() {
        return R.layout.activity_rate__web_view;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void listener() {

    }

    @Override
    protected void initData() {

    }
}
