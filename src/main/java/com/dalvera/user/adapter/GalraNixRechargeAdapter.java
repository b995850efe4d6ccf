/*
 * Lists recharge amounts, followed by one extra "其他金额" cell for entering a custom amount. Rows 0
 * to n-1 show a bean's amount with the "元" suffix and its discount text, and row n is the extra
 * cell with no discount line. One row is painted as selected based on selectedPosition, which
 * starts at 0. A tap only reports the position to the listener. Calling selectPosition moves the
 * highlight and redraws, while setSelectedPosition only stores the index.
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
import com.dalvera.user.bean.RechargeBean;

import java.util.ArrayList;
import java.util.List;

public class GalraNixRechargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<RechargeBean> recharges = new ArrayList<>();
    private OnRechargeAmountClickListener clickListener;
    /**
     * The index painted with the orange background. Starting at 0 highlights the first amount, and
     * a value equal to recharges.size() highlights the custom-amount cell.
     */
    private int selectedPosition;

    public GalraNixRechargeAdapter(Context context, List<RechargeBean> recharges){
        this.context = context;
        this.recharges = recharges;
        this.selectedPosition = 0;
    }

    public void setSelectedPosition (int position){
        this.selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // This index exists only because getItemCount adds one row past the list. Reading the list
        // here would throw, so this branch never touches a bean.
        if (position == recharges.size()){
            ((GalraNixRechargeViewHolder)holder).amountText.setText("其他金额");
            ((GalraNixRechargeViewHolder)holder).discountText.setVisibility(View.GONE);
        }else {
            final RechargeBean bean = recharges.get(position);
            ((GalraNixRechargeViewHolder)holder).amountText.setText(bean.amount + "元");
            ((GalraNixRechargeViewHolder)holder).discountText.setVisibility(View.VISIBLE);
            ((GalraNixRechargeViewHolder)holder).discountText.setText(bean.content);
        }

        ((GalraNixRechargeViewHolder)holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // position is the index captured at bind time. There is no null check, so
                   // setOnItemClickListener must be called before any tap.
                   clickListener.onItemClick(position);
                }
        });

        // Both branches set the colours and background, since reused holders would otherwise keep
        // the previous row's selected look.
        if (selectedPosition == position){
            ((GalraNixRechargeViewHolder)holder).amountText.setTextColor(context.getResources().getColor(R.color.white));
            ((GalraNixRechargeViewHolder)holder).discountText.setTextColor(context.getResources().getColor(R.color.white));
            ((GalraNixRechargeViewHolder)holder).itemLayout.setBackgroundResource(R.drawable.seletor_orange_rectangle);
        }else {
            ((GalraNixRechargeViewHolder)holder).amountText.setTextColor(context.getResources().getColor(R.color.black80));
            ((GalraNixRechargeViewHolder)holder).discountText.setTextColor(context.getResources().getColor(R.color.black80));
            ((GalraNixRechargeViewHolder)holder).itemLayout.setBackgroundResource(R.drawable.unselete_gray_rectangle);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.galranix_item_recharge, parent, false);//实例化
        return new GalraNixRechargeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // For example, 3 amounts give 4 rows, and index 3 is the custom-amount cell. An empty list
        // gives 0 rows, so no custom-amount cell appears at all.
        int count = recharges.size()==0?0:recharges.size() + 1;
        return count;
    }

    public class GalraNixRechargeViewHolder extends RecyclerView.ViewHolder{

        public TextView amountText;
        public TextView discountText;
        public LinearLayout itemLayout;
        public ImageView noticeIcon;

        public GalraNixRechargeViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.tv_amount);
            discountText = itemView.findViewById(R.id.tv_discount);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.ll_item);
            noticeIcon = itemView.findViewById(R.id.iv_notice);
        }
    }

    public interface OnRechargeAmountClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener (OnRechargeAmountClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The full redraw is what repaints both the old and the new highlighted row.
     */
    public void selectPosition(int position){
        setSelectedPosition(position);
        notifyDataSetChanged();
    }
}
