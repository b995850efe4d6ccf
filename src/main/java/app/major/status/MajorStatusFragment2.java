/*
 * Shows one page-by-page list of orders filtered by a status passed in as the "type" argument, and
 * lets the user open, reorder or confirm an order. refresh() resets to page 1 and schedules
 * loadOrders() a second later. loadOrders() fetches 50 orders per page, appends them to the orders
 * list the adapter also reads, and advances page. Scrolling to the last row schedules the next
 * page the same way, and the loading and loadPending flags keep requests from overlapping or
 * stacking up. Confirming an order opens a WorkFinishedDialog whose buttons route back to onClick,
 * which reads the orderNo and cateId stored by confirm() to pick one of two confirm endpoints.
 */
package app.major.status;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.activity.majorclient.order.MajorCreateOrderActivity;
import com.dalvera.user.activity.majorclient.order.MajorOneKeyActivity;
import com.dalvera.user.activity.majorclient.order.MajorOneKeyCancelActivity;
import com.dalvera.user.activity.majorclient.order.MajorOrderDetailActivity;
import com.dalvera.user.activity.majorclient.order.MajorOrderTaskActivity;
import com.dalvera.user.adapter.OrderListAdapter;
import com.dalvera.user.bean.GalraNixReadyOrderListBean;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.WorkFinishedDialog;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.AppUtils.PrefsHelper;
import com.dalvera.user.utils.RecyclerViewLinearLayout;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for the adapter's item, reorder and confirm callbacks, and also handles its own
 * create buttons and the dialog's buttons, all of which onClick tells apart by view id.
 */
public class MajorStatusFragment2 extends Fragment implements OrderListAdapter.ItemClickListener, OrderListAdapter.ReorderListener, View.OnClickListener, OrderListAdapter.ConfirmListener {
    public TextView emptyView;
    public SwipeRefreshLayout swipeRefresh;
    public OrderListAdapter adapter;
    /**
     * Next page to request, starting at 1; loadOrders increments it after each page is appended,
     * and refresh sets it back to 1.
     */
    public int page = 1;
    /**
     * The adapter is built over this same list in initViews, so every change made here must be
     * followed by notifyDataSetChanged for the rows to update.
     */
    public List<GalraNixReadyOrderListBean> orders = new ArrayList<>();
    private View rootView;
    private RecyclerView recyclerView;
    private RelativeLayout createOrderLayout;
    private RelativeLayout createOneKeyLayout;
    private RecyclerViewLinearLayout layoutManager;

    /**
     * Status filter read from the "type" argument; it is sent as order_status and decides which
     * screen onItemClick opens, and stays 0 when no arguments were set.
     */
    private int orderStatus;
    /**
     * True while a list request is in flight; the delayed loads check it and return instead of
     * starting a second request.
     */
    private boolean loading = false;
    /**
     * Set by reorder and confirm from the tapped row, so that onClick can still act on that order
     * after the dialog closes.
     */
    private String orderNo = "";
    private String cateId = "";

