/*
 * Shows a paged list of the user's orders for one status, fetched from the order-list endpoint
 * with the truck flag set, kept in orderList and drawn by a TruckOrderAdapter. refresh resets
 * paging to page 1, clears the rows and fetches again. Scrolling to the last item while idle
 * schedules loadOrders a second later through timerHandler, and each reply appends a page and
 * advances page. Adapter callbacks for tap, reorder and take look up the row at the given position
 * and act on the row's ordertype and the status the adapter passes in. Confirming receipt posts to
 * a separate endpoint and, on success, refreshes the list from page 1.
 */
package app.order.readypay;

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
import com.dalvera.user.activity.dispatchOrder.UserWorkOrderActivity;
import com.dalvera.user.activity.trucks.TrucksHomeActivity;
import com.dalvera.user.activity.trucks.trucksOrder.TrucksSendOrderDetailActivity;
import com.dalvera.user.activity.trucks.trucksOrder.TrucksSendOrderTaskActivity;
import com.dalvera.user.adapter.TruckOrderAdapter;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.WorkFinishedDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all three adapter listener interfaces, and initViews registers this instance for each
 * of them on the adapter it builds.
 */
public class UserOrderListFragment extends Fragment implements TruckOrderAdapter.OrderItemClickListener,TruckOrderAdapter.OrderReorderListener,TruckOrderAdapter.OrderTakeListener {

    private View rootView;
    /**
     * Set to 1 after a page is appended or the end of the list is reached. This class only writes
     * it.
     */
    public int loadState;
    private TruckOrderAdapter orderAdapter;
    public SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private LinearLayoutManager layoutManager;
    /**
     * Keeps at most one delayed load-more pending. It is set before posting the runnable and
     * cleared at the start of both loadOrders callbacks.
     */
    private boolean loadingMore;
    public int pageSize = 10;
    /**
     * Next page to request, 1-based. refresh resets it to 1, and it advances only after a page's
     * rows are appended.
     */
    public int page = 1;
    /**
     * Refreshed on every scroll event and compared with the adapter's item count when scrolling
     * stops.
     */
    private int lastVisiblePosition;
    /**
     * Taken from the "type" argument, sent as the "status" request field and handed to the
     * adapter's constructor, so it must be set before initViews runs.
     */
    public int orderType;
    /**
     * Rows built in loadOrders, one map of string fields per order. This is the list handed to the
     * adapter, and positions from adapter callbacks index into it, so every change here is
     * followed by notifyDataSetChanged.
     */
    private List<Map<String, Object>> orderList = new ArrayList<>();
    private  WorkFinishedDialog finishedDialog;
    /**
     * While false, onCreateView starts a refresh.
     */
    private boolean loaded;
    public UserOrderListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the container attaches
        // it.
        rootView = inflater.inflate(R.layout.trucks_userorder_fragment,container,false);

