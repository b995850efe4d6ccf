/*
 * Debounces clicks with one timestamp shared by every caller in the process.
 */
package com.dalvera.user.utils;

/**
 * 防止重复点击
 */
public final class ClickFilter {

    private static final long MIN_INTERVAL = 1000;

    private static long lastClickTime;

    private ClickFilter() {
    }

    /**
     * 距上一次点击不到 1 秒时返回 true（这次点击应忽略）
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Only accepted clicks move lastClickTime: with clicks at 0, 600 and 1100 ms, the 600 ms
        // one is ignored and the 1100 ms one is accepted.
        boolean fast = now - lastClickTime < MIN_INTERVAL;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }
}
