/*
 * Reuses SectionedListAdapter's pinyin sorting and letter headers for city rows, changing only the
 * row text to each item's display info.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvera.user.R;

import java.util.List;

import app.callback.WheelItem;

public class CityListAdapter extends SectionedListAdapter {

    public CityListAdapter(Context context, int layoutId, List<WheelItem> objects) {
        super(context, layoutId, objects);
    }

    @Override
    public void bindItemText(View row, WheelItem item, int position) {
        TextView textView = (TextView) row.findViewById(R.id.infoRowContainer).findViewById(R.id.cityName);
        // The base class shows getItemForIndex at this spot; this row shows getDisplayInfo
        // instead.
        textView.setText(item.getDisplayInfo());
    }
}
