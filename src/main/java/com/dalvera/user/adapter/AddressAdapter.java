/*
 * Shows a list of addresses held as maps, one row per map, built from the address_item layout.
 * getView reuses a recycled row through the holder kept in its tag, then fills in the map's "myid"
 * value and its "city" and "address" values. It also sizes the row's two parts, with the left part
 * filling the row and the right part set to the constructor's width. A tap on the right part is
 * passed, with the row position, to the listener set through setOnItemClickListener, if one is
 * set.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * The constructor replaces this with the caller's own list, so later changes the caller makes
     * to that list are what getCount and getView read.
     */
    public List<Map<String, Object>> items = new ArrayList<>();
    /**
     * Width in pixels for the right part of every row, used as the LayoutParams width in getView.
     */
    private int itemWidth = 0;
    private OnItemClickListener itemClickListener = null;

    public AddressAdapter(Context c, List<Map<String, Object>> list,int width) {
        context = c;
        items = list;
        this.itemWidth = width;
    }

    /**
     * Caches the looked-up child views so findViewById runs only when a row is first inflated, not
     * on every bind.
     */
    public class AddressViewHolder {
        public LinearLayout leftLayout;
        public RelativeLayout rightLayout;
        public TextView idText;
        public TextView addressText;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder;
        if (convertView == null) {
            // The row is inflated with the parent only to resolve its layout attributes; false
            // leaves adding it to the ListView.
            convertView = LayoutInflater.from(context).inflate(R.layout.address_item, parent, false);
            holder = new AddressViewHolder();
            holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.aditem_left);
            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.aditem_right);
            holder.idText = (TextView) convertView.findViewById(R.id.iii);
            holder.addressText = (TextView) convertView.findViewById(R.id.it_add);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }
        // Values are turned into text with + "", so a missing key or a null value shows as the
        // text "null" rather than throwing.
        final Map map = items.get(position);
        // Both layout params are set again on each bind. For example, with itemWidth 200 the right
        // part is 200 px wide and the left part matches the parent.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.leftLayout.setLayoutParams(leftParams);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.rightLayout.setLayoutParams(rightParams);
        String str = map.get("status") + "";
        holder.idText.setText(map.get("myid") + "");
        // City and address are joined with no separator, so city "A" and address "B" show as "AB".
        holder.addressText.setText(map.get("city") + "" + map.get("address"));
        // A new listener is set on each bind so that a recycled row reports its current position,
        // not the position it had before.
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if(itemClickListener != null){
                    itemClickListener.onItemClick(v,position);
                }
            }
        });
        return convertView;
    }

    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }
}
