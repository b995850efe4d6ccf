/*
 * Shows each HelpBuyIndexBean as a row of the item_helpbuy_type layout, with the bean's name and
 * an icon loaded from src_selected when isSelect is true or from src otherwise. A tap on the row's
 * select layout sends the row's position to the OnHelpBuyTypeClickListener. The adapter never
 * changes isSelect itself, so the caller updates the beans and notifies the adapter for the icons
 * to change.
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
import com.dalvera.user.bean.HelpBuyIndexBean;

import java.util.List;

/**
 * 帮买 列表适配器
 */
public class HelpBuyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;

    /**
     * Held by reference, so edits the caller makes to this list show up after the caller notifies
     * the adapter.
     */
    private List<HelpBuyIndexBean> helpBuyIndexes;

    public HelpBuyAdapter(Context context, List<HelpBuyIndexBean> helpBuyIndexes) {
        this.context = context;
        this.helpBuyIndexes = helpBuyIndexes;
    }

    public OnHelpBuyTypeClickListener typeClickListener;

    // 设置类型点击事件监听接口
    public void setTypeClickListener(OnHelpBuyTypeClickListener typeClickListener) {
        // Must be set before any row can be tapped, because the click handler calls this listener
        // directly.
        this.typeClickListener = typeClickListener;
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, and there is no extra footer row.
        return helpBuyIndexes.size() == 0 ? 0 : helpBuyIndexes.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final HelpBuyIndexBean helpBuy = helpBuyIndexes.get(position);

        // The cast holds because onCreateViewHolder builds only HelpBuyTypeViewHolder instances.
        HelpBuyTypeViewHolder typeViewHolder = (HelpBuyTypeViewHolder) viewHolder;
        typeViewHolder.nameView.setText(helpBuy.name);

        // The icon URL is chosen on every bind, so a recycled row always shows the icon for its
        // current bean's selection state.
        if (helpBuy.isSelect) {
            com.dalvera.user.utils.ImageLoaderUtils.displayImage(helpBuy.src_selected, typeViewHolder.iconView, context);
        } else {
            com.dalvera.user.utils.ImageLoaderUtils.displayImage(helpBuy.src, typeViewHolder.iconView, context);
        }

        typeViewHolder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured when the row was bound, so the list must be
                // rebound after items are inserted or moved for it to match the bean.
                typeClickListener.onTypeClick(position);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder;
        v = LayoutInflater.from(context).inflate(R.layout.item_helpbuy_type, parent, false);
        viewHolder = new HelpBuyTypeViewHolder(v);

        return viewHolder;
    }


    private static class HelpBuyTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public LinearLayout selectLayout;

        public HelpBuyTypeViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.tv_type);
            iconView = (ImageView) v.findViewById(R.id.img_type);
            selectLayout = (LinearLayout) v.findViewById(R.id.ll_select_type);
        }
    }

    // 类型点击事件监听接口
    public interface OnHelpBuyTypeClickListener {
        public void onTypeClick(int position);
    }
}
