/*
 * Uploads images for one page to OSS. requestToken fetches temporary STS credentials, the page
 * builds an OSS client from them, then buildObjectKey and upload send each file on a new
 * background thread. requestStsToken and newObjectKey are also used by OssFileUploader, so
 * changing the URL, parameters or key format affects both.
 */
package com.dalvera.user.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.OSS;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import app.callback.JsonCallback;
import app.callback.ProgressCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

/**
 * 页面的图片上传（阿里云 OSS）：先取临时凭证，页面用它建好 OSS 客户端后再上传。
 * 结果交给页面（JsonCallback）：凭证 onJsonSuccess，上传结果 onJsonResult，失败 onFailure，都在主线程。
 */
public class OssUploader {

    static final String STS_TOKEN_URL = ApiConfig.uploadApiV1 + "utils/sts-token";

    private final JsonCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public OssUploader(Activity activity) {
        // The activity must implement JsonCallback, otherwise this cast throws ClassCastException
        // at construction.
        this.callback = (JsonCallback) activity;
    }

    /**
     * 取 OSS 临时凭证（整段响应交给 onJsonSuccess，凭证在 "data" 中）
     */
    public void requestToken() {
        requestStsToken(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Success needs a "code" of "0"; otherwise the server's "message" is reported,
                    // and an unparsable body gets a fixed message instead.
                    if (json.optString("code").equals("0")) {
                        callback.onJsonSuccess(json);
                    } else {
                        callback.onFailure(json.optString("message"));
                    }
                } catch (JSONException e) {
                    callback.onFailure("获取上传凭证失败");
                }
            }

            @Override
            public void onError(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * 本地图片对应的对象名
     */
    public String buildObjectKey(String localPath) {
        return newObjectKey(localPath, "");
    }

    /**
     * 在子线程上传，完成后把服务端回调的结果（图片 id 在 "data" 中）交给 onJsonResult
     */
    public void upload(final OSS oss, final String bucket, final String objectKey, final String localPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Progress reports are ignored; the result and errors are posted to the main
                // thread through handler.
                new ResumableUploader(oss, bucket, objectKey, localPath).uploadImage(new ProgressCallback<JSONObject>() {
                    @Override
                    public void onProgress(long currentSize, long totalSize) {
                    }

                    @Override
                    public void onSuccess(final JSONObject data, String msg) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onJsonResult(data);
                            }
                        });
                    }

                    @Override
                    public void onError(final String msg) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(msg);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    static void requestStsToken(StringCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        // The stored value under "key", empty if absent, is sent as access_token, and
        // postWithRetry sends the request.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        ApiRequest.postWithRetry(STS_TOKEN_URL, params, callback);
    }

    /**
     * "user/日期/随机名[后缀].扩展名"，扩展名取自本地文件（没有时为 png）
     */
    static String newObjectKey(String localPath, String suffix) {
        String extension = "png";
        int dot = localPath.lastIndexOf('.');
        // A dot counts only after the last slash, so "/a/b.jpg" gives "jpg" while "/a.dir/photo"
        // falls back to "png".
        if (dot >= 0 && dot > localPath.lastIndexOf('/')) {
            extension = localPath.substring(dot + 1);
        }
        // The folder date uses the device's default time zone; the dashless UUID is 32 hex
        // characters, so keys look like "user/<yyyyMMdd>/<32 hex>_2.jpg" with a suffix, or without
        // the "_2" part.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        return "user/" + day + "/" + UUID.randomUUID().toString().replace("-", "") + suffix + "." + extension;
    }
}
