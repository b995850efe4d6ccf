/*
 * Lists the categories held in HelpMBuyBean.HelpBuyCate objects, each drawn from item_helpbuy_type
 * with its name and an icon that depends on isSelect. Tapping a row reports its position through
 * OnHelpMBuyCateClickListener.onCateClick. The adapter holds no selection state of its own; the
 * caller flips isSelect on the categories and notifies the adapter so the icons update.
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

import java.util.List;

/**
 * 帮买 分类列表适配器
 */
public class HelpMBuyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;

    /**
     * The caller's category list, used as-is, so it must not be null when the adapter is counted
     * or bound.
     */
    private List<HelpMBuyBean.HelpBuyCate> cates;

    public HelpMBuyAdapter(Context context, List<HelpMBuyBean.HelpBuyCate> cates) {
        this.context = context;
        this.cates = cates;
    }

    public OnHelpMBuyCateClickListener typeClickListener;

    // 设置类型点击事件监听接口
    public void setTypeClickListener(OnHelpMBuyCateClickListener typeClickListener) {
        // Needs a value before the user taps any category, because the click handler calls it
        // directly.
        this.typeClickListener = typeClickListener;
    }

    @Override
    public int getItemCount() {
        // Zero categories give zero rows; otherwise one row per category, with no footer.
        return cates.size() == 0 ? 0 : cates.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final HelpMBuyBean.HelpBuyCate helpBuy = cates.get(position);

        // Safe only because onCreateViewHolder creates HelpMBuyTypeViewHolder for every view type.
        HelpMBuyTypeViewHolder typeViewHolder = (HelpMBuyTypeViewHolder) viewHolder;
        typeViewHolder.nameView.setText(helpBuy.name);

        // The icon is reloaded on each bind from src_selected or src, so the shown icon follows
        // the bean's current flag.
        if (helpBuy.isSelect) {
            com.dalvera.user.utils.ImageLoaderUtils.displayImage(helpBuy.src_selected, typeViewHolder.iconView, context);
        } else {
            com.dalvera.user.utils.ImageLoaderUtils.displayImage(helpBuy.src, typeViewHolder.iconView, context);
        }

        typeViewHolder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the bind-time position; after inserting or removing categories the
                // adapter must be notified so this index matches the list again.
                typeClickListener.onCateClick(position);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder;
        v = LayoutInflater.from(context).inflate(R.layout.item_helpbuy_type, parent, false);
        viewHolder = new HelpMBuyTypeViewHolder(v);

        return viewHolder;
    }

    private static class HelpMBuyTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public LinearLayout selectLayout;

        public HelpMBuyTypeViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.tv_type);
            iconView = (ImageView) v.findViewById(R.id.img_type);
            selectLayout = (LinearLayout) v.findViewById(R.id.ll_select_type);
        }
    }

    // 类型点击事件监听接口
    public interface OnHelpMBuyCateClickListener {
        public void onCateClick(int position);
    }
}
