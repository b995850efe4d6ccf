/*
 * Shows a centred dialog with a message and a single confirm button through the static showPhone,
 * and keeps the newest dialog and its views in static fields. Callers attach their own handler to
 * the static confirmButton, and dismissPhone cancels the stored dialog.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvera.user.R;

public class PhoneDialog extends Dialog {

    /**
     * Set on every showPhone call and never cleared, so it always holds the most recent dialog.
     */
    private static PhoneDialog currentInstance;

    /**
     * Set only when content is non-empty; otherwise it keeps the view from an earlier dialog.
     */
    public static TextView contentText;

    public static Button confirmButton;

    public PhoneDialog(Context context) {

        super(context);

    }

    public static PhoneDialog showPhone(Context context, CharSequence content,
                                        boolean cancelable) {

        currentInstance = new PhoneDialog(context, R.style.Custom_Progress);

        currentInstance.setTitle("");

        currentInstance.setContentView(R.layout.phone_dialog);

        // With null or empty content, the message view is hidden instead of being left blank.
        if (content == null || content.length() == 0) {

            currentInstance.findViewById(R.id.btn_camera).setVisibility(
                    View.GONE);

        } else {

            contentText = (TextView) currentInstance.findViewById(R.id.btn_camera);

            contentText.setText(content);

        }

        confirmButton = (Button) currentInstance.findViewById(R.id.btn_confirm);


        // Controls only the back key here; outside touches are not configured by this class.
        currentInstance.setCancelable(cancelable);


        WindowManager.LayoutParams layoutParams = currentInstance.getWindow().getAttributes();

        // Centre gravity and a 0.2 dim are applied together by the setAttributes call below.
        layoutParams.gravity = Gravity.CENTER;

        layoutParams = currentInstance.getWindow().getAttributes();

        layoutParams.dimAmount = 0.2f;

        currentInstance.getWindow().setAttributes(layoutParams);

        currentInstance.show();

        return currentInstance;

    }

    public PhoneDialog(Context context, int theme) {

        super(context, theme);

    }

    public static void dismissPhone() {

        // Needs showPhone to have been called at least once, since currentInstance starts as null.
        currentInstance.cancel();

    }

}
