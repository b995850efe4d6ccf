/*
 * Adapter with the RecyclerView adapter methods and setFooterVisible. onCreateViewHolder returns
 * null, binding does nothing, and getItemCount and setFooterVisible throw NullPointerException
 * when called.
 */
package com.dalvera.user.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PlaceholderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        throw null;
    }
    public void setFooterVisible(boolean visible) {
        throw null;
    }
}
