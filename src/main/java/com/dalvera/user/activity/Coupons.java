/*
 * Shows the user's coupons as a paged list in a RecyclerView, fetching one page at a time from the
 * coupon/index endpoint. initView binds the views and gives the adapter the shared couponList, and
 * initData resets page to 1 and requests the first page. The scroll listener from listener() asks
 * for the next page one second after scrolling stops with the last item visible. Each page that
 * comes back with items is appended to couponList, and only then is page advanced. loadingMore
 * blocks overlapping loads and is cleared on every response, and onDestroy drops any delayed load
 * still pending.
 */
package com.dalvera.user.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.adapter.CouponListAdapter;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.PostDataBean;
import com.dalvera.user.bean.UserCouponsBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils.PrefsHelper;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表
 */
public class Coupons extends BaseStatusBarActivity implements View.OnClickListener{
    public RelativeLayout backButton;
    public CouponListAdapter adapter;
    private LinearLayout emptyLayout;
    private TextView emptyTextView;
    private TextView ruleDetailView;
    /**
     * Backing list handed to the adapter by reference in initView, so appending here and calling
     * notifyDataSetChanged is how new rows appear; this class never clears it.
     */
    private List<UserCouponsBean> couponList = new ArrayList<>();
    private List<UserCouponsBean> newCoupons = new ArrayList<>();



    private void loadCoupons() {
        // The blocking progress dialog is shown only for the first page; later pages rely on the
        // footer the scroll listener turns on.
        if(page==1) {
            Buffer_CircleDialog.showProgress(this, "", true, null);
        }
        HashMap<String, Object> params = new HashMap<>();
        // The token comes from preferences under "key" and is sent as an empty string when nothing
        // is stored.
        params.put("access_token", PrefsHelper.getString("key", ""));
        params.put("api_version", "1.1");
        params.put("page", page);
        params.put("page_size", pageSize);

        ApiRequest.request(ApiConfig.apiV1+"coupon/index", params, new StringCallback() {

            @Override
            public void onSuccess(String response) {
                // Cleared before parsing, so even a malformed reply lets the next idle scroll try
                // again.
                loadingMore = false;
                try {
                    if(Buffer_CircleDialog.isProgressShowing()){
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONObject jobj = jsonObject.optJSONObject("data");
                    if (code.equals("0")) {
                        JSONObject jo = jobj.optJSONObject("pagination");
                        jobj.optJSONArray("list");
                        // A pageCount of 0 means the account has no coupons at all, so the empty
                        // layout replaces the list.
                        if(jo.optInt("pageCount",0)==0){
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            emptyTextView.setText("暂无优惠券");
                        }else{
                            // Once every page is loaded, page is one past pageCount; for example,
                            // with pageCount 3, page is 4 after three loads, so the next scroll
                            // only shows the end-of-list footer.
                            if(page > jo.optInt("pageCount",0)){
                                adapter.setFootVisibility(true);
                                adapter.setFootMessage("没有更多内容了!");
                            }else if(page <= jo.optInt("pageCount",0)){
                                if(!TextUtils.isEmpty(jobj.optString("list"))){
                                    newCoupons.clear();
                                    newCoupons = JSON.parseArray(jobj.optString("list"),UserCouponsBean.class);
                                    // New items are appended and page is advanced only when the
                                    // list text is non-empty, so a reply with an empty list leaves
                                    // page unchanged.
                                    couponList.addAll(newCoupons);
                                    adapter.notifyDataSetChanged();
                                    page++;
                                    PostDataBean postDataBean = new PostDataBean();
                                    postDataBean.setEnterType(1);
                                    postDataBean.setMessage(jo.optString("totalCount"));
                                }else{
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    emptyTextView.setText("暂无优惠券");
                                }
                            }
                        }
                    } else if(code.equals("90001")){
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        emptyTextView.setText("暂无优惠券");
                    }else if(code.equals("92000")){
                        ToastUtils.showShortToast(Coupons.this, message);
                    }else{
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        emptyTextView.setText(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(Coupons.this, "数据异常,请稍后重试");
                }
            }

            @Override
            public void onError(String error) {
                // page is not advanced on error, so the next load asks for the same page again.
                loadingMore = false;
                if(Buffer_CircleDialog.isProgressShowing()){
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(Coupons.this, error);
            }
        });
    }

    /**
     * Order id from the launching intent, passed on to the adapter; it falls back to an empty
     * string so the adapter never receives null.
     */
    String orderId = "";

    @Override
    protected void initData() {
        // Restarts paging at the first page before the initial request.
        page = 1;
        loadCoupons();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_coupons;
    }

    @Override
    protected void initView() {
        orderId = getIntent().getStringExtra("orderid");
        if(orderId==null){
            orderId = "";
        }
        backButton = (RelativeLayout)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.lsv);
        ruleDetailView = (TextView)findViewById(R.id.tv_ruledetail);
        adapter = new CouponListAdapter(this, couponList,orderId);
        recyclerView.setAdapter(adapter);
        emptyLayout = findViewById(R.id.ll_none);
        emptyTextView = findViewById(R.id.tv_tip);
        // Kept in a field because onScrolled reads the last visible position from it.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    private LinearLayoutManager layoutManager;

    /**
     * Refreshed on every scroll and compared with the adapter's item count when scrolling stops;
     * for example, with 11 items, a value of 10 means the bottom is visible.
     */
    private int lastVisiblePosition;

    /**
     * 是否正在加载更多
     */
    boolean loadingMore;

    @Override
    protected void listener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("test", "StateChanged = " + newState);

                // The footer is shown whenever scrolling settles at the bottom, even while a load
                // is already in flight.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    adapter.setFootMessage( getString(R.string.data_loading));
                    adapter.setFootVisibility(true);
                    // The flag stops repeated idle events from queueing several delayed loads. It
                    // is cleared when the response arrives, so it spans the one-second delay and
                    // the request.
                    if (!loadingMore) {
                        loadingMore = true;
                        // Posted through the activity's handler so onDestroy can cancel it before
                        // it runs.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadCoupons();
                                Log.d("test", "load more completed");
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }


        });
    }

    RecyclerView recyclerView;
    /**
     * page is the 1-based number of the next page to request; each request sends pageSize 10.
     */
    int pageSize = 10, page = 1;
    /**
     * 上拉加载的handler 默认间隔1秒
     */
    private Handler handler = new Handler();

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Removes any pending delayed load so no request starts after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
