/*
 * Shows rows of three text values, user, money and time, taken from maps in a list the caller
 * supplies. getView inflates the lovelist_item layout only when no recycled view is given and
 * caches the three text views in a holder stored in the view tag. It then writes the map values
 * for the position.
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
import java.util.List;
import java.util.Map;

public class LoveListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Replaced by the list reference passed to the constructor; the adapter does not copy it.
     */
    private List<Map<String, Object>> items = new ArrayList<>();

    public LoveListAdapter(Context context, List<Map<String, Object>> items) {
        super();
        this.context = context;
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoveViewHolder holder;
        View itemView;
        if (convertView == null) {
            holder = new LoveViewHolder();
            // Inflated without a parent, so the layout's root gets no layout params from a parent
            // at this point.
            itemView = LayoutInflater.from(context).inflate(R.layout.lovelist_item, null);
            holder.userText = itemView.findViewById(R.id.liphone);
            holder.moneyText = itemView.findViewById(R.id.limoney);
            holder.timeText = itemView.findViewById(R.id.litime);
            itemView.setTag(holder);
        } else {
            holder = (LoveViewHolder) convertView.getTag();
            itemView = convertView;
        }

        Map<String, Object> item = items.get(position);
        // Each map needs non-null "user", "money" and "time" values, because toString is called on
        // each; for example, a number 12.5 stored under "money" is shown as "12.5".
        holder.userText.setText(item.get("user").toString());
        holder.moneyText.setText(item.get("money").toString());
        holder.timeText.setText(item.get("time").toString());

        return itemView;
    }

    private class LoveViewHolder {
        TextView userText;
        TextView moneyText;
        TextView timeText;
    }
}
