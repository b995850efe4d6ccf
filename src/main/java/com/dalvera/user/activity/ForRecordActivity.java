/*
 * Sets up a record list screen that holds a RecyclerView, a layout meant for the no-data case, and
 * back and service buttons. onCreate applies the layout, left-edge swipe-back and a white status
 * bar, then runs initView last so the lookups find their ids. The back button closes the screen.
 */
package com.dalvera.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class ForRecordActivity extends SwipeBackActivity {
    RecyclerView recyclerView;
    /*无数据时展示*/
    RelativeLayout noDataLayout;

    private void initView() {
        // Both views are only looked up and stored here, for use by the rest of the class.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata);
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        findViewById(R.id.btn_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_record);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        setStatusBar(getResources().getColor(R.color.white));
        initView();
    }
}
