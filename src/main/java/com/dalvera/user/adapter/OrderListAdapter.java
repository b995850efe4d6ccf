/*
 * Shows orders in a RecyclerView, with one footer row after them for loading and status messages.
 * onCreateViewHolder builds either an order row or the footer, and keeps the footer's views in
 * fields so that showFootLoading, showFootMessage and setFootVisible can change it later.
 * onBindViewHolder fills order rows. cate_id picks one of two layouts. The type given to the
 * constructor, the order status code and which of end address and mobile are set then pick the
 * picture, the amount, extra rows and the action button. Taps on the row and its button go to the
 * item, confirm and reorder listeners with the bound position, and a tap on the picture opens a
 * photo viewer.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.activity.PhotoViewActivity;
import com.dalvera.user.bean.GalraNixReadyOrderListBean;
import com.dalvera.user.utils.ImageLoaderUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept, not copied; item count, view types and binding all read it.
     */
    private List<GalraNixReadyOrderListBean> orders = new ArrayList<>();
    /**
     * Stays null until the footer row is created in onCreateViewHolder; the footer methods check
     * for that.
     */
    private View footView;
    private TextView footText;
    private ProgressBar footProgress;
    /**
     * cateId, createTime and orderStatusCode are overwritten on every bind, so they hold only the
     * row currently being bound.
     */
    private String cateId = "";
    private String createTime;
    private String orderStatusCode = "";
    private Context context;

    /**
     * Fixed for the adapter's life. Only 0 to 3 are handled in the photo layout and only 2 and 3
     * in the cate_id "136" layout; any other value falls through to the last branch.
     */
    private int type;

    private ItemClickListener itemClickListener;
    private ReorderListener reorderListener;
    private ConfirmListener confirmListener;


    public OrderListAdapter(Context context, List<GalraNixReadyOrderListBean> list,int type) {
        this.context = context;
        this.orders = list;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        // The footer row is added only when there are orders. For example, 5 orders give 6 rows
        // and no orders give 0.
        return orders.size()==0 ? 0 : orders.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is the footer. With 5 orders, getItemCount is 6, so position 5 gets type 1
        // and positions 0 to 4 get type 0.
        if(position+1==getItemCount()){//底部提示布局
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The footer row is not bound here; its contents are changed only through the foot
        // methods.
        if(holder instanceof OrderViewHolder){
            // The row's root view carries its adapter position as its tag.
            holder.itemView.setTag(position);
            final GalraNixReadyOrderListBean item = orders.get(position);
            cateId = item.cate_id;
            createTime = item.create_time;
            // create_time must be Unix seconds as text. Anything that does not parse as a long,
            // including null, throws NumberFormatException.
            createTime = formatTime(Long.parseLong(createTime));

            orderStatusCode = item.order_status_code;
            Log.e("MajorOrderAdapter" , "order_status_code: " + orderStatusCode);

            // cate_id "136" uses the galranix layout; any other value uses the photo/one-key
            // layout. cate_id must not be null.
            if(cateId.equals("136")){
                ((OrderViewHolder) holder).photoOnekeyLayout.setVisibility(View.GONE);
                ((OrderViewHolder) holder).galranixLayout.setVisibility(View.VISIBLE);
                ((OrderViewHolder) holder).addrOnekeyLayout.setVisibility(View.GONE);

                ((OrderViewHolder) holder).createTimeText.setText(createTime);
                ((OrderViewHolder) holder).orderEndText.setText(item.end_address);
                ((OrderViewHolder) holder).orderNoText.setText(item.order_no);
                ((OrderViewHolder) holder).receiverNameText.setText(item.end_linkman+"\n"+item.end_mobile);
                ((OrderViewHolder) holder).receiveTimeText.setText(item.order_time_desc);
                ((OrderViewHolder) holder).moneyText.setText("¥"+item.amount_payable);

                // With type 2 the row gets a confirm button. confirmListener must be set before
                // the first tap, because it is called without a null check.
                if(type==2){
                    ((OrderViewHolder) holder).buttonBar.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).payButton.setText("确认完成");
                    ((OrderViewHolder) holder).payButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmListener.confirm(position);
                        }
                    });
                }else if(type==3){
                    ((OrderViewHolder) holder).galranixStatusText.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).galranixStatusText.setText(item.order_status_desc);

                    ((OrderViewHolder) holder).addrOnekeyLayout.setVisibility(View.GONE);
                    ((OrderViewHolder) holder).buttonBar.setVisibility(View.VISIBLE);
                    // Status "3" and every other status get different button text, but both call
                    // reorderListener, which must be set before a tap.
                    if(item.order_status_code.equals("3")){
                        ((OrderViewHolder) holder).payButton.setText("重新下单");
                    }else{
                        ((OrderViewHolder) holder).payButton.setText("再来一单");
                    }
                    ((OrderViewHolder) holder).payButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reorderListener.reorder(position);
                        }
                    });
                }else{
                    ((OrderViewHolder) holder).buttonBar.setVisibility(View.GONE);
                }

                ((OrderViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // itemClickListener is called without a null check, so it must be set
                        // before rows can be tapped.
                        itemClickListener.onItemClick(position);
                    }
                });
            }else{
                ((OrderViewHolder) holder).buttonBar.setVisibility(View.GONE);

                ((OrderViewHolder) holder).photoOnekeyLayout.setVisibility(View.VISIBLE);
                ((OrderViewHolder) holder).galranixLayout.setVisibility(View.GONE);

                ((OrderViewHolder) holder).contentText.setText(item.errand_content);
                ((OrderViewHolder) holder).orderNoText.setText(item.order_no);
                ((OrderViewHolder) holder).createTimeText.setText(createTime);
                ((OrderViewHolder) holder).timeText.setText(item.order_time_desc);
                ((OrderViewHolder) holder).displayTagText.setVisibility(View.VISIBLE);
                ((OrderViewHolder) holder).orderStatusText.setText(item.order_status_desc);
                // A JSON error only leaves the picture url empty; the rest of this block still runs.
                    // order_create_img is expected to be a JSON array whose first element is an
                    // object with a "url" field.
                    if(!TextUtils.isEmpty(item.order_create_img)){
                        ((OrderViewHolder) holder).photoImage.setVisibility(View.VISIBLE);

                        String parsedUrl = "";
                        try {
                            JSONArray jsonArray = new JSONArray(item.order_create_img);
                            // The first element is parsed again from its string form. An empty
                            // array makes get(0) throw JSONException, which is caught below;
                            // optString gives "" when there is no "url" key.
                            JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());
                            parsedUrl = jsonObject.optString("url");
                        } catch (JSONException e) {
                            // Parse errors are only printed; the picture url stays empty.
                            e.printStackTrace();
                        }
                        // A final copy is needed because parsedUrl is reassigned and so cannot be
                        // captured by the click handler.
                        final String url = parsedUrl;

                        ImageLoaderUtils.displayImageWithPlaceholder("", ((OrderViewHolder) holder).photoImage, context, R.drawable.checkbox_null);
                        ((OrderViewHolder) holder).photoImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The viewer gets a one-picture list and is told to open at index
                                // 0.
                                ArrayList<String> pictureList = new ArrayList<>();
                                pictureList.clear();
                                pictureList.add(url);
                                Intent mintent = new Intent(context, PhotoViewActivity.class);
                                mintent.putExtra("pictureList", pictureList);
                                mintent.putExtra("position", 0);
                                context.startActivity(mintent);
                            }
                        });

                        // From here the constructor's type picks the picture, money line, address
                        // line and button shown for a row that has a photo.
                        if (type == 0) {
                            ((OrderViewHolder) holder).photoImage.setImageResource(R.drawable.blank_pic);
                        } else if (type == 1) {
                            // For type 1, status "2" shows the blank picture and status "5" picks
                            // a picture from the contact fields; other statuses set no picture
                            // here.
                            if (orderStatusCode.equals("2")) {
                                ((OrderViewHolder) holder).photoImage.setImageResource(R.drawable.blank_pic);
                            } else if (orderStatusCode.equals("5")) {
                                // Picks by which contact fields are empty. For example, an empty
                                // address with a mobile set gives the phone picture, and both set
                                // gives the gps-and-phone picture. end_address and end_mobile must
                                // not be null, because equals is called on them.
                                if (item.end_address.equals("") &&
                                        item.end_mobile.equals("")) {
                                    ((OrderViewHolder) holder).photoImage.setImageResource(R.drawable.blank_pic);
                                } else if (item.end_address.equals("") &&
                                        !item.end_mobile.equals("")) {
                                    ((OrderViewHolder) holder).photoImage.setImageResource(R.drawable.defuilt_phone_pic);
                                } else if (!item.end_address.equals("") &&
                                        item.end_mobile.equals("")) {
                                    ((OrderViewHolder) holder).photoImage.setImageResource(R.drawable.defuilt_gps_pic);
                                } else if (!item.end_address.equals("") &&
                                        !item.end_mobile.equals("")) {
                                    ((OrderViewHolder) holder).photoImage.setImageResource(R.drawable.defuilt_gps_phone_pic);
                                }
                            }
                        } else if (type == 2) {
                            // Type 2 sets a picture only when an address is present. It shows
                            // order_amount and a confirm button, while type 3 shows
                            // amount_payable.
                            if (!item.end_address.equals("") &&
                                    item.end_mobile.equals("")) {
                                ((OrderViewHolder) holder).photoImage.setImageResource(R.drawable.defuilt_gps_pic);
                            } else if (!item.end_address.equals("") &&
                                    !item.end_mobile.equals("")) {
                                ((OrderViewHolder) holder).photoImage.setImageResource(R.drawable.defuilt_gps_phone_pic);
                            }

                            ((OrderViewHolder) holder).addrOnekeyLayout.setVisibility(View.VISIBLE);
                            ((OrderViewHolder) holder).displayTagText.setVisibility(View.GONE);
                            ((OrderViewHolder) holder).photoMoneyText.setVisibility(View.VISIBLE);
                            ((OrderViewHolder) holder).photoMoneyText.setText("¥" + item.order_amount);
                            ((OrderViewHolder) holder).waitTagText.setVisibility(View.VISIBLE);
                            ((OrderViewHolder) holder).buttonBar.setVisibility(View.VISIBLE);

                            ((OrderViewHolder) holder).payButton.setText("确认完成");

                            ((OrderViewHolder) holder).endAddressText.setText(item.end_address);

                            ((OrderViewHolder) holder).payButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmListener.confirm(position);
                                }
                            });
                        } else if (type == 3) {
                            // A cancelled-looking status "3" shows the blank picture and the
                            // cancel-time row filled from order_time_desc; any other status hides
                            // that row.
                            if (orderStatusCode.equals("3")) {
                                ((OrderViewHolder) holder).photoImage.setImageResource(R.drawable.blank_pic);
                                ((OrderViewHolder) holder).cancelTimeLayout.setVisibility(View.VISIBLE);
                                ((OrderViewHolder) holder).cancelTimeText.setText(item.order_time_desc);
                            } else {
                                ((OrderViewHolder) holder).cancelTimeLayout.setVisibility(View.GONE);
                                if (!item.end_address.equals("") &&
                                        item.end_mobile.equals("")) {
                                    ((OrderViewHolder) holder).photoImage.setImageResource(R.drawable.defuilt_gps_pic);
                                } else if (!item.end_address.equals("") &&
                                        !item.end_mobile.equals("")) {
                                    ((OrderViewHolder) holder).photoImage.setImageResource(R.drawable.defuilt_gps_phone_pic);
                                }
                            }

                            ((OrderViewHolder) holder).buttonBar.setVisibility(View.GONE);

                            // Status "3" keeps the tag and hides the money and address lines; any
                            // other status shows the address line and amount_payable instead.
                            if (orderStatusCode.equals("3")) {
                                ((OrderViewHolder) holder).displayTagText.setVisibility(View.VISIBLE);
                                ((OrderViewHolder) holder).photoMoneyText.setVisibility(View.GONE);
                                ((OrderViewHolder) holder).addrOnekeyLayout.setVisibility(View.GONE);
                            } else {
                                ((OrderViewHolder) holder).addrOnekeyLayout.setVisibility(View.VISIBLE);
                                ((OrderViewHolder) holder).displayTagText.setVisibility(View.GONE);

                                ((OrderViewHolder) holder).photoMoneyText.setVisibility(View.VISIBLE);
                                ((OrderViewHolder) holder)
                                        .photoMoneyText.setText("¥" + item.amount_payable);
                            }

                            ((OrderViewHolder) holder).endAddressText.setText(item.end_address);
                            ((OrderViewHolder) holder).orderStatusText.setVisibility(View.VISIBLE);
                        } else {
                            ((OrderViewHolder) holder).addrOnekeyLayout.setVisibility(View.GONE);

                            ((OrderViewHolder) holder).displayTagText.setVisibility(View.VISIBLE);
                            ((OrderViewHolder) holder).photoMoneyText.setVisibility(View.GONE);
                        }
                    }else{
                        ((OrderViewHolder) holder).photoImage.setVisibility(View.GONE);
                        ((OrderViewHolder) holder).photoImage.setOnClickListener(null);
                    }

                    // Text quick orders show quick_order_text and always hide the picture, even if
                    // the photo branch above made it visible. quick_order_type must not be null.
                    if(item.quick_order_type.equals("text")){
                        ((OrderViewHolder) holder).copyInfoText.setText("" + item.quick_order_text);
                        ((OrderViewHolder) holder).photoImage.setVisibility(View.GONE);

                        // Mirrors type 2 of the photo branch, so text orders get the same address,
                        // amount, wait tag and confirm button.
                        if (type == 2) {
                            ((OrderViewHolder) holder).endAddressText.setText(item.end_address);
                            ((OrderViewHolder) holder).addrOnekeyLayout.setVisibility(View.VISIBLE);
                            ((OrderViewHolder) holder).photoMoneyText.setVisibility(View.VISIBLE);
                            ((OrderViewHolder) holder).photoMoneyText.setText("¥" + item.order_amount);
                            ((OrderViewHolder) holder).waitTagText.setVisibility(View.VISIBLE);
                            ((OrderViewHolder) holder).displayTagText.setVisibility(View.GONE);
                            ((OrderViewHolder) holder).buttonBar.setVisibility(View.VISIBLE);
                            ((OrderViewHolder) holder).payButton.setText("确认完成");
                            ((OrderViewHolder) holder).payButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmListener.confirm(position);
                                }
                            });
                        } else if (type == 3) {
                            ((OrderViewHolder) holder).orderStatusText.setVisibility(View.VISIBLE);
                            // Mirrors type 3 of the photo branch: status "3" shows the cancel-time
                            // row, and any other status shows the address line and amount_payable.
                            if (orderStatusCode.equals("3")) {
                                ((OrderViewHolder) holder).addrOnekeyLayout.setVisibility(View.GONE);
                                ((OrderViewHolder) holder).photoMoneyText.setVisibility(View.GONE);
                                ((OrderViewHolder) holder).cancelTimeLayout.setVisibility(View.VISIBLE);
                                ((OrderViewHolder) holder).cancelTimeText.setText(item.order_time_desc);
                            } else {
                                ((OrderViewHolder) holder).endAddressText.setText(item.end_address);
                                ((OrderViewHolder) holder).addrOnekeyLayout.setVisibility(View.VISIBLE);
                                ((OrderViewHolder) holder).cancelTimeLayout.setVisibility(View.GONE);
                                ((OrderViewHolder) holder).photoMoneyText.setVisibility(View.VISIBLE);
                                ((OrderViewHolder) holder).photoMoneyText.setText("¥" + item.amount_payable);
                            }
                        }
                    }else{
                        ((OrderViewHolder) holder).copyInfoText.setText("");
                    }

                ((OrderViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(position);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // i is the value returned by getItemViewType: 0 for an order row and 1 for the footer.
        if(i==0){
            // 创建加载的item
            View view = LayoutInflater.from(context).inflate(R.layout.user_bizorder_item, viewGroup, false);
            OrderViewHolder holder = new OrderViewHolder(view);
            return holder;
        }else if(i==1){
            //创建底部提示布局
            View view = LayoutInflater.from(context).inflate(R.layout.item_foot, viewGroup, false);
            // Only the most recently created footer is kept in these fields. It starts hidden with
            // its progress bar showing, until setFootVisible(true) is called.
            footView = view;
            footView.setVisibility(View.GONE);
            footProgress = (ProgressBar)footView.findViewById(R.id.progressBar);
            footText = (TextView)footView.findViewById(R.id.tv_item_foot_content);
            footProgress.setVisibility(View.VISIBLE);
            RecyclerView.ViewHolder holder = new FootViewHolder(view);
            return holder;
        }else{
            // getItemViewType returns only 0 or 1, so this branch is not reached from it.
            return null;
        }
    }

    public String formatTime(long timestamp) {
        // The timestamp is in seconds, so it is multiplied by 1000 to get the milliseconds Date
        // expects; for example, 90 becomes 90000. The default time zone and locale are used.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp * 1000L));
        return date;
    }

    //设置item点击事件
    public void setItemClickListener(ItemClickListener listener){
        this.itemClickListener = listener;
    }

    //设置重新下单事件
    public void setReorderListener(ReorderListener listener){
        this.reorderListener = listener;
    }

    //设置确认完成事件
    public void setConfirmListener(ConfirmListener listener){
        this.confirmListener = listener;
    }

    private class FootViewHolder extends  RecyclerView.ViewHolder{

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views of both layouts in the order row; they are looked up once per created
     * holder.
     */
    private class OrderViewHolder extends  RecyclerView.ViewHolder{
        private TextView createTimeText;
        private TextView orderNoText;
        private TextView orderEndText;
        private TextView moneyText;
        private TextView receiverNameText;
        private TextView mobileText;
        private TextView receiveTimeText;
        private LinearLayout itemLayout;
        private RelativeLayout buttonBar;
        private Button payButton;
        private LinearLayout galranixLayout;
        private LinearLayout photoOnekeyLayout;
        private LinearLayout addrOnekeyLayout;
        private TextView contentText;
        private ImageView photoImage;
        private TextView displayTagText;
        private TextView orderStatusText;
        private TextView galranixStatusText;
        private TextView photoMoneyText;
        private TextView endAddressText;
        private TextView timeText;
        private RelativeLayout cancelTimeLayout;
        private TextView cancelTimeText;
        private TextView waitTagText;
        private TextView copyInfoText;

        public OrderViewHolder(View itemView) {
            super(itemView);
            createTimeText = (TextView) itemView.findViewById(R.id.tv_order_create_time);
            orderNoText = (TextView) itemView.findViewById(R.id.tv_order_no);
            orderEndText = (TextView)itemView.findViewById(R.id.tv_order_end);
            moneyText = (TextView)itemView.findViewById(R.id.tv_order_money);
            receiverNameText = (TextView)itemView.findViewById(R.id.tv_receive_name);
            mobileText = (TextView)itemView.findViewById(R.id.tv_mobile);
            receiveTimeText = (TextView)itemView.findViewById(R.id.tv_receive_time);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.ll_item);
            buttonBar = (RelativeLayout)itemView.findViewById(R.id.rl_btn);
            payButton = (Button)itemView.findViewById(R.id.btn_pay);
            galranixLayout = (LinearLayout)itemView.findViewById(R.id.ll_galranix);
            photoOnekeyLayout = (LinearLayout)itemView.findViewById(R.id.ll_photo_onekey);
            addrOnekeyLayout = (LinearLayout)itemView.findViewById(R.id.ll_addr_onekey);
            contentText = (TextView)itemView.findViewById(R.id.tv_content);
            photoImage = (ImageView)itemView.findViewById(R.id.img_photo);
            displayTagText = (TextView)itemView.findViewById(R.id.tv_display_tag);
            orderStatusText = (TextView)itemView.findViewById(R.id.tv_order_status);
            galranixStatusText = (TextView)itemView.findViewById(R.id.tv_galranix_status);
            photoMoneyText = (TextView)itemView.findViewById(R.id.tv_photo_money);
            endAddressText = (TextView)itemView.findViewById(R.id.tv_end_address);
            timeText = (TextView)itemView.findViewById(R.id.tv_time);
            cancelTimeLayout = (RelativeLayout)itemView.findViewById(R.id.rl_cancle_time);
            cancelTimeText = (TextView)itemView.findViewById(R.id.tv_cancle_time);
            waitTagText = (TextView)itemView.findViewById(R.id.tv_wait_tag);
            copyInfoText = (TextView)itemView.findViewById(R.id.tv_copy_info);
        }
    }

    //item-点击事件回调
    public interface ItemClickListener{
        void onItemClick(int position);
    }
    //item-重新下单事件回调
    public interface ReorderListener{
        void reorder(int position);
    }
    //item-确认完成事件回调
    public interface ConfirmListener{
        void confirm(int position);
    }

    //显示加载动画
    public void showFootLoading(boolean isShowAnim, String msg){
        // footText is set at the same time as footProgress, when the footer row is created, so
        // this must be called only after that.
        if(footProgress!=null){
            footProgress.setVisibility(isShowAnim ? View.VISIBLE : View.GONE);
        }
        footText.setText(msg);
    }

    //显示提示语
    public void showFootMessage(String message){
        // Does nothing until the footer row has been created.
        if(footProgress!=null){
            footProgress.setVisibility(View.GONE);
        }
        if(footText!=null){
            footText.setText(message);
        }
    }



    //显示或者隐藏底部提示布局
    public void setFootVisible(boolean isVisble){
        if(footView!=null){
            // Before the footer row exists this has no effect, and the footer shows its initial
            // hidden state.
            footView.setVisibility(isVisble?View.VISIBLE:View.GONE);
        }
    }
}
