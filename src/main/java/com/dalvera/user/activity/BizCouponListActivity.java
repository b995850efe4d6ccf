/*
 * Shows a paged list of coupons fetched by POST. The first page loads on create. Pull-to-refresh
 * clears the list and restarts from page 1. Stopping a scroll on the last row shows the adapter
 * footer and, one second later, requests the next page. The `page` counter moves forward only
 * after a non-empty page is appended, so a failed or empty response repeats the same page next
 * time. `isLoading` blocks overlapping scroll loads, and pending delayed loads are dropped in
 * `onDestroy`.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.adapter.CouponAdapter;
import com.dalvera.user.bean.PostDataBean;
import com.dalvera.user.bean.UserCardBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class BizCouponListActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout backButton;
    private RelativeLayout historyLayout;
    /**
     * One-based number of the next page to request; it is reset to 1 on create and on refresh, and
     * incremented only in the success path.
     */
    private int page = 1;
    /**
     * Same list instance that the adapter receives in `initView`; it is only cleared or appended
     * in place, so `notifyDataSetChanged` is enough to refresh the rows.
     */
    private List<UserCardBean> coupons = new ArrayList<>();
    private CouponAdapter adapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the rows parsed from the most recent page before they are appended to `coupons`.
     */
    private List<UserCardBean> newCoupons = new ArrayList<>();
    private LinearLayout emptyLayout;
    private TextView emptyTipText;
    private String orderId = "";

    /**
     * Updated on every `onScrolled` and compared with the adapter item count when scrolling stops.
     */
    private int lastVisiblePosition;
    /**
     * True from the moment a scroll load is scheduled until either callback of `loadCoupons` runs;
     * only the scroll path checks it, so refresh can still start a request.
     */
    private boolean isLoading;
    /**
     * Runs the delayed load-more request; its queue is emptied in `onDestroy`.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_coupon_list);

        // Views are bound before `initData` starts the request, because the callbacks use
        // `swipeRefreshLayout`, `recyclerView` and the empty views.
        initView();
        initData();
        setListeners();
    }

    private void initData() {
        page = 1;
        loadCoupons();
    }

    private void initView() {
        historyLayout = findViewById(R.id.ll_history_list);//查看历史言过期的优惠券

        // The adapter gets the `coupons` instance itself, so later in-place changes to that list
        // show up in the rows.
        adapter = new CouponAdapter(BizCouponListActivity.this, coupons, "", 2);
        // A missing "orderid" extra becomes an empty string, so the field is never null.
        orderId = getIntent().getStringExtra("orderid");
        if (orderId == null) {
            orderId = "";
        }
        backButton =  findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.lsv);
        swipeRefreshLayout = findViewById(R.id.my_swiperefresh);
        recyclerView.setAdapter(adapter);
        emptyLayout =  findViewById(R.id.ll_none);
        emptyTipText =  findViewById(R.id.tv_tip);

        // Kept as a field because `onScrolled` asks it for the last visible position.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        historyLayout.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the rows and notifying before the request removes the old list
                // immediately; the response then appends page 1 to an empty list.
                page = 1;
                coupons.clear();
                adapter.notifyDataSetChanged();
                loadCoupons();
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when the list is idle and the last visible position is the final
                // adapter item. For example, with `getItemCount()` returning 11, a load starts
                // only once position 10 is visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition + 1 == adapter.getItemCount())) {
                    //加载更多
                    adapter.setFootVisible(true);
                    // The footer is shown on every such stop, but a second request is scheduled
                    // only if none is pending.
                    if (!isLoading) {
                        isLoading = true;
                        // The load waits one second after the footer is shown. isLoading is
                        // cleared when the response arrives.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadCoupons();
                            }
                        }, 1000);
                    }
                }


            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll step so that the idle check above sees the latest
                // position.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }


    /**
     * Sends the token stored under "key" (empty string if absent), get_all=1 and the current page
     * through `ApiRequest.postWithRetry`. The success callback decides between appending rows,
     * showing the end-of-list footer, showing the empty view or showing a toast.
     */
    private void loadCoupons() {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", AppUtils.prefs.getString("key", ""));
        map.put("get_all", "1");
        map.put("page", page + "");

        String couponUrl = ApiConfig.apiV1 + "biz-send/coupon-list";

        ApiRequest.postWithRetry(couponUrl, map, new StringCallback() {

            @Override
            public void onSuccess(String result) {
                // Cleared before parsing, so a JSON failure below still lets the next scroll
                // trigger a load.
                isLoading = false; // 重置加载标志位
                try {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");

                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        if (code.equals("0")) {
                            JSONObject pageLimit = data.optJSONObject("pagination");
                            data.optJSONArray("list");

                            // A missing pageCount reads as 0 through `optInt`, and then the empty
                            // view replaces the list.
                            if (pageLimit.optInt("pageCount", 0) == 0) {
                                //没有优惠券
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                emptyTipText.setText("暂无优惠券");

                            } else if (page <= pageLimit.optInt("pageCount", 0)) {
                                // The branch runs while `page` is within pageCount. For example,
                                // with pageCount 3 and page 2, the parsed rows are appended and
                                // `page` becomes 3. An empty "list" string shows the empty view
                                // instead.
                                if (!TextUtils.isEmpty(data.optString("list"))) {
                                    newCoupons.clear();
                                    // fastjson maps each element of the "list" array to a
                                    // `UserCardBean`.
                                    newCoupons = JSON.parseArray(data.optString("list"), UserCardBean.class);
                                    coupons.addAll(newCoupons);
                                    adapter.notifyDataSetChanged();
                                    emptyLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    page++;   //请求下一页
                                    PostDataBean postDataBean = new PostDataBean();
                                    postDataBean.setEnterType(1);
                                    postDataBean.setMessage(pageLimit.optString("totalCount"));
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    emptyTipText.setText("暂无优惠券");
                                }

                            } else if (page > pageLimit.optInt("pageCount", 0)) {
                                //加载完成没有更多内容了
                                adapter.setFootVisible(true);
                                // Reached once `page` is past pageCount. For example, after page 3
                                // of 3 has loaded, `page` is 4, and the next response only sets
                                // the footer text; no rows change.
                                adapter.setFootText("没有更多内容了!");
                            }



                        } else if (code.equals("90001")) {
                            //没有优惠券
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            emptyTipText.setText("暂无优惠券");

                        } else if (code.equals("92000")) {
                            // For this code only a toast is shown; the list and empty views keep
                            // their current state.
                            ToastUtils.showShortToast(BizCouponListActivity.this, message);
                        } else {
                            // Any other code hides the list and shows the server message in the
                            // empty view.
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            emptyTipText.setText(message);
                        }


                    } else {
                        //没有优惠券
                        emptyLayout.setVisibility(View.VISIBLE);
                        // A response without a "data" object is treated as an empty coupon list.
                        recyclerView.setVisibility(View.GONE);
                        emptyTipText.setText("暂无优惠券");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that does not parse as JSON shows a generic retry toast; the list
                    // is left as it was.
                    ToastUtils.showShortToast(BizCouponListActivity.this, "数据异常,请稍后重试");
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Clears the flag, stops the refresh spinner and closes any open progress dialog
                // before showing the error text.
                isLoading = false; // 重置加载标志位
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(BizCouponListActivity.this, errorMessage);
            }
        });
    }


    @Override
    public void onClick(View view) {
        // A single `Intent` serves every case; only the history row starts an activity with it.
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_history_list:
                intent.setClass(BizCouponListActivity.this, BizCouponHisActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any load-more still waiting in the handler, so it cannot run after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
