/*
 * Wraps a centered, lightly dimmed prompt dialog built from the dialog_galranix_unfinish layout.
 * It exposes the content text, the cancel and confirm buttons and a tip view for the caller to
 * fill and wire. A window-focus callback dismisses the dialog when focus is lost.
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

/**
 * The annotation marks API 18, where ViewTreeObserver's window-focus listener first appears.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class UnfinishedOrderDialog implements ViewTreeObserver.OnWindowFocusChangeListener {
    /**订单提示框*/
    public Dialog dialog;
    /**内容*/
    public TextView contentText;
    /**取消*/
    public TextView cancelText;
    /**确定*/
    public TextView confirmText;
    public View tipView;

    public UnfinishedOrderDialog(Context context, boolean isCancel) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_galranix_unfinish, null);
        dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(view);
        dialog.setCancelable(isCancel);
        // Outside taps never close it, and isCancel governs only the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        contentText = (TextView) view.findViewById(R.id.txt_content);
        cancelText = (TextView) view.findViewById(R.id.tv_cancel_dialog);
        confirmText = (TextView) view.findViewById(R.id.tv_confirm_dialog);
        tipView = view.findViewById(R.id.view_tip);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        // A dimAmount of 0.3 lightly darkens the screen behind, and y shifts the window 15 px from
        // its centered position.
        params.dimAmount=0.3f;
        params.y=15;
        dialog.getWindow().setAttributes(params);

    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (dialog == null) {
            return;
        }
        if (!hasFocus) {
            dismiss();
        }
    }
}
