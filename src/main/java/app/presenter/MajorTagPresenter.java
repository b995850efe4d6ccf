/*
 * Loads and updates the user's major tags, choosing between two endpoint families by a type flag.
 * Both methods put the stored access token and api_version 1.0 into a parameter map. They send it
 * through the ApiService from ApiClient, using fetchStatus for the list and postForm for the
 * update, and parse the reply with org.json. A code of "0" sends the data object or the message to
 * the ShopTypeView, and any other code shows the server message.
 */
package app.presenter;

import com.dalvera.user.mvp.view.ShopTypeView;
import com.dalvera.user.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.config.ApiUrls;
import app.errand.model.ApiService;
import app.init.ApiClient;

public class MajorTagPresenter {

    private ApiService httpService;
    private ShopTypeView view;

    public MajorTagPresenter(ShopTypeView view) {

        this.httpService = ApiClient.getModel();
        this.view = view;
    }

    /**
     * type must not be null; "1" uses the configured tag-index URL, "2" the apiV1 user path, and
     * any other value leaves the URL empty.
     */
    public void loadMajorTags(String type) {
        String url = "";
        final HashMap<String, Object> map = new HashMap<>();
        map.put("api_version", "1.0");
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));

        if (type.equals("1")) {
            url = ApiUrls.majorTagIndexUrl;

        } else if (type.equals("2")) {
            url = ApiConfig.apiV1 + "user/major-tag-index";
        }

        httpService.fetchStatus(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject object = new JSONObject(result);

                    String code = object.optString("code");

                    String message = object.optString("message");

                    // Success is the string "0"; optString yields "" when code is absent, which
                    // falls into the error branch.
                    if (code.equals("0")) {

                        view.onShopTypesLoaded(object.optJSONObject("data"));

                    } else {
                        view.showErrorMessage(message);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();


                    // Both the list and the update call report parse errors to the view.
                    view.showErrorMessage("数据解析错误");
                }
            }

            @Override
            public void onError(String t) {

            }


        });


    }


    /**
     * @param id 标签id
     */
    public void updateMajorTag(String id, String type) {
        // Unlike loadMajorTags, the URL starts at majorUpdateTagUrl, so a type other than "1" or
        // "2" still posts to that address.
        String url = ApiUrls.majorUpdateTagUrl;
        final HashMap<String, Object> map = new HashMap<>();
        map.put("api_version", "1.0");
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("tag_id", id);

        if (type.equals("1")) {
            url = ApiUrls.majorUpdateTagUrl;

        } else if (type.equals("2")) {
            url = ApiConfig.apiV1 + "user/major-update-tag";
        }


        httpService.postForm(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {

                try {

                    JSONObject object = new JSONObject(result);

                    String code = object.optString("code");

                    String message = object.optString("message");

                    if (code.equals("0")) {

                        // On code 0 the server message, not the data, is handed to
                        // onSubmitSuccess.
                        view.onSubmitSuccess(message);

                    } else {
                        view.showErrorMessage(message);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                    view.showErrorMessage("数据解析错误");
                }
            }

            @Override
            public void onError(String t) {

                // Transport errors are shown with the callback's text unchanged.
                view.showErrorMessage(t);
            }


        });


    }

}
