/*
 * Wraps Retrofit and OkHttp into one shared client for form POSTs and turns each reply into a
 * string callback. postRequest records the URL and parameters and sends them through ApiService on
 * the io scheduler. The Observer from createCallback then parses the body on the main thread,
 * passing the data field on when code is "0" and reporting an error otherwise. OkHttp is built
 * once, with a logging interceptor, a 10 MiB disk cache and a cache interceptor that forces cached
 * replies when there is no network. getInstance refreshes a static activity reference on every
 * call; the cache interceptor checks connectivity against it, and a token-expiry error uses it to
 * open the login screen after stored credentials are cleared.
 */
package app.network.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.config.ApiConfig;
import app.http.HttpStatusException;
import app.http.NetworkUtils;
import app.network.api.exception.TokenExpiredException;

import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.ContextBean;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;

import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClient {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static HttpClient instance;
    /**
     * Built once by getRetrofit; every later getApiService call reuses it.
     */
    private Retrofit retrofit;
    /**
     * Static and overwritten by every getInstance call, so it holds the activity from the most
     * recent caller; the login redirect checks it for null.
     */
    private static Activity currentActivity;

    /**
     * Read only when Retrofit is first built; changing this field later does not affect the
     * instance already built.
     */
    private String baseUrl = ApiConfig.userApiDefault;

    // 最近一次请求的地址、参数和响应
    private String lastRequestUrl = "";
    /**
     * Parameter snapshot from postRequest, read by createCallback so that error uploads can name
     * the request.
     */
    private String lastRequestParams = "";
    /**
     * Set to each response body that onNext reads, so a later reply overwrites an earlier one.
     */
    private String lastResponse = "";

    /**
     * 获取单例对象的方法
     */
    public static HttpClient getInstance() {
        // Runs on every call, not only the first, so the stored activity follows whichever screen
        // last asked for the client.
        currentActivity = ContextBean.getInstance().getActivity();
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads from both constructing it.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * 获取Retrofit对象，已经在内部设置了baseUrl
     */
    public Retrofit getRetrofit() {
        // Same double-checked pattern on the class lock, so the OkHttp client, its interceptors
        // and the cache are set up only once.
        if (retrofit == null) {
            synchronized (HttpClient.class) {
                if (retrofit == null) {
                    // 创建OkHttpClient.Builder实例
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // 设置自定义Logging日志的拦截器
                    builder.addInterceptor(new LoggingInterceptor());

                    // 设置缓存
                    File httpCacheDirectory = new File(App.appContext.getExternalFilesDir("okhttpCache"), "");
                    int cacheSize = 10 * 1024 * 1024; // 10 MiB
                    // The cache directory comes from App.appContext, so that context must be set
                    // before the first request builds the client.
                    Cache cache = new Cache(httpCacheDirectory, cacheSize);
                    builder.cache(cache);
                    // The same interceptor runs at application level, where offline requests are
                    // switched to FORCE_CACHE, and at network level, where the responses that
                    // really come from the network get their Cache-Control rewritten before the
                    // cache stores them.
                    builder.addInterceptor(new CacheInterceptor());
                    builder.addNetworkInterceptor(new CacheInterceptor());

                    // 设置超时时间
                    builder.connectTimeout(100L, TimeUnit.SECONDS);
                    // Connect, write and read timeouts are each 100 seconds, so a stalled request
                    // can take that long before the observer's onError fires.
                    builder.writeTimeout(100L, TimeUnit.SECONDS);
                    builder.readTimeout(100L, TimeUnit.SECONDS);

                    // 构建OkHttpClient实例
                    OkHttpClient client = builder.build();

                    // 创建Retrofit实例
                    retrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(client)
                            .build();
                }
            }
        }
        return retrofit;
    }

    /**
     * 获取ApiService对象
     */
    public ApiService getApiService() {
        // Creates a fresh service proxy on each call; only the Retrofit behind it is shared.
        return getRetrofit().create(ApiService.class);
    }

    // Retrofit 的 post 请求
    public void postRequest(String url, Map<String, String> params, HttpCallback httpCallback) {
        // A null map becomes an empty one so that toString and postForm below still work; the POST
        // then carries no fields.
        if (params == null) {
            params = new HashMap<>();
        }
        // Builds a log-friendly copy only, e.g. {a=1, b=2} becomes {a=1,\n b=2}; the map itself is
        // sent unchanged.
        String requestParams = params.toString().replace(",", ",\n");

        // Kept in fields because createCallback reads them there, so these assignments must come
        // before the call below builds the observer.
        lastRequestUrl = url;
        lastRequestParams = requestParams;

        Log.e("debug", "服务器请求地址: " + url);
        Log.e("debug", "服务器请求参数:\n" + requestParams);

        // Network work runs on the io scheduler and the observer's methods run on the main thread,
        // so HttpCallback implementations may touch views directly.
        getApiService().postForm(url, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createCallback(httpCallback));
    }

    // Retrofit  Observer
    private Observer<ResponseBody> createCallback(final HttpCallback callback) {
        // Copied into finals when the observer is built, so an error upload names this request
        // even if another postRequest overwrites the fields before the reply arrives.
        final String requestUrl = lastRequestUrl;
        final String requestParams = lastRequestParams;
        return new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody response) {
                try {
                    if (response == null) {
                        callback.onError("服务器参数为null");
                    } else {
                        // string() reads the whole body and closes it, so it can only be called
                        // once per response.
                        String json = response.string();
                        lastResponse = json;
                        if (!TextUtils.isEmpty(json)) {
                            // A body that is not a JSON object throws JSONException, which the
                            // catch below turns into onError carrying the exception message.
                            JSONObject jsonObject = new JSONObject(json);
                            String state = jsonObject.optString("code");
                            String message = jsonObject.optString("message");

                            // Only the code "0" counts as success; a missing code gives "" from
                            // optString and falls into the failure branch.
                            if (state.equals("0")) {
                                if (callback != null) {
                                    // optString yields "" rather than null for a missing key, so
                                    // the isEmpty test is what rejects absent or empty data; data
                                    // holding an object or array is passed on as its JSON text for
                                    // the caller to parse.
                                    if (jsonObject.optString("data") != null
                                            && !TextUtils.isEmpty(jsonObject.optString("data"))) {
                                        // 获取 "data" 的数据结果
                                        String data = jsonObject.optString("data");
                                        callback.onSuccess(data);
                                        // Only the log copy is reformatted and stripped of
                                        // backslashes; the callback receives the untouched string.
                                        Log.e("debug", "服务器返回参数: "
                                                + "\n"
                                                + data.replace(",", ",\n").replace("\\", ""));
                                    } else {
                                        callback.onError("data返回格式错误！");
                                    }
                                }
                            } else {
                                // Any other code uploads the saved URL, parameters and raw reply
                                // before failing; the callback gets fixed text, not the server's
                                // message field.
                                DeviceUtils.uploadErrorLog(requestUrl, requestParams, json);
                                if (callback != null) {
                                    callback.onError("code不等于0！");
                                }
                            }
                        } else {
                            callback.onError("服务器参数为null");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e.getMessage());
                        Log.e("debug", "服务器返回错误参数:" + "\n" + e.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    if (e instanceof HttpStatusException) {
                        Log.e("", String.valueOf(e.getMessage()));
                    } else if (e instanceof IOException) {
                        Log.e("", String.valueOf(e.getMessage()));
                    } else if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                        Log.e("", "没有网络");
                    } else if (e instanceof TimeoutException ||
                            e instanceof SocketTimeoutException ||
                            e instanceof ConnectException) {
                        Log.e("", "连接超时");
                    } else if (e instanceof TokenExpiredException) {
                        // The expiry flag must also be true; otherwise the error is only passed on
                        // to the callback.
                        if (((TokenExpiredException) e).isTokenExpried() == true) {
                            Log.e("debug", "该账号已下线，请重新登陆!");

                            // Credentials are cleared and login opened only while a key is stored,
                            // so once the key is blanked a further expiry error does not open the
                            // login screen again.
                            if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {

                                AppUtils.PrefsHelper.putString("id", "");
                                AppUtils.PrefsHelper.putString("password", "");
                                AppUtils.PrefsHelper.putString("nickname", "");
                                AppUtils.PrefsHelper.putString("sex", "");
                                AppUtils.PrefsHelper.putString("key", "");
                                AppUtils.PrefsHelper.putString("userphoto", "");

                                // This is the activity from the latest getInstance call; the
                                // intent sets no flags, so the login screen is pushed on top of
                                // it.
                                if (currentActivity != null) {
                                    Intent intent = new Intent(currentActivity, UserLoginActivity.class);
                                    currentActivity.startActivity(intent);
                                }
                            }
                        }
                    }
                    callback.onError(e.getMessage());
                    Log.e("debug", String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onComplete() {
            }
        };
    }


    // http 封装
    public interface HttpCallback {
        // 服务器返回的数据
        void onSuccess(String data);

        // 用来处理服务器返回的数据错误
        void onError(String data);
    }

    /**
     * Application interceptor that logs the method, URL, connection and body of each request, then
     * the response body and the elapsed time; at application level chain.connection() is null, so
     * the log shows null there.
     */
    public class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            //这个chain里面包含了request和response，所以你要什么都可以从这里拿
            Request request = chain.request();

            //以下部分是检测时间消耗的位置
            long t1 = System.nanoTime();
            String method = request.method();
            JSONObject jsonObject = new JSONObject();
            // Only POST and PUT bodies are logged; other methods log just the URL and method.
            if ("POST".equals(method) || "PUT".equals(method)) {
                // Form fields are collected into a JSON object for readability; if a field name
                // repeats, the later value replaces the earlier one in the log.
                if (request.body() instanceof FormBody) {
                    FormBody formBody = (FormBody) request.body();
                    if (formBody != null) {
                        for (int i = 0; i < formBody.size(); i++) {
                            try {
                                jsonObject.put(formBody.name(i), formBody.value(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Log.e("request", String.format("发送请求 %s on %s  %nRequestParams:%s%nMethod:%s", request.url(), chain.connection(), jsonObject.toString(), request.method()));
                } else {
                    // Other bodies are written into a scratch buffer and logged as UTF-8; a POST
                    // without a body logs nothing.
                    Buffer requestBuffer = new Buffer();
                    if (request.body() != null) {
                        request.body().writeTo(requestBuffer);
                        String urlParameters = requestBuffer.readUtf8();
                        Log.e("request", String.format("发送请求 %s on %s  %nRequestParams:%s%nMethod:%s", request.url(), chain.connection(), urlParameters, request.method()));
                    }
                }
            } else {
                Log.e("request", String.format("发送请求 %s on %s%nMethod:%s", request.url(), chain.connection(), request.method()));
            }

            // The timing covers everything after this interceptor, including the cache interceptor
            // and the network round trip.
            Response response = chain.proceed(request);
            long t2 = System.nanoTime();

            // 读取响应体的副本用于日志，原响应不受影响
            ResponseBody responseBody = response.peekBody(1024 * 1024);

            // peekBody keeps at most 1 MiB, so larger replies appear truncated; (t2 - t1) / 1e6
            // turns nanoseconds into milliseconds, e.g. 12345678 ns logs as 12.3ms.
            Log.e("request", String.format(
                    "Retrofit接收响应: %s %n返回json:【%s】 %n耗时：%.1fms",
                    response.request().url(), responseBody.string(), (t2 - t1) / 1e6d));

            return response;
        }
    }

    // 缓存拦截器，按网络状态调整请求和响应的缓存设置
    public class CacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // When offline, the request is switched to FORCE_CACHE, so OkHttp answers from the
            // disk cache or, if nothing is cached, with a synthetic 504 instead of going to the
            // network.
            if (!NetworkUtils.isNetworkAvailable(currentActivity)) {
                Request.Builder builder = request.newBuilder();
                builder.cacheControl(CacheControl.FORCE_CACHE);
                request = builder.build();
            }

            Response response = chain.proceed(request);
            // Connectivity is checked again after proceed, so the branch follows the network state
            // at that moment, not the state before the call.
            if (NetworkUtils.isNetworkAvailable(currentActivity)) {
                String cacheControl = request.cacheControl().toString();

                // 修改响应：沿用请求的 Cache-Control
                Response.Builder builder2 = response.newBuilder();
                Response.Builder responseBuilder = builder2.header("Cache-Control",cacheControl).removeHeader("Pragma");
                Response response2 = responseBuilder.build();
                return response2;
            } else {
                Response.Builder builder2 = response.newBuilder();
                // 无网络时的响应头
                Response.Builder responseBuilder = builder2.header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7).removeHeader("Pragma");
                Response response2 = responseBuilder.build();
                return response2;
            }
        }
    }
}
