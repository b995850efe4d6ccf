/*
 * Sends the user's actions on an errand-send order to the server and loads its task info,
 * reporting each outcome to an OrderDetailView2. The actions are cancel, the cancellation flow
 * with an agreement flag, adding a fee, and confirming. Every method follows the same steps: build
 * a fresh parameter map with the stored access token, the order number and an api_version; post
 * it; parse the JSON reply; treat code "0" as success. Four methods post through the ApiService
 * taken once in the constructor, while loadTaskInfo calls ApiRequest.postWithRetry directly. The
 * presenter keeps no per-request state, so each call stands alone.
 */
package app.presenter;

import com.dalvera.user.mvp.view.OrderDetailView2;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.errand.model.ApiService;
import app.http.ApiRequest;
import app.init.ApiClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderPresenter {
    /**
     * Receives every success and error callback from all five requests; set once in the
     * constructor and never replaced.
     */
    private OrderDetailView2 view;
    /**
     * Shared by cancelOrder, cancelFlow, addFee and confirmOrder; loadTaskInfo does not use it.
     */
    private ApiService repository;

    public CancelOrderPresenter(OrderDetailView2 view) {
        this.view = view;
        this.repository = ApiClient.getModel();
    }

    public void cancelOrder(String order_no) {
        String url = ApiConfig.apiV1 + "errand-send/user-cancel";
        HashMap<String, Object> params = new HashMap<>();
        // The token is read from preferences under "key"; if nothing is stored, the literal "0" is
        // sent, so the request still goes out without a real token.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", order_no);
        params.put("api_version", "1.0");

        // The anonymous callback captures url and params, so an error reply can be logged together
        // with exactly what was sent.
        repository.cancelOrder(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // JSONObject throws JSONException when the body is not a JSON object; control
                    // then jumps to the catch, which shows a fixed parse-error toast instead of
                    // any server message.
                    JSONObject responseObject = new JSONObject(result);
                    JSONObject jsonData = responseObject.optJSONObject("data");
                    // optString returns an empty string when "code" is missing, so such a reply
                    // takes the error branch rather than throwing; a numeric 0 in the JSON still
                    // reads as "0".
                    String code = responseObject.optString("code");
                    String message = responseObject.optString("message");

                    if (code.equals("0")) {
                        view.onCancelSuccess(message);
                    } else {
                        // Only non-zero codes are uploaded, with the URL, params.toString()
                        // (rendered as {key=value, ...} in hash order) and the raw reply body.
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        view.showErrorToast(message);
                    }

                } catch (JSONException e) {
                    view.showErrorToast("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Transport failures pass the request layer's message straight to the toast and
                // are not uploaded to the error log.
                view.showErrorToast(error);
            }
        });
    }


    /**
     * Uses api_version 1.4 and bypasses the repository; on success the whole "data" object goes to
     * showTaskInfo, which gets null if the field is absent or not an object.
     */
    public void loadTaskInfo(String order_no) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", order_no);
        params.put("api_version", "1.4");

        String url = ApiConfig.apiV1 + "errand-send/user-task";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    JSONObject jsonData = responseObject.optJSONObject("data");
                    String code = responseObject.optString("code");
                    String message = responseObject.optString("message");

                    if (code.equals("0")) {
                        view.showTaskInfo(jsonData);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        view.showErrorToast(message);
                    }

                } catch (JSONException e) {
                    view.showErrorToast("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                view.showErrorToast(error);
            }
        });
    }

    /**
     * isPay is sent unchanged as the "agreed" field; nothing here checks its value.
     */
    public void cancelFlow(String order_no, String isPay) {
        String url = ApiConfig.apiV1 + "errand-send/user-cancel-flow";
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", order_no);
        params.put("agreed", isPay);

        // Posts through repository.update; success reports only the server message via
        // onCancelFlowSuccess.
        repository.update(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    String code = responseObject.optString("code");
                    String message = responseObject.optString("message");
                    JSONObject jsonData = responseObject.optJSONObject("data");

                    if (code.equals("0")) {
                        view.onCancelFlowSuccess(message);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        view.showErrorToast(message);
                    }

                } catch (JSONException e) {
                    view.showErrorToast("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                view.showErrorToast(error);
            }
        });
    }

    /**
     * The fee is sent exactly as the caller's string; no parsing or range check happens here.
     */
    public void addFee(String order_no, String fee) {
        String url = ApiConfig.apiV1 + "errand-send/add-fee";
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", order_no);
        params.put("fee", fee);

        repository.submit(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    String code = responseObject.optString("code");
                    String message = responseObject.optString("message");

                    if (code.equals("0")) {
                        // Unlike the other methods, the whole response object is passed, not only
                        // its "data" field, so the view can read any top-level field.
                        view.onFeeAdded(responseObject);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        view.showErrorToast(message);
                    }

                } catch (JSONException e) {
                    // A parse failure here shows a generic system-error message rather than the
                    // parse-error text the other methods use.
                    view.showErrorToast("系统错误,请稍后重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                view.showErrorToast(error);
            }
        });
    }

    public void confirmOrder(String order_no) {
        String url = ApiConfig.apiV1 + "errand-send/user-confirm";
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", order_no);
        params.put("api_version", "1.0");

        // Posts through repository.confirm; the success branch hands the server message to
        // onConfirmSuccess.
        repository.confirm(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    JSONObject jsonData = responseObject.optJSONObject("data");
                    String code = responseObject.optString("code");
                    String message = responseObject.optString("message");

                    if (code.equals("0")) {
                        view.onConfirmSuccess(message);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        view.showErrorToast(message);
                    }

                } catch (JSONException e) {
                    view.showErrorToast("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                view.showErrorToast(error);
            }
        });
    }
}
