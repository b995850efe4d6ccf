/*
 * Shows a paged list of wallet bills fetched from the "wallet/biz-bill-list" endpoint, filtered by
 * year and month, by income or expense, and by a detail type such as top-up, payment or refund.
 * Every filter change, whether from the date picker, either type popup or a result returned to
 * onActivityResult, follows one pattern: update the filter field, set page back to 1, clear
 * incomeList, notify the adapter and call loadIncomeList. Stopping a scroll at the end of the list
 * schedules the next page after one second, guarded by loading. requestSeq lets only the latest
 * response touch the list, footer and totals.
 */
package com.dalvera.user.activity.GalraNix;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.adapter.IncomeDetailAdapter;
import com.dalvera.user.bean.GalraNixIncomeBean;
import com.dalvera.user.bean.TypePopupDean;
import com.dalvera.user.customizeview.TypePopupWindowUtils;
import com.dalvera.user.utils.DateSelectUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's item-click callback, so tapping a row opens that bill's detail screen.
 */
public class GalraNixIncomeDetailActivity extends AppCompatActivity implements IncomeDetailAdapter.OnIncomeItemClickListener{

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.btn_back)
    RelativeLayout btnBack;
    @BindView(R.id.top_title)
    TextView topTitle;
    @BindView(R.id.title_all)
    RelativeLayout titleAll;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.img_date)
    ImageView imgDate;
    @BindView(R.id.ll_date)
    LinearLayout llDate;
    @BindView(R.id.tv_expand)
    TextView tvExpand;
    @BindView(R.id.img_expand)
    ImageView imgExpand;
    @BindView(R.id.ll_expand)
    LinearLayout llExpand;
    @BindView(R.id.tv_income_type)
    TextView tvIncomeType;
    @BindView(R.id.img_income_type)
    ImageView imgIncomeType;
    @BindView(R.id.ll_income_type)
    LinearLayout llIncomeType;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.rl_nodata)
    RelativeLayout rlNodata;
    private Calendar calendar; // 日历实例
    private List<TypePopupDean> expandItems = new ArrayList<>();//收支类型
    private List<TypePopupDean> incomeTypeItems = new ArrayList<>();//收支明细详情类型
    /**
     * Anchor view that both type popups are shown against.
     */
    private LinearLayout showLayout;
    private TypePopupWindowUtils expandPopup;
    private TypePopupWindowUtils incomeTypePopup;
    /**
     * Header views for the income and expense totals; they keep their previous text when a
     * response leaves the matching field empty.
     */
    private TextView incomeTotalView;
    private TextView expandTotalView;
    /**
     * Kept as a field because the scroll listener asks it for the last visible position.
     */
    private LinearLayoutManager layoutManager;
    /**
     * loading is true from when a next-page load is scheduled until the response to the latest
     * request has arrived.
     */
    private boolean loading, finished = false;
    /**
     * page is the 1-based page the next request asks for; it advances only after a page is
     * appended, so a failed or empty load asks for the same page again. lastVisiblePosition is
     * refreshed on every scroll and read when scrolling stops.
     */
    private int page = 1, lastVisiblePosition;
    // Incremented for every request. Only the response to the latest request is applied.
    private int requestSeq;
    private IncomeDetailAdapter adapter;
    /**
     * The list given to the adapter in initView; it is cleared and appended in place, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<GalraNixIncomeBean> incomeList = new ArrayList<>();
    private String expandType = "";//收支类型，默认为“” 全部  1 收入, 2 支出
    private String incomeType = "";//收支明细类型，默认为“” 全部  3 充值   5 付款  7 退款
    /**
     * Empty until formatYearMonth or a date selection fills them; sent as the year and month
     * filters.
     */
    private String year = "", month = "";
    /**
     * Created during construction on the main thread, so delayed page loads run there; onDestroy
     * empties its queue.
     */
    Handler handler = new Handler();

    /**
     * Handles only requestCode 1 with resultCode 1. A returned Calendar on the same year, month
     * and day as the current one ends here without a reload, while a different day in the same
     * month still reloads. If no Calendar comes back, the list is reloaded with the unchanged
     * filters.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1){
            // The arrow goes back down whatever the result, before any early return.
            imgDate.setImageResource(R.drawable.triangle_down_icon);
            if (data != null){
                Calendar calendar1 = (Calendar) data.getSerializableExtra("Calendar");
                if (calendar1 != null){
                    int year = calendar1.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so a MONTH of 0 becomes month 1 in the label
                    // and in the request.
                    int month = calendar1.get(Calendar.MONTH) + 1;
                    int d = calendar1.get(Calendar.DAY_OF_MONTH);

                    if (calendar != null&&
                            year == calendar.get(Calendar.YEAR) &&
                            month == (calendar.get(Calendar.MONTH) + 1) &&
                            d == calendar.get(Calendar.DAY_OF_MONTH)) {
                        // 点击同一天时不处理
                        return;
                    }
                    calendar = calendar1;
                    String formatText = year + "年" + month + "月";
                    tvDate.setText("" + formatText);
                    this.year = String.valueOf(year);
                    this.month = String.valueOf(month);
                }
            }
            // 重新生成列表
            page = 1;
            // Clearing and notifying before the request keeps the old rows from showing under the
            // new filter while the request runs.
            incomeList.clear();
            adapter.notifyDataSetChanged();
            loadIncomeList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_send_income_detail);
        // bind must come before initView, which uses recyclerView. initView must come before
        // initData because loadIncomeList's callbacks use adapter, and initScrollListener needs
        // the layoutManager that initView creates.
        ButterKnife.bind(this);
        setStatusBar(getResources().getColor(R.color.white));
        initView();
        initData();
        initScrollListener();
    }

    @Override
    protected void onDestroy() {
        // Drops a next-page load still waiting out its one-second delay, so it does not run after
        // the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initData(){
        // Starts on the current month; formatYearMonth also writes year and month, so the first
        // request is already filtered to it.
        calendar = Calendar.getInstance();
        tvDate.setText(formatYearMonth());
        loadIncomeList();
    }

    private void initView(){
        showLayout = findViewById(R.id.ll_show);
        incomeTotalView = findViewById(R.id.tv_income_total);
        expandTotalView = findViewById(R.id.tv_expand_total);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new IncomeDetailAdapter(this, incomeList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(int position) {
        // position indexes incomeList directly, so the adapter's rows must line up with this list.
        String billId = incomeList.get(position).getId();
        Intent intent = new Intent(GalraNixIncomeDetailActivity.this, BizBillDetailActivity.class);
        intent.putExtra("bill_id", billId);
        startActivity(intent);
    }

    @OnClick({R.id.btn_back, R.id.ll_date, R.id.ll_expand, R.id.ll_income_type})
    public void onViewClicked(View view){
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_date:
                imgDate.setImageResource(R.drawable.triangle_up_icon);
                // The picker starts on the current calendar. The instance is not stored, and its
                // callbacks write straight into this activity's fields.
                DateSelectUtils dateSelectUtils = new DateSelectUtils(GalraNixIncomeDetailActivity.this, calendar, new DateSelectUtils.DateSelectListener() {
                    @Override
                    public void onDateSelected(Calendar selectedCalendar) {
                        if (selectedCalendar != null) {
                            // Only year and month are kept for filtering and the day is ignored;
                            // unlike onActivityResult, picking the same date again still reloads.
                            final int year = selectedCalendar.get(Calendar.YEAR);
                            final int month = selectedCalendar.get(Calendar.MONTH) + 1;
                            calendar = selectedCalendar;
                            GalraNixIncomeDetailActivity.this.year = String.valueOf(year);
                            GalraNixIncomeDetailActivity.this.month = String.valueOf(month);
                            String formatText = GalraNixIncomeDetailActivity.this.year + "年" + GalraNixIncomeDetailActivity.this.month + "月";
                            tvDate.setText("" + formatText);
                            page = 1;
                            incomeList.clear();
                            adapter.notifyDataSetChanged();
                            loadIncomeList();
                        }
                    }
                    @Override
                    public void onDismiss() {
                        // Restores the arrow that was turned up when the date row was clicked.
                        imgDate.setImageResource(R.drawable.triangle_down_icon);
                    }
                });
                break;
            case R.id.ll_expand:
                // The popup and its items are built on the first click only, so expandItems is
                // filled once; item 0, "all", starts selected.
                if (expandPopup == null){
                    String[] items = {"全部", "收入", "支出"};
                    for (int i = 0; i < items.length; ++i){
                        TypePopupDean expandItem = new TypePopupDean();
                        expandItem.setText(items[i]);
                        expandItems.add(expandItem);
                    }
                    expandItems.get(0).setSelect(true);
                    expandPopup = new TypePopupWindowUtils(GalraNixIncomeDetailActivity.this, expandItems);
                    expandPopup.setListener(new TypePopupWindowUtils.OnTypeSelectListener() {
                        @Override
                        public void onPopupDismissed(int selectedPosition, boolean b) {
                            imgExpand.setImageResource(R.drawable.triangle_down_icon);
                        }

                        @Override
                        public void onTypeSelected(int position) {
                            // Maps popup position to the request's type value: 0 sends "" for all,
                            // 1 sends "1" for income and 2 sends "2" for expense. Any other
                            // position leaves expandType unchanged but still reloads.
                            switch (position){
                                case 0:
                                    expandType = "";
                                    tvExpand.setText("全部");
                                    break;
                                case 1:
                                    expandType = "1";
                                    tvExpand.setText("收入");
                                    break;
                                case 2:
                                    expandType = "2";
                                    tvExpand.setText("支出");
                                    break;
                            }
                            // 重新生成列表
                            page = 1;
                            incomeList.clear();
                            adapter.notifyDataSetChanged();
                            loadIncomeList();
                        }
                    });
                }
                // Clicking the row again closes an open popup; the arrow is turned up only if show
                // reports that the popup actually appeared.
                if (expandPopup.isShowing()) {
                    expandPopup.dismissPopup();
                    imgExpand.setImageResource(R.drawable.triangle_down_icon);
                } else {
                    if (expandPopup.show(showLayout)) {
                        imgExpand.setImageResource(R.drawable.triangle_up_icon);
                    }
                }
                break;
            case R.id.ll_income_type:
                // Built lazily like the expand popup; incomeTypeItems is filled once and item 0
                // starts selected.
                if (incomeTypePopup == null){
                    String[] items = {"全部", "充值", "支付", "退款"};
                    for (int i = 0; i < items.length; ++i){
                        TypePopupDean expandItem = new TypePopupDean();
                        expandItem.setText(items[i]);
                        incomeTypeItems.add(expandItem);
                    }
                    incomeTypeItems.get(0).setSelect(true);
                    incomeTypePopup = new TypePopupWindowUtils(GalraNixIncomeDetailActivity.this, incomeTypeItems);
                    incomeTypePopup.setListener(new TypePopupWindowUtils.OnTypeSelectListener() {
                        @Override
                        public void onPopupDismissed(int selectedPosition, boolean b) {
                            imgIncomeType.setImageResource(R.drawable.triangle_down_icon);
                        }

                        @Override
                        public void onTypeSelected(int position) {
                            // Position to type2: 0 sends "", 1 sends "3" for top-up, 2 sends "5"
                            // for payment and 3 sends "7" for refund. The codes are not
                            // consecutive, so the position itself cannot be sent.
                            switch (position){
                                case 0:
                                    incomeType = "";
                                    tvIncomeType.setText("全部");
                                    break;
                                case 1:
                                    incomeType = "3";
                                    tvIncomeType.setText("充值");
                                    break;
                                case 2:
                                    incomeType = "5";
                                    tvIncomeType.setText("支付");
                                    break;
                                case 3:
                                    incomeType = "7";
                                    tvIncomeType.setText("退款");
                                    break;
                            }
                            // 重新生成列表
                            page = 1;
                            incomeList.clear();
                            adapter.notifyDataSetChanged();
                            loadIncomeList();
                        }
                    });
                }
                if (incomeTypePopup.isShowing()) {
                    incomeTypePopup.dismissPopup();
                    imgIncomeType.setImageResource(R.drawable.triangle_down_icon);
                } else {
                    if (incomeTypePopup.show(showLayout)) {
                        imgIncomeType.setImageResource(R.drawable.triangle_up_icon);
                    }
                }
                break;
        }
    }

    /**
     * Has an effect only on API 23 and above; on older versions the window keeps what the theme
     * sets. setSystemUiVisibility replaces all flags, so each branch sets exactly one.
     */
    public void setStatusBar(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);

            // With white, as onCreate passes, the luminance is 1.0, so the light-status-bar flag
            // is set and the system draws dark icons on the bar.
            if (isLightColor(color)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    private boolean isLightColor(int color) {
        // Threshold 0.5 on relative luminance from 0 to 1; mid grey 0x808080 gives about 0.22 and
        // counts as dark.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * Reads the calendar field and, as a side effect, stores year and month as strings for the
     * request; a MONTH of 2 gives month "3".
     */
    private String formatYearMonth(){
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        this.year = String.valueOf(year);
        this.month = String.valueOf(month);
        return year  + "年" + month + "月";
    }

    /**
     * 加载收入明细列表
     */
    private void loadIncomeList(){
        final String url = ApiConfig.apiV1 + "wallet/biz-bill-list";
        // seq is captured before the request so both callbacks can tell whether a newer request
        // has started since. If one has, they return without touching any state, including
        // loading.
        final int seq = ++requestSeq;
        final HashMap<String, String> params = new HashMap<>();
        // Token stored under the "key" preference; an empty string is sent if none is stored.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.0");
        params.put("type", expandType);//收支类型，默认为“” 全部  1 收入, 2 支出
        params.put("page", "" + page);
        params.put("pagesize", "20");
        params.put("year", year);//筛选年份  （可选）
        params.put("month", month);//筛选月份  （可选）
        params.put("type2", incomeType);//收支类型，默认为“” 全部  3 充值   5 付款  7 退款

        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onError(String message) {
                if (seq != requestSeq) {
                    return;
                }
                // Clearing loading lets the next stop at the end schedule another try; page was
                // not advanced, so the same page is requested.
                loading = false;
                adapter.setFootVisible(false);
                Toast.makeText(GalraNixIncomeDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                try {
                    final JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    // Only code "0" is success. Any other code uploads the URL, parameters and raw
                    // body to the error log and shows the empty view, even if earlier pages are
                    // already listed.
                    if (code.equals("0")) {
                        final JSONObject data = object.optJSONObject("data");

                        // A total is replaced only when the response carries a non-empty value, so
                        // an empty field leaves the previous figure showing.
                        if (data.optString("income") != null && !TextUtils.isEmpty(data.optString("income"))){
                            final String income = data.optString("income");
                            incomeTotalView.setText(income);
                        }
                        if (data.optString("expend") != null && !TextUtils.isEmpty(data.optString("expend"))){
                            final String expend = data.optString("expend");
                            expandTotalView.setText(expend);
                        }

                        // pageCount defaults to 0 when absent. Example: page 1 of 3 appends rows
                        // and moves page to 2. After page 3 is appended, page is 4, and the next
                        // response with pageCount 3 shows the no-more footer. Page 1 with
                        // pageCount 0 shows the empty view.
                        int count = data.optJSONObject("pagination").optInt("pageCount", 0);
                        if (page <= count) {//page小于解析的count进行加载, 表示还有下页数据
                            List<GalraNixIncomeBean> array = JSON.parseArray(data.optString("list"), GalraNixIncomeBean.class);
                            // Rows are appended, so pages build up in request order; a filter
                            // change has to clear the list first, as every caller here does.
                            incomeList.addAll(array);
                            adapter.notifyDataSetChanged();
                            adapter.setFootVisible(false);
                            recyclerView.setVisibility(View.VISIBLE);
                            rlNodata.setVisibility(View.GONE);
                            page++;
                        } else {
                            // Reached only when page exceeds pageCount, so the first branch covers
                            // later pages and the second a first page with no data.
                            if (page > 1 && page > data.optJSONObject("pagination").optInt("pageCount", 0)) {
                                //没有更多内容了
                                adapter.setFootVisible(true);
                                adapter.setFootText("没有更多内容了!");
                            } else if (page == 1 && page > data.optJSONObject("pagination").optInt("pageCount", 0)){
                                recyclerView.setVisibility(View.GONE);
                                rlNodata.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        recyclerView.setVisibility(View.GONE);
                        rlNodata.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // On malformed JSON, loading is already cleared and page is unchanged, so the
                    // list stays as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置滑动监听 请求更多数据
     */
    private void initScrollListener() {
        // Tracks the last visible row while moving and acts only once scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("test", "StateChanged = " + newState);
                // Fires when the last adapter item is visible at rest; with getItemCount 21, for
                // example, lastVisiblePosition must be 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    Log.d("test", "loading executed");
                    // The footer is shown at every such stop, even while a load is already
                    // pending.
                    adapter.setFootVisible(true);
                    // loading covers the 1 s delay and the network round trip. It is cleared
                    // when the response to the latest request arrives.
                    if (!loading) {
                        // The one-second delay and this flag together mean that repeated stops at
                        // the bottom schedule at most one load until a response to the latest
                        // request arrives.
                        loading = true;
                        // 延时1s加载下一页
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (finished) {
                                    return;
                                }
                                // Uses the filters and page as they stand when the delay ends, not
                                // when the load was scheduled.
                                loadIncomeList();
                            }
                        }, 1000);

                    }
                }
            }
        });
    }
}
