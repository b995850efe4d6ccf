/*
 * Requests pre-payment for an existing errand order from one endpoint; the three methods differ
 * only in payment_id (4, 1 or 3) and in how a success is handed on. Each call sends the token,
 * order number and card id, and closes the shared progress dialog as soon as any reply or error
 * arrives. It then checks status "200" and code "0": on success the data string goes to
 * startWechatPay or payByAlipay, or the order detail is opened when payment_id is 1. Other codes
 * show the server message, except 60003 with payment_id 1, which opens the waiting-payment list.
 */
package app.presenter;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.init.ApiClient;

import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.mvp.view.OrderView3;
import com.dalvera.user.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pre-payment presenter for errand orders.
 */
public class PayHelper {

    private OrderView3 view;

    public PayHelper(OrderView3 view) {
        this.view = view;
        ApiClient.getModel();
    }

    /**
     * Prepay with payment_id = 4.
     */
    public void prepayByMethodFour(String orderNo, String cardId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderNo);
        params.put("card_id", cardId);
        // payment_id is sent as a string, e.g. "4".
        params.put("payment_id", String.valueOf(4));

        String url = ApiConfig.apiV1 + "errand-do/pre-payment20";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Dismissed before parsing, so the dialog also closes when the reply is
                    // malformed.
                    Buffer_CircleDialog.dismissProgress();
                    JSONObject json = new JSONObject(result);
                    // A reply whose status is not "200" ends with no view call, even though the
                    // progress dialog is already closed.
                    if (json.optString("status").equals("200")) {
                        String code = json.optString("code");
                        if (code.equals("0")) {
                            // The data value is handed over as a raw string, without being parsed
                            // here.
                            view.startWechatPay(json.optString("data"));
                        } else {
                            view.onLoadError(json.optString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                // On transport failure the error text is shown through the same onLoadError used
                // for server messages.
                Buffer_CircleDialog.dismissProgress();
                view.onLoadError(message);
            }
        });
    }

    /**
     * Prepay with payment_id = 1.
     */
    public void prepayWithBalance(String orderNo, String cardId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderNo);
        params.put("card_id", cardId);
        // Same request as the other methods except for payment_id "1".
        params.put("payment_id", String.valueOf(1));

        String url = ApiConfig.apiV1 + "errand-do/pre-payment20";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onError(String message) {
                Buffer_CircleDialog.dismissProgress();
                view.onLoadError(message);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Buffer_CircleDialog.dismissProgress();
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    if (status.equals("200")) {
                        String code = json.optString("code");
                        if (code.equals("0")) {
                            // orderNo comes from the method argument, so the detail opened is
                            // always the order that was prepaid.
                            view.openOrderDetail(orderNo);
                        } else if (code.equals("60003")) {
                            view.showWaitPayOrders();
                        } else {
                            view.onLoadError(json.optString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Prepay with payment_id = 3.
     */
    public void prepayWithThirdParty(String orderNo, String cardId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderNo);
        params.put("card_id", cardId);
        params.put("payment_id", String.valueOf(3));

        String url = ApiConfig.apiV1 + "errand-do/pre-payment20";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Buffer_CircleDialog.dismissProgress();
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    if (status.equals("200")) {
                        String code = json.optString("code");
                        if (code.equals("0")) {
                            // As with payment_id 4, the data string goes to the view unparsed,
                            // here to payByAlipay.
                            view.payByAlipay(json.optString("data"));
                        } else {
                            view.onLoadError(json.optString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                // Transport failures close the dialog and show the error text, as in the other two
                // methods.
                Buffer_CircleDialog.dismissProgress();
                view.onLoadError(message);
            }
        });
    }
}
