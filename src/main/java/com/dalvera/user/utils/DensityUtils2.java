/*
 * dp conversion delegated to DensityUtils, plus the screen width in pixels taken from the
 * activity's display metrics.
 */
package com.dalvera.user.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 屏幕尺寸
 */
public final class DensityUtils2 {

    private DensityUtils2() {
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
