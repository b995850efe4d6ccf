/*
 * Shows a centered exit-confirmation dialog over a lightly dimmed background, and exposes its
 * cancel and confirm buttons for the caller to wire after setupAndShow has inflated the layout.
 * getInstance keeps one dialog per context, and the dialog dismisses itself whenever its window
 * loses focus.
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

public class ExitAppDialog extends Dialog {

    public ExitAppDialog(Context context) {
        super(context, R.style.Custom_Progress);
    }

    private static ExitAppDialog instance;
    private static Context context;

    /**
     * A new dialog is created when none exists yet or when ctx differs from the last one
     * passed; otherwise the same dialog is returned.
     */
    public static ExitAppDialog getInstance(Context ctx) {
        // Contexts are compared by reference, so a different Context object always gets a new
        // dialog.
        if (instance == null || context != ctx) {
            context = ctx;
            instance = new ExitAppDialog(context);
        }

        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (instance == null) {
            return;
        }
        // This path dismisses rather than cancels, so the cancel listener is not called here.
        if (!hasFocus) {
            dismiss();
        }
    }

    public Button exit_cancel;
        public Button exit_confirm;

    public ExitAppDialog setupAndShow (CharSequence text, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this.setTitle("");
        // The layout is inflated again on every call. The button fields are rebound, and listeners
        // set on the old buttons are lost.
        this.setContentView(R.layout.dialog_exit);
        // A null or empty text hides the message view entirely.
        if(text==null|| text.length()==0)
            this.findViewById(R.id.btn_camera).setVisibility(View.GONE);
        else
        ((TextView) this.findViewById(R.id.btn_camera)).setText(text);
        this.exit_cancel=(Button)this.findViewById(R.id.exit_cancel);
        this.exit_confirm=(Button)this.findViewById(R.id.exit_confirm);
        this.setCancelable(cancelable);
        this.setOnCancelListener(cancelListener);
        WindowManager.LayoutParams windowAttributes = getWindow().getAttributes();
        windowAttributes.gravity = Gravity.CENTER;

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        lp.dimAmount=0.2f;

        this.getWindow().setAttributes(lp);
        this.show();
        return this;
    }
    public void dismissDialog(){
        // Uses cancel rather than dismiss, so the listener passed to setupAndShow runs.
        this.cancel();
    }
}
