/*
 * Shows unpaid orders, each held as a string-keyed map, in a RecyclerView with one trailing footer
 * row. Each row's layout and texts are chosen by the map's type value. Its pay, delete and row
 * taps pass the order number, type and card id captured at bind time to listeners the host
 * registers. Footer views are stored in fields when the footer holder is inflated, and
 * clearImageCache acts on the shared SwipeLayoutManager.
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
import com.dalvera.user.utils.AppUtils.LogUtils;
import com.dalvera.user.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class OrderReadyPayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference. Each map is read for order_no, cate_name, amount_payable, start_address,
     * end_address, type, card_id, content and service_qty.
     */
    private List<Map<String, Object>> orders;
    /**
     * Null until RecyclerView creates the footer holder, and setFootText uses them without checks.
     */
    private View footView;
    private TextView footContent;
    private ProgressBar footProgressBar;

    /**
     * Each must be set before its matching tap, because the click handlers call them directly.
     */
    private OnPayClickListener payListener;
    private OnDeleteClickListener deleteListener;
    private OnItemClickListener itemListener;

    public OrderReadyPayAdapter(Context context, List<Map<String, Object>> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows, not even a footer. n orders give n + 1 rows, the last one
        // being the footer.
        return orders.size() == 0 ? 0 : orders.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 2 orders getItemCount is 3, so position 2 is the footer.
        if (position + 1 == getItemCount()) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // item页面
            View view = LayoutInflater.from(context).inflate(R.layout.item_order_ready_pay, parent, false);
            return new ReadyPayViewHolder(view);
        } else if (viewType == 1) {
            // Stores the footer's views for the footer setters. The footer starts hidden with its
            // progress bar visible.
            this.footView = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            this.footView.setVisibility(View.GONE);
            this.footProgressBar = (ProgressBar) footView.findViewById(R.id.progressBar);
            this.footContent = (TextView) footView.findViewById(R.id.tv_item_foot_content);
            this.footProgressBar.setVisibility(View.VISIBLE); // 显示进度条
            // 底部页面
            return new ReadyPayFooterViewHolder(footView);
        }
        // Not reached, because getItemViewType only returns 0 or 1.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ReadyPayViewHolder) {
            // Any exception while binding is only logged and leaves the row partly bound. The
            // click handlers run later, outside this try.
            try {
                holder.itemView.setTag(position);
                Map<String, Object> map = orders.get(position);
                // Concatenating with "" turns a missing key or null value into the text null
                // instead of throwing.
                final String orderNo = "" + map.get("order_no");
                final String cateName = "" + map.get("cate_name");
                final String amountPayable = "" + map.get("amount_payable");
                final String startAddress = "" + map.get("start_address");
                final String endAddress = "" + map.get("end_address");
                final String type = "" + map.get("type");
                final String cardId = "" + map.get("card_id");
                final String content = "" + map.get("content");
                // service_qty is used only in the service-time line for type 137.
                final String serviceTime = "" + map.get("service_qty");

                // Types 135, 136, 141, 142 and 146 fill the row the same way, with start and end
                // addresses. Type 137 shows the service-time row, hides underLayout and puts
                // service content where the end address goes. Any other type leaves the texts from
                // the view's previous binding.
                if(type.equals("135")){
                    ((ReadyPayViewHolder) holder).serviceTimeLayout.setVisibility(View.GONE);
                    ((ReadyPayViewHolder) holder).underLayout.setVisibility(View.VISIBLE);
                    ((ReadyPayViewHolder) holder).orderNoView.setText(orderNo);
                    ((ReadyPayViewHolder) holder).orderMoneyView.setText("¥" + amountPayable);
                    ((ReadyPayViewHolder) holder).cateNameView.setText(cateName);
                    ((ReadyPayViewHolder) holder).startAddressView.setText(startAddress);
                    ((ReadyPayViewHolder) holder).endAddressView.setText(endAddress);
                } else if(type.equals("136")){
                    ((ReadyPayViewHolder) holder).serviceTimeLayout.setVisibility(View.GONE);
                    ((ReadyPayViewHolder) holder).underLayout.setVisibility(View.VISIBLE);
                    ((ReadyPayViewHolder) holder).orderNoView.setText(orderNo);
                    ((ReadyPayViewHolder) holder).orderMoneyView.setText("¥" + amountPayable);
                    ((ReadyPayViewHolder) holder).cateNameView.setText(cateName);
                    ((ReadyPayViewHolder) holder).startAddressView.setText(startAddress);
                    ((ReadyPayViewHolder) holder).endAddressView.setText(endAddress);
                } else if(type.equals("137")){
                    ((ReadyPayViewHolder) holder).serviceTimeLayout.setVisibility(View.VISIBLE);
                    ((ReadyPayViewHolder) holder).underLayout.setVisibility(View.GONE);
                    ((ReadyPayViewHolder) holder).orderNoView.setText(orderNo);
                    ((ReadyPayViewHolder) holder).orderMoneyView.setText("¥" + amountPayable);
                    ((ReadyPayViewHolder) holder).cateNameView.setText(cateName);
                    ((ReadyPayViewHolder) holder).startAddressView.setText("服务地址:" + startAddress);
                    String trimmed = StringUtils.keepFirstTwoHashParts(content);
                    ((ReadyPayViewHolder) holder).endAddressView.setText("服务内容:"+ trimmed);
                    ((ReadyPayViewHolder) holder).serviceTimeView.setText("服务时长:" + serviceTime + "小时");
                }else if(type.equals("142")){
                    ((ReadyPayViewHolder) holder).serviceTimeLayout.setVisibility(View.GONE);
                    ((ReadyPayViewHolder) holder).underLayout.setVisibility(View.VISIBLE);
                    ((ReadyPayViewHolder) holder).orderNoView.setText(orderNo);
                    ((ReadyPayViewHolder) holder).orderMoneyView.setText("¥" + amountPayable);
                    ((ReadyPayViewHolder) holder).cateNameView.setText(cateName);
                    ((ReadyPayViewHolder) holder).startAddressView.setText(startAddress);
                    ((ReadyPayViewHolder) holder).endAddressView.setText(endAddress);
                } else if(type.equals("141")){
                    ((ReadyPayViewHolder) holder).serviceTimeLayout.setVisibility(View.GONE);
                    ((ReadyPayViewHolder) holder).underLayout.setVisibility(View.VISIBLE);
                    ((ReadyPayViewHolder) holder).orderNoView.setText(orderNo);
                    ((ReadyPayViewHolder) holder).orderMoneyView.setText("¥" + amountPayable);
                    ((ReadyPayViewHolder) holder).cateNameView.setText(cateName);
                    ((ReadyPayViewHolder) holder).startAddressView.setText(startAddress);
                    ((ReadyPayViewHolder) holder).endAddressView.setText(endAddress);
                }else if(type.equals("146")){
                    ((ReadyPayViewHolder) holder).serviceTimeLayout.setVisibility(View.GONE);
                    ((ReadyPayViewHolder) holder).underLayout.setVisibility(View.VISIBLE);
                    ((ReadyPayViewHolder) holder).orderNoView.setText(orderNo);
                    ((ReadyPayViewHolder) holder).orderMoneyView.setText("¥" + amountPayable);
                    ((ReadyPayViewHolder) holder).cateNameView.setText(cateName);
                    ((ReadyPayViewHolder) holder).startAddressView.setText(startAddress);
                    ((ReadyPayViewHolder) holder).endAddressView.setText(endAddress);
                }

                ((ReadyPayViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured strings are passed rather than the live map, so callbacks
                        // see the values from bind time.
                        itemListener.onItemClick(position, orderNo, cardId, type);
                    }
                });

                ((ReadyPayViewHolder) holder).payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // payAmount is the amount_payable text, so a missing key arrives as
                        // "null".
                        payListener.onPayClick(position, orderNo, type, cardId, amountPayable);
                    }
                });

                ((ReadyPayViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteListener.onDeleteClick(position, orderNo, type);
                    }
                });
            } catch (Exception e) {
                // Only the exception message is logged, not its stack trace.
                LogUtils.log("" + e.getMessage());
            }
        }
    }

    /**
     * Finds each row view once. serviceTimeLayout and underLayout are the two sections that type
     * switches between.
     */
    private class ReadyPayViewHolder extends RecyclerView.ViewHolder {
        private TextView orderNoView;
        private TextView cateNameView;
        private TextView startAddressView;
        private TextView endAddressView;
        private TextView orderMoneyView;
        private RelativeLayout serviceTimeLayout;
        private TextView serviceTimeView;
        private Button payButton;
        private Button deleteButton;
        private RelativeLayout underLayout;
        private LinearLayout itemLayout;

        public ReadyPayViewHolder(View itemView) {
            super(itemView);
            orderNoView = (TextView) itemView.findViewById(R.id.tv_order_no);
            cateNameView = (TextView) itemView.findViewById(R.id.tv_catename);
            startAddressView = (TextView) itemView.findViewById(R.id.tv_start_address);
            endAddressView = (TextView) itemView.findViewById(R.id.tv_end_address);
            orderMoneyView = (TextView) itemView.findViewById(R.id.tv_order_money);
            serviceTimeLayout = itemView.findViewById(R.id.rl_service_time);
            serviceTimeView = itemView.findViewById(R.id.tv_service_time);
            payButton = (Button) itemView.findViewById(R.id.btn_pay);
            deleteButton = (Button) itemView.findViewById(R.id.btn_del);
            underLayout = itemView.findViewById(R.id.rl_under);
            itemLayout = itemView.findViewById(R.id.ll_item);
        }
    }

    /**
     * Only wraps the footer view, which binding skips.
     */
    private class ReadyPayFooterViewHolder extends RecyclerView.ViewHolder {
        public ReadyPayFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 点击事件回调
     */
    public interface OnPayClickListener {
        /**
         * The argument order differs from OnItemClickListener, which passes cardId before type.
         */
        public void onPayClick(int position, String orderNo, String type, String cardId, String payAmount);
    }

    public interface OnDeleteClickListener {
        public void onDeleteClick(int position, String orderNo, String type);
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, String orderNo, String cardId, String type);
    }

    public void setPayListener(OnPayClickListener listener) {
        this.payListener = listener;
    }

    public void setDeleteListener(OnDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    public void setItemListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }


    /**
     * 设置脚布局是否显示
     *
     * @param visible
     */
    public void setFootVisible(boolean visible) {
        // Does nothing before the footer exists, and the requested visibility is not kept for
        // later.
        if (this.footView != null) {
            footView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置脚步局加载文字
     *
     * @param text
     */
    public void setFootText(String text) {
        // Unlike setFootVisible, this needs the footer to have been created first, because the
        // fields are used directly.
        this.footProgressBar.setVisibility(View.GONE); // 隐藏进度条
        this.footContent.setText(text);
    }

    /**
     * 关闭并清除侧滑布局
     */
    public void clearImageCache() {
        // Works on the shared SwipeLayoutManager singleton: it first closes the currently open
        // swipe layout, then clears the layouts it tracks.
        SwipeLayoutManager.getInstance().closeCurrent();
        SwipeLayoutManager.getInstance().clearSwipeLayout();
    }
}
