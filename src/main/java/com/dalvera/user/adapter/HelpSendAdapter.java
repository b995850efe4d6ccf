/*
 * Renders HelpSendIndexBean entries as rows of item_helpbuy_type, each showing the entry's name
 * and an icon loaded from src_selected or src depending on isSelect. When a row's select layout is
 * tapped, its position goes to the OnHelpSendTypeClickListener. Changing which entry is selected
 * is left to the caller, which must update isSelect and notify the adapter before the icons
 * change.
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
import com.dalvera.user.bean.HelpSendIndexBean;

import java.util.List;

/**
 * 帮送适配器
 */
public class HelpSendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;

    /**
     * The caller's list, kept without copying, so later changes to it need a notify call to reach
     * the screen.
     */
    private List<HelpSendIndexBean> helpSendIndexes;

    public HelpSendAdapter(Context context, List<HelpSendIndexBean> helpSendIndexes) {
        this.context = context;
        this.helpSendIndexes = helpSendIndexes;
    }


    public OnHelpSendTypeClickListener typeClickListener;
    // 设置类型点击事件监听接口
    public void setTypeClickListener(OnHelpSendTypeClickListener typeClickListener) {
        // Has to be set before rows can be clicked, because each row's handler calls it directly.
        this.typeClickListener = typeClickListener;
    }
    
    @Override
    public int getItemCount() {
        // One row per entry and zero when empty, with no footer row added.
        return helpSendIndexes.size() == 0 ? 0 : helpSendIndexes.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final HelpSendIndexBean helpSend = helpSendIndexes.get(position);

        // The cast is valid because onCreateViewHolder always returns a HelpSendTypeViewHolder.
        HelpSendTypeViewHolder typeViewHolder = (HelpSendTypeViewHolder) viewHolder;
        typeViewHolder.nameView.setText(helpSend.name);

        // Chooses the icon URL again on every bind, so a recycled row shows the image for its
        // current bean rather than a previous one.
        if(helpSend.isSelect){
            com.dalvera.user.utils.ImageLoaderUtils.displayImage(helpSend.src_selected, typeViewHolder.iconView, context);
        }else {
            com.dalvera.user.utils.ImageLoaderUtils.displayImage(helpSend.src, typeViewHolder.iconView, context);
        }

        typeViewHolder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at bind time, which stays correct only until the
                // list changes without the adapter being notified.
                typeClickListener.onTypeClick(position);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder;
        v = LayoutInflater.from(context).inflate(R.layout.item_helpbuy_type, parent, false);
        viewHolder = new HelpSendTypeViewHolder(v);

        return viewHolder;
    }

    private static class HelpSendTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public LinearLayout selectLayout;

        public HelpSendTypeViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.tv_type);
            iconView = (ImageView) v.findViewById(R.id.img_type);
            selectLayout = (LinearLayout) v.findViewById(R.id.ll_select_type);
        }
    }

    // 类型点击事件监听接口
    public interface OnHelpSendTypeClickListener {
        public void onTypeClick(int position);
    }
}
