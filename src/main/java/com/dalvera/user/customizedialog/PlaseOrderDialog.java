/*
 * Builds a bottom-anchored, full-width dialog with a text field, an order button and two image
 * buttons, and publishes those views in static fields for the caller to wire up. show and dismiss
 * forward to the private Dialog.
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
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvera.user.R;

public class PlaseOrderDialog {
    private Dialog dialog;
    /**
     * Static, so every new instance overwrites them and they always refer to the most recently
     * constructed dialog.
     */
    public static Button orderButton;
    public static EditText contentEdit;
    public static ImageView selectImage, deleteImage;

    public PlaseOrderDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_orders, null);
        dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(view);
        // An outside touch closes the dialog.
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;

        // Searched on the dialog, which works only because setContentView has already run.
        contentEdit = (EditText) dialog.findViewById(R.id.ed_srnr);
        orderButton = (Button) dialog.findViewById(R.id.btn_yy);
        selectImage = (ImageView) dialog.findViewById(R.id.img_anxz);
        deleteImage = (ImageView) dialog.findViewById(R.id.img_shan);

        layoutParams = dialog.getWindow().getAttributes();

        Display window = dialog.getWindow().getWindowManager().getDefaultDisplay();
        layoutParams.dimAmount = 0.3f;
        // 设置窗口宽度为充满全屏
        layoutParams.width = window.getWidth();
        // Full display width at the bottom edge with a 0.3 dim, applied in a single setAttributes
        // call.
        layoutParams.y = 0;

        dialog.getWindow().setAttributes(layoutParams);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
