/*
 * Fetches and deletes a single errand order by its number through the ApiService model, sending
 * the saved token (or "0") with it. Both calls treat code "0" as success and send every other
 * code, each transport error and each unparsable reply to view.showError. A fetched order reaches
 * showDetail as the reply's data object, and a deletion passes the server message to
 * onDeleteSuccess.
 */
package app.presenter;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.errand.model.ApiService;
import app.init.ApiClient;

import com.dalvera.user.mvp.view.OrderDetailView;
import com.dalvera.user.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order detail presenter.
 * Handles loading order detail data and deleting orders.
 */
public class OrderPresenter {

    private OrderDetailView view;
    private ApiService httpClient;

    public OrderPresenter(OrderDetailView view) {
        this.view = view;
        this.httpClient = ApiClient.getModel();
    }

    /**
     * Load order detail by order number.
     */
    public void loadOrderDetail(String orderNo) {
        String url = ApiConfig.apiV1 + "errand-send/user-detail";
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderNo);
        // The detail request uses API version 1.4, while the delete below uses 1.0.
        params.put("api_version", "1.4");

        httpClient.fetchDetail(url, params, new StringCallback() {
            @Override
            public void onError(String error) {
                view.showError(error);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // data is read before the code check and is null when the reply has no data
                    // object; it is passed on only when the code is "0".
                    JSONObject data = json.optJSONObject("data");
                    String code = json.optString("code");
                    String message = json.optString("message");

                    if (code.equals("0")) {
                        view.showDetail(data);
                    } else {
                        view.showError(message);
                    }
                } catch (JSONException e) {
                    // Parse failures show a fixed message asking the user to go back and retry.
                    view.showError("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Delete order by order number.
     */
    public void deleteOrder(String orderNo) {
        String url = ApiConfig.apiV1 + "errand-send/user-delete";
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", orderNo);
        params.put("api_version", "1.0");

        httpClient.deleteOrder(url, params, new StringCallback() {
            @Override
            public void onError(String error) {
                view.showError(error);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    json.optJSONObject("data");
                    String code = json.optString("code");
                    String message = json.optString("message");

                    if (code.equals("0")) {
                        // The server message is passed on, so the view shows the server's wording
                        // for a successful deletion.
                        view.onDeleteSuccess(message);
                    } else {
                        view.showError(message);
                    }
                } catch (JSONException e) {
                    view.showError("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }
        });
    }
}
