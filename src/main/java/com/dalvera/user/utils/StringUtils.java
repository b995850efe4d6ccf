/*
 * Static text helpers for order content: line breaks, trimming "#"-separated parts and minute
 * formatting.
 */
package com.dalvera.user.utils;

/**
 * 文本处理
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * 订单内容中的 "//" 是换行
     */
    public static String replaceDoubleSlash(String text) {
        // Matches are replaced left to right without overlap, so "a///b" becomes "a\n/b".
        return text.replace("//", "\n");
    }

    /**
     * 只保留以 "#" 分隔的前两段，如 "保洁#2小时#备注" 得 "保洁#2小时"
     */
    public static String keepFirstTwoHashParts(String text) {
        // split drops trailing empty parts, so "a#b#" gives two parts and is returned unchanged
        // with its trailing "#".
        String[] parts = text.split("#");
        if (parts.length <= 2) {
            return text;
        }
        return parts[0] + "#" + parts[1];
    }

    /**
     * 秒数转分钟（不足一分钟按一分钟），如 "5分钟"
     */
    public static String formatMinutes(long seconds) {
        // Integer ceiling division: 61 seconds gives 2, 60 gives 1 and 0 gives "0分钟".
        return (seconds + 59) / 60 + "分钟";
    }
}
