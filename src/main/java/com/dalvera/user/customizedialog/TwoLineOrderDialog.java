/*
 * Wraps a centered, dimmed Dialog with three public text views and a confirm button that callers
 * fill and wire before calling showDialog.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvera.user.R;

/**
 * 带确认按钮的订单提示对话框
 */
public class TwoLineOrderDialog {
    public TextView topText;
    public TextView bottomText;
    public TextView bottomSubText;
    public Button confirmButton;

    private Dialog dialog;//半透明对话框

    public TwoLineOrderDialog(Context context, boolean cancelable) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_order_2, null); // 得到加载view
        dialog = new Dialog(context, R.style.customDialog);//创建自定义样式dialog
        dialog.setContentView(v);

        // The back key closes it only when cancelable is true; outside taps never do.
        dialog.setCancelable(cancelable);// 是否可以按“返回键”消失
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        // Looked up on the inflated root, the same tree the dialog now holds.
        topText = (TextView) v.findViewById(R.id.txt_top1);
        bottomText = (TextView) v.findViewById(R.id.txt_bottom1);
        bottomSubText = (TextView) v.findViewById(R.id.txt_bottom2);
        confirmButton = (Button) v.findViewById(R.id.order_confirm);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();//设置属性
        params.dimAmount = 0.3f;
        // Moves the window 15px below the vertical center, since gravity is CENTER.
        params.y = 15;
        dialog.getWindow().setAttributes(params);

    }

    public void showDialog() {
        dialog.show();
    }


}
