/*
 * Builds a full-width, bottom-anchored dialog with three buttons for adding a contact, and exposes
 * the buttons as public fields for the caller to wire up; the dialog itself stays private.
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

import com.dalvera.user.R;

/**
 * 添加联系人
 */

public class SelectContactDialog {
    /**
     * Plain buttons with no handlers set here; each click behaviour comes from the caller.
     */
    public Button addButton, addContactButton, cancelButton;

    private Dialog dialog;

    public SelectContactDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_setadd_select, null);
        dialog = new Dialog(context, R.style.customDialog);

        dialog.setContentView(view);
        // An outside touch closes the dialog.
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;

        addButton = (Button) view.findViewById(R.id.btn_add);
        addContactButton = (Button) view.findViewById(R.id.btn_addtxl);
        cancelButton = (Button) view.findViewById(R.id.btn_addqx);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
//获得窗口属性
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
//设置窗口宽度为充满全屏
        params.width = display.getWidth();
        // Full display width with alpha 0.9, applied together with the bottom gravity by the
        // setAttributes call below.
        params.alpha = 0.9f;

        dialog.getWindow().setAttributes(params);

    }
}
