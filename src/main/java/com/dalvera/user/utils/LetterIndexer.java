/*
 * Section indexer for a letter bar over wheel items, built once from the list in its constructor.
 */
package com.dalvera.user.utils;

import android.icu.text.AlphabeticIndex;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.callback.WheelItem;

/**
 * 列表的首字母分组：汉字按拼音首字母，非字母归到 "#"。
 * 分组就是列表（已按拼音排序）中依次出现的首字母，供索引条使用。
 */
public class LetterIndexer implements SectionIndexer {

    /**
     * Built with Locale.CHINA so Han characters fall into pinyin-initial buckets; labels that are
     * not one letter from A to Z become "#".
     */
    private final AlphabeticIndex.ImmutableIndex<String> index =
            new AlphabeticIndex<String>(Locale.CHINA).buildImmutableIndex();
    private final List<String> sections = new ArrayList<>();
    private final List<Integer> sectionStarts = new ArrayList<>();
    private final int[] sectionOfItem;

    /**
     * Groups runs of equal letters: "Anshan, Beijing, Baoding, Chengdu" gives sections A, B, C,
     * starts 0, 1, 3 and item sections 0, 1, 1, 2. Only the previous section is compared, so an
     * unsorted list can repeat a letter as a new section.
     */
    public LetterIndexer(List<WheelItem> items) {
        sectionOfItem = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            String letter = getSectionLetter(items.get(i).getItemForIndex());
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                sections.add(letter);
                sectionStarts.add(i);
            }
            sectionOfItem[i] = sections.size() - 1;
        }
    }

    public String getSectionLetter(String name) {
        String label = index.getBucket(index.getBucketIndex(name)).getLabel();
        if (label.length() == 1 && label.charAt(0) >= 'A' && label.charAt(0) <= 'Z') {
            return label;
        }
        return "#";
    }

    /**
     * 该位置是否是一个字母分组的第一项
     */
    public boolean hasSectionAt(int position) {
        // In the example above this is true at position 1 but not at 2.
        return sectionStarts.get(sectionOfItem[position]) == position;
    }

    @Override
    public Object[] getSections() {
        // Returns a new array on each call.
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int section) {
        return sectionStarts.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOfItem[position];
    }
}
