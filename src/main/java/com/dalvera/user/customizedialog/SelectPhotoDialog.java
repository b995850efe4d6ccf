/*
 * Builds a bottom-anchored photo-source dialog from a layout and exposes its three buttons so
 * callers can attach their own click listeners; show and dismiss just forward to the wrapped
 * Dialog.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dalvera.user.R;

public class SelectPhotoDialog {
    /**
     * Public so the caller wires the actions; the dialog itself sets no listeners on these
     * buttons.
     */
    public Button takePhotoButton;
    public Button albumButton;
    public Button cancelButton;

    private Dialog dialog;

    public SelectPhotoDialog(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.activity_setphoto_select, null);
        dialog = new Dialog(context, R.style.customDialog_photo);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        takePhotoButton = (Button) inflate.findViewById(R.id.btn_pz);
        albumButton = (Button) inflate.findViewById(R.id.btn_xc);
        cancelButton = (Button) inflate.findViewById(R.id.btn_qx);

        lp.dimAmount = 0.3f;
// 将属性设置给窗体
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width is 94% of the display width, truncated to int: a 1080-pixel-wide screen gives
        // 1015.
        lp.width = (int) (windowManager.getDefaultDisplay().getWidth() * 0.94);
        // Writes the edited gravity, dim and width back so the window applies them.
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.activity_anim_style_photo);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

}
