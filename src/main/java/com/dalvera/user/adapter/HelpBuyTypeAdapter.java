/*
 * Shows help-buy categories as rows with a name and an icon. Each icon is loaded from the
 * category's selected or normal image URL, depending on its isSelect flag. The adapter never
 * changes isSelect itself: a tap only forwards the position to the CategoryClickListener, and the
 * owner updates the flags and refreshes the list.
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
import com.dalvera.user.bean.HelpMBuyBean;
import com.dalvera.user.utils.ImageLoaderUtils;

import java.util.List;

public class HelpBuyTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public Context context;
    private List<HelpMBuyBean.HelpBuyCate> categories;
    public CategoryClickListener clickListener;

    public HelpBuyTypeAdapter(Context context,List<HelpMBuyBean.HelpBuyCate> categories){
        this.context = context;
        this.categories = categories;
    }

    public void setClickListener(CategoryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // Both branches give categories.size(), so an empty list gives 0 rows.
        int itemCount = categories.size() == 0?0:categories.size();
        return itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HelpMBuyBean.HelpBuyCate type = categories.get(position);
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        categoryViewHolder.titleView.setText(type.name);

        // Selection state lives on the bean, so a rebind after the owner flips isSelect swaps the
        // icon.
        if (type.isSelect) {
            ImageLoaderUtils.displayImage(type.src_selected, categoryViewHolder.iconView, context);
        } else {
            ImageLoaderUtils.displayImage(type.src, categoryViewHolder.iconView, context);
        }

        // Set again on each bind so the captured position belongs to this row. setClickListener
        // must be called before a tap, because the listener is used without a null check.
        categoryViewHolder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onCategoryClick(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_helpbuy_type, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public LinearLayout selectLayout;
        public CategoryViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_type);
            iconView = (ImageView) itemView.findViewById(R.id.img_type);
            selectLayout = (LinearLayout) itemView.findViewById(R.id.ll_select_type);
        }
    }

    public interface CategoryClickListener {
        void onCategoryClick(int position);
    }
}
