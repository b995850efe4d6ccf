/*
 * Builds a top-anchored permission prompt whose text is set once from the constructor argument,
 * and closes it by itself as soon as its window loses focus. Callers open and close it through
 * showDialog and dismissDialog.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvera.user.R;

import java.util.Objects;

public class ApplyPermissionDialog {

    private Dialog dialog;
    public TextView contentText;

    public ApplyPermissionDialog(Context mContext, boolean cancelable, String content) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_apply_permission, null);
        // Subclassed so that any loss of window focus, for example another window coming in front,
        // dismisses the dialog.
        dialog = new Dialog(mContext, R.style.custom_dialog) {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (dialog == null) return;
                if (!hasFocus) {
                    dismiss();
                }
            }
        };
        dialog.setContentView(view);
        contentText = view.findViewById(R.id.tv_content);
        contentText.setText(content);
        dialog.setCancelable(cancelable);
        // requireNonNull fails fast with a NullPointerException if the dialog has no window; the
        // later lines reuse getWindow without that check.
        Objects.requireNonNull(dialog.getWindow()).getAttributes().gravity = Gravity.TOP;
        Display d = dialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 99% of the display width, truncated to int: a 1080 px wide display gives 1069
        // px.
        lp.width = (int) (d.getWidth() * 0.99);
        dialog.getWindow().setAttributes(lp);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
