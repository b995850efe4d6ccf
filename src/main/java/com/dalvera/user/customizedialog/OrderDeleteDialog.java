/*
 * Wraps a centered Dialog with a message and confirm and cancel texts that callers fill and wire
 * through the public fields, and dismisses it when told that its window has lost focus.
 */
package com.dalvera.user.customizedialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvera.user.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class OrderDeleteDialog implements ViewTreeObserver.OnWindowFocusChangeListener {
    public TextView contentText;
    public TextView confirmText;
    public TextView cancelText;

    public Dialog dialog;//半透明对话框

    public OrderDeleteDialog(Context context, boolean cancelable) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_order_delete, null); // 得到加载view
        dialog = new Dialog(context, R.style.customDialog);//创建自定义样式dialog
        dialog.setContentView(v);

        dialog.setCancelable(cancelable);// 是否可以按“返回键”消失
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        // Views are looked up on the inflated root v, the same tree the dialog now holds.
        contentText = (TextView) v.findViewById(R.id.txt_content);
        confirmText = (TextView) v.findViewById(R.id.tv_confirm_del);
        cancelText = (TextView) v.findViewById(R.id.tv_order_cancel_del);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();//设置属性
        // Sets how strongly the area behind the window is dimmed, on a scale from 0 to 1.
        params.dimAmount = 0.3f;
        // With centered gravity, y shifts the window 15px down from the vertical center.
        params.y = 15;
        dialog.getWindow().setAttributes(params);

    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * 窗口失去焦点时dialog销毁
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Returns quietly when no dialog is set.
        if(dialog == null)return;
        // Only a loss of focus dismisses; regaining focus does nothing.
        if(!hasFocus){
            dismissDialog();
        }
    }

}
