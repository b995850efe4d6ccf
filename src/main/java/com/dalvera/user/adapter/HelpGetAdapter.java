/*
 * Binds a list of HelpGetIndexBean entries to rows that reuse the item_helpbuy_type layout,
 * setting each row's name and choosing its icon URL by the bean's isSelect flag. A tap on a row
 * reports its bound position to the OnHelpGetTypeClickListener. The beans' selection state is
 * owned by the caller, which must change isSelect and notify the adapter to redraw.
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
import com.dalvera.user.bean.HelpGetIndexBean;

import java.util.List;

/**
 * 帮取 列表适配器
 */
public class HelpGetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;

    /**
     * Not copied; the adapter reads the caller's list directly on every count and bind.
     */
    private List<HelpGetIndexBean> helpGetIndexes;

    public HelpGetAdapter(Context context, List<HelpGetIndexBean> helpGetIndexes) {
        this.context = context;
        this.helpGetIndexes = helpGetIndexes;
    }

    public OnHelpGetTypeClickListener typeClickListener;
    
    // 设置类型点击事件监听接口
    public void setTypeClickListener(OnHelpGetTypeClickListener typeClickListener) {
        // Must be assigned before the first tap, since the row click handler calls it directly.
        this.typeClickListener = typeClickListener;
    }

    @Override
    public int getItemCount() {
        // Returns the plain list size, and zero when the list is empty.
        return helpGetIndexes.size() == 0 ? 0 : helpGetIndexes.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final HelpGetIndexBean helpGet = helpGetIndexes.get(position);

        // onCreateViewHolder only ever creates HelpGetTypeViewHolder, so this cast cannot meet
        // another holder type.
        HelpGetTypeViewHolder typeViewHolder = (HelpGetTypeViewHolder) viewHolder;
        typeViewHolder.nameView.setText(helpGet.name);

        // Picks src_selected or src on each bind so a reused row never keeps an icon from a
        // different bean.
        if(helpGet.isSelect){
            com.dalvera.user.utils.ImageLoaderUtils.displayImage(helpGet.src_selected, typeViewHolder.iconView, context);
        }else {
            com.dalvera.user.utils.ImageLoaderUtils.displayImage(helpGet.src, typeViewHolder.iconView, context);
        }
        
        typeViewHolder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the position as it was at bind time, so after list changes the adapter
                // must be notified before this index is reliable.
                typeClickListener.onTypeClick(position);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder;
        // Uses the same row layout as the other Help adapters, so the view ids below must exist in
        // item_helpbuy_type.
        v = LayoutInflater.from(context).inflate(R.layout.item_helpbuy_type, parent, false);
        viewHolder = new HelpGetTypeViewHolder(v);

        return viewHolder;
    }



    private static class HelpGetTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public LinearLayout selectLayout;

        public HelpGetTypeViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.tv_type);
            iconView = (ImageView) v.findViewById(R.id.img_type);
            selectLayout = (LinearLayout) v.findViewById(R.id.ll_select_type);
        }
    }

    // 类型点击事件监听接口
    public interface OnHelpGetTypeClickListener {
        public void onTypeClick(int position);
    }
}
