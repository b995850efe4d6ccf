/*
 * Shows a small dialog-styled activity with one button. The button opens SearchShopActivity for
 * the batch number received as "batch_no", then closes this activity.
 */
package com.dalvera.user.activity.GalraNix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.application.App;

public class GalraNixUnHavingActivity extends Activity implements View.OnClickListener {
    private TextView checkOrderButton;
    String batchNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.galranix_tip_order_dialog);
        Window window = getWindow();
        // Zero decor padding keeps the content at the full computed width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is 80% of the display width, truncated; a 1080-pixel-wide display gives 864.
        layoutParams.width = (int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() *0.8);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        App.helper.addActivity(this);
        findViews();
        // The batch number is read before the button is wired, and findViews must run before
        // setListeners because the listener goes on the view it finds.
        loadBatchNo();
        setListeners();
        // A transparent decor background leaves only the layout's own shape visible around the
        // dialog content.
        getWindow().getDecorView().setBackgroundColor(0x00000000);
    }

    private void loadBatchNo() {
        batchNo = getIntent().getStringExtra("batch_no");
    }

    private void setListeners() {
        checkOrderButton.setOnClickListener(GalraNixUnHavingActivity.this);
    }

    private void findViews(){
        checkOrderButton = (TextView)findViewById(R.id.tv_check_order);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_order:
                Intent intent = new Intent(this,SearchShopActivity.class);
                // The batch number is handed on under "orderid", the key SearchShopActivity reads
                // in initView.
                intent.putExtra("orderid", batchNo);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
