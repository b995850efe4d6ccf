/*
 * Builds a small titleless dialog around one text view, passText, for the caller to fill; show and
 * dismiss forward to the private Dialog.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvera.user.R;

public class RightPassDialog {
    private Dialog dialog;
    public TextView passText;


    public RightPassDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.show_jfpass_dialog, null);
        dialog = new Dialog(context, R.style.customDialog);
        // Must come before setContentView, since Android refuses window features requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // An outside touch closes the dialog.
        dialog.setCanceledOnTouchOutside(true);
        passText = (TextView) view.findViewById(R.id.sz_jfpass);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.3f;
        // Moves the window 15 pixels down from the position its gravity gives, with a 0.3 dim.
        layoutParams.y = 15;//设置提醒框的y轴位置
        dialog.getWindow().setAttributes(layoutParams); //设置属性
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }


}
