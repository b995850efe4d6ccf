/*
 * Shows the user's coupons as card rows followed by one footer row for load-more status, and lets
 * the user tick or untick a single card. Each card row formats its price by coupon type, shows the
 * rule text, which the more icon expands and collapses, and marks the card whose card_id equals
 * selectedCardId. Ticks are reported through OnCardSelectListener, and the footer is controlled
 * from outside with setFootVisible and setFootText, which only work once the footer holder has
 * been created.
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
import com.dalvera.user.bean.ShowCardBean;

import java.util.List;

/**
 * 全部优惠券的显示
 */
public class ShowCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ShowCardBean.CardlistBean> cards;
    private Context context;
    /**
     * Compared against each card's card_id on bind, so it must not be null.
     */
    private String selectedCardId;

    public ShowCardAdapter(Context context, List<ShowCardBean.CardlistBean> cards, String selectedCardId) {
        this.context = context;
        this.cards = cards;
        this.selectedCardId = selectedCardId;
    }

    @Override
    public int getItemCount() {
        // Adds one footer row after the cards: for example, 3 cards give 4 rows, and no cards give
        // no rows at all, not even a footer.
        return cards.size() == 0 ? 0 : cards.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row is the footer (type 1): with 3 cards, position 3 gives 3 + 1 == 4 and
        // becomes the footer, and positions 0 to 2 are cards.
        if (position + 1 == getItemCount()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Footer holders are skipped, so cards.get(position) is only reached for positions below
        // cards.size().
        if (viewHolder instanceof CardViewHolder) {
            final ShowCardBean.CardlistBean card = cards.get(position);

            if ("2".equals(card.type)) {//折扣
                ((CardViewHolder) viewHolder).yuanView.setVisibility(View.GONE);
                // For a four-character discount price the last character is dropped: for example,
                // "8.50" becomes "8.5折". Other lengths are shown whole with 折 appended.
                if (card.price.length() == 4) {
                    String s = card.price.substring(0, card.price.length() - 1);
                    ((CardViewHolder) viewHolder).priceView.setText(s + "折");
                } else {
                    ((CardViewHolder) viewHolder).priceView.setText(card.price + "折");
                }

            } else if ("1".equals(card.type)) {
                ((CardViewHolder) viewHolder).yuanView.setVisibility(View.GONE);
                ((CardViewHolder) viewHolder).priceView.setText("免单");
            } else {
                ((CardViewHolder) viewHolder).yuanView.setVisibility(View.VISIBLE);
                // The amount is re-printed through double, so "5.00" shows as "5.0". A value that
                // does not parse is shown as the raw string.
                try {
                    double priceNumber = Double.parseDouble(card.price);
                    ((CardViewHolder) viewHolder).priceView.setText(priceNumber + "");
                } catch (NumberFormatException e) {
                    ((CardViewHolder) viewHolder).priceView.setText(card.price);
                }
            }

            ((CardViewHolder) viewHolder).priceTypeView.setText(card.extend_rule);
            ((CardViewHolder) viewHolder).cardTypeView.setText(card.typename);
            ((CardViewHolder) viewHolder).cardDetailView.setText(card.name);

            String start_time = card.start_time;
            String end_time = card.end_time;
            ((CardViewHolder) viewHolder).timeView.setText(start_time + "至" + end_time);
            ((CardViewHolder) viewHolder).ruleView.setText(card.rule);
            ((CardViewHolder) viewHolder).ruleView.setVisibility(View.GONE);
            ((CardViewHolder) viewHolder).moreView.setImageResource(R.drawable.sousuo);

            ((CardViewHolder) viewHolder).moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The rule text starts hidden on every bind, so this toggle only lasts until
                    // the row is rebound.
                    if (((CardViewHolder) viewHolder).ruleView.getVisibility() == View.VISIBLE) {
                        ((CardViewHolder) viewHolder).ruleView.setVisibility(View.GONE);
                        ((CardViewHolder) viewHolder).moreView.setImageResource(R.drawable.sousuo);
                    } else {
                        ((CardViewHolder) viewHolder).ruleView.setVisibility(View.VISIBLE);
                        ((CardViewHolder) viewHolder).moreView.setImageResource(R.drawable.kuozhan);

                    }
                }
            });
            // Sets the holder's selected flag to match selectedCardId, so the click handler below
            // toggles from the state actually shown.
            if (selectedCardId.equals(card.card_id)) {
                ((CardViewHolder) viewHolder).selected = true;
                ((CardViewHolder) viewHolder).selectView.setImageResource(R.drawable.coupon_tick_selected);
            } else {
                ((CardViewHolder) viewHolder).selected = false;
                ((CardViewHolder) viewHolder).selectView.setImageResource(R.drawable.coupon_tick_nor);
            }
            ((CardViewHolder) viewHolder).selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only this row's tick and flag change here, and selectedCardId is left as it
                    // was, so a later rebind ticks rows from selectedCardId again. cardListener
                    // must be set before a tick is tapped.
                    if (((CardViewHolder) viewHolder).selected) {
                        ((CardViewHolder) viewHolder).selectView.setImageResource(R.drawable.coupon_tick_nor);
                        cardListener.onDeselect();
                    } else {
                        ((CardViewHolder) viewHolder).selectView.setImageResource(R.drawable.coupon_tick_selected);
                        cardListener.onSelect(card);
                    }
                    ((CardViewHolder) viewHolder).selected = !((CardViewHolder) viewHolder).selected;
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder;
        // getItemViewType returns only 0 or 1, so the final null branch is never reached.
        if (viewType == 0) {
            v = LayoutInflater.from(context).inflate(R.layout.item_showcard_ll, parent, false);
            viewHolder = new CardViewHolder(v);
        } else if (viewType == 1) {
            v = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            // Keeps the footer views in fields for setFootVisible and setFootText. The footer
            // starts hidden, with its progress bar showing.
            footView = v;
            footView.setVisibility(View.GONE);
            progressBar = (ProgressBar) footView.findViewById(R.id.progressBar);
            footTextView = (TextView) footView.findViewById(R.id.tv_item_foot_content);
            progressBar.setVisibility(View.VISIBLE);
            viewHolder = new CardFootViewHolder(v);
        } else {
            viewHolder = null;
        }

        return viewHolder;
    }

    public class CardFootViewHolder extends RecyclerView.ViewHolder {
        public CardFootViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        private TextView priceView;
        private TextView priceTypeView;

        private TextView cardTypeView;
        private TextView cardDetailView;
        private TextView timeView;
        private LinearLayout ruleDetailLayout;
        private TextView ruleView;
        private ImageView moreView;
        private ImageView selectView;
        /**
         * Per-holder tick state. It is rewritten on each bind, so it always describes the card the
         * holder currently shows.
         */
        private boolean selected;
        private TextView yuanView;


        public CardViewHolder(View itemView) {
            super(itemView);
            priceView = (TextView) itemView.findViewById(R.id.price_card);
            priceTypeView = (TextView) itemView.findViewById(R.id.tv_pricetype_card);
            cardTypeView = (TextView) itemView.findViewById(R.id.tv_cardtype_card);
            cardDetailView = (TextView) itemView.findViewById(R.id.tv_carddetail_card);
            ruleDetailLayout = (LinearLayout) itemView.findViewById(R.id.ll_ruledetail_card);
            ruleView = (TextView) itemView.findViewById(R.id.tv_ruledetail);
            yuanView = (TextView) itemView.findViewById(R.id.yuan);

            timeView = (TextView) itemView.findViewById(R.id.tv_time_card);
            moreView = (ImageView) itemView.findViewById(R.id.iv_more);
            selectView = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }

    private View footView;
    private TextView footTextView;
    private ProgressBar progressBar;

    /**
     * Does nothing until the footer row has been created, which needs at least one card in the
     * list.
     */
    public void setFootVisible(boolean visible) {
        if (footView != null) {
            footView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the progress bar for good and shows the text. It needs the footer holder to exist,
     * because progressBar and footTextView are only assigned in onCreateViewHolder.
     */
    public void setFootText(String text) {
        progressBar.setVisibility(View.GONE);
        footTextView.setText(text);
    }

    private OnCardSelectListener cardListener;

    public void setCardListener(OnCardSelectListener cardListener) {
        this.cardListener = cardListener;
    }

    // 选中事件监听接口
    public interface OnCardSelectListener {
        void onSelect(ShowCardBean.CardlistBean card);

        void onDeselect();
    }


}
