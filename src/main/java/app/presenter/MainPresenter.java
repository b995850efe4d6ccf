/*
 * Supplies the home screen: it checks the app version with the server, and loads the carousel
 * images, the home list and a per-city popup ad, handing each result to a HomeView. The carousel
 * request goes through the ApiService model and is parsed by fastjson into a list of AddPicInfo.
 * The home list and the popup ad go through ApiRequest.postWithRetry and are parsed into beans,
 * and the version check uses ApiRequest.postWithToken. Every loader treats code 0 as success and
 * sends non-zero codes to view.showError.
 */
package app.presenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.errand.model.ApiService;
import app.http.ApiRequest;
import app.init.ApiClient;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.bean.AddPicInfo;
import com.dalvera.user.bean.MainADBean;
import com.dalvera.user.bean.UserHomeBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.mvp.view.HomeView;
import com.dalvera.user.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen presenter.
 * Handles home carousel, popup ads, app version check,
 * and home list loading.
 */
public class MainPresenter {

    private HomeView view;
    /**
     * Set only by checkVersionCode.
     */
    private String versionName;
    private Context context;
    /**
     * Initialised at construction, so every presenter instance takes the model from ApiClient.
     */
    private ApiService httpClient = ApiClient.getModel();

    public MainPresenter(HomeView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * Check current app version against server.
     */
    public void checkVersionCode() {
        // getPackageInfo returns null when the lookup fails, and reading versionCode then throws
        // NullPointerException.
        PackageInfo pi = getPackageInfo();
        int versionCode = pi.versionCode;
        // Names of three characters or fewer become "200", so "2.1" is replaced while "2.1.5" is
        // kept.
        if (pi.versionName.length() <= 3) {
            versionName = "200";
        } else {
            versionName = pi.versionName;
        }
        // Throws NumberFormatException if the name is not all digits once the dots are removed,
        // e.g. "2.1.5-beta", which stops the update request from being sent.
        Integer.parseInt(versionName.replace(".", ""));
        requestVersionUpdate();
    }

    public void requestVersionUpdate() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("api_version", "1.0");
        // The version sent comes from the saved "version" preference, not from the package info
        // read above.
        params.put("version", AppUtils.PrefsHelper.getString("version", ""));
        params.put("app_type", "2");
        ApiRequest.postWithToken(ApiConfig.apiV1 + "site/check-version", params, new StringCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String code = json.optString("code");
                    String message = json.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = json.optJSONObject("data");
                        // A success reply without a data object is reported through showError with
                        // the server message.
                        if (data != null) {
                            // optInt yields 0 when update is missing, and optString yields "" for
                            // the text fields.
                            int update = data.optInt("update");
                            String downloadUrl = data.optString("url");
                            String title = data.optString("title");
                            String updateContent = data.optString("content");
                            view.showUpdateDialog(update, title, updateContent, downloadUrl);
                        } else {
                            view.showError(message);
                        }
                    } else {
                        view.showError(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null when the package manager lookup throws; flag 0 asks for no extra package
     * details.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Load home carousel images.
     */
    public void loadHomeCarousel(String cityName) {
        String url = ApiConfig.apiV1 + "site/home-carousel";
        HashMap<String, Object> params = new HashMap<>();
        params.put("cityname", cityName);

        httpClient.complain(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // This reply is read with getInt, getJSONArray and getString, so a missing
                    // code, data or msg throws, and the empty catch drops it with no view call.
                    if (json.getInt("code") == 0) {
                        JSONArray array = json.getJSONArray("data");
                        // The array is serialised back to text and parsed by fastjson into
                        // AddPicInfo objects.
                        view.showCarousel(JSON.parseArray(array.toString(), AddPicInfo.class));
                    } else {
                        view.showError(json.getString("msg"));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String s) {
            }
        });
    }

    /**
     * Load home list data.
     */
    public void loadHomeList() {
        HashMap<String, Object> params = new HashMap<>();
        // app_type and api_version are sent as numbers here, while the other requests send them as
        // strings.
        params.put("app_type", 2);
        params.put("api_version", 1.1);

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "site/home-list", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optString("code").equals("0")) {
                        String data = json.optString("data").toString();
                        // A missing data key gives "", which returns early with no view call.
                        if (data == null || data.equals("")) return;
                        UserHomeBean homeBean = JSON.parseObject(data, UserHomeBean.class);
                        view.showHomeList(homeBean);
                    } else {
                        view.showError(json.optString("message").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // A transport failure also closes the shared progress dialog before showing the
                // error.
                Buffer_CircleDialog.dismissProgress();
                view.showError(error);
            }
        });
    }

    /**
     * Load popup advertisement for current city.
     */
    public void loadPopupAd(String cityName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        // The user id comes from preferences and falls back to "" when none is saved.
        params.put("user_id", AppUtils.PrefsHelper.getString("user_id", ""));
        params.put("city_name", cityName);

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "utils/popup-ad", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optString("code").equals("0")) {
                        String data = json.optString("data").toString();
                        // As with the home list, an empty data value ends the callback without
                        // showing an ad.
                        if (data == null || data.equals("")) return;
                        MainADBean adBean = JSON.parseObject(data, MainADBean.class);
                        view.showPopupAd(adBean);
                    } else {
                        view.showError(json.optString("message").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Buffer_CircleDialog.dismissProgress();
                view.showError(error);
            }
        });
    }
}
