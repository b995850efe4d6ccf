/*
 * Builds and shows a centred confirm/cancel dialog through the static showConfirm and keeps the
 * newest one in static fields. Callers reach its buttons through the static confirmButton and
 * cancelButton to attach their own handlers. onStop clears these statics only when the dialog that
 * stops is still the current one, and dismissCurrent cancels whichever dialog is current.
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

public class MymessageDialog extends Dialog {

    /**
     * Only the most recent dialog is kept, and only until it is dismissed. Each showConfirm call
     * replaces it, and dismissCurrent acts on that one.
     */
    private static MymessageDialog currentInstance;

    /**
     * Point at the buttons of the dialog from the latest showConfirm call, and are set to null
     * once that dialog stops; they are valid only between showConfirm returning and that stop.
     */
    public static Button confirmButton, cancelButton;

    public MymessageDialog(Context context) {

        super(context);

    }

    /**
     * 带确认-取消按钮的弹出层
     */
    public static MymessageDialog showConfirm(Context context, CharSequence content,
                                              boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Each call builds a fresh dialog, so a dialog shown earlier stays on screen but is no
        // longer current.
        currentInstance = new MymessageDialog(context, R.style.Custom_Progress);
        currentInstance.setTitle("");
        currentInstance.setContentView(R.layout.activity_confirm);

        // With null or empty content, the message view is hidden instead of being left blank.
        if (content == null || content.length() == 0) {
            currentInstance.findViewById(R.id.btn_camera).setVisibility(View.GONE);
        } else {
            TextView showMsgText = (TextView) currentInstance.findViewById(R.id.btn_camera);
            showMsgText.setText(content);
        }

        cancelButton = (Button) currentInstance.findViewById(R.id.btn_cancel);
        confirmButton = (Button) currentInstance.findViewById(R.id.btn_confirm);

        // Outside touches never close it; the back key closes it only when cancelable is true, and
        // then cancelListener is called.
        currentInstance.setCanceledOnTouchOutside(false);
        currentInstance.setCancelable(cancelable);
        currentInstance.setOnCancelListener(cancelListener);

        // Centre gravity and a 0.2 dim are applied together by the setAttributes call below.
        WindowManager.LayoutParams layoutParams = currentInstance.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams = currentInstance.getWindow().getAttributes();
        layoutParams.dimAmount = 0.2f;
        currentInstance.getWindow().setAttributes(layoutParams);

        // Shown before it is returned, so callers attach button handlers to a dialog that is
        // already visible.
        currentInstance.show();

        return currentInstance;
    }

    public MymessageDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The identity check stops an older dialog that stops late from clearing the references of
        // a newer one.
        if (currentInstance == this) {
            currentInstance = null;
            confirmButton = null;
            cancelButton = null;
        }
    }

    public static void dismissCurrent() {
        // Does nothing when no dialog from showConfirm is showing. cancel also fires
        // the registered OnCancelListener.
        if (currentInstance != null) {
            currentInstance.cancel();
        }
    }
}
