/*
 * Shows the options of a drop-down popup, one TextView each, and keeps at most one of them
 * selected. Selected items get the type_popup_select background and a highlight text color, and
 * the rest get the unselect style. A tap notifies OnTypePopupSelectListener, then moves the
 * selection to the tapped item and redraws the whole list.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.TypePopupDean;

import java.util.List;

/**
 * 下拉弹出框的adapter
 */
public class TypePopupAdapter extends RecyclerView.Adapter<TypePopupAdapter.TypePopupViewHolder> {
    private Context context;
    private List<TypePopupDean> popupItems;
    public TypePopupAdapter(Context context, List<TypePopupDean> popupItems) {
        this.context = context;
        this.popupItems = popupItems;
    }
    @Override
    public int getItemCount() {
        // No footer here: one row per item, and zero for an empty list.
        return popupItems.size();
    }

    @Override
    public void onBindViewHolder(TypePopupViewHolder viewHolder, final int position) {
        // Prefixing "" means a null text shows as "null" instead of failing.
        viewHolder.textView.setText("" + popupItems.get(position).getText());
        if(popupItems.get(position).isSelect()){
            viewHolder.textView.setBackgroundResource(R.drawable.type_popup_select);
            viewHolder.textView.setTextColor(0xffffa900);
        }else{
            viewHolder.textView.setBackgroundResource(R.drawable.type_popup_unselect);
            viewHolder.textView.setTextColor(0xff8E8E8E);
        }

        /**
         * 点击事件 实现在选中时 修改
         */
        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional and runs before the flags change, so it still sees the
                // previous selection.
                if(popupClickListener!=null){
                    popupClickListener.onSelect(position);
                }
                // Clears every flag and then sets the tapped one, so exactly one item is selected
                // afterwards. For example, with A selected, tapping B leaves A false and B true.
                // Tapping an already selected item changes nothing.
                if(!popupItems.get(position).isSelect()){
                    for(TypePopupDean dean:popupItems){
                        dean.setSelect(false);
                    }
                    popupItems.get(position).setSelect(true);
                }
                // Redraws every row, even when the selection did not change, so the old and new
                // selected rows both restyle.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public TypePopupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.type_popup_layout, parent, false);
        return new TypePopupViewHolder(view);
    }

    public static class TypePopupViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public TypePopupViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.type_popup_text);
        }
    }


    private OnTypePopupSelectListener popupClickListener;

    public void setSelectListener(OnTypePopupSelectListener selectListener) {
        this.popupClickListener = selectListener;
    }

    // 选中事件监听接口
    public interface OnTypePopupSelectListener {
        public void onSelect(int position);
    }

}
