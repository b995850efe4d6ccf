/*
 * Converts dp to pixels; adding 0.5 before truncating rounds, so 10 dp at density 2.75 is 28 px.
 */
package com.dalvera.user.utils;

import android.content.Context;

/**
 * dp 与像素换算
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
