/*
 * The static showPayDialog creates, configures and shows a centered payment prompt with a type
 * text and an amount. It keeps the newest dialog in a static instance field, which
 * dismissPayDialog cancels. The two buttons are also stored in static fields, so each call
 * replaces the references from the previous dialog.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvera.user.R;

public class payDialog extends Dialog {
    public static Button cancelButton;
    public static Button confirmButton;
    public payDialog(Context context) {
        super(context);

    }

    public static payDialog showPayDialog(Context context, CharSequence
            orderno, CharSequence money, boolean
                                                    cancelable, DialogInterface.OnCancelListener cancelListener){
        // Uses the Custom_Progress theme with the pay_dialog layout. The cancel listener runs on a
        // back-key or programmatic cancel.
        instance = new payDialog(context, R.style.Custom_Progress);
        instance.setTitle("");
        instance.setContentView(R.layout.pay_dialog);

        TextView typeText = (TextView)instance.findViewById(R.id.tv_type);
        typeText.setText(orderno);

        TextView moneyText = (TextView)instance.findViewById(R.id.tv_money);
        moneyText.setText(money);

        cancelButton = ((Button) instance.findViewById(R.id.dialog_btn_cancel));
        confirmButton = ((Button) instance.findViewById(R.id.dialog_btn_confirm));

        instance.setCancelable(cancelable);
        instance.setOnCancelListener(cancelListener);

        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp=instance.getWindow().getAttributes();
        lp.dimAmount=0.2f;
        instance.getWindow().setAttributes(lp);
        instance.show();
        return instance;
    }

    public payDialog(Context context, int theme) {
        super(context, theme);
    }

    private static payDialog instance;

    /**
     * Cancels the most recent dialog from showPayDialog, so showPayDialog must have run at least
     * once. Cancelling also fires the cancel listener passed there.
     */
    public static void dismissPayDialog() {
        instance.cancel();
    }

}
