/*
 * Shows the user's cards in a RecyclerView, one row per card, and lets the user tick one card.
 * Each bind sets the price text by card type. Type "2" shows a discount with the 折 suffix, type
 * "1" shows 免单, and any other type shows a number next to the yuan label. Each bind also collapses
 * the rule text and sets the tick by comparing the card's card_id with selectedCardId. The expand
 * icon toggles the rule text, and taps on the tick report to the CardSelectListener given to
 * setListener, so that listener must be set before any tick is tapped.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.UserCardBean;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Compared with each card's card_id while binding, so it must not be null. Taps do not update
     * it, so a rebind sets the tick again from this value.
     */
    public String selectedCardId;
    private List<UserCardBean> cards = new ArrayList<>();
    private CardAdapter.CardSelectListener listener;

    public CardAdapter(Context context, List<UserCardBean> cards, String selectedCardId) {
        this.context = context;
        this.cards = cards;
        this.selectedCardId = selectedCardId;
    }

    private Context context;

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so no view holder is ever bound.
        return cards.size() == 0 ? 0 : cards.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CardViewHolder) {
            UserCardBean bean = cards.get(position);
            // bean.price must not be null here. A four-character price loses its last character,
            // so "8.50" shows as "8.5折". Any other length is shown unchanged, so "8.5" shows as
            // "8.5折".
            if ("2".equals(bean.type)) {
                ((CardViewHolder) holder).yuanView.setVisibility(View.GONE);
                String price = bean.price;
                if (price.length() == 4) {
                    String newPrice = price.substring(0, price.length() - 1);
                    ((CardViewHolder) holder).priceView.setText(newPrice + "折");
                } else {
                    ((CardViewHolder) holder).priceView.setText(bean.price + "折");
                }
            } else if ("1".equals(bean.type)) {
                ((CardViewHolder) holder).yuanView.setVisibility(View.GONE);
                ((CardViewHolder) holder).priceView.setText("免单");
            } else {
                ((CardViewHolder) holder).yuanView.setVisibility(View.VISIBLE);
                // Other types parse the price as a double, so "10" shows as "10.0". Text that does
                // not parse is shown as it came.
                try {
                    double price = Double.parseDouble(bean.price);
                    ((CardViewHolder) holder).priceView.setText(price + "");
                } catch (NumberFormatException e) {
                    ((CardViewHolder) holder).priceView.setText(bean.price);
                }

            }
            ((CardViewHolder) holder).priceTypeView.setText(bean.extend);
            ((CardViewHolder) holder).cardTypeView.setText(bean.type_name);
            ((CardViewHolder) holder).detailView.setText(bean.name);
            ((CardViewHolder) holder).timeView.setText(bean.start_time + "至" + bean.end_time);
            ((CardViewHolder) holder).ruleView.setText(bean.rule);
            ((CardViewHolder) holder).ruleView.setVisibility(View.GONE);
            ((CardViewHolder) holder).expandView.setImageResource(R.drawable.sousuo);
            ((CardViewHolder) holder).expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle reads the rule view's current visibility rather than a stored
                    // flag. Every bind collapses the rule first, so a reused holder always starts
                    // collapsed.
                    if (((CardViewHolder) holder).ruleView.getVisibility() == View.VISIBLE) {
                        ((CardViewHolder) holder).ruleView.setVisibility(View.GONE);
                        ((CardViewHolder) holder).expandView.setImageResource(R.drawable.sousuo);
                    } else {
                        ((CardViewHolder) holder).ruleView.setVisibility(View.VISIBLE);
                        ((CardViewHolder) holder).expandView.setImageResource(R.drawable.kuozhan);
                    }
                }
            });

            // The holder's selected flag is reset on every bind so that it matches the tick this
            // row has just been given.
            if (selectedCardId.equals(bean.card_id)) {
                ((CardViewHolder) holder).selected = true;
                ((CardViewHolder) holder).selectView.setImageResource(R.drawable.coupon_tick_selected);
            } else {
                ((CardViewHolder) holder).selected = false;
                ((CardViewHolder) holder).selectView.setImageResource(R.drawable.coupon_tick_nor);
            }
            ((CardViewHolder) holder).selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this row's tick and flag change. Other rows keep their ticks until they
                    // are bound again.
                    if (((CardViewHolder) holder).selected) {
                        ((CardViewHolder) holder).selectView.setImageResource(R.drawable.coupon_tick_nor);
                        listener.onDeselect();
                    } else {
                        ((CardViewHolder) holder).selectView.setImageResource(R.drawable.coupon_tick_selected);
                        listener.onSelect(bean);
                    }
                    ((CardViewHolder) holder).selected = !((CardViewHolder) holder).selected;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it lets the RecyclerView add the row
        // itself while the parent still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_showcard_ll, parent, false);

        return new CardAdapter.CardViewHolder(view);
    }

    public void setListener(CardSelectListener listener) {
        this.listener = listener;
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {

        private TextView priceView;
        private TextView cardTypeView;
        private TextView detailView;
        private TextView timeView;
        private TextView ruleView;
        private LinearLayout ruleLayout;
        private ImageView expandView;
        private ImageView selectView;
        private TextView yuanView;
        private TextView priceTypeView;
        /**
         * Mirrors whether this row's tick is shown as selected. Bind sets it and the tick's click
         * handler flips it.
         */
        private boolean selected;

        public CardViewHolder(View view) {
            super(view);
            priceView = view.findViewById(R.id.price_card);
            priceTypeView = view.findViewById(R.id.tv_pricetype_card);
            cardTypeView = view.findViewById(R.id.tv_cardtype_card);
            detailView = view.findViewById(R.id.tv_carddetail_card);
            ruleLayout = view.findViewById(R.id.ll_ruledetail_card);
            ruleView = view.findViewById(R.id.tv_ruledetail);
            yuanView = view.findViewById(R.id.yuan);
            timeView = view.findViewById(R.id.tv_time_card);
            expandView = view.findViewById(R.id.iv_more);
            selectView = view.findViewById(R.id.iv_select);
        }
    }

    /**
     * Receives the tapped card on selection, and a call with no card when the tick is cleared.
     */
    public interface CardSelectListener {
        void onSelect(UserCardBean bean);

        void onDeselect();
    }
}
