/*
 * Shows a fixed review-pending screen titled 审核中, which can be closed by swiping from its left
 * edge. Its back button chooses the next screen from the "is_biz" preference. A value of "1" opens
 * BizLekActivity. Any other value, including the "" default used when nothing is stored, opens
 * LegworkActivity. On either route this screen finishes.
 */
package com.dalvera.user.activity.GalraNix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.SwipeBackActivity;
import com.dalvera.user.utils.AppUtils;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class ApplyingGalraNixActivity extends SwipeBackActivity implements View.OnClickListener {

    private SwipeBackLayout swipeBackLayout;
    private TextView titleView;
    private RelativeLayout backButton;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The comparison is exact, so only the string "1" leads to BizLekActivity; the ""
                // default means an unset preference takes the LegworkActivity branch.
                if (AppUtils.PrefsHelper.getString("is_biz", "").equals("1")) {
                    Intent intent = new Intent(this, BizLekActivity.class);
                    startActivity(intent);
                    // Calling finish after startActivity keeps this pending screen out of the back
                    // stack on both branches.
                    finish();
                }else {
                    Intent intent = new Intent(ApplyingGalraNixActivity.this, LegworkActivity.class);
                    startActivity(intent);
                    finish();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applying_biz_send);

        // Only swipes that start at the left edge close the screen, and a swipe closes it without
        // running the is_biz routing in onClick.
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        //设置滑动方向，可设置EDGE_LEFT,
        // EDGE_RIGHT, EDGE_ALL, EDGE_BOTTOM
        swipeBackLayout.setEdgeTrackingEnabled(
                SwipeBackLayout.EDGE_LEFT);

        //初始化View控件
        titleView = findViewById(R.id.top_title);
        backButton = findViewById(R.id.btn_back);

        backButton.setOnClickListener(this);
        titleView.setText("审核中");

    }

}
