/*
 * Colors every occurrence of a keyword inside a text with foreground color spans.
 */
package com.dalvera.user.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 关键字高亮
 */
public final class HighlightUtils {

    private HighlightUtils() {
    }

    /**
     * text 中每处 keyword 显示为 color；keyword 为空时原样返回
     */
    public static SpannableString highlight(int color, String text, String keyword) {
        SpannableString spannable = new SpannableString(text);
        if (keyword == null || keyword.isEmpty()) {
            return spannable;
        }
        int index = text.indexOf(keyword);
        while (index >= 0) {
            // A new span object is needed per match because setting the same span again would only
            // move it.
            spannable.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes after the match, so matches never overlap: "aaa" with "aa" colors
            // only the first two characters; matching is case-sensitive.
            index = text.indexOf(keyword, index + keyword.length());
        }
        return spannable;
    }
}
