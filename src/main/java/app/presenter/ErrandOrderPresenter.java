/*
 * Drives the actions on an errand order for an ErrandOrderView: reading its task data, cancelling,
 * answering a cancel request, agreeing, adding a fee and confirming. Each method builds a form map
 * with the stored token, an api_version and order_no, posts it and parses the reply with org.json.
 * Code "0" counts as success; any other code, a network error or a parse failure goes to
 * showErrorToast. Two calls use the shared ApiService. The rest build their URL from
 * ApiConfig.apiV1, post through ApiRequest.postWithRetry, and on a nonzero code pass the URL,
 * request map and raw response to DeviceUtils.uploadErrorLog before showing the message.
 */
package app.presenter;

import com.dalvera.user.mvp.view.ErrandOrderView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.config.ApiUrls;
import app.errand.model.ApiService;
import app.http.ApiRequest;
import app.init.ApiClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrandOrderPresenter {

    private ErrandOrderView view;
    /**
     * Set once in the constructor from ApiClient.getModel() and used by fetchUserTask and
     * agreeOrder only.
     */
    private ApiService apiService;

    public ErrandOrderPresenter(ErrandOrderView view) {
        this.view = view;
        apiService = ApiClient.getModel();
    }

    public void fetchUserTask(String orderNo) {
        HashMap<String, Object> map = new HashMap<>();
        // This request falls back to an empty token when none is stored, while the errand-send
        // calls below fall back to "0".
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("api_version", "1.0");
        map.put("order_no", orderNo);

        // Unlike the other path-built URLs in this class, this one lies under biz-send and goes
        // through apiService.fetchTask rather than postWithRetry.
        String endUrl = ApiConfig.apiV1 + "biz-send/user-task";
        apiService.fetchTask(endUrl, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");

                    // optString returns "" for a missing code, so a reply lacking a code is
                    // treated like a nonzero one.
                    if (code.equals("0")) {
                        String result = object.optString("data");
                        // A code of "0" with absent or null data still counts as a failure here
                        // and shows the server message as a toast.
                        if (!object.isNull("data")) {
                            // The task reaches the view as JSON text, whereas fetchErrandTask
                            // hands its view an object.
                            view.showTask(result);
                        } else {
                            view.showErrorToast(message);
                        }
                    } else {
                        view.showErrorToast(message);
                    }

                } catch (JSONException e) {
                    view.showErrorToast("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                // Network errors show the callback's text directly as the toast.
                view.showErrorToast(e);
            }
        });
    }

    //取消订单
    public void cancelErrand(String orderNo) {
        String endUrl = ApiConfig.apiV1 + "errand-send/user-cancel";
        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("order_no", orderNo);
        map.put("api_version", "1.0");
        // endUrl and map are captured by the anonymous callback for the error-log call, so both
        // must stay effectively final.
        ApiRequest.postWithRetry(endUrl, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject obj = object.optJSONObject("data");
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        view.onCancelSuccess(message);
                    } else {
                        // The log receives the endpoint, the map's toString() text and the
                        // unparsed response.
                        DeviceUtils.uploadErrorLog(endUrl, map.toString(), response);
                        view.showErrorToast(message);
                    }
                } catch (JSONException e) {
                    view.showErrorToast("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                view.showErrorToast(e);
            }
        });
    }

    public void fetchErrandTask(String orderNo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("order_no", orderNo);
        // This task request declares api_version 1.4; the other errand-send calls in this class
        // declare 1.0.
        map.put("api_version", "1.4");

        String url = ApiConfig.apiV1 + "errand-send/user-task";
        // url and map are captured by the callback for the error-log call, so they must not be
        // reassigned.
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject obj = object.optJSONObject("data");
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        // optJSONObject yields null if data is missing or not an object, and that
                        // null is passed on to showTaskInfo.
                        view.showTaskInfo(obj);
                    } else {
                        DeviceUtils.uploadErrorLog(url, map.toString(), response);
                        view.showErrorToast(message);
                    }
                } catch (JSONException e) {
                    view.showErrorToast("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                view.showErrorToast(e);
            }
        });
    }

    //cancel order response
    public void respondCancelRequest(String orderNo, String isAgreed) {
        String endUrl = ApiConfig.apiV1 + "errand-send/user-cancel-flow";
        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("api_version", "1.0");
        map.put("order_no", orderNo);
        // isAgreed is sent as given under agreed, with no check here.
        map.put("agreed", isAgreed);
        ApiRequest.postWithRetry(endUrl, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject obj = object.optJSONObject("data");
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        view.onCancelFlowSuccess(message);
                    } else {
                        // As in cancelErrand, the upload happens first and the toast follows.
                        DeviceUtils.uploadErrorLog(endUrl, map.toString(), response);
                        view.showErrorToast(message);
                    }
                } catch (JSONException e) {
                    view.showErrorToast("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                view.showErrorToast(e);
            }
        });
    }

    public void agreeOrder(String orderNo, String isAgree) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("api_version", "1.0");
        map.put("order_no", orderNo);
        map.put("agreed", isAgree);

        // Agreement uses a fixed ApiUrls endpoint through apiService.submit and uploads no error
        // log. Parse failures show the data-parse text.
        apiService.submit(ApiUrls.AGREE_ORDER, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        // Success hands the server message to onAgreeSuccess; this method reads no
                        // data object.
                        view.onAgreeSuccess(message);
                    } else {
                        view.showErrorToast(message);
                    }
                } catch (JSONException e) {
                    view.showErrorToast("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                view.showErrorToast(e);
            }
        });
    }

    public void addFee(String orderNo, String payMoney) {
        String url = ApiConfig.apiV1 + "errand-send/add-fee";
        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("api_version", "1.0");
        map.put("order_no", orderNo);
        // payMoney is sent under fee exactly as the caller formats it, so "5.00" stays "5.00".
        map.put("fee", payMoney);
        // Transport belongs to ApiRequest.postWithRetry; this method only builds the map and reads
        // the reply.
        ApiRequest.postWithRetry(url, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        // Success passes the whole response object, code and message included,
                        // rather than its data field.
                        view.onFeeAdded(object);
                    } else {
                        DeviceUtils.uploadErrorLog(url, map.toString(), response);
                        view.showErrorToast(message);
                    }
                } catch (JSONException e) {
                    // A parse failure here shows a different fixed text, a system-error notice
                    // asking the user to retry later, instead of the data-parse text used
                    // elsewhere in this class.
                    view.showErrorToast("系统错误,请稍后重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                view.showErrorToast(e);
            }
        });
    }

    //确认订单
    public void confirmErrand(String orderNo) {
        // Confirmation has the same shape as cancelErrand. It differs only in path and in
        // reporting success through onConfirmSuccess.
        String endUrl = ApiConfig.apiV1 + "errand-send/user-confirm";
        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("order_no", orderNo);
        map.put("api_version", "1.0");
        ApiRequest.postWithRetry(endUrl, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject obj = object.optJSONObject("data");
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        view.onConfirmSuccess(message);
                    } else {
                        DeviceUtils.uploadErrorLog(endUrl, map.toString(), response);
                        view.showErrorToast(message);
                    }
                } catch (JSONException e) {
                    view.showErrorToast("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                view.showErrorToast(e);
            }
        });
    }

}
