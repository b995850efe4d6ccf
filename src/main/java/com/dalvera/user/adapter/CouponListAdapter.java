/*
 * Lists a user's coupons and adds one footer row after the last coupon, used to show loading
 * progress or a message. Rows map to coupons by position, and the last position is the footer
 * whenever the list is not empty. The footer is created hidden, with its progress bar showing.
 * setFootVisibility and setFootMessage then act on the footer views kept from onCreateViewHolder.
 * Each coupon row can show or hide its rule text when the user taps the more icon or the rule
 * area.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.UserCouponsBean;

import java.util.ArrayList;
import java.util.List;

public class CouponListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<UserCouponsBean> coupons = new ArrayList<UserCouponsBean>();
    /**
     * Assigned when a footer holder is created and stays null until then. Another footer holder
     * replaces it.
     */
    private View footView;
    private ProgressBar footProgressBar;
    private TextView footContentText;

    public CouponListAdapter(Context context, List<UserCouponsBean> coupons, String footMessage) {
        this.context = context;
        // The caller's list is kept by reference, so later edits to it show on the next bind.
        this.coupons = coupons;

    }

    /**
     * Has no effect until a footer has been created, for example while the list is still empty.
     */
    public void setFootVisibility(boolean show) {
        if (footView != null) {
            footView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows and no footer. With 3 coupons there are 4 rows: positions 0
        // to 2 are coupons and 3 is the footer.
        return coupons.size() == 0 ? 0 : coupons.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is type 1, only at the last position. With 3 coupons, position 3 gives 4,
        // which equals getItemCount().
        int tempPostion = position + 1;
        if (tempPostion == getItemCount()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only coupon rows are bound; the footer keeps whatever setFootVisibility and
        // setFootMessage last set.
        if (viewHolder instanceof CouponViewHolder) {
            UserCouponsBean userCoupons = coupons.get(position);
            ((CouponViewHolder) viewHolder).priceText.setText(userCoupons.card_money);
            ((CouponViewHolder) viewHolder).priceTypeText.setText(userCoupons.card_limit);
            ((CouponViewHolder) viewHolder).cardTypeText.setText(userCoupons.card_type);
            ((CouponViewHolder) viewHolder).cardDetailText.setText(userCoupons.card_name);
            ((CouponViewHolder) viewHolder).timeText.setText(userCoupons.start_time + "至" + userCoupons.end_time);
            ((CouponViewHolder) viewHolder).ruleDetailText.setText(userCoupons.card_rule);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_coupons_ll, parent, false);
            return new CouponViewHolder(view);
        } else if (viewType == 1) {
            footView = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            // GONE keeps the footer from taking space until setFootVisibility(true) is called.
            footView.setVisibility(View.GONE);//后续需要时显示
            footProgressBar = (ProgressBar) footView.findViewById(R.id.progressBar);
            footContentText = (TextView) footView.findViewById(R.id.tv_item_foot_content);
            //默认显示progressbar
            footProgressBar.setVisibility(View.VISIBLE);

            return new FooterViewHolder(footView);
        }
        return null;
    }

    /**
     * Binding never resets ruleDetailText's visibility, so an expanded rule stays with the view
     * when it is reused for another coupon.
     */
    public class CouponViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView priceText;
        private TextView priceTypeText;
        private TextView cardTypeText;
        private TextView cardDetailText;
        private LinearLayout ruleDetailLayout;
        private TextView ruleDetailText;
        private TextView yuanText;
        private TextView timeText;
        private ImageView selectIcon;
        private ImageView moreIcon;


        public CouponViewHolder(View itemView) {
            super(itemView);
            priceText = (TextView) itemView.findViewById(R.id.price_card);
            priceTypeText = (TextView) itemView.findViewById(R.id.tv_pricetype_card);
            cardTypeText = (TextView) itemView.findViewById(R.id.tv_cardtype_card);
            cardDetailText = (TextView) itemView.findViewById(R.id.tv_carddetail_card);
            ruleDetailLayout = (LinearLayout) itemView.findViewById(R.id.ll_ruledetail_card);
            ruleDetailText = (TextView) itemView.findViewById(R.id.tv_ruledetail);
            yuanText = (TextView) itemView.findViewById(R.id.yuan);
            timeText = (TextView) itemView.findViewById(R.id.tv_time_card);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            moreIcon = (ImageView) itemView.findViewById(R.id.iv_more);

            moreIcon.setOnClickListener(this);
            ruleDetailLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Both views registered in the constructor toggle the same rule text, so the icon and
            // the rule area behave the same.
            switch (id) {
                case R.id.iv_more:
                    if (ruleDetailText.getVisibility() == View.VISIBLE) {
                        ruleDetailText.setVisibility(View.GONE);
                    } else {
                        ruleDetailText.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.ll_ruledetail_card:

                    if (ruleDetailText.getVisibility() == View.VISIBLE) {
                        ruleDetailText.setVisibility(View.GONE);
                    } else {
                        ruleDetailText.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView tipText;// 提示文字

        public FooterViewHolder(View view) {
            super(view);
            // This view is found by R.id.tv_tip, while setFootMessage writes to the
            // tv_item_foot_content view found in onCreateViewHolder.
            tipText = (TextView) view.findViewById(R.id.tv_tip);
        }

    }

    /**
     * Call only after a footer holder exists, since footProgressBar and footContentText are
     * assigned only in onCreateViewHolder. The progress bar stays hidden until a new footer holder
     * is created.
     */
    public void setFootMessage(String message) {
        footProgressBar.setVisibility(View.GONE);
        footContentText.setText(message);
    }
}
