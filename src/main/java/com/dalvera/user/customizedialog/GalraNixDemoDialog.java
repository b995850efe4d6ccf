/*
 * Builds a centred demonstration dialog, 80% of the display wide and fully opaque, whose single
 * button just dismisses it; callers open it with showDialog.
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

import com.dalvera.user.R;

public class GalraNixDemoDialog {

    private Button demoButton;
    public Dialog dialog;

    public GalraNixDemoDialog(Context ctx, boolean cancelable) {

        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_galranix_demo, null);
        dialog = new Dialog(ctx, R.style.customDialog);
        dialog.setContentView(view);
        demoButton = dialog.findViewById(R.id.btn_demo);
        dialog.setCancelable(cancelable);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Outside taps are ignored; the back key closes it only when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        demoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only dismisses; it reports nothing back to the caller.
                dismissDialog();
            }
        });

        Display d = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Truncated to int: a 1080 px display gives 864 px.
        lp.width = (int)(d.getWidth() * 0.8);
        lp.alpha = 1f;
        dialog.getWindow().setAttributes(lp);
    }

    public void dismissDialog(){
        dialog.dismiss();
    }
    public void showDialog(){dialog.show();}
}
