/*
 * Shows a centered, slightly translucent success dialog with an order number and a countdown text
 * that the caller fills in. Tapping its back area closes the dialog, posts a MessageEvent with
 * code 2050 on the default EventBus and opens MajorOrderIndexActivity.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.activity.majorclient.order.MajorOrderIndexActivity;
import com.dalvera.user.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class OneKeySuccessDialog {
    /**提示框*/
    public Dialog dialog;
    /**返回*/
    private RelativeLayout backLayout;
    /**订单编号*/
    public TextView orderNumText;
    /**倒计时*/
    private TextView countTimeText;
    public OneKeySuccessDialog(final Context context, boolean isCancel) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_biz_onekey_sucess, null);
        dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(view);
        // The views are looked up on the dialog after setContentView, since before that call these
        // lookups would find nothing.
        countTimeText = (TextView) dialog.findViewById(R.id.tv_count_time);
        backLayout = (RelativeLayout) dialog.findViewById(R.id.rl_biz_back);
        orderNumText = (TextView) dialog.findViewById(R.id.tv_order_num);
        dialog.setCancelable(isCancel);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Outside touches never close it, and isCancel only governs the back key.
        dialog.setCanceledOnTouchOutside(false);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventBus.getDefault().post(new MessageEvent(2050));
                // The intent carries no new-task flag, so context should be an Activity for
                // startActivity to work.
                Intent intent = new Intent(context,MajorOrderIndexActivity.class);
                context.startActivity(intent);
            }
        });
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is 80 percent of the display, so 1080 px gives 864 px. Alpha 0.9 makes the
        // whole window slightly see-through.
        params.width = (int)(display.getWidth() * 0.8);
        params.alpha = 0.9f;
        dialog.getWindow().setAttributes(params);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public TextView getCountTimeText() {
        return countTimeText;
    }

    public void show() {
        dialog.show();
    }
}
