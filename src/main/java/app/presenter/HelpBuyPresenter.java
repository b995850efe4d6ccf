/*
 * Pre-pays an errand-buy order with a chosen card for HelpBuyActivity and routes the reply back to
 * that activity. The request posts the stored token, order number, card id and payment id to
 * errand-buy/pre-payment20. Code "0" then branches on the payment id, and code "60003" sends the
 * user to the orders waiting for payment. Every other outcome, including transport and parse
 * errors, ends in onTokenError.
 */
package app.presenter;

import com.dalvera.user.activity.dispatchOrder.HelpBuyActivity;
import com.dalvera.user.utils.AppUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.init.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpBuyPresenter {
    /**
     * All results are delivered by calling methods on this activity directly; there is no separate
     * view interface.
     */
    private HelpBuyActivity activity;

    public HelpBuyPresenter(HelpBuyActivity activity) {
        this.activity = activity;
        ApiClient.getModel();
    }

    /**
     * 用卡预支付订单
     */
    public void payWithCard(String orderNo, String cardId , final String paymentId) {
        Map<String,String> params=new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version","1.0");
        params.put("order_no",orderNo);
        params.put("card_id",cardId);
        params.put("payment_id",paymentId);
        ApiRequest.submit(ApiConfig.apiV1 + "errand-buy/pre-payment20", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    String code=object.optString("code");
                    if (code.equals("0")){
                        // Payment id "1" opens the order task at once. Ids "3" and "4" pass the
                        // top-level "data" string to the matching pay call, and other ids produce
                        // no callback.
                        if (paymentId.equals("1")){
                            activity.openOrderTask(orderNo);
                        }else if (paymentId.equals("3")){//支付宝支付
                            activity.startAliPay(object.optString("data"));
                        }else if (paymentId.equals("4")){//微信支付
                            activity.startWxPay(object.optString("data"));
                        }
                    }else if (object.optString("code").equals("60003")){
                        activity.goToWaitPayOrders();
                    }else {
                        activity.onTokenError(object.optString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures are reported through onTokenError, the same route as server
                    // and network errors.
                    activity.onTokenError("数据解析错误,请返回重试!");
                }
            }

            @Override
            public void onError(String error) {
                activity.onTokenError(error);
            }
        });
    }
}
