/*
 * Lists history address entries in a ListView-style widget, with each entry's business area as the
 * title and its street as the subtitle. Rows are inflated only once and then recycled. Each row
 * keeps its holder in the view tag, and the holder rebinds the entry at each requested position.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.bean.HistoryPoiAddress;

import java.util.ArrayList;
import java.util.List;

public class HistoryResultAdapter extends BaseAdapter {

    private Context context;
    /**
     * Created empty in the constructor; every count, lookup and bind reads it.
     */
    private List<HistoryPoiAddress> addresses;

    public HistoryResultAdapter(Context context) {
        super();
        this.context = context;
        addresses = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryResultHolder holder = null;
        View view = convertView;
        // Passing the parent with attachToRoot false lets the parent's layout params apply, while
        // the list widget adds the row itself.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_address_result, parent,
                    false);
            holder = new HistoryResultHolder(view);
            view.setTag(holder);
        } else
            holder = (HistoryResultHolder) view.getTag();

        holder.bind(position);

        return view;
    }


    class HistoryResultHolder {
        TextView titleText;
        TextView subtitleText;

        public HistoryResultHolder(View v) {
            super();
            titleText = v.findViewById(R.id.text_title);
            subtitleText = v.findViewById(R.id.text_title_sub);
        }

        public void bind(int position) {
            // An out-of-range position returns early and leaves whatever text the recycled row
            // already held.
            if (position >= addresses.size()) {
                return;
            }
            HistoryPoiAddress item = addresses.get(position);
            // The title comes from getBusinesscicle and the subtitle from getStreet.
            titleText.setText(item.getBusinesscicle());
            subtitleText.setText(item.getStreet());
        }
    }
}
