/*
 * Shows root categories in a RecyclerView as image tiles whose height is set from the screen
 * width. Ids 139, 132 and 140 can have their image hidden by their show value, while every other
 * id always shows it. Only the last tile shows its divider. Taps on a tile's image report its
 * position to the CategoryClickListener, which must be set before the first tap.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.RootCateBean;

import java.util.ArrayList;
import java.util.List;

public class RootCateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<RootCateBean> items = new ArrayList<>();

    private Context context;

    public RootCateAdapter(Context context, List<RootCateBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return items.size() == 0 ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CategoryViewHolder) {
            RootCateBean bean = items.get(position);
            String show = bean.show;
            String id = bean.id;
            // id and show must be non-null. Only ids 139, 132 and 140 set the icon from show ("1"
            // means visible). Other ids always show the icon.
            if (id.equals("139")) {
                if (show.equals("1")) {
                    ((CategoryViewHolder) holder).iconView.setVisibility(View.VISIBLE);
                } else {
                    ((CategoryViewHolder) holder).iconView.setVisibility(View.GONE);
                }
            } else if (id.equals("132")) {
                if (show.equals("1")) {
                    ((CategoryViewHolder) holder).iconView.setVisibility(View.VISIBLE);
                } else {
                    ((CategoryViewHolder) holder).iconView.setVisibility(View.GONE);
                }
            } else if (id.equals("140")) {
                if (show.equals("1")) {
                    ((CategoryViewHolder) holder).iconView.setVisibility(View.VISIBLE);
                } else {
                    ((CategoryViewHolder) holder).iconView.setVisibility(View.GONE);
                }
            } else {
                ((CategoryViewHolder) holder).iconView.setVisibility(View.VISIBLE);
            }
            // Only the final item shows its divider, so a one-item list shows it on that item.
            if (position == items.size() - 1) {
                ((CategoryViewHolder) holder).divider.setVisibility(View.VISIBLE);
            } else {
                ((CategoryViewHolder) holder).divider.setVisibility(View.GONE);
            }
            ((CategoryViewHolder) holder).iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time.
                    listener.onCategoryClick(position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_userhome, null, false);
        return new CategoryViewHolder(view);
    }

    /**
     * This is an inner class rather than a static one because its constructor reads the adapter's
     * context.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public View divider;
        private LinearLayout container;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_item);
            divider = itemView.findViewById(R.id.view_item);
            container = itemView.findViewById(R.id.ll_item);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Multiplying before dividing keeps integer precision. A screen 1080 pixels wide gives
            // 1080 * 360 / 1011 = 384 pixels after truncation.
            params.height = wm.getDefaultDisplay().getWidth() * 360 / 1011;
            container.setLayoutParams(params);
        }
    }

    public interface CategoryClickListener {
        void onCategoryClick(int position);
    }

    private CategoryClickListener listener;

    public void setListener(CategoryClickListener listener) {
        this.listener = listener;
    }

}
