/*
 * Shows ready orders as selectable rows, one row per entry with no footer slot. The selection
 * lives in the isSelect flag of each bean in the shared list. Tapping a row toggles its flag and
 * rebinds every row, while selectAll and deselectAll set all flags at once. getSelectedCount,
 * getSelectedOrderIds, getTotalAmount and getTotalPremium each read the flags at the time of the
 * call. Tapping the group area opens MajorUpdateOrderActivity for that order, and long-press and
 * delete taps are passed by position to their listeners.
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
import com.dalvera.user.activity.majorclient.order.MajorUpdateOrderActivity;
import com.dalvera.user.bean.GalraNixReadyOrderListBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * RecyclerView数据适配器
 */

public class ReadyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<GalraNixReadyOrderListBean> orders = new ArrayList<>();
    private OnReadyOrderSelectListener selectListener;
    private OnReadyOrderDeleteListener deleteListener;
    private String serviceTime;
    private OnReadyOrderLongClickListener longClickListener;
    private ProgressBar progressBar;
    private TextView footTextView;
    private View footView;

    /**
     * 构造方法
     */
    public ReadyOrderAdapter(Context context, List<GalraNixReadyOrderListBean> orders,int id) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        // One row per order with no extra footer slot. Since the view type is always the default
        // 0, every holder is a ReadyOrderViewHolder.
        return orders.size() == 0 ? 0 : orders.size();
    }

    /**
     * 数据绑定
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        // The cast just below depends on every position having view type 0.
        final GalraNixReadyOrderListBean bean = orders.get(position);
        //Holder
        final ReadyOrderViewHolder viewHolder = (ReadyOrderViewHolder) holder;

        // amount_payable is shown exactly as received, after the currency sign.
        viewHolder.moneyText.setText("¥ " + bean.amount_payable);
        // A non-empty sub-address is appended with no separator. A null or empty sub-address shows
        // end_address alone.
        if (bean.end_sub_address == null || bean.end_sub_address.equals("")) {
            viewHolder.addressText.setText(bean.end_address);
        } else {
            viewHolder.addressText.setText(bean.end_address + bean.end_sub_address);
        }
        viewHolder.nameText.setText(bean.end_linkman + "  " + bean.end_mobile);

        serviceTime = formatServiceTime(Long.parseLong(bean.service_time));
        viewHolder.timeText.setText(serviceTime);

        //天气
        if (!bean.premium_price.equals("0.00")) {
            // Any premium_price other than the exact string "0.00" shows the weather block, so "0"
            // or "0.0" would also show it.
            viewHolder.weatherLayout.setVisibility(View.VISIBLE);
            viewHolder.premiumPriceText.setText("¥ " + bean.premium_price);
            viewHolder.premiumText.setText(bean.premium_text);
        }
        // The hide step is needed because a recycled holder keeps the previous row's visibility.
        if (bean.premium_price.equals("0.00")) {
            viewHolder.weatherLayout.setVisibility(View.GONE);
        }

        //点击选中事件
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orders.size() == 0) {
                    return;
                }
                // No null check, so setOnItemSelectListener must be called before any click. The
                // listener only posts messages, so the count and totals are read after this tap
                // has flipped the row's own isSelect.
                selectListener.onItemSelect(position);
                // The flag and the select marker flip together. notifyDataSetChanged then rebinds
                // every row, so each marker is redrawn from its flag.
                if (!orders.get(position).isSelect) {
                    viewHolder.selectText.setActivated(true);
                    orders.get(position).isSelect = true;
                } else {
                    viewHolder.selectText.setActivated(false);
                    orders.get(position).isSelect = false;
                }
                notifyDataSetChanged();
            }
        });

        // The marker is set from the flag on every bind so that a recycled holder does not keep
        // another row's selection state.
        if (orders.get(position).isSelect) {
            viewHolder.selectText.setActivated(true);
        } else {
            viewHolder.selectText.setActivated(false);
        }

        //点击修改
        viewHolder.groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the order_id and the bind-time position as extras to the edit screen.
                Intent intent = new Intent(context, MajorUpdateOrderActivity.class);
                intent.putExtra("order_id", bean.order_id);
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });

        //长按事件监听
        viewHolder.groupLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false marks the long press as not consumed, so releasing the touch can
                // also trigger the group click. There is no null check, so the long-click listener
                // must be set before any long press.
                longClickListener.onItemLongClick(position);
                return false;
            }
        });

        //点击删除
        viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no null check, so setOnDeleteListener must be called before any delete
                // tap.
                deleteListener.onDelete(position);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_galranix_order_ready, group, false);
            return new ReadyOrderViewHolder(view);
        } else if (viewType == 1) {
            footView = LayoutInflater.from(context).inflate(R.layout.item_foot, group, false);
            footView.setVisibility(View.GONE);

            //默认隐藏流程 按需显示
            progressBar = (ProgressBar) footView.findViewById(R.id.progressBar);
            footTextView = (TextView) footView.findViewById(R.id.tv_item_foot_content);
            progressBar.setVisibility(View.VISIBLE);
            return new ReadyOrderFootViewHolder(footView);
        }
        return null;
    }

    /**
     * 获取选中的OrderId
     */
    public String getSelectedOrderIds() {
        // Joins the selected ids with commas and then drops the trailing comma. For example,
        // selected ids 12 and 15 give "12,15", and no selection gives an empty string. Selected
        // rows with a null order_id are skipped.
        String orderIds = "";
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).isSelect) {
                if (orders.get(i).order_id != null) {
                    orderIds += orders.get(i).order_id + ",";
                }
            }
        }
        if (orderIds.length() > 0) {
            orderIds = orderIds.substring(0, orderIds.length() - 1);
        }
        return orderIds;
    }

    /**
     * 获取选中的费用总计 费用总计
     */
    public Double getTotalAmount() {
        // Adds up the parsed amount_payable of the selected rows as doubles. For example, "12.50"
        // plus "7.30" gives about 19.8, possibly with binary rounding. A non-numeric amount throws
        // NumberFormatException to the caller.
        Double totalMoney = 0.0;
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).isSelect) {
                totalMoney += Double.parseDouble(orders.get(i).amount_payable);
            }
        }
        return totalMoney;
    }

    /**
     * 获取选中的溢价 额
     */
    public Double getTotalPremium() {
        // Same as getTotalAmount but over premium_price, so rows whose premium is "0.00" add
        // nothing.
        Double premium = 0.0;
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).isSelect) {
                premium += Double.parseDouble(orders.get(i).premium_price);
            }
        }
        return premium;
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Only sets the flags and redraws; the select listener is not called.
        for (int i = 0; i < orders.size(); i++) {
            orders.get(i).isSelect = true;
        }
        notifyDataSetChanged();
    }

    /**
     * 全不选
     */
    public void deselectAll() {
        // Only clears the flags and redraws; the select listener is not called.
        for (int i = 0; i < orders.size(); i++) {
            orders.get(i).isSelect = false;
        }
        notifyDataSetChanged();
    }


    /**
     * 设置选中监听
     */
    public void setOnItemSelectListener(OnReadyOrderSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * 设置删除监听
     */
    public void setOnDeleteListener(OnReadyOrderDeleteListener listener) {
        this.deleteListener = listener;
    }

    /**
     * 设置长按监听
     */
    public void setOnItemLongClickListener(OnReadyOrderLongClickListener listener) {
        this.longClickListener = listener;
    }

    // RecyclerView 底部加载更多footer显示执行方法
    public void setFootVisible(boolean hasMore) {
        // Does nothing until a footer view has been created.
        if (footView != null) {
            footView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 获取选中的Item数量
     */
    public int getSelectedCount() {
        // Counts selected rows by their isSelect flag, so the result matches the entries that
        // getSelectedOrderIds and the two totals include.
        int i = 0;
        for (int j = 0; j < orders.size(); j++) {
            if (orders.get(j).isSelect) {
                i++;
            }
        }
        return i;
    }

    private class ReadyOrderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout, groupLayout;
        private TextView nameText, addressText, timeText, moneyText, selectText, deleteText, premiumPriceText, premiumText;
        private RelativeLayout weatherLayout, premiumLayout;


        public ReadyOrderViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_receive_name);
            addressText = (TextView) itemView.findViewById(R.id.tv_receive_address);
            timeText = (TextView) itemView.findViewById(R.id.tv_receive_time);
            moneyText = (TextView) itemView.findViewById(R.id.tv_money);
            deleteText = (TextView) itemView.findViewById(R.id.ll_delete);
            selectText = (TextView) itemView.findViewById(R.id.tv_select);
            groupLayout = (LinearLayout) itemView.findViewById(R.id.ll_group);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            weatherLayout = (RelativeLayout) itemView.findViewById(R.id.ll_weather);
            premiumText = (TextView) itemView.findViewById(R.id.tv_premium);
            premiumPriceText = (TextView) itemView.findViewById(R.id.tv_premium_price);
            premiumLayout = (RelativeLayout) itemView.findViewById(R.id.rl_premium);

        }
    }

    private class ReadyOrderFootViewHolder extends RecyclerView.ViewHolder {
        public ReadyOrderFootViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnReadyOrderSelectListener {
        /**
         * 选中item监听
         */
        void onItemSelect(int position);
    }

    public interface OnReadyOrderDeleteListener {
        /**
         * 删除item监听
         */
        void onDelete(int position);
    }

    public interface OnReadyOrderLongClickListener {
        /**
         * item长按监听
         */
        void onItemLongClick(int position);
    }


    public String formatServiceTime(long time) {
        // service_time is in seconds and is multiplied by 1000 for Date. The result is formatted
        // in the device's default time zone; for example, 0 gives 1970-01-01 00:00 in UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = simpleDateFormat.format(new Date(time * 1000));
        return date;
    }

}
