/*
 * Lists business orders with pull-to-refresh, plus two buttons that open the order-creation
 * screens. refreshOrders is the one entry point for loading: it posts an EventBus event, clears
 * orderList, shows the spinner, and calls loadOrders. loadOrders requests page 1 with up to 60
 * orders of order_status 0 and appends them to orderList. The adapter shares orderList, so each
 * change is followed by notifyDataSetChanged. Tapping a row's detail opens
 * GalraNixOrderTaskActivity with that order's number.
 */
package app.galranix.status;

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
import com.dalvera.user.activity.GalraNix.BizOneKeyActivity;
import com.dalvera.user.activity.GalraNix.GalraNixOrderTaskActivity;
import com.dalvera.user.activity.GalraNixCreateOrder;
import com.dalvera.user.adapter.GalraNixOrderAdapter;
import com.dalvera.user.bean.GalraNixReadyOrderListBean;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.AppUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GalraNixOrderFragment extends Fragment implements View.OnClickListener, GalraNixOrderAdapter.OnDetailClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private LinearLayoutManager layoutManager;
    private GalraNixOrderAdapter adapter;
    private int type;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout createOrderLayout;
    private RelativeLayout createOneKeyLayout;
    /**
     * Only onDetailClick uses this field; onClick builds a local Intent of its own.
     */
    Intent intent;
    /**
     * This is the same list instance the adapter displays; it is cleared and appended to, never
     * replaced.
     */
    public List<GalraNixReadyOrderListBean> orderList = new ArrayList<>();

    private void setListeners() {
        createOrderLayout.setOnClickListener(this);
        createOneKeyLayout.setOnClickListener(this);


        // A swipe runs the same refreshOrders path as the first load in initData.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshOrders();
            }
        });
    }

    private void initViews() {
        createOrderLayout = rootView.findViewById(R.id.ll_create_order);
        createOneKeyLayout = rootView.findViewById(R.id.ll_create_onekey);

        refreshLayout =  rootView.findViewById(R.id.my_swipe);
        //顶部刷新的样式
        refreshLayout.setColorSchemeResources(R.color.top_color);

        emptyView = rootView.findViewById(R.id.tv_no_friend);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // type has already been read from the arguments in onCreateView before initViews runs;
        // without arguments it is 0.
        adapter = new GalraNixOrderAdapter(getActivity(), orderList, type);
        recyclerView.setAdapter(adapter);
        adapter.setDetailListener(this);
    }


    private void loadOrders() {
        // The dialog opened here is closed in both callbacks and again in onResume.
        Buffer_CircleDialog.showProgressWithTouch(getActivity(), "", true, false, null);
        HashMap<String, String> params = new HashMap<>();
        orderList.clear();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.3");
        params.put("order_status", "0");
        params.put("page","1");
        // Only this single page of up to 60 orders is requested; nothing here asks for later
        // pages.
        params.put("page_size", "60");
        String url = ApiConfig.apiV1 + "extra-order/biz-order-list";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The dialog and spinner are stopped before parsing, so they end even when the
                    // JSON below throws.
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject datas = jsonObject.optJSONObject("data");

                        List<GalraNixReadyOrderListBean> obj = JSON.parseArray(datas.optString("list"), GalraNixReadyOrderListBean.class);
                        // An empty list prints as "[]", so an empty reply only redraws the
                        // already-cleared list and leaves the empty view's visibility unchanged.
                        if (obj.toString().equals("[]")) {
                            adapter.notifyDataSetChanged();
                        } else {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            orderList.addAll(obj);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // On a non-zero code, the URL, parameters and raw reply go to
                        // uploadErrorLog, then the empty view and the server's message are shown.
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                         emptyView.setText("暂无订单");
                        ToastUtils.showShortToast(getContext(), message);
                    }
                } catch (JSONException e) {
                    // For a malformed reply, the empty view is shown but recyclerView's visibility
                    // is left as it was.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("暂无订单");

                }
            }

            @Override
            public void onError(String error) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // The error string from the request callback is shown to the user as it is.
                ToastUtils.showShortToast(getActivity(), error);

            }
        });
    }

    public static GalraNixOrderFragment newInstance(int type) {
        GalraNixOrderFragment fragment = new GalraNixOrderFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Only the two creation buttons are handled; a click from any other view id does nothing.
        switch (v.getId()) {
            case R.id.ll_create_onekey:
                intent.setClass(getContext(), BizOneKeyActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_create_order:
                intent.setClass(getContext(), GalraNixCreateOrder.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.galranix_missue_fragment, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        // initViews must run before initData, because refreshOrders uses adapter and
        // refreshLayout; the listeners are attached last.
        initViews();
        initData();
        setListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a progress dialog that is still open whenever the fragment returns to the
        // foreground.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    private void initData() {
        refreshOrders();
    }

    @Override
    public void onDetailClick(int index) {
        // Guards only against an empty list; index is otherwise assumed to lie within orderList.
        if (orderList == null || orderList.size() < 1) {
            return;
        }
        String orderId = orderList.get(index).order_no;
         intent = new Intent();
        intent.setClass(getActivity(), GalraNixOrderTaskActivity.class);
        intent.putExtra("orderid", orderId);
        // A fixed BizType string is passed along with the order number to the task screen.
        intent.putExtra("BizType", "飞鸟速递|企业送");
        startActivity(intent);
    }

    //刷新页面
    public void refreshOrders() {
        // Posts a MessageEvent built from 2051 to the default EventBus on every refresh, before
        // any data is reloaded.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2051));
         orderList.clear();
        // Clearing and redrawing here removes the old rows right away, before the new reply
        // arrives.
        adapter.notifyDataSetChanged();
        // Shows the spinner for programmatic refreshes too, not only for swipes; both callbacks
        // turn it off.
        refreshLayout.setRefreshing(true);
        loadOrders();
    }
}
