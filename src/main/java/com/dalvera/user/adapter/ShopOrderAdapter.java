/*
 * Shows the shops of an order, with one footer row appended after them whenever the list is
 * non-empty. Shop rows show photo, order time, distance, name and a status label that also dials
 * the shop when tapped. The footer shows the order total and picked-up count, and either the tip
 * section or the message view depending on a flag. These footer values come from setShopInfo,
 * which must be called before the footer binds. The bound footer holder is remembered so
 * resetFooterTip can change it without a rebind. Taps on calls, tip and create-order go to the
 * ShopActionListener.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.BizShopBean;
import com.dalvera.user.customizeview.CircleImageView;
import com.dalvera.user.utils.ImageLoaderUtils;

import java.util.List;

public class ShopOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Filled by setShopInfo and shown in the footer text.
     */
    public String totalOrders;//当前所有已选店铺的总计
    private Context context;
    private List<BizShopBean> shops;
    private String pickedOrders;//已取货店数
    private String tipFlag;//小费判断
    /**
     * The most recently bound footer holder, or null before the footer has been bound.
     */
    private FooterViewHolder footerHolder;
    private View footerView;
    private ShopActionListener actionListener;//拨打电话，设置小费，创建订单的监听回调

    public ShopOrderAdapter(Context context, List<BizShopBean> shops){
        this.context= context;
        this.shops =shops;
    }

    @Override
    public int getItemCount() {
        // Three shops give 4 rows, the last being the footer. An empty list gives 0 rows, so no
        // footer is shown.
        int itemCount = shops.size()==0?0:shops.size()+1;
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int itemType = 0;
        // Only the last position is the footer. With three shops, position 3 gets type 1 and
        // positions 0 to 2 get type 0.
        if (position + 1 ==getItemCount()){//索引加一
            itemType = 1;
         }
        return itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ShopViewHolder){
            // Shop rows come before the footer, so the position is also the list index.
            final BizShopBean shop = shops.get(position);//当前店铺
            String head = shop.provider_photo;
            ShopViewHolder shopHolder= (ShopViewHolder) holder;
            // The tag holds the photo URL last loaded into this view, so a recycled holder showing
            // the same shop skips reloading. provider_photo must be non-null, because equals is
            // called on it.
            if (!head.equals(shopHolder.headView.getTag())) {//tag设置图片地址,相同就显示相同图片
                ImageLoaderUtils.displayImageWithPlaceholder(shop.provider_photo, shopHolder.headView,
                        context, R.drawable.matching_xiaobang_photo);
                shopHolder.headView.setTag(shop.provider_photo);
            }
            shopHolder.orderTimeView.setText(shop.create_time);
            shopHolder.distanceView.setText(shop.starting_distance_label);
            shopHolder.shopNameView.setText(shop.provider_name);
            String tmpStatus = shop.tmp_status;
            // Codes 2 and 3 get their own labels, and 4 and 5 share one. Any other code leaves the
            // label text unchanged. tmp_status must be non-null.
            if (tmpStatus.equals("2")){
                shopHolder.callView.setText("待取货");
            }else if (tmpStatus.equals("3")){
                shopHolder.callView.setText("配送中");
            }else if (tmpStatus.equals("4")){
                shopHolder.callView.setText("已取消");
            }else if (tmpStatus.equals("5")){
                shopHolder.callView.setText("已取消");
            }

            // The status label doubles as the call button. setActionListener must be called before
            // a tap, because no null check is made.
            shopHolder.callView.setOnClickListener(new View.OnClickListener() {//拨打商店电话
                @Override
                public void onClick(View v) {
                actionListener.onCallShop(shop.provider_mobile);
                }
            });

        }else if (holder instanceof FooterViewHolder){
            FooterViewHolder footHolder= (FooterViewHolder) holder;
            // Kept so resetFooterTip can reach the footer later.
            footerHolder = footHolder;
            // With totalOrders "5" this reads "共5单, 已取货", followed by the picked count in its own
            // view.
            footHolder.orderCountView.setText("共"+totalOrders+"单, 已取货");

            footHolder.pickedCountView.setText(pickedOrders);
            // A tipFlag of "1" shows the tip section and hides the message view, and any other
            // value does the opposite. tipFlag must be non-null, so setShopInfo has to run before
            // the footer binds.
            if (tipFlag.equals("1")){
                footHolder.tipLayout.setVisibility(View.VISIBLE);
                footHolder.shopMsgView.setVisibility(View.GONE);
            }else {
                footHolder.tipLayout.setVisibility(View.GONE);
                footHolder.shopMsgView.setVisibility(View.VISIBLE);
            }

            footHolder.shopTipView.setOnClickListener(new View.OnClickListener() {//设置小费
                @Override
                public void onClick(View v) {
                    // Passes the footer's own position, which equals the number of shops.
                    actionListener.onShopTipClick(position);
                }
            });
            footHolder.createOrderView.setOnClickListener(new View.OnClickListener() {//创建订单
                @Override
                public void onClick(View v) {
                    actionListener.onCreateOrder();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Matches getItemViewType, which only returns 0 for shops and 1 for the footer.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_search_shop, parent, false);
            return new ShopViewHolder(view);
        } else if (viewType == 1) {
            footerView = LayoutInflater.from(context).inflate(R.layout.search_footview,parent, false);
            return new FooterViewHolder(footerView);
        }
        return null;
    }

    /**
     * Switches the bound footer to the message view without rebinding. A later rebind sets the
     * footer again from tipFlag, which this method does not change.
     */
    public void resetFooterTip() {
        if (footerHolder != null) {
            footerHolder.tipLayout.setVisibility(View.GONE);
            footerHolder.shopMsgView.setVisibility(View.VISIBLE);
        }
    }

    public class ShopViewHolder extends RecyclerView.ViewHolder{
        public CircleImageView headView;
        public TextView shopNameView;
        public TextView orderTimeView;
        public TextView distanceView;
        public TextView callView;

        public ShopViewHolder(View itemView) {
            super(itemView);

            headView = (CircleImageView) itemView.findViewById(R.id.img_head);
            shopNameView = (TextView) itemView.findViewById(R.id.tv_shopname);
            orderTimeView = (TextView) itemView.findViewById(R.id.tv_order_time);
            distanceView = (TextView) itemView.findViewById(R.id.tv_order_distance);
            callView = (TextView) itemView.findViewById(R.id.tv_call);
        }
    }
    public class FooterViewHolder extends RecyclerView.ViewHolder{

        public TextView  orderCountView;//订单总数
        public TextView  pickedCountView;//订单已取商品的数目
        public TextView shopTipView;//增加小费
        public TextView  createOrderView;//创建订单
        private LinearLayout tipLayout;//小费模块
        public TextView shopMsgView;//填写留言

        public FooterViewHolder(View itemView) {
            super(itemView);
            orderCountView = (TextView) itemView.findViewById(R.id.tv_order_count);
            pickedCountView = (TextView) itemView.findViewById(R.id.tv_getorder_count);
            shopTipView = (TextView) itemView.findViewById(R.id.tv_shop_tip);
            createOrderView = (TextView) itemView.findViewById(R.id.tv_create_order);
            tipLayout = (LinearLayout) itemView.findViewById(R.id.ll_shop_tip);
            shopMsgView = (TextView) itemView.findViewById(R.id.tv_shop_msg);
        }
    }


    public void setActionListener(ShopActionListener actionListener) {
        this.actionListener=actionListener;
    }

    public interface ShopActionListener {
        void onCallShop(String phone);
        void onShopTipClick(int position);
        void onCreateOrder();
    }

    /**
     * Stores the values without notifying, so the footer shows them on its next bind.
     */
    public void setShopInfo(String orderTotal,int pickedShops,String s) {
        totalOrders = orderTotal;
        // Turned into text so the footer's setText gets a String. For example, 2 becomes "2" and
        // is not read as an int resource id.
        pickedOrders = pickedShops+"";
        tipFlag=s;
    }
}
