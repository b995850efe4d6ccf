/*
 * Lists recharge amounts and always ends with one "其他金额" cell for a custom amount. Rows 0 to n-1
 * show a bean's amount with "元" and its discount text. The cell at index n hides the discount
 * line. selectedPosition starts at 0 and marks the highlighted row. Taps are only reported to the
 * listener, and selectPosition is the call that moves the highlight and redraws.
 */
package com.dalvera.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.RechargeBean;

import java.util.ArrayList;
import java.util.List;

public class RechargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<RechargeBean> recharges = new ArrayList<>();
    private OnRechargeClickListener clickListener;
    /**
     * Holds the highlighted index; it starts at 0. A value of recharges.size() highlights the
     * custom-amount cell.
     */
    private int selectedPosition;

    public RechargeAdapter(Context context, List<RechargeBean> recharges){
        this.context = context;
        this.recharges = recharges;
        this.selectedPosition = 0;
    }

    public void setSelectedPosition (int position){
        this.selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // The extra index added by getItemCount. With an empty list, position 0 equals size 0, so
        // the only row is the custom-amount cell, and it starts highlighted.
        if (position == recharges.size()){
            ((RechargeViewHolder)holder).amountText.setText("其他金额");
            ((RechargeViewHolder)holder).discountText.setVisibility(View.GONE);
        }else {
            final RechargeBean bean = recharges.get(position);
            ((RechargeViewHolder)holder).amountText.setText(bean.amount + "元");
            ((RechargeViewHolder)holder).discountText.setVisibility(View.VISIBLE);
            ((RechargeViewHolder)holder).discountText.setText(bean.content);
        }

        ((RechargeViewHolder)holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // The captured position is passed on. The listener is called without a null
                   // check, so it must be set before rows can be tapped.
                   clickListener.onItemClick(position);
                }
        });

        // Both branches are written out because holders are recycled between positions.
        if (selectedPosition == position){
            ((RechargeViewHolder)holder).amountText.setTextColor(context.getResources().getColor(R.color.white));
            ((RechargeViewHolder)holder).discountText.setTextColor(context.getResources().getColor(R.color.white));
            ((RechargeViewHolder)holder).itemLayout.setBackgroundResource(R.drawable.seletor_orange_rectangle);
        }else {
            ((RechargeViewHolder)holder).amountText.setTextColor(context.getResources().getColor(R.color.black80));
            ((RechargeViewHolder)holder).discountText.setTextColor(context.getResources().getColor(R.color.black80));
            ((RechargeViewHolder)holder).itemLayout.setBackgroundResource(R.drawable.unselete_gray_rectangle);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recharge, parent, false);//实例化
        return new RechargeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count is always list size plus one, even when the list is empty. For example, 0
        // amounts give 1 row and 4 amounts give 5 rows.
        int count = recharges.size()==0?1:recharges.size() + 1;
        return count;
    }

    public class RechargeViewHolder extends RecyclerView.ViewHolder{

        public TextView amountText;
        public TextView discountText;
        public LinearLayout itemLayout;
        public ImageView noticeIcon;

        public RechargeViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.tv_amount);
            discountText = itemView.findViewById(R.id.tv_discount);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.ll_item);
            noticeIcon = itemView.findViewById(R.id.iv_notice);
        }
    }

    public interface OnRechargeClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener (OnRechargeClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * setSelectedPosition alone does not redraw; this method adds the full rebind so the highlight
     * actually moves.
     */
    public void selectPosition(int position){
        setSelectedPosition(position);
        notifyDataSetChanged();
    }
}
