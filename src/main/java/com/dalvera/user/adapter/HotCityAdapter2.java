/*
 * Feeds a list of hot cities to a classic list or grid view, one row per city showing only
 * city_name. Each row's looked-up views are cached in its tag, so recycled rows skip the view
 * lookups.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.bean.HotCityBean;

import java.util.List;

public class HotCityAdapter2 extends BaseAdapter {
    private List<HotCityBean> cities;
    private Context context;

    public HotCityAdapter2(Context context, List<HotCityBean> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never called.
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        // New rows are inflated without a parent and their holder is stored in the tag. Recycled
        // rows read the holder back from the tag.
        if (convertView == null) {
            holder = new CityViewHolder();
            convertView = View.inflate(context, R.layout.item_hot_city, null);
            holder.nameView = convertView.findViewById(R.id.tv_item);
            holder.lineView = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        holder.nameView.setText(cities.get(position).city_name);
        return convertView;
    }

    private class CityViewHolder {
        TextView nameView;
        View lineView;
    }

}
