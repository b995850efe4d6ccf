/*
 * Backs a grid of recharge cells, each drawn from a map that holds "price" and "money" values.
 * Every cell uses the same colours and background. Views are recycled through convertView, and
 * their looked-up children are cached in a holder stored as the view's tag.
 */
package com.dalvera.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvera.user.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class RechargeGridAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> items = new ArrayList<>();

	public RechargeGridAdapter(Context context, List<Map<String, Object>> data){
		this.context = context;
		this.items = data;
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
		// The position doubles as the item id, so ids are not stable if the list is reordered.
		return position;
	}

	/**
	 * Caches the child views so a recycled cell skips the findViewById lookups.
	 */
	private class GridViewHolder{
		TextView price;
		TextView price2;
		LinearLayout ly;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder = null;
		View grid = null;
		final Map<String, Object> map = items.get(position);

		// A new cell is inflated only when there is no view to recycle. A recycled view already
		// carries its holder in the tag set below.
		if (convertView == null){
			holder = new GridViewHolder();
			// Inflating with a null parent means the root's layout_ attributes from the XML are
			// not applied to the cell.
			grid = LayoutInflater.from(context).inflate(R.layout.recharge1_item, null);

			holder.price = (TextView) grid.findViewById(R.id.hf_price1);
			holder.price2 = (TextView) grid.findViewById(R.id.hf_price2);
			holder.ly = (LinearLayout) grid.findViewById(R.id.rechar_linear);

			grid.setTag(holder);
		}else {
			holder = (GridViewHolder) convertView.getTag();
			grid = convertView;
		}

		// Concatenating with "" turns any value into text, and a missing key shows as "null".
		holder.price.setText(""+ map.get("price"));
		holder.price2.setText(""+ map.get("money"));
		holder.price.setTextColor(context.getResources().getColor(R.color.top_color));
		holder.price2.setTextColor(context.getResources().getColor(R.color.top_color));
		holder.ly.setBackgroundResource(R.drawable.ed_yellow2);

		return grid;
	}

}
