/*
 * Shows the prizes of a monthly sign-in rule as rows with an icon and a name, one row per list
 * element. The icon is fetched through ImageLoaderUtils. A tap on a row's root layout reports the
 * row's index to an optional listener.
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
import com.dalvera.user.bean.SignCalendarBean;
import com.dalvera.user.utils.ImageLoaderUtils;

import java.util.List;

/**
 * Typing the adapter with PrizeViewHolder lets onBindViewHolder use the holder's fields without
 * casts.
 */
public class PrizeListAdapter extends RecyclerView.Adapter<PrizeListAdapter.PrizeViewHolder> {

    private Context context;
    private List<SignCalendarBean.MonthRulePrize.PrizeListBean> prizes;
    private OnPrizeClickListener prizeClickListener;

    public PrizeListAdapter(Context context, List<SignCalendarBean.MonthRulePrize.PrizeListBean> prizes) {
        this.context = context;
        this.prizes = prizes;
    }

    @Override
    public void onBindViewHolder(PrizeViewHolder holder, final int position) {
        SignCalendarBean.MonthRulePrize.PrizeListBean prizeBean = prizes.get(position);
        // Image loading is handed to ImageLoaderUtils, so how a missing or failing icon URL is
        // shown is decided there.
        ImageLoaderUtils.displayImage(prizeBean.getIcon(), holder.prizeIcon, context);

        holder.prizeName.setText(prizeBean.getName());

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Thanks to the null check, a tap before setOnItemClickListener is called does
                // nothing.
                if (prizeClickListener != null) {
                    prizeClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public PrizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_prize_list, parent, false);//实例化
        return new PrizeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // There are no extra rows: the row count is exactly the list size.
        return prizes.size();
    }

    /**
     * The class is static because the holder needs no reference to the adapter.
     */
    public static class PrizeViewHolder extends RecyclerView.ViewHolder {

        public ImageView prizeIcon;
        public TextView prizeName;
        public LinearLayout rootLayout;

        public PrizeViewHolder(View itemView) {
            super(itemView);
            prizeIcon = (ImageView) itemView.findViewById(R.id.iv_prize);
            rootLayout = (LinearLayout)itemView.findViewById(R.id.ll_recycler_root);
            prizeName = (TextView)itemView.findViewById(R.id.tv_prize_content);
        }
    }

    public interface OnPrizeClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnPrizeClickListener listener) {
        this.prizeClickListener = listener;
    }
}
