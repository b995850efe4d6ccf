/*
 * Sends a POST off the main thread and hands the parsed reply to a callback, and also holds a
 * lazily created ApiService model. postJson builds the body with
 * AppUtils.JsonHelper.buildRequestParams and runs the call on an AsyncTask background thread using
 * a fresh client from buildClient. It then parses the reply in onPostExecute on the UI thread. The
 * static client and model fields are shared by every caller in the process.
 */
package app.init;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.dalvera.user.bean.RootResult;
import com.dalvera.user.mvp.model.imple.ErrandModelImpl;
import com.dalvera.user.utils.AppUtils;

import app.callback.GenericCallback;
import app.errand.model.ApiService;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.concurrent.TimeUnit;

public class ApiClient {

    /**
     * Content type attached to each body that postJson sends; the body text itself comes from
     * buildRequestParams.
     */
    public static final MediaType JSON_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");
    private static OkHttpClient client;
    private static ApiService model;

    /**
     * Creates one ErrandModelImpl on the first call and returns that same instance on later calls.
     */
    public static ApiService getModel() {
        if (model == null) {
            model = new ErrandModelImpl();
        }
        return model;
    }

    /**
     * Each call builds a new client with 10-second read and connect timeouts and overwrites the
     * static client field; postJson calls this once per request.
     */
    public static OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS);
        client = builder.build();
        return client;
    }

    public static void postJson(JSONObject json, String key, String url, GenericCallback<RootResult> callback) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                try {
                    Request.Builder buidler = new Request.Builder();
                    buidler.url(url);
                    // The body is the string form of whatever buildRequestParams returns for json,
                    // key and url.
                    buidler.post(RequestBody.create(JSON_TYPE, AppUtils.JsonHelper.buildRequestParams(json, key, url).toString()));
                    Request request = buidler.build();
                    Response response = buildClient().newCall(request).execute();
                    // Any exception, such as a failed connection, a timeout or a missing body,
                    // yields null, and onPostExecute turns null into the network-error callback.
                    return response.body().string();
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                // Null means the request itself failed; a reply that is not JSON reaches the catch
                // below instead and gets a different message.
                if (s == null) {
                    callback.onError("网络异常,请检查网络");
                } else {
                    try {
                        org.json.JSONObject object = new org.json.JSONObject(s);
                        // The second argument passed to onSuccess is always an empty string.
                        callback.onSuccess(AppUtils.JsonHelper.parseResult(object), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError("服务器繁忙,请稍后重试");
                    }
                }
            }
        }.execute();
    }
}
