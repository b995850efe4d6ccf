/*
 * Shows a city list loaded from the server and returns the chosen city to the caller with result
 * code 1682. At creation it requests the site user config, collects each city_name from its
 * city_list and parses them into WheelItem entries. Only after that reply does it build the list
 * view and its click handler. Each edit of the search box starts a background task that filters
 * the full list by full name or nickname. The task's result swaps the list between a sectionless
 * match list and the sectioned full list and sets inSearchMode, which the click handler reads to
 * index the right list.
 */
package com.dalvera.user.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.adapter.CityListAdapter;
import com.dalvera.user.adapter.SectionedListAdapter;
import com.dalvera.user.bean.CityItem;
import com.dalvera.user.bean.HotCityBean;
import com.dalvera.user.customizeview.ContactListViewImpl;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.CityParser;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.callback.WheelItem;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CityActivity extends Activity implements View.OnClickListener, TextWatcher {

    private LinearLayout cityLayout;
    private Context context = this;
    /**
     * Full parsed city list; the search task reads it off the main thread and the full-list
     * adapter shows it.
     */
    List<WheelItem> cities = new ArrayList<WheelItem>();
    /**
     * Matches from the last finished search, replaced wholesale by each task and never edited in
     * place.
     */
    List<WheelItem> searchResults;
    private EditText searchEdit;
    private String query;
    private ContactListViewImpl listView;
    private CityListAdapter cityAdapter;
    /**
     * The search in flight, if any; a new edit cancels it before starting another.
     */
    private CitySearchTask searchTask = null;
    /**
     * Guards only the adapter swap in onPostExecute.
     */
    private Object lock = new Object();
    /**
     * True while the list shows search matches; decides whether a tapped position indexes
     * searchResults or cities.
     */
    boolean inSearchMode = false;
    /**
     * Names collected from the config reply; each successful reply appends, and the whole list is
     * then parsed as one string.
     */
    private List<String> cityNames = new ArrayList<>();

    private String savedCity;
    private TextView presentCity;
    /**
     * Type extra from the launching intent: with 0 or 1 a tap on a listed city returns and closes;
     * other values only update the current-city row.
     */
    private int pageType;
    private RelativeLayout backButton;
    private List<HotCityBean> hotCities;

    @Override
    public void afterTextChanged(Editable arg0) {
        // Trimmed and upper-cased once here so the task can compare against upper-cased full
        // names; an all-space entry becomes empty and restores the full list.
        query = searchEdit.getText().toString().trim().toUpperCase();


        // An unfinished earlier task is cancelled so its stale matches are not posted; AsyncTask
        // runs onCancelled instead of onPostExecute for a cancelled task.
        if (searchTask != null
                && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            try {
                searchTask.cancel(true);
            } catch (Exception e) {
                Log.i("CityActivity", "Fail to cancel running search task");
            }
        }
        searchTask = new CitySearchTask();
        searchTask.execute(query);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent aintent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.linear_city:
                // Returns whatever the current-city row shows, or a fixed placeholder when it is
                // empty. Code 1682 is the value ChooseCityActivity checks for.
                String atext = presentCity.getText().toString();

                if (!TextUtils.isEmpty(atext))
                    aintent.putExtra("city", atext);
                else
                    aintent.putExtra("city", "无法获取");

                setResult(1682, aintent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        // The colour only takes effect from API 23; below that setStatusBarColor does nothing.
        setStatusBarColor(getResources().getColor(R.color.white));
        Intent aintent = getIntent();
        pageType = aintent.getIntExtra("type", 0);
        searchResults = new ArrayList<>();
        // The config request is sent before initViews, but its click handler reads presentCity
        // only when tapped, by which time initViews has set it.
        fetchCityConfig();
        initViews();
        initExtra();

        try {
            // The row shows the saved city, or the text "null" when none is stored.
            savedCity = AppUtils.PrefsHelper.getString("city", "null");
            presentCity.setText(savedCity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLightColor(int color) {
        // Relative luminance of at least 0.5 counts as light: white (1.0) qualifies, black (0.0)
        // does not.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    private void initViews() {
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.edit_city);
        searchEdit.addTextChangedListener(this);

        presentCity = (TextView) findViewById(R.id.city_present);
        cityLayout = (LinearLayout) findViewById(R.id.linear_city);

        cityLayout.setOnClickListener(this);
    }

    /**
     * 改变状态栏颜色
     */
    protected void setStatusBarColor(int statusColor) {
        // Translucency is cleared and system bar backgrounds are enabled so the given colour is
        // drawn. Light colours then get dark icons, and any other colour resets the flags to light
        // icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置状态栏颜色
            getWindow().setStatusBarColor(statusColor);
            if (isLightColor(statusColor)) {
                //设置状态栏黑色字体
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                );
            } else {
                //设置字体为白色
                getWindow().getDecorView().setSystemUiVisibility(0);

            }

        }
    }

    /**
     * Requests the user config and, on code "0", builds the city list and its click handler from
     * data.city_list. Any other code uploads the URL, parameters and reply to the error log. Parse
     * failures are logged, and a network error is ignored, leaving listView null.
     */
    private void fetchCityConfig() {

        final String url = ApiConfig.apiV1 + "site/user-config";
        final HashMap<String, String> params = new HashMap<>();
        params.put("api_version", "1.0");


        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.optString("code");
                    String msg = object.optString("message");


                    if (status.equals("0")) {
                        JSONObject data = object.optJSONObject("data");

                        // A missing data object throws here and is caught below, so no list is
                        // built.
                        hotCities = JSON.parseArray(data.optString("city_list"), HotCityBean.class);

                        for (int i = 0; i < hotCities.size(); i++) {
                            cityNames.add(hotCities.get(i).city_name);
                        }
                        // List.toString yields bracketed, comma-separated text such as "[A, B]",
                        // and that is what CityParser receives.
                        cities = CityParser.parseCityList(cityNames.toString());
                        cityAdapter = new CityListAdapter(CityActivity.this, R.layout.city_item, cities);
                        // listView is only looked up here, so until this reply succeeds it stays
                        // null and search results are dropped.
                        listView = (ContactListViewImpl) findViewById(R.id.city_listview);
                        listView.setFastScrollEnabled(true);

                        listView.setAdapter(cityAdapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1,
                                                    int arg2, long arg3) {
                                // Positions refer to whichever adapter is showing, so the list is
                                // picked by inSearchMode as set by the last finished search.
                                List<WheelItem> target = inSearchMode ? searchResults : cities;

                                presentCity.setText(target.get(arg2).getDisplayInfo());

                                Intent aintent = new Intent();
                                String atext = presentCity.getText().toString();

                                if (!TextUtils.isEmpty(atext)) {
                                    // Every name except 中山市 gets a 市 suffix, so a listed "X"
                                    // returns "X市"; an empty name returns a fixed placeholder.
                                    if (!atext.equals("中山市")) {
                                        atext = atext + "市";
                                        aintent.putExtra("city", atext);
                                    } else {
                                        aintent.putExtra("city", atext);
                                    }
                                } else {
                                    aintent.putExtra("city", "默认");
                                }
                                // Only types 0 and 1 return and close; for other types the tap
                                // just updates the current-city row.
                                if (pageType == 1) {
                                    setResult(1682, aintent);
                                    finish();
                                } else if (pageType == 0) {
                                    setResult(1682, aintent);
                                    finish();
                                }
                            }
                        });

                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                    }
                } catch (Exception e) {
                    Log.e("CityActivity", "Fail to parse city config", e);
                }
            }
            @Override
            public void onError(String error) {
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    /**
     * Filters cities in the background for one query and posts the matches on the main thread. An
     * empty query produces no matches and turns search mode off.
     */
    private class CitySearchTask extends AsyncTask<String, Void, String> {
        private final List<WheelItem> matches = new ArrayList<>();
        private boolean searching;

        @Override
        protected String doInBackground(String... arg0) {
            String aquery = arg0[0];
            searching = (aquery.length() > 0);

            if (searching) {
                for (WheelItem item : cities) {
                    CityItem city = (CityItem) item;
                    // The cast requires every entry of cities to be a CityItem. Full names are
                    // upper-cased to match the upper-cased query, while nicknames are compared as
                    // stored.
                    boolean nameMatch = city.getFullName().toUpperCase()
                            .contains(aquery);
                    boolean nickNameMatch = city.getNickName().contains(aquery);

                    if (nameMatch || nickNameMatch)
                        matches.add(item);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // A search that finishes before the config reply has built the list is dropped,
            // leaving searchResults and inSearchMode unchanged.
            if (listView == null) {
                return;
            }
            searchResults = matches;
            inSearchMode = searching;
            synchronized (lock) {
                if (inSearchMode) {
                    // Matches get a fresh adapter with section headers hidden, and the full list
                    // gets a fresh one with headers shown.
                    SectionedListAdapter acityAdapter = new CityListAdapter(
                            context, R.layout.city_item, searchResults);
                    acityAdapter.setSectionHidden(true);

                    listView.setInSearchMode(true);
                    listView.setAdapter(acityAdapter);
                } else {
                    SectionedListAdapter acityAdapter = new CityListAdapter(
                            context, R.layout.city_item, cities);
                    acityAdapter.setSectionHidden(false);
                    listView.setInSearchMode(false);
                    listView.setAdapter(acityAdapter);
                }
            }
        }
    }

    private void initExtra() {

    }
}
