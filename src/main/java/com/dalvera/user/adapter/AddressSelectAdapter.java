/*
 * Binds map entries to rows through BaseListAdapter, showing each map's "name" as the title and
 * its "address" as the detail. The constructor gives the base class the row layout. The base class
 * then calls createViewHolder to find the views and bindViewHolder to fill them for the current
 * item.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;

import java.util.List;
import java.util.Map;

public class AddressSelectAdapter extends BaseListAdapter<Map<String, Object>> {

    /**
     * When true, every bound row makes its right-side layout visible.
     */
    private Boolean showRight = false;

    public AddressSelectAdapter(Context context, List<Map<String, Object>> list) {
        super(context, R.layout.item_address_selectd_layout, list);
    }

    private class SelectViewHolder extends BaseListAdapter.BaseViewHolder<Map<String, Object>> {

        private TextView titleText;

        private TextView detailText;

        private RelativeLayout rightLayout;
    }

    /**
     * Runs on a freshly inflated row and caches its three views in a new holder.
     */
    @Override
    protected BaseListAdapter.BaseViewHolder<Map<String, Object>> createViewHolder(View view) {
        SelectViewHolder selectViewHolder = new SelectViewHolder();
        selectViewHolder.detailText = view.findViewById(R.id.tv_address_detail);
        selectViewHolder.titleText = view.findViewById(R.id.tv_address_title);
        selectViewHolder.rightLayout = view.findViewById(R.id.rl_right);

        return selectViewHolder;
    }

    @Override
    protected void bindViewHolder(BaseListAdapter.BaseViewHolder<Map<String, Object>> baseHolder) {
        SelectViewHolder selectViewHolder = (SelectViewHolder) baseHolder;

        // Each map must hold non-null "name" and "address" values, since toString is called on
        // them directly.
        selectViewHolder.titleText.setText(selectViewHolder.item.get("name").toString());
        selectViewHolder.detailText.setText(selectViewHolder.item.get("address").toString());
        // This only ever turns the layout on; when showRight is false, the visibility the view
        // already has is kept.
        if(showRight){
            selectViewHolder.rightLayout.setVisibility(View.VISIBLE);
        }
    }
}
