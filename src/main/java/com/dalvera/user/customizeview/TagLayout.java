/*
 * Lays out child views as fixed-width tags that wrap onto a new row when the current row is full.
 * onMeasure rebuilds the row list from scratch on every pass. Each visible child is measured and
 * appended to the current Row, or starts a new Row when fitsView reports an overflow. The height
 * is the sum of the row heights plus spacing and padding. onLayout walks the same rows top to
 * bottom and each Row places its own views, so layout depends on the latest measure.
 */
package com.dalvera.user.customizeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TagLayout extends ViewGroup {

    /**
     * Rebuilt by every onMeasure and read by onLayout.
     */
    private List<Row> rows = new LinkedList<Row>();
    private Row currentRow;
    private int horizontalSpacing = 15;
    private int verticalSpacing = 15;
    /**
     * 标签宽度
     */
    private int itemWidth = 252;

    public TagLayout(Context context) {
        this(context, null);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 标签宽度
     *
     * @param itemWidth
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingTop();
        int y = getPaddingLeft();

        // Rows stack downward, each one starting below the previous row's height plus
        // verticalSpacing.
        for (int i = 0; i < rows.size(); i++) {
            Row tempRowView = rows.get(i);
            tempRowView.layoutChildren(y, x);
            x += verticalSpacing + tempRowView.rowHeight;
        }
    }

    /**
     * maxRowWidth 最大宽度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        rows.clear();
        currentRow = null;

        // The width a row may fill, excluding horizontal padding.
        int maxRowWidth = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft() - getPaddingRight();
        int n = getChildCount();

        //测量标签size，放不下就换下一行
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            // GONE children join no row, so onLayout never places them.
            if (child.getVisibility() == View.GONE)
                continue;

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (currentRow == null) {
                currentRow = new Row(maxRowWidth, horizontalSpacing);
                currentRow.addView(child);
                rows.add(currentRow);
            } else {
                if (currentRow.fitsView(child)) {
                    currentRow.addView(child);
                } else {
                    currentRow = new Row(maxRowWidth, horizontalSpacing);
                    rows.add(currentRow);
                    currentRow.addView(child);
                }
            }
        }

        int totalHeight = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < rows.size(); i++)
            totalHeight += rows.get(i).rowHeight;
        // Spacing goes only between rows. For example, three 40 px rows with 15 px spacing and no
        // padding give 40*3 + 2*15 = 150.
        totalHeight += Math.max(0, rows.size() - 1) * verticalSpacing;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                totalHeight);
    }

    /**
     * One line of tags. Every tag counts as itemWidth wide whatever its measured width, and the
     * row is as tall as its tallest child.
     */
    private class Row {
        private int usedWidth;
        private int maxWidth;
        private int spacing;
        public int rowHeight;

        private List<View> views = new ArrayList<View>();

        public Row(int maxWidth, int spacing) {
            this.maxWidth = maxWidth;
            this.spacing = spacing;
        }

        public void addView(View v) {
            int w = itemWidth;
            int h = v.getMeasuredHeight();

            if (views.size() == 0) {
                // The first tag always goes in, and its counted width is capped at maxWidth.
                usedWidth = w > maxWidth ? maxWidth : w;
                rowHeight = h;
            } else {
                usedWidth += spacing + w;
                rowHeight = rowHeight > h ? rowHeight : h;
            }
            views.add(v);
        }

        public boolean fitsView(View v) {
            int w = itemWidth;
            int n = views.size();
            if (n == 0) {
                return true;
            }
            // For example, with maxWidth 720, itemWidth 252 and spacing 15, a second tag fits
            // (252+15+252 = 519) but a third does not (519+15+252 = 786), so each row holds two
            // tags.
            if (usedWidth + w + spacing > maxWidth) {
                return false;
            } else {
                return true;
            }
        }

        public void layoutChildren(int x, int y) {
            // Leftover row width per tag, rounded. It is only tested for being positive, and when
            // it is, each tag is re-measured to exactly itemWidth by its measured height.
            double d = ((maxWidth - usedWidth) * 1.0f / views.size()) + 0.5f;
            int dd = (int) d;

            int left = x;
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                int w = itemWidth;
                int h = view.getMeasuredHeight();
                if (dd > 0) {
                    h = view.getMeasuredHeight();
                    w = itemWidth;
                    view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                    h = view.getMeasuredHeight();
                    w = itemWidth;
                }

                // 在行内垂直居中
                int empty = (int) (((rowHeight - h) / 2.0f) + 0.5);
                int top = empty + y;
                view.layout(left, top, left + w, top + h);
                // The next tag starts after this one's width plus the horizontal spacing.
                left += w + spacing;
            }
        }
    }
}
