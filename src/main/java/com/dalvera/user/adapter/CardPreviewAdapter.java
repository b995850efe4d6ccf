/*
 * Shows a list of cards, each with plus and minus buttons for choosing how many of that card to
 * use. One count per card is kept in a list indexed like the cards. Binding fills the row from its
 * bean, grows the count list with zeros up to the bound position, and stores the count as a string
 * in the number view's tag. The click handlers start from that tag and check the card's own total,
 * then check the sum over all cards against maxCount. They then update the text, the tag and the
 * count list together and pass the whole list to the listener.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.GalraNixCardPreBean;
import com.dalvera.user.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Same selection rules as GalraNixCardAdapter, but the starting count comes from the view's own
 * text, not from the card. The listener is never called on bind.
 */
public class CardPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<GalraNixCardPreBean> cards = new ArrayList<GalraNixCardPreBean>();//用于各优惠券的基本信息
    /**
     * Index i holds the chosen count for card i. It is filled only as rows are bound, so indexes
     * past the highest bound position are absent and count as nothing in the sums.
     */
    private List<Integer> selectedCounts = new ArrayList<>();//用于存放各优惠券选择的张数
    private Context context;
    /**
     * Upper bound on the sum of chosen counts over all cards; an add that would push the sum past
     * it is refused.
     */
    private int maxCount;

    CardPreviewSelectionListener listener;

    public CardPreviewAdapter(Context context, List<GalraNixCardPreBean> coupons, int maxCount) {
        this.context = context;
        // The caller's list is kept by reference, replacing the empty list from the field
        // initializer, so later changes to it show on the next bind.
        this.cards = coupons;
        this.maxCount = maxCount;//选择时最多可选的张数
    }

    @Override
    public int getItemCount() {
        // One row per card and no footer row; an empty list gives 0 rows either way.
        return cards.size() == 0 ? 0 : cards.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GalraNixCardPreBean card = cards.get(position);
        CardPreviewViewHolder holder = (CardPreviewViewHolder) viewHolder;
        ((CardPreviewViewHolder) viewHolder).priceText.setText(card.card_money);
        ((CardPreviewViewHolder) viewHolder).cardTypeText.setText(card.card_type);
        ((CardPreviewViewHolder) viewHolder).cardDetailText.setText(card.card_name);
        ((CardPreviewViewHolder) viewHolder).timeText.setText(card.start_time + "至" + card.end_time);
        ((CardPreviewViewHolder) viewHolder).cardCountText.setText(card.card_count + "张");
        ((CardPreviewViewHolder) viewHolder).priceTypeText.setText(card.card_limit);
        //设置index一致的张数。
        // A card not yet recorded starts at 0 selected, at its own index, whatever the recycled
        // holder showed before; later binds show the recorded count.
        while (selectedCounts.size() <= position) {
            selectedCounts.add(0);
        }
        // The click handlers read the tag, not the displayed text, so text and tag must always be
        // set to the same count.
        String num = selectedCounts.get(position) + "";
        holder.cardNumberText.setText(num);
        holder.cardNumberText.setTag(num);
        // setOnClickListener replaces the handler from any earlier bind of this holder, so a click
        // always acts on the position and card captured at the holder's latest bind.
        holder.addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择的当前张数加1
                Integer curCount =  Integer.parseInt((String) ((CardPreviewViewHolder)viewHolder).cardNumberText.getTag()) + 1;
                //总张数
                Integer totalCount = Integer.parseInt(card.card_count);
                //判断当前选择张数是否超过 该优惠券的总张数
                if (curCount > totalCount){
                    // E.g. tag "2" and card_count "2": curCount is 3, which is more than 2, so
                    // only the toast shows and nothing changes. A card_count that is not an
                    // integer makes parseInt throw here.
                    ToastUtils.showShortToast(context,"您没有多余的优惠券了哦!");
                    return;
                }
                //计算当前所选的整体张数
                Integer selectedCount = 0;
                // Sums every recorded count, including this card's old value, so adding 1 gives
                // the total as it would be after the click.
                for (int i =0;i< selectedCounts.size();i++){
                    selectedCount = selectedCount + selectedCounts.get(i);
                }
                //当前所选择的整体张数 =原整体张数 + 此张的改变张数。增加了
                selectedCount = selectedCount + 1;
                if (selectedCount > maxCount) {
                    // E.g. maxCount 3 and counts [1, 2]: adding to card 0 gives 4, which is more
                    // than 3, so the add is refused even though card 0 may have spare cards.
                    ToastUtils.showShortToast(context,"所选优惠券数量不可超过订单数量哦!");
                    return;
                }
                ((CardPreviewViewHolder)viewHolder).cardNumberText.setText(curCount+"");
                ((CardPreviewViewHolder)viewHolder).cardNumberText.setTag(curCount+"");
                // Writes at the captured position so the list matches the tag; the listener then
                // receives the adapter's own list object.
                selectedCounts.set(position,curCount);
                listener.onSelectionChanged(selectedCounts);
            }
        });

        holder.deductImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择的当前张数减1
                Integer curCount =   Integer.parseInt((String) ((CardPreviewViewHolder)viewHolder).cardNumberText.getTag());
                // A tag of "0" stops here, so a count never goes below zero.
                if (curCount == 0){
                    //当前已经是0则不需要减
                    ToastUtils.showShortToast(context,"已经没有选择该优惠券了哦");
                    return;
                }
                //计算当前所选的整体张数
                Integer selectedCount = 0;
                for (int i =0;i< selectedCounts.size();i++){
                    selectedCount = selectedCount + selectedCounts.get(i);
                }
                //当前所选择的整体张数 =原整体张数 -1，减了
                selectedCount = selectedCount - 1;
                if (selectedCount > maxCount) {
                    ToastUtils.showShortToast(context,"所选优惠券数量不可超过订单数量哦!");
                    return;
                }
                ((CardPreviewViewHolder)viewHolder).cardNumberText.setText(--curCount+"");
                ((CardPreviewViewHolder)viewHolder).cardNumberText.setTag(curCount+"");
                // curCount was already lowered by the pre-decrement in the setText call, so the
                // list, the text and the tag all hold the new count.
                selectedCounts.set(position,curCount);
                listener.onSelectionChanged(selectedCounts);
            }
        });
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_galranix_card, null, false);
            return new CardPreviewViewHolder(view);
    }

    /**
     * 设置所选择的优惠券后的回调结果
     */
    public void setSelectionListener(CardPreviewSelectionListener listener){
        // Both click handlers call the listener without a null check, so set it before the user
        // can tap the buttons.
        this.listener = listener;
    }


    /**
     * Row views for one card; cardNumberText carries the current count in both its text and its
     * tag.
     */
    public class CardPreviewViewHolder extends RecyclerView.ViewHolder {
        private TextView priceText;
        private TextView priceTypeText;
        private TextView cardDetailText;
        private TextView timeText;
        private TextView cardTypeText;
        private TextView cardCountText;//优惠券剩余张数
        private TextView cardNumberText;//输入选择的优惠券张数
        private ImageView deductImage;
        private ImageView addImage;


        public CardPreviewViewHolder(View itemView) {
            super(itemView);
            priceText = (TextView) itemView.findViewById(R.id.price_card);
            priceTypeText = (TextView) itemView.findViewById(R.id.tv_pricetype_card);
            cardDetailText = (TextView) itemView.findViewById(R.id.tv_carddetail_card);
            timeText = (TextView) itemView.findViewById(R.id.tv_time_card);
            cardTypeText = (TextView) itemView.findViewById(R.id.tv_cardtype_card);
            cardCountText = (TextView) itemView.findViewById(R.id.tv_card_count);//优惠券剩余张数
            cardNumberText = (TextView) itemView.findViewById(R.id.tv_card_number);//输入选择的优惠券张数
            deductImage = (ImageView) itemView.findViewById(R.id.img_deducting);
            addImage = (ImageView) itemView.findViewById(R.id.img_adding);

        }
    }

    /**
     * Called after each accepted add or remove with the full count list, where index i is the
     * count for card i.
     */
    public interface CardPreviewSelectionListener{
        void onSelectionChanged(List<Integer> selectedCounts);
    }
}
