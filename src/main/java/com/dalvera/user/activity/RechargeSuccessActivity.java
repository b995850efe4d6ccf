/*
 * Shows the confirmation text passed under the "conment" extra and, when the finish button is
 * tapped, opens a follow-up screen chosen by the "type" extra and then closes itself. The layout,
 * views, data and listener are supplied through the BaseActivity hooks below.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.activity.majorclient.MajorUserLeftActivity;
import com.dalvera.user.base.BaseActivity;

public class RechargeSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView tipView;
    private TextView finishView;
    private String payType = "";

    @Override
    protected void initData() {
        tipView.setText(getIntent().getStringExtra("conment"));
        payType = getIntent().getStringExtra("type");
        Log.e("RechargeSuccessActivity", "type: " + payType);
    }

    @Override
    protected void initView() {
        tipView = findViewById(R.id.tv_tip);
        finishView = findViewById(R.id.tv_finish);
    }

    @Override
    protected void listener() {
        finishView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_finish:
                // Type "0", which the balance recharge screen sends, opens UserLeftActivity and
                // "1" opens BizUserLeftActivity; any other value, including an empty one, opens
                // MajorUserLeftActivity. finish() removes this screen, so going back does not
                // return to it.
                if (payType.equals("0")) {
                    intent.setClass(RechargeSuccessActivity.this, UserLeftActivity.class);
                    startActivity(intent);
                    finish();
                } else if (payType.equals("1")) {
                    intent.setClass(RechargeSuccessActivity.this, BizUserLeftActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    intent.setClass(RechargeSuccessActivity.this, MajorUserLeftActivity.class);
                    startActivity(intent);
                    finish();
                }

                break;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_recharge_success;
    }
}
