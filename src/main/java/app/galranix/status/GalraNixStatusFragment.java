/*
 * Shows one status tab of a paged order list, with pull-to-refresh and load-more at the list end.
 * Orders are fetched from the server in pages of 50 for the status given to newInstance. Refreshes
 * and load-more both run through a one-second delayed runnable into loadOrderList. That method
 * fills the shared orders list the adapter draws from and advances page, while the loading flag
 * keeps a second request from starting while one runs. Taps coming back from the adapter open
 * detail or reorder screens, or show a confirm dialog. That dialog's buttons return through
 * onClick, which then dials support or posts a confirm request for the tapped order held in
 * orderNo and cateId.
 */
package app.galranix.status;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.BizOneKeyActivity;
import com.dalvera.user.activity.GalraNix.GalraNixOneKeyCancelActivity;
import com.dalvera.user.activity.GalraNix.GalraNixOrderDetailActivity;
import com.dalvera.user.activity.GalraNix.GalraNixOrderTaskActivity;
import com.dalvera.user.activity.GalraNixCreateOrder;
import com.dalvera.user.adapter.GalraNixOrderAdapter;
import com.dalvera.user.bean.GalraNixReadyOrderListBean;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.WorkFinishedDialog;
import com.dalvera.user.utils.RecyclerViewLinearLayout;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.AppUtils.PrefsHelper;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves both the two create buttons and the confirm dialog's buttons, telling them
 * apart by view id.
 */
