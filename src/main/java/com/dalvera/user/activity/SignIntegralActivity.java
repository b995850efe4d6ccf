/*
 * Shows a paged list of bill entries fetched from the wallet/biz-bill-list endpoint in a
 * RecyclerView backed by IncomeDetailAdapter. onCreate sets the layout and a white status bar and
 * registers the activity. It then builds the list and requests the current page, then adds a
 * scroll listener that records the last visible position. A successful response with page within
 * pageCount appends rows, a page past the end shows the adapter footer or the empty-state layout,
 * and a non-zero code logs the error and shows the empty state.
 */
package com.dalvera.user.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.adapter.IncomeDetailAdapter;
import com.dalvera.user.bean.GalraNixIncomeBean;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ActivityStackManager;
import com.dalvera.user.utils.AppUtils;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignIntegralActivity extends SwipeBackActivity {
    RecyclerView recyclerView;
    RelativeLayout noDataLayout;


    private LinearLayoutManager layoutManager;
    /**
     * Updated on every scroll from the layout manager; compared with the adapter item count to
     * tell when the last row is on screen.
     */
    private int lastVisiblePosition;
    private IncomeDetailAdapter adapter;
    private boolean isLoading = false;
    /**
     * Sent as the "page" parameter and compared against the server's pageCount to choose between
     * appending rows, the footer and the empty state.
     */
    private int page = 1;
    /**
     * The adapter is built with this list; new rows are appended here and then
     * notifyDataSetChanged is called.
     */
    private List<GalraNixIncomeBean> incomeList = new ArrayList<>();


    Handler handler = new Handler();

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata);
        recyclerView = (RecyclerView) findViewById(R.id.rv_sign_integral);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is attached before loadIncomeList runs, so the response callback always has
        // an adapter to notify.
        adapter = new IncomeDetailAdapter(this, incomeList);
        recyclerView.setAdapter(adapter);
        loadIncomeList();
    }


    private void loadIncomeList() {
        final HashMap<String, String> params = new HashMap<>();
        String key = AppUtils.PrefsHelper.getString("key", "");
        params.put("access_token", key);
        params.put("api_version", "1.0");
        params.put("page", page + "");
        // Pages are requested 20 rows at a time.
        params.put("pagesize", "20");
        final String url = ApiConfig.apiV1 + "wallet/biz-bill-list";
        ApiRequest.postWithRetry(url, params, new StringCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject mainObject = new JSONObject(result);
                    String code = mainObject.optString("code");
                    String message = mainObject.optString("message");
                    // The code is compared as the string "0"; any other value, including a missing
                    // code, goes to the error branch.
                    if (code.equals("0")) {

                        JSONObject data = mainObject.optJSONObject("data");
                        // For example, pageCount 3 with page 1 appends that page's rows and hides
                        // the footer; pageCount 0 with page 1 reaches the empty-state branch
                        // instead.
                        if (page <= data.optJSONObject("pagination").optInt("pageCount", 0)) {
                            final List<GalraNixIncomeBean> tmpList = JSON.parseArray(data.optString("list"), GalraNixIncomeBean.class);
                            incomeList.addAll(tmpList);
                            adapter.notifyDataSetChanged();
                            adapter.setFootVisible(false);
                        } else {
                            // Only reached when page exceeds pageCount; past page 1 the footer is
                            // shown and the rows already loaded stay visible.
                            if (page > 1 && page > data.optJSONObject("pagination").optInt("pageCount", 0)) {
                                adapter.setFootVisible(true);
                            } else if (page == 1 && page > data.optJSONObject("pagination").optInt("pageCount", 0)) {
                                recyclerView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // The endpoint, request parameters and raw response go to uploadErrorLog
                        // before the list is swapped for the empty-state layout.
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        recyclerView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed, so the list keeps whatever it showed
                    // before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void setScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("test", "StateChanged = " + newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    // scrolled to the last item
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on each scroll event so onScrollStateChanged can compare it when
                // scrolling stops.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_integral);
        setStatusBar(getResources().getColor(R.color.white));
        ActivityStackManager.getInstance().addActivity(this);
        // initView runs before setScrollListener because the listener uses the recyclerView,
        // layoutManager and adapter created there.
        initView();
        setScrollListener();
    }

}
