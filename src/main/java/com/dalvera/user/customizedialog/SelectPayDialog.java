/*
 * Builds a full-width, bottom-anchored dialog for picking a payment method, with balance, Alipay
 * and WeChat rows and a cancel text. The views are public fields that the caller wires to its own
 * actions, and show and dismiss forward to the private Dialog.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvera.user.R;

public class SelectPayDialog {
    private Dialog dialog;
    /**
     * Rows for the three payment choices; no click handling is set up here.
     */
    public LinearLayout balanceLayout, alipayLayout, wechatLayout;
    public TextView cancelText;

    public SelectPayDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_setpay, null);
        dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(view);
        // An outside touch closes the dialog.
        dialog.setCanceledOnTouchOutside(true);
        // Bottom gravity is written straight into the window attributes and takes effect with the
        // setAttributes call below.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        balanceLayout = (LinearLayout) view.findViewById(R.id.tv_ye);
        alipayLayout = (LinearLayout) view.findViewById(R.id.tv_zfb);
        wechatLayout = (LinearLayout) view.findViewById(R.id.tv_wx);
        cancelText = (TextView) view.findViewById(R.id.tv_cancel);


        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        Display window = dialog.getWindow().getWindowManager().getDefaultDisplay();
        // 设置窗口宽度为充满全屏
        layoutParams.width = window.getWidth();

        // Applies the full display width, taken from the window's default display, together with
        // the bottom gravity.
        dialog.getWindow().setAttributes(layoutParams);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