public class GalraNixStatusFragment extends Fragment implements GalraNixOrderAdapter.OnDetailClickListener,
        GalraNixOrderAdapter.OnReorderClickListener,
        View.OnClickListener,
        GalraNixOrderAdapter.OnConfirmClickListener {
    private View rootView;
    public TextView emptyText;
    private RecyclerView recyclerView;
    private RecyclerViewLinearLayout layoutManager;
    public GalraNixOrderAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Updated on every scroll event so that the idle-state check can tell whether the final
     * adapter item is on screen.
     */
    private int lastVisibleItem;

    /**
     * Read from the "type" argument in onCreateView and stays 0 when there are no arguments. It is
     * sent as order_status, handed to the adapter and chooses the screen opened in onDetailClick.
     */
    private int orderStatus;

    /**
     * Next 1-based page to request. It goes up by one after each page that is added and is set
     * back to 1 by refreshOrders.
     */
    public int page = 1;
    /**
     * This same list instance is given to the adapter, so it is changed in place and never
     * reassigned.
     */
    public List<GalraNixReadyOrderListBean> orders = new ArrayList<>();

    private RelativeLayout createOrderButton;
    private RelativeLayout createOneKeyButton;
    /**
     * True from the start of loadOrderList until either callback runs. Both delayed runnables
     * check it and drop their load while a request is in flight.
     */
    private boolean loading = false;
    Handler handler = new Handler();
    private boolean loadScheduled;

    /**
     * A new dialog is built on each onConfirmClick, and onClick dismisses it when either of its
     * buttons is tapped.
     */
    private WorkFinishedDialog finishedDialog;
    /**
     * orderNo and cateId carry the tapped order from onReorderClick or onConfirmClick to the later
     * onClick that confirms it.
     */
    private String orderNo = "";
    private String cateId = "";

    private void loadOrderList() {
        // Set before the request goes out so that a runnable firing during the request sees it and
        // skips.
        loading = true;
        HashMap map = new HashMap<>();
        map.put("access_token", PrefsHelper.getString("key", ""));
        map.put("api_version", "1.3");
        map.put("order_status", "" + orderStatus);
        map.put("page", "" + page);
        // Fixed page size of 50, which the page counter relies on when it steps through
        // pagination.pageCount.
        map.put("page_size", "50");
        String url = ApiConfig.apiV1 + "extra-order/biz-order-list";
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                // Cleared first, so the next refresh or load-more can run even if parsing below
                // throws.
                loading = false;
                try {
                    // Stops the pull-to-refresh spinner whether this request came from a refresh
                    // or from load-more.
                    if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {

                        JSONObject data = jsonObject.optJSONObject("data");
                        // A pageCount of 0 empties the list and returns. The empty text and footer
                        // keep whatever state they had.
                        if (data.optJSONObject("pagination").optInt("pageCount", 0) == 0) {
                            orders.clear();
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        // Example: with pageCount 3, page 1 clears and fills the list and page
                        // becomes 2. After page 3 page is 4, so the next load-more takes the else
                        // branch.
                        if (page <= data.optJSONObject("pagination").optInt("pageCount", 0)) {
                            List<GalraNixReadyOrderListBean> list = JSON.parseArray(data.optString("list"), GalraNixReadyOrderListBean.class);

                            // Page 1 means a refresh, so the old rows are replaced instead of
                            // appended to.
                            if (page == 1) orders.clear();
                            orders.addAll(list);
                            page++;
                            adapter.notifyDataSetChanged();
                            // Shows the list again and hides the empty text, in case an earlier
                            // error response had swapped them.
                            swipeRefresh.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            adapter.setFootVisible(false);
                        } else if (page > data.optJSONObject("pagination").optInt("pageCount", 0)) {
                            adapter.setFootVisible(true);
                            adapter.setFootText("没有更多内容了!");
                        }

                    } else {
                        // Any code other than "0" logs the request and the reply, then hides the
                        // list and shows the server message in its place. The orders and page stay
                        // as they were.
                        DeviceUtils.uploadErrorLog(url,map.toString(),result);
                        emptyText.setVisibility(View.VISIBLE);
                        swipeRefresh.setVisibility(View.GONE);
                        emptyText.setText(message);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed. loading was already cleared above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // The failed request leaves orders and page untouched, so the next load-more asks
                // for the same page again. Any progress dialog that is still open is closed here
                // as well.
                loading = false;
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                adapter.setFootVisible(false);
            }
        });
    }

    /**
     * The status is stored under "type", the key onCreateView reads it back from.
     */
    public static GalraNixStatusFragment newInstance(int orderStatus) {
        GalraNixStatusFragment fragment = new GalraNixStatusFragment();
        Bundle args = new Bundle();
        args.putInt("type", orderStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ll_create_order:
                intent.setClass(getContext(), GalraNixCreateOrder.class);
                startActivity(intent);
                break;
            case R.id.ll_create_onekey:
                intent.setClass(getContext(), BizOneKeyActivity.class);
                startActivity(intent);
                break;

            // Closes the dialog and dials the number saved under "service_tel". An empty number
            // does nothing.
            case R.id.btn_no:
                finishedDialog.dismissDialog();
                callPhone(PrefsHelper.getString("service_tel", ""));
                break;
            case R.id.btn_yes:
                finishedDialog.dismissDialog();
                // This progress dialog is closed by every outcome of whichever confirm request
                // runs next.
                Buffer_CircleDialog.showProgress(getActivity(), "请稍等", true, null);
                // A cate_id of "143" posts to biz-send/confirm. Any other value posts to
                // errand-send/user-confirm.
                if (cateId.equals("143")) {
                    confirmOrder(orderNo);
                } else {
                    userConfirmOrder(orderNo);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read before initViews because the adapter is built with orderStatus.
        // initViews runs before refreshOrders, because refreshOrders returns early until
        // swipeRefresh is found. On first display onResume schedules a second refresh, which is
        // dropped if the first request is still running.
        rootView = inflater.inflate(R.layout.galranix_status_fragment, container, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            orderStatus = arguments.getInt("type");
        }
        initViews();
        refreshOrders();
        bindListeners();
        return rootView;
    }

    /**
     * Closes an open progress dialog when the fragment pauses. Confirm callbacks that arrive later
     * only close it if it is still showing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    /**
     * Reloads from page 1 every time the fragment resumes, so returning from a screen started here
     * shows fresh data.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshOrders();
    }

    private void bindListeners() {
        createOrderButton.setOnClickListener(this);
        createOneKeyButton.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshOrders();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Holds the last visible position, which the idle check below compares with the
                // item count.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("test", "StateChanged = " + newState);
                // Fires once scrolling stops with the last adapter position visible. For example,
                // with getItemCount 51 that means lastVisibleItem 50.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    Log.d("test", "loading executed");
                    // The footer shows loading text at once, one second before the request is
                    // actually sent.
                    adapter.setFootVisible(true);
                    adapter.setLoading(true, getResources().getString(R.string.loading));
                    // Several idle events at the list end within the delay collapse into one
                    // scheduled load; loadScheduled is cleared when the delayed runnable runs.
                    if (!loadScheduled) {
                        loadScheduled = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadScheduled = false;
                                // Drops this load-more if a refresh or another load is already
                                // running. page is not reset here, so it fetches the next page.
                                if (loading) return;
                                loadOrderList();
                            }
                        }, 1000);
                    }
                }
            }
        });

    }

    private void initViews() {
        createOrderButton = rootView.findViewById(R.id.ll_create_order);
        createOneKeyButton = rootView.findViewById(R.id.ll_create_onekey);
        emptyText = rootView.findViewById(R.id.tv_no_friend);
        swipeRefresh = rootView.findViewById(R.id.my_swipe);
        swipeRefresh.setColorSchemeResources(R.color.top_color);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new RecyclerViewLinearLayout(getActivity(), LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter holds the orders list itself, which is why loadOrderList only needs
        // notifyDataSetChanged after changing it.
        adapter = new GalraNixOrderAdapter(getActivity(), orders, orderStatus);

        recyclerView.setAdapter(adapter);
        adapter.setDetailListener(this);
        adapter.setReorderListener(this);
        adapter.setConfirmListener(this);
    }

    //刷新列表
    public void refreshOrders() {
        // The request waits 1000 ms, and the page is reset only when it starts. If a load is still
        // running when the runnable fires, this refresh is dropped and the running request's
        // callback stops the spinner.
        EventBus.getDefault().post(new MessageEvent(2051));
        // refreshOrders is public and may be called before onCreateView has found the views. In
        // that case nothing is loaded.
        if (swipeRefresh == null) return;
        // The spinner starts now and is turned off by either callback of the request that follows.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loading) return;
                page = 1;
                loadOrderList();
            }
        }, 1000);
    }

    private void userConfirmOrder(String orderNo) {
        // Confirm request for any cate_id other than "143", sending order_no with api_version 1.0.
        String url = ApiConfig.apiV1 + "errand-send/user-confirm";
        HashMap map = new HashMap<>();
        map.put("access_token", PrefsHelper.getString("key", "0"));
        map.put("order_no", orderNo);
        map.put("api_version", "1.0");
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    object.optJSONObject("data");
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {

                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        // On success the progress dialog closes and a MessageEvent with code 2011
                        // is posted. This method does not reload the list itself.
                        EventBus.getDefault().post(new MessageEvent(2011));

                    }else {
                        // Logs the failed call, closes the progress dialog and shows the server
                        // message as a toast.
                        DeviceUtils.uploadErrorLog(url,map.toString(),result);
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        ToastUtils.showShortToast(getActivity(),message);
                    }
                } catch (JSONException e) {
                    // Closes the progress dialog so it does not stay up when the reply cannot be
                    // parsed.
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
                // Network failure closes the progress dialog and shows the error text as it came
                // back.
                ToastUtils.showShortToast(getActivity(), error);
            }
        });
    }

    @Override
    public void onDetailClick(int position) {
        // Does nothing while the list is empty.
        if (orders == null || orders.size() < 1) return;
        String order_no = orders.get(position).order_no;
        String orderStatusCode = orders.get(position).order_status_code;

        // Statuses 1 and 2 both open the task screen with the order id and BizType. Status 3 opens
        // the detail screen when order_status_code is "6" and the cancel screen otherwise, passing
        // orderStatus and pageType 10 to either one. Other statuses open nothing.
        if (orderStatus == 1) {
            Intent intent = new Intent(getActivity(), GalraNixOrderTaskActivity.class);
            intent.putExtra("orderid", order_no);
            intent.putExtra("BizType", "星途速递|企业送");
            startActivity(intent);
        }
        if (orderStatus == 2) {
            Intent intent = new Intent(getActivity(), GalraNixOrderTaskActivity.class);
            intent.putExtra("orderid", order_no);
            intent.putExtra("BizType", "星途速递|企业送");
            startActivity(intent);
        } else if (orderStatus == 3) {
            if (orderStatusCode.equals("6")) {
                Intent intent = new Intent(getActivity(), GalraNixOrderDetailActivity.class);
                intent.putExtra("orderid", order_no);
                intent.putExtra("orderStatus", orderStatus);
                intent.putExtra("BizType", "星途速递|企业送");
                intent.putExtra("pageType", 10);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), GalraNixOneKeyCancelActivity.class);
                intent.putExtra("orderid", order_no);
                intent.putExtra("orderStatus", orderStatus);
                intent.putExtra("BizType", "星途速递|企业送");
                intent.putExtra("pageType", 10);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onReorderClick(int position) {
        // Saves the tapped order in the fields shared with the confirm path. A cate_id of "136"
        // opens the create-order screen with the order number, and any other value opens the
        // one-key screen.
        orderNo = orders.get(position).order_no;
        cateId = orders.get(position).cate_id;
        if (orders == null || orders.size() < 1) return;
        if (cateId.equals("136")) {//重新下单，需传送订单编号
            Intent intent = new Intent(getActivity(), GalraNixCreateOrder.class);
            intent.putExtra("order_no", orderNo);
            startActivity(intent);
        }else {
            Intent intent = new Intent(getActivity(), BizOneKeyActivity.class);
            intent.putExtra("order_no", orderNo);
            startActivity(intent);
        }
    }

    @Override
    public void onConfirmClick(int position) {
        // Saves the tapped order for onClick, then shows the dialog before setting its text and
        // buttons. Both buttons use this fragment as listener, so taps arrive as btn_no and
        // btn_yes in onClick.
        orderNo = orders.get(position).order_no;
        cateId = orders.get(position).cate_id;
        finishedDialog = new WorkFinishedDialog(getActivity());
        finishedDialog.showDialog();
        finishedDialog.contentText.setText(getString(R.string.orderdetail_confirm_receipt));
        finishedDialog.noButton.setOnClickListener(this);
        finishedDialog.yesButton.setText("收到了");
        finishedDialog.yesButton.setOnClickListener(this);
    }

    private void callPhone(String phone) {
        // An empty number returns at once.
        if (TextUtils.isEmpty(phone)) return;
        // The CALL action dials straight away and needs CALL_PHONE. Without that permission a
        // toast asks the user to enable it in settings and nothing is dialed, because no
        // permission request is made here.
        if (PermissionDialog.hasPermission(getActivity(), Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL");
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        } else {
            ToastUtils.showShortToast(getActivity(), "请到设置中打开通话权限!");
        }
    }

    //企业送确认订单
    private void confirmOrder(String orderNo) {
        // Used for cate_id "143". It has the same handling as userConfirmOrder but posts to
        // biz-send/confirm with api_version 1.1.
        String url = ApiConfig.apiV1 + "biz-send/confirm";
        HashMap map = new HashMap<>();
        map.put("access_token", PrefsHelper.getString("key", "0"));
        map.put("order_no", orderNo);
        map.put("api_version", "1.1");
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    object.optJSONObject("data");
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {

                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        // On success the progress dialog closes and the same code 2011 event is
                        // posted as in userConfirmOrder.
                        EventBus.getDefault().post(new MessageEvent(2011));

                    }else {
                        // Logs the failed call, closes the progress dialog and shows the server
                        // message.
                        DeviceUtils.uploadErrorLog(url,map.toString(),result);
                        if (Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.dismissProgress();
                        }
                        ToastUtils.showShortToast(getActivity(),message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failure still closes the progress dialog.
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
                // Network failure closes the progress dialog and shows the error text.
                ToastUtils.showShortToast(getActivity(), error);
            }
        });
    }
}
