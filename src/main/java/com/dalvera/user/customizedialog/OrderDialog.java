/*
 * Wraps a centered confirm dialog whose message and two button labels are set from constructor
 * arguments. Callers reach the public text views to attach click handlers and can recolor the
 * buttons. The underlying Dialog closes itself whenever its window loses focus.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvera.user.R;

public class OrderDialog {
    private Dialog dialog;
    private View view;
    /**内容*/
    public TextView contentText;
    /**确认按钮*/
    public TextView confirmText;
    /**取消按钮*/
    public TextView cancelText;
    public OrderDialog(Context context, boolean isCancel, String content, String confirmstr, String cancelstr) {

        view = LayoutInflater.from(context).inflate(R.layout.dialog_order, null);
        // Inside this anonymous subclass, dialog names the outer field and dismiss acts on this
        // Dialog itself. Losing window focus, for example to another window, closes it, and the
        // guard returns early while the field is null.
        dialog = new Dialog(context,R.style.custom_dialog){

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {

                if (dialog == null) {
                    return;
                }
                if (!hasFocus) {
                    dismiss();
                }
            }

        };
        dialog.setContentView(view);
        contentText = (TextView) view.findViewById(R.id.tv_content);
        confirmText = (TextView) view.findViewById(R.id.tv_confirm);
        cancelText = (TextView) view.findViewById(R.id.tv_cancel);
        contentText.setText(content);
        confirmText.setText(confirmstr);
        cancelText.setText(cancelstr);
        dialog.setCancelable(isCancel);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        Display dipslay = dialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        // The width is 90 percent of the display width, truncated, so 1080 px gives 972 px.
        lParams.width = (int)(dipslay.getWidth() * 0.9);
        dialog.getWindow().setAttributes(lParams);
    }

    public void show(){
        dialog.show();
    }

    /**
     * This is the only way to close it from outside.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Both arguments go straight to setTextColor, which expects resolved ARGB color values rather
     * than resource ids. Views missing from the layout are skipped.
     */
    public void setButtonColors(int confirmColorId, int cancelColorId){
        if (dialog != null) {
            if (confirmText != null) {
                confirmText.setTextColor(confirmColorId);
            }
            if (cancelText != null) {
                cancelText.setTextColor(cancelColorId);
            }
        }
    }
}
