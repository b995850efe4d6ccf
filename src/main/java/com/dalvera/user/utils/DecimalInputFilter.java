/*
 * Input filter limiting an amount field to one dot and two decimal places.
 */
package com.dalvera.user.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 金额输入：最多两位小数
 */
public class DecimalInputFilter implements InputFilter {

    private static final int DECIMAL_DIGITS = 2;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rebuilds the text as it would read after the edit; returning "" rejects the edit and
        // null keeps it, so typing "45" after "12.3" makes "12.345" and is refused.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.startsWith(".")) {
            return "";
        }
        int dot = result.indexOf('.');
        if (dot >= 0 && (result.indexOf('.', dot + 1) >= 0 || result.length() - dot - 1 > DECIMAL_DIGITS)) {
            return "";
        }
        return null;
    }
}
