/*
 * Shows the user's ready orders in a pull-to-refresh list, lets the user select some of them, and
 * submits the selection in one create request; orders can also be deleted one at a time. refresh()
 * clears the shared orderList and schedules loadOrderList(), which appends the parsed server list.
 * The requesting flag is set while that request runs and is checked both by refresh's delayed task
 * and by the scroll footer timer. Selection changes reach uiHandler as messages 1993 and 1995,
 * which read the count and the amounts back from the adapter. createOrder() then relies on
 * payAmount and orderData having been set by those steps.
 */
package app.galranix.status;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.BizOneKeyActivity;
import com.dalvera.user.activity.GalraNixCreateOrder;
import com.dalvera.user.adapter.SendReadyOrderAdapter;
import com.dalvera.user.bean.GalraNixReadyOrderListBean;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.BizCancelDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PremiumPriceDialog;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.AppUtils;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the clicks from this layout, from the premium dialog's buttons and from the
 * delete dialog's buttons, by matching the view id.
 */
public class OrderStatusFragment extends Fragment
        implements SendReadyOrderAdapter.OnItemSelectListener,
        View.OnClickListener,
        SendReadyOrderAdapter.OnItemLongClickListener,
        SendReadyOrderAdapter.OnItemDeleteListener {
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Set in onScrolled on every scroll and read when scrolling stops, to tell whether the end of
     * the list is visible.
     */
    private int lastVisiblePosition;
    private boolean loadingMore;
    /**
     * Taken from the "type" argument and handed to the adapter; it stays 0 when no arguments were
     * set.
     */
    private int orderType;
    /**
     * True from the start of loadOrderList until either of its callbacks runs.
     */
    private boolean requesting = false;

    private RelativeLayout createOrderLayout, selectTabLayout, createOneKeyLayout;
    private TextView selectTab, confirmHelpText, selectedCountText, payAmountText, premiumPriceText;
    /**
     * True means the next tap on the select tab selects every item; each tap flips it.
     */
    private Boolean selectAll = true;
    /**
     * Id string that the adapter builds from the checked orders when the confirm text is tapped;
     * it is sent as order_data, and the premium retry reuses the last value.
     */
    private String orderData = "";
    private int selectedCount;

    private RelativeLayout premiumPriceLayout;

    private View rootView;
    private PremiumPriceDialog premiumDialog;
    /**
     * Recomputed from the adapter on message 1995, and replaced by the server's new total after
     * code 64019; createOrder refuses to send while it equals 0.
     */
    private Double payAmount = 0.0, premiumAmount = 0.0;
    /**
     * Always two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    public TextView emptyText;

    /**
     * This same list instance is given to the adapter, and every clear or addAll here is followed
     * by notifyDataSetChanged.
     */
    public List<GalraNixReadyOrderListBean> orderList = new ArrayList<>();
    public SendReadyOrderAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.galranix_status_fragment_new, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Set by newInstance; must be read before initViews, because the adapter is built with
            // it.
            orderType = bundle.getInt("type");
        }

        // initViews must run first, because refresh() uses adapter and swipeRefresh, and
        // bindListeners needs the views it finds.
        initViews();
        refresh();
        bindListeners();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is reached through static calls, so it is closed here to keep it
        // from staying up once this screen is paused.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView also calls refresh, so the first display refreshes twice; if the first
        // request is still running, the second delayed task sees requesting and skips loading.
        refresh();
    }


    @Override
    public void onItemSelected(int position) {
        // Nothing is recomputed for an empty list; otherwise 1993 updates the count and button
        // style, then 1995 updates the totals.
        if ((orderList != null && orderList.size() >= 1)) {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(1993);
                uiHandler.sendEmptyMessage(1995);
            }
        }
    }

    /**
     * Used only for the footer timer below.
     */
    Handler mainHandler = new Handler();

    private void bindListeners() {
        createOrderLayout.setOnClickListener(this);
        selectTabLayout.setOnClickListener(this);
        createOneKeyLayout.setOnClickListener(this);
        confirmHelpText.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("test", "StateChanged = " + newState);

                // Fires when scrolling stops with the last adapter item on screen, e.g. 10 items
                // and last visible index 9 gives 9 + 1 == 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisiblePosition + 1 == adapter.getItemCount()) {
                    Log.d("test", "loading executed");
                    // The delayed task below loads no data; it only hides this footer again.
                    adapter.setFootVisible(true);

                    // loadingMore stops repeated idle events from stacking up resets. After 1 s it
                    // is cleared, together with the footer, once no request is running.
                    if (!loadingMore) {
                        loadingMore = true;
                        // 模拟加载网络数据
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // While a list request is running, the task re-posts itself every
                                // second, so the footer stays up until that request ends.
                                if (requesting) {
                                    mainHandler.postDelayed(this, 1000);
                                    return;
                                }
                                loadingMore = false;
                                adapter.setFootVisible(false);
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // Created once per view; its two buttons are routed to onClick by their ids.
        premiumDialog = new PremiumPriceDialog(getActivity());
        premiumDialog.noText.setOnClickListener(this);
        premiumDialog.yesText.setOnClickListener(this);
    }


    private void initViews() {
        createOrderLayout = rootView.findViewById(R.id.ll_create_order);
        selectTabLayout = rootView.findViewById(R.id.ll_selsect_tab);
        selectTab = rootView.findViewById(R.id.tv_select);
        confirmHelpText = rootView.findViewById(R.id.tv_confirm_help);
        selectedCountText = rootView.findViewById(R.id.selected);
        payAmountText = rootView.findViewById(R.id.tv_needpay);
        premiumPriceLayout = rootView.findViewById(R.id.ll_premium_price);
        premiumPriceText = rootView.findViewById(R.id.tv_premium_price);
        emptyText = rootView.findViewById(R.id.tv_no_friend);
        createOneKeyLayout = rootView.findViewById(R.id.ll_create_onekey);

        swipeRefresh = rootView.findViewById(R.id.my_swipe);
        swipeRefresh.setColorSchemeResources(R.color.top_color);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives orderType along with the shared list.
        adapter = new SendReadyOrderAdapter(getActivity(), orderList, orderType);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemSelectListener(this);
        adapter.setOnItemLongClickListener(this);
        adapter.setOnDeleteListener(this);
    }

    private void loadOrderList() {
        // Set before the request is posted; both callbacks clear it first, so it is cleared even
        // when the response fails to parse.
        requesting = true;
        HashMap<String, String> map = new HashMap<>();
        // The token is read from preferences, with an empty default here.
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("api_version", "1.1");
        String url = ApiConfig.apiV1 + "extra-order/order-list";

        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(final String response) {
                requesting = false;
                try {
                    // The spinner stops whatever code the server returns.
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }

                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");

                    // Code "0" means success; data.list is parsed with fastjson into beans.
                    if (code.equals("0")) {
                        JSONObject data = object.optJSONObject("data");
                        String str = data.optString("list");
                        List<GalraNixReadyOrderListBean> galraNixReadyOrderBeans = JSON.parseArray(str, GalraNixReadyOrderListBean.class);

                        // An empty parsed list only triggers a notify; the list visibility and the
                        // empty text are left as they were.
                        if (galraNixReadyOrderBeans.toString().equals("[]")) {
                            adapter.notifyDataSetChanged();
                        } else {
                            // Appends to the list; this relies on refresh() having cleared it
                            // before the request, or old rows would appear twice.
                            orderList.addAll(galraNixReadyOrderBeans);

                            swipeRefresh.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            emptyText.setVisibility(View.GONE);
                        }
                    } else {
                        // On any other code, the request and response are uploaded, the list is
                        // hidden, and the empty text is shown with the server's message as a
                        // toast.
                        DeviceUtils.uploadErrorLog(url, map.toString(), response);
                        swipeRefresh.setVisibility(View.GONE);
                        emptyText.setText("暂无订单");
                        emptyText.setVisibility(View.VISIBLE);

                        ToastUtils.showShortToast(getActivity(), message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // On failure, the flag, the progress dialog, the spinner and the footer are all
                // reset before the error toast.
                requesting = false;
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                adapter.setFootVisible(false);
                ToastUtils.showShortToast(getActivity(), error);
            }
        });
    }

    /**
     * Stores type in the arguments, where onCreateView reads it.
     */
    public static OrderStatusFragment newInstance(int type) {
        OrderStatusFragment orderStatusFragment = new OrderStatusFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        orderStatusFragment.setArguments(args);
        return orderStatusFragment;
    }

    @Override
    public void onClick(View v) {
        // Only the two activity-launch cases use this intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Declining the premium closes the dialog and posts event 2019.
            case R.id.premium_btn_no:
                premiumDialog.dismiss();
                EventBus.getDefault().post(new MessageEvent(2019));
                break;

            // Accepting resubmits; payAmount already holds the new total from the 64019 response.
            case R.id.premium_btn_yes:
                premiumDialog.dismiss();
                createOrder();
                break;

            case R.id.ll_selsect_tab:
                // Selects or clears every item according to selectAll, marks the tab as activated
                // to match, then flips the flag.
                if (selectAll) {
                    selectTab.setActivated(true);
                    adapter.selectAll();
                } else {
                    selectTab.setActivated(false);
                    adapter.deselectAll();
                }
                selectAll = !selectAll;

                // Both totals are recomputed after the bulk change.
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(1993);
                    uiHandler.sendEmptyMessage(1995);
                }
                break;

            case R.id.ll_create_order:
                intent.setClass(getContext(), GalraNixCreateOrder.class);
                startActivity(intent);
                break;

            case R.id.ll_create_onekey:
                intent.setClass(getContext(), BizOneKeyActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_confirm_help:
                // An empty id string means nothing is checked, so a toast is shown instead of a
                // request.
                orderData = adapter.getSelectedOrderIds();
                if (orderData.equals("")) {
                    ToastUtils.showShortToast(getContext(), "请先勾选订单");
                } else {
                    createOrder();
                }
                break;

            // tv_confirm only closes the delete dialog.
            case R.id.tv_confirm:
                deleteDialog.dismissDialog();
                break;

            case R.id.tv_cancel:
                deleteDialog.dismissDialog();
                // tv_cancel closes it and deletes the order whose id onItemDelete saved.
                deleteOrder(selectedOrderId);
                break;

            default:
                break;
        }
    }

    private void createOrder() {
        // payAmount is unboxed and compared with 0, so a selection whose total is 0 is also
        // refused.
        if (payAmount == 0) {
            ToastUtils.showShortToast(getContext(), "请选择订单");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // The token default is "0" here, not the empty string used in loadOrderList.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_data", orderData);
        // Sent with two decimals, e.g. 25.5 becomes "25.50".
        params.put("order_amount_total", priceFormat.format(payAmount));
        params.put("order_from", "1");
        params.put("api_version", "2.2");

        String url = ApiConfig.apiV1 + "extra-order/create-all20";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    final JSONObject data = object.optJSONObject("data");

                    // On success, message 1998 resets the totals shown and posts event 2016.
                    if (code.equals("0")) {
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(1998);
                        }
                    } else if (code.equals("64019")) {
                        premiumDialog.orderPriceText.setText("¥" + data.optString("amount_payable_oldsum"));
                        premiumDialog.premiumPriceText.setText("¥" + data.optString("difference_price"));
                        premiumDialog.needPayPriceText.setText("¥" + data.optString("amount_payable_newsum"));
                        premiumDialog.weatherText.setText(data.optString("premium_typeid_text"));
                        premiumDialog.show();
                        // The new sum replaces payAmount, so the accept button sends that total
                        // with the same orderData.
                        payAmount = Double.parseDouble(data.optString("amount_payable_newsum"));
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);

                        ToastUtils.showShortToast(getActivity(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(getContext(), error);
            }
        });
    }


    /**
     * Messages are handled one at a time on the looper of the thread that creates the fragment.
     * 1993 and 1995 read the selection back from the adapter; 1997 and 1998 reset the displayed
     * values.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1993:
                    // For example, 3 selected items show "3" and switch the confirm text to the
                    // active background; 0 switches it to the gray one.
                    selectedCount = adapter.getSelectedCount();
                    selectedCountText.setText(String.valueOf(selectedCount));
                    if (selectedCount > 0) {
                        confirmHelpText.setBackgroundResource(R.drawable.btn_transparent_round_20dp);
                    } else {
                        confirmHelpText.setBackgroundResource(R.drawable.btn_transparent_round_gray_20dp);
                    }
                    break;

                case 1995:
                    payAmount = adapter.getSelectedAmount();
                    premiumAmount = adapter.getSelectedPremium();

                    payAmountText.setText(priceFormat.format(payAmount));
                    // For example, a premium of 1.5 shows "¥1.50 )".
                    premiumPriceText.setText("¥" + priceFormat.format(premiumAmount) + " )");
                    break;

                // Resets the displayed values and selectedCount; payAmount keeps its old value
                // until the next 1995.
                case 1997://清空选择订单数据
                    selectedCountText.setText("0");
                    payAmountText.setText("00.00");
                    premiumPriceText.setText("¥ 0.00 )");
                    selectedCount = 0;
                    confirmHelpText.setBackgroundResource(R.drawable.btn_transparent_round_gray_20dp);
                    break;

                // Resets only the texts; selectedCount and payAmount are left unchanged.
                case 1998://下单成功
                    selectedCountText.setText("0");
                    payAmountText.setText("00.00");
                    premiumPriceText.setText("¥ 0.00 )");
                    EventBus.getDefault().post(new MessageEvent(2016));
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };


    private String selectedOrderId;

    /**
     * Long clicks are accepted but do nothing.
     */
    @Override
    public void onItemLongClick(int position) {
    }

    /**
     * Created on the first delete, then reused.
     */
    private BizCancelDialog deleteDialog;

    @Override
    public void onItemDelete(int position) {
        // Returns on an empty list; otherwise the id at position is kept for the later tv_cancel
        // click.
        if (orderList.size() == 0) return;
        selectedOrderId = orderList.get(position).order_id;
        if (deleteDialog == null)
            deleteDialog = new BizCancelDialog(getContext(), false);
        // Texts and listeners are set again each time the dialog is shown; the "取消" and "确定"
        // labels go on confirmText and cancelText respectively.
        deleteDialog.showDialog();

        deleteDialog.contentText.setText("确定删除订单？");
        deleteDialog.confirmText.setTextColor(getResources().getColor(R.color.top_color));
        deleteDialog.confirmText.setText("取消");
        deleteDialog.cancelText.setText("确定");
        deleteDialog.cancelText.setOnClickListener(this);
        deleteDialog.confirmText.setOnClickListener(this);
    }

    private void deleteOrder(String orderNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_id", orderNo);

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "extra-order/delete-order", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    // On success, the list is reloaded and message 1997 clears the selection
                    // display.
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(getContext(), "删除订单成功");
                        refresh();
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(1997);
                        }
                    } else {
                        ToastUtils.showShortToast(getContext(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(getContext(), error);
            }
        });
    }

    /**
     * Posts event 2051, empties the list, shows the spinner, and starts a load unless one is
     * already running.
     */
    public void refresh() {
        EventBus.getDefault().post(new MessageEvent(2051));
        orderList.clear();
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);
        // The load runs from the view's queue about 1 ms later, after this call returns; if
        // requesting is still true then, the list stays empty until the running request appends
        // its items.
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (requesting) return;
                loadOrderList();
            }
        }, 1);
    }

}
