/*
 * Turns map POI search results into list rows, with the POI title on top and its city, district
 * and snippet joined below. getView recycles row views through a holder kept in each view's tag.
 * The holder reads the current list each time it binds, so a list swapped in by setItems shows on
 * the next redraw.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.dalvera.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over map search results. It starts with an empty list, so nothing is shown until
 * setItems fills it.
 */
public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    private List<PoiItem> items;

    public SearchResultAdapter(Context context) {
        super();
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Keeps the given list itself and asks the widget to redraw; the list must not be null, since
     * getCount calls size on it.
     */
    public void setItems(List<PoiItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the result list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultHolder holder = null;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_address_result, parent,
                    false);
            holder = new SearchResultHolder(view);
            view.setTag(holder);
        } else
            holder = (SearchResultHolder) view.getTag();

        holder.bind(position);

        return view;
    }

    class SearchResultHolder {
        TextView titleText;
        TextView subtitleText;

        public SearchResultHolder(View v) {
            super();
            titleText = v.findViewById(R.id.text_title);
            subtitleText = v.findViewById(R.id.text_title_sub);
        }

        public void bind(int position) {
            // A position beyond the current list returns early and leaves the row's old text in
            // place.
            if (position >= items.size())
                return;

            PoiItem item = items.get(position);
            titleText.setText(item.getTitle());
            // The three parts are joined without a separator, e.g. city "A", district "B" and
            // snippet "C" give "ABC".
            subtitleText.setText(item.getCityName() + item.getAdName()
                    + item.getSnippet());
            // The subtitle is hidden only when the first row's POI id is "regeo"; setting VISIBLE
            // in all other cases restores rows recycled from a hidden one.
            subtitleText.setVisibility((position == 0 && item.getPoiId()
                    .equals("regeo")) ? View.GONE : View.VISIBLE);
        }
    }
}
