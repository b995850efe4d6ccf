/*
 * Builds a bottom sheet in code, with a title bar and a four-column grid of category names, and
 * shows it as soon as the constructor runs. The constructor first assembles the views in
 * initContent, then creates and shows the Dialog in showDialog. The click handlers read the dialog
 * field only when tapped, so it is set by then. Picking a grid cell marks it in the adapter,
 * reports its index to the listener and closes the sheet, while the close icon only closes it.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.adapter.GridTextAdapter;
import com.dalvera.user.utils.DensityUtils;

import java.util.List;

/**
 * 类目自选框
 */

public class CategoryPickerDialog {
    private Context context;
    private LinearLayout contentLayout;
    private GridTextAdapter adapter;
    private GridView gridView;
    private List<String> items;
    public CategorySelectListener listener;
    private Dialog dialog;

    /**
     * Showing happens inside the constructor, but a listener given to setListener afterwards still
     * works, because it is read only when a cell is tapped.
     */
    public CategoryPickerDialog(Context context,List<String> items){
        this.context =context;
        this.items =items;
        initContent();
        showDialog();
    }

    private void initContent() {
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundResource(R.color.white);
        RelativeLayout rl_up_bar = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context,50));
        // These margins are raw pixels, while the bar height is 50 dp converted through
        // DensityUtils, so spacing and size scale differently across screen densities.
        layoutParams.setMargins(60,70,0,70);
        rl_up_bar.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams upTextParams =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView upText =new TextView(context);
        upText.setText("选择经营品类");
        upText.setTextSize(17);
        upText.setTextColor(Color.parseColor("#313133"));
        // The TextView keeps this same params object, so the rule added to it after this call
        // still takes effect.
        upText.setLayoutParams(upTextParams);
        //title在父布局中的位置
        upTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout.LayoutParams downTextParams =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView downText =new TextView(context);
        downText.setText("每90天只能修改一次经营品类");
        downText.setTextSize(13);
        downText.setTextColor(Color.parseColor("#BFBCBA"));
        downText.setLayoutParams(downTextParams);
        downTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams closeParams =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView closeView =new ImageView(context);
        closeView.setImageResource(R.drawable.close_reconment_icon);
        closeView.setLayoutParams(closeParams);
        // The close icon sits at the right edge, vertically centered between the title at the top
        // of the bar and the hint at its bottom.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeParams.setMargins(0,0,60,0);
        rl_up_bar.addView(upText);
        rl_up_bar.addView(downText);
        rl_up_bar.addView(closeView);

        LinearLayout.LayoutParams gridViewParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context,250));
        // The 300 px bottom margin leaves empty white space below the 250 dp tall grid.
        gridViewParams.setMargins(60,0,60,300);
        gridView =new GridView(context);
        gridView.setNumColumns(4);
        gridView.setHorizontalSpacing(DensityUtils.dp2px(context,10));
        gridView.setVerticalSpacing(DensityUtils.dp2px(context,10));
        gridView.setLayoutParams(gridViewParams);
        contentLayout.addView(rl_up_bar);
        contentLayout.addView(gridView);

        adapter = new GridTextAdapter(context,items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored before notifying, so the redraw shows the tapped cell.
                // The listener gets the position in items, for example 2 for the third name.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelected(position);
                }
                // Every pick closes the sheet, so one tap both selects and dismisses.
                dialog.cancel();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * BOTTOM gravity with MATCH_PARENT width and WRAP_CONTENT height pins the sheet to the screen
     * bottom. It is full width and as tall as the bar, the grid and their margins.
     */
    private void showDialog(){
        dialog = new Dialog(context,R.style.custom_dialog);
        dialog.setContentView(contentLayout);
        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        lParams.gravity = Gravity.BOTTOM;
        lParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lParams);
        dialog.show();
    }

    public void setListener(CategorySelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the index of the tapped grid cell.
     */
    public interface CategorySelectListener{
        void onSelected(int position);
    }
}
