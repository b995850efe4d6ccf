/*
 * Builds a full-width share sheet that sits at the bottom of the screen with a 0.3 background dim.
 * It exposes the dialog and its six share targets as public fields, so callers attach click
 * handlers and may control showing; show and dismiss forward to that dialog.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvera.user.R;

public class SelectShareDialog {
    /**
     * Public, so callers may also show, dismiss or configure it directly instead of through the
     * wrapper methods.
     */
    public Dialog dialog;

    public TextView sinaView;
    public TextView qqZoneView;
    public TextView qqView;
    public TextView weChatView;
    public TextView momentsView;
    public TextView favoritesView;

    public SelectShareDialog(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.activity_setshare, null);
        dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // None of these views get listeners here; a tap does nothing until the caller sets one.
        sinaView = (TextView) inflate.findViewById(R.id.tv_sin);
        qqZoneView = (TextView) inflate.findViewById(R.id.tv_qqkj);
        qqView = (TextView) inflate.findViewById(R.id.tv_qq);
        weChatView = (TextView) inflate.findViewById(R.id.tv_weixin);
        momentsView = (TextView) inflate.findViewById(R.id.tv_pyq);
        favoritesView = (TextView) inflate.findViewById(R.id.tv_shouchang);


        Display d = dialog.getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        lp.dimAmount = 0.3f; // 背景变暗程度
        lp.width = d.getWidth(); // 宽度设置为屏幕宽度
        // A zero vertical offset keeps the sheet flush with the bottom edge chosen by the BOTTOM
        // gravity.
        lp.y = 0;
        dialog.getWindow().setAttributes(lp);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

}
