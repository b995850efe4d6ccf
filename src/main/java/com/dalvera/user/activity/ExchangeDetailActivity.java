/*
 * Shows an exchange detail screen with the same setup order as the address screen: layout,
 * left-edge swipe-back, white status bar, then listeners. Its back button closes it, and its
 * exchange-now button opens ExchangeAddressActivity with an Intent that carries no extras.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dalvera.user.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class ExchangeDetailActivity extends SwipeBackActivity {

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        findViewById(R.id.tv_exchange_promptly).setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(ExchangeDetailActivity.this, ExchangeAddressActivity.class);
            startActivity(intent);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_detail);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        setStatusBar(getResources().getColor(R.color.white));
        initView();

    }
}
