/*
 * Sends the pre-payment request for a help-get order and then continues by payment method. On code
 * "0", payment id "1" opens the order task, while ids "3" and "4" hand the reply's "data" text to
 * the activity's matching pay launcher. Code "60003" sends the user to the order index, and other
 * codes show the server message. The presenter talks to the concrete HelpGetActivity directly.
 */
package app.presenter;

import com.dalvera.user.activity.dispatchOrder.HelpGetActivity;
import com.dalvera.user.utils.AppUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.init.ApiClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpGetPaymentPresenter {
    private HelpGetActivity activity;

    public HelpGetPaymentPresenter(HelpGetActivity activity) {
        this.activity = activity;
        ApiClient.getModel();
    }

    /**
     * 订单预支付,成功后按支付方式继续
     *
     * @param orderNo   订单号
     * @param cardId    卡券 id
     * @param paymentId 支付方式 id
     */
    public void prePayOrder(final String orderNo, String cardId, final String paymentId) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderNo);
        params.put("card_id", cardId);
        params.put("payment_id", paymentId);

        String url = ApiConfig.apiV1 + "errand-take/pre-payment20";

        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    String code = responseObject.optString("code");

                    if (code.equals("0")) {

                        // Any other payment id with a success code falls through every branch, so
                        // nothing happens on screen.
                        if (paymentId.equals("1")) {
                            activity.openOrderTask(orderNo);
                        } else if (paymentId.equals("3")) {
                            // optString("data") yields the field as text; if "data" is a JSON
                            // object, its serialised JSON is passed on.
                            activity.startAlipay(responseObject.optString("data"));
                        } else if (paymentId.equals("4")) {
                            activity.startWeChatPay(responseObject.optString("data"));
                        }
                    } else if (responseObject.optString("code").equals("60003")) {
                        activity.jumpToOrderIndex();
                    } else {
                        activity.showError(responseObject.optString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.showError("数据解析错误,请返回重试!");
                }
            }

            @Override
            public void onError(String error) {
                activity.showError(error);
            }
        });
    }
}
