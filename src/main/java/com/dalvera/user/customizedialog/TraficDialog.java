/*
 * Wraps a translucent, nearly full-height dialog that touches outside do not close, exposing the
 * dialog and its cancel label so callers show it and attach the cancel action.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvera.user.R;

public class TraficDialog {

    public Dialog dialog;
    public TextView cancelView;

    public TraficDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.trafic_dialog, null);
        dialog = new Dialog(context, R.style.Custom_Progress);
        dialog.setContentView(view);
        cancelView =  view.findViewById(R.id.tv_trafic_cancel);
        dialog.setCanceledOnTouchOutside(false);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Height is 80% of the display height, truncated: 1920 pixels give 1536; width spans the
        // display, and alpha 0.8 makes the whole window 80% opaque.
        layoutParams.height = ((int) (0.8 * display.getHeight()));
        layoutParams.width = display.getWidth();
        layoutParams.alpha = 0.8F;
        dialog.getWindow().setAttributes(layoutParams);
    }
}
