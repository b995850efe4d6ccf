/*
 * Sorts wheel items by their display text with a Chinese-locale Collator, so names order by pinyin
 * rather than by raw character code.
 */
package com.dalvera.user.utils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import app.callback.WheelItem;

/**
 * 按拼音顺序比较名称
 */
public class PinyinComparator implements Comparator<WheelItem> {

    /**
     * One Collator is made per comparator and reused for every comparison.
     */
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(WheelItem a, WheelItem b) {
        return collator.compare(a.getItemForIndex(), b.getItemForIndex());
    }
}
