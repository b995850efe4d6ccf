/*
 * Builds and shows an AlertDialog around a custom view, then repositions and resizes its window.
 */
package com.dalvera.user.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

/**
 * 弹窗
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * 以 view 为内容显示弹窗，位置由 gravity 决定，宽度为屏幕宽度乘以 widthRatio
     */
    public static AlertDialog showDialog(Activity activity, View view, int gravity, float widthRatio) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.show();
        // The window attributes are changed after show() so these values apply to the dialog's
        // live window; on a 1080 px wide screen a ratio of 0.8 gives 864 px.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        params.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * widthRatio);
        window.setAttributes(params);
        return dialog;
    }
}
