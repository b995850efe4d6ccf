/*
 * Builds a centred yes/no dialog that neither the back key nor outside taps can close. The caller
 * fills contentText and must wire noButton and yesButton to dismissDialog, since nothing else
 * closes it.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvera.user.R;

public class WorkFinishedDialog {

    public Dialog dialog;
    public TextView contentText;
    public Button noButton, yesButton;

    public WorkFinishedDialog(Context ctx) {

        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_work_finished, null);
        dialog = new Dialog(ctx, R.style.customDialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        noButton = view.findViewById(R.id.btn_no);
        yesButton = view.findViewById(R.id.btn_yes);
        contentText = view.findViewById(R.id.tv_content);

        Display d = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 80% of the display width, truncated, drawn at 80% opacity: a 720 px display gives 576
        // px.
        lp.width = (int) (d.getWidth() * 0.8);
        lp.alpha = 0.8f;
        dialog.getWindow().setAttributes(lp);
    }

    public void dismissDialog() {
        // The null checks only matter if a caller clears the public dialog field.
        if (dialog != null) dialog.dismiss();
    }

    public void showDialog() {
        if (dialog != null) dialog.show();
    }
}
