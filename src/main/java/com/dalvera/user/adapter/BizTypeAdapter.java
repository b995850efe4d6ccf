/*
 * Shows a list of tag rows and highlights at most one of them. The highlight comes either from an
 * index given to setSelectedPosition or from selectedTagId, which is matched lazily while rows are
 * bound. A tap only reports the row's position to the listener and does not move the highlight
 * itself, so the listener has to call setSelectedPosition to refresh the list. setSelectedTagId
 * does not refresh, so the new id shows only once rows are rebound.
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
import com.dalvera.user.bean.BizTypeBean;

import java.util.ArrayList;
import java.util.List;

public class BizTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    public List<BizTypeBean> bizTypes = new ArrayList<>();
    private OnTagClickListener tagClickListener;
    public String selectedTagId;
    /**
     * -1 means no row is highlighted yet; any other value decides the highlight on its own and
     * selectedTagId is ignored.
     */
    private int selectedPosition;


    public BizTypeAdapter(Context context, List<BizTypeBean> bizTypes, String selectedTagId){
        this.bizTypes = bizTypes;
        this.context = context;
        this.selectedTagId = selectedTagId;
        this.selectedPosition= -1;
    }

    @Override
    public int getItemCount() {
        // Both branches give the list size, so an empty list yields zero rows.
        return bizTypes.size() == 0?0:bizTypes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final BizTypeBean bean = bizTypes.get(position);
        ((TagViewHolder)holder).tagText.setText(bean.tag_name);
        
        // While nothing is highlighted, binding the matching row moves selectedPosition to it as a
        // side effect. A null tag_id throws, and a null selectedTagId matches nothing.
        if (selectedPosition == -1 && bean.tag_id.equals(selectedTagId)){
            selectedPosition = position;

        }
        // Both branches set the selected state and the colour because holders are reused; a
        // recycled row would otherwise keep the look of its previous position.
        if (selectedPosition == position){
            ((TagViewHolder)holder).tagText.setSelected(true);
            ((TagViewHolder)holder).tagText.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            ((TagViewHolder)holder).tagText.setSelected(false);
            ((TagViewHolder)holder).tagText.setTextColor(context.getResources().getColor(R.color.gray40));
        }

        ((TagViewHolder)holder).selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position was captured when the row was bound. There is no null check, so
                // setOnTagClickListener must run before any row can be tapped.
                tagClickListener.onTagClick(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.item_galranix_type, parent, false);//实例化
        return new TagViewHolder(view);
    }

    public class TagViewHolder extends RecyclerView.ViewHolder{

        private TextView tagText;
        private LinearLayout selectLayout;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.tv_tag);
            selectLayout = (LinearLayout)itemView.findViewById(R.id.ll_select_type);
        }
    }

    public interface OnTagClickListener{
        void onTagClick(int position);
    }

    public void setOnTagClickListener(OnTagClickListener listener){
        this.tagClickListener = listener;
    }

    /**
     * selectedTagId is left as it is, but it no longer moves the highlight until
     * setSelectedTagId is called.
     */
    public void setSelectedPosition(int position){
        selectedPosition = position;

        notifyDataSetChanged();
    }

    /**
     * Clearing selectedPosition to -1 lets the next bind move the highlight to the row whose
     * tag_id equals tagId. Until rows are rebound, for example by notifyDataSetChanged, the old
     * highlight stays on screen.
     */
    public void setSelectedTagId(String tagId){
        selectedTagId = tagId;
        selectedPosition = -1;
    }

}
