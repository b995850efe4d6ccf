/*
 * Loads and deletes a truck order by order number for an OrderDetailView3, using truck paths under
 * ApiConfig.apiV1. Both requests post the stored token, falling back to "0", with order_no and
 * api_version 1.0 through the shared ApiService. A reply with code "0" gives onOrderDetailLoaded
 * the data object or gives onCancelSuccess the server message. A nonzero code, a network error or
 * an unparseable body all go to onLoadFailed, so the view uses one failure callback for both
 * actions.
 */
package app.presenter;

import com.dalvera.user.mvp.view.OrderDetailView3;
import com.dalvera.user.utils.AppUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.errand.model.ApiService;
import app.init.ApiClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TruckDetailPresenter {

    private OrderDetailView3 view;
    private ApiService apiService;

    public TruckDetailPresenter(OrderDetailView3 view) {
        this.view = view;
        apiService = ApiClient.getModel();
    }

    public void loadTruckDetail(String orderNo) {
        String endUrl = ApiConfig.apiV1 + "truck/user-detail";
        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("order_no", orderNo);
        map.put("api_version", "1.0");
        apiService.fetchDetail(endUrl, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // data is read before the code check and may be null; it is used only on the
                    // success path.
                    JSONObject obj = object.optJSONObject("data");
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        view.onOrderDetailLoaded(obj);
                    } else {
                        view.onLoadFailed(message);
                    }
                } catch (JSONException e) {
                    // A parse failure shows the fixed data-parse text asking the user to go back
                    // and retry.
                    view.onLoadFailed("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                view.onLoadFailed(e);
            }
        });
    }

    //删除运货
    public void deleteTruck(String orderNo) {
        String endUrl = ApiConfig.apiV1 + "truck/user-delete";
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
                        // A successful delete is reported through onCancelSuccess, the same
                        // callback name the errand cancel flow uses, carrying the server message.
                        view.onCancelSuccess(message);
                    } else {
                        view.onLoadFailed(message);
                    }
                } catch (JSONException e) {
                    view.onLoadFailed("数据解析错误,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                view.onLoadFailed(e);
            }
        });
    }

}
