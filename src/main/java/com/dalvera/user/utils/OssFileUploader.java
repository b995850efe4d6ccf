/*
 * Uploads several images to OSS for a ResponseHandler. Callers run init to fetch temporary STS
 * credentials, build an OSS client from them, then call buildObjectKey and uploadFile per file;
 * each upload runs on its own new thread and its result or error is posted back through
 * mainHandler. The token request and key format are shared with OssUploader.
 */
package com.dalvera.user.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.OSS;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ProgressTripleCallback;
import app.callback.ResponseHandler;
import app.callback.StringCallback;

/**
 * 批量图片上传（阿里云 OSS）：init 取临时凭证（onJsonData），每个文件的上传结果连同本地路径交给 onJsonResponse，
 * 失败 onFailure，都在主线程
 */
public class OssFileUploader {

    private final ResponseHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OssFileUploader(ResponseHandler handler) {
        this.handler = handler;
    }

    public void init() {
        OssUploader.requestStsToken(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A "code" of "0" passes the whole response on; any other code sends only its
                    // "message", and a body that isn't JSON goes to onRawResponse unchanged.
                    if (json.optString("code").equals("0")) {
                        handler.onJsonData(json);
                    } else {
                        handler.onRawResponse(json.optString("message"));
                    }
                } catch (JSONException e) {
                    handler.onRawResponse(response);
                }
            }

            @Override
            public void onError(String error) {
                handler.onFailure(error);
            }
        });
    }

    /**
     * 第 index 张图片的对象名
     */
    public String buildObjectKey(String localPath, String index) {
        // The index is appended after an underscore, so index "2" gives a key ending in "_2" plus
        // a dot and the file's extension.
        return OssUploader.newObjectKey(localPath, "_" + index);
    }

    public void uploadFile(final OSS oss, final String bucket, final String objectKey, final String localPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Progress is ignored; only the final result, with the local path, or the error is
                // forwarded.
                new ResumableUploaderWithPath(oss, bucket, objectKey, localPath).uploadImage(new ProgressTripleCallback<JSONObject>() {
                    @Override
                    public void onProgress(long currentSize, long totalSize) {
                    }

                    @Override
                    public void onSuccess(final JSONObject data, final String path, String extra) {
                        // Posting through the main-looper handler runs the handler's methods on
                        // the main thread, whichever thread the uploader calls back from.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onJsonResponse(data, path);
                            }
                        });
                    }

                    @Override
                    public void onError(final String msg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure(msg);
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
