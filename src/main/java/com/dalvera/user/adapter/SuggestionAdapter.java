/*
 * Adapts a list of place maps for BaseListAdapter, using the autotext_item layout.
 * createViewHolder looks up the street and address text views of a row, and bindViewHolder fills
 * them from the holder's item map.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvera.user.R;

import java.util.List;
import java.util.Map;

/**
 * des : 地址智能提示适配器
 */

public class SuggestionAdapter extends BaseListAdapter<Map<String, Object>> {
    public SuggestionAdapter(Context context, List<Map<String, Object>> data) {
        super(context, R.layout.autotext_item, data);
    }

    @Override
    protected BaseViewHolder<Map<String, Object>> createViewHolder(View rootView) {
        SuggestionViewHolder autoViewHolde = new SuggestionViewHolder();
        autoViewHolde.streetText = (TextView) rootView.findViewById(R.id.auto_street);
        autoViewHolde.addrText = (TextView) rootView.findViewById(R.id.auto_addr);
        return autoViewHolde;
    }

    @Override
    protected void bindViewHolder(BaseViewHolder<Map<String, Object>> baseViewHolder) {
        SuggestionAdapter.SuggestionViewHolder viewHolder = (SuggestionAdapter.SuggestionViewHolder) baseViewHolder;
        // The item map must hold non-null "name" and "address" values, because toString is called
        // on both.
        viewHolder.streetText.setText(viewHolder.item.get("name").toString());
        viewHolder.addrText.setText(viewHolder.item.get("address").toString());
    }

    private class SuggestionViewHolder extends BaseViewHolder<Map<String, Object>> {
        TextView streetText;
        TextView addrText;
    }
}
