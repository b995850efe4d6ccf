/*
 * Supplies an indexable RecyclerView from the indexablerv library with two kinds of rows. Index
 * title rows show an index string, and content rows show a city name taken from a CityEntity. The
 * library decides which rows are titles and which are entities, and it calls the matching create
 * and bind methods. Both layouts are inflated with one inflater built from the constructor's
 * context.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.CityEntity;

import me.yokeyword.indexablerv.IndexableAdapter;

public class CityAdapter_new1 extends IndexableAdapter<CityEntity> {
    private LayoutInflater mLayoutInflater;

    public CityAdapter_new1(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Creates the row used for an index heading that groups the city rows below it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.item_index_city, parent, false);
        return new IndexVH(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.item_content_city, parent, false);
        return new ContentVH(view);
    }

    /**
     * Shows the heading string the library passes in for this group.
     */
    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        IndexVH vh = (IndexVH) holder;
        vh.tvIndex.setText(indexTitle);
    }

    /**
     * Only the city name is shown; no other field of the entity is used here.
     */
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, CityEntity entity) {
        ContentVH vh = (ContentVH) holder;
        vh.tvName.setText(entity.getCityName());
    }

    /**
     * Holds the heading text view of an index row.
     */
    private class IndexVH extends RecyclerView.ViewHolder {
        TextView tvIndex;

        public IndexVH(View itemView) {
            super(itemView);
            tvIndex = (TextView) itemView.findViewById(R.id.tv_index);
        }
    }

    /**
     * Holds the name text view of a city row.
     */
    private class ContentVH extends RecyclerView.ViewHolder {
        TextView tvName;

        public ContentVH(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
