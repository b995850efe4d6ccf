/*
 * Shows a list of income records in a RecyclerView and adds one footer row after the data when the
 * list is not empty. Each data row shows a title, a time and an amount, and picks its icon and
 * amount color from the record's type2 value. A row shows a day header only when its create_time
 * falls on a different day than the record before it. The footer view is created hidden with its
 * spinner showing. setFootVisible toggles the footer and setFootText swaps the spinner for a
 * message, both through the footer references stored when the footer is created. Row taps are
 * passed by position to the listener set through setOnItemClickListener.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.GalraNixIncomeBean;
import com.dalvera.user.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IncomeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private Context context;
    /**
     * Date of the item before the row being bound. A row shows a date header only when its day
     * differs from this value.
     */
    private String lastDate="";
    private List<GalraNixIncomeBean> orders;
    private View footView;
    private ProgressBar progressBar;
    private TextView  footText;
    private  OnIncomeItemClickListener itemClickListener;
    //构造方法
    public IncomeDetailAdapter(Context context,List<GalraNixIncomeBean>orders){
        this.context = context;
        this.orders = orders;
    }
    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so no footer appears. Otherwise one extra slot is added
        // for the footer: 5 records give 6 rows, with the footer at position 5.
        return orders.size()==0 ? 0 : orders.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last slot is the footer (type 1). Every other position maps straight to the
        // same index in orders.
        if (position+1 == getItemCount()){
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Footer holders fail this check, so binding never calls orders.get with the footer
        // position, which is one past the end of the list.
        if (holder instanceof IncomeDetailViewHolder){
            // Any exception here, such as a non-numeric create_time or a null type2, is logged and
            // leaves the rest of the row unbound instead of crashing.
            try {
                holder.itemView.setTag(position);

                GalraNixIncomeBean bean = orders.get(position);
                String type = bean.getType2();
                ((IncomeDetailViewHolder)holder).typeText.setText(bean.getTitle());
                ((IncomeDetailViewHolder)holder).timeText.setText(bean.getShow_time());
                ((IncomeDetailViewHolder)holder).moneyText.setText(bean.getShow_money());

                // The header is decided by comparing with the previous record in the list, not
                // with the previously bound row, because rows can be bound in any order while
                // scrolling. Position 0 has no predecessor, so its header is always shown. For
                // example, records created at 10:00 and 18:00 on the same day share the header
                // shown on the first one, and a record from the next day gets its own header.
                lastDate = position == 0 ? "" : formatDate(Long.parseLong(orders.get(position - 1).getCreate_time()));
                if (!lastDate.equals(formatDate(Long.parseLong(bean.getCreate_time())))){
                    ((IncomeDetailViewHolder)holder).displayLayout.setVisibility(View.VISIBLE);
                    lastDate = formatDate(Long.parseLong(bean.getCreate_time()));
                    ((IncomeDetailViewHolder)holder).dateText.setText(lastDate);
                }else {
                    ((IncomeDetailViewHolder)holder).displayLayout.setVisibility(View.GONE);
                }

                // type2 values "3", "5" and "7" each get their own icon, and any other value falls
                // through to the generic icon. Every branch sets both the icon and the color,
                // because a recycled holder would otherwise keep the previous row's values.
                if (type.equals("3")){
                    ((IncomeDetailViewHolder)holder).iconView.setImageResource(R.drawable.rechargeaccount_icon);
                    ((IncomeDetailViewHolder)holder).moneyText.setTextColor(Color.parseColor("#E95F02"));
                }else if (type.equals("5")){
                    ((IncomeDetailViewHolder)holder).iconView.setImageResource(R.drawable.payorderlist_icon);
                    ((IncomeDetailViewHolder)holder).moneyText.setTextColor(Color.parseColor("#323232"));
                }else if (type.equals("7")){
                    ((IncomeDetailViewHolder)holder).iconView.setImageResource(R.drawable.cancelorderlist_icon);
                    ((IncomeDetailViewHolder)holder).moneyText.setTextColor(Color.parseColor("#E95F02"));
                }else{
                    ((IncomeDetailViewHolder)holder).iconView.setImageResource(R.drawable.otherorderlist_icon);
                    ((IncomeDetailViewHolder)holder).moneyText.setTextColor(Color.parseColor("#323232"));
                }

                ((IncomeDetailViewHolder)holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is optional; without one, taps do nothing. The position
                        // passed on is the one captured when the row was bound.
                        if (itemClickListener!=null){
                            itemClickListener.onItemClick(position);
                        }
                    }
                });

            }catch (Exception e){
                AppUtils.LogUtils.log(e.getMessage()+"");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 inflates a fresh data row for each new holder.
        if (viewType==0){
            View view = LayoutInflater.from(context).inflate(R.layout.item_biz_income_detail,parent,false);
            return new IncomeDetailViewHolder(view);
        }else if (viewType==1){
            // Each time a footer is created it overwrites footView, progressBar and footText, so
            // setFootVisible and setFootText act on the most recently created footer.
            footView = LayoutInflater.from(context).inflate(R.layout.item_foot,parent,false);
            // The footer starts hidden and stays hidden until setFootVisible(true) is called.
            footView.setVisibility(View.GONE);

            //默认隐藏流程 按需显示
            progressBar = (ProgressBar) footView.findViewById(R.id.progressBar);
            footText= (TextView) footView.findViewById(R.id.tv_item_foot_content);
            progressBar.setVisibility(View.VISIBLE);
            return  new IncomeFootViewHolder(footView);
        }
        return  null;

    }


    private class IncomeDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView typeText,timeText,moneyText,dateText;
        private RelativeLayout itemLayout;
        private RelativeLayout displayLayout;
        private ImageView iconView;
        public IncomeDetailViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout)itemView.findViewById(R.id.ll_item);
            displayLayout = (RelativeLayout)itemView.findViewById(R.id.rl_display);
            iconView = (ImageView)itemView.findViewById(R.id.img_icon);
            typeText = (TextView)itemView.findViewById(R.id.tv_type);
            timeText = (TextView)itemView.findViewById(R.id.tv_time);
            moneyText = (TextView)itemView.findViewById(R.id.tv_money);
            dateText = (TextView)itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * The footer holder keeps no view references; its widgets are held in adapter fields instead.
     */
    private class IncomeFootViewHolder extends  RecyclerView.ViewHolder{

        public IncomeFootViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 格式化时间
     */
    public String formatDate(long date) {
        // create_time is in seconds, so it is multiplied by 1000 for Date, which expects
        // milliseconds. For example, 86400 becomes 86,400,000 ms, one day after the epoch. Only
        // the month and day are formatted, in the default time zone, so the same calendar day in
        // different years gives the same header text.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
        String formatDate = simpleDateFormat.format(new Date(date * 1000));
        return formatDate;
    }

    /**
     * 设置Item点击监听
     */
    public void setOnItemClickListener(IncomeDetailAdapter.OnIncomeItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 底部加载更多显示
     */
    public void setFootVisible(boolean hasMore) {
        // Does nothing until the footer row has been created, which needs at least one record in
        // the list and the footer to have been laid out.
        if (footView != null) {
            footView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 加载进度设置Gone
     */
    public void setFootText(String text) {
        // Needs the footer to have been created first, because progressBar and footText are only
        // assigned there. The spinner stays hidden on this footer afterwards.
        progressBar.setVisibility(View.GONE);
        footText.setText(text);
    }

    public interface  OnIncomeItemClickListener{
        void onItemClick(int position);
    }



}
