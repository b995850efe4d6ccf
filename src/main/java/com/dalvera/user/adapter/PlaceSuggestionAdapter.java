/*
 * Lists place suggestions, each a map whose "name" and "address" values fill the two text lines of
 * an autotext_item row. getView reuses a recycled row through the holder kept in its tag and looks
 * up the text views only when it inflates a new row.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvera.user.R;

import java.util.ArrayList;
import java.util.Map;

public class PlaceSuggestionAdapter extends BaseAdapter{

    private ArrayList<Map<String, Object>> items;
    private Context context;

    public PlaceSuggestionAdapter(Context c, ArrayList<Map<String, Object>> al){
        items = al;
        context = c;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the suggestion map itself, so a click handler can read its "name" and "address".
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PlaceViewHolder holder;
        if(view == null) {
            holder = new PlaceViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.autotext_item, null);
            holder.nameText = view.findViewById(R.id.auto_street);
            holder.addressText = view.findViewById(R.id.auto_addr);

            view.setTag(holder);
        } else {
            holder = (PlaceViewHolder)view.getTag();
        }
        // Both keys must map to non-null values, because toString is called on them.
        holder.nameText.setText(items.get(position).get("name").toString());
        holder.addressText.setText(items.get(position).get("address").toString());
        return view;
    }

    private class PlaceViewHolder {
        TextView nameText;
        TextView addressText;
    }
}
