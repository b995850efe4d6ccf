/*
 * Loads an errand-send order's detail and deletes the order, reporting to a HelpOrderView. Both
 * methods post through the ApiService obtained once in the constructor, each with a fresh map
 * holding the stored token (default "0"), the order number and an api_version. A reply with code
 * "0" goes to the success method; any other code, a body that cannot be parsed, or a transport
 * error ends in showErrorToast.
 */
package app.presenter;

import com.dalvera.user.mvp.view.HelpOrderView;
import com.dalvera.user.utils.AppUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.errand.model.ApiService;
import app.init.ApiClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailPresenter {
    private HelpOrderView view;
    private ApiService repository;

    public OrderDetailPresenter(HelpOrderView view) {
        this.view = view;
        this.repository = ApiClient.getModel();
    }

    /**
     * Requests api_version 1.4; on success the "data" object goes to showOrderDetail, and is null
     * if the field is absent or not an object.
     */
    public void loadUserOrderDetail(String order_no) {
        String url = ApiConfig.apiV1 + "errand-send/user-detail";
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", order_no);
        params.put("api_version", "1.4");

        repository.fetchDetail(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    JSONObject jsonData = responseObject.optJSONObject("data");
                    String code = responseObject.optString("code");
                    String message = responseObject.optString("message");

                    if (code.equals("0")) {
                        view.showOrderDetail(jsonData);
                    } else {
                        // Error codes only show the message; no error log is uploaded from this
                        // presenter.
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
     * Posts through repository.deleteOrder with api_version 1.0; success passes only the server
     * message to onDeleteSuccess.
     */
    public void deleteOrder(String order_no) {
        String url = ApiConfig.apiV1 + "errand-send/user-delete";
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("order_no", order_no);
        params.put("api_version", "1.0");

        repository.deleteOrder(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    JSONObject jsonData = responseObject.optJSONObject("data");
                    String code = responseObject.optString("code");
                    String message = responseObject.optString("message");

                    if (code.equals("0")) {
                        view.onDeleteSuccess(message);
                    } else {
                        view.showErrorToast(message);
                    }

                } catch (JSONException e) {
                    // A body that is not a JSON object ends here with a fixed parse-error toast,
                    // whether or not the server actually deleted the order.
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
