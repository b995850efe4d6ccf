/*
 * Builds a centered, full-width dialog from the main_add layout. It exposes the add and close
 * images so the caller can attach click handlers, then shows and dismisses the dialog through this
 * wrapper.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalvera.user.R;

public class AddDialog {
    private Dialog dialog;
    public ImageView addImage;
    public ImageView closeImage;
    public AddDialog(Context context, boolean isCancel) {

        View view = LayoutInflater.from(context).inflate(R.layout.main_add, null);
        addImage = (ImageView) view.findViewById(R.id.img_add);
        closeImage = (ImageView) view.findViewById(R.id.img_close);
        dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(view);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Touches outside never close it. isCancel only decides whether the back key does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(isCancel);
        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        Display dipslay = dialog.getWindow().getWindowManager().getDefaultDisplay();
        lParams.dimAmount = 0.3f;
        // The width comes from the default display, so the dialog spans the whole screen width,
        // for example 1080 px on a 1080 px wide display.
        lParams.width =dipslay.getWidth();
        dialog.getWindow().setAttributes(lParams);
    }

    public void dismiss() {
        if (dialog != null){
            dialog.dismiss();
        }
    }

    public void show() {
        if (dialog != null){
            dialog.show();
        }
    }
}
