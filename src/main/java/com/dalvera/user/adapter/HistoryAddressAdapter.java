/*
 * Lists history addresses through BaseListAdapter, inflating item_address_selectd_layout for each
 * row. createViewHolder looks up the title and detail views once, and bindViewHolder fills them
 * from the holder's item, with address as the title and ext_address as the detail.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.bean.HistoryAddressBean;

import java.util.List;

public class HistoryAddressAdapter extends BaseListAdapter<HistoryAddressBean> {

    public HistoryAddressAdapter(Context context, List<HistoryAddressBean> objects) {
        super(context, R.layout.item_address_selectd_layout, objects);
    }

    @Override
    protected BaseViewHolder<HistoryAddressBean> createViewHolder(View convertView) {
        AddressViewHolder holder = new AddressViewHolder();
        holder.detailView = convertView.findViewById(R.id.tv_address_detail);
        holder.titleView = convertView.findViewById(R.id.tv_address_title);
        return holder;
    }

    @Override
    protected void bindViewHolder(BaseViewHolder<HistoryAddressBean> holder) {
        // The cast holds because createViewHolder only makes AddressViewHolder instances.
        AddressViewHolder addressHolder = (AddressViewHolder) holder;
        addressHolder.detailView.setText(addressHolder.item.ext_address);
        addressHolder.titleView.setText(addressHolder.item.address);
    }

    private class AddressViewHolder extends BaseViewHolder<HistoryAddressBean> {

        private TextView detailView;

        private TextView titleView;
    }

}
