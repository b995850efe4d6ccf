/*
 * Shows a list of ready orders in a swipe-refreshable RecyclerView, lets the user select orders,
 * and either submits the selection as one batch order or deletes a single order through the HTTP
 * API. onCreateView reads the type argument, builds the views and adapter, starts a load and then
 * wires the listeners. refresh clears orderList and schedules loadOrderList, whose response
 * appends into the same list the adapter displays. Selection changes reach the summary bar through
 * messageHandler, which recomputes the count and amount from the adapter; the payAmount it stores
 * is what submitOrder sends.
 */
package app.major.status;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dalvera.user.adapter.ReadyOrderAdapter;
import com.dalvera.user.bean.GalraNixReadyOrderListBean;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.BizCancelDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.PremiumPriceDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MajorStatusFragment extends Fragment implements ReadyOrderAdapter.OnReadyOrderSelectListener, View.OnClickListener, ReadyOrderAdapter.OnReadyOrderLongClickListener, ReadyOrderAdapter.OnReadyOrderDeleteListener {

    private View rootView;
    /**
     * Read from the "type" argument that newInstance stores; it stays 0 when there are no
     * arguments, and it is handed to the adapter in initViews.
     */
    private int type;
    public TextView noFriendText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    public ReadyOrderAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Set when an idle scroll reaches the last row, so the footer timer is not started again until
     * the flag clears.
     */
    private boolean loadingMore;
    /**
     * Adapter position of the last visible row, updated on every onScrolled call and compared with
     * the item count once scrolling stops.
     */
    private int lastVisibleItem;
    private RelativeLayout createOrderLayout, selectTabLayout, createOnekeyLayout;
    private TextView selectTab;
    private TextView confirmHelpButton;
    private TextView selectedCount, needPayText;
    private int selectedNum;
    /**
     * Boxed totals filled from the adapter by message 1995; payAmount can also be replaced by the
     * server's new total when the premium dialog is shown.
     */
    private Double payAmount = 0.0, premiumAmount = 0.0;
    /**
     * selectedOrderIds is captured on the confirm tap and reused if the order is resubmitted from
     * the premium dialog; orderId is the order picked in onDelete and waiting for the delete
     * confirmation.
     */
    private String selectedOrderIds = "", orderId;
    private BizCancelDialog confirmDialog;
    /**
     * Two fixed decimals for both the request and the labels, e.g. 12.5 becomes "12.50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    private RelativeLayout premiumPriceLayout;
    private TextView premiumPriceText;
    private PremiumPriceDialog premiumPriceDialog;
    /**
     * The same list instance is passed to the adapter, so clearing or appending here changes what
     * the adapter shows once it is notified.
     */
    public List<GalraNixReadyOrderListBean> orderList = new ArrayList<>();
    /**
     * True while a list request is in flight; refresh skips scheduling a new load while it is set.
     */
    private boolean requesting = false;
    /**
     * Means the next tap on the select tab selects all; it starts true and flips after every tap.
     */
    private Boolean allSelected = true;
    /**
     * Only used to delay hiding the list footer after a scroll reaches the end.
     */
    Handler handler = new Handler();

    /**
     * Handles taps from the fragment's own views and from both dialogs, which all register this
     * fragment as their listener.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_confirm_help:
                //确认下单
                selectedOrderIds = adapter.getSelectedOrderIds();
                // The adapter returns an empty string when nothing is checked, so no request is
                // sent and a hint is shown instead.
                if (selectedOrderIds.equals("")){
                    ToastUtils.showShortToast(getContext(), "请先勾选订单");
                    return;
                }
                submitOrder();
                break;
            case R.id.ll_create_order:
                intent.setClass(getContext(), MajorCreateOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_create_onekey:
                //一键下单
                intent.setClass(getContext(), MajorOneKeyActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_selsect_tab:
                // First tap selects all and activates the tab, the next tap clears both; messages
                // 1993 and 1995 then recompute the count and amount shown in the summary bar.
                if (allSelected) {
                    selectTab.setActivated(true);
                    adapter.selectAll();
                } else {
                    selectTab.setActivated(false);
                    adapter.deselectAll();
                }
                allSelected = !allSelected;
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(1993);
                    messageHandler.sendEmptyMessage(1995);
                }
                break;
            // The delete dialog's labels are swapped in onDelete: confirmText reads "取消" and only
            // closes the dialog, while cancelText reads "确定" and runs the delete.
            case R.id.tv_confirm:
                confirmDialog.dismissDialog();
                break;

            case R.id.tv_cancel:
                confirmDialog.dismissDialog();
                deleteOrder(orderId);
                break;
            // Accepting the premium resubmits; submitOrder then sends the server's new total
            // stored in payAmount when the dialog was shown.
            case R.id.premium_btn_yes:
                premiumPriceDialog.dismiss();
                submitOrder();
                break;
            case R.id.premium_btn_no:
                premiumPriceDialog.dismiss();
                // Declining posts event 2019 to the EventBus and sends nothing to the server.
                EventBus.getDefault().post(new MessageEvent(2019));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.major_status_fragment_new, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        // initViews must come first because refresh uses the adapter and swipeRefresh that it
        // creates.
        initViews();
        refresh();
        setListeners();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the shared progress dialog so it does not stay on screen after the fragment stops
        // being active.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the create-order screens reloads the list from
        // scratch.
        refresh();
    }

    /**
     * Sends every selected order together in one request; payAmount must already have been set by
     * message 1995 or by a premium response.
     */
    private void submitOrder() {
        // The Double is unboxed, so a total of exactly 0.0 is rejected before any request is
        // built.
        if (payAmount == 0) {
            ToastUtils.showShortToast(getContext(), "请选择订单");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        String key = AppUtils.PrefsHelper.getString("key", "0");
        params.put("access_token", key);
        params.put("order_data", selectedOrderIds);
        // payAmount is formatted here, e.g. 25.0 is sent as "25.00".
        params.put("order_amount_total", priceFormat.format(payAmount));
        params.put("order_from", "1");
        params.put("api_version", "1.1");
        // url and params are final so that the callback can pass them to the error log.
        final String url = ApiConfig.apiV1 + "extra-order/create-all-by-major";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject js = new JSONObject(s);

                    final String code = js.optString("code");
                    final String message = js.optString("message");
                    JSONObject data = js.optJSONObject("data");
                    // Code 0 means the batch was created; message 1998 then zeroes the summary
                    // labels.
                    if (code.equals("0")) {
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(1998);
                        }
                    } else if (code.equals("64019")) {
                        premiumPriceDialog.orderPriceText.setText("¥" + data.optString("amount_payable_oldsum"));
                        premiumPriceDialog.premiumPriceText.setText("¥" + data.optString("difference_price"));
                        premiumPriceDialog.needPayPriceText.setText("¥" + data.optString("amount_payable_newsum"));
                        premiumPriceDialog.weatherText.setText(data.optString("premium_typeid_text"));
                        premiumPriceDialog.show();
                        payAmount = Double.parseDouble(data.optString("amount_payable_newsum"));
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), s);
                        ToastUtils.showShortToast(getActivity(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                ToastUtils.showShortToast(getContext(), s);
            }
        });
    }

    /**
     * Must run after initViews, since every view it wires is looked up there; the premium dialog
     * is also built here, so it exists only after this call.
     */
    private void setListeners() {
        createOrderLayout.setOnClickListener(this);
        selectTabLayout.setOnClickListener(this);
        createOnekeyLayout.setOnClickListener(this);
        confirmHelpButton.setOnClickListener(this);
        // A pull gesture runs the same full reload as onResume.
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
                // Fires only when scrolling stops with the final item visible, e.g. with 10 items
                // a lastVisibleItem of 9 matches getItemCount.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == adapter.getItemCount()) {
                    Log.d("test", "loading executed");
                    adapter.setFootVisible(true);
                    // loadingMore blocks repeated triggers. It is cleared after one second, but
                    // stays set until the list request succeeds if one is in flight at that moment.
                    if (!loadingMore) {
                        // 设置标志位
                        loadingMore = true;
                        // Hides the footer after one second; no further page of data is requested
                        // here.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setFootVisible(false);
                                if (requesting) {
                                    return;
                                }
                                loadingMore = false;
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

        premiumPriceDialog = new PremiumPriceDialog(getActivity());
        premiumPriceDialog.noText.setOnClickListener(this);
        premiumPriceDialog.yesText.setOnClickListener(this);
    }

    /**
     * Looks up every view from rootView and attaches the adapter to orderList, registering this
     * fragment for select, long-click and delete callbacks.
     */
    private void initViews() {
        createOrderLayout = (RelativeLayout) rootView.findViewById(R.id.ll_create_order);
        selectTabLayout = (RelativeLayout) rootView.findViewById(R.id.ll_selsect_tab);
        selectTab = (TextView) rootView.findViewById(R.id.tv_select);
        confirmHelpButton = (TextView) rootView.findViewById(R.id.tv_confirm_help);
        selectedCount = (TextView) rootView.findViewById(R.id.selected);
        needPayText = (TextView) rootView.findViewById(R.id.tv_needpay);
        premiumPriceLayout = (RelativeLayout) rootView.findViewById(R.id.ll_premium_price);
        premiumPriceText = (TextView) rootView.findViewById(R.id.tv_premium_price);
        noFriendText = rootView.findViewById(R.id.tv_no_friend);
        createOnekeyLayout = (RelativeLayout) rootView.findViewById(R.id.ll_create_onekey);
        swipeRefresh = rootView.findViewById(R.id.my_swipe);
        swipeRefresh.setColorSchemeResources(R.color.top_color);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReadyOrderAdapter(getActivity(), orderList, type);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemSelectListener((ReadyOrderAdapter.OnReadyOrderSelectListener) this);
        adapter.setOnItemLongClickListener((ReadyOrderAdapter.OnReadyOrderLongClickListener) this);
        adapter.setOnDeleteListener((ReadyOrderAdapter.OnReadyOrderDeleteListener) this);
    }

    /**
     * 加载订单列表
     */
    private void loadOrderList() {
        // Set before the request so that a refresh arriving meanwhile does not start a second
        // load.
        requesting = true;

        HashMap<String, String> params = new HashMap<>();
        String key = AppUtils.PrefsHelper.getString("key", "");
        params.put("access_token", key);
        params.put("api_version", "1.1");
        final String url = ApiConfig.apiV1 + "extra-order/order-list-by-major";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String s) {
                // On success all loading state is cleared, including loadingMore, and the footer
                // and refresh spinner are hidden.
                requesting = false;
                loadingMore = false;
                adapter.setFootVisible(false);
                try {
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    JSONObject js = new JSONObject(s);

                    String code = js.optString("code");
                    String message = js.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = js.optJSONObject("data");
                        List<GalraNixReadyOrderListBean> sendOrderList = JSON.parseArray(data.optString("list"), GalraNixReadyOrderListBean.class);
                        // An empty parsed list only re-notifies the adapter, so the visibility of
                        // the list and the empty text stays as it was.
                        if (sendOrderList.toString().equals("[]")) {
                            adapter.notifyDataSetChanged();
                        } else {
                            // Appends rather than replaces; refresh clears orderList before each
                            // load, so the list holds one response.
                            orderList.addAll(sendOrderList);
                            swipeRefresh.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            noFriendText.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-zero code hides the list and shows the empty text "暂无订单" together
                        // with the server message.
                        DeviceUtils.uploadErrorLog(url, params.toString(), s);
                        swipeRefresh.setVisibility(View.GONE);
                        noFriendText.setText("暂无订单");
                        noFriendText.setVisibility(View.VISIBLE);
                        ToastUtils.showShortToast(getActivity(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    ToastUtils.showShortToast(getActivity(), "数据解析失败");
                }
            }

            @Override
            public void onError(String s) {
                // Clears requesting so the next refresh can load again; loadingMore is left as it
                // is.
                requesting = false;
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                adapter.setFootVisible(false);
                ToastUtils.showShortToast(getActivity(), s);
            }
        });
    }

    /**
     * Stores type in the arguments so that onCreateView can read it back, including when the
     * fragment is recreated.
     */
    public static MajorStatusFragment newInstance(int type) {
        MajorStatusFragment fragment = new MajorStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void refresh() {
        // Event 2051 goes out on the EventBus every time the list is reloaded.
        EventBus.getDefault().post(new MessageEvent(2051));
        // Cleared before the new load starts; the adapter is notified right away and again when
        // the response arrives.
        orderList.clear();
        adapter.notifyDataSetChanged();

        // The spinner is shown at once, and the load response turns it off.
        swipeRefresh.setRefreshing(true);
        // The load is posted to the view's queue instead of run inline; if a request is still in
        // flight it is skipped and the list stays empty until that request answers.
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (requesting) {
                    return;
                }
                loadOrderList();
            }
        }, 1L);
    }

    @Override
    public void onItemSelect(int position) {
        // Summary updates are sent only when the list has at least one order.
        if (null != orderList && orderList.size() >= 1) {
            //局长下单选中数量 + 金额
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(1993);
                messageHandler.sendEmptyMessage(1995);
            }
        }
    }

    /**
     * 删除订单
     */
    private void deleteOrder(String order_id) {
        HashMap<String, String> params = new HashMap<>();
        String key = AppUtils.PrefsHelper.getString("key", "0");
        params.put("access_token", key);
        params.put("order_id", order_id);
        final String url = ApiConfig.apiV1 + "extra-order/delete-order";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject js = new JSONObject(s);
                    String code = js.optString("code");
                    String message = js.optString("message");
                    if (code.equals("0")) {
                        // After a delete the list reloads, and message 1997 resets the count,
                        // amount and premium labels to zero.
                        ToastUtils.showShortToast(getContext(), "删除订单成功");
                        //订单列表重新请求下
                        refresh();
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(1997);
                        }
                    } else {
                        ToastUtils.showShortToast(getContext(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                ToastUtils.showShortToast(getContext(), s);
            }
        });
    }

    /**
     * Called by the adapter with the row position; it records the order id and opens the
     * confirmation dialog instead of deleting at once.
     */
    @Override
    public void onDelete(int position) {
        if (orderList.size() == 0) return;
        orderId = orderList.get(position).order_id;
        // The dialog is created once and reused; the text and listeners are set again on every
        // call.
        if (confirmDialog == null) {
            confirmDialog = new BizCancelDialog(getContext(), false);
        }
        confirmDialog.showDialog();
        confirmDialog.contentText.setText("确定删除订单？");
        confirmDialog.confirmText.setTextColor(getResources().getColor(R.color.top_color));
        confirmDialog.confirmText.setText("取消");
        confirmDialog.cancelText.setText("确定");
        confirmDialog.cancelText.setOnClickListener(this);
        confirmDialog.confirmText.setOnClickListener(this);
    }

    @Override
    public void onItemLongClick(int position) {

    }


    /**
     *创建 Handler 对象
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1993:
                    //切换选中订单数量
                    selectedNum = adapter.getSelectedCount();
                    selectedCount.setText(String.valueOf(selectedNum));
                    if (selectedNum > 0) {
                        confirmHelpButton.setBackgroundColor(Color.parseColor("#FF5F18"));
                    } else {
                        confirmHelpButton.setBackgroundColor(Color.parseColor("#99FF5F18"));
                    }
                    break;
                case 1995:
                    //切换选中订单金额
                    payAmount = adapter.getTotalAmount();
                    premiumAmount = adapter.getTotalPremium();
                    needPayText.setText(priceFormat.format(payAmount));
                    premiumPriceText.setText("¥" + priceFormat.format(premiumAmount) + " )");
                    break;
                // Resets the labels and selectedNum after a delete; payAmount keeps its previous
                // value until the next 1995 message.
                case 1997:
                    selectedCount.setText("0");
                    needPayText.setText("00.00");
                    premiumPriceText.setText("¥ 0.00 )");
                    selectedNum = 0;
                    confirmHelpButton.setBackgroundColor(Color.parseColor("#99FF5F18"));
                    break;
                // After a successful submit it zeroes the labels and posts event 2016, but it does
                // not change the button color or selectedNum.
                case 1998:
                    selectedCount.setText("0");
                    needPayText.setText("00.00");
                    premiumPriceText.setText("¥ 0.00 )");
                    EventBus.getDefault().post(new MessageEvent(2016));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
