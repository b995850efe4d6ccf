/*
 * Builds a centered, partly transparent yes-or-no dialog that cannot be closed by back press or
 * outside touch. It closes only when the caller's listeners on the public yes and no views call
 * dismiss.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvera.user.R;

public class BizApplyDialog {
    public Dialog dialog;

    public TextView yesButton, noButton;

    public BizApplyDialog(Context context) {

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_apply_biz, null);
        dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(v);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);


        yesButton = (TextView) v.findViewById(R.id.btn_yes);
        noButton = (TextView) v.findViewById(R.id.btn_no);

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display =wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is 80% of the default display width, truncated to int: a display 1080 pixels
        // wide gives 864.
        lp.width=(int)(display.getWidth() * 0.8);
        // alpha makes the whole dialog window, content included, 80% opaque.
        lp.alpha = 0.8f;
        dialog.getWindow().setAttributes(lp);


    }

    public void dismiss() {
        // If the public dialog field has been set to null, show and dismiss do nothing.
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (null != dialog) {
            dialog.show();

        }
    }
}
