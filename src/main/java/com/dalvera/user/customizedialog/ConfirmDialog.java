/*
 * Shows a centered confirm dialog with a message and cancel and confirm buttons, and closes it
 * once its window loses focus. Each showConfirm call builds a new dialog and stores it and its two
 * buttons in static fields. Callers then attach click listeners through confirmButton and
 * cancelButton after the call.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvera.user.R;

public class ConfirmDialog extends Dialog {

    public static ConfirmDialog current;

    public static Button cancelButton, confirmButton;



    public static ConfirmDialog showConfirm(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        current = new ConfirmDialog(context, R.style.Custom_Progress);
        current.setTitle("");
        current.setContentView(R.layout.activity_confirm);
        // The message goes into the view with id btn_camera, and a null or empty message hides
        // that view.
        if (message == null || message.length() == 0) {
            current.findViewById(R.id.btn_camera).setVisibility(View.GONE);
        } else {
            ((TextView)current.findViewById(R.id.btn_camera)).setText(message);
        }
        cancelButton = (Button) current.findViewById(R.id.btn_cancel);
        confirmButton = (Button) current.findViewById(R.id.btn_confirm);
        current.setCancelable(cancelable);
        current.setOnCancelListener(cancelListener);
        //居中显示
        current.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = current.getWindow().getAttributes();
        lp.dimAmount=0.6f;
        current.getWindow().setAttributes(lp);
        if (!current.isShowing()) {
            current.show();
        }
        return current;
    }

    //失去焦点时关闭dialog
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The check reads the static current, not this instance.
        if(current==null){
            return;
        }
        if (!hasFocus) {
            dismiss();
        }
    }


    /**
     * Requires showConfirm to have run first, since current starts out null.
     */
    public static void cancelCurrent (){
        ConfirmDialog.current.cancel();
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public ConfirmDialog(Context context) {
        super(context);
    }
}
