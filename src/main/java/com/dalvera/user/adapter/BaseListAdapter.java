package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A ListView adapter whose rows are inflated from one layout. A subclass finds the row's views in
 * createViewHolder and fills them from holder.item in bindViewHolder.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private Context context;
    private int layoutRes;
    private List<T> items;

    public BaseListAdapter(Context context, int layoutRes, List<T> items) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items;
    }

    protected abstract BaseViewHolder<T> createViewHolder(View convertView);

    protected abstract void bindViewHolder(BaseViewHolder<T> holder);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder<T> holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder<T>) convertView.getTag();
        }
        holder.position = position;
        holder.item = getItem(position);
        bindViewHolder(holder);
        return convertView;
    }

    /**
     * Holds one row's views; item and position are those of the row being bound.
     */
    public static class BaseViewHolder<T> {
        public T item;
        public int position;
    }
}
