/*
 * Sends form-encoded POST requests through one shared OkHttpClient. The public entry points differ
 * only in adding the token header and in the retry count. send builds the request and queues it.
 * The OkHttp callback reads the body and either posts onSuccess to the main thread or hands over
 * to fail. fail either retries synchronously through retryNow with one retry fewer, or posts
 * onError with a fixed message. execute is the blocking form that ObservableApi uses.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;

import com.dalvera.user.utils.AppUtils;

import app.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求：把参数作为表单 POST 到接口地址，响应文本在主线程交给 StringCallback。
 * 网络异常或非 2xx 的响应走 onError。
 */
public final class ApiRequest {

    /** postWithRetry 失败后再试的次数 */
    private static final int RETRY_COUNT = 2;

    /**
     * 同一主机的请求逐个发出、按发出顺序应答：页面常同时发两个请求，并在后一个的回调里读前一个的结果
     * （如改单页先取商家信息、再取订单）。
     */
    private static final OkHttpClient client = new OkHttpClient();

    static {
        // One request per host at a time. Queued calls to the same host therefore run one after
        // another.
        client.dispatcher().setMaxRequestsPerHost(1);
    }
    /**
     * All StringCallback methods run through this handler, on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiRequest() {
    }

    public static void post(String url, Map<String, ?> params, StringCallback callback) {
        // post, request and submit all take the same path: no token header and no retry.
        send(url, params, false, 0, callback);
    }

    public static void request(String url, Map<String, ?> params, StringCallback callback) {
        send(url, params, false, 0, callback);
    }

    public static void submit(String url, Map<String, ?> params, StringCallback callback) {
        send(url, params, false, 0, callback);
    }

    /** 失败时再请求 RETRY_COUNT 次，最后一次的错误才交给回调 */
    public static void postWithRetry(String url, Map<String, ?> params, StringCallback callback) {
        send(url, params, false, RETRY_COUNT, callback);
    }

    /** 请求头带上登录后保存的 key（access_token） */
    public static void postWithToken(String url, Map<String, ?> params, StringCallback callback) {
        send(url, params, true, 0, callback);
    }

    /** 在当前线程同步请求，返回响应文本（ObservableApi 在 io 线程里调用） */
    static String execute(String url, Map<String, ?> params) throws IOException {
        // try-with-resources closes the response on every path. A non-2xx status throws
        // HttpStatusException carrying the code and the message shown to users.
        try (Response response = client.newCall(buildRequest(url, params, false)).execute()) {
            if (!response.isSuccessful()) {
                throw new HttpStatusException(response.code(), "服务器繁忙,请稍后重试");
            }
            // A missing body counts as empty text.
            return response.body() != null ? response.body().string() : "";
        }
    }

    private static void send(String url, Map<String, ?> params, boolean withToken, int retries,
                             StringCallback callback) {
        enqueue(buildRequest(url, params, withToken), retries, callback);
    }

    private static Request buildRequest(String url, Map<String, ?> params, boolean withToken) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Entries with a null key or value are left out. Other values become text through
                // String.valueOf, for example Integer 3 becomes "3".
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        if (withToken) {
            // The token comes from the stored "key". If nothing is stored, the header is sent with
            // an empty value.
            builder.header("access_token", AppUtils.PrefsHelper.getString("key", ""));
        }
        return builder.build();
    }

    private static void enqueue(Request request, int retries, StringCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(request, retries, callback, "网络异常,请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // The body is read before the finally block closes the response. The status
                    // check that follows uses only the response code.
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    fail(request, retries, callback, "网络异常,请检查网络");
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    fail(request, retries, callback, "服务器繁忙,请稍后重试");
                    return;
                }
                // A null callback is allowed. The result is then dropped.
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onSuccess(body);
                    }
                });
            }
        });
    }

    /** 在当前回调线程里立即重试，使重试不排到同一主机后续请求的后面 */
    private static void retryNow(Request request, int retries, StringCallback callback) {
        // Blocks the OkHttp callback thread for the retry. Its own failures go back through fail
        // with the already reduced count.
        String body;
        boolean ok;
        try (Response response = client.newCall(request).execute()) {
            body = response.body() != null ? response.body().string() : "";
            ok = response.isSuccessful();
        } catch (IOException e) {
            fail(request, retries, callback, "网络异常,请检查网络");
            return;
        }
        if (!ok) {
            fail(request, retries, callback, "服务器繁忙,请稍后重试");
            return;
        }
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onSuccess(body);
            }
        });
    }

    private static void fail(Request request, int retries, StringCallback callback, String message) {
        // With RETRY_COUNT 2: the first failure retries with 1 left, the next with 0, and a third
        // failure posts onError. That makes at most three attempts, and only the last message is
        // delivered.
        if (retries > 0) {
            retryNow(request, retries - 1, callback);
            return;
        }
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onError(message);
            }
        });
    }
}
