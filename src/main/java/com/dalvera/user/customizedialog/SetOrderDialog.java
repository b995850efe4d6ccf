/*
 * Builds a centred order dialog with four public text views and a confirm button, all left for the
 * caller to fill and wire; the class itself only shows and hides the dialog. It can also act as a
 * window focus listener that dismisses the dialog when focus is lost.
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
import android.widget.Button;
import android.widget.TextView;

import com.dalvera.user.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SetOrderDialog implements ViewTreeObserver.OnWindowFocusChangeListener {

    public Dialog dialog;
    public TextView topText1, topText2, bottomText1, bottomText2;
    public Button confirmButton;

    public SetOrderDialog(Context ctx, boolean cancelable) {

        View view = LayoutInflater.from(ctx).inflate(R.layout.activity_setorder_user, null);
        dialog = new Dialog(ctx, R.style.customDialog);
        dialog.setContentView(view);
        // Outside taps never close it, so when cancelable is false it closes only when the caller
        // calls dismissDialog, for example from its confirm handler.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        topText1 = view.findViewById(R.id.txt_top1);
        topText2 = view.findViewById(R.id.txt_top2);
        bottomText1 = view.findViewById(R.id.txt_bottom1);
        bottomText2 = view.findViewById(R.id.txt_bottom2);
        confirmButton = view.findViewById(R.id.order_confirm);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.3f;
        // A light 30% dim behind the window and a 15 px vertical offset from the centre, the same
        // settings as the cancel dialog.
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
