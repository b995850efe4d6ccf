/*
 * Drives an errand task screen through an ErrandOrderView2: loading the task, cancelling,
 * confirming, answering a cancel request, and paying a fee by password, fee id or card. Each
 * action posts a form with the stored access token and an api_version to an endpoint under
 * ApiConfig.apiV1. It then reads a JSON envelope whose "code" of "0" means success and whose
 * "message" is shown on failure. Failed task, cancel and confirm calls are also sent to
 * DeviceUtils.uploadErrorLog with the URL, the parameters and the raw body. Password validation
 * goes through the ApiService model instead, and on success it calls payOrderFee with payment id
 * "1", so the two requests always run in that order.
 */
package app.presenter;

import android.content.Context;

import com.dalvera.user.bean.RootResult;
import com.dalvera.user.mvp.model.imple.ErrandModelImpl;
import com.dalvera.user.mvp.view.ErrandOrderView2;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;

import app.callback.GenericCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.config.ApiUrls;
import app.errand.model.ApiService;
import app.http.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrandOrderPresenter2 {

    private ErrandOrderView2 view;
    /**
     * Created in the constructor and used only by validatePayPassword. Every other call goes
     * through ApiRequest directly.
     */
    private ApiService model;

    public ErrandOrderPresenter2(ErrandOrderView2 view) {
        this.view = view;
        this.model = new ErrandModelImpl();
    }


    /**
     * Reads the task view of an order with api_version 1.4 and passes the data object, which can
     * be null, to showTask.
     */
    public void loadTaskDetail(final String orderNo) {
        Map<String,String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no",orderNo);
        params.put("api_version","1.4");
        // Kept final so the callback can put the same URL in the error log.
        final String url = ApiConfig.apiV1 + "errand-buy/user-task";
        ApiRequest.submit(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    JSONObject data=object.optJSONObject("data");
                    String code=object.optString("code");
                    String message=object.optString("message");
                    if (code.equals("0")){
                        view.showTask(data);
                    }else {
                        // A non-zero code logs the request and the raw reply before the message is
                        // shown. Parse and network failures skip this log.
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        view.showError(message);
                    }
                } catch (JSONException e) {
                    view.showError("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                view.showError(error);
            }
        });
    }

    /**
     * Asks the server to cancel the order. On success, onCancelSuccess receives the server's
     * message rather than the data object.
     */
    public void cancelOrder(String orderNo) {
        Map<String,String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no",orderNo);
        params.put("api_version","1.0");
        final String url = ApiConfig.apiV1 + "errand-buy/user-cancel";
        ApiRequest.submit(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    JSONObject data=object.optJSONObject("data");
                    String code=object.optString("code");
                    String message=object.optString("message");
                    if (code.equals("0")){
                        view.onCancelSuccess(message);
                    }else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        view.showError(message);
                    }
                } catch (JSONException e) {
                    view.showError("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                view.showError(error);
            }
        });
    }

    /**
     * Confirms the order with the same request and reply handling as cancelOrder, ending in
     * onConfirmSuccess.
     */
    public void confirmOrder(String orderNo) {
        Map<String,String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no",orderNo);
        params.put("api_version","1.0");
        final String url = ApiConfig.apiV1 + "errand-buy/user-confirm";
        ApiRequest.submit(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    JSONObject data=object.optJSONObject("data");
                    String code=object.optString("code");
                    String message=object.optString("message");
                    if (code.equals("0")){
                        view.onConfirmSuccess(message);
                    }else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        view.showError(message);
                    }
                } catch (JSONException e) {
                    view.showError("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                view.showError(error);
            }
        });
    }

    /**
     * Sends the user's answer to a cancel flow, passing agreed on exactly as given. Unlike the
     * three calls above, a failed reply here is not sent to the error log.
     */
    public void replyCancelFlow(String orderNo,String agreed){
        Map<String,String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version","1.0");
        params.put("order_no",orderNo);
        params.put("agreed",agreed);
        ApiRequest.submit(ApiConfig.apiV1 + "errand-buy/user-cancel-flow", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    JSONObject data=object.optJSONObject("data");
                    String code=object.optString("code");
                    String message=object.optString("message");
                    if (code.equals("0")){
                        view.onCancelFlowSuccess(message);
                    }else {
                        view.showError(message);
                    }
                } catch (JSONException e) {
                    view.showError("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                view.showError(error);
            }
        });
    }


    /**
     * 支付订单费用
     */
    public void payOrderFee(final String orderNo,String feeId,String cardCode,final String paymentId){
        // Posts the same fee-payment form as the detail presenter and reports through this view's
        // onPaySuccess, startAliPay, startWxPay or showPayError.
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
                        // On code "0" the branch depends on paymentId. "1" reports the order as
                        // paid right away, "3" and "4" pass the string at data.data to the view,
                        // and any other id produces no callback.
                        if (paymentId.equals("1")){
                            view.onPaySuccess(orderNo);
                        }else if (paymentId.equals("3")){//支付宝支付
                            view.startAliPay(data.optString("data"));
                        }else if (paymentId.equals("4")){//微信支付
                            view.startWxPay(data.optString("data"));
                        }
                    }else {
                        view.showPayError(object.optString("message"));
                    }

                } catch (JSONException e) {
                    view.showPayError("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                view.showPayError(error);
            }
        });
    }

    /**
     * Checks the pay password by sending a fastjson body with the token and password under the
     * method name "validate.paypasswd" to ApiUrls.serviceUrl. The order number, fee id and card
     * code are held only for the follow-up payment.
     */
    public void validatePayPassword(final Context context, String password, final String orderNo, final String feeId, final String cardCode){
        String token = AppUtils.PrefsHelper.getString("key", "");
        com.alibaba.fastjson.JSONObject requestData = new com.alibaba.fastjson.JSONObject();
        requestData.put("key", token);
        requestData.put("paypasswd",password);
        model.uploadJson(requestData,"validate.paypasswd",ApiUrls.serviceUrl,new GenericCallback<RootResult>() {
            @Override
            public void onError(String error) {
                view.showPayPasswordError(error);
            }

            @Override
            public void onSuccess(RootResult data, String message) {
                AppUtils.LogUtils.log("密码验证------------>" + data.stateinfo);
                // Statecode "200" calls payOrderFee with id "1", so a correct password pays the
                // fee in a second request. "14000" shows stateinfo and asks the view to offer a
                // retry. "20000" is passed to showPayPasswordError as that literal, so the view
                // can tell it apart. Any other statecode shows stateinfo.
                if ("200".equals(data.statecode)) {
                    payOrderFee(orderNo,feeId,cardCode,"1");
                } else if ("14000".equals(data.statecode)) {
                    view.showError(data.stateinfo);
                    view.showPasswordRetry("1");
                } else if ("20000".equals(data.statecode)) {
                    view.showPayPasswordError("20000");
                } else {
                    view.showPayPasswordError(data.stateinfo);
                }
            }
        });
    }

    /**
     * Pre-pays the order with a card through pre-payment20. Unlike payOrderFee, the string for ids
     * "3" and "4" is read from the top-level "data" field, not from inside a data object.
     */
    public void payWithCard(String orderNo, String cardId, final String paymentId) {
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
                        if (paymentId.equals("1")){
                            view.onPaySuccess(orderNo);
                        }else if (paymentId.equals("3")){//支付宝支付
                            view.startAliPay(object.optString("data"));
                        }else if (paymentId.equals("4")){//微信支付
                            view.startWxPay(object.optString("data"));
                        }
                    }else {
                        // A non-zero code shows the server message through the same showPayError
                        // path used for parse and transport failures.
                        view.showPayError(object.optString("message"));
                    }

                } catch (JSONException e) {
                    view.showPayError("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                view.showPayError(error);
            }
        });
    }
}
