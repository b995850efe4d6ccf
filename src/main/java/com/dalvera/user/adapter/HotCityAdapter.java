/*
 * Lists cities and narrows them through a Filter. The full list from the constructor stays
 * untouched, and a separate displayed list holds what the rows show. Each filter run collects
 * matches from the full list, reports them to the FilterResultListener, replaces the displayed
 * list, keeps the matches for click callbacks and refreshes the rows. The adapter is the click
 * listener for every row and reads the row position from the view tag set while binding.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.CityEntity;

import java.util.ArrayList;
import java.util.List;

/*
*  城市列表
*/

public class HotCityAdapter extends RecyclerView.Adapter<HotCityAdapter.CityViewHolder> implements Filterable, View.OnClickListener {

    private FilterResultListener filterListener;

    private Context context;
    private List<CityEntity> cities;
    /**
     * Kept separate so filtering never alters the list the caller passed in.
     */
    private List<CityEntity> displayedCities = new ArrayList<>();
    private ItemClickListener itemClickListener = null;

    public HotCityAdapter(Context context, List<CityEntity> cities) {
        this.context = context;
        this.cities = cities;
        // Copies every city, so all of them show before any filter runs.
        this.displayedCities.clear();
        this.displayedCities.addAll(cities);
    }

    @Override
    public Filter getFilter() {

        return (new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charsequence) {

                ArrayList<CityEntity> filteredCities = new ArrayList<CityEntity>();

                // Always scans the full list, so a shorter query widens the result again. An empty
                // query keeps every city, because any pinyin starts with the empty string. The
                // query "sh" keeps a city whose pinyin begins with "sh" or whose name contains
                // "sh".
                for (CityEntity cityEntity : cities) {
                    if (cityEntity.getPinyin().startsWith(charsequence.toString()) ||
                            cityEntity.getCityName().contains(charsequence)) {
                        filteredCities.add(cityEntity);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.count = filteredCities.size();
                filterResults.values = filteredCities;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charsequence, FilterResults filterresults) {

                ArrayList<CityEntity> filteredCityList = (ArrayList<CityEntity>) filterresults.values;
                // setFilterListener must be called before the first result is published, since the
                // listener is called without a null check. It receives the matches before the
                // displayed list changes.
                filterListener.onFilterResult(filteredCityList);

                displayedCities.clear();
                displayedCities.addAll(filteredCityList);
                // filteredCities stays null until a filter has published, so a tap before any
                // filtering passes null to the item listener.
                HotCityAdapter.this.filteredCities = filteredCityList;
                notifyDataSetChanged();
            }
        });

    }

    ArrayList<CityEntity> filteredCities;

    class CityViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public CityViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_item);
        }
    }

    @Override
    public int getItemCount() {
        return displayedCities.size();
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hot_city, parent, false);
        CityViewHolder viewHolder = new CityViewHolder(view);
        // Attached once per created view. The position is not captured here because holders are
        // reused for other rows.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        CityEntity entity = displayedCities.get(position);
        holder.nameView.setText(entity.getCityName());
        // The tag holds the current index in the displayed list. Once a filter has run, that is
        // also the index in filteredCities.
        holder.itemView.setTag(position);
    }


    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The cast unboxes the Integer tag set in onBindViewHolder.
            itemClickListener.onItemClick(v, (int) v.getTag(), filteredCities);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, ArrayList<CityEntity> filteredCities);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setFilterListener(FilterResultListener filterListener) {
        this.filterListener = filterListener;
    }

    public interface FilterResultListener {
        void onFilterResult(ArrayList<CityEntity> filteredCities);
    }

}
