/*
 * Sends errand-send order actions and reports each result to an ErrandOrderView; the actions are
 * cancel, load task details, answer a cancel flow, add a fee and confirm. Every method posts the
 * saved access token, an api_version and its own fields through ApiRequest.postWithRetry. The
 * callback then parses the reply as JSON and checks code. Code "0" calls the matching success
 * method on the view. Any other code first uploads the url, the parameter map text and the raw
 * reply with DeviceUtils.uploadErrorLog, then shows the server message as a toast. Replies that
 * fail to parse and transport errors are shown as toasts without an upload.
 */
package app.presenter;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.init.ApiClient;

import com.dalvera.user.mvp.view.ErrandOrderView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrandSendPresenter {

    private ErrandOrderView view;

    public ErrandSendPresenter(ErrandOrderView view) {
        this.view = view;
        // Called only so the shared ApiClient model exists; the instance is not stored.
        ApiClient.getModel();
    }

    public void cancelOrder(String orderNo) {
        final String url = ApiConfig.apiV1 + "errand-send/user-cancel";
        // params is final so that the callback can include its text in the uploaded error log.
        final HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderNo);
        params.put("api_version", "1.0");
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String ret) {
                try {
                    JSONObject object = new JSONObject(ret);
                    JSONObject data = object.optJSONObject("data");
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        // On success the view gets the server's message text, not the data object.
                        view.onCancelSuccess(message);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), ret);
                        view.showErrorToast(message);
                    }
                } catch (JSONException e) {
                    view.showErrorToast("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String ret) {
                view.showErrorToast(ret);
            }
        });
    }

    /**
     * Sends api_version 1.4, while the other order calls here send 1.0.
     */
    public void loadTask(String orderNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderNo);
        params.put("api_version", "1.4");
        final String url = ApiConfig.apiV1 + "errand-send/user-task";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String ret) {
                try {
                    JSONObject object = new JSONObject(ret);
                    JSONObject data = object.optJSONObject("data");
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        // The data object goes to showTaskInfo as is; optJSONObject gives null
                        // when the reply has no object under data.
                        view.showTaskInfo(data);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), ret);
                        view.showErrorToast(message);
                    }
                } catch (JSONException e) {
                    view.showErrorToast("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ret) {
                view.showErrorToast(ret);
            }
        });
    }

    /**
     * agreed is passed through unchanged as the agreed field.
     */
    public void cancelFlow(String order_no, String agreed) {
        String url = ApiConfig.apiV1 + "errand-send/user-cancel-flow";
        final HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", order_no);
        params.put("agreed", agreed);
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String ret) {
                try {
                    JSONObject object = new JSONObject(ret);
                    JSONObject data = object.optJSONObject("data");
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        view.onCancelFlowSuccess(message);
                    } else {
                        // Both url and params are captured by the callback so that a failing reply
                        // can be logged together with the request that caused it.
                        DeviceUtils.uploadErrorLog(url, params.toString(), ret);
                        view.showErrorToast(message);
                    }
                } catch (JSONException e) {
                    view.showErrorToast("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String ret) {
                view.showErrorToast(ret);
            }
        });
    }

    /**
     * value is sent as the fee field.
     */
    public void addFee(String order_no, String value) {
        final String url = ApiConfig.apiV1 + "errand-send/add-fee";
        final HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", order_no);
        params.put("fee", value);
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String ret) {
                try {
                    JSONObject object = new JSONObject(ret);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        // Unlike the other actions, success here hands the whole reply object, not
                        // just data or message, to onFeeAdded.
                        view.onFeeAdded(object);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), ret);
                        view.showErrorToast(message);
                    }
                } catch (JSONException e) {
                    // A parse failure here shows a different fixed message from the one the other
                    // methods in this class use.
                    view.showErrorToast("系统错误,请稍后重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ret) {
                view.showErrorToast(ret);
            }
        });
    }

    /**
     * confirm order
     */
    public void confirmOrder(String orderNo) {
        // Posts the order number to the user-confirm path; on success the server message is passed
        // to onConfirmSuccess.
        final String url = ApiConfig.apiV1 + "errand-send/user-confirm";
        final HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderNo);
        params.put("api_version", "1.0");
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String ret) {
                try {
                    JSONObject object = new JSONObject(ret);
                    JSONObject data = object.optJSONObject("data");
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        view.onConfirmSuccess(message);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), ret);
                        view.showErrorToast(message);
                    }
                } catch (JSONException e) {
                    view.showErrorToast("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ret) {
                // Transport failures skip the error-log upload and show the callback's text
                // directly.
                view.showErrorToast(ret);
            }
        });
    }
}
