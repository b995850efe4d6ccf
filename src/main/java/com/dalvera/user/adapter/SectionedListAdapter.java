/*
 * Sorts WheelItems with PinyinComparator and shows them in a list where each letter section gets a
 * header row. The sort reorders the caller's list in place, and the LetterIndexer is then built
 * from that sorted order, so the indexer's section positions match the adapter positions. getView
 * wraps the row layout in a LinearLayout, sets or hides the section header, then calls
 * bindItemText, which subclasses override to fill in the row text.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.utils.LetterIndexer;
import com.dalvera.user.utils.PinyinComparator;

import java.util.Collections;
import java.util.List;

import app.callback.WheelItem;

public class SectionedListAdapter extends ArrayAdapter<WheelItem> {
    private int layoutResId;
    private boolean sectionHidden = false;
    private LetterIndexer indexer = null;

    public SectionedListAdapter(Context context, int layoutId, List<WheelItem> objects) {
        super(context, layoutId, objects);
        this.layoutResId = layoutId;
        // The sort must come before the indexer is built. Otherwise hasSectionAt would report
        // section starts for the unsorted order.
        Collections.sort(objects, new PinyinComparator());
        setIndexer(new LetterIndexer(objects));
    }

    public TextView findSectionView(View row) {
        return (TextView) row.findViewById(R.id.sectionTextView);
    }

    public void updateSectionHeader(View row, WheelItem item, int position) {
        TextView sectionTextView = findSectionView(row);

        // When sectionHidden is true, no header is shown, whatever the indexer says.
        if (sectionHidden) {
            // hide sections
            sectionTextView.setVisibility(View.GONE);
        }else if(indexer.hasSectionAt(position)){
            // show and set letter
            sectionTextView.setText(indexer.getSectionLetter(item.getItemForIndex()));
            // The header shows only at positions where the indexer marks a section start, which
            // keeps one letter per group of rows.
            sectionTextView.setVisibility(View.VISIBLE);
        } else {
            // hide
            sectionTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WheelItem item = getItem(position);
        LinearLayout itemView;
        if (convertView == null) {
            // New rows are a LinearLayout holding the inflated layout, which is what lets recycled
            // convertViews be cast back to LinearLayout.
            itemView = new LinearLayout(getContext());
            LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(layoutResId, itemView, true);
        } else {
            itemView = (LinearLayout) convertView;
        }
        // set the section header
        updateSectionHeader(itemView, item, position);
        // bind the item view
        bindItemText(itemView, item, position);
        return itemView;
    }

    /**
     * Override this to provide view-specific binding
     */
    public void bindItemText(View row, WheelItem item, int position) {
        TextView textView = (TextView) row.findViewById(R.id.infoRowContainer).findViewById(R.id.cityName);
        textView.setText(item.getItemForIndex());
    }

    /**
     * Sets whether or not to hide the section header
     */
    public void setSectionHidden(boolean hideSection) {
        // This does not redraw; the change shows as rows are next bound.
        sectionHidden = hideSection;
    }

    public LetterIndexer getIndexer() {
        return indexer;
    }

    /**
     * A replacement indexer must be built from the current sorted list, or headers land on the
     * wrong rows.
     */
    public void setIndexer(LetterIndexer indexer) {
        this.indexer = indexer;
    }
}
