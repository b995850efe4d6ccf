/*
 * Lists orders awaiting dispatch with a select toggle, a delete button, a long-press callback and
 * a tap that opens the order editing screen. Selection lives in each bean's isSelect flag.
 * getSelectedCount, getSelectedOrderIds, getSelectedAmount and getSelectedPremium all walk the
 * list and read that flag. A tap on a row first calls the select listener, then flips the flag and
 * rebinds every row. selectAll and deselectAll set every flag and rebind without calling any
 * listener.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNixUpdateOrder;
import com.dalvera.user.bean.GalraNixReadyOrderListBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendReadyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private View footView;
    private ProgressBar footProgressBar;
    private TextView footContent;
    private String serviceTimeText;
    private List<GalraNixReadyOrderListBean> orders = new ArrayList<>();
    private OnItemSelectListener selectListener;
    private OnItemDeleteListener deleteListener;
    private OnItemLongClickListener longClickListener;


    public SendReadyOrderAdapter(Context context, List<GalraNixReadyOrderListBean> orders,int type){
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        // Both branches give the list size, so an empty list gives zero rows.
        return orders.size()==0?0:orders.size();
    }

    /**
     * Takes seconds and multiplies by 1000 to get the milliseconds Date expects; for example, 90
     * becomes 90000 ms. The text is written in the device's default time zone.
     */
    public String formatTime(long second) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(second * 1000L));
    }

    private class FootViewHolder extends RecyclerView.ViewHolder {
        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Storing the position as the row's tag lets other code read which index this view shows.
        holder.itemView.setTag(position);
        final GalraNixReadyOrderListBean bean = orders.get(position);

        //设置金额
        ((ReadyOrderViewHolder)holder).moneyText.setText("¥ " + bean.amount_payable);

        //设置地址
        if (bean.end_sub_address != null && !bean.end_sub_address.equals("")){
            ((ReadyOrderViewHolder)holder).receiveAddress.setText(bean.end_address + bean.end_sub_address);
        }else {
            ((ReadyOrderViewHolder)holder).receiveAddress.setText(bean.end_address);
        }

        //设置联系人和电话
        ((ReadyOrderViewHolder)holder).receiveName.setText(bean.end_linkman + "  " + bean.end_mobile);

        //设置时间
        serviceTimeText = formatTime(Long.parseLong(bean.service_time));
        ((ReadyOrderViewHolder)holder).receiveTime.setText(serviceTimeText);

        // Only the exact string "0.00" hides the premium block. "0" or "0.0" would still show it.
        // A null premium_price throws here.
        if (!bean.premium_price.equals("0.00")){
            ((ReadyOrderViewHolder)holder).weatherLayout.setVisibility(View.VISIBLE);
            ((ReadyOrderViewHolder)holder).premiumPriceText.setText("¥ "+bean.premium_price);
            ((ReadyOrderViewHolder)holder).premiumLabel.setText(bean.premium_text);
        }
        if (bean.premium_price.equals("0.00")){
            ((ReadyOrderViewHolder)holder).weatherLayout.setVisibility(View.GONE);
        }

        //设置item点击事件
        ((ReadyOrderViewHolder)holder).itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops here when the list has been emptied while this row was still on screen.
                if (orders.size() == 0) {
                    return;
                }
                //通知activity当前点击状态已改变
                selectListener.onItemSelected(position);
                // The listener above only posts messages, so the count and totals are read after
                // this tap has flipped the row's own isSelect.
                if (!orders.get(position).isSelect) {
                    //选中
                    ((ReadyOrderViewHolder) holder).selectView.setActivated(true);
                    orders.get(position).isSelect = true;
                } else {
                    //取消选中
                    ((ReadyOrderViewHolder) holder).selectView.setActivated(false);
                    orders.get(position).isSelect = false;
                }
                //通知适配器改变状态
                notifyDataSetChanged();
            }
        });

        //设置item选择状态
        if (orders.get(position).isSelect) {
            ((ReadyOrderViewHolder) holder).selectView.setActivated(true);
        } else {
            ((ReadyOrderViewHolder) holder).selectView.setActivated(false);
        }

        ((ReadyOrderViewHolder)holder).groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GalraNixUpdateOrder.class);
                intent.putExtra("order_id", bean.order_id);
                // position is the adapter index at bind time. It is sent along with the order id
                // to the editing screen.
                intent.putExtra("position",position);

                context.startActivity(intent);
            }
        });

        ((ReadyOrderViewHolder)holder).groupLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onItemLongClick(position);
                // Returning false leaves the long press unconsumed, so the group's click listener
                // also fires and the editing screen opens as well.
                return false;
            }
        });

        //删除按钮监听
        ((ReadyOrderViewHolder)holder).deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is reported and the row is not removed here; whoever handles the
                // listener must change orders and refresh.
                deleteListener.onItemDelete(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is an order row and type 1 is the loading footer; any other type returns null.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_galranix_order_ready, parent, false);//实例化

            return new ReadyOrderViewHolder(view);

        } else if (viewType == 1) {
            // The footer starts hidden, and setFootVisible later toggles it through the footView
            // reference kept here.
            footView = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            footView.setVisibility(View.GONE);
            footProgressBar = (ProgressBar) footView.findViewById(R.id.progressBar);
            footContent = (TextView) footView.findViewById(R.id.tv_item_foot_content);
            footProgressBar.setVisibility(View.VISIBLE);

            return new FootViewHolder(footView);
        }

        return null;
    }

    private class ReadyOrderViewHolder extends RecyclerView.ViewHolder {
        private TextView receiveName;
        private TextView receiveAddress;
        private TextView receiveTime;
        private TextView moneyText;
        private TextView deleteView;
        private TextView selectView;
        private LinearLayout groupLayout;
        private LinearLayout itemLayout;
        private RelativeLayout weatherLayout;
        private TextView premiumPriceText;
        private TextView premiumLabel;
        private RelativeLayout premiumLayout;

        public ReadyOrderViewHolder(View itemView) {
            super(itemView);
            receiveName = (TextView) itemView.findViewById(R.id.tv_receive_name);
            receiveAddress = (TextView) itemView.findViewById(R.id.tv_receive_address);
            receiveTime = (TextView) itemView.findViewById(R.id.tv_receive_time);
            moneyText = (TextView) itemView.findViewById(R.id.tv_money);
            deleteView = (TextView) itemView.findViewById(R.id.ll_delete);
            selectView = (TextView) itemView.findViewById(R.id.tv_select);
            groupLayout = (LinearLayout) itemView.findViewById(R.id.ll_group);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            weatherLayout = itemView.findViewById(R.id.ll_weather);
            premiumLabel = itemView.findViewById(R.id.tv_premium);
            premiumPriceText = itemView.findViewById(R.id.tv_premium_price);
            premiumLayout = itemView.findViewById(R.id.rl_premium);
        }
    }

    /**
     * 获取已选中的数据ID
     */
    public String getSelectedOrderIds() {
        String tvOrderIds = "";
        for (int i = 0; i < orders.size(); i++){
            if (orders.get(i).isSelect){
                if (orders.get(i).order_id!=null) {
                    tvOrderIds += orders.get(i).order_id + ",";
                }
            }
        }
        // The trailing comma is dropped. For example, selected ids 12 and 15 give "12,15", and
        // nothing selected gives "".
        tvOrderIds = tvOrderIds.length()>0?tvOrderIds.substring(0,tvOrderIds.length()-1):tvOrderIds;
        return tvOrderIds;
    }

    /**
     * 获取已选中数据的金额总数
     */
    public Double getSelectedAmount() {
        Double tvOrderAmount = Double.valueOf(0);
        for (int i=0;i<orders.size();i++) {
            if (orders.get(i).isSelect) {
                // Each selected amount_payable must parse as a double, or this throws. The sum is
                // ordinary floating point, so totals such as 0.1 + 0.2 are not exact.
                tvOrderAmount = tvOrderAmount + Double.parseDouble(orders.get(i).amount_payable);
            }
        }
        return tvOrderAmount;
    }

    /**
     * 获取已选中的加价总金额
     */
    public Double getSelectedPremium(){
        Double tvPremiumAmount = Double.valueOf(0);
        for (int i=0;i<orders.size();i++) {
            if (orders.get(i).isSelect) {
                // Premiums are summed the same way; a selected order with premium "0.00" adds
                // nothing.
                tvPremiumAmount = tvPremiumAmount + Double.parseDouble(orders.get(i).premium_price);
            }
        }
        return tvPremiumAmount;
    }

    /**
     * No listener is called, so the caller must reread the count and totals itself.
     */
    public void selectAll(){
        for (int i=0;i<orders.size();i++){
            orders.get(i).isSelect = true;
        }
        notifyDataSetChanged();
    }

    public void deselectAll(){
        for (int i=0;i<orders.size();i++){
            orders.get(i).isSelect = false;
        }
        notifyDataSetChanged();
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }

    public void setOnDeleteListener(OnItemDeleteListener listener){
        this.deleteListener = listener;
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener){
        this.longClickListener = listener;
    }

    /**
     * 隐藏或显示底部加载更多按钮
     */
    public void setFootVisible(boolean isMore) {
        // footView exists only once a footer holder has been created, so before that this call
        // does nothing.
        if (footView != null) {
            footView.setVisibility(isMore ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 获取被选中的件数
     */
    public int getSelectedCount() {
        // This counts the flags directly, so the result stays right after selectAll, deselectAll
        // or single taps.
        int selectedCount = 0;
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).isSelect) {
                selectedCount++;
            }
        }
        return selectedCount;
    }
}
