/*
 * Loads an errand order's detail and pays a fee on it for a HelpBuyOrderView. Each call posts a
 * form to a path under ApiConfig.apiV1 through ApiRequest.submit and reads the JSON reply. Both
 * replies share one envelope: a string "code" where "0" means success, a "message" used on
 * failure, and a "data" object. Results reach the view only through these callbacks, and the
 * presenter keeps no state besides the view reference. A JSON parse failure is reported to the
 * view as a fixed error text instead of being thrown.
 */
package app.presenter;

import com.dalvera.user.mvp.model.imple.ErrandModelImpl;
import com.dalvera.user.mvp.view.HelpBuyOrderView;
import com.dalvera.user.utils.AppUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrandDetailPresenter2 {
    /**
     * Every reply, success or failure, comes back to this view from inside the request callbacks.
     */
    private HelpBuyOrderView view;

    public ErrandDetailPresenter2(HelpBuyOrderView view) {
        this.view = view;
        new ErrandModelImpl();
    }


    /**
     * 加载跑腿订单详情
     */
    public void loadOrderDetail(final String orderNo) {
        // The token is read from stored preferences under "key" and falls back to "0" when none is
        // saved. This detail endpoint is asked for api_version 1.4, while the payment call below
        // uses 1.0.
        Map<String,String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no",orderNo);
        params.put("api_version","1.4");
        ApiRequest.submit(ApiConfig.apiV1 + "errand-buy/user-detail", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    JSONObject data=object.optJSONObject("data");
                    String code=object.optString("code");
                    String message=object.optString("message");
                    // Only code "0" counts as success. optJSONObject gives null when "data" is
                    // missing, so onOrderLoaded can receive null.
                    if (code.equals("0")){
                        view.onOrderLoaded(data);
                    }else {
                        view.onRequestFailed(message);
                    }
                } catch (JSONException e) {
                    // An unparsable body becomes this fixed message, so the view handles it the
                    // same way as a server-side failure.
                    view.onRequestFailed("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                // A transport failure passes the callback's error text straight to the view.
                view.onRequestFailed(error);
            }
        });
    }


    /**
     * 支付订单费用
     */
    public void payOrderFee(final String orderNo,String feeId, final String paymentId){
        // paymentId is final because the callback reads it after the reply arrives to choose how
        // to hand over the result.
        Map<String,String> params=new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version","1.0");
        params.put("order_no",orderNo);
        params.put("fee_id",feeId);
        params.put("payment_id",paymentId);
        ApiRequest.submit(ApiConfig.apiV1 + "errand-buy/order-fee-payment", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    String code=object.optString("code");
                    if (code.equals("0")){
                        JSONObject data=object.optJSONObject("data");
                        // With code "0", payment id "1" is treated as finished and only the order
                        // number goes back. Ids "3" and "4" forward the string found at data.data.
                        // Any other id gets no view callback.
                        if (paymentId.equals("1")){
                            view.onPaySuccess(orderNo);
                        }else if (paymentId.equals("3")){//支付宝支付
                            view.onAlipayResult(data.optString("data"));
                        }else if (paymentId.equals("4")){//微信支付
                            view.onWxPayParams(data.optString("data"));
                        }
                    }else {
                        view.onPayError(object.optString("message"));
                    }

                } catch (JSONException e) {
                    view.onPayError("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                view.onPayError(error);
            }
        });
    }
}
