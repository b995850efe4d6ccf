/*
 * Shows a list of saved delivery addresses in a RecyclerView. Each row gives the address,
 * sub-address, contact name with phone and a default tag. Taps on the row area, the edit icon and
 * the delete text go by position to three listeners that the caller sets. Rows whose city is empty
 * are still bound, but they are collapsed to zero size and hidden. The three listeners are called
 * without null checks, so the caller must set them before any row is tapped.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.AddAddressBean;

import java.util.ArrayList;
import java.util.List;

public class AddAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Replaced by the constructor's argument, so the adapter reads the caller's list itself; later
     * edits to that list show once the caller notifies the adapter.
     */
    private List<AddAddressBean> addresses = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnItemEditListener itemEditListener;
    private OnItemDeleteListener itemDeleteListener;

    public AddAddressAdapter(Context context, List<AddAddressBean> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getItemCount() {
        // Both branches give the list size, so an empty list simply yields zero rows.
        return addresses.size()==0?0:addresses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Stores the bound position on the row view, so code that holds only the view can read
        // back which item it shows.
        holder.itemView.setTag(position);

        AddAddressBean bean = addresses.get(position);
        // A non-empty city is what marks a row as a real address; any other item is collapsed in
        // the else branch.
        if (!TextUtils.isEmpty(bean.city)){
            AddressViewHolder addressViewHolder = (AddressViewHolder)holder;

            addressViewHolder.nameText.setText(bean.address);
            addressViewHolder.addressText.setText(bean.sub_address);
            // Name and phone are joined with three spaces, e.g. linkman "A" and mobile "B" give "A
            // B".
            addressViewHolder.linkmanText.setText(bean.linkman+"   "+bean.mobile);
            String isDefault = bean.is_default;
            // Only the exact string "1" shows the tag; null, "0" or any other value hides it,
            // which also clears a tag left visible on a recycled row.
            if (isDefault != null && isDefault.equals("1")){
                addressViewHolder.defaultTagText.setVisibility(View.VISIBLE);
            }else {
                addressViewHolder.defaultTagText.setVisibility(View.GONE);
            }

            // Each listener receives the position captured when this row was bound.
            addressViewHolder.groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
            addressViewHolder.editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemEditListener.onEdit(position);
                }
            });
            addressViewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemDeleteListener.onDelete(position);
                }
            });
            // Re-expanding is needed because a recycled holder may have been collapsed earlier for
            // an empty-city item.
            setItemVisible(true,holder);
        }else{
            setItemVisible(false,holder);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_add_address,
                parent, false);
        return new AddressViewHolder(itemView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemEditListener(OnItemEditListener listener) {
        this.itemEditListener = listener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.itemDeleteListener = listener;
    }

    /**
     * With has false the row is set GONE and given zero width and height; with true it gets full
     * width and content height again. The params are written back so the new size takes effect,
     * and the cast relies on the row being attached by RecyclerView.
     */
    public void setItemVisible(boolean has, RecyclerView.ViewHolder holder) {
        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) holder.itemView
                .getLayoutParams();
        if (has) {
            param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            param.width = RecyclerView.LayoutParams.MATCH_PARENT;
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setVisibility(View.GONE);
            param.height = 0;
            param.width = 0;
        }
        holder.itemView.setLayoutParams(param);
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not search the view tree
     * again.
     */
    private class AddressViewHolder extends RecyclerView.ViewHolder{
        private TextView nameText;
        private TextView addressText;
        private TextView timeText;
        private TextView linkmanText;
        private ImageView editImage;
        private TextView deleteText;
        private TextView selectText;
        private LinearLayout groupLayout;
        private LinearLayout itemLayout;
        private TextView defaultTagText;

        public AddressViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_receive_name);
            addressText = itemView.findViewById(R.id.tv_receive_address);
            timeText = itemView.findViewById(R.id.tv_receive_time);
            linkmanText = itemView.findViewById(R.id.tv_name);
            editImage = itemView.findViewById(R.id.tv_edit);
            deleteText = itemView.findViewById(R.id.tv_del);
            selectText = itemView.findViewById(R.id.tv_select);
            groupLayout = itemView.findViewById(R.id.ll_group);
            itemLayout = itemView.findViewById(R.id.ll_item);
            defaultTagText = itemView.findViewById(R.id.default_tag);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemEditListener {
        void onEdit(int position);
    }

    public interface OnItemDeleteListener {
        void onDelete(int position);
    }
}
