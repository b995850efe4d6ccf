/*
 * Feeds a ListView-style widget with rows that show a name and an address from a list of history
 * input entries. getView inflates a row only when no recycled view is given and stores a holder in
 * the view's tag. Later calls reuse that holder, which binds the entry at the requested position.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.bean.HistoryInputBean;

import java.util.ArrayList;
import java.util.List;

public class HistoryInputAdapter extends BaseAdapter {

    /**
     * The row layout used for every entry.
     */
    private int layoutRes = R.layout.view_address_result;
    private Context context;
    /**
     * Starts empty; getCount, getItem and the holder's bind all read this list.
     */
    private List<HistoryInputBean.DataBeanX.DataBean> inputs = new ArrayList<>();

    public HistoryInputAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return inputs.size();
    }

    @Override
    public Object getItem(int position) {
        return inputs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryInputHolder holder = null;
        View view = convertView;
        // A null convertView means a new row is needed; otherwise the holder was stored in the tag
        // when that view was created here.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutRes, parent, false);
            holder = new HistoryInputHolder(view);
            view.setTag(holder);
        } else {
            holder = (HistoryInputHolder) view.getTag();
        }

        holder.bind(position);
        return view;
    }

    class HistoryInputHolder {
        TextView titleText;
        TextView subtitleText;

        public HistoryInputHolder(View v) {
            super();
            titleText = v.findViewById(R.id.text_title);
            subtitleText = v.findViewById(R.id.text_title_sub);
        }

        public void bind(int position) {
            // A position past the end leaves the row's text unchanged instead of throwing.
            if (position >= inputs.size()) {
                return;
            }

            HistoryInputBean.DataBeanX.DataBean address = inputs.get(position);

            titleText.setText(address.getName());
            subtitleText.setText(address.getAddress());
        }
    }
}
