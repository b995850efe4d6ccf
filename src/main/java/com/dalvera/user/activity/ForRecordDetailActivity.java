/*
 * Shows the record detail layout with left-edge swipe-back and a white status bar. initView runs
 * after setContentView, so any view lookup placed there can find ids in
 * activity_for_record_detail.
 */
package com.dalvera.user.activity;

import android.os.Bundle;
import android.view.View;

import com.dalvera.user.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class ForRecordDetailActivity extends SwipeBackActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_record_detail);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        setStatusBar(getResources().getColor(R.color.white));
        initView();
    }

    private void initView() {

    }

    @Override
    public void onClick(View view) {

    }
}
