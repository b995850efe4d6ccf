/*
 * Wraps a centred confirm/cancel dialog whose content, cancel and confirm text views are public,
 * so the caller fills them and attaches click handlers. This class only builds, shows and hides
 * the dialog.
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
 * onWindowFocusChanged takes effect only where an instance is added as a focus listener to a view
 * tree; then a false hasFocus dismisses the dialog and a true one does nothing.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BizCancelDialog implements ViewTreeObserver.OnWindowFocusChangeListener {
    public Dialog dialog;
    public TextView contentText, cancelText, confirmText;

    public BizCancelDialog(Context context, boolean cancelable) {
        View view = LayoutInflater
                .from(context).inflate(R.layout.dialog_biz_cancel, null);
        dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        contentText = view.findViewById(R.id.txt_content);
        cancelText = view.findViewById(R.id.tv_cancel);
        confirmText = view.findViewById(R.id.tv_confirm);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A dim amount of 0.3 lightly darkens what lies behind the dialog; with centre gravity, y
        // = 15 offsets the window 15 px vertically from the centre.
        lp.dimAmount = 0.3f;
        lp.y = 15;
        dialog.getWindow().setAttributes(lp);


    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void showDialog() {
        dialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (dialog == null) return;
        if (!hasFocus) {
            dismissDialog();
        }
    }
}
