/*
 * Drives one truck order from the user side: loading its detail, cancelling, answering a cancel
 * flow, adding an errand fee and confirming. Each method builds a map with the stored access token
 * ("0" when unset), order_no and an api_version, posts it to an apiV1 path, and parses code and
 * message from the JSON reply. On a non-zero code it first sends the URL, the request map and the
 * raw reply to DeviceUtils.uploadErrorLog, then shows the message. Transport errors go straight to
 * showError. The detail load uses ApiRequest.postWithRetry, and the rest use assorted ApiService
 * calls.
 */
package app.presenter;

import com.dalvera.user.mvp.view.TruckOrderView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.errand.model.ApiService;
import app.http.ApiRequest;
import app.init.ApiClient;

public class TruckOrderPresenter {

    private ApiService httpService;
    private TruckOrderView view;

    public TruckOrderPresenter(TruckOrderView view) {

        this.view = view;
        httpService = ApiClient.getModel();

    }

//加载订单数据

    public void loadOrderDetail(String orderNo) {

        // The map is read inside the callback when logging errors; Java allows this because it is
        // never reassigned.
        Map<String, Object> map = new HashMap<>();

        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("order_no", orderNo);
        map.put("api_version", "1.0");
        final String url = ApiConfig.apiV1 + "truck/user-detail";

        ApiRequest.postWithRetry(url, map, new StringCallback() {

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject object = new JSONObject(result);
                    // data is read before the code check and may be null; with code "0" it is
                    // passed to showOrderDetail as is.
                    JSONObject data = object.optJSONObject("data");
                    String code = object.optString("code");
                    String message = object.optString("message");

                    if (code.equals("0")) {

                        view.showOrderDetail(data);

                    } else {
                        // The error report holds the URL, the request map as text and the unparsed
                        // reply, so the failure can be matched to its request.
                        DeviceUtils.uploadErrorLog(url, map.toString(), result);

                        view.showError(message);

                    }
                } catch (JSONException e) {

                    view.showError("数据解析错误,请返回重试!");

                    e.printStackTrace();
                }


            }

            @Override
            public void onError(String t) {

                // A transport failure skips uploadErrorLog; only server-reported failures are
                // logged.
                view.showError(t);
            }


        });

    }

//    取消订单确认

    public void cancelOrder(String orderNo) {

        final String url = ApiConfig.apiV1 + "truck/user-cancel";
        final HashMap<String, Object> map = new HashMap<>();

        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));

        map.put("order_no", orderNo);

        // This request alone sends api_version 1.1; the others send 1.0.
        map.put("api_version", "1.1");

        httpService.rate(url, map, new StringCallback() {

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject object = new JSONObject(result);

                    JSONObject data = object.optJSONObject("data");

                    String code = object.optString("code");
                    String message = object.optString("message");

                    // On success the text shown comes from data.message, not the top-level
                    // message.
                    if (code.equals("0")) {

                        view.showCancelSuccess(data.getString("message"));

                    } else {
                        DeviceUtils.uploadErrorLog(url, map.toString(), result);

                        // Failure text prefers data.message when data is an object and falls back
                        // to the top-level message; a data object without a message string makes
                        // getString throw, which ends in the parse-error text.
                        view.showError(data != null ? data.getString("message") : message);

                    }
                } catch (JSONException e) {

                    view.showError("数据解析错误,请返回重试!");

                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String t) {


                view.showError(t);

            }
        });

    }

    //    取消订单

    public void cancelFlow(String orderNo, String agreed) {
        final String url = ApiConfig.apiV1 + "truck/user-cancel-flow";
        final HashMap<String, Object> map = new HashMap<>();

        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));

        map.put("api_version", "1.0");
        map.put("order_no", orderNo);
        // agreed is passed through unchanged; the server reply, not this value, decides which view
        // method runs.
        map.put("agreed", agreed);

        httpService.cancelOrder(url, map, new StringCallback() {

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject object = new JSONObject(result);

                    JSONObject data = object.optJSONObject("data");

                    String code = object.optString("code");
                    String message = object.optString("message");

                    if (code.equals("0")) {

                        // The top-level message is shown; the parsed data object is not used.
                        view.showCancelFlowSuccess(message);

                    } else {
                        DeviceUtils.uploadErrorLog(url, map.toString(), result);

                        view.showError(message);

                    }
                } catch (JSONException e) {

                    view.showError("数据解析错误,请返回重试!");

                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String t) {

                view.showError(t);
            }
        });

    }

    public void addErrandFee(String orderNo, String fee) {

        // This is the errand-send path under apiV1, not a truck path, yet the result goes to the
        // same view.
        String url = ApiConfig.apiV1 + "errand-send/add-fee";

        final HashMap<String, Object> map = new HashMap<>();

        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("api_version", "1.0");
        map.put("order_no", orderNo);
        map.put("fee", fee);

        httpService.review(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {


                try {
                    JSONObject object = new JSONObject(result);

                    String code = object.optString("code");
                    String message = object.optString("message");

                    if (code.equals("0")) {

                        // The whole reply object, not only data, is handed to showFeeAdded.
                        view.showFeeAdded(object);
                    } else {
                        DeviceUtils.uploadErrorLog(url, map.toString(), result);

                        view.showError(message);
                    }


                } catch (JSONException e) {

                    // A parse failure here shows a general system-error text instead of the
                    // parse-error text the other methods use.
                    view.showError("系统错误,请稍后重试!");

                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String t) {

                view.showError(t);

            }
        });


    }

    //    确认订单

    public void confirmOrder(String orderNo) {

        final String url = ApiConfig.apiV1 + "truck/user-confirm";
        final HashMap<String, Object> map = new HashMap<>();

        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));

        map.put("order_no", orderNo);
        map.put("api_version", "1.0");

        // Confirmation goes through httpService.payOrder and, like cancelFlow, reports the
        // top-level message on success.
        httpService.payOrder(url, map, new StringCallback() {

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject object = new JSONObject(result);

                    JSONObject data = object.optJSONObject("data");

                    String code = object.optString("code");
                    String message = object.optString("message");

                    if (code.equals("0")) {

                        view.showConfirmSuccess(message);

                    } else {
                        DeviceUtils.uploadErrorLog(url, map.toString(), result);

                        view.showError(message);

                    }
                } catch (JSONException e) {

                    view.showError("数据解析错误,请返回重试!");

                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String t) {

                view.showError(t);
            }
        });

    }

}
