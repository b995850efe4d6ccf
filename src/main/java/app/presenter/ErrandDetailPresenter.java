/*
 * Loads and deletes an errand order by order number on behalf of an OrderDetailView. Each call
 * posts the stored token, falling back to "0" when none is stored, with order_no and an
 * api_version to a path built on ApiConfig.apiV1, then parses the reply. Code "0" leads to
 * showDetail with the data object or to onDeleteSuccess with the server message. A nonzero code, a
 * network error or an unparseable body all go to showError.
 */
package app.presenter;

import com.dalvera.user.mvp.view.OrderDetailView;
import com.dalvera.user.utils.AppUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.errand.model.ApiService;
import app.init.ApiClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrandDetailPresenter {

    private OrderDetailView view;
    private ApiService apiService;

    public ErrandDetailPresenter(OrderDetailView view) {
        this.view = view;
        apiService = ApiClient.getModel();
    }

    public void loadErrandDetail(String orderNo) {
        String endUrl = ApiConfig.apiV1 + "errand-send/user-detail";
        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("order_no", orderNo);
        // The detail request declares api_version 1.4, while the delete request below declares
        // 1.0.
        map.put("api_version", "1.4");
        apiService.fetchDetail(endUrl, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // data is read before code is checked; it may be null and is used only on the
                    // success path.
                    JSONObject obj = object.optJSONObject("data");
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        view.showDetail(obj);
                    } else {
                        view.showError(message);
                    }
                } catch (JSONException e) {
                    // A parse failure shows a fixed data-parse error text asking the user to go
                    // back and retry.
                    view.showError("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                view.showError(e);
            }
        });
    }

    public void deleteErrand(String orderNo) {
        String endUrl = ApiConfig.apiV1 + "errand-send/user-delete";
        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("order_no", orderNo);
        map.put("api_version", "1.0");
        apiService.deleteOrder(endUrl, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject obj = object.optJSONObject("data");
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        // On success the view receives the server message, not the data object.
                        view.onDeleteSuccess(message);
                    } else {
                        view.showError(message);
                    }
                } catch (JSONException e) {
                    view.showError("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                view.showError(e);
            }
        });
    }

}
