/*
 * Submits an errand subsidy request and maps the reply's status code onto a typed callback. submit
 * reads the stored access key and packs the order fields into a fastjson object. It posts that
 * object through the ApiService from ApiClient, and the nested callback turns the RootResult into
 * either the fast_data payload or an error string. The activity given to the constructor is kept
 * as the view, and dismissLoading forwards to it.
 */
package app.presenter;

import com.alibaba.fastjson.JSONObject;
import com.dalvera.user.activity.CollectionWorkDetailActivity;
import com.dalvera.user.bean.RootResult;
import com.dalvera.user.mvp.view.ErrandSubsidyView;
import com.dalvera.user.utils.AppUtils;

import app.callback.GenericCallback;
import app.config.ApiUrls;
import app.errand.model.ApiService;
import app.init.ApiClient;

public class ErrandSubsidyPresenter {

    private final ApiService httpService;
    private ErrandSubsidyView view;

    /**
     * The activity is stored in an ErrandSubsidyView field, so its type must implement that view.
     */
    public ErrandSubsidyPresenter(CollectionWorkDetailActivity view) {
        this.view = view;
        this.httpService = ApiClient.getModel();
    }

    public void submit(String cardId,
                       String money,
                       String cityName,
                       String distance,
                       String type,
                       String appointmentTime,
                       final GenericCallback<JSONObject> callback) {
        String accessToken = AppUtils.PrefsHelper.getString("key", "");
        JSONObject map = new JSONObject();
        try {
            map.put("key", accessToken);
            map.put("cardid", cardId);
            map.put("money", money);
            map.put("city_name", cityName);
            // A missing distance is sent as "0" rather than null, so the field is always present.
            map.put("distance", distance == null ? "0" : distance);
            map.put("type", type);
            map.put("appointment_time", appointmentTime);
            AppUtils.LogUtils.log("=============money--" + money);
        } catch (Exception e) {

        }

        // The literal "show.errand.subsidiary" travels with the JSON body and URL; success or
        // failure is decided from statecode inside the reply, not by the transport.
        httpService.postJson(map, "show.errand.subsidiary", ApiUrls.errandSubsidiaryUrl, new GenericCallback<RootResult>() {
            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }

            @Override
            public void onSuccess(RootResult result, String allResString) {
                if ("200".equals(result.statecode)) {
                    JSONObject fast_data = result.fast_data;
                    callback.onSuccess(fast_data, allResString);
                } else if ("20000".equals(result.statecode)) {
                    // Code 20000 is passed as the error text itself so callers can tell it apart
                    // from other failures, whose text comes from stateinfo.
                    callback.onError("20000");
                } else {
                    callback.onError(result.stateinfo);
                }
            }
        });
    }

    public void dismissLoading() {
        view.hideLoading();
    }
}
