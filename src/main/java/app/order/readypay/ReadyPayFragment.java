/*
 * Shows the signed-in user's unpaid orders, fetched page by page from "order/list", and lets the
 * user pay for or delete each one. The adapter's pay, delete and item-click callbacks first copy
 * the chosen order's number, type and card id into shared fields. Dialog clicks and EventBus
 * events later read those fields, so a callback must run before any dialog acts on them. Paying
 * goes through a premium check, then a payment-method dialog, then a type-specific pre-payment
 * request. That request ends in the task screen directly, in the Alipay SDK, or in a WeChat
 * PayReq.
 */
package app.order.readypay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.dalvera.user.activity.dispatchOrder.HelpBuyOrderPrePayActivity;
import com.dalvera.user.activity.dispatchOrder.HelpBuyOrderTaskActivity;
import com.dalvera.user.activity.dispatchOrder.HelpGetOrderPrePayActivity;
import com.dalvera.user.activity.dispatchOrder.HelpGetOrderTaskActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendOrderPrePayActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendOrderTaskActivity;
import com.dalvera.user.activity.dispatchOrder.HelpWorkOrderPrePayActivity;
import com.dalvera.user.activity.dispatchOrder.UserWorkOrderActivity;
import com.dalvera.user.activity.trucks.trucksOrder.TrucksSendOrderPrePayActivity;
import com.dalvera.user.activity.trucks.trucksOrder.TrucksSendOrderTaskActivity;
import com.dalvera.user.adapter.TrucksOrderReadyPayAdapter;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OrderDeleteDialog;
import com.dalvera.user.customizedialog.PremiumPriceDialog;
import com.dalvera.user.customizedialog.SelectPayDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.PayUtils;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.callback.ResultCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment implements all three adapter listeners and the dialog click listener itself, so
 * every user action ends up in a method of this class.
 */
