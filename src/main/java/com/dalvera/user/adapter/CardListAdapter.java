/*
 * Binds a list of card beans to RecyclerView rows and adds one footer row holding a spinner and a
 * text after them. The footer holder is created hidden, and its views are kept in fields so that
 * setFooterVisible and setFooterText can change it later. Each card row shows its price by card
 * type and a rule text that a tap opens or closes. A tick marks the card whose card_id equals
 * selectedCardId.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.ShowCardBean;

import java.util.List;

/**
 * Lists cards that cannot be chosen, in the row of ShowCardAdapter, with a footer row after them.
 * The tick only shows which card is the given one; tapping it does nothing.
 */
public class CardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ShowCardBean.CardlistBean> cards;
    /**
     * Compared with each card's card_id. A null here ticks no card, because equals(null) returns
     * false.
     */
    private String selectedCardId;
    /**
     * Set only when a footer holder is inflated, and replaced if another one is inflated. It is
     * null before that, which is why both footer setters check it first.
     */
    private View footView;
    private TextView footTextView;
    private ProgressBar progressBar;

    /**
     * Keeps the caller's list reference. The list must be non-null, because getItemCount calls
     * size() on it.
     */
    public CardListAdapter(Context context, List<ShowCardBean.CardlistBean> cards, String selectedCardId) {
        this.context = context;
        this.cards = cards;
        this.selectedCardId = selectedCardId;
    }

    @Override
    public int getItemCount() {
        // A non-empty list gets one footer row after the cards.
        return cards.size() == 0 ? 0 : cards.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position gets type 1, the footer. With 3 cards the count is 4, so position 3
        // gives 3 + 1 == 4 and is the footer, while positions 0 to 2 are cards. An empty list has
        // count 0, so this is not reached.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            footView = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            // A new footer starts hidden and shows only after setFooterVisible(true).
            footView.setVisibility(View.GONE);
            // The spinner and text are looked up once here, so the setters can reach them without
            // searching the footer again.
            progressBar = footView.findViewById(R.id.progressBar);
            footTextView = footView.findViewById(R.id.tv_item_foot_content);
            return new FootViewHolder(footView);
        }
        return new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_showcard_ll, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer rows are skipped here; their state comes only from the two setters. This also
        // keeps the footer position, which is one past the last card, out of cards.get.
        if (!(viewHolder instanceof CardViewHolder)) {
            return;
        }
        final CardViewHolder holder = (CardViewHolder) viewHolder;
        ShowCardBean.CardlistBean card = cards.get(position);
        // Type "2" shows the price followed by 折, so price "8" shows "8折". Type "1" shows the
        // fixed text 免单 with no number. Any other type shows the bare price with the yuan label
        // visible.
        if ("2".equals(card.type)) {//折扣
            holder.yuanView.setVisibility(View.GONE);
            holder.priceView.setText(card.price + "折");
        } else if ("1".equals(card.type)) {
            holder.yuanView.setVisibility(View.GONE);
            holder.priceView.setText("免单");
        } else {
            holder.yuanView.setVisibility(View.VISIBLE);
            holder.priceView.setText(card.price);
        }
        holder.priceTypeView.setText(card.extend_rule);
        holder.cardTypeView.setText(card.typename);
        holder.cardDetailView.setText(card.name);
        holder.timeView.setText(card.start_time + "至" + card.end_time);
        holder.ruleView.setText(card.rule);
        // A recycled holder may still show the rule of another card opened. Each bind resets the
        // rule to hidden and the icon to its closed image.
        holder.ruleView.setVisibility(View.GONE);
        holder.moreView.setImageResource(R.drawable.sousuo);
        // A new listener replaces the old one on each bind. It toggles from the rule view's
        // current visibility, so the open state lives in the holder and is lost on rebind.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean open = holder.ruleView.getVisibility() != View.VISIBLE;
                holder.ruleView.setVisibility(open ? View.VISIBLE : View.GONE);
                holder.moreView.setImageResource(open ? R.drawable.kuozhan : R.drawable.sousuo);
            }
        });
        // Only the image is set and no listener is attached, so the tick follows selectedCardId
        // alone.
        holder.selectView.setImageResource(card.card_id != null && card.card_id.equals(selectedCardId)
                ? R.drawable.coupon_tick_selected : R.drawable.coupon_tick_nor);
    }

    /**
     * Shows or hides the footer; ignored until the footer row exists.
     */
    public void setFooterVisible(boolean visible) {
        if (footView != null) {
            footView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces the footer's spinner by the text; ignored until the footer row exists.
     */
    public void setFooterText(String text) {
        if (footView != null) {
            // Nothing in this adapter shows the spinner again. After this call the footer keeps
            // the text until a new footer holder is inflated.
            progressBar.setVisibility(View.GONE);
            footTextView.setText(text);
        }
    }

    static class FootViewHolder extends RecyclerView.ViewHolder {
        FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up all of the card row's child views once, so binding does no view searches.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        private TextView priceView;
        private TextView yuanView;
        private TextView priceTypeView;
        private TextView cardTypeView;
        private TextView cardDetailView;
        private TextView timeView;
        private TextView ruleView;
        private ImageView moreView;
        private ImageView selectView;

        CardViewHolder(View itemView) {
            super(itemView);
            priceView = itemView.findViewById(R.id.price_card);
            yuanView = itemView.findViewById(R.id.yuan);
            priceTypeView = itemView.findViewById(R.id.tv_pricetype_card);
            cardTypeView = itemView.findViewById(R.id.tv_cardtype_card);
            cardDetailView = itemView.findViewById(R.id.tv_carddetail_card);
            timeView = itemView.findViewById(R.id.tv_time_card);
            ruleView = itemView.findViewById(R.id.tv_ruledetail);
            moreView = itemView.findViewById(R.id.iv_more);
            selectView = itemView.findViewById(R.id.iv_select);
        }
    }
}
