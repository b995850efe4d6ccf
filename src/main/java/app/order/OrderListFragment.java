/*
 * Shows one page after another of the user's orders for one status and sends each tapped row or
 * row button to a screen chosen by the order's type code. The status, a username and a key come in
 * through the fragment arguments. A refresh starts again at page 1. Scrolling to the end of the
 * list asks for the next page after a short delay. Each response is parsed into maps that are
 * added to orderList. The adapter holds that same list, so each change to it is followed by a
 * notifyDataSetChanged call.
 */
package app.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvera.user.R;
import com.dalvera.user.activity.SubstituteDriverActivity;
import com.dalvera.user.activity.SubstituteDriverOrderActivity;
import com.dalvera.user.activity.dispatchOrder.HelpBuyActivity;
import com.dalvera.user.activity.dispatchOrder.HelpBuyOrderDetailActivity;
import com.dalvera.user.activity.dispatchOrder.HelpBuyOrderTaskActivity;
import com.dalvera.user.activity.dispatchOrder.HelpGetActivity;
import com.dalvera.user.activity.dispatchOrder.HelpGetOrderDetailActivity;
import com.dalvera.user.activity.dispatchOrder.HelpGetOrderTaskActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendOrderDetailActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendOrderTaskActivity;
import com.dalvera.user.activity.dispatchOrder.HelpWorkActivity;
import com.dalvera.user.activity.dispatchOrder.ThirdpartyOrderTaskActivity;
import com.dalvera.user.activity.dispatchOrder.UserWorkOrderActivity;
import com.dalvera.user.adapter.OrderListAdapter2;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends Fragment implements OrderListAdapter2.OnOrderItemClickListener, OrderListAdapter2.OnOrderButtonClickListener {
    private View rootView;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private OrderListAdapter2 adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Number of orders asked for per request; it is sent as the page_size parameter.
     */
    public int pageSize = 10;
    /**
     * The next page to request, counting from 1. It goes up by one only after a page is appended,
     * and refresh sets it back to 1.
     */
    public int page = 1;

    /**
     * This same list object is handed to the adapter in initViews. It must be changed in place,
     * with clear, add, remove and set, and never replaced, or the adapter would keep showing the
     * old list.
     */
    private List<Map<String, Object>> orderList = new ArrayList<>();

    /**
     * Updated on every scroll event so the idle-state check can tell whether the user has reached
     * the last row.
     */
    private int lastVisiblePosition; // 最后可见项目的位置

    /**
     * Stops a second next-page request from being scheduled while one is waiting or running. Both
     * onSuccess and onError clear it.
     */
    private boolean loadingMore; // 判断是否在加载数据

    /**
     * Set to 1 after a page is appended and whenever the server reports that no pages are left.
     */
    public int endReached;

    /**
     * The order status of this list. It is sent as the status parameter and given to the adapter.
     */
    public int orderType;

    public SwipeRefreshLayout swipeRefresh;

    /**
     * When it equals "139", the order list request is narrowed with cate_id 139.
     */
    private String key;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read before initViews because the adapter is built with orderType.
        // initViews must run before bindListeners and refresh, since both use the views it looks
        // up.
        rootView = inflater.inflate(R.layout.userorder_fragment, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String username = bundle.getString("username");
            orderType = bundle.getInt("type");
            key = bundle.getString("key");
        }

        initViews();
        bindListeners();

        if (!dataLoaded) {
            refresh();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Checked in onCreateView to decide whether to start the first load.
     */
    private boolean dataLoaded = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Puts the values into the argument Bundle rather than fields, because Android restores a
     * fragment's arguments when it recreates the fragment. onCreateView reads them back under the
     * same keys.
     */
    public static OrderListFragment newInstance(int type, String username, String key) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        bundle.putString("username",username);
        bundle.putString("key",key);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Connects pull-to-refresh to a full reload, and connects scrolling to the end of the list to
     * loading the next page.
     */
    private void bindListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("test", "StateChanged = " + newState);

                // Fires only when scrolling stops on the last adapter item. For example, with an
                // item count of 10, lastVisiblePosition must be 9, because 9 + 1 == 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    Log.d("test", "loading executed");

                    // The footer is shown before the loadingMore check, so it also reappears on
                    // repeated idle events while a request is still pending.
                    adapter.setFootVisibility(true);//显示 正在加载更多
                    if (!loadingMore) {
                        loadingMore = true;

                        // Runs on the handler declared below. The one-second delay means
                        // loadOrders is called at most once until its callback clears loadingMore.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 加载下一页
                                loadOrders();

                                Log.d("test", "load more completed");
                            }

                        }, 1000);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition gives the adapter position of the lowest row that is
                // at least partly visible.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

    }

    /**
     * Builds the adapter around the shared orderList and registers this fragment as both the row
     * listener and the button listener.
     */
    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.my_swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.top_color);

        emptyView = (TextView) rootView.findViewById(R.id.tv_no_friend);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new OrderListAdapter2(getActivity(), orderList, orderType);
        adapter.setItemListener((OrderListAdapter2.OnOrderItemClickListener) this);
        adapter.setButtonListener((OrderListAdapter2.OnOrderButtonClickListener) this);

        recyclerView.setAdapter(adapter);
    }


    /**
     * Requests page `page` of orders for the current status. A successful reply either appends
     * rows or shows the empty text or the end-of-list footer. A failed reply resets the loading
     * state and shows a toast.
     */
    private void loadOrders() {
        HashMap params = new HashMap<>();
        // The access token is read from preferences on every call, so each request uses whatever
        // value is stored at that moment.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.3");
        // orderType is put into the map as an Integer, while page and page_size are turned into
        // Strings first.
        params.put("status", orderType);
        params.put("page", page + "");
        params.put("page_size", pageSize + "");
        if (key != null && key.equals("139")) {
            params.put("cate_id", "139");
        }

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/list", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                // Cleared first so a later scroll to the end can schedule another page, whichever
                // branch below runs.
                loadingMore = false;
                try {
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    JSONObject rootObject = new JSONObject(response);
                    String code = rootObject.optString("code");
                    String message = rootObject.optString("message");
                    // Code "0" means the reply carries data. "91000" shows the server message as
                    // the empty text, and "91001" is treated as the end of the list. Any other
                    // code only stops the refresh spinner.
                    if (code.equals("0")) {
                        JSONObject data = rootObject.optJSONObject("data");
                        JSONArray orders = data.optJSONArray("list");
                        // A pageCount of 0 means the status has no orders at all. The list is
                        // hidden and the empty text is shown in its place.
                        if (data.optJSONObject("pagination").optInt("pageCount", 0) == 0) {
                            emptyView.setText("暂无数据");
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            return;
                        }

                        // 加载更多
                        if (page <= data.optJSONObject("pagination").optInt("pageCount", 0)) {
                            // Runs while page is within pageCount. For example, with pageCount 3
                            // and page 3, this last page is appended and page becomes 4. The next
                            // load then falls to the branch that shows the no-more footer.
                            for (int i = 0; i < orders.length(); i++) {
                                JSONObject order_ = orders.getJSONObject(i);
                                JSONObject orderdata = order_.optJSONObject("data");
                                Map<String, Object> map = new HashMap<>();
                                map.put("orderid", order_.optString("order_id"));
                                map.put("order_no", order_.optString("order_no"));
                                map.put("content", orderdata.optString("content"));
                                map.put("catename", order_.optString("cate_name"));
                                map.put("n_address", order_.optString("start_address"));
                                map.put("start_address", order_.optString("start_address"));
                                map.put("n_end_address", order_.optString("end_address"));
                                map.put("create_time", order_.optString("create_time"));
                                map.put("ordertype", order_.optString("type"));
                                map.put("receiver_mobile", orderdata.optString("receiver_mobile"));
                                map.put("trip_status", orderdata.optString("trip_status"));
                                map.put("order_amount", order_.optString("order_amount"));
                                map.put("payment_status", order_.optString("payment_status"));
                                map.put("user_mobile", order_.optString("user_mobile"));
                                map.put("amount_payable", order_.optString("amount_payable"));
                                map.put("service_qty", order_.optString("service_qty"));
                                // Orders whose type is "138" are parsed but not added. A page can
                                // therefore add fewer than pageSize rows, or none at all.
                                if (!order_.optString("type").equals("138")) {
                                    orderList.add(map);
                                }
                            }
                            // page moves forward only here, after rows are appended. A failed
                            // request therefore asks for the same page again next time.
                            endReached = 1;
                            page++;
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else if (page > data.optJSONObject("pagination").optInt("pageCount", 0)) {
                            endReached = 1;
                            adapter.setFootVisibility(true);
                            adapter.setFootMessage("没有更多内容了!");
                        }
                    } else if ("91000".equals(code)) {
                        emptyView.setText(message);
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else if (code.equals("91001")) {
                        endReached = 1;
                        adapter.setFootVisibility(true);
                        adapter.setFootMessage("没有更多内容了!");
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged. The spinner and loadingMore have already
                    // been reset above, so the list stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Resets the same state as onSuccess, so scrolling or pulling can try the request
                // again.
                loadingMore = false;
                swipeRefresh.setRefreshing(false);
                adapter.resetCustomizeView();
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                // showToast checks that the fragment is still attached, because this callback may
                // come after the fragment has left its activity.
                showToast(errorMessage);
            }
        });
    }

    /**
     * Empties the shared list and notifies the adapter first, so old rows disappear at once. Only
     * then does it load page 1.
     */
    public void refresh() {
        page = 1;
        orderList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Posting onto the SwipeRefreshLayout's own queue makes setRefreshing and the request run
        // after the current layout pass, including when this is called straight from onCreateView.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                loadOrders();
            }
        });
    }

    /**
     * position must be a valid index in orderList, otherwise remove throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int position){
        orderList.remove(position);
        adapter.notifyDataSetChanged();//刷新recyclerview列表数据，不加移除动画
    }

    /**
     * getActivity returns null once the fragment is detached. In that case the message is dropped.
     */
    public void showToast(String errorMessage) {
        if (getActivity() != null) {
            ToastUtils.showShortToast(getActivity(), errorMessage);
        }
    }

    /**
     * Built with no Looper argument, so it uses the thread that creates the fragment, which is the
     * main thread. Its work therefore runs on the UI thread. It also runs the delayed next-page
     * loads posted in bindListeners.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                for (int i = 0; i < orderList.size(); i++) {
                    Map<String, Object> orderMap = orderList.get(i);
                    // create_time must be a whole number of seconds since the epoch, or
                    // Long.valueOf throws NumberFormatException. Elapsed time is worked out
                    // against the clock in seconds.
                    long order_time = Long.valueOf(orderMap.get("create_time")+"");
                    long now = System.currentTimeMillis() / 1000 - order_time;
                    String time = String.valueOf(now);
                    // Chooses the largest unit below the elapsed time: seconds, minutes, hours or
                    // days, using integer division. For example, 4000 seconds is not below 3600
                    // but is below 86400, so it becomes 4000 / 3600 = 1 hour.
                    if (Double.parseDouble(now+"") < 60) {
                        time = now + "秒";
                    } else if (Double.parseDouble(now+"") < 3600) {
                        time = now / 60 + "分钟";
                    } else if (Double.parseDouble(now+"") < 86400) {
                        time = now / 3600 + "小时";
                    } else {
                        time = now / 86400 + "天";
                    }
                    // The map is changed in place, and set puts the same map object back at index
                    // i.
                    orderMap.put("overtime", time);
                    orderList.set(i,orderMap);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    List<String> cycleOrderList = new ArrayList<>();



    /**
     * The adapter passes its own orderType, which hides the field of the same name. Status 0 uses
     * its own routing. Status 1 goes to openTaskActivity, 2 to openDetailActivity and 3 to
     * openDetailActivityWithPosition. Any other value opens nothing.
     */
    @Override
    public void onItemClick(int position, int orderType) {
        Intent intent = new Intent();
        if (orderList != null) {
            String ordertype = orderList.get(position).get("ordertype") + "";
            Map<String, Object> data = new HashMap<>();
            Map<String, Object> orderMap = orderList.get(position);
            String order_no = orderMap.get("order_no") + "";
            String trip_status = orderMap.get("trip_status") + "";
            String subject = orderMap.get("catename")
                    .toString();
            // Type codes 135, 136, 137, 139 and 142 each have their own activity, and every other
            // code goes to ThirdpartyOrderTaskActivity. This branch passes only the order number,
            // except for 137, which also gets the status, the list flag and a "task" page type.
            if (orderType == 0) {
                if (ordertype.equals("135")) {//帮买
                    intent.setClass(getActivity(),
                            HelpBuyOrderTaskActivity.class);
                    intent.putExtra("orderid", order_no);
                    getActivity().startActivity(intent);
                } else if (ordertype.equals("136")) {//帮送
                    intent.setClass(getActivity(),
                            HelpSendOrderTaskActivity.class);
                    intent.putExtra("orderid", order_no);
                    getActivity().startActivity(intent);
                } else if (ordertype.equals("137")) {
                    intent.setClass(getActivity(),
                            UserWorkOrderActivity.class);
                    intent.putExtra("isFormOrderList", true);
                    intent.putExtra("orderStatus", orderType);
                    intent.putExtra("orderid", order_no);
                    intent.putExtra("current_page_type", "task");
                    getActivity().startActivity(intent);
                } else if (ordertype.equals("139")) { // 代驾
                    intent.setClass(getActivity(),
                            SubstituteDriverOrderActivity.class);
                    intent.putExtra("orderid", order_no);
                    getActivity().startActivity(intent);
                } else if (ordertype.equals("142")) { // 帮取
                    intent.setClass(getActivity(),
                            HelpGetOrderTaskActivity.class);
                    intent.putExtra("orderid", order_no);
                    getActivity().startActivity(intent);
                } else {
                    intent.setClass(getActivity(),
                            ThirdpartyOrderTaskActivity.class);
                    intent.putExtra("orderid", order_no);
                    getActivity().startActivity(intent);
                }
            } else if(orderType==1) {
                // All map values were filled with optString, so none are null, and the toString
                // calls in the helpers do not throw.
                openTaskActivity(orderMap,position,orderType);
            } else if (orderType == 2) {
                openDetailActivity(orderMap,position,orderType);
            }  else if (orderType == 3) {
                openDetailActivityWithPosition(orderMap,position,orderType);
            }
        }
    }

    /**
     * Uses the same type-code routing as status 0, but also passes the row position and status so
     * the opened screen can refer back to this row. Code 137 gets the "task" page type and the
     * list flag in place of the position.
     */
    private void openTaskActivity(Map<String, Object> orderMap, int position, int orderType) {
        Intent intent = new Intent();
        String ordertype = orderList.get(position).get("ordertype") + "";
        String sn = orderMap.get("order_no").toString();
        if (ordertype.equals("135")) { // 帮买
            intent.setClass(getActivity(),
                    HelpBuyOrderTaskActivity.class);
            intent.putExtra("orderid", sn);
            intent.putExtra("position", position);
            intent.putExtra("orderStatus", orderType);
            getActivity().startActivity(intent);
        } else if (ordertype.equals("136")) {  // 帮送
            intent.setClass(getActivity(),
                    HelpSendOrderTaskActivity.class);
            intent.putExtra("orderid", sn);
            intent.putExtra("position", position);
            intent.putExtra("orderStatus", orderType);
            getActivity().startActivity(intent);
        } else if (ordertype.equals("139")) { // 代驾
            intent.setClass(getActivity(),
                    SubstituteDriverOrderActivity.class);
            intent.putExtra("orderid", sn);
            intent.putExtra("position", position);
            intent.putExtra("orderStatus", orderType);
            getActivity().startActivity(intent);
        } else if (ordertype.equals("142")) { // 帮取
            intent.setClass(getActivity(),
                    HelpGetOrderTaskActivity.class);
            intent.putExtra("orderid", sn);
            intent.putExtra("position", position);
            intent.putExtra("orderStatus", orderType);
            getActivity().startActivity(intent);
        } else if (ordertype.equals("137")) {
            intent.setClass(getActivity(),
                    UserWorkOrderActivity.class);
            intent.putExtra("orderStatus", orderType);
            intent.putExtra("isFormOrderList", true);
            intent.putExtra("orderid", sn);
            intent.putExtra("current_page_type", "task");
            getActivity().startActivity(intent);
        }else {
            intent.setClass(getActivity(),
                    ThirdpartyOrderTaskActivity.class);
            intent.putExtra("orderid", sn);
            intent.putExtra("position", position);
            intent.putExtra("orderStatus", orderType);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Opens detail screens for codes 135, 136 and 142. Code 137 opens with the "finish" page type,
     * 139 opens the same activity as on the task lists, and unknown codes go to
     * ThirdpartyOrderTaskActivity. Code 51 opens nothing.
     */
    private void openDetailActivity(Map<String, Object> orderMap, int position, int orderType) {
        Intent intent = new Intent();
        String ordertype = orderList.get(position).get("ordertype") + "";
        String sn = "";
        // For code 51 sn stays empty and no activity is started, so tapping such a row does
        // nothing.
        if (ordertype.equals("51")) {
            // 类型 51 不跳转
        } else if (ordertype.equals("135")) {
            sn = orderMap.get("order_no").toString();
            intent.setClass(getActivity(), HelpBuyOrderDetailActivity.class);
            intent.putExtra("orderid", sn);
            intent.putExtra("orderStatus", orderType);
            intent.putExtra("position", position);
            startActivity(intent);
        } else if (ordertype.equals("136")) {
            sn = orderMap.get("order_no").toString();
            intent.setClass(getActivity(), HelpSendOrderDetailActivity.class);
            intent.putExtra("orderid", sn);
            intent.putExtra("orderStatus", orderType);
            intent.putExtra("position", position);
            startActivity(intent);
        } else if (ordertype.equals("139")) { // 代驾
            sn = orderMap.get("order_no").toString();
            intent.setClass(getActivity(),
                    SubstituteDriverOrderActivity.class);
            intent.putExtra("orderid", sn);
            intent.putExtra("position", position);
            intent.putExtra("orderStatus", orderType);
            getActivity().startActivity(intent);
        } else if (ordertype.equals("137")) {
            sn = orderMap.get("order_no").toString();
            intent.setClass(getActivity(),
                    UserWorkOrderActivity.class);
            intent.putExtra("orderStatus", orderType);
            intent.putExtra("orderid", sn);
            intent.putExtra("current_page_type", "finish");
            intent.putExtra("position", position);
            intent.putExtra("isFormOrderList", true);
            startActivity(intent);
        } else if (ordertype.equals("142")) { // 帮取
            sn = orderMap.get("order_no").toString();
            intent.setClass(getActivity(),
                    HelpGetOrderDetailActivity.class);
            intent.putExtra("orderid", sn);
            intent.putExtra("orderStatus", orderType);
            intent.putExtra("position", position);
            startActivity(intent);
        } else {
            sn = orderMap.get("order_no").toString();
            intent.setClass(getActivity(),
                    ThirdpartyOrderTaskActivity.class);
            intent.putExtra("orderid", sn);
            intent.putExtra("orderStatus", orderType);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    /**
     * Routes like openDetailActivity, with two differences. It has no branch for code 51, so that
     * code falls through to ThirdpartyOrderTaskActivity. Code 137 gets only the position, status
     * and order number, without a page type or list flag.
     */
    private void openDetailActivityWithPosition(Map<String, Object> orderMap, int position, int orderType) {
        Intent intent = new Intent();
        String ordertype = orderList.get(position).get("ordertype") + "";
        String sn = "";
         if (ordertype.equals("135")) { // 帮买
            sn = orderMap.get("order_no").toString();
            intent.setClass(getActivity(),
                    HelpBuyOrderDetailActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("orderStatus", orderType);
            intent.putExtra("orderid", sn);
            startActivity(intent);
        } else if (ordertype.equals("136")) { // 帮送
            sn = orderMap.get("order_no").toString();
            intent.setClass(getActivity(),
                    HelpSendOrderDetailActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("orderStatus", orderType);
            intent.putExtra("orderid", sn);
            startActivity(intent);
        } else if (ordertype.equals("139")) { // 代驾
            sn = orderMap.get("order_no").toString();
            intent.setClass(getActivity(),
                    SubstituteDriverOrderActivity.class);
            intent.putExtra("orderid", sn);
            intent.putExtra("position", position);
            intent.putExtra("orderStatus", orderType);
            getActivity().startActivity(intent);
        } else if (ordertype.equals("137")) {
            sn = orderMap.get("order_no").toString();
            intent.setClass(getActivity(),
                    UserWorkOrderActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("orderStatus", orderType);
            intent.putExtra("orderid", sn);
            startActivity(intent);
        } else if (ordertype.equals("142")) { // 帮取
            sn = orderMap.get("order_no").toString();
            intent.setClass(getActivity(),
                    HelpGetOrderDetailActivity.class);
            intent.putExtra("orderid", sn);
            intent.putExtra("orderStatus", orderType);
            intent.putExtra("position", position);
            startActivity(intent);
        } else {
            sn = orderMap.get("order_no").toString();
            intent.setClass(getActivity(),
                    ThirdpartyOrderTaskActivity.class);
            intent.putExtra("orderid", sn);
            intent.putExtra("orderStatus", orderType);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    /**
     * Row buttons open a different set of activities from row taps. The order number is passed
     * under the key "order_no" instead of "orderid". Type codes not listed below open nothing.
     */
    @Override
    public void onButtonClick(int position, int orderType) {
        Intent intent = new Intent();
        if (orderList != null) {
            String ordertype = orderList.get(position).get("ordertype") + "";
            Map<String, Object> data = new HashMap<>();
            Map<String, Object> orderMap = orderList.get(position);
            String order_no = orderMap.get("order_no") + "";
            String trip_status = orderMap.get("trip_status") + "";
            String subject = orderMap.get("catename").toString();
            if (ordertype.equals("135")) {//帮买
                intent.setClass(getActivity(),
                        HelpBuyActivity.class);
                intent.putExtra("order_no", order_no);
                getActivity().startActivity(intent);
            } else if (ordertype.equals("136")) {//帮送
                intent.setClass(getActivity(),
                        HelpSendActivity.class);
                intent.putExtra("order_no", order_no);
                getActivity().startActivity(intent);
            } else if (ordertype.equals("139")) { // 代驾
                // Code 139 starts its activity without any extras, so that screen receives no
                // order number from here.
                intent.setClass(getContext(),
                        SubstituteDriverActivity.class);
                startActivity(intent);
            } else if (ordertype.equals("137")) {
                intent.setClass(getActivity(),
                        HelpWorkActivity.class);
                intent.putExtra("isFormOrderList", true);
                intent.putExtra("orderStatus", orderType);
                intent.putExtra("order_no", order_no);
                intent.putExtra("current_page_type", "task");
                getActivity().startActivity(intent);
            } else if (ordertype.equals("142")) { // 帮取
                intent.setClass(getActivity(),
                        HelpGetActivity.class);
                intent.putExtra("order_no", order_no);
                getActivity().startActivity(intent);
            }
        }
    }
}