public class ReadyPayFragment extends Fragment implements
        TrucksOrderReadyPayAdapter.OnOrderPayListener,
        TrucksOrderReadyPayAdapter.OnOrderDeleteListener,
        TrucksOrderReadyPayAdapter.OnOrderItemClickListener,
        View.OnClickListener {

    private View rootView;
    /**
     * The delayed load-more runnable returns without requesting when this is true.
     */
    private boolean stopped = false;
    public SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    public TrucksOrderReadyPayAdapter adapter;
    /**
     * Adapter position of the last visible row, updated on every scroll and compared with the item
     * count when scrolling stops.
     */
    private int lastVisibleItem;
    /**
     * Set while a load-more runnable is pending, so repeated idle scroll states at the bottom post
     * only one delayed load.
     */
    private boolean loading;
    public TextView emptyText;

    public int pageSize = 10;//每页显示条数
    public int page = 1;//当前页数
    public int loadState;//当前加载状态
    /**
     * Backing list shared with the adapter, which was given this same instance, so changes need
     * only a notifyDataSetChanged.
     */
    private List<Map<String, Object>> orderList = new ArrayList<>();
    /**
     * Details of the order the user last acted on, set by onPay or onDelete and read later by
     * dialog clicks, payOrder, openTaskPage and startWechatPay; orderType stays null until one of
     * those callbacks runs.
     */
    private String orderType, orderNo = "", cardId = "", amountPayable;
    private IWXAPI wxApi;
    /**
     * Built only in startWechatPay when the payable amount is above zero.
     */
    private PayReq payReq;
    private SelectPayDialog payDialog;
    private PremiumPriceDialog premiumDialog;
    private OrderDeleteDialog deleteDialog;

    public static ReadyPayFragment newInstance() {
        return new ReadyPayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and dialogs must exist before refresh(), because refresh() posts to refreshLayout
        // and loadOrderList updates the adapter and the empty text.
        rootView = inflater.inflate(R.layout.trucks_order_ready_pay_fragment, container, false);
        initViews();
        refresh();
        setupListeners();
        return rootView;
    }

    /**
     * Unregisters in onDestroy rather than onDestroyView, so events can still arrive while the
     * view is torn down but the fragment is kept.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Events are delivered on the main thread, so the handlers can start activities and touch
     * views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent eventMsg) {
        int code = eventMsg.getStateCode();
        switch (code) {
            // Opens the task screen for whatever order the shared fields describe at the time of
            // the event.
            case 2046:
                AppUtils.LogUtils.log("");
                openTaskPage(orderNo);
                break;
            // Reloads from page 1, dropping the rows already shown.
            case 5000:
                AppUtils.LogUtils.log("货车下单页面取消支付--->refresh当前页面(待支付列表)");
                refresh();
                break;
        }
    }

    /**
     * Wires pull-to-refresh and infinite scroll; both end in loadOrderList, with refresh resetting
     * the page first.
     */
    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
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
                // The bottom is reached when the last visible position equals the last adapter
                // position, e.g. 9 with 10 items, and scrolling has settled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    Log.d("test", "loading executed");
                    adapter.setFootVisible(true);
                    if (!loading) {
                        loading = true;
                        // The next page is requested after a one-second delay; page already points
                        // at the next page because each successful load increments it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (stopped) return;
                                // 上拉时候加载数据
                                loadOrderList();
                                // Cleared right after the call returns, not when the response
                                // arrives, so it only guards the delay window.
                                loading = false;
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling triggers this many times per gesture, so the position is cached here
                // and only acted on when scrolling stops.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Creates the list, the adapter and the three dialogs once per view. Routing every dialog
     * button to this fragment's onClick lets one switch handle them all.
     */
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.my_swiperefresh);
        emptyText = rootView.findViewById(R.id.tv_no_friend);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TrucksOrderReadyPayAdapter(getActivity(), orderList);
        recyclerView.setAdapter(adapter);
        adapter.setPayListener(this);
        adapter.setDeleteListener(this);
        adapter.setItemClickListener(this);
        premiumDialog = new PremiumPriceDialog(getActivity());
        premiumDialog.noText.setOnClickListener(this);
        premiumDialog.yesText.setOnClickListener(this);
        payDialog = new SelectPayDialog(getActivity());
        payDialog.balanceLayout.setOnClickListener(this);
        payDialog.alipayLayout.setOnClickListener(this);
        payDialog.cancelText.setOnClickListener(this);
        payDialog.wechatLayout.setOnClickListener(this);
        // The delete dialog is built once and reused; onDelete only shows it after storing which
        // order to delete.
        deleteDialog = new OrderDeleteDialog(getContext(), true);
        deleteDialog.contentText.setText("");
        deleteDialog.confirmText.setText("");
        deleteDialog.cancelText.setText("");
        deleteDialog.confirmText.setOnClickListener(this);
        deleteDialog.cancelText.setOnClickListener(this);
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "", false);
        wxApi.registerApp("");
        // onCreateView can run again for the same fragment, and EventBus throws if the same
        // subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    /**
     * Dispatches on view id; the ids belong to the delete, premium and payment dialogs set up in
     * initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order_cancel_del:
                deleteDialog.dismissDialog();
                break;
            case R.id.tv_confirm_del:
                deleteDialog.dismissDialog();
                deleteOrder(orderNo);
                break;
            // Declining the premium closes the dialog and broadcasts event 2019 instead of
            // continuing to payment.
            case R.id.premium_btn_no:
                premiumDialog.dismiss();
                EventBus.getDefault().post(new MessageEvent(2019));
                break;
            // Accepting the premium continues to the same payment dialog that setOrderPremium
            // shows directly when no premium applies.
            case R.id.premium_btn_yes:
                premiumDialog.dismiss();
                payDialog.show();
                break;
            // Each payment option closes the dialog and sends a pre-payment request for the stored
            // order, card and type.
            case R.id.tv_wx:
                payDialog.dismiss();
                payOrder(orderNo, cardId, "", orderType);
                break;
            case R.id.tv_ye:
                payDialog.dismiss();
                payOrder(orderNo, cardId, "", orderType);
                break;
            case R.id.tv_zfb:
                payDialog.dismiss();
                payOrder(orderNo, cardId, "", orderType);
                break;
            case R.id.tv_cancel:
                payDialog.dismiss();
                break;
            default:
                break;
        }
    }

    //删除订单
    private void deleteOrder(final String orderNo) {
        // Sends a delete request for one order, with the endpoint chosen from the stored
        // orderType; on success the list is reloaded from page 1.
        final HashMap<String, String> mRequestParams = new HashMap<>();
        mRequestParams.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        mRequestParams.put("api_version", "1.0");
        mRequestParams.put("order_no", orderNo);

        // With a type outside the five handled codes, the path stays empty and the request goes to
        // the bare apiV1 base.
        String deleteOrderUrl = "";
        if (orderType.equals("135")) {
            deleteOrderUrl = "errand-buy/user-delete";
        } else if (orderType.equals("136")) {
            deleteOrderUrl = "errand-send/user-delete";
        } else if (orderType.equals("142")) {
            deleteOrderUrl = "errand-take/user-delete";
        } else if (orderType.equals("137")) {
            deleteOrderUrl = "errand-do/user-delete";
        } else if (orderType.equals("144")) {
            deleteOrderUrl = "truck/user-delete";
        }
        String deleteOrderInterface = ApiConfig.apiV1 + deleteOrderUrl;
        ApiRequest.postWithRetry(deleteOrderInterface, mRequestParams, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // The server reports its outcome in the "code" field of the JSON body; "0"
                    // means success, and any other code shows the server's message.
                    if (code.equals("0")) {
                        ToastUtils.showShortToast(getContext(), "删除订单成功");
                        refresh();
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

    //设置订单加价
    public void setOrderPremium(String order_id) {
        // Asks the server whether the order needs a price premium before payment. Code "0" opens
        // the payment dialog directly. Code "64019" fills the premium dialog with the old, extra
        // and new totals from "data". Any other code, or a network error, leaves no dialog on
        // screen.
        final HashMap<String, String> mRequestParams = new HashMap<>();
        mRequestParams.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        mRequestParams.put("order_no", order_id);

        String url = ApiConfig.apiV1 + "errand-send/set-order-premium";

        ApiRequest.postWithRetry(url, mRequestParams, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    JSONObject jsonArray = jsonObject.optJSONObject("data");

                    if (code.equals("0")) {
                        payDialog.show();
                    } else if (code.equals("64019")) {
                        premiumDialog.show();
                        premiumDialog.orderPriceText.setText("" + jsonArray.optString("amount_payable_oldsum"));
                        premiumDialog.premiumPriceText.setText("" + jsonArray.optString("difference_price"));
                        premiumDialog.needPayPriceText.setText("" + jsonArray.optString("amount_payable_newsum"));
                        premiumDialog.weatherText.setText(jsonArray.optString("premium_typeid_text"));
                        // The new total replaces the amount stored by onPay, so startWechatPay
                        // checks the amount that includes the premium.
                        amountPayable = jsonArray.optString("amount_payable_newsum");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Requests payment parameters for one order from a type-specific pre-payment endpoint. On code
     * "0" the paymentId decides the path: "1" opens the task page at once, "3" hands the "data"
     * string to Alipay, and "4" hands it to WeChat. A non-zero code shows the server message, and
     * other paymentId values do nothing after success.
     */
    public void payOrder(final String orderid, String cardId, final String
            paymentId, String orderType) {

        final HashMap<String, String> mRequestParams = new HashMap<>();
        mRequestParams.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        mRequestParams.put("api_version", "1.0");
        mRequestParams.put("order_no", orderid);
        mRequestParams.put("card_id", cardId);
        mRequestParams.put("payment_id", paymentId);//支付方式 1：余额；3：支付宝；4：微信

        // Same order-type to path mapping as deleteOrder, except that type 144 uses an endpoint
        // without the "20" suffix.
        String interfaceUrl = "";
        if (orderType.equals("135")) {
            interfaceUrl = "errand-buy/pre-payment20";
        } else if (orderType.equals("136")) {
            interfaceUrl = "errand-send/pre-payment20";
        } else if (orderType.equals("142")) {
            interfaceUrl = "errand-take/pre-payment20";
        } else if (orderType.equals("137")) {
            interfaceUrl = "errand-do/pre-payment20";
        } else if (orderType.equals("144")) {
            interfaceUrl = "truck/pre-payment";
        }
        String URL = ApiConfig.apiV1 + interfaceUrl;
        ApiRequest.postWithRetry(URL, mRequestParams, new StringCallback() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    if (jsonObject.optString("code").equals("0")) {
                        if (paymentId.equals("1")) {//余额支付
                            openTaskPage(orderid);
                        } else if (paymentId.equals("3")) {//支付宝支付
                            startAlipay(jsonObject.optString("data"));
                        } else if (paymentId.equals("4")) {//微信支付
                            startWechatPay(jsonObject.optString("data"));
                        }
                    } else {
                        ToastUtils.showShortToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Rounds to two decimals by formatting and parsing again, e.g. 7.5 becomes "7.50" and then
     * 7.5. US symbols keep the separator a dot, because Double.valueOf would reject a comma from a
     * locale such as German.
     */
    public static double roundToCents(double val) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(df.format(val));
    }

    /**
     * Created when the fragment is constructed and bound to that thread's looper; it runs the
     * delayed load-more runnables.
     */
    Handler handler = new Handler();

    /**
     * Requests the current page of the list and appends its rows to orderList; page is only
     * incremented after a successful append. A pageCount of zero switches to the empty view. A
     * page beyond pageCount only shows the "no more" footer, so scrolling past the end never
     * duplicates rows.
     */
    private void loadOrderList() {
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.0");
        // Fixed filters sent with every page request; their values are passed through unchanged.
        params.put("status", "4");
        params.put("page", page + "");
        params.put("page_size", pageSize + "");
        params.put("is_truck", "1");

        String orderUrl = ApiConfig.apiV1 + "order/list";
        ApiRequest.postWithRetry(orderUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String res) {
                try {
                    // Clears the spinner started by refresh() before parsing, so it stops even if
                    // parsing later throws.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    JSONObject result = new JSONObject(res);
                    String code = result.optString("code");
                    String msg = result.optString("message");
                    if (code.equals("0")) {
                        JSONObject dataObj = result.optJSONObject("data");
                        JSONArray jsonArray = dataObj.optJSONArray("list");
                        // A missing pageCount defaults to 0, which is treated the same as an empty
                        // list.
                        int pageCount = dataObj.optJSONObject("pagination").optInt("pageCount", 0);
                        if (pageCount == 0) {
                            emptyText.setText("");
                            emptyText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            // E.g. with pageCount 3, pages 1 to 3 append rows, and a fourth
                            // request reaches the footer branch below.
                            if (page <= dataObj.optJSONObject("pagination").optInt("pageCount", 0)) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    Map<String, Object> order = new HashMap<>();
                                    // Each row becomes a map of strings under the keys the adapter
                                    // reads; "n_address" repeats start_address and "ordertype"
                                    // repeats "type".
                                    order.put("orderid", jsonObject.optString("order_id"));
                                    order.put("order_no", jsonObject.optString("order_no"));
                                    order.put("content", data.optString("content"));
                                    order.put("cate_name", jsonObject.optString("cate_name"));
                                    order.put("n_address", jsonObject.optString("start_address"));
                                    order.put("start_address", jsonObject.optString("start_address"));
                                    order.put("end_address", jsonObject.optString("end_address"));
                                    order.put("create_time", jsonObject.optString("create_time"));
                                    order.put("ordertype", jsonObject.optString("type"));
                                    order.put("receiver_mobile", data.optString("receiver_mobile"));
                                    order.put("trip_status", data.optString("trip_status"));
                                    order.put("amount_payable", jsonObject.optString("order_amount"));
                                    order.put("payment_status", jsonObject.optString("payment_status"));
                                    order.put("user_mobile", jsonObject.optString("user_mobile"));
                                    order.put("type", jsonObject.optString("type"));
                                    order.put("card_id", jsonObject.optString("card_id"));
                                    order.put("service_qty", jsonObject.optString("service_qty"));
                                    order.put("start_linkman", jsonObject.optString("start_linkman"));
                                    order.put("start_mobile", jsonObject.optString("start_mobile"));
                                    order.put("end_linkman", jsonObject.optString("end_linkman"));
                                    order.put("end_mobile", jsonObject.optString("end_mobile"));
                                    // Rows of type 138 are parsed but not added, so a page can add
                                    // fewer rows than page_size or none.
                                    if (!jsonObject.optString("type").equals("138")) {
                                        orderList.add(order);
                                    }
                                }
                                // The page advances even when every row on it was filtered out.
                                loadState = 1;
                                page++;
                                emptyText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            } else if (page > dataObj.optJSONObject("pagination").optInt("pageCount", 0)) {
                                loadState = 1;
                                //显示footer提示：没有新内容
                                adapter.setFootVisible(true);
                                adapter.setFootText("没有更多内容了!");
                            }
                        }
                    } else if ("91000".equals(code)) {
                        emptyText.setText(msg);
                        emptyText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else if (code.equals("91001")) {
                        loadState = 1;
                        //显示footer提示：没有新内容
                        adapter.setFootVisible(true);
                        adapter.setFootText("没有更多内容了!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // A failed load leaves page unchanged, so the next scroll or refresh asks for the
                // same page again.
                adapter.clearCache();
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                toastError(error);
            }
        });
    }

    /**
     * Server callbacks can arrive after the fragment has left its activity, so the toast is
     * skipped when there is no activity.
     */
    public void toastError (String msg) {
        if (getActivity() != null) {
            ToastUtils.showShortToast(getActivity(), msg);
        }
    }

    /**
     * Restarts paging: page goes back to 1 and the old rows are cleared and redrawn before the
     * request. The spinner and load are posted to the view's queue, which also lets the first call
     * from onCreateView wait until the layout exists.
     */
    public void refresh() {
        page = 1;
        orderList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                // 加载数据
                loadOrderList();
            }
        });
    }

    /**
     * Pay button on a row: stores the order's details for the later dialog and payment steps, then
     * starts the premium check.
     */
    @Override
    public void onPay(int position, String orderNo, String orderType, String cardId, String amountPayable) {
        this.orderNo = orderNo;
        this.orderType = orderType;
        this.cardId = cardId;
        this.amountPayable = amountPayable;
        setOrderPremium(orderNo);
    }

    /**
     * Stores the target order, because deleteOrder reads orderType from the field when the user
     * confirms.
     */
    @Override
    public void onDelete(int position, String orderNo, String orderType) {
        this.orderNo = orderNo;
        this.orderType = orderType;
        deleteDialog.showDialog();
    }

    /**
     * Opens the pre-payment screen that matches the order type, passing the order number and card
     * id, then finishes the host activity. Type 137 also gets the "type" and "current_page_type"
     * extras.
     */
    @Override
    public void onItemClick(int position, String orderNo, String cardId, String orderType) {
        Intent intent = new Intent();
        if (orderType.equals("135")) {//帮我买
            intent.setClass(getActivity(), HelpBuyOrderPrePayActivity.class);
            intent.putExtra("orderid", orderNo);
            intent.putExtra("card_id", cardId);
        } else if (orderType.equals("136")) {//帮我送
            intent.setClass(getActivity(), HelpSendOrderPrePayActivity.class);
            intent.putExtra("orderid", orderNo);
            intent.putExtra("card_id", cardId);
        } else if (orderType.equals("142")) {//帮我取
            intent.setClass(getActivity(), HelpGetOrderPrePayActivity.class);
            intent.putExtra("orderid", orderNo);
            intent.putExtra("card_id", cardId);
        } else if (orderType.equals("137")) {
            intent.setClass(getActivity(), HelpWorkOrderPrePayActivity.class);
            intent.putExtra("orderid", orderNo);
            intent.putExtra("card_id", cardId);
            intent.putExtra("type", "1");
            intent.putExtra("current_page_type", "task");
        } else if (orderType.equals("144")) {
            intent.setClass(getActivity(), TrucksSendOrderPrePayActivity.class);
            intent.putExtra("orderid", orderNo);
            intent.putExtra("card_id", cardId);
        }
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Opens the task screen for the order type and finishes the host activity. The branch is
     * chosen from the stored orderType field. Only type 137 takes its id from the orderId
     * argument; the other types use the stored orderNo.
     */
    public void openTaskPage(String orderId) {
        Intent intent = new Intent();
        if (orderType.equals("135")) {
            intent.setClass(getActivity(), HelpBuyOrderTaskActivity.class);
            intent.putExtra("orderid", orderNo);
        } else if (orderType.equals("136")) {
            intent.setClass(getActivity(), HelpSendOrderTaskActivity.class);
            intent.putExtra("orderid", orderNo);
        } else if (orderType.equals("142")) {
            intent.setClass(getActivity(), HelpGetOrderTaskActivity.class);
            intent.putExtra("orderid", orderNo);
        } else if (orderType.equals("137")) {
            intent.setClass(getActivity(), UserWorkOrderActivity.class);
            intent.putExtra("orderid", orderId);
            intent.putExtra("type", "1");
            intent.putExtra("current_page_type", "task");
        } else if (orderType.equals("144")) {
            intent.setClass(getActivity(), TrucksSendOrderTaskActivity.class);
            intent.putExtra("orderid", orderNo);
        }
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * 微信支付
     */
    public void startWechatPay(String wechatpaydata) {
        // Reads the seven WeChat fields from the pre-payment data; a missing one throws
        // JSONException, which is caught below, so nothing is sent.
        try {
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();//取消圆圈提示
            }
            JSONObject jsonObject = new JSONObject(wechatpaydata);
            String appid = jsonObject.getString("appid");
            String noncestr = jsonObject.getString("noncestr");
            String packageData = jsonObject.getString("package");
            String partnerId = jsonObject.getString("partnerid");
            String prepayId = jsonObject.getString("prepayid");
            String timestamp = jsonObject.getString("timestamp");
            String sign = jsonObject.getString("sign");
            // The stored amount is converted to whole cents, e.g. "7.5" gives 750; the cast drops
            // any fraction, so "0.004" gives 0 and takes the else branch.
            double roundToCents = roundToCents(Double.parseDouble(amountPayable));
            int payPrice = (int) (roundToCents * 100);
            // The request is sent only for a positive amount; otherwise a toast is shown.
            if (payPrice > 0) {
                App.startCount = 12;
                payReq = new PayReq();
                payReq.appId = appid;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.packageValue = packageData;
                payReq.nonceStr = noncestr;
                payReq.timeStamp = timestamp;

                List<NameValuePair> signParams = new LinkedList<>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));

                // The server's sign is attached unchanged; signParams is built but not used for
                // signing.
                payReq.sign = sign;
                wxApi.sendReq(payReq);
            } else {
                ToastUtils.showShortToast(getActivity(), "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付宝支付
     */
    public void startAlipay(final String orderInfo) {
        // Starts the Alipay flow with the server-built order string, then registers the listener
        // on the PayUtils singleton that receives the result status.
        PayUtils.pay2(getActivity(), orderInfo);
        PayUtils.getInstance().setListener(new ResultCallback() {
            @Override
            public void onResult(String resultStatus) {
                // Status "9000" opens the task page for the stored order; any other status only
                // closes the progress dialog and shows a toast.
                if ("9000".equals(resultStatus)) {
                    // runOnUiThread moves the dialog, toast and navigation onto the main thread,
                    // whatever thread delivers the result.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();   //取消进度条
                            ToastUtils.showLongToast(getActivity(), "");
                            openTaskPage(orderNo);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(getActivity(), "");
                        }
                    });
                }
            }
        });
    }
}
