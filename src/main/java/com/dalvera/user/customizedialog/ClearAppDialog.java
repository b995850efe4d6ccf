/*
 * Wraps a centered confirmation Dialog built from the dialog_clear_app layout. It exposes the
 * cancel, confirm and bottom text views so the caller can wire the buttons and set the bottom
 * message.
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

public class ClearAppDialog {
    private Dialog dialog;
    public TextView cancelText;
    public TextView confirmText;
    public TextView bottomText;
    private View contentView;

    public ClearAppDialog(Context context, boolean isCancel) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_clear_app, null);
        dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(contentView);

        cancelText = (TextView) contentView.findViewById(R.id.tv_cancel_dialog);
        confirmText = (TextView) contentView.findViewById(R.id.tv_confirm_dialog);
        bottomText = (TextView) contentView.findViewById(R.id.txt_bottom1);

        dialog.setCancelable(isCancel);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        Display dipslay = dialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        // The width is 90 percent of the display width, truncated to int. For example, 1080 px
        // gives 972 px.
        lParams.width = (int)(dipslay.getWidth()*0.9);
        dialog.getWindow().setAttributes(lParams);

    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Writes into the txt_bottom1 view found in the constructor, and works whether or not the
     * dialog is showing.
     */
    public void setBottomText(String bottomText) {
        this.bottomText.setText(bottomText);
    }
}
