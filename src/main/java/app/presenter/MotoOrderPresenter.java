/*
 * Fetches one order's detail and deletes an order through the userApiInverse MotoOrder endpoints.
 * Both methods send the stored key as "key" together with order_id via ApiRequest.postWithToken,
 * then read code and message from the JSON reply. Detail results go to showOrderDetail or
 * showLoadError, and delete results go to showDeleteSuccess or showDeleteError.
 */
package app.presenter;

import com.dalvera.user.mvp.view.OrderView;
import com.dalvera.user.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.init.ApiClient;

public class MotoOrderPresenter {

    private OrderView view;

    public MotoOrderPresenter(OrderView view) {

        this.view = view;

        // The returned model is not stored; requests go through the static ApiRequest helper
        // instead.
        ApiClient.getModel();

    }

    /**
     * @param id 订单id
     */

    public void loadOrderDetail(String id) {
        final String url = ApiConfig.userApiInverse + "MotoOrder/user_order_detail";

        final String key = AppUtils.PrefsHelper.getString("key", "");

        final Map<String, Object> map = new HashMap<>();

        // The key is read at call time, so a key saved after construction is still used; an unset
        // key is sent as an empty string.
        map.put("key", key);
        map.put("order_id", id);


        ApiRequest.postWithToken(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {


                try {
                    JSONObject object = new JSONObject(result);

                    String code = object.optString("code");

                    String message = object.optString("message");


                    // Code "0" is not enough by itself: a missing or non-object data field also
                    // reports the message as a load error.
                    if (code.equals("0")) {

                        JSONObject jsonData = object.optJSONObject("data");


                        if (jsonData != null) {


                            view.showOrderDetail(jsonData);


                        } else {


                            view.showLoadError(message);


                        }


                    } else {
                        view.showLoadError(message);
                    }


                } catch (JSONException e) {
                    // Parse failures are reported through showLoadError.
                    e.printStackTrace();
                    view.showLoadError("数据解析错误,请返回重试!");
                }


            }

            @Override

            public void onError(String errorMsg) {

                // Transport failures reach the same showLoadError path as server-side failures,
                // carrying the callback's message.
                view.showLoadError(errorMsg);
            }

        });


    }

    /**
     * @param id 订单
     */

    public void deleteOrder(String id) {
        final String url = ApiConfig.userApiInverse + "MotoOrder/user_delete_order";

        final Map<String, Object> map = new HashMap<>();

        map.put("key", AppUtils.PrefsHelper.getString("key", ""));

        map.put("order_id", id);


        ApiRequest.postWithToken(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject object = new JSONObject(result);

                    String code = object.optString("code");

                    String message = object.optString("message");


                    if (code.equals("0")) {


                        // The server message is passed on both success and failure, so the view
                        // decides what text to show.
                        view.showDeleteSuccess(message);

                    } else {
                        view.showDeleteError(message);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON is reported as a delete error with a fixed
                    // retry message.
                    view.showDeleteError("数据解析错误,请返回重试!");
                }


            }

            @Override

            public void onError(String errorMsg) {

                view.showDeleteError(errorMsg);
            }

        });


    }
}
