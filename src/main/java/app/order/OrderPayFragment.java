/*
 * Shows the user's orders with status "4" as a paged, pull-to-refresh list, and drives paying for
 * or deleting them. A pay click stores the order in fields and asks the server whether a premium
 * applies. It then opens a method dialog, whose choice calls prePay; prePay continues to the
 * balance path, Alipay or WeChat Pay, and the success paths of the first two (balance and Alipay)
 * open the order's task screen. orderId, orderType, cardId and payAmount carry one order through
 * these dialog steps, so each step reads what the last click wrote.
 */
package app.order;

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
import com.dalvera.user.adapter.OrderReadyPayAdapter;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the adapter's pay, delete and item clicks and for every dialog
 * button. The dialog buttons are all dispatched in onClick by view id.
 */
public class OrderPayFragment
        extends Fragment
        implements OrderReadyPayAdapter.OnPayClickListener, OrderReadyPayAdapter.OnDeleteClickListener,
                OrderReadyPayAdapter.OnItemClickListener, View.OnClickListener {

    public static OrderPayFragment newInstance() {
        return new OrderPayFragment();
    }

    private View rootView;
    /**
     * Set to 1 after a page of rows loads or the end of the list is reached.
     */
    public int loadState;
    public OrderReadyPayAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Guards load-more: set when a delayed load is queued, and cleared in both the success and
     * error callbacks of loadOrders.
     */
    private boolean loading;
    /**
     * When true, a queued delayed load returns without sending a request.
     */
    private boolean stopped = false;
    /**
     * Last visible adapter position, refreshed on every scroll. The idle check compares it with
     * the item count to detect the end of the list.
     */
    private int lastVisiblePosition;
    public int pageSize = 10;
    /**
     * Next page to request, starting at 1. It advances only after a page with data arrives, and
     * refreshOrders resets it to 1.
     */
    public int pageNum = 1;
    /**
     * Rows as maps keyed by names such as "orderid" and "type". Given to the adapter in initViews,
     * and notifyDataSetChanged follows each change.
     */
    private List<Map<String,Object>> orderList = new ArrayList<Map<String,Object>>();
    public TextView emptyText;
    /**
     * orderId, orderType, cardId and payAmount hold the order from the last pay or delete click.
     * Dialog buttons and server callbacks read them later.
     */
    private String orderId = "";
    /**
     * Null until onPayClick or onDeleteClick sets it. openOrderDetail and deleteOrder call equals
     * on it, so they need one of those clicks first.
     */
    private String orderType;
    private String cardId = "";
    private OrderDeleteDialog deleteDialog;
    private SelectPayDialog payDialog;
    private IWXAPI wxApi;
    private PayReq payReq;
    /**
     * Starts as the row's amount on a pay click, and is replaced by the new total when a premium
     * applies. startWxPay parses it as a number.
     */
    private String payAmount;
    private PremiumPriceDialog premiumDialog;
    /**
     * Bound to the looper of the thread that constructs the fragment; it delays load-more requests
     * by one second.
     */
    Handler handler = new Handler();
    /**
     * Order matters here. initViews creates the refresh layout, adapter and dialogs that
     * refreshOrders and setupListeners then use. refreshOrders only posts its first load, so the
     * request starts after this method returns.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.order_ready_pay_fragment, container, false);
        initViews();
        refreshOrders();
        setupListeners();
        return this.rootView;
    }

    /**
     * Runs on the main thread for any MessageEvent. It acts only on state code 2028, opening the
     * task screen for the stored order; this relies on orderType already set by the pay click.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        if(event.getStateCode() == 2028){
            AppUtils.LogUtils.log("wx回调了");
            openOrderDetail(orderId);
        }
    }
    @Override
    public void onDestroy() {
        // Undoes the register call made in initViews, so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    private void setupListeners() {
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshOrders();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                Log.d("test", "StateChanged = " + newState);
                // newState 0 is SCROLL_STATE_IDLE. The list counts as at its end when the last
                // visible position is the final adapter index: with getItemCount() 11,
                // lastVisiblePosition must be 10.
                if ((newState == 0) && (lastVisiblePosition + 1 == adapter.getItemCount())) {
                    Log.d("test", "loading executed");
                    // The footer is shown at once, even if a load is already running and no new
                    // one gets queued.
                    adapter.setFootVisible(true);
                    // The loading flag stops a second load while one is queued or in flight. It
                    // clears when the response arrives.
                    if(!loading){
                        loading = true;
                        // Waits one second before requesting; the stopped check lets a queued load
                        // abort instead.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(stopped){
                                    return;
                                }
                                loadOrders();
                            }
                        },1000);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy)
            {
                super.onScrolled(view, dx, dy);
                // Recorded on each scroll, so the idle check uses the position reached when
                // scrolling stopped.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Creates the views, the adapter and all three dialogs, and points every dialog button at this
     * fragment's onClick, so one switch handles them by id.
     */
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.my_swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.top_color);
        emptyText = rootView.findViewById(R.id.tv_no_friend);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrderReadyPayAdapter(getActivity(),orderList);
        recyclerView.setAdapter(adapter);
        adapter.setPayListener(this);
        adapter.setDeleteListener(this);
        adapter.setItemListener(this);
        premiumDialog = new PremiumPriceDialog(getActivity());
        premiumDialog.noText.setOnClickListener(this);
        premiumDialog.yesText.setOnClickListener(this);
        payDialog = new SelectPayDialog(getActivity());
        payDialog.balanceLayout.setOnClickListener(this);
        payDialog.alipayLayout.setOnClickListener(this);
        payDialog.cancelText.setOnClickListener(this);
        payDialog.wechatLayout.setOnClickListener(this);
        deleteDialog = new OrderDeleteDialog(getContext(),true);
        deleteDialog.contentText.setText("确定删除订单？\n删除后不可恢复");
        deleteDialog.confirmText.setText("确定");
        deleteDialog.cancelText.setText("取消");
        deleteDialog.confirmText.setOnClickListener(this);
        deleteDialog.cancelText.setOnClickListener(this);
        // The same app id string creates and registers the API object that startWxPay later sends
        // pay requests through.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The isRegistered check avoids a second register if a new view is created for the same
        // fragment; EventBus rejects a duplicate registration of one subscriber.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Requests page pageNum of the status "4" order list and appends the rows to orderList. Each
     * success with data advances pageNum, so successive calls fetch pages 1, 2, 3 and so on.
     */
    private void loadOrders() {
        HashMap<String,String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key",""));
        params.put("api_version","1.3");
        params.put("status","4");
        params.put("page",""+pageNum);
        params.put("page_size",""+pageSize);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/list", params, new StringCallback() {
            public void onSuccess(String result) {
                // Cleared before parsing, so every return path below, the empty case included,
                // allows the next load.
                loading = false;
                try {
                    // Stops the spinner, whether refreshOrders or a pull gesture started it.
                    if (refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                    JSONObject resObj = new JSONObject(result);
                    String code = resObj.optString("code");
                    String message = resObj.optString("message");
                    if (code.equals("0")) {
                        JSONObject dataObj = resObj.optJSONObject("data");
                        JSONArray listArr = dataObj.optJSONArray("list");
                        // pageCount is the number of pages, read with a default of 0. Zero means
                        // no orders at all, so the empty text replaces the list.
                        int allPage = dataObj.optJSONObject("pagination").optInt("pageCount",0);
                        if(allPage==0){
                            emptyText.setText("暂无数据");
                            emptyText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            return;
                        }
                        // Example: with pageCount 3, a load at pageNum 3 appends page 3 and moves
                        // pageNum to 4. The next scroll load still requests page 4, but takes the
                        // else branch and only shows the no-more-content footer.
                        if (pageNum <= allPage) {
                            for(int i=0;i<listArr.length();i++){
                                JSONObject itemObj = listArr.getJSONObject(i);
                                JSONObject dataObj2 = itemObj.optJSONObject("data");
                                Map<String, Object> item = new HashMap<>();
                                item.put("orderid",itemObj.optString("order_id"));
                                item.put("order_no",itemObj.optString("order_no"));
                                item.put("content",dataObj2.optString("content"));
                                item.put("cate_name",itemObj.optString("cate_name"));
                                // n_address and start_address both take the item's start_address;
                                // "ordertype" and "type" both take its type.
                                item.put("n_address",itemObj.optString("start_address"));
                                item.put("start_address",itemObj.optString("start_address"));
                                item.put("end_address",itemObj.optString("end_address"));
                                item.put("create_time",itemObj.optString("create_time"));
                                item.put("ordertype",itemObj.optString("type"));
                                item.put("receiver_mobile",dataObj2.optString("receiver_mobile"));
                                item.put("trip_status",dataObj2.optString("trip_status"));
                                item.put("amount_payable",itemObj.optString("amount_payable"));
                                item.put("payment_status",itemObj.optString("payment_status"));
                                item.put("user_mobile",itemObj.optString("user_mobile"));
                                item.put("type",itemObj.optString("type"));
                                item.put("card_id",itemObj.optString("card_id"));
                                item.put("service_qty",itemObj.optString("service_qty"));
                                // Rows of type "138" are mapped but dropped, so a page can add
                                // fewer rows than the server sent.
                                if(!itemObj.optString("type").equals("138"))
                                {
                                    orderList.add(item);
                                }
                            }
                            loadState = 1;
                            pageNum++;
                            emptyText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // Runs after pageNum++, so the screen redraws once per page rather
                            // than once per row.
                            adapter.notifyDataSetChanged();
                        }else if(pageNum > allPage) {
                            loadState = 1;
                            adapter.setFootVisible(true);
                            adapter.setFootText("没有更多内容了!");
                        }
                    } else {
                        // A nonzero code shows the server's message in place of the list when it
                        // is 91000, and is treated as end of list when it is 91001. Any other
                        // nonzero code changes nothing on screen.
                        if("91000".equals(code) ){
                            emptyText.setText(message);
                            emptyText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }else {
                            if (code.equals("91001")) {
                                loadState = 1;
                                adapter.setFootVisible(true);
                                adapter.setFootText("没有更多内容了!");
                            }
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            public void onError(String error) {
                // pageNum stays unchanged on error, so the next load asks for the same page again.
                loading = false;
                if (refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
                adapter.clearImageCache();
                // Dismisses a shared progress dialog only if one is showing, then toasts the error
                // through showError.
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                showError(error);
            }
        });
    }

    public void showError(String message)
    {
        // Skips the toast when the fragment is not attached, because getActivity() then returns
        // null.
        if ((OrderPayFragment.this.getActivity() != null))
        {
            ToastUtils.showShortToast(OrderPayFragment.this.getActivity(), message);
            return;
        }
    }
    /**
     * Opens the task screen that matches orderType. Types 135, 136 and 142 pass the stored
     * orderId, while 137 passes the parameter plus the type and page extras. Every caller in this
     * class passes the stored orderId, so both forms send the same id. It then finishes the host
     * activity, which closes this list.
     */
    public void openOrderDetail(String orderId) {
        Intent intent = new Intent();
        if(orderType.equals("135")){
            intent.setClass(getActivity(), HelpBuyOrderTaskActivity.class);
            intent.putExtra("orderid",this.orderId);
        }else if(orderType.equals("136")){
            intent.setClass(getActivity(), HelpSendOrderTaskActivity.class);
            intent.putExtra("orderid",this.orderId);
        }else if(orderType.equals("142")){
            intent.setClass(getActivity(), HelpGetOrderTaskActivity.class);
            intent.putExtra("orderid",this.orderId);
        }else if(orderType.equals("137")){
            intent.setClass(getActivity(), UserWorkOrderActivity.class);
            intent.putExtra("orderid",orderId);
            intent.putExtra("type","1");
            intent.putExtra("current_page_type","task");
        }
        startActivity(intent);
        getActivity().finish();
    }
    @Override
    public void onPayClick(int position, String orderId,String typeCode,String cardId,String payAmount) {
        this.orderId = orderId;
        this.orderType = typeCode;
        this.cardId = cardId;
        this.payAmount = payAmount;
        // Payment never starts directly: the premium check decides whether the premium dialog or
        // the method dialog opens next.
        loadPremiumPrice(orderId);
    }

    /**
     * Launches Alipay through PayUtils with the order string returned by prePay, then sets a
     * result listener on the PayUtils singleton. Status "9000" counts as paid and any other status
     * as failed. Both branches move their toast and dialog work onto the UI thread with
     * runOnUiThread.
     */
    public void startAlipay(String payInfo){
        PayUtils.pay2(getActivity(), payInfo);
        PayUtils.getInstance().setListener(new ResultCallback() {
            public void onResult(String resultStatus) {
                if ("9000".equals(resultStatus)) {
                    OrderPayFragment.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(OrderPayFragment.this.getActivity(), "支付成功!");
                            // Inside the anonymous listener, orderId refers to the fragment's
                            // stored field.
                            openOrderDetail(orderId);
                        }
                    });
                } else {
                    OrderPayFragment.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Buffer_CircleDialog.dismissProgress();
                            ToastUtils.showLongToast(OrderPayFragment.this.getActivity(), "支付失败!");
                        }
                    });
                }
            }
        });
    }

    /**
     * Resets to page 1 and empties the rows before requesting, so a refresh replaces the list
     * rather than appending to it. Notifying at once clears the old rows while the reply is
     * pending.
     */
    public void refreshOrders()
    {
        this.pageNum = 1;
        this.orderList.clear();
        if (this.adapter != null)
        {
            this.adapter.notifyDataSetChanged();
        }
        // Posted to the view's message queue, so the spinner and the request start after the
        // current call returns, not inside onCreateView.
        this.refreshLayout.post(new Runnable()
        {
            public void run()
            {
                refreshLayout.setRefreshing(true);
                loadOrders();
            }
        });
    }

    /**
     * Parses the server's prepay fields into a PayReq and sends it through wxApi. A missing field
     * throws JSONException, which is caught and logged, so nothing is sent.
     */
    public void startWxPay(String data){
        try
        {
            if (Buffer_CircleDialog.isProgressShowing()) {
                Buffer_CircleDialog.dismissProgress();
            }
            JSONObject jsonObject = new JSONObject(data);
            String appid = jsonObject.getString("appid");
            String noncestr = jsonObject.getString("noncestr");
            String pg = jsonObject.getString("package");
            String partnerid = jsonObject.getString("partnerid");
            String prepayid = jsonObject.getString("prepayid");
            String timestamp = jsonObject.getString("timestamp");
            String sign = jsonObject.getString("sign");
            // Checks payAmount in cents before paying. "25.50" gives 2550 and proceeds, while "0"
            // or "0.004" rounds to 0 and shows the amount-error toast instead.
            int amount = (int)(roundToCents(Double.parseDouble(payAmount))*100);
            if(amount > 0){
                App.startCount = 3;
                payReq = new PayReq();
                payReq.appId = appid;
                payReq.partnerId = partnerid;
                payReq.prepayId = prepayid;
                payReq.packageValue = pg;
                payReq.nonceStr = noncestr;
                payReq.timeStamp = timestamp;
                List<BasicNameValuePair> signParams = new LinkedList<BasicNameValuePair>();
                signParams.add(new BasicNameValuePair("appid", payReq.appId));
                signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                signParams.add(new BasicNameValuePair("package", payReq.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                // The server's sign is used unchanged.
                payReq.sign = sign;
                wxApi.sendReq(payReq);
            }else{
                ToastUtils.showShortToast(getActivity(),"金额错误,请返回重试!");
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Maps orderType to its errand endpoint's user-delete path and posts the stored id as
     * order_no. On code 0 it reloads the list from page 1; otherwise it toasts the server message.
     */
    private void deleteOrder(String orderNo){
        HashMap<String,String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key","0"));
        params.put("api_version","1.3");
        params.put("order_no",orderNo);
        String url = "";
        if(orderType.equals("135")){
            url = "errand-buy/user-delete";
        }else if(orderType.equals("136")){
            url = "errand-send/user-delete";
        }else if(orderType.equals("142")){
            url = "errand-take/user-delete";
        }else if(orderType.equals("137")){
            url = "errand-do/user-delete";
        }
        ApiRequest.postWithRetry(ApiConfig.apiV1 + url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    String code = response.optString("code");
                    String message = response.optString("message");
                    if(code.equals("0")){
                        ToastUtils.showShortToast(getContext(),"删除订单成功");
                        refreshOrders();
                    }else{
                        ToastUtils.showShortToast(getContext(),message);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(getContext(),error);
            }
        });

    }

    @Override
    public void onDeleteClick(int position,String orderId,String typeCode) {
        this.orderId = orderId;
        this.orderType = typeCode;
        // Only stores the order and opens the confirm dialog; the delete itself happens when the
        // confirm button reaches onClick.
        deleteDialog.showDialog();
    }

    /**
     * Asks the type's pre-payment20 endpoint to prepare a payment. onClick passes payment_id 1 for
     * tv_ye, 3 for tv_zfb and 4 for tv_wx. On code 0, 1 opens the order screen directly, 3 passes
     * the data to startAlipay and 4 passes it to startWxPay. A nonzero code toasts the server
     * message.
     */
    public void prePay(String orderNo,String cardId,String paymentId,String typeCode){

        HashMap<String,String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key","0"));
        params.put("api_version","1.0");
        params.put("order_no",orderNo);
        params.put("card_id",cardId);
        params.put("payment_id",paymentId);
        String url = "";
        if(typeCode.equals("135")){
            url = "errand-buy/pre-payment20";
        }else if(typeCode.equals("136")){
            url = "errand-send/pre-payment20";
        }else if(typeCode.equals("142")){
            url = "errand-take/pre-payment20";
        }else if(typeCode.equals("137")){
            url = "errand-do/pre-payment20";
        }
        ApiRequest.postWithRetry(ApiConfig.apiV1 + url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    String code = response.optString("code");
                    String message = response.optString("message");
                    if(response.optString("code").equals("0")){
                        if(paymentId.equals("1")){
                            openOrderDetail(orderNo);
                        }else if(paymentId.equals("3")){
                            startAlipay(response.optString("data"));
                        }else if(paymentId.equals("4")){
                            startWxPay(response.optString("data"));
                        }
                    }else{
                        ToastUtils.showShortToast(getActivity(),message);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                showError(error);
            }
        });
    }
    /**
     * Rounds to two decimals with DecimalFormat's default HALF_EVEN. For example, 0.125 gives 0.12
     * and 0.375 gives 0.38. The format always uses a dot separator so Double.valueOf can parse
     * it.
     */
    public static double roundToCents(double value) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String formatted = df.format(value);
        return Double.valueOf(formatted);
    }

    /**
     * Every dialog button lands here and is chosen by view id. The delete and payment branches
     * read orderId, cardId and orderType as stored by the last pay or delete click.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_confirm_del:
                deleteDialog.dismissDialog();
                deleteOrder(orderId);
                break;
            case R.id.tv_order_cancel_del:
                deleteDialog.dismissDialog();
                break;
            case R.id.premium_btn_no:
                premiumDialog.dismiss();
                // Declining the premium closes its dialog, posts event 2019 on EventBus and opens
                // no payment dialog.
                EventBus.getDefault().post(new MessageEvent(2019));
                break;
            case R.id.premium_btn_yes:
                premiumDialog.dismiss();
                // Accepting opens the method dialog; payAmount already holds the new total set by
                // loadPremiumPrice.
                payDialog.show();
                break;
            case R.id.tv_ye:
                payDialog.dismiss();
                prePay(orderId,cardId,"1",orderType);
                break;
            case R.id.tv_zfb:
                payDialog.dismiss();
                prePay(orderId,cardId,"3",orderType);
                break;
            case R.id.tv_wx:
                payDialog.dismiss();
                prePay(orderId,cardId,"4",orderType);
                break;
            case R.id.tv_cancel:
                payDialog.dismiss();
                break;
        }
    }

    /**
     * Code 0 means no premium applies and opens the method dialog directly. Code 64019 fills the
     * premium dialog from data and replaces payAmount with amount_payable_newsum. Any other code
     * opens no dialog, so the flow stops there.
     */
    public void loadPremiumPrice(String orderNo){
        HashMap<String,String> params = new HashMap<>();
        params.put("access_token",AppUtils.PrefsHelper.getString("key","0"));
        params.put("order_no",orderNo);
        // The errand-send endpoint is used for every order type.
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/set-order-premium", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    String code = response.optString("code");
                    String message = response.optString("message");
                    JSONObject dataObj = response.optJSONObject("data");
                    if(code.equals("0")){
                        payDialog.show();
                    }else if(code.equals("64019")){
                        premiumDialog.show();
                        premiumDialog.orderPriceText.setText("¥"+dataObj.optString("amount_payable_oldsum"));
                        premiumDialog.premiumPriceText.setText("¥"+dataObj.optString("difference_price"));
                        premiumDialog.needPayPriceText.setText("¥"+dataObj.optString("amount_payable_newsum"));
                        premiumDialog.weatherText.setText(dataObj.optString("premium_typeid_text"));
                        payAmount = dataObj.optString("amount_payable_newsum");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Opens the pre-pay screen that matches typeCode, passing the order id and card id. Type 137
     * also adds the same type and page extras as openOrderDetail. Afterwards it finishes the host
     * activity.
     */
    @Override
    public void onItemClick(int position,String orderId, String cardId, String typeCode) {
        Intent intent = new Intent();
        if(typeCode.equals("135")){
            intent.setClass(getActivity(),HelpBuyOrderPrePayActivity.class);
            intent.putExtra("orderid",orderId);
            intent.putExtra("card_id",cardId);
        }else if(typeCode.equals("136")){
            intent.setClass(getActivity(),HelpSendOrderPrePayActivity.class);
            intent.putExtra("orderid",orderId);
            intent.putExtra("card_id",cardId);
        }else if(typeCode.equals("142")){
            intent.setClass(getActivity(),HelpGetOrderPrePayActivity.class);
            intent.putExtra("orderid",orderId);
            intent.putExtra("card_id",cardId);
        }else if(typeCode.equals("137")){
            intent.setClass(getActivity(),HelpWorkOrderPrePayActivity.class);
            intent.putExtra("orderid",orderId);
            intent.putExtra("card_id",cardId);
            intent.putExtra("type","1");
            intent.putExtra("current_page_type","task");
        }
        startActivity(intent);
        getActivity().finish();
    }
}
