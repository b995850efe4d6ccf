/*
 * Feeds a grid of text labels, one per string. The label at the selected position gets white text
 * on an orange background, and every other label gets gray text on a gray background. Item views
 * are reused through a LabelHolder stored in each view's tag.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvera.user.R;

import java.util.List;

public class GridTextAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    /**
     * Starts at 0, so the first label is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;

    public GridTextAdapter(Context context, List<String> items){
        this.context = context;
        this.items = items;
    }

    /**
     * Only stores the index. The grid shows the new highlight after the owner calls
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LabelHolder labelHolder = null;
        // A new view is inflated, and its holder cached in the tag, only when no view is offered
        // for reuse.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_gridview, parent, false);
            labelHolder = new LabelHolder();
            labelHolder.labelView = (TextView) view.findViewById(R.id.gridview_item_text);
            view.setTag(labelHolder);
        }else {
            labelHolder = (LabelHolder) view.getTag();
        }
        String label = items.get(position);
        labelHolder.labelView.setText(label);
        // 选中项高亮显示
        if (selectedPosition == position) {
            labelHolder.labelView.setTextColor(Color.parseColor("#FFFFFF"));
            labelHolder.labelView.setBackgroundResource(R.drawable.gridview_orange_select);
        }else {
            // Both branches set color and background because a reused view still carries the look
            // of the label it showed before.
            labelHolder.labelView.setTextColor(Color.parseColor("#999694"));
            labelHolder.labelView.setBackgroundResource(R.drawable.gridview_gray_unselect);
        }
        return view;
    }

    public class LabelHolder {
        TextView labelView;
    }

}
