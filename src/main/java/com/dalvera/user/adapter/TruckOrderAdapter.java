/*
 * Shows truck orders for one status tab fixed at construction: 0 waiting for acceptance, 1 in
 * progress, 2 completed, 3 cancelled. Each order is a map whose values are read by key and turned
 * into text, and the tab status decides the status label, its color and which buttons and
 * listeners a row gets. When the list is non-empty a footer row with a progress bar and a text
 * line is appended; it starts hidden, setFooterVisible shows it and setFooterText replaces the
 * spinner with text. Row taps, take-order taps and reorder taps go to three optional listeners,
 * each given the row position and the tab status.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.customizeview.SwipeLayoutManager;
import com.dalvera.user.utils.AppUtils;

import java.util.List;
import java.util.Map;

public class TruckOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Applies to every row, so all rows of one adapter take the same status branch in
     * onBindViewHolder.
     */
    private int status;//0为待接单,1为进行中,2为已完成,3为已取消
    private List<Map<String,Object>> orders;//订单数据

    private OrderReorderListener reorderListener;//再来一单
    private OrderItemClickListener itemListener;//点击
    private OrderTakeListener takeListener;
    /**
     * These footer fields are assigned only when the footer holder is created and stay null until
     * then.
     */
    private TextView footerTextView;//底部状态加载
    private ProgressBar progressBar;
    private View footerView;

    public TruckOrderAdapter(Context context, List<Map<String, Object>> orders, int status) {
        this.context = context;
        this.orders = orders;
        this.status = status;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, so 10 orders give 11 rows. An empty list gives 0 rows and
        // no footer.
        int itemCount = orders.size() == 0 ? 0 : orders.size() + 1;
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int itemType = 0;//普通布局
        // With 10 orders, position 10 is the footer and positions 0 to 9 are orders.
        if (position + 1 == getItemCount()) {//索引加一
            itemType = 1;//底部布局
        }
        return itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // FootViewHolder extends OrderViewHolder, so the instanceof test alone would match the
        // footer too. The second test keeps the footer out of order binding.
        if (holder instanceof OrderViewHolder && !(holder instanceof FootViewHolder)) {
            // Any exception while binding a row is logged by message, and the rest of that row's
            // setup is skipped.
            try {
                holder.itemView.setTag(position);
                Map<String,Object> order = orders.get(position);
                // Appending "" turns every value into text; a missing key or null value shows as
                // "null".
                final String order_no =order.get("order_no") + "";
                String catename = order.get("catename") + "";
                String amount_payable = order.get("amount_payable") + "";
                String start_address = order.get("start_address") + "";
                String n_end_address = order.get("n_end_address") + "";
                String create_time =order.get("create_time") + "";
                String ordertype =order.get("ordertype") + "";

                String card_id =order.get("card_id") + "";
                String content =order.get("content") + "";
                String service_qty =order.get("service_qty") + "";
                String start_linkman =order.get("start_linkman") + "";
                String start_mobile =order.get("start_mobile") + "";
                String end_linkman =order.get("end_linkman") + "";
                String end_mobile =order.get("end_mobile") + "";
                // Only read for the in-progress tab, where "6" marks an order as delivered.
                String truck_status =order.get("truck_status") + "";
                // Every order fills the text fields; only ordertype "144" hides the service time
                // row.
                ((OrderViewHolder) holder).serviceTimeLayout.setVisibility(ordertype.equals("144") ? View.GONE : View.VISIBLE);
                ((OrderViewHolder) holder).orderNoView.setText(order_no);//订单编号
                ((OrderViewHolder) holder).moneyView.setText("¥" + amount_payable);
                ((OrderViewHolder) holder).categoryView.setText(catename);
                ((OrderViewHolder) holder).createTimeView.setText(create_time + "");
                ((OrderViewHolder) holder).startAddressView.setText(start_address);
                ((OrderViewHolder) holder).endAddressView.setText(n_end_address);
                ((OrderViewHolder) holder).startNameView.setText(start_linkman + "  " + start_mobile);
                ((OrderViewHolder) holder).endNameView.setText(end_linkman + "  " + end_mobile);

                // The waiting tab hides the pay button and shows the creation time. The take
                // button and button layout are left as they are.
                if(status == 0){//待接单订单
                    ((OrderViewHolder) holder).createTimeView.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).statusView.setText("待接单");
                    ((OrderViewHolder) holder).statusView.setTextColor(Color.parseColor("#"+"FF3014"));  //文字颜色
                    ((OrderViewHolder) holder).payButton.setVisibility(View.GONE);
                }

                if(status == 1){//进行中订单
                    // A delivered order shows the take button wired to takeListener, and other
                    // in-progress orders hide it. Both share the gray status color and a hidden
                    // pay button.
                    if(truck_status.equals("6")){//已送达
                        ((OrderViewHolder) holder).createTimeView.setVisibility(View.VISIBLE);
                        ((OrderViewHolder) holder).statusView.setText("已送达");
                        ((OrderViewHolder) holder).takeButton.setVisibility(View.VISIBLE);
                        ((OrderViewHolder) holder).takeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (takeListener != null) {
                                    // The null check makes a tap with no take listener do nothing.
                                    takeListener.onTakeOrder(position, status);
                                }
                            }
                        });
                    }else {
                        ((OrderViewHolder) holder).createTimeView.setVisibility(View.VISIBLE);
                        ((OrderViewHolder) holder).statusView.setText("进行中");
                        ((OrderViewHolder) holder).takeButton.setVisibility(View.GONE);
                    }
                    ((OrderViewHolder) holder).statusView.setTextColor(Color.parseColor("#"+"B6B2B0"));
                    ((OrderViewHolder) holder).payButton.setVisibility(View.GONE);
                }

                // Completed and cancelled orders both show the pay button, with different labels,
                // and hide the creation time. Taps go to reorderListener with the same arguments.
                if(status == 2){//已完成订单
                    ((OrderViewHolder) holder).payButton.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).payButton.setText("再来一单");
                    ((OrderViewHolder) holder).createTimeView.setVisibility(View.GONE);
                    ((OrderViewHolder) holder).statusView.setText("已完成");
                    ((OrderViewHolder) holder).statusView.setTextColor(Color.parseColor("#"+"B6B2B0"));
                    ((OrderViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).payButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (reorderListener != null) {
                                reorderListener.onReorder(position, status);
                            }
                        }
                    });
                }else if (status == 3) {//已取消订单
                    ((OrderViewHolder) holder).payButton.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).payButton.setText("重新下单");
                    ((OrderViewHolder) holder).createTimeView.setVisibility(View.GONE);
                    ((OrderViewHolder) holder).statusView.setText("已取消");
                    ((OrderViewHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).payButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the same callback as completed orders, and the status argument
                            // tells the two apart.
                            if (reorderListener != null) {
                                reorderListener.onReorder(position, status);
                            }
                        }
                    });
                }

                ((OrderViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//item点击事件
                        // The tap on the whole row goes to itemListener with the position and tab
                        // status, and is ignored when no listener is set.
                        if (itemListener != null) {
                            itemListener.onItemClick(position, status);
                        }
                    }
                });
            }catch (Exception e){
                // Logs only the message text, which reads "null" for exceptions without one.
                AppUtils.LogUtils.log(""+e.getMessage());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 builds an order row and type 1 the footer, matching getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_trucks_order_user, parent, false);
            return new OrderViewHolder(view);
        } else if (viewType == 1) {
            footerView = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            // The footer starts hidden until setFooterVisible(true). Its progress bar and text
            // view are kept in fields for setFooterText.
            footerView.setVisibility(View.GONE);
            progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
            footerTextView= (TextView) footerView.findViewById(R.id.tv_item_foot_content);
            // The spinner is shown each time a footer is created, and setFooterText hides it
            // again.
            this.progressBar.setVisibility(View.VISIBLE);
            return new FootViewHolder(footerView);
        }
        return null;
    }

    public void setReorderListener(OrderReorderListener reorderListener) {
        this.reorderListener = reorderListener;
    }

    public void setItemListener(OrderItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setTakeListener(OrderTakeListener takeListener) {
        this.takeListener = takeListener;
    }

    /**
     * Affects only the most recently created footer view, and does nothing before a footer exists.
     */
    public void setFooterVisible(boolean visible) {
        if (footerView != null) {
            int visibility = View.GONE;
            if (visible) {
                visibility = View.VISIBLE;
            }
            footerView.setVisibility(visibility);
        }
    }

    private class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView orderNoView;
        private TextView categoryView;
        private TextView startAddressView;
        private TextView endAddressView;
        private TextView moneyView;
        private TextView createTimeView;
        private RelativeLayout buttonLayout;
        private LinearLayout itemLayout;
        private Button payButton;
        private RelativeLayout serviceTimeLayout;
        private TextView statusView;
        private Button  takeButton;
        private TextView serviceTimeView;
        private TextView  endNameView;
        private TextView startNameView;

        public OrderViewHolder(View itemView) {
            super(itemView);
            orderNoView= (TextView) itemView.findViewById(R.id.tv_order_no);
            categoryView= (TextView) itemView.findViewById(R.id.tv_catename);
            startAddressView = (TextView) itemView.findViewById(R.id.tv_start_address);
            endAddressView = (TextView) itemView.findViewById(R.id.tv_end_address);
            moneyView = (TextView) itemView.findViewById(R.id.tv_order_money);
            createTimeView = (TextView) itemView.findViewById(R.id.tv_order_create_time);
            buttonLayout = (RelativeLayout)itemView.findViewById(R.id.rl_btn);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            payButton = (Button) itemView.findViewById(R.id.btn_pay);
            serviceTimeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_service_time);
            serviceTimeView = (TextView) itemView.findViewById(R.id.tv_service_time);
            endNameView = (TextView) itemView.findViewById(R.id.tv_end_name);
            startNameView = (TextView) itemView.findViewById(R.id.tv_start_name);
            statusView = (TextView) itemView.findViewById(R.id.tv_pay_status);
            takeButton = (Button) itemView.findViewById(R.id.btn_take);
        }
    }

    /**
     * Only the type distinguishes the footer, and binding skips it. Its constructor still runs the
     * order-row lookups on the footer layout.
     */
    private class FootViewHolder extends TruckOrderAdapter.OrderViewHolder {
        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Works only through the shared SwipeLayoutManager instance, closing the current layout and
     * then clearing its swipe layouts. The order list is not touched.
     */
    public void clearCaches() {
        SwipeLayoutManager.getInstance().closeCurrent();//清除滑动菜单缓存
        SwipeLayoutManager.getInstance().clearSwipeLayout();
    }
    /**
     * Each of these callbacks receives the row position and the adapter's tab status.
     */
    public interface OrderReorderListener {
        void onReorder(int position, int status);
    }

    public interface OrderItemClickListener {
        void onItemClick(int position, int status);
    }

    public interface OrderTakeListener {
        void onTakeOrder(int position, int status);
    }

    /**
     * Needs a created footer, since progressBar and footerTextView are null before that. It hides
     * the spinner and shows the text, but leaves the footer's visibility unchanged.
     */
    public void setFooterText(String s) {
        this.progressBar.setVisibility(View.GONE);
        footerTextView.setText(s);
    }
}
