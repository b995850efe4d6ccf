/*
 * Adapts a caller-owned list of GalraNixReadyOrderListBean orders to a RecyclerView and appends
 * one footer row whose progress bar and text the host drives through setFootVisible, setFootText
 * and setLoading. Binding picks one of two row layouts by cate_id. It then sets visibility,
 * amounts, buttons and placeholder pictures by the fixed listType and the order's status code. Row
 * and button taps call the detail, reorder and confirm listeners with the position captured at
 * bind time, so the host registers those before the list can be tapped. The footer fields are
 * filled only when RecyclerView creates the footer holder, so the footer setters have nothing to
 * act on before then.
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

/**
 * Shows GalraNixReadyOrderListBean orders, one row per order plus one footer row at the end.
 * listType is fixed at construction and decides which buttons, images and amounts a row shows.
 */
public class GalraNixOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to build inflaters, start PhotoViewActivity and load images.
     */
    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list by reference. The host
     * changes rows by changing that list and notifying the adapter.
     */
    private List<GalraNixReadyOrderListBean> mGalraNixOrders = new ArrayList<>();
    /**
     * The three footer fields are null until the footer holder is created, and afterwards point at
     * the most recently inflated footer.
     */
    private View footView;
    private TextView footContent;
    private ProgressBar footProgressBar;
    /**
     * Each listener must be set before its matching tap, because the click handlers call it
     * directly.
     */
    private OnDetailClickListener detailListener;
    private OnReorderClickListener reorderListener;
    private OnConfirmClickListener confirmListener;
    /**
     * Scratch values overwritten on every bind, so after binding they hold the last bound row's
     * values rather than any particular row's.
     */
    private String cate_id = "", createTime, code = "";
    /**
     * Fixed in the constructor. Binding branches on 0 to 3, and any other value falls into the
     * default branches.
     */
    private int listType;

    public GalraNixOrderAdapter(Context context, List<GalraNixReadyOrderListBean> galraNixOrders, int type){
        this.mContext = context;
        this.mGalraNixOrders = galraNixOrders;
        this.listType = type;
    }


    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer. Otherwise the footer adds one row: 3
        // orders give 4 rows, with the footer at position 3.
        return mGalraNixOrders.size() == 0 ? 0 : mGalraNixOrders.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer (type 1), and every other position is an order row
        // (type 0).
        if(position + 1 == getItemCount()){
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0){
            // item页面
            View view = LayoutInflater.from(mContext).inflate(R.layout.user_bizorder_item,
                    parent, false);
            return new GalraNixViewHolder(view);
        } else if(viewType == 1){
            // Inflating the footer also stores its views in the shared fields so the footer
            // setters can reach them later. It starts hidden with its progress bar showing.
            this.footView = LayoutInflater.from(mContext).inflate(R.layout.item_foot,
                    parent, false);
            this.footView.setVisibility(View.GONE);
            this.footProgressBar = (ProgressBar) footView.findViewById(R.id.progressBar);
            this.footContent = (TextView) footView.findViewById(R.id.tv_item_foot_content);
            this.footProgressBar.setVisibility(View.VISIBLE);
            return new GalraNixFooterViewHolder(footView);
        }
        // Not reached, because getItemViewType only returns 0 or 1.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // GalraNixFooterViewHolder does not extend GalraNixViewHolder, so the footer position never
        // reaches mGalraNixOrders.get.
        if(holder instanceof GalraNixViewHolder){
            // The tag records the position this view was last bound to.
            holder.itemView.setTag(position);
            final GalraNixReadyOrderListBean galraNixOrder = mGalraNixOrders.get(position);
            cate_id = galraNixOrder.cate_id;
            // create_time must be a decimal count of seconds; a non-numeric or null value makes
            // parseLong throw NumberFormatException.
            createTime = formatTime(Long.parseLong(galraNixOrder.create_time));
            code = galraNixOrder.order_status_code;
            // Logs the status code at error level on every bind.
            Log.e("GalraNixOrderAdapter", "order_status_code: " + code);
            // cate_id 136 uses the galranix layout with recipient details, and every other cate_id
            // uses the photo/one-key layout. A null cate_id throws here.
            if(cate_id.equals("136")){
                ((GalraNixViewHolder)holder).addressOneKeyLayout.setVisibility(View.GONE);
                ((GalraNixViewHolder)holder).galranixLayout.setVisibility(View.VISIBLE);
                ((GalraNixViewHolder)holder).photoOneKeyLayout.setVisibility(View.GONE);
                ((GalraNixViewHolder)holder).createTimeView.setText(createTime);
                ((GalraNixViewHolder)holder).endAddressShortView.setText(galraNixOrder.end_address);
                ((GalraNixViewHolder)holder).orderNoView.setText(galraNixOrder.order_no);
                ((GalraNixViewHolder)holder).receiveNameView.setText(galraNixOrder.end_linkman);
                ((GalraNixViewHolder)holder).mobileView.setText(galraNixOrder.end_mobile);
                ((GalraNixViewHolder)holder).receiveTimeView.setText(galraNixOrder.order_time_desc);
                ((GalraNixViewHolder)holder).orderMoneyView.setText("¥" + galraNixOrder.amount_payable);
                // In the galranix layout, listType 2 shows a confirm button and listType 3 shows
                // the status and a reorder button. Any other value hides the buttons.
                switch (listType){
                    case 2:
                        ((GalraNixViewHolder)holder).buttonLayout.setVisibility(View.VISIBLE);
                        ((GalraNixViewHolder)holder).payButton.setText("确认完成");
                        ((GalraNixViewHolder)holder).payButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The captured position is the one the row had when it was bound,
                                // not a value looked up at tap time.
                                confirmListener.onConfirmClick(position);
                            }
                        });
                        break;
                    case 3:
                        ((GalraNixViewHolder)holder).galranixStatusView.setVisibility(View.VISIBLE);
                        ((GalraNixViewHolder)holder).galranixStatusView.setText(galraNixOrder.order_status_desc);
                        ((GalraNixViewHolder)holder).addressOneKeyLayout.setVisibility(View.GONE);
                        ((GalraNixViewHolder)holder).buttonLayout.setVisibility(View.VISIBLE);
                        // The label depends only on whether the status code is "3". A null
                        // order_status_code throws here.
                        if(galraNixOrder.order_status_code.equals("3")){
                            ((GalraNixViewHolder)holder).payButton.setText("重新下单");
                        }else{
                            ((GalraNixViewHolder)holder).payButton.setText("再来一单");
                        }
                        ((GalraNixViewHolder)holder).payButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reorderListener.onReorderClick(position);
                            }
                        });
                        break;
                    default:
                        ((GalraNixViewHolder)holder).buttonLayout.setVisibility(View.GONE);
                }
                ((GalraNixViewHolder)holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole row opens the detail callback in this layout, and the other
                        // layout binds the same callback below.
                        detailListener.onDetailClick(position);
                    }
                });
            }else{
                ((GalraNixViewHolder)holder).buttonLayout.setVisibility(View.GONE);
                ((GalraNixViewHolder)holder).photoOneKeyLayout.setVisibility(View.VISIBLE);
                ((GalraNixViewHolder)holder).galranixLayout.setVisibility(View.GONE);
                ((GalraNixViewHolder)holder).contentView.setText(galraNixOrder.errand_content);
                ((GalraNixViewHolder)holder).orderNoView.setText(galraNixOrder.order_no);
                ((GalraNixViewHolder)holder).createTimeView.setText(createTime);
                ((GalraNixViewHolder)holder).timeView.setText(galraNixOrder.order_time_desc);
                ((GalraNixViewHolder)holder).displayTagView.setVisibility(View.VISIBLE);
                ((GalraNixViewHolder)holder).orderStatusView.setText(galraNixOrder.order_status_desc);
                // Only JSONException is caught below. A malformed order_create_img, or an empty
                // array (JSONArray.get(0) throws), leaves the image url empty. A null
                // quick_order_type throws a NullPointerException, which is not caught here.
                {
                    // The thumbnail, its tap action and the listType-specific layout only apply
                    // when the order has an image list. Otherwise the photo is hidden and its
                    // earlier tap listener cleared, because a recycled view could still carry one.
                    if(!TextUtils.isEmpty(galraNixOrder.order_create_img)){
                        ((GalraNixViewHolder)holder).photoView.setVisibility(View.VISIBLE);
                        String url = "";
                        try{
                            // Only the first array element is read. Its url comes from optString,
                            // which gives an empty string when the key is absent.
                            JSONArray jsonArray = new JSONArray(galraNixOrder.order_create_img);
                            JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());
                            url = jsonObject.optString("url");
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Copied into a final local so the click listener can capture it.
                        final String path = url;
                        ImageLoaderUtils.displayImageWithPlaceholder("", ((GalraNixViewHolder)holder).photoView, mContext, R.drawable.checkbox_null);
                        ((GalraNixViewHolder)holder).photoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The viewer receives a one-element list and opens at index 0.
                                ArrayList<String> picArray = new ArrayList<>();
                                picArray.clear();
                                picArray.add(path);
                                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                                intent.putExtra("pictureList", picArray);
                                intent.putExtra("position", 0);
                                mContext.startActivity(intent);
                            }
                        });
                        // Picks the placeholder picture and extra fields by listType: 0 is always
                        // blank, 1 depends on the status code, 2 and 3 depend on the address and
                        // mobile.
                        if(listType == 0){
                            ((GalraNixViewHolder)holder).photoView.setImageResource(R.drawable.blank_pic);
                        }else if(listType == 1){
                            // In listType 1, status "2" gets the blank picture and status "5"
                            // chooses by which of end_address and end_mobile are empty. Other
                            // codes set no picture here.
                            if(code.equals("2")){
                                ((GalraNixViewHolder)holder).photoView.setImageResource(R.drawable.blank_pic);
                            }else if(code.equals("5")) {
                                // The four branches cover every empty and non-empty pair. For
                                // example, address "X" with mobile "" gives defuilt_gps_pic. A
                                // null end_address or end_mobile throws NullPointerException.
                                if (galraNixOrder.end_address.equals("") && galraNixOrder.end_mobile.equals("")) {
                                    ((GalraNixViewHolder) holder).photoView.setImageResource(R.drawable.blank_pic);
                                } else if (galraNixOrder.end_address.equals("") && !galraNixOrder.end_mobile.equals("")) {
                                    ((GalraNixViewHolder) holder).photoView.setImageResource(R.drawable.defuilt_phone_pic);
                                } else if (!galraNixOrder.end_address.equals("") && galraNixOrder.end_mobile.equals("")) {
                                    ((GalraNixViewHolder) holder).photoView.setImageResource(R.drawable.defuilt_gps_pic);
                                } else if (!galraNixOrder.end_address.equals("") && !galraNixOrder.end_mobile.equals("")) {
                                    ((GalraNixViewHolder) holder).photoView.setImageResource(R.drawable.defuilt_gps_phone_pic);
                                }
                            }
                        }else if(listType == 2){
                            // A picture is chosen only when end_address is non-empty, so an empty
                            // address leaves whatever image the view already shows. This listType
                            // shows order_amount, not amount_payable, and a confirm button.
                            if(!galraNixOrder.end_address.equals("") && galraNixOrder.end_mobile.equals("")){
                                ((GalraNixViewHolder)holder).photoView.setImageResource(R.drawable.defuilt_gps_pic);
                            }else if(!galraNixOrder.end_address.equals("") && !galraNixOrder.end_mobile.equals("")){
                                ((GalraNixViewHolder)holder).photoView.setImageResource(R.drawable.defuilt_gps_phone_pic);
                            }
                            ((GalraNixViewHolder)holder).addressOneKeyLayout.setVisibility(View.VISIBLE);
                            ((GalraNixViewHolder)holder).displayTagView.setVisibility(View.GONE);
                            ((GalraNixViewHolder)holder).photoMoneyView.setVisibility(View.VISIBLE);
                            ((GalraNixViewHolder)holder).photoMoneyView.setText("¥" + galraNixOrder.order_amount);
                            ((GalraNixViewHolder)holder).waitTagView.setVisibility(View.VISIBLE);
                            ((GalraNixViewHolder)holder).buttonLayout.setVisibility(View.VISIBLE);
                            ((GalraNixViewHolder)holder).payButton.setText("确认完成");
                            ((GalraNixViewHolder)holder).endAddressView.setText(galraNixOrder.end_address);
                            ((GalraNixViewHolder)holder).payButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmListener.onConfirmClick(position);
                                }
                            });
                        }else if(listType == 3){
                            // Status "3" shows the cancel-time row with order_time_desc. Other
                            // codes hide that row and choose the picture the same way as listType
                            // 2.
                            if(code.equals("3")){
                                ((GalraNixViewHolder)holder).photoView.setImageResource(R.drawable.blank_pic);
                                ((GalraNixViewHolder)holder).cancelTimeLayout.setVisibility(View.VISIBLE);
                                ((GalraNixViewHolder)holder).cancelTimeView.setText(galraNixOrder.order_time_desc);
                            }else{
                                ((GalraNixViewHolder)holder).cancelTimeLayout.setVisibility(View.GONE);
                                if(!galraNixOrder.end_address.equals("") && galraNixOrder.end_mobile.equals("")){
                                    ((GalraNixViewHolder)holder).photoView.setImageResource(R.drawable.defuilt_gps_pic);
                                }else if(!galraNixOrder.end_address.equals("") && !galraNixOrder.end_mobile.equals("")){
                                    ((GalraNixViewHolder)holder).photoView.setImageResource(R.drawable.defuilt_gps_phone_pic);
                                }
                            }
                            // A second test on status "3" switches between the tag with no amount
                            // and the address line with amount_payable.
                            if(code.equals("3")){
                                ((GalraNixViewHolder)holder).displayTagView.setVisibility(View.VISIBLE);
                                ((GalraNixViewHolder)holder).photoMoneyView.setVisibility(View.GONE);
                                ((GalraNixViewHolder)holder).addressOneKeyLayout.setVisibility(View.GONE);
                            }else{
                                ((GalraNixViewHolder)holder).addressOneKeyLayout.setVisibility(View.VISIBLE);
                                ((GalraNixViewHolder)holder).displayTagView.setVisibility(View.GONE);
                                ((GalraNixViewHolder)holder).photoMoneyView.setVisibility(View.VISIBLE);
                                ((GalraNixViewHolder)holder).photoMoneyView.setText("¥" + galraNixOrder.amount_payable);
                            }
                            ((GalraNixViewHolder)holder).endAddressView.setText(galraNixOrder.end_address);
                            ((GalraNixViewHolder)holder).orderStatusView.setVisibility(View.VISIBLE);
                        }else{
                            ((GalraNixViewHolder)holder).addressOneKeyLayout.setVisibility(View.GONE);
                            ((GalraNixViewHolder)holder).displayTagView.setVisibility(View.VISIBLE);
                            ((GalraNixViewHolder)holder).photoMoneyView.setVisibility(View.GONE);
                        }
                    }else{
                        ((GalraNixViewHolder)holder).photoView.setVisibility(View.GONE);
                        ((GalraNixViewHolder)holder).photoView.setOnClickListener(null);
                    }
                    // Text orders hide the photo whatever the branch above set. For listTypes 2
                    // and 3 they reapply the address, amount and button setup, since an order with
                    // no image list skipped those branches. A null quick_order_text is shown as
                    // the text null, because it is concatenated with "".
                    if(galraNixOrder.quick_order_type.equals("text")){
                        ((GalraNixViewHolder)holder).copyInfoView.setText("" + galraNixOrder.quick_order_text);
                        ((GalraNixViewHolder)holder).photoView.setVisibility(View.GONE);
                        // The same order_amount and confirm-button setup as the image branch for
                        // listType 2.
                        if(listType == 2){
                            ((GalraNixViewHolder)holder).endAddressView.setText(galraNixOrder.end_address);
                            ((GalraNixViewHolder)holder).addressOneKeyLayout.setVisibility(View.VISIBLE);
                            ((GalraNixViewHolder)holder).photoMoneyView.setVisibility(View.VISIBLE);
                            ((GalraNixViewHolder)holder).photoMoneyView.setText("¥" + galraNixOrder.order_amount);
                            ((GalraNixViewHolder)holder).waitTagView.setVisibility(View.VISIBLE);
                            ((GalraNixViewHolder)holder).displayTagView.setVisibility(View.GONE);
                            ((GalraNixViewHolder)holder).buttonLayout.setVisibility(View.VISIBLE);
                            ((GalraNixViewHolder)holder).payButton.setText("确认完成");
                            ((GalraNixViewHolder)holder).payButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmListener.onConfirmClick(position);
                                }
                            });
                        }else if(listType == 3){
                            ((GalraNixViewHolder)holder).orderStatusView.setVisibility(View.VISIBLE);
                            // As in the image branch, status "3" hides the address and amount, and
                            // any other code shows amount_payable.
                            if(code.equals("3")){
                                ((GalraNixViewHolder)holder).addressOneKeyLayout.setVisibility(View.GONE);
                                ((GalraNixViewHolder)holder).photoMoneyView.setVisibility(View.GONE);
                            }else{
                                ((GalraNixViewHolder)holder).endAddressView.setText(galraNixOrder.end_address);
                                ((GalraNixViewHolder)holder).addressOneKeyLayout.setVisibility(View.VISIBLE);
                                ((GalraNixViewHolder)holder).photoMoneyView.setVisibility(View.VISIBLE);
                                ((GalraNixViewHolder)holder).photoMoneyView.setText("¥" + galraNixOrder.amount_payable);
                            }
                        }
                    }else{
                        ((GalraNixViewHolder)holder).copyInfoView.setText("");
                    }
                }
                ((GalraNixViewHolder)holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Bound after the image and text handling, so it applies to every non-136
                        // row.
                        detailListener.onDetailClick(position);
                    }
                });
            }
        }
    }

    /**
     * Finds every view an order row can touch once per inflated row. Which ones are visible is
     * decided entirely in onBindViewHolder.
     */
    private class GalraNixViewHolder extends RecyclerView.ViewHolder{
        private TextView endAddressShortView;
        private TextView orderNoView;
        private TextView orderMoneyView;
        private TextView receiveNameView;
        private TextView mobileView;
        private TextView receiveTimeView;
        private LinearLayout itemLayout;
        private RelativeLayout buttonLayout;
        private Button payButton;
        private TextView createTimeView;
        private LinearLayout galranixLayout;
        private LinearLayout photoOneKeyLayout;
        private LinearLayout addressOneKeyLayout;
        private TextView contentView;
        private ImageView photoView;
        private TextView displayTagView;
        private TextView orderStatusView;
        private TextView galranixStatusView;
        private TextView photoMoneyView;
        private TextView endAddressView;
        private TextView timeView;
        private RelativeLayout cancelTimeLayout;
        private TextView cancelTimeView;
        private TextView waitTagView;
        private TextView copyInfoView;

        public GalraNixViewHolder(View itemView) {
            super(itemView);
            createTimeView = itemView.findViewById(R.id.tv_order_create_time);
            orderNoView = itemView.findViewById(R.id.tv_order_no);
            endAddressShortView = itemView.findViewById(R.id.tv_order_end);
            orderMoneyView = itemView.findViewById(R.id.tv_order_money);
            receiveNameView = itemView.findViewById(R.id.tv_receive_name);
            mobileView = itemView.findViewById(R.id.tv_mobile);
            receiveTimeView = itemView.findViewById(R.id.tv_receive_time);
            itemLayout = itemView.findViewById(R.id.ll_item);
            buttonLayout = itemView.findViewById(R.id.rl_btn);
            payButton = itemView.findViewById(R.id.btn_pay);
            galranixLayout = itemView.findViewById(R.id.ll_galranix);
            photoOneKeyLayout = itemView.findViewById(R.id.ll_photo_onekey);
            addressOneKeyLayout = itemView.findViewById(R.id.ll_addr_onekey);
            contentView = itemView.findViewById(R.id.tv_content);
            photoView = itemView.findViewById(R.id.img_photo);
            displayTagView = itemView.findViewById(R.id.tv_display_tag);
            orderStatusView = itemView.findViewById(R.id.tv_order_status);
            galranixStatusView = itemView.findViewById(R.id.tv_galranix_status);
            photoMoneyView = itemView.findViewById(R.id.tv_photo_money);
            endAddressView = itemView.findViewById(R.id.tv_end_address);
            timeView = itemView.findViewById(R.id.tv_time);
            cancelTimeLayout = itemView.findViewById(R.id.rl_cancle_time);
            cancelTimeView = itemView.findViewById(R.id.tv_cancle_time);
            waitTagView = itemView.findViewById(R.id.tv_wait_tag);
            copyInfoView = itemView.findViewById(R.id.tv_copy_info);

        }
    }

    /**
     * Only wraps the footer view. Binding skips it, and its contents are changed only through the
     * adapter's footer fields.
     */
    private class GalraNixFooterViewHolder extends RecyclerView.ViewHolder{
        public GalraNixFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the row position captured when the row was bound.
     */
    public interface OnDetailClickListener{
        public void onDetailClick(int position);
    }

    /**
     * Fired only by the listType 3 button in the cate_id 136 layout.
     */
    public interface OnReorderClickListener{
        public void onReorderClick(int position);
    }

    /**
     * Fired by the confirm button that listType 2 shows in the 136 layout, the image branch and
     * the text branch.
     */
    public interface OnConfirmClickListener{
        public void onConfirmClick(int position);
    }

    /**
     * Each setter replaces any earlier listener of its kind.
     */
    public void setDetailListener(OnDetailClickListener listener){
        this.detailListener = listener;
    }

    public void setReorderListener(OnReorderClickListener listener){
        this.reorderListener = listener;
    }

    public void setConfirmListener(OnConfirmClickListener listener){
        this.confirmListener = listener;
    }

    /**
     * 设置脚布局是否显示
     * @param visible
     */
    public void setFootVisible(boolean visible){
        // Before the footer exists this call does nothing, and the requested visibility is not
        // stored for later.
        if(this.footView != null){
            footView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置脚步局加载文字
     * @param text
     */
    public void setFootText(String text){
        // Both null checks make this a no-op before the footer exists. Once it has run, the
        // progress bar stays hidden until setLoading or a newly inflated footer shows it again.
        if(this.footProgressBar != null){
            this.footProgressBar.setVisibility(View.GONE); // 隐藏进度条
        }
        if(this.footContent != null){
            this.footContent.setText(text);
        }
    }

    /**
     * Shows or hides the progress bar per isLoading, along with the given text. Unlike setFootText, footContent is not
     * null-checked here, so the footer must already exist.
     */
    public void setLoading(boolean isLoading, String text){
        if(this.footProgressBar != null){
            this.footProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE); // 显示进度条
        }
        this.footContent.setText(text);
    }

    public String formatTime(long time) {
        // A new formatter is built on each call and uses the device's default time zone and
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // time is in seconds, so it is scaled to milliseconds. For example, 86400 becomes 86400000
        // ms, one day after the epoch.
        Date date = new Date(time*1000);
        String orderTime = sdf.format(date);

        return orderTime;
    }



}
