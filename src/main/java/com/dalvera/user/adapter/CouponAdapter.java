/*
 * Shows a list of coupons in a RecyclerView, with one footer row after the last coupon for a
 * progress spinner or a message. Each coupon row shows an amount, or for typeid "2" a discount
 * worked out from the percent-off field. The type string picks a used stamp, an expired stamp or
 * the active look, and mode 1 adds a radio selector. Taps on a ticket report the bound position to
 * the CouponSelectListener. The footer's views are captured only when the footer holder is
 * created, so setFootVisible and setFootText act on the most recently created footer.
 */
package com.dalvera.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.UserCardBean;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UserCardBean> cards = new ArrayList<>();
    /**
     * A value of 1 shows the radio selector on every coupon row; any other value hides it.
     */
    private int mode;

    /**
     * "1" stamps every row as used and "2" stamps it as expired. Any other value shows active
     * coupons without a stamp.
     */
    private String type;
    /**
     * Set only when the footer holder is created and null until then, as is footText.
     */
    private ProgressBar progressBar;
    private TextView footText;

    /**
     * Replaced each time a footer holder is created, so the foot methods act on the latest footer.
     */
    private View footView;

    public CouponAdapter(Context context, List<UserCardBean> cards, String type, int mode) {
        this.context = context;
        this.cards = cards;
        this.type = type;
        this.mode = mode;
    }

    private Context context;

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so no footer appears. Otherwise one extra row holds the
        // footer, so 3 coupons give 4 rows.
        return cards.size() == 0 ? 0 : cards.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is view type 1, the footer, and every other row is type 0. With 3 coupons,
        // position 3 gives 3 + 1 == 4, so it is the footer.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Any exception while binding is swallowed. The views not yet reached keep whatever a
        // recycled holder showed before.
        try {
            // Footer holders skip binding. Their look is driven only by setFootVisible and
            // setFootText.
            if (holder instanceof CouponViewHolder) {
                UserCardBean bean = cards.get(position);
                ((CouponViewHolder) holder).priceView.setText(cards.get(position).card_money);
                ((CouponViewHolder) holder).priceTypeView.setText(" " + bean.card_limit + " ");
                ((CouponViewHolder) holder).detailView.setText((bean.card_name));
                ((CouponViewHolder) holder).timeView.setText("有效期:" + bean.start_time + "至" + bean.end_time);
                ((CouponViewHolder) holder).ruleView.setText(bean.card_rule);
                ((CouponViewHolder) holder).countView.setText("数量：" + bean.num + "张");
                //隐藏最高优惠额
                ((CouponViewHolder) holder).maxPriceView.setVisibility(View.INVISIBLE);

                if (bean.typeid.equalsIgnoreCase("2")) {
                    try {
                        String discount;
                        // The discount field is a whole-number percentage off and the shown value
                        // is (100 - discount) / 10. "20" gives 80, shown as "8". "15" gives 85,
                        // which is not a multiple of 10, so it is formatted as "8.5".
                        int i = 100 - Integer.parseInt(bean.discount);
                        if (i % 10 == 0) {
                            discount = i / 10 + "";
                        } else {
                            discount = String.format("%.1f", ((double) i / 10));
                        }
                        ((CouponViewHolder) holder).priceView.setText(discount + "");
                        ((CouponViewHolder) holder).discountView.setVisibility(View.VISIBLE);
                        ((CouponViewHolder) holder).priceSuffixView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // If discount is not an integer, the price keeps card_money and is shown
                        // as a plain amount, and binding carries on.
                        ((CouponViewHolder) holder).priceSuffixView.setVisibility(View.VISIBLE);
                        ((CouponViewHolder) holder).discountView.setVisibility(View.GONE);
                    }
                } else {
                    ((CouponViewHolder) holder).priceSuffixView.setVisibility(View.VISIBLE);
                    ((CouponViewHolder) holder).discountView.setVisibility(View.GONE);
                }
                // This equals call needs type to be non-null. Only the active branch adds the
                // price cap and the coupon background.
                if (type.equals("1")) {
                    ((CouponViewHolder) holder).unusedTag.setImageResource(R.drawable.has_used);
                    ((CouponViewHolder) holder).unusedTag.setVisibility(View.VISIBLE);
                } else if (type.equals("2")) {
                    ((CouponViewHolder) holder).unusedTag.setImageResource(R.drawable.has_failure);
                    ((CouponViewHolder) holder).unusedTag.setVisibility(View.VISIBLE);
                } else {
                    ((CouponViewHolder) holder).unusedTag.setVisibility(View.GONE);
                    // Active discount coupons show their cap as "<max_price>元封顶" on the discount
                    // background.
                    if (bean.typeid.equalsIgnoreCase("2")) {
                        ((CouponViewHolder) holder).maxPriceView.setVisibility(View.VISIBLE);
                        ((CouponViewHolder) holder).maxPriceView.setText(bean.max_price + "元封顶");

                        ((CouponViewHolder) holder).moneyLayout.setBackgroundResource(R.drawable.coupon_bg_left_lose);

                        if (bean.isChecked()) {
                            ((CouponViewHolder) holder).moneyLayout.setBackgroundResource(R.drawable.coupon_bg_left_lose);
                        } else {
                            ((CouponViewHolder) holder).moneyLayout.setBackgroundResource(R.drawable.coupon_bg_left_lose);
                        }
                    } else {
                        ((CouponViewHolder) holder).moneyLayout.setBackgroundResource(R.drawable.coupon_bg_left);
                    }
                }

                ((CouponViewHolder) holder).selectGroup.clearCheck();
                // The group was cleared just above, so a recycled row never keeps an old check. In
                // mode 1 only non-discount coupons copy their checked state from the bean, and
                // discount coupons stay unchecked.
                if (mode == 1) {
                    if (!bean.typeid.equalsIgnoreCase("2")) {
                        ((CouponViewHolder) holder).selectButton.setChecked(bean.isChecked());
                    }
                    ((CouponViewHolder) holder).selectGroup.setVisibility(View.VISIBLE);
                } else {
                    ((CouponViewHolder) holder).selectGroup.setVisibility(View.GONE);
                }
                ((CouponViewHolder) holder).ticketLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the position captured at bind time, so the listener must be set
                        // before any tap. This replaces the holder's own click handler that the
                        // constructor set.
                        listener.onCouponSelected(position);
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 makes a coupon row and 1 makes the footer. Any other type returns null.
        if (viewType == 0) {

            View view = LayoutInflater.from(context).inflate(R.layout.item_coupon_card, parent, false);
            return new CouponAdapter.CouponViewHolder(view);

        } else if (viewType == 1) {
            // The footer starts hidden with its spinner shown. setFootVisible reveals it and
            // setFootText swaps the spinner for text.
            footView = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            footView.setVisibility(View.GONE);
            progressBar = footView.findViewById(R.id.progressBar);
            footText = footView.findViewById(R.id.tv_item_foot_content);
            progressBar.setVisibility(View.VISIBLE);
            return new FooterViewHolder(footView);
        }
        return null;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView tipView;

        public FooterViewHolder(View view) {
            super(view);
            tipView = view.findViewById(R.id.tv_tip);
        }
    }

    public class CouponViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView priceView;
        private TextView maxPriceView;
        private TextView priceSuffixView;
        private TextView countView;
        private TextView detailView;
        private TextView timeView;
        private TextView ruleView;
        private TextView discountView;
        private RelativeLayout ruleLayout;
        private ImageView selectView;
        private ImageView unusedTag;
        private TextView priceTypeView;
        private RadioGroup selectGroup;
        public RadioButton selectButton;

        private LinearLayout ticketLayout;

        private RelativeLayout moneyLayout;

        public CouponViewHolder(View view) {
            super(view);
            priceView = view.findViewById(R.id.price_card);
            priceTypeView = view.findViewById(R.id.tv_pricetype_card);
            detailView = view.findViewById(R.id.tv_carddetail_card);
            countView = view.findViewById(R.id.tv_card_num);
            ruleLayout = view.findViewById(R.id.ll_ruledetail_card);
            ruleView = view.findViewById(R.id.tv_ruledetail);
            discountView = view.findViewById(R.id.tv_zhekou);
            maxPriceView = view.findViewById(R.id.tv_max_price);
            priceSuffixView = view.findViewById(R.id.tv_price);
            timeView = view.findViewById(R.id.tv_time_card);
            selectView = view.findViewById(R.id.iv_select);
            ticketLayout = view.findViewById(R.id.ll_ticket_bg);
            moneyLayout = view.findViewById(R.id.rl_ticket_money);
            selectGroup = view.findViewById(R.id.ll_select);
            selectButton = view.findViewById(R.id.tv_select);
            unusedTag = view.findViewById(R.id.tv_nouse_tag);
            // The constructor runs before the first bind, and each bind replaces this handler with
            // the one that calls the listener.
            ticketLayout.setOnClickListener(this);

            // Toggles the rule text from its current visibility. Binding never resets it, so a
            // recycled row keeps the state it had before.
            view.findViewById(R.id.tv_shiyongguize).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ruleView.getVisibility() == View.VISIBLE) {
                        ruleView.setVisibility(View.GONE);
                    } else {
                        ruleView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    }

    public interface CouponSelectListener {

        void onCouponSelected(int position);

    }

    private CouponSelectListener listener;

    public void setListener(CouponSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until a footer holder exists, because footView is still null.
     */
    public void setFootVisible(boolean isVisible) {
        if (footView != null) {
            footView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Must be called only after the footer row has been created, since progressBar and footText
     * are null until then.
     */
    public void setFootText(String text) {
        progressBar.setVisibility(View.GONE);
        footText.setText(text);
    }
}
