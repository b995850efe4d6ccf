/*
 * Lists unpaid orders, each held as a string-keyed map, followed by one footer row that shows
 * load-more progress. Binding reads the map fields as strings and fills the row according to the
 * order's type code, then wires three buttons, for details, pay and delete, to separate listeners.
 * Each listener receives values captured when the row was bound. The footer views are saved when
 * their holder is created, so setFootVisible and setFootText control them afterwards. clearCache
 * acts on the shared SwipeLayoutManager, not on this adapter's data.
 */
package com.dalvera.user.adapter;

import android.content.Context;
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
import com.dalvera.user.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 待支付订单 列表适配器
 */
public class TrucksOrderReadyPayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Each map is one order read by key, such as "order_no", "type" and "amount_payable". The list
     * is used without copying.
     */
    private List<Map<String, Object>> orders;

    public TrucksOrderReadyPayAdapter(Context context, List<Map<String, Object>> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        // A non-empty list gets one extra footer row: for example, 5 orders give 6 rows. An empty
        // list gives no rows and no footer.
        return orders.size() == 0 ? 0 : orders.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer (type 1), and every other position is an order (type 0).
        if (position + 1 == getItemCount()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // FootViewHolder is a subclass of OrderViewHolder, so it must be excluded by name, or the
        // footer row would be bound as an order and fail on orders.get.
        if (viewHolder instanceof OrderViewHolder && !(viewHolder instanceof FootViewHolder)) {

            try {
                ((OrderViewHolder) viewHolder).itemView.setTag(position);

                Map orderMap = orders.get(position);
                // Concatenating with "" turns every value into a string; a missing key gives the
                // text "null", so for example an absent card_id reaches the listeners as "null".
                final String orderNo = orderMap.get("order_no") + "";
                final String cateName = orderMap.get("cate_name") + "";
                final String amount = orderMap.get("amount_payable") + "";
                final String startAddress = orderMap.get("start_address") + "";
                final String endAddress = orderMap.get("end_address") + "";
                final String type = orderMap.get("type") + "";
                final String cardId = orderMap.get("card_id") + "";
                final String content = orderMap.get("content") + "";
                final String serviceQty = orderMap.get("service_qty") + "";

                final String startLinkman = orderMap.get("start_linkman") + "";
                final String startMobile  = orderMap.get("start_mobile") + "";
                final String endLinkman   = orderMap.get("end_linkman") + "";
                final String endMobile    = orderMap.get("end_mobile") + "";
                final String createTime   = orderMap.get("create_time") + "";

                // Types 135, 136 and 142 fill the same fields the same way; 137 uses the address
                // line for the service address and the second line for the service content. A type
                // matching neither this chain nor 144 leaves these views as they were from earlier
                // binds.
                if (type.equals("135")) {
                    ((OrderViewHolder) viewHolder).serviceTimeLayout.setVisibility(View.GONE);
                    ((OrderViewHolder) viewHolder).orderNoView.setText(orderNo);
                    ((OrderViewHolder) viewHolder).moneyView.setText("¥" + amount);
                    ((OrderViewHolder) viewHolder).cateNameView.setText(cateName);
                    ((OrderViewHolder) viewHolder).startAddressView.setText(startAddress);
                    ((OrderViewHolder) viewHolder).endAddressView.setText(endAddress);
                } else if (type.equals("136")) {
                    ((OrderViewHolder) viewHolder).serviceTimeLayout.setVisibility(View.GONE);
                    ((OrderViewHolder) viewHolder).orderNoView.setText(orderNo);
                    ((OrderViewHolder) viewHolder).moneyView.setText("¥" + amount);
                    ((OrderViewHolder) viewHolder).cateNameView.setText(cateName);
                    ((OrderViewHolder) viewHolder).startAddressView.setText(startAddress);
                    ((OrderViewHolder) viewHolder).endAddressView.setText(endAddress);
                } else if (type.equals("137")) {
                    ((OrderViewHolder) viewHolder).serviceTimeLayout.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) viewHolder).orderNoView.setText(orderNo);
                    ((OrderViewHolder) viewHolder).moneyView.setText("¥" + amount);
                    ((OrderViewHolder) viewHolder).cateNameView.setText(cateName);
                    ((OrderViewHolder) viewHolder).startAddressView.setText("服务地址:" + startAddress);

                    // The order content is passed through StringUtils.keepFirstTwoHashParts before
                    // it is shown as the service content.
                    String mContent = StringUtils.keepFirstTwoHashParts(content);
                    ((OrderViewHolder) viewHolder).endAddressView.setText("服务内容:" + mContent);

                    // 设置服务时长
                    ((OrderViewHolder) viewHolder).serviceTimeView.setText("服务时长:" + serviceQty + "小时");
                } else if (type.equals("142")) {
                    ((OrderViewHolder) viewHolder).serviceTimeLayout.setVisibility(View.GONE);
                    ((OrderViewHolder) viewHolder).orderNoView.setText(orderNo);
                    ((OrderViewHolder) viewHolder).moneyView.setText("¥" + amount);
                    ((OrderViewHolder) viewHolder).cateNameView.setText(cateName);
                    ((OrderViewHolder) viewHolder).startAddressView.setText(startAddress);
                    ((OrderViewHolder) viewHolder).endAddressView.setText(endAddress);
                }

                // This is a separate if, not part of the chain above. Only type 144 writes the
                // create time and the contact lines, so for other types those views are cleared.
                if (type.equals("144")) {
                    ((OrderViewHolder) viewHolder).serviceTimeLayout.setVisibility(View.GONE);
                    ((OrderViewHolder) viewHolder).createTimeView.setText(""+createTime);
                    ((OrderViewHolder) viewHolder).orderNoView.setText(orderNo);
                    ((OrderViewHolder) viewHolder).moneyView.setText("¥" + amount);
                    ((OrderViewHolder) viewHolder).cateNameView.setText(cateName);

                    ((OrderViewHolder) viewHolder).startAddressView.setText(startAddress);
                    ((OrderViewHolder) viewHolder).endAddressView.setText(endAddress);
                    ((OrderViewHolder) viewHolder).startNameView.setText(startLinkman+"  "+startMobile);
                    ((OrderViewHolder) viewHolder).endNameView.setText(endLinkman+"  "+endMobile);
                } else {
                    ((OrderViewHolder) viewHolder).createTimeView.setText("");
                    ((OrderViewHolder) viewHolder).startNameView.setText("");
                    ((OrderViewHolder) viewHolder).endNameView.setText("");
                }



                // 订单详情
                ((OrderViewHolder) viewHolder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // itemClickListener must be set before rows are tapped. Note the argument
                        // order here is cardId then type, while onPay takes type then cardId.
                        itemClickListener.onItemClick(position, orderNo, cardId, type);
                    }
                });

                // 支付
                ((OrderViewHolder) viewHolder).payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the amount as the same string that was shown after "¥", captured
                        // at bind time.
                        payListener.onPay(position, orderNo, type, cardId, amount);
                    }
                });

                // 删除
                ((OrderViewHolder) viewHolder).deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is the bind-time one, so after a delete the list must be
                        // rebound before other rows report correct positions.
                        deleteListener.onDelete(position, orderNo, type);
                    }
                });

            } catch (Exception e) {
                // Any failure in binding, for example a null map or a failed cast, is only logged.
                // The row may then keep old text and old click handlers.
                AppUtils.LogUtils.log(""+e.getMessage());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            v = LayoutInflater.from(context).inflate(R.layout.item_trucks_order_ready_pay, parent, false);
            viewHolder = new OrderViewHolder(v);
        } else if (viewType == 1) {
            v = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            // Saves the footer views in fields for later use by setFootVisible and setFootText.
            // The footer starts hidden, with its progress bar showing.
            footView = v;
            footView.setVisibility(View.GONE);
            progressBar = (ProgressBar) footView.findViewById(R.id.progressBar);
            footTextView = (TextView) footView.findViewById(R.id.tv_item_foot_content);
            progressBar.setVisibility(View.VISIBLE);
            viewHolder = new FootViewHolder(v);
        } else {
            viewHolder = null;
        }

        return viewHolder;
    }

    /**
     * Gives the footer a distinct holder class so onBindViewHolder can tell it apart. Its
     * inherited lookups run against item_foot, which has a different layout from the order row.
     */
    private class FootViewHolder extends OrderViewHolder {

        public FootViewHolder(View v) {
            super(v);
        }
    }

    private class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView orderNoView;
        private TextView moneyView;
        private TextView cateNameView;
        private TextView startAddressView;
        private TextView endAddressView;
        private RelativeLayout serviceTimeLayout;
        private TextView serviceTimeView;
        private Button payButton;
        private Button deleteButton;
        private LinearLayout itemLayout;

        private TextView startNameView;
        private TextView endNameView;
        /**
         * tv_order_create_time is only filled for type 144 and is cleared to "" for every other
         * type.
         */
        private TextView createTimeView;

        public OrderViewHolder(View v) {
            super(v);

            orderNoView = (TextView) v.findViewById(R.id.tv_order_no);
            cateNameView = (TextView) v.findViewById(R.id.tv_catename);
            startAddressView = (TextView) v.findViewById(R.id.tv_start_address);
            endAddressView = (TextView) v.findViewById(R.id.tv_end_address);
            moneyView = (TextView) v.findViewById(R.id.tv_order_money);
            serviceTimeLayout = (RelativeLayout) v.findViewById(R.id.rl_service_time);
            serviceTimeView = (TextView) v.findViewById(R.id.tv_service_time);
            payButton = (Button) v.findViewById(R.id.btn_pay);
            deleteButton = (Button) v.findViewById(R.id.btn_del);
            itemLayout = (LinearLayout) v.findViewById(R.id.ll_item);

            startNameView = (TextView) v.findViewById(R.id.tv_start_name);
            endNameView   = (TextView) v.findViewById(R.id.tv_end_name);
            createTimeView   = (TextView) v.findViewById(R.id.tv_order_create_time);
        }
    }

    /**
     * 上拉加载更多
     */
    private View footView;
    private TextView footTextView;
    private ProgressBar progressBar;

    /**
     * Does nothing before the footer holder exists, which requires at least one order in the list.
     */
    public void setFootVisible(boolean visible) {
        if (footView != null) {
            footView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Requires the footer to have been created first, since progressBar and footTextView are only
     * set in onCreateViewHolder. After this call the progress bar stays hidden.
     */
    public void setFootText(String text) {
        progressBar.setVisibility(View.GONE);
        footTextView.setText(text);
    }

    /**
     * Must be set before a pay button is tapped, because the handler calls it directly.
     */
    private OnOrderPayListener payListener;
    public void setPayListener(OnOrderPayListener payListener) {
        this.payListener = payListener;
    }
    public interface OnOrderPayListener {
        void onPay(int position, String orderNo, String type, String cardId,String amount);
    }

    /**
     * Must be set before a delete button is tapped, because the handler calls it directly.
     */
    private OnOrderDeleteListener deleteListener;
    public void setDeleteListener(OnOrderDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
    public interface OnOrderDeleteListener {
        void onDelete(int position, String orderNo, String type);
    }

    private OnOrderItemClickListener itemClickListener;
    public void setItemClickListener(OnOrderItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public interface OnOrderItemClickListener {
        void onItemClick(int position, String orderNo, String cardId , String type);
    }

    /**
     * Calls closeCurrent before clearSwipeLayout on the shared SwipeLayoutManager instance. That
     * state lives outside this adapter and is not tied to its order list.
     */
    public void clearCache() {
        SwipeLayoutManager.getInstance().closeCurrent();
        SwipeLayoutManager.getInstance().clearSwipeLayout();
    }
}
