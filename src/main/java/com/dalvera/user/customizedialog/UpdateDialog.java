/*
 * Builds and shows the update prompt from a message, title and button mode, keeping the latest
 * dialog and its title and button views in static fields. Callers attach handlers to those static
 * buttons after showUpdate. They can later close or adjust the current dialog through
 * dismissUpdate and setOutsideCancelable, which do nothing when no dialog is held.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvera.user.R;

/**
 * Holds one static dialog. Each showUpdate call replaces it and the static view fields, so they
 * point at the latest dialog while it is shown. They are cleared when that dialog is dismissed.
 */
public class UpdateDialog extends Dialog{

    public static ImageView cancelButton;
    public static TextView confirmButton;
    public static TextView titleText;
    private static UpdateDialog instance;

    public UpdateDialog(Context context) {

        super(context);
    }

    public UpdateDialog(Context context, int theme) {

        super(context, theme);
    }

    /**
     * title must not be null, because equals is called on it; msg may be null or empty, in which
     * case the content view is hidden rather than shown blank.
     */
    public static UpdateDialog showUpdate(Context context,
                                          CharSequence msg, String title, int btnMode, boolean cancelable,
                                          DialogInterface.OnCancelListener cancelListener) {
        instance = new UpdateDialog(context, R.style.Custom_Progress);
        instance.setTitle("");
        instance.setContentView(R.layout.active_gengxin);
        if (msg == null || msg.length() == 0) {
            instance.findViewById(R.id.tv_content).setVisibility(View.GONE);
        } else {
            TextView txt = instance.findViewById(R.id.tv_content);
            // Lets a long message scroll inside its text view.
            txt.setMovementMethod(new ScrollingMovementMethod());
            txt.setText(msg);
        }
        titleText = instance.findViewById(R.id.tv_update_title);
        if (title.equals("") || title.length() == 0) {
            titleText.setText("云途配送更新内容");
        } else {
            titleText.setText(title);
        }
        cancelButton = instance.findViewById(R.id.btn_cancel);
        confirmButton = instance.findViewById(R.id.btn_confirm);
        // Mode 0 shows the cancel button, mode 1 hides it, and any other value leaves the
        // visibility set in the layout.
        if (btnMode == 0) {
            cancelButton.setVisibility(View.VISIBLE);
        } else if (btnMode == 1) {
            cancelButton.setVisibility(View.GONE);
        }
        instance.setCancelable(cancelable);
        instance.setOnCancelListener(cancelListener);
        // The identity check in the dismiss listener stops an older dialog, dismissed after a
        // newer one replaced it, from clearing the newer dialog's static fields.
        final UpdateDialog shown = instance;
        instance.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (instance == shown) {
                    instance = null;
                    cancelButton = null;
                    confirmButton = null;
                    titleText = null;
                }
            }
        });
        WindowManager.LayoutParams lp = instance.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        Display d = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        lp = instance.getWindow().getAttributes();
        // Width is 80% of the display, truncated: 1080 px gives 864 px.
        lp.width = (int) (d.getWidth() * 0.8);
        lp.alpha = 1f;
        instance.getWindow().setAttributes(lp);
        instance.show();
        return instance;
    }
    /**
     * cancel runs the cancel listener and then dismisses, which in turn clears the static fields
     * through the dismiss listener.
     */
    public static void dismissUpdate(){
        if (instance != null) {
            instance.cancel();
        }
    }
    public static void setOutsideCancelable(boolean cancelable){
        if (instance != null) {
            instance.setCanceledOnTouchOutside(cancelable);
        }
    }
}
