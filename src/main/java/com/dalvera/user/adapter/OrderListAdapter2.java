/*
 * Renders a list of orders held as key-value maps, followed by one footer row for loading progress
 * or a message. Each order row chooses which fields and layouts to show from its ordertype value.
 * Depending on mode, it then shows a pay or reorder button for four of those types. Clicks on that
 * button and on the row body go to two optional listeners, along with the bound position and mode.
 * The footer's visibility and message are changed through the footer views kept from
 * onCreateViewHolder. resetCustomizeView acts on the shared SwipeLayoutManager.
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
import com.dalvera.user.utils.AppUtils.LogUtils;
import com.dalvera.user.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * mode = 2 待支付
 * mode = 3 :订单完成
 */
public class OrderListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One map per order; onBindViewHolder reads each field by key and turns it into a string.
     */
    private List<Map<String, Object>> orders;
    private Context context;
    /**
     * Assigned when a footer holder is created; null until then.
     */
    private View footView;
    private ProgressBar footProgressBar;
    private TextView footText;
    /**
     * Optional; while null, a pay or reorder tap does nothing.
     */
    private OnOrderButtonClickListener buttonListener;
    /**
     * Optional; while null, a tap on the row body does nothing.
     */
    private OnOrderItemClickListener itemListener;
    /**
     * Fixed at construction; it decides how the button bar is set up and is passed back with every
     * click.
     */
    private  int mode;

    public OrderListAdapter2(Context context, List<Map<String, Object>> orders, int mode) {
        this.context = context;
        this.orders = orders;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows and no footer. With 5 orders there are 6 rows, and position 5
        // is the footer.
        return orders.size() == 0 ? 0 : orders.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is type 1, the footer; with 5 orders, position 5 gives 6, which
        // equals getItemCount().
        int tempPostion = position + 1;
        if (tempPostion == getItemCount()) {
            return 1;
        } else {
            return 0;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // OrderFooterViewHolder extends OrderViewHolder, so the second test is what keeps the
        // footer from being bound as an order.
        if (viewHolder instanceof OrderViewHolder && !(viewHolder instanceof OrderFooterViewHolder)) {
            // Any exception while binding is caught and only its message is logged, so the row
            // keeps whatever its views showed before the failing step.
            try {
                ((OrderViewHolder) viewHolder).itemView.setTag(position);
                Map orderInfo = orders.get(position);
                // Joining with "" turns a missing key or null value into the text "null" instead
                // of throwing, so an absent field shows as "null".
                String orderNo = "" + orderInfo.get("order_no");
                String category = "" + orderInfo.get("catename");
                String money = "" + orderInfo.get("amount_payable");//应付金额amount_payable
                String startAddress = "" + orderInfo.get("start_address");
                String endAddress = "" + orderInfo.get("n_end_address");
                String createTime = "" + orderInfo.get("create_time");
                String orderType = "" + orderInfo.get("ordertype");
                String card_id = "" + orderInfo.get("card_id");
                String galranix_content = "" + orderInfo.get("content");
                String service_qty = "" + orderInfo.get("service_qty");


                // ordertype is compared as a string. 135, 136 and any unlisted value hide
                // serviceTimeLayout, show underLayout, and fill the number, the money with a ¥
                // prefix, the time, the category and both addresses. 137 reverses the two layouts.
                // It labels the start address as the service address, and puts content, after
                // StringUtils.keepFirstTwoHashParts, in the end-address view with service_qty
                // shown in hours. 142 puts n_end_address in the start view and start_address in
                // the end view. Every branch sets both layouts, so a reused row never keeps the
                // previous type's layout.
                if (orderType.equals("135")) {
                    //服务时长隐藏  显示起点终点和金额
                    ((OrderViewHolder) viewHolder).serviceTimeLayout.setVisibility(View.GONE);
                    ((OrderViewHolder) viewHolder).underLayout.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) viewHolder).orderNoText.setText(orderNo);
                    ((OrderViewHolder) viewHolder).moneyText.setText("¥" + money);//应付金额amount_payable
                    ((OrderViewHolder) viewHolder).createTimeText.setText(createTime);
                    ((OrderViewHolder) viewHolder).categoryText.setText(category);
                    ((OrderViewHolder) viewHolder).startAddressText.setText(startAddress);
                    ((OrderViewHolder) viewHolder).endAddressText.setText(endAddress);

                } else if (orderType.equals("136")) {
                    //服务时长隐藏  显示起点终点和金额
                    ((OrderViewHolder) viewHolder).serviceTimeLayout.setVisibility(View.GONE);
                    ((OrderViewHolder) viewHolder).underLayout.setVisibility(View.VISIBLE);

                    ((OrderViewHolder) viewHolder).orderNoText.setText(orderNo);
                    ((OrderViewHolder) viewHolder).moneyText.setText("¥" + money);//应付金额amount_payable
                    ((OrderViewHolder) viewHolder).categoryText.setText(category);
                    ((OrderViewHolder) viewHolder).createTimeText.setText(createTime);
                    ((OrderViewHolder) viewHolder).startAddressText.setText(startAddress);
                    ((OrderViewHolder) viewHolder).endAddressText.setText(endAddress);


                } else if (orderType.equals("137")) {
                    //服务
                    ((OrderViewHolder) viewHolder).serviceTimeLayout.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) viewHolder).underLayout.setVisibility(View.GONE);

                    ((OrderViewHolder) viewHolder).orderNoText.setText(orderNo);
                    ((OrderViewHolder) viewHolder).moneyText.setText("¥" + money);//应付金额amount_payable
                    ((OrderViewHolder) viewHolder).categoryText.setText(category);
                    ((OrderViewHolder) viewHolder).createTimeText.setText(createTime);
                    //服务地址
                    ((OrderViewHolder) viewHolder).startAddressText.setText("服务地址:"+startAddress );
                    //服务内容
                    String content = StringUtils.keepFirstTwoHashParts(galranix_content);
                    ((OrderViewHolder) viewHolder).endAddressText.setText("服务内容:"+content );
                    //服务时间
                    ((OrderViewHolder) viewHolder).serviceTimeText.setText("服务时长:"+service_qty+"小时");

                } else if (orderType.equals("142")) {
                    ((OrderViewHolder) viewHolder).serviceTimeLayout.setVisibility(View.GONE);
                    ((OrderViewHolder) viewHolder).underLayout.setVisibility(View.VISIBLE);

                    ((OrderViewHolder) viewHolder).orderNoText.setText(orderNo);
                    ((OrderViewHolder) viewHolder).moneyText.setText("¥" + money);//应付金额amount_payable
                    ((OrderViewHolder) viewHolder).categoryText.setText(category);
                    ((OrderViewHolder) viewHolder).createTimeText.setText(createTime);

                    ((OrderViewHolder) viewHolder).startAddressText.setText(endAddress);
                    ((OrderViewHolder) viewHolder).endAddressText.setText(startAddress);


                } else {
                    //通配
                    ((OrderViewHolder) viewHolder).serviceTimeLayout.setVisibility(View.GONE);
                    ((OrderViewHolder) viewHolder).underLayout.setVisibility(View.VISIBLE);

                    ((OrderViewHolder) viewHolder).orderNoText.setText(orderNo);
                    ((OrderViewHolder) viewHolder).moneyText.setText("¥" + money);//应付金额amount_payable
                    ((OrderViewHolder) viewHolder).createTimeText.setText(createTime);
                    ((OrderViewHolder) viewHolder).categoryText.setText(category);
                    ((OrderViewHolder) viewHolder).startAddressText.setText(startAddress);
                    ((OrderViewHolder) viewHolder).endAddressText.setText(endAddress);
                }


                // In mode 2, only these four types get the button bar, with delete hidden and the
                // pay button's text and style left as the layout gives them; other types hide the
                // bar.
                if (mode == 2) {
                    //只有135~142这几种订单类型显示按钮
                    if (orderType.equals("135") || orderType.equals("136") || orderType.equals("137") || orderType.equals("142")) {
                        ((OrderViewHolder) viewHolder).buttonBar.setVisibility(View.VISIBLE);
                        ((OrderViewHolder) viewHolder).deleteButton.setVisibility(View.GONE);
                        ((OrderViewHolder) viewHolder).payButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // position is the one captured at this bind; passing mode along
                                // lets one callback tell a pay tap from a reorder tap.
                                if (buttonListener != null) {
                                    buttonListener.onButtonClick(position, mode);
                                }
                            }
                        });
                    } else {
                        ((OrderViewHolder) viewHolder).buttonBar.setVisibility(View.GONE);
                    }


                } else if (mode == 3) {
                    // Mode 3 shows the bar for the same four types but relabels the pay button as
                    // reorder and restyles it on each bind. For any mode other than 2 or 3, the
                    // bar's visibility is not set here.
                    if (orderType.equals("135") || orderType.equals("136") || orderType.equals("137") || orderType.equals("142")) {
                        ((OrderViewHolder) viewHolder).buttonBar.setVisibility(View.VISIBLE);
                        ((OrderViewHolder) viewHolder).deleteButton.setVisibility(View.GONE);
                        //重新下单 变为橙色样式
                        ((OrderViewHolder) viewHolder).payButton.setText("重新下单");
                        ((OrderViewHolder) viewHolder).payButton.setBackgroundResource(R.drawable.btn_orange_stroke);
                        //设置支付文字字体颜色
                        ((OrderViewHolder) viewHolder).payButton.setTextColor(Color.parseColor("#FFFFFF"));
                        ((OrderViewHolder) viewHolder).payButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (buttonListener != null) {
                                    buttonListener.onButtonClick(position, mode);
                                }
                            }
                        });
                    } else {
                        ((OrderViewHolder) viewHolder).buttonBar.setVisibility(View.GONE);
                    }

                }

                ((OrderViewHolder) viewHolder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads itemListener at tap time, so a listener set after binding still
                        // receives row taps.
                        if (itemListener != null) {
                            itemListener.onItemClick(position, mode);

                        }
                    }
                });
            } catch (Exception e) {
                // The exception is not rethrown, so a bad map affects only this row.
                LogUtils.log("" + e.getMessage());
            }
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 builds an order row. Type 1 builds the footer, whose holder runs the order-row
        // view lookups against the footer layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_order_user, parent, false);
            return new OrderViewHolder(view);
        } else if (viewType == 1) {
            footView = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            // GONE keeps the footer from taking space until setFootVisibility(true) is called.
            footView.setVisibility(View.GONE);//后续需要时显示
            footProgressBar = (ProgressBar) footView.findViewById(R.id.progressBar);
            footText = (TextView) footView.findViewById(R.id.tv_item_foot_content);
            //默认显示progressbar
            footProgressBar.setVisibility(View.VISIBLE);

            return new OrderFooterViewHolder(footView);
        }
        // getItemViewType only returns 0 or 1, so this line is not reached.
        return null;
    }

    /**
     * Views of one order row; onBindViewHolder shows serviceTimeLayout and underLayout one at a
     * time, chosen by order type.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView categoryText;
        private TextView startAddressText;
        private TextView endAddressText;
        private TextView moneyText;
        private LinearLayout itemLayout;
        private RelativeLayout buttonBar;
        private Button payButton;
        private Button deleteButton;
        private TextView orderNoText;
        private TextView createTimeText;
        private RelativeLayout underLayout;
        //服务
        private RelativeLayout serviceTimeLayout;
        private TextView serviceTimeText;


        public OrderViewHolder(View itemView) {
            super(itemView);
            categoryText = (TextView) itemView.findViewById(R.id.tv_catename);
            moneyText = (TextView) itemView.findViewById(R.id.tv_order_money);
            buttonBar = (RelativeLayout) itemView.findViewById(R.id.rl_btn);
            //「去付款」「重新下单」
            payButton = (Button) itemView.findViewById(R.id.btn_pay);
            //删除按钮
            deleteButton = (Button) itemView.findViewById(R.id.btn_del);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            orderNoText = (TextView) itemView.findViewById(R.id.tv_order_no);
            createTimeText = (TextView) itemView.findViewById(R.id.tv_order_create_time);
            //起点和终点
            startAddressText = (TextView) itemView.findViewById(R.id.tv_start_address);
            endAddressText = (TextView) itemView.findViewById(R.id.tv_end_address);
            //服务时长
            serviceTimeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_service_time);
            //底部
            underLayout = (RelativeLayout) itemView.findViewById(R.id.rl_under);
            serviceTimeText = (TextView) itemView.findViewById(R.id.tv_service_time);
        }

    }

    /**
     * Footer row type. Being an OrderViewHolder, it looks up the order-row ids in the footer
     * layout, and onBindViewHolder skips it by type.
     */
    private class OrderFooterViewHolder extends OrderViewHolder {
        public OrderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The handlers read this field at tap time, so it can be set or replaced after rows are bound;
     * null turns button taps into no-ops.
     */
    public void setButtonListener(OnOrderButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * 设置item的点击事件
     */
    public void setItemListener(OnOrderItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * position is the row's position at its latest bind; mode is the adapter's fixed mode.
     */
    public interface OnOrderItemClickListener {
        void onItemClick(int position, int mode);
    }

    public interface OnOrderButtonClickListener {
        void onButtonClick(int position, int mode);
    }

    /**
     * Has no effect until a footer has been created, for example while the list is empty.
     */
    public void setFootVisibility(boolean show) {
        if (footView != null) {
            footView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Call only after a footer holder exists, since footProgressBar and footText are assigned only
     * in onCreateViewHolder. The progress bar stays hidden until a new footer holder is created.
     */
    public void setFootMessage(String message) {
        footProgressBar.setVisibility(View.GONE);
        footText.setText(message);

    }

    /**
     * Acts on the shared SwipeLayoutManager instance rather than on any state held by this
     * adapter.
     */
    public void resetCustomizeView() {
        SwipeLayoutManager.getInstance().closeCurrent();
        SwipeLayoutManager.getInstance().clearSwipeLayout();
    }
}
