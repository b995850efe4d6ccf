/*
 * Binds UserCardBean items into coupon rows in a faded style that cannot be selected. Each bind
 * fills the texts and shows either a money amount or a discount figure, chosen by typeid. It also
 * tags the row from the adapter-wide type and shows or hides the radio group by mode, with the
 * group's children disabled. The rule text toggles through a listener that is set once per holder.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.UserCardBean;

import java.util.List;

/**
 * Lists the cards that cannot be used for this order, in the coupon row of CouponAdapter but
 * greyed and not selectable. type "1" tags the cards as used, "2" as expired; mode 1 shows the
 * select radio, disabled.
 */
public class UnavailableCardAdapter extends RecyclerView.Adapter<UnavailableCardAdapter.CardViewHolder> {

    private Context context;
    private List<UserCardBean> cards;
    /**
     * Applies to every row alike. Any value other than "1" or "2", null included, hides the tag.
     */
    private String type;
    /**
     * Only 1 shows the radio group; every other value hides it.
     */
    private int mode;

    public UnavailableCardAdapter(Context context, List<UserCardBean> cards, String type, int mode) {
        this.context = context;
        this.cards = cards;
        this.type = type;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; this adapter adds no extra rows.
        return cards.size();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_coupon_card, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        UserCardBean bean = cards.get(position);
        // Starts as card_money. For a discount card whose discount parses, the discount block
        // below overwrites it.
        holder.priceView.setText(bean.card_money);
        holder.priceTypeView.setText(" " + bean.card_limit + " ");
        holder.detailView.setText(bean.card_name);
        holder.timeView.setText("有效期:" + bean.start_time + "至" + bean.end_time);
        holder.ruleView.setText(bean.card_rule);
        // Each bind resets the rule to hidden, so a recycled holder does not keep a rule opened
        // for another card.
        holder.ruleView.setVisibility(View.GONE);
        holder.countView.setText("数量：" + bean.num + "张");
        // INVISIBLE keeps the view's space in the layout, unlike GONE, so the row keeps its shape.
        holder.maxPriceView.setVisibility(View.INVISIBLE);
        holder.moneyLayout.setBackgroundResource(R.drawable.coupon_bg_left_lose);

        // A discount card ("2") shows the price paid in tenths: discount "15" shows 8.5 折.
        if ("2".equals(bean.typeid)) {
            try {
                // rest is the part paid out of 100. Discount "20" gives 80, and 80 % 10 == 0, so
                // the row shows "8". A null or non-integer discount such as "1.5" throws
                // NumberFormatException. The catch then leaves card_money in place and shows the
                // plain price suffix.
                int rest = 100 - Integer.parseInt(bean.discount);
                // Whole tenths print as an integer. Other values print with one decimal place
                // through String.format, which follows the default locale's decimal separator.
                holder.priceView.setText(rest % 10 == 0 ? rest / 10 + "" : String.format("%.1f", rest / 10.0));
                holder.discountView.setVisibility(View.VISIBLE);
                holder.priceSuffixView.setVisibility(View.GONE);
            } catch (NumberFormatException e) {
                holder.discountView.setVisibility(View.GONE);
                holder.priceSuffixView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.discountView.setVisibility(View.GONE);
            holder.priceSuffixView.setVisibility(View.VISIBLE);
        }

        if ("1".equals(type)) {
            holder.unusedTag.setImageResource(R.drawable.has_used);
            holder.unusedTag.setVisibility(View.VISIBLE);
        } else if ("2".equals(type)) {
            holder.unusedTag.setImageResource(R.drawable.has_failure);
            holder.unusedTag.setVisibility(View.VISIBLE);
        } else {
            holder.unusedTag.setVisibility(View.GONE);
        }

        // Clears any check left on a recycled holder. The loop then disables each direct child of
        // the group, so no option can be checked.
        holder.selectGroup.clearCheck();
        holder.selectGroup.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < holder.selectGroup.getChildCount(); i++) {
            holder.selectGroup.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * The listener is set once here, not on each bind. It touches only this holder's ruleView,
     * which does not depend on the row's position.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        private TextView priceView;
        private TextView priceSuffixView;
        private TextView priceTypeView;
        private TextView maxPriceView;
        private TextView discountView;
        private TextView detailView;
        private TextView timeView;
        private TextView ruleView;
        private TextView countView;
        private ImageView unusedTag;
        private RadioGroup selectGroup;
        private RelativeLayout moneyLayout;

        public CardViewHolder(View view) {
            super(view);
            priceView = view.findViewById(R.id.price_card);
            priceSuffixView = view.findViewById(R.id.tv_price);
            priceTypeView = view.findViewById(R.id.tv_pricetype_card);
            maxPriceView = view.findViewById(R.id.tv_max_price);
            discountView = view.findViewById(R.id.tv_zhekou);
            detailView = view.findViewById(R.id.tv_carddetail_card);
            timeView = view.findViewById(R.id.tv_time_card);
            ruleView = view.findViewById(R.id.tv_ruledetail);
            countView = view.findViewById(R.id.tv_card_num);
            unusedTag = view.findViewById(R.id.tv_nouse_tag);
            selectGroup = view.findViewById(R.id.ll_select);
            moneyLayout = view.findViewById(R.id.rl_ticket_money);
            // A tap on tv_shiyongguize opens or closes the rule text.
            view.findViewById(R.id.tv_shiyongguize).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ruleView.setVisibility(ruleView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
        }
    }
}