        // Arguments come from newInstance; of the three values, only orderType is kept in a field.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String username = bundle.getString("username");
            orderType = bundle.getInt("type");
            String key = bundle.getString("key");
        }
        // initViews must come before bindListeners and refresh, since both use the views and the
        // adapter that it assigns.
        initViews();
        bindListeners();
        if(!loaded){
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

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Packs the three values into the argument bundle that onCreateView reads back. Being
     * arguments, they are restored when the system re-creates the fragment.
     */
    public static UserOrderListFragment newInstance(int type, String username, String key) {
        UserOrderListFragment fragment = new UserOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("username", username);
        bundle.putString("key", key);
        fragment.setArguments(bundle);
        return fragment;
    }
    private void bindListeners() {

        // Pull-to-refresh discards the loaded rows and restarts from page 1.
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
                // Fires when the list comes to rest with its last item showing. For example, with
                // an item count of 11 and a last visible position of 10, 10 + 1 == 11 triggers a
                // load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == orderAdapter.getItemCount()) {
                    Log.d("test", "loading executed");
                    // The footer is shown even when a load is already pending; only the request
                    // itself is guarded below.
                    orderAdapter.setFooterVisible(true);
                    if(!loadingMore){
                        loadingMore = true;
                        Runnable runnable = new Runnable(){
                            @Override
                            public void run() {
                                loadOrders();
                                Log.d("test", "load more completed");
                            }
                        };
                        // The runnable is posted to timerHandler, and a posted Runnable runs
                        // directly rather than through handleMessage. The one-second delay leaves
                        // the footer visible before the request starts.
                        timerHandler.postDelayed(runnable, 1000);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition returns an adapter position, or
                // RecyclerView.NO_POSITION (-1) when nothing is visible.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }
    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.my_swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.top_color);

        emptyView = (TextView) rootView.findViewById(R.id.tv_no_friend);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives orderList and the current orderType, so orderType has to be read
        // from the arguments before this runs.
        orderAdapter = new TruckOrderAdapter(getActivity(), orderList, orderType);
        orderAdapter.setItemListener(this);
        orderAdapter.setReorderListener(this);
        orderAdapter.setTakeListener(this);
        recyclerView.setAdapter(orderAdapter);

    }



    /**
     * Requests the page held in page at pageSize rows. It is used both for the first page after
     * refresh and for each load-more.
     */
    private void loadOrders() {
        String url = ApiConfig.apiV1 + "order/list";
        HashMap<String, Object> params = new HashMap<>();
        // The token is read from preferences under "key", with an empty default when absent.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version",  "1.0");
        params.put("status",  orderType);
        params.put("page", page+"");
        params.put("page_size", pageSize+"");
        params.put("is_truck",  "1");

        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                // Cleared first so a later scroll to the end can schedule another load, whatever
                // this reply contains.
                loadingMore = false;
                try {
                    boolean isRefreshing = swipeRefresh.isRefreshing();
                    if (isRefreshing)
                        swipeRefresh.setRefreshing(false);

                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String  message = object.optString("message");
                    // Code "0" is the success path. Any other code except 91000 and 91001 is
                    // ignored, so the list stays unchanged.
                    if(code.equals("0")) {
                        JSONObject dataObj = object.optJSONObject("data");
                        JSONArray arr = dataObj.optJSONArray("list");
                        JSONObject pageCount = dataObj.optJSONObject("pagination");
                        int totalPages = pageCount.optInt("pageCount", 0);
                        // A pageCount of 0 means no orders at all. The list is hidden behind the
                        // empty text, and page is not advanced.
                        if(totalPages==0){
                            emptyView.setText("暂无数据");
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            return;
                        }
                        // Appends rows while page is within pageCount. For example, with pageCount
                        // 3, page 3 is appended and page becomes 4. The next load then requests
                        // page 4, and that reply takes the branch below instead.
                        if(page<=pageCount.optInt("pageCount", 0)){
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject reObj = arr.getJSONObject(i);
                                // content, receiver_mobile and trip_status come from each entry's
                                // nested "data" object, the rest from the entry itself. optString
                                // yields "" rather than null for a missing key, so every stored
                                // value is a non-null string.
                                JSONObject data = reObj.optJSONObject("data");
                                Map<String,Object> map = new HashMap<>();
                                map.put("orderid",reObj.optString("order_id"));
                                map.put("order_no",reObj.optString("order_no"));
                                map.put("content",data.optString("content"));
                                map.put("catename",reObj.optString("cate_name"));
                                // start_address is stored under both "n_address" and
                                // "start_address", just as amount_payable is stored under both
                                // "order_amount" and "amount_payable".
                                map.put("n_address",reObj.optString("start_address"));
                                map.put("start_address",reObj.optString("start_address"));
                                map.put("n_end_address",reObj.optString("end_address"));
                                map.put("create_time",reObj.optString("create_time"));
                                map.put("ordertype",reObj.optString("type"));//返回订单类型
                                map.put("receiver_mobile",data.optString("receiver_mobile"));
                                map.put("trip_status",data.optString("trip_status"));
                                map.put("order_amount",reObj.optString("amount_payable"));
                                map.put("payment_status",reObj.optString("payment_status"));
                                map.put("user_mobile",reObj.optString("user_mobile"));

                                map.put("amount_payable",reObj.optString("amount_payable"));
                                map.put("service_qty",reObj.optString("service_qty"));
                                map.put("start_linkman",reObj.optString("start_linkman"));
                                map.put("start_mobile",reObj.optString("start_mobile"));
                                map.put("end_linkman",reObj.optString("end_linkman"));
                                map.put("end_mobile",reObj.optString("end_mobile"));
                                map.put("truck_status",reObj.optString("truck_status"));
                                // Entries whose type is "138" are dropped, so one page can add
                                // fewer than pageSize rows.
                                if(!reObj.optString("type").equals("138")){
                                    orderList.add(map);
                                }
                            }
                            loadState = 1;
                            page++;
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            orderAdapter.notifyDataSetChanged();
                        }else if (page > pageCount.optInt("pageCount", 0)) {
                            loadState = 1;
                            orderAdapter.setFooterVisible(true);
                            orderAdapter.setFooterText("没有更多内容了!");
                        }
                    }else if("91000".equals(code)){
                        emptyView.setText(message);
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                    }else if(code.equals("91001")){
                        loadState = 1;
                        orderAdapter.setFooterVisible(true);
                        orderAdapter.setFooterText("没有更多内容了!");
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                loadingMore = false;
                swipeRefresh.setRefreshing(false);
                orderAdapter.clearCaches();
                if(Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                showMessage(error);
            }

        });
    }

    /**
     * Requires onCreateView to have run, because swipeRefresh is dereferenced without a null
     * check. The adapter check only skips the notify.
     */
    public void refresh(){
        page = 1;
        orderList.clear();
        if(orderAdapter!=null) {
            orderAdapter.notifyDataSetChanged();
        }
        // Posting to the view queues the work on the UI thread behind pending layout, so the
        // spinner is shown before the request starts.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                loadOrders();
            }
        });
    }

    /**
     * position must be a valid index into orderList; later rows shift down by one.
     */
    public void removeItem(int position) {
        orderList.remove(position);
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Routes a tap by the status the adapter reports: 0 opens task screens, 1 goes to
     * openTaskPage, 2 to openFinishedOrder and 3 to openOrderDetail. A type or status that matches
     * no branch does nothing.
     */
    @Override
    public void onItemClick(int position, int orderStatus) {
        Intent intent = new Intent();
        if (orderList == null)
            return;

        String ordertype = orderList.get(position).get("ordertype")+"";
        HashMap<String,String> itemMap = new HashMap<String, String>();
        final Map<String, Object> infoMap = orderList.get(position);
        // The variable orderid holds the row's order_no value, and it is passed under the extra
        // name "orderid".
        final String orderid=infoMap.get("order_no")+"";
        String trip_status = infoMap.get("trip_status")+"";
        String catename=infoMap.get("catename").toString();



        if (orderStatus == 0){//未接的订单
            if(ordertype.equals("135")){//帮买

                intent.setClass(getActivity(), HelpBuyOrderTaskActivity.class);
                intent.putExtra("orderid", orderid);
                getActivity().startActivity(intent);
                return;
            }else if(ordertype.equals("136")){//帮送
                intent.setClass(getActivity(), HelpSendOrderTaskActivity.class);
                intent.putExtra("orderid", orderid);
                getActivity().startActivity(intent);
                return;


            }else if(ordertype.equals("137")){//帮做


                // Unlike the other status-0 branches, type 137 passes the status and a "task" page
                // type, and it has no return, since nothing follows the chain.
                intent.setClass(getActivity(), UserWorkOrderActivity.class);
                intent.putExtra("isFormOrderList",true);
                intent.putExtra("orderStatus",orderStatus);
                intent.putExtra("orderid", orderid);
                intent.putExtra("current_page_type","task");

                getActivity().startActivity(intent);


            }else if(ordertype.equals("142")){

                intent.setClass(getActivity(), HelpGetOrderTaskActivity.class);
                intent.putExtra("orderid", orderid);
                getActivity().startActivity(intent);
                return;


            }else if(ordertype.equals("144")){//货车


                 intent.setClass(getActivity(), TrucksSendOrderTaskActivity.class);
                intent.putExtra("orderid", orderid);
                getActivity().startActivity(intent);
                return;


            }

        }else if (orderStatus == 1){//在途的订单
            openTaskPage(infoMap,position,orderStatus);
        }else if (orderStatus == 2){//结束的订单
           openFinishedOrder(infoMap,position,orderStatus);
        }else if(orderStatus == 3){//取消的订单
             openOrderDetail(infoMap,position,orderStatus);
        }

    }
    /**
     * Extras for in-progress orders: types 135, 136, 142 and 144 get the order number, the row
     * position and the status. Type 137 gets the status, the "task" page type and the list flag,
     * but no position.
     */
    private  void openTaskPage(Map<String, Object> infoMap,int itemPosition,int orderStatus){
        Intent intent = new Intent();
        String ordertype = orderList.get(itemPosition).get("ordertype")+"";
        final String orderid = infoMap.get("order_no").toString();
        if(ordertype.equals("135")){//帮买

            intent.setClass(getActivity(), HelpBuyOrderTaskActivity.class);
            intent.putExtra("orderid", orderid);
            intent.putExtra("position", itemPosition);
            intent.putExtra("orderStatus",orderStatus);
            getActivity().startActivity(intent);
        }else if(ordertype.equals("136")){//帮送
            intent.setClass(getActivity(), HelpSendOrderTaskActivity.class);
            intent.putExtra("orderid", orderid);
            intent.putExtra("position", itemPosition);
            intent.putExtra("orderStatus",orderStatus);
            getActivity().startActivity(intent);


        }
        else if(ordertype.equals("142")){
            intent.setClass(getActivity(), HelpGetOrderTaskActivity.class);
             intent.putExtra("orderid", orderid);
             intent.putExtra("position", itemPosition);
             intent.putExtra("orderStatus",orderStatus);
             getActivity().startActivity(intent);
        }else if(ordertype.equals("137")){//帮做

            intent.setClass(getActivity(), UserWorkOrderActivity.class);
            intent.putExtra("orderStatus",orderStatus);
             intent.putExtra("isFormOrderList",true);
             intent.putExtra("orderid", orderid);
              intent.putExtra("current_page_type","task");
              getActivity().startActivity(intent);
        } else if(ordertype.equals("144")) {//货车

            intent.setClass(getActivity(), TrucksSendOrderTaskActivity.class);
            intent.putExtra("orderid", orderid);
            intent.putExtra("position", itemPosition);
            intent.putExtra("orderStatus", orderStatus);
            getActivity().startActivity(intent);
        }

    }
    /**
     * Network callbacks can arrive after the fragment is detached, when getActivity() is null, so
     * the toast is skipped then.
     */
    public void showMessage(String msg) {
        if(getActivity()!=null)
            ToastUtils.showShortToast(getActivity(), msg);

    }

    /**
     * Finished orders open detail screens through the fragment's own startActivity. Type 137 alone
     * receives the "finish" page type and the list flag.
     */
    private void openFinishedOrder(Map<String, Object> infoMap,int position,int orderStatus){
        Intent intent = new Intent();
        String ordertype = orderList.get(position).get("ordertype")+"";
        if (ordertype.equals("51")){
            //类型51不跳转
        }else if(ordertype.equals("135")){//帮买
           final String orderid = infoMap.get("order_no").toString();
            intent.setClass(getActivity(), HelpBuyOrderDetailActivity.class);
            intent.putExtra("orderid", orderid);
            intent.putExtra("orderStatus",orderStatus);
            intent.putExtra("position", position);
            startActivity(intent);
        }else if(ordertype.equals("136")){//帮送
            final String orderid = infoMap.get("order_no").toString();
            intent.setClass(getActivity(), HelpSendOrderDetailActivity.class);
            intent.putExtra("orderid", orderid);
            intent.putExtra("orderStatus",orderStatus);
            intent.putExtra("position", position);
            startActivity(intent);
        }
        else if(ordertype.equals("142")){
            final String orderid = infoMap.get("order_no").toString();
            intent.setClass(getActivity(), HelpGetOrderDetailActivity.class);
            intent.putExtra("orderid", orderid);
            intent.putExtra("orderStatus",orderStatus);
            intent.putExtra("position", position);
            startActivity(intent);
        }else if(ordertype.equals("137")){//帮做
            final String orderid = infoMap.get("order_no").toString();
            intent.setClass(getActivity(), UserWorkOrderActivity.class);
            intent.putExtra("orderStatus",orderStatus);
            intent.putExtra("orderid", orderid);
            intent.putExtra("current_page_type","finish");
            intent.putExtra("position", position);
            intent.putExtra("isFormOrderList",true);
            startActivity(intent);
     } else if(ordertype.equals("144")) {//货车
            final String orderid = infoMap.get("order_no").toString();
            intent.setClass(getActivity(), TrucksSendOrderDetailActivity.class);
            intent.putExtra("orderid", orderid);
            intent.putExtra("orderStatus", orderStatus);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }
    /**
     * Cancelled orders go to the same detail screens as finished ones. Here type 137 gets only the
     * position, the status and the order number.
     */
    private void openOrderDetail(Map<String, Object> infoMap,int position,int orderStatus){
        Intent intent = new Intent();
        String ordertype = orderList.get(position).get("ordertype")+"";
        if(ordertype.equals("135")){//帮买
            final String orderid = infoMap.get("order_no").toString();
            intent.setClass(getActivity(), HelpBuyOrderDetailActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("orderStatus",orderStatus);
            intent.putExtra("orderid", orderid);
            startActivity(intent);
        }else if(ordertype.equals("136")){//帮送
            final String orderid = infoMap.get("order_no").toString();
            intent.setClass(getActivity(), HelpSendOrderDetailActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("orderStatus",orderStatus);
            intent.putExtra("orderid", orderid);
            startActivity(intent);
        }else if(ordertype.equals("137")){//帮做
            final String orderid = infoMap.get("order_no").toString();
            intent.setClass(getActivity(), UserWorkOrderActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("orderStatus",orderStatus);
            intent.putExtra("orderid", orderid);
            startActivity(intent);
        }
        else if(ordertype.equals("142")){
            final String orderid = infoMap.get("order_no").toString();
            intent.setClass(getActivity(), HelpGetOrderDetailActivity.class);
            intent.putExtra("orderid", orderid);
            intent.putExtra("orderStatus",orderStatus);
            intent.putExtra("position", position);
            startActivity(intent);
        }else if(ordertype.equals("144")){//货车
            final String orderid = infoMap.get("order_no").toString();
            intent.setClass(getActivity(), TrucksSendOrderDetailActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("orderStatus",orderStatus);
            intent.putExtra("orderid", orderid);
            startActivity(intent);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the fragment. It also runs the load-more runnables posted from the scroll
     * listener.
     */
    Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                for(int i = 0; i< orderList.size();i++){
                    Map<String, Object> stringObjectMap = orderList.get(i);
                    // Current time in whole seconds, to match create_time, which is compared as
                    // Unix seconds.
                    long millis = System.currentTimeMillis()/1000;
                    // Long.valueOf throws NumberFormatException when create_time is not numeric,
                    // for example the "" stored for a missing field.
                    long createTime = Long.valueOf(""+stringObjectMap.get("create_time"));
                    long elapsedSeconds = millis - createTime;
                    String str;
                    // Picks the largest whole unit. For example, 3700 elapsed seconds is not under
                    // 3600 but is under 86400, so it gives 3700 / 3600 = 1 hour.
                    if(elapsedSeconds < 60){
                        str = elapsedSeconds +"秒";
                    }else if (elapsedSeconds < 3600){
                        str = (elapsedSeconds/60)+"分钟";
                    }else if(elapsedSeconds < 24*3600){
                        str = (elapsedSeconds/3600)+"小时";
                    }else{
                        str = (elapsedSeconds/(24*3600))+"天";
                    }
                    // The row map is updated in place, and set stores the same map back at index
                    // i.
                    stringObjectMap.put("overtime",str);
                    orderList.set(i,stringObjectMap);
                }
                orderAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Asks for confirmation first. Only the yes button shows the progress dialog and calls
     * confirmReceipt, and the row is looked up by position at that moment.
     */
    @Override
    public void onTakeOrder(int position, int orderStatus) {
        finishedDialog = new WorkFinishedDialog(getActivity());
        finishedDialog.showDialog();
        finishedDialog.contentText.setText(getString(R.string.orderdetail_confirm_receipt));
        finishedDialog.noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishedDialog.dismissDialog();
            }
        });
        finishedDialog.yesButton.setText("收到了");
        finishedDialog.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finishedDialog.dismissDialog();
                Buffer_CircleDialog.showProgress(getActivity(), "请稍等", true, null);
                // confirmReceipt's callbacks close this progress dialog.
                Map<String, Object> stringObjectMap = orderList.get(position);
                confirmReceipt(""+stringObjectMap.get("order_no"));

            }
        });
    }


    /**
     * Opens the screen for a new order of the same type, passing the row's order number under
     * "order_no" rather than the "orderid" used by the detail and task screens. Type 137 also
     * passes the status, the list flag and the "task" page type.
     */
    @Override
    public void onReorder(int position, int orderStatus) {
        Intent intent = new Intent();
        if (orderList == null)
            return;
        String ordertype = orderList.get(position).get("ordertype")+"";
        HashMap<String, String> itemMap = new HashMap<String, String>();
        final Map<String, Object> infoMap = orderList.get(position);
        String orderNo = infoMap.get("order_no") + "";
        String trip_status = infoMap.get("trip_status") + "";
        String catename = infoMap.get("catename").toString();
        if (ordertype.equals("135")) {//帮买
            intent.setClass(getActivity(), HelpBuyActivity.class);
            intent.putExtra("order_no", orderNo);
            getActivity().startActivity(intent);
            return;
        } else if (ordertype.equals("136")) {//帮送
            intent.setClass(getActivity(), HelpSendActivity.class);
            intent.putExtra("order_no", orderNo);
            getActivity().startActivity(intent);
            return;
        } else if (ordertype.equals("137")) {//帮做
            intent.setClass(getActivity(), HelpWorkActivity.class);
            intent.putExtra("isFormOrderList",true);
            intent.putExtra("orderStatus",orderStatus);
            intent.putExtra("order_no", orderNo);
            intent.putExtra("current_page_type","task");
            getActivity().startActivity(intent);
        } else if (ordertype.equals("142")) {//帮拿
            intent.setClass(getActivity(), HelpGetActivity.class);
            intent.putExtra("order_no", orderNo);
            getActivity().startActivity(intent);
            return;
        } else if (ordertype.equals("144")) {//货车
            intent.setClass(getActivity(), TrucksHomeActivity.class);
            intent.putExtra("order_no", orderNo);
            getActivity().startActivity(intent);
            return;
        }
    }

    /**
     * Unlike loadOrders, the token falls back to "0" here when the preference is absent.
     */
    public void confirmReceipt(String orderNo){
        String url = ApiConfig.apiV1 +"truck/user-confirm";
        HashMap<String,Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key","0"));
        params.put("order_no", orderNo);
        params.put("api_version", "1.0");

        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject body = obj.optJSONObject("data");
                    String code = obj.optString("code");
                    String message = obj.optString("message");
                    // On success, the whole list is reloaded from page 1 so the changed order
                    // shows its new state.
                    if(code.equals("0")){
                        if(Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        refresh();//刷新列表
                    }else{
                        // A non-zero code sends the request URL, the parameters and the raw
                        // response to the error log before the server message is toasted.
                        DeviceUtils.uploadErrorLog(url,params.toString(),response);
                        if(Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                if(Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                showMessage(error);
            }

        });
    }
}
