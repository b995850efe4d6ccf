/*
 * Shows short or long toasts; each call creates and shows a new Toast, and nothing here keeps or
 * cancels an earlier one.
 */
package com.dalvera.user.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
