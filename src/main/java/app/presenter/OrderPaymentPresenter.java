/*
 * Queries order status and detail and starts order payments, each as one request whose JSON reply
 * is routed to a GalraNixOrderView. Every method fills a HashMap with the stored access token
 * (empty when unset), api_version 1.0 and order_no. It then sends the map through a different
 * ApiService call: fetchTask for the queries, refund for payOrder and pay for payByCard. Each
 * callback parses code and message; code "0" passes data onward, while other codes and transport
 * errors go to showError. The methods share no state besides the view and the service, so they may
 * be called in any order.
 */
package app.presenter;

import android.util.Log;

import com.dalvera.user.mvp.view.GalraNixOrderView;
import com.dalvera.user.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.StringCallback;
import app.config.ApiUrls;
import app.errand.model.ApiService;
import app.init.ApiClient;

@Deprecated
public class OrderPaymentPresenter {

    private ApiService httpService;
    private GalraNixOrderView view;

    public OrderPaymentPresenter(GalraNixOrderView view) {

        this.view = view;
        httpService = ApiClient.getModel();

    }

    /**
     * @param orderId 获取订单id
     */

    public void queryOrderStatus(String orderId) {


        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("api_version", "1.0");
        // order_no carries the orderId argument here and in each later method.
        map.put("order_no", orderId);


        httpService.fetchTask(ApiUrls.orderStatusUrl, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    String code = object.optString("code");
                    String message = object.optString("message");


                    if (code.equals("0")) {

                        // optString returns "" when "data" is absent, so absence is tested with
                        // isNull and then shows the message.
                        String data = object.optString("data");
                        if (!object.isNull("data")) {
                            // The data value is passed as a string, so an object in the reply
                            // arrives as its JSON text.
                            view.showOrderData(data);
                        } else {
                            view.showError(message);
                        }


                    } else {
                        view.showError(message);
                    }

                } catch (JSONException e) {
                    // On a parse failure the view is told through showError; the stack trace is
                    // also printed.
                    e.printStackTrace();
                    view.showError("数据解析错误,请返回重试!");
                }
            }

            @Override
            public void onError(String t) {

                view.showError(t);
            }
        });


    }

    /**
     * @param orderId 订单id
     */
    public void queryOrderDetail(String orderId) {


        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("api_version", "1.0");
        map.put("order_no", orderId);


        // This uses the same request and routing as queryOrderStatus, and only the URL differs;
        // showOrderData receives both kinds of result, so the view cannot tell them apart by
        // method.
        httpService.fetchTask(ApiUrls.orderDetailUrl, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    String code = object.optString("code");

                    String message = object.optString("message");

                    if (code.equals("0")) {

                        String data = object.optString("data");
                        if (!object.isNull("data")) {
                            view.showOrderData(data);
                        } else {
                            view.showError(message);
                        }


                    } else {
                        view.showError(message);
                    }

                } catch (JSONException e) {
                    // Here a parse failure only prints the stack trace; the view gets no call,
                    // unlike in queryOrderStatus.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String t) {

                view.showError(t);
            }
        });


    }

    /**
     * @param orderId   订单id
     * @param cardId    卡券Id
     * @param paymentId 支付类型
     */

    public void payOrder(String orderId, String cardId, String paymentId) {


        HashMap<String, Object> map = new HashMap<>();

        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("api_version", "1.0");
        map.put("order_no", orderId);
        map.put("card_id", cardId);
        // payment_id selects both the server-side method and which view method the success branch
        // calls.
        map.put("payment_id", paymentId);

        // The request goes through httpService.refund; orderId and paymentId are read inside the
        // callback, which Java allows since they are never reassigned.
        httpService.refund(ApiUrls.payOrderUrl, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {

                        // Routing by paymentId: "1" calls showPaid with the order id and ignores
                        // data, "3" gives data to showPayPending, and "4" gives it to showPayCode;
                        // any other id with code 0 calls nothing.
                        if (paymentId.equals("1")) {

                            view.showPaid(orderId);

                        } else if (paymentId.equals("3")) {

                            view.showPayPending(object.optString("data"));

                        } else if (paymentId.equals("4")) {

                            view.showPayCode(object.optString("data"));

                        }


                    } else {
                        view.showError(message);
                    }

                } catch (JSONException e) {
                    // A parse failure in the payment reply is only printed; no view method runs.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String t) {

                view.showError(t);
            }
        });


    }

    /**
     * @param orderId 订单Id
     * @param cardId  卡券ID
     */

    public void payByCard(String orderId, String cardId) {


        HashMap<String, Object> map = new HashMap<>();

        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("api_version", "1.0");
        map.put("order_no", orderId);
        map.put("card_id", cardId);

        // payByCard sends only order_no and card_id, with no payment_id, through httpService.pay.
        httpService.pay(ApiUrls.payByCardUrl, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    String code = object.optString("code");

                    String message = object.optString("message");
                    if (code.equals("0")) {


                        // Unlike the queries, data is not checked with isNull, so a missing data
                        // field reaches showCardPayResult as an empty string.
                        String data = object.optString("data");
                        view.showCardPayResult(data);


                    } else {
                        view.showError(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String t) {

                view.showError(t);
            }
        });


    }


    public void fetchOrderStatus(String orderNo) {


        HashMap<String, Object> map = new HashMap<>();

        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("api_version", "1.0");
        map.put("order_no", orderNo);

        httpService.fetchTask(ApiUrls.fetchOrderStatusUrl, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                // The raw reply is logged at info level before parsing.
                Log.i("企业", "onResult: " + result);
                try {
                    JSONObject object = new JSONObject(result);

                    String code = object.optString("code");
                    String message = object.optString("message");


                    if (code.equals("0")) {

                        String data = object.optString("data");
                        // A present data value goes to showOrderStatus rather than showOrderData,
                        // which is what separates this from queryOrderStatus on the view side.
                        if (!object.isNull("data")) {
                            view.showOrderStatus(data);
                        } else {
                            view.showError(message);
                        }


                    } else {
                        view.showError(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String t) {
                // Transport errors surface through showError with the text given by the service.
                view.showError(t);
            }
        });


    }


}
