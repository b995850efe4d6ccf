/*
 * Builds a centred success dialog that reports an order number and a countdown, with a back area
 * that closes it, posts an event and opens GalraNixOrderActivity. The caller fills orderNumText
 * and drives the countdown through the text view returned by getCountDownText; this class never
 * writes to either.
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
import com.dalvera.user.activity.GalraNixOrderActivity;
import com.dalvera.user.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class BizOnekeySuccessDialog {

    public Dialog dialog;
    private RelativeLayout backLayout;
    private TextView countDownText;
    public TextView orderNumText;

    public BizOnekeySuccessDialog(final Context context, boolean cancelable) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_biz_onekey_sucess, null);
        dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(view);
        // Views are looked up through the dialog, which works only because setContentView ran
        // first.
        countDownText = dialog.findViewById(R.id.tv_count_time);
        backLayout = dialog.findViewById(R.id.rl_biz_back);
        orderNumText = dialog.findViewById(R.id.tv_order_num);
        dialog.setCancelable(cancelable);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Outside taps never close it; the back key may, depending on cancelable.
        dialog.setCanceledOnTouchOutside(false);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then calls b on the default EventBus with MessageEvent(2050), then
                // opens GalraNixOrderActivity. context must be an Activity, since starting an
                // activity from another context without FLAG_ACTIVITY_NEW_TASK fails.
                dismissDialog();
                EventBus.getDefault().post(new MessageEvent(2050));
                Intent intent = new Intent(context, GalraNixOrderActivity.class);
                context.startActivity(intent);
            }
        });

        Display d = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 80% of the display width, truncated, with the whole window drawn at 90% opacity: a 720
        // px display gives 576 px.
        lp.width = (int)(d.getWidth() * 0.8);
        lp.alpha = 0.9f;
        dialog.getWindow().setAttributes(lp);
    }

    public void dismissDialog(){
        dialog.dismiss();
    }
    public void showDialog(){dialog.show();}

    public TextView getCountDownText(){
        return countDownText;
    }
}
