/*
 * Joins list elements with a separator using each element's toString; for example, [1,2] with ","
 * gives "1,2".
 */
package com.dalvera.user.utils;

import android.text.TextUtils;

import java.util.List;

/**
 * 列表拼接
 */
public final class StringUtils2 {

    private StringUtils2() {
    }

    public static String join(List<?> list, String separator) {
        return TextUtils.join(separator, list);
    }
}
