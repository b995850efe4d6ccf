/*
 * Lists the user's orders from the extra-order/major-order-list endpoint in a pull-to-refresh
 * RecyclerView, and opens the order-detail, create-order and one-key screens from it. onCreateView
 * reads the type argument, builds the views and the adapter, then starts the first load through
 * refreshOrders, the same path a swipe takes. refreshOrders posts an EventBus event, shows the
 * spinner and calls loadOrders. The request callback closes the progress dialog and the spinner,
 * then either fills orderList or shows the empty text. orderList is the shared state: it is
 * cleared and refilled in place, and the adapter is notified after each change.
 */
package app.major.status;

import android.content.Intent;
import android.os.Bundle;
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
import com.dalvera.user.activity.majorclient.order.MajorOrderTaskActivity;
import com.dalvera.user.adapter.OrderListAdapter;
import com.dalvera.user.bean.GalraNixReadyOrderListBean;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MajorOrderFragment extends Fragment implements View.OnClickListener, OrderListAdapter.ItemClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    private OrderListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Read from the "type" argument before initViews runs, because the adapter is built with it;
     * it stays 0 when no arguments were set.
     */
    private int type;
    private RelativeLayout createOrderLayout;
    private RelativeLayout createOneKeyLayout;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * This class only clears and refills this list and never reassigns it, so the list handed to
     * the adapter in initViews stays the one on screen.
     */
    public List<GalraNixReadyOrderListBean> orderList = new ArrayList<GalraNixReadyOrderListBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.major_missue_fragment, container, false);
        // 获取传递过来的参数
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
        // initViews must run before loadData, because refreshOrders uses refreshLayout and the
        // adapter that initViews creates; the listeners are attached after the first request has
        // started.
        initViews();
        loadData();
        initListeners();
        return rootView;
    }

    private void initListeners() {
        createOrderLayout.setOnClickListener(this);
        createOneKeyLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshOrders();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Each create button opens its own activity from an empty intent; a click on any other
        // view does nothing.
        switch (v.getId()) {
            case R.id.ll_create_onekey:
                intent.setClass(getContext(), MajorOneKeyActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_create_order:
                intent.setClass(getContext(), MajorCreateOrderActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        createOrderLayout = rootView.findViewById(R.id.ll_create_order);
        createOneKeyLayout = rootView.findViewById(R.id.ll_create_onekey);
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.my_swipe);
        refreshLayout.setColorSchemeResources(R.color.top_color);  //刷新箭头的颜色
        emptyView = rootView.findViewById(R.id.tv_no_friend);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrderListAdapter(getActivity(), orderList, type);
        recyclerView.setAdapter(adapter);
        // Row taps come back to onItemClick, which looks up the order in orderList.
        adapter.setItemClickListener(this);
    }

    private void loadData() {
        refreshOrders();
    }

    private void loadOrders() {
        // This dialog is closed in both request callbacks and again in onResume.
        Buffer_CircleDialog.showProgressWithTouch(getActivity(), "", true, false, null);
        HashMap<String, String> Map = new HashMap<>();
        // Clearing and notifying here drops the old rows from the screen while the request runs;
        // when called from refreshOrders the list is already empty, so this only redraws.
        orderList.clear();
        adapter.notifyDataSetChanged();
        Map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        Map.put("api_version", "1.0");
        // Always asks for status 0 and only the first page, with page_size 60; no later page is
        // ever requested.
        Map.put("order_status", "0");
        Map.put("page", "1");
        Map.put("page_size", "60");
        String url = ApiConfig.apiV1 + "extra-order/major-order-list";
        ApiRequest.postWithRetry(url, Map, new StringCallback() {
            @Override
            public void onSuccess(String string) {
                try {
                    // The dialog and the spinner are closed before parsing, so they close even
                    // when parsing throws.
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    JSONObject jsonObject = new JSONObject(string);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    // A missing code reads as an empty string through optString and takes the
                    // error branch.
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // A null data object returns with the list empty and without the empty
                        // text.
                        if (data == null) return;
                        List<GalraNixReadyOrderListBean> jinbiList = JSON.parseArray(data.optString("list"), GalraNixReadyOrderListBean.class);
                        // An empty or missing result redraws the now empty list and shows the
                        // empty text.
                        if (jinbiList == null || jinbiList.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText("暂无订单");
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // Appending works as a replace here, because the list was cleared before
                        // the request was sent.
                        orderList.addAll(jinbiList);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A non-zero code sends the URL, the parameters and the raw body to
                        // uploadErrorLog, hides the list and shows the server's message.
                        DeviceUtils.uploadErrorLog(url, Map.toString(), string);
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setText("暂无订单");
                        ToastUtils.showShortToast(getContext(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("暂无订单");
                    ToastUtils.showShortToast(getContext(), "数据解析失败");
                }
            }

            @Override
            public void onError(String msg) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                ToastUtils.showShortToast(getActivity(), msg);
            }
        });
    }

    /**
     * Stores type under the "type" key, which onCreateView reads back.
     */
    public static MajorOrderFragment newInstance(int type) {
        MajorOrderFragment fragment = new MajorOrderFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    Intent intent;
    @Override
    public void onItemClick(int position) {
        // Ignores taps while the list is empty, for example right after a refresh has cleared it.
        if (orderList == null || orderList.size() < 1) return;
        String orderSn = orderList.get(position).order_no;
        intent = new Intent();
        intent.setClass(getActivity(), MajorOrderTaskActivity.class);
        // The order's order_no goes under the "orderid" extra, together with a fixed BizType
        // string.
        intent.putExtra("orderid", orderSn);
        intent.putExtra("BizType", "飞鸟跑腿|企业送");
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a progress dialog that is still showing when this fragment returns to the
        // foreground.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }
    // 下拉刷新列表
    public void refreshOrders() {
        // Posts MessageEvent(2051) to the default EventBus on every refresh, including the first
        // load.
        EventBus.getDefault().post(new MessageEvent(2051));
        orderList.clear();
        // Turning the spinner on here makes it show on the first load too, not only on a pull;
        // loadOrders turns it off in both callbacks.
        refreshLayout.setRefreshing(true);
        loadOrders();
    }
}