    //加载数据
    private void loadOrders() {
        loading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", PrefsHelper.getString("key", ""));
        params.put("api_version", "1.0");
        params.put("order_status", orderStatus + "");
        params.put("page", page + "");
        params.put("page_size", "50");
        // Captured so the callback can tell whether refresh() set page back to 1 after this
        // request was sent.
        final int requestedPage = page;
        String url = ApiConfig.apiV1 + "extra-order/major-order-list";
        ApiRequest.request(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                loading = false;
                if (requestedPage != page) {
                    // refresh() reset the page while this request was in flight, and its own load
                    // was skipped, so page 1 is loaded now in place of this response.
                    loadOrders();
                    return;
                }
                try {
                    // The spinner is stopped before parsing, so it also stops when the response
                    // has a non-zero code.
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    JSONObject root = new JSONObject(response);
                    String code = root.optString("code");
                    String message = root.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = root.optJSONObject("data");
                        // A pageCount of 0 means there are no orders at all, so the list is
                        // emptied rather than left showing stale rows.
                        int pageCount = data.optJSONObject("pagination").optInt("pageCount", 0);
                        if (pageCount == 0) {
                            orders.clear();
                            adapter.notifyDataSetChanged();
                        } else if (page <= data.optJSONObject("pagination").optInt("pageCount", 0)) {
                            List<GalraNixReadyOrderListBean> shoplist = JSON.parseArray(data.optString("list"), GalraNixReadyOrderListBean.class);
                            if (page == 1) {
                                orders.clear();
                            }
                            orders.addAll(shoplist);
                            page++;
                            adapter.notifyDataSetChanged();
                            swipeRefresh.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            adapter.setFootVisible(false);
                        } else if (page > data.optJSONObject("pagination").optInt("pageCount", 0)) {
                            adapter.setFootVisible(true);
                            adapter.showFootMessage("没有更多内容了!");
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                        emptyView.setVisibility(View.VISIBLE);
                        swipeRefresh.setVisibility(View.GONE);
                        emptyView.setText(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                // Clearing loading here lets a later scroll or refresh load again after a network
                // failure; the loading footer is hidden too.
                loading = false;
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                adapter.setFootVisible(false);
            }
        });
    }

    /**
     * The status is stored under "type", the key onCreateView reads back into orderStatus.
     */
    public static MajorStatusFragment2 newInstance(int type) {
        MajorStatusFragment2 fragment = new MajorStatusFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_create_order:
                intent.setClass(getContext(), MajorCreateOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_create_onekey:
                intent.setClass(getContext(), MajorOneKeyActivity.class);
                startActivity(intent);
                break;
            // "No" on the confirm dialog closes it and calls the number stored under
            // "service_tel"; callPhone does nothing when that value is empty.
            case R.id.btn_no:
                workFinishedDialog.dismissDialog();
                String servicePhone = PrefsHelper.getString("service_tel", "");
                callPhone(servicePhone);
                break;
            // The progress dialog shown here is dismissed by the confirm callbacks. A cateId of
            // "143" sends the request to major/confirm; every other value goes to
            // errand-send/user-confirm.
            case R.id.btn_yes:
                workFinishedDialog.dismissDialog();
                Buffer_CircleDialog.showProgress(getActivity(), "请稍等", true, null);
                if (cateId.equals("143")) {
                    confirmMajorOrder(orderNo);
                } else {
                    confirmUserOrder(orderNo);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.major_status_fragment, container, false);

        // orderStatus must be set before initViews, because the adapter is constructed with it.
        Bundle bundle = getArguments();

        if(bundle != null) {
            orderStatus = bundle.getInt("type");
        }
        // initViews must run before refresh, since refresh returns early while swipeRefresh is
        // still null.
        initViews();
        refresh();
        setListeners();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed here so the progress dialog does not stay up while the fragment is paused.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreateView's own refresh. Both runnables post the same delay,
        // and the second finds loading already set by the first and returns.
        refresh();
    }

    private void setListeners() {
        createOrderLayout.setOnClickListener(this);
        createOneKeyLayout.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through the same delayed page-1 reload as the other
                // callers.
                refresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("test", "StateChanged = " + newState);

                // Loads only once scrolling has stopped with the adapter's last position visible.
                // For example, with 51 positions in the adapter, position 50 must be the last one
                // visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    Log.d("test", "loading executed");
                    adapter.setFootVisible(true);
                    adapter.showFootLoading(true, getResources().getString(R.string.loading));
                    //避免重复安排延迟加载
                    if (!loadPending) {
                        loadPending = true;
                        // The runnable clears loadPending first so a later scroll can schedule
                        // again, then returns if a request is already running.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadPending = false;
                                if (loading) {
                                    return;
                                }
                                loadOrders();
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Cached here because onScrollStateChanged receives no position; the idle check
                // above compares against this value.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private WorkFinishedDialog workFinishedDialog;

    private boolean loadPending;
    private int lastVisiblePosition;

    /**
     * Created with no arguments, so it posts to the looper of the thread that constructs the
     * fragment, where the delayed loads then run.
     */
    Handler handler = new Handler();

    private void initViews() {
        createOrderLayout = rootView.findViewById(R.id.ll_create_order);
        createOneKeyLayout = rootView.findViewById(R.id.ll_create_onekey);
        emptyView = rootView.findViewById(R.id.tv_no_friend);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.my_swipe);
        swipeRefresh.setColorSchemeResources(R.color.top_color);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new RecyclerViewLinearLayout(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same list object that loadOrders fills, plus the status filter.
        adapter = new OrderListAdapter(getActivity(), orders, orderStatus);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        adapter.setReorderListener(this);
        adapter.setConfirmListener(this);
    }


    public void refresh() {
        // page is reset even when the views do not exist yet, so the first load after initViews
        // starts at page 1.
        page = 1;
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2051));
        if (swipeRefresh == null) {
            return;
        }
        swipeRefresh.setRefreshing(true);
        // The load waits a second and is skipped while another request is in flight; that
        // request's callback then notices the reset page.
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    return;
                }
                loadOrders();
            }
        }, 1000);
    }

    /**
     * Confirms a non-"143" order at errand-send/user-confirm. A code of "0" dismisses the progress
     * dialog and posts MessageEvent 2011. Any other code is logged and shown as a toast. The token
     * falls back to "0" here, where loadOrders falls back to an empty string.
     */
    private void confirmUserOrder(String orderno) {
        final String url = ApiConfig.apiV1 + "errand-send/user-confirm";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", PrefsHelper.getString("key", "0"));
        params.put("order_no", orderno);
        params.put("api_version", "1.0");
        ApiRequest.request(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                String message = "";
                try {
                    JSONObject root = new JSONObject(response);
                    root.optJSONObject("data");
                    String code = root.optString("code");
                    message = root.optString("message");
                    if (code.equals("0")) {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2011));
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        ToastUtils.showShortToast(getActivity(), message);
                    }
                } catch (JSONException e) {
                    // A parse failure only dismisses the progress dialog; the user gets no toast.
                    e.printStackTrace();
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                // Network failures show a fixed retry message instead of a server message.
                ToastUtils.showShortToast(getActivity(), "确认失败，请重试");
            }
        });
    }

    @Override
    public void onItemClick(int position) {

        // Clicks on an empty list are ignored.
        if (orders == null || orders.size() < 1) {
            return;
        }
        String orderId = orders.get(position).order_no;

        String order_status_code = orders.get(position).order_status_code;
        // Statuses 1 and 2 both open the task screen. Other statuses besides 3 open nothing.
        if (orderStatus == 1) {
            Intent intent = new Intent(getActivity(), MajorOrderTaskActivity.class);
            intent.putExtra("orderid", orderId);
            intent.putExtra("BizType", "示例速递|企业送");
            startActivity(intent);
        }
        if (orderStatus == 2) {
            Intent intent = new Intent(getActivity(), MajorOrderTaskActivity.class);
            intent.putExtra("orderid", orderId);
            intent.putExtra("BizType", "示例速递|企业送");
            startActivity(intent);
        } else if (orderStatus == 3) {
            // For status 3, an order_status_code of "6" opens the detail screen and any other code
            // opens the cancel screen, both with pageType 10.
            if (order_status_code.equals("6")){
                Intent intent = new Intent(getActivity(), MajorOrderDetailActivity.class);
                intent.putExtra("orderid", orderId);
                intent.putExtra("orderStatus", orderStatus);
                intent.putExtra("BizType", "示例速递|企业送");
                intent.putExtra("pageType", 10);
                startActivity(intent);
            }else {
                Intent intent = new Intent(getActivity(), MajorOneKeyCancelActivity.class);
                intent.putExtra("orderid", orderId);
                intent.putExtra("orderStatus", orderStatus);
                intent.putExtra("BizType", "示例速递|企业送");
                intent.putExtra("pageType", 10);
                startActivity(intent);
            }
        }
    }
    /**
     * Reorders the tapped order by passing its number to a create screen: cateId "136" opens the
     * regular create-order screen and any other value opens the one-key screen.
     */
    @Override
    public void reorder(int position) {
        orderNo = orders.get(position).order_no;
        cateId = orders.get(position).cate_id;
        if (orders == null || orders.size() < 1) {
            return;
        }
        if(cateId.equals("136")) {
            Intent intent = new Intent(getActivity(), MajorCreateOrderActivity.class);
            intent.putExtra("order_no", orderNo);
            startActivity(intent);
        }else {
            Intent intent = new Intent(getActivity(), MajorOneKeyActivity.class);
            intent.putExtra("order_no", orderNo);
            startActivity(intent);
        }
    }

    /**
     * The order and category are stored before the dialog opens because its buttons are handled in
     * onClick, which reads these fields. The yes button gets a custom label.
     */
    @Override
    public void confirm(int position) {
        orderNo = orders.get(position).order_no;
        cateId = orders.get(position).cate_id;
        workFinishedDialog = new WorkFinishedDialog(getActivity());
        workFinishedDialog.showDialog();
        workFinishedDialog.contentText.setText(getString(R.string.orderdetail_confirm_receipt));
        workFinishedDialog.noButton.setOnClickListener(this);
        workFinishedDialog.yesButton.setText("收到了");
        workFinishedDialog.yesButton.setOnClickListener(this);
    }

    /**
     * Calls only when CALL_PHONE is already granted. It uses ACTION_CALL, which starts the call
     * directly; without the permission only a toast asking the user to enable it in settings is
     * shown.
     */
    private void callPhone(String phoneNumber) {
        if(TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        if (PermissionDialog.hasPermission(getActivity(), Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setAction("android.intent.action.CALL");
            intent.setData(data);
            startActivity(intent);
        } else {
            ToastUtils.showShortToast(getActivity(), "请到设置中打开通话权限!");
        }
    }

    //确认收货
    private void confirmMajorOrder(String order_no) {
        // Follows the same flow as confirmUserOrder, but sends the request to major/confirm with
        // api_version 1.1, for orders whose cateId is "143".
        final String url = ApiConfig.apiV1 + "major/confirm";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", PrefsHelper.getString("key", "0"));
        params.put("order_no", order_no);
        params.put("api_version", "1.1");
        ApiRequest.request(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                String message = "";
                try {
                    JSONObject root = new JSONObject(response);
                    root.optJSONObject("data");
                    String code = root.optString("code");
                    message = root.optString("message");
                    if (code.equals("0")) {
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2011));
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        ToastUtils.showShortToast(getActivity(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(getActivity(), "确认失败，请重试");
            }
        });

    }


}
