/*
 * Wraps a centered, dimmed Dialog with a title from the constructor, two sub-texts and confirm and
 * cancel buttons, all public so callers fill the texts and attach handlers, then use showDialog
 * and dismissDialog.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvera.user.R;

public class PermissionDialog {
    public TextView titleText;
    public TextView topSubText;
    public TextView bottomSubText;
    public Button confirmButton,cancelButton;

    /**
     * Private, so the two methods below are the only way callers control visibility.
     */
    private Dialog dialog;//半透明对话框

    public PermissionDialog(Context context,String title, boolean cancelable) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null); // 得到加载view
        dialog = new Dialog(context, R.style.customDialog);//创建自定义样式dialog
        dialog.setContentView(v);

        dialog.setCancelable(cancelable);// 是否可以按“返回键”消失
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        titleText = (TextView) v.findViewById(R.id.txt_top1);
        // title is applied once here; later changes go through titleText.
        titleText.setText(title);
        topSubText = (TextView) v.findViewById(R.id.txt_top2);
        bottomSubText = (TextView) v.findViewById(R.id.txt_bottom2);
        confirmButton = (Button) v.findViewById(R.id.permission_confirm);
        cancelButton = (Button) v.findViewById(R.id.permission_cancel);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();//设置属性
        params.dimAmount = 0.3f;
        // With centered gravity this moves the window 15px below the vertical center.
        params.y = 15;
        dialog.getWindow().setAttributes(params);

    }


    public void dismissDialog() {
        dialog.dismiss();
    }

    public void showDialog() {
        dialog.show();
    }

}
