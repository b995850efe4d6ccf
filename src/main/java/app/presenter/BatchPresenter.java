/*
 * Fetches a batch's information and its status for a batch number and forwards the outcome to a
 * BatchView. Both requests send the stored token, api_version 1.0 and batch_no, then parse the
 * reply with org.json. A code of "0" hands the data object to the view, any other code hands over
 * the server message, and an unparseable body hands over a fixed parse-error text. The info path
 * reports through onOrderUpdate and onCancelError, the status path through onCancelResponse and
 * onFailure, so the view sees the two results on separate callbacks.
 */
package app.presenter;

import com.dalvera.user.mvp.view.BatchView;
import com.dalvera.user.utils.AppUtils;

import app.callback.StringCallback;
import app.config.ApiUrls;
import app.errand.model.ApiService;
import app.init.ApiClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchPresenter {

    private BatchView view;
    private ApiService apiService;

    public BatchPresenter(BatchView view) {
        this.view = view;
        // The service is fetched once, at construction, and reused for both requests.
        apiService = ApiClient.getModel();
    }

    public void loadBatchInfo(String batchNo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("api_version", "1.0");
        map.put("batch_no", batchNo);

        apiService.submitBatch(ApiUrls.BATCH_INFO, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    String index = root.optString("message");
                    String code = root.optString("code");
                    // optString yields "" for a missing code, so a reply without a code takes the
                    // error branch like any nonzero code.
                    if (code.equals("0")) {
                        JSONObject obj = root.optJSONObject("data");
                        view.onOrderUpdate(obj);
                    } else {
                        view.onCancelError(index);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.onCancelError("数据解析错误,请返回重试!");
                }
            }

            @Override
            public void onError(String e) {
                view.onCancelError(e);
            }
        });
    }

    public void loadBatchStatus(String batchNo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("api_version", "1.0");
        map.put("batch_no", batchNo);

        apiService.confirm(ApiUrls.BATCH_STATUS, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    String code = root.optString("code");
                    String index = root.optString("message");
                    if (code.equals("0")) {
                        JSONObject obj = root.optJSONObject("data");
                        // optJSONObject gives null when data is absent or not an object, so the
                        // view may receive null here.
                        view.onCancelResponse(obj);
                    } else {
                        view.onFailure(index);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.onFailure("数据解析错误,请返回重试!");
                }
            }

            @Override
            public void onError(String e) {
                view.onFailure(e);
            }
        });
    }

}
