/*
 * Presents an indexed city list with a hot-city header, plus a separate filtered list for typed
 * text, and returns a chosen city with result code 100. The index list and the filter adapter
 * share entities, which initData builds from CityParser output; the header shows hot cities read
 * from preferences. A tap in any list stores the city and writes it into the search box, which
 * switches the screen to the filtered view. The cancel and select buttons then choose the returned
 * city from selectedCity and hasResults, which the filter reports through onFilterResult.
 */
package com.dalvera.user.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.adapter.CityAdapter_new1;
import com.dalvera.user.adapter.HotCityAdapter;
import com.dalvera.user.adapter.HotCityAdapter2;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.CityEntity;
import com.dalvera.user.bean.HotCityBean;
import com.dalvera.user.customizeview.ListViewForScrollView;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.CityParser;
import com.dalvera.user.utils.AppUtils;

import app.callback.WheelItem;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableHeaderAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

@SuppressLint("DefaultLocale")
public class CityActivity_new1 extends BaseActivity implements TextWatcher, View.OnClickListener,
    HotCityAdapter.FilterResultListener {
    private IndexableLayout indexLayout;
    private CityAdapter_new1 cityAdapter;
    private List<CityEntity> entities;
    private List<HotCityBean> hotCities;
    private EditText searchEdit;
    TextView presentCity;
    private RecyclerView recyclerView;
    /**
     * Text typed before entities exist; listener applies it once the filter adapter is built.
     */
    private String filterText;
    private HotCityAdapter searchAdapter;
    private String selectedCity = "";
    /**
     * Whether the last filter run matched anything; starts true and is updated by onFilterResult.
     */
    private boolean hasResults = true;
    Intent resultIntent = new Intent();
    /**
     * Writing the city into the search box fires onTextChanged, which hides the index list and
     * filters by that name.
     */
    private void setSelectedCity(String city) {
        this.selectedCity = city;
        searchEdit.setText(selectedCity);
    }
    @Override
    protected int getLayoutID() {
        return R.layout.activity_city_new1;
    }
    @Override
    protected void initData() {
        // Needs presentCity from initView, and listener in turn needs entities from here, so these
        // hooks must run in that order.
        hotCities = AppUtils.PrefsHelper.getList("hot_city", "");
        List<WheelItem> cities = CityParser.parseCityList("");
        entities = new ArrayList<>();

        for (int i = 0; i < cities.size(); i++) {
            // One CityEntity per parsed item's display text.
            CityEntity entity = new CityEntity(cities.get(i).getDisplayInfo());
            entities.add(entity);
        }
        presentCity.setText(AppUtils.PrefsHelper.getString("city", "null"));
    }
    @Override
    protected void initView() {
        indexLayout = (IndexableLayout) findViewById(R.id.indexableLayout);
        indexLayout.setLayoutManager(new LinearLayoutManager(this));

        searchEdit = (EditText) findViewById(R.id.edit_city);
        searchEdit.addTextChangedListener(this);

        presentCity = (TextView) findViewById(R.id.city_present);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

    }
    @Override
    protected void listener() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_select_city).setOnClickListener(this);
        cityAdapter = new CityAdapter_new1(this);
        indexLayout.setOverlayStyle_Center();
        indexLayout.setAdapter(cityAdapter);

        cityAdapter.setDatas(entities);

        List<String> foo = new ArrayList<>();
        foo.add("");
        // The header needs a one-item list to be drawn once. Its item is never read, and "↑" is
        // its label in the index bar.
        HotCityHeaderAdapter headerAdapter = new HotCityHeaderAdapter("↑", null, foo);
        indexLayout.addHeaderAdapter(headerAdapter);
        cityAdapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<CityEntity>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, CityEntity entity) {
                String cityName = entity.getCityName();
                setSelectedCity(cityName);
            }
        });

        searchAdapter = new HotCityAdapter(this, entities);
        recyclerView.setAdapter(searchAdapter);
        searchAdapter.setFilterListener(this);
        // Applies text that was typed before the adapter existed.
        if (filterText != null) {
            searchAdapter.getFilter().filter(filterText);
        }
        searchAdapter.setOnItemClickListener(new HotCityAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ArrayList<CityEntity> mFilterList) {
                String cityName = mFilterList.get(position).getCityName();
                setSelectedCity(cityName);
            }
        });
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            // Cancel still returns a city. If nothing is selected or the filter found nothing, it
            // returns the saved city with every 市 removed; otherwise it returns the selected one.
            // Both use result code 100.
            if (!hasResults || TextUtils.isEmpty(selectedCity)) {
                String city = AppUtils.PrefsHelper.getString("city", "null").replace("市","");
                resultIntent.putExtra("city", city);
                setResult(100, resultIntent);
                finish();
            } else {
                resultIntent.putExtra("city", selectedCity);
                setResult(100, resultIntent);
                finish();
            }
        } else if (id == R.id.tv_select_city) {
            // Select returns only when a city is picked and the filter currently has matches;
            // otherwise it shows a toast.
            if (hasResults && !TextUtils.isEmpty(selectedCity)){
                resultIntent.putExtra("city", selectedCity);
                setResult(100, resultIntent);
                finish();
            }else {
                ToastUtils.showShortToast(this,"请选择城市!");
            }
        }
    }
    class HotCityHeaderAdapter extends IndexableHeaderAdapter {
        public HotCityHeaderAdapter(String index, String indexTitle, List datas) {
            super(index, indexTitle, datas);
        }

        @Override
        public int getItemViewType() {
            // View type 1 marks this header's rows for the indexable layout.
            return 1;
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, Object entity) {
            HotCityViewHolder vh = (HotCityViewHolder) holder;
            // A new adapter over hotCities is made each time the header binds, and positions in
            // the nested list index hotCities directly.
            HotCityAdapter2 cityAdapter2 = new HotCityAdapter2(CityActivity_new1.this, hotCities);
            vh.listView.setAdapter(cityAdapter2);
            vh.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String cityName = hotCities.get(position).city_name;
                    setSelectedCity(cityName);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(CityActivity_new1.this).inflate(R.layout.headview_hot_city, parent,
                    false);
            return new HotCityViewHolder(view);
        }

        private class HotCityViewHolder extends RecyclerView.ViewHolder {
            ListViewForScrollView listView;

            HotCityViewHolder(View itemView) {
                super(itemView);
                listView = (ListViewForScrollView) itemView.findViewById(R.id.listview);
            }
        }
    }
    @Override
    public void onFilterResult(ArrayList<CityEntity> mFilterList) {
        // Null or empty results clear hasResults, which blocks the select button.
        if (mFilterList!=null && mFilterList.size()>0){
            hasResults = true;
        }else {
            hasResults = false;
        }
    }
    @Override
    public void afterTextChanged(Editable editable) {

    }
    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }
    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // Empty text shows the index list; any other text shows the filtered list instead.
        if (arg0.length() == 0){
            recyclerView.setVisibility(View.GONE);
            indexLayout.setVisibility(View.VISIBLE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            indexLayout.setVisibility(View.GONE);
            searchEdit.getText().toString().trim().toUpperCase();
            // Before entities exist the text is only saved in the field. Otherwise a local
            // lower-cased copy is filtered at once and the field is left alone.
            if (entities == null) {
                filterText = arg0.toString().toLowerCase();
            } else {
                if (!TextUtils.isEmpty(arg0.toString())) {
                    String filterText = arg0.toString().toLowerCase();
                    searchAdapter.getFilter().filter(filterText);
                }
            }
        }
    }
}
