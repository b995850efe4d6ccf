/*
 * Shows help-work categories in a RecyclerView as an icon and a name. Each item's isSelect flag
 * picks which image URL ImageLoaderUtils loads into the icon, and the adapter never changes that
 * flag itself. A tap on an item reports its position to the TypeClickListener, which must be set
 * before the first tap.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.HelpWorkIndexBean;
import com.dalvera.user.utils.ImageLoaderUtils;

import java.util.List;

public class HelpTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HelpWorkIndexBean> items;

    public Context context;

    public HelpTypeAdapter(Context context, List<HelpWorkIndexBean> items) {
        this.context = context;
        this.items = items;
    }

    public TypeClickListener listener;

    public void setListener(TypeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return items.size() == 0 ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Every holder is cast to TypeViewHolder because onCreateViewHolder makes no other kind of
        // holder.
        HelpWorkIndexBean bean = items.get(position);
        ((TypeViewHolder) holder).nameView.setText(bean.name);
        // The icon changes only when the row is bound again after its isSelect flag changes.
        if (bean.isSelect) {
            ImageLoaderUtils.displayImage(bean.src_selected, ((TypeViewHolder) holder).iconView, context);
        } else {
            ImageLoaderUtils.displayImage(bean.src, ((TypeViewHolder) holder).iconView, context);
        }
        ((TypeViewHolder) holder).selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time, not one looked up at tap time.
                listener.onItemClick(position);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_helpbuy_type, parent, false);

        return new TypeViewHolder(view);
    }

    private static class TypeViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public LinearLayout selectLayout;

        public TypeViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_type);
            iconView = view.findViewById(R.id.img_type);
            selectLayout = view.findViewById(R.id.ll_select_type);
        }
    }

    public interface TypeClickListener {

        void onItemClick(int position);

    }


}
